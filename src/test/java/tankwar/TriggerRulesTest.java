package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** The Trigger's win and loss tests, on the paused first mission (6 enemies in listC, of them the 2 tanks in listD). */
public class TriggerRulesTest {
	Emulator e;

	/**
	 * Makes a Trigger from a level record whose tests are t: success time, listD, listB, listC,
	 * then failure time, listD, listB, listC, each an operator (-1 off) and a value (minutes for time);
	 * returns the result of one update: 1 won, -1 lost, 0 neither.
	 */
	int result(int... t) throws Exception {
		// t needs at least 16 values, stored in rec[18] to rec[33]; rec[34] stays 0.
		short[] rec = new short[35];
		rec[0] = 21;
		rec[5] = rec[15] = rec[16] = rec[17] = -1;
		for (int i = 0; i < 16; i++)
			rec[18 + i] = (short) t[i];
		Object trigger = e.cls("unnamed.Trigger").newInstance();
		e.onEvent(trigger, "loadAttributes", rec);
		e.onEvent(trigger, "update");
		int r = e.num("unnamed.Trigger", "state");
		// A second update after firing returns false, so a fired trigger cannot fire again.
		if (r != 0)
			assertEquals("a trigger fires once", Boolean.FALSE, e.onEvent(trigger, "update"));
		return r;
	}

	@Test
	public void winNeedsEveryEnabledTestLossNeedsAny() throws Exception {
		e = Emulator.start();
		e.toPlay();
		e.press(Emulator.RSK);
		// Waits for pause state 7, so the entity lists do not change between calls.
		e.waitState(7);
		// Operators used here: 0 is greater than, 1 at least, 2 equal, 3 at most, 4 less than.
		int off = -1;
		assertEquals("no test", 0, result(off, 0, off, 0, off, 0, off, 0, off, 0, off, 0, off, 0, off, 0));
		assertEquals("listC == 0", 0, result(off, 0, off, 0, off, 0, 2, 0, off, 0, off, 0, off, 0, off, 0));
		assertEquals("listC == 6", 1, result(off, 0, off, 0, off, 0, 2, 6, off, 0, off, 0, off, 0, off, 0));
		assertEquals("and time >= 0 min", 1, result(1, 0, off, 0, off, 0, 2, 6, off, 0, off, 0, off, 0, off, 0));
		// listD holds only 2 tanks, so "> 2" fails, and that one failed test blocks the win.
		assertEquals("and listD > 2", 0, result(off, 0, 0, 2, off, 0, 2, 6, off, 0, off, 0, off, 0, off, 0));
		assertEquals("lost: time >= 0 min", -1, result(off, 0, off, 0, off, 0, off, 0, 1, 0, off, 0, off, 0, off, 0));
		assertEquals("lost: listB <= 0", -1, result(off, 0, off, 0, off, 0, off, 0, off, 0, off, 0, 3, 0, off, 0));
		// listC holds 6, so "< 6" is false and nothing is lost.
		assertEquals("not lost: listC < 6", 0, result(off, 0, off, 0, off, 0, off, 0, off, 0, off, 0, off, 0, 4, 6));

		Object[] ents = (Object[]) e.get(Emulator.GC, "entities");
		byte[] listC = (byte[]) e.get(Emulator.GC, "listC");
		for (int i = 0; i < 3; i++)
			e.onEvent(ents[listC[i]], "setFlag", Integer.valueOf(1024));
		assertEquals("finished enemies do not count", 1, result(off, 0, off, 0, off, 0, 2, 3, off, 0, off, 0, off, 0, off, 0));

		// A finished player takes precedence over a win test that holds.
		e.onEvent(e.player(), "setFlag", Integer.valueOf(1024));
		assertEquals("the player finished: lost though the win test holds", -1,
				result(off, 0, off, 0, off, 0, 2, 3, off, 0, off, 0, off, 0, off, 0));
	}
}
