package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Base of every entity. props is the level record (0 type, 1 entity index, 2 flag word, 3 state,
 * 4 priority, 5 script set, 6 sprite, 7 animation, 8/9 x/y, 10..13 body box relative to x/y,
 * 14/15 facing and wanted facing); stats holds the per-class values (0/1 hp and max hp, 2 speed
 * or state timer).
 */
public abstract class Actor {
	/**
	 * Indexed by props[6]. A null slot skips both animation and drawing.
	 */
	public static Sprite[] sprites;
	/** Actors still walking a script move that the script waits for. */
	public static int busyCount;
	/** Step of each facing 0..7: down, down-right, right, up-right, up, up-left, left, down-left. */
	private static final int[] DX = { 0, 1, 1, 1, 0, -1, -1, -1 };
	private static final int[] DY = { 1, 1, 0, -1, -1, -1, 0, 1 };

	public short[] props;
	public short[] stats;
	public short[] frameState = new short[2];
	public short[] hitBox = new short[4];
	public short[] muzzle;
	public int tickCount;
	public int frameCounter;
	public int stateTicks;
	public int hitTimer;
	public short homeX, homeY;

	public byte[][] conditions, actions;
	public byte[] currentScript;
	public int readPos;
	public short scriptCursor;
	public boolean scriptActive;

	private Vector effects = new Vector();
	private boolean animDone;
	private short walkX, walkY, walkDir;
	private boolean walkWaited;

	static {
		// Both the static block and staticClinitSuperClone record "a", so a setup rerun records
		// the class again.
		CalraRel.classLoaded("a");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("a");
	}

	public static void staticSuperCleaningRoutine() {
		// After this, sprites must be loaded again before any think or paint.
		sprites = null;
		busyCount = 0;
	}

	public abstract void initState();

	/** Picks the animation for the current state and facing through setAnim. */
	public abstract void chooseState();

	public abstract boolean update();

	public void loadAttributes(short[] record) {
		// props is the record itself and not a copy, so every write to props changes the caller's
		// array.
		props = record;
		System.arraycopy(props, 10, hitBox, 0, 4);
		// Scripts are bound before initState runs, so initState can rely on them.
		GameCanvas.bindScripts(this);
		homeX = props[8];
		homeY = props[9];
		initState();
	}

	/** Advances the animation and, while no script of this actor runs, steps its scripts. */
	public void think() {
		Sprite sprite = sprites[props[6]];
		if (sprite != null) {
			sprite.advance(props[7], frameState);
			// Both slots back at 0 after an advance are taken as a finished cycle. animDone stays
			// set until setAnim or initAnimation clears it.
			if (frameState[0] == 0 && frameState[1] == 0) {
				animDone = true;
			}
		}
		// Scripts step only in game state 4, and never while one is already running.
		if (conditions != null && !scriptActive && GameCanvas.state == 4) {
			GameCanvas.stepScript(this);
		}
	}

	// ------------------------------------------------------------------ flags and kinds

	public final boolean hasFlag(int f) {
		return (props[2] & f) != 0;
	}

	public final void setFlag(int f) {
		props[2] |= f;
	}

	public final void clearFlag(int f) {
		props[2] &= ~f;
	}

	public static boolean isKind(Actor a, int mask) {
		return (GameCanvas.attrFlags[a.props[0]] & mask) != 0;
	}

	public boolean isAlly() {
		return hasFlag(32 | 64);
	}

	public boolean isEnemy() {
		return hasFlag(128 | 256);
	}

	/** Can be targeted or damaged: present, not finished and not dying. */
	public boolean isActive() {
		// Flag 16 marks presence and deactivate sets 1024. States 4 and 5 also count as inactive.
		return hasFlag(16) && !hasFlag(1024) && props[3] != 4 && props[3] != 5;
	}

	/** No longer updated, so the rest of update is skipped. */
	public boolean isDead() {
		return !hasFlag(8);
	}

	/** The current animation has played through since it was set. */
	public boolean isAnimDone() {
		return animDone;
	}

	/** Whether this actor stops others moving into its cell; infantry (kind 2) and zones don't. */
	public boolean isSolid() {
		return isActive() && !isKind(this, 1 | 2);
	}

	public final void deactivate() {
		setFlag(1024);
	}

	// ------------------------------------------------------------------ state and animation

	public void setState(short s) {
		props[3] = s;
		// Also restarts the animation when s equals the current state.
		stateTicks = 0;
		initAnimation();
	}

	public final void setAnim(int anim) {
		// The same animation keeps playing; only a change of animation restarts it.
		if (props[7] != anim) {
			props[7] = (short) anim;
			frameState[0] = frameState[1] = 0;
			animDone = false;
		}
		System.arraycopy(props, 10, hitBox, 0, 4);
	}

	public final void initAnimation() {
		frameState[0] = frameState[1] = 0;
		animDone = false;
		chooseState();
	}

