/*
 * Holds the shared fonts and the text metrics derived from the small font, computed once in the
 * static initializer and again by staticClinitSuperClone, which repeats the same steps in the same
 * order so the derived values stay consistent.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import calrarel.CalraRel;

/** Centralized cached fonts and text layout metrics. */
public final class Fonts 
{
	static
	{
		CalraRel.classLoaded("k");
	}

	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/**
	 * One pixel less than the small font's reported height, used as the line height.
	 */
	public static int fontHeight = smallFont.getHeight() - 1;
	/**
	 * Width of one wide sample glyph in the small font.
	 */
	public static int charWidth = smallFont.stringWidth("宽");
	private static int baseline = smallFont.getBaselinePosition();
	/**
	 * For example, a height of 14 gives fontHeight 13, half of that is 6, and with a baseline of
	 * 11 the offset is 5.
	 */
	public static int textOffset = baseline - (fontHeight >> 1);

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("k");
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fontHeight = smallFont.getHeight() - 1;
		charWidth = smallFont.stringWidth("宽");
		baseline = smallFont.getBaselinePosition();
		textOffset = baseline - (fontHeight >> 1);
	}

	public static void staticSuperCleaningRoutine()
	{
		// Do nothing	
	}
}
