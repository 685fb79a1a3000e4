package tankwar;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The shell starts, lists the game, and choosing it shows the game's canvas. */
public class ShellTest {
	@Test
	public void listsTheGameAndChoosingItShowsItsCanvas() throws Exception {
		Emulator e = Emulator.start();
		List list = (List) e.current();
		assertEquals(1, list.size());
		assertEquals("Tank War", list.getString(0));
		// No game canvas exists until the game is chosen from the list.
		assertNull(e.gameCanvas());

		e.startGame();
		assertEquals("unnamed.GameCanvas", e.current().getClass().getName());
		assertTrue(e.current().isShown());
		// State 0 is checked at once, before the running canvas moves on to state 1.
		assertEquals(0, e.state());
		e.waitState(1); // the canvas runs: the logo gives way to the cover
	}
}
