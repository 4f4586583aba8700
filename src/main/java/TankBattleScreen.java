import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.ToneControl;

/**
 * Main gameplay screen.
 */
public class TankBattleScreen extends ScoreScreen
{
	/**
	 * Perpendicular turn, indexed by a direction (0-3).
	 */
	private int[] turnClockwise = { 3, 2, 0, 1 };

	/**
	 * Reverse direction, indexed by a direction (0-3).
	 */
	private int[] turnOpposite = { 1, 0, 3, 2 };

	/**
	 * Other perpendicular turn, indexed by a direction (0-3).
	 */
	private int[] turnCounterClockwise = { 2, 3, 1, 0 };

	/**
	 * Resources.
	 */
	private Hashtable resources;
	/**
	 * Game winning sound data.
	 */
	public byte[] gameWinSound = null;

	/**
	 * Power up sound data.
	 */
	public byte[] pickUpSound = null;

	/**
	 * Game losing sound data.
	 */
	public byte[] gameLoseSound = null;

	/**
	 * Tank explosion sound data.
	 */
	public byte[] explodeSound = null;

	/**
	 * Shoot sound data.
	 */
	public byte[] shootSound = null;

	/**
	 * Headquarters under attack sound data.
	 */
	public byte[] attackWarningSound = null;

	/**
	 * Font.
	 */
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Splash screens still pending.
	 */
	private boolean splashPending = true;

	//flags
	private boolean playerBlocked = false;
	/**
	 * Status messages related to player.
	 */
	private String statusMessage = "";

	//map data	
	private int[][] mapGrid;
	
	//game objects
	private TileMap tileMap;

	private Game player = new Game();

	private Vector pickups = new Vector();
	private Vector playerShells = new Vector();
	private Vector enemyShells = new Vector();
	private Vector enemyTanks = new Vector();
	private Vector explosions = new Vector();
	private boolean won = false;
	private long statusTime;
	private long baseHits = 0;
	private long hqHits = 0;
	private Vector floatingScores = new Vector();
	private long lastAiTick;
	private long splashStart;
	private long pauseStart;
	private long pausedDuration;
		
	private int viewWidth;
	private int viewHeight;

	//viewpane consisting of 8 horizontal tiles per map (width) and 7 (height) tiles.
	private byte viewTilesW = 8;
	private byte viewTilesH = 7;
	
	private int queuedKeyA = -1;
	private int queuedKeyB = -1;
	private int frameCount = 0;
	private boolean showLevelTitle = false;
	
	private int playerFrame;
	private int enemyFrame;
	private int deathTimer;
	private int sideToggle;
	
	//blink frame while the player is shielded.
	private int shieldFrame = -1;

	//game images
	private Image[] shellImages = new Image[2];
	private Image numbersImage;
	private Image lifeImage;
	private Image playerImage;
	private Image lightTankImage;
	private Image mediumTankImage;
	private Image heavyTankImage;

	private Image explosionImage;
	private Image mapTileImage;
	private Image itemsImage;

	/**
	 * Reusable rectangle for probing positions.
	 */
	private GameBase probeRect = new GameBase();

	/**
	 * Enemy headquarters bounding box.
	 */
	private GameBase headquarters = new GameBase();

	private static final int[][] DIRS = {
		{ 0, 1 },
		{ 0, -1 },
		{ -1, 0 },
		{ 1, 0 }
	};

	private int mapPixelW = 0;
	private int mapPixelH = 0;

	/**
	 * Creates a new TankBattleScreen instance.
	 */
	public TankBattleScreen()
	{
		super();
		mode = 10;
		resources = loadImagesFromResource(this, "images.res", "");
		shellImages[0] = (Image) resources.get("BulletPlayer.png");
		shellImages[1] = (Image) resources.get("BulletEnemy.png");
		numbersImage = (Image)resources.get("Numbers.png");
		lifeImage = (Image)resources.get("x.png");
		itemsImage = (Image) resources.get("Items.png");
		playerImage = (Image) resources.get("FTank.png");
		lightTankImage = (Image) resources.get("ELightTank.png");
		mediumTankImage = (Image) resources.get("EMediumTank.png");
		heavyTankImage = (Image) resources.get("EHeavyTank.png");
		explosionImage = (Image) resources.get("Explosion.png");
		mapTileImage = (Image) resources.get("maptile.png");
		history.addElement(mapTileImage);
		history.addElement(itemsImage);
		history.addElement(lightTankImage);
		history.addElement(mediumTankImage);
		history.addElement(heavyTankImage);		
		
		//help text
		helpText = 
		"<p>Game play<br>"+
		"Control you tank and protect your headquarters. Destroy enemy "+
		"tanks and ultimately destroy enemy headquarters. Hidden within "+
		"bricks are various power ups like Strong Armor, Extra Firepower, "+
		"Double Shot, and Shield for headquarters. These power ups help "+
		"player be more efficient destroying enemy tanks and headquarters. </p>"+
		
		"<p>Navigation  controls<br>"+
		"4/<- moves player to the left<br>"+
		"6/-> moves player to the right<br>"+
		"2/v moves player down<br>"+
		"8 / ^ moves player up<br>"+
		"5 /call button/fire button fires weapon on target<br>"+
		"right function key pauses game and returns to main menu.</p>"+
		
		"<p>Items & monsters<br>"+
		"<img>0.11.24</img> Enemy base to destroy.<br>"+
		"<img>0.12.24</img> Player base to defend.<br>"+
		"<img>1.0.24</img> Armor protects player tank against a single shot.<br>"+
		"<img>1.1.24</img> Power up increases players ammo yield, killing with 1 shot.<br>"+
		"<img>1.2.24</img> Shield protects base against a single shot.<br>"+
		"<img>1.3.24</img> Double shot increases ammo, allowing 2 shots to be taken.<br>"+
		"<img>2.0.24</img> Light Enemy tank.<br>"+
		"<img>3.0.24</img> Medium Enemy tank.<br>"+
		"<img>4.0.24</img> Heavy Enemy tank.</p>"+
				
		"<p>"+
		"About<br>"+
		"Common Version: R_1.20.0<br>"+
		"Game Version:R_2.2.0"+
		"</p>";
		
		levelCount = 9;		
	}

	/**
	 * Adjust game variables based on new application screen metric.
	 * @param instance
	 */
	public void setCanvas(GameScreen instance)
	{
		super.setCanvas(instance);
		// The view holds whole 24-pixel tiles, e.g. a 240x320 screen gives 10 by 12 tiles. One
		// tile row is kept back for the status bar.
		viewTilesW = (byte)(this.width/24);
		viewTilesH = (byte)(this.height/24-1);
		viewWidth = this.width;
		viewHeight = this.height-24;
		splashStart = System.currentTimeMillis();
	}

	/**
	 * Should be called when current screen is hiding.
	 */
	public void pause()
	{
		// Only mode 2 (playing) can pause. It goes to 3, which startGame needs in order to resume.
		if(mode == 2)
		{
			mode = 3;
			pauseStart = System.currentTimeMillis();
			updateChoices();
			active = autoUpdate = false;
			//back to main menu
			MainApp.instance.currentScreen =
				MainApp.instance.playScreen;
			MainApp.instance.playScreen.autoUpdate =
				MainApp.instance.playScreen.active = true;
		}
	}

