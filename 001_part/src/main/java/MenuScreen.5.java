import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    private static String title;
    private static byte[] painter;
    private static Sprite[] colorTable;
    private static Image colorRed;
    private static Sprite layoutTable;
    private static Image colorGreen;
    private static Sprite roleSprite;
    private static Image colorWhite;
    private static Image iconImage;
    public static int textColor = 0x10CCAC;
    public static int dialogDelay = 10000;
    public static GameCanvas painter2 = GameMain.canvas;
    /**
     * This gives 176, so panelX is (240 - 176) / 2 = 32.
     */
    public static final int screenWidth = Math.min(176, 240);
    public static final int panelX = (240 - screenWidth) / 2;
    private static final int backgroundImage[][];
    private static final int layout[][];
    private static int menuIds[];
    private static final String menuLabels2[];
    private static int animationPhase;
    private static int activeTab;

    private static void drawEquipMenu(Graphics graphics, Character lb) {
        Image u_word = GameMain.loadBattleImage("/u_word.png");
        String tabTitles[] = {
            "\u5C5E\u6027", "\u88C5\u5907", "\u6280\u80FD"
        };
        int tabCount = tabTitles.length;
        // Equipment and skill descriptions are wrapped to 30 pixels less than the width of layout
        // frame 3.
        int textWidth = layout[3][2] - 30;
        int tab_idx = 0;
        // Moved by up/down on the first tab, not read anywhere else
        int statsPage = 0;
        int equipOffset = 0;
        int equipIndex = 0;
        byte equipTypes[] = {
            0, 3, 4, 5
        };
        String equipTitles[] = new String[equipTypes.length];
        String equipLines[][] = new String[equipTypes.length][];
        for (int idx = 0; idx < equipTypes.length; idx++) {
            UnitInfo unitinfo = lb.getEquipped(idx);
            if (unitinfo != null) {
                equipTitles[idx] = unitinfo.name;
                equipLines[idx] = GameHelper.splitText(unitinfo.label, '|', textWidth);
            } else {
                equipTitles[idx] = "\u65E0\u88C5\u5907";
                equipLines[idx] = (new String[]{
                    "\u6CA1\u6709\u6B64\u88C5\u5907"
                });
            }
        }

        int skillIndex = 0;
        int skillOffset = 0;
        byte skillTypes[] = new byte[lb.skillIds.length];
        String skillTitles[] = new String[lb.skillIds.length];
        String skillLines[][] = new String[lb.skillIds.length][];
        // Every skill id is looked up in table 2 and must give a record, because its name and
        // label are read straight away.
        for (int idx = 0; idx < skillTypes.length; idx++) {
            UnitInfo unitinfo = DataTables.selectRecord(2, lb.skillIds[idx]);
            skillTypes[idx] = iconFor(2, unitinfo);
            skillTitles[idx] = unitinfo.name;
            skillLines[idx] = GameHelper.splitText(unitinfo.label, '|', textWidth);
        }

        int frameCounter = 0;
        boolean exitMenu = false;
        do {
            if (exitMenu) {
                break;
            }
            painter2.updateKeyEdges();
            if (painter2.isKeyRepeated(64)) {
                frameCounter = 0;
                if (tab_idx > 0) {
                    tab_idx--;
                }
            } else if (painter2.isKeyRepeated(4)) {
                frameCounter = 0;
                if (tab_idx < tabCount - 1) {
                    tab_idx++;
                }
            } else if (painter2.isKeyRepeated(1)) {
                frameCounter = 0;
                if (tab_idx == 0) {
                    if (statsPage > 0) {
                        statsPage--;
                    }
                } else if (tab_idx == 1) {
                    if (equipOffset > 0) {
                        equipOffset--;
                        // The list shows four rows starting at the Index value; moving the cursor
                        // above the first visible row scrolls the window up by one so the cursor
                        // stays visible.
                        if (equipOffset < equipIndex) {
                            equipIndex--;
                        }
                    }
                } else if (tab_idx == 2) {
                    if (skillOffset > 0) {
                        skillOffset--;
                        if (skillOffset < skillIndex) {
                            skillIndex--;
                        }
                    }
                }
            } else if (painter2.isKeyRepeated(16)) {
                frameCounter = 0;
                if (tab_idx == 0) {
                    if (statsPage < 4) {
                        statsPage++;
                    }
                } else if (tab_idx == 1) {
                    if (equipOffset < equipTitles.length - 1) {
                        equipOffset++;
                        // Scroll down once the cursor reaches the fifth row of the window. For
                        // example, with Index 0 and Offset moving to 4, Index becomes 1, so rows 1
                        // to 4 are shown.
                        if (equipOffset >= equipIndex + 4) {
                            equipIndex++;
                        }
                    }
                } else if (tab_idx == 2 && skillOffset < skillTitles.length - 1) {
                    skillOffset++;
                    if (skillOffset >= skillIndex + 4) {
                        skillIndex++;
                    }
                }
            } else if (painter2.isFireHeld()) {
                if (tab_idx == 1) {
                    // The action menu may replace or remove the item in this slot, so its cached
                    // title and text lines are rebuilt from the character afterwards.
                    showEquipActions(graphics, lb, equipOffset);
                    UnitInfo unitinfo = lb.getEquipped(equipOffset);
                    if (unitinfo != null) {
                        equipTitles[equipOffset] = unitinfo.name;
                        equipLines[equipOffset] = GameHelper.splitText(unitinfo.label, '|', textWidth);
                    } else {
                        equipTitles[equipOffset] = "\u65E0\u88C5\u5907";
                        equipLines[equipOffset] = (new String[]{
                            "\u6ca1\u6709\u6b64\u88c5\u5907"
                        });
                    }
                    // This skips clearReleasedKeys and the redraw for this pass; the next pass
                    // reads the keys again and redraws the screen.
                    continue;
                }
            } else if (painter2.isRightSoftHeld()) {
                exitMenu = true;
            }
            painter2.clearReleasedKeys();
            frameCounter++;
            drawBackground(graphics, false);
            drawFrame(graphics, (byte) 4);
            // The second colour argument changes on the equipment tab only.
            drawFrameWithColors(graphics, (byte) 0, (byte) (tab_idx != 1 ? 4 : ((byte) 0)), (byte) 2);
            drawTabBar(graphics, tabTitles, tab_idx, (byte) 5);
            drawFrame(graphics, (byte) 3);
            switch (tab_idx) {
                case 0:
                    drawHeroStats(graphics, u_word, lb);
                    // The achievements text is wrapped to the panel width less 20 pixels, which is
                    // 156.
                    drawItemTile(graphics, frameCounter, GameHelper.splitText(getAchievements(false), '|', screenWidth - 20), (byte) 3, 0xFEE4A4, 0xFEE4A4);
                    break;

                case 1:
                    drawEquipList(graphics, equipTypes, equipTitles, equipLines, frameCounter, equipIndex, equipOffset);
                    break;

                case 2:
                    drawEquipList(graphics, skillTypes, skillTitles, skillLines, frameCounter, skillIndex, skillOffset);
                    break;
            }
            refreshScreen();
        } while (true);
    }

    private static void showEquipActions(Graphics graphics, Character lb, int idx) {
        String tabTitles[] = {
            "\u66FF\u6362\u88C5\u5907", "\u5378\u6389\u88C5\u5907", "\u8FD4\u56DE\u5217\u8868"
        };
        boolean exitMenu = false;
        do {
            if (exitMenu) {
                break;
            }
            drawBackground(graphics, false);
            int selection = chooseItem(graphics, 0, "\u9009\u62e9\u64cd\u4f5c", tabTitles, true);
            switch (selection) {
                case -1:
                case 2:
                    exitMenu = true;
                    break;

                case 0:
                    if (pickEquipment(graphics, lb, idx) != null) {
                        exitMenu = true;
                    }
                    break;

                case 1:
                    lb.equipSlot(idx, null);
                    exitMenu = true;
                    break;
            }
        } while (true);
    }

    public static void drawSelectionMenu(Graphics graphics, Scene lh) {
        int menuHeight = 220;
        int menuY0 = 50;
        int itemHeight = 24;
        // Centres the item rows in the 220-pixel area that starts at y 50. For example, 3 items
        // give 50 + (220 - 72) / 2 = 124.
        int menuY = menuY0 + (menuHeight - itemHeight * menuIds.length) / 2;

        int sel_idx = 0;
        boolean exitMenu = false;
        do {
            if (exitMenu) {
                break;
            }
            painter2.updateKeyEdges();
            if (painter2.isKeyRepeated(1)) {
                sel_idx--;
                if (sel_idx < 0) {
                    // Moving up from the first item wraps to the last one.
                    sel_idx = menuIds.length - 1;
                }
            } else if (painter2.isKeyRepeated(16)) {
                sel_idx++;
                // Moving down from the last item wraps to the first one.
                sel_idx %= menuIds.length;
            } else if (painter2.isRightSoftHeld()) {
                exitMenu = true;
            } else if (painter2.isFireHeld()) {
                if (drawParticles(graphics, menuIds[sel_idx])) {
                    exitMenu = true;
                }
            }
            painter2.clearReleasedKeys();
            drawBackground(graphics, true);
            graphics.setColor(0x0981A1);
            graphics.fillRect(panelX + 3, 80, screenWidth - 6, 160);
            for (int row = 0; row < menuIds.length; row++) {
                int borderColor = (row == sel_idx) ? 0x703400 : 0x2E1201;
                int textColor2 = (row == sel_idx) ? 0xFE9B1A : 0x2E1201;
                if (row == sel_idx) {
                    drawOutlinedText2(graphics, menuLabels2[menuIds[row]], 120, menuY + row * itemHeight + itemHeight / 2, borderColor, textColor2, 3);

                } else {
                    drawOutlinedText(graphics, menuLabels2[menuIds[row]], 120, menuY + row * itemHeight + itemHeight / 2, borderColor, textColor2, 3);
                }
            }
            refreshScreen();
        } while (true);
        // releaseUnits runs on every exit from the menu loop.
        releaseUnits();
    }

    private static void drawHintBar(Graphics graphics, String s) {
        if (s == null || s.length() <= 0) {
            return;
        } else {
            int menuX = layout[14][0];
            int menuY = layout[14][1];
            int menuHeight = layout[14][3];
            int menuWidth = layout[14][2];
            drawFrame(graphics, (byte) 14);
            drawOutlinedText(graphics, s, menuX + menuWidth / 2, menuY + menuHeight / 2, 0xF7C957, 0xF7C957, 3);
            return;
        }
    }

    public static void showMessage(Graphics graphics, String s, int v, int c) {
        if (!GameHelper.imageDataSize && s != null && s.length() != 0) {
            // Any delay under 20 frames is turned into -1, which means the message waits for a key
            // with no timeout.
            if (v < 20) {
                v = -1;
            }
            int oo = screenWidth;
            int x = (240 - oo) / 2;

            int y = 117;
            int height = 27;
            int width = oo;
            painter2.setButtonLayout(x, y, width, height, width / 2, height);

            String lines[] = GameHelper.splitText(s, '|', width - 20);
            // Grow the message box in two steps before showing the text
            for (int gc = 2; gc < 4; gc++) {
                // The box is drawn at 2/4 and then 3/4 of full size. For width 176 and height 27
                // this gives 88x12 and then 132x18, because integer division happens before the
                // multiply.
                int ww = width / 4 * gc;
                int hh = height / 4 * gc;
                int xx = (240 - ww) / 2;
                // The growing box sits two fifths of the way down the 320-pixel screen, not at the
                // centre.
                int yy = (320 - hh) * 2 / 5;
                drawGradientRect(graphics, xx, yy, ww, hh, false, 0x324c, 0x324c);
                drawCornerFrame(graphics, xx, yy, ww, hh, (byte) 1, (byte) 1, (byte) 0);
                refreshScreen();
            }

            for (int line = 0; line < lines.length; line++) {
                drawGradientRect(graphics, x, y, width, height, false, 0x324c, 0x324c);
                graphics.setColor(0xF7C957);
                painter2.drawAlignedString(graphics, lines[line], x + width / 2, y + height / 2, 3);
                drawCornerFrame(graphics, x, y, width, height, (byte) 1, (byte) 1, (byte) 0);
                painter2.flush();
                // Wait v frames, or until a key is pressed when v is negative; keys are ignored for the first 8 frames
                int cnt = 0;
                do {
                    // With a non-negative delay the wait ends after v frames. A negative delay
                    // never times out here.
                    if (cnt++ >= v && v >= 0) {
                        break;
                    }
                    // Keys are polled from the first frame when v is zero or less. With a positive
                    // delay they are polled only after 8 frames, so a held key does not skip the
                    // message at once.
                    if (v <= 0 || cnt > 8) {
                        painter2.updateKeyEdges();
                        if (painter2.isKeyDown(12544)) {
                            break;
                        }
                        painter2.clearReleasedKeys();
                    }
                    GameMain.limitFrameRate();
                } while (true);
            }

            painter2.restoreButtonLayout();
        } else {
            System.err.println("showMessage: " + s);
        }
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int border, int color, int anchor) {
        // A shadow is drawn one pixel right, one pixel down and one pixel diagonally. It is
        // skipped when it would be the same colour as the text.
        if (border != color) {
            g.setColor(border);
            GameMain.canvas.drawAlignedString(g, text, x + 1, y + 1, anchor);
            GameMain.canvas.drawAlignedString(g, text, x + 1, y, anchor);
            GameMain.canvas.drawAlignedString(g, text, x, y + 1, anchor);
        }
        g.setColor(color);
        GameMain.canvas.drawAlignedString(g, text, x, y, anchor);
    }

    public static void showTextFade(Graphics g, String s, int fadeInMs, boolean centeredHoriz, boolean isAchievement) {
        String[] lines = GameHelper.splitText(s, '|', 240);
        int lineHeight = 24;
        int TOTAL_FRAMES = 60;
        int FADE_FRAMES = 20;
        int cy = (320 - lines.length * lineHeight) / 2;
        int rgbs[] = cachedBlendRamp(FADE_FRAMES, 0, fadeInMs);

        for (int t = 0; t < TOTAL_FRAMES; t++) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Frames 0 to 19 fade in through the ramp, frames 20 to 39 hold the last ramp colour,
            // and frames 40 to 59 play the ramp backwards. For example, t = 59 uses rgbs[0].
            // Achievement text skips the fade-out and keeps the full colour to the end.
            g.setColor(t < FADE_FRAMES ? rgbs[t] : !isAchievement && t >= 2 * FADE_FRAMES ? rgbs[TOTAL_FRAMES - 1 - t] : rgbs[FADE_FRAMES - 1]);
            for (int i = 0; i < lines.length; i++) {
                if (centeredHoriz) {
                    painter2.drawAlignedString(g, lines[i], 240 / 2, cy + i * lineHeight, 3);
                } else {
                    // Left-aligned text starts at x 70, not at the screen centre.
                    painter2.drawAlignedString(g, lines[i], (240 - 100) / 2, cy + i * lineHeight, 6);
                }
            }
            refreshScreen();
        }

    }

    public static void showChoiceDialog(Graphics g, String title, String text) {
        // Text is wrapped to the 160-pixel content width. Empty text returns before any input loop
        // starts.
        int CONTENT_WIDTH = 160;
        int MAX_ROWS = 4;
        int itemHeight = 24;
        String lines[] = GameHelper.splitText(text, '|', CONTENT_WIDTH);
        if (lines.length <= 0) {
            return;
        } else {
            // At most four lines are visible. For example, four rows give a box height of 40 + 96
            // + 20 = 156.
            int maxRows = Math.min(MAX_ROWS, lines.length);
            int contentHeight = maxRows * itemHeight;
            int screenHeight = 40 + contentHeight + 20;

            int boxX = (240 - CONTENT_WIDTH) / 2;
            int boxY = (320 - screenHeight) / 2;

            int scroll = 0;

            boolean wantQuit = false;
            do {
                if (wantQuit) {
                    break;
                }
                painter2.updateKeyEdges();
                if (painter2.isKeyRepeated(1)) {
                    if (scroll > 0) {
                        scroll--;
                    }
                } else if (painter2.isKeyRepeated(16)) {
                    // Scrolling stops when the last line sits in the bottom row, which keeps
                    // lines[scroll + row] below in range.
                    if (scroll + maxRows < lines.length) {
                        scroll++;
                    }
                } else if (painter2.isFireHeld()) {
                    wantQuit = true;
                } else if (painter2.isRightSoftHeld()) {
                    wantQuit = true;
                }
                painter2.clearReleasedKeys();
                drawLayeredBorder(g, boxX, boxY, CONTENT_WIDTH, screenHeight, backgroundImage[6], true);
                if (title != null && title.length() > 0) {
                    drawOutlinedText2(g, title, 120, boxY + 10, 0xB08239, 0xFEE4A4, 17);
                }

                g.setColor(0xFE9C20);
                for (int row = 0; row < maxRows; row++) {
                    painter2.drawAlignedString(g, lines[scroll + row], 120, boxY + 40 + 4 + row * itemHeight, 3);
                }

                // Bit 1: frame, bit 2: more text above, bit 4: more text below
                byte arrows = 1;
                if (scroll > 0) {
                    arrows |= 2;
                }
                if (scroll + maxRows < lines.length) {
                    arrows |= 4;
                }
                drawArrows(g, boxX, boxY + 24, CONTENT_WIDTH, screenHeight - 40, arrows, 0);
                refreshScreen();
            } while (true);
            // The button layout is reset on exit whichever key closed the dialog.
            painter2.resetButtonLayout();
            return;
        }
    }

    public static void showDialog(Graphics g, String s, String content, int pauseAfter) {
        if (!GameHelper.imageDataSize && content != null && content.length() != 0) {
            int x = layout[13][0];
            int y = layout[13][1];
            int h = layout[13][3];
            int w = layout[13][2];

            painter2.setButtonLayout(x, y, w, h, w / 2, h);
            // The delay is pauseAfter times 80. For example, 50 gives 4000.
            dialogDelay = pauseAfter * 80;
            drawFrame(g, (byte) 13);
            drawHintBar(g, s);

            int cw = painter2.charWidth;
            int ch = painter2.textHeight;
            int TEXT_BORDER = 3;
            int PADDING = 4;
            int LINE_SPACING = 2;
            // Offsets the first line to about one text height above the vertical middle of the
            // inner area.
            int logicY = (h - 2 * TEXT_BORDER) / 2 - ch;
            int cx = x + TEXT_BORDER + PADDING;
            int cy = y + TEXT_BORDER + logicY;

            // Set once a key is pressed: the rest of the page is drawn without the typing effect
            boolean pressAnyToQuit = false;
            for (int i = 0; i < content.length(); i++) {
                painter2.updateKeyEdges();
                if (painter2.isKeyDown(12544)) {
                    pressAnyToQuit = true;
                }
                painter2.clearReleasedKeys();

                // A non-zero result is the length of an inline command starting at i. It is
                // skipped whole, and the loop's own increment makes up the final 1.
                int cmdLength = parseInlineCommand(content, 0, cw, ch, i);
                if (cmdLength != 0) {
                    i += cmdLength - 1;
                    continue;
                }

                if (cx + cw > w - TEXT_BORDER) {
                    cx = x + TEXT_BORDER + PADDING;
                    cy += ch + LINE_SPACING;
                }
                if (cy + ch > y + h - TEXT_BORDER) {
                    // A new page turns the typing effect back on, so a key press only speeds up
                    // the page it was pressed on.
                    pressAnyToQuit = false;
                    painter2.flush();
                    GameMain.waitForKeyOrTime(dialogDelay, 12544);
                    drawFrame(g, (byte) 13);
                    cx = x + TEXT_BORDER + PADDING;
                    cy = y + TEXT_BORDER + logicY;
                }
                if (pressAnyToQuit) {
                    g.setColor(textColor);
                    painter2.drawAlignedChar(g, content.charAt(i), cx, cy, 0);
                } else {
                    // Each character is revealed in three growing clip boxes, a third, then half,
                    // then the full cell, with a flush after each one.
                    for (int scale = 3; scale > 0; scale--) {
                        GameCanvas.setClip(g, cx, cy, (cw + LINE_SPACING) / scale, (ch + LINE_SPACING) / scale);
                        g.setColor(textColor);
                        painter2.drawAlignedChar(g, content.charAt(i), cx, cy, 0);
                        GameCanvas.resetClip(g);
                        painter2.flush();
                    }

                    GameMain.limitFrameRate();
                }
                cx += cw + LINE_SPACING;
            }

            painter2.flush();
            GameMain.waitForKeyOrTime((long) dialogDelay, 12544);
            painter2.restoreButtonLayout();
        } else {
            System.out.println("showDialog " + s + "@" + content);
        }
    }

    public static void showConfirm(Graphics g, String text, boolean isChoice) {
        int x = 10;
        int y = 10;
        int w = 215;
        int h = 310;
        g.setFont(GameCanvas.smallFont);
        String lines[] = GameHelper.splitText(text, '|', w);
        // The number of lines that fit in the 310-pixel panel at the small font's line height.
        int maxRowsPerPage = h / GameCanvas.lineHeight;

        int lineRow = 0;
        boolean wantQuit = false;
        do {
            if (wantQuit) {
                break;
            }
            painter2.updateKeyEdges();
            drawFrame(g, (byte) 15);
            drawFrameWithColors(g, (byte) 15, (byte) 4, (byte) 2);

            g.setColor(0xFFD400);
            int row;
            for (row = 0; row < maxRowsPerPage; row++) {
                if (lineRow + row >= lines.length) {
                    break;
                }
                if (isChoice) {
                    painter2.drawAlignedString(g, lines[lineRow + row], 240 / 2, y + row * GameCanvas.lineHeight, 1);
                } else {
                    painter2.drawAlignedString(g, lines[lineRow + row], x, y + row * GameCanvas.lineHeight, 0);
                }
            }

            // Up is checked separately from down and the soft key, so pressing up does not block
            // down in the same frame.
            if (painter2.isKeyRepeated(1) && lineRow > 0) {
                lineRow--;
            }
            if (painter2.isKeyRepeated(16)) {
                if (lineRow + maxRowsPerPage < lines.length) {
                    lineRow++;
                }
            } else if (painter2.isRightSoftHeld()) {
                wantQuit = true;
            }
            painter2.clearReleasedKeys();
            refreshScreen();
        } while (true);
    }

    private static void drawMedicineResults(Graphics graphics, String heading, Character lb[], int srcHp[][], int maxHp[][], int srcMp[][]) {
        int ROW_HEIGHT = 24;
        int menuHeight = 40 + ROW_HEIGHT * lb.length;

        int menuWidth = 160;
        int menuX = panelX + (screenWidth - menuWidth) / 2;
        int menuY = 50 + (220 - menuHeight) / 2;
        int bars[] = {
            11862016, 20981
        };
        int gain = 0;

        boolean endLoop = false;
        do {
            if (endLoop) {
                return;
            }
            painter2.updateKeyEdges();
            if (painter2.isFireHeld()) {
                return;
            }
            if (painter2.isRightSoftHeld()) {
                break;
            }
            painter2.clearReleasedKeys();
            // The bars grow by a twentieth of the first unit's maxMp on every frame. The Math.min
            // below stops each bar at its maximum, so the fill finishes within about twenty
            // frames.
            gain += ((BattleUnit) lb[0]).maxMp / 20;

            drawGradientRect(graphics, menuX + 3, menuY + 3, menuWidth - 6, menuHeight - 6, false, 0x09637A, 0x0995BA);
            drawCornerFrame(graphics, menuX, menuY, menuWidth, menuHeight, (byte) 1, (byte) 2, (byte) 0);

            for (int row = 0; row < lb.length; row++) {
                int rowY = menuY + row * ROW_HEIGHT + 20;
                drawOutlinedText(graphics, lb[row].name, menuX + 40, rowY + 12, 0x6F3400, 0xF7C957, 3);
                for (int bar = 0; bar < 2; bar++) {
                    int barY = rowY + bar * 13;
                    // Scales the current value to a 60-pixel bar. For example, a value of 50
                    // against 100 gives 30 pixels.
                    int barLength = Math.min(srcHp[row][bar] + gain, maxHp[row][bar]) * 60 / srcMp[row][bar];
                    graphics.setColor(bars[bar]);
                    graphics.fillRect(91, barY + 1, barLength, 7);
                    drawLayeredBorder(graphics, 90, barY, 61, 10, backgroundImage[8], false);
                }
            }
            refreshScreen();
        } while (true);
    }

    // Repeats one image region: mode 1 along the width, mode 2 along the height, mode 3 diagonally in 13-pixel steps
    private static void drawTiledRegion(Graphics graphics, Image image, int srcX, int srcY, int tileW, int tileH, int transform, byte mode, int x,
            int y, int width, int height) {
        switch (mode) {
            case 1:
                for (int n = 0; n < width / tileW; n++) {
                    painter2.drawRegion(image, srcX, srcY, tileW, tileH, transform, x + tileW * n, y, 0);
                }
                // A final tile is aligned to the far edge so any remainder is covered, overlapping
                // the previous tile. For example, width 50 with 16-pixel tiles draws at 0, 16, 32
                // and then 34.
                painter2.drawRegion(image, srcX, srcY, tileW, tileH, transform, x + width - tileW, y, 0);
                break;
            case 2:
                for (int n = 0; n < height / tileH; n++) {
                    painter2.drawRegion(image, srcX, srcY, tileW, tileH, transform, x, y + tileH * n, 0);
                }
                // Same far-edge tile as in mode 1, here along the height.
                painter2.drawRegion(image, srcX, srcY, tileW, tileH, transform, x, y + height - tileH, 0);
                break;
            case 3:
                // Steps run 13 pixels left and down from the top-right corner, with width/13 - 1
                // tiles in total.
                for (int n = 0; n < width / 13 - 1; n++) {
                    painter2.drawRegion(image, srcX, srcY, tileW, tileH, transform, x + width - tileW - 13 * n, y + 13 * n, 0);
                }
                break;
            default:
                break;
        }
    }

}
