package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** Pause, resume, pause again and end the battle. */
public class PauseTest {
	@Test
	public void pauseResumeAndEndBattle() throws Exception {
		Emulator e = Emulator.start();
		e.toPlay();
		e.press(Emulator.RSK);
		e.waitState(7);
		assertEquals(7, e.page());
		// frameTicks is frozen while paused, so keys on the pause menu only move its cursor.
		int ticks = e.num(Emulator.GC, "frameTicks");
		e.press(Emulator.UP);
		assertEquals("the battle stands still", ticks, e.num(Emulator.GC, "frameTicks"));

		e.press(Emulator.DOWN); // back to 继续战斗 (continue)
		e.press(Emulator.FIRE);
		e.waitState(4);
		// One frame after resuming must advance the ticks.
		e.frame();
		assertTrue("the battle goes on", e.num(Emulator.GC, "frameTicks") > ticks);

		e.press(Emulator.RSK);
		e.waitState(7);
		// Pausing again starts the cursor on the first item, and UP from there wraps to the last.
		e.press(Emulator.UP); // 结束战斗 (end battle), the last item
		e.press(Emulator.FIRE);
		e.waitPage(1);
		e.press(Emulator.FIRE); // the mission list works
		e.waitPage(2);
	}
}
