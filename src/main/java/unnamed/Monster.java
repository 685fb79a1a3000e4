package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Actor whose behaviour is chosen by attrs[3]; props holds a copy of its configuration plus a bit
 * set in props[7].
 */
public final class Monster extends Actor {
    private int[] timers = new int[4];
    public static byte spawnType;
    public static short[][] scoreTable;
    public static byte[][] waveTable;
    public Vector spawned = new Vector();

    static {
        CalraRel.classLoaded("u");
        Monster.spawnType = GameCanvas.typeIds[20];
        // patterns is never read.
        byte[] patterns = {13, 11, 12};
        scoreTable = new short[][]{{1, 200}, {2, 200}, {2, 200}, {3, 300}, {5, 500}, {8, 800}};
        // Each waveTable row is triples of spawn subtype, start tick and one more spawn argument;
        // row length must be a multiple of 3.
        waveTable = new byte[][]{{57, 0, 1}, {58, 0, 1}, {8, 0, 1, 58, 0, 1}, {8, 0, 1, 8, 4, 1, 58, 0, 1, 58, 5, 1}, {8, 0, 1, 8, 2, 1, 59, 0, 1}, {8, 0, 1, 8, 2, 1, 59, 0, 1, 59, 3, 1}};
    }
   
    public final void initState() {
        int start = 0;
        // props[0] and props[1] both start at attrs[16]; takeDamage tests props[0] for death.
        props = new short[26];
        props[start + 1] = props[start] = attrs[16];
        props[start + 2] = attrs[17];
        props[start + 3] = attrs[18];
        props[start + 4] = attrs[19];
        props[start + 6] = attrs[21];
        // props[7] bits: 1 ranged attack set, 2 active, 4 attrs[32] or attrs[33] set, 8 wave
        // attack, 16 proximity effect, 32 attrs[17] non-zero, 64 remove after effect.
        if (attrs[28] != -1) {
            props[start + 7] |= 1;
        }
        if (attrs[22] == 0) {
            props[start + 7] |= 2;
        }
        if (attrs[32] != -1 || attrs[33] != -1) {
            props[start + 7] |= 4;
        }
        if (attrs[23] == 0) {
            props[start + 7] |= 8;
        }
        if (attrs[37] != 0) {
            props[start + 7] |= 16;
        }
        if (attrs[17] != 0) {
            props[start + 7] |= 32;
        }
        if (attrs[38] == 1) {
            props[start + 7] |= 64;
        }
        props[start + 8] = attrs[24];
        props[start + 9] = attrs[25];
        props[start + 10] = attrs[26];
        props[start + 11] = attrs[27];
        props[start + 12] = attrs[28];
        props[start + 13] = attrs[29];
        props[start + 14] = attrs[30];
        props[start + 15] = attrs[31];
        props[start + 16] = attrs[32];
        props[start + 17] = attrs[33];
        props[start + 18] = attrs[34];
        props[start + 19] = attrs[35];
        props[start + 20] = attrs[36];
        props[start + 21] = attrs[37];
        props[start + 22] = attrs[38];
        props[start + 23] = attrs[39];
        props[start + 24] = attrs[20];
        props[start + 25] = attrs[40];
        onStateChange((short) 0);
        initAnimation();
        setPriority(2);
    }
   
    public final void chooseState() {
        if (attrs[3] == 4 || attrs[3] == 5) {
            super.setAnimation((short) 1);
        } else {
            super.setAnimation((short) 0);
        }
    }
   
    /**
     * Entering state 4 counts this entity in GameCanvas and lowers its priority from 2 to 1.
     */
    public final void onStateChange(short nextState) {
        super.onStateChange(nextState);
        if (nextState == 4) {
            GameCanvas.countEntity(this);
            setPriority(1);
        }
    }
   
    public final void offsetBounds() {
        short[] bounds = getHitBox();
        int off = 0;
        // Shifts the box by the actor position on both corners, keeping width and height.
        bounds[off] -= attrs[8];
        bounds[off + 1] -= attrs[9];
        bounds[off + 2] -= attrs[8];
        bounds[off + 3] -= attrs[9];
        setHitBox(bounds);
    }
   
