/*
 * Loads palettized sprite sheets from a stream and draws their frames as RGB images built on first
 * use. read parses frame sizes and, per image, its palettes, run offsets and packed run bytes,
 * then calls setFrame(0, 0). setFrame chooses which image's arrays and which palette decodePixels
 * reads through paletteOffset and the masks. drawFrame builds each (palette, frame) image once
 * through createFrame and caches it in currentImages. The static sharedPixels buffer is reused by
 * every instance for frames under 4000 pixels.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Custom palettized sprite renderer.
 * Stores pixel data as run-length encoded palette indices and
 * reconstructs full pixel arrays on demand.
 */
public final class PalettedSprite
{
    /**
     * Cache row for the current image, indexed by frameOffset + frame, so each palette has its own
     * run of frameCount slots.
     */
    public Image[] currentImages;
    public Image[][] imageCache;

    private int currentPalette;
    private int currentImage;

    private int palette[];
    private int runStarts[];
    private byte runData[];

    private int frameWidth;
    private int frameHeight;
    private int paletteOffset;
    private int frameOffset;

    /**
     * Reusable decode buffer shared by all sprites; pixels points at it or at a larger one-off
     * array.
     */
    private static int sharedPixels[];
    private static int pixels[];

    private short frameSizes[];
    private short blockSizes[];
    private byte paletteCounts[];
    private byte indexBits[];

    private short frameCount;
    private byte imageCount;

    private byte paletteCount;
    private short rowStride;
    private byte indexShift;

    /**
     * Masks a run byte's high part down to the repeat count after shifting by indexShift.
     */
    private int valueMask;
    /**
     * Low indexShift bits of a run byte, giving the palette index.
     */
    private int lowMask;

    private int palettes[][];
    private int runOffsets[][];
    private byte packedIndices[][];

    private boolean paletteShared;

    static
    {
        CalraRel.classLoaded("bb");
        sharedPixels = new int[4000];
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bb");
        sharedPixels = new int[4000];
    }

    public static void staticSuperCleaningRoutine()
    {
        // Only the static buffers are dropped; staticClinitSuperClone must run again before any
        // frame smaller than 4000 pixels is decoded.
        sharedPixels = null;
        pixels = null;
    }

    /** Sets active image and palette, updating cached rendering state. */
    public final void setFrame(int image, int palette)
    {
        // Skipping when nothing changed keeps the cached masks and offsets as they are.
        if (image == currentImage && palette == currentPalette)
            return;

        if (image >= 0 && image < imageCount)
        {
            if (currentImage != image)
            {
                currentImage = image;
                // Per-image settings are copied into fields so decodePixels reads them without
                // indexing by image.
                paletteCount = paletteCounts[currentImage];
                rowStride = blockSizes[currentImage];
                indexShift = indexBits[currentImage];

                // When palettes are not shared, the palette, run offsets and run bytes are
                // switched to the new image's arrays.
                if (!paletteShared)
                {
                    this.palette = palettes[currentImage];
                    runStarts = runOffsets[currentImage];
                    runData = packedIndices[currentImage];
                }

                valueMask = 255 >> indexShift;
                // For example, indexShift 4 gives lowMask 0x0F and valueMask 0x0F, so byte 0x35
                // means index 5 repeated 3 + 1 = 4 times.
                lowMask = ~(-1 << indexShift);
                currentImages = imageCache[currentImage];
                // The palette offset depends on this image's rowStride, so it is recomputed below.
                currentPalette = -1;
            }
            if (palette >= 0 && palette < paletteCount)
            {
                if (currentPalette != palette)
                {
                    currentPalette = palette;
                    // Palettes of one image are stored back to back, each rowStride colors long,
                    // so palette 2 with rowStride 16 starts at entry 32.
                    paletteOffset = currentPalette * rowStride;
                    frameOffset = currentPalette * frameCount;
                }
            }
            else
            {
                // The palette index is checked against the newly selected image's paletteCount; if
                // the image changed, currentPalette stays -1 after this throw.
                throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
            }
        }
        else
        {
            throw new IllegalArgumentException("ContractionMLG->setImage():Image index is illegal!");
        }
    }

    /** Returns the current image and palette packed into one short. */
    public final short packState()
    {
        // Image in the high byte and palette in the low byte: image 2, palette 3 gives 0x0203 =
        // 515; an unset palette of -1 shows as 0xFF.
        return (short)((currentImage & 0xff) << 8 | currentPalette & 0xff);
    }

