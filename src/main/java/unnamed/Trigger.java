package unnamed;

import calrarel.CalraRel;

/**
 * One-shot condition checker: success sets state 1, failure sets state -1, and either disarms it.
 */
public final class Trigger extends Actor {
    public static byte state;
    private boolean armed = true;
    public boolean hasTrigger;

    static {
        CalraRel.classLoaded("x");
    }

    public final void initState() {
        // Fields are copied into props[7] to props[29]; the low slots stay zero.
        int start = 7;
        int ent = 0;
        props = new short[30];
        props[start + ent++] = attrs[14];
        props[start + ent++] = attrs[34];
        props[start + ent++] = attrs[15];
        props[start + ent++] = attrs[16];
        props[start + ent++] = attrs[17];
        props[start + ent++] = 0;
        props[start + ent++] = attrs[18];
        // Converts minutes into ticks, e.g. 2 minutes at 50 ms per tick gives 2400.
        props[start + ent++] = (short) (int) (attrs[19] * 60000 / GameCanvas.tickMillis);
        props[start + ent++] = attrs[20];
        props[start + ent++] = attrs[21];
        props[start + ent++] = attrs[22];
        props[start + ent++] = attrs[23];
        props[start + ent++] = attrs[24];
        props[start + ent++] = attrs[25];
        props[start + ent++] = 0;
        props[start + ent++] = attrs[26];
        props[start + ent++] = (short) (int) (attrs[27] * 60000 / GameCanvas.tickMillis);
        props[start + ent++] = attrs[28];
        props[start + ent++] = attrs[29];
        props[start + ent++] = attrs[30];
        props[start + ent++] = attrs[31];
        props[start + ent++] = attrs[32];
        props[start + ent] = attrs[33];
        if (props[13] == -1 && props[22] == -1) {
            hasTrigger = false;
        } else {
            hasTrigger = true;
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
        // state is static, so all triggers share one result and the last updated wins.
        state = 0;
        if (state != -1) {
            int total = 0;
            // Player flag 1024 blocks success and forces failure further down.
            met = true & !GameCanvas.player.hasFlag(1024);
            // With no success condition set, success is impossible.
            if (props[13] == -1 && props[15] == -1 && props[17] == -1 && props[19] == -1) {
                met = false;
            }
            if (met) {
                if (props[13] != -1) {
                    met &= GameCanvas.compareValues(GameCanvas.elapsedTicks, props[13], props[14]);
                }
                if (met) {
                    if (props[15] != -1) {
                        int tally = 0;
                        for (int i = 0; i < GameCanvas.monsterCount; i++) {
                            Actor ent;
                            // Removed entries and ones flagged 1024 are not counted.
                            if ((ent = GameCanvas.actors[GameCanvas.monsterIndices[i]]) == null || ent.hasFlag(1024)) continue;
                            tally++;
                        }
                        met &= GameCanvas.compareValues(tally, props[15], props[16]);
                    }
                    if (met) {
                        if (props[17] != -1) {
                            int tally = 0;
                            for (int i = 0; i < GameCanvas.npcCount; i++) {
                                Actor ent;
                                if ((ent = GameCanvas.actors[GameCanvas.npcIndices[i]]) == null || ent.hasFlag(1024)) continue;
                                tally++;
                            }
                            met &= GameCanvas.compareValues(tally, props[17], props[18]);
                        }
                        if (met) {
                            if (props[19] != -1) {
                                int tally = 0;
                                for (int i = 0; i < GameCanvas.enemyCount; i++) {
                                    Actor ent;
                                    if ((ent = GameCanvas.actors[GameCanvas.enemyIndices[i]]) == null || ent.hasFlag(1024)) continue;
                                    tally++;
                                }
                                met &= GameCanvas.compareValues(tally, props[19], props[20]);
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
        // Failure conditions are OR-ed; any one met ends the trigger.
        if (state != 1) {
            met = false;
            met = met | GameCanvas.player.hasFlag(1024);
            if (!met && props[22] != -1) {
                met |= GameCanvas.compareValues(GameCanvas.elapsedTicks, props[22], props[23]);
            }
            if (!met && props[24] != -1) {
                int total = 0;
                for (int i = 0; i < GameCanvas.monsterCount; i++) {
                    Actor ent;
                    if ((ent = GameCanvas.actors[GameCanvas.monsterIndices[i]]) == null || ent.hasFlag(1024)) continue;
                    ++total;
                }
                met |= GameCanvas.compareValues(total, props[24], props[25]);
            }
            if (!met && props[26] != -1) {
                int total = 0;
                for (int i = 0; i < GameCanvas.npcCount; i++) {
                    Actor ent;
                    if ((ent = GameCanvas.actors[GameCanvas.npcIndices[i]]) == null || ent.hasFlag(1024)) continue;
                    ++total;
                }
                met |= GameCanvas.compareValues(total, props[26], props[27]);
            }
            if (!met && props[28] != -1) {
                int total = 0;
                for (int i = 0; i < GameCanvas.enemyCount; i++) {
                    Actor ent;
                    if ((ent = GameCanvas.actors[GameCanvas.enemyIndices[i]]) == null || ent.hasFlag(1024)) continue;
                    ++total;
                }
                met |= GameCanvas.compareValues(total, props[28], props[29]);
            }
            if (met) {
                state = (byte) -1;
                armed = false;
            }
        }
        return true;
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("x");
    }
    public static void staticSuperCleaningRoutine() {
        Trigger.state = (byte) 0;
    }
}
