package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** A locked mission shows its dialog, an unlocked one leads to the tank list. */
public class MissionSelectTest {
	@Test
	public void lockedMissionShowsItsDialogUnlockedLeadsToTanks() throws Exception {
		Emulator e = Emulator.start();
		e.toMenu();
		e.menu(0);
		e.waitPage(1);
		e.press(Emulator.DOWN); // mission 2: nothing cleared yet
		e.press(Emulator.FIRE);
		// The locked dialog keeps page 1 open, and FIRE closes it.
		assertTrue(e.flag(Emulator.CS, "unitLocked"));
		assertEquals(1, e.page());
		e.press(Emulator.FIRE);
		assertFalse(e.flag(Emulator.CS, "unitLocked"));

		e.press(Emulator.UP); // mission 1
		e.press(Emulator.FIRE);
		e.waitPage(2);
		// The chosen mission's index is kept for the tank list; mission 1 is 0.
		assertEquals(0, e.num(Emulator.CS, "pendingUnit"));
	}
}
