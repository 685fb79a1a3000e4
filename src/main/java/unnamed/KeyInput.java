/*
 * Turns polled key bitmasks into held keys and newly pressed keys once per update, and spots the
 * same keys pressed twice in quick succession. update takes the next queued sample from the
 * history ring, or lastValue when the ring is empty, and keeps the previous sample in prevKeys for
 * edge detection. isHeld, anyPressed and matchesPressed read only what the latest update left, so
 * they belong after it in a tick.
 */
package unnamed;

import calrarel.CalraRel;

public final class KeyInput {
    private static int prevKeys;
    private static int pressedKeys;
    private static int tapKey;
    private static int pendingKey;
    private static int tapTimer;
    public static int lastValue;
    private static int[] history;
    private static int queueEnd;
    private static int queueIndex;
   
    private static final int MAX_HISTORY = 6;

    static {
        CalraRel.classLoaded("t");
        history = new int[MAX_HISTORY];
    }

    public static final void reset() {
        prevKeys = 0;
        pressedKeys = 0;
        tapKey = 0;
        pendingKey = 0;
        tapTimer = 0;
        lastValue = 0;
        for (int i = 0; i < MAX_HISTORY; i++) {
            history[i] = 0;
        }
        queueIndex = 0;
        queueEnd = 0;
    }

    /**
     * Equal indices mean an empty queue, so lastValue is returned; otherwise queueIndex advances
     * and wraps, e.g. from 5 back to 0.
     */
    private static int readSample() {
        if (queueEnd == queueIndex) {
            return lastValue;
        }
        int val = history[queueIndex];
        queueIndex = (queueIndex + 1) % MAX_HISTORY;
        return val;
    }

    public static final void update() {
        int current = readSample();
        // Rising edges only: prevKeys 0b0011 and current 0b0110 give pressedKeys 0b0100.
        pressedKeys = ~prevKeys & current;
        prevKeys = current;
        tapTimer++;
        if (pressedKeys != 0) {
            // a second press of the same keys within 4 updates counts as a tap
            if (pendingKey == 0 || tapTimer >= 4 || pendingKey != pressedKeys) {
                tapTimer = 0;
                tapKey = 0;
                pendingKey = pressedKeys;
            } else {
                // E.g. press at timer 0, release, then press again two updates later: the timer is
                // 2 and pendingKey matches, so tapKey is set and pendingKey clears.
                tapKey = pressedKeys;
                pendingKey = 0;
            }
        } else if (tapKey != 0) {
            tapKey = 0;
        }
    }

    /**
     * prevKeys holds the latest sample, so this reports keys that are still down.
     */
    public static final boolean isHeld(int key) {
        if ((prevKeys & key) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean anyPressed() {
        if (pressedKeys != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A zero mask asks whether nothing was newly pressed.
     */
    public static final boolean matchesPressed(int mask) {
        if (mask == 0 && pressedKeys == 0) {
            return true;
        } else if ((pressedKeys & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // Maps a key code to its bit in the key state mask
    public static final int keyToMask(int code) {
        // Codes can share a bit, e.g. 1 and 50 both give 1; unlisted codes give 0.
        switch (code) {
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
            case 53:
                return 262144;
            case 6:
                return 65536;
            case 7:
                return 131072;
            case 11:
                return 524288;
            case 35:
                return 32768;
            case 42:
                return 16384;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 128;
            case 55:
                return 2048;
            case 57:
                return 8192;
            default:
                return 0;
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("t");
        history = new int[MAX_HISTORY];
    }

    /**
     * history becomes null here, so reset must wait until staticClinitSuperClone reallocates it.
     */
    public static void staticSuperCleaningRoutine() {
        prevKeys = 0;
        pressedKeys = 0;
        tapKey = 0;
        pendingKey = 0;
        tapTimer = 0;
        lastValue = 0;
        history = null;
        queueEnd = 0;
        queueIndex = 0;
    }
}
