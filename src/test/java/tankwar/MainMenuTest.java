package tankwar;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Continue without a save shows its message, with a save restores merit and stars; New game over a save asks and wipes it. */
public class MainMenuTest {
	@Test
	public void continueAndNewGame() throws Exception {
		final Emulator e = Emulator.start();
		e.toMenu();
		assertNull(Emulator.record("RMS_GAME_s40"));
		e.menu(1);
		// Without a save, Continue stays on page 0 with its message up until FIRE dismisses it.
		assertTrue("no save: the message shows", e.flag(Emulator.CS, "continueConfirm"));
		assertEquals(0, e.page());
		e.press(Emulator.FIRE);
		assertFalse(e.flag(Emulator.CS, "continueConfirm"));

		final byte[][] stars = (byte[][]) e.get(Emulator.CS, "starCounts");
		// Done in one event, so the record holds 4321 and 2 while memory afterwards holds 0 and
		// -1.
		e.onEvent(new Callable() { // a save with 4321 merit and 2 stars on mission 1, then other values in memory
			public Object call() throws Exception {
				e.set(Emulator.GC, "point", Integer.valueOf(4321));
				stars[0][0] = 2;
				e.call(Emulator.GC, "saveRecord", "RMS_GAME_s40", Integer.valueOf(1));
				e.set(Emulator.GC, "point", Integer.valueOf(0));
				stars[0][0] = -1;
				return null;
			}
		});
		e.menu(1);
		e.waitPage(1);
		// These values can only have come from the record, since memory held 0 and -1.
		assertEquals(4321, e.num(Emulator.GC, "point"));
		assertEquals(2, stars[0][0]);

		e.press(Emulator.RSK);
		e.waitPage(0);
		e.menu(0);
		assertTrue("a save exists: New game asks first", e.flag(Emulator.CS, "newGameConfirm"));
		assertEquals(0, e.page());
		assertNotNull(Emulator.record("RMS_GAME_s40"));
		// Confirming wipes the save and resets merit to 10000 and every star count to -1.
		e.press(Emulator.LSK);
		e.waitPage(1);
		assertNull("the save is wiped", Emulator.record("RMS_GAME_s40"));
		assertEquals(10000, e.num(Emulator.GC, "point"));
		assertEquals(-1, stars[0][0]);
	}
}
