import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The frame, text and digit drawing helpers called here (drawFrame, drawPagedFrame, drawSprite,
// drawDigitString, drawLayeredBorder, drawOutlinedText2, drawItemTile, encodeGlyphs, runTradeDialog,
// showFailure, refreshScreen) are declared in the other source parts of this class.
public class MenuScreen {
    public static int title = 0x00EEDFC0;
    public static int colorRed = 0x00FF0000;
    public static int colorGreen = 0x0010CCAC;
    public static int colorWhite = 0x00FFFFFF;
    public static int iconWidth = 0;
    public static int iconHeight = 0;
    public static int fontStatusRow = 10000;
    public static GameCanvas painter = GameMain.currentScene;
    public static final int screenWidth = Math.min(176, 240);
    /** 菜单的x坐标从哪里开始 */
    public static final int panelX = ((240 - screenWidth) / 2);
    private static final int[][] colorTable = {new int[0], {0x0000324C, 0x002EFFE1, 0x0000324C},
            {0x002A1C1C, 0x002EFFE1, 0x0000324C, 0x000995BA}, {0x002A1C1C, 0x002EFFE1, 0x0000324C, 0x00003054},
            {0x00000000}, {0x00F34D00}, {0x002A1C1C, 0x002EFFE1, 0x0000324C, 0x00003054},
            {0x0000324C, 0x002EFFE1, 0x0000324C, 0x00B5CCCF}, {0x0000324C, 0x002EFFE1, 0x00095265}};
    private static final int[][] layoutTable;
    private static Sprite[] painter2;
    private static int selectedIndex;
    private static Sprite activePanel;
    private static Character[] layout;
    private static Image breakX;
    /** u_heads.png */
    private static Image breakY;
    public static int battleBg;
    private static int bgColor;
    private static String menuIds;
    private static boolean blackout;
    private static int selectedTab;
    private static boolean menuLabels2;
    private static boolean shakeVertical;
    private static int screenW;
    private static int screenH;
    private static int animationPhase;
    private static int animationStep;
    private static short paused;
    private static short clipLeft;
    private static short particleRangeX;
    private static short maxWidth;
    private static short[][] fontCache;
    private static final byte[][] experience;
    private static Image dialogDelay;

    public static void initBattle() {
        Bag bag = GameMain.ownTeam;
        int len = 0;
        for (int i = 0; i < bag.count; i++) {
            // The len <= 3 test is made before incrementing, so len can reach 4 while up to four
            // members are taken. The second loop uses the same test so both passes agree on len.
            if (GameMain.ownTeam.members[i].speed2 && len <= 3) {
                len++;
            }
        }
        layout = new Character[len];
        int index = 0;
        for (int i = 0; i < bag.count; i++) {
            if (GameMain.ownTeam.members[i].speed2 && len <= 3) {
                layout[index++] = GameMain.ownTeam.members[i];
            }
        }
        activePanel = new Sprite("a_xuanze", 0, true);
        breakY = GameMain.loadBattleImage("/u_heads.png");
        int l = battleBg;
        // Only backgrounds 1 to 3 have an image and an entry in the colour table below; anything
        // else falls back to 1.
        if (l < 1 || l > 3) {
            System.out.println("战斗背景好像有问题，自动转为第一个战斗背景");
            l = 1;
        }
        breakX = GameMain.loadBattleImage(new StringBuffer().append("/b_bat").append(l).append(".png").toString());
        // Index 0 of this table is never reached, because l has been clamped to 1..3.
        bgColor = new int[]{0x00000000, 0x00582A17, 0x0055768A, 0x00E0D55E}[l];
    }

    /**
     * 退出释放
     */
    public static void release() {
        // The sprite is disposed before the reference is cleared. Calling release twice would
        // throw, because activePanel is already null.
        activePanel.dispose();
        activePanel = null;
        breakX = null;
        breakY = null;
        layout = null;
        GameMain.idleHook(2);
    }

    public static void setMessage(String text) {
        MenuScreen.menuIds = text;
        MenuScreen.drawMessage(GameMain.graphics);
    }

    private static void drawMessage(Graphics graphics) {
        drawFrame(graphics, (byte) 17);
        if (menuIds != null && menuIds.length() > 0) {
            // Vertical centre of frame 17 taken from its layout row: top plus half the height.
            drawOutlinedText2(graphics, menuIds, 6, (layoutTable[17][1] + (layoutTable[17][3]) / 2), 0x0084622B, 0x00FEE4A4, 6);
        }
    }

    /*
     * units 选的怪
     * maxCount 需要几个
     */
    public static BattleUnit[] chooseUnits(BattleUnit[] units, int maxCount, boolean cancelAble) {
        // Empty input or a zero request returns an empty array without reading keys; cancel
        // returns null instead, so callers must tell the two apart.
        if (units.length == 0 || maxCount == 0) {
            return new BattleUnit[0];
        }
        painter.resetKeys();
        // Clamp the request so the highlighted window never runs past the unit count.
        maxCount = Math.min(maxCount, units.length);
        Vector o = new Vector();
        int index = 0;
        setMessage(units[index].pendingDamage);
        int finish = 0;
        while (finish == 0) {
            painter.updateKeyEdges();
            if (painter.isKeyRepeated(1)) {
                index--;
                if (index < 0) {
                    index += units.length;
                }
                setMessage(units[index].pendingDamage);
            } else if (painter.isKeyRepeated(16)) {
                index++;
                index = (index % units.length);
                setMessage(units[index].pendingDamage);
            } else if (painter.isFireHeld()) {
                // Fire collects the units lit on the previous pass, so the window shown on screen
                // is exactly what gets returned.
                for (int i = 0; i < units.length; i++) {
                    if (units[i].highlighted) {
                        o.addElement(units[i]);
                    }
                }
                finish = 1;
            } else if (cancelAble && (painter.isRightSoftHeld())) {
                // Clear highlights before cancelling so no stale selection is drawn later.
                for (int i = 0; i < units.length; i++) {
                    units[i].highlighted = (false);
                }
                painter.clearReleasedKeys();
                return null;
            }
            painter.clearReleasedKeys();
            for (int i = 0; i < units.length; i++) {
                // Highlights a window of maxCount units starting at index and wrapping past the
                // end. With 5 units, maxCount 3 and index 3, units 3, 4 and 0 are lit: i = 0 fails
                // the first test (0 < 3 - 2 = 1), and i = 1, 2 fall outside the window.
                if ((i >= maxCount - (units.length - index)) && (i < index || i >= index + maxCount)) {
                    units[i].highlighted = (false);
                } else {
                    units[i].highlighted = (true);
                }
            }
            MenuScreen.drawBackground(GameMain.graphics);
            if (!cancelAble) {
                MenuScreen.drawGasBar(GameMain.graphics, (Character) units[index]);
            } else {
                MenuScreen.drawHeroCards(GameMain.graphics);
            }
            refreshScreen();
        }
        // Highlights are cleared on exit so the next draw shows no selection.
        for (int i = 0; i < units.length; i++) {
            units[i].highlighted = (false);
        }
        BattleUnit[] result = new BattleUnit[o.size()];
        for (int i = 0; i < o.size(); i++) {
            result[i] = (BattleUnit) o.elementAt(i);
        }
        return result;
    }

    public static int chooseDirection(Character creator, int direction) {
        if (direction <= 0) {
            direction = 1;
        }
        Graphics graphics = GameMain.graphics;
        byte width = 120;
        byte height = width;
        int top = (240 - width) / 2;
        int left = (320 - height) / 2 - 10;
        drawPagedFrame(graphics, top, left, height, width, true, false, 2);
        Image image_pfui = GameMain.loadBattleImage("/u_intcor.png");
        int pfui_W = image_pfui.getWidth();
        int pfui_H = image_pfui.getHeight();
        Image image_pfzi = GameMain.loadBattleImage("/u_word5.png");
        int pfzi_W = image_pfzi.getWidth();
        // The word strip holds six stacked frames, which is why the height is divided by six.
        int pfzi_H = image_pfzi.getHeight() / 6;
        int half = width / 2;
        int offset = 25;
        int[][] pos = new int[][]{
                new int[0],
                new int[]{
                        (top + half),
                        (left + half + offset),
                },
                new int[]{
                        (top + half - offset),
                        (left + half),
                },
                new int[]{
                        (top + half + offset),
                        (left + half),
                },
                new int[]{
                        (top + half),
                        (left + half - offset),
                },
                new int[]{
                        (top + half),
                        (left + half),
                },

        };
        // Maps a direction number (1..5) to its slot in pos. For example, direction 1 uses pos[4],
        // the left point, and 5 uses the centre.
        int[] orders = new int[]{0, 4, 2, 3, 5, 1};
        activePanel.reset(0, true, false, false, false, pos[orders[direction]][0] - 4, pos[orders[direction]][1] + 12);
        int count = 0;
        boolean loop = true;
        while (loop) {
            painter.updateKeyEdges();
            // 85 is the sum of the masks 1, 4, 16 and 64 tested below, so the branch runs on any
            // of those four keys.
            if (painter.isKeyDown(85)) {
                if (painter.isKeyDown(1)) {
                    // Pressing toward the centre from the opposite side moves to 4 rather than
                    // wrapping, so each arrow steps between an edge slot and the middle.
                    direction = (direction == 5 ? 4 : 1);
                } else if (painter.isKeyDown(16)) {
                    direction = (direction == 1 ? 4 : 5);
                } else if (painter.isKeyDown(64)) {
                    direction = (direction == 3 ? 4 : 2);
                } else if (painter.isKeyDown(4)) {
                    direction = (direction == 2 ? 4 : 3);
                }
                activePanel.reset(0, true, false, false, false,
                        pos[orders[direction]][0] - 4, pos[orders[direction]][1] + 12);
            } else if (painter.isFireHeld()) {
                loop = false;
            } else if (painter.isRightSoftHeld()) {
                // Cancel returns -1. Any value that is not positive becomes 1 on entry, so -1
                // cannot be passed back in as a start direction.
                direction = -1;
                loop = false;
            }
            drawBackground(graphics);
            drawFrame(graphics, top, left, height, width, (byte) 1);
            // the four corners are one image, mirrored per quadrant
            graphics.drawImage(image_pfui, (top + half - pfui_W), (left + half - pfui_H), 0);
            painter.drawImageClipped(image_pfui, 0, 0, pfui_W, pfui_H,
                    GameCanvas.getTransform(true, false), (top + half), (left + half - pfui_H), 0);
            painter.drawImageClipped(image_pfui, 0, 0, pfui_W, pfui_H,
                    GameCanvas.getTransform(false, true), (top + half - pfui_W), (left + half), 0);
            painter.drawImageClipped(image_pfui, 0, 0, pfui_W, pfui_H,
                    GameCanvas.getTransform(true, true), (top + half), (left + half), 0);
            for (int i = 0; i < 5; i++) {
                // The fifth label alternates between two frames every two loop passes, giving a
                // blink. count advances only on that check.
                if (i == 4 && (count++) % 4 >= 2) {
                    painter.drawImageClipped(image_pfzi, 0, pfzi_H * (i + 1), pfzi_W, pfzi_H,
                            GameCanvas.getTransform(false, false),
                            (pos[i + 1][0] - pfzi_W / 2), (pos[i + 1][1] - pfzi_H / 2), 0);
                } else {
                    painter.drawImageClipped(image_pfzi, 0, pfzi_H * i, pfzi_W, pfzi_H,
                            GameCanvas.getTransform(false, false),
                            (pos[i + 1][0] - pfzi_W / 2), (pos[i + 1][1] - pfzi_H / 2), 0);
                }
            }
            activePanel.drawAt(graphics, 0, 0);
            activePanel.scanTerrain();
            drawGasBar(graphics, creator);
            refreshScreen();
        }
        return direction;
    }

    private static void drawHeroCard(Graphics graphics, Image head, Character t, int index) {
        int width = 37;
        int height = 17;
        // Three cards share the 240-pixel width with four equal gaps. For a width of 37: (240 -
        // 111) / 4 = 32.
        int space = (240 - width * 3) / 4;
        int top = 272;
        int[] colorTable = new int[]{0x0030231B, 0x002DFEE0};
        int x = space + (space + width) * index;
        painter.drawImageClipped(head, 0, t.iconIndex * height, width, height,
                0, (x), 272, 0);
        MenuScreen.drawLayeredBorder(graphics, (x - 2), (top - 2), (width + 4), (height + 4), colorTable, false);
        MenuScreen.drawDigitString(graphics, 2, -1, encodeGlyphs(new StringBuffer().append(((BattleUnit) t).hp).append("/").append(((BattleUnit) t).maxHp).toString()), (x + width / 2), (top + 20), 2);
        MenuScreen.drawLayeredBorder(graphics, (x), (top + 26), (width), (6), colorTable, false);
        // The bar fills width - 4 pixels at full hp. maxHp must not be zero, or this divides by
        // zero; the same holds for maxMp below.
        int percentWidth = ((BattleUnit) t).hp * (width - 4) / ((BattleUnit) t).maxHp;
        graphics.setColor(0x00FF0000);
        graphics.fillRect((x + 2), (top + 28), percentWidth, 2);
        MenuScreen.drawDigitString(graphics, 2, -1, encodeGlyphs(new StringBuffer().append(((BattleUnit) t).mp).append("/").append(((BattleUnit) t).maxMp).toString()), (x + width / 2), (top + 32), 2);
        MenuScreen.drawLayeredBorder(graphics, (x), (top + 38), (width), (6), colorTable, false);
        percentWidth = ((BattleUnit) t).mp * (width - 4) / ((BattleUnit) t).maxMp;
        graphics.setColor(0x000000ff);
        graphics.fillRect((x + 2), (top + 40), percentWidth, 2);
    }

    public static void drawHeroCards(Graphics graphics) {
        for (int i = 0; i < layout.length; i++) {
            MenuScreen.drawHeroCard(graphics, breakY, layout[i], i);
        }
    }

    private static void drawGasBar(Graphics graphics, Character hero) {
        drawSprite(graphics, hero.iconIndex, 0, 0, (340));
        Image img_s = GameMain.loadBattleImage("/u_gas.png");
        int image_w = img_s.getWidth();
        int image_h = img_s.getHeight();
        int x = (MenuScreen.panelX + 100);
        int y1 = (MenuScreen.layoutTable[(18)][1] + 4);
        int barWidth = image_w;
        int barHeight = 6;
        int y2 = 16;
        int[][] datas = new int[][]{
                {
                        ((BattleUnit) hero).hp, ((BattleUnit) hero).maxHp,
                        0x00BD0000,
                        0x00FC6667,
                        0x00FF0000,
                        0x00BD0000,
                },
                {
                        ((BattleUnit) hero).mp, ((BattleUnit) hero).maxMp,
                        0x004C00D9,
                        0x00AD83FC,
                        0x004C00D9,
                        0x004C00D9,
                },
        };
        for (int j = 0; j < 2; j++) {
            int y = y1 + j * y2;
            MenuScreen.drawDigitString(graphics, 2, 0, encodeGlyphs(new StringBuffer().append(datas[j][0]).append("/").append(datas[j][(1)]).toString()), (x + barWidth / 2), y, 2);
            MenuScreen.drawLayeredBorder(graphics, (x - 1), (y + 8), (barWidth + 2), (barHeight), colorTable[4], false);
            // curWidth scales by current/max, so maxHp, maxMp and gasMax must be non-zero. A value
            // above max draws past the bar.
            int curWidth = barWidth * datas[j][0] / datas[j][(1)];
            // Four one-pixel lines, each taking its colour from entries 2..5 of the data row, form
            // a shaded bar 4 pixels high.
            for (int i = 0; i < 4; i++) {
                graphics.setColor(datas[j][(2 + i)]);
                graphics.drawLine(x, (9 + y + i), (curWidth + x - 1), y + 9 + i);
            }
        }
        int y = (y1 + 32 - 4);
        // The gas image is cropped to the filled share rather than scaled.
        int scroll = image_w * hero.gasValue / hero.gasMax;
        MenuScreen.drawLayeredBorder(graphics, (x), (y + 7), (barWidth), (image_h), colorTable[5], false);
        painter.drawImageClipped(img_s, 0, 0, scroll, image_h,
                0, (x), (y + 7), 0);
    }

    /**
     * 从列表中选一项，取消时返回null
     */
    public static UnitInfo showItemList(UnitInfo[] datas, Character hero, byte type) {
        UnitInfo is = null;
        Graphics graphics = GameMain.graphics;
        byte width = 120;
        byte height = width;
        int top = (240 - width) / 2;
        int left = (320 - height) / 2 - 10;
        Image img_s = GameMain.loadBattleImage("/u_word6.png");
        int iw = img_s.getWidth() / 5;
        int ih = img_s.getHeight();
        drawPagedFrame(graphics, top, left, height, width, false, false, 2);
        drawBackground(graphics);
        drawFrame(graphics, top, left, height, width, (byte) 3);
        refreshScreen();
        drawPagedFrame(graphics, top, left, height, width, true, true, 2);
        int index = 0;
        int scroll = 0;
        int count = 0;
        int itype = 0;
        int ladder = 0;
        byte[] szm = null;
        boolean led1 = true;
        // At most two rows are visible. scroll keeps index inside the window [scroll, scroll +
        // maxSize).
        int maxSize = Math.min(2, datas.length);
        int aDis = 24;
        boolean loop = true;
        while (loop) {
            painter.updateKeyEdges();
            if (painter.isKeyRepeated(1)) {
                if (index > 0) {
                    index--;
                    led1 = true;
                    if (index < scroll)
                        scroll--;
                }
            } else if (painter.isKeyRepeated(16)) {
                if (index < datas.length - 1) {
                    index++;
                    led1 = true;
                    if (index > scroll + maxSize - 1)
                        scroll++;
                }
            } else if (painter.isFireHeld()) {
                // Fire does nothing until an entry has been loaded into is; the continue also
                // skips the redraw for that pass.
                if (is == null) continue;
                // For type 2, fire opens the trade dialog and stays in the list. Other types leave
                // only when checkCost passes, and show the failure message otherwise.
                if (type == 2) {
                    runTradeDialog(graphics, 5, is);
                } else {
                    int code = -1;
                    if (type == 1) {
                        code = 1;
                    } else if (type == 0) {
                        code = 2;
                    }
                    if (hero.checkCost(code, is)) {
                        loop = false;
                    } else {
                        showFailure(graphics, hero.failMessage, -1, 3);
                    }
                }
            } else if (painter.isRightSoftHeld()) {
                is = null;
                break;
            }
            // Item details are recomputed only when the selection changes. ladder restarts the
            // label scroll and the name blink.
            if (led1) {
                led1 = false;
                ladder = 0;
                // With an empty list, led1 is already false, so this continue happens only once
                // and later passes draw with is still null.
                if (datas.length <= 0) continue;
                is = datas[index];
                switch (type) {
                    case 0:
                        // The effect value shown is a percentage of the hero's max stat plus a
                        // flat amount. For example, equipE 20 with maxMp 150 and posY 5 gives 35.
                        if (is.buff4 == (0)) {
                            itype = 1;
                            szm = MenuScreen.encodeGlyphs(new StringBuffer().append("").append((is.equipE * ((BattleUnit) hero).maxMp / 100 + is.posY)).toString());
                        } else if (is.buff4 == (1)) {
                            itype = 2;
                            szm = encodeGlyphs(new StringBuffer().append("").append((is.equipF * hero.gasMax / 100 + is.targetX)).toString());
                        } else {
                            itype = 0;
                            szm = MenuScreen.encodeGlyphs(new StringBuffer().append("").append(((is.equipD * ((BattleUnit) hero).maxHp) / 100 + is.posX)).toString());
                        }
                        break;
                    case 1:
                        itype = 3;
                        szm = MenuScreen.encodeGlyphs(new StringBuffer().append("").append(GameMain.ownTeam.countOf(1, is.width)).toString());
                        break;
                    case 2:
                        itype = 4;
                        szm = MenuScreen.encodeGlyphs(new StringBuffer().append("").append(is.hp).toString());
                        break;
                }
            }
            painter.clearReleasedKeys();
            drawBackground(graphics);
            drawFrame(graphics, top, left, height, width, (byte) 2);
            for (int i = 0; i < maxSize; i++) {
                int j = i + scroll;
                graphics.setColor(j == index ? 0x00FF0000 : 0x00000000);
                // Names with this prefix blink between two colours every four ticks and use
                // outlined text.
                if (datas[j].name.startsWith("印度")) {
                    drawOutlinedText2(graphics, datas[j].name, (top + width / 2),
                            (left + width * 3 / 10 + aDis * i), ladder % 8 < 4 ? 0x00FFEB00 : 0x00FFA060, 0x00ff0000, 3);
                } else {
                    painter.drawAlignedString(graphics, datas[j].name, (top + width / 2),
                            (left + width * 3 / 10 + aDis * i), 3);
                }
            }
            if (is != null) {
                painter.drawImageClipped(img_s, iw * itype, 0, iw, ih, 0,
                        (top + width * (3) / 20), (left + width - 45),
                        0);
                MenuScreen.drawDigitString(graphics, 3, 0, szm,
                        (top + width - 20),
                        (left + width - 40), 1);
                int tick = ladder++;
                String szi = is.label;
                int showWidth = 240 - 20;
                String[] str = GameHelper.splitText(szi, '|', showWidth);
                drawItemTile(graphics, tick, str, (byte) 0x12, (0x00FEE4A4), (0x00FEE4A4));
            }
            refreshScreen();
        }
        drawPagedFrame(graphics, top, left, height, width, false, true, 2);
        drawBackground(graphics);

        drawFrame(graphics, top, left, height, width, (byte) 3);
        refreshScreen();
        // One extra frame repaints the hero cards after the list closes.
        advanceFrames(1);
        return is;
    }

    public static void chooseFromList(Character creator, UnitInfo[] items) {
        MenuScreen.showItemList(items, creator, (byte) 2);
    }

    public static void advanceFrames(int i) {
        for (int j = 0; j < i; j++) {
            MenuScreen.drawBackground(GameMain.graphics);
            MenuScreen.drawHeroCards(GameMain.graphics);
            refreshScreen();
        }
    }

    public static void drawBackground(Graphics g) {
        if (blackout) {
            g.setColor(colorWhite - colorWhite);
            g.fillRect(0, 0, 240, 320);
        } else if (animationPhase-- > 0 && animationPhase % 2 == 0) {
            g.setColor(animationStep);
            g.fillRect(0, 0, 240, 320);
        } else {
            g.setColor(bgColor);
            g.fillRect(0, 0, 240, 320);
            int xShake = 0;
            int yShake = 0;
            int p = 3;
            // while the shake counter runs, offset the ground every other frame
            if (--selectedTab > 0) {
                // The names appear swapped: shakeVertical drives the x offset and menuLabels2 the
                // y offset.
                if ((shakeVertical)) {
                    xShake = (selectedTab & 1) == 0 ? p : -p;
                }
                if ((menuLabels2)) {
                    yShake = (selectedTab & 1) == 0 ? p : -p;
                }
            }
            int iw = 0;
            iw = breakX.getWidth();
            // The ground tile count is rounded up to cover all 240 pixels. For a 100-pixel tile: 2
            // + 1 = 3.
            int nx = 240 / iw + ((240 % iw) > 0 ? 1 : 0);
            for (int x = 0; x < nx; x++) {
                g.drawImage(breakX, (xShake + x * iw), (yShake + 320 - 22 - 32),
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            MenuScreen.drawMessage(g);
            drawFrame(g, (byte) 18);
        }
        // Battle flags are painted in every branch, even during blackout and flash.
        Battle.flags.sortAndPaint();
    }

    public static void setBlackout(boolean flag) {
        blackout = flag;
    }

    public static void startShake(boolean flag, boolean flag1) {
        GameHelper.vibrate2(500);
        selectedTab = 8;
        menuLabels2 = flag1;
        shakeVertical = flag;
    }

    /**
     * 闪屏
     *
     * @param color 0x000000即为闪黑, 0xffffff即为闪白
     */
    public static void setFlash(int time, int color) {
        animationStep = color;
        animationPhase = time * 2;
    }

    /**
     * 初始化
     */
    public static void initParticles() {
        // Initialises once; releaseParticles must null fontCache before a new set can be built.
        // The array size comes from paused.
        if (fontCache == null) {
            dialogDelay = GameMain.loadBattleImage("/u_lizi.png");
            fontCache = new short[paused][5];
            for (int i = 0; i < fontCache.length; i++) {
                resetParticle(i);
            }
        }
    }

    private static void resetParticle(int index) {
        fontCache[index][0] = (short) (GameHelper.nextRange(0, particleRangeX));
        // New particles start up to maxWidth pixels above the top, which staggers their entry.
        fontCache[index][1] = (short) (GameHelper.nextRange(-maxWidth, 0));
        // The sprite kind is 0..2; it selects a row in experience and sets the flip chance in
        // drawParticles.
        fontCache[index][2] = (short) (GameHelper.nextInt(3));
        fontCache[index][3] = (short) (GameHelper.nextRange(-1, 1));
    }

    /**
     * 释放
     */
    public static void releaseParticles() {
        dialogDelay = null;
        fontCache = null;
    }

    /**
     * 画粒子
     */
    public static void drawParticles(Graphics g) {
        for (int i = 0; i < fontCache.length; i++) {
            if (GameHelper.nextInt((30 - fontCache[i][2])) == 0) {
                // Bit 8 and bit 16 swap: after the toggle only one of them is set, and any other
                // bits are cleared.
                if ((fontCache[i][4] & 8) != 0) {
                    fontCache[i][4] &= 8;
                    fontCache[i][4] |= 0x10;
                } else {
                    fontCache[i][4] &= 0x10;
                    fontCache[i][4] |= 8;
                }
                // On a flip the horizontal drift reverses sign.
                fontCache[i][3] *= -1;
            } else if (GameHelper.nextInt(50) == 0) {
                if ((fontCache[i][4] & 2) != 0) {
                    fontCache[i][4] &= 2;
                    fontCache[i][4] |= 4;
                } else {
                    fontCache[i][4] &= 4;
                    fontCache[i][4] |= 2;
                }
            }
            fontCache[i][0] += (fontCache[i][3] * (GameHelper.nextRange(1, 4)));
            fontCache[i][1] += (GameHelper.nextRange(2, 2));
            // Particles that go past clipLeft on the left or below maxWidth are respawned above
            // the top. A reset particle therefore skips drawing for that frame.
            if ((((fontCache[i][0] + 20) >= clipLeft) && ((fontCache[i][1] + 20) <= maxWidth))) {
                painter.drawImageClipped(dialogDelay, (experience[fontCache[i][2]][0]),
                        (experience[fontCache[i][2]][1]),
                        (experience[fontCache[i][2]][2]), (experience[fontCache[i][2]][3]),
                        GameCanvas.getTransform(false, false), (fontCache[i][0]),
                        (fontCache[i][1]), 0);
            } else {
                resetParticle(i);
            }
        }

    }

    private static void drawEndButton(Graphics graphics) {
        MenuScreen.drawOutlinedText2(graphics, "结束", 10, 300, 0x00002F53, 0x000FCBAB, 0);
    }
}
