/*
 * Drives the player-controlled actor once per tick. update reads held keys into inputState,
 * rebuilds the melee target list inside a cone around the committed facing, picks a ranged target,
 * computes the aim point and clears the per-tick attack flags. It then dispatches on props[3], the
 * state number, to a handler that turns, moves, attacks or plays out knockback and death.
 * props[14] is the current facing (0 to 7) and props[15] the requested one; rotateToward closes
 * the gap step by step, and commitDirection copies the result into attributes, which paint, melee
 * and aiming read. initState copies stats per hero from statTable, and stats[2] serves as the
 * shared state timer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class Fighter
extends Actor {
    /**
     * Snapshot of props taken by saveState. Entries 14 and 15 are later overwritten by
     * commitDirection, so attributes[14] is the committed facing used for melee aim and paint
     * offsets.
     */
    public short[] attributes;
    public boolean charging = false;
    public boolean meleeActive = false;
    /**
     * Ten entity-id slots filled front to back, with -1 marking empty. The first -1 therefore ends
     * the list, which cycleTarget relies on.
     */
    public int[] targets = new int[10];
    public int[] rangedTargets = new int[10];
    /**
     * World point recomputed each tick by computeAim. Melee shots fire toward it unless the facing
     * changed since the last commit.
     */
    public int aimX = 0;
    public int aimY = 0;
    /**
     * Ticks since the last one-step turn. rotateToward turns only once this reaches stats[20], and
     * resets it to 0 whenever facing already matches.
     */
    public int stepCounter = 0;
    public int rangedCounter = 0;
    public int meleeCounter = 0;
    /**
     * Position of targetId within targets, or -1 when there is no melee target.
     */
    public int targetIndex = -1;
    public int targetId = -1;
    public int rangedTargetId = -1;
    /**
     * Static, so it is shared by every Fighter. It counts ticks up to a cap of 200 toward the item
     * rearrangement in tickHold.
     */
    public static int holdTicks;
    /**
     * One row per hero index, copied by initState. This class only clears it, so it must be set
     * again before initState runs after staticSuperCleaningRoutine.
     */
    public static short[][] statTable;
    /**
     * Indexed [stats[21]][props[3]][props[14]]. Only row 1 has data, and states 2 and 8 hold empty
     * arrays, so chooseState needs stats[21] of 1 and a state with eight entries.
     */
    public static short[][][] animTable;
    /**
     * Values 0 to 7 request a facing, 8 means no direction, 9 requests melee and 10 cycles the
     * target.
     */
    private short inputState;
    /**
     * Facing from the attacker toward this actor, set by takeDamage; knockback and dying moves
     * follow it.
     */
    public int knockbackDir = 0;
    /**
     * Timer length for the last knockback, chosen by damage band in takeDamage. It keeps its
     * previous value when a hit causes no knockback.
     */
    public short hitLevel = 3;

    /**
     * values must hold at least 16 entries. Only the first 16 are copied, so later changes to the
     * caller's array do not reach props.
     */
    public final void loadAttributes(short[] values) {
        this.props = new short[16];
        for (int i = 0; i < 16; ++i) {
            this.props[i] = values[i];
        }
        this.initState();
    }

    @Override
    public final void initState() {
        // holdTicks is static, so this resets the hold counter for every Fighter, not just this
        // one.
        Fighter.holdTicks = 0;
        this.stats = new short[Fighter.statTable[GameCanvas.heroIndex].length];
        for (int i = 0; i < this.stats.length; ++i) {
            this.stats[i] = Fighter.statTable[GameCanvas.heroIndex][i];
        }
        // Scales stats[1] by the bonus points. With stats[1] 20 and bonusPoints 0 it becomes 20 +
        // 2 × 100 = 220; with bonusPoints 2 it stays 20. stats[0] then starts at the same value.
        this.stats[1] = (short)(this.stats[1] + (2 - GameCanvas.bonusPoints) * (5 * this.stats[1]));
        this.stats[0] = this.stats[1];
        this.stats[13] = 32;
        // stats[21] of 1 selects animTable row 1 and enables the drawing, muzzle and aim-angle
        // paths that test it.
        this.stats[21] = 1;
        this.setAnim(1);
        // Must follow loading props, because attributes takes its length and values from props.
        this.saveState();
        GameCanvas.spawnCursor();
        this.charging = false;
        this.meleeActive = false;
        this.targetIndex = -1;
        this.targetId = -1;
        this.rangedTargetId = -1;
        this.addEffect((short)GameCanvas.itemTypes[20], (short)77, this.props[8], this.props[9], -3, -20, false, (byte)-1, 100);
    }

    public final void saveState() {
        this.attributes = new short[this.props.length];
        for (int i = 0; i < this.attributes.length; ++i) {
            this.attributes[i] = this.props[i];
        }
    }

    /**
     * Example: in state 1 facing 5, row 1 gives animation 5.
     */
    public final void chooseState() {
        super.setAnim(Fighter.animTable[this.stats[21]][this.props[3]][this.props[14]]);
    }

    /**
     * Order matters. computeAim reads the targetId chosen by findTargets, and clearFlags resets
     * charging and meleeActive so they only stay set from the handler that sets them until the
     * next tick. A dead actor returns false before any handler runs; states without a case still
     * return true.
     */
    public final boolean update() {
        ++this.tickCount;
        this.tickHold(false);
        this.readInput();
        this.findTargets();
        this.findRangedTargets();
        this.computeAim();
        this.clearFlags();
        if (this.isDead()) {
            return false;
        }
        switch (this.props[3]) {
            case 0: {
                this.updateIdle();
                this.performMelee();
                this.performRanged();
                this.knockNeighbors();
                break;
            }
            case 1: {
                this.updateMove();
                this.performMelee();
                this.performRanged();
                this.knockNeighbors();
                break;
            }
            case 3: {
                this.performMelee();
                this.updateKnockback();
                break;
            }
            case 4: {
                this.updateDying();
                break;
            }
            case 5: {
                this.updateDead();
                break;
            }
            case 6: {
                this.updateScriptWalk();
                this.knockNeighbors();
                break;
            }
            case 7: {
                this.updateAccelerate();
                this.performMelee();
                this.performRanged();
                this.knockNeighbors();
                break;
            }
        }
        return true;
    }

    public final void updateIdle() {
        // A direction key stores the requested facing. Once facing already matches, the actor
        // enters state 7 with timer stats[22]; otherwise it turns one step when allowed.
        switch (this.inputState) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: {
                this.props[15] = this.inputState;
                if (this.rotateToward()) {
                    this.setState((short)7);
                    this.setStateTimer(this.stats[22]);
                }
                this.commitDirection();
                break;
            }
            // With no direction held, the actor keeps turning toward the last requested facing.
            case 8: {
                this.rotateToward();
                this.commitDirection();
                break;
            }
            case 10: {
                this.cycleTarget(true);
                break;
            }
            // Melee starts only when the cooldown has reached stats[8]. performMelee then fires in
            // this same update because meleeActive is now set.
            case 9: {
                if (this.isMeleeReady()) {
                    this.startMelee();
                }
                this.rotateToward();
                break;
            }
        }
    }

    /**
     * When aligned, the actor moves and the timer is set to stats[24]. While still turning, it
     * re-picks its animation, sets the timer to 2 and still moves in the requested direction.
     */
    public final void updateMove() {
        switch (this.inputState) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: {
                this.props[15] = this.inputState;
                if (this.rotateToward()) {
                    this.setStateTimer(this.stats[24]);
                    this.move(this.inputState);
                } else {
                    this.chooseState();
                    this.setStateTimer((short)2);
                    this.move(this.inputState);
                }
                this.commitDirection();
                break;
            }
            // Coasts after release. From timer 2 it moves on three more ticks: 2→1, 1→0, then
            // state 0 is set while move still runs that tick.
            case 8: {
                this.rotateToward();
                this.commitDirection();
                if (this.stats[2] <= 0) {
                    this.setState((short)0);
                } else {
                    --this.stats[2];
                }
                this.move(this.props[14]);
                break;
            }
            case 10: {
                this.cycleTarget(true);
                break;
            }
            case 9: {
                if (this.isMeleeReady()) {
                    this.startMelee();
                }
                this.rotateToward();
                break;
            }
        }
    }

    @Override
    public final void updateScriptWalk() {
        // Turning and committing afterward keep the facing in step with the scripted walk.
        super.updateScriptWalk();
        this.rotateToward();
        this.commitDirection();
    }

    /**
     * Moves once per tick and decrements stats[2], returning to state 0 when it drops below zero.
     * A timer of n at entry gives n+1 moves here.
     */
    public final void updateKnockback() {
        this.move(this.knockbackDir);
        --this.stats[2];
        if (this.stats[2] < 0) {
            this.setState((short)0);
        }
    }

    @Override
    public final boolean takeDamage(int fromX, int fromY, int kind, int amount) {
        // Only kind 1 hits above 20 cause knockback. 21–50 gives timer 1, 51–80 gives 3, 81–110
        // gives 5 and more gives 7; for example, 60 gives hitLevel 3.
        if (kind == 1 && amount > 20) {
            if (amount >= 20 && amount <= 50) {
                this.hitLevel = 1;
            } else if (amount > 50 && amount <= 80) {
                this.hitLevel = 3;
            } else if (amount > 80 && amount <= 110) {
                this.hitLevel = 5;
            } else {
                this.hitLevel = 7;
            }
            this.setStateTimer(this.hitLevel);
            this.knockbackDir = Actor.directionTo(this.props[8] - fromX, this.props[9] - fromY, 8);
        }
        // Damage is subtracted whatever the kind. Shake and vibration follow, then the handling
        // splits on whether stats[0] has reached zero.
        this.stats[0] = (short)(this.stats[0] - amount);
        if (amount > 30) {
            GameCanvas.setShake(4, 300);
        }
        if (GameCanvas.soundOn) {
            FakeDisplay.getDisplay(CMIDlet.instance).vibrate(1000);
        }
        // The death effect uses animation 57 or 58 depending on stats[25]. The entity is counted
        // and enters state 4, taking one knockback step if the hit qualified.
        if (this.stats[0] <= 0) {
            this.addEffect((short)GameCanvas.itemTypes[20], (short)(this.stats[25] == 0 ? 57 : 58), this.props[8], this.props[9], 0, 0, true, (byte)1, 100);
            GameCanvas.countEntity(this);
            this.setState((short)4);
            if (kind == 1 && amount > 20) {
                this.move(this.knockbackDir);
            }
        } else if (kind == 1 && amount > 20) {
            this.move(this.knockbackDir);
            this.setState((short)3);
        }
        return true;
    }

    public final void updateDead() {
        // Waits for both stats[4] to be zero and the animation to finish before clearing flags 8
        // and 16.
        if (this.stats[4] == 0 && super.isAnimDone()) {
            this.clearFlag(8);
            this.clearFlag(16);
        }
    }

    public final void updateDying() {
        // Slides along knockbackDir for whatever timer the killing blow left in stats[2].
        if (this.stats[2] > 0) {
            --this.stats[2];
            this.move(this.knockbackDir);
        }
        // When the walk check passes, sets flag 1024 and moves to state 5, whose handler is
        // updateDead.
        if (super.isAnimDone()) {
            this.setFlag(1024);
            this.setState((short)5);
        }
    }

    /**
     * State 7 is entered from idle with the timer at stats[22]. While aligned input is held, it
     * moves and raises the timer on even ticks until it reaches stats[24], then switches to state
     * 1. Example: from 2 to 6 takes four increments, about eight ticks. Turning away drops back to
     * state 0.
     */
    public final void updateAccelerate() {
        switch (this.inputState) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: {
                this.props[15] = this.inputState;
                if (this.rotateToward()) {
                    this.move(this.inputState);
                    if (this.stats[2] < this.stats[24]) {
                        if (this.tickCount % 2 == 0) {
                            ++this.stats[2];
                        }
                    } else {
                        this.setState((short)1);
                    }
                } else {
                    this.setState((short)0);
                }
                this.commitDirection();
                break;
            }
            // Coasts exactly as in updateMove, counting the timer down to zero before going idle.
            case 8: {
                this.rotateToward();
                this.commitDirection();
                if (this.stats[2] <= 0) {
                    this.setState((short)0);
                } else {
                    --this.stats[2];
                }
                this.move(this.props[14]);
                break;
            }
            case 10: {
                this.cycleTarget(true);
                break;
            }
            case 9: {
                if (this.isMeleeReady()) {
                    this.startMelee();
                }
                this.rotateToward();
                break;
            }
        }
    }

    public final void readInput() {
        // Starts at 8, meaning no direction. Diagonals are tested before single directions, each
        // as a key pair or one dedicated key.
        this.inputState = 8;
        if (KeyInput.isHeld(260) && KeyInput.isHeld(65) || KeyInput.isHeld(32)) {
            this.inputState = 5;
        } else if (KeyInput.isHeld(1032) && KeyInput.isHeld(65) || KeyInput.isHeld(128)) {
            this.inputState = 3;
        } else if (KeyInput.isHeld(260) && KeyInput.isHeld(4098) || KeyInput.isHeld(2048)) {
            this.inputState = 7;
        } else if (KeyInput.isHeld(1032) && KeyInput.isHeld(4098) || KeyInput.isHeld(8192)) {
            this.inputState = 1;
        } else if (KeyInput.isHeld(65)) {
            this.inputState = 4;
        } else if (KeyInput.isHeld(4098)) {
            this.inputState = 0;
        } else if (KeyInput.isHeld(260)) {
            this.inputState = 6;
        } else if (KeyInput.isHeld(1032)) {
            this.inputState = 2;
        }
        // These tests come later and override earlier results, so 10 beats 9 and 9 beats any
        // direction.
        if (KeyInput.isHeld(262656)) {
            this.inputState = 9;
        }
        if (KeyInput.isHeld(16)) {
            this.inputState = 10;
        }
        // This is the release attempt. update has already called tickHold(false) earlier in the
        // same tick.
        if (KeyInput.isHeld(16384)) {
            this.tickHold(true);
        }
    }

    /**
     * With no equipped items, the counter stays at zero. Otherwise each tick raises it to a cap of
     * 200, and a release rearranges the items only once 200 is reached, then restarts the count.
     */
    public final void tickHold(boolean release) {
        if (RisingItem.countEquipped() == 0) {
            Fighter.holdTicks = 0;
            return;
        }
        if (release) {
            if (Fighter.holdTicks >= 200) {
                RisingItem.arrangeEquipped();
                Fighter.holdTicks = 0;
            }
        } else if (Fighter.holdTicks < 200) {
            ++Fighter.holdTicks;
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        Sprite sprite = null;
        short s = 0;
        int dx = 0;
        int dy = 0;
        // Offset for the melee frame by committed facing: 0 gives (0,-2), 1–3 give (-1,1), 4 gives
        // (0,2) and 5–7 give (1,-1).
        if (this.stats[21] != 0) {
            switch (this.attributes[14]) {
                case 0: {
                    dy = -2;
                    break;
                }
                case 1: 
                case 2: 
                case 3: {
                    dx = -1;
                    dy = 1;
                    break;
                }
                case 4: {
                    dy = 2;
                    break;
                }
                case 5: 
                case 6: 
                case 7: {
                    dx = 1;
                    dy = -1;
                    break;
                }
            }
        }
        // When stats[21] is 0, only the attached effects are drawn.
        if (this.stats[21] != 0) {
            switch (this.props[3]) {
                case 0: {
                    s = this.props[6];
                    sprite = Actor.sprites[s];
                    if (this.meleeActive) {
                        sprite.drawFrame(graphics, 1, this.props[14], this.meleeActive ? x + dx : x, this.meleeActive ? y + dy : y, false);
                        break;
                    }
                    if (this.charging) {
                        sprite.drawFrame(graphics, 0, this.props[14], x, y, false);
                        break;
                    }
                    sprite.drawFrame(graphics, 0, this.props[14], x, y, false);
                    break;
                }
                // Draws the state's own animation frame first, before the state 6 overlay below.
                case 7: {
                    s = this.props[6];
                    sprite = Actor.sprites[s];
                    sprite.drawFrame(graphics, this.props[7], this.frameState[0], x, y, false);
                }
                // state 7 continues into the same overlay drawing as state 6
                case 6: {
                    s = this.props[6];
                    sprite = Actor.sprites[s];
                    if (this.meleeActive) {
                        sprite.drawFrame(graphics, 1, this.props[14], this.meleeActive ? x + dx : x, this.meleeActive ? y + dy : y, false);
                        break;
                    }
                    if (this.charging) {
                        sprite.drawFrame(graphics, 0, this.props[14], x, y, false);
                        break;
                    }
                    sprite.drawFrame(graphics, this.props[7], this.frameState[0], x, y, false);
                    break;
                }
                case 1: {
                    s = this.props[6];
                    sprite = Actor.sprites[s];
                    if (this.meleeActive) {
                        sprite.drawFrame(graphics, 1, this.props[14], this.meleeActive ? x + dx : x, this.meleeActive ? y + dy : y, false);
                        break;
                    }
                    if (this.charging) {
                        sprite.drawFrame(graphics, 0, this.props[14], x, y, false);
                        break;
                    }
                    sprite.drawFrame(graphics, this.props[7], this.frameState[0], x, y, false);
                    break;
                }
                // Knockback shows animation 0 at the current facing.
                case 3: {
                    s = this.props[6];
                    sprite = Actor.sprites[s];
                    sprite.drawFrame(graphics, 0, this.props[14], x, y, false);
                    break;
                }
                // Dying and dead play the actor's current animation frame.
                case 4: 
                case 5: {
                    s = this.props[6];
                    sprite = Actor.sprites[s];
                    sprite.drawFrame(graphics, this.props[7], this.frameState[0], x, y, false);
                    break;
                }
            }
        }
        // Pass 100 matches the last argument of this class's addEffect calls, so those effects are
        // drawn here, after the body.
        super.drawEffects(graphics, x, y, 100);
    }

    /**
     * stats[2] is shared by knockback, dying, coasting and acceleration, so setting it here
     * affects whichever state comes next.
     */
    public final void setStateTimer(short s) {
        this.stats[2] = s;
    }

    public final void startMelee() {
        this.meleeActive = true;
        this.meleeCounter = 0;
    }

    /**
     * A negative stats[7] disables melee entirely.
     */
    public final boolean isMeleeReady() {
        if (this.stats[7] >= 0) {
            if (this.meleeCounter >= this.stats[8]) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Firing resets the cooldown, so with stats[8] at 5, five non-firing calls must pass before
     * isMeleeReady is true again.
     */
    public final void performMelee() {
        if (this.stats[7] >= 0) {
            if (this.meleeActive) {
                this.meleeCounter = 0;
                if (this.stats[21] != 0 && this.stats[21] == 1) {
                    // The muzzle comes from animation 1 of sprite props[6] at the committed
                    // facing, and a flash effect is placed there.
                    super.muzzle = Actor.muzzlePoint(this.props[6], (short)1, this.attributes[14], this.props[8], this.props[9]);
                    super.addEffect(this.props[6], (short)2, super.muzzle[0], super.muzzle[1], 0, 0, true, (byte)1, 100);
                }
                if (this.targetIndex == -1) {
                    Effects.launch(super.muzzle[0], super.muzzle[1], this.stats[7], this.aimX, this.aimY, 25, this.stats[9]);
                } else {
                    // When the committed facings differ, the shot goes to the point stats[15] away
                    // along the aim angle instead of the target.
                    if (this.attributes[14] != this.attributes[15]) {
                        short s = this.currentAimAngle();
                        int targetX = this.props[8] + TrigUtil.offsetX(this.stats[15], s);
                        int targetY = this.props[9] + TrigUtil.offsetY(this.stats[15], s);
                        Effects.launch(super.muzzle[0], super.muzzle[1], this.stats[7], targetX, targetY, 25, this.stats[9]);
                        return;
                    }
                    Effects.launch(super.muzzle[0], super.muzzle[1], this.stats[7], this.aimX, this.aimY, 25, this.stats[9]);
                }
            } else if (this.meleeCounter < this.stats[8]) {
                ++this.meleeCounter;
            }
        }
    }

    public final void startRanged() {
        this.charging = true;
        this.rangedCounter = 0;
    }

    /**
     * Requires ranged enabled (stats[10] not negative), a selected ranged target and a cooldown of
     * at least stats[11].
     */
    public final boolean isRangedReady() {
        if (this.stats[10] >= 0) {
            if (this.rangedTargetId != -1) {
                if (this.rangedCounter >= this.stats[11]) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Fires without any key once the target and cooldown allow it. The muzzle uses animation 0 at
     * the current facing props[14], not the committed one.
     */
    public final void performRanged() {
        if (this.stats[10] >= 0) {
            if (this.isRangedReady()) {
                this.startRanged();
            }
            if (this.charging) {
                this.rangedCounter = 0;
                if (this.stats[21] != 0 && this.stats[21] == 1) {
                    super.muzzle = Actor.muzzlePoint(this.props[6], (short)0, this.props[14], this.props[8], this.props[9]);
                }
                // rangedTargetId is always a valid id here, because startRanged runs only when
                // isRangedReady has seen it set.
                Effects.launch(super.muzzle[0], super.muzzle[1], this.stats[10], GameCanvas.entities[this.rangedTargetId].props[8], GameCanvas.entities[this.rangedTargetId].props[9], 25, this.stats[12]);
            } else if (this.rangedCounter < this.stats[11]) {
                ++this.rangedCounter;
            }
        }
    }

    /**
     * Returns true only if facing already matched on entry. Otherwise it turns the shorter way
     * round, wrapping between 7 and 0. Example: facing 6 toward 1 steps 6→7→0→1. With stats[20] at
     * 2, the first step comes on the third call, then one every second call.
     */
    public final boolean rotateToward() {
        if (this.props[14] != this.props[15]) {
            if (this.props[15] > this.props[14] && this.props[15] - this.props[14] <= 4 || this.props[15] < this.props[14] && this.props[14] - this.props[15] > 4) {
                if (this.stepCounter >= this.stats[20]) {
                    this.props[14] = (short)(this.props[14] + 1);
                    this.stepCounter = 0;
                }
                if (this.props[14] > 7) {
                    this.props[14] = 0;
                }
            } else {
                if (this.stepCounter >= this.stats[20]) {
                    this.props[14] = (short)(this.props[14] - 1);
                    this.stepCounter = 0;
                }
                if (this.props[14] < 0) {
                    this.props[14] = 7;
                }
            }
            ++this.stepCounter;
            return false;
        }
        this.stepCounter = 0;
        return true;
    }

    public final boolean commitDirection() {
        // Both entries get props[14], so performMelee sees them equal until saveState or another
        // write separates them.
        this.attributes[15] = this.props[14];
        this.attributes[14] = this.attributes[15];
        return true;
    }

    public final void computeAim() {
        // With no target, aims stats[15] away along the committed facing and shows cursor frame
        // 66; otherwise it uses the target's position and frame 67.
        if (this.targetId == -1) {
            short s = this.currentAimAngle();
            this.aimX = this.props[8] + TrigUtil.offsetX(this.stats[15], s);
            this.aimY = this.props[9] + TrigUtil.offsetY(this.stats[15], s);
            GameCanvas.setCursorFrame((short)66);
        } else {
            this.aimX = GameCanvas.entities[this.targetId].props[8];
            this.aimY = GameCanvas.entities[this.targetId].props[9];
            GameCanvas.setCursorFrame((short)67);
        }
    }

    /**
     * Rebuilt every tick from the first entityCount visible ids. Only active enemies inside the
     * cone of stats[13] and stats[15] around the committed facing are kept. Then
     * cycleTarget(false) keeps the old target if it is still listed.
     */
    public final void findTargets() {
        for (int i = 0; i < this.targets.length; ++i) {
            this.targets[i] = -1;
        }
        this.targetIndex = -1;
        short s = this.currentAimAngle();
        for (int i = 0; i < GameCanvas.entityCount; ++i) {
            if (GameCanvas.entities[GameCanvas.visibleIds[i]] == null || !GameCanvas.entities[GameCanvas.visibleIds[i]].isEnemy() || !GameCanvas.entities[GameCanvas.visibleIds[i]].isActive() || !TrigUtil.isInCone(s, this.props[8], this.props[9], this.stats[13], this.stats[15], GameCanvas.entities[GameCanvas.visibleIds[i]].props[8], GameCanvas.entities[GameCanvas.visibleIds[i]].props[9])) continue;
            this.addTarget(GameCanvas.visibleIds[i]);
        }
        this.cycleTarget(false);
    }

    /**
     * Drops the id when all ten slots are taken.
     */
    public final void addTarget(int id) {
        for (int i = 0; i < this.targets.length; ++i) {
            if (this.targets[i] != -1) continue;
            this.targets[i] = id;
            return;
        }
    }

    /**
     * If advance is false, the current target is kept when it is still listed, otherwise the first
     * entry is taken. If advance is true, the index moves on and wraps. count is the first empty
     * slot, or the list's length when all 10 slots are filled.
     */
    public final void cycleTarget(boolean advance) {
        if (!advance) {
            if (this.targets[0] == -1) {
                this.targetId = -1;
                this.targetIndex = -1;
                return;
            }
            boolean found = false;
            for (int i = 0; i < this.targets.length && this.targets[i] != -1; ++i) {
                if (this.targets[i] != this.targetId) continue;
                found = true;
                this.targetIndex = i;
                break;
            }
            if (!found) {
                this.targetId = this.targets[0];
                this.targetIndex = 0;
            }
        } else {
            // Example: three listed targets at index 2 advance to 3 and wrap to 0. An index of -1
            // advances to 0.
            int count = this.targets.length;
            for (int i = 0; i < this.targets.length; ++i) {
                if (this.targets[i] != -1) continue;
                count = i;
                break;
            }
            if (count > 0) {
                ++this.targetIndex;
                if (this.targetIndex >= count) {
                    this.targetIndex = 0;
                }
                this.targetId = this.targets[this.targetIndex];
            }
        }
    }

    public final short currentAimAngle() {
        short s = 0;
        if (this.stats[21] != 0) {
            s = Actor.toAngle(this.attributes[14], 8);
        }
        return s;
    }

    /**
     * Candidates need flag 128 or 256, kind 8 and activity, and must lie in the cone of stats[16]
     * and stats[18] around the current facing.
     */
    public final void findRangedTargets() {
        for (int i = 0; i < this.rangedTargets.length; ++i) {
            this.rangedTargets[i] = -1;
        }
        short s = this.directionIndex();
        for (int i = 0; i < GameCanvas.entityCount; ++i) {
            if (GameCanvas.entities[GameCanvas.visibleIds[i]] == null || !GameCanvas.entities[GameCanvas.visibleIds[i]].hasFlag(128) && !GameCanvas.entities[GameCanvas.visibleIds[i]].hasFlag(256) || !Actor.isKind(GameCanvas.entities[GameCanvas.visibleIds[i]], 8) || !GameCanvas.entities[GameCanvas.visibleIds[i]].isActive() || !TrigUtil.isInCone(s, this.props[8], this.props[9], this.stats[16], this.stats[18], GameCanvas.entities[GameCanvas.visibleIds[i]].props[8], GameCanvas.entities[GameCanvas.visibleIds[i]].props[9])) continue;
            this.addRangedTarget(GameCanvas.visibleIds[i]);
        }
        this.selectRangedTarget();
    }

    public final void addRangedTarget(int id) {
        for (int i = 0; i < this.rangedTargets.length; ++i) {
            if (this.rangedTargets[i] != -1) continue;
            this.rangedTargets[i] = id;
            return;
        }
    }

    /**
     * Always takes the first candidate found; ranged targets are never cycled.
     */
    public final void selectRangedTarget() {
        if (this.rangedTargets[0] == -1) {
            this.rangedTargetId = -1;
        } else {
            this.rangedTargetId = this.rangedTargets[0];
        }
    }

    public final short directionIndex() {
        return Actor.toAngle(this.props[14], 8);
    }

    /**
     * Applies 1000 kind-2 damage to every active, non-ally type-2 actor sharing this tile. Every
     * branch except the last repeats the same test.
     */
    public final void knockNeighbors() {
        // A null result means nobody shares the tile.
        short[] occupants = TileMap.entitiesAt(this.props[8], this.props[9]);
        if (occupants != null) {
            for (int i = 0; i < occupants.length; ++i) {
                Actor actor = GameCanvas.getEntity(occupants[i]);
                // Skips itself and ids that no longer resolve to an actor.
                if (actor == this || actor == null) continue;
                if (actor.isAlly() || !actor.isActive() || !Actor.isKind(actor, 2)) {
                    if (actor.isAlly() || !actor.isActive() || !Actor.isKind(actor, 2)) {
                        if (actor.isAlly() || !actor.isActive() || !Actor.isKind(actor, 2)) {
                            if (actor.isAlly() || !actor.isActive() || !Actor.isKind(actor, 2)) {
                                if (actor.isAlly() || !actor.isActive() || !Actor.isKind(actor, 2)) continue;
                                actor.takeDamage(this.props[8], this.props[9], 2, 1000);
                                continue;
                            }
                            actor.takeDamage(this.props[8] + this.hitBox[2], this.props[9] + this.hitBox[1], 2, 1000);
                            continue;
                        }
                        actor.takeDamage(this.props[8] + this.hitBox[0], this.props[9] + this.hitBox[3], 2, 1000);
                        continue;
                    }
                    actor.takeDamage(this.props[8] + this.hitBox[2], this.props[9] + this.hitBox[3], 2, 1000);
                    continue;
                }
                // The damage source is reported at this actor's position offset by hitBox[0] and
                // hitBox[1], which the victim's takeDamage can use for a knockback direction.
                actor.takeDamage(this.props[8] + this.hitBox[0], this.props[9] + this.hitBox[1], 2, 1000);
            }
        }
    }

    /**
     * Runs every update before dispatch, so an attack flag lasts only one tick.
     */
    public final void clearFlags() {
        this.charging = false;
        this.meleeActive = false;
    }

    static {
        CalraRel.classLoaded("y");
        Fighter.holdTicks = 0;
        Fighter.animTable = new short[][][]{new short[0][], {{0, 0, 0, 0, 0, 0, 0, 0}, {3, 3, 4, 4, 5, 5, 6, 6}, new short[0], {0, 0, 0, 0, 0, 0, 0, 0}, {7, 7, 7, 7, 7, 7, 7, 7}, {7, 7, 7, 7, 7, 7, 7, 7}, {3, 3, 4, 4, 5, 5, 6, 6}, {3, 3, 4, 4, 5, 5, 6, 6}, new short[0]}};
    }

    /**
     * Repeats the static initializer's assignments.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("y");
        Fighter.holdTicks = 0;
        Fighter.animTable = new short[][][]{new short[0][], {{0, 0, 0, 0, 0, 0, 0, 0}, {3, 3, 4, 4, 5, 5, 6, 6}, new short[0], {0, 0, 0, 0, 0, 0, 0, 0}, {7, 7, 7, 7, 7, 7, 7, 7}, {7, 7, 7, 7, 7, 7, 7, 7}, {3, 3, 4, 4, 5, 5, 6, 6}, {3, 3, 4, 4, 5, 5, 6, 6}, new short[0]}};
    }

    /**
     * Clears holdTicks and statTable; initState fails until statTable is assigned again.
     */
    public static void staticSuperCleaningRoutine() {
        Fighter.holdTicks = 0;
        Fighter.statTable = null;
    }
}
