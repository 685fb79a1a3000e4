/*
 * Runs the whole game from one canvas. A thread started in the constructor wakes every 40 ms,
 * polls KeyInput and forces a synchronous repaint, and paint dispatches on the byte state to an
 * update method and then, if the state did not change, to a draw method. setState runs the old
 * state's exit step and the new state's entry step, so screens hand resources to each other
 * through shared static fields. Loading a level is spread over frames by advanceHintStep: it swaps
 * sprites using per-scene bitmasks, loads the tile map, and reads scripts, texts and actor
 * records. In play, actors test byte-coded rules in stepScript; a match starts runScript in state
 * 8, which can hand off to a dialog (state 9) or a camera pan (state 11), each returning to 8,
 * before the saved state is restored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class GameCanvas extends Canvas implements Runnable, PublicKeys {
	/**
	 * Milliseconds per tick, used by computeScore to turn frameTicks into minutes; the run loop
	 * and the timers use the literal 40 instead.
	 */
	public static long tickMillis;
	public static byte sceneCount;
	/**
	 * Byte offset of each scene's block in scenes.bin, read from config.bin; it has sceneCount + 1
	 * entries and loadScenes skips to entry sceneIndex.
	 */
	public static int[] sceneOffsets;
	public static byte spriteCount;
	public static byte attrCount;
	/**
	 * Two longs per scene form a 128-bit set of the sprites that scene uses. Sprite i below 64 is
	 * bit 63 - i of flags[2 * scene], and sprite i from 64 up is bit 63 - (i - 64) of flags[2 *
	 * scene + 1]; for example sprite 3 of scene 1 is 1L << 60 in flags[2].
	 */
	public static long[] flags;
	/**
	 * Parallel tables indexed by an actor's type (props[0]): itemTypes gives its sprite index,
	 * layers the sort key used by sortRenderList, and bit 1 of attrFlags makes checkCondition test
	 * a rectangle instead of a distance.
	 */
	public static byte[] itemTypes, layers, attrFlags;
	private static short sceneTotal;
	/**
	 * Only slot 0 is used: getEntity maps id 0 here and player is fighters[0].
	 */
	public static Fighter[] fighters;
	/**
	 * Holds record 0 of the loaded scene, which enterLevel turns into the player and then clears.
	 */
	public static short[][] sceneData;
	public static Fighter player;
	public static short entityCount;
	/**
	 * Indexed by actor id (props[1]). The loops over it start at 1, and the last 50 slots are
	 * reserved for actors created at run time by cloneActor.
	 */
	public static Actor[] entities;
	public static byte visibleCount;
	/**
	 * Rebuilt each tick by collectVisible with the ids of actors inside clipRect or flagged 4, up
	 * to 100 of them; the ids are stored as bytes, which hold values up to 127.
	 */
	public static byte[] visibleIds;
	public static byte nearCount;
	/**
	 * The subset of visible actors that also lie inside cullRect, filled by addNear.
	 */
	public static byte[] nearIds;
	/**
	 * The scene's single Trigger actor, updated after the others in updateEntities; createActor
	 * refuses a second Trigger while this field is set.
	 */
	public static Actor triggerEntity;
	/**
	 * frameTicks counts frames spent in states 4 and 8 and feeds the time part of computeScore;
	 * countEntity fills the five kill counters using the same flag groups as registerEntity.
	 */
	public static int frameTicks, killCountA, killCountB, killCountC, killCountD,
			killCountE;
	/**
	 * countA to countE with listA to listE hold the ids of registered actors, grouped by flags in
	 * registerEntity; each list holds at most 100 entries, and loadScenes resets the counts.
	 */
	public static byte countA;
	public static byte[] listA;
	public static byte countB;
	public static byte[] listB;
	public static byte countC;
	public static byte[] listC;
	public static byte countD;
	public static byte[] listD;
	public static byte countE;
	public static byte[] listE;
	/**
	 * Loop condition of run; exitGame and staticSuperCleaningRoutine clear it so the thread stops
	 * after its current pass.
	 */
	public static boolean running;
	/**
	 * state is the screen id that paint dispatches on. While setState runs, prevState holds the
	 * old value and nextState the requested one, so entry steps still see the old value in state.
	 */
	public static byte prevState, state, nextState;
	public static int stateTicks;
	/**
	 * prevScene lets loading keep sprites shared by the old and new scene, with -1 meaning there
	 * is none. In effectFlags, bits 2 and 4 start the letterbox moving in or out, 8 and 16 fade
	 * out or in, and 32 is set by beginFadeOut.
	 */
	public static int prevScene, curScene, effectFlags;
	public static Image screenImage;
	public static boolean soundOn;
	/**
	 * Each bonus point adds 20 to computeScore, heroIndex selects the Fighter.statTable row, and
	 * addScore keeps point within 0..999999.
	 */
	public static int bonusPoints, heroIndex, point;
	public boolean returnToMenu = false;
	public boolean pausedGame = false;
	/**
	 * True while key code -11 is held after being pressed outside state 4; it blocks the pause
	 * check in updateGame.
	 */
	private static boolean backHeld;
	private static int introTicks;
	/**
	 * enterLevel builds the player only when this is 0 or 1; startLevel sets it to 0.
	 */
	public static byte loadStep;
	public static String[] endTexts;
	public static boolean[] saveFlags;
	private static String[] tagNames;
	/**
	 * Set by script command 10: the dialog layout mode and the index into textsA or textsB.
	 */
	private static short textMode, textIndex;
	private static String plainText;
	private static int tagCount;
	/**
	 * Three ints per dialog tag: its position in plainText, its type (index in tagNames) and its
	 * parameter; initDialog grows the array when a text has more tags.
	 */
	private static int[] tagTable;
	public static boolean leftAlign;
	public static Actor speaker;
	/**
	 * textStart..textEnd is the slice of plainText on the current dialog page. drawTextLines
	 * shortens textEnd when the page overflows, and lastTextColor carries the last colour to the
	 * next page.
	 */
	private static int textColor, lastTextColor, textStart, textEnd;
	/**
	 * Layout from CampaignScreen.getLayout; in entry 0, indexes 1 to 3 give the x, y and width
	 * used by drawTextLines.
	 */
	private static int[][] textFrames;
	/**
	 * Frames waited in text mode 1 before a page advances by itself.
	 */
	private static int blinkCounter;
	private static boolean promptMode;
	/**
	 * One two-short state per animation of the effect sprite, created on first use by
	 * drawSpriteEffect.
	 */
	private static short[][] effectCache;
	/**
	 * goalX and goalY are the world point a camera pan heads for, and cameraGoal is the moving
	 * screen centre. letterboxTop is the bar height, fadeAlpha (0..255) changes by fadeStep each
	 * frame, and shakeAmp (pixels) and shakeTicks (frames) size the shake.
	 */
	private static int goalX, goalY, cameraGoalX, cameraGoalY, letterboxTop,
			fadeAlpha, fadeStep, shakeAmp, shakeTicks;
	private static boolean shakeDir;
	/**
	 * Frames left before runScript continues, set by the script wait command.
	 */
	private static int waitTicks;
	/**
	 * Argument widths in bytes: argSizesA is indexed by condition clause type for readArg, and
	 * argSizesB by script command for readOpArg.
	 */
	private static byte[][] argSizesA, argSizesB;
	/**
	 * Forty variables shared by all scripts; startLevel clears them, and updateEntities sets
	 * entries 8 and 9 from the Trigger.
	 */
	public static short[] scriptVars;
	/**
	 * Number of common script blocks. A script number (props[5]) below it selects scriptsA,
	 * scriptsB and textsA; larger numbers select scriptsC, scriptsD and textsB, at props[5] -
	 * baseSceneCount for the script tables.
	 */
	private static short baseSceneCount;
	/**
	 * Conditions and actions of the common blocks, laid out as [rule set][rule][bytes]; scriptsC
	 * and scriptsD hold the same for the current scene.
	 */
	private static byte[][][] scriptsA, scriptsB;
	private static String[] textsA;
	private static byte[][][] scriptsC, scriptsD;
	private static String[] textsB;
	/**
	 * The state restored when runScript finishes; command 14 can replace it.
	 */
	private static byte savedState;
	/**
	 * The actor whose action is running; initDialog resolves speaker -1 and chooses the text table
	 * through it.
	 */
	private static Actor scriptOwner;
	private static byte[] scriptBytes;
	/**
	 * scriptPos counts the commands executed, scriptIndex is the read position in scriptBytes, and
	 * scriptLength is the command count taken from the first byte.
	 */
	private static int scriptPos, scriptIndex, scriptLength;
	/**
	 * Loading progress from 0 to 100, driven by advanceHintStep and drawn by drawProgressBar.
	 */
	private static int progressStep;
	/**
	 * Filled by readSceneBlock and taken over by readSceneScripts, which clears them after each
	 * block.
	 */
	public static byte[][] tmpConditions, tmpActions;
	/**
	 * World position of the screen's top-left corner, set by centerCamera and nudged by the shake.
	 */
	public static int cameraX, cameraY;
	/**
	 * World rectangles stored as left, top, right, bottom, built by centerCamera.
	 */
	public static short[] viewRect, clipRect, cullRect;
	/**
	 * The actor the camera follows each tick; when null, the camera stays where it is.
	 */
	public static Actor cameraTarget;
	/**
	 * Position in visibleIds where updateEntities restarts after a script interrupted it; -1 means
	 * start from 0.
	 */
	private static int resumeIndex;
	/**
	 * Maps a transform index to the value passed to Graphics.drawRegion.
	 */
	public static int[] rotateMap;
	/**
	 * Pool of effect slots; with a single slot, only one effect can exist at a time.
	 */
	public static Effect[] effects;
	/**
	 * Slot and animation of the cursor effect made by spawnCursor; both are -1 until it exists.
	 */
	public static int cursorEffectId, cursorFrame;

	static {
		// staticClinitSuperClone sets these same values again.
		CalraRel.classLoaded("p");
		tickMillis = 40L;
		fighters = new Fighter[1];
		sceneData = new short[1][];
		visibleIds = new byte[100];
		nearIds = new byte[100];
		listA = new byte[100];
		listB = new byte[100];
		listC = new byte[100];
		listD = new byte[100];
		listE = new byte[100];
		point = 100000;
		// Index 1 is drawn over the world in state 5.
		endTexts = new String[] { "\u6210\u529f\u95ef\u5173!!", "\u6b8b\u9177\u7684\u6218\u4e89!" };
		saveFlags = new boolean[1];
		// Dialog tag names, matched by prefix and ignoring case; a tag's type is its index here,
		// which initDialog and readTextTag switch on.
		tagNames = new String[] { "left", "right", "/n", "smile", "color", "font", "prompt", "r1" };
		// 45 ints give room for 15 tags of three ints each.
		tagTable = new int[45];
		shakeAmp = 5;
		shakeTicks = 0;
		shakeDir = false;
		// Clause types 4 to 7 take three arguments of 2, 1 and 2 bytes: an index, a comparison
		// code for compareValues, and an operand.
		argSizesA = new byte[][] { { 0 }, { 0 }, { 0 }, { 0 }, { 2, 1, 2 }, { 2, 1, 2 }, { 2, 1, 2 },
				{ 2, 1, 2 }, { 2 } };
		// Indexed by command byte; for example command 1 reads four arguments of 2, 2, 2 and 1
		// bytes: actor, tile column, tile row and direction.
		argSizesB = new byte[][] { { 1, 1, 1 }, { 2, 2, 2, 1 }, { 1, 2, 2, 1 }, { 2, 2, 2, 1 }, { 2 },
				{ 2, 1 }, { 2, 2, 1 }, { 1, 2, 2 }, { 1, 2, 2 }, { 1, 2, 2 }, { 1, 2 }, { 2, 2, 1, 2 },
				{ 2, 2, 1 }, { 2, 1 }, { 1 }, { 2, 2 }, { 2, 2 }, { 1 }, { 1 }, { 1 } };
		scriptVars = new short[40];
		viewRect = new short[4];
		clipRect = new short[4];
		cullRect = new short[4];
		resumeIndex = -1;
		rotateMap = new int[] { 0, 6, 3, 5, 2, 1, 7, 4 };
		int[] transforms = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };
		effects = new Effect[1];
		cursorEffectId = -1;
		cursorFrame = -1;
	}

	/**
	 * Adds vp and clamps the result: 999990 + 20 gives 999999, and 5 - 10 gives 0.
	 */
	public static final void addScore(int vp) {
		int newPoint = point + vp;
		if (newPoint > 999999) {
			newPoint = 999999;
		} else if (newPoint < 0) {
			newPoint = 0;
		}
		point = newPoint;
	}

	/**
	 * All three states start at -1, so the first setState finds no exit step. The config tables
	 * are read before the first state is entered, and the thread starts last.
	 */
	public GameCanvas() {
		running = true;
		nextState = state = prevState = -1;
		loadConfig();
		setState((byte) 0);
		setFullScreenMode(true);

		new Thread(this).start();
	}

	/**
	 * Each pass polls input and paints synchronously through serviceRepaints, so all game logic
	 * runs inside paint on this thread. The loop then yields until 40 ms have passed since the
	 * pass began; a pass that takes longer starts the next one at once.
	 */
	public final void run() {
		while (running) {
			long end = System.currentTimeMillis() + 40L;

			KeyInput.update();
			repaint();
			serviceRepaints();

			while (end > System.currentTimeMillis()) {
				Thread.yield();
			}
		}
	}

	/**
	 * Each case runs its update first and draws only if the state is unchanged, so a frame is not
	 * drawn by a screen that was just left. Frames are counted only in states 4 and 8. Any
	 * exception is printed and swallowed, so a failing frame does not stop the loop.
	 */
	public final void paint(Graphics graphics) {
		try {
			Graphics g = graphics;
			graphics.setFont(Fonts.smallFont);
			if (state == 4 || state == 8) {
				frameTicks++;
			}
			switch (state) {
			case 0:
				updateLogo();
				if (0 == state) {
					drawLogo(g);
				}
				break;
			case 1:
				updateCover();
				if (1 == state) {
					drawCover(g);
				}
				break;
			case 2:
				updateSelect();
				if (2 == state) {
					drawSelect(g);
				}
				break;
			case 3:
				updateLoading();
				if (3 == state) {
					drawLoading(g);
				}
				break;
			case 4:
				updateGame();
				if (4 == state) {
					drawGameScene(g);
				}
				break;
			case 5:
				updateFadeOut();
				if (5 == state) {
					drawEndScreen(g);
				}
				break;
			case 6:
				updateResults();
				if (6 == state) {
					drawResults(g);
				}
				break;
			case 7:
				updatePause();
				if (7 == state) {
					drawPause(g);
				}
				break;
			case 8:
				updateBattle();
				if (8 == state) {
					drawBattle(g);
				}
				break;
			case 9:
				updateDialog();
				if (9 == state) {
					drawDialog(g);
				}
				break;
			case 11:
				moveToGoal();
				if (11 == state) {
					drawGoalScene(g);
				}
				break;
			default:
				break;
			}
			// In play, the key with mask 1 << 15 toggles both campaign overlays together and then
			// clears input.
			if (state == 4 && KeyInput.matchesPressed(1 << 15)) {
				CampaignScreen.radarVisible = !CampaignScreen.radarVisible;
				CampaignScreen.overlayVisible = !CampaignScreen.overlayVisible;
				KeyInput.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hiding the screen during play enters the pause state; in state 2 only a flag is set.
	 * showNotify clears these flags without resuming, so the pause screen stays.
	 */
	public final void hideNotify() {
		if (state == 2) {
			returnToMenu = true;
			return;
		}
		if (state == 4) {
			pausedGame = true;
			setState((byte) 7);
		}
	}

	public final void showNotify() {
		if (returnToMenu) {
			returnToMenu = false;
		} else if (pausedGame) {
			pausedGame = false;
		}
	}

	/**
	 * Key events go to CalraRel's global handlers together with this canvas.
	 */
	public void keyPressed(int keycode) {
		CalraRel.globalKeyPressed(this, keycode);
	}

	public void keyReleased(int keycode) {
		CalraRel.globalKeyReleased(this, keycode);
	}

	public final void pointerPressed(int x, int y) {
	}

	/**
	 * Releasing the pointer clears input.
	 */
	public final void pointerReleased(int x, int y) {
		KeyInput.reset();
	}

	/**
	 * Starts progress over: the score becomes 10000 and every star count -1, which collectUnlocks
	 * skips as unplayed. Hero data is reloaded from the resource, so the unlock column 23 returns
	 * to its stored values.
	 */
	public static final void resetProgress() {
		point = 10000;

		for (int i = 0; i < CampaignScreen.starCounts.length; i++) {
			for (int j = 0; j < CampaignScreen.starCounts[i].length; j++) {
				CampaignScreen.starCounts[i][j] = -1;
			}
		}

		loadHeroData();
	}

	/**
	 * Clears the 40 script variables and loadStep, then records the scene and enters loading
	 * (state 3).
	 */
	public static final void startLevel(int sceneIndex) {
		for (int i = 0; i < 40; i++) {
			scriptVars[i] = 0;
		}
		loadStep = 0;
		setLevel(sceneIndex);
	}

	/**
	 * Runs when loading reaches 100. With loadStep 0 or 1, the player is built from scene record
	 * 0, whose field 6 is first replaced by the chosen hero's sprite (statTable[heroIndex][30] is
	 * an actor type and itemTypes maps it to a sprite), and state 4 is entered. The code after the
	 * switch runs for any loadStep and needs player to be set.
	 */
	public static final void enterLevel() {
		switch (loadStep) {
		case 0:
		case 1:
			player = null;
			for (int i = 0; i < 1; i++) {
				fighters[i] = null;
				if (i == 0) {
					fighters[0] = new Fighter();
					sceneData[0][6] = (short) itemTypes[Fighter.statTable[heroIndex][30]];
					fighters[0].loadAttributes(sceneData[0]);
					sceneData[0] = null;
					player = fighters[0];
					// props[0] takes the hero's type, so layer and attribute lookups use it;
					// props[5] = -1 gives the player no script rules, because bindScripts ignores
					// negative numbers.
					player.props[0] = Fighter.statTable[heroIndex][30];
					player.props[5] = -1;
				}
			}
			setState((byte) 4);
			break;
		default:
			break;
		}
		// Shared level setup: campaign sheet 1, cleared counters and effects, and the camera
		// locked on the player and placed at once, so the first frame is centred.
		CampaignScreen.loadSpriteSheet(1);
		clearCounters();

		player.setState((short) 0);
		effectFlags = 0;
		shakeAmp = 0;
		shakeTicks = 0;
		TileMap.markCount = 0;
		KeyInput.reset();
		setCameraTarget(player);
		updateCamera();
	}

	/**
	 * Remembers the previous scene so loading can keep the sprites both scenes use.
	 */
	private static void setLevel(int sceneIndex) {
		prevScene = curScene;
		curScene = sceneIndex;
		setState((byte) 3);
	}

	/**
	 * Resets the clip to the full 128 x 160 screen before filling, since earlier drawing may have
	 * narrowed it.
	 */
	private static void clearScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.setClip(0, 0, 128, 160);
		graphics.fillRect(0, 0, 128, 160);
	}

	/**
	 * Draws one world frame in a fixed order: background, shake, tiles, effects around the
	 * player's aim point, campaign layers (only when neither letterbox nor fade is showing),
	 * letterbox bars, then the fade overlay. The letterbox and fade advance here, once per drawn
	 * frame.
	 */
	public static final void renderWorld(Graphics graphics) {
		clearScreen(graphics, 0x0);

		// The shake moves cameraY itself, alternating up and down by shakeAmp, so each pair of
		// frames cancels out.
		if (shakeTicks > 0) {
			cameraY += shakeDir ? -shakeAmp : shakeAmp;
			shakeDir = !shakeDir;
			shakeTicks--;
		}

		TileMap.drawMap(graphics, cameraX, cameraY);

		if (state == 4 || state == 8 || state == 9 || state == 11) {
			graphics.setClip(0, 0, 128, 160);
			renderEffects(graphics, player.aimX - cameraX, player.aimY
					- cameraY, 100);
		}
		if ((state == 4 || state == 8 || state == 9 || state == 11)
				&& letterboxTop <= 0 && fadeAlpha <= 0) {
			CampaignScreen.drawLayers(graphics, 0);
		}

		// draw letterbox bars
		if ((effectFlags & 2) != 0 || (effectFlags & 4) != 0) {
			// The bars grow or shrink 2 px per frame; opening stops at 26 px, after 13 frames, and
			// clears its flag so the bars stay.
			if ((effectFlags & 2) != 0) {
				letterboxTop += 2;
				if (letterboxTop >= 26) {
					effectFlags &= ~2;
				}
			} else {
				letterboxTop -= 2;
				if (letterboxTop <= 0) {
					effectFlags &= ~4;
				}
			}
		}
		if (letterboxTop > 0) {
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, 128, letterboxTop);
			graphics.fillRect(0, 160 - letterboxTop, 128, letterboxTop);
		}
		// draw fade overlay
		if ((effectFlags & 8) != 0 || (effectFlags & 16) != 0) {
			// Flag 8 raises alpha towards 255 and stays set at 255, which updateFadeOut uses as
			// its completion signal; flag 16 lowers alpha to 0 and then clears itself. With
			// fadeStep 5, a full fade takes 51 frames.
			if ((effectFlags & 8) != 0) {
				if (fadeAlpha < 255) {
					fadeAlpha += fadeStep;
					if (fadeAlpha >= 255) {
						TrigUtil.fillRect(graphics, 0, 0, 128, 160, fadeAlpha << 24);
						fadeAlpha = 255;
					}
				}
			} else {
				if (fadeAlpha > 0) {
					fadeAlpha -= fadeStep;
					if (fadeAlpha <= 0) {
						// clear the fade direction flag when complete
						effectFlags &= ~16;
					}
				}
			}
		}
		// The colour passed has fadeAlpha in its top byte and zero below, giving a black overlay
		// of that strength.
		if (fadeAlpha > 0) {
			TrigUtil.fillRect(graphics, 0, 0, 128, 160, fadeAlpha << 24);
		}
	}

	/**
	 * Frees a level: fighters, camera target, tile map, each loaded sprite (released before it is
	 * dropped), the actors, the script and text tables, the trigger and the effects, then asks for
	 * garbage collection.
	 */
	private static void releaseResources() {
		if (fighters != null) {
			for (int i = 0; i < 1; i++) {
				fighters[i] = null;
			}
		}
		cameraTarget = null;
		TileMap.clearMap();
		if (Actor.sprites != null) {
			for (int i = Actor.sprites.length - 1; i >= 0; i--) {
				if (Actor.sprites[i] != null) {
					Actor.sprites[i].release();
					Actor.sprites[i] = null;
				}
			}
		}
		if (entities != null) {
			for (int i = entities.length - 1; i >= 0; i--) {
				entities[i] = null;
			}
			entities = null;
		}
		scriptsA = null;
		scriptsB = null;
		scriptsC = null;
		scriptsD = null;
		textsA = null;
		textsB = null;
		triggerEntity = null;
		clearEffects();
		System.gc();
	}

	/**
	 * Shuts the tile map down, stops the loop and destroys the MIDlet.
	 */
	public static final void exitGame() {
		TileMap.shutdown();

		running = false;
		CMIDlet.instance.notifyDestroyed();
	}

	/**
	 * Runs the old state's exit step, collects garbage, runs the new state's entry step, and only
	 * then stores the new state and clears stateTicks.
	 */
	public static final void setState(byte bState) {
		// cleanup previous state
		prevState = state;
		switch (prevState) {
		case 0:
			clearImage();
			break;
		case 1:
			clearCover();
			break;
		case 9:
			clearDialog();
			break;
		default:
			break;
		}
		System.gc();
		nextState = bState;
		switch (nextState) {
		case 0:
			loadLogoState();
			break;
		case 1:
			loadCoverState();
			break;
		case 2:
			resetGame();
			break;
		case 3:
			initLoading();
			break;
		case 4:
			stopEffects();
			break;
		case 5:
			beginFadeOut();
			break;
		case 6:
			openResults();
			break;
		case 7:
			openPause();
			break;
		case 9:
			initDialog();
			break;
		case 11:
			setCameraGoal();
			break;
		default:
			break;
		}
		state = nextState;
		stateTicks = 0;
	}

	/**
	 * Entry of state 0: shows the first logo image, loads the config record (or writes one from
	 * the current defaults when none can be read), and loads hero data.
	 */
	private static void loadLogoState() {
		screenImage = TrigUtil.loadImage("logo0", false);
		if (!loadRecord("RMS_CONFIG_s40", 1)) {
			saveRecord("RMS_CONFIG_s40", 1);
		}
		loadHeroData();
	}

	private static void clearImage() {
		screenImage = null;
	}

	/**
	 * At 40 ms per tick, the second image appears after 0.6 s, and the cover opens on tick 56,
	 * about 2.2 s in.
	 */
	private static void updateLogo() {
		stateTicks++;
		if (stateTicks == 15) {
			screenImage = null;
			screenImage = TrigUtil.loadImage("logo", false);
		} else if (stateTicks > 55) {
			setState((byte) 1);
		}
	}

	/**
	 * Anchor 3 is HCENTER | VCENTER, centring the image on the 128 x 160 screen.
	 */
	private static void drawLogo(Graphics graphics) {
		clearScreen(graphics, 0xffffff);
		graphics.drawImage(screenImage, 64, 80, 3);
	}

	/**
	 * introTicks restarts, so the cover ignores keys for its first frames.
	 */
	private static void loadCoverState() {
		introTicks = 0;
		if (screenImage == null) {
			screenImage = TrigUtil.loadImage("fenmian", false);
		}
	}

	private static void clearCover() {
		screenImage = null;
	}

	/**
	 * Keys count only after more than 10 frames; introTicks is advanced in drawCover.
	 */
	private static void updateCover() {
		if (introTicks > 10 && KeyInput.anyPressed()) {
			setState((byte) 2);
		}
	}

	/**
	 * The prompt appears after 10 frames and blinks off on each frame divisible by 9; anchor 65 is
	 * HCENTER | BOTTOM.
	 */
	private static void drawCover(Graphics graphics) {
		clearScreen(graphics, 0);
		graphics.drawImage(screenImage, 64, 80, 3);
		introTicks++;
		if (introTicks > 10 && introTicks % 9 != 0) {
			graphics.setColor(0xff0000);
			graphics.drawString("\u4efb\u610f\u952e\u7ee7\u7eed", 64, 80, 65);
		}
	}

	/**
	 * Entry of state 2: both scenes become -1, so the next load treats every scene sprite as new;
	 * the level data is freed, menu sheet 0 is loaded and screen 0 is pushed.
	 */
	private static void resetGame() {
		prevScene = curScene = -1;
		KeyInput.reset();
		releaseResources();
		CampaignScreen.loadSpriteSheet(0);
		CampaignScreen.pushScreen(0);
	}

	private static void updateSelect() {
		CampaignScreen.advanceStep();
	}

	private static void drawSelect(Graphics graphics) {
		clearScreen(graphics, 0);
		CampaignScreen.drawScreen(graphics);
	}

	private static void initLoading() {
		progressStep = 0;
	}

	/**
	 * At 100 the level is entered, which switches to state 4 in the same frame when loadStep is 0
	 * or 1.
	 */
	private static void updateLoading() {
		int progress = advanceHintStep();
		if (progress >= 100) {
			enterLevel();
		}
	}

	private static void drawLoading(Graphics graphics) {
		clearScreen(graphics, 0);
		drawProgressBar(graphics);
	}

	/**
	 * Draws 100 cells as 5 rows of 20 boxes, each 4 px wide on a 5 px pitch starting at (14, 67).
	 * Cells up to progressStep are filled, and the current cell gets a cross whose arms grow with
	 * its column. Example: step 23 is row 1, column 3, so the box is at (29, 72), the cross is
	 * centred at (34, 77) with 6 px arms, and the text goes at (38, 81).
	 */
	private static void drawProgressBar(Graphics graphics) {
		int currentStep = progressStep;
		int lastCellX = 0;
		int lastCellY = 0;

		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 20; col++) {
				graphics.setColor(690689);
				graphics.drawRect(14 + col * 4 + col * 1, 67 + row * 4 + row * 1,
						4, 4);

				if (row * 20 + col <= currentStep) {
					graphics.fillRect(14 + col * 4 + col * 1 + 1, 67 + row * 4
							+ row * 1 + 1, 2, 2);
				}

				if (row * 20 + col == currentStep) {
					lastCellX = 14 + col * 4 + col * 1;
					lastCellY = 67 + row * 4 + row * 1;

					graphics.setColor(4980551);
					graphics.drawLine(lastCellX + 1 + 4 - col * 2, lastCellY + 1
							+ 4, lastCellX + 1 + 4 + col * 2, lastCellY + 1 + 4);
					graphics.drawLine(lastCellX + 1 + 4, lastCellY + 1 + 4 - col
							* 2, lastCellX + 1 + 4, lastCellY + 1 + 4 + col * 2);
				}
			}
		}

		graphics.setColor(4980551);
		// At 100 no cell matches the current step, so the finished text is centred instead (anchor
		// 17, HCENTER | TOP).
		if (currentStep == 100) {
			graphics.drawString("100%  \u51c6\u5907\u5b8c\u6bd5", 64, 80, 17);
		} else {
			graphics.drawString("" + currentStep + "%", lastCellX + 5 + 4,
					lastCellY + 5 + 4, 0);
		}
	}

	/**
	 * Entering play clears input.
	 */
	private static void stopEffects() {
		KeyInput.reset();
	}

	/**
	 * Order matters here. collectVisible uses the rectangles from the previous centerCamera,
	 * updateEntities may start a script and switch to state 8, and the camera and draw lists are
	 * rebuilt afterwards so the frame shows the new positions.
	 */
	private static void updateGame() {
		stateTicks++;
		collectVisible();
		updateEntities();
		updateCamera();
		TileMap.updateMap(cameraX, cameraY, false);
		sortRenderList();
		// Mask 1 << 17 opens the pause state unless backHeld is set.
		if (KeyInput.matchesPressed(1 << 17) && !backHeld) {
			setState((byte) 7);
		}
	}

	private static void drawGameScene(Graphics graphics) {
		renderWorld(graphics);
	}

	/**
	 * Entry of state 5: a 2000 ms fade to black, raising alpha 5 per frame, plus flag 32.
	 */
	private static void beginFadeOut() {
		setTimer(8, 2000);
		effectFlags |= 1 << 5;
	}

	/**
	 * Waits until the fade reaches 255, then drops the overlay and enters state 2. setState(2)
	 * runs resetGame, which pushes screen 0; this method then pops a screen and pushes screen 1.
	 */
	private static void updateFadeOut() {
		if ((effectFlags & 8) == 8 && fadeAlpha == 255) {
			fadeAlpha = 0;
			effectFlags &= ~8;
			setState((byte) 2);
			CampaignScreen.popScreen();
			CampaignScreen.pushScreen(1);
		}
	}

	private static void drawEndScreen(Graphics graphics) {
		renderWorld(graphics);
		graphics.setColor(0xffffff);
		graphics.drawString(endTexts[1], 64, 80, 65);
	}

	/**
	 * Entry of state 6: pushes screen 13, then frees the level and loads menu sheet 0.
	 */
	private static void openResults() {
		KeyInput.reset();
		CampaignScreen.pushScreen(13);
		releaseResources();
		CampaignScreen.loadSpriteSheet(0);
	}

	private static void updateResults() {
		CampaignScreen.advanceStep();
	}

	private static void drawResults(Graphics graphics) {
		CampaignScreen.drawScreen(graphics);
	}

	public static final void clearCounters() {
		frameTicks = killCountA = killCountB = killCountC = killCountD = killCountE = 0;
	}

	/**
	 * Adds the actor's score value (stats[25] for Monster and Unit, stats[17] for Creature), then
	 * counts it. Flag 32 or 64 goes to killCountD; flag 128 or 256 goes to C, A or B for kind 8,
	 * 16 or 4; anything else goes to E.
	 */
	public static final void countEntity(Actor entity) {
		if (entity instanceof Monster) {
			addScore((int) entity.stats[25]);
		} else if (entity instanceof Creature) {
			addScore((int) entity.stats[17]);
		} else if (entity instanceof Unit) {
			addScore((int) entity.stats[25]);
		}

		if (entity.hasFlag(32) || entity.hasFlag(64)) {
			killCountD++;
		} else if (entity.hasFlag(128) || entity.hasFlag(256) || entity.hasFlag(32) || entity.hasFlag(64)) {
			if (entity.hasFlag(128) || entity.hasFlag(256)) {
				if (Actor.isKind(entity, 8)) {
					killCountC++;
				} else if (Actor.isKind(entity, 16)) {
					killCountA++;
				} else if (Actor.isKind(entity, 4)) {
					killCountB++;
				}
			}
		} else {
			killCountE++;
		}
	}

	/**
	 * The score has five parts. Time: 10 minus whole minutes, not below 0 (4500 frames × 40 ms = 3
	 * min gives 7). Health: stats[0] * 30 / stats[1] (50 of 100 gives 15). Kills: B + A + C / 4,
	 * capped at 40. Then 10 - D / 2 and 10 - E, each not below 0, plus 20 per bonus point.
	 */
	public static final int computeScore() {
		// 时间越少越多
		int over_time = (int) (10 - frameTicks * tickMillis / 60000L);
		int score = over_time > 0 ? over_time : 0;
		score += player.stats[0] * 30 / player.stats[1];
		int score3 = killCountB + killCountA + killCountC / 4;
		score += score3 < 40 ? score3 : 40;
		int score4 = 10 - killCountD / 2;
		score += score4 > 0 ? score4 : 0;
		int score5 = 10 - killCountE;
		score += score5 > 0 ? score5 : 0;
		return score + bonusPoints * 20;
	}

	/**
	 * Ranks start at 1 and rise one per 20 points, clamped to 1..5: 45 gives 3, 80 or more gives
	 * 5, and -25 gives 0, which becomes 1.
	 */
	public static final int rankFromScore(int score) {
		int rank = 1 + score / 20;

		if (rank > 5) {
			return 5;
		} else if (rank <= 0) {
			return 1;
		} else {
			return rank;
		}
	}

	/**
	 * Unlocks heroes whose column 23 is still 0. A hero whose columns 27 and 28 match this scene's
	 * level coordinates goes to result[0]; one whose star threshold (column 29) is met by the
	 * total of all played star counts goes to result[1]. Setting column 23 on the first match
	 * keeps a hero out of the second list. Indices pass through Byte.parseByte, so they must be at
	 * most 127, and both arrays are empty when nothing unlocks.
	 */
	public static final byte[][] collectUnlocks() {
		Vector unlockedA = new Vector(), unlockedB = new Vector();
		int starSum = 0;
		int[] anchor = CampaignScreen.findLevelIndex(curScene);
		for (int i = 0; i < CampaignScreen.starCounts.length; i++) {
			for (int j = 0; j < CampaignScreen.starCounts[i].length; j++) {
				if (CampaignScreen.starCounts[i][j] != -1) {
					starSum += CampaignScreen.starCounts[i][j];
				}
			}
		}
		for (int i = 0; i < Fighter.statTable.length; i++) {
			if (Fighter.statTable[i][27] != -1 && Fighter.statTable[i][28] != -1
					&& anchor[0] == Fighter.statTable[i][27]
					&& anchor[1] == Fighter.statTable[i][28]) {
				if (Fighter.statTable[i][23] == 0) {
					Fighter.statTable[i][23] = 1;
					unlockedA.addElement(String.valueOf(i));
				}
			}
			if (Fighter.statTable[i][29] != -1
					&& starSum >= Fighter.statTable[i][29]) {
				if (Fighter.statTable[i][23] == 0) {
					Fighter.statTable[i][23] = 1;
					unlockedB.addElement(String.valueOf(i));
				}
			}
		}
		byte[][] result = new byte[2][0];
		if (unlockedA.size() > 0) {
			result[0] = new byte[unlockedA.size()];
			for (int i = 0; i < unlockedA.size(); i++) {
				result[0][i] = Byte.parseByte((String) unlockedA.elementAt(i));
			}
		}
		if (unlockedB.size() > 0) {
			result[1] = new byte[unlockedB.size()];
			for (int i = 0; i < unlockedB.size(); i++) {
				result[1][i] = Byte.parseByte((String) unlockedB.elementAt(i));
			}
		}
		return result;
	}

	/**
	 * Entry of state 7: the image for slot 4 is loaded once and kept, and a failed load leaves the
	 * slot null; then screen 7 is pushed.
	 */
	private static void openPause() {
		KeyInput.reset();
		if (CampaignScreen.images[4] == null) {
			try {
				CampaignScreen.images[4] = CalraRel.createImage("/bin/pintu.png", "p");
			} catch (IOException ex) {
			}
		}
		CampaignScreen.pushScreen(7);
	}

	private static void updatePause() {
		CampaignScreen.advanceStep();
	}

	private static void drawPause(Graphics graphics) {
		clearScreen(graphics, 0);
		CampaignScreen.drawScreen(graphics);
	}

	/**
	 * Writes one of two record layouts. Game: int score, each starCounts row as raw bytes, a short
	 * hero count, then column 23 of each hero as shorts. Config: int hero index, boolean sound,
	 * int bonus points. Any other name returns null.
	 */
	private static byte[] serializeRecord(String name, int index,
			ByteArrayOutputStream stream, DataOutputStream dataOut)
			throws Exception {
		byte[] recordData = null;
		if (name.equals("RMS_GAME_s40")) {
			dataOut.writeInt(point);
			for (int i = 0; i < CampaignScreen.starCounts.length; i++) {
				dataOut.write(CampaignScreen.starCounts[i]);
			}
			dataOut.writeShort(Fighter.statTable.length);
			for (int i = 0; i < Fighter.statTable.length; i++) {
				dataOut.writeShort(Fighter.statTable[i][23]);
			}
			recordData = stream.toByteArray();
		} else if (name.equals("RMS_CONFIG_s40")) {
			dataOut.writeInt(heroIndex);
			dataOut.writeBoolean(soundOn);
			dataOut.writeInt(bonusPoints);
			recordData = stream.toByteArray();
		}
		return recordData;
	}

	/**
	 * Reads the layouts written by serializeRecord in the same order. The star rows must already
	 * have the saved lengths, and statTable must have at least the saved hero count.
	 */
	private static boolean deserializeRecord(String name, int index,
			DataInputStream dataIn) throws Exception {
		if (name.equals("RMS_GAME_s40")) {
			point = dataIn.readInt();

			for (int i = 0; i < CampaignScreen.starCounts.length; i++) {
				dataIn.read(CampaignScreen.starCounts[i]);
			}
			short fighterCount = dataIn.readShort();
			for (int i = 0; i < fighterCount; i++) {
				Fighter.statTable[i][23] = dataIn.readShort();
			}
		} else if (name.equals("RMS_CONFIG_s40")) {
			heroIndex = dataIn.readInt();
			soundOn = dataIn.readBoolean();
			bonusPoints = dataIn.readInt();
		}
		return true;
	}

	/**
	 * saveFlags[0] tells whether game record 1 can be read.
	 */
	public static final boolean[] loadSaveFlags() {
		saveFlags[0] = false;

		byte[] data = readRecord("RMS_GAME_s40", 1);
		if (null != data) {
			saveFlags[0] = true;
		}
		return saveFlags;
	}

	/**
	 * Serializes to memory, then writes. An unknown name produces null data; using it inside
	 * writeRecord's try is caught there, so the result is false.
	 */
	public static final boolean saveRecord(String recordName, int version) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(stream);
			byte[] recordData = serializeRecord(recordName, version, stream,
					dataOut);
			boolean written = writeRecord(recordName, version, recordData);
			stream.close();
			return written;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns false when the record is missing or reading throws; fields read before an exception
	 * keep their new values.
	 */
	public static final boolean loadRecord(String recordName, int version) {
		try {
			byte[] recordData = readRecord(recordName, version);
			if (recordData == null) {
				return false;
			}
			DataInputStream dataIn = new DataInputStream(
					new ByteArrayInputStream(recordData));
			deserializeRecord(recordName, version, dataIn);
			dataIn.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Errors, such as a missing store, are ignored.
	 */
	public static final void deleteRecord(String recordName) {
		try {
			CalraRel.deleteRecordStore(recordName, "p");
		} catch (Exception ex) {
		}
	}

	/**
	 * RMS record ids start at 1, so the store is padded with one-byte records until id `version`
	 * exists, and then that record is overwritten; for an empty store and version 1, one record is
	 * added and then replaced. The store is closed on every path.
	 */
	private static boolean writeRecord(String recordName, int version,
			byte[] data) {
		RecordStore recordStore = null;
		try {
			recordStore = CalraRel.openRecordStore(recordName, true, "p");
			if (recordStore == null) {
				return false;
			}
			while (recordStore.getNumRecords() < version) {
				recordStore.addRecord(new byte[] { 0 }, 0, 1);
			}
			recordStore.setRecord(version, data, 0, data.length);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			closeStore(recordStore);
		}
	}

	/**
	 * Opens without creating; returns null when the store is absent, has fewer than `version`
	 * records, or reading fails.
	 */
	private static byte[] readRecord(String recordName, int version) {
		RecordStore recordStore = null;
		try {
			recordStore = CalraRel.openRecordStore(recordName, false, "p");
			if ((recordStore == null)
					|| (recordStore.getNumRecords() < version)) {
				return null;
			}
			byte[] bytes = recordStore.getRecord(version);
			return bytes;
		} catch (Exception ex) {
			return null;
		} finally {
			closeStore(recordStore);
		}
	}

	private static void closeStore(RecordStore recordStore) {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Entry of state 9: stops the owner and the player, picks the text by the owner's script
	 * number, strips the [tag] markup into plainText and records each tag in tagTable. It then
	 * chooses a panel layout from textMode and from the alignment set by the last left or right
	 * tag.
	 */
	private static void initDialog() {
		scriptOwner.setState((short) 0);
		player.setState((short) 0);
		String allText;
		short nameIndex = scriptOwner.props[5];
		if (nameIndex < baseSceneCount) {
			allText = textsA[textIndex];
		} else {
			allText = textsB[textIndex];
		}

		// strip the [tag] markup, remembering where each tag was
		StringBuffer sb = new StringBuffer(allText);
		// Tags are cut from the end backwards, pairing the last '[' with the last ']', so each
		// delete uses positions that earlier deletes have not shifted. Example:
		// "[left=0=1]Hi[/n]yo" records 12,15 and then 0,9, leaving "Hiyo".
		Vector positions = new Vector();
		int l = allText.lastIndexOf('[');
		int r = allText.lastIndexOf(']');
		while (l != -1 && r != -1) {
			positions.addElement(String.valueOf(l));
			positions.addElement(String.valueOf(r));
			sb.delete(l, r + 1);
			l = allText.lastIndexOf('[', l - 1);
			r = allText.lastIndexOf(']', r - 1);
		}
		tagCount = positions.size() >> 1;

		int length = 0;
		int tagType = 0;
		int pName = 0;
		plainText = new String(sb);
		if (tagCount * 3 > tagTable.length) {
			tagTable = new int[tagCount * 3];
		}
		// Walks the tags in text order, subtracting the markup already removed; in the example the
		// left tag lands at 0 and "/n" at 12 - 10 = 2, just before "yo".
		for (int i = tagCount - 1; i >= 0; i--) {
			int originalPos = Integer.parseInt((String) positions.elementAt(i << 1));
			int endPos = Integer.parseInt((String) positions.elementAt((i << 1) + 1));
			int idx = (tagCount - i - 1) * 3;
			tagTable[idx + 0] = originalPos - length;

			String tagStr = allText.substring(originalPos + 1, endPos);
			// The first name the upper-cased tag starts with wins; with no match, tagType keeps
			// the previous tag's value.
			for (int j = 0; j < tagNames.length; j++) {
				if (tagStr.toUpperCase().startsWith(tagNames[j].toUpperCase())) {
					tagType = j;
					break;
				}
			}

			switch (tagType) {
			case 0: // left
			case 1: // right
			{
				// Form name=a=b: the number between the first and last '=' picks the speaker, -1
				// for the script owner and 0 for the player; other values leave speaker unchanged.
				leftAlign = (tagType == 0);
				int eq1 = tagStr.indexOf('=');
				int eq2 = tagStr.lastIndexOf('=');
				pName = Integer.parseInt(tagStr.substring(eq1 + 1, eq2));
				Integer.parseInt(tagStr.substring(eq2 + 1));
				switch (pName) {
				case -1:
					speaker = scriptOwner;
					break;
				case 0:
					speaker = player;
					break;
				default:
					break;
				}
				break;
			}
			case 2:
				pName = 0;
				break;
			case 3: // smile
				pName = Integer.parseInt(tagStr.substring(tagStr.indexOf("=") + 1));
				break;
			case 4: // color
			{
				// Hex colour with an optional 0x prefix; for example "color=0xFF0000" stores
				// 16711680.
				String hexColor = tagStr.substring(tagStr.indexOf("=") + 1);
				if (hexColor.startsWith("0x") || hexColor.startsWith("0X")) {
					hexColor = hexColor.substring(2);
				}
				pName = Integer.parseInt(hexColor, 16);
				break;
			}
			case 5: // font
				pName = Integer.parseInt(tagStr.substring(tagStr.indexOf("=") + 1));
				break;
			case 6: // prompt
				pName = 0;
				break;
			case 7:
				pName = 0;
				break;
			default:
				break;
			}

			tagTable[idx + 1] = tagType;
			tagTable[idx + 2] = pName;
			// length counts every markup character removed so far, brackets included.
			length += (endPos - originalPos + 1);
		}

		textStart = 0;
		textEnd = plainText.length();
		textColor = 0x00ffffff;
		// Mode 0 uses the left or right panel. Mode 1 first checks whether the first tag of the
		// text is prompt, which selects the briefing layout and colour instead.
		switch (textMode) {
		case 0:
			textFrames = leftAlign ? CampaignScreen.getLayout(524288)
					: CampaignScreen.getLayout(524289);
			return;
		case 1:
			promptMode = (tagTable[1] == 6);
			if (promptMode) {
				textFrames = CampaignScreen.getLayout(524291);
				textColor = 0x75f2dc;
				return;
			}
			textFrames = leftAlign ? CampaignScreen.getLayout(524288)
					: CampaignScreen.getLayout(524289);
			break;
		default:
			break;
		}
	}

	/**
	 * Exit of state 9 drops the text and the speaker.
	 */
	private static void clearDialog() {
		plainText = null;
		if (speaker != null) {
			speaker = null;
		}
	}

	/**
	 * In mode 1 without prompt, a page advances by itself: after 18 frames without the key, bit
	 * 0x40000 is set in KeyInput.lastValue as if pressed. When the key is seen and the text is
	 * finished, state 8 returns so the script goes on. Otherwise the next page starts where the
	 * last drawn one stopped, in the colour it ended with.
	 */
	private static void updateDialog() {
		switch (textMode) {
		case 1:
			if (!promptMode) {
				if (KeyInput.matchesPressed(0x40000)) {
					blinkCounter = 0;
				} else {
					blinkCounter++;
					if (blinkCounter > 18) {
						blinkCounter = 0;
						KeyInput.lastValue |= 0x40000;
					}
				}
			}
			break;
		default:
			break;
		}
		if (KeyInput.matchesPressed(0x40000)) {
			if (textEnd == plainText.length()) {
				setState((byte) 8);
			} else {
				textStart = textEnd;
				textEnd = plainText.length();
				textColor = lastTextColor;
			}
			KeyInput.reset();
		}
	}

	/**
	 * Prompt texts go whole to drawMissionBriefing; other texts draw the panel and up to two lines
	 * in the box from textFrames[0], with no highlighted row.
	 */
	private static void drawDialog(Graphics graphics) {
		renderWorld(graphics);
		switch (textMode) {
		case 0:
		case 1:
			if (textMode == 1 && promptMode) {
				CampaignScreen.drawMissionBriefing(graphics, plainText);
				return;
			}
			CampaignScreen.drawPanel(graphics, leftAlign ? 524288 : 524289);
			drawTextLines(graphics, 2, -1, textFrames[0]);
			break;
		default:
			break;
		}
	}

	/**
	 * Lays out plainText from textStart in the box given by dimensions[1..3] (x, y, width),
	 * wrapping at the right edge or at a /n tag, for up to totalBoxes lines. Overflow sets textEnd
	 * to the first character not drawn, which becomes the next page's start. Reaching the last
	 * character sets textEnd to the full length, which updateDialog treats as finished. A
	 * favoriteIndex above 0 fills that row behind the text.
	 */
	private static void drawTextLines(Graphics graphics, int totalBoxes,
			int favoriteIndex, int[] dimensions) {
		boolean newLineNeeded = false;

		int startX = dimensions[1];
		int startY = dimensions[2];
		int boxIndex = 0;

		if (favoriteIndex > 0) {
			graphics.setColor(1920347);
			graphics.fillRect(startX, startY + favoriteIndex * Fonts.fontHeight,
					dimensions[3], Fonts.fontHeight);
		}

		graphics.setColor(textColor);

		for (int pos = textStart; pos < textEnd; pos++) {
			newLineNeeded = false;

			int code = readTextTag(graphics, pos);
			switch (code) {
			case -1:
				break;
			case 0x00ffffff:
				newLineNeeded = true;
				break;
			default:
				// A font tag returns half the height change, and this line moves up by that much;
				// for example 12 to 16 px moves it up 2.
				startY -= code;
				break;
			}

			char currentChar = plainText.charAt(pos);

			int charWidth = graphics.getFont().charWidth(currentChar);
			int boxRight = dimensions[1] + dimensions[3];

			if (newLineNeeded || (startX + charWidth > boxRight)) {
				boxIndex++;
				startX = dimensions[1];
				startY += Fonts.fontHeight;
				// Once the lines are used up, textEnd = pos ends the loop at its next test,
				// leaving this character for the next page.
				if (boxIndex >= totalBoxes) {
					textEnd = pos;
					continue;
				}
			}

			int savedColor = graphics.getColor();

			// black outline around each character
			graphics.setColor(0);
			// Four black copies offset by one pixel form an outline before the character is drawn
			// in the current colour; anchor 20 is TOP | LEFT.
			graphics.drawChar(currentChar, startX - 1, startY, 20);
			graphics.drawChar(currentChar, startX + 1, startY, 20);
			graphics.drawChar(currentChar, startX, startY - 1, 20);
			graphics.drawChar(currentChar, startX, startY + 1, 20);

			graphics.setColor(savedColor);
			graphics.drawChar(currentChar, startX, startY, 20);
			startX += graphics.getFont().charWidth(currentChar);
			if (pos == plainText.length() - 1) {
				textEnd = plainText.length();
			}
		}
		// Remembers the colour left by any colour tags, so the next page continues with it.
		lastTextColor = graphics.getColor();
	}

	/**
	 * Finds the first tag recorded at pos and applies only that one. /n returns 0x00ffffff as a
	 * line-break code, colour sets the graphics colour and returns -1, and font switches the font
	 * and returns half the height difference; anything else returns -1.
	 */
	private static int readTextTag(Graphics graphics, int pos) {
		int currentPos = 0;
		int tagIndex = 0;
		while (tagIndex < tagCount) {
			if (pos != tagTable[currentPos + 0]) {
				currentPos += 3;
				tagIndex++;
				continue;
			}
			switch (tagTable[currentPos + 1]) {
			case 2:
				return 0x00ffffff;
			case 4:
				graphics.setColor(tagTable[currentPos + 2]);
				break;
			case 5: {
				int oldHeight = graphics.getFont().getHeight();
				switch (tagTable[currentPos + 2]) {
				case 0:
					graphics.setFont(Fonts.smallFont);
					break;
				case 1:
					graphics.setFont(Fonts.mediumFont);
					break;
				case 2:
					graphics.setFont(Fonts.titleFont);
					break;
				case 3:
					// Small system-face fonts with MIDP style bits: 2 is italic, and 6 is italic
					// and underlined.
					graphics.setFont(Font.getFont(0, 2, 8));
					break;
				case 4:
					graphics.setFont(Font.getFont(0, 2, 8));
					break;
				case 5:
					graphics.setFont(Font.getFont(0, 6, 8));
					break;
				default:
					break;
				}
				int newHeight = graphics.getFont().getHeight();
				return (newHeight - oldHeight) >> 1;
			}
			default:
				break;
			}
			break;
		}
		return -1;
	}

	/**
	 * Draws animation effectIndex of the sprite for type 20 at (x, y), advancing that animation's
	 * state in effectCache on each call. It returns quietly for -1 or when that sprite is not
	 * loaded. The cache is sized from the sprite seen on first use and then kept.
	 */
	public static final void drawSpriteEffect(Graphics g, int effectIndex, int x,
			int y) {
		if (effectIndex == -1) {
			return;
		}
		byte spriteIdx = itemTypes[20];
		if (spriteIdx < 0 || spriteIdx >= Actor.sprites.length) {
			return;
		}
		Sprite sprite = Actor.sprites[spriteIdx];
		if (sprite == null) {
			return;
		}

		if (effectCache == null) {
			effectCache = new short[sprite.animationCount][2];
		}
		sprite.advance((short) effectIndex, effectCache[effectIndex]);
		sprite.drawFrame(g, effectIndex, effectCache[effectIndex][0], x, y, false);
	}

	/**
	 * The pan starts from the current screen centre, half the 128 x 160 screen from cameraX and
	 * cameraY.
	 */
	private static void setCameraGoal() {
		cameraGoalX = cameraX + 64;
		cameraGoalY = cameraY + 80;
	}

	/**
	 * Each frame moves the pan point up to five 1-px steps, each to whichever of the eight
	 * neighbours is nearest the goal by Manhattan distance, so steps go diagonal while both axes
	 * differ. For example, 30 px right and 10 down takes 2 frames diagonally, then 4 frames
	 * straight. The screen is centred on the pan point (clamped at map edges, though the point
	 * itself is not), and the pan returns to state 8 on reaching the goal.
	 */
	private static void moveToGoal() {
		collectVisible();
		int[] distances = new int[8];
		// move the camera up to five pixels towards the goal
		for (int step = 4; step > -1; step--) {
			distances[0] = Math.abs(goalX - (cameraGoalX - 1))
					+ Math.abs(goalY - cameraGoalY);
			distances[1] = Math.abs(goalX - (cameraGoalX + 1))
					+ Math.abs(goalY - cameraGoalY);
			distances[2] = Math.abs(goalX - cameraGoalX)
					+ Math.abs(goalY - (cameraGoalY - 1));
			distances[3] = Math.abs(goalX - cameraGoalX)
					+ Math.abs(goalY - (cameraGoalY + 1));
			distances[4] = Math.abs(goalX - (cameraGoalX - 1))
					+ Math.abs(goalY - (cameraGoalY - 1));
			distances[5] = Math.abs(goalX - (cameraGoalX - 1))
					+ Math.abs(goalY - (cameraGoalY + 1));
			distances[6] = Math.abs(goalX - (cameraGoalX + 1))
					+ Math.abs(goalY - (cameraGoalY + 1));
			distances[7] = Math.abs(goalX - (cameraGoalX + 1))
					+ Math.abs(goalY - (cameraGoalY - 1));
			int nearest = 0;
			// Ties keep index 0, or the highest tied index when 0 is not among them, because going
			// from 7 down only a strictly smaller distance replaces the choice.
			for (int i = distances.length - 1; i >= 0; i--) {
				if (distances[i] < distances[nearest]) {
					nearest = i;
				}
			}
			switch (nearest) {
			case 0:
				cameraGoalX--;
				break;
			case 1:
				cameraGoalX++;
				break;
			case 2:
				cameraGoalY--;
				break;
			case 3:
				cameraGoalY++;
				break;
			case 4:
				cameraGoalX--;
				cameraGoalY--;
				break;
			case 5:
				cameraGoalX--;
				cameraGoalY++;
				break;
			case 6:
				cameraGoalX++;
				cameraGoalY++;
				break;
			case 7:
				cameraGoalX++;
				cameraGoalY--;
				break;
			default:
				break;
			}
		}
		centerCamera(cameraGoalX, cameraGoalY);
		TileMap.updateMap(cameraX, cameraY, true);
		sortRenderList();
		if (Math.abs(cameraGoalX - goalX) + Math.abs(cameraGoalY - goalY) < 1) {
			setState((byte) 8);
		}
	}

	private static void drawGoalScene(Graphics graphics) {
		renderWorld(graphics);
	}

	/**
	 * Used by the letterbox script commands to start the bars moving.
	 */
	private static final void addFlag(int mask) {
		effectFlags |= mask;
	}

	/**
	 * Starts a fade: type 8 fades to black from alpha 0 and type 16 fades back in from 255, each
	 * cancelling the other direction. fadeStep is alpha per 40 ms frame; for example 1000 ms gives
	 * 10, so a full fade takes 26 frames.
	 */
	private static void setTimer(int timerType, int duration) {
		fadeStep = 255 * 40 / duration;
		fadeAlpha = (timerType == 8) ? 0 : 255;
		effectFlags &= (timerType == 8) ? ~16 : ~8;

		effectFlags |= timerType;
	}

	/**
	 * A zero argument leaves that value unchanged, so scripts set amplitude and duration with
	 * separate commands; the duration is in ms, so 500 gives 12 frames.
	 */
	public static final void setShake(int amplitude, int duration) {
		if (amplitude != 0) {
			shakeAmp = amplitude;
		}
		if (duration != 0) {
			shakeTicks = duration / 40;
		}
	}

	/**
	 * Script state. While any actor is busy (Actor.busyCount), only scripted actors and the camera
	 * update and the script waits. After that, waitTicks counts down. Then runScript continues,
	 * and when it reports done the owner is released and savedState is entered.
	 */
	private static void updateBattle() {
		if (Actor.busyCount > 0) {
			collectVisible();
			updateActors();
			updateCamera();
			TileMap.updateMap(cameraX, cameraY, false);
			sortRenderList();
			return;
		}
		if (waitTicks <= 0) {
			if (runScript()) {
				scriptOwner.scriptActive = false;
				scriptOwner = null;
				scriptBytes = null;
				setState(savedState);
			}
		} else if (waitTicks > 0) {
			waitTicks--;
		}
	}

	/**
	 * Only actors flagged 8 and 2048 act here, so the rest of the scene stands still during a
	 * script.
	 */
	private static void updateActors() {
		Actor entity = null;
		for (byte i = 0; i < visibleCount; i++) {
			entity = entities[visibleIds[i]];
			if (entity != null && entity.hasFlag(8) && entity.hasFlag(2048)) {
				entity.think();
				entity.update();
			}
		}
		for (int i = 0; i < 1; i++) {
			if (fighters[i] != null && fighters[i].hasFlag(8) && fighters[i].hasFlag(2048)) {
				fighters[i].think();
				fighters[i].update();
			}
		}
	}

	private static void drawBattle(Graphics graphics) {
		renderWorld(graphics);
	}

	/**
	 * Attaches the rule lists for the actor's script number: from the common blocks below
	 * baseSceneCount, otherwise from the scene blocks at props[5] - baseSceneCount; a negative
	 * number attaches nothing.
	 */
	public static final void bindScripts(Actor entity) {
		short objActionIndex = entity.props[5];
		if (objActionIndex > -1) {
			if (objActionIndex < baseSceneCount) {
				entity.conditions = scriptsA[objActionIndex];
				entity.actions = scriptsB[objActionIndex];
				return;
			}
			entity.conditions = scriptsC[objActionIndex - baseSceneCount];
			entity.actions = scriptsD[objActionIndex - baseSceneCount];
		}
	}

	/**
	 * Checks rules starting at scriptCursor. The first byte of a rule picks its trigger kind: 0 is
	 * nearness to the player, 1 is nearness plus key 0x40000, and 2 is the end of the actor's
	 * current animation, met once (flag 4096 marks it). Other kinds go straight to the clauses. On
	 * a match the cursor moves past the rule, wrapping around, and its action starts. With no
	 * match the cursor returns to 0, so rules before it wait until the next call.
	 */
	public static final void stepScript(Actor entity) {
		for (int i = entity.scriptCursor; i < entity.conditions.length; i++) {
			entity.currentScript = entity.conditions[i];
			switch (entity.currentScript[0]) {
			case 0:
				if (!checkCondition(entity)) {
					continue;
				}
				break;
			case 1:
				if (KeyInput.matchesPressed(0x40000) && checkCondition(entity)) {
					break;
				}
				continue;
			case 2:
				if (entity.hasFlag(1024) && !entity.hasFlag(4096)) {
					Sprite sprite = Actor.sprites[entity.props[6]];
					short animaIdex = entity.props[7];
					// The rule fires when frameState[0] is on the last frame of animation props[7]
					// and frameState[1] has reached the 5-bit field in bits 10 to 14 of that
					// frame's frameData entry.
					if (entity.frameState[0] + 1 >= sprite.frameCounts[animaIdex]
							&& entity.frameState[1] + 1 >= ((sprite.frameData[sprite.frameOffsets[animaIdex]
									+ (entity.frameState[0] << 1)] >> 10) & 31)) {
						entity.setFlag(4096);
						break;
					}
				}
				continue;
			default:
				break;
			}
			entity.readPos = 1;
			if (evalCondition(entity)) {
				entity.scriptCursor = (short) ((i + 1) % entity.conditions.length);
				entity.scriptActive = true;
				runScriptOn(entity, entity.actions[i]);
				return;
			}
		}
		entity.scriptCursor = 0;
	}

	/**
	 * Clauses start at currentScript[readPos]: a count byte, then each clause's type byte and
	 * arguments. All must hold, and evaluation stops at the first false. Type 5 compares stats[a0]
	 * and type 7 compares scriptVars[a0]; other types read nothing and pass. Example: bytes 1, 7,
	 * var 8 (2 bytes), op 2, value 1 (2 bytes) hold when scriptVars[8] == 1.
	 */
	private static boolean evalCondition(Actor entity) {
		boolean r = true;
		int idx = 0;
		int a0 = 0;
		int a1 = 0;
		int a2 = 0;
		byte count = entity.currentScript[entity.readPos++];
		while (r && idx < count) {
			idx++;
			byte type = entity.currentScript[entity.readPos++];
			switch (type) {
			case 5:
				if (entity.stats == null) {
					r = false;
					break;
				}
				a0 = readArg(entity, type, 0);
				a1 = readArg(entity, type, 1);
				a2 = readArg(entity, type, 2);
				r = compareValues(entity.stats[a0], a1, a2);
				break;
			case 7:
				a0 = readArg(entity, type, 0);
				a1 = readArg(entity, type, 1);
				a2 = readArg(entity, type, 2);
				r = compareValues(scriptVars[a0], a1, a2);
				break;
			default:
				break;
			}
		}
		return r;
	}

	/**
	 * Reads argument i of clause type idx, with its width taken from argSizesA, and advances
	 * readPos past it.
	 */
	private static int readArg(Actor entity, int idx, int i) {
		byte b = argSizesA[idx][i];
		int a = TrigUtil.readIntFromBytes(entity.currentScript, entity.readPos, b);
		entity.readPos += b;
		return a;
	}

	/**
	 * With bit 1 of the type's attrFlags set, the player's position must lie inside the actor's
	 * bounds. Otherwise the Manhattan distance must be under three tiles, for example under 48 px
	 * with 16 px tiles.
	 */
	private static boolean checkCondition(Actor entity) {
		Actor target = player;
		if ((attrFlags[entity.props[0]] & 1) == 1) {
			short[] hitbox = entity.getBounds();
			return TrigUtil.isInRect(target.props[8],
					target.props[9], hitbox[0], hitbox[1], hitbox[2], hitbox[3]);
		}
		return Math.abs(entity.props[8] - target.props[8])
				+ Math.abs(entity.props[9] - target.props[9]) < TileMap.tileWidth * 3;
	}

	/**
	 * Comparison codes: 0 is >, 1 is >=, 2 is ==, 3 is <=, 4 is <, 5 is !=; any other code gives
	 * false.
	 */
	public static final boolean compareValues(int a0, int a1, int a2) {
		switch (a1) {
		case 0:
			return a0 > a2;
		case 1:
			return a0 >= a2;
		case 2:
			return a0 == a2;
		case 3:
			return a0 <= a2;
		case 4:
			return a0 < a2;
		case 5:
			return a0 != a2;
		default:
			return false;
		}
	}

	/**
	 * Saves the current state to return to, takes the action bytes (the first byte is the command
	 * count) and enters state 8, where updateBattle runs them.
	 */
	public static final void runScriptOn(Actor entity, byte[] script) {
		savedState = state;
		scriptOwner = entity;
		scriptBytes = script;
		scriptPos = 0;
		scriptIndex = 0;
		scriptLength = scriptBytes[scriptIndex++];
		setState((byte) 8);
	}

	/**
	 * Runs commands until scriptLength have been read. It returns false to yield for a frame
	 * (move, camera pan, text, wait) and true when done or on command 14. Positions are tile
	 * numbers converted to the tile centre; for example column 3 with 16 px tiles gives 56.
	 * Direction indexes 0 to 3 map to 6, 2, 4 and 0.
	 */
	private static boolean runScript() {
		int a0 = 0, a1 = 0, a2 = 0, a3 = 0;
		while (scriptPos < scriptLength) {
			scriptPos++;

			byte command = scriptBytes[scriptIndex++];
			switch (command) {
			case 1: { // move an entity to a tile
				a0 = readOpArg(command, 0);
				a1 = readOpArg(command, 1);
				a2 = readOpArg(command, 2);
				a3 = readOpArg(command, 3);
				a1 = (a1 * TileMap.tileWidth + (TileMap.tileWidth >> 1));
				a2 = (a2 * TileMap.tileHeight + (TileMap.tileHeight >> 1));
				Actor entity = getEntity(a0);
				if (entity != null) {
					entity.moveTo((short) a1, (short) a2,
							(new short[] { 6, 2, 4, 0 })[a3], true);
				}
				// Consecutive move commands are issued in the same frame, so several actors walk
				// at once; the script then yields.
				if (scriptPos < scriptLength
						&& scriptBytes[scriptIndex] == 1) {
					continue;
				}
				return false;
			}
			case 3: { // place an entity or move the camera
				a0 = readOpArg(command, 0);
				a1 = readOpArg(command, 1);
				a2 = readOpArg(command, 2);
				a3 = readOpArg(command, 3);
				Actor entity = getEntity(a0);
				// Command 3 acts on the signs of its two coordinates. Both positive places and
				// shows the actor there and makes that its home; both negative pans to tile (-a1,
				// -a2). 0,-1 pans to the actor; 0,0 stops the camera follow; -1,0 makes the camera
				// follow the actor; other pairs do nothing. Tile 0 cannot be given as a place.
				if (a1 > 0 && a2 > 0) {
					a1 = (a1 * TileMap.tileWidth + (TileMap.tileWidth >> 1));
					a2 = (a2 * TileMap.tileHeight + (TileMap.tileHeight >> 1));
					if (entity != null) {
						entity.setFlag(16);
						entity.setFlag(8);
						entity.setPosition((short) a1, (short) a2);
						entity.setDirection((new short[] { 6, 2, 4, 0 })[a3]);
						entity.homeX = (short) a1;
						entity.homeY = (short) a2;
					}
					continue;
				}
				if (a1 < 0 && a2 < 0) {
					goalX = (-a1 * TileMap.tileWidth + (TileMap.tileWidth >> 1));
					goalY = (-a2 * TileMap.tileHeight + (TileMap.tileHeight >> 1));
					setState((byte) 11);
					return false;
				}
				if (a1 == 0 && a2 == -1) {
					if (entity != null) {
						goalX = entity.props[8];
						goalY = entity.props[9];
						setState((byte) 11);
						return false;
					}
					continue;
				}
				if (a1 == 0 && a2 == 0) {
					setCameraTarget((Actor) null);
					continue;
				}
				if (a1 == -1 && a2 == 0) {
					setCameraTarget(entity);
				}
				continue;
			}
			case 4: { // hide an entity
				a0 = readOpArg(command, 0);
				Actor entity = getEntity(a0);
				if (entity != null) {
					entity.clearFlag(16);
					entity.clearFlag(8);
				}
				continue;
			}
			case 10:// showText
				a0 = readOpArg(command, 0);
				a1 = readOpArg(command, 1);
				// Once the dialog ends, state 9 returns to 8 and the script resumes after this
				// command.
				textMode = (short) a0;
				textIndex = (short) a1;
				setState((byte) 9);
				return false;
			case 14:// set the state to return to
				// Ends the script at once and sets a new state to return to.
				a0 = readOpArg(command, 0);
				savedState = (byte) a0;
				return true;
			case 16:// [effectType, value]
				a0 = readOpArg(command, 0);
				a1 = readOpArg(command, 1);
				// a0 selects the effect: 0 does nothing; 1 waits a1 ms (1000 gives 25 frames); 2
				// and 3 set the shake amplitude and duration; 4 and 5 move the letterbox in and
				// out; 6 and 7 fade out and in over a1 ms; 8 and 9 set those variables. Above 30,
				// a1 is added to scriptVars[a0]; for the remaining values it is stored. a0 must
				// stay below 40.
				switch (a0) {
				case 0:
					continue;
				case 1:// wait (milliseconds)
					waitTicks = a1 / 40;
					return false;
				case 2:// shake amplitude
					setShake(a1, 0);
					continue;
				case 3:// shake duration (milliseconds)
					setShake(0, a1);
					continue;
				case 4:// letterbox in
					addFlag(2);
					continue;
				case 5:// letterbox out
					addFlag(4);
					continue;
				case 6:// fade to black (milliseconds)
					setTimer(8, a1);
					continue;
				case 7:// fade back in (milliseconds)
					setTimer(16, a1);
					continue;
				case 8:
				case 9:
					scriptVars[a0] = (short) a1;
					continue;
				default:
					if (a0 > 30) {
						scriptVars[a0] += a1;
						continue;
					}
					scriptVars[a0] = (short) a1;
					continue;
				}
			// Unknown commands consume only their command byte.
			default:
				continue;
			}
		}
		// script completed
		return true;
	}

	/**
	 * Negative ids give null; id 0 is the player's slot in fighters, and other ids index entities.
	 */
	public static final Actor getEntity(int index) {
		if (index < 0) {
			return null;
		}
		Actor entity;
		if (index < 1 && index >= 0) {
			entity = fighters[index];
		} else {
			entity = entities[index];
		}
		return entity;
	}

	/**
	 * Reads argument i of the command, with its width taken from argSizesB, and advances
	 * scriptIndex past it.
	 */
	private static int readOpArg(int command, int i) {
		byte ch = argSizesB[command][i];
		int t = TrigUtil.readIntFromBytes(scriptBytes, scriptIndex, ch);
		scriptIndex += ch;
		return t;
	}

	/**
	 * config.bin layout: byte scene count, scene count + 1 int offsets, byte sprite count, two
	 * longs per scene, byte type count, then three bytes per type. A read error is printed and
	 * leaves the later tables unset.
	 */
	private static void loadConfig() {
		DataInputStream in = null;
		try {
			in = new DataInputStream(
					CalraRel.getResourceAsStream("".getClass(), "/bin/config.bin", "p"));
			sceneCount = in.readByte();
			sceneOffsets = new int[sceneCount + 1];
			for (int i = 0; i < sceneOffsets.length; i++) {
				sceneOffsets[i] = in.readInt();
			}
			spriteCount = in.readByte();
			Actor.sprites = new Sprite[spriteCount];
			flags = new long[sceneCount << 1];
			for (int i = 0; i < flags.length; i++) {
				flags[i] = in.readLong();
			}
			attrCount = in.readByte();
			itemTypes = new byte[attrCount];
			layers = new byte[attrCount];
			attrFlags = new byte[attrCount];
			for (int i = 0; i < attrCount; i++) {
				itemTypes[i] = in.readByte();
				layers[i] = in.readByte();
				attrFlags[i] = in.readByte();
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * One loading stage per frame. The first call only advances; then the sprites the new scene
	 * does not use are freed, the tile map is loaded and the new sprites are read. Steps 4 to 98
	 * only count, taking 95 frames or about 3.8 s at 40 ms, and step 99 reads scripts, texts and
	 * actors. The step is returned for the bar.
	 */
	private static int advanceHintStep() {
		if (progressStep < 1) {
			progressStep++;
		} else if (progressStep < 2) {
			switchSceneData(curScene, prevScene);
			progressStep = 2;
		} else if (progressStep < 3) {
			TileMap.loadMap(curScene);
			progressStep = 3;
		} else if (progressStep < 4) {
			loadSceneAnimations(curScene, prevScene);
			progressStep = 4;
		} else if (progressStep < 99) {
			progressStep++;
		} else if (progressStep < 100) {
			loadScripts(curScene);
			loadScenes(curScene);
			progressStep = 100;
		}
		return progressStep;
	}

	/**
	 * A scene block in scenes.bin: three header fields (skipped), a record count, count + 1 int
	 * offsets, then each record as (next - this) / 2 shorts. Record 0 goes to sceneData for the
	 * player; records from 1 on with bit 2 of field 2 set become actors at the same index, and
	 * room is left for 50 more.
	 */
	private static void loadScenes(int sceneIndex) {
		DataInputStream in = null;
		short[][] staticData = null;
		try {
			in = new DataInputStream(CalraRel.getResourceAsStream("".getClass(),
					"/bin/scenes.bin", "p"));
			in.skip(sceneOffsets[sceneIndex]);
			in.readShort();
			in.readInt();
			in.readShort();
			sceneTotal = in.readShort();
			int[] dataOffsets = new int[sceneTotal + 1];
			for (int i = 0; i < dataOffsets.length; i++) {
				dataOffsets[i] = in.readInt();
			}
			staticData = new short[sceneTotal][];
			for (int i = 0; i < staticData.length; i++) {
				staticData[i] = new short[(dataOffsets[i + 1] - dataOffsets[i]) >> 1];
				for (int j = 0; j < staticData[i].length; j++) {
					staticData[i][j] = in.readShort();
				}
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		entityCount = sceneTotal;
		// reserve space for 50 runtime entities
		sceneTotal += 50;
		entities = new Actor[sceneTotal];
		for (int i = 0; i < 1; i++) {
			sceneData[i] = staticData[i];
		}
		countA = 0;
		countB = 0;
		countC = 0;
		countD = 0;
		countE = 0;
		triggerEntity = null;

		for (short i = 1; i < sceneTotal - 50; i++) {
			if ((staticData[i][2] & 2) == 2) {
				// Actors with flag 128 or 256 lose flags 32 and 64, so registerEntity and
				// countEntity place them in the 128/256 group.
				if ((staticData[i][2] & 0x80) == 128
						|| (staticData[i][2] & 0x100) == 256) {
					staticData[i][2] &= ~0x20;
					staticData[i][2] &= ~0x40;
				}
				entities[i] = createActor(staticData[i][0]);
				if (entities[i] instanceof Trigger) {
					if (triggerEntity != null) {
						continue;
					}
					triggerEntity = entities[i];
				}
				if (entities[i] != null) {
					entities[i].loadAttributes(staticData[i]);
					registerEntity(entities[i]);
				}
			}
		}
	}

	/**
	 * Files the actor's id in listA (flag 32 or 64, and also listB for 64), listC (flag 128 or
	 * 256, and also listD for 256), or listE; actors of kind 1 are not filed.
	 */
	public static final void registerEntity(Actor entity) {
		if (Actor.isKind(entity, 1)) {
			return;
		}
		if (!entity.hasFlag(32) && !entity.hasFlag(64)) {
			if (!entity.hasFlag(128) && !entity.hasFlag(256)) {
				if (countE < listE.length) {
					listE[countE++] = (byte) entity.props[1];
				}
			} else {
				if (countC < listC.length) {
					listC[countC++] = (byte) entity.props[1];
				}
				if (entity.hasFlag(256) && countD < listD.length) {
					listD[countD++] = (byte) entity.props[1];
				}
			}
		} else {
			if (countA < listA.length) {
				listA[countA++] = (byte) entity.props[1];
			}
			if (entity.hasFlag(64) && countB < listB.length) {
				listB[countB++] = (byte) entity.props[1];
			}
		}
	}

	/**
	 * Old XOR new marks the sprites used by only one of the two scenes; ANDing with the old mask
	 * keeps those only the old scene used, and those are released. The hero's sprite bit is added,
	 * so that sprite is released and read again on each load; with no old scene, it is the only
	 * bit set. The script and text tables, effects and menu sheet are dropped as well.
	 */
	private static void switchSceneData(int newScene, int oldScene) {
		Effects.reset();
		TileMap.clearMap();
		long changedA = (oldScene == -1 ? 0L : flags[oldScene << 1])
				^ flags[newScene << 1];
		long changedB = (oldScene == -1 ? 0L : flags[(oldScene << 1) + 1])
				^ flags[(newScene << 1) + 1];

		// sprites used by the old scene but not the new one
		long diffA = changedA & (oldScene == -1 ? 0L : flags[oldScene << 1]);
		long diffB = changedB & (oldScene == -1 ? 0L : flags[(oldScene << 1) + 1]);

		short heroSprite;
		if ((heroSprite = itemTypes[Fighter.statTable[heroIndex][30]]) < 64) {
			diffA |= (1L << (63 - heroSprite));
		} else {
			diffB |= (1L << (63 - (heroSprite < 64 ? heroSprite : heroSprite - 64)));
		}

		for (int i = 0; i < spriteCount; i++) {
			long diff = i < 64 ? diffA : diffB;
			if ((diff & (1L << (63 - (i < 64 ? i : i - 64)))) != 0L
					&& Actor.sprites[i] != null) {
				Actor.sprites[i].release();
				Actor.sprites[i] = null;
			}
		}
		// unload shared script data
		scriptsA = null;
		scriptsB = null;
		scriptsC = null;
		scriptsD = null;
		// unload script text strings
		textsA = null;
		textsB = null;
		resumeIndex = -1;
		clearEffects();
		CampaignScreen.releaseSpriteSheet();
		System.gc();
	}

	/**
	 * ANDing with the new mask keeps the sprites only the new scene uses (all of its sprites when
	 * there was no old scene), plus the hero's. animation.bin holds a count, count + 1 offsets and
	 * the sprite blocks in order; an unwanted block is skipped by its length, so Sprite.load must
	 * read exactly one block.
	 */
	private static void loadSceneAnimations(int newScene, int oldScene) {
		long changedA = (oldScene == -1 ? 0L : flags[oldScene << 1])
				^ flags[newScene << 1];
		long changedB = (oldScene == -1 ? 0L : flags[(oldScene << 1) + 1])
				^ flags[(newScene << 1) + 1];

		// sprites needed by the new scene that are not loaded yet
		long diffA = changedA & flags[newScene << 1];
		long diffB = changedB & flags[(newScene << 1) + 1];

		short heroSprite;
		if ((heroSprite = itemTypes[Fighter.statTable[heroIndex][30]]) < 64) {
			diffA |= (1L << (63 - heroSprite));
		} else {
			diffB |= (1L << (63 - (heroSprite < 64 ? heroSprite : heroSprite - 64)));
		}

		if (diffA != 0L || diffB != 0L) {
			try {
				DataInputStream in = new DataInputStream(CalraRel.getResourceAsStream("".getClass(),
						"/bin/animation.bin", "p"));
				short animaCount = in.readShort();
				int[] offsets = new int[animaCount + 1];
				for (int i = 0; i < offsets.length; i++) {
					offsets[i] = in.readInt();
				}
				for (int i = 0; i < spriteCount; i++) {
					long diff = i < 64 ? diffA : diffB;
					if ((diff & (1L << (63 - (i < 64 ? i : i - 64)))) != 0L) {
						Actor.sprites[i] = Sprite.load(in);
					} else {
						in.skip(offsets[i + 1] - offsets[i]);
					}
				}
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * script.bin holds the script section followed by the text section. Block 0 of each section is
	 * common, so scene i reads block i + 1.
	 */
	public static final void loadScripts(int i) {
		try {
			DataInputStream in = new DataInputStream(
					CalraRel.getResourceAsStream("".getClass(), "/bin/script.bin", "p"));
			i++;
			readScripts(in, i);
			readTexts(in, i);
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The text section is a block count, count + 1 offsets measured from the end of the table,
	 * then blocks made of a short count and UTF strings. When the common block is not loaded it is
	 * read first, and the skip is measured from its end at offsets[1]. The final skip moves past
	 * the remaining blocks to the end of the section. Example: scene 1 is block 2, so read block
	 * 0, skip offsets[2] - offsets[1], read block 2, then skip to offsets[count].
	 */
	private static void readTexts(DataInputStream in, int offset)
			throws Exception {
		boolean curSceneData = textsA != null;
		short textCounts = in.readShort();
		int[] textsOffsets = new int[textCounts + 1];
		for (int i = 0; i < textsOffsets.length; i++) {
			textsOffsets[i] = in.readInt();
		}
		if (curSceneData) {
			// common texts already loaded: read only this scene's block
			in.skip(textsOffsets[offset]);
			short count = in.readShort();
			textsB = new String[count];
			for (int j = 0; j < count; j++) {
				String text = in.readUTF();
				textsB[j] = text;
			}
		} else {
			// common texts first, then this scene's block
			short count = in.readShort();
			textsA = new String[count];
			for (int j = 0; j < count; j++) {
				String text = in.readUTF();
				textsA[j] = text;
			}
			in.skip(textsOffsets[offset] - textsOffsets[1]);
			short sceneTexts = in.readShort();
			textsB = new String[sceneTexts];
			for (int j = 0; j < sceneTexts; j++) {
				String text = in.readUTF();
				textsB[j] = text;
			}
		}
		in.skip(textsOffsets[textCounts] - textsOffsets[offset + 1]);
	}

	/**
	 * The script section has the same layout as the text section; the common block fills scriptsA
	 * and scriptsB, and the scene's block fills scriptsC and scriptsD.
	 */
	private static void readScripts(DataInputStream in, int offset)
			throws Exception {
		boolean curSceneData = scriptsA != null;
		short textCounts = in.readShort();
		int[] scriptsOffsets = new int[textCounts + 1];
		for (int i = 0; i < scriptsOffsets.length; i++) {
			scriptsOffsets[i] = in.readInt();
		}
		if (curSceneData) {
			in.skip(scriptsOffsets[offset]);
			readSceneScripts(in, offset, false);
		} else {
			// common scripts first, then this scene's block
			readSceneScripts(in, 0, true);
			in.skip(scriptsOffsets[offset] - scriptsOffsets[1]);
			readSceneScripts(in, offset, false);
		}
		in.skip(scriptsOffsets[textCounts] - scriptsOffsets[offset + 1]);
	}

	/**
	 * A block is a count of rule sets, each stored as [set][rule][bytes]; reading the common block
	 * also sets baseSceneCount.
	 */
	private static void readSceneScripts(DataInputStream in, int offset,
			boolean common) throws Exception {
		short count = in.readShort();
		byte[][][] baseA = new byte[count][][], baseB = new byte[count][][];
		for (int i = 0; i < count; i++) {
			readSceneBlock(in); // fills tmpConditions and tmpActions
			baseA[i] = tmpConditions;
			baseB[i] = tmpActions;
			tmpConditions = null;
			tmpActions = null;
		}
		if (common) {
			scriptsA = baseA;
			scriptsB = baseB;
			baseSceneCount = (short) baseA.length;
			return;
		}
		scriptsC = baseA;
		scriptsD = baseB;
	}

	/**
	 * All condition arrays come first, then the same number of action arrays, paired by index.
	 */
	private static void readSceneBlock(DataInputStream in) throws Exception {
		short count = in.readShort();
		tmpConditions = new byte[count][];
		tmpActions = new byte[count][];

		for (int i = 0; i < count; i++) {
			tmpConditions[i] = readConditionBytes(in);
		}

		for (int i = 0; i < count; i++) {
			tmpActions[i] = readActionBytes(in);
		}
	}

	/**
	 * The stored length is one less than the number of bytes read here (two less in
	 * readConditionBytes).
	 */
	private static byte[] readActionBytes(DataInputStream in) throws Exception {
		byte[] data = new byte[in.readInt() + 1];
		in.readFully(data);
		return data;
	}

	private static byte[] readConditionBytes(DataInputStream in) throws Exception {
		byte[] data = new byte[in.readInt() + 2];
		in.readFully(data);
		return data;
	}

	/**
	 * Keeps the target at the screen centre each tick.
	 */
	private static void updateCamera() {
		if (cameraTarget != null) {
			centerCamera(cameraTarget.props[8], cameraTarget.props[9]);
		}
	}

	private static void setCameraTarget(Actor actor) {
		cameraTarget = actor;
	}

	/**
	 * Clamps the centre so the 128 x 160 view stays on the map; on a 400 px wide map, x = 10 gives
	 * cameraX 0 and x = 390 gives 272. A map 64 px or less along an axis is centred on that axis.
	 * It then derives viewRect (the screen), clipRect (the screen plus 32 px on each side and 40
	 * px above and below, so actors just off screen still update) and cullRect (the screen plus
	 * two tiles).
	 */
	private static void centerCamera(int x, int y) {
		if (y < 80) {
			y = 80;
		} else if (y > TileMap.mapHeight - 80) {
			y = TileMap.mapHeight - 80;
		}
		if (x < 64) {
			x = 64;
		} else if (x > TileMap.mapWidth - 64) {
			x = TileMap.mapWidth - 64;
		}
		if (TileMap.mapWidth <= 64) {
			x = TileMap.mapWidth >> 1;
		}
		if (TileMap.mapHeight <= 64) {
			y = TileMap.mapHeight >> 1;
		}
		cameraX = x - 64;
		cameraY = y - 80;
		viewRect[0] = (short) (x - 64);
		viewRect[1] = (short) (y - 80);
		viewRect[2] = (short) (x + 64);
		viewRect[3] = (short) (y + 80);
		clipRect[0] = (short) (x - 128 + 32);
		clipRect[1] = (short) (y - 160 + 40);
		clipRect[2] = (short) (x + 128 - 32);
		clipRect[3] = (short) (y + 160 - 40);
		cullRect[0] = (short) (viewRect[0] - (TileMap.tileWidth << 1));
		cullRect[1] = (short) (viewRect[1] - (TileMap.tileHeight << 1));
		cullRect[2] = (short) (viewRect[2] + (TileMap.tileWidth << 1));
		cullRect[3] = (short) (viewRect[3] + (TileMap.tileHeight << 1));
	}

	/**
	 * Scans actors from the last id down to 1. A run-time actor (in the last 50 slots) with flag
	 * 1024 and without flag 16 is deleted. The others are listed as visible if they are inside
	 * clipRect or flagged 4, wherever they are.
	 */
	private static void collectVisible() {
		visibleCount = 0;
		nearCount = 0;
		Actor entity = null;
		for (int i = entities.length - 1; i >= 1; i--) {
			entity = entities[i];
			if (entity != null) {
				// drop finished runtime entities
				if (entity.hasFlag(1024) && !entity.hasFlag(16)
						&& i >= entities.length - 50) {
					entities[i] = null;
				} else if (entity.hasFlag(4)
						|| TrigUtil.isInRect(entity.props[8],
								entity.props[9], clipRect[0], clipRect[1],
								clipRect[2], clipRect[3])) {
					addVisible(entity);
				}
			}
		}
	}

	/**
	 * Every actor in the clip area is updated; those also inside the view enlarged by two tiles
	 * are listed in nearIds.
	 */
	private static void addVisible(Actor entity) {
		if (visibleCount < visibleIds.length) {
			visibleIds[visibleCount++] = (byte) entity.props[1];
		}
		if (TrigUtil.isInRect(entity.props[8],
				entity.props[9], cullRect[0], cullRect[1], cullRect[2],
				cullRect[3])) {
			addNear(entity);
		}
	}

	/**
	 * Stops quietly at 100 ids.
	 */
	private static void addNear(Actor entity) {
		if (nearCount < nearIds.length) {
			nearIds[nearCount++] = (byte) entity.props[1];
		}
	}

	/**
	 * Updates the effects, then each visible actor flagged 8 that is not a Trigger. If an update
	 * starts a script (the state becomes 8), the position is kept and the remaining actors wait;
	 * on the next call in state 4 the loop resumes there. Then the player is updated, then the
	 * Trigger, whose state 1 or -1 sets scriptVars[8] or scriptVars[9] once and is then cleared.
	 */
	private static void updateEntities() {
		Effects.update();
		Actor entity = null;
		int startIndex = resumeIndex >= 0 ? resumeIndex : 0;
		for (int i = startIndex; i < visibleCount; i++) {
			entity = entities[visibleIds[i]];
			if (entity != null && entity.hasFlag(8)
					&& !(entity instanceof Trigger)) {
				entity.think();
				entity.update();
				// a script started: resume from here next time
				if (8 == state) {
					resumeIndex = i;
					return;
				}
			}
		}
		resumeIndex = -1;
		for (int i = 0; i < 1; i++) {
			if (fighters[i].hasFlag(8)) {
				fighters[i].think();
				fighters[i].update();
			}
		}
		if (triggerEntity != null) {
			triggerEntity.update();
			if (Trigger.state == 1) {
				scriptVars[8] = 1;
				Trigger.state = 0;
				return;
			}
			if (Trigger.state == -1) {
				scriptVars[9] = 1;
				Trigger.state = 0;
			}
		}
	}

	/**
	 * Builds per-cell draw slots for the visible actors. Cells on map layer 2 are claimed with -(i
	 * + 1), where i is the position in visibleIds (100 for the fighter), and each claimed cell is
	 * remembered so the next call clears it. A second actor on a claimed cell joins the first
	 * actor's slot, up to 5 entries. Actors off the map, or on a cell with a positive value, are
	 * not listed. Each slot is then insertion-sorted by ascending layers value; for example, i = 3
	 * (layer 2) claims -4, i = 7 (layer 1) joins slot 3, and sorting gives [7, 3].
	 */
	private static void sortRenderList() {
		// Slots 0 to 99 stand for visibleIds positions and slot 100 for the fighter, so 101
		// counters are cleared.
		for (int i = 100; i >= 0; i--) {
			TileMap.cellCounts[i] = 0;
		}
		for (int i = TileMap.markCount - 1; i >= 0; i--) {
			TileMap.setCell((byte) 2, TileMap.markedCells[i], (byte) 0);
		}
		TileMap.markCount = 0;
		for (byte i = 0; i < visibleCount; i++) {
			Actor entity = entities[visibleIds[i]];
			if (entity != null && entity.hasFlag(16) && !Actor.isKind(entity, 1)) {
				short ower = entity.props[8];
				short index = entity.props[9];
				byte depth;
				if (ower >= 0 && index >= 0 && ower < TileMap.mapWidth
						&& index < TileMap.mapHeight
						&& (depth = TileMap.getCell((byte) 2, ower, index)) <= 0) {
					int id;
					if (-102 < depth && depth <= -1) {
						// cell already taken: share its slot
						id = -depth - 1;
					} else {
						TileMap.markedCells[TileMap.markCount++] = TileMap.setCellAt((byte) 2, ower,
								index, (byte) (-i - 1));
						id = i;
					}
					if (TileMap.cellCounts[id] < 5) {
						TileMap.cellEntries[id * 5 + TileMap.cellCounts[id]] = (short) i;
						TileMap.cellCounts[id]++;
					}
				}
			}
		}
		if (fighters != null) {
			for (int i = 0; i < 1; i++) {
				if (fighters[i] != null && fighters[i].hasFlag(16)) {
					byte fighterId = (byte) (100 + i);
					short ower = fighters[i].props[8];
					short index = fighters[i].props[9];
					byte depth = TileMap.getCell((byte) 2, ower, index);
					int id;
					if (-102 < depth && depth <= -1) {
						id = -depth - 1;
					} else {
						TileMap.markedCells[TileMap.markCount++] = TileMap.setCellAt((byte) 2, ower,
								index, (byte) (-fighterId - 1));
						id = fighterId;
					}
					if (TileMap.cellCounts[id] < 5) {
						TileMap.cellEntries[id * 5 + TileMap.cellCounts[id]] = (short) fighterId;
						TileMap.cellCounts[id]++;
					}
				}
			}
		}
		// order the entries of each slot by layer
		for (int k2 = TileMap.cellCounts.length - 1; k2 >= 0; k2--) {
			int first = k2 * 5;
			int end = first + TileMap.cellCounts[k2];
			for (int j2 = first; j2 < end; j2++) {
				int index1 = j2;
				if (j2 > first) {
					short a;
					Actor A;
					if ((a = TileMap.cellEntries[index1 - 1]) < 100) {
						A = entities[visibleIds[a]];
					} else {
						A = fighters[a - 100];
					}
					short b;
					Actor B;
					if ((b = TileMap.cellEntries[index1]) < 100) {
						B = entities[visibleIds[b]];
					} else {
						B = fighters[b - 100];
					}
					for (; index1 > first && layers[A.props[0]] > layers[B.props[0]]; index1--) {
						TrigUtil.swapShorts(TileMap.cellEntries, index1, index1 - 1);
						// B moved down one place, so A becomes the entry now in front of it.
						if (index1 - 1 > first) {
							A = TileMap.entryActor(TileMap.cellEntries[index1 - 2]);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first empty slot among the last 50 and also stores it in entityCount, or returns
	 * -1 when all are taken.
	 */
	public static final int findFreeSlot() {
		for (short i = (short) (entities.length - 50); i < entities.length; i++) {
			if (entities[i] == null) {
				entityCount = i;
				return entityCount;
			}
		}
		// no more free slots available
		return -1;
	}

	/**
	 * Copies an actor into a free run-time slot: a new actor of the same type loads a copy of the
	 * source's props, gets the slot as its id and receives a copy of the stats. Returns null when
	 * no slot is free or the type yields no actor.
	 */
	public static final Actor cloneActor(Actor source) {
		int index = findFreeSlot();
		if (index == -1) {
			return null;
		}
		entities[index] = createActor(source.props[0]);
		if (entities[index] != null) {
			short[] dat = new short[source.props.length];
			System.arraycopy(source.props, 0, dat, 0, dat.length);
			entities[index].loadAttributes(dat);
			entities[index].props[1] = (short) index;
			System.arraycopy(source.stats, 0, entities[index].stats, 0, source.stats.length);
		}
		return entities[index];
	}

	/**
	 * Maps a record type to a class: 0-8 Unit, 9 Creature, 10-18 Monster, 19 RisingItem, 20 Trap,
	 * 21 Trigger while none exists (otherwise null), 22 Passive, and any other value Trap.
	 */
	public static final Actor createActor(int type) {
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return new Unit();
		case 9:
			return new Creature();
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			return new Monster();
		case 19:
			return new RisingItem();
		case 20:
			return new Trap();
		case 21:
			if (triggerEntity == null) {
				return new Trigger();
			}
			return null;
		case 22:
			return new Passive();
		default:
			return new Trap();
		}
	}

	/**
	 * Maps the transform through rotateMap and trims the source rectangle to the image; for
	 * example, with a 64 px wide image, x_src 50 and width 20 give width 14. A negative origin is
	 * moved to 0 without shortening the width.
	 */
	public static final void drawImageRegion(Graphics g, Image image, int x_src,
			int y_src, int width, int height, int x_dest, int y_dest,
			int anchor, int transform) {
		int transformCode = rotateMap[transform];
		if (x_src < 0) {
			x_src = 0;
		}

		if (y_src < 0) {
			y_src = 0;
		}

		if (x_src + width > image.getWidth()) {
			width -= x_src + width - image.getWidth();
		}

		if (y_src + height > image.getHeight()) {
			height -= y_src + height - image.getHeight();
		}

		g.drawRegion(image, x_src, y_src, width, height, transformCode, x_dest, y_dest,
				anchor);
	}

	/**
	 * Takes the first free slot and returns its index, or -1 when every slot is in use.
	 */
	public static final int addEffect(short spriteType, short animId, int posX,
			int posY, int offsetX, int offsetY, boolean flip, byte renderFlags,
			int duration) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] == null) {
				effects[i] = new Effect(spriteType, animId, posX, posY, offsetX,
						offsetY, flip, renderFlags, duration);
				return i;
			}
		}
		// no more free slots available
		return -1;
	}

	public static final void clearEffects() {
		int i = effects.length;
		while (--i >= 0) {
			clearEffect(i);
		}
	}

	public static final void clearEffect(int effIndex) {
		if (effects[effIndex] != null) {
			effects[effIndex] = null;
		}
	}

	/**
	 * An effect whose renderFrame returns true is removed after drawing.
	 */
	public static final void renderEffects(Graphics g, int x, int y,
			int layer) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] != null && effects[i].renderFrame(g, x, y, layer)) {
				clearEffect(i);
			}
		}
	}

	/**
	 * setCursorFrame uses cursorEffectId, so this must run first.
	 */
	public static final void spawnCursor() {
		cursorEffectId = addEffect((short) itemTypes[20], (short) 66, 0, 0, 0, 0,
				false, (byte) -1, 100);
		cursorFrame = 66;
	}

	/**
	 * Restarts the cursor effect only when the animation changes, so a repeated call keeps the
	 * current animation running.
	 */
	public static final void setCursorFrame(short frame) {
		if (cursorFrame != frame) {
			effects[cursorEffectId].restart((short) itemTypes[20], frame, 0, 0, false, -1);
			cursorFrame = frame;
		}
	}

	/**
	 * heroData.bin holds a short hero count, then for each hero an unsigned byte length and that
	 * many shorts. Columns used in this class: 23 unlocked, 27 and 28 unlock level, 29 star
	 * threshold, 30 actor type. Errors are ignored, which can leave a partly filled table.
	 */
	public static final void loadHeroData() {
		try {
			InputStream resource = CalraRel.getResourceAsStream("".getClass(), "/bin/heroData.bin", "p");
			DataInputStream in = new DataInputStream(resource);
			Fighter.statTable = new short[in.readShort()][];
			for (int i = 0; i < Fighter.statTable.length; i++) {
				Fighter.statTable[i] = new short[in.read()];
				for (int j = 0; j < Fighter.statTable[i].length; j++) {
					Fighter.statTable[i][j] = in.readShort();
				}
			}
			resource.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets the same values as the static initializer, so state cleared by
	 * staticSuperCleaningRoutine can be set up again.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("p");
		tickMillis = 40L;
		fighters = new Fighter[1];
		sceneData = new short[1][];
		visibleIds = new byte[100];
		nearIds = new byte[100];
		listA = new byte[100];
		listB = new byte[100];
		listC = new byte[100];
		listD = new byte[100];
		listE = new byte[100];
		point = 100000;
		endTexts = new String[] { "\u6210\u529f\u95ef\u5173!!", "\u6b8b\u9177\u7684\u6218\u4e89!" };
		saveFlags = new boolean[1];
		tagNames = new String[] { "left", "right", "/n", "smile", "color", "font", "prompt", "r1" };
		tagTable = new int[45];
		shakeAmp = 5;
		shakeTicks = 0;
		shakeDir = false;
		argSizesA = new byte[][] { { 0 }, { 0 }, { 0 }, { 0 }, { 2, 1, 2 }, { 2, 1, 2 }, { 2, 1, 2 },
				{ 2, 1, 2 }, { 2 } };
		argSizesB = new byte[][] { { 1, 1, 1 }, { 2, 2, 2, 1 }, { 1, 2, 2, 1 }, { 2, 2, 2, 1 }, { 2 },
				{ 2, 1 }, { 2, 2, 1 }, { 1, 2, 2 }, { 1, 2, 2 }, { 1, 2, 2 }, { 1, 2 }, { 2, 2, 1, 2 },
				{ 2, 2, 1 }, { 2, 1 }, { 1 }, { 2, 2 }, { 2, 2 }, { 1 }, { 1 }, { 1 } };
		scriptVars = new short[40];
		viewRect = new short[4];
		clipRect = new short[4];
		cullRect = new short[4];
		resumeIndex = -1;
		rotateMap = new int[] { 0, 6, 3, 5, 2, 1, 7, 4 };
		int[] transforms = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };
		effects = new Effect[1];
		cursorEffectId = -1;
		cursorFrame = -1;
	}

	/**
	 * Outside play, key code -11 is treated as code 7 and sets backHeld. Negative codes are made
	 * positive before KeyInput.keyToMask (for example -5 maps as 5), and the resulting mask is
	 * added to lastValue.
	 */
	public void __keyPressed(int keycode) {
		if (keycode == -11 && state != 4) {
			keycode = 7;
			backHeld = true;
		}
		int mask = KeyInput.keyToMask(keycode < 0 ? -keycode : keycode);
		KeyInput.lastValue |= mask;
	}

	public void keyRepeated(int keycode) {
		CalraRel.globalKeyRepeated(this, keycode);
	}

	/**
	 * Repeats are ignored.
	 */
	public void __keyRepeated(int keycode) {
	}

	/**
	 * Code -11 is treated as 7 and clears backHeld in any state; then the key's bits are removed
	 * from lastValue.
	 */
	public void __keyReleased(int keycode) {
		if (keycode == -11) {
			keycode = 7;
			backHeld = false;
		}
		KeyInput.lastValue &= ~KeyInput.keyToMask(keycode < 0 ? -keycode : keycode);
	}

	/**
	 * Zeroes or nulls the static fields listed here; setting running to false ends the run loop
	 * after its current pass. resumeIndex and the cursor ids become 0 here rather than -1, and
	 * staticClinitSuperClone restores them to -1.
	 */
	public static void staticSuperCleaningRoutine() {
		tickMillis = 0L;
		sceneCount = 0;
		sceneOffsets = null;
		spriteCount = 0;
		attrCount = 0;
		flags = null;
		itemTypes = null;
		layers = null;
		attrFlags = null;
		sceneTotal = 0;
		fighters = null;
		sceneData = null;
		player = null;
		entityCount = 0;
		entities = null;
		visibleCount = 0;
		visibleIds = null;
		nearCount = 0;
		nearIds = null;
		triggerEntity = null;
		frameTicks = 0;
		killCountA = 0;
		killCountB = 0;
		killCountC = 0;
		killCountD = 0;
		killCountE = 0;
		countA = 0;
		listA = null;
		countB = 0;
		listB = null;
		countC = 0;
		listC = null;
		countD = 0;
		listD = null;
		countE = 0;
		listE = null;
		running = false;
		prevState = 0;
		state = 0;
		nextState = 0;
		stateTicks = 0;
		prevScene = 0;
		curScene = 0;
		effectFlags = 0;
		screenImage = null;
		soundOn = false;
		bonusPoints = 0;
		heroIndex = 0;
		point = 0;
		backHeld = false;
		introTicks = 0;
		loadStep = 0;
		saveFlags = null;
		textMode = 0;
		textIndex = 0;
		plainText = null;
		tagCount = 0;
		tagTable = null;
		leftAlign = false;
		speaker = null;
		textColor = 0;
		lastTextColor = 0;
		textStart = 0;
		textEnd = 0;
		textFrames = null;
		blinkCounter = 0;
		promptMode = false;
		effectCache = null;
		goalX = 0;
		goalY = 0;
		cameraGoalX = 0;
		cameraGoalY = 0;
		letterboxTop = 0;
		fadeAlpha = 0;
		fadeStep = 0;
		shakeAmp = 0;
		shakeTicks = 0;
		shakeDir = false;
		waitTicks = 0;
		scriptVars = null;
		baseSceneCount = 0;
		scriptsA = null;
		scriptsB = null;
		textsA = null;
		scriptsC = null;
		scriptsD = null;
		textsB = null;
		savedState = 0;
		scriptOwner = null;
		scriptBytes = null;
		scriptPos = 0;
		scriptIndex = 0;
		scriptLength = 0;
		progressStep = 0;
		tmpConditions = null;
		tmpActions = null;
		cameraX = 0;
		cameraY = 0;
		viewRect = null;
		clipRect = null;
		cullRect = null;
		cameraTarget = null;
		resumeIndex = 0;
		effects = null;
		cursorEffectId = 0;
		cursorFrame = 0;
	}
}
