/*
 * Checks the start, the main menu, Help, the Hall of Fame and the record store methods on the one
 * MainApp that Host starts for this class. Every test shares that app, so a test that moves the
 * menu selection or the sound setting puts it back before it ends. Keys go in through tap, one
 * press and release on the canvas. Results are read from public fields, or from private ones
 * through field.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

/** Start, the main menu, Help and Hall of Fame, with no game started. */
public class MenuTest extends Host {
	/**
	 * Reads item i of the current menu. The indices match the selectedIndex values used in these
	 * tests: 0 Continue, 1 New Game, 3 Sound, 4 Help, 5 Hall of Fame, 6 Exit.
	 */
	MenuItem item(int i) {
		return (MenuItem) app.playScreen.currentMenu.items.elementAt(i);
	}

	@Test
	public void startShowsTheSplashThenTheMenuWithNewGameSelected() {
		// modeAtStart was read as soon as the game existed, so it is the splash's mode, while 4 is
		// the mode on the menu.
		assertEquals(10, modeAtStart); // the splash
		// menuAfter is counted from Headless.main, so it includes the three-second splash.
		assertTrue(menuAfter >= 3000);
		assertEquals(4, app.game.mode);
		assertFalse(app.game.active);
		assertTrue(app.playScreen.active);
		// With no game to resume, Continue (item 0) is disabled and the selection starts on New
		// Game.
		assertFalse(item(0).enabled);
		assertEquals(1, app.playScreen.currentMenu.selectedIndex);
		assertEquals("", MainApp.prefix);
		Image arrow = app.playScreen.arrowImage;
		// The paint must not throw without the arrow image, and the finally puts the image back
		// for later paints.
		app.playScreen.arrowImage = null; // as if arrow.png had not loaded
		try {
			app.playScreen.paint(Image.createImage(app.playScreen.width, app.playScreen.height).getGraphics());
		} finally {
			app.playScreen.arrowImage = arrow;
		}
	}

	@Test
	public void upAndDownSkipDisabledItemsAndWrap() {
		Category menu = app.playScreen.currentMenu;
		menu.selectedIndex = 1;
		// Polling once first clears any key state that earlier taps left latched, so the asserts
		// below see only this test's UP.
		app.canvas.getKeyStates(); // what earlier keys left
		tap(UP); // Continue is disabled: wraps to Exit
		assertEquals(6, menu.selectedIndex);
		// a tap is seen by one poll of the key states
		assertEquals(GameCanvas.UP_PRESSED, app.canvas.getKeyStates());
		// The second poll gives 0 because the first one cleared the latched press.
		assertEquals(0, app.canvas.getKeyStates());
		tap(DOWN); // and back past Continue to New Game
		assertEquals(1, menu.selectedIndex);
		tap(DOWN);
		assertEquals(2, menu.selectedIndex);
		tap(UP);
		assertEquals(1, menu.selectedIndex);
	}

	@Test
	public void leftAndRightCycleLabelsAndSoundFollowsTheSelection() {
		Category menu = app.playScreen.currentMenu;
		// On this item label 0 is sound on and label 1 is off, and there are two labels, so either
		// direction toggles: 0, RIGHT 1, RIGHT 0, LEFT 1, LEFT 0.
		menu.selectedIndex = 3;
		MenuItem sound = item(3);
		assertEquals(0, sound.index);
		tap(RIGHT);
		assertEquals(1, sound.index);
		assertFalse(app.resources.soundEnabled);
		tap(RIGHT);
		assertEquals(0, sound.index);
		assertTrue(app.resources.soundEnabled);
		tap(LEFT);
		assertEquals(1, sound.index);
		tap(LEFT);
		assertTrue(app.resources.soundEnabled);
		// Puts the selection back on New Game for whichever test runs next on this shared app.
		menu.selectedIndex = 1;
	}

