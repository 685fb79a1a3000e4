package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Static pool of flying shots. Weapon type 0 = tank shell, 1 = machine-gun bullet (both hit the
 * first active actor of the other side they enter, else burst at the target point), 2 = bomb
 * (lands on the target point and hurts every active opposing actor within 16 px). Side 25 =
 * fired by the player's side, 21 = by enemies, 29 = neutral.
 */
public final class Effects {
    /**
     * At most 32 shots fly at once; launch drops a shot when every slot is taken.
     */
    private static final int MAX_SHOTS = 32;
    /**
     * At most 16 impact animations; when all are live, addImpact overwrites them round-robin.
     */
    private static final int MAX_IMPACTS = 16;
    /**
     * Bomb splash radius in pixels, measured from the landing point to the nearest edge of an
     * actor's box.
     */
    private static final int SPLASH = 16;

    /** Weapon type of each slot, -1 = free. Positions are world pixels << 8. */
    private static byte[] type;
    private static byte[] side;
    private static short[] damage;
    private static int[] posX, posY, stepX, stepY;
    private static short[] stepsLeft;
    private static short[] startX, startY, targetX, targetY;
    private static short[][] animState;

    private static Effect[] impacts;
    private static boolean[] impactLive;
    private static int nextImpact;

    static {
        CalraRel.classLoaded("g");
        init();
    }

    /**
     * Does what the static initializer does, rebuilding the pools after staticSuperCleaningRoutine
     * nulled them.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("g");
        init();
    }

    public static void staticSuperCleaningRoutine() {
        // Once type is null, every public method returns at once until init runs again.
        type = null;
        side = null;
        damage = null;
        posX = null;
        posY = null;
        stepX = null;
        stepY = null;
        stepsLeft = null;
        startX = null;
        startY = null;
        targetX = null;
        targetY = null;
        animState = null;
        impacts = null;
        impactLive = null;
        nextImpact = 0;
    }

    private static void init() {
        type = new byte[MAX_SHOTS];
        side = new byte[MAX_SHOTS];
        damage = new short[MAX_SHOTS];
        posX = new int[MAX_SHOTS];
        posY = new int[MAX_SHOTS];
        stepX = new int[MAX_SHOTS];
        stepY = new int[MAX_SHOTS];
        stepsLeft = new short[MAX_SHOTS];
        startX = new short[MAX_SHOTS];
        startY = new short[MAX_SHOTS];
        targetX = new short[MAX_SHOTS];
        targetY = new short[MAX_SHOTS];
        animState = new short[MAX_SHOTS][2];
        impacts = new Effect[MAX_IMPACTS];
        impactLive = new boolean[MAX_IMPACTS];
        nextImpact = 0;
        for (int i = 0; i < MAX_SHOTS; i++) {
            type[i] = -1;
        }
    }

    /** Clears all shots and impacts (scene switch). */
    public static void reset() {
        // Does nothing while the pools are released.
        if (type == null) {
            return;
        }
        for (int i = 0; i < MAX_SHOTS; i++) {
            type[i] = -1;
        }
        for (int i = 0; i < MAX_IMPACTS; i++) {
            impactLive[i] = false;
        }
    }

