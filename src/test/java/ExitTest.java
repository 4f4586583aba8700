import static org.junit.Assert.*;

import java.util.TimerTask;

import org.junit.Test;

/** Exit from the menu. */
public class ExitTest extends Host {
	/**
	 * Scheduling on a cancelled Timer throws IllegalStateException, so a throw means it was
	 * cancelled.
	 */
	static boolean cancelled(java.util.Timer timer) {
		try {
			timer.schedule(new TimerTask() { public void run() {} }, 1000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void exitClosesTheRecordStoresAndStopsTheTimers() {
		assertFalse(app.recordStores.isEmpty());
		// Index 6 is Exit, the last item.
		app.playScreen.currentMenu.selectedIndex = 6;
		// destroyApp, then notifyDestroyed: the host then stops serving the canvas, and the menu's
		// serviceRepaints after the key never returns, so the key is pressed on a thread of its own
		Thread key = new Thread(() -> tap(FIRE));
		key.setDaemon(true);
		key.start();
		waitFor("the record stores closed", () -> app.recordStores.isEmpty());
		assertTrue(cancelled(app.timer));
		assertTrue(cancelled(app.animTimer));
	}
}