	@Test
	public void helpPagesAndClosesWithFire() {
		app.playScreen.currentMenu.selectedIndex = 4;
		tap(FIRE);
		final Layer help = app.currentScreen;
		assertTrue(help instanceof TextScreen);
		assertTrue(help.active);
		assertFalse(app.playScreen.active);
		// paragraphIndex and offset are private: read to see the paging
		tap(RIGHT);
		assertEquals(1, field(help, "paragraphIndex"));
		tap(RIGHT);
		tap(RIGHT);
		assertEquals(3, field(help, "paragraphIndex"));
		tap(RIGHT); // the last paragraph: no further
		assertEquals(3, field(help, "paragraphIndex"));
		tap(LEFT);
		assertEquals(2, field(help, "paragraphIndex"));
		// Moving to another paragraph starts it at offset 0.
		assertEquals(0, field(help, "offset"));
		// DOWN scrolls within the paragraph to a positive offset, and UP goes back to its top.
		tap(DOWN);
		int page2 = ((Integer) field(help, "offset")).intValue();
		assertTrue(page2 > 0);
		tap(UP);
		assertEquals(0, field(help, "offset"));
		// an 8-pixel frame of the 24-pixel-high items sheet is no taller than the text
		assertEquals(Font.getDefaultFont().getHeight(), ((TextScreen) help).getLineHeight("<img>1.0.8</img>"));
		// FIRE closes Help from any paragraph and makes the menu the active screen again.
		tap(FIRE);
		assertSame(app.playScreen, app.currentScreen);
		assertTrue(app.playScreen.active);
		assertFalse(help.active);
		assertEquals("", MainApp.prefix);
	}

	@Test
	public void hallOfFameListsTheStoreInRankOrderAndClosesWithFire() {
		// These are the same type codes as in recordsKeepEveryTypeAndNewStoresArePadded: 3 is an
		// Integer and 6 a String, so a score record is (score, name).
		byte[] fields = { 3, 6 };
		Vector rec = new Vector();
		rec.addElement(new Integer(900));
		rec.addElement("ANN");
		app.writeRecord("ScoreData", 0, rec, fields);
		rec.setElementAt(new Integer(400), 0);
		rec.setElementAt("BOB", 1);
		app.writeRecord("ScoreData", 1, rec, fields);
		app.playScreen.currentMenu.selectedIndex = 5;
		tap(FIRE);
		Layer fame = app.currentScreen;
		assertTrue(fame instanceof TextScreen);
		// the wrapped text is private
		String text = ((String[]) field(fame, "paragraphs"))[0];
		assertTrue(text, text.indexOf("1. ANN : 900") >= 0);
		assertTrue(text, text.indexOf("2. BOB : 400") > text.indexOf("1. ANN : 900"));
		// Rank 3 has no written record here and shows an empty name with 0.
		assertTrue(text, text.indexOf("3.  : 0") > 0);
		tap(FIRE);
		assertSame(app.playScreen, app.currentScreen);
		assertFalse(fame.active);
	}

	@Test
	public void recordsKeepEveryTypeAndNewStoresArePadded() {
		// There is one field for each type code from 0 to 8, and openStore with 3 creates three
		// records holding default values.
		byte[] fields = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		app.openStore("Types", fields, 3);
		// Asking for 10 records gives only the 3 there are.
		assertEquals(3, app.readRecords("Types", 0, 10).length);
		Vector empty = app.parseRecord(app.readRecords("Types", 2, 1)[0], fields);
		assertEquals(9, empty.size());
		assertEquals(Boolean.FALSE, empty.elementAt(0));
		assertEquals("", empty.elementAt(6));
		Vector rec = new Vector();
		// Codes 7 and 8 take Integers beyond a signed byte (200 > 127) and a signed short (40000 >
		// 32767).
		Object[] values = { Boolean.TRUE, new Byte((byte) -5), new Character('x'), new Integer(-70000),
			new Long(1L << 40), new Short((short) -300), "name", new Integer(200), new Integer(40000) };
		for (int i = 0; i < values.length; i++) rec.addElement(values[i]);
		app.writeRecord("Types", 1, rec, fields);
		Vector back = app.parseRecord(app.readRecords("Types", 1, 1)[0], fields);
		assertEquals(rec, back); // the unsigned byte and short come back as Integer
		app.writeRecord("Types", 2, back, fields); // what was read is written back as it is
		assertEquals(rec, app.parseRecord(app.readRecords("Types", 2, 1)[0], fields));
		app.writeRecord("Types", 5, rec, fields); // past the end: appended
		// That is the 3 padded records plus the one appended.
		assertEquals(4, app.readRecords("Types", 0, 10).length);
	}

	@Test
	public void recordReadsStopAtWhatThereIs() {
		byte[] fields = { 3, 6 };
		app.openStore("Short", fields, 2);
		// Asking for 5 from index 0 gives the 2 records the store holds.
		assertEquals(2, app.readRecords("Short", 0, 5).length);
		// A store that was never opened gives null, not an empty array.
		assertNull(app.readRecords("Missing", 0, 1));
		byte[] fourBytes = { 0, 0, 0, 7 };
		// The four bytes hold only the Integer, read big-endian (0, 0, 0, 7 is 7), and the String
		// field is left out instead of failing the parse.
		Vector part = app.parseRecord(fourBytes, fields);
		assertEquals(1, part.size());
		assertEquals(new Integer(7), part.elementAt(0));
	}
}