	public final void setPriority(int p) {
		props[4] = (short) p;
	}

	// ------------------------------------------------------------------ movement

	public final void setPosition(int x, int y) {
		props[8] = (short) x;
		props[9] = (short) y;
	}

	public final void setDirection(short d) {
		// Sets both the facing and the wanted facing.
		props[14] = props[15] = d;
	}

	/** Moves stats[2] pixels (the current speed) toward facing dir unless the way is blocked. */
	public final void move(int dir) {
		step(dir, stats[2]);
	}

	private void step(int dir, int speed) {
		if (speed <= 0) {
			return;
		}
		// dir & 7 wraps any facing. For example, 7 + 2 gives 9, which steps like 1.
		int x = props[8] + DX[dir & 7] * speed;
		int y = props[9] + DY[dir & 7] * speed;
		if (!isBlocked(x, y, props[8], props[9])) {
			setPosition(x, y);
		}
	}

	/** Outside the map, or a cell other than the old one that holds a solid actor. */
	public boolean isBlocked(int x, int y, int oldX, int oldY) {
		if (x < 0 || y < 0 || x >= TileMap.mapWidth || y >= TileMap.mapHeight) {
			return true;
		}
		// A move inside the old tile is never blocked, so actors sharing a tile can separate. With
		// tiles 16 wide, x from 17 to 30 stays in tile 1.
		if (x / TileMap.tileWidth == oldX / TileMap.tileWidth
				&& y / TileMap.tileHeight == oldY / TileMap.tileHeight) {
			return false;
		}
		short[] ids = TileMap.entitiesAt(x, y);
		// entitiesAt may return null for an empty cell.
		for (int i = 0; ids != null && i < ids.length; i++) {
			Actor a = GameCanvas.getEntity(ids[i]);
			if (a != null && a != this && a.isSolid()) {
				return true;
			}
		}
		return false;
	}

	/** The script's walk: state 6 steps toward x,y, then faces finalDir and goes idle. */
	public final void moveTo(short x, short y, short finalDir, boolean wait) {
		walkX = x;
		walkY = y;
		walkDir = finalDir;
		walkWaited = wait;
		setFlag(2048);
		if (wait) {
			// Only a waited walk counts in busyCount, and arrival takes it back off.
			busyCount++;
		}
		setState((short) 6);
	}

	/** The state-6 step of a script walk. */
	public void updateScriptWalk() {
		int dx = walkX - props[8];
		int dy = walkY - props[9];
		// Within 2 pixels on both axes the walk snaps to x,y, which is the size of one step.
		if (Math.abs(dx) <= 2 && Math.abs(dy) <= 2) {
			setPosition(walkX, walkY);
			setDirection(walkDir);
			clearFlag(2048);
			if (walkWaited) {
				busyCount--;
				walkWaited = false;
			}
			setState((short) 0);
			return;
		}
		// Only the wanted facing turns while walking; the facing itself is set on arrival.
		props[15] = directionTo(dx, dy, 8);
		int oldX = props[8], oldY = props[9];
		step(props[15], 2);
		if (oldX == props[8] && oldY == props[9]) {
			// blocked: go round by the side step
			step(props[15] + 2, 2);
		}
	}

	public final void updateMoving() {
		// The speed drops by one each tick before moving. For example, stats[2] of 3 moves 2, then
		// 1, then 0 pixels, then goes idle.
		if (stats[2] > 0) {
			stats[2]--;
			move(props[14]);
		} else {
			setState((short) 0);
		}
	}

	public final void updateStunned() {
		// Counts down past zero, so stats[2] of 2 goes idle on the third tick.
		if (--stats[2] < 0) {
			setState((short) 0);
		}
	}

	/** The nearest active actor of the other side; the player for neutral actors. */
	public final Actor findTarget() {
		if (!isEnemy() && !isAlly()) {
			return GameCanvas.player != null && GameCanvas.player.isActive() ? GameCanvas.player : null;
		}
		Actor best = null;
		int bestDist = Integer.MAX_VALUE;
		// Enemies search listA and then fighters; allies search listC only.
		int count = isEnemy() ? GameCanvas.countA + GameCanvas.fighters.length : GameCanvas.countC;
		for (int i = 0; i < count; i++) {
			Actor a;
			if (isAlly()) {
				a = GameCanvas.entities[GameCanvas.listC[i]];
			} else if (i < GameCanvas.countA) {
				a = GameCanvas.entities[GameCanvas.listA[i]];
			} else {
				a = GameCanvas.fighters[i - GameCanvas.countA];
			}
			if (a != null && a != this && a.isActive()) {
				// Manhattan distance. On a tie the earlier entry stays.
				int d = Math.abs(a.props[8] - props[8]) + Math.abs(a.props[9] - props[9]);
				if (d < bestDist) {
					bestDist = d;
					best = a;
				}
			}
		}
		return best;
	}

