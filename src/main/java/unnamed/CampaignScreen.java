/*
 * Runs the menu, mission-select, tank-select, purchase, settings, help, about, pause, results and
 * credits pages of a 128 x 160 screen, plus the sliding in-game HUD layers, all held in static
 * state. Pages live on a stack in pageHistory: pushScreen truncates or grows it and calls
 * dispatchInit, advanceStep sends key input to the top page through dispatchInput, and drawScreen
 * repaints every stacked page from bottom to top through dispatchDraw. Screen geometry comes from
 * spriteDefs and spriteLayers. buildLayoutTable turns their placeholder entries into rectangles
 * keyed by layer, group and item, and drawSpriteGroup blits their image entries. List pages keep
 * their selection in small byte arrays driven by the pager helpers, and staticClinitSuperClone
 * builds all of this from the static initializer.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class CampaignScreen {

	// 三个字符的宽度（列表项右侧文字的留白）
	private static int threeCharsWidth;

	// 临时矩形（绘制时复用）
	private static int[] tempRect;
	/**
	 * Row rectangle shared by drawPager and drawUnitPager; each row is drawn and then its y (index
	 * 2) is moved down, so after a repaint it holds the last row's position.
	 */
	private static int[] itemRect;

	// 文本缓冲（绘制列表项时使用）
	private static String[] itemTexts;

	// 数值缓冲（绘制列表项时使用）
	private static int[] itemValues;

	/**
	 * Copy of a row rectangle narrowed by threeCharsWidth, used by drawPagerItem for the
	 * right-aligned third text slot.
	 */
	private static int[] valueRect;

	// ============================================================================
	// 数据定义 (精灵、布局表)
	// ============================================================================

	/**
	 * 精灵定义表
	 * 图片: [图片索引, 源x, 源y, 宽, 高(, 变换)]
	 * 布局矩形: [-1, ?, ?, ?, 宽, 高(, ?)]
	 */
	private static short[][] spriteDefs;

	/**
	 * 图层数据
	 * [图层][组][项] = { 定义ID, 相对x, 相对y, 定义ID, 相对x, 相对y, ... }
	 */
	private static short[][][][] spriteLayers;

	// ============================================================================
	// 资源
	// ============================================================================

	/** 缓存的图片资源 */
	public static Image[] images;

	/**
	 * 全局布局缓存
	 * Key: (Layer << 16) | (Group << 8) | Item
	 * Value: int[][] (Decoded Rects)
	 */
	private static Hashtable layouts;

	/** 默认绘制区域（全屏） */
	private static int[] screenRect;

	/** 文本滚动偏移 */
	public static int scrollOffset;

	// ============================================================================
	// 页面状态管理
	// ============================================================================

	/** 页面栈 */
	private static int[] pageHistory;
	/**
	 * Index of the top page in pageHistory; -1 means no page is shown. pushScreen raises it by one
	 * for each page that is not already stacked.
	 */
	private static int historyTop;

	// 当前页面ID
	private static int curIndex;

	// 上一个页面ID
	private static int prevIndex;

	/**
	 * Counts advanceStep calls since the last pushScreen; pages use it for flashing sprites, the
	 * pulsing menu text and result counters that count up one per frame.
	 */
	public static int frameCounter;

	// ============================================================================
	// 菜单页面 (Page 0) 的数据
	// ============================================================================

	/** 主菜单选项 */
	private static String[] mainMenuOptions;

	/** 警告框文本 */
	private static String[] _warningTexts_;

	/** 退出游戏文本 */
	private static String[] _exitTexts_;

	/** 软键文本 - "确定", "返回" */
	private static String[] softKeyTexts;

	/** 主菜单当前光标位置 */
	private static byte[] mainMenuCursor;

	/**
	 * Modal flags of the main menu; while one is set, handleMainMenuInput only answers that dialog
	 * and drawMainMenu draws it over the menu.
	 */
	private static boolean newGameConfirm;
	private static boolean exitConfirm;
	private static boolean continueConfirm;

	/**
	 * Stars per mission, indexed like levelIds; a negative value marks a mission not yet cleared,
	 * which isLevelUnlocked and drawPagerItem rely on.
	 */
	public static byte[][] starCounts;
	/**
	 * Maps chapter and row to a level ID; IDs run consecutively across chapters, so
	 * isLevelUnlocked can test the previous level with levelId - 1.
	 */
	public static byte[][] levelIds;
	/**
	 * Level ID of the final mission; finishing it leads to the credits instead of the next
	 * mission.
	 */
	private static int lastLevel;

	private static String[][] unitTips;
	private static String[] chapterTitles;
	private static String[] storyTexts;
	private static String[] missionMessages;

	private static String[] tankNames;
	private static String[] tankDescriptions;

	/**
	 * Chapter cursor in the flat [selection, count, orientation] format; storyPagers holds one
	 * seven-byte pager per chapter, so each chapter keeps its own list position.
	 */
	private static byte[] storyCursor;
	private static byte[][] storyPagers;
	/**
	 * Chapter whose pager handleStoryInput last used; drawStoryPage reads the list and story text
	 * through it.
	 */
	private static int storyIndex;

	/**
	 * Set when a locked mission is chosen; keeps the not-activated notice up until a confirm or
	 * back key clears it.
	 */
	private static boolean unitLocked;

	private static int[][] unitStats;
	/**
	 * Level ID picked on the mission page, later passed to GameCanvas.startLevel.
	 */
	private static int pendingUnit;
	/**
	 * Row of the tank chosen on page 2; indexes tankNames, tankDescriptions and Fighter.statTable.
	 */
	private static int selectedUnit;
	private static byte[] unitCursor;

	/**
	 * Three modal states of the purchase page, checked in this order by handleBuyInput; the
	 * success and failure flags are only set while clearing the confirm flag, so at most one is
	 * set at a time.
	 */
	private static boolean buyConfirm;
	private static boolean buyFailed;
	private static boolean buySuccess;
	private static String[] buyMessages;
	private static String[] buyPrompts;

	/**
	 * True when the chosen tank's status column is 1; the first confirm on the purchase page then
	 * asks to buy instead of starting the level.
	 */
	private static boolean needsPurchase;

	/**
	 * Set when a tank with status 0 is chosen; shows a notice on the tank page until it is
	 * dismissed.
	 */
	private static boolean unitRareFlag;

	private static String[] difficultyTitles;
	private static String[] difficultyNames;
	/**
	 * Single-entry cursor of the settings page; difficultyChoice holds the highlighted difficulty
	 * index.
	 */
	private static byte[] difficultyCursor;
	private static byte[] difficultyChoice;
	private static String[] helpTexts;
	private static String[] aboutTexts;
	private static String[] pauseItems;
	private static byte[] pauseCursor;
	/**
	 * Second phase of the result page: the message dialog is shown and each key press steps
	 * messageIndex through resultMessages.
	 */
	private static boolean scoreReady;
	private static String[] resultLabels;
	private static String[] resultTitles;
	/**
	 * Star rank from GameCanvas.rankFromScore, drawn as that many '*' marks.
	 */
	private static int starsEarned;
	private static Vector resultMessages;
	/**
	 * True while the result counters animate; a key press with it set only clears it.
	 */
	private static boolean resultFirst;
	public static int messageIndex;
	/**
	 * Unscrolled y after the last credits line, stored by drawCredits and used by updateCredits
	 * for its end test.
	 */
	private static int creditsHeight;

	// ============================================================================
	// HUD 渲染系统数据
	// ============================================================================

	/** 图层可见性 */
	public static boolean[] layerVisible;

	/** HUD 可见性状态 */
	public static boolean hudVisible;

	/** HUD 滑动偏移 */
	private static byte hudOffset;

	/** 雷达图层可见性 */
	public static boolean radarVisible;

	/** 雷达图层偏移 */
	private static byte radarOffset;

	/** 控制面板可见性 */
	public static boolean panelVisible;

	/** 控制面板偏移 */
	private static byte panelOffset;

	/** 覆盖层可见性 */
	public static boolean overlayVisible;

	/** 覆盖层偏移 */
	private static byte overlayOffset;

	static {
		// Builds all tables when the class loads, so layouts, pagers and the page stack exist
		// before the first page is pushed.
		staticClinitSuperClone();
	}

	// ============================================================================
	// Pager helpers
	// pager: [行内选中项, 当前页, 页数, 每页项数, 末页项数, ?, ?]
	// ============================================================================

	private static void initPager(byte[] pager, int count, int pageSize, byte allowDown, byte allowUp) {
		// Examples of the resulting pager: 3 items with page size 4 give 1 page of 3 rows; 8 items
		// give 2 pages with a full last page of 4; 0 items give 0 pages and 0 rows, which
		// drawPager shows as the empty marker.
		int totalPages = 0;
		int lastPageSize = 0;
		pager[0] = 0;
		pager[1] = 0;
		byte pages = (byte) (count / pageSize);
		if (count % pageSize != 0)
			pages++;
		pager[2] = pages;
		pager[3] = (byte) pageSize;
		byte lastSize = (byte) (count % pageSize);
		// An exact multiple leaves a remainder of 0, so the last page is full instead; the count
		// != 0 test keeps an empty list at 0 rows.
		if (count != 0 && count % pageSize == 0)
			lastSize = pager[3];
		pager[4] = lastSize;
		pager[5] = allowDown;
		pager[6] = allowUp;
	}

	/**
	 * Refits an existing pager to a new item count while keeping the selection where it can,
	 * unlike initPager which resets it. An empty list zeroes row, page, page count and last-page
	 * size but keeps the page size. The story pagers are created empty and then resized to 3: the
	 * first two checks fail because no page existed yet, which gives 1 page of 3 rows with row 0
	 * selected.
	 */
	private static void resizePager(byte[] pager, int count) {
		if (count == 0) {
			pager[0] = 0;
			pager[1] = 0;
			pager[2] = 0;
			pager[4] = 0;
			return;
		}
		int totalPages = 0;
		int lastPageSize = 0;
		byte oldPages = pager[2];
		// If the last row of the last page is selected and the list shrank, step the selection
		// back one row so it does not point past the new end.
		if (pager[1] == pager[2] - 1 && count < (pager[2] - 1) * pager[3] + pager[4] && pager[0] == pager[4] - 1) {
			pager[0] = --pager[0] < 0 ? (byte) (pager[3] - 1) : pager[0];
		}
		byte pages = (byte) (count / pager[3]);
		if (count % pager[3] != 0)
			pages++;
		pager[2] = pages;
		// When the page count drops and the current page no longer exists, move back one page,
		// stopping at 0.
		if (pages < oldPages && count < (oldPages - 1) * pager[3] + pager[4]) {
			pager[1] = --pager[1] < 0 ? (byte) 0 : pager[1];
		}
		byte lastSize = (byte) (count % pager[3]);
		if (count % pager[3] == 0)
			lastSize = pager[3];
		pager[4] = lastSize;
		// Final guard: if the absolute index still lies beyond the new total, rebuild the pager
		// from scratch with the same page size and flags.
		if (pagerIndex(pager) > (pager[2] - 1) * pager[3] + pager[4]) {
			initPager(pager, count, pager[3], pager[5], pager[6]);
		}
	}

	/**
	 * Moves a paged list one row with key masks 2 and 1, wrapping across pages and from the end
	 * back to the start. Only when neither mask is pressed does it report confirm (-1) or back
	 * (-2). With 3 rows on 1 page, row 2 plus mask 2 gives page 0, row 0. Row 0 plus mask 1 wraps
	 * to the last page at row pager[4]-1 = 2. An empty list returns 0 without moving.
	 */
	private static int handleListInput(byte[] pager) {
		if (KeyInput.matchesPressed(2)) {
			if (pager[2] <= 0)
				return 0;
			pager[0]++;
			if (pager[0] > pagerItemCount(pager) - 1) {
				pager[0] = 0;
				pager[1]++;
				if (pager[1] > pager[2] - 1)
					pager[1] = 0;
			}
		} else if (KeyInput.matchesPressed(1)) {
			if (pager[2] <= 0)
				return 0;
			pager[0]--;
			if (pager[0] < 0) {
				pager[1]--;
				if (pager[1] < 0) {
					pager[1] = (byte) (pager[2] - 1);
					pager[0] = (byte) (pager[4] - 1);
				} else {
					pager[0] = (byte) (pager[3] - 1);
				}
			}
		} else {
			if (KeyInput.matchesPressed(327680)) {
				return -1;
			}
			if (KeyInput.matchesPressed(131072)) {
				return -2;
			}
		}
		return 0;
	}

	/**
	 * Rows shown on the current page; only the last page may hold fewer than the page size.
	 */
	private static byte pagerItemCount(byte[] pager) {
		if (pager[1] == pager[2] - 1) {
			return pager[4];
		}
		return pager[3];
	}

	/**
	 * Absolute item index, page times page size plus row: page 1, row 2 with size 4 gives 6, cast
	 * to a byte.
	 */
	private static byte pagerIndex(byte[] pager) {
		return (byte) (pager[1] * pager[3] + pager[0]);
	}

	/**
	 * Draws the current page of a mission list inside rect. Like every layout rectangle, rect
	 * holds a marker at index 0 and x, y, width and height at 1 to 4. The area is moved 2 px right
	 * and down and shrunk by 4, each row is one font height tall and 11 px narrower, and the row
	 * equal to pager[0] is drawn as selected. The caller's colour is restored at the end.
	 */
	private static void drawPager(Graphics g, byte[] pager, int[] rect) {
		int oldColor = g.getColor();
		tempRect[0] = rect[0];
		tempRect[1] = rect[1] + 2;
		tempRect[2] = rect[2] + 2;
		tempRect[3] = rect[3] - 4;
		tempRect[4] = rect[4] - 4;
		if (pager[2] <= 0) {
			g.setColor(16777215);
			// Anchor 65 is MIDP's horizontal centre plus baseline; getAnchorPoint places it at the
			// rectangle's centre moved down by Fonts.textOffset.
			drawText(g, "空", tempRect, 65);
		} else {
			itemRect[1] = tempRect[1];
			itemRect[2] = tempRect[2];
			itemRect[3] = tempRect[3] - 8 - 3;
			itemRect[4] = Fonts.fontHeight;
			int start = pager[1] * pager[3];
			int end = start + pagerItemCount(pager) - 1;
			int row = 0;
			for (int i = start; i <= end; i++, row++) {
				drawPagerItem(g, pager, itemRect, i, pager[0] == row);
				itemRect[2] += Fonts.fontHeight;
			}
		}
		g.setColor(oldColor);
	}

	/**
	 * Draws one mission row. The chapter comes from storyCursor[0], not from the pager, so the row
	 * matches only the pager of the current chapter. A selected row gets a filled rounded
	 * background first, and isLevelUnlocked on the row's level ID picks a brighter text colour for
	 * open missions than for locked ones.
	 */
	private static final void drawPagerItem(Graphics g, byte[] pager, int[] rect, int index, boolean selected) {
		// Clear the shared text buffer so slots left over from the previous row are not drawn
		// again.
		for (int i = itemTexts.length - 1; i >= 0; i--) {
			itemTexts[i] = null;
		}
		byte page = storyCursor[0];
		int levelId = getLevelId(page, index);
		if (selected) {
			if (isLevelUnlocked(levelId)) {
				g.setColor(1920347);
				g.fillRoundRect(rect[1], rect[2], rect[3] + 5, rect[4], 8, 8);
				g.setColor(4258048);
			} else {
				g.setColor(1920347);
				g.fillRoundRect(rect[1], rect[2], rect[3] + 5, rect[4], 8, 8);
				g.setColor(8947848);
			}
		} else if (isLevelUnlocked(levelId)) {
			g.setColor(16777215);
		} else {
			g.setColor(8947848);
		}
		// The loop body runs at most once: it fills the texts only when the given pager is the
		// current chapter's pager, then breaks.
		for (int i = 0; i < storyPagers[page].length; i++) {
			if (pager == storyPagers[page]) {
				itemTexts[0] = unitTips[page][index];
				// Drops everything up to the first space; for a name without a space, indexOf
				// returns -1, so substring(0) keeps the whole name.
				itemTexts[0] = itemTexts[0].substring(itemTexts[0].indexOf(32) + 1);
				// Negative star counts mark an uncleared mission and are shown as zero stars.
				if (starCounts[storyCursor[0]][index] < 0) {
					itemTexts[1] = "0 星";
				} else {
					itemTexts[1] = new StringBuffer().append(starCounts[page][index]).append(" 星").toString();
				}
				break;
			}
		}
		if (itemTexts[0] != null) {
			// The name goes at the row's top-left (anchor 20) and the star count at its top-right
			// (anchor 24).
			drawText(g, itemTexts[0], rect, 20);
		}
		if (itemTexts[1] != null) {
			drawText(g, itemTexts[1], rect, 24);
		}
		if (itemTexts[2] != null) {
			int[] fixed = valueRect;
			fixed[0] = rect[0];
			fixed[1] = rect[1];
			fixed[2] = rect[2];
			fixed[3] = rect[3] - threeCharsWidth;
			fixed[4] = rect[4];
			drawText(g, itemTexts[2], fixed, 24);
		}
	}

	// cursor: [选中项, 项数, 方向(0 左右键, 1 上下键)]
	private static void setPagerRange(byte[] pager, int total, int pageSize) {
		// With orientation 0 handlePagerInput moves the cursor with masks 4 and 8, with
		// orientation 1 with masks 1 and 2; the main menu uses 6 items and orientation 0.
		pager[0] = 0;
		pager[1] = (byte) total;
		pager[2] = (byte) pageSize;
	}

	/**
	 * Steps a flat cursor, wrapping at both ends, then reports confirm (-1) or back (-2) whether
	 * or not the cursor moved. With 6 items, stepping back from 0 wraps to 5 and stepping forward
	 * from 5 wraps to 0. A cursor with one item always stays at 0.
	 */
	private static int handlePagerInput(byte[] pager) {
		int ret = 0;
		if (pager[2] == 0 && KeyInput.matchesPressed(4) || pager[2] == 1 && KeyInput.matchesPressed(1)) {
			pager[0] = --pager[0] < 0 ? (byte) (pager[1] - 1) : pager[0];
		}
		if (pager[2] == 0 && KeyInput.matchesPressed(8) || pager[2] == 1 && KeyInput.matchesPressed(2)) {
			pager[0] = ++pager[0] > pager[1] - 1 ? (byte) 0 : pager[0];
		}
		if (KeyInput.matchesPressed(327680)) {
			ret = -1;
		} else if (KeyInput.matchesPressed(131072)) {
			ret = -2;
		}
		return ret;
	}

	// ============================================================================
	// 资源与布局
	// ============================================================================

	public static final void loadSpriteSheet(int type) {
		// Drops every cached image first, then loads the sheets for one mode. Type 0 fills slots 4
		// and 5, which the menu image definitions reference, and type 1 fills slot 3, which the
		// layer 9 HUD definitions reference. Any exception is swallowed, leaving those slots null
		// after the release, and other types only release.
		try {
			releaseSpriteSheet();
			if (type == 0) {
				images[4] = CalraRel.createImage("/bin/pintu.png", "w");
				images[5] = CalraRel.createImage("/bin/fenmian.png", "w");
			} else if (type == 1) {
				images[3] = CalraRel.createImage("/bin/gameui.png", "w");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Nulls every image slot so the bitmaps can be collected, then asks for a collection with
	 * System.gc.
	 */
	public static final void releaseSpriteSheet() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
		System.gc();
	}

	/**
	 * Layouts are stored under the decimal string of the packed key (layer << 16) | (group << 8) |
	 * item; for example 524290 is layer 8, group 0, item 2. Keys whose item has no rectangles give
	 * null.
	 */
	public static final int[][] findLayout(int key) {
		return (int[][]) layouts.get(String.valueOf(key));
	}

	/**
	 * Converts the placeholder definitions (first value negative) used by each layer item into
	 * screen rectangles; it reads spriteDefs and spriteLayers, so both must be assigned first.
	 * Entries are read three at a time as definition, x offset and y offset from the screen centre
	 * (64, 80). Image definitions are skipped, so a layout's indexes count only placeholders, in
	 * the order they appear. Definition 10 (100 x 22) at offset (0, -15) becomes x = 0 - 50 + 64 =
	 * 14 and y = -15 - 11 + 80 = 54, stored as {-1, 14, 54, 100, 22}.
	 */
	private static void buildLayoutTable() {
		layouts = new Hashtable();
		Hashtable fixedMap = new Hashtable();
		for (int i = 0; i < spriteDefs.length; i++) {
			if (spriteDefs[i][0] < 0) {
				fixedMap.put(String.valueOf(i), spriteDefs[i]);
			}
		}
		// Without any placeholder definition no layout can exist, so the table stays empty.
		if (fixedMap.size() == 0)
			return;
		for (int i = 0; i < spriteLayers.length; i++) {
			for (int j = 0; j < spriteLayers[i].length; j++) {
				for (int k = 0; k < spriteLayers[i][j].length; k++) {
					Vector rects = new Vector();
					int frameCount = spriteLayers[i][j][k].length / 3;
					if (frameCount == 0)
						frameCount = 1;
					for (int m = 0; m < frameCount; m++) {
						String sRef = String.valueOf(spriteLayers[i][j][k][m * 3]);
						if (fixedMap.containsKey(sRef)) {
							short[] def = (short[]) fixedMap.get(sRef);
							short w = def[4];
							short h = def[5];
							short xRel = spriteLayers[i][j][k][m * 3 + 1];
							short yRel = spriteLayers[i][j][k][m * 3 + 2];
							int rx = 64;
							int ry = 80;
							// 相对屏幕中心的位置转换为左上角矩形
							rects.addElement(new int[] { def[0], xRel - (w >> 1) + rx, yRel - (h >> 1) + ry, w, h });
						}
					}
					// Items with only image entries get no layout entry.
					if (rects.size() != 0) {
						int[][] layoutData = new int[rects.size()][5];
						int src = 0;
						int dst = 0;
						while (dst < layoutData.length) {
							layoutData[dst++] = (int[]) rects.elementAt(src++);
						}
						int layerID = i;
						int groupID = j;
						int itemID = k;
						layouts.put(String.valueOf((layerID << 16) | (groupID << 8) | itemID), layoutData);
					}
				}
			}
		}
	}

	/**
	 * Blits the image entries of one layer item around the centre of rect rather than the screen.
	 * Each entry's offset is added to that centre, and half the image size is subtracted so the
	 * image is centred there. Layer 0 item 0 holds definition 0 (128 x 160) at offset 0; with the
	 * full-screen rect the centre is (64, 80), so the image's top-left lands at (0, 0). Images
	 * come from the slot named by each definition, so the matching sheet must be loaded.
	 */
	private static void drawSpriteGroup(Graphics g, int key, int[] rect) {
		// The key is unpacked with the same 8-bit fields buildLayoutTable packs, so a small key
		// such as 4 means layer 0, group 0, item 4.
		int layerID = (key >> 16) & 255;
		int groupID = (key >> 8) & 255;
		int itemID = (key >> 0) & 255;
		int px = rect[1] + (rect[3] >> 1);
		int py = rect[2] + (rect[4] >> 1);
		short[] data = spriteLayers[layerID][groupID][itemID];
		short[] def = null;
		int length = data.length;

		for (int i = 0; i < length;) {
			int defID = data[i++];
			def = spriteDefs[defID];
			short type = def[0];

			// 布局矩形不绘制
			if (type < 0) {
				// A placeholder entry is skipped by jumping over its two offsets.
				i += 2;
				continue;
			}
			short ax = 0;
			// The optional sixth value is the transform passed to drawImageRegion; without it 0 is
			// used.
			if (def.length > 5) {
				ax = def[5];
			}

			GameCanvas.drawImageRegion(g, images[def[0]], def[1], def[2], def[3], def[4], px + data[i++] - (def[3] >> 1), py + data[i++] - (def[4] >> 1), 20, ax);
		}
	}

	/**
	 * Uses the full 128 x 160 rectangle, so the offsets in the data are measured from the screen
	 * centre.
	 */
	private static void drawSpriteLayer(Graphics g, int key) {
		drawSpriteGroup(g, key, screenRect);
	}

	/**
	 * Returns the point of rect that matches a MIDP anchor, so Graphics.drawString with the same
	 * anchor lines the text up against that edge or centre. 17 (horizontal centre, top) gives the
	 * middle of the top edge, 20 (top, left) the top-left corner and 24 (top, right) the top-right
	 * corner. 33 (horizontal centre, bottom) gives the middle of the bottom edge. Anchor 65 uses
	 * the centre moved down by Fonts.textOffset. Unlisted anchors leave the point at (0, 0).
	 */
	private static int[] getAnchorPoint(int[] rect, int anchor) {
		int[] p = new int[2];
		switch (anchor) {
		case 3:
			p[0] = rect[1] + (rect[3] >> 1);
			p[1] = rect[2] + (rect[4] >> 1);
			break;
		case 6:
			p[0] = rect[1];
			p[1] = rect[2] + (rect[4] >> 1);
			break;
		case 10:
			p[0] = rect[1] + rect[3];
			p[1] = rect[2] + (rect[4] >> 1);
			break;
		case 17:
			p[0] = rect[1] + (rect[3] >> 1);
			p[1] = rect[2];
			break;
		case 20:
			p[0] = rect[1];
			p[1] = rect[2];
			break;
		case 24:
			p[0] = rect[1] + rect[3];
			p[1] = rect[2];
			break;
		case 33:
			p[0] = rect[1] + (rect[3] >> 1);
			p[1] = rect[2] + rect[4];
			break;
		case 36:
			p[0] = rect[1];
			p[1] = rect[2] + rect[4];
			break;
		case 40:
			p[0] = rect[1] + rect[3];
			p[1] = rect[2] + rect[4];
			break;
		case 65:
			p[0] = rect[1] + (rect[3] >> 1);
			p[1] = rect[2] + (rect[4] >> 1) + Fonts.textOffset;
			break;
		}
		return p;
	}

	/**
	 * A null string draws nothing; colour and font come from the current Graphics state.
	 */
	public static final void drawText(Graphics g, String text, int[] rect, int anchor) {
		if (text != null) {
			int[] p = getAnchorPoint(rect, anchor);
			g.drawString(text, p[0], p[1], anchor);
		}
	}

	/**
	 * Draws the text four times in fg, shifted one pixel left, right, up and down, then once in bg
	 * at the anchor point, so bg ends up on top with an fg outline. Every caller in this class
	 * passes 0 as fg.
	 */
	public static final void drawOutlinedText(Graphics g, String text, int[] rect, int fg, int bg, int anchor) {
		int[] p = getAnchorPoint(rect, anchor);
		g.setColor(fg);
		g.drawString(text, p[0] - 1, p[1], anchor);
		g.drawString(text, p[0] + 1, p[1], anchor);
		g.drawString(text, p[0], p[1] - 1, anchor);
		g.drawString(text, p[0], p[1] + 1, anchor);
		g.setColor(bg);
		g.drawString(text, p[0], p[1], anchor);
	}

	// '&' 为换行符；返回最后一行之后的 y 坐标
	public static final int drawWrappedText(Graphics g, String content, int delta, int[] rect, int anchor, int outlined) {
		// Splits content into lines at each '&', which is not drawn, and wherever the summed
		// character widths pass rect's width. Each line is drawn delta pixels below its unscrolled
		// position and clipped to rect, and lines advance by Fonts.fontHeight + 2. The return
		// value is the unscrolled y after the last line, which callers compare with their scroll
		// offset to tell when the text has passed. Only anchors 17 and 20 draw, though other
		// anchors still advance y; outlined != 0 switches to drawOutlinedText, and empty content
		// returns 0.
		int begin = 0;
		String line = null;
		int width = 0;
		int x = rect[1];
		int y = rect[2];
		int maxWidth = rect[3];
		int lastY = 0;
		for (int i = 0; i < content.length(); i++) {
			width += g.getFont().charWidth(content.charAt(i));
			// The line ends before the '&', which is dropped, so two markers in a row give an
			// empty line.
			if (content.charAt(i) == '&') {
				line = content.substring(begin, i - 1 + 1);
				begin = i + 1;
				width = 0;
			} else if (width > maxWidth) {
				i--;
				line = content.substring(begin, i + 1);
				width = 0;
				begin = i + 1;
			} else {
				// Flush the remaining text when the last character is reached without a break.
				if (i == content.length() - 1) {
					line = content.substring(begin, i + 1);
					width = 0;
				}
			}
			if (line != null) {
				// Clip to rect so scrolled lines outside the box are hidden; the clip returns to
				// the full screen after each line.
				g.setClip(rect[1], rect[2], rect[3], rect[4]);
				switch (anchor) {
				case 17:
					x = rect[1] + rect[3] / 2;
					if (outlined == 0) {
						g.drawString(line, x, y + delta, anchor);
						break;
					}
					drawOutlinedText(g, line, new int[] { 0, x, y + delta, 0, 0 }, 0, 16777215, anchor);
					break;

				case 20:
					if (outlined == 0) {
						g.drawString(line, x, y + delta, anchor);
						break;
					}
					drawOutlinedText(g, line, new int[] { 0, x, y + delta, 0, 0 }, 0, 16777215, anchor);
					break;

				default:
					break;
				}
				lastY = y += Fonts.fontHeight + 2;
				line = null;
				g.setClip(0, 0, 128, 160);
			}
		}
		return lastY;
	}

	/**
	 * Reads confirm and back in one call: -1 for the first key mask, -2 for the second and 0
	 * otherwise; confirm wins if both are pressed.
	 */
	private static int readAction() {
		if (KeyInput.matchesPressed(327680)) {
			return -1;
		}
		if (KeyInput.matchesPressed(131072)) {
			return -2;
		}
		return 0;
	}

	/**
	 * Counts 40 ms per tick, rounds any partial second up, and draws " mm:ss" right-aligned at
	 * rect's top-right. For example, 1501 ticks are 60040 ms, 60 whole seconds plus a remainder,
	 * so 61 s, drawn as " 01:01". Minutes are not capped, so 100 minutes or more print three
	 * digits.
	 */
	public static final void drawElapsedTime(Graphics g, int ticks, int[] rect, boolean small) {
		int time = ticks * 40;
		int sec = time / 1000 + (time % 1000 > 0 ? 1 : 0);
		int minutes = sec / 60;
		String minStr = new StringBuffer().append("").append(minutes)
				.toString();
		if (minutes < 10) {
			minStr = new StringBuffer().append("0").append(minutes).toString();
		}
		minutes = sec % 60;
		String secStr = new StringBuffer().append("").append(minutes)
				.toString();
		if (minutes < 10) {
			secStr = new StringBuffer().append("0").append(minutes).toString();
		}
		drawOutlinedText(g, new StringBuffer().append(" ").append(minStr).append(":").append(secStr).toString(), rect,
				0, 4258048, 24);
	}

	// ============================================================================
	// 核心循环
	// ============================================================================

	public static final void advanceStep() {
		// Only the top page gets input; pages below it on the stack are drawn but do not react.
		dispatchInput(curIndex);

		frameCounter++;
	}

	/**
	 * Clears the screen with colour 0 and draws every page from the bottom of the stack to the
	 * top, so a page pushed over another, such as settings or help over the main menu, is painted
	 * above it.
	 */
	public static final void drawScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		for (int i = 0; i <= historyTop; i++) {
			dispatchDraw(g, pageHistory[i]);
		}
	}

	/**
	 * Makes nextPage current. If it is already on the stack, every page above it is discarded and
	 * it becomes the top; otherwise it is pushed above the current page. Either way the scroll
	 * offset and frame counter reset and dispatchInit prepares the page. Stack [0, 4] with
	 * pushScreen(0) leaves [0] with previous -1, and an empty stack with pushScreen(2) gives [2]
	 * with previous -1. Callers pop first when the new page should replace the top.
	 */
	public static final void pushScreen(int nextPage) {
		scrollOffset = 0;
		frameCounter = 0;
		boolean found = false;
		int idx = 0;
		for (int i = idx; i <= historyTop; i++) {
			if (pageHistory[i] == nextPage) {
				found = true;
				historyTop = i;
				curIndex = pageHistory[historyTop];
				if (historyTop > 0) {
					prevIndex = pageHistory[historyTop - 1];
				} else {
					prevIndex = -1;
				}
				break;
			}
		}
		if (!found) {
			// prevIndex keeps the page below, which the settings and help pages read to decide
			// where back leads.
			prevIndex = curIndex;
			curIndex = nextPage;
			historyTop++;
			pageHistory[historyTop] = curIndex;
		}

		dispatchInit(curIndex);
	}

	/**
	 * Removes the top page without running any init, so the page below resumes with its own state;
	 * scrollOffset keeps the value the popped page left. Popping the last page leaves current -1
	 * and an empty stack, and further pops keep historyTop at -1.
	 */
	public static final void popScreen() {
		historyTop--;
		if (historyTop >= 0) {
			curIndex = pageHistory[historyTop];
			if (historyTop > 0) {
				prevIndex = pageHistory[historyTop - 1];
			} else {
				prevIndex = -1;
			}
		} else {
			curIndex = -1;
			if (historyTop < -1) {
				historyTop = -1;
			}
		}
	}

	/**
	 * Draws a modal box from layer 8 item 2. Its first rectangle (definition 73, 125 x 82 at the
	 * centre, so x 2, y 39) is filled with colour 0 to hide the page beneath, and the frame
	 * sprites go on top. The title is centred at the top of the second rectangle, and the body is
	 * wrapped without scrolling in the third.
	 */
	private static final void drawConfirmDialog(Graphics g, String title, String body) {
		int[][] l = findLayout(524290);
		g.setColor(0);
		g.fillRect(l[0][1], l[0][2], l[0][3], l[0][4]);
		drawSpriteLayer(g, 524290);
		g.setColor(16711680);
		drawText(g, title, l[1], 17);
		g.setColor(4258048);
		int[] subRect = l[2];
		drawWrappedText(g, body, 0, subRect, 17, 0);
	}

	/**
	 * Draws both soft-key labels at rectangles 4 and 5 of layer 2's layout, anchored at the bottom
	 * centre. Rectangle 4 is definition 12 (26 x 12) at offset (-51, 71), so x 0, y 145, and the
	 * left label sits centred at x 13 with its bottom at y 157.
	 */
	private static final void drawSoftKeys(Graphics g) {
		int[][] l = findLayout(131072);
		drawOutlinedText(g, softKeyTexts[0], l[4], 0, 10657143, 33);
		drawOutlinedText(g, softKeyTexts[1], l[5], 0, 10657143, 33);
	}

	/**
	 * Back label only, for the help and about pages where confirm does nothing.
	 */
	private static final void drawRightSoftKey(Graphics g) {
		int[][] l = findLayout(131072);
		drawOutlinedText(g, softKeyTexts[1], l[5], 0, 10657143, 33);
	}

	/**
	 * Answers an open dialog first, in the order continue notice, new-game warning, exit question;
	 * each branch returns so the menu cursor does not move behind a dialog. Otherwise the cursor
	 * moves with the orientation-0 keys and confirm acts on the highlighted entry. New game and
	 * continue reset or load progress, rebuild the mission pagers and replace the menu with page
	 * 1; settings and help are pushed over the menu, and about replaces it.
	 */
	private static final void handleMainMenuInput() {
		int action;
		if (continueConfirm) {
			if (KeyInput.matchesPressed(327680)) {
				continueConfirm = false;
				return;
			}
			if (KeyInput.matchesPressed(131072)) {
				continueConfirm = false;
				return;
			}
			return;
		}
		if (newGameConfirm) {
			if (KeyInput.matchesPressed(327680)) {
				// Confirming the warning deletes the stored game record before resetting, so the
				// earlier save is gone.
				GameCanvas.deleteRecord("RMS_GAME_s40");
				GameCanvas.resetProgress();
				resetMissionData();
				popScreen();
				pushScreen(1);
				newGameConfirm = false;
				return;
			}
			if (KeyInput.matchesPressed(131072)) {
				newGameConfirm = false;
			}
			return;
		}
		if (exitConfirm) {
			if (KeyInput.matchesPressed(327680)) {
				popScreen();
				GameCanvas.exitGame();
				return;
			}
			if (KeyInput.matchesPressed(131072)) {
				exitConfirm = false;
			}
			return;
		}
		action = handlePagerInput(mainMenuCursor);
		switch (action) {
		case -1:
			switch (mainMenuCursor[0]) {
			case 0:
				// Save flag 0 means a game record exists, so starting a new game first shows the
				// warning.
				if (GameCanvas.loadSaveFlags()[0]) {
					newGameConfirm = true;
					return;
				}
				GameCanvas.resetProgress();
				resetMissionData();
				popScreen();// main menu
				pushScreen(1);// start new game
				return;
			case 1:
				if (GameCanvas.loadSaveFlags()[0]) {
					GameCanvas.loadRecord("RMS_GAME_s40", 1);
					resetMissionData();
					popScreen();
					pushScreen(1);
					return;
				}
				// Without a record, continue only shows the no-save notice.
				continueConfirm = true;
				return;
			case 2:// settings
				pushScreen(4);
				return;
			case 3:// help
				pushScreen(5);
				return;
			case 4:// about
				popScreen();
				pushScreen(6);
				return;
			case 5:// exit
				exitConfirm = true;
				return;
			default:
				return;
			}
		case 0:
		default:
			return;
		}
	}

	/**
	 * Shows only the highlighted option, wrapped in arrows, at rectangle 16 of layer 1's layout
	 * (definition 15, 68 x 16 at offset (0, 51), so x 30, y 123). Every third frame the spaces
	 * inside the arrows are dropped, which shifts them inward briefly. A set dialog flag draws its
	 * box and soft keys on top.
	 */
	private static final void drawMainMenu(Graphics g) {
		int[][] layout = findLayout(65536);
		drawSpriteLayer(g, 0);

		g.setColor(4258048);
		if (frameCounter % 3 == 2) {
			drawText(g, new StringBuffer().append("<<").append(mainMenuOptions[mainMenuCursor[0]]).append(">>").toString(),
					layout[16], 17);
		} else {
			drawText(g, new StringBuffer().append("<< ").append(mainMenuOptions[mainMenuCursor[0]]).append(" >>").toString(),
					layout[16], 17);
		}
		if (newGameConfirm) {
			drawConfirmDialog(g, _warningTexts_[0], _warningTexts_[1]);
			drawSoftKeys(g);
		} else if (exitConfirm) {
			drawConfirmDialog(g, _exitTexts_[0], _exitTexts_[1]);
			drawSoftKeys(g);
		} else if (continueConfirm) {
			drawConfirmDialog(g, _warningTexts_[0], _warningTexts_[2]);
			drawSoftKeys(g);
		}
	}

	public static final int getStars(int page, int index) {
		return starCounts[page][index];
	}

	public static final int getStarsForLevel(int levelId) {
		int[] pos = findLevelIndex(levelId);
		return getStars(pos[0], pos[1]);
	}

	public static final int getLevelId(int page, int index) {
		return levelIds[page][index];
	}

	/**
	 * Linear search of levelIds returning {chapter, row}, or null when the ID is absent.
	 */
	public static final int[] findLevelIndex(int levelId) {
		for (int i = 0; i < levelIds.length; i++) {
			for (int j = 0; j < levelIds[i].length; j++) {
				if (levelIds[i][j] == levelId) {
					return new int[] { i, j };
				}
			}
		}
		return null;
	}

	/**
	 * A level is playable if it is the first level, has a star count of 0 or more, or follows a
	 * level that has one. Because IDs are consecutive across chapters, the first mission of a
	 * chapter opens from the last mission of the previous one. With all counts at -1, level 0 is
	 * open and level 1 is not; after level 0 is cleared with 2 stars, level 1 opens through the
	 * previous-level test.
	 */
	public static final boolean isLevelUnlocked(int levelId) {
		if (levelId == levelIds[0][0]) {
			return true;
		}
		int stars = getStarsForLevel(levelId);
		if (stars > -1) {
			return true;
		}
		int prevStars = getStarsForLevel(levelId - 1);
		if (prevStars > -1 && stars == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Recreates the chapter cursor, the empty per-chapter pagers and the tank pager, so a new or
	 * loaded game starts with every selection at the top. Their item counts are set later by
	 * resizePager when pages 1 and 2 initialise.
	 */
	private static final void resetMissionData() {
		int i;
		storyCursor = new byte[3];
		setPagerRange(storyCursor, chapterTitles.length, 0);
		storyPagers = new byte[chapterTitles.length][];
		for (i = 0; i < chapterTitles.length; i++) {
			storyPagers[i] = new byte[7];
			initPager(storyPagers[i], 0, 4, (byte) -1, (byte) 2);
		}
		unitCursor = new byte[tankNames.length];
		initPager(unitCursor, 0, 4, (byte) -1, (byte) 2);
	}

	/**
	 * Init for page 1: fits each chapter pager to its mission count and starts the story scroll at
	 * the y of layer 4's rectangle 5 (definition 35 at offset (174, -9), so y 51). That places the
	 * text below its clip box (y 33 to 78), so it scrolls in from the bottom.
	 */
	private static final void loadStoryPage() {
		resetStoryPagers();
		int[][] layout = findLayout(262144);
		scrollOffset = layout[5][2];
	}

	/**
	 * After a cleared mission, moves the mission selection on to the next level ID. When the
	 * chapter changes, the new chapter is selected with its row set to 0 and its page byte left as
	 * it was; otherwise the current pager moves one row with the same wrap as handleListInput.
	 * Clearing level 2 (chapter 0, row 2) therefore selects chapter 1, row 0.
	 */
	private static final void advanceLevel() {
		if (GameCanvas.curScene < lastLevel + 1) {
			int[] curPos = findLevelIndex(GameCanvas.curScene);
			int[] nextPos = findLevelIndex(GameCanvas.curScene + 1);
			if (curPos[0] != nextPos[0]) {
				storyCursor[0] = (byte) nextPos[0];
				storyPagers[storyCursor[0]][0] = 0;
			} else {
				byte[] pager = storyPagers[storyCursor[0]];
				if (pager[2] <= 0)
					return;
				pager[0]++;
				if (pager[0] > pagerItemCount(pager) - 1) {
					pager[0] = 0;
					pager[1]++;
					if (pager[1] > pager[2] - 1)
						pager[1] = 0;
				}
			}
		}
	}

	/**
	 * Each of the four chapters holds three missions, and the pagers are refit to those counts
	 * each time page 1 opens.
	 */
	private static final void resetStoryPagers() {
		resizePager(storyPagers[0], unitTips[0].length);
		resizePager(storyPagers[1], unitTips[1].length);
		resizePager(storyPagers[2], unitTips[2].length);
		resizePager(storyPagers[3], unitTips[3].length);
	}

	/**
	 * Dismisses the locked-mission notice first. Chapter and row then move independently: the
	 * chapter cursor uses the orientation-0 keys and each chapter's pager masks 1 and 2, so every
	 * chapter keeps its own row. Confirm on an open mission stores its level ID and replaces this
	 * page with tank selection, while back returns to the main menu.
	 */
	private static final void handleStoryInput() {
		if (unitLocked) {
			if (KeyInput.matchesPressed(327680)) {
				unitLocked = false;
				return;
			}
			if (KeyInput.matchesPressed(131072)) {
				unitLocked = false;
				return;
			}
			return;
		}
		handlePagerInput(storyCursor);
		storyIndex = storyCursor[0];
		int action = handleListInput(storyPagers[storyIndex]);
		switch (action) {
		case -1: {
			int i = pagerIndex(storyPagers[storyIndex]);
			int levelId = getLevelId(storyIndex, i);
			if (isLevelUnlocked(levelId)) {
				pendingUnit = levelId;
				popScreen();
				pushScreen(2);
				break;
			}
			unitLocked = true;
			break;
		}

		case -2: {
			popScreen();
			pushScreen(0);// Main menu
			break;
		}

		case 0:
		default:
			break;
		}
		// Any direction key restarts the story text at rectangle 5's height, 40, which puts its
		// first line near the bottom of the box.
		if (KeyInput.matchesPressed(4) || KeyInput.matchesPressed(1) || KeyInput.matchesPressed(8) || KeyInput.matchesPressed(2)) {
			int[][] layout = findLayout(262144);
			scrollOffset = layout[5][4];
		}
	}

	/**
	 * Draws the chosen chapter's mission list in layer 4's rectangle 10 and the selected mission's
	 * story text, looked up by level ID, in rectangle 6 (x 1, y 33, 126 x 45). The text scrolls up
	 * 5 px per frame; once its bottom rises above y 40, just inside the box top, the offset
	 * restarts at 40.
	 */
	private static final void drawStoryPage(Graphics g) {
		int[][] layout = findLayout(262144);
		drawSpriteLayer(g, 4);

		int idx = pagerIndex(storyPagers[storyIndex]);
		String text = storyTexts[getLevelId(storyIndex, idx)];
		int[] textRect = layout[6];
		int startY = drawWrappedText(g, text, scrollOffset, textRect, 17, 1);
		scrollOffset -= 5;
		if (scrollOffset < -startY + layout[5][4]) {
			scrollOffset = layout[5][4];
		}
		// The two side sprites, layer 0 items 2 and 3, are drawn only on every tenth frame,
		// centred in rectangles 7 and 8, so they flash.
		if (frameCounter % 10 == 0) {
			drawSpriteGroup(g, 2, layout[7]);
			drawSpriteGroup(g, 3, layout[8]);
		}
		drawOutlinedText(g, chapterTitles[storyCursor[0]], layout[3], 0, 16777215, 17);
		drawPager(g, storyPagers[storyIndex], layout[10]);
		drawSoftKeys(g);
		drawFunds(g);
		if (unitLocked) {
			drawConfirmDialog(g, _warningTexts_[0], missionMessages[1]);
		}
	}

	/**
	 * Shows GameCanvas.point centred at the top of layer 4's rectangle 0 (definition 31, 36 x 14
	 * at offset (43, -71), so x 89, y 2); every page that shows funds uses this position.
	 */
	private static void drawFunds(Graphics g) {
		int[][] layout = findLayout(262144);
		drawOutlinedText(g, new StringBuffer().append("").append(GameCanvas.point)
				.toString(), layout[0], 0, 4258048, 17);
	}

	/**
	 * Init for page 2: refits the tank pager and scales stat columns 9, 1, 24 and 8 of
	 * Fighter.statTable by 51 over a fixed divisor each, so a value equal to its divisor maps to
	 * 51. For example, a column 9 value of 40 gives 40 * 51 / 80 = 25 after integer division.
	 */
	private static final void buildUnitTable() {
		resetUnitPager();
		unitStats = new int[Fighter.statTable.length][4];
		for (int i = 0; i < unitStats.length; i++) {
			unitStats[i][0] = Fighter.statTable[i][9] * 51 / 80;
			unitStats[i][1] = Fighter.statTable[i][1] * 51 / 280;
			unitStats[i][2] = Fighter.statTable[i][24] * 51 / 7;
			unitStats[i][3] = Fighter.statTable[i][8] * 51 / 30;
		}
	}

	private static final void resetUnitPager() {
		resizePager(unitCursor, tankNames.length);
	}

	/**
	 * List movement is read before the notice check, so direction keys still move the selection
	 * while the inactive-tank notice is up; the notice then takes confirm and back. Confirm reads
	 * the tank's status from column 23: 0 shows the notice, 1 opens the purchase page with
	 * needsPurchase set, and 2 opens it ready to start. Back returns to the mission page.
	 */
	private static final void handleUnitInput() {
		int action = handleListInput(unitCursor);
		if (unitRareFlag) {
			if (KeyInput.matchesPressed(327680)) {
				unitRareFlag = false;
			}
			if (KeyInput.matchesPressed(131072)) {
				unitRareFlag = false;
				return;
			}
			return;
		}
		switch (action) {
		case -1:
			int index = pagerIndex(unitCursor);
			int status = Fighter.statTable[index][23];
			switch (status) {
			case 0:
				unitRareFlag = true;
				return;

			case 1:
			case 2:
				needsPurchase = false;
				if (status == 1) {
					needsPurchase = true;
				}
				selectedUnit = index;
				popScreen();
				pushScreen(3);
				return;

			default:
				return;
			}

		case -2: {
			popScreen();
			pushScreen(1);
			return;
		}

		case 0:
		default:
			return;
		}
	}

	/**
	 * Draws the tank list in layer 5's rectangle 2 (definition 46, 102 x 18 at offset (1, -31), so
	 * x 14, y 40), then the soft keys, the funds and, when set, the inactive-tank notice.
	 */
	private static final void drawUnitScreen(Graphics g) {
		int[][] layout = findLayout(327680);
		drawSpriteLayer(g, 5);
		drawUnitPager(g, unitCursor, layout[2]);
		drawSoftKeys(g);
		if (unitRareFlag) {
			drawConfirmDialog(g, _warningTexts_[0], "坦克未激活！");
		}
		drawFunds(g);
	}

	/**
	 * Like drawPager but without the inset or the colour restore: every row is a full copy of
	 * rect, and rows stack by rect's height, so with the 18 px rectangle four rows start at y 40,
	 * 58, 76 and 94.
	 */
	private static final void drawUnitPager(Graphics g, byte[] pager, int[] rect) {
		tempRect[0] = rect[0];
		tempRect[1] = rect[1];
		tempRect[2] = rect[2];
		tempRect[3] = rect[3];
		tempRect[4] = rect[4];
		if (pager[2] <= 0) {
			g.setColor(16777215);
			drawText(g, "空", tempRect, 65);
		} else {
			itemRect[1] = tempRect[1];
			itemRect[2] = tempRect[2];
			itemRect[3] = tempRect[3];
			itemRect[4] = tempRect[4];
			int start = pager[1] * pager[3];
			int end = start + pagerItemCount(pager) - 1;
			int row = 0;
			for (int i = start; i <= end; i++, row++) {
				drawUnitItem(g, pager, itemRect, i, pager[0] == row);
				itemRect[2] += itemRect[4];
			}
		}
	}

	/**
	 * Only the tank name is drawn, centred on the row. Status column 23, copied into
	 * itemValues[5], picks the colour: 2, 1 and other values each get their own, and a selected
	 * row gets a filled rounded background first.
	 */
	private static final void drawUnitItem(Graphics g, byte[] pager, int[] rect, int index, boolean selected) {
		for (int i = itemValues.length - 1; i >= 0; i--) {
			itemValues[i] = 0;
		}

		for (int i = itemTexts.length - 1; i >= 0; i--) {
			itemTexts[i] = null;
		}
		if (selected) {
			g.setColor(16776960);
			g.drawRect(rect[1] + 2, rect[2] + 2, rect[3] - 4, rect[4] - 4);
		}

		// The loop body runs at most once, and only when the pager passed in is unitCursor.
		for (int i = 0; i < unitCursor.length; i++) {
			if (pager == unitCursor) {
				itemTexts[0] = tankNames[index];
				itemTexts[1] = "未激活";
				itemTexts[2] = "未购买";
				itemValues[5] = Fighter.statTable[index][23];
				break;
			}
		}
		if (selected) {
			if (itemValues[5] == 2) {
				g.setColor(1920347);
				g.fillRoundRect(rect[1], rect[2], rect[3] + 5, rect[4], 8, 8);
				g.setColor(4258048);
			} else if (itemValues[5] == 1) {
				g.setColor(1920347);
				g.fillRoundRect(rect[1], rect[2], rect[3] + 5, rect[4], 8, 8);
				g.setColor(623369);
			} else {
				g.setColor(1920347);
				g.fillRoundRect(rect[1], rect[2], rect[3] + 5, rect[4], 8, 8);
				g.setColor(8947848);
			}
		} else if (itemValues[5] == 2) {
			g.setColor(16777215);
		} else if (itemValues[5] == 1) {
			g.setColor(623369);
		} else {
			g.setColor(8947848);
		}
		if (itemTexts[0] != null)
			drawText(g, itemTexts[0], rect, 65);
	}

	/**
	 * A price equal to the funds counts as affordable: 500 points buy a tank priced at 500.
	 */
	private static boolean canAffordUnit() {
		// Column 26 is the price, compared against GameCanvas.point.
		if (Fighter.statTable[selectedUnit][26] <= GameCanvas.point) {
			return true;
		}
		return false;
	}

	/**
	 * Answers the purchase dialogs first, in the order confirm question, success notice, failure
	 * notice. Buying deducts the price from GameCanvas.point, sets the tank's status to 2 and
	 * clears needsPurchase, so the next confirm starts the battle. Starting clears both scene
	 * fields, records the tank in heroIndex, pops this page and calls GameCanvas.startLevel with
	 * the level ID kept in pendingUnit. Along the menu-to-purchase path each page replaced the
	 * last, so that pop leaves the stack empty.
	 */
	private static final void handleBuyInput() {
		if (buyConfirm) {
			if (KeyInput.matchesPressed(327680)) {
				if (canAffordUnit()) {
					GameCanvas.point -= Fighter.statTable[selectedUnit][26];
					Fighter.statTable[selectedUnit][23] = 2;
					needsPurchase = false;
					buyConfirm = false;
					buySuccess = true;
				} else {
					buyConfirm = false;
					buyFailed = true;
				}
				return;
			}
			if (KeyInput.matchesPressed(131072)) {
				buyConfirm = false;
				return;
			}
			return;
		}
		if (buySuccess) {
			if (KeyInput.matchesPressed(327680)) {
				buySuccess = false;
				return;
			}
			if (KeyInput.matchesPressed(131072)) {
				buySuccess = false;
				return;
			}
			return;
		}
		if (buyFailed) {
			if (KeyInput.matchesPressed(327680)) {
				buyFailed = false;
				return;
			}
			if (KeyInput.matchesPressed(131072)) {
				buyFailed = false;
				return;
			}
			return;
		}
		int action = readAction();
		switch (action) {
		case -1:
			if (needsPurchase) {
				buyConfirm = true;
				return;
			}
			GameCanvas.prevScene = -1;
			GameCanvas.curScene = -1;
			GameCanvas.heroIndex = selectedUnit;
			popScreen();
			GameCanvas.startLevel(pendingUnit);
			return;

		case -2:
			popScreen();
			pushScreen(2);
			return;

		default:
			return;
		}
	}

	/**
	 * Shows the tank name, price and wrapped description. While mask 2 is held, the description
	 * scrolls up 5 px per frame until the overflow below the box bottom has been scrolled off;
	 * while mask 1 is held, it scrolls back toward 0. With the box bottom at 100 and the text
	 * ending at 130, the overflow is 30, so scrolling stops at -30.
	 */
	private static final void drawBuyScreen(Graphics g) {
		int[][] layout = findLayout(393216);
		drawSpriteLayer(g, 6);
		g.setColor(16711680);
		drawText(g, tankNames[selectedUnit], layout[2], 65);
		g.setColor(4258048);
		drawText(g, new StringBuffer().append("花费功勋: ").append(Fighter.statTable[selectedUnit][26]).toString(),
				layout[3], 65);
		g.setColor(4258048);
		int[] descRect = layout[7];
		int textHeight = drawWrappedText(g, tankDescriptions[selectedUnit], scrollOffset, descRect, 20, 0);
		int boxHeight = layout[7][2] + layout[7][4];
		int overflow = textHeight - boxHeight;
		if (KeyInput.isHeld(2)) {
			if (scrollOffset > -overflow) {
				scrollOffset -= 5;
			}
		} else if (KeyInput.isHeld(1) && scrollOffset < 0) {
			scrollOffset += 5;
		}
		drawSoftKeys(g);
		drawFunds(g);
		if (buyConfirm) {
			drawConfirmDialog(g, _warningTexts_[0],
					new StringBuffer().append(buyPrompts[0])
							.append(Fighter.statTable[selectedUnit][26]).append(buyPrompts[1])
							.toString());
		} else if (buyFailed) {
			drawConfirmDialog(g, _warningTexts_[0], buyMessages[0]);
		} else if (buySuccess) {
			drawConfirmDialog(g, _warningTexts_[0], buyMessages[2]);
		}
	}

	/**
	 * The difficulty names appear only when the page was opened from the main menu (prevIndex 0),
	 * and the chosen one is drawn again in the highlight colour over its plain copy. They sit in
	 * layer 3's rectangles 11 to 13 (definition 29, 40 x 20, at x 2, 44 and 86, y 89). Funds
	 * appear only when the page was reached from page 7.
	 */
	private static final void drawDifficultyScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		drawSpriteLayer(g, 1);
		int[][] layout = findLayout(196608);
		drawOutlinedText(g, difficultyTitles[0], layout[9], 0, 4258048, 17);
		if (prevIndex == 0) {
			for (int i = 0; i < difficultyNames.length; i++) {
				drawOutlinedText(g, difficultyNames[i], layout[11 + i], 0, 10657143, 17);
			}

			drawOutlinedText(g, difficultyNames[difficultyChoice[0]], layout[11 + difficultyChoice[0]], 0, 4258048, 17);
		}
		drawSoftKeys(g);
		if (prevIndex == 7) {
			drawFunds(g);
		}
	}

	/**
	 * Init for page 4: preselects the value stored in GameCanvas.bonusPoints, cast to a byte.
	 */
	private static final void loadDifficulty() {
		difficultyChoice[0] = (byte) GameCanvas.bonusPoints;
	}

	/**
	 * difficultyCursor has one entry and always stays at 0, so the choice cursor's result replaces
	 * its action, and the choice moves with the orientation-0 keys. Confirm stores the choice in
	 * GameCanvas.bonusPoints and writes the config record. Confirm and back then return to the
	 * main menu when it is the page below, or to page 7 otherwise.
	 */
	private static final void handleDifficultyInput() {
		int action = handlePagerInput(difficultyCursor);
		switch (difficultyCursor[0]) {
		case 0:
			action = handlePagerInput(difficultyChoice);
			break;

		default:
			break;
		}
		switch (action) {
		case -2: {
			if (prevIndex == 0) {
				popScreen();
				pushScreen(0);
				return;
			}
			popScreen();
			pushScreen(7);
			return;
		}

		case -1: {
			GameCanvas.bonusPoints = difficultyChoice[0];
			GameCanvas.saveRecord("RMS_CONFIG_s40", 1);
			if (prevIndex == 0) {
				popScreen();
				pushScreen(0);
				return;
			}
			popScreen();
			pushScreen(7);
			return;
		}

		default:
			return;
		}
	}

	/**
	 * Back goes to the main menu when it is the page below, otherwise to page 7; confirm is
	 * ignored.
	 */
	private static final void handleHelpInput() {
		int action = readAction();
		switch (action) {
		case -2: {
			if (prevIndex == 0) {
				popScreen();
				pushScreen(0);
				return;
			}
			popScreen();
			pushScreen(7);
			return;
		}

		default:
			return;
		}
	}

	/**
	 * Back only; the about page replaced the menu, so the menu is pushed again.
	 */
	private static final void handleAboutInput() {
		int action = readAction();
		switch (action) {
		case -2:
			popScreen();
			pushScreen(0);
			return;

		default:
			return;
		}
	}

	/**
	 * Clears the screen, then draws the help text in layer 2's rectangle 2 (definition 18, 128 x
	 * 79 at offset (0, -1), so x 0, y 40, bottom 119) with the same held-key scrolling as the
	 * purchase page.
	 */
	private static final void drawHelpScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		int[][] layout = findLayout(131072);
		drawSpriteLayer(g, 1);
		drawOutlinedText(g, helpTexts[0], layout[1], 0, 4258048, 17);
		g.setColor(4258048);
		int boxHeight = layout[2][2] + layout[2][4];
		int textHeight = drawWrappedText(g, helpTexts[1], scrollOffset, layout[2], 20, 0);
		int overflow = textHeight - boxHeight;
		if (KeyInput.isHeld(2)) {
			if (scrollOffset > -overflow) {
				scrollOffset -= 5;
			}
		} else if (KeyInput.isHeld(1) && scrollOffset < 0) {
			scrollOffset += 5;
		}
		if (prevIndex == 7) {
			drawFunds(g);
		}
		drawRightSoftKey(g);
	}

	/**
	 * Same scrolling as the help page, but without clearing the screen or showing funds.
	 */
	private static final void drawAboutScreen(Graphics g) {
		int[][] layout = findLayout(131072);
		drawSpriteLayer(g, 1);
		drawOutlinedText(g, aboutTexts[0], layout[1], 0, 4258048, 17);
		g.setColor(4258048);
		int boxHeight = layout[2][2] + layout[2][4];
		int textHeight = drawWrappedText(g, aboutTexts[1], scrollOffset, layout[2], 20, 0);
		int overflow = textHeight - boxHeight;
		if (KeyInput.isHeld(2)) {
			if (scrollOffset > -overflow) {
				scrollOffset -= 5;
			}
		} else if (KeyInput.isHeld(1) && scrollOffset < 0) {
			scrollOffset += 5;
		}
		drawRightSoftKey(g);
	}

	/**
	 * Entry 0 and back both pop the pause page and set GameCanvas state 4, and entry 1 replaces
	 * the pause page with help. Entry 2 loads the type 0 sheets, whose images the mission page
	 * draws, before opening that page.
	 */
	private static final void handlePauseInput() {
		int action = handlePagerInput(pauseCursor);
		switch (action) {
		case -1:
			switch (pauseCursor[0]) {
			case 0:
				popScreen();
				GameCanvas.setState((byte) 4);
				break;

			case 1:
				popScreen();
				pushScreen(5);
				break;

			case 2:
				popScreen();
				loadSpriteSheet(0);
				pushScreen(1);
				break;
			}
			return;

		case -2: {
			popScreen();
			GameCanvas.setState((byte) 4);
			return;
		}

		case 0:
		default:
			return;
		}
	}

	/**
	 * Lists the entries centred on x 64 with their bottoms at y 40, 60 and 80, then redraws the
	 * selected one in the highlight colour.
	 */
	private static final void drawPauseScreen(Graphics g) {
		int[][] layout = findLayout(65536);
		for (int i = 0; i < pauseItems.length; i++) {
			g.setColor(16777215);
			g.drawString(pauseItems[i], 64, 40 + i * 20, 33);
		}
		g.setColor(4258048);
		g.drawString(pauseItems[pauseCursor[0]], 64, 40 + pauseCursor[0] * 20, 33);
		drawSoftKeys(g);
	}

	/**
	 * Init for page 13: ranks the score once into starsEarned and starts in the counting phase.
	 */
	private static final void initResultScreen() {
		messageIndex = 0;
		starsEarned = GameCanvas.rankFromScore(GameCanvas.computeScore());
		resultFirst = true;
	}

	/**
	 * Key presses drive the page through its phases. With resultFirst set, a press only ends the
	 * counting animation. The next press builds the report: it records the star rank if it beats
	 * the stored one, lists the next open level and the tanks from GameCanvas.collectUnlocks,
	 * saves the game and sets scoreReady. Each later press shows the next message; after the last,
	 * the final level leads to the credits and any other level to the mission page with the next
	 * mission selected.
	 */
	private static final void updateResultScreen() {
		if (scoreReady) {
			if (KeyInput.anyPressed()) {
				messageIndex++;
				if (messageIndex == resultMessages.size()) {
					scoreReady = false;
					if (GameCanvas.curScene == lastLevel) {
						popScreen();// Results
						pushScreen(15);// Credits
						return;
					}
					advanceLevel();
					popScreen();
					pushScreen(1);// Story page
				}
			}
			return;
		}
		if (KeyInput.anyPressed()) {
			if (resultFirst) {
				resultFirst = false;
				return;
			}
			if (!resultFirst) {
				int[] pos = findLevelIndex(GameCanvas.curScene);
				// Stars are only ever raised, so replaying a mission cannot lower its record.
				if (starCounts[pos[0]][pos[1]] < starsEarned) {
					if (GameCanvas.curScene == lastLevel) {
						// Finishing the final level sets every count in row 4 to 0, which
						// isLevelUnlocked treats as open for level IDs 12 to 19.
						for (int j = 0; j < starCounts[4].length; j++) {
							starCounts[4][j] = 0;
						}
					}
					starCounts[pos[0]][pos[1]] = (byte) starsEarned;
				}
				resultMessages.removeAllElements();
				byte[][] unlocks = GameCanvas.collectUnlocks();
				if (GameCanvas.curScene < lastLevel) {
					int[] nextPos = findLevelIndex(GameCanvas.curScene + 1);
					// Labels are 1-based: clearing level 4 makes level 5 (chapter 1, row 2) open,
					// reported as 2-3.
					resultMessages.addElement(new StringBuffer().append(nextPos[0] + 1).append("-")
							.append(nextPos[1] + 1)
							.append("关卡已经可以进行").toString());
				} else {
					resultMessages.addElement("愿世界再也没有战争");
				}
				// Both unlock lists are walked from their last entry to their first.
				int i = unlocks[0].length;
				while (--i >= 0) {
					resultMessages.addElement(new StringBuffer()
							.append("后方送来了新型").append(tankNames[unlocks[0][i]])
							.toString());
				}
				i = unlocks[1].length;
				while (--i >= 0) {
					resultMessages.addElement(new StringBuffer()
							.append("缴获了").append(tankNames[unlocks[1][i]])
							.append("已经可以使用").toString());
				}
				resultMessages.addElement("游戏已保存");
				GameCanvas.saveRecord("RMS_GAME_s40", 1);
				// resultFirst goes back to true, so behind the dialog the counters are drawn by
				// the animated branch again.
				resultFirst = true;
				scoreReady = true;
			}
		}
	}

	/**
	 * stats[0] as a percentage of stats[1], in integer arithmetic: 45 of 60 gives 75.
	 */
	private static final int getProgressPercent() {
		return (GameCanvas.player.stats[0] * 100) / GameCanvas.player.stats[1];
	}

	/**
	 * Labels sit in layer 7's rectangles 1 to 8, the time in 9 and six values in 10 to 15. While
	 * resultFirst is set each value shows the smaller of itself and frameCounter, so the values
	 * count up one per frame from 0. The stars are '*' marks 15 px apart, starting half a width
	 * left of rectangle 16 (definition 62, 80 x 15 at x 47), so with anchor 17 they are centred at
	 * x 47, 62, 77 and so on.
	 */
	private static final void drawResultScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		int elapsed = frameCounter;
		int[][] layout = findLayout(458752);
		drawSpriteLayer(g, 7);
		drawOutlinedText(g, resultTitles[0], layout[0], 0, 4258048, 17);
		for (int i = 0; i < resultLabels.length; i++) {
			drawOutlinedText(g, resultLabels[i], layout[1 + i], 0, 4258048, 17);
		}
		drawElapsedTime(g, GameCanvas.frameTicks, layout[9], false);
		if (resultFirst) {
			drawOutlinedText(g, new StringBuffer().append("")
					.append(elapsed > getProgressPercent() ? getProgressPercent() : elapsed)
					.append("%")
					.toString(), layout[10], 0, 4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("")
					.append(elapsed > GameCanvas.killCountC ? GameCanvas.killCountC : elapsed)
					.toString(), layout[11], 0, 4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("")
					.append(elapsed > GameCanvas.killCountA ? GameCanvas.killCountA : elapsed)
					.toString(), layout[12], 0, 4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("")
					.append(elapsed > GameCanvas.killCountB ? GameCanvas.killCountB : elapsed)
					.toString(), layout[13], 0, 4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("")
					.append(elapsed > GameCanvas.killCountD ? GameCanvas.killCountD : elapsed)
					.toString(), layout[14], 0, 4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("")
					.append(elapsed > GameCanvas.killCountE ? GameCanvas.killCountE : elapsed)
					.toString(), layout[15], 0, 4258048, 17);
		} else {
			drawOutlinedText(g, new StringBuffer().append("").append(getProgressPercent()).append("%").toString(),
					layout[10], 0, 4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("").append(GameCanvas.killCountC).toString(), layout[11], 0,
					4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("").append(GameCanvas.killCountA).toString(), layout[12], 0,
					4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("").append(GameCanvas.killCountB).toString(), layout[13], 0,
					4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("").append(GameCanvas.killCountD).toString(), layout[14], 0,
					4258048, 17);
			drawOutlinedText(g, new StringBuffer().append("").append(GameCanvas.killCountE).toString(), layout[15], 0,
					4258048, 17);
		}
		for (int i = 0; i < starsEarned; i++) {
			drawOutlinedText(g, "*", new int[] { layout[16][0],
					layout[16][1] - (layout[16][3] / 2) + i * 15, layout[16][2], layout[16][3], layout[16][4] },
					0, 4258048, 17);
		}
		drawOutlinedText(g, "按任意键确认", layout[17], 0, 10657143, 17);
		if (scoreReady) {
			drawConfirmDialog(g, resultTitles[1], (String) resultMessages.elementAt(messageIndex));
		}
	}

	/**
	 * Starts the credits text 120 px below the top of its box, so it scrolls in from the bottom.
	 */
	private static final void initCredits() {
		scrollOffset = 120;
	}

	/**
	 * Confirm returns to the menu only after the text has fully scrolled past; drawCredits makes
	 * the same move on its own at that point.
	 */
	private static final void updateCredits() {
		if (KeyInput.matchesPressed(327680) && scrollOffset < -creditsHeight - 10) {
			popScreen();
			pushScreen(0);
		}
	}

	/**
	 * Scrolls the closing text up 4 px per frame in the box (5, 5, 118, 150) as outlined, centred
	 * lines, and stores its unscrolled end in creditsHeight. Once the offset drops below
	 * -creditsHeight - 10, the draw pass itself replaces the page with the main menu.
	 */
	private static final void drawCredits(Graphics g) {
		String story = "1945年4月30日21时50分，苏军叶戈罗夫中士和坎塔里亚下士在德国首都柏林国会大厦的圆形拱顶上升起了苏联国旗。柏林被攻克六天之后，德国正式向苏、美、英、法四国投降，第二次世界大战终于以盟军的胜利而结束。&从1941年6月22日德军入侵苏联，到1945年5月9日德国投降，在苏德战争的1418个昼夜里，有1320个昼夜双方进行了激战。这场战争，就其持续时间、激烈程度、规模、艰苦性和决定性影响而言，在第二次世界大战中都是空前的。在长达4年的时间里，德军190－270个战斗力最强的师同时对苏军作战，占其总兵力的四分之三。苏德战场对世界反法西斯战争的最终胜利起了决定性作用，而苏联人民也为此付出了2660万条生命的代价愿世界再也没有战争";
		creditsHeight = drawWrappedText(g, story, scrollOffset,
				new int[] { 0, 5, 5, 118, 150 }, 17, 1);
		scrollOffset -= 4;
		if (scrollOffset < -creditsHeight - 10) {
			popScreen();
			pushScreen(0);
		}
	}

	// 各游戏内图层随开关滑入/滑出
	public static final void drawLayers(Graphics g, int page) {
		// Slides the four in-game layers 3 px per call. A shown layer moves toward offset 0 and is
		// marked visible at once. A hidden one moves out to 80 (HUD), 50 (radar), 36 (panel) or 45
		// (overlay) and is marked invisible only when fully out, so hiding is animated. The HUD
		// starting at 80 reaches 0 after 27 calls, the last step clamping -1 to 0. The radar
		// slides up and right, the panel left, the overlay right and the HUD up and left, and the
		// HUD is drawn last, on top.
		if (hudVisible) {
			layerVisible[0] = true;
			if (hudOffset > 0) {
				hudOffset -= 3;
				if (hudOffset < 0) {
					hudOffset = 0;
				}
			}
		} else if (hudOffset < 80) {
			hudOffset += 3;
			if (hudOffset >= 80) {
				layerVisible[0] = false;
			}
		}
		if (radarVisible) {
			layerVisible[1] = true;
			if (radarOffset > 0) {
				radarOffset -= 3;
				if (radarOffset < 0) {
					radarOffset = 0;
				}
			}
		} else if (radarOffset < 50) {
			radarOffset += 3;
			if (radarOffset >= 50) {
				layerVisible[1] = false;
			}
		}
		if (panelVisible) {
			layerVisible[3] = true;
			if (panelOffset > 0) {
				panelOffset -= 3;
				if (panelOffset < 0) {
					panelOffset = 0;
				}
			}
		} else if (panelOffset < 36) {
			panelOffset += 3;
			if (panelOffset >= 36) {
				layerVisible[3] = false;
			}
		}
		if (overlayVisible) {
			layerVisible[2] = true;
			if (overlayOffset > 0) {
				overlayOffset -= 3;
				if (overlayOffset < 0) {
					overlayOffset = 0;
				}
			}
		} else if (overlayOffset < 45) {
			overlayOffset += 3;
			if (overlayOffset >= 45) {
				layerVisible[2] = false;
			}
		}
		if (layerVisible[1]) {
			g.translate(radarOffset, -radarOffset);
			drawRadar(g);
			g.translate(-radarOffset, radarOffset);
		}
		if (layerVisible[3]) {
			g.translate(-panelOffset, 0);
			drawSupportPanel(g);
			g.translate(panelOffset, 0);
		}
		if (layerVisible[2]) {
			g.translate(overlayOffset, 0);
			// The overlay draws only while the current trigger entity has a time limit, though its
			// offset slides either way.
			if (GameCanvas.triggerEntity != null && ((Trigger) GameCanvas.triggerEntity).hasTimeLimit) {
				drawOverlay(g);
			}
			g.translate(-overlayOffset, 0);
		}
		if (layerVisible[0]) {
			g.translate(-hudOffset, -hudOffset);
			drawHud(g);
			g.translate(hudOffset, hudOffset);
		}
	}

	/**
	 * Draws layer 9 item 0's frame sprites, then three bars, each a full-width fill clipped to its
	 * filled fraction. Rectangle 0 (x 15, y 2, 39 wide) shows stats[0] of stats[1], rectangle 1
	 * meleeCounter of stats[8], and rectangle 2 Fighter.holdTicks of 200. For example, 30 of 60
	 * gives a clip 19 px wide. The clip is reset to the full screen at the end.
	 */
	public static final void drawHud(Graphics g) {
		int[][] l = findLayout(589824);
		drawSpriteLayer(g, 589824);
		int energyWidth = 0;
		energyWidth = (GameCanvas.player.stats[0] * l[0][3]) / GameCanvas.player.stats[1];
		g.setClip(l[0][1], l[0][2], energyWidth, l[0][4]);
		// At 15 px or less the first bar alternates colours on even and odd ticks, so it flashes.
		if (energyWidth <= 15) {
			if (GameCanvas.frameTicks % 2 == 0) {
				g.setColor(16711680);
				g.fillRect(l[0][1], l[0][2], l[0][3], l[0][4]);
			} else {
				g.setColor(4258048);
				g.fillRect(l[0][1], l[0][2], l[0][3], l[0][4]);
			}
		} else {
			g.setColor(4258048);
			g.fillRect(l[0][1], l[0][2], l[0][3], l[0][4]);
		}
		g.setClip(0, 0, 128, 160);
		energyWidth = (GameCanvas.player.meleeCounter * l[1][3]) / GameCanvas.player.stats[8];
		g.setClip(l[1][1], l[1][2], energyWidth, l[1][4]);
		g.setColor(16711680);
		g.fillRect(l[1][1], l[1][2], l[1][3], l[1][4]);
		energyWidth = (Fighter.holdTicks * l[2][3]) / 200;
		g.setClip(l[2][1], l[2][2], energyWidth, l[2][4]);
		g.setColor(16711680);
		g.fillRect(l[2][1], l[2][2], l[2][3], l[2][4]);
		// A full hold bar, exactly 200, shows the support panel and any lower value hides it;
		// values above 200 leave it unchanged.
		if (Fighter.holdTicks == 200) {
			panelVisible = true;
		} else if (Fighter.holdTicks < 200) {
			panelVisible = false;
		}
		g.setClip(0, 0, 128, 160);
	}

	private static void drawSupportPanel(Graphics g) {
		findLayout(589825);
		drawSpriteLayer(g, 589825);
	}

	/**
	 * Plots actors into layer 9 item 2's rectangle 0 (definition 91, 30 x 30 at x 98, y 1) by
	 * scaling props[8] and props[9] by the map size, so an x of half mapWidth lands at 98 + 15 =
	 * 113. Only actors with flag 16 and one of flags 32, 64, 128 or 256 are drawn, and Trap
	 * instances never are. Flags 64 and 256 get 3 px squares plus a ring while hitTimer is
	 * positive. Each fighter with flag 16 becomes a 3 px square in its own colour, and the frame
	 * sprites go on last.
	 */
	private static void drawRadar(Graphics g) {
		// The ring radius starts from the tick count mod 3 and grows by one for each ring drawn
		// this frame, wrapping after 8, so several hit actors get rings of different sizes.
		int t = GameCanvas.frameTicks % 3;
		int[] l = findLayout(589826)[0];
		for (int i = 0; i < GameCanvas.entities.length; i++) {
			Actor a;
			if ((a = GameCanvas.entities[i]) != null && a.hasFlag(16)) {
				if (a.hasFlag(32) || a.hasFlag(64) || a.hasFlag(128) || a.hasFlag(256)) {
					if (!(a instanceof Trap)) {
						int x = l[1] + (a.props[8] * l[3]) / TileMap.mapWidth;
						int y = l[2] + (a.props[9] * l[4]) / TileMap.mapHeight;
						if (a.hasFlag(64)) {
							g.setColor(65280);
							g.fillRect(x, y, 3, 3);
							if (a.hitTimer > 0) {
								g.setColor(16711680);
								g.drawArc(x - t, y - t, 4 + 2 * t, 4 + 2 * t, 0, 360);
								if (++t > 8) {
									t = 1;
								}
							}
						} else if (a.hasFlag(256)) {
							g.setColor(16711680);
							g.fillRect(x, y, 3, 3);
							if (a.hitTimer > 0) {
								g.setColor(16711680);
								g.drawArc(x - t, y - t, 4 + 2 * t, 4 + 2 * t, 0, 360);
								if (++t > 8) {
									t = 1;
								}
							}
						} else if (a.hasFlag(32)) {
							g.setColor(65280);
							g.fillRect(x, y, 2, 2);
						} else if (a.hasFlag(128)) {
							g.setColor(16711680);
							g.fillRect(x, y, 2, 2);
						}
					}
				}
			}
		}
		for (int i = 0; i < GameCanvas.fighters.length; i++) {
			if (GameCanvas.fighters[i].hasFlag(16)) {
				int x = l[1] + (GameCanvas.fighters[i].props[8] * l[3]) / TileMap.mapWidth;
				int y = l[2] + (GameCanvas.fighters[i].props[9] * l[4]) / TileMap.mapHeight;
				g.setColor(2490623);
				g.fillRect(x, y, 3, 3);
			}
		}
		drawSpriteLayer(g, 589826);
	}

	/**
	 * Shows the battle time right-aligned in layer 9 item 3's rectangle 0 (definition 100, 36 x 5
	 * at x 92), so the text ends at x 128.
	 */
	private static void drawOverlay(Graphics g) {
		int[][] layout = findLayout(589827);
		drawSpriteLayer(g, 589827);
		drawElapsedTime(g, GameCanvas.frameTicks, layout[0], true);
	}

	/**
	 * Fills the first rectangle of the layout with TrigUtil.fillRect, clipped to that rectangle,
	 * resets the clip to the screen and draws the item's sprites over it.
	 */
	public static final void drawPanel(Graphics g, int key) {
		int[][] layout = getLayout(key);
		int[] rect = layout[0];
		g.setClip(rect[1], rect[2], rect[3], rect[4]);
		g.setColor(0);
		TrigUtil.fillRect(g, rect[1], rect[2], rect[3], rect[4], 1431534086);
		g.setClip(0, 0, 128, 160);
		drawSpriteLayer(g, key);
	}

	/**
	 * Draws a briefing box from layer 8 item 3: the fill covers rectangle 0 (128 x 128 at y 16),
	 * the title is centred in rectangle 2 in the title font, and the text scrolls up 3 px per
	 * frame in rectangle 1 (x 2, y 40, 125 x 100) in the small font. Once the offset passes
	 * -textHeight it restarts at half that height. The fonts set here stay on the Graphics
	 * afterwards.
	 */
	public static final void drawMissionBriefing(Graphics g, String text) {
		int[][] layout = getLayout(524291);
		g.setColor(0);
		TrigUtil.fillRect(g, layout[0][1], layout[0][2], layout[0][3], layout[0][4], 1431534086);
		g.setColor(4258048);
		g.setFont(Fonts.titleFont);
		drawOutlinedText(g, "任务说明", layout[2], 0, 4258048, 17);
		g.setColor(16777215);
		g.setFont(Fonts.smallFont);
		int textHeight = drawWrappedText(g, text, scrollOffset, layout[1], 17, 1);
		scrollOffset -= 3;
		if (scrollOffset < -textHeight) {
			scrollOffset = textHeight >> 1;
		}
		drawSpriteLayer(g, 524291);
	}

	/**
	 * Same lookup as findLayout.
	 */
	public static final int[][] getLayout(int key) {
		return findLayout(key);
	}

	/**
	 * Runs a page's setup each time pushScreen makes it current, including when the page was
	 * already on the stack; pages 0, 3, 5, 6 and 7 need none.
	 */
	private static void dispatchInit(int page) {
		switch (page) {
		case 0: // 主菜单
		case 3: // 购买
		case 5: // 帮助
		case 6: // 关于
		case 7: // 暂停
			break;

		case 1: // 任务选择
			loadStoryPage();
			break;

		case 2: {// 坦克选择
			buildUnitTable();
			break;
		}

		case 4: {// Difficulty
			loadDifficulty();
			break;
		}

		case 13: // 结算
			initResultScreen();
			break;

		case 15: // 结尾
			initCredits();
			break;
		}
	}

	/**
	 * Routes input to the current page's handler; page IDs without a case get no input.
	 */
	private static void dispatchInput(int page) {
		int action = 0;
		switch (page) {
		case 0:// Main menu
			handleMainMenuInput();
			break;

		case 1:// 任务选择
			handleStoryInput();
			break;

		case 2: {// 坦克选择
			handleUnitInput();
			break;
		}

		case 3:
			handleBuyInput();
			break;

		case 4: {
			handleDifficultyInput();
			return;
		}

		case 5:
			handleHelpInput();
			break;

		case 6:
			handleAboutInput();
			break;

		case 7: // Pause
			handlePauseInput();
			break;

		case 13: // 结算
			updateResultScreen();
			break;

		case 15: // 结尾
			updateCredits();
			break;
		}
	}

	/**
	 * Called by drawScreen for each stacked page; page IDs without a case draw nothing.
	 */
	private static void dispatchDraw(Graphics g, int page) {
		switch (page) {
		case 0: {// Main menu
			drawMainMenu(g);
			return;
		}

		case 1:
			drawStoryPage(g);
			return;

		case 2: {
			drawUnitScreen(g);
			break;
		}

		case 3: {
			drawBuyScreen(g);
			return;
		}

		case 4: {
			drawDifficultyScreen(g);
			return;
		}

		case 5:
			drawHelpScreen(g);
			break;

		case 6:
			drawAboutScreen(g);
			break;

		case 7: // Pause
			drawPauseScreen(g);
			return;

		case 13: // 结算
			drawResultScreen(g);
			return;

		case 15: // 结尾
			drawCredits(g);
			break;
		}
	}

	// ============================================================================
	// 静态数据初始化与清理
	// ============================================================================

	public static void staticClinitSuperClone() {
		// Builds every table in dependency order. The buffers and sprite data come first, then the
		// empty page stack, then buildLayoutTable, which reads the sprite data, then the texts and
		// the cursors sized from them. The sliding layers start fully out, with the HUD, radar and
		// overlay switched on, so they slide in over the first drawLayers calls.
		CalraRel.classLoaded("w");
		threeCharsWidth = 3 * Fonts.charWidth;
		tempRect = new int[5];
		itemRect = new int[5];
		itemTexts = new String[4];
		itemValues = new int[6];
		valueRect = new int[5];

		// Image definitions use slot 5 (the 128 x 160 definition 0), slot 4 and slot 3, the slots
		// loadSpriteSheet fills.
		spriteDefs = new short[][] {
			/* 0 */		{ 5, 0, 0, 128, 160 },
			/* 1 */		{ 4, 0, 21, 74, 4, 4 },
			/* 2 */		{ 4, 0, 21, 74, 4 },
			/* 3 */		{ 4, 69, 3, 5, 14 },
			/* 4 */		{ 4, 15, 30, 7, 13 },
			/* 5 */		{ 4, 0, 3, 70, 14 },
			/* 6 */		{ 4, 0, 22, 74, 2 },
			/* 7 */		{ 4, 0, 22, 74, 2, 4 },
			/* 8 */		{ 4, 0, 30, 14, 13, 4 },
			/* 9 */		{ 4, 0, 30, 14, 13 },
			/* 10 */	{ -1, 0, 0, 0, 100, 22 },
			/* 11 */	{ -1, 2, 0, 0, 60, 20, 5 },
			/* 12 */	{ -1, 0, 0, 0, 26, 12 },
			/* 13 */	{ -1, 0, 0, 0, 26, 12, 4 },
			/* 14 */	{ -1, 0, 0, 0, 11, 15 },
			/* 15 */	{ -1, 2, 0, 0, 68, 16 },
			/* 16 */	{ -1, 2, 0, 0, 72, 10, 2 },
			/* 17 */	{ -1, 2, 0, 0, 60, 20 },
			/* 18 */	{ -1, 2, 0, 0, 128, 79 },
			/* 19 */	{ -1, 2, 0, 0, 88, 16 },
			/* 20 */	{ -1, 1, 0, 0, 9, 128 },
			/* 21 */	{ -1, 0, 0, 0, 9, 90 },
			/* 22 */	{ -1, 2, 0, 0, 6, 13 },
			/* 23 */	{ -1, 2, 0, 0, 72, 18, 2 },
			/* 24 */	{ -1, 2, 0, 0, 80, 20 },
			/* 25 */	{ -1, 0, 0, 0, 20, 20 },
			/* 26 */	{ -1, 2, 0, 0, 81, 11 },
			/* 27 */	{ -1, 0, 0, 0, 20, 20, 4 },
			/* 28 */	{ -1, 2, 0, 0, 121, 11 },
			/* 29 */	{ -1, 0, 0, 0, 40, 20 },
			/* 30 */	{ -1, 0, 0, 0, 10, 18, 2 },
			/* 31 */	{ -1, 2, 0, 0, 36, 14, 2 },
			/* 32 */	{ -1, 2, 0, 0, 128, 18, 2 },
			/* 33 */	{ -1, 0, 0, 0, 44, 8, 2 },
			/* 34 */	{ -1, 0, 0, 0, 47, 5, 2 },
			/* 35 */	{ -1, 0, 0, 0, 128, 40 },
			/* 36 */	{ -1, 1, 0, 0, 126, 45 },
			/* 37 */	{ -1, 2, 93, 24, 19, 24, 2 },
			/* 38 */	{ -1, 2, 0, 0, 128, 47, 2 },
			/* 39 */	{ -1, 1, 0, 0, 126, 40 },
			/* 40 */	{ -1, 0, 0, 0, 9, 45 },
			/* 41 */	{ -1, 1, 0, 0, 6, 13 },
			/* 42 */	{ -1, 1, 0, 0, 6, 13, 5 },
			/* 43 */	{ -1, 2, 0, 0, 176, 26, 2 },
			/* 44 */	{ -1, 2, 0, 0, 6, 17 },
			/* 45 */	{ -1, 1, 0, 0, 130, 90 },
			/* 46 */	{ -1, 0, 0, 0, 102, 18 },
			/* 47 */	{ -1, 0, 0, 0, 9, 102 },
			/* 48 */	{ -1, 0, 0, 0, 176, 72 },
			/* 49 */	{ -1, 0, 0, 0, 110, 22 },
			/* 50 */	{ -1, 2, 0, 0, 110, 16 },
			/* 51 */	{ -1, 2, 0, 0, 26, 40 },
			/* 52 */	{ -1, 0, 0, 0, 80, 40 },
			/* 53 */	{ -1, 2, 0, 0, 176, 80 },
			/* 54 */	{ -1, 0, 0, 0, 126, 44 },
			/* 55 */	{ -1, 0, 0, 0, 9, 63 },
			/* 56 */	{ -1, 1, 0, 0, 7, 40 },
			/* 57 */	{ -1, 2, 0, 0, 6, 13, 5 },
			/* 58 */	{ -1, 2, 0, 0, 60, 17 },
			/* 59 */	{ -1, 2, 0, 0, 80, 15 },
			/* 60 */	{ -1, 2, 0, 0, 50, 15 },
			/* 61 */	{ -1, 1, 0, 0, 50, 15 },
			/* 62 */	{ -1, 1, 0, 0, 80, 15 },
			/* 63 */	{ -1, 2, 0, 0, 32, 17 },
			/* 64 */	{ -1, 0, 0, 0, 34, 16 },
			/* 65 */	{ -1, 0, 0, 0, 34, 16, 4 },
			/* 66 */	{ -1, 2, 0, 0, 125, 30 },
			/* 67 */	{ -1, 0, 0, 0, 50, 50 },
			/* 68 */	{ 3, 14, 0, 42, 2 },
			/* 69 */	{ 3, 14, 0, 34, 2, 1 },
			/* 70 */	{ 3, 14, 0, 34, 2, 3 },
			/* 71 */	{ -1, 0, 0, 0, 176, 60 },
			/* 72 */	{ -1, 2, 0, 0, 167, 53 },
			/* 73 */	{ -1, 0, 0, 0, 125, 82 },
			/* 74 */	{ -1, 2, 0, 0, 120, 49 },
			/* 75 */	{ 4, 0, 21, 74, 8 },
			/* 76 */	{ 4, 0, 21, 74, 8, 5 },
			/* 77 */	{ 4, 0, 21, 74, 8, 1 },
			/* 78 */	{ 4, 0, 21, 74, 8, 3 },
			/* 79 */	{ -1, 2, 0, 0, 128, 128 },
			/* 80 */	{ -1, 0, 0, 0, 125, 100 },
			/* 81 */	{ -1, 0, 0, 0, 125, 20 },
			/* 82 */	{ 3, 14, 0, 42, 2, 3 },
			/* 83 */	{ 3, 14, 0, 42, 2, 1 },
			/* 84 */	{ 3, 0, 0, 57, 13 },
			/* 85 */	{ -1, 1, 0, 0, 39, 2 },
			/* 86 */	{ -1, 1, 0, 0, 28, 1 },
			/* 87 */	{ -1, 1, 0, 0, 24, 2 },
			/* 88 */	{ 3, 0, 13, 12, 12 },
			/* 89 */	{ -1, 0, 0, 0, 10, 8 },
			/* 90 */	{ -1, 0, 0, 0, 5, 7 },
			/* 91 */	{ -1, 0, 0, 0, 30, 30 },
			/* 92 */	{ 3, 27, 0, 30, 2, 2 },
			/* 93 */	{ 3, 27, 0, 30, 2, 4 },
			/* 94 */	{ 3, 15, 0, 30, 2, 1 },
			/* 95 */	{ 3, 37, 25, 20, 15 },
			/* 96 */	{ 3, 48, 25, 9, 15 },
			/* 97 */	{ -1, 0, 0, 0, 26, 5 },
			/* 98 */	{ 3, 58, 25, 22, 15 },
			/* 99 */	{ 3, 68, 25, 12, 15 },
			/* 100 */	{ -1, 0, 0, 0, 36, 5 }
		};

		// Layer 0 holds the image compositions drawn by small keys such as 0, 1 and 4. Layers 1 to
		// 8 hold the placeholder rectangles of the page layouts, some mixed with images, and layer
		// 9 holds the four HUD items.
		spriteLayers = new short[][][][] {
			/* Layer 0 */
			{
				{
					{ 0, 0, 0 },
					{ 1, 27, 78, 2, -27, 78, 2, -27, -78, 1, 27, -78, 2, -27, -61, 3, 61, -69, 1, 27, -61, 4, 9, -70, 5, -29, -70, 6, -27, 62, 7, 27, 62 },
					{ 8, 0, 0 },
					{ 9, 0, 0 },
					{ 5, -29, -70, 4, 9, -70, 1, 27, -61, 3, 61, -69, 2, -27, -61, 1, 27, -78, 2, -27, -78, 2, -27, 78, 1, 27, 78, 7, 27, 4, 6, -27, 4, 7, 27, 62, 6, -27, 62 },
					{ 7, 27, 62, 6, -27, 62, 5, -29, -70, 4, 9, -70, 1, 27, -61, 3, 61, -69, 2, -27, -61, 1, 27, -78, 2, -27, -78, 2, -27, 78, 1, 27, 78 },
					{ 7, 28, 0, 6, -27, 0, 6, -27, -20, 7, 27, -20, 2, -27, -62, 1, 27, -62, 7, 27, 62, 6, -27, 62, 5, -29, -70, 4, 9, -70, 3, 61, -69, 1, 27, -78, 2, -27, -78, 2, -27, 78, 1, 27, 78 },
					{ 1, 27, -78, 2, -27, -78, 2, -27, 78, 1, 27, 78 }
				}
			},
			/* Layer 1 */
			{
				{
					{ 10, 0, -15, 10, 0, 15, 10, 139, 2, 10, 139, 24, 10, 138, -46, 10, 138, -23, 11, 0, -15, 11, 0, 15, 11, 139, 2, 11, 139, 24, 11, 138, -43, 11, 138, -20, 12, -51, 54, 13, 51, 54, 14, 101, -68, 14, 175, -70, 15, 0, 51 }
				}
			},
			/* Layer 2 */
			{
				{
					{ 16, 155, -76, 17, 112, -95, 18, 0, -1, 19, 152, 60, 12, -51, 71, 13, 51, 70, 20, 200, -16, 21, 200, -18, 22, 200, -74, 22, 200, 42 }
				}
			},
			/* Layer 3 */
			{
				{
					{ 23, 191, -60, 24, 157, -33, 25, 135, -13, 26, 194, -14, 27, 255, -13, 24, 158, 16, 25, 136, 36, 26, 195, 35, 27, 257, 36, 24, -20, -19, 28, 0, 0, 29, -42, 19, 29, 0, 19, 29, 42, 19, 19, 205, 67, 12, -51, 54, 13, 51, 54, 30, 161, -13, 30, 228, -13, 30, 162, 36, 30, 229, 36, 30, -46, 1, 30, 0, 1, 30, 47, 1 }
				}
			},
			/* Layer 4 */
			{
				{
					{ 31, 43, -71, 32, 177, -34, 33, 146, -62, 34, 181, -35, 33, 194, -65, 35, 174, -9, 36, 0, -25, 37, -64, -23, 37, 64, -23, 38, 170, 12, 39, 0, 26, 40, 80, 22, 41, 80, 6, 42, 80, 38, 43, 188, 50, 19, 188, 50, 12, -51, 54, 13, 51, 54, 44, 80, 22 }
				}
			},
			/* Layer 5 */
			{
				{
					{ 23, 203, -73, 45, 140, -9, 46, 1, -31, 20, 257, -4, 47, 256, -3, 22, 60, 21, 22, 60, 35, 43, 162, 51, 19, 162, 51, 12, -51, 54, 13, 51, 54 }
				}
			},
			/* Layer 6 */
			{
				{
					{ 23, 224, -113, 48, 180, -64, 49, 0, -32, 50, 0, -10, 51, 126, -66, 52, 183, -66, 53, 180, 13, 54, 0, 24, 55, 75, 23, 56, 75, 25, 22, 60, 25, 57, 60, 39, 43, 180, 68, 19, 180, 68, 12, -51, 54, 13, 51, 54 }
				}
			},
			/* Layer 7 */
			{
				{
					{ 58, 128, -54, 59, -23, -53, 59, -23, -38, 59, -23, -23, 59, -23, -8, 59, -23, 7, 59, -23, 22, 59, -23, 37, 60, -38, 52, 61, 38, -53, 61, 38, -38, 61, 38, -23, 61, 38, -8, 61, 38, 7, 61, 38, 22, 61, 38, 37, 62, 23, 52, 63, 166, 52, 64, 104, 54, 65, 228, 54, 19, 166, 54 }
				}
			},
			/* Layer 8 */
			{
				{
					{ 66, 0, 47, 67, -35, 156, 67, 36, 156, 68, 42, 31, 68, 0, 31, 68, -42, 31, 68, -42, 63, 68, 0, 63, 68, 42, 63, 69, -47, 31, 70, 79, 31 },
					{ 71, 0, 74, 67, 63, 18, 72, -1, 74 },
					{ 73, 0, 0, 58, 0, -29, 74, 0, 6, 63, -32, 69, 63, 52, 67, 58, 6, 64, 75, -27, 45, 75, 27, 45, 76, 27, -45, 76, -27, -45, 77, 94, -40, 77, 94, -26, 78, -28, -26, 78, -28, -40 },
					{ 79, 0, 0, 80, 0, 10, 81, 0, -52, 68, -42, -64, 68, 0, -64, 68, 42, -64, 68, 42, 63, 68, 0, 63, 68, -42, 63, 82, 84, -10, 82, 84, -47, 82, 84, -64, 82, 84, 24, 83, -43, -64, 83, -43, -34, 83, -43, -6, 83, -43, 23 }
				}
			},
			/* Layer 9 */
			{
				{
					{ 84, -36, -74, 85, -30, -77, 86, -35, -74, 87, -38, -71 },
					{ 88, -58, -44, 89, -58, -44, 90, -50, -45 },
					{ 91, 49, -64, 92, 49, -49, 93, 49, -79, 94, 49, -78 },
					{ 95, 36, 39, 96, 50, 39, 96, 59, 39, 97, 41, 51 },
					{ 98, 29, 54, 99, 46, 54, 99, 58, 54, 100, 46, 54 }
				}
			}
		};

		/** 默认绘制区域 */
		screenRect = new int[] { 0, 0, 0, 128, 160 };

		scrollOffset = 0;

		/** 图片缓存 */
		images = new Image[25];

		// Fifteen slots set to -1: an empty stack with no current or previous page.
		pageHistory = new int[15];
		historyTop = -1;
		curIndex = -1;
		prevIndex = -1;
		for (int i = pageHistory.length - 1; i >= 0; --i) {
			pageHistory[i] = -1;
		}

		/** 初始化布局表 */
		buildLayoutTable();

		// 主菜单文字
		mainMenuOptions = new String[] {
			"新游戏",// A New Game
			"继续",// Continue
			"设置",// Settings
			"帮助",// Help
			"关于",// About
			"退出"// Exit
		};

		// 警告框
		_warningTexts_ = new String[] {
			"警告！",// "Warning!",
			"开始新游戏会删除所有游戏内容？",// Start a new game will delete all game contents?
			"当前没有存储记录！"// There is no saved record!
		};

		// 退出文字
		_exitTexts_ = new String[] {
			"退出！",// "Quit!",
			"确定要退出游戏吗？"// Are you sure you want to quit the game?
		};

		// 按钮
		softKeyTexts = new String[] {
			"确定",// Confirm
			"返回"// Back
		};

		// 主菜单 Cursor (6 项, 左右键)
		mainMenuCursor = new byte[3];
		// Six options, moved with the orientation-0 keys.
		setPagerRange(mainMenuCursor, mainMenuOptions.length, 0);

		/** 各关星数 (-1 为未通关) 与关卡ID */
		starCounts = new byte[][] {
			{-1, -1, -1},
			{-1, -1, -1},
			{-1, -1, -1},
			{-1, -1, -1},
			{-1, -1, -1, -1, -1, -1, -1, -1}
		};
		// Chapters 0 to 3 hold the twelve IDs that unitTips and storyTexts cover, and lastLevel is
		// the last of them.
		levelIds = new byte[][] {
			{ 0, 1, 2 },
			{ 3, 4, 5 },
			{ 6, 7, 8 },
			{ 9, 10, 11 },
			{ 12, 13, 14, 15, 16, 17, 18, 19 }
		};

		lastLevel = 11;

		/** 任务名称 */
		unitTips = new String[][] {
			/* 0 */ { "1:小试牛刀", "2:中部会战", "3:支援盟国" },
			/* 1 */ { "1:粉碎阴谋", "2:坚守阵地", "3:反击时刻" },
			/* 2 */ { "1:防守反击", "2:进攻开始", "3:攻克要塞" },
			/* 3 */ { "1:切断支援", "2:致命一击", "3:胜利号角" }
		};

		/** 章节标题 */
		chapterTitles = new String[] {
			/* 0 */ "第一章 防守反击",
			/* 1 */ "第二章 绝地反攻",
			/* 2 */ "第三章 最终反攻",
			/* 3 */ "第四章 胜利旗帜"
		};

		/** 故事文本内容（按关卡ID） */
		storyTexts = new String[] {
			/* 0 */ "刚刚从炮兵学院出来的玛斯少校步入了人生的第一场战斗，面临他的将要是什么呢？",
			/* 1 */ "玛斯少校经过初战的出色表现，其名已经开始响彻整个大陆，然而相应的身上负担也在加重。",
			/* 2 */ "盟国受到了敌国攻击面临着灭国的危险，而如果盟国被征服，那么下个目标就是自己祖国，玛斯少校临危受命，冲向了战场。",
			/* 3 */ "看到盟国被敌国破坏的千疮百孔，玛斯少校内心的怒火达到的顶点，决定要狠狠的教训这些侵略者。",
			/* 4 */ "玛斯少校一路奋勇杀敌，到达了敌人一个对战局至关重要的要塞，他是否能把握这次机会，完成任务来扭转战局呢？",
			/* 5 */ "玛斯少校在攻克敌人的要塞后，敌人指挥层感到了空前的危机，决定不惜一切代价来除掉玛斯少校，而他可以化险为夷并保护住自己所在的城市吗？",
			/* 6 */ "经过一番激烈的战斗后，双方来到了盟国和敌国的国境线，这时决定命运的天枰会偏向于谁呢？",
			/* 7 */ "在玛斯少校的不懈努力下，终于将敌人赶出了盟国，现在是要给敌国对外侵略来些教训的时候了。",
			/* 8 */ "玛斯少校来到了敌国所建立的最大要塞，这里储蓄着敌人一半以上的战斗兵力，毁灭了这里便等于要了敌人的半条命。",
			/* 9 */ "敌人在自己的最大要塞被摧毁后，野心并没有被扑灭，而是妄图秘密通过自己的运输线，将兵力做大规模转移来保存实力。",
			/* 10 */ "在破坏了敌人最后的计划后，敌人基本已经放弃了抵抗，剩下的只是消灭他的有生力量，彻底阻断其以后的侵略想法。",
			/* 11 */ "玛斯少校经过这一系列战役后，已经成为了战神一般的人物，而这位神最后要做的就是，让敌人知道随意破坏别人的家园，付出的代价是巨大的。"
		};

		/** 任务提示文本 */
		missionMessages = new String[] {
			"战役已激活！", // Battle Activated!
			"任务未激活！"  // Mission Not Activated!
		};

		/** 坦克名称 */
		tankNames = new String[] {
			"T70坦克",
			"T34坦克",
			"JS2型坦克",
			"3号突击炮",
			"豹式坦克",
			"野蜂自行炮",
			"象式歼击车",
			"虎王坦克",
			"突击虎"
		};

		/** 坦克详细描述 */
		tankDescriptions = new String[] {
			/* 0 */ "T70坦克&所属国家:苏联&卫国战争初期的主力轻型坦克。",
			/* 1 */ "T34坦克&所属国家:苏联&T34是苏联人最值得骄傲的中型坦克,它火力强大,机动性能良好。",
			/* 2 */ "JS2型坦克&所属国家:苏联&二战后期德国人的恶梦。斯大林2型坦克可以在一公里距离摧毁任何纳粹装甲。",
			/* 3 */ "3号突击炮&所属国家:德国&该种突击炮结构简单，机动性较好，有一定防护力，自身车身低矮不易被击中。",
			/* 4 */ "豹式坦克&所属国家:德国&不逊于虎式的攻防，大大加强的机动性能，只有虎式一半的造价使它成为二战德国最优秀的坦克。",
			/* 5 */ "野蜂自行炮&所属国家：德国&野蜂自行榴弹炮是能提供及时火力支援的“移动炮兵”。",
			/* 6 */ "象式歼击车&所属国家:德国&象”式坦克歼击车火力强大，防护性能超群，但是机动性却较差，不能进行长时间和近距离作战。",
			/* 7 */ "虎王坦克&所属国家:德国&德国二战后期的王牌坦克。",
			/* 8 */ "突击虎&所属国家:德国&为了攻坚设计的突击虎自行火炮一炮可以摧毁一栋大楼。"
		};

		/** 章节 Cursor */
		storyCursor = new byte[3];
		setPagerRange(storyCursor, chapterTitles.length, 0);

		/** 各章节的任务列表 */
		storyPagers = new byte[chapterTitles.length][];

		for (int i = 0; i < chapterTitles.length; i++) {
			storyPagers[i] = new byte[7];
			initPager(storyPagers[i], 0, 4, (byte) -1, (byte) 2);

		}
		// 单位 Cursor
		unitCursor = new byte[Fighter.statTable.length];
		initPager(unitCursor, 0, 4, (byte) -1, (byte) 2);

		/** 购买界面文本 */
		buyMessages = new String[] {
			"功勋不足！", // Merit Insufficient
			"是否购买！", // Confirm Purchase?
			"购买成功！"  // Purchase Successful
		};

		/** 购买提示文本 */
		buyPrompts = new String[] {
			"需要", "功勋，是否购买？"
		};

		difficultyTitles = new String[] {
			"难度设置"
		};

		difficultyNames = new String[] {
			"新兵", "一般", "专家"
		};

		// Difficulty Cursor
		difficultyCursor = new byte[3];
		// One entry with orientation 1, so this cursor never leaves 0.
		setPagerRange(difficultyCursor, difficultyTitles.length, 1);

		// Difficulty Choice
		difficultyChoice = new byte[3];
		// Three difficulty names, moved with the orientation-0 keys.
		setPagerRange(difficultyChoice, difficultyNames.length, 0);

		helpTexts = new String[] {
			// Row 0: Title
			"帮助", // Help

			// Row 1: Main Content
			"　　　主菜单操作&方向键：移动选项&左软键：确定&右软键：返回&　　　战斗菜单操作&方向键：移动选项&左软键：确定&右软键：返回&　　　游戏操作&2,4,6,8,1,3,7,9键及方向键：八方向移动&5键及中间键：攻击&#键:关闭打开快捷面板与小地图&*键:呼叫控制支援&右软键：调出游戏菜单　　　&将坦克正对步兵会自动使用机枪扫射；取得较高的战绩可能缴获敌人的坦克；选择更高的难度可以获得更高的战绩；注意躲避地雷，可以用炮火破坏地雷。"
		};

		aboutTexts = new String[] {
			// Row 0: Title
			"关于", // About

			// Row 1: Main Content
			"星火游戏版权所有&中国地区独家发行&星火游戏是星河传媒旗下知名手机游戏品牌&星河传媒(Nasdaq: XMPL)是中国手机娱乐先锋门户和中国领先的2.5G 无线增值服务提供商&www.studio.example&010-55501234&service@studio.example"
		};

		pauseItems = new String[] {
			"继续战斗", "帮助", "结束战斗"
		};

		// Pause Cursor
		pauseCursor = new byte[3];
		// Three entries, moved with the orientation-1 keys.
		setPagerRange(pauseCursor, pauseItems.length, 1);

		resultLabels = new String[] {
			"任务用时:", "生命奖励:", "歼敌士兵:", "摧毁坦克:", "摧毁要塞:", "友军损失:", "市民死亡:", "等级:"
		};

		resultTitles = new String[] {
			"计分", "激活新内容"
		};

		resultMessages = new Vector();
		resultFirst = true;
		messageIndex = 0;

		/** 图层可见数组 */
		layerVisible = new boolean[4];
		layerVisible[0] = false;
		layerVisible[1] = false;
		layerVisible[2] = false;
		layerVisible[3] = false;

		/** HUD 可见性开关 */
		hudVisible = true;

		/** HUD 偏移初始值 */
		hudOffset = 80;

		/** 雷达可见性开关 */
		radarVisible = true;

		/** 雷达偏移初始值 */
		radarOffset = 50;

		/** 控制面板可见性开关 */
		panelVisible = false;

		/** 控制面板偏移初始值 */
		panelOffset = 36;

		/** 覆盖层可见性开关 */
		overlayVisible = true;

		/** 覆盖层偏移初始值 */
		overlayOffset = 45;
	}

	/**
	 * Drops references and zeroes the page, menu, purchase, result and HUD state, while the sprite
	 * tables and most text arrays are kept. Afterwards layouts and pageHistory are null, so
	 * staticClinitSuperClone has to run again before any page is pushed or drawn.
	 */
	public static void staticSuperCleaningRoutine() {
		tempRect = null;
		itemRect = null;
		itemTexts = null;
		itemValues = null;
		valueRect = null;
		layouts = null;
		scrollOffset = 0;
		images = null;
		prevIndex = 0;
		curIndex = 0;
		pageHistory = null;
		historyTop = 0;
		frameCounter = 0;
		newGameConfirm = false;
		exitConfirm = false;
		continueConfirm = false;
		mainMenuCursor = null;
		starCounts = null;
		lastLevel = 0;
		unitLocked = false;
		storyCursor = null;
		storyPagers = null;
		storyIndex = 0;
		unitRareFlag = false;
		unitStats = null;
		pendingUnit = 0;
		selectedUnit = 0;
		unitCursor = null;
		buyConfirm = false;
		buyFailed = false;
		buySuccess = false;
		needsPurchase = false;
		difficultyCursor = null;
		difficultyChoice = null;
		pauseCursor = null;
		scoreReady = false;
		starsEarned = 0;
		resultMessages = null;
		resultFirst = false;
		messageIndex = 0;
		creditsHeight = 0;
		layerVisible = null;
		hudVisible = false;
		hudOffset = 0;
		radarVisible = false;
		radarOffset = 0;
		panelVisible = false;
		panelOffset = 0;
		overlayVisible = false;
		overlayOffset = 0;
	}
}
