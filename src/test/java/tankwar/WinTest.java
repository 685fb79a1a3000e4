package tankwar;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;

/** The result page counts the kills, saves the game and unlocks the next mission. */
public class WinTest {
	@Test
	public void resultPageCountsSavesAndUnlocks() throws Exception {
		Emulator e = Emulator.start();
		e.toPlay();
		e.killEnemies(); // 2 tanks, 3 soldiers, 1 turret
		// Waits until scriptVars[8] becomes 1.
		e.waitAt((short[]) e.get(Emulator.GC, "scriptVars"), 8, 1); // the level's Trigger reports the win
		e.waitState(6);
		e.waitPage(13);
		// Going by the kill list above, A counts the 2 tanks, B the turret and C the 3 soldiers.
		assertEquals(2, e.num(Emulator.GC, "killCountA"));
		assertEquals(1, e.num(Emulator.GC, "killCountB"));
		assertEquals(3, e.num(Emulator.GC, "killCountC"));
		int stars = e.num(Emulator.CS, "starsEarned");
		assertEquals(e.call(Emulator.GC, "rankFromScore", e.call(Emulator.GC, "computeScore")), Integer.valueOf(stars));
		// Nothing is saved until the result page has been confirmed.
		assertNull(Emulator.record("RMS_GAME_s40"));

		e.press(Emulator.FIRE); // stops the count-up
		assertFalse(e.flag(Emulator.CS, "resultFirst"));
		e.press(Emulator.FIRE); // stars, unlocks, save
		byte[][] starCounts = (byte[][]) e.get(Emulator.CS, "starCounts");
		// Mission 0's entry holds the stars it just earned.
		assertEquals(stars, starCounts[0][0]);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.record("RMS_GAME_s40")));
		// The game record begins with the points as an int, followed by one star byte for each of
		// 20 missions.
		assertEquals(e.num(Emulator.GC, "point"), in.readInt());
		assertEquals(stars, in.readByte());
		in.skipBytes(19 + 2 + 2 * 2); // the other stars, the tank count, tanks 0 and 1
		assertEquals("JS2 arrives after mission 1", 1, in.readShort());
		Vector messages = (Vector) e.get(Emulator.CS, "resultMessages");
		assertEquals("1-2关卡已经可以进行", messages.elementAt(0));
		assertEquals("游戏已保存", messages.lastElement());

		// Each fire dismisses one message, so after the last one the story page follows.
		for (int i = 0; i < messages.size(); i++)
			e.press(Emulator.FIRE);
		e.waitPage(1);
		assertEquals(Boolean.TRUE, e.call(Emulator.CS, "isLevelUnlocked", Integer.valueOf(1)));
		// Index 1 is the second mission.
		assertEquals("mission 2 is selected", 1, ((byte[][]) e.get(Emulator.CS, "storyPagers"))[0][0]);
	}
}
