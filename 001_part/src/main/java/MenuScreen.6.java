import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    private static String title;

    private static Image[] cache;
    private static short[][] currentPanel;
    private static Image colorRed;
    private static Image colorWhite;
    private static Image bgTile;
    private static Image iconImage;

    private static int selectedIndex;

    public static int backColor = 0xEEDFC0;
    private static int bgColor;

    private static boolean paused;
    public static long digitImagePaths = 0L;
    public static GameCanvas painter2 = GameMain.canvas;

    private static int animationPhase;
    private static int animationStep;
    private static int activeTab;
    private static int selectedTab;

    public static final int screenWidth = Math.min(176, 240);
    public static final int panelX = (240 - screenWidth) / 2;
    private static Hashtable actions = new Hashtable();
    private static final int[][] backgroundImage;
    private static final int[][] layout;

    public static final byte[][] frameImages;
    private static boolean clipLeft;
    private static boolean shakeVertical;

    private static void drawHeroStats(Graphics g, Image image, Character character) {
        String[][] texts = new String[][]{
            {new StringBuffer().append("").append(character.turnCount).toString(), ""},
            {new StringBuffer().append("").append(character.speed).toString(), ""},
            {new StringBuffer().append(((BattleUnit) character).hp).append("/").append(((BattleUnit) character).maxHp).toString(), ""},
            {new StringBuffer().append(((BattleUnit) character).mp).append("/").append(((BattleUnit) character).maxMp).toString(), ""},
            {new StringBuffer().append(character.drawX).append("/").append(character.drawY).toString(), ""},
            {new StringBuffer().append("").append(character.drawZ).toString(), new StringBuffer().append("").append(character.prevPosX / 100).toString()},
            {new StringBuffer().append("").append(character.aimRate / 100).toString(), ""}};
        byte[][][] digitText = new byte[texts.length][2][];

        for (int i = 0; i < texts.length; ++i) {
            for (int j = 0; j < texts[i].length; ++j) {
                digitText[i][j] = MenuScreen.encodeDigits(texts[i][j]);
            }
        }

        int x = panelX + 20;
        int y = layout[5][1] + 8;
        // With screenWidth 176 this gives two columns of 68 pixels each inside 20-pixel side
        // margins.
        int colWidth = (screenWidth - 40) / 2;
        int imageWidth = image.getWidth();
        // The stat icon strip is treated as nine equal frames stacked vertically, and positions
        // holds frame numbers into it, with -1 meaning an empty cell.
        int frameHeight = image.getHeight() / 9;
        byte[][] positions = new byte[][]{{0, -1}, {2, -1}, {3, -1}, {4, -1}, {5, -1}, {6, 7}, {8, -1}};

        for (int i = 0; i < positions.length; ++i) {
            for (int j = 0; j < positions[i].length; ++j) {
                if (positions[i][j] != -1) {
                    int drawX = x + colWidth * j;
                    painter2.drawImageClipped(
                        image,
                        0,
                        positions[i][j] * frameHeight,
                        imageWidth,
                        frameHeight,
                        GameCanvas.flagsToBits(false, false),
                        drawX,
                        y + 15 * i,
                        0
                    );
                    g.setColor(0xFFFFFF);
                    // Row 1, column 1 is never drawn because positions[1][1] is -1; the check
                    // repeats that case.
                    if (i != 1 || j != 1) {
                        drawDigitString(
                            g,
                            1,
                            0,
                            digitText[i][j],
                            drawX + colWidth / 2 - 5,
                            y + 15 * i + 2,
                            0
                        );
                    }
                }
            }
        }
    }

    private static void drawHeroCard(Graphics g, Image image, Character character, int index) {
        // Three 37-pixel cards share 240 pixels with equal gaps: (240 - 111) / 4 = 32, which
        // places the cards at x = 32, 101 and 170.
        int padding = (240 - 37 * 3) / 4;
        int[] colors = new int[]{0x30231B, 0x2DFEE0};
        int x = padding + (padding + 37) * index;
        // character.level selects a 17-pixel row of the strip, so the image must have at least
        // level + 1 rows.
        painter2.drawImageClipped(image, 0, character.level * 17, 37, 17, 0, x, 272, 0);
        drawLayeredBorder(g, x - 2, 270, 37 + 4, 17 + 4, colors, false);
        drawDigitString(
            g,
            2,
            -1,
            encodeDigits(
                new StringBuffer().append(((BattleUnit) character).hp).append("/").append(((BattleUnit) character).maxHp).toString()
            ),
            x + 37 / 2,
            292,
            2
        );
        drawLayeredBorder(g, x, 298, 37, 6, colors, false);
        // The bar's inner width is 37 - 4 = 33 pixels, so at 50/100 hp it is 16 pixels wide. A
        // maxHp of 0 would throw.
        int hpWidth = ((BattleUnit) character).hp * (37 - 4) / ((BattleUnit) character).maxHp;
        g.setColor(0xFF0000);
        g.fillRect(x + 2, 300, hpWidth, 2);
        drawDigitString(
            g,
            2,
            -1,
            encodeDigits(
                new StringBuffer().append(((BattleUnit) character).mp).append("/").append(((BattleUnit) character).maxMp).toString()
            ),
            x + 37 / 2,
            304,
            2
        );
        drawLayeredBorder(g, x, 310, 37, 6, colors, false);
        // This is scaled the same way as the hp bar, so maxMp must be non-zero.
        int mpWidth = ((BattleUnit) character).mp * (37 - 4) / ((BattleUnit) character).maxMp;
        g.setColor(0xFF);
        g.fillRect(x + 2, 312, mpWidth, 2);
    }

    public static void drawImageText(Graphics g, Image image, String text, int x, int y, int width, int height, boolean center) {
        drawLayeredBorder(g, x, y, width, height, backgroundImage[6], true);
        int imageWidth = 0;
        int imageHeight = 0;
        if (image != null) {
            imageWidth = image.getWidth() + 2;
            imageHeight = image.getHeight();
        }

        int textWidth = measureText(g, text, 1);
        // The image and text are centered together as one block. The 2 pixels added to imageWidth
        // become the gap before the text.
        int startX = x + (width - (imageWidth + textWidth)) / 2;
        int imageY = y + (height - imageHeight) / 2;
        // The text is centered as a 20-pixel line, matching the line height passed to parseMarkup.
        int textY = y + (height - 20) / 2 + 1;
        int drawX = startX;
        if (image != null) {
            g.drawImage(image, startX, imageY, 0);
            drawX = startX + 2;
        }

        if (text != null) {
            for (int i = 0; i < text.length(); ++i) {
                int charWidth = g.getFont().charWidth(text.charAt(i));
                int skip = parseMarkup(text, 0, charWidth, 20, i);
                // parseMarkup returns how many characters a markup sequence uses. The loop skips
                // those characters and then its own ++i moves past the last one.
                if (skip != 0) {
                    i += skip - 1;
                } else {
                    g.setColor(0xF7C957);
                    g.drawChar(text.charAt(i), drawX, textY, 0);
                    drawX += charWidth + 1;
                }
            }
        }
    }

    private static void processItemClick(Graphics g, UnitInfo sourceInfo) {
        Character target = pickItemGroup(g);
        if (target != null) {
            // When checkCost fails the target's own message is shown instead, so the text must be
            // set by checkCost before this branch reads it.
            if (target.checkCost(0, sourceInfo)) {
                if (drawInfoPanel(g, target, target.compareStats(sourceInfo), true)) {
                    // Equips only after drawInfoPanel returns true, which happens when the player
                    // presses fire on the stat comparison; the right soft key leaves the equipment
                    // unchanged.
                    target.equipSlot(sourceInfo.equipA, sourceInfo);
                }
            } else {
                showMessage(g, target.message, -1, 2);
            }
        }
    }

    private static void drawBackground(Graphics g, boolean hasSubTitle) {
        g.setColor(0x1A3C44);
        g.fillRect(panelX, 50, screenWidth, 220);

        Image frame = GameMain.loadBattleImage("/u_0.png");
        int clipSize = frame.getWidth();
        int corner = frame.getHeight();
        // The same frame strip is drawn four times: once flipped for the top edge and once
        // normally for the bottom edge, first for the left part of width clipSize and then for the
        // rest of the panel.
        painter2.drawImageClipped(frame, 0, 0, clipSize, corner - 12, GameCanvas.flagsToBits(false, true), panelX, 50, 0);
        painter2.drawImageClipped(frame, 0, 0, clipSize, corner - 6, GameCanvas.flagsToBits(false, false), panelX, 270 - corner + 6, 0);
        painter2.drawImageClipped(frame, 0, 0, screenWidth - clipSize, corner - 12, GameCanvas.flagsToBits(false, true), panelX + clipSize, 50, 0);
        painter2.drawImageClipped(frame, 0, 0, screenWidth - clipSize, corner - 6, GameCanvas.flagsToBits(false, false), panelX + clipSize, 270 - corner + 6, 0);
        drawCornerFrame(g, panelX, 50, screenWidth, 220, (byte) 1, (byte) 1, (byte) 1);
        if (hasSubTitle) {
            drawFrameWithColors(g, (byte) 0, (byte) 0, (byte) 1);
        }
    }

    private static void drawEquipList(Graphics g, byte[] iconIds, String[] actionNames, String[][] equipData, int backgroundColor, int index, int keyIndex) {
        int iconsY = layout[5][1] + 20;
        int count = Math.min(4, iconIds.length);

        // The loop reads iconIds from index onward but is bounded by iconIds.length alone, so
        // iconIds must have at least index + count entries.
        for (int i = 0; i < count; ++i) {
            drawIcon(iconIds[index + i], panelX + 20, iconsY + i * 20);
        }

        drawItemList(g, actionNames, keyIndex, index, panelX + 100, iconsY + 8, 20, count, 0x6F3400, 0xFEE4A4, 0xFE9C20, 0xFE9C20, 3);
        drawItemTile(g, backgroundColor, equipData[keyIndex], (byte) 3, 0xFEE4A4, 0xFEE4A4);
        // Bit 2 marks that entries exist above the shown window and bit 4 that entries exist below
        // it; drawArrows gets both bits in one value.
        byte arrows = 0;
        if (index > 0) {
            arrows = (byte) (arrows | 2);
        }

        if (index + count < actionNames.length) {
            arrows = (byte) (arrows | 4);
        }

        drawArrows(g, layout[5][0], layout[5][1], layout[5][2], layout[5][3], arrows, backgroundColor);
    }

    private static void drawTabBar(Graphics g, String[] labels, int activeIndex, byte frameIndex) {
        int startX = layout[frameIndex][0] + 14;
        int startY = layout[frameIndex][1] - 30 + 4;

        for (int i = 0; i < labels.length; ++i) {
            if (i == activeIndex) {
                // Tabs are placed 41 pixels apart (42 - 1) so that neighbouring 42-pixel borders
                // share one pixel column.
                drawLayeredBorder(g, startX + 42 * i - i, startY, 42, 30, backgroundImage[2], true);
                drawOutlinedText(g, labels[i], startX + 42 * i - i + 21, startY + 15, 0x84622B, 0xFEE4A4, 3);
            } else {
                // Inactive tabs are 4 pixels shorter and moved down by 4 pixels so their bottoms
                // line up with the active tab, and their text is moved down by half of that.
                drawLayeredBorder(g, startX + 42 * i - i, startY + 4, 42, 30 - 4, backgroundImage[3], true);
                drawOutlinedText(g, labels[i], startX + 42 * i - i + 21, startY + 15 + 4 / 2, 0xFE9C20, 0xFE9C20, 3);
            }
        }

        drawFrame(g, frameIndex);
        g.setColor(0x0995BA);
        // The strip under the active tab joins it to the frame below, so it has to be drawn after
        // drawFrame.
        g.fillRect(startX + 42 * activeIndex + 3 - activeIndex, startY + 30 - 4, 36, 4);
    }

    private static void drawItemList(Graphics g, String[] names, int selected, int start, int x, int y, int step, int count, int shadowColor, int outlineColor, int highlightColor, int normalColor, int align) {
        int end = Math.min(start + count, names.length - 1);

        for (int i = 0; i < count; ++i) {
            int item = start + i;
            // i is compared with end, which is an item index, instead of with item, and end is
            // capped at names.length - 1. Because of this, start and count together must stay
            // inside names or the lookup goes out of bounds.
            if (i > end) {
                break;
            }

            if (item == selected) {
                drawOutlinedText(g, names[item], x, y + i * step, shadowColor, outlineColor, align);
            } else {
                drawOutlinedText(g, names[item], x, y + i * step, highlightColor, normalColor, align);
            }
        }
    }

    private static void animateScroll(Graphics g, int[][] columns, boolean resetPhase) {
        g.setColor(0);

        for (int step = 0; step < columns[0].length; ++step) {
            g.fillRect(0, 0, 240, 320);
            // When resetPhase is true the column offsets are played forward; otherwise they are
            // played in reverse. Each column array must hold as many phases as columns[0].
            int phase = resetPhase ? step : columns[0].length - step - 1;
            int x = 0;

            // Each column is drawn at the sum of the widths of the columns before it, so cache and
            // columns must have the same length.
            for (int column = 0; column < cache.length; ++column) {
                g.drawImage(cache[column], x, columns[column][phase], 36);
                x += cache[column].getWidth();
            }

            leaveScreen(100);
        }

        if (resetPhase) {
            // This condition compares two constants and is always false, so only the else branch
            // runs.
            if (240 == 320) {
                painter2.drawImageClipped(colorWhite, 0, 0, colorWhite.getWidth(), colorWhite.getHeight(), GameCanvas.flagsToBits(true, false), colorWhite.getHeight() - colorWhite.getWidth(), 0, 0);
                g.drawImage(colorWhite, 240 - colorWhite.getHeight(), 0, 0);
                leaveScreen(100);
                painter2.drawImageClipped(colorWhite, 0, 0, colorWhite.getWidth(), colorWhite.getHeight(), GameCanvas.flagsToBits(true, true), colorWhite.getHeight() - colorWhite.getWidth(), 320 - colorWhite.getHeight(), 0);
                painter2.drawImageClipped(colorWhite, 0, 0, colorWhite.getWidth(), colorWhite.getHeight(), GameCanvas.flagsToBits(true, true), 240 - colorWhite.getHeight(), 320 - colorWhite.getHeight(), 0);
            } else {
                g.drawImage(colorWhite, 240 / 2, 0, 17);
                leaveScreen(100);
                painter2.drawImageClipped(colorWhite, 0, 0, colorWhite.getWidth(), colorWhite.getHeight(), GameCanvas.flagsToBits(false, true), (240 - colorWhite.getWidth()) / 2, 320 - colorWhite.getHeight(), 0);
            }

            leaveScreen(100);
            drawTitle(g);
            leaveScreen(180);
        }
    }

    public static void setSoundEnabled(boolean enabled) {
        // The value is stored in paused exactly as given, so enabled = true sets paused to true.
        paused = enabled;
    }

    public static void resetState(boolean vertical, boolean left) {
        GameHelper.vibrate2(500);
        // Setting selectedTab to 8 here takes place together with a 500 ms vibration; vertical and
        // left are stored for use by later code.
        selectedTab = 8;
        clipLeft = left;
        shakeVertical = vertical;
    }

    public static boolean consumeTalisman(int actionIndex) {
        // Item 42 is the token counted and spent here.
        int talismanCount = GameMain.ownTeam2.countItems(0, 42);
        short required = GameMain.monsterSpawns[actionIndex][0][0];
        // The talismans are removed before any reward is rolled, so the call returns true and
        // keeps the spend even when no reward row passes.
        if (talismanCount >= required) {
            GameMain.ownTeam2.removeItems((short) 42, required);
            showMessage(GameMain.pendingScene, new StringBuffer().append("押上筹码").append(required).append("个").toString(), -1, 0);
            // Row 0 of each spawn entry holds the cost, so the reward rows are indices 1 through
            // length - 1.
            int rewardCount = GameMain.monsterSpawns[actionIndex].length - 1;

            // Rewards are rolled in table order and the first one that passes ends the draw, so at
            // most one reward is granted per call and earlier rows take priority over later ones.
            for (int reward = 1; reward < rewardCount + 1; ++reward) {
                // randomBelow(99) is compared with <=, so a chance value of 98 or more always
                // passes for that row.
                if (GameHelper.randomBelow(99) <= GameMain.monsterSpawns[actionIndex][reward][0]) {
                    short category = GameMain.monsterSpawns[actionIndex][reward][1];
                    short info = GameMain.monsterSpawns[actionIndex][reward][2];
                    short amount = GameMain.monsterSpawns[actionIndex][reward][3];
                    UnitInfo rewardInfo = DataTables.selectRecord(category, info);
                    showMessage(GameMain.pendingScene, new StringBuffer().append("恭喜获得").append(rewardInfo.name).append(amount).append('个').toString(), -1, 0);
                    // Category 0 goes to the item list; every other category is added as
                    // equipment.
                    if (category == 0) {
                        GameMain.ownTeam2.addItems(info, amount);
                    } else {
                        GameMain.ownTeam2.addEquipment(info, amount);
                    }

                    return true;
                }
            }

            showMessage(GameMain.pendingScene, "血本无归", -1, 0);
            return true;
        } else {
            showMessage(GameMain.pendingScene, "筹码数量不够", -1, 0);
            return false;
        }
    }

    public static boolean confirmSend(Graphics g, int i) {
        boolean confirmed = false;
        StringBuffer message = new StringBuffer();
        message.append(GameHelper.rewardDescriptions[i]);
        // Only reward 0 adds the current rank multiplier to its description.
        if (i == 0) {
            message.append(new StringBuffer().append("(当前为").append(GameMain.rank).append("倍)，").toString());
        }

        message.append(GameHelper.getInfoText((byte) 2));
        if (showChoiceDialog(g, message.toString(), true)) {
            if (GameHelper.purchaseItem(i)) {
                GameMain.applyCheat(i);
                showMessage(g, GameHelper.purchaseResultTexts[i], -1, 2);
                confirmed = true;
            } else {
                showMessage(g, "信息发送失败", -1, 2);
            }
        }

        // The scene is refreshed and the screen flushed whether the player confirms, cancels, or
        // the send fails.
        GameMain.currentScene.refreshIfLoaded();
        painter2.flush();
        return confirmed;
    }

    private static boolean runTradeDialog(Graphics g, int action, UnitInfo info) {
        boolean finished = false;
        Bag bag = GameMain.ownTeam2;
        int[] colors = backgroundImage[1];
        boolean sell = action == 0 || action == 1;
        int itemCategory = action != 2 && action != 0 && action != 4 ? 1 : 0;
        // Selling uses the record's attack field as the unit price, and buying divides hp by the
        // difficulty level; a difficulty level of 0 would throw before the dialog opens.
        int unitPrice = sell ? (int) info.attack : info.hp / GameMain.difficultyLevel;
        int maxAmount = bag.countAvailable(info.width, itemCategory, sell);
        // Only buying is blocked when nothing more fits; selling with a zero count still opens the
        // dialog.
        if (!sell && maxAmount <= 0) {
            showMessage(g, "已经达到最大数量", 10, 2);
            return false;
        }

        String actionName = sell ? "出售" : (action == 4 ? "收藏" : "购买");
        String title = new StringBuffer().append(actionName).append(info.name).toString();
        int count = 1;
        boolean cancelled = false;
        int currentGold = bag.goldAmount();
        byte[] priceText = encodeDigits(String.valueOf(unitPrice));
        byte[] countText = encodeDigits(new StringBuffer().append("").append(1).append("/").append(maxAmount).toString());
        byte[] totalText = encodeDigits(String.valueOf(unitPrice * 1));
        byte[] goldText = encodeDigits(String.valueOf(currentGold));

        // Keys are read before drawing, so each frame shows the state after this frame's input.
        // Redrawing the whole dialog every pass keeps the counters and arrows in step with count.
        while (!cancelled) {
            GameCanvas.updateKeyEdges();
            if (GameCanvas.isKeyRepeated(1)) {
                // count stays between 1 and maxAmount, and the count and total texts are
                // re-encoded only when count actually changes.
                if (count > 1) {
                    --count;
                    countText = encodeDigits(new StringBuffer().append("").append(count).append('/').append(maxAmount).toString());
                    totalText = encodeDigits(new StringBuffer().append("").append(unitPrice * count).toString());
                }
            } else if (GameCanvas.isKeyRepeated(16)) {
                if (count < maxAmount) {
                    ++count;
                    countText = encodeDigits(new StringBuffer().append("").append(count).append('/').append(maxAmount).toString());
                    totalText = encodeDigits(new StringBuffer().append("").append(unitPrice * count).toString());
                }
            } else if (painter2.isFireHeld()) {
                // A sale is applied without a success message, while a purchase shows one; in both
                // cases the loop ends after this press.
                if (sell) {
                    bag.addGold(unitPrice * count);
                    if (itemCategory == 0) {
                        bag.removeItem(info.width, count);
                    } else {
                        bag.removeEquipment(info.width, count);
                    }
                } else {
                    // When the purchase cannot be paid for, the dialog closes at once with false
                    // and the bag is not changed.
                    if (!bag.spendGold(unitPrice * count)) {
                        return false;
                    }

                    if (itemCategory == 0) {
                        bag.addItem(info.width, count);
                    } else {
                        bag.addEquipment(info.width, count);
                    }

                    // maxAmount is recomputed after a purchase, but the loop ends on this same
                    // pass, so the new value is never drawn.
                    maxAmount = bag.countAvailable(info.width, itemCategory, sell);
                    showMessage(g, "交易成功!", 10, action == 5 ? 3 : 0);
                }

                finished = true;
                cancelled = true;
            } else if (painter2.isRightSoftHeld()) {
                cancelled = true;
            }

            GameCanvas.clearReleasedKeys();
            drawBackground(g, true);
            drawDialog(g, null, true);

            for (int row = 0; row < 4; ++row) {
                drawLayeredBorder(g, 61, 106 + 26 * row, 118, 24, backgroundImage[2], true);
            }

            drawOutlinedText(g, title, 120, 117, 0x6E3300, 0xF6C856, 3);
            if (count > 1) {
                drawArrows(g, 69, 139, 50, 0, (byte) 2, 0);
            }

            if (count < maxAmount) {
                drawArrows(g, 69, 139, 50, 0, (byte) 4, 0);
            }

            drawDigitString(g, 0, 0, countText, 99, 140, 2);
            drawLayeredBorder(g, 132, 136, 38, 16, colors, true);
            drawDigitString(g, 0, 0, priceText, 150, 140, 2);
            drawOutlinedText(g, "总价:", 65, 169, 0x6E3300, 0xF6C856, 6);
            drawDigitString(g, 0, 0, totalText, 161, 166, 1);
            drawOutlinedText(g, "金钱:", 65, 195, 0x6E3300, 0xF6C856, 6);
            drawDigitString(g, 0, 0, goldText, 161, 192, 1);
            refreshScreen();
        }

        return finished;
    }

    public static boolean drawInfoPanel(Graphics g, Character character, String[] values, boolean highlightFirst) {
        Image fontImage = GameMain.loadBattleImage("/u_word.png");
        int charHeight = fontImage.getWidth();
        int glyphHeight = fontImage.getHeight() / 9;
        // Row 1 has no label glyph (-1) but still gets its value drawn. values must have at least
        // seven entries.
        byte[] glyphIndices = new byte[]{5, -1, 3, 4, 6, 7, 8};
        int topY = layout[8][1] + 30;
        int labelX = layout[8][0] + 20;
        int valueX = labelX + charHeight + 20;
        drawFrame(g, (byte) 8);
        if (highlightFirst) {
            drawFrameWithColors(g, (byte) 8, (byte) 0, (byte) 2);
        }

        drawOutlinedText2(g, character.name, 240 / 2, topY - 13, 0x6F3400, 0xFEE4A4, 3);

        for (int i = 0; i < glyphIndices.length; ++i) {
            if (glyphIndices[i] >= 0) {
                painter2.drawImageClipped(fontImage, 0, glyphHeight * glyphIndices[i], charHeight, glyphHeight, GameCanvas.flagsToBits(false, false), labelX, topY + 14 * i, 0);
            }

            // A zero or "+0" value is drawn in style 0 and any other value in style 1, so the
            // values that change stand out.
            if (values[i].equals("+0") || values[i].equals("0")) {
                drawDigitString(g, 0, 2, encodeDigits(values[i]), valueX, topY + 14 * i + 2, 0);
            } else {
                drawDigitString(g, 1, 2, encodeDigits(values[i]), valueX, topY + 14 * i + 2, 0);
            }
        }

        painter2.flush();

        return buildAchievements(false);
    }

    public static boolean showMessage(Graphics g, String message) {
        drawBackground(g, true);
        drawDialog(g, message, false);
        painter2.flush();

        return buildAchievements(false);
    }

    public static boolean showChoiceDialog(Graphics g, String text, boolean highlightFirst) {
        drawFrame(g, (byte) 15);
        String[] options = GameHelper.splitText(text, '|', 215);
        if (highlightFirst) {
            drawItemList(g, options, -1, 0, 120, 20, 20, 14, 0xFFD400, 0xFFD400, 0xFFD400, 0xFFD400, 3);
            drawFrameWithColors(g, (byte) 15, (byte) 3, (byte) 1);
        } else {
            drawItemList(g, options, -1, 0, 13, 20, 20, 14, 0xFFD400, 0xFFD400, 0xFFD400, 0xFFD400, 6);
            drawFrameWithColors(g, (byte) 15, (byte) 0, (byte) 1);
        }

        painter2.flush();

        return buildAchievements(true);
    }

    /**
     * Waits until the player presses fire or the right soft key.
     *
     * @return {@code true} when fire was pressed.
     */
    private static boolean buildAchievements(boolean yesOnly) {
        boolean result = false;
        boolean done = false;
        // Clearing the keys first stops a press that opened the dialog from answering it straight
        // away.
        painter2.resetKeys();

        while (!done) {
            painter2.updateKeyEdges();
            if (painter2.isRightSoftHeld()) {
                done = true;
                result = false;
            }

            if (painter2.isFireHeld()) {
                done = true;
                result = true;
            }

            painter2.clearReleasedKeys();
            GameMain.limitFrameRate();
        }

        digitImagePaths = System.currentTimeMillis();

        return result;
    }

}
