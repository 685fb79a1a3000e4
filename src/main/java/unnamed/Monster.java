/*
 * Runs one monster actor per tick through a handler chosen by props[3]. initState copies the
 * configuration from props into stats and packs the feature bits into stats[7], which the handlers
 * then test. The idle handler counts down a ranged cooldown and switches to state 2 when a target
 * sits in its cone. The projectile handler fires one volley and then reloads that cooldown. The
 * wave handler spawns timed effects from waveTable and moves to state 5 once all of them are out.
 * takeDamage drains health, and on death shakes the screen from shakeTable and enters state 4;
 * both tables are indexed by the same stats[3].
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Actor whose behaviour is chosen by props[3]; stats holds a copy of its configuration plus a bit
 * set in stats[7].
 */
public final class Monster extends Actor {
    /**
     * timers[0] is the ranged cooldown: reloaded from stats[14] after a volley and decremented on
     * even ticks in updateIdle.
     */
    private int[] timers = new int[4];
    public static byte spawnType;
    /**
     * Rows of two values passed to GameCanvas.setShake on death, chosen by stats[3].
     */
    public static short[][] shakeTable;
    /**
     * Each row is a run of triples: effect id, start tick, and a third value passed on to
     * addEffect. spawnWave picks the row by stats[3].
     */
    public static byte[][] waveTable;
    /**
     * Holds the String indices of triples already spawned in the current wave, so each triple
     * fires only once.
     */
    public Vector spawned = new Vector();

    static {
        CalraRel.classLoaded("u");
        // GameCanvas.itemTypes must already hold at least 21 entries when this class loads.
        Monster.spawnType = GameCanvas.itemTypes[20];
        byte[] patterns = {13, 11, 12};
        shakeTable = new short[][]{{1, 200}, {2, 200}, {2, 200}, {3, 300}, {5, 500}, {8, 800}};
        waveTable = new byte[][]{{57, 0, 1}, {58, 0, 1}, {8, 0, 1, 58, 0, 1}, {8, 0, 1, 8, 4, 1, 58, 0, 1, 58, 5, 1}, {8, 0, 1, 8, 2, 1, 59, 0, 1}, {8, 0, 1, 8, 2, 1, 59, 0, 1, 59, 3, 1}};
    }
   
    public final void initState() {
        int start = 0;
        // stats[0] and stats[1] both start at props[16]; takeDamage tests stats[0] for death.
        stats = new short[26];
        stats[start + 1] = stats[start] = props[16];
        stats[start + 2] = props[17];
        stats[start + 3] = props[18];
        stats[start + 4] = props[19];
        stats[start + 6] = props[21];
        // stats[7] bits: 1 ranged attack set, 2 active, 4 props[32] or props[33] set, 8 wave
        // attack, 16 proximity effect, 32 props[17] non-zero, 64 remove after effect.
        if (props[28] != -1) {
            stats[start + 7] |= 1;
        }
        if (props[22] == 0) {
            stats[start + 7] |= 2;
        }
        if (props[32] != -1 || props[33] != -1) {
            stats[start + 7] |= 4;
        }
        if (props[23] == 0) {
            stats[start + 7] |= 8;
        }
        if (props[37] != 0) {
            stats[start + 7] |= 16;
        }
        if (props[17] != 0) {
            stats[start + 7] |= 32;
        }
        if (props[38] == 1) {
            stats[start + 7] |= 64;
        }
        // stats[8] to stats[23] mirror props[24] to props[39] one to one, stats[24] and stats[25]
        // take props[20] and props[40], and stats[5] stays 0.
        stats[start + 8] = props[24];
        stats[start + 9] = props[25];
        stats[start + 10] = props[26];
        stats[start + 11] = props[27];
        stats[start + 12] = props[28];
        stats[start + 13] = props[29];
        stats[start + 14] = props[30];
        stats[start + 15] = props[31];
        stats[start + 16] = props[32];
        stats[start + 17] = props[33];
        stats[start + 18] = props[34];
        stats[start + 19] = props[35];
        stats[start + 20] = props[36];
        stats[start + 21] = props[37];
        stats[start + 22] = props[38];
        stats[start + 23] = props[39];
        stats[start + 24] = props[20];
        stats[start + 25] = props[40];
        setState((short) 0);
        initAnimation();
        setPriority(2);
    }
   
