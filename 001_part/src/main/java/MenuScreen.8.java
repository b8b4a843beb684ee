import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

@SuppressWarnings({
    "static-access"
})
public class MenuScreen {

    private static Sprite decorImage;
    public static long digitImagePaths = 0L;
    public static GameCanvas painter2 = GameMain.canvas;
    // This is 176. It is capped so the panel fits the 240-pixel width.
    public static final int screenWidth = Math.min(176, 240);
    // This is 32, which centres the 176-pixel panel horizontally.
    public static final int panelX = (240 - screenWidth) / 2;
    public static final byte[][] frameImages;
    private static Image colorWhite;
    private static Image colorGreen;
    private static Image colorRed;
    private static Image bgTile;
    private static Image buttonImage;
    private static Image iconImage;
    private static Sprite roleSprite;
    private static Sprite elapsedTime;
    private static Character blackout[];
    private static Character itemSlots[];
    private static Sprite[] colorTable;
    private static final byte bounds[][];
    private static int cellX;
    private static int cellY;
    private static int scrollOffset;
    private static int battleType;
    private static int cost;
    private static short backgroundImage2[][];
    private static int battleArea[];
    private static boolean paused = false;
    private static int activeTab;
    private static String title;
    private static int animationPhase;
    private static int animationStep;
    private static boolean shakeVertical;
    private static boolean clipLeft;
    public static int battleBg;
    private static int bgColor;
    private static int selectedTab;
    private static int selectedIndex;
    private static short[][] currentPanel;
    private static short particleRangeX;
    private static short fontCache;
    private static short experience;
    private static short maxWidth;

    public static void initBattle() {
        int i1 = 0;
        // 统计标志为真的成员数量(最多4个)
        Bag b = GameMain.ownTeam2;
        // This counts the team members whose changed flag is set. Counting stops once it reaches
        // four, so at most four hero cards are shown.
        for (int i = 0; i < b.size; i++) {
            if (b.items[i].changed) {
                if (i1 > 3) {
                    continue;
                }
                i1++;
            }
        }
        // The slot array is sized from the count, so drawHeroCards draws exactly this many cards.
        itemSlots = new Character[i1];
        int ind = 0;
        for (int i = 0; i < b.size; i++) {
            if (b.items[i].changed) {
                if (i1 > 3) {
                    continue;
                }
                itemSlots[ind++] = b.items[i];
            }
        }
        // 图片载入
        decorImage = new Sprite("a_xuanze", 0, true);
        buttonImage = GameMain.loadBattleImage("/u_heads.png");
        int index = battleBg;
        if (index < 1 || index > 3) {
            System.out.println("战斗背景好像有问题，自动转为第一个战斗背景");
            index = 1;
        }
        bgTile = GameMain.loadBattleImage("/b_bat" + index + ".png");
        // Index 0 of this table is never read, because index is forced into 1..3 above. Entry N is
        // the fill colour painted behind b_batN.png.
        bgColor = (new int[]{0x000000, 0x582A17, 0x55768A, 0xE0D55E})[index];
    }

    public static void setBattleState(int i) {
        runSequence(i, false);
    }

    public static void drawHeroCards(Graphics g) {
        for (int i = 0; i < itemSlots.length; i++) {
            drawHeroCard(g, buttonImage, itemSlots[i], i);
        }
    }

