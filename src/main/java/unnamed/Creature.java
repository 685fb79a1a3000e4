/*
 * Drives one enemy creature as a small state machine keyed on props[3], with a second copy of the
 * static setup for TrigUtil-style trig and random helpers. initState copies props into stats and
 * enters state 0, and update then runs one handler per tick: seeking and turning in 0, a one-tick
 * attack in 2, knockback in 3, timed effect waves in 4, and knockback finishing in 5. takeDamage
 * is the way in from outside, setting knockback, entering state 3 or 4. The handlers share
 * stats[2] as the remaining knockback steps, target between seeking and striking, and props[14] as
 * the facing in 8 steps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class Creature extends Actor {
  /**
   * Rows are states and columns are the eight facings; rows 1 and 6 are empty, so only states 0
   * and 2 to 5 can be looked up.
   */
  private static byte[][] frameTable;
  /**
   * Ticks left before seekTarget may roll for another attack; set from stats[14] after each
   * strike.
   */
  private int cooldown;
  /**
   * Chosen in seekTarget and read in strike, which clears it afterwards.
   */
  public Actor target;
  /**
   * Holds wave-entry indices as strings so each entry of the current wave fires once.
   */
  public Vector spawned = new Vector();
  /**
   * Facing 0..7 pointing away from the last heavy hit; move uses it each knockback step.
   */
  public int knockbackDir = 0;
  /**
   * Knockback steps from the last heavy hit, 1, 2, 3 or 7 by damage size.
   */
  public short power = 3;
  /**
   * Counts calls to stepDirection since the last one-step turn.
   */
  public int moveTimer = 0;

  static {
    CalraRel.classLoaded("q");
    // indexed by state and direction
    frameTable =
        new byte[][] {
          {0, 0, 0, 0, 0, 0, 0, 0},
          new byte[0],
          {1, 1, 1, 1, 1, 1, 1, 1},
          {0, 0, 0, 0, 0, 0, 0, 0},
          {3, 3, 3, 3, 3, 3, 3, 3},
          {3, 3, 3, 3, 3, 3, 3, 3},
          new byte[0]
        };
  }

  public final void initState() {
    // Fresh stats each reset; stats[0] and stats[1] both start at the hp value from props.
    this.stats = new short[18];
    this.stats[0] = this.stats[1] = this.props[16]; // hp
    // stats[2] is not set, so a fresh creature has no knockback pending.
    this.stats[3] = this.props[17];
    this.stats[4] = this.props[18];
    this.stats[6] = this.props[19];
    this.stats[8] = this.props[20];
    this.stats[9] = this.props[21];
    this.stats[12] = this.props[22]; // attack type
    this.stats[13] = this.props[23];
    this.stats[14] = this.props[24];
    this.stats[15] = this.props[25]; // turn speed
    this.stats[16] = this.props[26]; // aggro
    this.stats[17] = this.props[27];
    this.setState((short) 0);
    this.initAnimation();
  }

  /**
   * Picks the frame for the current state and facing; states 1 and 6 have empty rows.
   */
  public final void chooseState() {
    // props[14] is the current direction, 0..7.
    super.setAnim(frameTable[this.props[3]][this.props[14]]);
  }

  /**
   * Entering state 4 also reports this creature to GameCanvas.countEntity.
   */
  public final void setState(short newstate) {
    super.setState(newstate);
    if (newstate == 4) {
      GameCanvas.countEntity(this);
    }
  }

  /**
   * Returns false once dead; the tick and hit timers still advance on that call.
   */
  public final boolean update() {
    ++this.tickCount;
    if (this.hitTimer > 0) --this.hitTimer;
    if (this.isDead()) return false;
    switch (this.props[3]) {
      case 0:
        this.seekTarget();
        break;
      case 1:
        break;
      case 2:
        this.strike();
        break;
      case 4:
        this.emitEffects();
        break;
      case 5:
        this.recover();
        break;
      case 3:
        this.pause();
    }
    return true;
  }

  public final void seekTarget() {
    boolean flag = false;
    if ((this.tickCount & 1) == 0 &&
        this.hasTargetInRange()) {
      Actor t;
      if ((t = this.findTarget()) != null) {
        this.props[15] = this.angleToward(t);
        flag = this.stepDirection();
      }
    }
    // Turning still happens while on cooldown; only the attack roll waits.
    if (this.cooldown > 0) {
      --this.cooldown;
      return;
    }
    // flag is true only when the facing already matched on this tick; with stats[16] of 100 the
    // roll passes about 101 times in 1000.
    if (flag &&
        TrigUtil
            .chance((int) this.stats[16], 1000)) {
      this.target = this.findTarget();
      // An attack type of -1 keeps the creature seeking without ever striking.
      if (this.stats[12] != -1 &&
          this.target != null) {
        this.setState((short) 2);
      }
    }
  }

  public final void strike() {
    ++this.stateTicks;
    // The projectile and muzzle effect come out only on the first tick; the reset below runs every
    // time, so the state lasts one tick.
    if (this.stateTicks == 1) {
      this.updateSprite();
      this.muzzle = this.getAttackBox();
      // muzzle is kept for the later spawn, so getAttackBox must come after updateSprite. target
      // must be non-null here.
      Effects.launch(this.muzzle[0],
          this.muzzle[1],
          this.stats[12],
          this.target.props[8],
          this.target.props[9],
          this.isEnemy() ?
              21 :
              this.isAlly() ? 25 : 29,
          this.stats[13]);
      this.addEffect(this.props[6], (short) 2,
          this.muzzle[0],
          this.muzzle[1],
          0, 0, true,
          (byte) 1, 100);
    }
    // Clearing target and loading stats[14] as cooldown happen before returning to state 0.
    this.target = null;
    this.cooldown = (int) this.stats[14];
    this.setState((short) 0);
  }

  public final void emitEffects() {
    // Knockback steps still play out while the wave runs.
    if (this.stats[2] > 0) {
      --this.stats[2];
      this.move(this.knockbackDir);
    }
    ++this.stateTicks;
    if (this.stats[3] != -1) {
      byte[] wave = Monster.waveTable[this.stats[3]];
      // Entries are triples of effect id, start tick and a byte passed to addEffect; a 6-byte wave
      // has entries at i = 0 and 3.
      for (int i = 0; i < wave.length; i += 3) {
        if (this.stateTicks >= wave[i + 1] &&
            !this.spawned
                .contains(String.valueOf(i))) {
          short[] bounds;
          // Picks a random point inside the creature's bounds box for this spawn.
          int spawnx = (bounds =
                  this.getBounds())[0] +
              TrigUtil
                  .randomInt(bounds[2] - bounds[0]);
          int spawny = bounds[1] +
              TrigUtil
                  .randomInt(bounds[3] - bounds[1]);
          this.addEffect(
              (short) Monster.spawnType,
              (short) wave[i + 0],
              spawnx, spawny, 0, 0, true,
              (byte) wave[i + 2], 100);
          this.spawned.addElement(String.valueOf(i));
        }
      }
      // Once every entry has fired the record is cleared and state 5 follows; an empty wave gives
      // 0 >= 0 and moves on at once.
      if (this.spawned.size() >=
          wave.length / 3) {
        this.spawned.removeAllElements();
        this.setState((short) 5);
      }
    } else {
      this.setState((short) 5);
    }
  }

  /**
   * Plays out knockback first, then clears flags 16 and 8 once stats[4] is 0 and the animation has
   * finished.
   */
  public final void recover() {
    if (this.stats[2] > 0) {
      --this.stats[2];
      this.move(this.knockbackDir);
    } else if (this.stats[4] == 0 &&
        this.isAnimDone()) {
      this.clearFlag(16);
      this.clearFlag(8);
    }
  }

  /**
   * With stats[2] = 2 it moves on three ticks (2 to 1, 1 to 0, 0 to -1) before returning to state
   * 0.
   */
  public final void pause() {
    this.move(this.knockbackDir);
    --this.stats[2];
    if (this.stats[2] < 0) {
      this.setState((short) 0);
    }
  }

  public final void setDelay(short delay) {
    this.stats[2] = delay;
  }

  /**
   * Damage type 1 above 20 knocks back: dmg 60 sets power 2, so two steps of delay; returns false
   * only when inactive.
   */
  public final boolean takeDamage(int x, int y,
                             int dmgtype, int dmg) {
    if (!this.isActive()) return false;
    if (this.hasFlag(64) ||
        this.hasFlag(256)) this.hitTimer = 30;
    if (dmgtype == 1 && dmg > 20) {
      if (dmg >= 20 && dmg <= 50) this.power = 1;
      else if (dmg > 50 && dmg <= 80) this.power = 2;
      else {
        if (dmg > 80 && dmg <= 110) this.power = 3;
        else this.power = 7;
      }
      this.setDelay(this.power);
      // Direction from the hit point to the creature, so the push goes away from the hit.
      this.knockbackDir =
          Actor.
              directionTo(
                  this.props[8] - x,
                  this.props[9] - y, 8);
    }
    this.addHealth(-dmg);
    // A killing heavy hit still takes one knockback step after entering state 4.
    if (this.stats[0] <= 0) {
      this.setState((short) 4);
      if (dmgtype == 1 && dmg > 20) {
        this.move(this.knockbackDir);
      }
    } else if (dmgtype == 1 && dmg > 20) {
      this.move(this.knockbackDir);
      this.setState((short) 3);
    }
    return true;
  }

  public final void paint(Graphics gc,
                          int scrollx,
                          int scrolly) {
    // Facing must be copied into frameState before the base class draws the sprite.
    this.updateSprite();
    super.paint(gc, scrollx, scrolly);
    this.drawEffects(gc, scrollx, scrolly, 100);
    if (this.isActive()) {
      this.drawBar(gc, scrollx, scrolly);
    }
    this.drawShadow(gc, scrollx, scrolly);
  }

  /**
   * Only states 0, 2 and 3 follow facing; 8 facings fold into 4 sprite rows, so facings 4 and 5
   * both give row 2.
   */
  private final void updateSprite() {
    if (this.props[3] == 0 || this.props[3] == 2 ||
        this.props[3] == 3) {
      this.frameState[0] = (short) (this.props[14] >> 1);
    }
  }

  // Turns one step toward the wanted direction; true once it is reached.
  public final boolean stepDirection() {
    if (this.props[14] != this.props[15]) {
      // Turns the shorter way round the ring: from 6 toward 1 the gap is 5, so it goes 6, 7, 0, 1.
      if ((this.props[15] > this.props[14] &&
          this.props[15] - this.props[14] <= 4) ||
          (this.props[15] < this.props[14] &&
              this.props[14] - this.props[15] > 4)) {
        // A step happens only once moveTimer has reached stats[15], so larger values turn slower.
        if (this.moveTimer >= this.stats[15]) {
          ++this.props[14];
          this.moveTimer = 0;
        }
        if (this.props[14] > 7) this.props[14] = 0;
      } else {
        if (this.moveTimer >= this.stats[15]) {
          --this.props[14];
          this.moveTimer = 0;
        }
        if (this.props[14] < 0) this.props[14] = 7;
      }
      ++this.moveTimer;
      return false;
    } else {
      this.moveTimer = 0;
    }
    return true;
  }

  /**
   * True when a target lies within range stats[9] and arc stats[8] of the attack box centre, with
   * the cone measured from angle 0.
   */
  public final boolean hasTargetInRange() {
    this.updateSprite();
    short[] bounds = this.getAttackBox();
    Actor t;
    if ((t =
        this.findTarget()) != null &&
        TrigUtil.isInCone(0,
            (bounds[0] +
                bounds[2]) >>
                1,
            (bounds[1] + bounds[3]) >> 1,
            this.stats[8], this.stats[9],
            t.props[8], t.props[9])) {
      return true;
    }
    return false;
  }

  /**
   * Repeats the static initializer so the frame table can be rebuilt on demand.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("q");
    frameTable =
        new byte[][] {
          {0, 0, 0, 0, 0, 0, 0, 0},
          new byte[0],
          {1, 1, 1, 1, 1, 1, 1, 1},
          {0, 0, 0, 0, 0, 0, 0, 0},
          {3, 3, 3, 3, 3, 3, 3, 3},
          {3, 3, 3, 3, 3, 3, 3, 3},
          new byte[0]
        };
  }

  public static void staticSuperCleaningRoutine() {}
}
