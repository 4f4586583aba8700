/*
 * Plays levels started from the menu on the shared app. Each test begins with newGame, which
 * empties the level's enemy tanks, then places enemies or the player where it needs them.
 * Positions are in eighths of a tile, so tile 1 is 8, and cells() is indexed [x][y]. play waits
 * until the game has taken a queued key, while hold keeps a key down until its condition holds.
 * Sounds are counted with tones, the printed tone-device lines for a sequence length: 8 bytes for
 * the explosion and 10 for the pickup.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** A game from the menu: levels, moving, shooting, items, enemies, pause and sound. */
public class PlayTest extends Host {
	@Test
	public void theChosenLevelStartsAfterItsBanner() {
		toMenu();
		app.game.bestLevel = app.game.levelCount; // a level for each map, no more
		app.game.updateChoices();
		// The count is bestLevel + 1, capped at levelCount: levelCount gives levelCount, and 1
		// gives 2, labelled from "1".
		assertEquals(app.game.levelCount, app.game.choice.count);
		app.game.bestLevel = 1;
		app.game.updateChoices();
		assertEquals(2, app.game.choice.count);
		assertEquals("2", app.game.choice.labels[1]);
		app.playScreen.currentMenu.selectedIndex = 2;
		// RIGHT on the level item moves the choice from 0 to 1, and newGame then starts level
		// index 1.
		tap(RIGHT);
		assertEquals(1, app.game.choice.index);
		newGame();
		assertEquals(1, app.game.level);
		assertSame(app.game, app.currentScreen);
		assertFalse(app.playScreen.active);
		// level 2 pays 10% more: a brick gives 11
		hold(FIRE, "a brick hit", () -> app.game.newScore > 0);
		// A brick's 10 points, raised 10%, gives 11.
		assertEquals(11, app.game.newScore);
		// Resets to the first level for the tests that follow.
		app.game.choice.index = 0;
	}

	@Test
	public void theTankMovesAndWallsStopIt() {
		newGame();
		assertEquals(8, player.x);
		play(LEFT); // the border wall
		assertEquals(-1, player.values[0]);
		assertEquals(8, player.x);
		// Each step moves 2 eighths, so 8 to 12 is two steps. The brick at (3, 1) stops the tank
		// at 16, on tile 2.
		hold(RIGHT, "two steps right", () -> player.x == 12);
		hold(RIGHT, "the tile before the brick", () -> player.x == 16);
		// Further RIGHT keys move the tank no further against the brick.
		play(RIGHT);
		play(RIGHT);
		assertEquals(16, player.x);
		assertEquals(8, player.y);
	}

	@Test
	public void aBrickHitScoresExplodesAndTurnsToGroundThenItsItemIsPickedUp() {
		newGame();
		int explode = tones(8), pickUp = tones(10);
		// Bit 0x400 marks the brick at (1, 3).
		assertTrue((cells()[1][3] & 0x400) != 0);
		hold(FIRE, "a brick hit", () -> app.game.newScore == 10);
		// The wait also accepts the brick already gone, since the short explosion may start and
		// end between two polls.
		waitFor("the explosion", () -> ((Vector) field(app.game, "explosions")).size() > 0 || (cells()[1][3] & 0x400) == 0);
		waitFor("the brick to turn to ground", () -> (cells()[1][3] & 0x400) == 0);
		assertTrue((cells()[1][3] & 0x100) != 0);
		assertEquals(explode + 1, tones(8));
		// the map's four bricks each hide an item: drive onto this one
		hold(DOWN, "the item", () -> player.activePowerUp.length() > 0);
		// 100 for the item, added to the brick's 10.
		assertEquals(110, app.game.newScore);
		assertTrue(player.armorActive || player.firePowerActive || player.shieldActive || player.doubleShotActive);
		if (player.doubleShotActive) assertEquals(2, player.shotLevel);
		// Bit 0x2000 is clear once the item has been picked up.
		assertEquals(0, cells()[1][3] & 0x2000);
		assertEquals(pickUp + 1, tones(10));
	}

	@Test
	public void anEnemyHitOftenEnoughIsDestroyedForItsPoints() {
		newGame();
		EnemyTank bot = placeEnemy(32768, 1, 2, 0, -1); // medium: two hits
		hold(FIRE, "a first hit", () -> bot.health == 1);
		assertTrue(enemies.contains(bot));
		// The first hit scores nothing; only destroying the tank pays, 200 for this kind.
		assertEquals(0, app.game.newScore);
		hold(FIRE, "the tank destroyed", () -> enemies.isEmpty());
		assertEquals(200, app.game.newScore);
		assertEquals(1, ((Vector) field(app.game, "explosions")).size());
	}

