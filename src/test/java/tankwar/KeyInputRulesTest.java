package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** KeyInput: key codes to key bits through the canvas, one press per held key, -11 as back outside play. */
public class KeyInputRulesTest {
	Emulator e;

	/**
	 * A frame follows each press and each release, so lastValue is read after the game has polled
	 * the key. Release must always clear it to 0.
	 */
	void check(int code, int mask) throws Exception {
		e.display().keyPressed(code);
		e.frame();
		assertEquals("key " + code, mask, e.num("unnamed.KeyInput", "lastValue"));
		e.display().keyReleased(code);
		e.frame();
		assertEquals("key " + code + " released", 0, e.num("unnamed.KeyInput", "lastValue"));
	}

	@Test
	public void keyCodesMapToTheirBits() throws Exception {
		e = Emulator.start();
		e.toMenu();
		e.down(Emulator.RIGHT);
		for (int i = 0; i < 5; i++)
			e.frame();
		e.up(Emulator.RIGHT);
		// Five frames with the key held move the cursor by one, not five.
		assertEquals("a held key is one press", 1, ((byte[]) e.get(Emulator.CS, "mainMenuCursor"))[0]);
		check(Emulator.RSK, 131072); // does nothing on the main menu

		e.menu(4); // the about page takes only the back key
		e.waitPage(6);
		// Codes and masks pair by index. The digits 2, 8, 4, 6 and 5 share the bits of the arrows
		// and fire, and 'a' sets no bit.
		int[] codes = { -1, '2', -2, '8', -3, '4', -4, '6', -5, '5', -6, '1', '3', '7', '9', '0', '*', '#', 11, 'a' };
		int[] masks = { 1, 1, 2, 2, 4, 4, 8, 8, 262144, 262144, 65536, 32, 128, 2048, 8192, 16, 16384, 32768, 524288, 0 };
		for (int i = 0; i < codes.length; i++)
			check(codes[i], masks[i]);
		// None of these keys leaves About; only -11 does.
		assertEquals(6, e.page());
		e.press(-11);
		e.waitPage(0);
	}
}
