package tankwar;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The chosen difficulty is saved, and read back when the game starts again. */
public class SettingsTest {
	/**
	 * Steps through the difficulty page, checks the value in the game and in the saved record,
	 * then restarts the game to see the value restored.
	 */
	@Test
	public void difficultyIsSavedAndReadBack() throws Exception {
		Emulator e = Emulator.start();
		e.toMenu();
		e.menu(2);
		e.waitPage(4);
		// After two steps right, the chosen difficulty is expected to be 2, both in bonusPoints
		// and in the config record.
		e.press(Emulator.RIGHT);
		e.press(Emulator.RIGHT);
		e.press(Emulator.FIRE);
		e.waitPage(0);
		assertEquals(2, e.num(Emulator.GC, "bonusPoints"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.record("RMS_CONFIG_s40")));
		// The difficulty is stored as an int after the first 5 bytes of the config record.
		in.skipBytes(5);
		assertEquals(2, in.readInt());

		e.menu(5); // exit, then start again: the logo reads the config
		e.press(Emulator.LSK);
		e.waitList();
		e.waitGameThreadEnded();
		e.startGame();
		e.pastCover(Emulator.FIRE);
		// After the restart this value can only come from the saved record.
		assertEquals(2, e.num(Emulator.GC, "bonusPoints"));
		e.menu(2);
		e.waitPage(4);
		assertEquals("the page shows the saved choice", 2, ((byte[]) e.get(Emulator.CS, "difficultyChoice"))[0]);
	}
}