    /** Draws a single frame, generating and caching the image on first use. */
    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform)
    {
        // Sizes are stored as width, height pairs, so frame f uses entries 2f and 2f + 1.
        frameWidth = frameSizes[frame << 1];
        frameHeight = frameSizes[(frame << 1) + 1];
        // The first draw of a frame with the current palette decodes it; later draws reuse the
        // cached image.
        if (currentImages[frameOffset + frame] == null)
            currentImages[frameOffset + frame] = createFrame(frame, frameWidth, frameHeight);
        if (currentImages[frameOffset + frame] != null)
            GameCanvas.drawImageRegion(g, currentImages[frameOffset + frame], 0, 0, frameWidth, frameHeight, x, y, anchor, transform);
    }

    /** Decodes frame pixels and creates an RGB image. */
    public final Image createFrame(int frame, int width, int height)
    {
        // decodePixels leaves the result in the static pixels field, which createRGBImage then
        // reads with alpha processing on.
        decodePixels(frame, width * height);
        return Image.createRGBImage(pixels, width, height, true);
    }

    public final int getFrameWidth(int i)
    {
        return frameSizes[i << 1];
    }

    public final int getFrameHeight(int i)
    {
        return frameSizes[(i << 1) + 1];
    }

    /**
     * Expands run-length pixel data into a full ARGB array for one frame.
     * Uses the shared buffer when possible to avoid allocation.
     */
    private void decodePixels(int frame, int totalPixels)
    {
        // The limit is strict, so a frame of exactly 4000 pixels gets a fresh array.
        if (totalPixels < 4000)
            pixels = sharedPixels;
        else
            pixels = new int[totalPixels];

        int dst = 0;
        // A frame's runs lie between its own offset and the next frame's, which is why runOffsets
        // holds frameCount + 1 entries; the runs are expected to add up to width * height pixels.
        for (int block = runStarts[frame]; block < runStarts[frame + 1]; block++)
        {
            // The shift sign-extends the byte, but valueMask keeps only the repeat bits; stored
            // counts are one less than the run length, so no run is empty.
            int repeat = (runData[block] >> indexShift & valueMask) + 1;
            int paletteIndex = runData[block] & lowMask;
            int color = palette[paletteOffset + paletteIndex];
            while (repeat-- > 0) 
                pixels[dst++] = color;
        }
    }

    /** Reads a sprite sheet from stream and prepares it for rendering. */
    public static final PalettedSprite read(DataInputStream stream) throws Exception
    {
        PalettedSprite sprite = new PalettedSprite();

        // Read frame dimensions
        sprite.frameCount = stream.readShort();
        // Two shorts per frame: width, then height.
        sprite.frameSizes = new short[sprite.frameCount << 1];
        for (int frame = 0; frame < sprite.frameCount; frame++)
        {
            sprite.frameSizes[frame << 1] = stream.readShort();
            sprite.frameSizes[(frame << 1) + 1] = stream.readShort();
        }

        // Read image/palette data
        sprite.imageCount = stream.readByte();
        sprite.imageCache = new Image[sprite.imageCount][];
        sprite.paletteCounts = new byte[sprite.imageCount];
        sprite.blockSizes = new short[sprite.imageCount];
        sprite.indexBits = new byte[sprite.imageCount];
        sprite.palettes = new int[sprite.imageCount][];
        sprite.runOffsets = new int[sprite.imageCount][];
        sprite.packedIndices = new byte[sprite.imageCount][];
        // Each image's data is read in order: palette count, block size, index bit count, its
        // colors, frameCount + 1 run offsets, then the run bytes.
        for (int image = 0; image < sprite.imageCount; image++)
        {
            sprite.paletteCounts[image] = stream.readByte();
            sprite.blockSizes[image] = stream.readShort();
            sprite.indexBits[image] = stream.readByte();

            // Read palette (16-bit ARGB4444 -> 32-bit ARGB8888)
            int paletteCount = sprite.paletteCounts[image] * sprite.blockSizes[image];
            sprite.palettes[image] = new int[paletteCount];
            for (int i = 0; i < paletteCount; i++)
            {
                int rgb = stream.readShort() & 65535;
                // Each 4-bit channel is widened into its 8-bit slot by multiplying, so a nibble of
                // 15 becomes 15 * 17 = 255 and 0 stays 0.
                sprite.palettes[image][i] = ((rgb & 61440) >>> 12) * 285212672 & -16777216 | ((rgb & 3840) >>> 8) * 1114112 & 16711680 | ((rgb & 240) >>> 4) * 4352 & '\uFF00' | (rgb & 15) * 17;
            }

            // Read RLE pixel data
            int offsetCount = sprite.frameCount + 1;
            sprite.runOffsets[image] = new int[offsetCount];
            for (int i = 0; i < offsetCount; i++)
                sprite.runOffsets[image][i] = stream.readInt();
            // The last run offset marks the end of the run bytes, so it is also their length.
            sprite.packedIndices[image] = new byte[sprite.runOffsets[image][sprite.frameCount]];
            stream.readFully(sprite.packedIndices[image]);

            // Allocate image cache entry
            sprite.imageCache[image] = new Image[sprite.frameCount * sprite.paletteCounts[image]];
        }

        // Initialize default state
        sprite.currentPalette = -1;
        // Both indices start at -1 so setFrame(0, 0) cannot return early and loads image 0's
        // state; a sheet with no image or no palette makes it throw.
        sprite.currentImage = -1;
        sprite.setFrame(0, 0);
        return sprite;
    }

    /** Frees all decoded frame data and cached images. */
    public final void release() 
    {
        // The instance is unusable for drawing after this, and the shared buffer pointer is
        // dropped as well.
        pixels = null;
        frameSizes = null;
        paletteCounts = null;
        blockSizes = null;
        indexBits = null;
        palettes = null;
        runOffsets = null;
        packedIndices = null;
        imageCache = null;
        palette = null;
        runStarts = null;
        runData = null;
        currentImages = null;
    }
}
