/*
 * Walks from the mission list to the tank list, where statTable column 23 reads 0 for locked, 1
 * for sale and 2 owned. A purchase of 3000 merit fails at 2999 and leaves both merit and column 23
 * unchanged; at 3000 it succeeds, leaves 0 merit and marks the tank owned.
 */
package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** A locked tank shows its dialog; buying with too little merit fails, with enough it succeeds. */
public class TankBuyTest {
	@Test
	public void lockedTankAndBuying() throws Exception {
		Emulator e = Emulator.start();
		e.toMenu();
		e.menu(0);
		e.waitPage(1);
		e.press(Emulator.FIRE);
		e.waitPage(2);
		short[][] tanks = (short[][]) e.get("unnamed.Fighter", "statTable");
		assertEquals(0, tanks[2][23]);
		e.press(Emulator.DOWN);
		e.press(Emulator.DOWN);
		// Two DOWNs select tank 2, locked with column 23 at 0.
		e.press(Emulator.FIRE);
		assertTrue("locked", e.flag(Emulator.CS, "unitRareFlag"));
		e.press(Emulator.FIRE);
		assertFalse(e.flag(Emulator.CS, "unitRareFlag"));

		assertEquals(1, tanks[1][23]); // for sale, 3000 merit
		e.press(Emulator.UP);
		e.press(Emulator.FIRE);
		e.waitPage(3);
		assertTrue(e.flag(Emulator.CS, "needsPurchase"));
		e.set(Emulator.GC, "point", Integer.valueOf(2999));
		e.press(Emulator.FIRE);
		assertTrue("asks", e.flag(Emulator.CS, "buyConfirm"));
		e.press(Emulator.FIRE);
		assertTrue(e.flag(Emulator.CS, "buyFailed"));
		assertEquals(1, tanks[1][23]);
		assertEquals(2999, e.num(Emulator.GC, "point"));
		e.press(Emulator.FIRE);

		e.set(Emulator.GC, "point", Integer.valueOf(3000));
		// One FIRE asks, the second confirms the purchase.
		e.press(Emulator.FIRE);
		e.press(Emulator.FIRE);
		assertTrue(e.flag(Emulator.CS, "buySuccess"));
		assertEquals("owned", 2, tanks[1][23]);
		assertEquals(0, e.num(Emulator.GC, "point"));
		e.press(Emulator.FIRE);
		e.press(Emulator.FIRE); // an owned tank starts the mission
		e.waitState(3);
		// heroIndex 1 shows the bought tank is the one taken into the mission.
		assertEquals(1, e.num(Emulator.GC, "heroIndex"));
	}
}
