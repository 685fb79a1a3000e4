package tankwar;

import static org.junit.Assert.*;

import org.junit.Test;

/** FakeMIDlet.getAppProperty reads the key under the hosted MIDlet's prefix (app.jad). */
public class AppPropertyTest {
	@Test
	public void readsTheKeyUnderThePackagePrefix() throws Exception {
		Emulator e = Emulator.start();
		e.startGame();
		Object game = e.get("unnamed.CMIDlet", "instance");
		// app.jad must define Greeting as hello under the prefix, and must not define Missing.
		assertEquals("hello", Emulator.invoke(game, "getAppProperty", "Greeting"));
		assertNull(Emulator.invoke(game, "getAppProperty", "Missing"));
	}
}
