package unnamed;

import calrarel.CalraRel;

/**
 * Actor with no setup; once props[7] is 1 and it is removed, update reports it finished.
 */
public final class Passive extends Actor {
    static {
        CalraRel.classLoaded("v");
    }

    public final void initState() {
    }
   
    public final void chooseState() {
    }
   
    public final boolean update() {
        if (props[7] == 1 && isDead()) {
            return false;
        } else {
            return true;
        }
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("v");
    }
    public static void staticSuperCleaningRoutine() {
    }
}