    private static void drawSparks(Graphics g, int i) {
        Image particleImage = GameMain.loadBattleImage("/u_lizi.png");
        for (int i1 = 0; i1 < cost; i1++) {
            switch (battleType) {
                case 0: // 从上方落下
                case 1: // 从下方升起
                case 2: // 从下方升起, 下半部分升得更快
                case 6: // 从上方落下(交替两种图案)
                case 7: // 从上方落下(交替两种图案)
                {
                    backgroundImage2[i1][0] =
                            (short) (backgroundImage2[i1][0] + backgroundImage2[i1][2]); // x+=velx
                    // Type 2 moves by its own velocity only while still below the vertical middle
                    // of the area. Above the middle it moves up a fixed 3 pixels per frame, so the
                    // upper half rises faster.
                    if (2 != battleType
                            || backgroundImage2[i1][1] <= battleArea[1]
                            + (battleArea[3] / 2)) {
                        backgroundImage2[i1][1] =
                                (short) (backgroundImage2[i1][1]
                                + backgroundImage2[i1][3]); // y+=vely
                    } else {
                        backgroundImage2[i1][1] =
                                (short) (backgroundImage2[i1][1] - 3); // y-=3
                    }

                    // A particle whose 10-pixel box leaves the area sideways is respawned at once,
                    // whatever the type.
                    if (backgroundImage2[i1][0] < battleArea[0]
                            || backgroundImage2[i1][0] + 10 > battleArea[0]
                            + battleArea[2]) {
                        resetParticle2(i1);
                        continue;
                    }
                    // Above the top edge, rising types have finished and are respawned. Falling
                    // types spawn above the area, so they are still entering and are only skipped
                    // until they come into view.
                    if (backgroundImage2[i1][1] < battleArea[1]) {
                        if (battleType == 1 || battleType == 2) {
                            resetParticle2(i1);
                        }
                        continue;
                    }
                    // Below the bottom edge the rule is mirrored. Falling types are respawned, and
                    // rising types, which spawn below the area, are left to move up into view.
                    if (backgroundImage2[i1][1] + 10 > battleArea[1]
                            + battleArea[3]) {
                        if (battleType == 0 || battleType == 6
                                || battleType == 7) {
                            resetParticle2(i1);
                        }
                        continue;
                    }

                    // 6和7画自己的图案, 不再画默认粒子
                    if (battleType == 6) {
                        if (i1 % 2 == 0) {
                            painter2.drawImageClipped(particleImage, 29, 0, 10, 12,
                                    0, backgroundImage2[i1][0],
                                    backgroundImage2[i1][1], 0);
                        } else {
                            painter2.drawImageClipped(particleImage, 29, 11, 10, 10,
                                    0, backgroundImage2[i1][0],
                                    backgroundImage2[i1][1], 0);
                        }
                        // This continue skips the shared default draw after the loop body, so
                        // types 6 and 7 show only their own tile.
                        continue;
                    } else if (battleType == 7) {
                        if (i1 % 2 == 0) {
                            painter2.drawImageClipped(particleImage, 11, 22, 10, 10,
                                    0, backgroundImage2[i1][0],
                                    backgroundImage2[i1][1], 0);
                        } else {
                            painter2.drawImageClipped(particleImage, 21, 23, 10, 8,
                                    0, backgroundImage2[i1][0],
                                    backgroundImage2[i1][1], 0);
                        }
                        continue;
                    }
                }
                break;

                case 3: // 从中心向外扩散
                {
                    backgroundImage2[i1][0] =
                            (short) (backgroundImage2[i1][0] + backgroundImage2[i1][2]); // x+=velx
                    backgroundImage2[i1][1] =
                            (short) (backgroundImage2[i1][1] + backgroundImage2[i1][3]); // y+=vely
                    if (backgroundImage2[i1][0] < battleArea[0]
                            || backgroundImage2[i1][1] < battleArea[1]
                            || backgroundImage2[i1][0] + 10 > battleArea[0]
                            + battleArea[2]
                            || backgroundImage2[i1][1] + 10 > battleArea[1]
                            + battleArea[3]) {
                        resetParticle2(i1);
                        continue;
                    }
                }
                break;

                case 4: // 绕屏幕中心转圈
                {
                    // The angle is the frame counter i plus a share of activeTab spread by
                    // particle index. activeTab is never 0 (see the end of this method), so the
                    // particles do not all collapse onto one angle.
                    int s = GameHelper.lookupSin(i + i1 * activeTab / cost) / 6;
                    int c = GameHelper.cosLookup(i + i1 * activeTab / cost) / 6;
                    // This circles the point (120,160). Subtracting 6 shifts the 10x10 tile so it
                    // sits roughly centred on the orbit point.
                    backgroundImage2[i1][0] = (short) (120 + s - 6);
                    backgroundImage2[i1][1] = (short) (160 + c - 6);
                }
                break;

                case 5: // 螺旋排列, 同时画出中心对称的粒子
                {
                    backgroundImage2[i1][0] =
                            (short) ((GameHelper.lookupSin(i + i1 * 3) * (88 - i1 * 3)) >> 8);
                    backgroundImage2[i1][0] += 114;
                    backgroundImage2[i1][1] =
                            (short) ((GameHelper.cosLookup(i + i1 * 3) * (88 - i1 * 3)) >> 8);
                    backgroundImage2[i1][1] += 154;
                    // The extra tile drawn here mirrors the particle through the point (114,154):
                    // 228 - x = 2*114 - x, and 308 - y = 2*154 - y.
                    painter2.drawImageClipped(particleImage, cellX, cellY, 10, 10,
                            0, 228 - backgroundImage2[i1][0],
                            308 - backgroundImage2[i1][1], 0);
                }
                break;
                default:
                    break;
            }
            painter2.drawImageClipped(particleImage, cellX, cellY, 10, 10,
                    0, backgroundImage2[i1][0],
                    backgroundImage2[i1][1], 0);
        }
        // activeTab cycles through 1..359 and skips 0, so the orbit spread in type 4 never becomes
        // zero.
        activeTab++;
        activeTab %= 360;
        if (activeTab == 0) {
            activeTab = 1;
        }
    }

