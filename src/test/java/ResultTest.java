/*
 * Ends games in each way and checks the result Form and the ScoreData and LevelData stores. result
 * waits for the display to show a Form, and ok plays the Ok command and waits for the menu canvas.
 * writeScores fills the ranks and rebuilds the Hall of Fame so that the game compares against that
 * table. The headquarters and base hit counts are preset through private fields, so one more shot
 * decides the game.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** How a game ends: a won level, the last level, a lost game, and the high score table. */
public class ResultTest extends Host {
	/**
	 * An Integer score then a String name, the codes used both to write and to parse score
	 * records.
	 */
	static final byte[] SCORE_FIELDS = { 3, 6 };

	Form result() {
		waitFor("the result", () -> app.display.getCurrent() instanceof Form);
		return (Form) app.display.getCurrent();
	}

	/** The host calls this when the result's Ok is pressed. */
	void ok(Form form) {
		app.game.commandAction(new Command("Ok", Command.OK, 1), form);
		assertSame(app.playScreen, app.currentScreen);
		// commandAction switches currentScreen at once, but the display shows the canvas only
		// later, hence the wait.
		waitFor("the menu shown", () -> app.display.getCurrent() == app.canvas);
	}

	Vector scoreRecord(int rank) {
		return app.parseRecord(app.readRecords("ScoreData", rank, 1)[0], SCORE_FIELDS);
	}

	void writeScores(int... scores) {
		for (int i = 0; i < scores.length; i++) {
			Vector rec = new Vector();
			rec.addElement(new Integer(scores[i]));
			rec.addElement("P" + i);
			app.writeRecord("ScoreData", i, rec, SCORE_FIELDS);
		}
		// Rebuilds the table so the game's ranking uses the records just written.
		app.game.buildHallOfFame();
	}

	/** Shoots the enemy headquarters at (8, 8) from (8, 6) for its eighth hit. */
	void destroyHeadquarters() {
		placePlayer(8, 6);
		setField(app.game, "hqHits", new Long(7)); // private: seven hits already taken
		hold(FIRE, "the eighth hit", () -> ((Boolean) field(app.game, "won")).booleanValue() || app.game.mode != 2);
	}

	@Test
	public void destroyingTheHeadquartersLoadsTheNextLevelAndSavesTheBestLevel() {
		app.game.choice.index = 0;
		newGame();
		int win = tones(18);
		destroyHeadquarters();
		waitFor("the next level", () -> app.game.level == 1);
		assertEquals(win + 1, tones(18));
		assertEquals(1, app.game.bestLevel);
		// LevelData holds one field of code 5, a Short, so the best level comes back as Short 1.
		Vector best = app.parseRecord(app.readRecords("LevelData", 0, 1)[0], new byte[] { 5 });
		assertEquals(new Short((short) 1), best.elementAt(0));
		// The brick bit is set again, so the map was loaded afresh.
		assertEquals(1024, cells()[1][3] & 0x400); // a fresh map
		waitFor("play after the level banner", () -> app.game.mode == 2);
		toMenu();
		assertEquals(2, app.game.choice.count);
		assertEquals("2", app.game.choice.labels[1]);

		// after the ninth level
		app.game.choice.index = 1;
		newGame();
		// Index 8 is the ninth level. Winning it ends the game: level -1, mode 4, and Continue
		// disabled after Ok.
		app.game.level = 8;
		destroyHeadquarters();
		assertEquals("END GAME", result().getTitle());
		assertEquals(-1, app.game.level);
		assertEquals(4, app.game.mode);
		ok(result());
		assertFalse(app.game.leftCommand.enabled);
	}

	@Test
	public void whenTheLivesRunOutTheGameIsOverAndAHighScoreIsNamed() {
		// Ten zero scores, so any positive score qualifies.
		writeScores(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		app.game.choice.index = 0;
		newGame();
		int lose = tones(24);
		hold(FIRE, "a brick hit", () -> app.game.newScore == 10);
		// No lives left, the shield off, and a tank firing from (2, 1): its hit ends the game.
		player.maxLives = 0;
		player.running = false;
		placeEnemy(16384, 2, 1, -1, 0);
		Form form = result();
		assertEquals("GAME OVER", form.getTitle());
		assertEquals(lose + 1, tones(24));
		assertEquals(2, form.size()); // the title line and the name field
		assertSame(app.game.nameField, form.get(1));
		app.game.nameField.setString("ACE");
		ok(form);
		// 10 beats the zeros and takes rank 0, and the old first zero moves down to rank 1.
		assertEquals(new Integer(10), scoreRecord(0).elementAt(0));
		assertEquals("ACE", scoreRecord(0).elementAt(1));
		assertEquals(new Integer(0), scoreRecord(1).elementAt(0));
	}

	@Test
	public void theBaseFallsOnItsEighthHit() {
		app.game.choice.index = 0;
		newGame();
		placePlayer(1, 6);
		setField(app.game, "baseHits", new Long(7)); // private: seven hits already taken
		hold(FIRE, "the base hit", () -> !player.alive);
		// 256 is the 0x100 ground bit alone: the base at (1, 8) is now plain ground.
		assertEquals(256, cells()[1][8]); // the base is gone
		assertEquals("GAME OVER", result().getTitle());
		ok(result());
	}

	@Test
	public void aQualifyingScoreMovesLowerOnesDownAndOthersChangeNothing() {
		writeScores(900, 800, 700, 600, 500, 400, 300, 200, 150, 100);
		// 550 falls between 600 (rank 3) and 500 (rank 4). It takes rank 4, 500 moves to rank 5,
		// and 100 drops off, leaving 150 tenth.
		app.game.newScore = 550;
		app.game.showResult("GAME OVER");
		Form form = result();
		assertEquals(2, form.size());
		app.game.nameField.setString("NEW");
		ok(form);
		assertEquals(new Integer(600), scoreRecord(3).elementAt(0));
		assertEquals(new Integer(550), scoreRecord(4).elementAt(0));
		assertEquals("NEW", scoreRecord(4).elementAt(1));
		assertEquals(new Integer(500), scoreRecord(5).elementAt(0));
		assertEquals("P4", scoreRecord(5).elementAt(1));
		assertEquals(new Integer(150), scoreRecord(9).elementAt(0));

		app.game.newScore = 150; // not above the tenth
		app.game.showResult("GAME OVER");
		form = result();
		// With no qualifying score the form has only its title line, and Ok writes nothing.
		assertEquals(1, form.size());
		ok(form);
		assertEquals(new Integer(150), scoreRecord(9).elementAt(0));
		assertEquals("P8", scoreRecord(9).elementAt(1));
		assertEquals("NEW", scoreRecord(4).elementAt(1));
	}
}