    /**
     * Behaviour codes 4 and 5, the wave and release handlers, use animation 1; every other code
     * uses animation 0.
     */
    public final void chooseState() {
        if (props[3] == 4 || props[3] == 5) {
            super.setAnim((short) 1);
        } else {
            super.setAnim((short) 0);
        }
    }
   
    /**
     * State 4, which takeDamage enters on death, also registers the monster through
     * GameCanvas.countEntity and changes its priority from the 2 set in initState to 1.
     */
    public final void setState(short nextState) {
        super.setState(nextState);
        if (nextState == 4) {
            GameCanvas.countEntity(this);
            setPriority(1);
        }
    }
   
    /**
     * Subtracts the position in props[8] and props[9] from both corners, e.g. box (110,50,130,70)
     * at position (100,40) becomes (10,10,30,30).
     */
    public final void offsetBounds() {
        short[] bounds = getBounds();
        int off = 0;
        bounds[off] -= props[8];
        bounds[off + 1] -= props[9];
        bounds[off + 2] -= props[8];
        bounds[off + 3] -= props[9];
        setHitBox(bounds);
    }
   
    public final boolean update() {
        super.tickCount++;
        // The hitTimer of 30 set by takeDamage counts down here by one per update, even on the
        // tick the monster is found dead.
        if (hitTimer > 0) {
            hitTimer--;
        }
        if (isDead()) {
            return false;
        }
        // Cases match props[3], not stats; codes with no case do nothing each tick.
        switch (props[3]) {
            default:
                break;
            case 1:
                updateMoving();
                break;
            case 2:
                spawnProjectiles();
                break;
            case 5:
                checkReleased();
                break;
            case 3:
                updateStunned();
                break;
            case 4:
                spawnWave();
                break;
            case 0:
                updateIdle();
                break;
        }
        return true;
    }
   
    public final void updateIdle() {
        // The cooldown only runs on even ticks, so stats[14] measures roughly half as many update
        // calls.
        if ((tickCount & 1) == 0 && (stats[7] & 1) == 1) {
            timers[0]--;
            // Needs a ranged effect id (stats[12] not -1), an expired cooldown and a target inside
            // the cone.
            if (stats[12] != -1 && timers[0] <= 0 && isPlayerInRange()) {
                setState((short) 2);
            }
        }
        // Manhattan distance to the player below two tile widths, e.g. a tileWidth of 16 allows up
        // to 31 pixels. Without bit 64 the effect repeats on every update while the player stays
        // close.
        if ((stats[7] & 16) == 16 && Math.abs(props[8] - GameCanvas.player.props[8]) + Math.abs(props[9] - GameCanvas.player.props[9]) < (TileMap.tileWidth << 1)) {
            switch (stats[21]) {
                default:
                    break;
                case 1:
                    GameCanvas.player.addHealth(stats[23]);
                    break;
                case 2:
                    GameCanvas.addScore((int) stats[23]);
                    break;
            }
            if ((stats[7] & 64) == 64) {
                setFlag(1024);
                setState((short) 5);
            }
        }
    }
   