    // Runs the chosen pause-menu entry. It returns true when the menu should close: after loading
    // a save, after toggling music, or after confirming a return to the main menu.
    private static boolean handleMenuCommand(Graphics g, int i) {
        boolean endAndScroll;
        endAndScroll = false;
        switch (i) {
            case 0:
                GameMain.continueGame(1);
                break;

            case 1:
                if (GameMain.loadSave()) {
                    GameMain.restartStage();
                    endAndScroll = true;
                }
                break;

            case 2:
                // When rank is already above 2 the purchase is refused with a message and no
                // confirmation is sent.
                if (GameMain.rank > 2) {
                    showMessage(g, "当前经验为3倍|已经达到上限|不能重复购买", 10, 0);
                } else {
                    confirmSend(g, 0);
                }
                break;

            case 3:
                confirmSend(g, 1);
                break;

            case 4:
                // When difficultyLevel is already above 1 the discount purchase is refused.
                if (GameMain.difficultyLevel > 1) {
                    showMessage(g, "当前折扣5折|不能重复购买", 10, 0);
                } else {
                    confirmSend(g, 9);
                }
                break;

            case 5: // 设定打开/关闭音乐
                if (GameHelper.musicEnabled) {
                    GameHelper.musicEnabled = false;
                    GameHelper.formatNow();
                    showMessage(g, "已经关闭音乐!", 10, 0);
                } else {
                    GameHelper.musicEnabled = true;
                    GameHelper.playMusic(GameHelper.currentMusicId, true);
                    showMessage(g, "已经打开音乐!", 10, 0);
                }
                endAndScroll = true;
                break;

            case 6: // 退回主菜单
                if (askConfirm(g, "是否确定退回主菜单?")) {
                    GameMain.queueStage(0, 
                    		-1, -1, -1);
                    endAndScroll = true;
                }
                break;
            default:
                break;
        }
        return endAndScroll;
    }

    public static void release() {
        // The sprite is released before its reference is dropped. Calling this twice would fail on
        // the null decorImage.
        decorImage.release();
        decorImage = null;
        bgTile = null;
        buttonImage = null;
        itemSlots = null;
        GameMain.idleHook(2);
    }

    private static void leaveScreen(int t) {
        painter2.flush();
        GameMain.sleepUntil(t);
    }

    public static void drawBackground(Graphics g) {
        if (paused) {
            // draw blank canvas
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        } else {
            // The post-decrement counts the flash down once per frame. While frames remain, every
            // other frame is filled with the flash colour, which gives the blinking.
            if (animationPhase-- > 0 && animationPhase % 2 == 0) {
                // flash color
                g.setColor(animationStep);
                g.fillRect(0, 0, 240, 320);
            } else {
                // draw colored canvas
                g.setColor(bgColor);
                g.fillRect(0, 0, 240, 320);

                // draw background image
                int bgOffsetX = 0;
                int bgOffsetY = 0;
                // selectedTab is a shake countdown. While it is positive, the offset alternates
                // between +3 and -3 on each frame, on whichever axes the two flags enable.
                if (--selectedTab > 0) {
                    if (shakeVertical) {
                        bgOffsetX = (selectedTab & 1) == 0 ? 3 : -3;
                    }
                    if (clipLeft) {
                        bgOffsetY = (selectedTab & 1) == 0 ? 3 : -3;
                    }
                }
                int bgWidth = bgTile.getWidth();
                // This is a ceiling division so the strip covers the full 240-pixel width. For
                // example, a 100-pixel tile gives 2 + 1 = 3 copies.
                int count = 240 / bgWidth + (240 % bgWidth > 0 ? 1 : 0);
                for (int i = 0; i < count; ++i) {
                    // Each tile is anchored by its bottom edge at y = 266, which leaves a 54-pixel
                    // band below it.
                    g.drawImage(bgTile, bgOffsetX + i * bgWidth, bgOffsetY + 320 - 54, Graphics.LEFT | Graphics.BOTTOM);
                }

                drawMessage(g);
                drawFrame(g, (byte) 18);
            }
        }
        Battle.instance.sortAndPaint();
    }