	public final short angleToward(Actor t) {
		return directionTo(t.props[8] - props[8], t.props[9] - props[9], 8);
	}

	/** Direction index 0..n-1 (0 down, n/4 right) to a TrigUtil angle (0 = +x, 64 = +y). */
	public static short toAngle(short dir, int n) {
		// Example with n of 8: dir 2 (right) gives 0, dir 0 (down) gives 64 and dir 4 (up) gives
		// 192.
		return (short) ((64 - dir * 256 / n) & 255);
	}

	/** The direction index 0..n-1 nearest to the vector dx,dy. */
	public static short directionTo(int dx, int dy, int n) {
		int angle = TrigUtil.atan2(dx, dy);
		// The +512 keeps the numerator positive for angles above 64, and the +128 rounds to the
		// nearest index. Example with n of 8 and angle 0: (576 * 8 + 128) / 256 = 18, and 18 % 8 =
		// 2 (right).
		return (short) (((64 - angle + 512) * n + 128) / 256 % n);
	}

	/** The opposite of a facing 0..7. */
	public static int oppositeDir(short dir) {
		return (dir + 4) & 7;
	}

	/** Where a shot leaves: half a tile out from x,y along facing frame. */
	public static short[] muzzlePoint(short sprite, short anim, short frame, short x, short y) {
		// sprite and anim are not read. Half the tile width is used on both axes.
		int reach = TileMap.tileWidth >> 1;
		return new short[] { (short) (x + DX[frame & 7] * reach), (short) (y + DY[frame & 7] * reach) };
	}

	// ------------------------------------------------------------------ boxes

	/** The body box in world coordinates. */
	public final short[] getBounds() {
		return new short[] { (short) (props[8] + hitBox[0]), (short) (props[9] + hitBox[1]),
				(short) (props[8] + hitBox[2]), (short) (props[9] + hitBox[3]) };
	}

	/** The reach in front: the body box moved half its size toward the facing. */
	public final short[] getAttackBox() {
		short[] box = getBounds();
		int d = props[14] & 7;
		// Example: a 16-wide body facing right (2) is shifted 8 pixels right. Diagonal facings
		// shift on both axes.
		TrigUtil.shiftBox(box, DX[d] * ((hitBox[2] - hitBox[0]) >> 1), DY[d] * ((hitBox[3] - hitBox[1]) >> 1));
		return box;
	}

	public final void setHitBox(short[] rel) {
		System.arraycopy(rel, 0, hitBox, 0, 4);
		// Also written to props, because setAnim copies props[10..13] back into hitBox on every
		// call.
		System.arraycopy(rel, 0, props, 10, 4);
	}

	// ------------------------------------------------------------------ combat

	public boolean takeDamage(int x, int y, int type, int amount) {
		return false;
	}

	public final void addHealth(int d) {
		// Capped at the max. A negative d is not floored at 0.
		stats[0] = (short) Math.min(stats[0] + d, stats[1]);
	}

	// ------------------------------------------------------------------ drawing

	public void paint(Graphics g, int x, int y) {
		Sprite sprite = sprites[props[6]];
		if (sprite != null) {
			sprite.drawFrame(g, props[7], frameState[0], x, y, false);
		}
	}

	public final int addEffect(short sprite, short anim, int x, int y, int offX, int offY, boolean world, byte loops,
			int pass) {
		effects.addElement(new Effect(sprite, anim, x, y, offX, offY, world, loops, pass));
		// The index is the position at add time. drawEffects removes finished entries, which
		// shifts the later ones.
		return effects.size() - 1;
	}

	public final void drawEffects(Graphics g, int x, int y, int pass) {
		// Walks backwards so that removing an entry does not skip the next one.
		for (int i = effects.size() - 1; i >= 0; i--) {
			if (((Effect) effects.elementAt(i)).renderFrame(g, x, y, pass)) {
				effects.removeElementAt(i);
			}
		}
	}

	/** A small health bar above the body box. */
	public final void drawBar(Graphics g, int x, int y) {
		if (stats == null || stats[1] <= 0) {
			return;
		}
		int top = y + hitBox[1] - 4;
		g.setColor(0x400000);
		g.fillRect(x - 6, top, 12, 2);
		g.setColor(hitTimer > 0 ? 0xffff00 : 0x00e000);
		// Example: 30 of 60 hp fills 6 of the 12 pixels. Hp below 0 draws an empty bar.
		g.fillRect(x - 6, top, 12 * Math.max(stats[0], 0) / stats[1], 2);
	}

	/** A ground shadow along the bottom edge of the body box. */
	public final void drawShadow(Graphics g, int x, int y) {
		g.setColor(0x202020);
		g.drawLine(x + hitBox[0] + 1, y + hitBox[3] + 1, x + hitBox[2] - 1, y + hitBox[3] + 1);
	}
}
