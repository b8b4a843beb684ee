import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    public static int title;
    public static int colorRed;
    public static int colorGreen;
    public static int bgTile;
    public static int buttonImage;
    public static int iconImage;
    public static long elapsedTime;
    public static GameCanvas painter;

    public static final int screenWidth;
    public static final int panelX;

    private static final int[][] layoutTable;
    private static final int[][] colorTable;
    private static Sprite[] painter2;
    private static byte[] actions;
    private static Image backgroundImage;
    private static Image backgroundImage2;
    private static Image textColor;
    private static Image decorImage;
    private static Image[] frameImages;

    private static int[] cachedScrollIndex;
    private static int animationPhase;
    private static int cellY;

    private static void drawDialog(final Graphics graphics, final String text,
	    final boolean centered) {
	final int frame = 2;
	final int boxW = layoutTable[frame][2];
	final int boxH = layoutTable[frame][3];
	final int boxX = layoutTable[frame][0];
	final int boxY = layoutTable[frame][1];
	final int lineSpacing = 22;
	drawFrame(graphics, (byte) frame);
	drawFrameWithColors(graphics, (byte) frame, (byte) 0, (byte) 1);
	// A null text draws only the frame.
	if (text != null) {
	    graphics.setColor(15060319);
	    final String[] lines = GameHelper.splitText(text, '|', boxW - 25);
	    for (int i = 0; i < lines.length; ++i) {
		if (centered) {
		    painter.drawAlignedString(graphics, lines[i], boxX
			    + boxW / 2, boxY + 11 + 9 + i * lineSpacing, 3);
		} else {
		    painter.drawAlignedString(graphics, lines[i], boxX + 10,
			    boxY + 11 + 9 + i * lineSpacing, 6);
		}
	    }
	}
    }

    public static boolean drawHintBar(final Graphics graphics,
	    final String text) {
	drawBackground(graphics, true);
	drawDialog(graphics, text, false);
	painter.flushBuffer();
	return getAchievements(false);
    }

    public static void showChoiceDialog(final Graphics graphics,
	    final String label, final String options) {
	final int maxVisible = 4;
	final int maxWidth = 160;
	final int rowHeight = 24;
	final String[] lines = GameHelper.splitText(options, '|', maxWidth);
	// With no lines, nothing is drawn and no keys are read.
	if (lines.length <= 0) {
	    return;
	}
	final int visible = Math.min(maxVisible, lines.length);
	final int boxH = visible * rowHeight + 20 + 40;
	final int boxW = maxWidth;
	final int boxX = 40;
	// The box is centred in a 320-pixel-high screen. It is sized for at most 4 rows plus 60 pixels
	// of header and padding; for example, 4 rows give 156, so boxY is 82.
	final int boxY = (320 - boxH) >> 1;
	int top = 0;
	// fire or the right soft key closes the dialog
	for (int active = 1; active != 0;) {
	    GameCanvas.updateKeyEdges();
	    if (GameCanvas.isKeyRepeated(1)) {
		if (top > 0) {
		    --top;
		}
	    } else if (GameCanvas.isKeyRepeated(16)) {
		if (top + visible < lines.length) {
		    ++top;
		}
	    } else if (GameCanvas.isFireHeld()) {
		active = 0;
	    } else if (GameCanvas.isRightSoftHeld()) {
		active = 0;
	    }
	    GameCanvas.clearReleasedKeys();
	    drawLayeredBorder(graphics, boxX, boxY, boxW, boxH,
		    colorTable[6], true);
	    if (label != null && label.length() > 0) {
		drawOutlinedText2(graphics, label, boxW / 2 + boxX,
			boxY + 10, 11567673, 16704676, 17);
	    }
	    graphics.setColor(16686112);
	    for (int row = 0; row < visible; ++row) {
		painter.drawAlignedString(graphics, lines[top + row], boxW
			/ 2 + boxX, boxY + rowHeight * row + 20 + 24, 3);
	    }
	    // Bit 1 is always set here. Bit 2 means more lines above and bit 4 means more lines below.
	    byte arrows = 1;
	    if (top > 0) {
		arrows |= 2;
	    }
	    if (top + visible < lines.length) {
		arrows |= 4;
	    }
	    drawArrows(graphics, boxX, boxY + rowHeight, maxWidth, boxH
		    - 40, arrows, 0);
	    refreshScreen();
	}
	painter.resetButtonLayout();
    }

    public static int chooseItem(final Graphics graphics,
	    final int startIndex, final String title, final String[] items,
	    final boolean cancellable) {
	final boolean useTitle = title != null && title.length() > 0;
	final int maxVisible = 5;
	final int hlineH = 24;
	// An empty items array gives 0 visible rows; fire then returns startIndex unchanged.
	final int visible = Math.min(maxVisible, items.length);
	final int frameH = visible * hlineH;
	final int titleY = layoutTable[9][1] + layoutTable[9][3] / 2;
	final int frameIdx = 16;
	final int frameW = layoutTable[frameIdx][2];
	final int frameH2 = layoutTable[frameIdx][3];
	final int frameX = layoutTable[frameIdx][0];
	final int frameY = layoutTable[frameIdx][1];
	final int dy = (frameH2 - frameH) / 2;
	final int lineY = frameY + dy + 12;
	int selected = startIndex;
	int topIndex = 0;
	int animTimer = 0;
	drawBackground(graphics, false);
	drawFrameWithColors(graphics, (byte) frameIdx, (byte) 0,
		(byte) (cancellable ? 1 : 4));
	// The selection stays in 0..items.length-1, and topIndex follows so that selected is always
	// within the visible window of up to 5 rows.
	for (boolean active = true; active;) {
	    GameCanvas.updateKeyEdges();
	    if (GameCanvas.isKeyRepeated(1)) {
		if (selected > 0) {
		    --selected;
		    if (selected < topIndex) {
			--topIndex;
		    }
		}
	    } else if (GameCanvas.isKeyRepeated(16)) {
		if (selected < items.length - 1) {
		    ++selected;
		    if (selected > topIndex + visible - 1) {
			++topIndex;
		    }
		}
	    } else if (GameCanvas.isFireHeld()) {
		active = false;
	    } else if (cancellable && GameCanvas.isRightSoftHeld()) {
		return -1;
	    }
	    GameCanvas.clearReleasedKeys();
	    drawFrame(graphics, (byte) frameIdx);
	    byte arrows = 0;
	    if (topIndex > 0) {
		arrows |= 2;
	    }
	    if (topIndex + visible < items.length) {
		arrows |= 4;
	    }
	    drawArrows(graphics, frameX, frameY + 4, frameW, frameH2 - 8,
		    arrows, animTimer++);
	    drawItemList(graphics, items, selected, topIndex, frameX + frameW
		    / 2, lineY, hlineH, visible, 7287808, 16704676, 16686112,
		    16686112, 3);
	    if (useTitle) {
		drawFrame(graphics, (byte) 9);
		drawOutlinedText2(graphics, title, frameX + frameW / 2, titleY,
			7287808, 16704676, 3);
	    }
	    refreshScreen();
	}
	return selected;
    }

    public static void showMessage(final Graphics graphics,
	    final String text, final int timeout, final int direction) {
	if (!GameHelper.initialized && text != null && text.length() != 0) {
	    // short timeouts mean "wait for a key"
	    final int msgTimeout = timeout >= 20 ? timeout : -1;
	    final int bgPad = 8;
	    final int bgW = screenWidth;
	    final int bgH = 27;
	    final int bgX = (240 - bgW) >> 1;
	    final int maxSteps = 4;
	    final int bgY = 117;
	    painter.setButtonLayout(bgX, bgY, bgW, bgH, bgW / 2, bgH);
	    final String msg = text;
	    final int margin = 10;
	    final String[] lines = GameHelper.splitText(msg, '|', bgW - margin
		    * 2);
	    final int lineIdx = 0;
	    // grow-in animation of the message box
	    for (int i = 2; i < maxSteps; ++i) {
		final int sw = bgW / maxSteps * i;
		final int sh = bgH / maxSteps * i;
		final int sx = (240 - sw) / 2;
		final int sy = (320 - sh) * 2 / 5;
		drawGradientRect(graphics, sx, sy, sw, sh, false, 12876, 12876);
		drawCornerFrame(graphics, sx, sy, sw, sh, (byte) 1, (byte) 1,
			(byte) 0);
		refreshScreen();
	    }
	    // lineIdx is always 0, so each pass draws lines[j] over the same box, and each line waits
	    // on its own.
	    for (int j = 0; j < lines.length; ++j) {
		drawGradientRect(graphics, bgX, bgY, bgW, bgH, false, 12876,
			12876);
		graphics.setColor(16238935);
		painter.drawAlignedString(graphics, lines[lineIdx + j], bgX
			+ bgW / 2, bgY + (bgH >> 1), 3);
		drawCornerFrame(graphics, bgX, bgY, bgW, bgH, (byte) 1,
			(byte) 1, (byte) 0);
		painter.flushBuffer();
		int wait = 0;
		// A timeout under 20 becomes -1, so this loop runs until a key in mask 12544 is pressed;
		// otherwise it runs at most msgTimeout frames.
		while (wait++ < msgTimeout || msgTimeout < 0) {
		    // keys are only read after a few frames when a timeout is set
		    if (msgTimeout <= 0 || wait > 8) {
			GameCanvas.updateKeyEdges();
			if (GameCanvas.isKeyDown(12544)) {
			    break;
			}
			GameCanvas.clearReleasedKeys();
		    }
		    GameMain.limitFrameRate();
		}
	    }
	    painter.restoreButtonLayout();
	} else {
	    System.err.println("showMessage: " + text);
	}
    }

    public static void showDialog(final Graphics graphics,
	    final String caption, final String text, final int timeout) {
	if (!GameHelper.initialized && text != null && text.length() != 0) {
	    final int bgX = layoutTable[13][0];
	    final int bgY = layoutTable[13][1];
	    final int bgH = layoutTable[13][3];
	    final int bgW = layoutTable[13][2];
	    painter.setButtonLayout(bgX, bgY, bgW, bgH, bgW / 2, bgH);
	    // The page wait is timeout * 80 ms-style units kept in the shared iconImage field, so any
	    // later read of iconImage sees this value.
	    iconImage = timeout * 80;
	    drawFrame(graphics, (byte) 13);
	    drawCaption(graphics, caption);
	    final int margin = 3;
	    final int padding = 4;
	    final int charW = GameCanvas.charWidth;
	    final int lineH = GameCanvas.textHeight;
	    final int offsetY = (bgH - 6) / 2 - lineH;
	    int curX = bgX + margin + padding;
	    int curY = bgY + margin + offsetY;
	    int skipAnim = 0;
	    for (int i = 0; i < text.length(); ++i) {
		GameCanvas.updateKeyEdges();
		if (GameCanvas.isKeyDown(12544)) {
		    skipAnim = 1;
		}
		GameCanvas.clearReleasedKeys();
		// A nonzero return is the length of a markup run starting at i. The loop adds skipCount -
		// 1 and the for-step adds one more, so i lands just past the run.
		final int skipCount = parseMarkup(text, 0, charW, lineH, i);
		if (skipCount != 0) {
		    i += skipCount - 1;
		} else {
		    // This compares against bgW - margin, not bgX + bgW - margin, so the wrap point only
		    // matches the box edge when bgX is 0.
		    if (curX + charW > bgW - margin) {
			curX = bgX + margin + padding;
			curY += lineH + 2;
		    }
		    // page full: wait, then start a new page
		    if (curY + lineH > bgY + bgH - margin) {
			skipAnim = 0;
			painter.flushBuffer();
			GameMain.waitForKeyOrTime(iconImage, 12544);
			drawFrame(graphics, (byte) 13);
			curX = bgX + margin + padding;
			curY = bgY + margin + offsetY;
		    }
		    if (skipAnim != 0) {
			graphics.setColor(colorGreen);
			painter.drawAlignedChar(graphics, text.charAt(i), curX,
				curY, 0);
		    } else {
			// Each character is revealed in three steps by widening the clip: a third, a half, and
			// then the full cell of (charW+2) x (lineH+2).
			for (int frame = 3; frame > 0; --frame) {
			    GameCanvas.saveAndSetClip(graphics, curX, curY,
				    (charW + 2) / frame, (lineH + 2) / frame);
			    graphics.setColor(colorGreen);
			    painter.drawAlignedChar(graphics, text.charAt(i),
				    curX, curY, 0);
			    GameCanvas.restoreClip(graphics);
			    painter.flushBuffer();
			}
			GameMain.limitFrameRate();
		    }
		    curX += charW + 2;
		}
	    }
	    painter.flushBuffer();
	    GameMain.waitForKeyOrTime(iconImage, 12544);
	    painter.restoreButtonLayout();
	} else {
	    System.out.println("showDialog " + caption + "@" + text);
	}
    }

    private static void drawCaption(final Graphics graphics,
	    final String caption) {
	if (caption == null || caption.length() <= 0) {
	    return;
	}
	final int bgX = layoutTable[14][0];
	final int bgY = layoutTable[14][1];
	final int bgW = layoutTable[14][2];
	final int bgH = layoutTable[14][3];
	drawFrame(graphics, (byte) 14);
	drawOutlinedText(graphics, caption, bgX + bgW / 2, bgY + bgH / 2,
		16238935, 16238935, 3);
    }

    public static void drawSprite(final Graphics graphics, final int idx,
	    final int frame, final int x, final int y) {
	// Only indices 0 to 2 have sprite names; larger ones draw nothing. Negative indices are not
	// guarded.
	if (idx >= 3) {
	    return;
	}
	if (MenuScreen.painter2 == null || MenuScreen.painter2.length == 0) {
	    MenuScreen.painter2 = new Sprite[3];
	}
	// A sprite is rebuilt when its slot is empty or its looping part is null, so a sprite that
	// failed to load is tried again on each call.
	if (MenuScreen.painter2[idx] == null
		|| MenuScreen.painter2[idx].looping == null) {
	    final String[] names = { "a_t1", "a_t2", "a_t3" };
	    MenuScreen.painter2[idx] = new Sprite(names[idx], 0, true);
	}
	MenuScreen.painter2[idx].looping.draw(graphics, x, y, false, false,
		frame);
    }

    public static void drawScrollingText(final Scene scene,
	    final Graphics graphics, final String text, final int color,
	    final int dir, int startX, int startY, final int totalW,
	    final int totalH, final int charW, final int charH) {
	if (GameHelper.initialized || text == null) {
	    return;
	}
	// bgTile and buttonImage hold the room left in the current row and column of the text area.
	// They are static, so nested or concurrent calls would share them.
	MenuScreen.bgTile = totalW;
	MenuScreen.buttonImage = totalH;
	final int fromX = startX;
	final int fromY = startY;
	final int pos = 0;
	// vertical text starts in the rightmost column
	if (dir == 1) {
	    startX += totalW - charW;
	}
	final int rampSize = 5;
	final int boostSpeed = 0;
	final int colorA = 1035179;
	final int colorB = 12115;
	// Each ramp has 5 steps toward its colour; ramp2 is used as the first colour and ramp1 as the
	// second colour of each fade frame.
	final int[] ramp1 = cachedBlendRamp(rampSize, boostSpeed, colorA);
	final int[] ramp2 = cachedBlendRamp(rampSize, boostSpeed, colorB);
	boolean fastForward = false;
	for (int i = 0; i < text.length(); ++i) {
	    final int skipCount = parseMarkup(text, dir, charW, charH, i);
	    if (skipCount != 0) {
		i += skipCount - 1;
	    } else {
		if (dir == 0) {
		    // Horizontal mode: when the row is out of room, move down one line. When the area is
		    // out of lines, wait for input and restart at the top-left.
		    if (MenuScreen.bgTile < charW) {
			MenuScreen.buttonImage -= charH;
			MenuScreen.bgTile = totalW;
			startX = fromX;
			startY += charH;
		    }
		    if (MenuScreen.buttonImage < charH) {
			fastForward = false;
			painter.flushBuffer();
			GameMain.waitForInput();
			GameMain.currentStage.reset();
			MenuScreen.buttonImage = totalH;
			MenuScreen.bgTile = totalW;
			startX = fromX;
			startY = fromY;
		    }
		} else {
		    // Vertical mode: when the column is out of room, move one column left. When no column
		    // is left, wait and restart at the rightmost column.
		    if (MenuScreen.buttonImage < charH) {
			MenuScreen.bgTile -= charW;
			MenuScreen.buttonImage = totalH;
			startY = fromY;
			startX -= charW;
		    }
		    if (MenuScreen.bgTile < charW) {
			fastForward = false;
			painter.flushBuffer();
			GameMain.waitForInput();
			GameMain.currentStage.reset();
			MenuScreen.buttonImage = totalH;
			MenuScreen.bgTile = totalW;
			startX = fromX + totalW - charW;
			startY = fromY;
		    }
		}
		// Once fire skips one fade, later characters are drawn straight until the next page break
		// clears fastForward.
		if (!fastForward) {
		    // fade the character in; fire skips the fading
		    for (int j = 0; j < ramp1.length; ++j) {
			drawOutlinedText2(graphics, text.substring(i, i + 1),
				startX, startY, ramp2[j], ramp1[j], pos);
			GameCanvas.updateKeyEdges();
			if (GameCanvas.isFireHeld()) {
			    fastForward = true;
			    break;
			}
			GameCanvas.clearReleasedKeys();
			painter.flushBuffer();
		    }
		    drawOutlinedText2(graphics, text.substring(i, i + 1),
			    startX, startY, colorB, colorA, pos);
		    refreshScreen();
		} else {
		    drawOutlinedText2(graphics, text.substring(i, i + 1),
			    startX, startY, colorB, colorA, pos);
		}
		if (dir == 0) {
		    startX += charW;
		    MenuScreen.bgTile -= charW;
		} else {
		    startY += charH;
		    MenuScreen.buttonImage -= charH;
		}
	    }
	}
	drawEndButton(graphics);
	painter.flushBuffer();
	GameMain.waitForInput();
    }

    public static void showPagedText(final Graphics graphics,
	    final String text, final boolean centered) {
	graphics.setFont(GameCanvas.smallFont);
	final String[] lines = GameHelper.splitText(text, '|', 215);
	// The number of rows that fit is 310 divided by the font line height, with the remainder left
	// unused.
	final int visible = 310 / GameCanvas.lineHeight;
	int top = 0;
	boolean done = false;
	while (!done) {
	    GameCanvas.updateKeyEdges();
	    drawFrame(graphics, (byte) 15);
	    drawFrameWithColors(graphics, (byte) 15, (byte) 4, (byte) 2);
	    graphics.setColor(16765952);
	    for (int row = 0; row < visible && top + row < lines.length; ++row) {
		if (centered) {
		    painter.drawAlignedString(graphics, lines[top + row],
			    120, 10 + row * GameCanvas.lineHeight, 1);
		} else {
		    painter.drawAlignedString(graphics, lines[top + row],
			    10, 10 + row * GameCanvas.lineHeight, 0);
		}
	    }

	    // Up is checked apart from the other keys, so up and down in the same frame both apply.
	    // The right soft key only ends the view when down is not repeated.
	    if (GameCanvas.isKeyRepeated(1) && top > 0) {
		--top;
	    }
	    if (GameCanvas.isKeyRepeated(16)) {
		if (top + visible < lines.length) {
		    ++top;
		}
	    } else if (GameCanvas.isRightSoftHeld()) {
		done = true;
	    }
	    GameCanvas.clearReleasedKeys();
	    refreshScreen();
	}
    }

    public static void getEpilogue() {
	// The fourth menu entry depends on this check: action 6 when it is true, 3 otherwise. The menu
	// in pickItemGroup is sized from this array, so this must run first.
	if (GameHelper.buildCrcTable2()) {
	    MenuScreen.actions = new byte[] { 0, 1, 2, 6, 5 };
	} else {
	    MenuScreen.actions = new byte[] { 0, 1, 2, 3, 5 };
	}
	MenuScreen.cachedScrollIndex = new int[] { 1, 2, 3, 4, 5, 6 };
    }

    public static boolean confirmSendMessage(final Graphics graphics,
	    final int i) {
	final StringBuffer msg = new StringBuffer();
	msg.append(GameHelper.rewardDescriptions[i]);
	// Only reward 0 has the current rank added to its description.
	if (i == 0) {
	    msg.append("(\u5f53\u524d\u4e3a" + GameMain.rank + "\u500d)\uff0c");
	}
	msg.append(GameHelper.getInfoText((byte) 2));
	boolean ok = false;
	// The cheat is applied only after the user confirms and the purchase succeeds. In every case
	// the stage is reset and the buffer flushed before returning.
	if (showConfirm(graphics, msg.toString(), true)) {
	    if (GameHelper.purchaseItem(i)) {
		GameMain.applyCheat(i);
		showMessage(graphics, GameHelper.purchaseResultTexts[i], -1, 2);
		ok = true;
	    } else {
		showMessage(graphics, "\u4fe1\u606f\u53d1\u9001\u5931\u8d25", -1,
			2);
	    }
	}
	GameMain.currentStage.reset();
	painter.flushBuffer();
	return ok;
    }

    public static void pickItemGroup(final Graphics graphics) {
	GameHelper.playMusic(0, true);
	int sel = 0;
	int animTick = 0;
	boolean quit = false;
	final int frameCount = 3;
	// All images are loaded together on first use, guarded only by frameImages, so they are only
	// reloaded if frameImages is cleared.
	if (MenuScreen.frameImages == null) {
	    MenuScreen.frameImages = new Image[frameCount];
	    for (int i = 0; i < frameCount; ++i) {
		MenuScreen.frameImages[i] = GameMain.loadBattleImage("/c_f"
			+ (i + 1) + ".png");
	    }
	    MenuScreen.backgroundImage = GameMain
		    .loadBattleImage("/c_wenzi.png");
	    MenuScreen.textColor = GameMain.loadBattleImage("/c_biaoti.png");
	    MenuScreen.backgroundImage2 = GameMain
		    .loadBattleImage("/c_xuanze.png");
	    MenuScreen.decorImage = GameMain.loadBattleImage("/c_zhuangshi.png");
	}
	final int frameH = MenuScreen.frameImages[0].getHeight();
	final int[][] targetXs = {
		{ -frameH, frameH / 4, frameH / 2, frameH * 3 / 4, frameH },
		{ 0, frameH * 7 / 4, frameH * 3 / 2, frameH * 5 / 4, frameH },
		{ -frameH, frameH / 3, frameH / 2, frameH * 3 / 4, frameH } };
	animateScroll(graphics, targetXs, true);
	final Image textImg = MenuScreen.backgroundImage;
	final int cellW = textImg.getWidth();
	// The text image is a vertical strip of 8 equal cells, one per entry. It is placed 10 pixels
	// above the bottom of the 320-pixel screen.
	final int cellH = textImg.getHeight() / 8;
	final int originX = (240 - MenuScreen.backgroundImage.getWidth()) / 2;
	final int originY = 320 - cellH - 10;
	while (!quit) {
	    GameCanvas.updateKeyEdges();
	    if (GameCanvas.isFireHeld()) {
		drawPulse(graphics, frameCount, cellW, cellH, originX, originY,
			sel);
		animateScroll(graphics, targetXs, false);
		quit = handleAction(graphics, sel);
		// After choices 2 and 3 the scroll-in animation is played again. For other choices the
		// loop goes on at once, and quit decides whether it ends.
		if (sel != 2 && sel != 3) {
		    continue;
		}
		animateScroll(graphics, targetXs, true);
	    } else {
		// Left/right wrap around: from the first entry left goes to the last one, and from the
		// last one right goes back to the first.
		if (GameCanvas.isKeyRepeated(65)) {
		    drawPulse(graphics, frameCount, cellW, cellH, originX,
			    originY, sel);
		    if (sel <= 0) {
			sel = MenuScreen.actions.length - 1;
		    } else {
			--sel;
		    }
		} else if (GameCanvas.isKeyRepeated(20)) {
		    drawPulse(graphics, frameCount, cellW, cellH, originX,
			    originY, sel);
		    if (sel >= MenuScreen.actions.length - 1) {
			sel = 0;
		    } else {
			++sel;
		    }
		}
		GameCanvas.clearReleasedKeys();
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		drawBanner(graphics, frameCount, cellW, cellH, originX, originY,
			sel, animTick);
		refreshScreen();
	    }
	}
	GameMain.setMode(0);
	GameMain.idleHook(2);
    }

    private static void drawPulse(final Graphics graphics, final int frameCount,
	    final int cellW, final int cellH, final int originX,
	    final int originY, final int sel) {
	// The banner cycles through frames 0-1-2-1-0 as press feedback before the selection changes or
	// is acted on.
	final int[] pattern = { 0, 1, 2, 1, 0 };
	for (int i = 0; i < pattern.length; ++i) {
	    drawBanner(graphics, frameCount, cellW, cellH, originX, originY,
		    sel, pattern[i]);
	    refreshScreen();
	}
    }

    static {
	MenuScreen.title = 15654848;
	MenuScreen.colorRed = 16711680;
	MenuScreen.colorGreen = 1100972;
	MenuScreen.bgTile = 0;
	MenuScreen.buttonImage = 0;
	MenuScreen.iconImage = 10000;
	MenuScreen.elapsedTime = 0L;
	MenuScreen.painter = GameMain.currentScene;
	// The message width is capped at 176 on a 240-wide screen, so panelX is 32.
	screenWidth = Math.min(176, 240);
	panelX = (240 - screenWidth) / 2;

	colorTable = (new int[][] {
		{},
		{ 12876, 3080161, 12876 },
		{ 2759708, 3080161, 12876, 628154 },
		{ 2759708, 3080161, 12876, 12372 },
		{ 0 },
		{ 15944960 },
		{ 2759708, 3080161, 12876, 12372 },
		{ 12876, 3080161, 12876, 11914447 },
		{ 12876, 3080161, 610917 } });
    }
}
