/*
 * Keeps one animated sprite effect. Each renderFrame call for the matching pass advances the
 * two-value animation state through the shared Actor.sprites entry. It then draws the frame either
 * at the caller's position plus offsets or at posX/posY minus the camera, and reports when the
 * effect has finished. Each completed loop, seen as the state returning to 0,0, counts lifetime
 * down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A short animated sprite attached to an actor, or placed at a fixed world position when
 * worldFixed is set.
 */
public final class Effect {
    /**
     * Index 0 is the frame handed to drawFrame. Sprite.advance updates both entries together, and
     * both being zero marks a completed loop.
     */
    public short[] animState = new short[2];
    public short spriteId = 0;
    public short animId = 0;
    public int posX = -100;
    public int posY = -100;
    public boolean worldFixed;
    public int lifetime;
    public int phase = 0;
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * Resets the animation state to 0,0 before storing the position, so the first rendered frame
     * starts the loop from its beginning.
     */
    public Effect(short spriteId, short animId, int posX, int posY, int offsetX, int offsetY, boolean worldFixed, int lifetime, int phase) {
        this.spriteId = spriteId;
        this.animId = animId;
        this.resetAnim();
        this.posX = posX;
        this.posY = posY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.worldFixed = worldFixed;
        this.lifetime = lifetime;
        this.phase = phase;
    }

    /**
     * Returns true only on the call where lifetime reaches zero. A call whose pass differs from
     * phase neither advances nor ages the effect.
     */
    public final boolean renderFrame(Graphics graphics, int x, int y, int pass) {
        boolean finished = false;
        if (this.phase == pass) {
            this.advanceFrame();
            try {
                Sprite sprite;
                if (!this.worldFixed) {
                    (sprite = Actor.sprites[this.spriteId]).drawFrame(graphics, this.animId, this.animState[0], x + this.offsetX, y + this.offsetY, false);
                } else {
                    sprite = Actor.sprites[this.spriteId];
                    sprite.drawFrame(graphics, this.animId, this.animState[0], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, false);
                }
            }
            catch (Exception exception) {
                // A drawing exception is printed and swallowed, so the effect still ages on this
                // call.
                exception.printStackTrace();
            }
            // The check runs after advanceFrame, so a freshly reset state does not count as a
            // loop. A lifetime of 2 finishes after two completed loops, while -1 goes to -2 and
            // never reaches zero.
            if (this.isAnimDone() && --this.lifetime == 0) {
                finished = true;
            }
        }
        return finished;
    }

    public final void resetAnim() {
        this.clearAnimState();
    }

    public final void clearAnimState() {
        this.animState[1] = 0;
        this.animState[0] = 0;
    }

    public final boolean isAnimDone() {
        if (this.animState[0] == 0 && this.animState[1] == 0) {
            return true;
        }
        return false;
    }

    public final void advanceFrame() {
        Sprite sprite;
        (sprite = Actor.sprites[this.spriteId]).advance(this.animId, this.animState);
    }

    /**
     * Unlike the constructor, this leaves offsetX, offsetY and phase at their earlier values.
     */
    public final void restart(short spriteId, short animId, int posX, int posY, boolean worldFixed, int lifetime) {
        this.spriteId = spriteId;
        this.animId = animId;
        this.resetAnim();
        this.posX = posX;
        this.posY = posY;
        this.worldFixed = worldFixed;
        this.lifetime = lifetime;
    }

    static {
        CalraRel.classLoaded("z");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("z");
    }

    public static void staticSuperCleaningRoutine() {}
}
