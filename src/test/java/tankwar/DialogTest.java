/*
 * Starts mission 1, plants a script showing a right-tagged text, and once state 9 is reached
 * compares a frame drawn with and without the dialog inside the panel's layout rect, on the event
 * thread.
 */
package tankwar;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A script's dialog (command 10, mode 0) whose speaker tag is a right tag is drawn in its panel. */
public class DialogTest {
	@Test
	public void rightTaggedDialogIsDrawn() throws Exception {
		final Emulator e = Emulator.start();
		e.toPlay();
		((String[]) e.get(Emulator.GC, "textsB"))[0] = "[right=0=0]Hello";
		e.script(new byte[] { 3, 1, 7, 0, 20, 2, 0, 5 }, new byte[] { 1, 10, 0, 0, 0 }); // vars[20] == 5: show text 0 in mode 0
		((short[]) e.get(Emulator.GC, "scriptVars"))[20] = 5;
		e.waitState(9);
		e.onEvent(new Callable() {
			public Object call() throws Exception {
				assertFalse(e.flag(Emulator.GC, "leftAlign"));
				int[] world = pixels(e, "renderWorld"), dialog = pixels(e, "drawDialog");
				int[] r = ((int[][]) e.call(Emulator.CS, "getLayout", Integer.valueOf(524289)))[0];
				int covered = 0, area = 0;
				// The rect is clipped to the 128x160 screen: r[1], r[2] give x and y, r[3], r[4]
				// width and height; area counts only on-screen pixels.
				for (int y = Math.max(0, r[2]); y < Math.min(160, r[2] + r[4]); y++)
					for (int x = Math.max(0, r[1]); x < Math.min(128, r[1] + r[3]); x++, area++)
						if (world[y * 128 + x] != dialog[y * 128 + x])
							covered++;
				assertTrue("the right panel covers its rect: " + covered + " of " + area, covered > area / 2);
				return null;
			}
		});
	}

	/**
	 * Draws with the named static GameCanvas method into a blank 128x160 image and returns its
	 * pixels row by row.
	 */
	static int[] pixels(Emulator e, String draw) throws Exception {
		Image image = Image.createImage(128, 160);
		e.call(Emulator.GC, draw, image.getGraphics());
		int[] rgb = new int[128 * 160];
		image.getRGB(rgb, 0, 128, 0, 0, 128, 160);
		return rgb;
	}
}