    public final boolean update() {
        super.tickCount++;
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        if (isRemoved()) {
            return false;
        }
        // Cases match attrs[3], not props; codes with no case do nothing each tick.
        switch (attrs[3]) {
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
        // The cooldown only runs on even ticks, so props[14] measures roughly half as many update
        // calls.
        if ((tickCount & 1) == 0 && (props[7] & 1) == 1) {
            timers[0]--;
            if (props[12] != -1 && timers[0] <= 0 && isPlayerInRange()) {
                onStateChange((short) 2);
            }
        }
        // Manhattan distance under two tiles, e.g. tileSize 16 needs a distance below 32.
        if ((props[7] & 16) == 16 && Math.abs(attrs[8] - GameCanvas.player.attrs[8]) + Math.abs(attrs[9] - GameCanvas.player.attrs[9]) < (TileMap.tileSize << 1)) {
            switch (props[21]) {
                default:
                    break;
                case 1:
                    GameCanvas.player.addHealth((int) props[23]);
                    break;
                case 2:
                    GameCanvas.addScore((int) props[23]);
                    break;
            }
            // Without bit 64 the effect repeats on every update while the player stays close.
            if ((props[7] & 64) == 64) {
                setFlag(1024);
                onStateChange((short) 5);
            }
        }
    }
   
    public final void spawnProjectiles() {
        stateTicks++;
        // All work happens on the first tick of the state, then it returns to state 0 at once.
        if (stateTicks == 1) {
            short[] bounds = getAttackBox();
            // Between 0 and props[15] projectiles, assuming randomInt(n) ranges 0..n-1.
            int count = TrigUtil.randomInt(props[15] + 1);
            Actor target = findTarget();
            if (target != null) {
                short ox = target.attrs[8];
                short oy = target.attrs[9];
                int x = 0;
                int y = 0;
                int i = count;
                while (--i >= 0) {
                    // Each projectile starts on the attack box edge facing the target; on the
                    // sides the coordinate along the edge is random.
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
                    // Projectile kind follows the allegiance: 21 friendly, 25 hostile, 29
                    // otherwise.
                    Effects.spawnProjectile(x, y, props[12], ox, oy, isFriendly() ? 21 : isHostile() ? 25 : 29, props[13]);
                }
            }
            timers[0] = props[14];
            onStateChange((short) 0);
        }
    }
   
    public final void checkReleased() {
        if (props[4] == 0 && isAnimationDone()) {
            clearFlag(16);
            clearFlag(8);
        }
    }
   
    public final void spawnWave() {
        stateTicks++;
        if (stateTicks == 1 && (props[7] & 8) == 8) {
            attackTargets();
        }
        if (props[3] != -1) {
            byte[] pattern = waveTable[props[3]];
            for (int i = 0; i < pattern.length; i += 3) {
                // spawned records triple offsets as strings so each entry spawns once per wave,
                // once its start tick is reached.
                if (stateTicks >= pattern[i + 1] && !spawned.contains(String.valueOf(i))) {
                    short[] bounds = getHitBox();
                    int px = bounds[0] + TrigUtil.randomInt(bounds[2] - bounds[0]);
                    int py = bounds[1] + TrigUtil.randomInt(bounds[3] - bounds[1]);
                    spawn((short) Monster.spawnType, (short) pattern[i + 0], px, py, 0, 0, true, pattern[i + 2], 100);
                    spawned.addElement(String.valueOf(i));
                }
            }
            // The wave ends once every triple has spawned; clearing spawned lets the next wave
            // reuse the row.
            if (spawned.size() >= pattern.length / 3) {
                spawned.removeAllElements();
                onStateChange((short) 5);
            }
        } else {
            onStateChange((short) 5);
        }
    }
   
    public final boolean isActive() {
        if (super.isActive() && (props[7] & 2) == 2) {
            return true;
        } else {
            return false;
        }
    }
   
    public final boolean takeDamage(int dmgType, int dmgId, int dmgA, int dmgB) {
        if (!isActive()) {
            return false;
        }
        // Flags 64 or 256 make damage show a 30-tick hurt timer; damage is taken either way.
        if (hasFlag(64) || hasFlag(256)) {
            hurtTimer = 30;
        }
        addHealth(-dmgB);
        if (props[0] <= 0) {
            if ((props[7] & 32) == 32) {
                props[2] = 0;
            }
            // props[3] also indexes waveTable, so scoreTable must have a row per wave row.
            if (props[3] >= 0) {
                GameCanvas.setShake(scoreTable[props[3]][0], scoreTable[props[3]][1]);
            }
            onStateChange((short) 4);
            // Called after onStateChange(4), which may rebuild the hit box.
            offsetBounds();
        }
        return true;
    }

    public final void paint(Graphics g, int ox, int oy) {
        super.paint(g, ox, oy);
        paintSprite(g, ox, oy, 100);
        if (isActive()) {
            if (this.props[24] == 0 || this.props[24] == 1 || this.props[24] == 2) {
                if (isFriendly() || hasFlag(256)) {
                    GameCanvas.drawIcon(g, 89, ox, oy);
                } else if (isHostile() || hasFlag(64)) {
                    GameCanvas.drawIcon(g, 88, ox, oy);
                }
            }
            paintOverlay(g, ox, oy);
        }
        paintEffects(g, ox, oy);
    }
   
    private boolean attackTargets() {
        boolean hit = false;
        short[] mBnd = getAttackBox();
        if (isFriendly()) {
            for (int i = 0; i < GameCanvas.heroes.length; i++) {
                // hit keeps only the last target's result, not whether any target was hit.
                hit = applyToTarget(GameCanvas.heroes[i], mBnd);
            }
            int i = GameCanvas.allyCount;
            while (--i >= 0) {
                hit = applyToTarget(GameCanvas.actors[GameCanvas.allyIndices[i]], mBnd);
            }
        } else if (isHostile()) {
            int i = GameCanvas.enemyCount;
            while (--i >= 0) {
                hit = applyToTarget(GameCanvas.actors[GameCanvas.enemyIndices[i]], mBnd);
            }
        } else {
            int i = GameCanvas.activeCount;
            while (--i >= 0) {
                Actor host;
                // Skips itself, empty slots and actors of kind 1.
                if ((host = GameCanvas.actors[GameCanvas.activeIndices[i]]) != null && host != this && !Actor.isOfKind(host, 1)) {
                    hit = applyToTarget(host, mBnd);
                }
            }
            i = GameCanvas.heroes.length;
            while (--i >= 0) {
                if (GameCanvas.heroes[i] == null) {
                    continue;
                }
                hit = applyToTarget(GameCanvas.heroes[i], mBnd);
            }
        }
        return hit;
    }

    private boolean applyToTarget(Actor other, short[] mBnd) {
        if (other == null || !other.isActive()) {
            return false;
        }
        if (!TrigUtil.boxesOverlap(mBnd, other.getHitBox())) {
            return false;
        }
        int slot = 0;
        other.takeDamage(attrs[8], attrs[9], 1, props[13]);
        return true;
    }

    public final boolean isPlayerInRange() {
        Actor target = findTarget();
        short[] bounds = getAttackBox();
        if (target == null) {
            return false;
        }
        // The cone starts at the attack box centre, with facing from attrs[14] and limits from
        // props[10] and props[11].
        if (!TrigUtil.isInCone(Actor.toAngle(attrs[14], 8), (bounds[0] + bounds[2]) >> 1, (bounds[1] + bounds[3]) >> 1, props[10], props[11], target.attrs[8], target.attrs[9])) {
            return false;
        }
        return true;
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("u");
        Monster.spawnType = GameCanvas.typeIds[20];
        byte[] patterns = {13, 11, 12};
        scoreTable = new short[][]{{1, 200}, {2, 200}, {2, 200}, {3, 300}, {5, 500}, {8, 800}};
        waveTable = new byte[][]{{57, 0, 1}, {58, 0, 1}, {8, 0, 1, 58, 0, 1}, {8, 0, 1, 8, 4, 1, 58, 0, 1, 58, 5, 1}, {8, 0, 1, 8, 2, 1, 59, 0, 1}, {8, 0, 1, 8, 2, 1, 59, 0, 1, 59, 3, 1}};
    }
    public static void staticSuperCleaningRoutine() {
        Monster.spawnType = (byte) 0;
    }
}
