package unnamed;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;

/**
 * The game as a MIDlet hosted by CalraRel. The canvas is made on the first startApp; a later
 * startApp (resume) keeps it, since the host shows it again when it brings the game forward.
 */
public class CMIDlet extends FakeMIDlet {
	public static CMIDlet instance;

	private GameCanvas canvas;

	static {
		// Records "CMIDlet" so the shell's cleaning and setup reruns include this class.
		CalraRel.classLoaded("CMIDlet");
	}

	public CMIDlet() {
		instance = this;
	}

	public void startApp() {
		// Set again in case a cleaning run cleared instance after construction.
		instance = this;
		if (canvas == null) {
			canvas = new GameCanvas();
			FakeDisplay.getDisplay(this).setCurrent(canvas);
		}
	}

	/** The canvas's hideNotify already pauses a running match. */
	public void pauseApp() {
	}

	/** Stops the game thread and frees the map, as GameCanvas.exitGame does. */
	public void destroyApp(boolean unconditional) {
		GameCanvas.running = false;
		TileMap.shutdown();
		// Cleared so a later startApp on this object builds a new canvas.
		canvas = null;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("CMIDlet");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
