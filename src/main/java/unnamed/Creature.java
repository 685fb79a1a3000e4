package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class Creature extends Actor {
  /**
   * Row 1 and row 6 are empty; updateFrame throws if the state is 1 or 6.
   */
  private static byte[][] frameTable;
  private int cooldown;
  public Actor target;
  public Vector spawned = new Vector();
  public int heading = 0;
  public short power = 3;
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

  public final void reset() {
    // Fresh stats each reset; stats[0] and stats[1] both start at the hp value from data.
    this.stats = new short[18];
    this.stats[0] = this.stats[1] = (short) this.data[16]; // hp
    this.stats[3] = (short) this.data[17];
    this.stats[4] = (short) this.data[18];
    this.stats[6] = (short) this.data[19];
    this.stats[8] = (short) this.data[20];
    this.stats[9] = (short) this.data[21];
    this.stats[12] = (short) this.data[22]; // attack type
    this.stats[13] = (short) this.data[23];
    this.stats[14] = (short) this.data[24];
    this.stats[15] = (short) this.data[25]; // turn speed
    this.stats[16] = (short) this.data[26]; // aggro
    this.stats[17] = (short) this.data[27];
    this.setState((short) 0);
    this.setupFrames();
  }

  public final void updateFrame() {
    // data[14] is the current direction, 0..7.
    super.setPower(frameTable[this.data[3]][this.data[14]]);
  }

  public final void setState(short newstate) {
    super.setState(newstate);
    if (newstate == 4) {
      // Entering state 4 is counted once per setState call, so repeated calls count again.
      EntityCounter.countEntity(this);
    }
  }

  public final boolean update() {
    ++this.frameCount;
    if (this.hitTimer > 0) --this.hitTimer;
    if (this.isDead()) return false;
    switch (this.data[3]) {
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
    // Turning and target checks run only on even frames.
    if ((this.frameCount & 1) == 0 &&
        this.hasTargetInRange()) {
      Actor t;
      if ((t = this.findTarget()) != null) {
        this.data[15] = this.angleToward(t);
        flag = this.stepDirection();
      }
    }
    // While cooling down the creature still turns, but never starts a strike.
    if (this.cooldown > 0) {
      --this.cooldown;
      return;
    }
    // Attacks only once facing the target, with chance stats[16] in 1000; stats[12] of -1 means no
    // attack.
    if (flag &&
        TrigUtil
            .chance((int) this.stats[16], 1000)) {
      this.target = this.findTarget();
      if (this.stats[12] != -1 &&
          this.target != null) {
        this.setState((short) 2);
      }
    }
  }

  public final void strike() {
    ++this.stateTicks;
    if (this.stateTicks == 1) {
      this.updateSprite();
      this.spawnPos = this.getBounds();
      // spawnPos is kept for the later spawn, so getBounds must come after updateSprite. target
      // must be non-null here.
      Effects.spawnEffects((int) this.spawnPos[0],
          (int) this.spawnPos[1],
          (int) this.stats[12],
          this.target.data[8],
          this.target.data[9],
          this.isLeft() ?
              21 :
              this.isOnGround() ? 25 : 29,
          (int) this.stats[13]);
      this.spawnChild((short) this.data[6], (short) 2,
          (int) this.spawnPos[0],
          (int) this.spawnPos[1],
          0, 0, true,
          (byte) 1, 100);
    }
    // Strike lasts one tick; the state returns to 0 and the cooldown restarts.
    this.target = null;
    this.cooldown = (int) this.stats[14];
    this.setState((short) 0);
  }

  public final void emitEffects() {
    if (this.stats[2] > 0) {
      --this.stats[2];
      this.applyMovement(this.heading);
    }
    ++this.stateTicks;
    if (this.stats[3] != -1) {
      // Each wave entry is three bytes: child type, start tick, and a byte passed to spawnChild.
      byte[] wave = Monster.waveTable[this.stats[3]];
      for (int i = 0; i < wave.length; i += 3) {
        // spawned holds entry offsets as strings so each entry spawns once per wave.
        if (this.stateTicks >= wave[i + 1] &&
            !this.spawned
                .contains(String.valueOf(i))) {
          short[] bounds;
          int spawnx = (bounds =
                  this.getSpawnArea())[0] +
              TrigUtil
                  .randomInt(bounds[2] - bounds[0]);
          int spawny = bounds[1] +
              TrigUtil
                  .randomInt(bounds[3] - bounds[1]);
          this.spawnChild(
              (short) Monster.spawnType,
              (short) wave[i + 0],
              spawnx, spawny, 0, 0, true,
              (byte) wave[i + 2], 100);
          this.spawned.addElement(String.valueOf(i));
        }
      }
      // Once all entries have spawned the list is cleared so a later wave can reuse it.
      if (this.spawned.size() >=
          wave.length / 3) {
        this.spawned.removeAllElements();
        this.setState((short) 5);
      }
    } else {
      this.setState((short) 5);
    }
  }

  public final void recover() {
    if (this.stats[2] > 0) {
      --this.stats[2];
      this.applyMovement(this.heading);
    } else if (this.stats[4] == 0 &&
        this.isReady()) {
      this.setFlag(16);
      this.setFlag(8);
    }
  }

  public final void pause() {
    this.applyMovement(this.heading);
    // stats[2] may go to -1 before the state returns to 0.
    --this.stats[2];
    if (this.stats[2] < 0) {
      this.setState((short) 0);
    }
  }

  public final void setDelay(short delay) {
    this.stats[2] = delay;
  }

  public final boolean onHit(int x, int y,
                             int dmgtype, int dmg) {
    if (!this.isAlive()) return false;
    if (this.hasFlag(64) ||
        this.hasFlag(256)) this.hitTimer = 30;
    // Knockback strength grows with damage: 21..50 gives 1, up to 80 gives 2, up to 110 gives 3,
    // higher gives 7.
    if (dmgtype == 1 && dmg > 20) {
      if (dmg >= 20 && dmg <= 50) this.power = 1;
      else if (dmg > 50 && dmg <= 80) this.power = 2;
      else {
        if (dmg > 80 && dmg <= 110) this.power = 3;
        else this.power = 7;
      }
      this.setDelay(this.power);
      // Pushes away from the hit point, in one of 8 directions.
      this.heading =
          Actor.
              directionTo(
                  this.data[8] - x,
                  this.data[9] - y, 8);
    }
    this.changeHealth(-dmg);
    // A lethal hit still applies the knockback, but skips state 3.
    if (this.stats[0] <= 0) {
      this.setState((short) 4);
      if (dmgtype == 1 && dmg > 20) {
        this.applyMovement(this.heading);
      }
    } else if (dmgtype == 1 && dmg > 20) {
      this.applyMovement(this.heading);
      this.setState((short) 3);
    }
    return true;
  }

  public final void paint(Graphics gc,
                          int scrollx,
                          int scrolly) {
    this.updateSprite();
    super.paint(gc, scrollx, scrolly);
    this.drawFrame(gc, scrollx, scrolly, 100);
    if (this.isAlive()) {
      this.drawBar(gc, scrollx, scrolly);
    }
    this.drawShadow(gc, scrollx, scrolly);
  }

  private final void updateSprite() {
    if (this.data[3] == 0 || this.data[3] == 2 ||
        this.data[3] == 3) {
      // The sprite uses 4 facings, two directions each.
      this.sprite[0] = (short) (this.data[14] >> 1);
    }
  }

  // Turns one step toward the wanted direction; true once it is reached.
  public final boolean stepDirection() {
    if (this.data[14] != this.data[15]) {
      // Turns the shorter way around the 8 directions; a difference of exactly 4 turns upward.
      if ((this.data[15] > this.data[14] &&
          this.data[15] - this.data[14] <= 4) ||
          (this.data[15] < this.data[14] &&
              this.data[14] - this.data[15] > 4)) {
        // stats[15] sets the ticks per direction step; higher is slower.
        if (this.moveTimer >= this.stats[15]) {
          ++this.data[14];
          this.moveTimer = 0;
        }
        if (this.data[14] > 7) this.data[14] = 0;
      } else {
        if (this.moveTimer >= this.stats[15]) {
          --this.data[14];
          this.moveTimer = 0;
        }
        if (this.data[14] < 0) this.data[14] = 7;
      }
      ++this.moveTimer;
      return false;
    } else {
      this.moveTimer = 0;
    }
    return true;
  }

  public final boolean hasTargetInRange() {
    this.updateSprite();
    short[] bounds = this.getBounds();
    Actor t;
    // Cone start direction is 0, not the current heading.
    if ((t =
        this.findTarget()) != null &&
        TrigUtil.isInCone(0,
            (bounds[0] +
                bounds[2]) >>
                1,
            (bounds[1] + bounds[3]) >> 1,
            this.stats[8], this.stats[9],
            t.data[8], t.data[9])) {
      return true;
    }
    return false;
  }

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
