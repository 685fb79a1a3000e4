/*
 * Checks score clamping, rank thresholds, the byte layout of both record stores, the sprite
 * decoder and the page stack by calling the game's own methods through the Emulator. One game is
 * started for the whole class and kept behind the shell's list, so the tests set and read its
 * fields with no frame changing them. The tests share that one game, so a test either sets every
 * value it checks or, like the page stack test, first clears what earlier tests may have left. The
 * sprite tests decode the same bytes on their own and compare the results pixel by pixel.
 */
package tankwar;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the menus and the saves rest on, checked on the game's own classes while the game waits
 * behind the shell's list on its cover (heroData and the config loaded, no frame running).
 */
public class RulesTest {
	static Emulator e;

	/**
	 * Waits for state 1, the cover, before pressing the shell key, so heroData and the config are
	 * loaded before the list hides the canvas.
	 */
	@BeforeClass
	public static void coverBehindTheList() throws Exception {
		e = Emulator.start();
		e.startGame();
		e.waitState(1);
		e.press(Emulator.SHELL);
		e.waitList();
	}

	/**
	 * Sets point before adding, so each case starts from a known merit and not from what an
	 * earlier test left.
	 */
	int score(int point, int add) throws Exception {
		e.set(Emulator.GC, "point", Integer.valueOf(point));
		e.call(Emulator.GC, "addScore", Integer.valueOf(add));
		return e.num(Emulator.GC, "point");
	}

	int rank(int score) throws Exception {
		return ((Integer) e.call(Emulator.GC, "rankFromScore", Integer.valueOf(score))).intValue();
	}

	@Test
	public void addScoreKeepsMeritWithin0And999999() throws Exception {
		assertEquals(150, score(100, 50));
		// 999990 + 20 = 1000010, held at 999999; below, 5 - 10 = -5, held at 0.
		assertEquals(999999, score(999990, 20));
		assertEquals(0, score(5, -10));
	}

	@Test
	public void rankIsOneStarPer20PointsFrom1To5() throws Exception {
		assertEquals(1, rank(-30));
		// Consistent with score / 20 + 1 held to 1..5: 45 / 20 = 2, plus 1 gives 3; 80 gives 5,
		// and 500 stays at 5.
		assertEquals(1, rank(19));
		assertEquals(2, rank(20));
		assertEquals(3, rank(45));
		assertEquals(5, rank(80));
		assertEquals(5, rank(500));
	}

