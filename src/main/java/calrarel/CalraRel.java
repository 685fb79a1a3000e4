package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.misc.PublicKeys;

/**
 * The real MIDlet. It lists the hosted MIDlets (FakeMIDlet subclasses, made by class name), runs
 * the chosen one in the foreground and returns to the list on the shell key or when the hosted
 * MIDlet ends. Hosted MIDlets reach the platform through ref.
 */
public class CalraRel extends MIDlet implements CommandListener {

	/** Options read by FakeDisplay. */
	public static class Options {
		/** Displayable tracking: 0 off, 1 record, 2 accept any (only 1 records). */
		public int trackMode;
		/** A background MIDlet's setCurrent brings it forward (false: the call is queued). */
		public boolean bringForward;
		/** Tracked Screen kinds: Form, List, TextBox. */
		public boolean[] trackedTypes = { true, true, true };
	}

	/**
	 * Shows the list of hosted MIDlets while the foreground one keeps its state. The game uses
	 * every key of the device's keypad, so this is a PC key with no keypad button: 'm', whose
	 * typed character MicroEmulator passes on as the key code.
	 */
	public static final int SHELL_KEY = 'm';

	/** Class names of the hosted MIDlets and their labels in the list. */
	private static final String[] MIDLET_CLASSES = { "unnamed.CMIDlet" };
	/**
	 * Must stay parallel to MIDLET_CLASSES: the list row picked in commandAction indexes both
	 * arrays.
	 */
	private static final String[] MIDLET_LABELS = { "Tank War" };

	/**
	 * Set by the constructor and again in startApp. The static helpers (storeName, globalKey*)
	 * dereference it, so they need the shell to be built first.
	 */
	public static CalraRel ref;
	public static Options currOptions = new Options();

	/** Short names of the hosted classes whose static state is set up, in the order they announced it. */
	private static Vector loadedClasses = new Vector();
	/** Set when a hosted MIDlet ended and the classes were cleaned; the next start sets them up again. */
	private static boolean cleaned;

	private Display display;
	private List list;
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	/** Hosted MIDlets that were made and have not ended; paused holds those the shell paused. */
	private Vector midlets = new Vector();
	private Vector paused = new Vector();
	/** The hosted MIDlet in the foreground, null while the list shows. */
	private FakeMIDlet current;
	/** The hosted MIDlet last brought forward; its prefix keeps the record stores apart. */
	private FakeMIDlet owner;

	public CalraRel() {
		ref = this;
	}

