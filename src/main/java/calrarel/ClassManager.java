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
     * Runs staticClinitSuperClone on the class whose short name equals class2. An unmatched name
     * does nothing, and a null name throws NullPointerException.
     */
    public static void reinitClass(String class2) {
	// Matching is by exact, case-sensitive simple name with no package, so "CMIDlet" matches but
	// "unnamed.CMIDlet" does not.
	if (class2.equals("a")) { Actor.staticClinitSuperClone(); }
 else if (class2.equals("f")) { Sprite.staticClinitSuperClone(); }
 else if (class2.equals("g")) { Effects.staticClinitSuperClone(); }
 else if (class2.equals("h")) { TileMap.staticClinitSuperClone(); }
 else if (class2.equals("t")) { KeyInput.staticClinitSuperClone(); }
 else if (class2.equals("u")) { Monster.staticClinitSuperClone(); }
 else if (class2.equals("v")) { Passive.staticClinitSuperClone(); }
 else if (class2.equals("CMIDlet")) { CMIDlet.staticClinitSuperClone(); }
 else if (class2.equals("w")) { CampaignScreen.staticClinitSuperClone(); }
 else if (class2.equals("x")) { Trigger.staticClinitSuperClone(); }
 else if (class2.equals("y")) { Fighter.staticClinitSuperClone(); }
 else if (class2.equals("z")) { Effect.staticClinitSuperClone(); }
 else if (class2.equals("ba")) { Unit.staticClinitSuperClone(); }
 else if (class2.equals("bb")) { PalettedSprite.staticClinitSuperClone(); }
 else if (class2.equals("j")) { Trap.staticClinitSuperClone(); }
 else if (class2.equals("k")) { Fonts.staticClinitSuperClone(); }
 else if (class2.equals("l")) { RisingItem.staticClinitSuperClone(); }
 else if (class2.equals("n")) { TrigUtil.staticClinitSuperClone(); }
 else if (class2.equals("p")) { GameCanvas.staticClinitSuperClone(); }
 else if (class2.equals("q")) { Creature.staticClinitSuperClone(); }

}
    
/**
 * Runs staticSuperCleaningRoutine on the class whose short name equals class2, with the same
 * matching rules as reinitClass. Keep both chains listing the same classes, or a class can be
 * reset by one method but not the other. An unmatched name does nothing, and a null name throws
 * NullPointerException.
 */
public static void cleanClass(String class2) {
	if (class2.equals("a")) { Actor.staticSuperCleaningRoutine(); }
 else if (class2.equals("f")) { Sprite.staticSuperCleaningRoutine(); }
 else if (class2.equals("g")) { Effects.staticSuperCleaningRoutine(); }
 else if (class2.equals("h")) { TileMap.staticSuperCleaningRoutine(); }
 else if (class2.equals("t")) { KeyInput.staticSuperCleaningRoutine(); }
 else if (class2.equals("u")) { Monster.staticSuperCleaningRoutine(); }
 else if (class2.equals("v")) { Passive.staticSuperCleaningRoutine(); }
 else if (class2.equals("CMIDlet")) { CMIDlet.staticSuperCleaningRoutine(); }
 else if (class2.equals("w")) { CampaignScreen.staticSuperCleaningRoutine(); }
 else if (class2.equals("x")) { Trigger.staticSuperCleaningRoutine(); }
 else if (class2.equals("y")) { Fighter.staticSuperCleaningRoutine(); }
 else if (class2.equals("z")) { Effect.staticSuperCleaningRoutine(); }
 else if (class2.equals("ba")) { Unit.staticSuperCleaningRoutine(); }
 else if (class2.equals("bb")) { PalettedSprite.staticSuperCleaningRoutine(); }
 else if (class2.equals("j")) { Trap.staticSuperCleaningRoutine(); }
 else if (class2.equals("k")) { Fonts.staticSuperCleaningRoutine(); }
 else if (class2.equals("l")) { RisingItem.staticSuperCleaningRoutine(); }
 else if (class2.equals("n")) { TrigUtil.staticSuperCleaningRoutine(); }
 else if (class2.equals("p")) { GameCanvas.staticSuperCleaningRoutine(); }
 else if (class2.equals("q")) { Creature.staticSuperCleaningRoutine(); }
 
}
}
