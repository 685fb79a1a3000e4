package tankwar;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The shell calrarel.CalraRel run by MicroEmulator's headless mode, as
 * `Headless calrarel.CalraRel --propertiesjad app.jad` runs it. The emulator loads and instruments
 * the MIDlet's classes with its own class loader, so the tests reach the game's statics by name
 * through that loader. Keys go in as key codes through the emulator's display.
 */
public final class Emulator {
	/**
	 * Key codes the emulator's display passes to the canvas; the arrows, fire and the soft keys
	 * are negative.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, SHELL = 'm';
	public static final String GC = "unnamed.GameCanvas", CS = "unnamed.CampaignScreen";

	private static Emulator instance;
	private ClassLoader loader;
	private volatile Thread eventThread;

	/** Starts the shell once per JVM; surefire runs each test class in a JVM of its own. */
	public static synchronized Emulator start() throws Exception {
		// The shell is started once, and every test in the JVM then shares it.
		if (instance == null) {
			String jad = new File(Emulator.class.getResource("/app.jad").toURI()).getPath();
			Headless.main(new String[] { "calrarel.CalraRel", "--propertiesjad", jad });
			final Emulator e = new Emulator();
			e.waitFor("the shell's list", new Callable() {
				public Object call() {
					return Boolean.valueOf(MIDletBridge.getCurrentMIDlet() != null && e.current() != null);
				}
			});
			// The MIDlet's own loader. cls() resolves through it, so tests see the statics the
			// running game uses, not copies from the test classpath.
			e.loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			instance = e;
		}
		return instance;
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public Displayable current() {
		return display().getCurrent();
	}

	// ------------------------------------------------------------------ waiting

	public void waitFor(String what, Callable cond) throws Exception {
		// Every wait fails after 20 s, polling every 5 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(cond.call())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	/** Waits until the static cls.name (a number) equals value. */
	public void waitValue(final String cls, final String name, final int value) throws Exception {
		waitFor(cls + "." + name + " == " + value, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(num(cls, name) == value);
			}
		});
	}

	public void waitState(int s) throws Exception {
		waitValue(GC, "state", s);
	}

	public void waitPage(int p) throws Exception {
		waitValue(CS, "curIndex", p);
	}

	// ------------------------------------------------------------------ keys

	/** Presses and releases a key; the game's once-a-frame key poll sees it down, then up. */
	public void press(int key) throws Exception {
		// Each half waits a frame, so the poll sees the key down in one frame and up in a later
		// one.
		down(key);
		up(key);
	}

	public void down(int key) throws Exception {
		display().keyPressed(key);
		frame();
	}

	public void up(int key) throws Exception {
		display().keyReleased(key);
		frame();
	}

	/** Holds a key until a[i] <= max (a is a live array of the game, e.g. an actor's props). */
	public void hold(int key, final short[] a, final int i, final int max) throws Exception {
		hold(key, new Callable() {
			public Object call() {
				return Boolean.valueOf(a[i] <= max);
			}
		});
	}

	public void hold(int key, Callable until) throws Exception {
		down(key);
		waitFor("a held key's effect", until);
		up(key);
	}

	/** Waits until a[i] == value (a is a live array of the game). */
	public void waitAt(final short[] a, final int i, final int value) throws Exception {
		waitFor("value " + value + " at [" + i + "]", new Callable() {
			public Object call() {
				return Boolean.valueOf(a[i] == value);
			}
		});
	}

