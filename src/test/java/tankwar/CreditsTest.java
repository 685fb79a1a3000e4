package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** Winning the last mission leads to the credits, which return to the main menu. */
public class CreditsTest {
	@Test
	public void creditsAfterTheLastMission() throws Exception {
		Emulator e = Emulator.start();
		e.toMenu();
		e.menu(0);
		e.waitPage(1);
		byte[][] stars = (byte[][]) e.get(Emulator.CS, "starCounts");
		for (int i = 0; i < 11; i++)
			stars[i / 3][i % 3] = 3; // missions 1-11 cleared
		e.press(Emulator.LEFT); // chapter 4
		e.press(Emulator.UP); // its last mission, 12
		e.play();
		assertEquals(11, e.num(Emulator.GC, "curScene"));
		e.killEnemies();
		e.waitPage(13);
		for (int n = 0; n < 10 && e.page() == 13; n++)
			e.press(Emulator.FIRE); // count-up, save, then the messages
		// Page 15 is the credits.
		assertEquals(15, e.page());
		// Winning mission 12 records its stars at [3][2] and sets nothing in row 4.
		assertEquals(0, stars[4][0]);
		assertTrue(stars[3][2] > 0);
		e.waitPage(0); // the credits scroll out by themselves
	}
}