	/**
	 * Return to this screen with previous map status.
	 */
	public void startGame()
	{
		if(mode == 3)
		{
			queuedKeyB = -1;
			queuedKeyA = -1;
			mode = 2;
			// Each timer moves forward by the pause length, so shells, enemies and the shield do
			// not jump ahead or expire at once after resuming.
			pausedDuration = System.currentTimeMillis()-pauseStart;
			lastAiTick += pausedDuration;

			//shift timers by the paused duration
			for(int i=playerShells.size()-1; i >= 0 ; i--)
			{
				((TimedState) playerShells.elementAt(i)).elapsed += pausedDuration;
			}
			for(int i=enemyTanks.size()-1; i >= 0 ; i--)
			{
				((EnemyTank) enemyTanks.elementAt(i)).elapsed += pausedDuration;
			}
			player.lastTick += pausedDuration;
			active = autoUpdate = true;
			MainApp.instance.currentScreen = this;
			MainApp.instance.playScreen.autoUpdate =
				MainApp.instance.playScreen.active = false;
			mode = 2;
		}
	}

	/**
	 * Start game at specific map.
	 * @param lv
	 */
	public void startLevel(int lv)
	{
		this.level = lv;
		newScore = 0;
		player.reset();
		loadLevel();
		//go directly to game
		active = autoUpdate = true;
		MainApp.instance.currentScreen = this;
		MainApp.instance.playScreen.autoUpdate =
			MainApp.instance.playScreen.active = false;
	}

	/**
	 * Initialize map and objects required by player.
	 */
	private void loadLevel()
	{
		// Mode 3 during loading stops update from running on partial state. Mode 6 then shows
		// the level banner, and paint switches to 2 when the banner ends.
		mode = 3;
		saveBestLevel();
		playerFrame = enemyFrame = 0;
		baseHits = hqHits = 0;
		won = false;
		playerBlocked = false;
		//reset enemy
		enemyTanks.removeAllElements();
		pickups.removeAllElements();
		//refill player's shells
		int difference = player.shotLevel -
			player.shells.size();
		for(int i = 0; i < difference ; i++)
		{
			player.shells.push(new TimedState(player));
		}
		//reset ammo
		playerShells.removeAllElements();
		enemyShells.removeAllElements();
		explosions.removeAllElements();
		//reset reload timer
		player.lastTime = System.currentTimeMillis();
		//force gc
		System.gc();
		
		//load new level data
		loadMap(this, level);
		Random r = new Random();
		tileMap = new TileMap(mapGrid.length, mapGrid[0].length,
			mapTileImage, 24, 24, 2);
		tileMap.cells = mapGrid;
		//set actual drawing region (viewport/canvas)
		int w = tileMap.cells.length * 24;
		int h = tileMap.cells[0].length * 24;
		tileMap.tileCounts = new int[]{3, 3, 3, 3,
			3, 3, 3, 3, 1, 2, 2, 2, 2};
		// Maps smaller than the screen are drawn at their own size.
		tileMap.setViewSize(Math.min(w, viewWidth), Math.min(h, viewHeight));
		mapPixelW = Math.min(w, viewWidth);
		mapPixelH = Math.min(h, viewHeight);
		placePowerUp((byte)0, r);
		placePowerUp((byte)1, r);
		placePowerUp((byte)3, r);
		placePowerUp((byte)2, r);
		player.x = 8;
		player.y = 8;
		//initial facing
		player.values[0] = DIRS[0][0];
		player.values[1] = DIRS[0][1];
		queuedKeyB = -1;
		queuedKeyA = -1;
		resetPlayerPosition();
		//force gc
		System.gc();
		//add wait time
		lastAiTick = System.currentTimeMillis();		
		showLevelTitle = true;
		mode = 6;
	}
	
	/**
	 * Reset player position and state.
	 */
	private void resetPlayerPosition()
	{
		//initial facing, shield on
		sideToggle = 0;
		player.values[0] = DIRS[0][0];
		player.values[1] = DIRS[0][1];
		player.running = true;
		player.lastTick = System.currentTimeMillis(); 
	}

	/**
	 * Place power up randomly for player.
	 * @param type
	 * @param r
	 */
	private void placePowerUp(byte type, Random r)
	{
		boolean exists = false;
		while(!exists)
		{
			// This loops until a free brick tile (0x400) without an item is found. 0x2000 marks
			// the tile as holding an item.
			int posx = Math.abs(r.nextInt()) % tileMap.cells.length;
			int posy = Math.abs(r.nextInt()) % tileMap.cells[0].length;
			//power ups are only hidden under tiles with the 0x400 bit.
			if((tileMap.cells[posx][posy] & 0x400) != 0)
			{
				boolean hasPowerUp = false;
				for(int i = 0; i < pickups.size() && !hasPowerUp; i++)
				{
					Cell powerUp = (Cell)pickups.elementAt(i);
					//has power up
					if(powerUp.x == posx && powerUp.y == posy)
					{
						hasPowerUp = true;
					}
				}
				//does not have any power up yet.
				if(!hasPowerUp)
				{
					pickups.addElement(new Cell(posx, posy, type));
					//mark the tile as holding an item.
					tileMap.cells[posx][posy] |= 0x2000;
					exists = true;
				}
			}
		}
	}
	