    /** Fires a shot of weapon type from x,y toward tx,ty; a full pool drops it. */
    public static void launch(int x, int y, int weapon, int tx, int ty, int from, int dmg) {
        if (type == null || weapon < 0) {
            return;
        }
        int slot = -1;
        for (int i = 0; i < MAX_SHOTS; i++) {
            if (type[i] < 0) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            return;
        }
        // Any weapon other than 1 or 2 flies as a shell. Negative weapons were already rejected
        // above.
        int kind = weapon == 1 || weapon == 2 ? weapon : 0;
        // Pixels per tick: bullet 8, bomb 4, shell 6.
        int speed = kind == 1 ? 8 : kind == 2 ? 4 : 6;
        int dx = tx - x;
        int dy = ty - y;
        // Rounded-up division gives the ticks of flight. A shell covering a distance of 50 takes
        // (50 + 5) / 6 = 9 ticks.
        int steps = (TrigUtil.sqrt(dx * dx + dy * dy) + speed - 1) / speed;
        // A shot aimed at its own start still flies one tick, and steps must not be 0 for the
        // divisions below.
        if (steps < 1) {
            steps = 1;
        }
        type[slot] = (byte) kind;
        side[slot] = (byte) from;
        damage[slot] = (short) dmg;
        posX[slot] = x << 8;
        posY[slot] = y << 8;
        // Per-tick step in pixels << 8. Rounding lost here is made up because the last tick snaps
        // to the target.
        stepX[slot] = (dx << 8) / steps;
        stepY[slot] = (dy << 8) / steps;
        stepsLeft[slot] = (short) steps;
        startX[slot] = (short) x;
        startY[slot] = (short) y;
        targetX[slot] = (short) tx;
        targetY[slot] = (short) ty;
        animState[slot][0] = 0;
        animState[slot][1] = 0;
    }

    /** Moves every shot one tick, resolving hits, target arrival and leaving the map. */
    public static void update() {
        if (type == null) {
            return;
        }
        Sprite fx = effectsSprite();
        for (int i = 0; i < MAX_SHOTS; i++) {
            if (type[i] < 0) {
                continue;
            }
            if (fx != null) {
                fx.advance(60 + type[i], animState[i]);
            }
            int oldX = posX[i];
            int oldY = posY[i];
            // On the tick stepsLeft reaches 0, the shot is placed exactly on the target instead of
            // taking one more step.
            boolean arrived = --stepsLeft[i] <= 0;
            int newX = arrived ? targetX[i] << 8 : oldX + stepX[i];
            int newY = arrived ? targetY[i] << 8 : oldY + stepY[i];
            posX[i] = newX;
            posY[i] = newY;
            // Bombs hit nothing in flight; they act only in explode.
            if (type[i] != 2) {
                // Two sub-steps per tick so a fast shot cannot jump over a thin hit box.
                for (int s = 1; s <= 2; s++) {
                    // s = 1 tests the midpoint of this tick's move and s = 2 the end point. The
                    // multiply comes before the halving to keep the fraction.
                    int px = (oldX + (newX - oldX) * s / 2) >> 8;
                    int py = (oldY + (newY - oldY) * s / 2) >> 8;
                    Actor hit = findHit(i, px, py);
                    if (hit != null) {
                        hit.takeDamage(px, py, 1, damage[i]);
                        addImpact(type[i] == 1 ? 59 : 57, px, py);
                        // Freeing the slot here makes the check below skip explode, so a hit shot
                        // leaves exactly one impact.
                        type[i] = -1;
                        break;
                    }
                }
                if (type[i] < 0) {
                    continue;
                }
            }
            int x = newX >> 8;
            int y = newY >> 8;
            // An arrived shot explodes even if its target lies off the map.
            if (arrived) {
                explode(i, x, y);
                type[i] = -1;
            } else if (TileMap.mapWidth > 0 && TileMap.mapHeight > 0
                    && (x < 0 || y < 0 || x >= TileMap.mapWidth || y >= TileMap.mapHeight)) {
                type[i] = -1;
            }
        }
    }

    /** Draws shots (animations 60-62 of the effects sprite) and impacts at world minus camera. */
    public static void draw(Graphics g, int camX, int camY) {
        if (type == null) {
            return;
        }
        Sprite fx = effectsSprite();
        if (fx == null) {
            return;
        }
        for (int i = 0; i < MAX_SHOTS; i++) {
            if (type[i] >= 0) {
                // Shots fired leftward are drawn mirrored.
                fx.drawFrame(g, 60 + type[i], animState[i][0], (posX[i] >> 8) - camX,
                        (posY[i] >> 8) - camY, targetX[i] < startX[i]);
            }
        }
        for (int i = 0; i < MAX_IMPACTS; i++) {
            if (impactLive[i]) {
                Effect e = impacts[i];
                // An impact whose animation is missing from the sheet is dropped. A true result
                // from renderFrame also frees the slot.
                if (e.animId >= fx.animationCount
                        || e.renderFrame(g, e.posX - camX, e.posY - camY, 0)) {
                    impactLive[i] = false;
                }
            }
        }
    }

