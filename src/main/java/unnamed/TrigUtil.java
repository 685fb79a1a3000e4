/*
 * Supplies integer-only math for the game: fixed-point trig on a 256-step angle, random rolls,
 * big-endian byte reading, box tests and image loading. atan2 turns a vector into an angle through
 * a binary search of tangent bounds, offsetX and offsetY turn an angle back into a vector through
 * quarter-turn tables, and isInCone combines sqrt and atan2 for range and angle tests. All state
 * is static and is built by the initializer or by staticClinitSuperClone.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

// Angles use 256 steps per full turn; the tables hold 12-bit fixed-point values.
public final class TrigUtil {
  /**
   * One generator shared by chance and randomInt.
   */
  public static Random random;
  /**
   * Tangents scaled by 4096 for angle steps 0..32, covering up to one eighth of a turn.
   */
  private static short[] arcBounds;
  /**
   * Sine for steps 0..64 of a quarter turn, scaled so 4096 means 1.
   */
  private static short[] sinTable;
  private static short[] cosTable;

  static {
    CalraRel.classLoaded("n");
    random = new Random();
    arcBounds =
        new short[] {
          0, 100, 201, 302, 403, 505, 607, 710, 814, 919,
          1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815,
          1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884,
          3037, 3196, 3361, 3533, 3712, 3899, 4095
        };
    sinTable =
        new short[] {
          0, 100, 200, 301, 401, 501, 601, 700, 799, 897,
          995, 1092, 1189, 1284, 1379, 1474, 1567, 1659,
          1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358,
          2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966,
          3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460,
          3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821,
          3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035,
          4051, 4065, 4076, 4084, 4091, 4094, 4096
        };
    cosTable =
        new short[] {
          4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035,
          4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821,
          3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460,
          3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966,
          2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358,
          2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659,
          1567, 1474, 1379, 1284, 1189, 1092, 995, 897,
          799, 700, 601, 501, 401, 301, 200, 100, 0
        };
  }

  /**
   * Reads size bytes big-endian: bytes 0xFF, 0xFE with size 2 give 0xFFFE, then -2 after sign
   * extension.
   */
  public static final int readIntFromBytes(byte[] buffer, int index, int size) {
    int value = 0;
    int shift = 0;
    for (int i = size - 1; i >= 0; --i) {
      shift = size - i - 1 << 3;
      // The mask drops the sign bits a negative byte brings in when it is widened.
      value |= buffer[index + i] << shift & 255 << shift;
    }
    // Sizes 1 and 2 are sign-extended; size 3 stays unsigned and size 4 fills the int.
    switch (size) {
      case 1:
        value = (byte) value;
        break;
      case 2:
        value = (short) value;
      default:
        break;
    }
    return value;
  }

  /**
   * Rolls a remainder in 0..total-1 and passes when it is at most current, so chance(10, 1000)
   * passes about 11 times in 1000.
   */
  public static final boolean chance(int current, int total) {
    if (current <= 0) return false;
    if (current >= total) return true;
    return Math.abs(random.nextInt()) % total <= current;
  }

  /**
   * Result lies in 0..max-1; a max of 0 gives 0 without drawing.
   */
  public static final int randomInt(int max) {
    if (max == 0) return 0;
    return Math.abs(random.nextInt()) % max;
  }

  /**
   * Looks under /bin/ with a .png suffix; any failure returns null.
   */
  public static final Image loadImage(String path, boolean b) {
    Image image = null;
    try {
      image = CalraRel.createImage("/bin/" + path + ".png", "n");
    } catch (Exception ex) {
    }
    return image;
  }

  /**
   * Puts the previous colour back so callers' drawing colour is kept.
   */
  public static final void fillRect(Graphics gc, int x, int y, int w, int h, int color) {
    int oldColor = gc.getColor();
    gc.setColor(color);
    gc.fillRect(x, y, w, h);
    gc.setColor(oldColor);
  }

  /**
   * Boxes are {x1, y1, x2, y2}; a null box is ignored.
   */
  public static final void shiftBox(short[] box, int x, int y) {
    if (box != null) {
      box[0] = (short) (box[0] + x);
      box[1] = (short) (box[1] + y);
      box[2] = (short) (box[2] + x);
      box[3] = (short) (box[3] + y);
    }
  }

  /**
   * Inclusive on every edge and accepts the corners in either order.
   */
  public static final boolean isInRect(int x, int y, int x1, int y1, int x2, int y2) {
    if (x1 > x2 ? x <= x1 && x >= x2 : x >= x1 && x <= x2) {
      if (y1 > y2 ? y <= y1 && y >= y2 : y >= y1 && y <= y2) {
        return true;
      }
    }
    return false;
  }

  /**
   * Edges touching count as overlap; a null box never overlaps.
   */
  public static final boolean boxesOverlap(short[] a, short[] b) {
    if (a == null || b == null) return false;
    if (a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3]) return true;
    return false;
  }

  /**
   * First rejects points farther than range, then checks that the angle gap is at most half the
   * arc; an arc of 64 allows 32 steps, an eighth of a turn, either side.
   */
  public static final boolean isInCone(
      int startdir, int x1, int y1, int arc, int range, int x, int y) {
    x -= x1;
    y -= y1;
    if (sqrt(Math.abs(x * x) + Math.abs(y * y)) >
        range) {
      return false;
    }
    int angle;
    if ((angle = startdir - atan2(x, y)) < 0) {
      angle = -angle;
    }
    // Folds the gap to the shorter way round, so 200 steps becomes 56.
    if (angle > 128) {
      angle = 256 - angle;
    }
    if (angle <= arc >> 1) return true;
    return false;
  }

  /**
   * Angle grows from +x toward +y: (1, 1) gives 32 and (-1, 0) gives 128.
   */
  public static final int atan2(int x, int y) {
    if (x == 0 && y == 0) return 0;
    int absx = x >= 0 ? x : -x;
    int absy = y >= 0 ? y : -y;
    int val;
    // Divides by the larger side so the tangent stays within 0..4096 and the 33-entry table.
    if (absx >= absy) {
      val = findArcIndex((absy << 12) / absx);
    } else {
      val = 64 - findArcIndex((absx << 12) / absy);
    }
    if (x >= 0) {
      if (y >= 0) return val;
      return 256 - val;
    } else {
      if (y >= 0) return 128 - val;
      return 128 + val;
    }
  }

  // Binary search for the table entry nearest to the given tangent.
  private static final int findArcIndex(int value) {
    int min = 0;
    int max = 32;
    int idx = 16;
    // The mask halves 8, 4, 2, 1, 0, leaving min and max bracketing the value.
    for (int mask = idx; mask > 0; ) {
      mask = mask >> 1;
      if (arcBounds[idx] > value) {
        max = idx;
        idx -= mask;
        continue;
      }
      min = idx;
      idx += mask;
    }
    if (arcBounds[max] - value < value - arcBounds[min]) return max;
    return min;
  }

  /**
   * Folds the angle into 0..64 to read cosine, then takes the sign from the quadrant; length 100
   * at angle 32 gives 70.
   */
  public static final int offsetX(int length, int angle) {
    int index = angle;
    if (index >= 128) {
      index = 256 - index;
    }
    if (index > 64) {
      index = 128 - index;
    }
    int offset = length * cosTable[index] >> 12;
    if (angle > 64 && angle < 192) {
      return -offset;
    } else {
      return offset;
    }
  }

  /**
   * Same folding with sine; angles above 128 give a negative offset.
   */
  public static final int offsetY(int length, int angle) {
    int index = angle;
    if (index >= 128) {
      index = 256 - index;
    }
    if (index > 64) {
      index = 128 - index;
    }
    int offset = length * sinTable[index] >> 12;
    if (angle > 128) {
      return -offset;
    } else {
      return offset;
    }
  }

  /**
   * Newton's iteration on integers stops once the estimate no longer falls; 10 goes 10, 5, 3 and
   * returns 3.
   */
  public static final int sqrt(int value) {
    if (value <= 0) return 0;
    int x0 = value;
    int x1;
    do {
      x1 = x0;
    } while ((x0 = x0 + value / x1 >> 1) < x1 && x0 > 0);
    return x1;
  }

  public static final void swapShorts(short[] array, int a, int b) {
    short temp = array[a];
    array[a] = array[b];
    array[b] = temp;
  }

  public static void staticSuperCleaningRoutine() {}

  /**
   * Repeats the static initializer so the generator and tables can be rebuilt on demand.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("n");
    random = new Random();
    arcBounds =
        new short[] {
          0, 100, 201, 302, 403, 505, 607, 710, 814, 919,
          1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815,
          1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884,
          3037, 3196, 3361, 3533, 3712, 3899, 4095
        };
    sinTable =
        new short[] {
          0, 100, 200, 301, 401, 501, 601, 700, 799, 897,
          995, 1092, 1189, 1284, 1379, 1474, 1567, 1659,
          1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358,
          2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966,
          3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460,
          3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821,
          3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035,
          4051, 4065, 4076, 4084, 4091, 4094, 4096
        };
    cosTable =
        new short[] {
          4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035,
          4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821,
          3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460,
          3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966,
          2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358,
          2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659,
          1567, 1474, 1379, 1284, 1189, 1092, 995, 897,
          799, 700, 601, 501, 401, 301, 200, 100, 0
        };
  }
}