	protected void startApp() throws MIDletStateChangeException {
		ref = this;
		// The display and the list are built only on the first startApp. Later calls after a
		// platform pause reuse them.
		if (display == null) {
			display = Display.getDisplay(this);
			FakeDisplay.setRealDisplay(display);
			list = new List("CalraRel", List.IMPLICIT);
			for (int i = 0; i < MIDLET_LABELS.length; i++)
				list.append(MIDLET_LABELS[i], null);
			list.addCommand(exitCommand);
			list.setCommandListener(this);
		}
		// On resume the foreground hosted MIDlet is brought forward again. setCurrentMIDlet
		// restarts it only if it was never started or the shell paused it.
		if (current != null)
			setCurrentMIDlet(current);
		else
			showList();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Destroys in reverse creation order. A destroyApp that throws is printed, and the others
		// still run.
		for (int i = midlets.size() - 1; i >= 0; i--) {
			try {
				((FakeMIDlet) midlets.elementAt(i)).destroyApp(true);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		midlets.removeAllElements();
		paused.removeAllElements();
		current = null;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			// The platform does not call destroyApp after notifyDestroyed, so the hosted MIDlets
			// are ended here first.
			destroyApp(true);
			notifyDestroyed();
		} else if (c == List.SELECT_COMMAND) {
			int index = list.getSelectedIndex();
			// getSelectedIndex gives -1 when nothing is selected.
			if (index >= 0)
				choose(MIDLET_CLASSES[index]);
		}
	}

	/** Brings the running MIDlet of that class forward, or starts a new one. */
	private void choose(String className) {
		// At most one running instance per class, matched by its full class name.
		for (int i = 0; i < midlets.size(); i++) {
			FakeMIDlet m = (FakeMIDlet) midlets.elementAt(i);
			if (m.getClass().getName().equals(className)) {
				setCurrentMIDlet(m);
				return;
			}
		}
		// Setup reruns before the instance is made, so its constructor sees fresh statics. Classes
		// whose setup threw are retried after startApp below.
		Vector failed = cleaned ? reinitClasses() : new Vector();
		cleaned = false;
		FakeMIDlet m;
		try {
			// Needs a public no-argument constructor. Any failure, including a class that is not a
			// FakeMIDlet, is printed and the list stays shown.
			m = (FakeMIDlet) Class.forName(className).newInstance();
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		// Added before it starts, so a midletPaused or midletDestroyed from inside startApp finds
		// it.
		midlets.addElement(m);
		setCurrentMIDlet(m);
		// A class whose setup read data that the new MIDlet loads in startApp gets another try.
		// The game's own thread paints on this (the event) thread, so it waits for this.
		for (int i = 0; i < failed.size(); i++) {
			try {
				ClassManager.reinitClass((String) failed.elementAt(i));
			} catch (Throwable t) {
				System.out.println("reinit " + failed.elementAt(i) + ": " + t);
			}
		}
	}

	/** Runs every recorded class's static setup again; returns the names whose setup threw. */
	private static Vector reinitClasses() {
		Vector failed = new Vector();
		String[] names = recordedClasses();
		for (int i = 0; i < names.length; i++) {
			try {
				ClassManager.reinitClass(names[i]);
			} catch (Throwable t) {
				failed.addElement(names[i]);
			}
		}
		return failed;
	}

	/** A copy, since running a class's setup can announce more classes. */
	private static String[] recordedClasses() {
		// Locked because classLoaded can be called from whichever thread runs a class's setup.
		synchronized (loadedClasses) {
			String[] names = new String[loadedClasses.size()];
			loadedClasses.copyInto(names);
			return names;
		}
	}

	public void showList() {
		current = null;
		display.setCurrent(list);
	}

	public Class currentMIDletClass() {
		return current == null ? null : current.getClass();
	}

	/**
	 * Brings m forward: its queued display calls are replayed, then it is started the first time
	 * or resumed if the shell paused it.
	 */
	public void setCurrentMIDlet(FakeMIDlet m) {
		current = m;
		// showList does not clear owner, so record store names keep this MIDlet's prefix while the
		// list shows.
		owner = m;
		// Replayed before startApp, so whatever startApp makes current comes last.
		FakeDisplay.getDisplay(m).flushPendingCalls();
		boolean resume = paused.removeElement(m);
		if (!m.isStarted() || resume) {
			// Marked started before startApp, so a nested setCurrentMIDlet from inside startApp
			// does not start it again.
			m.setStarted(true);
			try {
				m.startApp();
			} catch (MIDletStateChangeException e) {
				// the MIDlet cannot start now: it stays paused
				paused.addElement(m);
				showList();
			}
		}
	}

	public void midletPaused(FakeMIDlet m) {
		// No duplicates, since setCurrentMIDlet removes only one entry.
		if (!paused.contains(m))
			paused.addElement(m);
		if (current == m)
			showList();
	}

	public void midletRequestedResume(FakeMIDlet m) {
		if (midlets.contains(m))
			setCurrentMIDlet(m);
	}

	/**
	 * The hosted MIDlet has ended. The cleaning runs after the current event (the game ends from
	 * inside its paint), so its thread has stopped using its statics.
	 */
	public void midletDestroyed(final FakeMIDlet m) {
		// Removed at once, so choosing the same class again makes a new instance.
		midlets.removeElement(m);
		paused.removeElement(m);
		if (current == m)
			current = null;
		display.callSerially(new Runnable() {
			public void run() {
				String[] names = recordedClasses();
				for (int i = 0; i < names.length; i++) {
					try {
						ClassManager.cleanClass(names[i]);
					} catch (Throwable t) {
						System.out.println("clean " + names[i] + ": " + t);
					}
				}
				// The next choose reruns every recorded class's setup before making a new
				// instance.
				cleaned = true;
				FakeDisplay.resetFor(m);
				// If another MIDlet came forward in the meantime, its screen is left alone.
				if (current == null)
					showList();
			}
		});
	}

	public void onGetAppProperty(String key) {
		System.out.println("getAppProperty " + key + ":");
	}

	/** "_" and the package of the hosted class, e.g. "_unnamed" for unnamed.CMIDlet. */
	public static String getPrefix(String className) {
		// A name without a package keeps the whole name: "Foo" gives "_Foo".
		int dot = className.lastIndexOf('.');
		return "_" + (dot < 0 ? className : className.substring(0, dot));
	}

	/** Records a hosted class's short name once, as its static setup runs. */
	public static void classLoaded(String shortName) {
		synchronized (loadedClasses) {
			if (!loadedClasses.contains(shortName))
				loadedClasses.addElement(shortName);
		}
	}

	public static Image createImage(String path, String cls) throws IOException {
		// c is passed as null and cls is not used; the path is resolved against the shell's class.
		InputStream in = getResourceAsStream(null, path, cls);
		if (in == null)
			throw new IOException(path);
		try {
			return Image.createImage(in);
		} finally {
			// Closed even when decoding throws.
			in.close();
		}
	}

	/** Loads through the shell's own class: the Class the game passes may find no resources. */
	public static InputStream getResourceAsStream(Class c, String path, String cls) {
		return CalraRel.class.getResourceAsStream(path);
	}

	public static RecordStore openRecordStore(String name, boolean create, String cls)
			throws RecordStoreException {
		return RecordStore.openRecordStore(storeName(name), create);
	}

	public static void deleteRecordStore(String name, String cls) throws RecordStoreException {
		RecordStore.deleteRecordStore(storeName(name));
	}

	private static String storeName(String name) {
		// Before any hosted MIDlet is chosen, the name is used unprefixed. For example, "save"
		// under unnamed.CMIDlet becomes "_unnamedsave". The prefix counts toward the 32-character
		// RMS name limit.
		FakeMIDlet m = ref.owner;
		return m == null ? name : getPrefix(m.getClass().getName()) + name;
	}

	public static void globalKeyPressed(PublicKeys target, int key) {
		if (key == SHELL_KEY) {
			ref.pauseCurrent();
			return;
		}
		target.__keyPressed(key);
	}

	public static void globalKeyReleased(PublicKeys target, int key) {
		// Release and repeat of the shell key are swallowed too, so the canvas never sees half of
		// that key.
		if (key != SHELL_KEY)
			target.__keyReleased(key);
	}

	public static void globalKeyRepeated(PublicKeys target, int key) {
		if (key != SHELL_KEY)
			target.__keyRepeated(key);
	}

	/** The shell key: the foreground MIDlet is paused and the list shows. */
	private void pauseCurrent() {
		FakeMIDlet m = current;
		if (m == null)
			return;
		// Calls pauseApp directly, so midletPaused is not involved and the MIDlet is added to
		// paused here instead.
		m.pauseApp();
		if (!paused.contains(m))
			paused.addElement(m);
		showList();
	}
}
