package calrarel.misc;

/**
 * The key handlers of a hosted Canvas. Its public keyPressed/keyReleased/keyRepeated pass the key
 * to CalraRel.globalKey*, which hands it back here unless the shell takes it.
 */
public interface PublicKeys {
	/**
	 * Receives every key except CalraRel.SHELL_KEY, which the shell keeps.
	 */
	void __keyPressed(int keyCode);

	void __keyReleased(int keyCode);

	void __keyRepeated(int keyCode);
}