    public final void spawnProjectiles() {
        // stateTicks is counted here, and the volley runs only on the update where it equals 1.
        stateTicks++;
        if (stateTicks == 1) {
            short[] bounds = getAttackBox();
            // Between 0 and stats[15] projectiles, assuming randomInt(n) ranges 0..n-1.
            int count = TrigUtil.randomInt(stats[15] + 1);
            Actor target = findTarget();
            if (target != null) {
                short ox = target.props[8];
                short oy = target.props[9];
                int x = 0;
                int y = 0;
                int i = count;
                while (--i >= 0) {
                    // Each projectile starts on the side of the attack box facing the target: at a
                    // corner when the target is diagonal to the box, otherwise at a random point
                    // along that side. A target within the box's x-range that is not below it uses
                    // the top edge.
                    if (ox > bounds[2]) {
                        if (oy > bounds[3]) {
                            x = bounds[2];
                            y = bounds[3];
                        } else if (oy < bounds[1]) {
                            x = bounds[2];
                            y = bounds[1];
                        } else {
                            x = bounds[2];
                            y = bounds[1] + TrigUtil.randomInt(bounds[3] - bounds[1]);
                        }
                    } else if (ox < bounds[0]) {
                        if (oy > bounds[3]) {
                            x = bounds[0];
                            y = bounds[3];
                        } else if (oy < bounds[1]) {
                            x = bounds[0];
                            y = bounds[1];
                        } else {
                            x = bounds[0];
                            y = bounds[1] + TrigUtil.randomInt(bounds[3] - bounds[1]);
                        }
                    } else if (oy > bounds[3]) {
                        x = bounds[0] + TrigUtil.randomInt(bounds[2] - bounds[0]);
                        y = bounds[3];
                    } else {
                        x = bounds[0] + TrigUtil.randomInt(bounds[2] - bounds[0]);
                        y = bounds[1];
                    }
                    // Projectile kind follows the allegiance: 21 for enemies, 25 for allies, 29
                    // otherwise.
                    Effects.launch(x, y, stats[12], ox, oy, isEnemy() ? 21 : isAlly() ? 25 : 29, stats[13]);
                }
            }
            // The cooldown reloads even when no target was found, so updateIdle waits about
            // stats[14] even ticks before it tries again.
            timers[0] = stats[14];
            setState((short) 0);
        }
    }
   
    public final void checkReleased() {
        if (stats[4] == 0 && isAnimDone()) {
            clearFlag(16);
            clearFlag(8);
        }
    }
   
    public final void spawnWave() {
        stateTicks++;
        // Bit 8 adds one direct hit on overlapping targets on the wave's first tick.
        if (stateTicks == 1 && (stats[7] & 8) == 8) {
            attackTargets();
        }
        if (stats[3] != -1) {
            // Each triple spawns once, when stateTicks reaches its start tick, at a random point
            // in the bounds. For example, row 3 spawns two effects at tick 0, one at tick 4 and
            // one at tick 5.
            byte[] pattern = waveTable[stats[3]];
            for (int i = 0; i < pattern.length; i += 3) {
                if (stateTicks >= pattern[i + 1] && !spawned.contains(String.valueOf(i))) {
                    short[] bounds = getBounds();
                    int px = bounds[0] + TrigUtil.randomInt(bounds[2] - bounds[0]);
                    int py = bounds[1] + TrigUtil.randomInt(bounds[3] - bounds[1]);
                    addEffect((short) Monster.spawnType, (short) pattern[i + 0], px, py, 0, 0, true, pattern[i + 2], 100);
                    spawned.addElement(String.valueOf(i));
                }
            }
            // Once every triple has fired (4 of them for a 12-byte row), the record is cleared for
            // the next wave.
            if (spawned.size() >= pattern.length / 3) {
                spawned.removeAllElements();
                setState((short) 5);
            }
        } else {
            setState((short) 5);
        }
    }
   
    public final boolean isActive() {
        // Bit 2 of stats[7], set when props[22] is 0, is required on top of Actor's own check.
        if (super.isActive() && (stats[7] & 2) == 2) {
            return true;
        } else {
            return false;
        }
    }
   
    public final boolean takeDamage(int x, int y, int type, int amount) {
        if (!isActive()) {
            return false;
        }
        // Flags 64 and 256 start the 30-update hit timer that update counts down.
        if (hasFlag(64) || hasFlag(256)) {
            hitTimer = 30;
        }
        addHealth(-amount);
        if (stats[0] <= 0) {
            if ((stats[7] & 32) == 32) {
                stats[2] = 0;
            }
            // stats[3] also indexes waveTable, so shakeTable must have a row per wave row.
            if (stats[3] >= 0) {
                GameCanvas.setShake(shakeTable[stats[3]][0], shakeTable[stats[3]][1]);
            }
            setState((short) 4);
            // Called after setState(4), which may rebuild the hit box.
            offsetBounds();
        }
        return true;
    }