	/**
	 * Loads the map with the given number, using the given object's class
	 * to locate the resource.
	 * @param userLevelData
	 */
	private final void loadMap(Object userLevelData, int mapNumber)
	{
		DataInputStream dis = null;
		Random r = new Random();
		byte w, h;
		try
		{
			//read map data
			dis = new DataInputStream(
				userLevelData.getClass().getResourceAsStream("/map"+mapNumber));
			w = dis.readByte(); h = dis.readByte();
			// The grid is sized [h][w] and filled [y][x]. Elsewhere cells are read as cells[x][y]
			// and the view uses cells.length as columns.
			mapGrid = new int[h][w];
			for(int y = 0; y < h; y++)
			{
				for(int x = 0; x < w; x++)
				{
					mapGrid[y][x] = dis.readInt();
					switch(mapGrid[y][x])
					{
						//enemy headquarters
						case 2048:
							// Positions are kept in eighths of a tile: 8 units per tile, drawn at
							// 24 pixels per tile. The box starts 4 tiles up and left of the marker
							// cell; with size 64 it spans 8 tiles, so it reaches 4 tiles past
							// the marker.
							headquarters.x = (y-4)*8;
							headquarters.y = (x-4)*8;
							headquarters.size = 64;
						break;
						//light, medium and heavy enemy tanks
						case 16384:
						case 32768:
						case 65536:
							spawnEnemy(mapGrid[y][x], y, x, r);
							//then clear the bit.
							mapGrid[y][x] &= ~mapGrid[y][x];
							//again draw next time
							mapGrid[y][x] |= 0x100;
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			//unreadable map data is ignored
		}
		finally
		{
			try { dis.close(); } catch(Exception e) { }
		}
	}

	/**
	 * Spawn enemy based on bit flags.
	 * @param bit
	 * @param y
	 * @param x
	 * @param r
	 */
	private void spawnEnemy(int bit, int y, int x, Random r)
	{
		EnemyTank enemy = new EnemyTank(bit, r);
		enemy.values[0] = DIRS[enemy.directions[0]][0];
		enemy.values[1] = DIRS[enemy.directions[0]][1];
		enemy.previousFacing = enemy.directions[1];
		enemy.facing = enemy.directions[0];
		enemyTanks.addElement(enemy);
		//place at its map cell
		enemy.x = y * 8;
		enemy.y = x * 8;
		//start timers
		enemy.elapsed = System.currentTimeMillis();
		enemy.lastTime = System.currentTimeMillis();
	}

	/**
	 * Advances the game by one tick.
	 */
	public void update()
	{
		if(splashPending && System.currentTimeMillis()-
			splashStart >= 3000)
		{
			// Each splash stays 3 s; the mode increments until 10 leads to the main menu.
			if(mode == 10)
			{
				//main menu
				mode = 4;
				splashPending = false;
				active = autoUpdate = false;
				MainApp.instance.currentScreen =
					MainApp.instance.playScreen;
				MainApp.instance.playScreen.active =
					MainApp.instance.playScreen.autoUpdate = true;
			}
			else
			{
				mode++;
				splashStart = System.currentTimeMillis();
				canvas.repaint();
				canvas.serviceRepaints();
			}
		}
		if(mode == 6)
		{
			canvas.repaint(0, 0, width, height);
			canvas.serviceRepaints();
		}		
		if(mode != 2)
		{
			return;
		}

		TimedState current;
		EnemyTank bot;
		
		// queuedKeyB holds a fresh press and runs once. queuedKeyA holds the key still down and
		// repeats every player.delay ms until onKeyReleased clears it. A new press takes priority
		// over the held key.
		if (System.currentTimeMillis() - lastAiTick >= player.delay &&
			player.alive)
		{
			if (queuedKeyB != -1)
			{
				handleKey(queuedKeyB);
				queuedKeyB = -1;
			}
			else if (queuedKeyA != -1)
			{
				handleKey(queuedKeyA);
			}
			lastAiTick = System.currentTimeMillis();
		}
		// advance explosions
		Unit unit;
		for (int i= explosions.size()-1; i >= 0 ; i--)
		{
			unit = (Unit) explosions.elementAt(i);
			if (unit.frames == 3)
			{				
				tileMap.cells[unit.posX][unit.posY] &=~0x400;
				tileMap.cells[unit.posX][unit.posY] |=0x100;
				explosions.removeElementAt(i);
				tileMap.drawCell(unit.posX,unit.posY);
			}
			else
			{
				// Frames step 0,1,2,3. At 3 the brick bit 0x400 is cleared and 0x100 marks the
				// cell for redraw, so the explosion removes the wall it is drawn on.
				unit.frames = (unit.frames > 3) ? 0 : unit.frames + 1;
			}
		}
		// player tanks shells is updated
		for (int j = playerShells.size()-1; j >= 0 ; j--)
		{
			// check each shell
			current = (TimedState) playerShells.elementAt(j);
			if (hitTile(current,true))
			{
				// shell hits something => remove
				playerShells.removeElementAt(j);
			}
			else
			{
				if (System.currentTimeMillis() - current.elapsed >= current.delay)
				{
					current.elapsed = System.currentTimeMillis();
					current.x += (current.size * current.values[0]);
					current.y += (current.size * current.values[1]);
				}
			}
		}
		// enemy shells is updated
		for (int j = enemyShells.size()-1; j >= 0 ; j--)
		{
			// check each shell
			current = (TimedState) enemyShells.elementAt(j);
			if( overlaps(player, current))
			{
				// Armor absorbs one hit only while the player is alive; otherwise alive=false
				// marks the player dead and the death sequence runs.
				if(player.armorActive && player.alive)
				{
					player.armorActive = false;
				}
				else
				{
					player.alive = false;
				}
				// alive=false marks a shell as spent; the check below removes it on this same
				// tick.
				current.alive = false;
			}
			// A shell moves size units per step along its direction, at most once every delay
			// ms.
			if(current.alive && System.currentTimeMillis() - current.elapsed >= current.delay)
			{				
				current.elapsed = System.currentTimeMillis();
				current.x += (current.size * current.values[0]);
				current.y += (current.size * current.values[1]);
			}
			if( hitTile(current, false) || !current.alive )
			{
				// shell hit something or was spent => remove				
				enemyShells.removeElementAt(j);
			}
		}
		for (int s = enemyShells.size()-1; s >= 0 ; s--)
		{
			current = (TimedState) enemyShells.elementAt(s);
			for (int p = playerShells.size()-1; p >= 0 ; p--)
			{
				if( overlaps(current, (GameBase) playerShells.elementAt(p) ) )
				{
					// remove enemy and player shells
					playerShells.removeElementAt(p);
					// break is required: the enemy shell at index s is gone, so comparing it to
					// more player shells would use a stale reference.
					enemyShells.removeElementAt(s);
					break;
				}
			}
		}
		// whether the player overlaps the enemy headquarters area
		playerBlocked = overlaps(player, headquarters);
		// enemy tanks is updated
		for (int j=enemyTanks.size()-1; j >= 0; j--)
		{
			TimedState current2;
			bot = (EnemyTank) enemyTanks.elementAt(j);
			if (System.currentTimeMillis() - bot.lastTime >= bot.reloadTime)
			{
				//enemy reloads its shells.
				while (bot.shells.size() < bot.shotLevel)
				{
					returnShell(bot, new TimedState(bot));
				}
			}
			// Firing animation: fireFrame counts from 8 every 200 ms and stops past 9, so the muzzle
			// frame shows for about 400 ms.
			if(bot.firing && System.currentTimeMillis()-bot.frameTime >= 200)
			{
				bot.fireFrame++;
				if(bot.fireFrame > 9)
				{
					bot.firing = false;
				}
				bot.frameTime = System.currentTimeMillis();
			}
			boolean destroyEnemy = false;
			for (int l = 0; l < playerShells.size(); l++)
			{
				current2 = (TimedState) playerShells.elementAt(l);
				if(overlaps(current2, bot))
				{
					if(player.firePowerActive)
					{
						//add more damage
						bot.health -= 2;
					}
					else
					{
						//basic damage of one.
						bot.health -= 1;
					}
					if(bot.health <= 0)
					{
						addScore(bot.points, bot.x, bot.y);
						destroyEnemy = true;
					}
					// turn against the shell's flight direction
					bot.facing = directionIndex(current2.values[0] == 0 ? 0 :
						current2.values[0] == 1 ? -1 : 1,
						current2.values[1] == 0 ? 0 :
						current2.values[1] == 1 ? -1 : 1);					
					//shell destroyed.
					current2.alive = false;
					// This removes the element at l while l keeps increasing, so the shell that
					// moves into slot l is not checked on this pass.
					playerShells.removeElementAt(l);
				}
			}
			if (System.currentTimeMillis() - bot.elapsed >= bot.delay)
			{
				//player tile position
				int posX = player.x/8;
				int posY = player.y/8;
				int tempFacing = -1;
				boolean moved = false;
				int i2 = 0;
				//player is at the enemy headquarters: head towards the player
				if(playerBlocked)
				{
					//only turn when aligned to the tile grid.
					if((bot.x % 8) == 0 &&
						(bot.y % 8) == 0)
					{						
						int posXDiff = posX - bot.x/8;
						int posYDiff = posY - bot.y/8;
						int directionX = posXDiff < 0 ? 2 :
							(posXDiff > 0 ? 3 : -1);
						int directionY = posYDiff < 0 ? 1 :
							(posYDiff > 0 ? 0 : -1);
						//move along the axis with the larger distance
						if(Math.abs(posXDiff) > Math.abs(posYDiff))
						{
							//avoid reversing straight away
							if(directionX == turnOpposite[bot.facing])
							{
								bot.turnOptions[0] = turnCounterClockwise[directionX];
							}
							else
							{
								bot.turnOptions[0] = directionX;
							}
							if(bot.facing == directionX)
							{
								bot.turnOptions[1] = turnCounterClockwise[directionX];
								bot.turnOptions[2] = turnClockwise[directionX];
								bot.turnOptions[3] = turnOpposite[directionX]; //opposite direction
							}
							else
							{
								bot.turnOptions[1] =  bot.facing;
								bot.turnOptions[2] = turnOpposite[bot.facing];
								bot.turnOptions[3] = turnClockwise[bot.facing];
							}
						}
						else
						{
							if(directionY == turnOpposite[bot.facing])
							{
								bot.turnOptions[0] = turnCounterClockwise[directionY];
							}
							else
							{
								bot.turnOptions[0] = directionY;
							}
							if(bot.facing == directionY)
							{
								bot.turnOptions[1] = turnCounterClockwise[directionY];
								bot.turnOptions[2] = turnClockwise[directionY];
								bot.turnOptions[3] = turnOpposite[directionY]; //opposite direction
							}
							else
							{
								bot.turnOptions[1] =  bot.facing;
								bot.turnOptions[2] = turnOpposite[bot.facing];
								bot.turnOptions[3] = turnClockwise[bot.facing];
							}
						}
						//take the first possible direction
						for(i2 = 0; i2 < bot.turnOptions.length && !moved; i2++)
						{
							if(tryMoveEnemy(bot,  bot.turnOptions[i2]))
							{
								break;
							}
						}
					}
					else
					{
						//keep going until aligned.
						tryMoveEnemy(bot, bot.facing);
					}
				}
				else
				{
					moved = tryMoveEnemy(bot, bot.facing);
					if(!moved)
					{
						//try the other directions, the previous one last.
						for(int k = 0; k < bot.directions.length && !moved; k++)
						{
							if(bot.previousFacing == bot.directions[k])
							{
								tempFacing = bot.directions[k];
								continue;//retry with other direction
							}
							if(tryMoveEnemy(bot, bot.directions[k]))
							{
								moved = true;
								break;
							}
						}
						//retry, again with previous direction
						if(!moved)
						{
							// tempFacing stays -1 when previousFacing was not found; tryMoveEnemy
							// returns false for -1.
							tryMoveEnemy(bot, tempFacing);
						}
					}
				}
				bot.elapsed = System.currentTimeMillis();
			}
			// fire when the target is in line of sight
			if(!player.running && bot.health > 0 &&
			   player.alive  && enemyCanSeeBase(bot))
			{				
				fireEnemyShell(bot);
			}
			// explosion of enemy tanks if really destroyed
			if (bot.health <= 0)
			{
				unit = new Unit(1);
				unit.posX = bot.x/8;
				unit.posY = bot.y/8;
				unit.frames = 0;
				unit.lastUpdate = System.currentTimeMillis();
				explosions.addElement(unit);
				enemyTanks.removeElementAt(j);
				//play explosion
				owner.playSound("explode",false);
			}
		} // end enemyTanks.size()
		
		// player reloads 800 ms after the last shot
		if (System.currentTimeMillis() - player.lastTime >= 800)
		{
			while (player.shells.size() < player.shotLevel)
			{
				returnShell(player, new TimedState(player));
			}
		}
		if(player.firing && 
			System.currentTimeMillis()-player.frameTime >= 200)
		{
			player.fireFrame++;
			if(player.fireFrame > 9)
			{
				player.firing = false;
			}
			player.frameTime = System.currentTimeMillis();
		}
		// player status checking when finished or failed playing tanks
		if (!player.alive)
		{
			// maxLives reaches 0 after the last respawn or when the base falls. It is set to -1 so
			// this branch runs only once.
			if(player.maxLives == 0)
			{
				//game over
				player.maxLives = -1;
				mode = 4;
				owner.playSound("gameLose", false);
				showResult("GAME OVER");
			}
			else if (deathTimer > 25)
			{
				// respawn the player
				deathTimer = 0;
				playerFrame = 0;
				player.values[0] = 0;
				player.values[1] = 1;
				player.alive = true;
				player.x = 8;
				player.y = 8;
				player.maxLives--;
				player.deactivatePowerUps();
				statusTime = 0;
				statusMessage = "";
				resetPlayerPosition();				
			}
			else
			{
				playerFrame = (16 + deathTimer);				
				deathTimer++;				
			}
		}
		else
		{
			if(player.running)
			{
				if ( System.currentTimeMillis() - player.lastTick >= 5000)
				{
					//5 seconds has passed, disable protection for player					
					player.running = false;
					shieldFrame = -1;
				}
				else
				{
					// shieldFrame cycles 0..4 and the tank is drawn only on 0, so it blinks once
					// every 5 frames while protected.
					shieldFrame = (shieldFrame > 3) ? 0 : shieldFrame + 1;
				}
			}
			else if (won)
			{
				// Clearing level index 8 makes it 9, which ends the
				// game after 9 levels.
				level++;				
				owner.playSound("gameWin", false);
				if (level == 9)
				{
					level = -1;
					mode = 4;
					showResult("END GAME");
				}
				else
				{
					loadLevel();
				}
			}
		}
		canvas.repaint(0, 0, width, height);
		canvas.serviceRepaints();
	}
	
	/**
	 * Enemy fires a shell when reloaded.
	 * @param owner
	 */
	private void fireEnemyShell(EnemyTank owner)
	{
		// fire once reloaded and a shell is left
		if (System.currentTimeMillis() - owner.lastTime >= owner.reloadTime &&
			owner.shells.size() > 0)
		{
			owner.firing = true;
			owner.fireFrame = 8;
			owner.frameTime = System.currentTimeMillis();
			TimedState shell = ((TimedState) owner.shells.pop());
			shell.values[0] = owner.values[0];
			shell.values[1] = owner.values[1];
			int x = 0;
			int y = 0;
			//for left or right direction, the height of drawn bullet should be adjusted to match
			//with gun hole pixels.
			if((owner.values[0] == 1 && owner.values[1] == 0) ||
			   (owner.values[0] == -1 && owner.values[1] == 0))
			{
				if(owner.values[0] == 1)
				{
					x = owner.x+8;
					y = owner.y+4-1;
				}
				else
				{
					x = owner.x;
					y = owner.y+4-1;
				}
			}
			else
			{
				if(owner.values[1] == 1)
				{
					x = owner.x+4-1;
					y = owner.y+8;
				}
				else
				{
					x = owner.x+4-1;
					y = owner.y;
				}
			}
			shell.x = x;
			shell.y = y;
			owner.lastTime = System.currentTimeMillis();
			// reset places the shell and lets it move every 100 ms.
			shell.reset(x, y, 100);
			enemyShells.addElement(shell);
		}
	}
	
	/**
	 * Moves the player by the given offset unless something is in the way.
	 * @param offset
	 * @return true if the player moved.
	 */
	private boolean tryMovePlayer(int[] offset)
	{
		// Each move step is 2 units, so crossing one tile takes 4 steps.
		int nextX = player.x + (offset[0]*2);
		int nextY = player.y + (offset[1]*2);
		int left = nextX/8;
		int top = nextY/8;
		// An offset below 2 units into a tile still counts as aligned, so a 1-unit overhang does
		// not block on the next tile.
		int right = ((nextX % 8) / 2) == 0 ?
			left : (nextX+8) / 8;
		int bottom = ((nextY % 8) / 2) == 0 ?
			top : (nextY+8) / 8;
		
		probeRect.x = nextX;
		probeRect.y = nextY;
		
		// Enemy tanks are checked first and always block the player; the player never pushes into
		// them.
		for (int i = enemyTanks.size()-1; i >= 0  ; i--)
		{
			if (overlaps( (EnemyTank) enemyTanks.elementAt(i),
				probeRect))
			{
				// enemy tanks have priority than player
				return false;
			}
		}
		// The mask 7935 (0x1EFF) covers all low flag bits except 0x100, so plain ground (0x100) is
		// passable and the 0x2000 item mark is not a wall.
		if (anyBitSet(tileMap.cells, left, top, right, bottom, 7935))
		{
			// something is in the way
			return false;
		}
		player.x = nextX;
		player.y = nextY;
		//check for any pickups.
		collectPickup(left, top);
		collectPickup(right, top);
		collectPickup(left, bottom);
		collectPickup(right, bottom);
		
		// alternate track frame 0,1
		sideToggle = (sideToggle+1)%2 == 0 ? 0: sideToggle+1;
		return true;
	}
	
	/**
	 * Grab the item player collided with.
	 * @param x
	 * @param y
	 */
	private void collectPickup(int x, int y)
	{
		for(int i = pickups.size()-1; i >= 0; i--)
		{
			Cell powerUp = (Cell)pickups.elementAt(i);
			//has power up
			if(powerUp.x == x && powerUp.y == y)
			{
				// Items are removed once collected, so a duplicate corner (left == right) cannot
				// grant the same item twice.
				player.activatePowerUp(powerUp.type);
				statusTime = System.currentTimeMillis();
				statusMessage = player.activePowerUp;
				addScore(100,
						 powerUp.x*8,
						 powerUp.y*8);
				//free only once.
				pickups.removeElementAt(i);
				//clear the item mark.
				tileMap.cells[x][y] &= ~0x2000;
				//force draw.
				tileMap.drawCell(x, y);
				//pick up sound
				owner.playSound("pickUp", false);
			}
		}
	}
	
	/**
	 * Player shoot bullets after delay.
	 */
	private void firePlayerShell()
	{
		// player shoots 800 ms after the last shot
		if (System.currentTimeMillis() - player.lastTime >= 800 &&
			player.shells.size() > 0)
		{
			player.firing = true;
			player.fireFrame = 8;
			player.frameTime = System.currentTimeMillis();
			// get top shell
			TimedState shell = ((TimedState) player.shells.pop());
			shell.values[0] = player.values[0];
			shell.values[1] = player.values[1];
			int x = 0;
			int y = 0;
			//for left or right direction, the height of drawn bullet should be adjusted to match
			//with gun hole pixels.
			if((player.values[0] == 1 && player.values[1] == 0) ||
				(player.values[0] == -1 && player.values[1] == 0))
			{
				if(player.values[0] == 1)
				{
					x = player.x+8;
					y = player.y+4-1;
				}
				else
				{
					x = player.x;
					y = player.y+4-1;
				}
			}
			else
			{
				if(player.values[1] == 1)
				{
					x = player.x+4-1;
					y = player.y+8;
				}
				else
				{
					x = player.x+4-1;
					y = player.y;
				}
			}
			shell.x = x;
			shell.y = y;
			shell.reset(x, y, 100);
			player.lastTime = System.currentTimeMillis(); // time of fire
			playerShells.addElement(shell);
			
			// if double shot, pop & shoot out an extra shot.
			if(player.doubleShotActive && player.shells.size() == 1)
			{
				TimedState extra = ((TimedState) player.shells.pop());
				extra.values[0] = shell.values[0];
				extra.values[1] = shell.values[1];
				extra.x = shell.x + (shell.size * 4 * shell.values[0]);
				extra.y = shell.y + (shell.size * 4 * shell.values[1]);
				extra.reset(extra.x, extra.y, 100);
				playerShells.addElement(extra);
			}
		}
	}
	
	/**
	 * Handle a queued key: FIRE fires, UP/LEFT/RIGHT/DOWN move the player, 0, GAME_B and the 0
	 * key pause.
	 * @param keyCode
	 */
	private void handleKey(int keyCode)
	{
		if (keyCode == GameScreen.FIRE)
		{
			firePlayerShell();
		}
		else if (keyCode != 0 && keyCode != GameScreen.GAME_B && keyCode != GameScreen.KEY_NUM0)
		{
			int direction;
			switch (keyCode)
			{
				// Game actions map to DIRS: up (0,-1), left, right, down (0,1). Frames are 2 per
				// direction plus the track toggle.
				case GameScreen.UP:
					direction = 1;
				break;
				case GameScreen.LEFT:
					direction = 2;
				break;
				case GameScreen.RIGHT:
					direction = 3;
				break;
				case GameScreen.DOWN:
					direction = 0;
				break;
				default:
					return;
			}

			// direction of player is changed
			player.values[0] = DIRS[direction][0];
			player.values[1] = DIRS[direction][1];
			playerFrame = direction*2+sideToggle;
			tryMovePlayer(DIRS[direction]);
		}
		else
		{
			pause();
		}
	}
	
	/**
	 * Enemy move to it's destination.
	 * @param bot
	 * @param index
	 * @return true if the enemy moved.
	 */
	private boolean tryMoveEnemy(EnemyTank bot, int index)
	{
		// -1 means no direction; callers pass it when no fallback was found.
		if(index == -1)
		{
			return false;
		}
		int tmpX = bot.x + (DIRS[index][0] * 2);
		int tmpY = bot.y + (DIRS[index][1] * 2);
		probeRect.x = tmpX;
		probeRect.y = tmpY;
		
		// Walls are tested before other tanks, shells and the player, and nothing changes unless
		// every test passes.
		if (!canMoveEnemyTo(bot,tmpX, tmpY))
		{
			return false;
		}
								
		EnemyTank tempTank;
		for (int j = enemyTanks.size()-1; j >=0 ; j--)
		{
			tempTank = (EnemyTank) enemyTanks.elementAt(j);
			if ( bot != tempTank)
			{
				if (overlaps(probeRect, tempTank))
				{
					return false;
				}
			}
		}
		TimedState current;
		for (int k = playerShells.size()-1; k >= 0 ; k--)
		{
			current = (TimedState) playerShells.elementAt(k);
			if (overlaps(probeRect, current))
			{
				return false;
			}
		}
		if (overlaps(probeRect, player))
		{
			return false;
		}
		// do the move as everything is OK
		if(bot.facing != index)
		{
			bot.previousFacing = bot.facing;
		}
		bot.facing = index;
		
		bot.values[0] = DIRS[index][0];
		bot.values[1] = DIRS[index][1];
		bot.x = tmpX;
		bot.y = tmpY;
		return true;
	}
	
	/**
	 * Check occupying sides of the tile.
	 * @param bot
	 * @param nextX
	 * @param nextY
	 * @return
	 */
	private boolean canMoveEnemyTo(EnemyTank bot, int nextX, int nextY)
	{	
		int left = nextX/8;
		int top = nextY/8;
		int right = ((nextX % 8) == 0) ? left :
			(nextX+8) / 8;
		int bottom = ((nextY % 8) == 0) ? top :
		    (nextY+8) / 8;
		  
		// all corners must be empty ground, and tile (1,1) is never entered
		if (allEqual(tileMap.cells, left, top, right, bottom, 256) &&
			!(left == 1 && top == 1))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Get the direction index for a movement vector.
	 * @param dx horizontal component.
	 * @param dy vertical component.
	 * @return
	 */
	public static final int directionIndex(int dx, int dy)
	{
		for(int i = 0; i < 4; i++)
		{
			if(DIRS[i][0] == dx && DIRS[i][1] == dy)
			{
				return i;
			}
		}
		//default to first direction.
		return 0;
	}
	
	/**
	 * True if all four corner tiles equal the value.
	 */
	private static final boolean allEqual(int[][] array, int left, int top,
		int right, int bottom, int value)
	{
		return array[left][top] == value && array[right][top] == value &&
		array[left][bottom] == value && array[right][bottom] == value;
	}
	
	/**
	 * Check tile bits on the specified corners for values to
	 * exclude on.
	 */
	private static final boolean anyBitSet(int[][] array, int left, int top,
		int right, int bottom, int value)
	{
		return 
			(array[left][top] & value) != 0 ||
			(array[right][top] & value) != 0 ||
			(array[left][bottom] & value) != 0 ||
			(array[right][bottom] & value) != 0;
	}
	
	private boolean overlaps(GameBase game1, GameBase game2)
	{
		// test  game1  against  game2
		int gxp=game1.x+game1.size;
		int gyp=game1.y+game1.size;
		int bxp=game2.x+game2.size;
		int byp=game2.y+game2.size;
		// Boxes are squares of side size placed at (x, y). The test is true only when
		// each box's far edge passes the other's near edge on both axes, so boxes that only touch
		// do not count.
		return ( ((gxp < game1.x || gxp > game2.x) &&
			      (gyp < game1.y || gyp > game2.y)) 
				  &&
				 ((bxp < game2.x || bxp > game1.x) &&
			     (byp < game2.y || byp > game1.y)) );
	}
		
	private void addScore(int value, int x, int y)
	{
		// The bonus grows 10% per level: at level index 3, 100 points give 100*130/100 = 130.
		value = (value * (100 + (level*10)))/100;
		newScore += value;
		floatingScores.addElement(
			new ScoreText(String.valueOf(value), x, y, 10));
			
	}

	/**
	 * Paint object.
	 * @param g
	 */
	public void paint(Graphics g)
	{
		if( (mode != 2) && 
				mode != 6)
		{
			if(mode == 10)
			{
				g.setColor(backgroundColor);
				g.fillRect(0, 0, width, height);
				Image i = (Image)loadImagesFromResource(this, "splash.res", "Splash.png").get("Splash.png");
				g.drawImage(i, (width - i.getWidth()) / 2,
								   (height- i.getHeight()) / 2,
								   Graphics.TOP | Graphics.LEFT);
				g.setFont(font);
				g.setColor(textColor);
				g.drawString("R_2.2.0", width, height, 
						Graphics.BOTTOM | Graphics.RIGHT);
			}
			return;
		}
		g.setFont(font);
		g.setClip(0, 0, width, height);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		//view...
		if(showLevelTitle)
		{
			Gfx.startBanner(g, 0, 9 > level+1 ?
								 "Level "+(level+1) : "Final Level",
								 width, height);
			showLevelTitle = false;
		}
		//game map
		int vw, vh, iw, ih;
		// The camera centers on the player: tile position times 24 pixels, minus half the view. It
		// is then clamped so it does not scroll past the bottom-right edge or go below 0.
		vw = 24*player.x/8;
		vh = 24*player.y/8;
		vw = vw - viewWidth/2;
		vh = vh - viewHeight/2;
		//lower right boundary check (you could reverse check upper)
		ih = (tileMap.rows*24);
		iw = viewTilesH*24;
		if((ih-vh) < iw)
		{
			vh = ih-iw;
		}
		ih = (tileMap.columns*24);
		iw = viewTilesW*24;
		if((ih-vw) < iw)
		{
			vw = ih-iw;
		}
		vw = vw < 0 ? 0 : vw;
		vh = vh < 0 ? 0 : vh;
		tileMap.scrollTo(vw, vh);
		tileMap.paint(g, 0, 0);
		
		Unit unit;
		for(int i = explosions.size()-1; i >= 0; i--)
		{
			unit = (Unit)explosions.elementAt(i);
			vw = tileMap.toScreenX(unit.posX, 1);
			vh = tileMap.toScreenY(unit.posY, 1);
			Gfx.drawFrame(g, explosionImage,
						  vw, vh, unit.frames, 0,
						  24, 24);
		}
		TimedState shell;
		for(int i = playerShells.size()-1; i >= 0; i--)
		{
			shell = (TimedState) playerShells.elementAt(i);
			vw = tileMap.toScreenX(shell.x, 8);
			vh = tileMap.toScreenY(shell.y, 8);
			// Only live shells (alive true) are drawn.
			if(shell.alive &&
			   Gfx.intersects(0, 0, mapPixelW, mapPixelH,
							 vw, vh,
							 vw+24, vh+24))
			{
				//player bullet
				g.drawImage(shellImages[0], vw, vh,
							Graphics.TOP | Graphics.LEFT);
			}
		}
		for(int i = enemyShells.size()-1; i >= 0; i--)
		{
			shell = (TimedState) enemyShells.elementAt(i);
			vw = tileMap.toScreenX(shell.x, 8);
			vh = tileMap.toScreenY(shell.y, 8);
			if(shell.alive &&
			   Gfx.intersects(0, 0, mapPixelW, mapPixelH,
							 vw, vh,
							 vw+24, vh+24))
			{
				//enemy bullet
				g.drawImage(shellImages[1], vw, vh,
							Graphics.TOP | Graphics.LEFT);
			}
		}
		int len = pickups.size();
		for (int i = 0; i < len ; i++)
		{
			Cell current = (Cell)pickups.elementAt(i);
			vw = tileMap.toScreenX(current.x, 1);
			vh = tileMap.toScreenY(current.y, 1);
			//make sure not covered by wall
			if((tileMap.cells[current.x][current.y] &
				0x400) == 0)
			{
				Gfx.drawFrame(g, itemsImage,
						  vw, vh, current.type, 0,
						  24, 24);
			}
		}
		// player tank, blinking while shielded
		if( (!player.running || shieldFrame == 0) &&
			playerFrame < 20)
		{
			vw = tileMap.toScreenX(player.x, 8);
			vh = tileMap.toScreenY(player.y, 8);
			int f = playerFrame;
			// While firing, the frame drops to the even base frame and adds fireFrame (8 or 9), selecting
			// the firing frames.
			if(player.firing)
			{
				f = playerFrame % 2 > 0 ? playerFrame-1 : playerFrame;
				f += player.fireFrame;
			}
			Gfx.drawFrame(g, playerImage,
						  vw, vh, f, 0,
						  24, 24);
		}
		EnemyTank enemy;
		len = enemyTanks.size();
		for (int i = 0; i < len ; i++)
		{
			enemy = (EnemyTank) enemyTanks.elementAt(i);
			if(enemy.values[0] == DIRS[0][0] &&
				enemy.values[1] == DIRS[0][1])
			{
				enemyFrame = 0+enemy.frameOffset;
			}
			else if(enemy.values[0] == DIRS[1][0] &&
				enemy.values[1] == DIRS[1][1])
			{
				enemyFrame = 2+enemy.frameOffset;
			}
			else if(enemy.values[0] == DIRS[2][0] &&
				enemy.values[1] == DIRS[2][1])
			{
				enemyFrame = 4+enemy.frameOffset;
			}
			else if(enemy.values[0] == DIRS[3][0] &&
				enemy.values[1] == DIRS[3][1])
			{
				enemyFrame = 6+enemy.frameOffset;
			}
			vw = tileMap.toScreenX(enemy.x, 8);
			vh = tileMap.toScreenY(enemy.y, 8);
			int f = enemyFrame;
			if(enemy.firing)
			{
				f = enemyFrame % 2 > 0 ? enemyFrame-1 : enemyFrame;
				f += enemy.fireFrame;
			}
			switch(enemy.type)
			{
				case 16384:
					Gfx.drawFrame(g, lightTankImage,
						vw, vh, f, 0,
						24, 24);
				break;
				case 32768:
					Gfx.drawFrame(g, mediumTankImage,
						vw, vh, f, 0,
						24, 24);
				break;
				case 65536:
					Gfx.drawFrame(g, heavyTankImage,
						vw, vh, f, 0,
						24, 24);
				break;
			}			
		}
		//floating scores.
		ScoreText fs;
		len = floatingScores.size();
		for (int i = len-1; i >= 0 ; i--)
		{
			fs = (ScoreText)floatingScores.elementAt(i);
			if(fs.framesLeft > 0)
			{
				if(fs.framesLeft > 5)
				{
					g.setColor(0x00,0x00,0xff);
				}
				else
				{
					g.setColor(0xb9,0xc0,0xff);
				}
				g.drawString(fs.text,
						tileMap.toScreenX(fs.x, 8),
						tileMap.toScreenY(fs.y, 8),
						Graphics.TOP | Graphics.LEFT);
				fs.framesLeft--;
			}
			else
			{
				floatingScores.removeElementAt(i);
			}
		}
		//start play once the level banner is done.
		if((mode == 6) && Gfx.updateBanner(g))
		{
			mode = 2;
		}
		// The status bar is the bottom 24 pixels plus a 2 pixel margin, which is the same 24
		// subtracted for viewHeight in setCanvas.
		ih = (height - 24 - 2);
		vw = 2;
		vh = ih + ((height-ih-24) / 2);
		// statusArea
		//clear status area
		g.setColor(backgroundColor);
		g.fillRect(0, ih-1, width, height);
		//tank
		Gfx.drawFrame(g, playerImage, vw, vh, 0, 0,
				24, 24);
		//number of lives
		vw = 24+2*2;
		vh = ih+(12-(numbersImage.getHeight()/2));
		len = player.maxLives;
		g.drawImage(lifeImage, vw, vh, Graphics.TOP | Graphics.LEFT);
		vw += lifeImage.getWidth()+2;
		// Numbers.png holds 10 equal digit frames 0-9. maxLives above 9 or below 0 falls outside
		// them.
		Gfx.drawFrame(g, numbersImage, vw, vh, len, 0,
				numbersImage.getWidth()/10, numbersImage.getHeight());
		//display current score aligned to the right.
		String text = String.valueOf(newScore);
		// The score is right-aligned: each digit is one tenth of the strip wide, e.g. 4 digits at
		// 8 px start 32 px from the right edge.
		vw = viewWidth - ((numbersImage.getWidth()/10)*text.length());
		len = text.length();
		for(int i=0; i<len; i++)
		{
			int val = Integer.valueOf(new Character(text.charAt(i)).
				toString()).intValue();
			Gfx.drawFrame(g, numbersImage,
					vw, vh, val, 0,
					numbersImage.getWidth()/10, numbersImage.getHeight());
			vw += numbersImage.getWidth()/10;
		}
		// The message shows for 10 s after statusTime; statusTime 0 means none.
		if(((System.currentTimeMillis()-statusTime) <= 10000) && 
				statusTime != 0 && statusMessage != "")
		{
			g.setColor(0xff, 0x00, 0x00);
			g.drawString(statusMessage,
					this.width/2+1,
					ih-24+1,
					Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x00, 0x00, 0xff);
			g.drawString(statusMessage,
					this.width/2,
					ih-24,
					Graphics.TOP | Graphics.HCENTER);
		}		
		//view pane
		g.setColor(52, 27, 5);
		g.drawRect(0, 0, width-1, ih);
		// status bar
		g.drawRect(0, ih, width-1, height-ih-1);
	}
	
	/**
	 * Handle collisions with walls and headquarters. Removes the shell and
	 * adds score when the shell belongs to the player.
	 * @return true if bullet is collided with something.
	 */
	private boolean hitTile(TimedState current, boolean isPlayerHit)
	{
		int left = current.x/8;
		int top = current.y/8;
		Unit unit;
		// A brick (0x400) stops any shell and explodes. Only player shells score the 10 points.
		if((tileMap.cells[left][top] & 0x400) != 0)
		{
			if(isPlayerHit)
			{
				addScore(10, left*8, top*8);
			}
			// explosion of shell when hitting a wall
			unit = new Unit(1); // explosion
			unit.posX = left;
			unit.posY =top;
			unit.frames = 0;
			unit.lastUpdate = System.currentTimeMillis();
			explosions.addElement(unit);
			owner.playSound("explode", false);
			// shell is removed
			current.alive = false;
			return true;
		}
		else if (tileMap.cells[left][top] == 4096)
		{
			//player's base is hit.
			statusTime = System.currentTimeMillis();
			statusMessage = "BASE UNDER ATTACK !!!";
			// A shield absorbs one hit and restarts the hit count. Eight unshielded hits in a row
			// destroy the base and end the game.
			if(player.shieldActive)
			{
				baseHits = 0;
				player.shieldActive = false;
			}
			else
			{
				baseHits += 1;
			}			
			if(baseHits == 8)
			{				
				//base destroyed: game over.
				baseHits = 0;
				player.alive = false;
				player.maxLives = 0;
				// Clearing 0x1000 turns 4096 into 0 and |0x100 into 256, so the base cell becomes
				// ground.
				tileMap.cells[left][top] &= ~0x1000;
				//force to draw again.
				tileMap.cells[left][top] |= 0x100;
				//draw hq as normal ground
				tileMap.drawCell(left, top);
			}
			current.alive = false;
			return  true;
		}
		//enemy headquarters is hit.
		else if (tileMap.cells[left][top] == 2048)
		{
			if(isPlayerHit)
			{
				addScore(300, left*8, top*8);
			}
			hqHits += 1;
			// The headquarters falls on the 8th hit. Enemy shells also count toward it, but only
			// the player's hits score.
			if(hqHits == 8)
			{
				hqHits = 0;
				if(isPlayerHit)
				{
					addScore(500, left*8, top*8);
				}
				won = true;
			}			
			// remove the shell.
			current.alive = false;
			return true;
		}
		else if ((tileMap.cells[left][top] & 0x22ff) != 0)
		{
			//solid tiles stop the shell.
			current.alive = false;
			return true;
		}
		return false;
	}
	/**
	 * Return true if the player or the player's base is within four tiles
	 * ahead of the bot.
	 */
	private boolean enemyCanSeeBase(EnemyTank bot)
	{
		boolean canSee = true;
		int i = 0, countX = 0, countY = 0;
		// The probe checks 4 tiles ahead along the facing; a bot with no axis direction never sees
		// anything.
		for(i=1; i <= 4; i++)
		{
			if((bot.values[0] == 1 && bot.values[1] == 0) ||
				(bot.values[0] == -1 && bot.values[1] == 0))
			{
				if(bot.values[0] == 1)
				{
					probeRect.x = bot.x+8*(i);
				}
				else
				{
					probeRect.x = bot.x-8*(i);
				}
				probeRect.y = bot.y;
			}
			else if((bot.values[0] == 0 && bot.values[1] == 1) ||
				(bot.values[0] == 0 && bot.values[1] == -1))
			{
				if(bot.values[1] == 1)
				{
				  probeRect.y = bot.y+8*(i);
				}
				else
				{
				  probeRect.y = bot.y-8*(i);
				}
				probeRect.x = bot.x;
			}
			else
			{
				// should match with actual direction.
				return false;
			}
			
			// convert to map tile by truncation
			countX = probeRect.x/8;
			countY = probeRect.y/8;
			
			if(i <= 4)
			{
				if( overlaps(probeRect, player) )
				{
					//player point found.
					return true;
				}
			}
			// player's base in sight
			if( (i <= 4) && countX >= 0 &&
				countX < tileMap.cells.length &&
				countY >= 0 &&
				countY < tileMap.cells[0].length &&
				tileMap.cells[ countX][countY] == 4096 )
			{
				statusTime = System.currentTimeMillis();
				statusMessage = "BASE UNDER ATTACK !!!";
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return shell back to the stack again
	 * @param screen
	 * @param shell
	 */
	public void returnShell(GameBase screen, TimedState shell)
	{
		// This keeps each stack at shotLevel at most; extra shells passed in are dropped.
		if (screen.shells.size() < screen.shotLevel)
		{
			screen.shells.push(shell);
		}
	}
	/**
	 * Called when a key is released.
	 *
	 * @param keyCode the key code of the key that was released.
	 */
	public void onKeyReleased(int keyCode)
	{
		if (keyCode == queuedKeyA)
		{
			queuedKeyA = -1;
		}
	}
	
	/**
	  * Called when a key is pressed.
	  * @param keyCode the key code of the key that was pressed.
	  */
	public void onKeyPressed(int keyCode)
	{
		// Both slots get the key: B makes sure a quick tap acts at least once, A keeps it
		// repeating while held.
		this.queuedKeyA = keyCode;
		queuedKeyB = queuedKeyA;
	}
	
	/**
	 * Returns 2 to the power x
	 * 
	 */
	public static final int powerOfTwo(int number)
	{
		// Zero or negative input returns 1. Input above 30 overflows int.
		int i, power = 1;
		for (i = 0; i < number; i++)
		{
			power *= 2;
		}
		return power;
	}
	
	public long getUpdateInterval()
	{
		return 50; //milliseconds.
	}
	
	/**
	 * Builds the tone sequences for game sounds.
	 */
	public void buildSoundData()
	{
		// These use the MIDP ToneControl format: VERSION 1, then TEMPO (beats per minute / 4, so 30
		// gives 120 bpm), and notes from middle C.
		int tempo = 30;
		int whole = 64;
		byte dottedWhole = (byte)(whole + whole/2);
		byte half = (byte)(whole/2);
		byte dottedHalf = (byte)(half + half/2);
		byte quarter = (byte)(whole/4);
		byte dottedQuarter = (byte)(quarter + quarter/2);
		byte eighth = (byte)(whole/8);
		byte dottedEighth = (byte)(eighth + eighth/2);
		byte sixteenth = (byte)(whole/16);
		byte dottedSixteenth = (byte)(sixteenth + sixteenth/2);
		byte thirtySecond = (byte)(whole/32);
		byte dottedThirtySecond = (byte)(thirtySecond + thirtySecond/2);
		// step lowers notes by 11 semitones, just under an octave.
		int step = 11;
		int noteC4 = ToneControl.C4;
		byte noteCs4 = (byte)(noteC4+1);
		byte noteD4 = (byte)(noteC4+2);
		byte noteDs4 = (byte)(noteD4+1);
		byte noteE4 = (byte)(noteC4+4);
		byte noteF4 = (byte)(noteC4+5);
		byte noteFs4 = (byte)(noteF4+1);
		byte noteG4 = (byte)(noteC4+7);
		byte noteGs4 = (byte)(noteG4+1);
		// The casts keep note values in byte range; all values here lie between 38 and 71.
		byte noteAs4 = (byte)(noteC4+10);
		byte noteB4 = (byte)(noteC4+11);
		int silence = ToneControl.SILENCE;
		byte noteB4Low = (byte)(noteB4-step);
		byte noteFs4Low = (byte)(noteFs4-step);
		byte noteF4Low = (byte)(noteF4-step);
		byte noteG4Low = (byte)(noteG4-step);
		byte noteF4Lower = (byte)(noteF4-step*2);
		byte noteFs4Lower = (byte)(noteFs4-step*2);
		byte noteC4Low = (byte)(noteC4-step);
		byte noteE4Low = (byte)(noteE4-step);
		byte noteG4Lower = (byte)(noteG4-step*2);
		byte noteAs4Low = (byte)(noteAs4-step);
		byte noteB4Lower = (byte)(noteB4-step*2);
		
		//Game winning
		gameWinSound = new byte[] {
			ToneControl.VERSION, 1, ToneControl.TEMPO, (byte)tempo,
			noteFs4Lower, eighth,
			noteFs4Low, eighth,
			(byte)silence, eighth,
			noteG4Low, eighth,
			noteF4Low, sixteenth,
			noteF4Low, quarter,
			(byte)silence, eighth
		};
		//Power up & items
		pickUpSound = new byte[] {
			ToneControl.VERSION, 1, ToneControl.TEMPO, 57,
			noteG4Low, sixteenth,
			noteG4Low, eighth,
			(byte)silence, eighth
		};
		//Gameover
		gameLoseSound = new byte[] {
			ToneControl.VERSION, 1, ToneControl.TEMPO, 30,
			(byte)noteC4, eighth,
			(byte)noteC4, sixteenth,
			noteE4, eighth,
			(byte)noteC4, eighth,
			noteE4, eighth,
			(byte)noteC4, eighth,
			noteD4, eighth,
			(byte)noteC4, eighth,
			noteB4Low, quarter,
			(byte)silence, eighth
		};
		//Explode Enemy
		explodeSound = new byte[] {
			ToneControl.VERSION, 1, ToneControl.TEMPO, 30,
			noteC4Low, eighth,
			noteB4Lower, sixteenth
		};
		
		//bullet shoot
		shootSound = new byte[] {
			ToneControl.VERSION, 1, ToneControl.TEMPO, 30,
			noteE4Low, quarter,
			noteF4Low, quarter,
			(byte)silence, eighth
		};
		
		//HQ under attack.
		attackWarningSound = new byte[] {
			ToneControl.VERSION, 1, ToneControl.TEMPO, 30,
			noteAs4Low, quarter,
			(byte)silence, eighth
		};
	}

	public void init()
	{
		
		buildSoundData();
		
		// Sounds are registered by the names playSound uses: "gameWin", "pickUp", "gameLose",
		// "explode", "shoot", "attackWarning".
		if(gameWinSound != null)
		{
			owner.sounds.put("gameWin", gameWinSound);
			owner.sounds.put("pickUp", pickUpSound);			
			owner.sounds.put("gameLose", gameLoseSound);
			owner.sounds.put("explode", explodeSound);
			owner.sounds.put("shoot", shootSound);
			owner.sounds.put("attackWarning", attackWarningSound);
		}
	}

}
