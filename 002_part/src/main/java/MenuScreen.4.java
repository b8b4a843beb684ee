import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    public static int title = 0x00EEDFC0;
    public static int colorRed = 0x00FF0000;
    public static int colorGreen = 0x0010CCAC;
    public static int colorWhite = 0x00FFFFFF;
    public static int iconImage = 10000;
    public static GameCanvas painter = GameMain.currentScene;
    /**
     * On a 240-wide screen the panel is 176 pixels wide, so panelX works out to (240 - 176) / 2 =
     * 32.
     */
    public static final int screenWidth = Math.min(176, 240);
    public static final int panelX = (240 - screenWidth) / 2;
    private static Hashtable cache = new Hashtable<>();
    private static final int[][] layoutTable;
    private static Sprite roleSprite;
    private static byte[] actions;
    private static Image backgroundImage;
    private static Image backgroundImage2;
    private static Image textColor;
    private static Image decorImage;
    private static Image[] frameImages;
    private static int[] cachedScrollIndex;
    private static final String[] menuLabels;
    private static Character[] characters;
    public static int battleBg;
    private static int animationPhase;
    private static int activeTab;
    
    private static void drawBanner(Graphics graphics, int frameCount, int srcWidth, int srcHeight,
	    int x, int y, int index, int trim) {
	int bw = backgroundImage2.getWidth();
	int bh = backgroundImage2.getHeight();
	int frameX = 0;
	for (int i = 0; i < frameCount; i++) {
	    graphics.drawImage(frameImages[i], frameX, 0, 0);
	    frameX += frameImages[i].getWidth();
	}
	// The switch value is the constant 240, so only the default branch runs.
	switch (240) {
	case 320:
	    painter.drawImageClipped(decorImage, 0, 0, decorImage
		    .getWidth(), decorImage.getHeight(), GameCanvas.flagsToBits(true, false),
			67 - decorImage.getWidth(), 0, 0);
	    graphics.drawImage(decorImage, 240 - 67, 0, 0);
	    painter.drawImageClipped(decorImage, 0, 0, decorImage
		    .getWidth(), decorImage.getHeight(), GameCanvas.flagsToBits(true, true),
		    67 - decorImage.getWidth(), 320 - decorImage.getHeight(),
		    0);
	    painter.drawImageClipped(decorImage, 0, 0, decorImage
		    .getWidth(), decorImage.getHeight(), GameCanvas.flagsToBits(false, true),
		    240 - 67, 320 - decorImage.getHeight(), 0);
	    break;
	default:
	    graphics.drawImage(decorImage, 240 / 2, 0, Graphics.HCENTER | Graphics.TOP);
	    painter.drawImageClipped(decorImage, 0, 0, decorImage
		    .getWidth(), decorImage.getHeight(), GameCanvas.flagsToBits(false, true),
		    (240 - decorImage.getWidth()) / 2, 320 - decorImage
		    .getHeight(), 0);
	    break;
	}
	drawTitle(graphics);
	// the banner background is mirrored around the screen center
	painter.drawImageClipped(backgroundImage2, 0, 0, bw - trim, bh, GameCanvas.flagsToBits(false, false), 240 / 2
		- bw + trim, y, 0);
	painter.drawImageClipped(backgroundImage2, 0, 0, bw - trim, bh, GameCanvas.flagsToBits(true, false),
		240 / 2 - trim, y, 0);
	// backgroundImage is a vertical strip of srcHeight rows, and actions[index] chooses the row to
	// draw.
	painter.drawImageClipped(backgroundImage, 0, actions[index] * srcHeight, srcWidth,
		srcHeight, 0, x, y + 5, 0);
    }

    private static void drawTitle(Graphics graphics) {
	// This is always false, so the title is always centered at y = 320 / 2 - 10 = 150.
	if (240 == 320) {
	    graphics.drawImage(textColor, 240 / 2, 25, Graphics.HCENTER | Graphics.TOP);
	} else {
	    graphics.drawImage(textColor, 240 / 2, 320/2-10, Graphics.HCENTER | Graphics.VCENTER);
	}
    }
    
    private static void leaveScreen(int sleepTime) {
	painter.flushFrame();
	GameMain.sleepUntil((long) sleepTime);
    }
    
    /**
     * offsets[c][pos] is the bottom y of frame column c at step pos. Every column needs as many
     * entries as offsets[0], and there must be at least frameImages.length columns. Each step
     * waits 100 ms.
     */
    private static void animateScroll(Graphics graphics, int[][] offsets, boolean forward) {
	graphics.setColor(0);
	int x = 0;
	int pos;
	for (int row = 0; row < offsets[0].length; row++) {
	    graphics.fillRect(0, 0, 240, 320);
	    // Forward plays the steps first to last; otherwise it plays them last to first.
	    pos = (forward) ? row : offsets[0].length - row - 1;
	    x = 0;
	    for (int c = 0; c < frameImages.length; c++) {
		graphics.drawImage(frameImages[c], x, offsets[c][pos],
			Graphics.BOTTOM | Graphics.LEFT);
		x += frameImages[c].getWidth();
	    }
	    leaveScreen(100);
	}
	// The decorations and title are redrawn only after a forward pass, so a reverse pass ends on
	// the bare frames.
	if (forward) {
	    switch (240) {
	    case 320:
		painter.drawImageClipped(decorImage, 0, 0, decorImage
			.getWidth(), decorImage.getHeight(),
			GameCanvas.flagsToBits(true, false), decorImage.getHeight() - decorImage.getWidth(), 0, 0);
		graphics.drawImage(decorImage, 240 - decorImage.getHeight(), 0, 0);
		leaveScreen(100);
		painter.drawImageClipped(decorImage, 0, 0, decorImage
			.getWidth(), decorImage.getHeight(), GameCanvas.flagsToBits(true, true),
			decorImage.getHeight() - decorImage.getWidth(),
			320 - decorImage.getHeight(), 0);
		painter.drawImageClipped(decorImage, 0, 0, decorImage
			.getWidth(), decorImage.getHeight(), GameCanvas.flagsToBits(true, true),
			240 - decorImage.getHeight(), 320 - decorImage
			.getHeight(), 0);
		break;
	    default:
		graphics.drawImage(decorImage, 240 / 2, 0, Graphics.HCENTER | Graphics.TOP);
		leaveScreen(100);
		painter.drawImageClipped(decorImage, 0, 0, decorImage
			.getWidth(), decorImage.getHeight(), GameCanvas.flagsToBits(false, true),
			(240 - decorImage.getWidth()) / 2, 320 - decorImage
			.getHeight(), 0);
		break;
	    }
	    leaveScreen(100);
	    drawTitle(graphics);
	    leaveScreen(180);
	}
    }
    
    /**
     * Returns true only for a new game, a successful load, or case 5. For every other action the
     * caller stays on the menu.
     */
    private static boolean handleAction(Graphics graphics, int index) {
	boolean success = false;
	switch (actions[index]) {
	case 0:
	    GameMain.newGame();
	    success = true;
	    break;
	case 1:
	    if (GameMain.loadGameSlot()) {
		success = true;
	    }
	    break;
	case 2:
	    showPagedText(graphics, GameHelper.getInfoText((byte) 0)
		    , false);
	    break;
	case 3:
	    showPagedText(graphics, GameHelper.getInfoText((byte) 1)
		    , true);
	    break;
	case 4:
	    GameHelper.openPlatformUrl(
		    GameHelper.getInfoText((byte) 20), true);
	    break;
	case 5:
	    success = true;
	    GameMain.getInstance2();
	    if (GameHelper.buildCrcTable2() && drawHintBar(graphics,
		    "更多游戏心得，|百万经典大作|尽在wap.playzone.example|是否跳转星河官网？", false)) {
		GameHelper.openPlatformUrl(
			GameHelper.getInfoText((byte) 21), true);
	    }
	    break;
	case 6:
	    GameHelper.openPlatformUrl(
		    GameHelper.getInfoText((byte) 21), true);
	    break;
	default:
	    break;
	}
	return success;
    }
    
    /**
     * Returns the chosen slot, or a negative value when the chooser is cancelled. A true entry in
     * infos marks an empty slot. An empty slot cannot be loaded. Saving over a non-empty slot
     * needs confirmation, and declining reopens the chooser.
     */
    public static int pickSaveSlot(boolean loading, boolean[] infos, String[] labels,
	    String[] titles) {
	// Only the first labels.length entries of titles are used, so titles must be at least that
	// long.
	String[] items = new String[labels.length];
	for (int i = 0; i < labels.length; i++) {
	    items[i] = titles[i];
	}
	int slot = GameMain.savedSlot;
	Graphics graphics = GameMain.graphics;

	while (true) {
	    slot = chooseItem(GameMain.graphics, slot, (loading ? "读取" : "保存")
		    + "记录", items, true);
	    if (slot < 0) {
		return slot;
	    }
	    if (infos[slot]) {
		if (loading) {
		    showMessage(graphics, "当前记录为空", 0, 0);
		    continue;
		}
	    } else if (!loading && !showConfirm(graphics, "是否覆盖当前记录？")) {
		continue;
	    }
	    return slot;
	}
    }

    public static void drawSelectionMenu(Graphics graphics, Scene scene) {
	int step = 24;
	// Centers the rows in a 220-pixel band below y = 50. With 5 entries, editY = 50 + (220 - 120)
	// / 2 = 100.
	int editY = 50
		+ (220 - step * cachedScrollIndex.length)
		/ 2;
	int selectedIndex = 0;
	boolean looping = true;
	while (looping) {
	    painter.updateKeyEdges();
	    if (painter.isKeyRepeated(1)) {
		selectedIndex--;
		// Up wraps from the first entry to the last one.
		if (selectedIndex < 0) {
		    selectedIndex = cachedScrollIndex.length - 1;
		}
	    } else if (painter.isKeyRepeated(16)) {
		selectedIndex++;
		// Down wraps from the last entry back to 0.
		selectedIndex = (selectedIndex) % cachedScrollIndex.length;
	    } else if (painter.isRightSoftHeld()) {
		looping = false;
	    } else if (painter.isFireHeld()) {
		// Fire leaves the menu only when the command reports success. Right soft always leaves.
		if (runMenuCommand(graphics, cachedScrollIndex[selectedIndex])) {
		    looping = false;
		}
	    }
	    painter.clearReleasedKeys();
	    drawBackground(graphics, true);
	    graphics.setColor(0x000981A1);
	    graphics.fillRect(panelX + 3, 80, screenWidth - 6,
		    240 - 80);
	    for (int i = 0; i < cachedScrollIndex.length; i++) {
		if (i == selectedIndex) {
		    drawOutlinedText2(graphics, menuLabels[cachedScrollIndex[i]],
			    120, editY + step * i + 24 / 2,
			    0x00703400, 0x00FE9B1A, 3);
		} else {
		    drawOutlinedText(graphics, menuLabels[cachedScrollIndex[i]],
			    120, editY + step * i + 24 / 2,
			    0x002E1201, 0x002E1201, 3);
		}
	    }
	    refreshScreen();
	}
	// Every exit path releases the character list.
	pickTitle();
    }
    
    private static boolean runMenuCommand(Graphics graphics, int index) {
	boolean success = false;
	// Case 0 opens another screen but returns false, so this menu is shown again afterwards.
	switch (index) {
	case 0:
	    GameMain.openScreen(1);
	    break;
	case 1:
	    if (GameMain.loadGameSlot()) {
		GameMain.restartStage();
		success = true;
	    }
	    break;
	case 2:
	    if (GameMain.rank > 2) {
		showMessage(graphics, 
			"当前经验为3倍|已经达到上限|不能重复购买", (240 - 220) / 2, 0);
	    } else {
		confirmSendMessage(graphics, 0);
	    }
	    break;
	case 3:
	    confirmSendMessage(graphics, 1);
	    break;
	case 4:
	    if (GameMain.difficultyLevel > 1) {
		showMessage(graphics, "当前折扣5折|不能重复购买", (240 - 220) / 2, 0);
	    } else {
		confirmSendMessage(graphics, 9);
	    }
	    break;
	case 5:
	    if (GameHelper.musicEnabled) {
		GameHelper.musicEnabled = false;
		GameHelper.stopMusic();
		showMessage(graphics, "已经关闭音乐!", (240 - 220) / 2, 0);
	    } else {
		GameHelper.musicEnabled = true;
		GameHelper.playMusic(GameHelper.currentMusicId, true);
		showMessage(graphics, "已经打开音乐!", (240 - 220) / 2, 0);
	    }
	    // Toggling music always closes the menu.
	    success = true;
	    break;
	case 6:
	    if (showConfirm(graphics, "是否确定退回主菜单?")) {
		GameMain.queueStage(0, -1, -1, -1);
		success = true;
	    }
	    break;
	default:
	    break;
	}
	return success;
    }
    
    private static void copyCharacters() {
	// Only the first memberCount members are copied, not the whole members array.
	characters = new Character[GameMain.ownTeam.memberCount];

	for (int i = 0; i < characters.length; i++) {
	    characters[i] = GameMain.ownTeam.members[i];
	}
    }

    public static void pickTitle() {
	GameHelper.clearArray(characters);
	characters = null;
	GameMain.idleHook(2);
    }
    
    /**
     * Returns null when right soft cancels. Unlike the main menu, the cursor stops at both ends
     * instead of wrapping.
     */
    private static Character selectCharacter(Graphics graphics) {
	int row = 0;
	Character selected = null;
	int y1 = layoutTable[16][1];
	int y2 = layoutTable[16][3];
	int panelW = 140;
	int panelH = 30;
	int panelX = MenuScreen.panelX + (screenWidth - panelW) / 2;
	// each row takes 34 pixels: a 30 pixel panel plus spacing
	int panelY = y1 + (y2 - 34 * characters.length) / 2;
	int nameX = panelX + 84;
	int nameY = panelY + 15;
	boolean running = true;
	while (running) {
	    painter.updateKeyEdges();
	    if (painter.isKeyRepeated(1)) {
		if (row > 0) {
		    row--;
		}
	    } else if (painter.isKeyRepeated(16)) {
		if (row < characters.length - 1) {
		    row++;
		}
	    } else if (painter.isFireHeld()) {
		selected = characters[row];
		running = false;
	    } else if (painter.isRightSoftHeld()) {
		running = false;
	    }
	    painter.clearReleasedKeys();
	    drawFrame(graphics, (byte) 16);
	    drawFrameWithColors(graphics, (byte) 16, (byte) 0,
		    (byte) 1);
	    for (int i = 0; i < characters.length; i++) {
		if (i == row) {
		    drawGradientRect(graphics, panelX + 2, panelY + 2
			    + i * 34, panelW - 4, panelH - 4, false,
				    0x000EB5B1, 0x000EB5B1);
		    drawCornerFrame(graphics, panelX, panelY + i
			    * 34, panelW, panelH, (byte) 1, (byte) 3,
				    (byte) 3);
		    drawHead(graphics, characters[i].headIndex, false,
			    panelX + 10, (panelY + i * 34) + 7);
		    drawOutlinedText2(graphics,
			    ((BattleUnit) characters[i]).name, nameX,
				    nameY + i * 34, 0x006F3400,
				    0x00FEE4A4, 3);
		} else {
		    drawGradientRect(graphics, panelX + 2, panelY + 2
			    + i * 34, panelW - 4, panelH - 4, false,
				    0x00003054, 0x00003054);
		    drawCornerFrame(graphics, panelX, panelY + i
			    * 34, panelW, panelH, (byte) 1, (byte) 0,
				    (byte) 0);
		    drawHead(graphics, characters[i].headIndex, true, panelX + 10,
			    (panelY + i * 34) + 7);
		    drawOutlinedText2(graphics,
			    ((BattleUnit) characters[i]).name, nameX,
				    nameY + i * 34, 0x00FE9C20,
				    0x00FE9C20, 3);
		}
	    }
	    refreshScreen();
	}
	return selected;
    }
    
    /**
     * The head sheet holds 3 frames stacked vertically, so index must be 0 to 2. alt selects the
     * second image variant, which is used for unselected rows.
     */
    private static void drawHead(Graphics graphics, int index, boolean alt, int x,
            int y) {
	Image image = GameMain.loadBattleImage("/u_heads.png", alt ? 1
		: 0);
	int frameWidth = image.getWidth();
	int frameHeight = image.getHeight() / 3;
	painter.drawImageClipped(image, 0, index * frameHeight, frameWidth,
		frameHeight, GameCanvas.flagsToBits(false, false), x, y, 0);
    }
    
    /**
     * Shows a message and returns null when the character has no equipment of this type.
     */
    private static UnitInfo pickEquipment(Graphics graphics, Character character, int type) {
	UnitInfo[] items = character.getEquipment(type);
	if (items.length == 0) {
	    showMessage(graphics, "没有可用装备", -1, -1);
	    return null;
	}
	UnitInfo selected = null;
	// At most 5 rows are visible. scrollOffset keeps selectedIndex inside scrollOffset to
	// scrollOffset + 4.
	int viewCount = Math.min(items.length, 5);
	// The frame height, minus a 22-pixel margin above and below and 15 more pixels, is split into
	// 5 rows. A frame height of 159 gives rows of 20 pixels.
	int itemHeight = (layoutTable[6][3] - 22 * 2 - 15) / 5;
	int iconX = layoutTable[6][0] + 10 + 8;
	int listW = layoutTable[6][2] - 10 * 2;
	int listX = layoutTable[6][0] + 10;
	int listY = layoutTable[6][1] + 22;
	int selectedIndex = 0;
	int scrollOffset = 0;
	int iconRow = 0;
	boolean running = true;
	while (running) {
	    painter.updateKeyEdges();
	    if (painter.isKeyRepeated(1)) {
		if (selectedIndex > 0) {
		    selectedIndex--;
		    if (selectedIndex < scrollOffset) {
			scrollOffset--;
		    }
		}
	    } else if (painter.isKeyRepeated(16)) {
		if (selectedIndex < items.length - 1) {
		    selectedIndex++;
		    if (selectedIndex >= scrollOffset + 5) {
			scrollOffset++;
		    }
		}
	    } else if (painter.isFireHeld()) {
		selected = items[selectedIndex];
		if (drawInfoPanel(graphics, character, character
			.compareEquipment(selected), true)) {
		    // After equipping, the list is read again because its contents may have changed. The
		    // continue skips drawing with the old list.
		    character.equip(selected.slot, selected);
		    items = character.getEquipment(type);
		    if (selectedIndex >= items.length - 1) {
			selectedIndex = 0;
			scrollOffset = 0;
		    }
		    running = false;
		    continue;
		}
	    } else if (painter.isRightSoftHeld()) {
		running = false;
	    }
	    painter.clearReleasedKeys();
	    drawBackground(graphics, false);
	    drawFrame(graphics, (byte) 7);
	    drawFrame(graphics, (byte) 6);
	    drawFrameWithColors(graphics, (byte) 6, (byte) 0,
		    (byte) 2);
	    drawOutlinedText2(graphics, "选择替换装备", 240 / 2,
		    layoutTable[7][1] + layoutTable[7][3] / 2,
		    0x006F3400, 0x00FEE4A4, 3);
	    byte bannerFlags = 0;
	    // Flag 0x02 marks rows hidden above the view and 0x04 marks rows hidden below it.
	    if (scrollOffset > 0) {
		bannerFlags |= 0x02;
	    }
	    if (scrollOffset + 5 < items.length) {
		bannerFlags |= 0x04;
	    }
	    drawArrows(graphics, layoutTable[6][0] + 2,
		    layoutTable[6][1] + 2, layoutTable[6][2] - 4,
		    layoutTable[6][3] - 4, bannerFlags, iconRow++);
	    for (int i = 0; i < viewCount; i++) {
		int itemIndex = scrollOffset + i;
		int itemY = listY + i * (itemHeight + 4);
		drawGradientRect(graphics, listX + 2, itemY + 2, listW
			- 4, itemHeight - 4, true, 0x0009637A,
			0x000995BA);
		drawIcon(iconFor(0, items[itemIndex]),
			iconX, itemY + itemHeight / 2 - 10);
		if (itemIndex == selectedIndex) {
		    drawCornerFrame(graphics, listX, itemY, listW,
			    itemHeight, (byte) 1, (byte) 3, (byte) 3);
		    drawOutlinedText2(graphics, items[itemIndex].name,
			    listX + listW - 10, itemY + itemHeight / 2,
			    0x006F3400, 0x00FEE4A4, 10);
		} else {
		    drawCornerFrame(graphics, listX, itemY, listW,
			    itemHeight, (byte) 1, (byte) 0, (byte) 0);
		    drawOutlinedText2(graphics, items[itemIndex].name,
			    listX + listW - 10, itemY + itemHeight / 2,
			    0x00FE9C20, 0x00FE9C20, 10);
		}
	    }
	    refreshScreen();
	}
	return selected;
    }
    
    /**
     * info must hold at least 7 strings, one for each stat row. The return value comes from
     * getAchievements, which is called after the panel is flushed to the screen.
     */
    public static boolean drawInfoPanel(Graphics graphics, Character character, String[] info, boolean showHeader) {
	Image image = GameMain.loadImage("/u_word.png");
	int frameWidth = image.getWidth();
	// u_word.png holds 9 label glyphs stacked vertically.
	int frameHeight = image.getHeight() / 9;
	// glyph row per stat line; -1 draws no label
	byte[] iconIds = { 5, -1, 3, 4, 6, 7, 8 };
	int rowHeight = 14;
	int innerY = layoutTable[8][1] + 30;
	int iconX = layoutTable[8][0] + 20;
	int textX = iconX + frameWidth + 20;
	drawFrame(graphics, (byte) 8);
	if (showHeader) {
	    drawFrameWithColors(graphics, (byte) 8, (byte) 0,
		    (byte) 2);
	}
	drawOutlinedText2(graphics, ((BattleUnit) character)
		.name, 240 / 2, innerY - 13, 0x006F3400,
		0x00FEE4A4, 3);
	for (int i = 0; i < iconIds.length; i++) {
	    if (iconIds[i] >= 0) {
		int srcY = frameHeight * iconIds[i];
		painter.drawImageClipped(image, 0, srcY, frameWidth,
			frameHeight, GameCanvas.flagsToBits(false, false), iconX, innerY
			+ i * rowHeight, 0);
	    }
	    // Zero values are drawn in digit style 0 and all other values in style 1.
	    if (info[i].equals("+0") || info[i].equals("0")) {
		drawDigitString(graphics, 0, 2, encodeGlyphs(info[i]),
			textX, innerY + i * rowHeight + 2, 0);
	    } else {
		drawDigitString(graphics, 1, 2, encodeGlyphs(info[i]),
			textX, innerY + i * rowHeight + 2, 0);
	    }
	}
	painter.flushFrame();
	return getAchievements(false);
    }

}
