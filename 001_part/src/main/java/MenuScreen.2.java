import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    private static String title;
    private static byte[] painter;
    private static Image colorRed;
    private static Sprite layoutTable;
    private static Image colorGreen;
    private static Sprite roleSprite;
    private static Image colorWhite;
    private static Sprite decorImage;
    private static Image iconImage;
    private static int selectedIndex;
    private static int scrollOffset;
    public static int textColor = 1100972;
    public static int breakX = 0;
    public static int breakY = 0;
    public static GameCanvas canvas = GameMain.canvas;
    public static final int screenWidth = Math.min(176, 240);
    public static final int panelX = (240 - screenWidth) / 2;
    private static final int[][] layout;
    private static Character[] blackout;
    private static int tick;

    /**
     * The type selects the icon family: 0 uses equipA and width, 1 and 2 use kind. Any other type,
     * or an unmatched equipA, returns (byte) -1.
     */
    private static byte iconFor(int type, UnitInfo info) {
        int icon = -1;
        if (type == 0) {
            if (info.equipA == 0) {
                icon = 0;
                // For equipA 0, widths 0..5 or 43 give icon 0, 6..11 or 44 give icon 1, and 12..17
                // or 45 give icon 2. Any other width keeps the default icon 0.
                if (info.width <= 5 || info.width == 43) {
                    icon = 0;
                } else if ((info.width >= 6 && info.width <= 11) || info.width == 44) {
                    icon = 1;
                } else if ((info.width >= 12 && info.width <= 17) || info.width == 45) {
                    icon = 2;
                }
            } else if (info.equipA == 1) {
                icon = 3;
            } else if (info.equipA == 2) {
                icon = 4;
            } else if (info.equipA == 3) {
                icon = 5;
            }
        } else if (type == 1) {
            icon = info.kind == 1 ? 7 : (info.kind == 3 ? 11 : 6);
        } else if (type == 2) {
            icon = info.kind == 0 ? 8 : (info.kind == 1 ? 9 : (info.kind == 2 ? 10 : 8));
        }

        return (byte) icon;
    }

    private static int findSequenceIndex(int frameId) {
        int found = -1;
        // Row 0 is never searched, so a frame found only in row 0 gives -1. The result is either
        // -1 or a row index of at least 1.
        for (int row = 1; row < GameMain.animFrames.length; ++row) {
            for (int col = 0; col < GameMain.animFrames[row].length; ++col) {
                if (frameId == GameMain.animFrames[row][col]) {
                    found = row;
                    break;
                }
            }
            // This breaks the outer loop after the first matching row, so the lowest row
            // containing the frame id is returned.
            if (found > 0) {
                break;
            }
        }
        return found;
    }

    // Linear blend of two RGB colours, step out of total
    public static int blendColor(int step, int total, int from, int to) {
        int fromR = from >> 16 & 255;
        int fromG = from >> 8 & 255;
        int fromB = from & 255;
        int toR = to >> 16 & 255;
        int toG = to >> 8 & 255;
        int toB = to & 255;
        // Integer division truncates toward zero. For step 1 of 3 from 0 to 255, red becomes 85.
        // The total must be non-zero, and each channel stays inside 0..255 while step is in
        // 0..total.
        int blendR = fromR + (toR - fromR) * step / total;
        int blendG = fromG + (toG - fromG) * step / total;
        int blendB = fromB + (toB - fromB) * step / total;
        return (blendR << 16) + (blendG << 8) + blendB;
    }

    public static int chooseDirection(Character hero, int dir) {
        // A direction of zero or below is replaced by 1, so slots and dirOrder are never indexed
        // with 0 or a negative value.
        if (dir <= 0) {
            dir = 1;
        }

        Graphics g = GameMain.pendingScene;
        int x = (240 - 120) / 2;
        int y = (320 - 120) / 2 - 10;
        drawPagedFrame(g, x, y, 120, 120, true, false, 2);
        Image dirImage = GameMain.loadBattleImage("/u_intcor.png");
        int dirW = dirImage.getWidth();
        int dirH = dirImage.getHeight();
        Image cursorImage = GameMain.loadBattleImage("/u_word5.png");
        int cursorW = cursorImage.getWidth();
        int cursorH = cursorImage.getHeight();
        int cursorStep = cursorH / 6;
        // Slot 0 is empty and is never read. Slots 1..4 sit 25 pixels below, left, right and above
        // the centre, and slot 5 is the centre itself.
        int[][] slots = new int[][]{{}, {x + 60, y + 60 + 25}, {x + 60 - 25, y + 60},
                {x + 60 + 25, y + 60}, {x + 60, y + 60 - 25}, {x + 60, y + 60}};
        // This maps a dir value of 1..5 to a slot index, so dir 1 selects slot 4 (above) and dir 5
        // selects slot 1 (below).
        int[] dirOrder = new int[]{0, 4, 2, 3, 5, 1};
        decorImage.reset(0, true, false, false, false, slots[dirOrder[dir]][0] - 4,
                slots[dirOrder[dir]][1] + 12);
        int turn = 0;
        int flicker = 1;

        while (flicker != 0) {
            GameCanvas.updateKeyEdges();
            // The direction keys are only checked while key mask 85 is down. Pressing the key for
            // the current side again, or the opposite side, moves the selection to dir 4.
            if (GameCanvas.isKeyDown(85)) {
                if (GameCanvas.isKeyDown(1)) {
                    dir = dir == 5 ? 4 : 1;
                } else if (GameCanvas.isKeyDown(16)) {
                    dir = dir == 1 ? 4 : 5;
                } else if (GameCanvas.isKeyDown(64)) {
                    dir = dir == 3 ? 4 : 2;
                } else if (GameCanvas.isKeyDown(4)) {
                    dir = dir == 2 ? 4 : 3;
                }

                decorImage.reset(0, true, false, false, false, slots[dirOrder[dir]][0] - 4,
                        slots[dirOrder[dir]][1] + 12);
            } else if (GameCanvas.isFireHeld()) {
                flicker = 0;
            } else if (GameCanvas.isRightSoftHeld()) {
                // Cancelling returns -1. Confirming returns the current dir, which is always 1..5.
                dir = -1;
                flicker = 0;
            }

            clearScreen(g);
            drawFrame(g, x, y, 120, 120, (byte) 1);
            // One quarter image is drawn unflipped and three are mirrored, so together they make a
            // symmetric dial around the point (x+60, y+60).
            g.drawImage(dirImage, x + 60 - dirW, y + 60 - dirH, 0);
            canvas.drawImageClipped(dirImage, 0, 0, dirW, dirH,
                    GameCanvas.flagsToBits(true, false), x + 60, y + 60 - dirH, 0);
            canvas.drawImageClipped(dirImage, 0, 0, dirW, dirH,
                    GameCanvas.flagsToBits(false, true), x + 60 - dirW, y + 60, 0);
            canvas.drawImageClipped(dirImage, 0, 0, dirW, dirH,
                    GameCanvas.flagsToBits(true, true), x + 60, y + 60, 0);

            for (int i = 0; i < 5; ++i) {
                // On the fifth slot, the turn counter makes the cursor alternate between frame 5
                // and frame 4 every two loop iterations, which produces the flicker.
                if (i == 4 && turn++ % 4 >= 2) {
                    canvas.drawImageClipped(cursorImage, 0, cursorStep * (i + 1), cursorW,
                            cursorStep, GameCanvas.flagsToBits(false, false),
                            slots[i + 1][0] - cursorW / 2, slots[i + 1][1] - cursorStep / 2, 0);
                } else {
                    canvas.drawImageClipped(cursorImage, 0, cursorStep * i, cursorW,
                            cursorStep, GameCanvas.flagsToBits(false, false),
                            slots[i + 1][0] - cursorW / 2, slots[i + 1][1] - cursorStep / 2, 0);
                }
            }

            decorImage.drawAt(g, 0, 0);
            decorImage.advanceFrame();
            drawGasBar(g, hero);
            refreshScreen();
        }

        return dir;
    }

    // '|' marks a line break, '#RRGGBB' switches the text colour; returns the characters consumed
    private static int parseMarkup(String text, int mode, int valueA, int valueB, int pos) {
        // Returns 0 when the character at pos is plain text, 1 for '|', and 7 for '#' followed by
        // six hex digits. A '#' needs at least six characters after it, or substring throws.
        int consumed = 0;
        char ch = text.charAt(pos);
        if (ch == '|') {
            if (mode == 0) {
                // The value is stored as one less than the passed width or height. With mode 0 and
                // a 12-pixel glyph, breakX becomes 11.
                breakX = valueA - 1;
            } else {
                breakY = valueB - 1;
            }

            consumed = 1;
        } else if (ch == '#') {
            // This sets the shared static textColor, so it persists into later drawing until
            // another '#' tag changes it. "#FF0000" gives 0xFF0000 and consumes 7 characters.
            textColor = Integer.parseInt(text.substring(pos + 1, pos + 7), 16);
            consumed = 7;
        }

        return consumed;
    }

    public static int chooseItem(Graphics g, int cursor, String caption, String[] items, boolean cancellable) {
        boolean hasCaption = caption != null && caption.length() > 0;
        int visible = Math.min(5, items.length);
        int captionY = layout[9][1] + layout[9][3] / 2;
        int boxW = layout[16][2];
        int boxH = layout[16][3];
        int boxX = layout[16][0];
        int boxY = layout[16][1];
        // The visible rows, 24 pixels each, are centred vertically in box 16. firstY is the centre
        // of the first row, so with 5 rows it is boxY + (boxH-120)/2 + 12.
        int firstY = boxY + (boxH - 24 * visible) / 2 + 12;
        int scrollTop = 0;
        int blink = 0;
        drawBackground(g, false);
        drawFrameWithColors(g, (byte) 16, (byte) 0, cancellable ? (byte) 1 : (byte) 4);
        boolean run = true;

        while (run) {
            GameCanvas.updateKeyEdges();
            // scrollTop is only moved when the cursor leaves the window, which keeps the cursor
            // between scrollTop and scrollTop+visible-1.
            if (GameCanvas.isKeyRepeated(1)) {
                if (cursor > 0) {
                    --cursor;
                    if (cursor < scrollTop) {
                        --scrollTop;
                    }
                }
            } else if (GameCanvas.isKeyRepeated(16)) {
                if (cursor < items.length - 1) {
                    ++cursor;
                    if (cursor > scrollTop + visible - 1) {
                        ++scrollTop;
                    }
                }
            } else if (GameCanvas.isFireHeld()) {
                run = false;
            } else if (cancellable && GameCanvas.isRightSoftHeld()) {
                // Cancelling returns -1 straight away. The confirming branch instead finishes
                // drawing one more frame before it returns the cursor.
                cursor = -1;
                return cursor;
            }

            GameCanvas.clearReleasedKeys();
            drawPanel(g, (byte) 16);
            byte flags = 0;
            // Flag bit 2 shows that items exist above the window, and bit 4 shows that items exist
            // below it.
            if (scrollTop > 0) {
                flags = (byte) (flags | 2);
            }

            if (scrollTop + visible < items.length) {
                flags = (byte) (flags | 4);
            }

            drawArrows(g, boxX, boxY + 4, boxW, boxH - 8, flags, blink++);
            drawItemList(g, items, cursor, scrollTop, boxX + boxW / 2, firstY, 24, visible,
                    7287808, 16704676, 16686112, 16686112, 3);
            if (hasCaption) {
                drawPanel(g, (byte) 9);
                drawOutlinedText2(g, caption, boxX + boxW / 2, captionY, 7287808, 16704676, 3);
            }

            refreshScreen();
        }

        return cursor;
    }

    public static int measureText(Graphics g, String text, int spacing) {
        int total;
        if (text == null) {
            total = 0;
        } else {
            int lineH = g.getFont().getHeight() + 2;
            total = 0;

            for (int i = 0; i < text.length(); ++i) {
                int charWidth = g.getFont().charWidth(text.charAt(i));
                // Markup characters are skipped and take no width. Only plain characters add their
                // width plus the spacing. The result is one line's total width, not the height of
                // a wrapped block.
                int markup = parseMarkup(text, 0, charWidth, lineH, i);
                if (markup != 0) {
                    i += markup - 1;
                } else {
                    total += charWidth + spacing;
                }
            }
        }

        return total;
    }

    private static int chooseUnit(Graphics g, UnitInfo[] units, String caption, byte mode) {
        // The selection and scroll position are kept across calls in static fields. They are reset
        // only when the old index no longer fits the new list.
        if (selectedIndex >= units.length) {
            selectedIndex = 0;
            scrollOffset = 0;
        }

        drawBackground(g, true);
        drawPanel(g, (byte) 10);
        drawOutlinedText2(g, caption, layout[10][0] + layout[10][2] / 2,
                layout[10][1] + layout[10][3] / 2, 8675883, 16704676, 3);
        int visible = Math.min(units.length, 4);
        String[] names = new String[units.length];
        String[] values = new String[units.length];
        String[][] details = new String[units.length][];
        byte[] icons = new byte[units.length];

        for (int i = 0; i < units.length; ++i) {
            if (mode != 1 && mode != 6) {
                icons[i] = iconFor(1, units[i]);
            } else {
                icons[i] = iconFor(0, units[i]);
            }

            names[i] = units[i].name;
            if (mode == 6 || mode == 7) {
                values[i] = "" + units[i].hp;
            } else {
                values[i] = "" + units[i].homeY;
            }

            if (mode == 8) {
                details[i] = GameHelper.splitText(
                        units[i].label + "|鉴定需要" + units[i].spriteId + "两", '|', screenWidth - 20);
            } else {
                details[i] = GameHelper.splitText(units[i].label, '|', screenWidth - 20);
            }
        }

        int result = -1;
        int frame = 0;
        boolean run = true;

        while (run) {
            GameCanvas.updateKeyEdges();
            if (GameCanvas.isFireHeld()) {
                result = selectedIndex;
                // With an empty list, confirming returns -1, just as cancelling does.
                if (units.length == 0) {
                    result = -1;
                }

                run = false;
            } else if (GameCanvas.isRightSoftHeld()) {
                run = false;
            } else if (GameCanvas.isKeyRepeated(1)) {
                if (selectedIndex > 0) {
                    --selectedIndex;
                    if (selectedIndex < scrollOffset) {
                        --scrollOffset;
                    }

                    frame = 0;
                }
            } else if (GameCanvas.isKeyRepeated(16)) {
                // Moving down needs selectedIndex > -1 as well as room to move, and scrollOffset
                // advances once the selection passes the last visible row (visible is at most 4).
                if (selectedIndex > -1 && selectedIndex < units.length - 1) {
                    ++selectedIndex;
                    if (selectedIndex >= scrollOffset + visible) {
                        ++scrollOffset;
                    }

                    frame = 0;
                }
            }

            GameCanvas.clearReleasedKeys();
            drawUnitList(g, selectedIndex, scrollOffset, icons, names, values, mode, frame++);
            drawPanel(g, (byte) 12);
            // This guards the details lookup, which matters when units is empty and selectedIndex
            // is 0.
            if (selectedIndex < details.length) {
                drawItemTile(g, frame, details[selectedIndex], (byte) 12, 16704676, 16704676);
            }

            drawGold(g);
            refreshScreen();
        }

        return result;
    }

    public static int pickSaveSlot(boolean loading, boolean[] empty, String[] labels, String[] infos) {
        String[] copies = new String[labels.length];

        // The loop runs over labels.length but copies from infos, so infos must be at least as
        // long as labels. The copied infos strings are what the slot list displays.
        for (int i = 0; i < labels.length; ++i) {
            copies[i] = infos[i];
        }

        int slot = GameMain.savedSlot;
        Graphics g = GameMain.pendingScene;

        while (true) {
            slot = chooseItem(GameMain.pendingScene, slot, (loading ? "读取" : "保存") + "记录", copies, true);
            if (slot < 0) {
                return slot;
            }

            // When loading, an empty slot shows a message and the list opens again. When saving,
            // an occupied slot must be confirmed for overwrite, and declining reopens the list.
            if (empty[slot]) {
                if (loading) {
                    showMessage(g, "当前记录为空", 0, 0);
                    continue;
                }
            } else if (!loading && !confirm(g, "是否覆盖当前记录？")) {
                continue;
            }

            return slot;
        }
    }

    private static Character pickItemGroup(Graphics g) {
        int sel = 0;
        Character picked = null;
        int boxY = layout[16][1];
        int boxH = layout[16][3];
        int boxX = panelX + (screenWidth - 140) / 2;
        // Rows are 34 pixels apart and the whole stack is centred in box 16. There is no
        // scrolling, so every entry in blackout must fit on screen.
        int rowY = boxY + (boxH - 34 * blackout.length) / 2;
        int textX = boxX + 84;
        int textY = rowY + 15;
        boolean run = true;

        while (run) {
            GameCanvas.updateKeyEdges();
            if (GameCanvas.isKeyRepeated(1)) {
                if (sel > 0) {
                    --sel;
                }
            } else if (GameCanvas.isKeyRepeated(16)) {
                if (sel < blackout.length - 1) {
                    ++sel;
                }
            } else if (GameCanvas.isFireHeld()) {
                picked = blackout[sel];
                run = false;
            } else if (GameCanvas.isRightSoftHeld()) {
                run = false;
            }

            GameCanvas.clearReleasedKeys();
            drawPanel(g, (byte) 16);
            drawFrameWithColors(g, (byte) 16, (byte) 0, (byte) 1);

            for (int i = 0; i < blackout.length; ++i) {
                if (i == sel) {
                    drawGradientRect(g, boxX + 2, rowY + 2 + i * 34, 136, 26, false, 964017, 964017);
                    drawCornerFrame(g, boxX, rowY + i * 34, 140, 30, (byte) 1, (byte) 3, (byte) 3);
                    drawHead(g, blackout[i].portraitId, false, boxX + 10, rowY + i * 34 + 7);
                    drawOutlinedText2(g, blackout[i].label, textX, textY + i * 34,
                            7287808, 16704676, 3);
                } else {
                    drawGradientRect(g, boxX + 2, rowY + 2 + i * 34, 136, 26, false, 12372, 12372);
                    drawCornerFrame(g, boxX, rowY + i * 34, 140, 30, (byte) 1, (byte) 0, (byte) 0);
                    drawHead(g, blackout[i].portraitId, true, boxX + 10, rowY + i * 34 + 7);
                    drawOutlinedText2(g, blackout[i].label, textX, textY + i * 34,
                            16686112, 16686112, 3);
                }
            }

            refreshScreen();
        }

        return picked;
    }

    private static String getEpilogue() {
        String text = "空追忆，似水流年";
        // The ending checks imageCache[13] together with item 102 owned by the team. Above 7
        // without the item, and below 7, both fall back to the default text.
        if (GameMain.imageCache[13] > 7 && GameMain.ownTeam2.countItem(1, 102) > 0) {
            text = "恋今生，仙履奇缘";
        } else if (GameMain.imageCache[13] == 7) {
            text = "逝千年，来生续缘";
        }

        return text;
    }

    private static String getAchievements(boolean prefixed) {
        StringBuffer buffer = new StringBuffer();
        String prefix = "";
        if (prefixed) {
            prefix = "被誉为|";
        }

        if (GameMain.stepCount > GameMain.maxEnergy) {
            buffer.append(prefix);
            buffer.append("百战不殆|");
        }

        if (GameMain.experience > 100) {
            buffer.append(prefix);
            buffer.append("宝藏杀手|");
        }

        if (GameMain.bonusCount > 4) {
            buffer.append(prefix);
            buffer.append("聚财天君|");
        }

        if (GameMain.stepCount > GameMain.maxMagic && GameMain.itemsUsed == 0
                && GameMain.battlesWon == 0) {
            buffer.append(prefix);
            buffer.append("战神无敌|");
        }

        if (GameMain.imageCache[13] > 7) {
            buffer.append(prefix);
            buffer.append("追女圣手|");
        }

        // Each achievement ends with '|', so the trailing separator is removed before the length
        // check.
        if (buffer.toString().endsWith("|")) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        // Three characters or fewer counts as having no achievements. This is reached only when
        // the buffer is empty, because every entry is longer.
        if (buffer.length() <= 3) {
            buffer.append("经历匮乏，悲剧");
        }

        return buffer.toString();
    }

    private static UnitInfo pickEquipment(Graphics g, Character hero, int slot) {
        UnitInfo[] options = hero.listEquippable(slot);
        UnitInfo picked;
        if (options.length == 0) {
            showMessage(g, "没有可用装备", -1, -1);
            picked = null;
        } else {
            picked = null;
            int visible = Math.min(options.length, 5);
            int listX = layout[6][0] + 10;
            int listY = layout[6][1] + 22;
            int listW = layout[6][2] - 20;
            // Five rows share the panel height left after 44 pixels of margins and a 15-pixel
            // footer. Each row is drawn with rowH and advanced by rowH+4.
            int rowH = (layout[6][3] - 44 - 15) / 5;
            int iconX = listX + 8;
            int textX = listX + listW - 10;
            int cursor = 0;
            int scroll = 0;
            int frame = 0;

            for (boolean run = true; run; ++frame) {
                GameCanvas.updateKeyEdges();
                if (GameCanvas.isKeyRepeated(1)) {
                    if (cursor > 0) {
                        --cursor;
                        if (cursor < scroll) {
                            --scroll;
                        }
                    }
                } else if (GameCanvas.isKeyRepeated(16)) {
                    if (cursor < options.length - 1) {
                        ++cursor;
                        if (cursor >= scroll + 5) {
                            ++scroll;
                        }
                    }
                } else if (GameCanvas.isFireHeld()) {
                    picked = options[cursor];
                    // Equipping refetches the options list, and the cursor resets to the top if it
                    // would now sit past the new end. The loop then exits with the chosen item.
                    if (confirmEquip(g, hero, hero.compareStats(picked), true)) {
                        hero.equipSlot(picked.equipA, picked);
                        options = hero.listEquippable(slot);
                        if (cursor >= options.length - 1) {
                            cursor = 0;
                            scroll = 0;
                        }

                        run = false;
                        // The continue skips drawing, but the for-update still increments frame
                        // before run is tested.
                        continue;
                    }
                } else if (GameCanvas.isRightSoftHeld()) {
                    // Cancelling returns null, but a picked item that was declined at the
                    // confirmation stays in picked and is returned.
                    run = false;
                }

                GameCanvas.clearReleasedKeys();
                drawBackground(g, false);
                drawPanel(g, (byte) 7);
                drawPanel(g, (byte) 6);
                drawFrameWithColors(g, (byte) 6, (byte) 0, (byte) 2);
                drawOutlinedText2(g, "选择替换装备", 240 / 2,
                        layout[7][1] + layout[7][3] / 2, 7287808, 16704676, 3);
                byte flags = 0;
                if (scroll > 0) {
                    flags = (byte) (flags | 2);
                }

                if (scroll + 5 < options.length) {
                    flags = (byte) (flags | 4);
                }

                drawArrows(g, layout[6][0] + 2, layout[6][1] + 2, layout[6][2] - 4, layout[6][3] - 4, flags, frame);

                // visible is fixed from the first list, and each row reads options[scroll+row].
                for (int row = 0; row < visible; ++row) {
                    int idx = scroll + row;
                    int rowY = listY + row * (rowH + 4);
                    drawGradientRect(g, listX + 2, rowY + 2, listW - 4, rowH - 4, true, 615290, 628154);
                    drawIcon(iconFor(0, options[idx]), iconX, rowY + rowH / 2 - 10);
                    if (idx == cursor) {
                        drawCornerFrame(g, listX, rowY, listW, rowH, (byte) 1, (byte) 3, (byte) 3);
                        drawOutlinedText2(g, options[idx].name, textX, rowY + rowH / 2,
                                7287808, 16704676, 10);
                    } else {
                        drawCornerFrame(g, listX, rowY, listW, rowH, (byte) 1, (byte) 0, (byte) 0);
                        drawOutlinedText2(g, options[idx].name, textX, rowY + rowH / 2,
                                16686112, 16686112, 10);
                    }
                }

                refreshScreen();
            }
        }

        return picked;
    }
}