	@Test
	public void anEnemyShellTakesTheArmorThenALife() {
		newGame();
		player.running = false; // the spawn shield is over
		player.armorActive = true;
		// The tank faces left from (2, 1) toward the player on (1, 1), and Host leaves it
		// reloaded, so it fires at once.
		EnemyTank bot = placeEnemy(16384, 2, 1, -1, 0);
		// The first shell only takes the armor, leaving the player alive with 3 lives.
		waitFor("the health hit", () -> !player.armorActive);
		assertTrue(player.alive);
		assertEquals(3, player.maxLives);
		// Reloads the tank at once for its second shell.
		bot.lastTime = 0;
		waitFor("the player hit", () -> !player.alive);
		waitFor("the respawn", () -> player.alive);
		// The hit costs a life (3 to 2), and the player respawns at x 8 with running, the spawn
		// shield, on.
		assertEquals(2, player.maxLives);
		assertEquals(8, player.x);
		assertTrue(player.running);
	}

	@Test
	public void pauseReturnsToTheMenuAndContinueResumesTheSameGame() throws Exception {
		newGame();
		play(RIGHT);
		assertEquals(10, player.x);
		toMenu();
		// Mode 3 is the paused game, with Continue enabled and selected.
		assertEquals(3, app.game.mode);
		assertTrue(app.game.leftCommand.enabled);
		assertEquals(0, app.playScreen.currentMenu.selectedIndex);
		tap(FIRE);
		assertEquals(2, app.game.mode);
		assertSame(app.game, app.currentScreen);
		assertEquals(10, player.x);
		// MIDletBridge gives the emulator's own lifecycle access, so pauseApp and startApp run as
		// the host would call them.
		MIDletAccess host = MIDletBridge.getMIDletAccess(app);
		host.pauseApp(); // the host's pause, as when its window is minimised
		assertEquals(3, app.game.mode);
		assertSame(app.playScreen, app.currentScreen);
		int layers = app.layers.length;
		GameScreen canvas = app.canvas;
		host.startApp(); // and its resume
		// Resuming builds no new layers or canvas.
		assertEquals(layers, app.layers.length);
		assertSame(canvas, app.canvas);
		tap(FIRE);
		assertEquals(2, app.game.mode);
		play(RIGHT);
		assertEquals(12, player.x);
	}

	@Test
	public void aNewGameAfterPausingMidExplosionKeepsTheFreshMapsBrick() throws Exception {
		newGame();
		Vector explosions = (Vector) field(app.game, "explosions");
		// Pauses while the brick's explosion is still in the list.
		hold(FIRE, "a brick hit", () -> explosions.size() > 0);
		app.pauseApp();
		assertEquals(1, explosions.size());
		newGame();
		Thread.sleep(400); // eight ticks of play; an explosion lasts four
		// The explosion left from the paused game must not turn the new map's brick at (1, 3) to
		// ground.
		assertTrue((cells()[1][3] & 0x400) != 0);
	}

	@Test
	public void soundOffSilencesTheToneDevice() {
		newGame();
		int explode = tones(8);
		hold(FIRE, "a brick hit", () -> app.game.newScore == 10);
		waitFor("the explode sound", () -> tones(8) == explode + 1);
		toMenu();
		app.playScreen.currentMenu.selectedIndex = 3;
		tap(RIGHT); // Sound Off
		assertFalse(app.resources.soundEnabled);
		app.playScreen.currentMenu.selectedIndex = 0;
		tap(FIRE); // Continue
		play(RIGHT); // face the brick at (3, 1)
		hold(FIRE, "a second brick hit", () -> app.game.newScore == 20);
		waitFor("the brick to turn to ground", () -> (cells()[3][1] & 0x400) == 0);
		// While sound was off, no further 8-byte sequence started.
		assertEquals(explode + 1, tones(8));
		assertEquals("", MainApp.prefix);
		toMenu();
		app.playScreen.currentMenu.selectedIndex = 3;
		tap(LEFT); // Sound On
		// Sound goes back on for later tests.
		assertTrue(app.resources.soundEnabled);
	}
}
