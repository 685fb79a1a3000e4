package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * An animation set over one PalettedSprite sheet. Frame f of animation a takes the two words at
 * frameOffsets[a] + 2 * f of frameData: word 0 = sheet frame (bits 0-9) | hold ticks << 10
 * (bits 10-14), word 1 = transform index 0..7 (GameCanvas.rotateMap; 4 = mirror).
 */
public final class Sprite {
    public short animationCount;
    public short[] frameCounts;
    public short[] frameOffsets;
    public short[] frameData;
    private PalettedSprite sheet;

    /** Transform index of a frame's transform followed by a horizontal mirror. */
    private static byte[] mirrored;

    static {
        CalraRel.classLoaded("f");
        // Applying the table twice gives back the original index (1 -> 6 -> 1), so mirroring a
        // mirrored frame undoes it.
        mirrored = new byte[] { 4, 6, 5, 7, 0, 2, 1, 3 };
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("f");
        mirrored = new byte[] { 4, 6, 5, 7, 0, 2, 1, 3 };
    }

    public static void staticSuperCleaningRoutine() {
        mirrored = null;
    }

    /**
     * Reads one blob: a PalettedSprite block, then short animCount and per animation
     * short frameCount followed by frameCount pairs of shorts (word 0, word 1).
     */
    public static Sprite load(DataInputStream in) throws IOException {
        Sprite sprite = new Sprite();
        try {
            sprite.sheet = PalettedSprite.read(in);
        } catch (IOException e) {
            // IOExceptions pass through unchanged, and anything else is wrapped, so callers handle
            // only IOException.
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        short count = in.readShort();
        sprite.animationCount = count;
        sprite.frameCounts = new short[count];
        sprite.frameOffsets = new short[count];
        // Scratch buffer that grows to twice its size, or to what one animation needs if that is
        // more.
        short[] data = new short[64];
        int used = 0;
        for (int a = 0; a < count; a++) {
            short frames = in.readShort();
            sprite.frameCounts[a] = frames;
            sprite.frameOffsets[a] = (short) used;
            // Each frame takes two shorts; an animation of 40 frames needs 80 more.
            if (used + (frames << 1) > data.length) {
                short[] grown = new short[Math.max(data.length << 1, used + (frames << 1))];
                System.arraycopy(data, 0, grown, 0, used);
                data = grown;
            }
            for (int f = 0; f < frames; f++) {
                data[used++] = in.readShort();
                data[used++] = in.readShort();
            }
        }
        // Trimmed to exactly the shorts read.
        sprite.frameData = new short[used];
        System.arraycopy(data, 0, sprite.frameData, 0, used);
        return sprite;
    }

    /** Hold time of a frame in ticks; 0 counts as 1. */
    private int hold(int anim, int frame) {
        // The & 31 after the shift drops sign extension from bit 15, so only bits 10-14 count.
        int h = (frameData[frameOffsets[anim] + (frame << 1)] >> 10) & 31;
        return h == 0 ? 1 : h;
    }

    /** Draws frame of anim centred on x,y; flip mirrors it horizontally. */
    public void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        if (sheet == null || anim < 0 || anim >= animationCount) {
            return;
        }
        int frames = frameCounts[anim];
        if (frames <= 0) {
            return;
        }
        if (frame < 0 || frame >= frames) {
            // Out-of-range frames wrap, negatives included: frame -1 of 4 frames is 3 and frame 5
            // is 1.
            frame = (frame % frames + frames) % frames;
        }
        int at = frameOffsets[anim] + (frame << 1);
        int pframe = frameData[at] & 0x3FF;
        int transform = frameData[at + 1] & 7;
        if (flip) {
            transform = mirrored[transform];
        }
        sheet.drawFrame(g, pframe, x, y, 3, transform);
    }

    /**
     * state = {frame, tick}: tick++, and once it reaches the frame's hold the next frame starts,
     * wrapping to 0 after the last one (so {0, 0} again marks a finished loop).
     */
    public void advance(int anim, short[] state) {
        if (anim < 0 || anim >= animationCount || frameCounts[anim] <= 0) {
            return;
        }
        int frames = frameCounts[anim];
        // A state left over from another animation restarts at frame 0.
        if (state[0] < 0 || state[0] >= frames) {
            state[0] = 0;
            state[1] = 0;
        }
        state[1]++;
        if (state[1] >= hold(anim, state[0])) {
            state[1] = 0;
            state[0]++;
            if (state[0] >= frames) {
                state[0] = 0;
            }
        }
    }

    /**
     * After release, drawFrame and advance do nothing, because the sheet is null and
     * animationCount is 0.
     */
    public void release() {
        if (sheet != null) {
            sheet.release();
        }
        sheet = null;
        frameCounts = null;
        frameOffsets = null;
        frameData = null;
        animationCount = 0;
    }
}
