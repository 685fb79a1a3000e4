/*
 * Puts the game in the background and checks that FakeDisplay queues setCurrent calls in order,
 * drops null, reports the newest queued screen from getCurrent and replays the queue when the game
 * returns; in the foreground a call shows at once.
 */
package tankwar;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** FakeDisplay: calls from the background MIDlet are queued in order and getCurrent reports them. */
public class FakeDisplayRulesTest {
	@Test
	public void backgroundCallsAreQueuedAndGetCurrentReportsThem() throws Exception {
		Emulator e = Emulator.start();
		e.startGame();
		Object canvas = e.gameCanvas();
		Object fd = e.call("calrarel.FakeDisplay", "getDisplay", e.get("unnamed.CMIDlet", "instance"));
		assertSame(canvas, e.onEvent(fd, "getCurrent"));
		// The shell key sends the game to the background and brings back the shell's list.
		e.press(Emulator.SHELL);
		e.waitList();

		Form first = new Form("first"), second = new Form("second"), next = new Form("next");
		e.onEvent(fd, "setCurrent", first);
		assertSame(first, e.onEvent(fd, "getCurrent"));
		// Called on the test thread with the exact setCurrent(Displayable) signature, so the null
		// argument reaches that overload.
		fd.getClass().getMethod("setCurrent", Displayable.class).invoke(fd, new Object[] { null });
		assertEquals("null from the background is dropped", 1, ((Vector) Emulator.field(fd, "pendingCalls")).size());
		e.onEvent(fd, "setCurrent", second);
		assertSame("the newest call", second, e.onEvent(fd, "getCurrent"));
		assertTrue(e.current() instanceof List);
		e.press(Emulator.FIRE); // the game comes back: the calls are replayed in order
		assertSame(second, e.current());
		assertSame(second, e.onEvent(fd, "getCurrent"));

		e.onEvent(fd, "setCurrent", canvas); // in the foreground a call shows at once
		e.frame();
		assertSame(canvas, e.current());

		e.press(Emulator.SHELL);
		Alert alert = new Alert("alert");
		alert.setTimeout(Alert.FOREVER);
		// The two-argument form queues the alert followed by the screen to show after it.
		e.onEvent(fd, "setCurrent", alert, next);
		assertSame(alert, e.onEvent(fd, "getCurrent"));
		e.press(Emulator.FIRE);
		assertSame(alert, e.current());
		assertSame("once shown, the screen after the alert", next, e.onEvent(fd, "getCurrent"));
	}
}