    public final void paint(Graphics g, int ox, int oy) {
        super.paint(g, ox, oy);
        drawEffects(g, ox, oy, 100);
        if (isActive()) {
            // stats[24] values 0 to 2 draw an allegiance marker: sprite 89 for enemies or flag
            // 256, and sprite 88 for allies or flag 64.
            if (this.stats[24] == 0 || this.stats[24] == 1 || this.stats[24] == 2) {
                if (isEnemy() || hasFlag(256)) {
                    GameCanvas.drawSpriteEffect(g, 89, ox, oy);
                } else if (isAlly() || hasFlag(64)) {
                    GameCanvas.drawSpriteEffect(g, 88, ox, oy);
                }
            }
            drawBar(g, ox, oy);
        }
        drawShadow(g, ox, oy);
    }
   
    /**
     * Enemies strike the fighters and the listA entities. Allies strike the listC entities. Any
     * other monster strikes visible actors that are not of kind 1 (excluding itself) and then the
     * fighters. hit keeps only the latest applyToTarget result.
     */
    private boolean attackTargets() {
        boolean hit = false;
        short[] mBnd = getAttackBox();
        if (isEnemy()) {
            for (int i = 0; i < GameCanvas.fighters.length; i++) {
                hit = applyToTarget(GameCanvas.fighters[i], mBnd);
            }
            int i = GameCanvas.countA;
            while (--i >= 0) {
                hit = applyToTarget(GameCanvas.entities[GameCanvas.listA[i]], mBnd);
            }
        } else if (isAlly()) {
            int i = GameCanvas.countC;
            while (--i >= 0) {
                hit = applyToTarget(GameCanvas.entities[GameCanvas.listC[i]], mBnd);
            }
        } else {
            int i = GameCanvas.visibleCount;
            while (--i >= 0) {
                Actor host;
                if ((host = GameCanvas.entities[GameCanvas.visibleIds[i]]) != null && host != this && !Actor.isKind(host, 1)) {
                    hit = applyToTarget(host, mBnd);
                }
            }
            i = GameCanvas.fighters.length;
            while (--i >= 0) {
                if (GameCanvas.fighters[i] == null) {
                    continue;
                }
                hit = applyToTarget(GameCanvas.fighters[i], mBnd);
            }
        }
        return hit;
    }

    private boolean applyToTarget(Actor other, short[] mBnd) {
        if (other == null || !other.isActive()) {
            return false;
        }
        if (!TrigUtil.boxesOverlap(mBnd, other.getBounds())) {
            return false;
        }
        int slot = 0;
        // Uses the monster's position, type 1 and the same stats[13] amount that its projectiles
        // carry.
        other.takeDamage(props[8], props[9], 1, stats[13]);
        return true;
    }

    public final boolean isPlayerInRange() {
        Actor target = findTarget();
        short[] bounds = getAttackBox();
        if (target == null) {
            return false;
        }
        // The cone starts at the attack box centre, with facing from props[14] and limits from
        // stats[10] and stats[11].
        if (!TrigUtil.isInCone(Actor.toAngle(props[14], 8), (bounds[0] + bounds[2]) >> 1, (bounds[1] + bounds[3]) >> 1, stats[10], stats[11], target.props[8], target.props[9])) {
            return false;
        }
        return true;
    }
    /**
     * Repeats the static initializer, so the tables and spawnType can be rebuilt after
     * staticSuperCleaningRoutine, which resets only spawnType.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("u");
        Monster.spawnType = GameCanvas.itemTypes[20];
        byte[] patterns = {13, 11, 12};
        shakeTable = new short[][]{{1, 200}, {2, 200}, {2, 200}, {3, 300}, {5, 500}, {8, 800}};
        waveTable = new byte[][]{{57, 0, 1}, {58, 0, 1}, {8, 0, 1, 58, 0, 1}, {8, 0, 1, 8, 4, 1, 58, 0, 1, 58, 5, 1}, {8, 0, 1, 8, 2, 1, 59, 0, 1}, {8, 0, 1, 8, 2, 1, 59, 0, 1, 59, 3, 1}};
    }
    public static void staticSuperCleaningRoutine() {
        Monster.spawnType = (byte) 0;
    }
}
