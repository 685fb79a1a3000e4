/*
 * Calls the game's script code directly: compareValues over a table of operators, then a hand-made
 * condition and command list run during play, checking which commands took effect.
 */
package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** The script interpreter: compareValues, conditions over variables, variable commands, command 14. */
public class ScriptRulesTest {
	boolean compare(Emulator e, int a, int op, int b) throws Exception {
		return ((Boolean) e.call(Emulator.GC, "compareValues", Integer.valueOf(a), Integer.valueOf(op), Integer.valueOf(b))).booleanValue();
	}

	@Test
	public void compareValuesOperators() throws Exception {
		Emulator e = Emulator.start();
		// Codes 6 and -1, outside 0..5, give false for every operand.
		int[][] cases = { // op: 0 >, 1 >=, 2 ==, 3 <=, 4 <, 5 !=; results for 2?3, 3?3, 4?3
				{ 0, 0, 0, 1 }, { 1, 0, 1, 1 }, { 2, 0, 1, 0 }, { 3, 1, 1, 0 }, { 4, 1, 0, 0 }, { 5, 1, 0, 1 }, { 6, 0, 0, 0 }, { -1, 0, 0, 0 } };
		for (int i = 0; i < cases.length; i++)
			for (int a = 2; a <= 4; a++)
				assertEquals("op " + cases[i][0] + " on " + a, cases[i][a - 1] == 1, compare(e, a, cases[i][0], 3));
	}

	@Test
	public void conditionOverVariablesRunsCommandsUntilCommand14() throws Exception {
		final Emulator e = Emulator.start();
		e.toPlay();
		final short[] vars = (short[]) e.get(Emulator.GC, "scriptVars");
		vars[20] = vars[21] = vars[22] = vars[33] = 0;
		// no gate (3); vars[20] == 5 and vars[21] != 0;
		// 5 commands: vars[21] = 7; vars[33] += 2 twice (ids over 30 add); return to state 7; vars[22] = 9
		e.script(new byte[] { 3, 2, 7, 0, 20, 2, 0, 5, 7, 0, 21, 5, 0, 0 },
				new byte[] { 5, 16, 0, 21, 0, 7, 16, 0, 33, 0, 2, 16, 0, 33, 0, 2, 14, 7, 16, 0, 22, 0, 9 });
		// Only the first clause holds; vars[21] is still 0.
		vars[20] = 5;
		for (int i = 0; i < 5; i++)
			e.frame();
		assertEquals("one clause false: nothing runs", 4, e.state());
		assertEquals(0, vars[21]);

		vars[21] = 1;
		e.frame();
		// Command 14 goes to state 7 after the two additions: 0 + 2 + 2 = 4 in vars[33].
		e.waitState(7);
		assertEquals(7, e.page());
		assertEquals(7, vars[21]);
		assertEquals(4, vars[33]);
		assertEquals("nothing after command 14 runs", 0, vars[22]);
	}
}
