/*
 * Runs one combat unit: on every second tick it scans for opponents, picks a movement target, an
 * aim target and a contact target, then runs the handler for its state in props[3]. decideAction
 * writes pendingAction and the idle, walk and accelerate handlers read it to turn, move or fire.
 * Combat values sit in stats, filled by loadAttributes, which must run before update or paint
 * since both read props, stats and stateCopy. commitFrame copies the live facing into stateCopy,
 * which paint, aiming and the primary shot read. takeDamage moves the unit into knockback or
 * dying, and dying leads to respawn at the home position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class Unit extends Actor {
  /**
   * Filled by snapshot(); afterwards only indexes 14 and 15 are rewritten, by commitFrame, so the
   * other entries keep the values they had at load time.
   */
  public short[] stateCopy;
  public boolean secondaryActive = false;
  /**
   * Set by startCharge during a state handler and cleared by clearFlags early in the next update,
   * so paint sees the shot on the frame drawn between those two ticks.
   */
  public boolean primaryActive = false;
  /**
   * Set by scanTargets when the player lies in the stats[22] x stats[23] area; pickTarget uses it
   * to let the player win the movement target.
   */
  public boolean playerNear = false;
  /**
   * Only enemy units set this, when the player lies in the aim cone; pickPrimaryTarget then forces
   * aimTarget and primaryTargetIndex to -2.
   */
  public boolean leaderNear = false;
  /**
   * updateTargetPos writes -1000 here when there is no movement target, and decideAction treats
   * -1000 as "none".
   */
  public int targetX = -1;
  public int targetY = -1;
  /**
   * Entity indexes packed from slot 0, with the first -1 ending the list; targetSlot is an index
   * into this array, not an entity index.
   */
  public int[] nearbyIds = new int[30];
  public int[] primaryIds = new int[1];
  public int[] attackIds = new int[1];
  /**
   * Aim point written by updateAimPos and used as the primary shot's destination when there is no
   * aim target or the committed facing matches.
   */
  public int moveX = 0;
  public int moveY = 0;
  /**
   * Counts calls to rotateTowardDir since the last facing step; compared with stats[18] to slow
   * turning.
   */
  public int turnCounter = 0;
  /**
   * Counts up to stats[11] while not firing; isSecondaryReady needs it at that value.
   */
  public int secondaryTimer = 0;
  /**
   * Counts up to stats[8] in updateProjectile while not firing and is reset to 0 on each shot.
   */
  public int chargeTimer = 0;
  /**
   * -1 for no aim target, -2 for the player, otherwise an index into primaryIds (only 0 with its
   * single slot).
   */
  public int primaryTargetIndex = -1;
  /**
   * -1 for none, -2 for the player, otherwise a slot in nearbyIds.
   */
  public int targetSlot = -1;
  /**
   * Entity index of the aim target, -1 for none or -2 for the player; updateAimPos turns it into
   * moveX/moveY.
   */
  public int aimTarget = -1;
  /**
   * Holds an entity index taken straight from attackIds[0], or -1; updateSecondary reads
   * GameCanvas.entities at this index.
   */
  public int attackSlot = -1;
  // 0-7: direction to turn to, 8: keep course, 9: fire the primary weapon
  private short pendingAction = 0;
  public static short[][][] animTable;
  /**
   * Direction 0-7 from the hit point to the unit, set by takeDamage; actKnockback and actDying
   * push the unit along it.
   */
  public int knockbackDir = 0;
  /**
   * Set by takeDamage from the damage tier and copied into stats[2], so it sets how many ticks the
   * knockback lasts.
   */
  public short speedLevel = 3;

  static {
    CalraRel.classLoaded("ba");
    animTable = new short[][][]{
      new short[0][],
      {{0,0,0,0,0,0,0,0},{3,3,4,4,5,5,6,6},new short[0],{0,0,0,0,0,0,0,0},{7,7,7,7,7,7,7,7},{7,7,7,7,7,7,7,7},{3,3,4,4,5,5,6,6},{3,3,4,4,5,5,6,6},new short[0]}
    };
  }

  /**
   * Copies the first 16 definition entries into props and the rest into stats, so unitDef needs at
   * least 16 entries; a 30-entry definition fills stats[0..13] and leaves the rest 0. stats[19]
   * and stats[13] are overwritten after the copy, so any definition values there are ignored.
   * State props[3] is forced to 0 (idle).
   */
  public final void loadAttributes(short[] unitDef) {
    this.props = new short[16];
    int i = 0;
    while (i < 16) {
      this.props[i] = unitDef[i];
      ++i;
    }
    this.props[3] = 0;
    // Home is read after bindScripts, so any change it makes to props[8] and props[9] becomes the
    // home position that actRespawn returns to.
    GameCanvas.bindScripts(this);
    this.homeX = this.props[8];
    this.homeY = this.props[9];
    this.stats = new short[28];
    int j = 0;
    // Everything after the first 16 entries goes into stats, so unitDef may hold at most 44
    // entries or this overflows the 28-slot array.
    while (j < unitDef.length - 16) {
      this.stats[j] = unitDef[j + 16];
      ++j;
    }
    // Values 1 and 2 in stats[6] give props[4] a start value of 50; all others give 0.
    if ((this.stats[6] == 1 || this.stats[6] == 2)) {
      this.props[4] = 50;
    } else {
      this.props[4] = 0;
    }
    // Value 1 selects row 1 of animTable in chooseState and turns on the facing-based drawing in
    // paint and the muzzle lookup in updateProjectile and updateSecondary.
    this.stats[19] = 1;
    // Fixed first size of the aim cone tested in scanPrimaryTargets.
    this.stats[13] = 32;
    this.setAnim(1);
    // Must run after the props are set up, since render and aiming read stateCopy.
    this.snapshot();
    // Both weapon flags start cleared so the first paint draws no shot frame.
    this.secondaryActive = false;
    this.primaryActive = false;
  }

  @Override
  public final void initState() {
  }

  /**
   * Allocates a new array on each call, so any reference to the old stateCopy stops seeing later
   * changes.
   */
  public final void snapshot() {
    this.stateCopy = new short[this.props.length];
    int i = 0;
    while (i < this.stateCopy.length) {
      this.stateCopy[i] = this.props[i];
      ++i;
    }
  }

  public final void chooseState() {
    // Rows of animTable are indexed by stats[19] (loadAttributes sets 1), then by state props[3]
    // (0-8), then by facing props[14] (0-7); row 0 and the empty entries for states 2 and 8 would
    // throw ArrayIndexOutOfBoundsException.
    super.setAnim(animTable[this.stats[19]][this.props[3]][this.props[14]]);
  }

  /**
   * Returns false once isDead reports the unit gone, and true otherwise; scans and decisions still
   * run that tick before the check, but no state handler does.
   */
  @Override
  public final boolean update() {
    ++this.tickCount;
    if (this.hitTimer > 0) {
      --this.hitTimer;
    }
    ++this.frameCounter;
    // States 4, 5 and 6 skip all scanning and decisions, so a unit that is dying, respawning or
    // on a script walk keeps the target it had before.
    if (this.props[3] != 4 && this.props[3] != 5 && this.props[3] != 6) {
      // All three blocks share the same even-tick test, so they run together on every second tick.
      // Their order matters: decideAction reads targetX/targetY from updateTargetPos, and
      // isChargeReady reads primaryTargetIndex from scanPrimaryTargets.
      if ((this.tickCount & 1) == 0) {
        this.scanTargets();
        this.updateTargetPos();
      }
      if ((this.tickCount & 1) == 0) {
        this.scanPrimaryTargets();
        this.updateAimPos();
      }
      if ((this.tickCount & 1) == 0) {
        this.scanAttackTargets();
        // On odd ticks decideAction does not run, so the handlers replay the pendingAction chosen
        // on the tick before.
        this.decideAction();
      }
    }
    // Clearing last tick's weapon flags before the handlers run lets a shot fire once per start;
    // otherwise updateProjectile and updateSecondary would launch again every tick.
    this.clearFlags();
    if (this.isDead()) {
      return false;
    }
    // States 2 and 8 have no case, so a unit in either does nothing here apart from the scans.
    switch (this.props[3]) {
      case 0: {
        this.actIdle();
        this.updateProjectile();
        this.updateSecondary();
        this.attackNearby();
        break;
      }
      case 1: {
        this.actWalk();
        this.updateProjectile();
        this.updateSecondary();
        this.attackNearby();
        break;
      }
      case 3: {
        this.actKnockback();
        break;
      }
      case 4: {
        this.actDying();
        break;
      }
      case 5: {
        this.actRespawn();
        break;
      }
      case 6: {
        this.updateScriptWalk();
        this.attackNearby();
        break;
      }
      case 7: {
        this.actAccelerate();
        this.updateProjectile();
        this.updateSecondary();
        this.attackNearby();
        break;
      }
    }
    return true;
  }

  /**
   * For 9, a charge may start and the unit keeps turning but does not commit its facing, so aiming
   * keeps the old facing. For 8, it finishes turning and commits. For 0-7, the value becomes the
   * wanted facing in props[15]; once it is reached the unit enters state 7 with stats[2] reset to
   * stats[20].
   */
  public final void actIdle() {
    if (this.pendingAction == 9) {
      if (this.isChargeReady()) {
        this.startCharge();
      }
      this.rotateTowardDir();
    } else if (this.pendingAction == 8) {
      this.rotateTowardDir();
      this.commitFrame();
    } else if (this.pendingAction >= 0 && this.pendingAction <= 7) {
      this.props[15] = this.pendingAction;
      if (this.rotateTowardDir()) {
        this.setState((short)7);
        this.setCooldown(this.stats[20]);
      }
      this.commitFrame();
    }
    // end actIdle
  }

  /**
   * For 8 the unit coasts along props[14], counting stats[2] down; with stats[2] = 5 it moves five
   * ticks while counting down, and on the sixth it returns to idle yet still moves once. For 0-7
   * it moves in the wanted direction even while turning, and stats[2] is 2 until the turn is done,
   * then stats[21].
   */
  public final void actWalk() {
    if (this.pendingAction == 9) {
      if (this.isChargeReady()) {
        this.startCharge();
      }
      this.rotateTowardDir();
    } else if (this.pendingAction == 8) {
      this.rotateTowardDir();
      this.commitFrame();
      if (this.stats[2] <= 0) {
        this.setState((short)0);
      } else {
        --this.stats[2];
      }
      this.move(this.props[14]);
    } else if (this.pendingAction >= 0 && this.pendingAction <= 7) {
      this.props[15] = this.pendingAction;
      if (this.rotateTowardDir()) {
        this.setCooldown(this.stats[21]);
        this.move(this.pendingAction);
      } else {
        this.chooseState();
        this.setCooldown((short)2);
        this.move(this.pendingAction);
      }
      this.commitFrame();
    }
    // end actWalk
  }

  /**
   * Adds turning toward props[15] and committing the facing to each script-walk tick so the drawn
   * direction follows the walk.
   */
  @Override
  public final void updateScriptWalk() {
    super.updateScriptWalk();
    this.rotateTowardDir();
    this.commitFrame();
  }

  public final void actKnockback() {
    this.move(this.knockbackDir);
    // Stagger countdown; stats[2] is set by setCooldown in takeDamage and drops one each tick until
    // it goes below 0.
    this.stats[2] = (short)(this.stats[2] - 1);
    // With dmg 60, speedLevel is 3, so stats[2] goes 2, 1, 0, -1 over four ticks: four pushes here
    // plus the one made in takeDamage, then idle.
    if (this.stats[2] < 0) {
      this.setState((short)0);
    }
  }

  /**
   * Returns true on every call. Only damage type 1 above 20 causes knockback; other types, such as
   * the type 2 contact hits from attackNearby, only lower hit points.
   */
  @Override
  public final boolean takeDamage(int x, int y, int type, int dmg) {
    // hitTimer counts down by one per update, so these flags give 30 ticks of hit state.
    if (this.hasFlag(64) || this.hasFlag(256)) {
      this.hitTimer = 30;
    }
    if (type == 1 && dmg > 20) {
      // Tiers: 21-50 gives 1, 51-80 gives 3, 81-110 gives 5, above 110 gives 7; for example dmg 95
      // gives a knockback of 5.
      if (dmg >= 20 && dmg <= 50) {
        this.speedLevel = (short)1;
      } else if (dmg > 50 && dmg <= 80) {
        this.speedLevel = (short)3;
      } else if (dmg > 80 && dmg <= 110) {
        this.speedLevel = (short)5;
      } else {
        this.speedLevel = (short)7;
      }
      this.setCooldown(this.speedLevel);
      // The vector runs from the hit point to the unit's position, so the push carries the unit
      // away from where it was hit.
      this.knockbackDir = Actor.directionTo(this.props[8] - x, this.props[9] - y, 8);
    }
    // stats[0] holds hit points; when they reach 0 the unit enters state 4 (actDying), which then
    // moves on to state 5 (actRespawn).
    this.stats[0] = (short)(this.stats[0] - dmg);
    if (this.stats[0] <= 0) {
      // stats[26] chooses between two effect variants for the death effect.
      this.addEffect((short)GameCanvas.itemTypes[20], this.stats[26] == 0 ? (short)57 : (short)58, this.props[8], this.props[9], 0, 0, false, (byte)1, 100);
      GameCanvas.setShake(2, 200);
      GameCanvas.countEntity(this);
      // Entering the dying state on this hit also pushes the unit one step at once when the
      // knockback condition holds.
      this.setState((short)4);
      if (type == 1 && dmg > 20) {
        this.move(this.knockbackDir);
      }
    } else if (type == 1 && dmg > 20) {
      this.move(this.knockbackDir);
      // Surviving a knockback hit also moves one step now, before actKnockback continues the push
      // from stats[2].
      this.setState((short)3);
    }
    return true;
  }

  /**
   * While flag 16 is unset and stats[27] is above 0, hit points are refilled and the unit returns
   * to idle with flag 16 set once no other flag-16 actor overlaps it.
   */
  public final void actRespawn() {
    if (!this.hasFlag(16)) {
      if (this.stats[27] > 0) {
        this.stats[0] = this.stats[1];
        // Hit points and home position are reset on every waiting tick, so the unit stays parked
        // at home until no flag-16 kind-32 actor overlaps it.
        this.setPosition(this.homeX, this.homeY);
        this.setAnim(1);
        if (!this.hasAllyNearby()) {
          this.props[3] = 0;
          this.setFlag(16);
          this.clearFlag(1024);
        }
      } else {
        // With no respawns left the unit stays in state 5 and only flag 8 is cleared.
        this.clearFlag(8);
      }
    } else if (this.stats[4] == 0 && this.isAnimDone()) {
      this.clearFlag(16);
    }
    // end actRespawn
  }

  /**
   * Keeps pushing along knockbackDir while stats[2] is above 0, then waits for the death animation
   * to end before moving to state 5 with flag 1024 set; actRespawn clears that flag on revival.
   */
  public final void actDying() {
    if (this.stats[2] > 0) {
      this.stats[2] = (short)(this.stats[2] - 1);
      this.move(this.knockbackDir);
    }
    if (this.isAnimDone()) {
      // stats[27] is decremented each time this finishes; actRespawn only revives while it stays
      // above 0.
      this.stats[27] = (short)(this.stats[27] - 1);
      this.setFlag(1024);
      this.setState((short)5);
    }
  }

  /**
   * Reached from idle once facing is set. For 8 it coasts like actWalk; for 0-7 it moves while
   * stats[2] builds up. With stats[20] = 0 and stats[21] = 6, six increments on even frames take
   * about twelve ticks before walking starts.
   */
  public final void actAccelerate() {
    if (this.pendingAction == 9) {
      if (this.isChargeReady()) {
        this.startCharge();
      }
      this.rotateTowardDir();
    } else if (this.pendingAction == 8) {
      this.rotateTowardDir();
      this.commitFrame();
      if (this.stats[2] <= 0) {
        this.setState((short)0);
      } else {
        --this.stats[2];
      }
      this.move(this.props[14]);
    } else if (this.pendingAction >= 0 && this.pendingAction <= 7) {
      this.props[15] = this.pendingAction;
      if (this.rotateTowardDir()) {
        this.move(this.pendingAction);
        // Builds up stats[2] by one every second frame until it reaches stats[21], then switches
        // to walking.
        if (this.stats[2] < this.stats[21]) {
          if (this.frameCounter % 2 == 0) {
            this.stats[2] = (short)(this.stats[2] + 1);
          }
        } else {
          this.setState((short)1);
        }
      } else {
        // A change of direction drops the unit back to idle; idle resets stats[2] to stats[20]
        // when the new facing is reached, so build-up starts again.
        this.setState((short)0);
      }
      this.commitFrame();
    }
    // end actAccelerate
  }

  /**
   * 8 (keep course) is the default, so a unit with no target left in any branch simply coasts.
   */
  public final void decideAction() {
    this.pendingAction = 8;
    // An armed unit (stats[7] or stats[10] not -1) moves toward its target only while farther
    // than 40 units, stops when closer, and firing overrides moving.
    if (this.stats[7] != -1 || this.stats[10] != -1) {
      if (this.targetX != -1000 && this.targetY != -1000) {
        // Unit at (100,100) and target at (130,140): the squared distance 900 + 1600 = 2500 has
        // root 50, which is above 40, so the unit heads for the target.
        int dist = TrigUtil.sqrt(Math.abs((this.props[8] - this.targetX) * (this.props[8] - this.targetX) + (this.props[9] - this.targetY) * (this.props[9] - this.targetY)));
        if (dist > 40) {
          this.pendingAction = this.dirTo(this.targetX, this.targetY, 8);
        } else {
          this.setState((short)0);
        }
      }
      // isChargeReady includes a random roll, and actIdle, actWalk and actAccelerate call it again
      // before startCharge, so a charge starts only when both rolls pass.
      if (this.isChargeReady()) {
        this.pendingAction = 9;
      }
      return;
    }
    // With no target an unarmed unit keeps its course too, rather than heading off from -1000.
    if (this.targetX == -1000 || this.targetY == -1000) {
      return;
    }
    // An unarmed enemy is set walking and moves directly away from its target, using the opposite
    // of the direction toward it.
    if (this.isEnemy()) {
      this.setState((short)1);
      this.pendingAction = this.dirTo(this.targetX, this.targetY, 8);
      this.pendingAction = (short)Actor.oppositeDir(this.pendingAction);
    } else if (this.isAlly()) {
      // An unarmed ally also moves away from an entity target; when the target is the player (-2)
      // it walks toward them only beyond 80 and otherwise keeps course.
      if (this.targetSlot != -2) {
        this.pendingAction = this.dirTo(this.targetX, this.targetY, 8);
        this.pendingAction = (short)Actor.oppositeDir(this.pendingAction);
      } else {
        int dist = TrigUtil.sqrt(Math.abs((this.props[8] - this.targetX) * (this.props[8] - this.targetX) + (this.props[9] - this.targetY) * (this.props[9] - this.targetY)));
        if (dist > 80) {
          this.pendingAction = this.dirTo(this.targetX, this.targetY, 8);
        }
      }
    }
    // end decideAction
  }

  /**
   * Draws nothing of the body when stats[19] is 0; the bar, effects and shadow are still drawn.
   * States 2 and 8 also draw no sprite.
   */
  public final void paint(Graphics g, int x, int y) {
    int chargeFXOffY = 0;
    int chargeFXOffX = 0;
    if (this.stats[19] != 0) {
      // Offsets follow the committed facing in stateCopy[14]: facing 0 shifts the shot frame by
      // (0,-2), facings 1-3 by (-1,1), 4 by (0,2), 5-7 by (1,-1).
      switch (this.stateCopy[14]) {
        case 0: {
          chargeFXOffY = -2;
          chargeFXOffX = 0;
          break;
        }
        case 1: 
        case 2: 
        case 3: {
          chargeFXOffY = 1;
          chargeFXOffX = -1;
          break;
        }
        case 4: {
          chargeFXOffY = 2;
          chargeFXOffX = 0;
          break;
        }
        case 5: 
        case 6: 
        case 7: {
          chargeFXOffY = -1;
          chargeFXOffX = 1;
        }
      }
    }
    if (this.stats[19] != 0) {
      switch (this.props[3]) {
        case 0: {
          short artId = this.props[6];
          Sprite a = Actor.sprites[artId];
          if (this.primaryActive) {
            // While firing, frame 1 in the facing's column is drawn shifted by the offsets above
            // instead of the normal body frame.
            a.drawFrame(g, 1, this.props[14], this.primaryActive ? x + chargeFXOffX : x, this.primaryActive ? y + chargeFXOffY : y, false);
            break;
          }
          if (this.secondaryActive) {
            a.drawFrame(g, 0, this.props[14], x, y, false);
            break;
          }
          a.drawFrame(g, 0, this.props[14], x, y, false);
          break;
        }
        case 1: 
        case 6: {
          short artId = this.props[6];
          Sprite a = Actor.sprites[artId];
          if (this.primaryActive) {
            a.drawFrame(g, 1, this.props[14], this.primaryActive ? x + chargeFXOffX : x, this.primaryActive ? y + chargeFXOffY : y, false);
            break;
          }
          if (this.secondaryActive) {
            a.drawFrame(g, 0, this.props[14], x, y, false);
            break;
          }

          // Otherwise the walk animation props[7] is drawn at its current frame in frameState[0].
          a.drawFrame(g, this.props[7], this.frameState[0], x, y, false);
          break;
        }
        case 3: {
          short artId = this.props[6];
          Sprite a = Actor.sprites[artId];
          a.drawFrame(g, 0, this.props[14], x, y, false);
          break;
        }
        case 4: {
          short artId = this.props[6];
          Sprite a = Actor.sprites[artId];
          a.drawFrame(g, this.props[7], this.frameState[0], x, y, false);
          break;
        }
        case 5: {
          short artId = this.props[6];
          Sprite a = Actor.sprites[artId];
          a.drawFrame(g, this.props[7], this.frameState[0], x, y, false);
          break;
        }
        case 7: {
          short artId = this.props[6];
          Sprite a = Actor.sprites[artId];
          // State 7 draws the moving frame first and then draws again on top of it.
          a.drawFrame(g, this.props[7], this.frameState[0], x, y, false);
          if (this.primaryActive) {
            a.drawFrame(g, 1, this.props[14], this.primaryActive ? x + chargeFXOffX : x, this.primaryActive ? y + chargeFXOffY : y, false);
            break;
          }
          if (this.secondaryActive) {
            a.drawFrame(g, 0, this.props[14], x, y, false);
            break;
          }
          a.drawFrame(g, this.props[7], this.frameState[0], x, y, false);
        }
      }
    }
    Object dbgTX = null;
    Object dbgTY = null;
    // The bar is drawn only for active units, before effects and shadow.
    if (this.isActive()) {
      this.drawBar(g, x, y);
    }
    this.drawEffects(g, x, y, 100);
    this.drawShadow(g, x, y);
  }

  /**
   * stats[2] is a shared countdown: knockback length, walk and accelerate coasting, accelerate
   * build-up and the dying push all use it, so writing it in one state changes the next state's
   * timing.
   */
  public final void setCooldown(short ticks) {
    this.stats[2] = ticks;
  }

  public final boolean isChargeReady() {
    // All four must hold: a primary weapon exists, an aim target was found, the unit has finished
    // turning, and a random roll passes with about stats[24] in 1000 odds, before the charge time
    // stats[8] is even checked.
    if (this.stats[7] >= 0 && this.primaryTargetIndex != -1 && this.props[15] == this.props[14] && TrigUtil.chance(this.stats[24], 1000)) {
      // chargeTimer grows only on ticks without a shot, so with stats[8] = 10 the unit needs ten
      // such ticks after a shot before it can fire again.
      if (this.chargeTimer >= this.stats[8]) {
        return true;
      }
      return false;
    }
    return false;
  }

  public final void startCharge() {
    this.primaryActive = true;
    this.chargeTimer = 0;
  }

  /**
   * Fires the primary weapon on the tick startCharge ran, then counts chargeTimer up to stats[8]
   * on other ticks. Units without a primary weapon (stats[7] below 0) skip everything.
   */
  public final void updateProjectile() {
    if (this.stats[7] >= 0) {
      if (this.primaryActive) {
        this.chargeTimer = 0;
        if (this.stats[19] != 0 && this.stats[19] == 1) {
          // When stats[19] is not 1, muzzle keeps the point last stored there and the flash effect
          // is not added.
          this.muzzle = Actor.muzzlePoint(this.props[6], (short)1, this.stateCopy[14], this.props[8], this.props[9]);
          this.addEffect(this.props[6], (short)2, this.muzzle[0], this.muzzle[1], 0, 0, true, (byte)1, 100);
        }
        // With no aim target (-1) the shot goes to moveX/moveY, which updateAimPos sets to a point
        // stats[14] ahead of the committed facing.
        if (this.primaryTargetIndex == -1) {
          // 25 and 21 are passed for allies and enemies respectively; stats[9] is the last
          // argument to Effects.launch.
          Effects.launch(this.muzzle[0], this.muzzle[1], this.stats[7], this.moveX, this.moveY, this.isAlly() ? 25 : 21, this.stats[9]);
        } else if (this.stateCopy[14] == this.stateCopy[15]) {
          Effects.launch(this.muzzle[0], this.muzzle[1], this.stats[7], this.moveX, this.moveY, this.isAlly() ? 25 : 21, this.stats[9]);
        } else {
          // Otherwise the shot goes straight ahead along the committed facing at range stats[14],
          // starting from the unit's position.
          short aimDir = this.aimDirection();
          int aimX = this.props[8] + TrigUtil.offsetX(this.stats[14], aimDir);
          int aimY = this.props[9] + TrigUtil.offsetY(this.stats[14], aimDir);
          Effects.launch(this.muzzle[0], this.muzzle[1], this.stats[7], aimX, aimY, this.isAlly() ? 25 : 21, this.stats[9]);
        }
      } else if (this.chargeTimer < this.stats[8]) {
        ++this.chargeTimer;
      }
    }
    // end updateProjectile
  }

  /**
   * Needs a secondary weapon, a contact target in attackSlot and secondaryTimer at stats[11];
   * unlike the primary there is no random roll.
   */
  public final boolean isSecondaryReady() {
    if (this.stats[10] >= 0) {
      if (this.attackSlot != -1) {
        if (this.secondaryTimer >= this.stats[11]) {
          return true;
        }
        return false;
      }
      return false;
    }
    return false;
  }

  public final void startSecondary() {
    this.secondaryActive = true;
    this.secondaryTimer = 0;
  }

  /**
   * Starts and launches in the same tick; since clearFlags ran earlier this update,
   * secondaryActive is true here only after isSecondaryReady passed, so attackSlot is not -1 when
   * it is read.
   */
  public final void updateSecondary() {
    if (this.stats[10] >= 0) {
      if (this.isSecondaryReady()) {
        this.startSecondary();
      }
      if (this.secondaryActive) {
        this.secondaryTimer = 0;
        if (this.stats[19] != 0 && this.stats[19] == 1) {
          // The secondary muzzle uses the live facing props[14], while the primary uses the
          // committed stateCopy[14].
          this.muzzle = Actor.muzzlePoint(this.props[6], (short)0, this.props[14], this.props[8], this.props[9]);
        }
        Effects.launch(this.muzzle[0], this.muzzle[1], this.stats[10], GameCanvas.entities[this.attackSlot].props[8], GameCanvas.entities[this.attackSlot].props[9], this.isAlly() ? 25 : 21, this.stats[12]);
      } else if (this.secondaryTimer < this.stats[11]) {
        ++this.secondaryTimer;
      }
    }
    // end updateSecondary
  }

  /**
   * Turns one step the short way round the eight directions. Facing 7 with target 1: 7 - 1 = 6 is
   * above 4, so it steps up and wraps to 0, then 1. Facing 1 with target 6: the gap 5 is above 4,
   * so it steps down to 0, wraps to 7, then 6.
   */
  public final boolean rotateTowardDir() {
    if (this.props[14] != this.props[15]) {
      if (this.props[15] > this.props[14] && this.props[15] - this.props[14] <= 4 || this.props[15] < this.props[14] && this.props[14] - this.props[15] > 4) {
        // A step is taken only once turnCounter has reached stats[18], so a larger value turns
        // more slowly; with stats[18] = 0 every call turns one step.
        if (this.turnCounter >= this.stats[18]) {
          this.props[14] = (short)(this.props[14] + 1);
          this.turnCounter = 0;
        }
        if (this.props[14] > 7) {
          this.props[14] = 0;
        }
      } else {
        if (this.turnCounter >= this.stats[18]) {
          this.props[14] = (short)(this.props[14] - 1);
          this.turnCounter = 0;
        }
        if (this.props[14] < 0) {
          this.props[14] = 7;
        }
      }
      // The counter also rises on a stepping call, so with stats[18] = 2 steps happen on calls 3,
      // 5, 7 and so on.
      ++this.turnCounter;
      // Returns false while still turning; callers such as actIdle only change state once this
      // returns true, meaning the unit already faces props[15].
      return false;
    }
    this.turnCounter = 0;
    return true;
  }

  public final boolean commitFrame() {
    // Copies the facing into both stateCopy[15] and stateCopy[14]; render, aimDirection and
    // updateProjectile read this committed facing, not the live props[14].
    this.stateCopy[15] = this.props[14];
    this.stateCopy[14] = this.stateCopy[15];
    return true;
  }

  /**
   * Runs right after scanPrimaryTargets, so it uses the aimTarget picked this tick;
   * updateProjectile reads the result as its target point.
   */
  public final void updateAimPos() {
    if (this.aimTarget == -2) {
      this.moveX = GameCanvas.player.props[8];
      this.moveY = GameCanvas.player.props[9];
    } else if (this.aimTarget == -1) {
      short aimDir = this.aimDirection();
      this.moveX = this.props[8] + TrigUtil.offsetX(this.stats[14], aimDir);
      this.moveY = this.props[9] + TrigUtil.offsetY(this.stats[14], aimDir);
    } else {
      this.moveX = GameCanvas.entities[this.aimTarget].props[8];
      this.moveY = GameCanvas.entities[this.aimTarget].props[9];
    }
  }

  /**
   * An entity target is looked up through nearbyIds, so targetSlot must be a filled slot there.
   */
  public final void updateTargetPos() {
    if (this.targetSlot == -1) {
      this.targetX = -1000;
      this.targetY = -1000;
    } else if (this.targetSlot == -2) {
      this.targetX = GameCanvas.player.props[8];
      this.targetY = GameCanvas.player.props[9];
    } else {
      this.targetX = GameCanvas.entities[this.nearbyIds[this.targetSlot]].props[8];
      this.targetY = GameCanvas.entities[this.nearbyIds[this.targetSlot]].props[9];
    }
  }

  /**
   * Enemies look for allies and allies look for enemies within the stats[22] x stats[23]
   * rectangle; at most 30 are kept and the rest are dropped.
   */
  public final void scanTargets() {
    // The list is cleared before each scan so entities that left the area do not linger.
    int i = 0;
    while (i < this.nearbyIds.length) {
      this.nearbyIds[i] = -1;
      ++i;
    }
    this.targetSlot = -1;
    if (this.isEnemy()) {
      int i2 = 0;
      while (i2 < GameCanvas.countA) {
        if (GameCanvas.entities[GameCanvas.listA[i2]] != null && GameCanvas.entities[GameCanvas.listA[i2]].isAlly() && GameCanvas.entities[GameCanvas.listA[i2]].isActive() && TrigUtil.isInCone(0, this.props[8], this.props[9], this.stats[22], this.stats[23], GameCanvas.entities[GameCanvas.listA[i2]].props[8], GameCanvas.entities[GameCanvas.listA[i2]].props[9])) {
          this.addTarget(GameCanvas.listA[i2]);
        }
        ++i2;
      }
    } else if (this.isAlly()) {
      int j = 0;
      while (j < GameCanvas.countC) {
        if (GameCanvas.entities[GameCanvas.listC[j]] != null && GameCanvas.entities[GameCanvas.listC[j]].isEnemy() && GameCanvas.entities[GameCanvas.listC[j]].isActive() && TrigUtil.isInCone(0, this.props[8], this.props[9], this.stats[22], this.stats[23], GameCanvas.entities[GameCanvas.listC[j]].props[8], GameCanvas.entities[GameCanvas.listC[j]].props[9])) {
          this.addTarget(GameCanvas.listC[j]);
        }
        ++j;
      }
    }
    // Tested for both sides, but pickTarget only makes use of it for enemies and unarmed allies.
    this.playerNear = TrigUtil.isInCone(0, this.props[8], this.props[9], this.stats[22], this.stats[23], GameCanvas.player.props[8], GameCanvas.player.props[9]);
    this.pickTarget(false);
  }

  /**
   * Fills the first free slot and stops.
   */
  public final void addTarget(int id) {
    int i = 0;
    while (i < this.nearbyIds.length) {
      if (this.nearbyIds[i] == -1) {
        this.nearbyIds[i] = id;
        return;
      }
      ++i;
    }
  }

  /**
   * Passing true leaves targetSlot unchanged; every call shown passes false. The nearest listed
   * entity wins, ties going to the earlier slot because the test is strict. An enemy switches to
   * the player only when they are strictly closer; an unarmed ally picks the player whenever they
   * are in the area.
   */
  public final void pickTarget(boolean useFirst) {
    if (!useFirst) {
      if (this.nearbyIds[0] == -1) {
        this.targetSlot = -1;
        if (this.playerNear) {
          this.targetSlot = -2;
        }
      } else {
        // 100000 starts above any distance expected in the scan area, so the first listed entity
        // always becomes the candidate.
        int distToTarget = 100000;
        int winnerIndex = 0;
        this.targetSlot = -1;
        int i = 0;
        while (i < this.nearbyIds.length && this.nearbyIds[i] != -1) {
          int tmpDist = TrigUtil.sqrt(Math.abs((this.props[8] - GameCanvas.entities[this.nearbyIds[i]].props[8]) * (this.props[8] - GameCanvas.entities[this.nearbyIds[i]].props[8]) + (this.props[9] - GameCanvas.entities[this.nearbyIds[i]].props[9]) * (this.props[9] - GameCanvas.entities[this.nearbyIds[i]].props[9])));
          if (tmpDist < distToTarget) {
            distToTarget = tmpDist;
            this.targetSlot = i;
          }
          ++i;
        }
        if (this.playerNear) {
          int playerDist = TrigUtil.sqrt(Math.abs((this.props[8] - GameCanvas.player.props[8]) * (this.props[8] - GameCanvas.player.props[8]) + (this.props[9] - GameCanvas.player.props[9]) * (this.props[9] - GameCanvas.player.props[9])));
          if (this.isEnemy()) {
            if (playerDist < distToTarget) {
              this.targetSlot = -2;
            }
          } else if (this.isAlly() && this.stats[7] == -1 && this.stats[10] == -1) {
            this.targetSlot = -2;
          }
        }
      }
    }
    // end pickTarget
  }

  /**
   * Units without a primary weapon (stats[7] == -1) skip this scan and keep their old aimTarget
   * and primaryTargetIndex.
   */
  public final void scanPrimaryTargets() {
    if (this.stats[7] == -1) {
      return;
    }
    int i = 0;
    // primaryIds has a single slot, so only the first matching unit in index order is kept.
    while (i < this.primaryIds.length) {
      this.primaryIds[i] = -1;
      ++i;
    }
    this.primaryTargetIndex = -1;
    // The aim cone follows the committed facing, so a unit that is still turning keeps aiming
    // along its last committed direction.
    short aimDir = this.aimDirection();
    if (this.isAlly()) {
      int i2 = 0;
      while (i2 < GameCanvas.countC) {
        if (GameCanvas.entities[GameCanvas.listC[i2]] != null && GameCanvas.entities[GameCanvas.listC[i2]].isEnemy() && GameCanvas.entities[GameCanvas.listC[i2]].isActive() && TrigUtil.isInCone(aimDir, this.props[8], this.props[9], this.stats[13], this.stats[14], GameCanvas.entities[GameCanvas.listC[i2]].props[8], GameCanvas.entities[GameCanvas.listC[i2]].props[9])) {
          this.addPrimaryTarget(GameCanvas.listC[i2]);
        }
        ++i2;
      }
    } else if (this.isEnemy()) {
      int j = 0;
      while (j < GameCanvas.countA) {
        if (GameCanvas.entities[GameCanvas.listA[j]] != null && GameCanvas.entities[GameCanvas.listA[j]].isAlly() && GameCanvas.entities[GameCanvas.listA[j]].isActive() && TrigUtil.isInCone(aimDir, this.props[8], this.props[9], this.stats[13], this.stats[14], GameCanvas.entities[GameCanvas.listA[j]].props[8], GameCanvas.entities[GameCanvas.listA[j]].props[9])) {
          this.addPrimaryTarget(GameCanvas.listA[j]);
        }
        ++j;
      }
    }
    if (this.isEnemy()) {
      this.leaderNear = TrigUtil.isInCone(aimDir, this.props[8], this.props[9], this.stats[13], this.stats[14], GameCanvas.player.props[8], GameCanvas.player.props[9]);
    } else {
      this.leaderNear = false;
    }
    this.pickPrimaryTarget(false);
  }

  /**
   * Only one slot exists, so later matches in the same scan are dropped.
   */
  public final void addPrimaryTarget(int id) {
    int i = 0;
    while (i < this.primaryIds.length) {
      if (this.primaryIds[i] == -1) {
        this.primaryIds[i] = id;
        return;
      }
      ++i;
    }
  }

  /**
   * The aim target sticks: if the previous aimTarget is found again it is kept, and only otherwise
   * is the first match taken. A player in the aim cone overrides either choice with -2.
   */
  public final void pickPrimaryTarget(boolean useFirst) {
    if (!useFirst) {
      if (this.primaryIds[0] != -1) {
        boolean foundAim = false;
        int i = 0;
        while (i < this.primaryIds.length && this.primaryIds[i] != -1) {
          if (this.primaryIds[i] == this.aimTarget) {
            foundAim = true;
            this.primaryTargetIndex = i;
            break;
          }
          ++i;
        }
        if (!foundAim) {
          this.aimTarget = this.primaryIds[0];
          this.primaryTargetIndex = 0;
        }
        if (this.leaderNear) {
          this.aimTarget = -2;
          this.primaryTargetIndex = -2;
        }
      } else {
        this.aimTarget = -1;
        this.primaryTargetIndex = -1;
        if (this.leaderNear) {
          this.aimTarget = -2;
          this.primaryTargetIndex = -2;
        }
      }
    }
    // end pickPrimaryTarget
  }

  /**
   * Returns 0 when stats[19] is 0, so such units aim in the fixed zero direction.
   */
  public final short aimDirection() {
    short aimDir = 0;
    if (this.stats[19] != 0) {
      aimDir = Actor.toAngle(this.stateCopy[14], 8);
    }
    return aimDir;
  }

  /**
   * Units without a secondary weapon (stats[10] == -1) return early and keep their old attackSlot.
   */
  public final void scanAttackTargets() {
    if (this.stats[10] == -1) {
      return;
    }
    int i = 0;
    while (i < this.attackIds.length) {
      this.attackIds[i] = -1;
      ++i;
    }
    short dir = this.currentDir();
    if (this.isAlly()) {
      int i2 = 0;
      while (i2 < GameCanvas.countC) {
        // Unlike the other scans, this one also requires Actor.isKind with 8 and uses the live facing
        // props[14] instead of the committed one.
        if (GameCanvas.entities[GameCanvas.listC[i2]] != null && GameCanvas.entities[GameCanvas.listC[i2]].isEnemy() && GameCanvas.entities[GameCanvas.listC[i2]].isActive() && Actor.isKind(GameCanvas.entities[GameCanvas.listC[i2]], 8) && TrigUtil.isInCone(dir, this.props[8], this.props[9], this.stats[15], this.stats[16], GameCanvas.entities[GameCanvas.listC[i2]].props[8], GameCanvas.entities[GameCanvas.listC[i2]].props[9])) {
          this.addAttackTarget(GameCanvas.listC[i2]);
        }
        ++i2;
      }
    } else if (this.isEnemy()) {
      int i2 = 0;
      while (i2 < GameCanvas.countA) {
        if (GameCanvas.entities[GameCanvas.listA[i2]] != null && GameCanvas.entities[GameCanvas.listA[i2]].isAlly() && GameCanvas.entities[GameCanvas.listA[i2]].isActive() && Actor.isKind(GameCanvas.entities[GameCanvas.listA[i2]], 8) && TrigUtil.isInCone(dir, this.props[8], this.props[9], this.stats[15], this.stats[16], GameCanvas.entities[GameCanvas.listA[i2]].props[8], GameCanvas.entities[GameCanvas.listA[i2]].props[9])) {
          this.addAttackTarget(GameCanvas.listA[i2]);
        }
        ++i2;
      }
    }
    this.pickAttackTarget();
  }

  public final void addAttackTarget(int id) {
    int i = 0;
    while (i < this.attackIds.length) {
      if (this.attackIds[i] == -1) {
        this.attackIds[i] = id;
        return;
      }
      ++i;
    }
  }

  /**
   * attackSlot takes the entity index itself, not a slot number.
   */
  public final void pickAttackTarget() {
    if (this.attackIds[0] == -1) {
      this.attackSlot = -1;
    } else {
      this.attackSlot = this.attackIds[0];
    }
  }

  /**
   * Converts the live facing, not the committed one.
   */
  public final short currentDir() {
    return Actor.toAngle(this.props[14], 8);
  }

  /**
   * Deals contact damage: every other active kind-2 actor on the unit's tile that is not on its
   * own side gets takeDamage with type 2 and 1000, at a point offset by the hit box. Type 2 causes
   * no knockback in this class's takeDamage.
   */
  public final void attackNearby() {
    short[] entIds;
    if ((entIds = TileMap.entitiesAt(this.props[8], this.props[9])) != null) {
      int i = 0;
      while (i < entIds.length) {
        Actor otherEnt;
        if ((otherEnt = GameCanvas.getEntity(entIds[i])) != this && otherEnt != null) {
          if (this.isAlly()) {
            if (!otherEnt.isAlly() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8] + this.hitBox[0], this.props[9] + this.hitBox[1], 2, 1000);
            } else if (!otherEnt.isAlly() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8] + this.hitBox[2], this.props[9] + this.hitBox[3], 2, 1000);
            } else if (!otherEnt.isAlly() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8] + this.hitBox[0], this.props[9] + this.hitBox[3], 2, 1000);
            } else if (!otherEnt.isAlly() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8] + this.hitBox[2], this.props[9] + this.hitBox[1], 2, 1000);
            } else if (!otherEnt.isAlly() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8], this.props[9], 2, 1000);
            }
          } else if (this.isEnemy()) {
            if (!otherEnt.isEnemy() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8] + this.hitBox[0], this.props[9] + this.hitBox[1], 2, 1000);
            } else if (!otherEnt.isEnemy() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8] + this.hitBox[2], this.props[9] + this.hitBox[3], 2, 1000);
            } else if (!otherEnt.isEnemy() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8] + this.hitBox[0], this.props[9] + this.hitBox[3], 2, 1000);
            } else if (!otherEnt.isEnemy() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8] + this.hitBox[2], this.props[9] + this.hitBox[1], 2, 1000);
            } else if (!otherEnt.isEnemy() && otherEnt.isActive() && Actor.isKind(otherEnt, 2)) {
              otherEnt.takeDamage(this.props[8], this.props[9], 2, 1000);
            }
          }
        }
        ++i;
      }
      // end while
    }
    // end attackNearby
  }

  /**
   * Direction from the unit's position to the given point, split into dirCount sectors.
   */
  public final short dirTo(int wx, int wy, int dirCount) {
    return Actor.directionTo(wx - this.props[8], wy - this.props[9], dirCount);
  }

  public final void clearFlags() {
    this.secondaryActive = false;
    this.primaryActive = false;
  }

  /**
   * Checks the player first, then entities from the highest index down to index 1, returning true
   * on the first flag-16 kind-32 actor whose hit box overlaps this one.
   */
  public final boolean hasAllyNearby() {
    Actor a = null;
    a = GameCanvas.player;
    if (a != null && a != this && a.hasFlag(16) && Actor.isKind(a, 32) && TrigUtil.boxesOverlap(this.hitBox, a.hitBox)) {
      return true;
    }
    int i = GameCanvas.entities.length;
    while (--i > 0) {
      Actor u;
      if ((u = GameCanvas.entities[i]) == null || u == this || !u.hasFlag(16) || !Actor.isKind(u, 32) || !TrigUtil.boxesOverlap(this.hitBox, u.hitBox)) continue;
      return true;
    }
    return false;
  }

  /**
   * Rebuilds animTable with the same contents the static initializer uses, replacing the array any
   * earlier reference held.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ba");
    animTable = new short[][][]{new short[0][], { { 0, 0, 0, 0, 0, 0, 0, 0 }, { 3, 3, 4, 4, 5, 5, 6, 6 }, new short[0], { 0, 0, 0, 0, 0, 0, 0, 0 }, { 7, 7, 7, 7, 7, 7, 7, 7 }, { 7, 7, 7, 7, 7, 7, 7, 7 }, { 3, 3, 4, 4, 5, 5, 6, 6 }, { 3, 3, 4, 4, 5, 5, 6, 6 }, new short[0] }};
  }
  public static void staticSuperCleaningRoutine() {
  }
}
