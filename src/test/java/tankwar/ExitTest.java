/*
 * Confirms Exit, waits for the shell's list and the end of the game thread, checks the shell
 * dropped the MIDlet and the statics were cleared, then starts again expecting a new canvas and
 * set-up statics.
 */
package tankwar;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Exit ends the game through notifyDestroyed; the classes are cleaned and set up afresh. */
public class ExitTest {
	@Test
	public void exitCleansTheGameAndStartingAgainBeginsAfresh() throws Exception {
		Emulator e = Emulator.start();
		e.toMenu();
		Object first = e.gameCanvas();
		e.menu(5);
		assertTrue(e.flag(Emulator.CS, "exitConfirm"));
		assertEquals(0, e.page());
		// The left soft key accepts the exit confirmation shown on page 0.
		e.press(Emulator.LSK);

		e.waitList();
		e.waitGameThreadEnded();
		assertFalse(e.flag(Emulator.GC, "running"));
		assertEquals("the shell let the game go", 0, ((Vector) Emulator.field(e.get("calrarel.CalraRel", "ref"), "midlets")).size());
		assertNull("cleaned", e.get("unnamed.CMIDlet", "instance"));
		assertNull("cleaned", e.get(Emulator.GC, "sceneOffsets"));
		assertNull("cleaned", e.get(Emulator.CS, "pageHistory"));

		e.startGame();
		assertNotSame(first, e.gameCanvas());
		assertEquals("the logo", 0, e.state());
		assertEquals("set up again", 100000, e.num(Emulator.GC, "point"));
		// historyTop is -1 until the cover is passed, then 0 with the main menu on page 0.
		assertEquals(-1, e.num(Emulator.CS, "historyTop"));
		e.pastCover(Emulator.FIRE);
		assertEquals(0, e.page());
		assertEquals(0, e.num(Emulator.CS, "historyTop"));
	}
}
