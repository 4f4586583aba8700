import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;

/**
 * Starts MainApp in MicroEmulator's headless mode, once per test class (each class runs in its
 * own JVM), and drives it as the host does: keys through the canvas, results read from what the
 * program keeps.
 */
public abstract class Host {
	/** Everything printed to standard output, the tone device stand-in's lines among it. */
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	static MainApp app;
	/** The game's mode just after start, and how long the menu took to come. */
	static int modeAtStart;
	static long menuAfter;
	static Game player;
	static Vector enemies;

	/** Host key codes with a game action in headless mode. */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, ZERO = 48;

	@BeforeClass
	public static void startMidlet() throws Exception {
		final PrintStream console = System.out;
		// Output still reaches the console. The copy is taken under the same lock tones() reads
		// with, because printing and reading can happen on different threads.
		System.setOut(new PrintStream(console) {
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				synchronized (output) { output.write(b, off, len); }
			}
		});
		// This must be set before the emulator starts, so that AWT runs with no display.
		System.setProperty("java.awt.headless", "true");
		long started = System.currentTimeMillis();
		// The system class loader makes the MIDlet's MainApp the same class these tests read, so
		// MainApp.instance is shared.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "MainApp" });
		waitFor("the game", () -> MainApp.instance != null && MainApp.instance.game != null);
		// Read as soon as the game exists, before the splash gives way to the menu.
		modeAtStart = MainApp.instance.game.mode;
		// the splash runs 3 s before the menu
		waitFor("the menu after the splash", () -> MainApp.instance != null && MainApp.instance.playScreen != null
			&& MainApp.instance.currentScreen == MainApp.instance.playScreen);
		app = MainApp.instance;
		menuAfter = System.currentTimeMillis() - started;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 20 ms for up to 20 s. An exception from the condition fails as an
	 * AssertionError, and the timeout's own AssertionError passes through unwrapped.
	 */
	static void waitFor(String what, Condition c) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!c.holds()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Press and release happen at once on the calling thread. Use play() when the game must have
	 * acted on the key.
	 */
	static void tap(int key) {
		app.canvas.keyPressed(key);
		app.canvas.keyReleased(key);
	}

	/** Holds the key down until the condition holds, then releases it. */
	static void hold(int key, String what, Condition c) {
		app.canvas.keyPressed(key);
		try {
			waitFor(what, c);
		} finally {
			app.canvas.keyReleased(key);
		}
	}

	/** Gives the game a key and waits until it has acted on it. */
	static void play(int key) {
		tap(key);
		// the queued key is private
		waitFor("the key to be played", () -> ((Integer) field(app.game, "queuedKeyB")).intValue() == -1);
	}

	/** The 0 key pauses the game; it is played on the game's next tick. */
	static void toMenu() {
		// Nothing is pressed while the menu is already shown.
		if (app.currentScreen != app.playScreen) {
			tap(ZERO);
			waitFor("the menu", () -> app.currentScreen == app.playScreen);
		}
	}

	/** Starts the level chosen in the menu with New Game, and waits out the banner. */
	static void newGame() {
		toMenu();
		// Index 1 is New Game.
		app.playScreen.currentMenu.selectedIndex = 1;
		tap(FIRE);
		// the player and the level's tanks are private; the tanks are removed so that none moves
		// or shoots unless a test places it
		player = (Game) field(app.game, "player");
		enemies = (Vector) field(app.game, "enemyTanks");
		enemies.removeAllElements();
		// Mode 2 is play.
		waitFor("play after the level banner", () -> app.game.mode == 2);
	}

	static EnemyTank placeEnemy(int kind, int x, int y, int dx, int dy) {
		EnemyTank bot = new EnemyTank(kind, new Random());
		// Tile coordinates become eighths: tile (2, 1) is (16, 8). dx and dy set the facing.
		bot.x = x * 8;
		bot.y = y * 8;
		bot.values[0] = dx;
		bot.values[1] = dy;
		bot.delay = 1000000; // stays where it is
		bot.elapsed = System.currentTimeMillis();
		bot.lastTime = 0; // reloaded
		enemies.addElement(bot);
		return bot;
	}

	/** Puts the player on tile (x, y) facing down, its spawn shield over. */
	static void placePlayer(int x, int y) {
		player.x = x * 8;
		player.y = y * 8;
		player.values[0] = 0;
		player.values[1] = 1;
		player.running = false;
	}

	static int[][] cells() {
		return ((TileMap) field(app.game, "tileMap")).cells;
	}

	/** How many sequences of this length the tone device has started. */
	static int tones(int length) {
		// The prefix keeps a count for 8 from matching inside 18 or 28. Searching on from i + 1
		// counts each line once.
		String s, line = "tone device: sequence of " + length + " bytes";
		synchronized (output) { s = output.toString(); }
		int n = 0;
		for (int i = s.indexOf(line); i >= 0; i = s.indexOf(line, i + 1)) n++;
		return n;
	}

	/** Reads a private field of the program, where the test has no public member to reach it. */
	static Object field(Object o, String name) {
		try {
			// getDeclaredField finds only fields declared on the object's own class, not inherited
			// ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