	/** Waits until the events sent so far are handled and the game has polled its keys once more. */
	public void frame() throws Exception {
		onEvent(null);
		onEvent(null); // and those the first ones posted, e.g. a setCurrent's show event
		// Without the game's loop running there is no frame to wait for.
		if (gameCanvas() == null || !Boolean.TRUE.equals(get(GC, "running")))
			return;
		// Any change of tapTimer is taken to mean that a frame has passed.
		final Object t = get("unnamed.KeyInput", "tapTimer");
		waitFor("a frame", new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(!t.equals(get("unnamed.KeyInput", "tapTimer")));
			}
		});
	}

	// ------------------------------------------------------------------ reaching a screen

	/** From the shell's list: chooses its one entry, Tank War, and waits for the game's canvas. */
	public void startGame() throws Exception {
		press(FIRE);
		waitFor("the game's canvas", new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(gameCanvas() != null && current() == gameCanvas());
			}
		});
	}

	/** Waits until the shell's list shows, e.g. after the game has ended. */
	public void waitList() throws Exception {
		waitFor("the shell's list", new Callable() {
			public Object call() {
				return Boolean.valueOf(current() instanceof javax.microedition.lcdui.List);
			}
		});
	}

	/** Waits until no thread runs the game's loop (GameCanvas.run) any more. */
	public void waitGameThreadEnded() throws Exception {
		waitFor("the game's thread to end", new Callable() {
			public Object call() {
				for (StackTraceElement[] st : Thread.getAllStackTraces().values())
					for (StackTraceElement f : st)
						if (f.getClassName().equals(GC) && f.getMethodName().equals("run"))
							return Boolean.FALSE;
				return Boolean.TRUE;
			}
		});
	}

	/** Starts the game and goes past the logo and the cover to the main menu. */
	public void toMenu() throws Exception {
		startGame();
		pastCover(FIRE);
	}

	/** Waits for the cover and presses key until it takes it (after its first 10 frames): the main menu. */
	public void pastCover(int key) throws Exception {
		waitState(1);
		// The cover ignores keys for its first 10 frames, so keys are pressed for up to 5 s until
		// the state changes.
		for (long end = System.currentTimeMillis() + 5000; state() == 1 && System.currentTimeMillis() < end;)
			press(key);
		waitState(2);
		waitPage(0);
	}

	/** On the main menu: moves to option i (0 new game, 1 continue, 2 settings, 3 help, 4 about, 5 exit), confirms. */
	public void menu(int i) throws Exception {
		// At most six moves reach any of the six options from wherever the cursor starts.
		for (int n = 0; n < 6 && ((byte[]) get(CS, "mainMenuCursor"))[0] != i; n++)
			press(RIGHT);
		press(FIRE);
	}

	/** A new game from the main menu: mission 1 with the first tank, its briefing closed. */
	public void toPlay() throws Exception {
		toMenu();
		menu(0);
		waitPage(1);
		play();
	}

	/** From the mission list: the selected mission with the first tank, its briefing closed. */
	public void play() throws Exception {
		// Confirms mission, then tank, then the briefing on state 9, ending in play (state 4).
		press(FIRE);
		waitPage(2);
		press(FIRE);
		waitPage(3);
		press(FIRE);
		waitState(9);
		press(FIRE);
		waitState(4);
	}

	/** Gives the level's script holder (entity 2) the one condition cond and its commands act, between two frames. */
	public void script(final byte[] cond, final byte[] act) throws Exception {
		// The level's script holder is entity 2. Its lists are swapped on the event thread so no
		// frame sees them half changed.
		final Object holder = ((Object[]) get(GC, "entities"))[2];
		onEvent(new Callable() {
			public Object call() throws Exception {
				setField(holder, "conditions", new byte[][] { cond });
				setField(holder, "actions", new byte[][] { act });
				return null;
			}
		});
	}

	/**
	 * Drives up the map until every enemy is inside the area the game updates around the camera
	 * (only there do the dying finish dying), then kills each through its own takeDamage.
	 */
	public void killEnemies() throws Exception {
		// Holds UP until the player's y (props[9]) is 140 or less.
		hold(UP, props(player()), 9, 140);
		Object[] ents = (Object[]) get(GC, "entities");
		byte[] ids = (byte[]) get(GC, "listC");
		for (int i = num(GC, "countC") - 1; i >= 0; i--) {
			Object a = ents[ids[i]];
			// Each enemy is hit from 20 px above its position, with stats[0] as the damage.
			onEvent(a, "takeDamage", Integer.valueOf(props(a)[8]), Integer.valueOf(props(a)[9] - 20), Integer.valueOf(1),
					Integer.valueOf(stats(a)[0]));
		}
	}

	// ------------------------------------------------------------------ the game's state

	public Object gameCanvas() throws Exception {
		Object m = get("unnamed.CMIDlet", "instance");
		return m == null ? null : field(m, "canvas");
	}

	public int state() throws Exception {
		return num(GC, "state");
	}

	public int page() throws Exception {
		return num(CS, "curIndex");
	}

	public Object player() throws Exception {
		return get(GC, "player");
	}

	public static short[] props(Object actor) throws Exception {
		return (short[]) field(actor, "props");
	}

	public static short[] stats(Object actor) throws Exception {
		return (short[]) field(actor, "stats");
	}

	/** Record 1 of the game's record store (the shell prefixes "_unnamed"), or null if there is none. */
	public static byte[] record(String name) throws Exception {
		try {
			// The shell stores the game's records under the prefix "_unnamed".
			RecordStore rs = RecordStore.openRecordStore("_unnamed" + name, false);
			try {
				return rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreNotFoundException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ reflection

	public Class cls(String name) throws ClassNotFoundException {
		// Loads and initialises through the game's loader.
		return Class.forName(name, true, loader);
	}

	public Object get(String cls, String name) throws Exception {
		return field(cls(cls), name).get(null);
	}

	public int num(String cls, String name) throws Exception {
		return ((Number) get(cls, name)).intValue();
	}

	public boolean flag(String cls, String name) throws Exception {
		return ((Boolean) get(cls, name)).booleanValue();
	}

	/** Sets a static of a game class, between two frames. */
	public void set(final String cls, final String name, final Object value) throws Exception {
		onEvent(new Callable() {
			public Object call() throws Exception {
				field(cls(cls), name).set(null, value);
				return null;
			}
		});
	}

	public static Object field(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	public static void setField(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	private static Field field(Class c, String name) throws NoSuchFieldException {
		// Walks up the superclasses, so private fields declared in a parent are found too.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a static method of a game class; the method is picked by name and argument types. */
	public Object call(String cls, String name, Object... args) throws Exception {
		return invoke(cls(cls), null, name, args);
	}

	public static Object invoke(Object o, String name, Object... args) throws Exception {
		return invoke(o.getClass(), o, name, args);
	}

	private static Object invoke(Class c, Object o, String name, Object[] args) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			Method[] ms = c.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				// The first method whose name and argument types fit is used, and overloads are
				// not ranked.
				if (ms[i].getName().equals(name) && fits(ms[i].getParameterTypes(), args)) {
					ms[i].setAccessible(true);
					try {
						return ms[i].invoke(o, args);
					} catch (InvocationTargetException e) {
						// Unwraps the reflection wrapper so the test fails with the game's own
						// exception or error.
						if (e.getCause() instanceof Exception)
							throw (Exception) e.getCause();
						throw (Error) e.getCause();
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean fits(Class[] p, Object[] args) {
		if (p.length != args.length)
			return false;
		for (int i = 0; i < p.length; i++) {
			// A primitive parameter is matched through its wrapper: new int[1][0] boxes to
			// Integer. A null argument fits only a reference parameter.
			Class t = p[i].isPrimitive() ? Array.get(Array.newInstance(p[i], 1), 0).getClass() : p[i];
			if (args[i] == null ? p[i].isPrimitive() : !t.isInstance(args[i]))
				return false;
		}
		return true;
	}

	// ------------------------------------------------------------------ the event thread

	/** Calls o.name(args) (o a game object, or a class name for a static method) between two frames. */
	public Object onEvent(final Object o, final String name, final Object... args) throws Exception {
		final Object[] out = new Object[1];
		onEvent(new Callable() {
			public Object call() throws Exception {
				// A String target names a class whose static method is called.
				out[0] = o instanceof String ? Emulator.this.call((String) o, name, args) : invoke(o, name, args);
				return null;
			}
		});
		return out[0];
	}

	/**
	 * Runs r on the emulator's event thread, where the game's frames run too, and waits for it; null
	 * only waits for the events sent before.
	 */
	public void onEvent(final Callable r) throws Exception {
		// Already on the event thread: runs directly, since callSerially would wait on this very
		// thread and never finish.
		if (Thread.currentThread() == eventThread) {
			if (r != null)
				r.call();
			return;
		}
		final Throwable[] failed = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				// Remembered for the check above.
				eventThread = Thread.currentThread();
				try {
					if (r != null)
						r.call();
				} catch (Throwable t) {
					// Failures are carried back and rethrown on the test's thread, so they fail
					// the test.
					failed[0] = t;
				}
				done.countDown();
			}
		});
		// A task not done in 20 s means the event thread is blocked.
		if (!done.await(20, TimeUnit.SECONDS))
			throw new AssertionError("the event thread is stuck");
		if (failed[0] instanceof Exception)
			throw (Exception) failed[0];
		if (failed[0] != null)
			throw (Error) failed[0];
	}
}
