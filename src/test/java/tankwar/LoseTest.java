package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** The player's death fades to the defeat text and returns to the mission list. */
public class LoseTest {
	@Test
	public void deathFadesToDefeatAndBackToMissions() throws Exception {
		Emulator e = Emulator.start();
		e.toPlay();
		Object me = e.player();
		// The damage equals the player's stats[0], its HP, so one hit kills.
		e.onEvent(me, "takeDamage", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(Emulator.stats(me)[0]));
		e.waitState(5);
		assertEquals("残酷的战争!", ((String[]) e.get(Emulator.GC, "endTexts"))[1]);
		e.waitValue(Emulator.GC, "fadeAlpha", 255);
		e.waitState(2);
		e.waitPage(1);
		// After a defeat the history holds only the mission list.
		assertEquals(0, e.num(Emulator.CS, "historyTop"));
		assertNull("a defeat saves nothing", Emulator.record("RMS_GAME_s40"));
	}
}
