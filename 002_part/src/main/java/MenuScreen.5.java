import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
	public static int title = 15654848;
	public static int colorRed = 0xFF0000;
	public static int colorGreen = 1100972;
	public static int colorWhite = 0xFFFFFF;
	public static int bgTile = 0;
	public static int iconImage = 10000;
	public static GameCanvas painter;
	public static final int screenWidth;
	public static final int panelX;
	private static Hashtable imageCache;
	private static final int[][] colorTable;
	private static final int[][] layoutTable;
	private static Sprite roleSprite;
	private static byte[] actions;
	private static Image backgroundImage;
	private static final String[] menuLabels3;
	private static int selectedIndex;
	private static int scrollOffset;
	public static int battleBg;
	private static int bgColor;
	private static int animationPhase;
	private static int animationStep;
	private static int activeTab;

	static {
		// This reads Game.currentScene once, when the class initialises, so painter keeps that
		// object even if the current scene changes later.
		painter = Game.currentScene;
		// Math.min(176, 240) is always 176. Every x coordinate in this class is measured from
		// panelX and sized from this width.
		screenWidth = Math.min(176, 240);
		// Static fields are reached through a null reference of the class type; Java resolves the
		// static member at compile time, so no NullPointerException is thrown. With screenWidth at
		// 176 this gives panelX = (240 - 176) / 2 = 32, which centres the panel horizontally.
		panelX = (240 - ((MenuScreen) null).screenWidth) / 2;
		imageCache = new Hashtable();
		colorTable = new int[][] {
				new int[0],
				new int[] {12876, 3080161, 12876 },
				new int[] {2759708, 3080161, 12876, 628154 },
				new int[] {2759708, 3080161, 12876, 12372 },
				new int[] {0 },
				new int[] {15944960 },
				new int[] {2759708, 3080161, 12876, 12372 },
				new int[] {12876, 3080161, 12876, 11914447 },
				new int[] {12876, 3080161, 610917 } };
	}

	public static void drawItemPanel(final Graphics graphics, final Scene previousCanvas) {
		copyCharacters();
		int selectedTab = 0;
		boolean showPanel = true;
		// These are the panel rectangle from layout 24, inset by 15 pixels on each side; the sizes
		// are reduced by 30 to match.
		final int panelLeft = layoutTable[24][0] + 15;
		final int panelTop = layoutTable[24][1] + 15;
		final int panelWidth = layoutTable[24][2] - 30;
		final int panelHeight = layoutTable[24][3] - 30;
		while (showPanel) {
			((MenuScreen) null).painter.updateKeyEdges();
			// Keys 4 and 0x10 both move back, and 0x40 and 1 both move forward, so either axis
			// cycles the tabs.
			if (((MenuScreen) null).painter.isKeyPressed(4 | 0x10)) {
				// Adding length - 1 before the modulo steps back one tab without a negative
				// remainder. With 6 labels, tab 0 becomes (0 + 5) % 6 = 5, so it wraps to the last
				// tab.
				selectedTab = (selectedTab + (MenuScreen.menuLabels3.length - 1)) % MenuScreen.menuLabels3.length;
			} else if (((MenuScreen) null).painter.isKeyPressed(0x40 | 1)) {
				++selectedTab;
				selectedTab %= MenuScreen.menuLabels3.length;
			} else if (((MenuScreen) null).painter.confirmKeyActive()) {
				// Each submenu shares the static list cursor used by chooseItem, so it is reset
				// before entering any of them.
				MenuScreen.selectedIndex = 0;
				MenuScreen.scrollOffset = 0;
				switch (selectedTab) {
				case 0: {
					drawBackground(graphics, false);
					final Character character = selectCharacter(graphics);
					if (character != null) {
						drawEquipMenu(graphics, character);
					}
					break;
				}
				case 1: {
					showEquipMenu(graphics);
					break;
				}
				case 2: {
					showMedicine(graphics);
					break;
				}
				case 3: {
					manageManuals(graphics);
					break;
				}
				case 4: {
					manageSpecialItems(graphics);
					break;
				}
				case 5: {
					drawRoleSelect(graphics);
					break;
				}
				}
			} else if (((MenuScreen) null).painter.backKeyActive()) {
				showPanel = false;
			}
			((MenuScreen) null).painter.clearReleasedKeys();
			drawBackground(graphics, true);
			drawFrame(graphics, (byte) 1);
			drawOutlinedText2(graphics, MenuScreen.menuLabels3[selectedTab], layoutTable[1][0] + layoutTable[1][2] / 2, layoutTable[1][1] + layoutTable[1][3] / 2, 7287808, 16704676, 3);
			drawFrame(graphics, (byte) 24);
			// These lines and fills give rounded corners by leaving an 18-pixel margin at each
			// corner, where the corner frame shows through. They assume the panel is more than 36
			// pixels wide and high.
			drawCornerFrame(graphics, panelLeft, panelTop, panelWidth, panelHeight, (byte) 0, (byte) 5, (byte) 5);
			graphics.setColor(12372);
			graphics.drawLine(panelLeft + 18, panelTop, panelLeft + panelWidth - 18, panelTop);
			graphics.drawLine(panelLeft + 18, panelTop + panelHeight - 1, panelLeft + panelWidth - 18, panelTop + panelHeight - 1);
			graphics.fillRect(panelLeft + 18, panelTop + 2, panelWidth - 36, panelHeight - 4);
			graphics.drawLine(panelLeft, panelTop + 18, panelLeft, panelTop + panelHeight - 18);
			graphics.drawLine(panelLeft + panelWidth - 1, panelTop + 18, panelLeft + panelWidth - 1, panelTop + panelHeight - 18);
			graphics.fillRect(panelLeft + 2, panelTop + 18, panelWidth - 4, panelHeight - 36);
			drawGameBall(graphics, (byte) 24, 45, selectedTab);
			refreshScreen();
		}
		// This runs once, when the back key ends the loop.
		pickTitle();
	}

	private static void drawPagedFrame(final Graphics graphics, final int totalPages, final int totalItems, final int pageIntervalItems, final int itemsCountPerPage, final boolean flipHorizontal, final boolean flipVertical, final int mode) {
		// fullPage is the centre coordinate of the animated frame: the vertical centre when
		// flipVertical is set, otherwise the horizontal centre.
		final int fullPage = (flipVertical ? (itemsCountPerPage / 2 + totalItems) : (pageIntervalItems / 2 + totalPages));
		final int y = 24;
		int offset = y;
		// The frame grows or shrinks in 32-pixel steps from 24 up to half of itemsCountPerPage,
		// with one redraw per step. If itemsCountPerPage / 2 is 24 or less, nothing is drawn. The
		// limit uses itemsCountPerPage even for the horizontal case.
		while (offset < itemsCountPerPage / 2) {
			if (mode == 1) {
				drawBackground(graphics, false);
			} else if (mode == 2) {
				drawBackground(graphics);
			}
			if (flipVertical) {
				if (flipHorizontal) {
					drawFrame(graphics, totalPages, fullPage - offset, pageIntervalItems, offset * 2, (byte) 2);
				} else {
					drawFrame(graphics, totalPages, fullPage + offset - y - itemsCountPerPage / 2, pageIntervalItems, itemsCountPerPage - (offset - y) * 2, (byte) 2);
				}
			} else if (flipHorizontal) {
				drawFrame(graphics, fullPage - offset, totalItems, offset * 2, itemsCountPerPage, (byte) 1);
			} else {
				drawFrame(graphics, fullPage + offset - y - pageIntervalItems / 2, totalItems, pageIntervalItems - (offset - y) * 2, itemsCountPerPage, (byte) 1);
			}
			refreshScreen();
			offset += 32;
		}
	}

	private static void drawEquipMenu(final Graphics graphics, final Character character) {
		Image textImage = Game.loadImage("/" + "u_word.png");
		final String[] tabs = { "\u5c5e\u6027", "\u88c5\u5907", "\u6280\u80fd" };
		final int tabCount = tabs.length;
		int currentTab = 0;
		int selectedA = 0;
		final int itemTextWidth = layoutTable[3][2] - 30;
		// At most 4 rows are visible at once; the scroll offsets move when the selection leaves
		// this window.
		final int eyeSlotCount = 4;
		int equipIndex = 0;
		int equipScroll = 0;
		// Each equipment row gets an icon type from this table. Equipment is looked up by row
		// position i, not by the type value.
		final byte[] equipSlotTypes = { 0, 3, 4, 5 };
		final String[] equipNames = new String[equipSlotTypes.length];
		final String[][] equipDescription = new String[equipSlotTypes.length][];
		for (int i = 0; i < equipSlotTypes.length; ++i) {
			final UnitInfo equipment = character.getEquipmentAt(i);
			if (equipment != null) {
				equipNames[i] = equipment.name;
				equipDescription[i] = GameHelper.splitText(equipment.label, '|', itemTextWidth);
			} else {
				equipNames[i] = "\u65e0\u88c5\u5907";
				equipDescription[i] = new String[] { "\u6ca1\u6709\u6b64\u88c5\u5907" };
			}
		}
		int scrollOffsetB = 0;
		int itemScroll = 0;
		final byte[] itemSlotTypes = new byte[character.itemIds.length];
		final String[] itemNames = new String[character.itemIds.length];
		final String[][] itemDescription = new String[character.itemIds.length][];
		for (int j = 0; j < itemSlotTypes.length; ++j) {
			// Every id in itemIds is expected to resolve to a record. A null result would fail on
			// item.name.
			final UnitInfo item = DataTables.selectRecord(2, character.itemIds[j]);
			itemSlotTypes[j] = iconFor(2, item);
			itemNames[j] = item.name;
			itemDescription[j] = GameHelper.splitText(item.label, '|', itemTextWidth);
		}
		int animationTick = 0;
		boolean showPanel = true;
		while (showPanel) {
			((MenuScreen) null).painter.updateKeyEdges();
			if (((MenuScreen) null).painter.isKeyRepeated(64)) {
				animationTick = 0;
				currentTab = ((currentTab > 0) ? (currentTab - 1) : currentTab);
			} else if (((MenuScreen) null).painter.isKeyRepeated(4)) {
				animationTick = 0;
				currentTab = ((currentTab < tabCount - 1) ? (currentTab + 1) : currentTab);
			} else if (((MenuScreen) null).painter.isKeyRepeated(1)) {
				animationTick = 0;
				if (currentTab == 0) {
					selectedA = ((selectedA > 0) ? (selectedA - 1) : selectedA);
				} else if (currentTab == 1) {
					// The decrement happens only when the index is above 0. The window scrolls up
					// only when the selection moves above its top row.
					if (equipIndex > 0 && --equipIndex < equipScroll) {
						--equipScroll;
					}
				} else if (currentTab == 2 && scrollOffsetB > 0 && --scrollOffsetB < itemScroll) {
					--itemScroll;
				}
			} else if (((MenuScreen) null).painter.isKeyRepeated(16)) {
				animationTick = 0;
				if (currentTab == 0) {
					// The stats cursor may reach 4, which is one past the window size, unlike the
					// list cursors.
					selectedA = ((selectedA < eyeSlotCount) ? (selectedA + 1) : selectedA);
				} else if (currentTab == 1) {
					// The index stops at the last entry. The window scrolls down once the
					// selection passes row scroll + 3.
					if (equipIndex < equipNames.length - 1 && ++equipIndex >= equipScroll + eyeSlotCount) {
						++equipScroll;
					}
				} else if (currentTab == 2 && scrollOffsetB < itemNames.length - 1 && ++scrollOffsetB >= itemScroll + eyeSlotCount) {
					++itemScroll;
				}
			} else if (((MenuScreen) null).painter.confirmKeyActive()) {
				if (currentTab == 1) {
					showEquipActions(graphics, character, equipIndex);
					// Changing equipment in the dialog can swap or remove the piece, so the cached
					// name and description for this slot are rebuilt.
					final UnitInfo equipment2 = character.getEquipmentAt(equipIndex);
					if (equipment2 != null) {
						equipNames[equipIndex] = equipment2.name;
						equipDescription[equipIndex] = GameHelper.splitText(equipment2.label, '|', itemTextWidth);
					} else {
						equipNames[equipIndex] = "\u65e0\u88c5\u5907";
						equipDescription[equipIndex] = new String[] { "\u6ca1\u6709\u6b64\u88c5\u5907" };
					}
					// back to key handling without clearing keys or redrawing this frame
					continue;
				}
			} else if (((MenuScreen) null).painter.backKeyActive()) {
				showPanel = false;
			}
			((MenuScreen) null).painter.clearReleasedKeys();
			// Any movement resets the tick, which restarts the description tile's animation for
			// the new selection.
			++animationTick;
			drawBackground(graphics, false);
			drawFrame(graphics, (byte) 4);
			drawFrameWithColors(graphics, (byte) 0, (byte) ((currentTab == 1) ? 0 : 4), (byte) 2);
			drawTabBar(graphics, tabs, currentTab, (byte) 5);
			drawFrame(graphics, (byte) 3);
			switch (currentTab) {
			case 0: {
				drawHeroStats(graphics, textImage, character);
				final String text = buildAchievements(false);
				final String[] lines = GameHelper.splitText(text, '|', MenuScreen.screenWidth - 20);
				drawItemTile(graphics, animationTick, lines, (byte) 3, 16704676, 16704676);
				break;
			}
			case 1: {
				drawEquipList(graphics, equipSlotTypes, equipNames, equipDescription, animationTick, equipScroll, equipIndex);
				break;
			}
			case 2: {
				drawEquipList(graphics, itemSlotTypes, itemNames, itemDescription, animationTick, itemScroll, scrollOffsetB);
				break;
			}
			}
			refreshScreen();
		}
	}

	private static void showEquipActions(final Graphics graphics, final Character character, final int index) {
		final String[] actionLabels = { "\u66ff\u6362\u88c5\u5907", "\u5378\u6389\u88c5\u5907", "\u8fd4\u56de\u5217\u8868" };
		boolean showPanel = true;
		while (showPanel) {
			drawBackground(graphics, false);
			final int action = chooseItem(graphics, 0, "\u9009\u62e9\u64cd\u4f5c", actionLabels, true);
			// A result of -1 is treated like choosing "return". Replacing equipment closes the
			// dialog only when a piece was actually picked; otherwise the action list is shown
			// again.
			switch (action) {
			case 0: {
				final UnitInfo newEquipment = pickEquipment(graphics, character, index);
				if (newEquipment != null) {
					showPanel = false;
				}
				continue;
			}
			case 1: {
				character.setEquipAt(index, null);
				showPanel = false;
				continue;
			}
			case 2:
			case -1: {
				showPanel = false;
				continue;
			}
			}
		}
	}

	private static void drawHeroStats(final Graphics graphics, final Image textImage, final Character character) {
		// Each row holds a left and a right value. Only the sixth row uses both. dodgeChance and
		// aimChance are divided by 100 before display.
		final String[][] values = { { "" + character.baseDefense, "" }, { "" + character.speed, "" }, { ((BattleUnit) character).hp + "/" + ((BattleUnit) character).maxHp, "" }, { ((BattleUnit) character).mp + "/" + ((BattleUnit) character).maxMp, "" }, { character.currentLevel + "/" + character.maxLevel, "" }, { "" + character.weight, "" + character.dodgeChance / 100 }, { "" + character.aimChance / 100, "" } };
		final byte[][][] numbers = new byte[values.length][2][];
		for (int i = 0; i < values.length; ++i) {
			for (int j = 0; j < values[i].length; ++j) {
				numbers[i][j] = encodeGlyphs(values[i][j]);
			}
		}
		int numberCount = 0;
		final int baseX = MenuScreen.panelX + 20;
		final int baseY = MenuScreen.layoutTable[5][1] + 8;
		final int stepY = 15;
		final int stepX = (MenuScreen.screenWidth - 40) / 2;
		final int labelIndex = 9;
		final int imageWitdh = textImage.getWidth();
		// The label strip holds 9 labels stacked vertically, each singleHeight pixels tall.
		// numberRef chooses which label goes in each cell, and -1 leaves the cell empty.
		final int singleHeight = textImage.getHeight() / labelIndex;
		final byte[][] numberRef = { { 0, -1 }, { 2, -1 }, { 3, -1 }, { 4, -1 }, { 5, -1 }, { 6, 7 }, { 8, -1 } };
		for (int array = 0; array < numberRef.length; ++array) {
			for (int arrayLen = 0; arrayLen < 2; ++arrayLen) {
				if (numberRef[array][arrayLen] != -1) {
					final int itemBaseX = baseX + stepX * arrayLen;
					((MenuScreen) null).painter.drawImageClipped(textImage, 0, numberRef[array][arrayLen] * singleHeight, imageWitdh, singleHeight, GameCanvas.flagsToBits(false, false), itemBaseX, baseY + stepY * array, 0);
					graphics.setColor(16777215);
					// The cell at row 1, column 1 is excluded from digit drawing. Its numberRef
					// entry is -1, so the outer check already skips it.
					if (array != 1 || arrayLen != 1) {
						drawDigitString(graphics, 1, 0, numbers[array][arrayLen], itemBaseX + stepX / 2 - 5, baseY + stepY * array + 2, 0);
					}
				}
			}
		}
	}

	private static void drawEquipList(final Graphics graphics, final byte[] itemTypes, final String[] names, final String[][] descriptions, final int tick, final int offset, final int selectedIndex) {
		final int listBaseY = MenuScreen.layoutTable[5][1] + 20;
		final int stepY = 20;
		// The loop reads offset + i, so the caller must keep offset + 4 within the arrays.
		// descriptions[selectedIndex] needs a valid index, so an empty list would fail.
		final int itemCountSingleScreen = Math.min(4, itemTypes.length);
		final int maxShowCount = 5;
		for (int i = 0; i < itemCountSingleScreen; ++i) {
			drawIcon(itemTypes[offset + i], MenuScreen.panelX + 20, listBaseY + i * stepY);
		}
		drawItemList(graphics, names, selectedIndex, offset, MenuScreen.panelX + 100, listBaseY + 8, stepY, itemCountSingleScreen, 7287808, 16704676, 16686112, 16686112, 3);
		drawItemTile(graphics, tick, descriptions[selectedIndex], (byte) 3, 16704676, 16704676);
		byte mode = 0;
		// Bit 0x2 shows the up arrow when rows are hidden above. Bit 0x4 shows the down arrow when
		// more rows remain below.
		if (offset > 0) {
			mode |= 0x2;
		}
		if (offset + itemCountSingleScreen < names.length) {
			mode |= 0x4;
		}
		drawArrows(graphics, MenuScreen.layoutTable[5][0], MenuScreen.layoutTable[5][1], MenuScreen.layoutTable[5][2], MenuScreen.layoutTable[5][3], mode, tick);
	}

	private static int chooseItem(final Graphics graphics, final UnitInfo[] items, final String title, final byte listMode) {
		// The shared cursor may still point past a shorter list from a previous call, so it is
		// reset to the top in that case.
		if (MenuScreen.selectedIndex >= items.length) {
			MenuScreen.selectedIndex = 0;
			MenuScreen.scrollOffset = 0;
		}
		drawBackground(graphics, true);
		drawFrame(graphics, (byte) 10);
		drawOutlinedText2(graphics, title, MenuScreen.layoutTable[10][0] + MenuScreen.layoutTable[10][2] / 2, MenuScreen.layoutTable[10][1] + MenuScreen.layoutTable[10][3] / 2, 8675883, 16704676, 3);
		int displayCount = 4;
		final int x = 12;
		final int visibleCount = Math.min(items.length, 4);
		final String[] nameList = new String[items.length];
		final String[] propList = new String[items.length];
		final String[][] lineList = new String[items.length][];
		final byte[] actionList = new byte[items.length];
		for (int i = 0; i < items.length; ++i) {
			if (listMode == 1 || listMode == 6) {
				actionList[i] = iconFor(0, items[i]);
			} else {
				actionList[i] = iconFor(1, items[i]);
			}
			nameList[i] = items[i].name;
			// Modes 6 and 7 show hp as the value column; other modes show homeY. Mode 8 also adds
			// an appraisal cost line built from spriteId.
			if (listMode == 6 || listMode == 7) {
				propList[i] = "" + items[i].hp;
			} else {
				propList[i] = "" + items[i].homeY;
			}
			if (listMode == 8) {
				lineList[i] = GameHelper.splitText(items[i].label + "|\u9274\u5b9a\u9700\u8981" + items[i].spriteId + "\u4e24", '|', MenuScreen.screenWidth - 20);
			} else {
				lineList[i] = GameHelper.splitText(items[i].label, '|', MenuScreen.screenWidth - 20);
			}
		}
		int resultIndex = -1;
		int tick = 0;
		boolean showPanel = true;
		while (showPanel) {
			((MenuScreen) null).painter.updateKeyEdges();
			if (((MenuScreen) null).painter.confirmKeyActive()) {
				resultIndex = MenuScreen.selectedIndex;
				// Confirming on an empty list returns -1, the same as backing out, so callers can
				// test for a result below 0.
				if (items.length == 0) {
					resultIndex = -1;
				}
				showPanel = false;
			} else if (((MenuScreen) null).painter.backKeyActive()) {
				showPanel = false;
			} else if (((MenuScreen) null).painter.isKeyRepeated(1)) {
				if (MenuScreen.selectedIndex > 0) {
					if (--MenuScreen.selectedIndex < MenuScreen.scrollOffset) {
						--MenuScreen.scrollOffset;
					}
					tick = 0;
				}
			} else if (((MenuScreen) null).painter.isKeyRepeated(16) && MenuScreen.selectedIndex > -1 && MenuScreen.selectedIndex < items.length - 1) {
				if (++MenuScreen.selectedIndex >= MenuScreen.scrollOffset + visibleCount) {
					++MenuScreen.scrollOffset;
				}
				tick = 0;
			}
			((MenuScreen) null).painter.clearReleasedKeys();
			drawItemList(graphics, MenuScreen.selectedIndex, MenuScreen.scrollOffset, actionList, nameList, propList, listMode, tick++);
			drawFrame(graphics, (byte) 12);
			// The description is drawn only for a valid cursor, which keeps an empty list from
			// indexing lineList.
			if (MenuScreen.selectedIndex < lineList.length) {
				drawItemTile(graphics, tick, lineList[MenuScreen.selectedIndex], (byte) 12, 16704676, 16704676);
			}
			drawGold(graphics);
			refreshScreen();
		}
		return resultIndex;
	}

	private static void drawItemList(final Graphics graphics, final int selectedIndex, final int scrollOffset, final byte[] actionList, final String[] nameList, final String[] propList, final int mode, int tick) {
		drawFrame(graphics, (byte) 11);
		final int listLeft = MenuScreen.layoutTable[11][0] + 10;
		final int listTop = MenuScreen.layoutTable[11][1] + 16;
		final int listWidth = MenuScreen.layoutTable[11][2] - 20;
		final int rowHeight = 24;
		final int rowStep = 1;
		final int centerWidth = listLeft + listWidth / 2;
		final int maxVisible = 4;
		final int visibleRows = Math.min(4, nameList.length);
		byte upDownMode = 0;
		if (scrollOffset > 0) {
			upDownMode |= 0x2;
		}
		if (scrollOffset + maxVisible < nameList.length) {
			upDownMode |= 0x4;
		}
		drawArrows(graphics, MenuScreen.layoutTable[11][0] + 2, MenuScreen.layoutTable[11][1] + 2, MenuScreen.layoutTable[11][2] - 4, MenuScreen.layoutTable[11][3] - 4, upDownMode, tick++);
		// The row backgrounds are always drawn for visibleRows. Text is drawn only for indices
		// within the list, because scrollOffset can leave trailing rows empty.
		for (int i = 0; i < visibleRows; ++i) {
			final int index = scrollOffset + i;
			final int top = listTop + i * (rowHeight + rowStep);
			if (index == selectedIndex) {
				drawGradientRect(graphics, listLeft + 2, top + 2, listWidth - 4, rowHeight - 4, true, 964017, 964017);
			} else {
				drawGradientRect(graphics, listLeft + 2, top + 2, listWidth - 4, rowHeight - 4, true, 12372, 12372);
			}
			if (index < nameList.length) {
				drawIcon(actionList[index], listLeft + 10, top + rowHeight / 2 - 10);
				final byte[] buffer = encodeGlyphs(propList[index]);
				drawDigitString(graphics, 0, 0, buffer, listLeft + listWidth - 12, top + 8, 1);
				if (index == selectedIndex) {
					drawCornerFrame(graphics, listLeft, top, listWidth, rowHeight, (byte) 1, (byte) 3, (byte) 3);
					// Names starting with this character flash between two colours every 4 ticks.
					if (nameList[index].startsWith("\u5370")) {
						drawOutlinedText2(graphics, nameList[index], centerWidth, top + rowHeight / 2, (tick % 8 < 4) ? 16771840 : 16744448, 16704676, 3);
					} else {
						drawOutlinedText2(graphics, nameList[index], centerWidth, top + rowHeight / 2, 7287808, 16704676, 3);
					}
				} else {
					drawCornerFrame(graphics, listLeft, top, listWidth, rowHeight, (byte) 1, (byte) 0, (byte) 0);
					drawOutlinedText2(graphics, nameList[index], centerWidth, top + rowHeight / 2, 16686112, 16686112, 3);
				}
			}
		}
	}

	private static void drawGold(final Graphics graphics) {
		final Image imgGold = Game.loadImage("/" + "u_gold.png");
		// The gold line is placed at a fixed y of 258 (322 - 64), not from the layout table.
		graphics.drawImage(imgGold, MenuScreen.panelX + 40, 322 - 64, 0);
		final byte[] buf5 = encodeGlyphs(String.valueOf(Game.ownTeam.getGold()));
		drawDigitString(graphics, 1, 0, buf5, MenuScreen.panelX + MenuScreen.screenWidth - 40, 258 - 2, 1);
	}

	private static void showEquipMenu(final Graphics graphics) {
		final String[] actions = { "\u4f7f\u7528\u88c5\u5907", "\u6dd8\u6c70\u51fa\u552e", "\u8fd4\u56de\u5217\u8868" };
		boolean running = true;
		while (running) {
			// The list is rebuilt on every pass so that items sold or equipped in the last action
			// disappear. The type filter array is recreated along with it.
			final int[] typeList = { 0, 1, 2, 3 };
			final UnitInfo[] list = Game.ownTeam.filterItems(typeList);
			final int index = chooseItem(graphics, list, "\u88c5\u5907\u5217\u8868", (byte) 1);
			if (index < 0) {
				running = false;
			} else {
				final UnitInfo item = list[index];
				final int action = chooseItem(graphics, 0, (String) null, actions, true);
				// Any other action, including "return" and backing out (-1), loops back to the
				// item list.
				switch (action) {
				case 0: {
					processItemClick(graphics, item);
					continue;
				}
				case 1: {
					runTradeDialog(graphics, 0, item);
					continue;
				}
				}
			}
		}
	}

	private static void processItemClick(final Graphics graphics, final UnitInfo item) {
		final Character character = selectCharacter(graphics);
		if (character != null) {
			if (character.checkCost(0, item)) {
				// The equip is applied only when the cost check passes and the player confirms.
				// Otherwise the character's last error message is shown.
				if (confirmEquip(graphics, character, character.slotFor(item), true)) {
					character.setEquipAt(item.equipA, item);
				}
			} else {
				showNotice(graphics, character.lastError, -1, 2);
			}
		}
	}

	private static void showMedicine(final Graphics graphics) {
		final String[] actions = { "\u4F7F\u7528\u836F\u54C1", "\u6DD8\u6C70\u51FA\u552E", "\u8FD4\u56DE\u5217\u8868" };
		boolean running = true;
		while (running) {
			final int[] typeList = { 0, 2 };
			final UnitInfo[] list = Game.ownTeam.filterItems(typeList, true, true);
			final int index = chooseItem(graphics, list, "\u836F\u54C1\u5217\u8868", (byte) 2);
			if (index < 0) {
				running = false;
			} else {
				final UnitInfo item = list[index];
				final int action = chooseItem(graphics, 0, (String) null, actions, true);
				switch (action) {
				case 0: {
					useItem(graphics, item);
					continue;
				}
				case 1: {
					runTradeDialog(graphics, 1, item);
					continue;
				}
				}
			}
		}
	}
}
