/*
 * Tests a level's goal and failure conditions on each update while armed and publishes the outcome
 * in the static state shared by every Trigger: 1 when every configured goal holds, -1 when any
 * failure holds, and 0 otherwise. initState copies props into stats[7] to stats[29] and scales the
 * two time values into tick counts. Reaching either outcome clears armed, after which update
 * returns false. Because state is reset at the start of each update, every Trigger overwrites the
 * value the previous one left.
 */
package unnamed;

import calrarel.CalraRel;

public final class Trigger extends Actor {
    public static byte state;
    /**
     * Cleared once an outcome is reached; from then on update returns false immediately.
     */
    private boolean armed = true;
    /**
     * True when a goal time (stats[13]) or a failure time (stats[22]) is configured.
     */
    public boolean hasTimeLimit;

    static {
        CalraRel.classLoaded("x");
    }

    public final void initState() {
        // Fields are copied into stats[7] to stats[29]; the low slots stay zero.
        int start = 7;
        int ent = 0;
        stats = new short[30];
        // update reads these slots in pairs through GameCanvas.compareValues. The goals are 13/14
        // against frameTicks, then 15/16, 17/18 and 19/20 against the live counts of listD, listB
        // and listC. The failures 22/23, 24/25, 26/27 and 28/29 follow the same pattern. A first
        // value of -1 disables that test, and slots 12 and 21 stay zero.
        stats[start + ent++] = props[14];
        stats[start + ent++] = props[34];
        stats[start + ent++] = props[15];
        stats[start + ent++] = props[16];
        stats[start + ent++] = props[17];
        stats[start + ent++] = 0;
        stats[start + ent++] = props[18];
        // Scaled by 60000 / tickMillis, e.g. props[19] of 2 with a tickMillis of 100 gives 1200.
        // The result is cast to short, so anything above 32767 wraps.
        stats[start + ent++] = (short) (int) (props[19] * 60000 / GameCanvas.tickMillis);
        stats[start + ent++] = props[20];
        stats[start + ent++] = props[21];
        stats[start + ent++] = props[22];
        stats[start + ent++] = props[23];
        stats[start + ent++] = props[24];
        stats[start + ent++] = props[25];
        stats[start + ent++] = 0;
        stats[start + ent++] = props[26];
        stats[start + ent++] = (short) (int) (props[27] * 60000 / GameCanvas.tickMillis);
        stats[start + ent++] = props[28];
        stats[start + ent++] = props[29];
        stats[start + ent++] = props[30];
        stats[start + ent++] = props[31];
        stats[start + ent++] = props[32];
        stats[start + ent] = props[33];
        if (stats[13] == -1 && stats[22] == -1) {
            hasTimeLimit = false;
        } else {
            hasTimeLimit = true;
        }
        clearFlag(16);
    }
   
    public final void chooseState() {
    }

    public final boolean update() {
        boolean met;
        if (!armed) {
            return false;
        }
        // Reset on every update, so a result of 1 or -1 stays visible only until the next Trigger
        // update runs.
        state = 0;
        if (state != -1) {
            int total = 0;
            // Goals cannot be met while the player has flag 1024, or when none of the four goal
            // tests is configured.
            met = true & !GameCanvas.player.hasFlag(1024);
            if (stats[13] == -1 && stats[15] == -1 && stats[17] == -1 && stats[19] == -1) {
                met = false;
            }
            if (met) {
                // Goal tests are combined with AND and stop at the first false one. For example, a
                // met time with a listD count off target leaves met false and skips the listB and
                // listC counts.
                if (stats[13] != -1) {
                    met &= GameCanvas.compareValues(GameCanvas.frameTicks, stats[13], stats[14]);
                }
                if (met) {
                    if (stats[15] != -1) {
                        int tally = 0;
                        for (int i = 0; i < GameCanvas.countD; i++) {
                            Actor ent;
                            // Counts only non-null entities that lack flag 1024.
                            if ((ent = GameCanvas.entities[GameCanvas.listD[i]]) == null || ent.hasFlag(1024)) continue;
                            tally++;
                        }
                        met &= GameCanvas.compareValues(tally, stats[15], stats[16]);
                    }
                    if (met) {
                        if (stats[17] != -1) {
                            int tally = 0;
                            for (int i = 0; i < GameCanvas.countB; i++) {
                                Actor ent;
                                if ((ent = GameCanvas.entities[GameCanvas.listB[i]]) == null || ent.hasFlag(1024)) continue;
                                tally++;
                            }
                            met &= GameCanvas.compareValues(tally, stats[17], stats[18]);
                        }
                        if (met) {
                            if (stats[19] != -1) {
                                int tally = 0;
                                for (int i = 0; i < GameCanvas.countC; i++) {
                                    Actor ent;
                                    if ((ent = GameCanvas.entities[GameCanvas.listC[i]]) == null || ent.hasFlag(1024)) continue;
                                    tally++;
                                }
                                met &= GameCanvas.compareValues(tally, stats[19], stats[20]);
                            }
                            if (met) {
                                state = (byte) 1;
                                armed = false;
                            }
                        }
                    }
                }
            }
        }
        // Skipped when the goals were met. Failure tests are combined with OR and stop at the
        // first true one; player flag 1024 alone counts as a failure.
        if (state != 1) {
            met = false;
            met = met | GameCanvas.player.hasFlag(1024);
            if (!met && stats[22] != -1) {
                met |= GameCanvas.compareValues(GameCanvas.frameTicks, stats[22], stats[23]);
            }
            if (!met && stats[24] != -1) {
                int total = 0;
                for (int i = 0; i < GameCanvas.countD; i++) {
                    Actor ent;
                    if ((ent = GameCanvas.entities[GameCanvas.listD[i]]) == null || ent.hasFlag(1024)) continue;
                    ++total;
                }
                met |= GameCanvas.compareValues(total, stats[24], stats[25]);
            }
            if (!met && stats[26] != -1) {
                int total = 0;
                for (int i = 0; i < GameCanvas.countB; i++) {
                    Actor ent;
                    if ((ent = GameCanvas.entities[GameCanvas.listB[i]]) == null || ent.hasFlag(1024)) continue;
                    ++total;
                }
                met |= GameCanvas.compareValues(total, stats[26], stats[27]);
            }
            if (!met && stats[28] != -1) {
                int total = 0;
                for (int i = 0; i < GameCanvas.countC; i++) {
                    Actor ent;
                    if ((ent = GameCanvas.entities[GameCanvas.listC[i]]) == null || ent.hasFlag(1024)) continue;
                    ++total;
                }
                met |= GameCanvas.compareValues(total, stats[28], stats[29]);
            }
            if (met) {
                // Failure also disarms, so after either outcome later updates return false without
                // testing anything.
                state = (byte) -1;
                armed = false;
            }
        }
        return true;
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("x");
    }
    /**
     * Resets only the shared state; per-instance fields such as armed are left as they are.
     */
    public static void staticSuperCleaningRoutine() {
        Trigger.state = (byte) 0;
    }
}
