package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** Logo, cover, any key, main menu; the config record exists afterwards. */
public class BootTest {
	@Test
	public void logoCoverAnyKeyMainMenu() throws Exception {
		Emulator e = Emulator.start();
		// The config record must not exist yet, so this class needs an empty record store.
		assertNull(Emulator.record("RMS_CONFIG_s40"));
		e.startGame();
		assertEquals(0, e.state());
		e.pastCover('7'); // any key, once the cover has shown for 10 frames
		assertEquals(0, e.num(Emulator.CS, "historyTop"));
		// Reaching the main menu for the first time writes the 9-byte config record.
		assertEquals(9, Emulator.record("RMS_CONFIG_s40").length);
	}
}