    public static void initParticles() {
        // The buffers are created only once. A repeat call keeps the existing particles until
        // releaseParticles clears them.
        if (currentPanel == null) {
            iconImage = GameMain.loadBattleImage("/u_lizi.png");
            currentPanel = new short[fontCache][5];
            for (int i = 0; i < currentPanel.length; i++) {
                resetParticle(i);
            }
        }
    }

    private static void resetParticle(int i) {
        // Column 4 (the flag bits) is not touched here, so a respawned particle keeps its previous
        // flags.
        currentPanel[i][0] = (short) GameHelper.randomRange(0, particleRangeX); // PosX
        // A particle starts up to maxWidth pixels above the top, so new particles trickle in
        // instead of appearing together.
        currentPanel[i][1] = (short) GameHelper.randomRange(-maxWidth, 0);     // PosY
        currentPanel[i][2] = (short) GameHelper.randomBelow(3);                // 图案
        currentPanel[i][3] = (short) GameHelper.randomRange(-1, 1);
    }

    public static void drawParticles(Graphics g) {
        for (int i = 0; i < currentPanel.length; i++) {
            // Pattern 0..2 raises the odds of a flip slightly, from 1 in 30 to 1 in 28. A flip
            // swaps flag bits 8 and 16 and reverses the horizontal drift sign in column 3.
            if (GameHelper.randomBelow(30 - currentPanel[i][2]) == 0) {
                if ((currentPanel[i][4] & 8) != 0) {
                    currentPanel[i][4] = (short) (currentPanel[i][4] & 8);
                    currentPanel[i][4] = (short) (currentPanel[i][4] | 16);
                } else {
                    currentPanel[i][4] = (short) (currentPanel[i][4] & 16);
                    currentPanel[i][4] = (short) (currentPanel[i][4] | 8);
                }
                currentPanel[i][3] = (short) (currentPanel[i][3] * -1);
            } else if (GameHelper.randomBelow(50) == 0) {
                if ((currentPanel[i][4] & 2) != 0) {
                    currentPanel[i][4] = (short) (currentPanel[i][4] & 2);
                    currentPanel[i][4] = (short) (currentPanel[i][4] | 4);
                } else {
                    currentPanel[i][4] = (short) (currentPanel[i][4] & 4);
                    currentPanel[i][4] = (short) (currentPanel[i][4] | 2);
                }
            }
            currentPanel[i][0] = (short) (currentPanel[i][0] + currentPanel[i][3] * GameHelper.randomRange(1, 4));
            currentPanel[i][1] = (short) (currentPanel[i][1] + GameHelper.randomRange(2, 2));

            // A particle is recycled once it is 20 pixels past the left limit or within 20 pixels
            // of the bottom limit. It is not drawn on the frame it is recycled.
            if (currentPanel[i][0] + 20 < experience
                    || currentPanel[i][1] + 20 > maxWidth) {
                resetParticle(i);
                continue;
            }

            painter2.drawImageClipped(iconImage,
                    bounds[currentPanel[i][2]][0],
                    bounds[currentPanel[i][2]][1],
                    bounds[currentPanel[i][2]][2],
                    bounds[currentPanel[i][2]][3],
                    GameCanvas.flagsToBits(false, false),
                    currentPanel[i][0],
                    currentPanel[i][1],
                    0);
        }
    }

    public static void releaseParticles() {
        iconImage = null;
        currentPanel = null;
    }