    /** End of flight at the target point: shells and bullets burst, a bomb hurts all within 16 px. */
    private static void explode(int i, int x, int y) {
        if (type[i] == 2) {
            addImpact(57, x, y);
            for (int n = 0; n < targetSlots(); n++) {
                Actor a = GameCanvas.getEntity(n);
                if (a != null && isTarget(i, a)) {
                    short[] b = a.getBounds();
                    // Distance from the point to the box, 0 on each axis inside it. With a box
                    // spanning x 10..20 and x = 25, ox = 5.
                    int ox = x < b[0] ? b[0] - x : x > b[2] ? x - b[2] : 0;
                    int oy = y < b[1] ? b[1] - y : y > b[3] ? y - b[3] : 0;
                    // Comparing squares avoids a root: ox 5 and oy 12 give 169 <= 256, so the
                    // actor is hurt.
                    if (ox * ox + oy * oy <= SPLASH * SPLASH) {
                        a.takeDamage(x, y, 1, damage[i]);
                    }
                }
            }
            return;
        }
        // The last sub-step already tested the target point itself.
        addImpact(type[i] == 1 ? 59 : 57, x, y);
    }

    /** First opposing active actor whose body box holds x,y. */
    private static Actor findHit(int i, int x, int y) {
        for (int n = 0; n < targetSlots(); n++) {
            Actor a = GameCanvas.getEntity(n);
            if (a != null && isTarget(i, a)) {
                short[] b = a.getBounds();
                if (x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) {
                    // A neutral shot cannot tell its shooter, so it skips whoever holds its start.
                    if (side[i] == 29 && startX[i] >= b[0] && startX[i] <= b[2]
                            && startY[i] >= b[1] && startY[i] <= b[3]) {
                        continue;
                    }
                    return a;
                }
            }
        }
        return null;
    }

    /** Candidates for GameCanvas.getEntity: 0 is the player, 1.. the level's actors. */
    private static int targetSlots() {
        return GameCanvas.entities == null ? 0 : GameCanvas.entities.length;
    }

    private static boolean isTarget(int i, Actor a) {
        if (!a.isActive()) {
            return false;
        }
        switch (side[i]) {
        case 25:
            return a.isEnemy();
        case 21:
            // Enemy shots hit allies and the player.
            return a.isAlly() || a == GameCanvas.player;
        default:
            // Neutral shots, and any other side value, hit every active actor.
            return true;
        }
    }

    private static void addImpact(int anim, int x, int y) {
        Sprite fx = effectsSprite();
        if (fx == null || anim >= fx.animationCount) {
            return;
        }
        int slot = -1;
        for (int i = 0; i < MAX_IMPACTS; i++) {
            if (!impactLive[i]) {
                slot = i;
                break;
            }
        }
        // With every slot live, the slot at nextImpact is replaced and the cursor moves on. The
        // cursor only advances in this case.
        if (slot < 0) {
            slot = nextImpact;
            nextImpact = (nextImpact + 1) % MAX_IMPACTS;
        }
        short id = GameCanvas.itemTypes[20];
        // Effect objects are created once per slot and then reused through restart.
        if (impacts[slot] == null) {
            impacts[slot] = new Effect(id, (short) anim, x, y, 0, 0, false, 1, 0);
        } else {
            impacts[slot].restart(id, (short) anim, x, y, false, 1);
        }
        impactLive[slot] = true;
    }

    private static Sprite effectsSprite() {
        // itemTypes[20] holds the effects sprite's index into Actor.sprites. Any missing piece
        // gives null, and every caller must cope with that.
        if (Actor.sprites == null || GameCanvas.itemTypes == null || GameCanvas.itemTypes.length <= 20) {
            return null;
        }
        int id = GameCanvas.itemTypes[20];
        return id >= 0 && id < Actor.sprites.length ? Actor.sprites[id] : null;
    }
}
