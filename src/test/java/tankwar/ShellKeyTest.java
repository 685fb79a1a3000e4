/*
 * Presses the shell key on the main menu, then calls setCurrent on the game's FakeDisplay while
 * the list shows. The call is held in pendingCalls and replayed when the game is chosen again.
 * Cursor moves before and after the switch show the canvas kept and resumed its state.
 */
package tankwar;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The shell key shows the list while the game keeps its state; its calls meanwhile are replayed. */
public class ShellKeyTest {
	@Test
	public void shellKeyShowsTheListAndTheGameComesBackWithItsQueuedCalls() throws Exception {
		Emulator e = Emulator.start();
		e.toMenu();
		e.press(Emulator.RIGHT);
		Object canvas = e.gameCanvas();

		e.press(Emulator.SHELL);
		assertTrue(e.current() instanceof List);
		Object fd = e.call("calrarel.FakeDisplay", "getDisplay", e.get("unnamed.CMIDlet", "instance"));
		Form form = new Form("queued");
		e.onEvent(fd, "setCurrent", form);
		assertTrue("a background call does not show", e.current() instanceof List);
		// One held call until the game is chosen again.
		assertEquals(1, ((Vector) Emulator.field(fd, "pendingCalls")).size());

		e.press(Emulator.FIRE); // chooses Tank War again
		assertSame("the queued call is replayed", form, e.current());
		assertEquals(0, ((Vector) Emulator.field(fd, "pendingCalls")).size());
		e.onEvent(fd, "setCurrent", canvas);
		e.frame();
		assertSame(canvas, e.current());
		// State 2 and page 0 are where the game was before the shell key; the cursor still stands
		// where RIGHT moved it.
		assertEquals("the game kept its state", 2, e.state());
		assertEquals(0, e.page());
		assertEquals(1, ((byte[]) e.get(Emulator.CS, "mainMenuCursor"))[0]);
		e.press(Emulator.RIGHT);
		assertEquals("and runs on", 2, ((byte[]) e.get(Emulator.CS, "mainMenuCursor"))[0]);
	}
}