    private static void resetParticle2(int i) {
        switch (battleType) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
                // Falling and rising types share a random x inside the area and a sideways drift.
                backgroundImage2[i][0] = (short) (battleArea[0] + GameHelper.randomBelow(battleArea[2]));
                backgroundImage2[i][2] = (short) GameHelper.randomRange(-1, 1);
                if (battleType == 0 || battleType == 6 || battleType == 7) { // 从上方进入, 向下移动
                    // Falling types spawn within one area-height above the top. Rising types spawn
                    // within one area-height below the bottom. This matches the skip rules in
                    // drawSparks.
                    backgroundImage2[i][1] = (short) (battleArea[1] - battleArea[3] + GameHelper.randomBelow(battleArea[3]));
                    backgroundImage2[i][3] = (short) GameHelper.randomRange(1, 2);
                } else { // 从下方进入, 向上移动
                    backgroundImage2[i][1] = (short) (battleArea[1] + battleArea[3] + GameHelper.randomBelow(battleArea[3]));
                    backgroundImage2[i][3] = (short) GameHelper.randomRange(-1, -2);
                }
                break;

            case 3: // 回到中心, 重新取速度
                // Type 3 restarts each particle at the centre of the area.
                backgroundImage2[i][0] = (short) (battleArea[0] + battleArea[2] / 2);
                backgroundImage2[i][1] = (short) (battleArea[1] + battleArea[3] / 2);
                backgroundImage2[i][2] = (short) (GameHelper.randomRange(1, 4) * (GameHelper.randomBelow(1) > 0 ? 1 : -1));
                backgroundImage2[i][3] = (short) (GameHelper.randomRange(1, 4) * (GameHelper.randomBelow(1) > 0 ? 1 : -1));
                break;

            default:
                break;
        }
    }

    public static void drawCredits(Graphics g) {
        // The gold is stored before the game continues, so a replay can carry it over, as the
        // closing message says.
        GameMain.carriedGold = GameMain.ownTeam2.getGold();
        GameMain.continueGame(2);
        GameHelper.playMusic(1, true);

        showTextFade(g, "山海经外传", 0xff0000, true, false);
        StringBuffer v = new StringBuffer();
        for (int i = 0; i < GameMain.mates.length; i++) {
            BattleUnit ui = GameMain.mates[i];
            v.append("||");
            v.append("##").append(ui.level).append("||");
            v.append("||||").append("名字:").append(ui.hitDodged);
            // The level 0 mate gets the full summary. Levels 1 and 2 get a closing remark chosen
            // by whether the stored value reaches its threshold (7 and 3).
            if (ui.level == 0) {
                v.append("||下界经历:|").append(getAchievements(true));
                v.append("||情感评价:|").append(getEpilogue());
                v.append("||仙界总评:|").append(pickTitle());
                v.append("||||||来，请两位女孩子|出场做个评价：");
            } else if (ui.level == 1) {
                if (GameMain.imageCache[13] >= 7) {
                    v.append("|是块很让人安心的|……石头，本姑娘|~~喜欢！");
                } else {
                    v.append("|笨石头，一点都不|值得相信呢！");
                }
            } else if (ui.level == 2) {
                if (GameMain.imageCache[54] >= 3) {
                    v.append("|毕方最喜欢|轩辕哥哥了哦~~");
                } else {
                    v.append("|轩辕哥哥是笨蛋，|最没用了！");
                }
            }
        }
        scrollCredits(g, v.toString());

        showTextFade(g, "感谢两位女孩子|的评价，接下来……", 0xffff00, true, true);
        showTextFade(g, "如果屏幕前的您|拥有时空之钥，|就能开启隐藏|结局哦~", 0xffff00, true, true);
        showTextFade(g, "什么？没有，|"
                + "没有就算了……88~:P", 0xffff00, true, true);
        showTextFade(g, "重复游戏|金钱继承功能|已经开启", 0xffff00, true, true);
        showTextFade(g, "感谢您的支持|云帆工作室|2009年7月", 0xffff00, true, true);
    }

    private static void refreshScreen() {
        painter2.flush();
        GameMain.limitFrameRate();
    }

    private static void drawTitle(Graphics g) {
        // 240 == 320 is always false, so anchor 3 is used and the image is centred at (120, 150).
        int v = 240 == 320 ? 17 : 3;
        g.drawImage(colorGreen, 240 / 2,
                240 == 320 ? 25 : 320 / 2 - 10,
                v);
    }

    private static void copyCharacters() {
        blackout = new Character[GameMain.ownTeam2.size];
        for (int i = 0; i < blackout.length; i++) {
            blackout[i] = GameMain.ownTeam2.items[i];
        }
    }

    private static void drawGold(Graphics g) {
        g.drawImage(GameMain.loadBattleImage("/u_gold.png"),
                panelX + 40, 258,
                0);
        drawDigitString(g, 1, 0, encodeDigits(String.valueOf(GameMain.ownTeam2.getGold())),
                panelX + screenWidth - 40, 256,
                1);
    }

    private static void clearUnits() {
        battleArea = null;
        backgroundImage2 = null;
    }

    private static void showEquipMenu(Graphics g) {
        for (String[] tabs = new String[]{"使用装备", "淘汰出售", "返回列表"};;) {
            UnitInfo all[];
            // The list is rebuilt on every pass, so used or sold items drop out. A negative choice
            // leaves the menu.
            UnitInfo info[] = all = GameMain.ownTeam2.listItems(new int[]{0, 1, 2, 3});
            int i = chooseItem(g, info, "装备列表", (byte) 1);
            if (i < 0) {
                return;
            }
            UnitInfo equip = all[i];
            i = showOptionMenu(g, 0, null, tabs, true);
            switch (i) {
                case 0: // "使用装备"
                    processItemClick(g, equip);
                    break;
                case 1: // "淘汰出售"
                    runTradeDialog(g, 0, equip);
                    break;
                default:
                    break;
            }
        }
    }

    private static void showMedicine(Graphics g) {
        for (String[] tabs = new String[]{"使用药品", "淘汰出售", "返回列表"};;) {
            UnitInfo all[];
            // The list is rebuilt each pass, so items that were used up or sold are gone on the
            // next pass.
            UnitInfo medicines[] = all = GameMain.ownTeam2.listItems(new int[]{0, 2}, true, true);
            int i = chooseItem(g, medicines, "药品列表", (byte) 2);
            if (i < 0) {
                return;
            }
            UnitInfo med = all[i];
            i = showOptionMenu(g, 0, null, tabs, true);
            switch (i) {
                case 0: // "使用药品"
                    useItem(g, med);
                    break;
                case 1: // "淘汰出售"
                    runTradeDialog(g, 1, med);
                    break;
                default:
                    break;
            }
        }
    }

    private static void manageManuals(Graphics g) {
        for (String[] tabs = new String[]{"学习秘籍", "淘汰出售", "返回列表"};;) {
            UnitInfo all[];
            UnitInfo medicines[] = all = GameMain.ownTeam2.listItems(new int[]{1}, true, true);
            int i = chooseItem(g, medicines, "秘籍列表", (byte) 3);
            if (i < 0) {
                return;
            }
            UnitInfo med = all[i];
            i = showOptionMenu(g, 0, null, tabs, true);
            switch (i) {
                case 0: // "学习秘籍"
                    // A null pick means no character was chosen, and the menu returns to the list.
                    Character c = pickItemGroup(g);
                    if (c == null) {
                        break;
                    }
                    if (c.canUseItem(1, med)) {
                        // The manual is removed only when the character actually learned it.
                        if (c != null && c.useItem(GameMain.ownTeam2, med)) {
                            GameMain.ownTeam2.removeItem(med.width, 1);
                        }
                        parseMarkup(GameMain.pendingScene, c.id, -1, 0);
                    } else {
                        parseMarkup(GameMain.pendingScene, c.id, -1, 0);
                    }
                    break;
                case 1: // "淘汰出售"
                    runTradeDialog(g, 1, med);
                    break;
                default:
                    break;
            }
        }
    }

    private static void manageSpecialItems(Graphics g) {
        for (String[] tabs = new String[]{"使用物品", "淘汰出售", "返回列表"};;) {
            UnitInfo all[];
            UnitInfo medicines[] = all = GameMain.ownTeam2.listItems(new int[]{3}, true, true);
            int i = chooseItem(g, medicines, "特殊列表", (byte) 2);
            if (i < 0) {
                return;
            }
            UnitInfo med = all[i];
            i = showOptionMenu(g, 0, null, tabs, true);
            switch (i) {
                case 0: // "使用物品"
                    parseMarkup(GameMain.pendingScene, "无法使用", -1, 0);
                    break;
                case 1: // "淘汰出售"
                    // Items whose spriteId is 0 or less cannot be sold.
                    if (med.spriteId <= 0) {
                        parseMarkup(GameMain.pendingScene, "此物品不得出售", -1, 0);
                    } else {
                        runTradeDialog(g, 1, med);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