	@Test
	public void recordsAreWrittenInTheirLayoutAndReadBack() throws Exception {
		e.set(Emulator.GC, "heroIndex", Integer.valueOf(3));
		e.set(Emulator.GC, "soundOn", Boolean.TRUE);
		e.set(Emulator.GC, "bonusPoints", Integer.valueOf(2));
		// Config layout: int heroIndex, boolean soundOn, int bonusPoints, 9 bytes; available() of
		// 0 shows that nothing follows.
		assertEquals(Boolean.TRUE, e.call(Emulator.GC, "saveRecord", "RMS_CONFIG_s40", Integer.valueOf(1)));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.record("RMS_CONFIG_s40")));
		assertEquals(3, in.readInt());
		assertTrue(in.readBoolean());
		assertEquals(2, in.readInt());
		assertEquals(0, in.available());

		byte[][] stars = (byte[][]) e.get(Emulator.CS, "starCounts");
		short[][] tanks = (short[][]) e.get("unnamed.Fighter", "statTable");
		e.set(Emulator.GC, "point", Integer.valueOf(123456));
		// Gives each star slot a value from -1 to 3, so a shifted or swapped byte would not match;
		// row 4, column 7 gets 11 % 5 - 1 = 0.
		for (int r = 0; r < stars.length; r++)
			for (int c = 0; c < stars[r].length; c++)
				stars[r][c] = (byte) ((r + c) % 5 - 1);
		for (int i = 0; i < tanks.length; i++)
			tanks[i][23] = (short) (i % 3);
		e.call(Emulator.GC, "saveRecord", "RMS_GAME_s40", Integer.valueOf(1));
		in = new DataInputStream(new ByteArrayInputStream(Emulator.record("RMS_GAME_s40")));
		assertEquals(123456, in.readInt());
		for (int r = 0; r < stars.length; r++)
			for (int c = 0; c < stars[r].length; c++)
				assertEquals((r + c) % 5 - 1, in.readByte());
		assertEquals(tanks.length, in.readShort());
		for (int i = 0; i < tanks.length; i++)
			assertEquals(i % 3, in.readShort());
		assertEquals(0, in.available());

		// Overwrites every saved value, so the checks below pass only if loadRecord restores them.
		e.set(Emulator.GC, "heroIndex", Integer.valueOf(0));
		e.set(Emulator.GC, "soundOn", Boolean.FALSE);
		e.set(Emulator.GC, "bonusPoints", Integer.valueOf(0));
		e.set(Emulator.GC, "point", Integer.valueOf(0));
		stars[4][7] = 9;
		tanks[8][23] = 9;
		assertEquals(Boolean.TRUE, e.call(Emulator.GC, "loadRecord", "RMS_CONFIG_s40", Integer.valueOf(1)));
		assertEquals(Boolean.TRUE, e.call(Emulator.GC, "loadRecord", "RMS_GAME_s40", Integer.valueOf(1)));
		assertEquals(3, e.num(Emulator.GC, "heroIndex"));
		assertTrue(e.flag(Emulator.GC, "soundOn"));
		assertEquals(2, e.num(Emulator.GC, "bonusPoints"));
		assertEquals(123456, e.num(Emulator.GC, "point"));
		// The values written before the save: (4 + 7) % 5 - 1 = 0 and 8 % 3 = 2.
		assertEquals((4 + 7) % 5 - 1, stars[4][7]);
		assertEquals(8 % 3, tanks[8][23]);

		// With the record deleted, loadRecord reports false and point keeps 123456.
		e.call(Emulator.GC, "deleteRecord", "RMS_GAME_s40");
		assertEquals(Boolean.FALSE, e.call(Emulator.GC, "loadRecord", "RMS_GAME_s40", Integer.valueOf(1)));
		assertEquals(123456, e.num(Emulator.GC, "point"));
	}

	@Test
	public void palettedSpriteReadsAndDecodesTheShippedTankSprite() throws Exception {
		// The file opens with a short count n and n + 1 int offsets; offsets count from the end of
		// that table, since skipBytes(offsets[1]) runs right after it is read.
		InputStream file = Emulator.class.getResourceAsStream("/bin/animation.bin");
		DataInputStream d = new DataInputStream(file);
		int[] offsets = new int[d.readShort() + 1];
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = d.readInt();
		d.skipBytes(offsets[1]);
		byte[] blob = new byte[offsets[2] - offsets[1]]; // sprite 1, the player's tank
		d.readFully(blob);
		// If read expected one read call to fill a buffer, the sprite would come out wrong here
		// and the pixel checks below would fail.
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(blob)) { // a byte a read, as streams may
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		Object sprite = e.call("unnamed.PalettedSprite", "read", new DataInputStream(trickle));

		// the same blob decoded here: frames, one image with one ARGB4444 palette, RLE runs
		d = new DataInputStream(new ByteArrayInputStream(blob));
		// Blob layout: frame count, a width and height per frame, image and palette counts (both
		// 1), palette size, bits per index, the colours, frames + 1 int offsets into the RLE
		// bytes, then those bytes.
		int frames = d.readShort();
		int[] size = new int[frames * 2];
		for (int i = 0; i < size.length; i++)
			size[i] = d.readShort();
		assertEquals(1, d.readByte());
		assertEquals(1, d.readByte());
		int[] palette = new int[d.readShort()];
		int bits = d.readByte();
		for (int i = 0; i < palette.length; i++) {
			int c = d.readUnsignedShort();
			// Each 4-bit channel times 17 fills 8 bits: 0xF gives 255 and 0x3 gives 0x33; alpha
			// goes to the top byte.
			palette[i] = (c >> 12) * 17 << 24 | (c >> 8 & 15) * 17 << 16 | (c >> 4 & 15) * 17 << 8 | (c & 15) * 17;
		}
		int[] runs = new int[frames + 1];
		for (int i = 0; i <= frames; i++)
			runs[i] = d.readInt();
		byte[] rle = new byte[runs[frames]];
		d.readFully(rle);

		for (int f = 0; f < frames; f++) {
			int w = size[2 * f], h = size[2 * f + 1];
			assertEquals(w, Emulator.invoke(sprite, "getFrameWidth", Integer.valueOf(f)));
			assertEquals(h, Emulator.invoke(sprite, "getFrameHeight", Integer.valueOf(f)));
			int[] want = new int[w * h];
			int n = 0;
			// The low bits of an RLE byte pick the colour, the rest plus one is the run length;
			// with bits 4, byte 0x23 gives 3 pixels of colour 3.
			for (int b = runs[f]; b < runs[f + 1]; b++)
				for (int k = ((rle[b] & 255) >> bits) + 1; k > 0; k--)
					want[n++] = palette[rle[b] & ((1 << bits) - 1)];
			assertEquals("runs fill frame " + f, w * h, n);
			// decodePixels fills the class's static pixels buffer, read right after, before the
			// next frame overwrites it.
			Emulator.invoke(sprite, "decodePixels", Integer.valueOf(f), Integer.valueOf(w * h));
			int[] got = (int[]) e.get("unnamed.PalettedSprite", "pixels");
			for (int i = 0; i < want.length; i++)
				assertEquals("frame " + f + " pixel " + i, want[i], got[i]);
		}
	}

	@Test
	public void setFrameTakesTheNewImagesPaletteSizeForTheSamePaletteIndex() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		// Each colour holds its image's palette size in red and its index in blue, so a decoded
		// pixel shows which image and offset were used.
		o.writeShort(1); // one 1x1 frame, two images: 2 palettes of 1 colour, then 2 of 3 colours
		o.writeShort(1);
		o.writeShort(1);
		o.writeByte(2);
		for (int size = 1; size <= 3; size += 2) {
			o.writeByte(2);
			o.writeShort(size);
			o.writeByte(4);
			for (int c = 0; c < 2 * size; c++)
				o.writeShort(0xF000 | size << 8 | c); // colour c of this image
			o.writeInt(0);
			o.writeInt(1);
			// (0 >> 4) + 1 = 1 pixel of index 0.
			o.writeByte(0); // one pixel of colour 0 of the palette
		}
		Object sprite = e.call("unnamed.PalettedSprite", "read", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The two calls differ only in their first argument; the pixel checked below shows where
		// the palette offset then starts.
		Emulator.invoke(sprite, "setFrame", Integer.valueOf(0), Integer.valueOf(1));
		Emulator.invoke(sprite, "setFrame", Integer.valueOf(1), Integer.valueOf(1));
		Emulator.invoke(sprite, "decodePixels", Integer.valueOf(0), Integer.valueOf(1));
		// Palette 1 of a 3-colour palette starts at 1 × 3 = 3; colour 0xF303 expands to
		// 0xFF330033.
		assertEquals("image 1, palette 1 starts at its colour 3", 0xFF330033, ((int[]) e.get("unnamed.PalettedSprite", "pixels"))[0]);
	}

	void push(int page, int top, int cur, int prev) throws Exception {
		e.call(Emulator.CS, "pushScreen", Integer.valueOf(page));
		// Checks the top index, the current page and the previous page after every push.
		assertStack(top, cur, prev);
	}

	void assertStack(int top, int cur, int prev) throws Exception {
		assertEquals("top", top, e.num(Emulator.CS, "historyTop"));
		assertEquals("current", cur, e.page());
		// With top -1 there is no previous page, so prevIndex is not checked.
		if (top >= 0)
			assertEquals("previous", prev, e.num(Emulator.CS, "prevIndex"));
	}

	@Test
	public void pageStackCutsBackToAnOpenPageAndStopsBelowTheBottom() throws Exception {
		// Clears the pages the cover or earlier tests left open.
		while (e.num(Emulator.CS, "historyTop") >= 0)
			e.call(Emulator.CS, "popScreen");
		push(0, 0, 0, -1);
		push(4, 1, 4, 0);
		push(5, 2, 5, 4);
		// Stack 0, 4, 5 is cut back to 0, 4: top 1, previous 0.
		push(4, 1, 4, 0); // already open: the stack is cut back to it
		push(0, 0, 0, -1);
		e.call(Emulator.CS, "popScreen");
		// Popping the last page leaves top and current page at -1; one more pop changes nothing.
		assertStack(-1, -1, 0);
		e.call(Emulator.CS, "popScreen"); // below the bottom
		assertStack(-1, -1, 0);
		// The emptied stack starts again at top 0 with no previous page.
		push(6, 0, 6, -1);
	}
}
