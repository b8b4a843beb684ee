import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    private static String title;
    private static Sprite starSprite;
    private static byte[] mainMenuItems;
    private static Image[] titleFrames;
    private static Sprite[] tabSprites;
    private static Image selectImage;
    private static Sprite loadingSprite;
    private static BattleSide[] battleSides;
    private static short[][] particles;
    private static Image titleImage;
    private static Sprite runnerSprite;
    private static Image decorImage;
    private static Image panelImage;
    private static Image frameImage;
    public static int breakX = 0;
    public static int breakY = 0;
    public static GameCanvas painter2 = GameMain.canvas;
    public static final int screenWidth = Math.min(176, 240);
    public static final int panelX = (240 - screenWidth) / 2;
    private static final int[][] borderStyles;
    private static final int[][] layout;
    public static final byte[][] frameImages;
    private static Image menuTextImage;
    private static int[] menuIds;
    private static final String[] menuLabels;
    public static int backgroundType;
    private static int effectDuration;
    private static int effectKind;
    private static int[] particleArea;
    private static int particleCount;
    private static int particleType;
    private static int particleSpriteX;
    private static int particleSpriteY;
    private static int particleFrame;

    // Shows a scrolling item list; mode 0 uses an item, mode 1 buys, mode 2 opens the item actions.
    public static Item selectItem(Item[] items, BattleSide side, byte mode) {
        Item selected = null;
        Graphics g = GameMain.pendingScene;
        int boxX = (240 - 120) / 2;
        int boxY = (320 - 120) / 2 - 10;
        Image icons = GameMain.loadBattleImage("/u_word6.png");
        int iconWidth = icons.getWidth() / 5;
        int iconHeight = icons.getHeight();
        animateBox(g, boxX, boxY, 120, 120, false, false, 2);
        restoreScreen(g);
        drawBox(g, boxX, boxY, 120, 120, (byte) 3);
        refresh();
        animateBox(g, boxX, boxY, 120, 120, true, true, 2);
        int cursor = 0;
        int top = 0;
        int iconIndex = 0;
        int tick = 0;
        byte[] digits = null;
        boolean changed = true;
        // At most two rows show at once; top is the first visible row and the cursor always stays
        // inside top..top+visible-1.
        int visible = Math.min(2, items.length);
        boolean running = true;
        while (running) {
            GameCanvas.pollKeys();
            if (GameCanvas.isKeyPressed(1)) {
                if (cursor > 0) {
                    cursor--;
                    changed = true;
                    if (cursor < top) {
                        top--;
                    }
                }
            } else if (GameCanvas.isKeyPressed(16)) {
                if (cursor < items.length - 1) {
                    cursor++;
                    changed = true;
                    // Moving past the last visible row scrolls by one, so top never goes beyond
                    // items.length - visible.
                    if (cursor > top + visible - 1) {
                        top++;
                    }
                }
            } else if (GameCanvas.isConfirmPressed()) {
                if (selected == null) {
                    // Confirm does nothing until a row has been picked, so an empty list never
                    // reaches handleItem or applyItem with a null item.
                    continue;
                }
                if (mode == 2) {
                    handleItem(g, 5, selected);
                } else {
                    // Mode 1 is passed to applyItem as kind 1 and mode 0 as kind 2; any other mode
                    // passes -1.
                    int useKind = -1;
                    if (mode == 1) {
                        useKind = 1;
                    } else if (mode == 0) {
                        useKind = 2;
                    }
                    // On failure the dialog stays open and shows the side's message; only a
                    // successful apply ends the loop, while mode 2 never ends it from here.
                    if (!side.applyItem(useKind, selected)) {
                        showMessage(g, side.lastMessage, -1, 3);
                    } else {
                        running = false;
                    }
                }
            } else if (GameCanvas.isCancelPressed()) {
                // Cancel returns null even if a row was highlighted, so callers can tell a cancel
                // from a real pick.
                selected = null;
                break;
            }
            if (changed) {
                changed = false;
                tick = 0;
                // With no items, selected stays null, so no icon, value or description is drawn.
                if (items.length <= 0) {
                    continue;
                }
                selected = items[cursor];
                switch (mode) {
                    case 0:
                        if (selected.effectType == 0) {
                            iconIndex = 1;
                            // The shown value is percent of max plus a flat amount, e.g.
                            // healPercent 20 with maxHp 350 and healAmount 30 gives 20*350/100+30
                            // = 100. Mode 0 assumes the side is a Hero for this cast.
                            digits = toDigitBytes("" + (selected.healPercent * ((Hero) side).maxHp / 100 + selected.healAmount));
                            break;
                        }
                        if (selected.effectType == 1) {
                            iconIndex = 2;
                            digits = toDigitBytes("" + (selected.restorePercent * side.maxMp / 100 + selected.restoreAmount));
                            break;
                        }
                        iconIndex = 0;
                        digits = toDigitBytes("" + (selected.boostPercent * ((Hero) side).maxAttack / 100 + selected.boostAmount));
                        break;
                    case 1:
                        iconIndex = 3;
                        digits = toDigitBytes("" + GameMain.prices.getPrice(1, selected.priceId));
                        break;
                    case 2:
                        iconIndex = 4;
                        digits = toDigitBytes("" + selected.quantity);
                        break;
                    default:
                        break;
                }
            }
            GameCanvas.resetKeys();
            restoreScreen(g);
            drawBox(g, boxX, boxY, 120, 120, (byte) 2);
            for (int row = 0; row < visible; row++) {
                int index = top + row;
                g.setColor(index == cursor ? 16711680 : 0);
                // Names starting with this prefix are drawn with a colour that flips every 4 ticks
                // instead of in plain text.
                if (items[index].name.startsWith("\u5370\u5ea6")) {
                    drawBorderedString(g, items[index].name, boxX + 60, boxY + 36 + 24 * row, tick % 8 < 4 ? 16771840 : 16752736, 16711680, 3);
                } else {
                    painter2.drawString(g, items[index].name, boxX + 60, boxY + 36 + 24 * row, 3);
                }
            }
            if (selected != null) {
                painter2.drawRegion(icons, iconWidth * iconIndex, 0, iconWidth, iconHeight, 0, boxX + 18, boxY + 120 - 45, 0);
                drawDigits(g, 3, 0, digits, boxX + 120 - 20, boxY + 120 - 40, 1);
                // tick advances only while a row is selected and resets on every cursor change, so
                // the description animation restarts for each item.
                int frame = tick++;
                String description = selected.description;
                drawInfoText(g, frame, GameHelper.splitText(description, '|', 240 - 20), (byte) 18, 16704676, 16704676);
            }
            refresh();
        }
        // The closing animation and final redraw run on both the confirm and the cancel exit.
        animateBox(g, boxX, boxY, 120, 120, false, true, 2);
        restoreScreen(g);
        drawBox(g, boxX, boxY, 120, 120, (byte) 3);
        refresh();
        closeDialog(1);
        return selected;
    }

    public static void initMenus() {
        if (GameHelper.hasSaveData()) {
            mainMenuItems = new byte[]{0, 1, 2, 6, 5};
        } else {
            mainMenuItems = new byte[]{0, 1, 2, 3, 5};
        }
        menuIds = new int[]{1, 2, 3, 4, 5, 6};
    }

    private static void drawIcon(byte icon, int x, int y) {
        if (icon >= 0) {
            Image icons = GameMain.loadBattleImage("/u_icons.png");
            painter2.drawRegion(icons, icon * 16, 0, 16, 16, 0, x + 2, y + 2, 0);
        }
    }

    public static void drawLoading(int percent) {
        Graphics g = GameMain.pendingScene;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (loadingSprite == null) {
            loadingSprite = new Sprite("/a_loading", 0, true);
            loadingSprite.reset(0, false, false, true, false, 180, 310);
        }
        loadingSprite.paint(g);
        if (runnerSprite == null) {
            runnerSprite = new Sprite("/a_role01", 0, true);
            runnerSprite.reset(11, false, false, true, false, 40, 300);
        }
        // the runner walks along the bar as loading progresses
        runnerSprite.x = 40 + percent * 160 / 100;
        runnerSprite.paint(g);
        String text = GameMain.loadingTexts[GameMain.loadingTextIndex];
        drawBorderedString(g, text, 240 / 2, 320 / 2, 12372, 1100972, 3);
        painter2.flushGraphics();
        GameMain.sleep(50L);
    }

    public static void setEffect(int duration, int kind) {
        effectKind = kind;
        // The duration is stored at twice the given value.
        effectDuration = duration * 2;
    }

    private static void initParticles(int type, int spriteIndex, int count, int[] area) {
        particleType = type;
        particleCount = count;
        particleArea = area;
        // Particle sprites lie in a grid three cells wide of 10-pixel cells, e.g. index 7 gives x
        // 10, y 20.
        particleSpriteX = spriteIndex % 3 * 10;
        particleSpriteY = spriteIndex / 3 * 10;
        particles = new short[particleCount][4];
        for (int index = 0; index < particleCount; index++) {
            resetParticle(index);
        }
    }

    public static void showCgText(int cgId, String text) {
        // cgId -1 selects particle type 6 and one colour pair; every other id selects type 7 and
        // the other pair. The image name uses the negated id.
        int type = cgId == -1 ? 6 : 7;
        initParticles(type, 0, 20, new int[]{0, 0, 240, 320});
        Graphics g = GameMain.pendingScene;
        int imageY = (320 - 166) / 4;
        Image image = GameMain.loadBattleImage("/u_cg" + (-cgId) + ".png");
        String[] lines = GameHelper.splitText(text, '|', 180);
        // tick starts at -20, so the prompt and key checks begin only after about 30 frames and a
        // held key cannot close the screen at once.
        int tick = -20;
        int textColor = cgId == -1 ? 6957584 : 21491;
        int outlineColor = cgId == -1 ? 16688933 : 6216446;
        while (true) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(image, 120, imageY, 17);
            drawTextBlock(g, tick++, lines, 30, imageY + 166, 180, 320 - 166, textColor, outlineColor);
            drawParticles(g, tick);
            if (tick > 10) {
                drawPrompt(g);
                GameCanvas.pollKeys();
                if (GameCanvas.isConfirmPressed()) {
                    // Both exits release the particles before returning.
                    releaseParticles();
                    return;
                }
                if (GameCanvas.isCancelPressed()) {
                    releaseParticles();
                    return;
                }
                GameCanvas.resetKeys();
            }
            refresh();
        }
    }

    private static void showItemIntro(int itemId, boolean usable) {
        int intro = getIntroIndex(itemId);
        // Items with intro index 0 or less show no intro.
        if (intro > 0) {
            // per intro: particle sprite, particle type, particle count, title colour
            int[][] styles = {
                new int[0],
                new int[]{7, 0, 20, 25115},
                new int[]{0, 3, 21, 10888211},
                new int[]{3, 4, 20, 10298843},
                new int[]{1, 5, 20, 881331},
                new int[]{8, 1, 20, 166677},
                new int[]{4, 3, 20, 4693916},
                new int[]{1, 2, 20, 3043694},
                new int[]{6, 3, 20, 7541642}
            };
            Graphics g = GameMain.pendingScene;
            int spriteIndex = styles[intro][0];
            int type = styles[intro][1];
            int[] gradient = buildGradient(10, styles[intro][3], 0);
            // The last gradient entry is forced to black.
            gradient[gradient.length - 1] = 0;
            int left = panelX + 0;
            int width = screenWidth + 0;
            int count = styles[intro][2];
            initParticles(type, spriteIndex, count, new int[]{left, 50, width, 220});
            Item item = ItemTable.getItem(0, itemId);
            Image image = GameMain.loadBattleImage("/u_sq" + intro + ".png");
            String[] lines = GameHelper.splitText(item.description, '|', width - 20);
            int tick = 0;
            boolean done = false;
            while (!done) {
                fillGradient(g, 0, 0, 240, 320, gradient, true);
                String name = item.name;
                drawBorderedString(g, name, 240 / 2, 20, styles[intro][3], 13421772, 3);
                g.drawImage(image, left + width / 2, 160, 3);
                drawTextBlock(g, tick++, lines, panelX + 0, 174, screenWidth + 0, 70, gradient[0], 16777215);
                if (usable) {
                    drawCorners(g, 0, 0, 240, 320, (byte) 0, (byte) 1);
                }
                drawParticles(g, tick);
                GameCanvas.pollKeys();
                if (GameCanvas.isConfirmPressed()) {
                    // Confirm on a usable item opens its actions first; the intro then closes in
                    // either case.
                    if (usable) {
                        handleItem(g, 2, item);
                    }
                    done = true;
                } else if (GameCanvas.isCancelPressed()) {
                    done = true;
                }
                GameCanvas.resetKeys();
                refresh();
            }
            releaseParticles();
        }
    }

    public static void openItemMenu(BattleSide side, Item[] items) {
        selectItem(items, side, (byte) 2);
    }

    // Reveals the text one character at a time, horizontally (direction 0) or in columns (direction 1).
    public static void typeText(Scene scene, Graphics graphics, String text, int mode, int direction, int x, int y, int width,
            int height, int charWidth, int lineHeight) {
        // When skipping is on or the text is null, nothing is drawn and no key is awaited.
        if (!GameHelper.skipText && text != null) {
            // breakX and breakY hold the space left in the current line and page; each character
            // uses charWidth or lineHeight of it.
            breakX = width;
            breakY = height;
            int drawX = x;
            int drawY = y;
            if (direction == 1) {
                // Column mode starts at the right edge and moves leftward one column at a time.
                drawX = x + width - charWidth;
            }
            int[] outlineFade = buildFadeIn(5, 0, 1035179);
            int[] fillFade = buildFadeIn(5, 0, 12115);
            boolean skipping = false;
            for (int index = 0; index < text.length(); index++) {
                int consumed = handleControlCode(text, direction, charWidth, lineHeight, index);
                // A control code that takes n characters moves the index forward n in total,
                // because the loop adds the last one.
                if (consumed != 0) {
                    index += consumed - 1;
                } else {
                    if (direction == 0) {
                        // A new line starts when less than one character width is left, e.g. width
                        // 100 with charWidth 16 fits 6 characters per line.
                        if (breakX < charWidth) {
                            breakY -= lineHeight;
                            breakX = width;
                            drawX = x;
                            drawY += lineHeight;
                        }
                        // Once the page is full, the loop waits for a key, then starts again at
                        // the top-left of the same area; the old text is not cleared here.
                        if (breakY < lineHeight) {
                            skipping = false;
                            painter2.flushGraphics();
                            GameMain.waitForKey();
                            GameMain.input.reset();
                            breakY = height;
                            breakX = width;
                            drawX = x;
                            drawY = y;
                        }
                    } else {
                        if (breakY < lineHeight) {
                            breakX -= charWidth;
                            breakY = height;
                            drawY = y;
                            drawX -= charWidth;
                        }
                        if (breakX < charWidth) {
                            skipping = false;
                            painter2.flushGraphics();
                            GameMain.waitForKey();
                            GameMain.input.reset();
                            breakY = height;
                            breakX = width;
                            drawX = x + width - charWidth;
                            drawY = y;
                        }
                    }
                    // The first confirm during a character's fade turns on skipping, so the rest
                    // of the page draws at once; skipping ends at the next page break.
                    if (!skipping) {
                        for (int step = 0; step < outlineFade.length; step++) {
                            drawBorderedString(graphics, text.substring(index, index + 1), drawX, drawY, fillFade[step], outlineFade[step], 0);
                            GameCanvas.pollKeys();
                            if (GameCanvas.isConfirmPressed()) {
                                skipping = true;
                                break;
                            }
                            GameCanvas.resetKeys();
                            painter2.flushGraphics();
                        }
                        // After the fade, the character is drawn again in its final colours, so a
                        // fade that was cut short still ends fully drawn.
                        drawBorderedString(graphics, text.substring(index, index + 1), drawX, drawY, 12115, 1035179, 0);
                        refresh();
                    } else {
                        drawBorderedString(graphics, text.substring(index, index + 1), drawX, drawY, 12115, 1035179, 0);
                    }
                    if (direction == 0) {
                        drawX += charWidth;
                        breakX -= charWidth;
                    } else {
                        drawY += lineHeight;
                        breakY -= lineHeight;
                    }
                }
            }
            drawPrompt(graphics);
            painter2.flushGraphics();
            GameMain.waitForKey();
        }
    }

    public static void setBackgroundType(String path) {
        // Paths starting with /b_1 or /b_2 give type 3, /b_5 gives 1, /b_3 or /b_4 give 2; any
        // other path leaves the previous type in place.
        if (!path.startsWith("/b_1") && !path.startsWith("/b_2")) {
            if (path.startsWith("/b_5")) {
                backgroundType = 1;
            } else if (path.startsWith("/b_3") || path.startsWith("/b_4")) {
                backgroundType = 2;
            }
        } else {
            backgroundType = 3;
        }
    }

    public static void runTitleMenu(Graphics graphics) {
        GameHelper.playMusic(0, true);
        if (titleFrames == null) {
            titleFrames = new Image[3];
            for (int index = 0; index < 3; index++) {
                titleFrames[index] = GameMain.loadBattleImage("/c_f" + (index + 1) + ".png");
            }
            menuTextImage = GameMain.loadBattleImage("/c_wenzi.png");
            titleImage = GameMain.loadBattleImage("/c_biaoti.png");
            selectImage = GameMain.loadBattleImage("/c_xuanze.png");
            decorImage = GameMain.loadBattleImage("/c_zhuangshi.png");
        }
        int height = titleFrames[0].getHeight();
        int[][] offsets = {
            {-height, height / 4, height / 2, height * 3 / 4, height},
            {0, height * 7 / 4, height * 3 / 2, height * 5 / 4, height},
            {-height, height / 3, height / 2, height * 3 / 4, height}
        };
        animateTitle(graphics, offsets, true);
        int itemWidth = menuTextImage.getWidth();
        // The menu text image holds 8 items stacked vertically, so each item is one eighth of its
        // height.
        int itemHeight = menuTextImage.getHeight() / 8;
        int menuX = (240 - menuTextImage.getWidth()) / 2;
        int menuY = 320 - itemHeight - 10;
        int selected = 0;
        boolean exit = false;
        while (!exit) {
            GameCanvas.pollKeys();
            if (GameCanvas.isConfirmPressed()) {
                animateMenuItem(graphics, 3, itemWidth, itemHeight, menuX, menuY, selected);
                animateTitle(graphics, offsets, false);
                exit = runMenuItem(graphics, selected);
                // Only entries 2 and 3 play the title back in, since those return to this menu.
                if (selected == 2 || selected == 3) {
                    animateTitle(graphics, offsets, true);
                }
                continue;
            }
            if (GameCanvas.isKeyPressed(65)) {
                animateMenuItem(graphics, 3, itemWidth, itemHeight, menuX, menuY, selected);
                // Up from the first entry wraps to the last one, and down from the last wraps to
                // the first.
                if (selected <= 0) {
                    selected = mainMenuItems.length;
                }
                selected--;
            } else if (GameCanvas.isKeyPressed(20)) {
                animateMenuItem(graphics, 3, itemWidth, itemHeight, menuX, menuY, selected);
                selected = selected < mainMenuItems.length - 1 ? selected + 1 : 0;
            }
            GameCanvas.resetKeys();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawMenu(graphics, 3, itemWidth, itemHeight, menuX, menuY, selected, 0);
            refresh();
        }
        // The mode and state change only after a menu entry returns true.
        GameMain.setMode(0);
        GameMain.changeState(2);
    }

    private static void drawLayout(Graphics graphics, byte index) {
        int x = layout[index][0];
        int y = layout[index][1];
        int width = layout[index][2];
        int height = layout[index][3];
        int topColor = layout[index][4];
        int bottomColor = layout[index][5];
        boolean gradient = layout[index][6] != 0;
        byte borderStyle = (byte) layout[index][7];
        byte borderParam1 = (byte) layout[index][8];
        byte borderParam2 = (byte) layout[index][9];
        // The border width is the length of its style row, and the fill is inset by that on every
        // side.
        int borderWidth = borderStyles[borderStyle].length;
        // -1 in both colour slots means the panel has no fill
        if (topColor != -1 || bottomColor != -1) {
            fillPanel(graphics, x + borderWidth, y + borderWidth, width - borderWidth * 2, height - borderWidth * 2, gradient, topColor, bottomColor);
        }
        drawBorder(graphics, x, y, width, height, borderStyle, borderParam1, borderParam2);
    }

    private static void drawScreenCorners(Graphics graphics, byte index, byte first, byte second) {
        // Only index 15 keeps its own layout; every other index uses layout 0.
        if (index != 15) {
            index = 0;
        }
        drawCorners(graphics, layout[index][0], layout[index][1], layout[index][2], layout[index][3], first, second);
    }

    private static void drawBallRing(Graphics graphics, byte layoutIndex, int radius, int selected) {
        Image balls = GameMain.loadBattleImage("/u_gameball.png");
        int count = menuLabels.length;
        if (starSprite == null) {
            starSprite = new Sprite("a_stars", 0, true);
        }
        int centerX = layout[layoutIndex][0] + layout[layoutIndex][2] / 2;
        int centerY = layout[layoutIndex][1] + layout[layoutIndex][3] / 2;
        int size = balls.getWidth();
        // The balls are spread evenly across 72 angle units, starting at 36, using the sin and cos
        // values scaled by 256 from GameHelper.
        int step = 72 / count;
        for (int index = 0; index < count; index++) {
            int ballX = GameHelper.cos(step * index + 36) * radius / 256 + centerX;
            int ballY = GameHelper.sin(step * index + 36) * radius / 256 + centerY;
            painter2.drawRegion(balls, 0, index * size, size, size, GameCanvas.flagsToBits(false, false), ballX - size / 2, ballY - size / 2, 0);
        }
        int starX = GameHelper.cos(step * selected + 36) * radius / 256 + centerX;
        int starY = GameHelper.sin(step * selected + 36) * radius / 256 + centerY;
        starSprite.reset(0, false, false, true, false, starX, starY);
        starSprite.paintAt(graphics, 0, 0);
        // The star moves to its next frame on every call, so it animates once per redraw.
        starSprite.nextFrame();
    }

    private static void runShop(Graphics graphics, int shopIndex) {
        short kind = GameMain.shopTables[shopIndex][0][0];
        boolean open = true;
        while (open) {
            Item[] items = ItemTable.getItems(kind, GameMain.shopTables[shopIndex][1]);
            int choice = chooseItem(graphics, items, "\u8d2d\u4e70\u7269\u54c1", (byte) (6 + kind));
            // A negative choice closes the shop; kind 0 opens actions with handler 2 and other
            // kinds with handler 3, and the list is rebuilt each time round.
            if (choice >= 0) {
                if (kind == 0) {
                    handleItem(graphics, 2, items[choice]);
                    continue;
                }
                handleItem(graphics, 3, items[choice]);
                continue;
            }
            open = false;
        }
    }

    public static void drawTabSprite(Graphics graphics, int index, int frame, int x, int y) {
        // Only indices 0 to 2 have a sprite; higher indices draw nothing.
        if (index < 3) {
            if (tabSprites == null || tabSprites.length == 0) {
                tabSprites = new Sprite[3];
            }
            // A sprite is built on first use, or again whenever its animation is null.
            if (tabSprites[index] == null || tabSprites[index].animation == null) {
                String[] names = {"a_t1", "a_t2", "a_t3"};
                tabSprites[index] = new Sprite(names[index], 0, true);
            }
            tabSprites[index].animation.drawFrame(graphics, x, y, false, false, frame);
        }
    }
}
