package calrarel;

import unnamed.CMIDlet;
import unnamed.Actor;
import unnamed.Unit;
import unnamed.PalettedSprite;
import unnamed.Sprite;
import unnamed.Effects;
import unnamed.TileMap;
import unnamed.Trap;
import unnamed.Fonts;
import unnamed.RisingItem;
import unnamed.TrigUtil;
import unnamed.GameCanvas;
import unnamed.Creature;
import unnamed.KeyInput;
import unnamed.Monster;
import unnamed.Passive;
import unnamed.CampaignScreen;
import unnamed.Trigger;
import unnamed.Fighter;
import unnamed.Effect;

// class names are passed as strings, so the short class names must stay as they are

public abstract class ClassManager {
    /**
     * Runs staticClinitSuperClone on the class whose short name equals className. An unmatched name
     * does nothing, and a null name throws NullPointerException.
     */
    public static void reinitClass(String className) {
	// Matching is by exact, case-sensitive simple name with no package, so "CMIDlet" matches but
	// "unnamed.CMIDlet" does not.
	if (className.equals("a")) { Actor.staticClinitSuperClone(); }
 else if (className.equals("f")) { Sprite.staticClinitSuperClone(); }
 else if (className.equals("g")) { Effects.staticClinitSuperClone(); }
 else if (className.equals("h")) { TileMap.staticClinitSuperClone(); }
 else if (className.equals("t")) { KeyInput.staticClinitSuperClone(); }
 else if (className.equals("u")) { Monster.staticClinitSuperClone(); }
 else if (className.equals("v")) { Passive.staticClinitSuperClone(); }
 else if (className.equals("CMIDlet")) { CMIDlet.staticClinitSuperClone(); }
 else if (className.equals("w")) { CampaignScreen.staticClinitSuperClone(); }
 else if (className.equals("x")) { Trigger.staticClinitSuperClone(); }
 else if (className.equals("y")) { Fighter.staticClinitSuperClone(); }
 else if (className.equals("z")) { Effect.staticClinitSuperClone(); }
 else if (className.equals("ba")) { Unit.staticClinitSuperClone(); }
 else if (className.equals("bb")) { PalettedSprite.staticClinitSuperClone(); }
 else if (className.equals("j")) { Trap.staticClinitSuperClone(); }
 else if (className.equals("k")) { Fonts.staticClinitSuperClone(); }
 else if (className.equals("l")) { RisingItem.staticClinitSuperClone(); }
 else if (className.equals("n")) { TrigUtil.staticClinitSuperClone(); }
 else if (className.equals("p")) { GameCanvas.staticClinitSuperClone(); }
 else if (className.equals("q")) { Creature.staticClinitSuperClone(); }

}
    
/**
 * Runs staticSuperCleaningRoutine on the class whose short name equals className, with the same
 * matching rules as reinitClass. Keep both chains listing the same classes, or a class can be
 * reset by one method but not the other. An unmatched name does nothing, and a null name throws
 * NullPointerException.
 */
public static void cleanClass(String className) {
	if (className.equals("a")) { Actor.staticSuperCleaningRoutine(); }
 else if (className.equals("f")) { Sprite.staticSuperCleaningRoutine(); }
 else if (className.equals("g")) { Effects.staticSuperCleaningRoutine(); }
 else if (className.equals("h")) { TileMap.staticSuperCleaningRoutine(); }
 else if (className.equals("t")) { KeyInput.staticSuperCleaningRoutine(); }
 else if (className.equals("u")) { Monster.staticSuperCleaningRoutine(); }
 else if (className.equals("v")) { Passive.staticSuperCleaningRoutine(); }
 else if (className.equals("CMIDlet")) { CMIDlet.staticSuperCleaningRoutine(); }
 else if (className.equals("w")) { CampaignScreen.staticSuperCleaningRoutine(); }
 else if (className.equals("x")) { Trigger.staticSuperCleaningRoutine(); }
 else if (className.equals("y")) { Fighter.staticSuperCleaningRoutine(); }
 else if (className.equals("z")) { Effect.staticSuperCleaningRoutine(); }
 else if (className.equals("ba")) { Unit.staticSuperCleaningRoutine(); }
 else if (className.equals("bb")) { PalettedSprite.staticSuperCleaningRoutine(); }
 else if (className.equals("j")) { Trap.staticSuperCleaningRoutine(); }
 else if (className.equals("k")) { Fonts.staticSuperCleaningRoutine(); }
 else if (className.equals("l")) { RisingItem.staticSuperCleaningRoutine(); }
 else if (className.equals("n")) { TrigUtil.staticSuperCleaningRoutine(); }
 else if (className.equals("p")) { GameCanvas.staticSuperCleaningRoutine(); }
 else if (className.equals("q")) { Creature.staticSuperCleaningRoutine(); }
 
}
}
