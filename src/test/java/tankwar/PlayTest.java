package tankwar;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** A level loads; the tank moves and fires, and a shot that hits lowers the target's HP. */
public class PlayTest {
	@Test
	public void tankMovesFiresAndHits() throws Exception {
		Emulator e = Emulator.start();
		e.toPlay();
		// This level loads 11 entities. The player starts at (136,296), in props 8 and 9.
		assertEquals(11, e.num(Emulator.GC, "entityCount"));
		assertTrue(e.num("unnamed.TileMap", "mapWidth") > 0);
		final short[] me = Emulator.props(e.player());
		assertEquals(136, me[8]);
		assertEquals(296, me[9]);

		final Object tank = ((Object[]) e.get(Emulator.GC, "entities"))[3]; // enemy tank, at (56,40)
		final short[] it = Emulator.props(tank), hp = Emulator.stats(tank);
		// Runs in one event, so no game frame falls between the tank's updates. The weapon is
		// restored afterwards.
		e.onEvent(new Callable() { // unarmed, with nobody in its scan: it stays where it is
			public Object call() throws Exception {
				hp[7] = -1; // stats[7] and stats[10] -1: no weapon
				for (int i = 0; i < 4; i++)
					Emulator.invoke(tank, "update");
				hp[7] = 0;
				// targetX -1000 means no target was picked.
				assertEquals(-1000, Emulator.field(tank, "targetX"));
				assertEquals(0, it[3]);
				assertEquals(56, it[8]);
				assertEquals(40, it[9]);
				return null;
			}
		});
		// Move left to the tank's column at x 56, then up until within 70 pixels of it.
		e.hold(Emulator.LEFT, me, 8, 56);
		e.hold(Emulator.UP, new Callable() { // up its column, into range
			public Object call() {
				return Boolean.valueOf(me[9] - it[9] <= 70);
			}
		});
		assertEquals(60, hp[0]);
		// Hold FIRE until the HP drops below 60. One shell takes 25, so 60 becomes 35.
		e.hold(Emulator.FIRE, hp, 0, 59);
		assertEquals("one shell of the first tank's damage", 60 - 25, hp[0]);
	}
}
