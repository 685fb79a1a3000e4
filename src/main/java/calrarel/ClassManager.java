package calrarel;

import unnamed.CMIDlet;
import unnamed.DemoShellActivator;
import unnamed.a;
import unnamed.ba;
import unnamed.bb;
import unnamed.f;
import unnamed.g;
import unnamed.h;
import unnamed.i;
import unnamed.j;
import unnamed.k;
import unnamed.l;
import unnamed.m;
import unnamed.n;
import unnamed.o;
import unnamed.p;
import unnamed.q;
import unnamed.r;
import unnamed.s;
import unnamed.t;
import unnamed.u;
import unnamed.v;
import unnamed.w;
import unnamed.x;
import unnamed.y;
import unnamed.z;

// class names are passed as strings, so the short class names must stay as they are

public abstract class ClassManager {
    /**
     * Runs staticClinitSuperClone on the class whose short name equals class2. An unmatched name
     * does nothing, and a null name throws NullPointerException.
     */
    public static void reinitClass(String class2) {
	// Matching is by exact, case-sensitive simple name with no package, so "CMIDlet" matches but
	// "unnamed.CMIDlet" does not.
	if (class2.equals("DemoShellActivator")) { DemoShellActivator.staticClinitSuperClone(); }
 else if (class2.equals("a")) { a.staticClinitSuperClone(); }
 else if (class2.equals("f")) { f.staticClinitSuperClone(); }
 else if (class2.equals("g")) { g.staticClinitSuperClone(); }
 else if (class2.equals("h")) { h.staticClinitSuperClone(); }
 else if (class2.equals("i")) { i.staticClinitSuperClone(); }
 else if (class2.equals("t")) { t.staticClinitSuperClone(); }
 else if (class2.equals("u")) { u.staticClinitSuperClone(); }
 else if (class2.equals("v")) { v.staticClinitSuperClone(); }
 else if (class2.equals("CMIDlet")) { CMIDlet.staticClinitSuperClone(); }
 else if (class2.equals("w")) { w.staticClinitSuperClone(); }
 else if (class2.equals("x")) { x.staticClinitSuperClone(); }
 else if (class2.equals("y")) { y.staticClinitSuperClone(); }
 else if (class2.equals("z")) { z.staticClinitSuperClone(); }
 else if (class2.equals("ba")) { ba.staticClinitSuperClone(); }
 else if (class2.equals("bb")) { bb.staticClinitSuperClone(); }
 else if (class2.equals("j")) { j.staticClinitSuperClone(); }
 else if (class2.equals("k")) { k.staticClinitSuperClone(); }
 else if (class2.equals("l")) { l.staticClinitSuperClone(); }
 else if (class2.equals("m")) { m.staticClinitSuperClone(); }
 else if (class2.equals("n")) { n.staticClinitSuperClone(); }
 else if (class2.equals("o")) { o.staticClinitSuperClone(); }
 else if (class2.equals("p")) { p.staticClinitSuperClone(); }
 else if (class2.equals("q")) { q.staticClinitSuperClone(); }
 else if (class2.equals("r")) { r.staticClinitSuperClone(); }
 else if (class2.equals("s")) { s.staticClinitSuperClone(); }

}
    
/**
 * Runs staticSuperCleaningRoutine on the class whose short name equals class2, with the same
 * matching rules as reinitClass. Keep both chains listing the same classes, or a class can be
 * reset by one method but not the other. An unmatched name does nothing, and a null name throws
 * NullPointerException.
 */
public static void cleanClass(String class2) {
	if (class2.equals("DemoShellActivator")) { DemoShellActivator.staticSuperCleaningRoutine(); }
 else if (class2.equals("a")) { a.staticSuperCleaningRoutine(); }
 else if (class2.equals("f")) { f.staticSuperCleaningRoutine(); }
 else if (class2.equals("g")) { g.staticSuperCleaningRoutine(); }
 else if (class2.equals("h")) { h.staticSuperCleaningRoutine(); }
 else if (class2.equals("i")) { i.staticSuperCleaningRoutine(); }
 else if (class2.equals("t")) { t.staticSuperCleaningRoutine(); }
 else if (class2.equals("u")) { u.staticSuperCleaningRoutine(); }
 else if (class2.equals("v")) { v.staticSuperCleaningRoutine(); }
 else if (class2.equals("CMIDlet")) { CMIDlet.staticSuperCleaningRoutine(); }
 else if (class2.equals("w")) { w.staticSuperCleaningRoutine(); }
 else if (class2.equals("x")) { x.staticSuperCleaningRoutine(); }
 else if (class2.equals("y")) { y.staticSuperCleaningRoutine(); }
 else if (class2.equals("z")) { z.staticSuperCleaningRoutine(); }
 else if (class2.equals("ba")) { ba.staticSuperCleaningRoutine(); }
 else if (class2.equals("bb")) { bb.staticSuperCleaningRoutine(); }
 else if (class2.equals("j")) { j.staticSuperCleaningRoutine(); }
 else if (class2.equals("k")) { k.staticSuperCleaningRoutine(); }
 else if (class2.equals("l")) { l.staticSuperCleaningRoutine(); }
 else if (class2.equals("m")) { m.staticSuperCleaningRoutine(); }
 else if (class2.equals("n")) { n.staticSuperCleaningRoutine(); }
 else if (class2.equals("o")) { o.staticSuperCleaningRoutine(); }
 else if (class2.equals("p")) { p.staticSuperCleaningRoutine(); }
 else if (class2.equals("q")) { q.staticSuperCleaningRoutine(); }
 else if (class2.equals("r")) { r.staticSuperCleaningRoutine(); }
 else if (class2.equals("s")) { s.staticSuperCleaningRoutine(); }
 
}
}
