package tankwar;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The main menu's Help page opens and scrolls its text with DOWN, About opens; the right soft key returns from both. */
public class HelpAboutTest {
	@Test
	public void helpScrollsAndAboutOpens() throws Exception {
		final Emulator e = Emulator.start();
		e.toMenu();
		e.menu(3);
		e.waitPage(5);
		assertEquals(0, e.num(Emulator.CS, "scrollOffset"));
		// Hold DOWN until the text has scrolled. The offset only moves below 0.
		e.hold(Emulator.DOWN, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(e.num(Emulator.CS, "scrollOffset") < 0);
			}
		});
		e.press(Emulator.RSK);
		e.waitPage(0);

		// Item 4 opens About on page 6, just as item 3 opened Help on page 5.
		e.menu(4);
		e.waitPage(6);
		e.press(Emulator.RSK);
		e.waitPage(0);
	}
}
