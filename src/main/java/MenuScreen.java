import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    /**
     * Text shown in the top bar by drawMessage. setMessage writes it, and chooseUnits sets it to
     * the name of the unit under the cursor.
     */
    private static String title;
    /**
     * Overlay particles from initParticles(), one row of five shorts per particle: x, y, pattern
     * row in particleFrames, horizontal drift, and a bit field that drawParticles(Graphics)
     * toggles. It is null outside initParticles() and releaseParticles, and scrollCredits checks
     * that to decide whether it must release the particles itself.
     */
    private static short[][] currentPanel;
    /**
     * Snapshot of the team's member references, made by copyCharacters when a menu opens.
     * pickItemGroup, selectCharacter, useItem and drawRoleSelect index it, so it must be set
     * before they run; releaseUnits sets it back to null.
     */
    private static Character[] party;
    /**
     * Battle and scene particles, one row per particle holding x, y, x speed and y speed. The
     * array is sized by sparkCount in initGrid or initParticles(int, ...), moved by
     * drawParticles(Graphics, int) and drawSparks, and dropped by clearUnits.
     */
    private static short[][] backgroundImage2;
    /**
     * Battle ground strip, loaded by initBattle from /b_bat1..3.png and tiled along the bottom by
     * drawBackground(Graphics).
     */
    private static Image bgTile;
    /**
     * Title decoration loaded once by runTitleMenu; drawBanner and animateScroll draw it at the
     * top and a vertically flipped copy at the bottom.
     */
    private static Image ornamentImage;
    /**
     * List cursor shared by chooseUnit and chooseItem(Graphics, UnitInfo[], ...). It survives
     * between calls, so a list reopened after an action keeps its place. Menus set it to 0 before
     * opening a submenu, and the list itself resets it when it points past the end of a shorter
     * list.
     */
    private static int selectedIndex;
    /**
     * Index of the first visible row of that shared list; it moves only when selectedIndex leaves
     * the four visible rows.
     */
    private static int scrollOffset;

    public static int backColor = 15654848;
    public static int button = 16711680;
    public static int textColor = 1100972;
    public static int white = 16777215;
    /**
     * Room left in the current text line in pixels, written by typeText, drawScrollingText and
     * parseMarkup. A '|' sets it just under one character width so the next character wraps.
     */
    public static int breakX = 0;
    /**
     * Wait passed to GameMain.waitForKeyOrTime after each dialog page. showDialog sets it to
     * pauseAfter * 80, so a pause of 25 gives 2000.
     */
    public static int dialogDelay = 10000;
    /**
     * Holds System.currentTimeMillis() taken when the last buildAchievements wait ended.
     */
    public static long lastConfirmTime = 0L;

    /**
     * Captured from GameMain.canvas once, when this class is initialised. GameMain.canvas must
     * therefore be set before any MenuScreen member is first touched, and later reassignments of
     * GameMain.canvas are not seen here.
     */
    public static GameCanvas painter2 = GameMain.canvas;

    /**
     * Math.min(176, 240) is 176, so the menu column is 176 pixels wide and panelX is (240 - 176) /
     * 2 = 32; most layout rows are built from these two values.
     */
    public static final int screenWidth = Math.min(176, 240); // UI宽度
    public static final int panelX = (240 - screenWidth) / 2; // 左侧偏移量

    /**
     * Colour ramps keyed by "begin,end,count" strings. cachedBlendRamp and getCachedRamp fill it,
     * and nothing clears it.
     */
    private static Hashtable rampCache = new Hashtable();
    /**
     * Each row lists border colours from the outermost layer inwards. drawLayeredBorder draws one
     * bevelled ring per entry, so a row's length is the border thickness, and drawFrame insets its
     * fill by that length; row 0 is empty and gives no border. In the layout rows, columns 4 and 5
     * are the fill colours, column 6 non-zero paints the gradient one row at a time, column 7
     * indexes this table, and columns 8 and 9 pick the /u_c<n>.png images for the top and bottom
     * corners, with 0 meaning none.
     */
    private static final int[][] borderStyles = new int[][] {
            {},
            { 12876, 3080161, 12876 },
            { 2759708, 3080161, 12876, 628154 },
            { 2759708, 3080161, 12876, 12372 },
            { 0 },
            { 15944960 },
            { 2759708, 3080161, 12876, 12372 },
            { 12876, 3080161, 12876, 11914447 },
            { 12876, 3080161, 610917 } };
    // x, y, width, height, two colours, then four layout values per panel
    private static final int[][] layout = new int[][] {
        { panelX, 50, screenWidth, 220, 628154, 615290, 1, 1, 0, 0 },
        { panelX + (screenWidth - 80) / 2, 52, 80, 28, 616577, 616577, 1, 1, 1, 0 },
        { panelX + 5, 80, screenWidth - 10, 140, 628154, 615290, 1, 1, 2, 2 },
        { panelX + 8, 220, screenWidth - 16, 30, 628154, 615290, 1, 1, 1, 1 },
        { panelX, 50, screenWidth, 220, 615290, 615290, 1, 1, 2, 0 },
        { panelX + 10, 81, screenWidth - 20, 130, 628154, 615290, 1, 1, 1, 0 },
        { panelX, 90, screenWidth, 180, 615290, 615290, 1, 1, 0, 0 },
        { panelX, 50, screenWidth, 40, 615290, 615290, 1, 1, 2, 2 },
        { panelX + 20, 75, screenWidth - 40, 142, 628154, 615290, 1, 1, 2, 1 },
        { panelX + 20, 66, screenWidth - 40, 28, 628154, 615290, 0, 1, 0, 0 },
        { panelX, 50, screenWidth, 25, 616577, 616577, 1, 1, 3, 2 },
        { panelX, 76, screenWidth, 130, 628154, 615290, 1, 1, 2, 2 },
        { panelX, 218, screenWidth, 34, 616577, 616577, 1, 1, 0, 0 },
        { 0, 267, 240, 53, 12372, 12372, 0, 1, 0, 0 },
        { 0, 238, 100, 29, 628154, 615290, 0, 1, 1, 1 },
        { 0, 0, 240, 320, 628154, 615290, 0, 1, 2, 0 },
        { panelX + 5, 80, screenWidth - 10, 140, 628154, 615290, 1, 1, 2, 0 },
        { 0, 0, 240, 320 == 320 ? 32 : 28, 615290, 615290, 1, 1, 3, 0 },
        { 0, 266, 240, 54, 628154, 615290, 0, 1, 2, 1 },
        { panelX + 5, 87, screenWidth - 10, 100, 628154, 615290, 1, 1, 2, 0 },
        { panelX, 80, screenWidth, 140, 628154, 615290, 1, 1, 0, 0 },
        { panelX + 1, 220, screenWidth - 2, 30, 628154, 615290, 1, 1, 1, 1 },
        { panelX, 76, screenWidth, 80, 628154, 628154, 1, 1, 0, 0 },
        { panelX, 226, screenWidth, 24, 628154, 615290, 1, 1, 0, 0 },
        { panelX, 77, screenWidth, 160, 628154, 615290, 1, 1, 2, 2 },
        { panelX, 60, screenWidth, 120, 628154, 615290, 1, 1, 2, 2 },
        { panelX + 5, 70, screenWidth - 10, 110, 628154, 615290, 1, 1, 2, 2 },
    };
    /**
     * This holds five pairs, one per entry of digitImagePaths, so the two arrays must keep the
     * same length and order.
     */
    public static final byte[][] digitSizes = new byte[][] {
            { 7, 9 }, { 7, 10 }, { 6, 7 }, { 12, 16 }, { 13, 19 }
    };
    /**
     * Glyph strips for drawDigitString, indexed by its type argument. Each strip holds glyphs of
     * the digitSizes width side by side, in the code order encodeDigits produces, with code 0
     * (space) in the first column.
     */
    private static final String[] digitImagePaths = new String[] {
            "/u_num1.png", "/u_num2.png", "/u_num3.png", "/u_num4.png", "/u_num5.png"
    };
    /**
     * x, y, width and height of the box the battle particles move in, set by initGrid or
     * initParticles(int, ...).
     */
    private static int[] battleArea = null;
    /**
     * Labels of the in-game system menu, reached through menuIds. Its length also sets how many
     * balls drawGameBall and drawBallRing place on the ring.
     */
    private static final String[] systemMenuItems = new String[] {
            "\u5373\u65f6\u5b58\u6863",
            "\u8bfb\u53d6\u8fdb\u5ea6",
            "\u591a\u500d\u7ecf\u9a8c",
            "\u8d2d\u4e70\u91d1\u94b1",
            "\u6253\u6298\u5361\u7247",
            "\u97f3\u4e50\u5f00\u5173",
            "\u9000\u51fa\u6e38\u620f"
    };
    /**
     * Members taking part in battle, at most four, chosen by initBattle from the members whose
     * changed flag is set.
     */
    private static Character[] battleHeroes = null;
    /**
     * Six tab labels of the team menu; showGameMenu and drawItemPanel cycle the selected index
     * through them with wrap-around.
     */
    private static final String[] tabNames = new String[] {
            "\u5c5e\u6027",
            "\u88c5\u5907",
            "\u836f\u54c1",
            "\u79d8\u7c4d",
            "\u5176\u5b83",
            "\u961f\u5217"
    };
    /**
     * Battle background number. initBattle accepts 1 to 3 and treats any other value as 1.
     */
    public static int battleBg = 0;
    /**
     * Fill colour behind the battle ground strip, picked by initBattle from the same number.
     */
    private static int bgColor = 0;
    /**
     * When set, drawBackground(Graphics) paints the battle screen plain black instead of the
     * background.
     */
    private static boolean blackedOut = false;
    /**
     * Particle motion type read by drawParticles(Graphics, int), drawSparks and resetParticle2: 0,
     * 6 and 7 fall, 1 and 2 rise, 3 bursts from the centre, 4 circles and 5 spirals.
     */
    private static int battleType = 0;
    /**
     * Enables a vertical offset while the shakeFrames countdown runs.
     */
    private static boolean shakeY = false;
    /**
     * Enables a horizontal offset while the shakeFrames countdown runs.
     */
    private static boolean shakeX = false;
    /**
     * Countdown set to twice the flash length. drawBackground(Graphics) fills the screen with
     * flashColor on each call that leaves the counter even.
     */
    private static int flashFrames = 0;
    private static int flashColor = 0;
    /**
     * Number of overlay particles that initParticles() creates.
     */
    private static short particleCount = 10;
    /**
     * Overlay particles are reset once x + 20 falls below this value.
     */
    private static short particleMinX = 0;
    /**
     * Upper bound for a new overlay particle's random x.
     */
    private static short particleRangeX = 240;
    /**
     * Height used by the overlay particles: they start up to this many pixels above the top and
     * reset once y + 20 passes it.
     */
    private static short particleRangeY = 320;
    /**
     * Source rectangle (x, y, width, height) in /u_lizi.png for each overlay pattern, indexed by
     * the pattern stored in currentPanel.
     */
    private static final byte[][] particleFrames = new byte[][] {
        { 20, 10, 10, 10 },
        { 30, 20, 10, 10 },
        { 20, 30, 20, 10 },
        { 0, 30, 20, 10 },
    };
    /**
     * Number of rows in backgroundImage2. The draw loops and resetParticle2 all run up to this
     * value, so it must match the array.
     */
    private static int sparkCount = 20;
    /**
     * Source x of the 10×10 battle particle cell in /u_lizi.png. Cell index n gives column n % 3
     * and row n / 3, so index 7 gives (10, 20).
     */
    private static int cellX = 0;
    /**
     * Source y of the same cell, ten pixels per row of three cells.
     */
    private static int cellY = 0;
    /**
     * Shake countdown. startShake and resetState set it to 8, and drawBackground(Graphics)
     * pre-decrements it before testing, so one shake lasts seven battle frames.
     */
    private static int shakeFrames = 0;
    /**
     * Angle counter used by the circling and spiral particle types. Each particle draw call
     * advances it by one, within 1 to 359 and skipping 0, and it also spreads the circling
     * particles apart.
     */
    private static int activeTab = 6;
    /**
     * Animated selection marker from a_xuanze, created by initBattle and moved onto the chosen
     * cell by chooseDirection.
     */
    private static Sprite decorImage;
    /**
     * Keeps /u_lizi.png for as long as the overlay particles exist.
     */
    private static Image particleSheet;
    /**
     * Room left in the current text column or page; the vertical twin of breakX.
     */
    public static int breakY = 0;

    /**
     * Maps an entry to a column of /u_icons.png for drawIcon, or to -1 when nothing matches. Type
     * 0 sorts equipment: with equipA 0, width splits it into 0 (up to 5, or 43), 1 (6 to 11, or
     * 44) and 2 (12 to 17, or 45), while equipA 1 to 3 give 3 to 5. Type 1 maps kind 1 to 7, kind
     * 3 to 11 and any other kind to 6. Type 2 maps kinds 0, 1 and 2 to 8, 9 and 10, and any other
     * kind to 8. For example, type 0 with equipA 0 and width 44 gives 1.
     */
    private static byte iconFor(int type, UnitInfo info) {
        int icon = -1;
        if (type == 0) {
            if (info.equipA == 0) {
                // Widths outside all three ranges keep this 0.
                icon = 0;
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

        // Any type other than 0, 1 or 2 returns -1, and drawIcon skips negative values.
        return (byte) icon;
    }

    /**
     * Returns the number of the first row of GameMain.animFrames, from row 1 on, that contains
     * frameId, or -1 when no row does. Row 0 is never searched, so the result is either 1 or more,
     * or -1. showItemIntro and runSequence use it to pick their style row and the /u_sq<row>.png
     * picture.
     */
    private static int findSequenceIndex(int frameId) {
        int found = -1;
        for (int row = 1; row < GameMain.animFrames.length; ++row) {
            for (int col = 0; col < GameMain.animFrames[row].length; ++col) {
                if (frameId == GameMain.animFrames[row][col]) {
                    found = row;
                    break;
                }
            }
            // The inner break leaves only the column loop; this check stops the row loop at the
            // first match.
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
        // Integer division truncates toward zero. Step 1 of 2 from 0x000000 to 0xFF0000 gives 255
        // / 2 = 127, so 0x7F0000, and only step equal to total reaches to exactly. total must not
        // be 0.
        int blendR = fromR + (toR - fromR) * step / total;
        int blendG = fromG + (toG - fromG) * step / total;
        int blendB = fromB + (toB - fromB) * step / total;
        return (blendR << 16) + (blendG << 8) + blendB;
    }

    /**
     * Lets the player pick one of five cells in a cross. On fire it returns 1 top, 2 left, 3
     * right, 4 centre or 5 bottom; on the right soft key it returns -1. A start value of 0 or less
     * begins on 1. initBattle must have created decorImage.
     */
    public static int chooseDirection(Character hero, int dir) {
        if (dir <= 0) {
            dir = 1;
        }

        // The 120×120 box is centred horizontally at x 60 and placed at y 90, ten pixels above
        // centre. It opens with the horizontal paging animation over the battle background.
        Graphics g = GameMain.screenGraphics;
        int x = (240 - 120) / 2;
        int y = (320 - 120) / 2 - 10;
        drawPagedFrame(g, x, y, 120, 120, true, false, 2);
        Image dirImage = GameMain.loadAltImage("/u_intcor.png");
        int dirW = dirImage.getWidth();
        int dirH = dirImage.getHeight();
        Image cursorImage = GameMain.loadAltImage("/u_word5.png");
        int cursorW = cursorImage.getWidth();
        int cursorH = cursorImage.getHeight();
        // /u_word5.png holds six equal rows: rows 0 to 4 label the five cells, and row 5 is the
        // blinking alternative for the centre label.
        int cursorStep = cursorH / 6;
        // Cell centres by slot, each 25 pixels from the box centre (x+60, y+60): 1 bottom, 2 left,
        // 3 right, 4 top, 5 centre. Slot 0 holds no coordinates.
        int[][] slots = new int[][]{{}, {x + 60, y + 60 + 25}, {x + 60 - 25, y + 60},
                {x + 60 + 25, y + 60}, {x + 60, y + 60 - 25}, {x + 60, y + 60}};
        // Converts a direction value to its slot: direction 1 is the top cell (slot 4), 4 is the
        // centre (slot 5) and 5 is the bottom (slot 1).
        int[] dirOrder = new int[]{0, 4, 2, 3, 5, 1};
        // The marker sprite sits 4 pixels left of and 12 pixels below the cell centre.
        decorImage.reset(0, true, false, false, false, slots[dirOrder[dir]][0] - 4,
                slots[dirOrder[dir]][1] + 12);
        int turn = 0;
        int flicker = 1;

        while (flicker != 0) {
            GameCanvas.updateKeyEdges();
            // 85 is 1 | 4 | 16 | 64, so any direction key enters this branch. Each key moves to
            // its edge cell, except that pressing toward the centre from the opposite edge stops
            // at the centre: key 1 from bottom (5), key 16 from top (1), key 64 from right (3) and
            // key 4 from left (2) all give 4.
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
                dir = -1;
                flicker = 0;
            }

            drawBackground(g);
            drawFrame(g, x, y, 120, 120, (byte) 1);
            // The arrow image is one quarter of the rose. It is drawn four times, mirrored on each
            // axis, so the four copies meet at the box centre.
            g.drawImage(dirImage, x + 60 - dirW, y + 60 - dirH, 0);
            painter2.drawImageClipped(dirImage, 0, 0, dirW, dirH,
                    GameCanvas.flagsToBits(true, false), x + 60, y + 60 - dirH, 0);
            painter2.drawImageClipped(dirImage, 0, 0, dirW, dirH,
                    GameCanvas.flagsToBits(false, true), x + 60 - dirW, y + 60, 0);
            painter2.drawImageClipped(dirImage, 0, 0, dirW, dirH,
                    GameCanvas.flagsToBits(true, true), x + 60, y + 60, 0);

            for (int i = 0; i < 5; ++i) {
                // turn++ runs only when i is 4, so it advances once per frame, and the centre
                // label swaps to row 5 for two frames out of every four.
                if (i == 4 && turn++ % 4 >= 2) {
                    painter2.drawImageClipped(cursorImage, 0, cursorStep * (i + 1), cursorW,
                            cursorStep, GameCanvas.flagsToBits(false, false),
                            slots[i + 1][0] - cursorW / 2, slots[i + 1][1] - cursorStep / 2, 0);
                } else {
                    painter2.drawImageClipped(cursorImage, 0, cursorStep * i, cursorW,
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
        int consumed = 0;
        char ch = text.charAt(pos);
        if (ch == '|') {
            if (mode == 0) {
                // Setting the room to one pixel below a character width makes the wrap test (room
                // < width) fire at the next character in typeText and drawScrollingText. Mode 0
                // wraps the line; other modes wrap the column.
                breakX = valueA - 1;
            } else {
                breakY = valueB - 1;
            }

            consumed = 1;
        } else if (ch == '#') {
            // Reads the six characters after '#' as hex, so "#FF8000" sets textColor to 0xFF8000.
            // Six characters must follow, or substring throws, and non-hex text makes parseInt
            // throw. The colour is static and stays in force for later text until changed again.
            textColor = Integer.parseInt(text.substring(pos + 1, pos + 7), 16);
            consumed = 7;
        }

        return consumed;
    }


    /**
     * Returns the pixel width of text in the current font, adding spacing after every visible
     * character and skipping markup, or 0 for null. For example, two characters 6 pixels wide with
     * spacing 1 give 14. Measuring calls parseMarkup, so a '#' code in the text also changes
     * textColor and a '|' changes breakX.
     */
    public static int measureText(Graphics g, String text, int spacing) {
        int total;
        if (text == null) {
            total = 0;
        } else {
            // The line height is only passed on to parseMarkup.
            int lineH = g.getFont().getHeight() + 2;
            total = 0;

            for (int i = 0; i < text.length(); ++i) {
                int charWidth = g.getFont().charWidth(text.charAt(i));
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

    /**
     * Modal list of units, each with an icon, a name, a number and a scrolling description; it
     * returns the chosen index, or -1 on cancel or for an empty list. Modes 1 and 6 use equipment
     * icons and all others iconFor type 1. Modes 6 and 7 show hp and the others homeY, and mode 8
     * adds an appraisal-cost line to each description. The cursor lives in selectedIndex and
     * scrollOffset, so the list reopens where it was left.
     */
    private static int chooseUnit(Graphics g, UnitInfo[] units, String caption, byte mode) {
        // A cursor left over from a longer list is reset here, so it never points past this one.
        if (selectedIndex >= units.length) {
            selectedIndex = 0;
            scrollOffset = 0;
        }

        drawBackground(g, true);
        drawFrame(g, (byte) 10);
        drawOutlinedText2(g, caption, layout[10][0] + layout[10][2] / 2,
                layout[10][1] + layout[10][3] / 2, 8675883, 16704676, 3);
        // drawItemList shows at most four rows, so scrolling starts once the cursor passes the
        // fourth.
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

                    // Zeroing frame restarts the description roll and the arrow pulse for the
                    // newly selected row.
                    frame = 0;
                }
            } else if (GameCanvas.isKeyRepeated(16)) {
                if (selectedIndex > -1 && selectedIndex < units.length - 1) {
                    ++selectedIndex;
                    // The window moves down by one when the cursor reaches the row just after the
                    // last visible one.
                    if (selectedIndex >= scrollOffset + visible) {
                        ++scrollOffset;
                    }

                    frame = 0;
                }
            }

            GameCanvas.clearReleasedKeys();
            drawItemList(g, selectedIndex, scrollOffset, icons, names, values, mode, frame++);
            drawFrame(g, (byte) 12);
            // Guards the empty list, where selectedIndex 0 is not below a length of 0.
            if (selectedIndex < details.length) {
                drawItemTile(g, frame, details[selectedIndex], (byte) 12, 16704676, 16704676);
            }

            drawGold(g);
            refreshScreen();
        }

        return result;
    }

    /**
     * Asks for a save slot with chooseItem and returns it, or a negative value when cancelled.
     * Loading an empty slot shows a notice and asks again. Saving over a used slot asks for
     * confirmation and asks again if declined, while saving to an empty slot returns at once.
     * infos supplies the shown text; labels only fixes how many entries are copied, and empty must
     * cover every index.
     */
    public static int pickSaveSlot(boolean loading, boolean[] empty, String[] labels, String[] infos) {
        String[] copies = new String[labels.length];

        for (int i = 0; i < labels.length; ++i) {
            copies[i] = infos[i];
        }

        // The list opens on GameMain.savedSlot.
        int slot = GameMain.savedSlot;
        Graphics g = GameMain.screenGraphics;

        while (true) {
            slot = chooseItem(GameMain.screenGraphics, slot, (loading ? "读取" : "保存") + "记录", copies, true);
            if (slot < 0) {
                return slot;
            }

            if (empty[slot]) {
                if (loading) {
                    showMessage(g, "当前记录为空", 0, 0);
                    continue;
                }
            } else if (!loading && !showMessage(g, "是否覆盖当前记录？")) {
                continue;
            }

            return slot;
        }
    }

    /**
     * Modal picker over party, one 140×30 row per member with portrait and name. It returns the
     * chosen member, or null on the right soft key. party must have been filled by copyCharacters
     * and must not be empty, because fire reads party[sel].
     */
    private static Character pickItemGroup(Graphics g) {
        int sel = 0;
        Character picked = null;
        int boxY = layout[16][1];
        int boxH = layout[16][3];
        // (176 - 140) / 2 = 18, so the rows start at x 32 + 18 = 50.
        int boxX = panelX + (screenWidth - 140) / 2;
        // Rows are 34 pixels apart and the whole stack is centred in box 16. There is no
        // scrolling, so every entry in party must fit on screen.
        int rowY = boxY + (boxH - 34 * party.length) / 2;
        // Names are centred 84 pixels in from the row's left edge, to the right of the portrait
        // drawn at +10.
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
                if (sel < party.length - 1) {
                    ++sel;
                }
            } else if (GameCanvas.isFireHeld()) {
                picked = party[sel];
                run = false;
            } else if (GameCanvas.isRightSoftHeld()) {
                run = false;
            }

            GameCanvas.clearReleasedKeys();
            drawFrame(g, (byte) 16);
            drawFrameColor(g, (byte) 16, (byte) 0, (byte) 1);

            for (int i = 0; i < party.length; ++i) {
                if (i == sel) {
                    // The selected row gets a lighter fill, corner image 3 and an undimmed
                    // portrait; the other rows get the dark fill, no corner images and a dimmed
                    // portrait.
                    drawGradientRect(g, boxX + 2, rowY + 2 + i * 34, 136, 26, false, 964017, 964017);
                    drawCornerFrame(g, boxX, rowY + i * 34, 140, 30, (byte) 1, (byte) 3, (byte) 3);
                    drawHead(g, party[i].level, false, boxX + 10, rowY + i * 34 + 7);
                    drawOutlinedText2(g, party[i].name, textX, textY + i * 34,
                            7287808, 16704676, 3);
                } else {
                    drawGradientRect(g, boxX + 2, rowY + 2 + i * 34, 136, 26, false, 12372, 12372);
                    drawCornerFrame(g, boxX, rowY + i * 34, 140, 30, (byte) 1, (byte) 0, (byte) 0);
                    drawHead(g, party[i].level, true, boxX + 10, rowY + i * 34 + 7);
                    drawOutlinedText2(g, party[i].name, textX, textY + i * 34,
                            16686112, 16686112, 3);
                }
            }

            refreshScreen();
        }

        return picked;
    }

    private static String getEpilogue() {
        String text = "空追忆，似水流年";
        // The ending checks globalVars[13] together with item 102 owned by the team. Above 7
        // without the item, and below 7, both fall back to the default text.
        if (GameMain.globalVars[13] > 7 && GameMain.ownTeam.getItemCount(1, 102) > 0) {
            text = "恋今生，仙履奇缘";
        } else if (GameMain.globalVars[13] == 7) {
            text = "逝千年，来生续缘";
        }

        return text;
    }

    /**
     * Builds the list of earned titles separated by '|', each preceded by the prefix when prefixed
     * is set, or returns a fallback text when none is earned. Every title is four characters, so
     * without the prefix n titles give 5n - 1 characters. All five give 24, which pickTitle and
     * getOverallReview test for.
     */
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

        if (GameMain.globalVars[13] > 7) {
            buffer.append(prefix);
            buffer.append("追女圣手|");
        }

        if (buffer.toString().endsWith("|")) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        // Once the trailing '|' is removed, even a single title is at least four characters long,
        // so a length of 3 or less means nothing was appended.
        if (buffer.length() <= 3) {
            buffer.append("经历匮乏，悲剧");
        }

        return buffer.toString();
    }

    /**
     * Lists the items hero can equip in slot, five rows at a time, and returns the item once the
     * player confirms it on the comparison panel from drawInfoPanel, which also equips it. Returns
     * null when nothing fits or the list is cancelled; declining the comparison returns to the
     * list.
     */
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
            // Rows share the panel height after 44 and 15 pixels are taken off: (180 - 44 - 15) /
            // 5 = 24. They are drawn 28 pixels apart, leaving a 4-pixel gap.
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
                    // drawInfoPanel shows the stat changes from compareStats and waits, returning
                    // true on fire.
                    if (drawInfoPanel(g, hero, hero.compareStats(picked), true)) {
                        // Equips into the slot number held in the item's equipA.
                        hero.equipSlot(picked.equipA, picked);
                        options = hero.listEquippable(slot);
                        if (cursor >= options.length - 1) {
                            cursor = 0;
                            scroll = 0;
                        }

                        run = false;
                        // continue still runs the for update, then the cleared run flag ends the
                        // loop without drawing another frame.
                        continue;
                    }
                } else if (GameCanvas.isRightSoftHeld()) {
                    // Cancelling returns null, also after an item was declined at the confirmation.
                    picked = null;
                    run = false;
                }

                GameCanvas.clearReleasedKeys();
                drawBackground(g, false);
                drawFrame(g, (byte) 7);
                drawFrame(g, (byte) 6);
                drawFrameColor(g, (byte) 6, (byte) 0, (byte) 2);
                drawOutlinedText2(g, "选择替换装备", 240 / 2,
                        layout[7][1] + layout[7][3] / 2, 7287808, 16704676, 3);
                byte flags = 0;
                // Flag 2 shows the up arrow while rows are hidden above, and flag 4 the down arrow
                // while rows are hidden below.
                if (scroll > 0) {
                    flags = (byte) (flags | 2);
                }

                if (scroll + 5 < options.length) {
                    flags = (byte) (flags | 4);
                }

                drawArrows(g, layout[6][0] + 2, layout[6][1] + 2, layout[6][2] - 4, layout[6][3] - 4, flags, frame);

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
    /**
     * Star animation that marks the selected ball, created on first use.
     */
    private static Sprite starSprite;
    /**
     * Action code for each visible title-menu row, set by initMenus. runMenuAction switches on it,
     * and drawBanner uses it as the row of /c_wenzi.png.
     */
    private static byte[] mainMenuItems;
    /**
     * Three title columns drawn side by side, loaded once by runTitleMenu.
     */
    private static Image[] titleFrames;
    /**
     * Three lazily built sprites a_t1 to a_t3, shared by drawTabSprite and drawSprite.
     */
    private static Sprite[] tabSprites;
    private static Image selectImage;
    private static Sprite loadingSprite;
    private static Image titleImage;
    private static Sprite runnerSprite;
    private static Image menuTextImage;
    /**
     * Indexes into systemMenuItems listed by drawSelectionMenu. initMenus sets 1 to 6, so label 0
     * is not offered.
     */
    private static int[] menuIds;
    /**
     * Zone kind (3, 1 or 2) derived from a background path by setBackgroundType or setZoneType.
     */
    public static int backgroundType;

    // Shows a scrolling item list; mode 0 uses an item, mode 1 buys, mode 2 opens the item actions.
    public static UnitInfo selectItem(UnitInfo[] items, Character side, byte mode) {
        UnitInfo selected = null;
        Graphics g = GameMain.screenGraphics;
        // The 120×120 box sits at (60, 90): centred horizontally and ten pixels above vertical
        // centre.
        int boxX = (240 - 120) / 2;
        int boxY = (320 - 120) / 2 - 10;
        Image icons = GameMain.loadAltImage("/u_word6.png");
        // /u_word6.png holds five equal icons side by side; iconIndex picks the one that labels
        // the number shown.
        int iconWidth = icons.getWidth() / 5;
        int iconHeight = icons.getHeight();
        // The box first closes horizontally over the battle scene, then opens vertically; the
        // matching vertical close runs after the loop.
        drawPagedFrame(g, boxX, boxY, 120, 120, false, false, 2);
        drawBackground(g);
        drawFrame(g, boxX, boxY, 120, 120, (byte) 3);
        refreshScreen();
        drawPagedFrame(g, boxX, boxY, 120, 120, true, true, 2);
        int cursor = 0;
        int top = 0;
        int iconIndex = 0;
        int tick = 0;
        byte[] digits = null;
        // Set whenever the cursor moves, so the selected item, icon and number are rebuilt only
        // then, not on every frame.
        boolean changed = true;
        // Only two rows fit in the box.
        int visible = Math.min(2, items.length);
        boolean running = true;
        while (running) {
            GameCanvas.updateKeyEdges();
            if (GameCanvas.isKeyDown(1)) {
                if (cursor > 0) {
                    cursor--;
                    changed = true;
                    if (cursor < top) {
                        top--;
                    }
                }
            } else if (GameCanvas.isKeyDown(16)) {
                if (cursor < items.length - 1) {
                    cursor++;
                    changed = true;
                    if (cursor > top + visible - 1) {
                        top++;
                    }
                }
            } else if (GameCanvas.isFireHeld()) {
                if (selected == null) {
                    // Confirm does nothing until a row has been picked, so an empty list never
                    // reaches runTradeDialog or checkCost with a null item.
                    continue;
                }
                // Mode 2 opens the trade dialog as action 5, a purchase counted as an item, and
                // keeps the list open afterwards.
                if (mode == 2) {
                    runTradeDialog(g, 5, selected);
                } else {
                    // Mode 1 is passed to checkCost as kind 1 and mode 0 as kind 2; any other mode
                    // passes -1.
                    int useKind = -1;
                    if (mode == 1) {
                        useKind = 1;
                    } else if (mode == 0) {
                        useKind = 2;
                    }
                    // checkCost decides whether side may use the item. On refusal, side.notice
                    // explains why and the list stays open.
                    if (!side.checkCost(useKind, selected)) {
                        showMessage(g, side.notice, -1, 3);
                    } else {
                        running = false;
                    }
                }
            } else if (GameCanvas.isRightSoftHeld()) {
                selected = null;
                break;
            }
            if (changed) {
                changed = false;
                tick = 0;
                if (items.length <= 0) {
                    // With no items there is nothing to select; the loop keeps polling so the
                    // right soft key can still leave.
                    continue;
                }
                selected = items[cursor];
                switch (mode) {
                    case 0:
                        if (selected.buff4 == 0) {
                            iconIndex = 1;
                            // The shown value is percent of max plus a flat amount, e.g.
                            // equipE 20 with maxMp 350 and posY 30 gives 20*350/100+30 = 100.
                            digits = encodeDigits("" + (selected.equipE * side.maxMp / 100 + selected.posY));
                            break;
                        }
                        if (selected.buff4 == 1) {
                            iconIndex = 2;
                            digits = encodeDigits("" + (selected.equipF * side.maxRage / 100 + selected.targetX));
                            break;
                        }
                        iconIndex = 0;
                        digits = encodeDigits("" + (selected.equipD * side.maxHp / 100 + selected.posX));
                        break;
                    case 1:
                        iconIndex = 3;
                        // Mode 1 shows how many of this item the team holds, looked up by its
                        // width.
                        digits = encodeDigits("" + GameMain.ownTeam.getItemCount(1, selected.width));
                        break;
                    case 2:
                        iconIndex = 4;
                        // Mode 2 shows the item's hp value, the same field runTradeDialog divides
                        // by difficultyLevel to get the buy price.
                        digits = encodeDigits("" + selected.hp);
                        break;
                    default:
                        break;
                }
            }
            GameCanvas.resetKeys();
            drawBackground(g);
            drawFrame(g, boxX, boxY, 120, 120, (byte) 2);
            for (int row = 0; row < visible; row++) {
                int index = top + row;
                g.setColor(index == cursor ? 16711680 : 0);
                // Names starting with this prefix are drawn outlined and blink between two colours
                // every four frames; other names use the plain colour set just above.
                if (items[index].name.startsWith("\u5370\u5ea6")) {
                    drawOutlinedText2(g, items[index].name, boxX + 60, boxY + 36 + 24 * row, tick % 8 < 4 ? 16771840 : 16752736, 16711680, 3);
                } else {
                    painter2.drawAlignedString(g, items[index].name, boxX + 60, boxY + 36 + 24 * row, 3);
                }
            }
            if (selected != null) {
                painter2.drawImageClipped(icons, iconWidth * iconIndex, 0, iconWidth, iconHeight, 0, boxX + 18, boxY + 120 - 45, 0);
                // The number is right-aligned 20 pixels in from the box's right edge, in digit
                // font 3.
                drawDigitString(g, 3, 0, digits, boxX + 120 - 20, boxY + 120 - 40, 1);
                int frame = tick++;
                String description = selected.label;
                drawItemTile(g, frame, GameHelper.splitText(description, '|', 240 - 20), (byte) 18, 16704676, 16704676);
            }
            refreshScreen();
        }
        drawPagedFrame(g, boxX, boxY, 120, 120, false, true, 2);
        drawBackground(g);
        drawFrame(g, boxX, boxY, 120, 120, (byte) 3);
        refreshScreen();
        // One more battle frame is drawn so the scene replaces the closed box.
        advanceFrames(1);
        return selected;
    }

    /**
     * Fills the title-menu codes and the system-menu indexes; it must run before runTitleMenu and
     * drawSelectionMenu, which read these arrays. When GameHelper.isX6GameEnabled() is true, code
     * 6 (open a platform link) takes the place of code 3 (the second info page).
     */
    public static void initMenus() {
        if (GameHelper.isX6GameEnabled()) {
            mainMenuItems = new byte[]{0, 1, 2, 6, 5};
        } else {
            mainMenuItems = new byte[]{0, 1, 2, 3, 5};
        }
        menuIds = new int[]{1, 2, 3, 4, 5, 6};
    }


    /**
     * Draws one loading frame: black screen, the loading sprite, a runner that moves from x 40 at
     * 0 percent to x 200 at 100 percent (120 at 50), and the current tip text, then flushes and
     * calls GameMain.sleepUntil(50). Both sprites are created on the first call and kept.
     */
    public static void drawLoading(int percent) {
        Graphics g = GameMain.screenGraphics;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (loadingSprite == null) {
            loadingSprite = new Sprite("/a_loading", 0, true);
            loadingSprite.reset(0, false, false, true, false, 180, 310);
        }
        loadingSprite.draw(g);
        if (runnerSprite == null) {
            runnerSprite = new Sprite("/a_role01", 0, true);
            runnerSprite.reset(11, false, false, true, false, 40, 300);
        }
        // the runner walks along the bar as loading progresses
        runnerSprite.posX = 40 + percent * 160 / 100;
        runnerSprite.draw(g);
        String text = GameMain.loadingTips[GameMain.tipIndex];
        drawOutlinedText2(g, text, 240 / 2, 320 / 2, 12372, 1100972, 3);
        painter2.flush();
        GameMain.sleepUntil(50L);
    }

    /**
     * Starts a screen flash in kind's colour. With duration 2 the counter is 4, and
     * drawBackground(Graphics) paints the flash on its second and fourth calls, so duration flash
     * frames alternate with normal ones.
     */
    public static void setEffect(int duration, int kind) {
        flashColor = kind;
        flashFrames = duration * 2;
    }

    /**
     * Sets up count particles of the given motion type inside area, using cell spriteIndex of
     * /u_lizi.png, and places each with resetParticle2. battleType and battleArea must be set
     * before the resets because resetParticle2 reads them.
     */
    private static void initParticles(int type, int spriteIndex, int count, int[] area) {
        battleType = type;
        sparkCount = count;
        battleArea = area;
        cellX = spriteIndex % 3 * 10;
        cellY = spriteIndex / 3 * 10;
        backgroundImage2 = new short[sparkCount][4];
        for (int index = 0; index < sparkCount; index++) {
            resetParticle2(index);
        }
    }

    /**
     * Shows CG picture /u_cg<-cgId>.png above scrolling text with particles until fire or the
     * right soft key. cgId -1 uses falling type 6 with warm colours; other ids use type 7 with
     * cool colours. cgId is negated to build the file name, so it is expected to be negative.
     */
    public static void showCgText(int cgId, String text) {
        int type = cgId == -1 ? 6 : 7;
        initParticles(type, 0, 20, new int[]{0, 0, 240, 320});
        Graphics g = GameMain.screenGraphics;
        // The picture is 166 pixels high and starts at (320 - 166) / 4 = 38; the text area below
        // it starts at 204 and is 154 pixels high.
        int imageY = (320 - 166) / 4;
        Image image = GameMain.loadAltImage("/u_cg" + (-cgId) + ".png");
        String[] lines = GameHelper.splitText(text, '|', 180);
        // Starting at -20 delays the first text line by 20 frames. Keys are only read once tick
        // passes 10, so the scene cannot be left during its first 30 frames.
        int tick = -20;
        // This local shadows the static textColor, so parseMarkup colour codes do not affect it.
        int textColor = cgId == -1 ? 6957584 : 21491;
        int outlineColor = cgId == -1 ? 16688933 : 6216446;
        while (true) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(image, 120, imageY, 17);
            drawScrollList(g, tick++, lines, 30, imageY + 166, 180, 320 - 166, textColor, outlineColor);
            drawParticles(g, tick);
            if (tick > 10) {
                drawEndButton(g);
                GameCanvas.updateKeyEdges();
                if (GameCanvas.isFireHeld()) {
                    // clearUnits drops the particle arrays that initParticles set up above.
                    clearUnits();
                    return;
                }
                if (GameCanvas.isRightSoftHeld()) {
                    clearUnits();
                    return;
                }
                GameCanvas.resetKeys();
            }
            refreshScreen();
        }
    }

    /**
     * Shows an intro card for itemId when the id appears in GameMain.animFrames: a nested-border
     * background fading from the style colour to black, the item name, picture /u_sq<row>.png, the
     * scrolling description and particles, until fire or the right soft key. With usable set, the
     * corner buttons are drawn and fire first opens the trade dialog as action 2 to buy the item.
     */
    private static void showItemIntro(int itemId, boolean usable) {
        int intro = findSequenceIndex(itemId);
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
            Graphics g = GameMain.screenGraphics;
            int spriteIndex = styles[intro][0];
            int type = styles[intro][1];
            // blendRamp is used here rather than the shared cache because the next line writes
            // into the array. The ramp never reaches its end colour, so the last of the ten
            // entries is set to 0 and drawLayeredBorder fills the middle with black.
            int[] gradient = blendRamp(10, styles[intro][3], 0);
            gradient[gradient.length - 1] = 0;
            int left = panelX + 0;
            int width = screenWidth + 0;
            int count = styles[intro][2];
            initParticles(type, spriteIndex, count, new int[]{left, 50, width, 220});
            UnitInfo item = DataTables.selectRecord(0, itemId);
            Image image = GameMain.loadAltImage("/u_sq" + intro + ".png");
            String[] lines = GameHelper.splitText(item.label, '|', width - 20);
            int tick = 0;
            boolean done = false;
            while (!done) {
                drawLayeredBorder(g, 0, 0, 240, 320, gradient, true);
                String name = item.name;
                drawOutlinedText2(g, name, 240 / 2, 20, styles[intro][3], 13421772, 3);
                g.drawImage(image, left + width / 2, 160, 3);
                drawScrollList(g, tick++, lines, panelX + 0, 174, screenWidth + 0, 70, gradient[0], 16777215);
                if (usable) {
                    drawFrameCorners(g, 0, 0, 240, 320, (byte) 0, (byte) 1);
                }
                drawParticles(g, tick);
                GameCanvas.updateKeyEdges();
                if (GameCanvas.isFireHeld()) {
                    if (usable) {
                        runTradeDialog(g, 2, item);
                    }
                    done = true;
                } else if (GameCanvas.isRightSoftHeld()) {
                    done = true;
                }
                GameCanvas.resetKeys();
                refreshScreen();
            }
            clearUnits();
        }
    }

    /**
     * Opens the item list in mode 2, where fire opens the trade dialog; the returned item is not
     * used.
     */
    public static void openItemMenu(Character side, UnitInfo[] items) {
        selectItem(items, side, (byte) 2);
    }

    // Reveals the text one character at a time, horizontally (direction 0) or in columns (direction 1).
    public static void typeText(Scene scene, Graphics graphics, String text, int mode, int direction, int x, int y, int width,
            int height, int charWidth, int lineHeight) {
        if (!GameHelper.skipText && text != null) {
            // breakX and breakY are the room left in the line and on the page; parseMarkup may
            // lower them to force a wrap.
            breakX = width;
            breakY = height;
            int drawX = x;
            int drawY = y;
            if (direction == 1) {
                // Column text starts in the rightmost column and moves left.
                drawX = x + width - charWidth;
            }
            // Each character fades in over five steps, from black to its final outline and fill
            // colours; both ramps come from the shared cache.
            int[] outlineFade = cachedBlendRamp(5, 0, 1035179);
            int[] fillFade = cachedBlendRamp(5, 0, 12115);
            boolean skipping = false;
            for (int index = 0; index < text.length(); index++) {
                int consumed = parseMarkup(text, direction, charWidth, lineHeight, index);
                if (consumed != 0) {
                    index += consumed - 1;
                } else {
                    if (direction == 0) {
                        // In row mode, a character that no longer fits starts a new line. When the
                        // page has no room for another line, the screen is flushed, the method
                        // waits for input, the scene is redrawn and writing restarts at the
                        // top-left.
                        if (breakX < charWidth) {
                            breakY -= lineHeight;
                            breakX = width;
                            drawX = x;
                            drawY += lineHeight;
                        }
                        if (breakY < lineHeight) {
                            // skipping is cleared so the next page fades in again even if fire
                            // skipped the previous one.
                            skipping = false;
                            painter2.flush();
                            GameMain.waitForInput();
                            GameMain.scene.refreshIfLoaded();
                            breakY = height;
                            breakX = width;
                            drawX = x;
                            drawY = y;
                        }
                    } else {
                        // Column mode swaps the roles: a full column moves one character width to
                        // the left, and when no column is left the page turns the same way.
                        if (breakY < lineHeight) {
                            breakX -= charWidth;
                            breakY = height;
                            drawY = y;
                            drawX -= charWidth;
                        }
                        if (breakX < charWidth) {
                            skipping = false;
                            painter2.flush();
                            GameMain.waitForInput();
                            GameMain.scene.refreshIfLoaded();
                            breakY = height;
                            breakX = width;
                            drawX = x + width - charWidth;
                            drawY = y;
                        }
                    }
                    // Until fire is seen, each fade step draws, polls the keys and flushes. Fire
                    // ends the fade, and the rest of the page is drawn at once in the final
                    // colours.
                    if (!skipping) {
                        for (int step = 0; step < outlineFade.length; step++) {
                            drawOutlinedText2(graphics, text.substring(index, index + 1), drawX, drawY, fillFade[step], outlineFade[step], 0);
                            GameCanvas.updateKeyEdges();
                            if (GameCanvas.isFireHeld()) {
                                skipping = true;
                                break;
                            }
                            GameCanvas.resetKeys();
                            painter2.flush();
                        }
                        drawOutlinedText2(graphics, text.substring(index, index + 1), drawX, drawY, 12115, 1035179, 0);
                        refreshScreen();
                    } else {
                        drawOutlinedText2(graphics, text.substring(index, index + 1), drawX, drawY, 12115, 1035179, 0);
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
            // After the last character the end label is drawn and the method waits for input
            // before returning.
            drawEndButton(graphics);
            painter2.flush();
            GameMain.waitForInput();
        }
    }

    /**
     * Maps a background path prefix to backgroundType: /b_1 and /b_2 give 3, /b_5 gives 1, /b_3
     * and /b_4 give 2, and any other path leaves the value unchanged.
     */
    public static void setBackgroundType(String path) {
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

    /**
     * Runs the title screen. It plays track 0, slides the title columns in, then lets the player
     * step through the mainMenuItems rows with wrap-around and runs the chosen action. It returns
     * once runMenuAction reports that the menu should close, then calls GameMain.setMode(0) and
     * idleHook(2). initMenus must have run first.
     */
    public static void runTitleMenu(Graphics graphics) {
        GameHelper.playMusic(0, true);
        // Images are loaded only on the first call and kept in static fields for later visits.
        if (titleFrames == null) {
            titleFrames = new Image[3];
            for (int index = 0; index < 3; index++) {
                titleFrames[index] = GameMain.loadAltImage("/c_f" + (index + 1) + ".png");
            }
            menuTextImage = GameMain.loadAltImage("/c_wenzi.png");
            titleImage = GameMain.loadAltImage("/c_biaoti.png");
            selectImage = GameMain.loadAltImage("/c_xuanze.png");
            ornamentImage = GameMain.loadAltImage("/c_zhuangshi.png");
        }
        int height = titleFrames[0].getHeight();
        // Bottom y of each title column at the five animation steps. animateScroll draws with a
        // bottom anchor, so -height hides a column above the screen and height rests it flush with
        // the top. The outer columns slide down from above; the middle one starts hidden at 0,
        // drops to 7/4 height and rises back to height.
        int[][] offsets = {
            {-height, height / 4, height / 2, height * 3 / 4, height},
            {0, height * 7 / 4, height * 3 / 2, height * 5 / 4, height},
            {-height, height / 3, height / 2, height * 3 / 4, height}
        };
        animateScroll(graphics, offsets, true);
        int itemWidth = menuTextImage.getWidth();
        // /c_wenzi.png holds eight rows of menu text, one per action code.
        int itemHeight = menuTextImage.getHeight() / 8;
        int menuX = (240 - menuTextImage.getWidth()) / 2;
        int menuY = 320 - itemHeight - 10;
        int selected = 0;
        boolean exit = false;
        while (!exit) {
            GameCanvas.updateKeyEdges();
            if (GameCanvas.isFireHeld()) {
                // Fire pulses the selection bar, slides the title out and runs the action. The
                // title slides back in only after the rows at positions 2 and 3.
                drawPulse(graphics, 3, itemWidth, itemHeight, menuX, menuY, selected);
                animateScroll(graphics, offsets, false);
                exit = runMenuAction(graphics, selected);
                if (selected == 2 || selected == 3) {
                    animateScroll(graphics, offsets, true);
                }
                continue;
            }
            if (GameCanvas.isKeyDown(65)) {
                drawPulse(graphics, 3, itemWidth, itemHeight, menuX, menuY, selected);
                // Moving back from row 0 wraps to the last row.
                if (selected <= 0) {
                    selected = mainMenuItems.length;
                }
                selected--;
            } else if (GameCanvas.isKeyDown(20)) {
                drawPulse(graphics, 3, itemWidth, itemHeight, menuX, menuY, selected);
                selected = selected < mainMenuItems.length - 1 ? selected + 1 : 0;
            }
            GameCanvas.resetKeys();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawBanner(graphics, 3, itemWidth, itemHeight, menuX, menuY, selected, 0);
            refreshScreen();
        }
        GameMain.setMode(0);
        GameMain.idleHook(2);
    }

    /**
     * Draws layout row index: an optional gradient fill inset by the border thickness, then the
     * layered border and corner images. The result is the same as drawFrame(Graphics, byte).
     */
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
        int borderWidth = borderStyles[borderStyle].length;
        // -1 in both colour slots means the panel has no fill
        if (topColor != -1 || bottomColor != -1) {
            drawGradientRect(graphics, x + borderWidth, y + borderWidth, width - borderWidth * 2, height - borderWidth * 2, gradient, topColor, bottomColor);
        }
        drawCornerFrame(graphics, x, y, width, height, borderStyle, borderParam1, borderParam2);
    }

    /**
     * Draws the two bottom button images on layout 15 when index is 15, and on the full menu panel
     * (layout 0) for any other index.
     */
    private static void drawScreenCorners(Graphics graphics, byte index, byte first, byte second) {
        if (index != 15) {
            index = 0;
        }
        drawFrameCorners(graphics, layout[index][0], layout[index][1], layout[index][2], layout[index][3], first, second);
    }

    /**
     * Places one ball from /u_gameball.png per system menu label around the centre of layout row
     * layoutIndex, and plays the star on the selected ball. With seven labels the angle step is 72
     * / 7 = 10 lookup units, starting at 36. x uses cosLookup and y uses lookupSin, each scaled by
     * radius / 256.
     */
    private static void drawBallRing(Graphics graphics, byte layoutIndex, int radius, int selected) {
        Image balls = GameMain.loadAltImage("/u_gameball.png");
        int count = systemMenuItems.length;
        if (starSprite == null) {
            starSprite = new Sprite("a_stars", 0, true);
        }
        int centerX = layout[layoutIndex][0] + layout[layoutIndex][2] / 2;
        int centerY = layout[layoutIndex][1] + layout[layoutIndex][3] / 2;
        int size = balls.getWidth();
        int step = 72 / count;
        for (int index = 0; index < count; index++) {
            int ballX = GameHelper.cosLookup(step * index + 36) * radius / 256 + centerX;
            int ballY = GameHelper.lookupSin(step * index + 36) * radius / 256 + centerY;
            painter2.drawImageClipped(balls, 0, index * size, size, size, GameCanvas.flagsToBits(false, false), ballX - size / 2, ballY - size / 2, 0);
        }
        int starX = GameHelper.cosLookup(step * selected + 36) * radius / 256 + centerX;
        int starY = GameHelper.lookupSin(step * selected + 36) * radius / 256 + centerY;
        starSprite.reset(0, false, false, true, false, starX, starY);
        starSprite.drawAt(graphics, 0, 0);
        starSprite.advanceFrame();
    }

    /**
     * Repeats the purchase list for shop shopIndex until it is cancelled. Kind 0 shops list in
     * mode 6 and buy with trade action 2 (added as props); other kinds list in mode 7 and buy with
     * action 3 (added as items). The records are reloaded from DataTables after each trade.
     */
    private static void runShop(Graphics graphics, int shopIndex) {
        short kind = GameMain.shopTables[shopIndex][0][0];
        boolean open = true;
        while (open) {
            UnitInfo[] items = DataTables.loadRecords(kind, GameMain.shopTables[shopIndex][1]);
            int choice = chooseItem(graphics, items, "\u8d2d\u4e70\u7269\u54c1", (byte) (6 + kind));
            if (choice >= 0) {
                if (kind == 0) {
                    runTradeDialog(graphics, 2, items[choice]);
                    continue;
                }
                runTradeDialog(graphics, 3, items[choice]);
                continue;
            }
            open = false;
        }
    }

    /**
     * Draws frame of sprite a_t<index+1>, creating the sprite on first use or when its sheet is
     * null; index 3 and above draws nothing.
     */
    public static void drawTabSprite(Graphics graphics, int index, int frame, int x, int y) {
        if (index < 3) {
            if (tabSprites == null || tabSprites.length == 0) {
                tabSprites = new Sprite[3];
            }
            if (tabSprites[index] == null || tabSprites[index].sprites == null) {
                String[] names = {"a_t1", "a_t2", "a_t3"};
                tabSprites[index] = new Sprite(names[index], 0, true);
            }
            tabSprites[index].sprites.draw(graphics, x, y, false, false, frame);
        }
    }





    /**
     * Draws the two bottom button images from /u_root.png, which is five equal rows tall, inside
     * the rectangle shrunk by 2 pixels on each side. Row id goes at the bottom-left and row id0 at
     * the bottom-right, and 4 means that side has no image. The shrunk rectangle is passed to
     * painter2.setButtonLayout first.
     */
    public static void drawFrameCorners(Graphics g, int x, int y, int w, int h, byte id, byte id0) {
        x += 2;
        w -= 4;
        y += 2;
        h -= 4;

        Image img = GameMain.loadAltImage("/u_root.png");
        int sw = img.getWidth();
        int sh = img.getHeight() / 5;


        painter2.setButtonLayout(x, y, w, h, sw, sh);

        //画角
        if (id != 4) //有角 
        {
            painter2.drawImageClipped(img, 0, sh * id, sw, sh, 0, x, y + h - sh, 0);
        }
        if (id0 != 4) {
            painter2.drawImageClipped(img, 0, sh * id0, sw, sh, 0, x + w - sw, y + h - sh, 0);
        }
    }

    /**
     * Draws border style border from borderStyles, then corner image /u_c<c1>.png at the top-left
     * and mirrored at the top-right, and /u_c<c2>.png flipped at the two bottom corners; 0 for
     * either one skips that pair.
     */
    private static void drawCornerFrame(Graphics g, int x, int y, int w, int h, byte border, byte c1, byte c2) {
        drawLayeredBorder(g, x, y, w, h, borderStyles[border], false);
        // 画角标
        if (c1 != 0) {
            Image corner = GameMain.loadAltImage("/u_c" + c1 + ".png");
            int cw = corner.getWidth(), ch = corner.getHeight();
            g.drawImage(corner, x, y, 0);
            painter2.drawImageClipped(corner, 0, 0, cw, ch, GameCanvas.flagsToBits(true, false), x + w - cw, y, 0);
        }
        if (c2 != 0) {
            Image corner = GameMain.loadAltImage("/u_c" + c2 + ".png");
            int cw = corner.getWidth(), ch = corner.getHeight();
            painter2.drawImageClipped(corner, 0, 0, cw, ch, GameCanvas.flagsToBits(false, true), x, y + h - ch, 0);
            painter2.drawImageClipped(corner, 0, 0, cw, ch, GameCanvas.flagsToBits(true, true), x + w - cw, y + h - ch, 0);
        }
    }

    /**
     * Draws scroll arrows inside a box: bit 2 at the top, bit 4 at the bottom (the top image
     * flipped), bit 8 at the left edge and bit 16 at the right edge. A dir of exactly 1 draws
     * nothing. A positive effect shrinks and grows the box by up to 2 pixels, so the arrows pulse.
     */
    private static void drawArrows(Graphics g, int x, int y, int w, int h, byte dir, int effect) {
        if (effect > 0) {
            // effect % 6 folded at 3 gives insets 0, 1, 2, 2, 1, 0 over six frames.
            int shift = effect % 6;
            if (shift >= 3) {
                shift = 5 - shift;
            }
            x += shift;
            w -= shift * 2;

            y += shift;
            h -= shift * 2;
        }
        if (dir != 1) {
            Image arr = GameMain.loadAltImage("/u_arrow.png");
            // 上下箭头
            if ((dir & 2) != 0) {
                // A zero height switches to a side-by-side layout: the top arrow at the left end
                // and the bottom arrow at x + w. runTradeDialog uses this around its count.
                if (h == 0) {
                    painter2.drawImageClipped(arr, 8, 0, 11, 11, GameCanvas.flagsToBits(false, false), x, y - 2, 0);
                } else {
                    painter2.drawImageClipped(arr, 8, 0, 11, 11, GameCanvas.flagsToBits(false, false), x + (w - 9) / 2, y, 0);
                }
            }
            if ((dir & 4) != 0) {
                if (h == 0) {
                    painter2.drawImageClipped(arr, 8, 0, 11, 11, GameCanvas.flagsToBits(false, true), x + w, y + 2, 0);
                } else {
                    painter2.drawImageClipped(arr, 8, 0, 11, 11, GameCanvas.flagsToBits(false, true), x + (w - 9) / 2, y + h - 11, 0);
                }
            }
            // 左右箭头
            if ((dir & 8) != 0) {
                painter2.drawImageClipped(arr, 0, 0, 8, 11, GameCanvas.flagsToBits(true, false), x, y + (h - 11) / 2, 0);
            }
            if ((dir & 16) != 0) {
                painter2.drawImageClipped(arr, 0, 0, 8, 11, GameCanvas.flagsToBits(false, false), x + w - 8 - 2, y + (h - 11) / 2, 0);
            }
        }
    }

    /**
     * Outlines a w×h rectangle with its four corner pixels left out and a single dot one pixel
     * inside each corner, which gives a rounded edge; drawLayeredBorder nests these rings.
     */
    private static void drawBevelRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        // x2 and y2 are the offsets of the far edges, w - 1 and h - 1.
        int x2 = w - 1;
        int y2 = h - 1;
        g.drawLine(x + 1, y, x + x2 - 1, y);
        g.drawLine(x + x2, y + 1, x + x2, y + y2 - 1);
        g.drawLine(x + x2 - 1, y + y2, x + 1, y + y2);
        g.drawLine(x, y + y2 - 1, x, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + 1);
        g.drawLine(x + w - 2, y + 1, x + w - 2, y + 1);
        g.drawLine(x + 1, y + h - 2, x + 1, y + h - 2);
        g.drawLine(x + w - 2, y + h - 2, x + w - 2, y + h - 2);
    }

    /**
     * Animates the title selection bar over five frames, trimming it by 0, 1, 2, 1 and 0 pixels at
     * the centre.
     */
    private static void drawPulse(Graphics g, int pic, int w, int h, int x, int y, int num) {
        int[] colorIndex = {0, 1, 2, 1, 0};
        for (int i = 0; i < colorIndex.length; ++i) {
            drawBanner(g, pic, w, h, x, y, num, colorIndex[i]);
            refreshScreen();
        }
    }

    /**
     * Draws a full title-menu frame: the first pic title columns side by side, the ornament at the
     * top and flipped at the bottom, the title, the selection bar at y, and the menu text row for
     * visible item num.
     */
    private static void drawBanner(Graphics g, int pic, int w, int h, int x, int y, int num, int com) {
        int width = 0;
        int width2 = selectImage.getWidth();
        int height = selectImage.getHeight();
        for (int i = 0; i < pic; ++i) {
            g.drawImage(titleFrames[i], width, 0, 0);
            width += titleFrames[i].getWidth();
        }
        if (240 == 320) {
            painter2.drawImageClipped(ornamentImage, 0, 0, ornamentImage.getWidth(), ornamentImage.getHeight(), GameCanvas.flagsToBits(true, false), 67 - ornamentImage.getWidth(), 0, 0);
            g.drawImage(ornamentImage, 240 - 67, 0, 0);
            painter2.drawImageClipped(ornamentImage, 0, 0, ornamentImage.getWidth(), ornamentImage.getHeight(), GameCanvas.flagsToBits(true, true), 67 - ornamentImage.getWidth(), 320 - ornamentImage.getHeight(), 0);
            painter2.drawImageClipped(ornamentImage, 0, 0, ornamentImage.getWidth(), ornamentImage.getHeight(), GameCanvas.flagsToBits(false, true), 240 - 67, 320 - ornamentImage.getHeight(), 0);
        } else {
            g.drawImage(ornamentImage, 240 / 2, 0, 17);
            painter2.drawImageClipped(ornamentImage, 0, 0, ornamentImage.getWidth(), ornamentImage.getHeight(), GameCanvas.flagsToBits(false, true), (240 - ornamentImage.getWidth()) / 2, 320 - ornamentImage.getHeight(), 0);
        }

        drawTitle(g);
        // The two halves of selectImage are drawn mirrored around the screen centre. com trims com pixels
        // from each half at the centre.
        painter2.drawImageClipped(selectImage, 0, 0, width2 - com, height, GameCanvas.flagsToBits(false, false), 240 / 2 - width2 + com, y, 0);
        painter2.drawImageClipped(selectImage, 0, 0, width2 - com, height, GameCanvas.flagsToBits(true, false), 240 / 2 - com, y, 0);
        // The text row comes from the item's action code, not its position, so the rows follow
        // mainMenuItems.
        painter2.drawImageClipped(menuTextImage, 0, mainMenuItems[num] * h, w, h, 0, x, y + 5, 0);
    }

    /**
     * Fills a rectangle with a gradient from cFrom to cTo. With horizontal set it uses one colour
     * per row from top to bottom; otherwise one per column from left to right. Equal colours give
     * a plain fill and skip the ramp; otherwise the ramp has one entry per row or column and is
     * cached by size and colours.
     */
    private static void drawGradientRect(Graphics g, int x, int y, int w, int h, boolean horizontal, int cFrom, int cTo) {
        if (cFrom == cTo) {
            g.setColor(cFrom);
            g.fillRect(x, y, w, h);
        } else {
            int[] colors = cachedBlendRamp(horizontal ? h : w, cFrom, cTo);
            if (horizontal) {
                for (int i = 0; i < h; ++i) {
                    g.setColor(colors[i]);
                    g.drawLine(x, y + i, x + w - 1, y + i);
                }
            } else {
                for (int i = 0; i < w; ++i) {
                    g.setColor(colors[i]);
                    g.drawLine(i + x, y, i + x, y + h - 1);
                }
            }
        }
    }

    private static void drawPagedFrame(Graphics g, int x, int y, int w, int h, boolean opening, boolean vertical, int fade) {
        // The frame grows from, or shrinks toward, this centre line: y when vertical, x otherwise.
        int center = vertical ? (y + h / 2) : (x + w / 2);
        int d = 24, d2 = 32;
        // Each step grows or shrinks the frame by 32 pixels, starting from 24, up to half the
        // height, or half the width when the frame opens horizontally.
        for (int i = d; i < (vertical ? h : w) / 2; i += d2) {
            // 重绘背景
            if (fade == 1) {
                // fade 1 redraws the menu panel, fade 2 the battle background; other values draw
                // over the previous frame.
                drawBackground(g, false);
            } else if (fade == 2) {
                drawBackground(g);
            }
            // 绘制窗口
            if (vertical) {
                if (opening) {
                    drawFrame(g, x, center - i, w, i * 2, (byte) 2);
                } else {
                    // Closing starts at full size when i is 24 and loses 64 pixels per step. For w
                    // 120 the steps are i 24 and 56, giving widths 120 and 56.
                    drawFrame(g, x, center + i - d - h / 2, w, h - (i - d) * 2, (byte) 2);
                }
            } else {
                if (opening) {
                    drawFrame(g, center - i, y, i * 2, h, (byte) 1);
                } else {
                    drawFrame(g, center + i - d - w / 2, y, w - (i - d) * 2, h, (byte) 1);
                }
            }

            refreshScreen();
        }
    }

    // 分层方形
    private static void drawLayeredBorder(Graphics g, int x, int y, int width, int height,int[] a, boolean fill) {
        // 逐层绘制
        for (int i = a.length - 1; i >= 0; --i) {
            // Layers run from the innermost (the last entry, inset by its index) outwards; an
            // entry equal to 1 leaves that ring undrawn.
            if (a[i] != 1) {

                g.setColor(a[i]);
                drawBevelRect(g, x + i, y + i, width - i * 2, height - i * 2, a[i]);

            }
        }
        if (fill) {
            g.setColor(a[a.length - 1]); // 底色用最后一个的值
            // The fill starts inside all layers, inset by the array length. a must not be empty
            // when fill is set, because its last entry is the fill colour.
            g.fillRect(x + a.length, y + a.length, width - a.length * 2, height - a.length * 2);
        }
    }

    // 参数：  字体类型，间距，字符串, x, y, 0左1右2中
    public static void drawDigitString(Graphics g, int type, int space, byte[] c, int x, int y, int align) {
        // Returns at once for a null or empty glyph array.
        if (c == null || c.length == 0) {
            return;
        }
        // Glyph sizes come from digitSizes[type], and the string is (cw + space) * n - space wide.
        // Three type-0 glyphs with space 0 take 21 pixels, so align 1 at x 100 starts them at 79.
        byte cw = digitSizes[type][0];
        byte ch = digitSizes[type][1];
        switch (align) {
            case 1:
                x -= ((cw + space) * c.length - space);
                break;
            case 2:
                x -= ((cw + space) * c.length - space) / 2;
                break;
        }

        Image img = GameMain.loadAltImage(digitImagePaths[type]);

        for (int i = 0; i < c.length; ++i) {
            // Glyph code c[i] picks column c[i] of the strip.
            painter2.drawImageClipped(img, cw * c[i], 0, cw, ch, 0, x + cw * i + space * i, y, 0);
        }
    }


    // 物品列表
    private static void drawItemList(Graphics g, int id, int scroll, byte[] index, String[] phrase, String[] number, int maxPhraseWidth, int animleaf) {
        
        // Draws up to four list rows in layout 11, 25 pixels apart, each with its icon, a
        // right-aligned number in digit font 0 and the name; row id is highlighted. Layout 11 is
        // at x 32 and 176 wide, so the rows start at x 42, are 156 wide and centre their names at
        // 120.
        drawFrame(g, (byte) 11);
        
        int x1 = layout[11][0] + 10;
        int y1 = layout[11][1] + 16;
        int w = layout[11][2] - 20,
                x = x1 + w / 2; // 文字中心
        int len = Math.min(4, phrase.length);
        // 两个箭头
        byte flag = 0;
        if (scroll > 0) {
            flag = (byte) (flag | 2);
        }
        // The bottom arrow shows while rows remain below the four visible ones.
        if (scroll + 4 < phrase.length) {
            flag = (byte) (flag | 4);
        }
        int ax = layout[11][0] + 2;
        int ay = layout[11][1] + 2;
        int aw = layout[11][2] - 4;
        int ah = layout[11][3] - 4;

        // The blink counter runs one frame ahead of the arrow pulse.
        int blink = animleaf + 1;
        int color;
        drawArrows(g, ax, ay, aw, ah, flag, animleaf);

        // 逐行绘制
        for (int i = 0; i < len; ++i) {
            int itemId = scroll + i, py = y1 + i * 25;
            if (itemId == id) {
                drawGradientRect(g, x1 + 2, py + 2, w - 4, 20, true, 0x0eb5b1, 0x0eb5b1);
            } else {
                drawGradientRect(g, x1 + 2, py + 2, w - 4, 20, true, 0x3054, 0x3054);
            }
            // Rows past the end of the list keep their background and show nothing else.
            if (itemId < phrase.length) {
                // 绘制图标
                byte icon = index[itemId];
                int iconY = py + 12 - 10;

                drawIcon(icon, x1 + 10, iconY);
                // 右侧数字
                byte[] name = encodeDigits(number[itemId]);
                drawDigitString(g, 0, 0, name, x1 + w - 12, py + 8, 1);
                if (itemId == id) {
                    drawCornerFrame(g, x1, py, w, 24, (byte) 1, (byte) 3, (byte) 3);
                    // Names starting with this character blink between two colours every four
                    // frames.
                    if (phrase[itemId].startsWith("印")) {
                        color = (blink % 8 < 4) ? 0xffeb00 : 0xff8000;
                        drawOutlinedText2(g, phrase[itemId], x, py + 12, color, 0xfee4a4, 3);
                    } else {
                        drawOutlinedText2(g, phrase[itemId], x, py + 12, 0x6f3400, 0xfee4a4, 3);
                    }
                } else {
                    drawCornerFrame(g, x1, py, w, 24, (byte) 1, (byte) 0, (byte) 0);
                    drawOutlinedText2(g, phrase[itemId], x, py + 12, 0xfe9c20, 0xfe9c20, 3);
                }
            }
        }
    }

    // 商店类事件的不同选项点击后的结果
    public static void openShop(Graphics g, int id, Scene previous) {
        // Takes a party snapshot for the submenus; releaseUnits frees it when the shop closes.
        copyCharacters();
        // -2 can never equal a chooseItem result, which is -1 or a row index, so options this shop
        // lacks never match.
        int buy = -2, appraise = -2;
        // shopTables[id][0][1] both enables the second option and is the sequence id runSequence
        // shows; [0][3] above 0 enables appraisal.
        boolean canBuy = GameMain.shopTables[id][0][1] > 0, canAppraise = GameMain.shopTables[id][0][3] > 0;
        String menu[];
        if (canBuy && canAppraise) {
            menu = new String[]{"购买商品", "鉴赏神器", "物品鉴定", "退出商店"};
            buy = 1;
            appraise = 2;
        } else if (canBuy) {
            menu = new String[]{"购买商品", "鉴赏神器", "退出商店"};
            buy = 1;
        } else if (canAppraise) {
            menu = new String[]{"购买商品", "物品鉴定", "退出商店"};
            appraise = 1;
        } else {
            menu = new String[]{"购买商品", "退出商店"};
        }
        selectedIndex = 0;
        scrollOffset = 0;
        boolean firstPart = true;

        while (firstPart) {
            GameMain.scene.refreshIfLoaded();
            int selected = chooseItem(g, 0, "欢迎光临", menu, true);
            GameMain.scene.refreshIfLoaded();
            // Row 0 is always the purchase list. buy and appraise hold the rows of the optional
            // entries, and any other result, including -1 from cancel and the last row, leaves the
            // shop.
            if (selected == 0) {

                buyItems(g, id);
            } else if (selected == buy) {

                runSequence(GameMain.shopTables[id][0][1], true);
            } else if (selected == appraise) {

                handleAction(g, id);
            } else {

                firstPart = false;
            }
        }
        releaseUnits();
    }

    /**
     * Draws portrait index from /u_heads.png, which stacks three portraits vertically. The flag
     * selects the variant 1 or 0 passed as loadAltImage's second argument; callers pass true for
     * rows that are not selected.
     */
    private static void drawHead(Graphics g, int index, boolean isMale, int x, int y) {
        // 头像
        Image head = GameMain.loadAltImage("/u_heads.png", isMale ? 1 : 0);
        int hw = head.getWidth(), hh = head.getHeight() / 3;
        painter2.drawImageClipped(head, 0, index * hh, hw, hh, GameCanvas.flagsToBits(false, false), x, y, 0);
    }

    /**
     * Draws the scrolling text lines inside layout row target, inset 3 pixels on every side.
     */
    private static void drawItemTile(Graphics g, int id, String[] name, byte target, int color1, int color2) {
        drawItemCell(g, id, name, layout[target][0] + 3, layout[target][1] + 3, layout[target][2] - 6, layout[target][3] - 6, color1, color2);
    }
    
    /**
     * Shows one line at a time in a clipped cell and rolls on to the next. Each line stays still
     * for 11 frames, then moves up 2 pixels per frame for 11 frames while the next line (the first
     * one after the last) rises from 24 pixels below. name must have at least one entry, because
     * the frame is taken modulo 22 times its length.
     */
    private static void drawItemCell(Graphics g, int id, String[] name, int x, int y, int w, int h, int c1, int c2) {
        if (name == null) {
            return;
        }
        int cy = y + h / 2;
        int d = 22;
        id %= d * name.length;
        int index = id / d;
        id %= d;
        g.setColor(c2);

        painter2.saveAndSetClip(g, x, y, w, h);

        if (id > 10 && name.length > 1) {
            cy -= (id - 10) * 2;
            // 下
            drawOutlinedText(g, name[index + 1 < name.length ? index + 1 : 0], x + w / 2, cy + 24, c1, c2, 3);
        }
        // 中
        drawOutlinedText(g, name[index], x + w / 2, cy, c1, c2, 3);

        painter2.restoreClip(g);
    }


    /**
     * Shows one member in three tabs: stats with earned titles, the four equipment slots, and
     * skills from lb.effects. Keys 64 and 4 change tab, keys 1 and 16 move the cursor in the slot
     * or skill list four rows at a time, fire on the equipment tab opens showEquipActions for the
     * slot under the cursor, and the right soft key leaves.
     */
    private static void drawEquipMenu(Graphics graphics, Character lb) {
        Image u_word = GameMain.loadAltImage("/u_word.png");
        String tabTitles[] = {
            "\u5C5E\u6027", "\u88C5\u5907", "\u6280\u80FD"
        };
        int tabCount = tabTitles.length;
        int textWidth = layout[3][2] - 30;
        int tab_idx = 0;
        // Moved by up/down on the first tab, not read anywhere else
        int statsPage = 0;
        // equipOffset is the cursor and equipIndex the first visible row; the skill pair works the
        // same way.
        int equipOffset = 0;
        int equipIndex = 0;
        byte equipTypes[] = {
            0, 3, 4, 5
        };
        String equipTitles[] = new String[equipTypes.length];
        String equipLines[][] = new String[equipTypes.length][];
        for (int idx = 0; idx < equipTypes.length; idx++) {
            // getEquipped is indexed by slot position 0 to 3, while equipTypes gives the icon for
            // each slot.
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
        byte skillTypes[] = new byte[lb.effects.length];
        String skillTitles[] = new String[lb.effects.length];
        String skillLines[][] = new String[lb.effects.length][];
        for (int idx = 0; idx < skillTypes.length; idx++) {
            // Skills come from DataTables table 2, by the ids in lb.effects.
            UnitInfo unitinfo = DataTables.selectRecord(2, lb.effects[idx]);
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
                    showEquipActions(graphics, lb, equipOffset);
                    // The slot is read back after the action, so a replaced or removed item shows
                    // at once.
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
                    // continue goes straight back to the key check, skipping the draw for this
                    // pass.
                    continue;
                }
            } else if (painter2.isRightSoftHeld()) {
                exitMenu = true;
            }
            painter2.clearReleasedKeys();
            frameCounter++;
            drawBackground(graphics, false);
            drawFrame(graphics, (byte) 4);
            // The bottom-left button shows only on the equipment tab, the one tab where fire does
            // something.
            drawFrameColor(graphics, (byte) 0, (byte) (tab_idx != 1 ? 4 : 0), (byte) 2);
            drawTabBar(graphics, tabTitles, tab_idx, (byte) 5);
            drawFrame(graphics, (byte) 3);
            switch (tab_idx) {
                case 0:
                    drawHeroStats(graphics, u_word, lb);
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

    /**
     * Offers replace, remove and back for slot idx until one of them takes effect. Replace ends
     * only when pickEquipment returns an item, so cancelling or declining the comparison returns
     * to these choices. Remove clears the slot; back or cancel leaves.
     */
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


    /**
     * Draws s centred in the small bar of layout 14 above the dialog box; null or empty text draws
     * nothing.
     */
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

    /**
     * Shows s in a bar across the menu column, one wrapped line at a time, after a two-step
     * growing-box animation. When text is being skipped, or s is null or empty, nothing is drawn
     * and s is written to System.err instead.
     */
    public static void showMessage(Graphics graphics, String s, int v, int c) {
        if (!GameHelper.skipText && s != null && s.length() != 0) {
            // Any wait under 20 frames, including the 10 that several callers pass, becomes -1 and
            // waits for a key.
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
                // The box grows to half and then three quarters of its size: 176×27 gives 88×12
                // and then 132×18, each placed two fifths of the way down the screen.
                int ww = width / 4 * gc;
                int hh = height / 4 * gc;
                int xx = (240 - ww) / 2;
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
                    // When v is -1 the key check runs from the first frame; the 8-frame guard only
                    // applies to a positive wait.
                    if (cnt++ >= v && v >= 0) {
                        break;
                    }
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

    /**
     * Draws text with a shadow in border colour one pixel to the right, below and diagonally, then
     * the text in color; equal colours skip the shadow.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int border, int color, int anchor) {
        if (border != color) {
            g.setColor(border);
            GameMain.canvas.drawAlignedString(g, text, x + 1, y + 1, anchor);
            GameMain.canvas.drawAlignedString(g, text, x + 1, y, anchor);
            GameMain.canvas.drawAlignedString(g, text, x, y + 1, anchor);
        }
        g.setColor(color);
        GameMain.canvas.drawAlignedString(g, text, x, y, anchor);
    }

    /**
     * Shows centred text on black over 60 frames: it fades in from black over 20 frames, holds for
     * 20, then fades out over the last 20 unless isAchievement is set, which keeps it shown.
     * fadeInMs is the target colour, not a time.
     */
    public static void showTextFade(Graphics g, String s, int fadeInMs, boolean centeredHoriz, boolean isAchievement) {
        String[] lines = GameHelper.splitText(s, '|', 240);
        int lineHeight = 24;
        int TOTAL_FRAMES = 60;
        int FADE_FRAMES = 20;
        // Lines are 24 pixels apart and the block is centred vertically.
        int cy = (320 - lines.length * lineHeight) / 2;
        // The ramp has 20 entries and stops one step short of the target: for 0xFF0000 the held
        // red is 255 * 19 / 20 = 242.
        int rgbs[] = cachedBlendRamp(FADE_FRAMES, 0, fadeInMs);

        for (int t = 0; t < TOTAL_FRAMES; t++) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Frames 40 to 59 read rgbs[59 - t], which runs the ramp backwards from 19 to 0.
            g.setColor(t < FADE_FRAMES ? rgbs[t] : !isAchievement && t >= 2 * FADE_FRAMES ? rgbs[TOTAL_FRAMES - 1 - t] : rgbs[FADE_FRAMES - 1]);
            for (int i = 0; i < lines.length; i++) {
                if (centeredHoriz) {
                    painter2.drawAlignedString(g, lines[i], 240 / 2, cy + i * lineHeight, 3);
                } else {
                    painter2.drawAlignedString(g, lines[i], (240 - 100) / 2, cy + i * lineHeight, 6);
                }
            }
            refreshScreen();
        }

    }

    /**
     * Shows text in a bordered box up to four lines at a time, with an optional title. Keys 1 and
     * 16 scroll it, and fire or the right soft key closes it. Four lines give a box 40 + 96 + 20 =
     * 156 high at y 82.
     */
    public static void showChoiceDialog(Graphics g, String title, String text) {
        int CONTENT_WIDTH = 160;
        int MAX_ROWS = 4;
        int itemHeight = 24;
        String lines[] = GameHelper.splitText(text, '|', CONTENT_WIDTH);
        // Nothing is shown when the text splits into no lines.
        if (lines.length <= 0) {
            return;
        } else {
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
                    if (scroll + maxRows < lines.length) {
                        scroll++;
                    }
                } else if (painter2.isFireHeld()) {
                    wantQuit = true;
                } else if (painter2.isRightSoftHeld()) {
                    wantQuit = true;
                }
                painter2.clearReleasedKeys();
                drawLayeredBorder(g, boxX, boxY, CONTENT_WIDTH, screenHeight, borderStyles[6], true);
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
            painter2.resetButtonLayout();
            return;
        }
    }

    /**
     * Types content into the bottom dialog box, with the speaker name s in the bar above, page by
     * page, and waits dialogDelay or a key after each page. When text is skipped, or content is
     * null or empty, nothing is drawn and the call is printed instead.
     */
    public static void showDialog(Graphics g, String s, String content, int pauseAfter) {
        if (!GameHelper.skipText && content != null && content.length() != 0) {
            int x = layout[13][0];
            int y = layout[13][1];
            int h = layout[13][3];
            int w = layout[13][2];

            painter2.setButtonLayout(x, y, w, h, w / 2, h);
            // pauseAfter is scaled by 80 for GameMain.waitForKeyOrTime.
            dialogDelay = pauseAfter * 80;
            drawFrame(g, (byte) 13);
            drawHintBar(g, s);

            int cw = painter2.charWidth;
            int ch = painter2.textHeight;
            int TEXT_BORDER = 3;
            int PADDING = 4;
            int LINE_SPACING = 2;
            // The first line sits one text height above the box's middle. For the 53-pixel box and
            // a text height of 16 this is (53 - 6) / 2 - 16 = 7 pixels below the inner edge.
            int logicY = (h - 2 * TEXT_BORDER) / 2 - ch;
            int cx = x + TEXT_BORDER + PADDING;
            int cy = y + TEXT_BORDER + logicY;

            // Set once a key is pressed: the rest of the page is drawn without the typing effect
            boolean pressAnyToQuit = false;
            for (int i = 0; i < content.length(); i++) {
                painter2.updateKeyEdges();
                // 12544 is the key mask this dialog treats as a skip for the rest of the page.
                if (painter2.isKeyDown(12544)) {
                    pressAnyToQuit = true;
                }
                painter2.clearReleasedKeys();

                int cmdLength = parseMarkup(content, 0, cw, ch, i);
                if (cmdLength != 0) {
                    i += cmdLength - 1;
                    continue;
                }

                if (cx + cw > x + w - TEXT_BORDER) {
                    cx = x + TEXT_BORDER + PADDING;
                    cy += ch + LINE_SPACING;
                }
                // When the next line would cross the bottom border, the page is shown, the method
                // waits, the box is redrawn empty and writing restarts at the top-left. The skip
                // flag is cleared so the new page types again.
                if (cy + ch > y + h - TEXT_BORDER) {
                    pressAnyToQuit = false;
                    painter2.flush();
                    GameMain.waitForKeyOrTime(dialogDelay, 12544);
                    drawFrame(g, (byte) 13);
                    cx = x + TEXT_BORDER + PADDING;
                    cy = y + TEXT_BORDER + logicY;
                }
                if (pressAnyToQuit) {
                    // textColor is static and may have been set by a '#' code earlier in this text
                    // or a previous one.
                    g.setColor(textColor);
                    painter2.drawAlignedChar(g, content.charAt(i), cx, cy, 0);
                } else {
                    // Each character is revealed in three steps through a clip covering a third, a
                    // half and then all of its cell.
                    for (int scale = 3; scale > 0; scale--) {
                        GameCanvas.saveAndSetClip(g, cx, cy, (cw + LINE_SPACING) / scale, (ch + LINE_SPACING) / scale);
                        g.setColor(textColor);
                        painter2.drawAlignedChar(g, content.charAt(i), cx, cy, 0);
                        GameCanvas.restoreClip(g);
                        painter2.flush();
                    }

                    GameMain.limitFrameRate();
                }
                cx += cw + LINE_SPACING;
            }

            painter2.flush();
            GameMain.waitForKeyOrTime(dialogDelay, 12544);
            painter2.restoreButtonLayout();
        } else {
            System.out.println("showDialog " + s + "@" + content);
        }
    }

    /**
     * Shows text in the small font over the full-screen layout 15, one screen of lines at a time.
     * Keys 1 and 16 scroll by one line, and only the right soft key closes it. isChoice centres
     * the lines on x 120.
     */
    public static void showConfirm(Graphics g, String text, boolean isChoice) {
        int x = 10;
        int y = 10;
        int w = 215;
        int h = 310;
        g.setFont(GameCanvas.smallFont);
        String lines[] = GameHelper.splitText(text, '|', w);
        // 310 / lineHeight lines fit; with a 20-pixel line that is 15.
        int maxRowsPerPage = h / GameCanvas.lineHeight;

        int lineRow = 0;
        boolean wantQuit = false;
        do {
            if (wantQuit) {
                break;
            }
            painter2.updateKeyEdges();
            drawFrame(g, (byte) 15);
            drawFrameColor(g, (byte) 15, (byte) 4, (byte) 2);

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

            // Keys are checked after the lines are drawn, so a scroll shows on the next frame.
            if (painter2.isKeyRepeated(1) && lineRow > 0) {
                lineRow--;
            }
            // The right soft key is only seen on frames where key 16 is not repeating.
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

    /**
     * Shows each member's name with two bars that grow from the values in srcHp toward the caps in
     * maxHp, scaled to 60 pixels of srcMp, until fire or the right soft key. useItem passes the
     * values before use, the values after use and the maximums in that order, so the bars animate
     * the recovery.
     */
    private static void drawMedicineResults(Graphics graphics, String heading, Character lb[], int srcHp[][], int maxHp[][], int srcMp[][]) {
        int ROW_HEIGHT = 24;
        // The box is 40 pixels plus 24 per member and is centred in the menu panel. Rows are 24
        // apart, with the two bars 13 apart at x 91.
        int menuHeight = 40 + ROW_HEIGHT * lb.length;

        int menuWidth = 160;
        int menuX = panelX + (screenWidth - menuWidth) / 2;
        int menuY = 50 + (220 - menuHeight) / 2;
        int bars[] = {
            11862016, 20981
        };
        // gain rises by a twentieth of the first member's maxMp each frame. With before 50, after
        // 90, maximum 100 and a maxMp of 200, gain grows by 10, so the bar goes 36, 42 and so on
        // until it stops at 90 * 60 / 100 = 54 pixels.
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
            gain += lb[0].maxMp / 20;

            drawGradientRect(graphics, menuX + 3, menuY + 3, menuWidth - 6, menuHeight - 6, false, 0x09637A, 0x0995BA);
            drawCornerFrame(graphics, menuX, menuY, menuWidth, menuHeight, (byte) 1, (byte) 2, (byte) 0);

            for (int row = 0; row < lb.length; row++) {
                int rowY = menuY + row * ROW_HEIGHT + 20;
                drawOutlinedText(graphics, lb[row].name, menuX + 40, rowY + 12, 0x6F3400, 0xF7C957, 3);
                for (int bar = 0; bar < 2; bar++) {
                    int barY = rowY + bar * 13;
                    int barLength = Math.min(srcHp[row][bar] + gain, maxHp[row][bar]) * 60 / srcMp[row][bar];
                    graphics.setColor(bars[bar]);
                    graphics.fillRect(91, barY + 1, barLength, 7);
                    drawLayeredBorder(graphics, 90, barY, 61, 10, borderStyles[8], false);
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
                    painter2.drawImageClipped(image, srcX, srcY, tileW, tileH, transform, x + tileW * n, y, 0);
                }
                // A last tile is placed flush with the far edge to cover the remainder,
                // overlapping the tile before it: width 100 with 21-pixel tiles gives tiles at 0,
                // 21, 42, 63 and 79.
                painter2.drawImageClipped(image, srcX, srcY, tileW, tileH, transform, x + width - tileW, y, 0);
                break;
            case 2:
                for (int n = 0; n < height / tileH; n++) {
                    painter2.drawImageClipped(image, srcX, srcY, tileW, tileH, transform, x, y + tileH * n, 0);
                }
                painter2.drawImageClipped(image, srcX, srcY, tileW, tileH, transform, x, y + height - tileH, 0);
                break;
            case 3:
                // Diagonal mode draws width / 13 - 1 tiles, starting at the top right and moving
                // 13 pixels left and down each time.
                for (int n = 0; n < width / 13 - 1; n++) {
                    painter2.drawImageClipped(image, srcX, srcY, tileW, tileH, transform, x + width - tileW - 13 * n, y + 13 * n, 0);
                }
                break;
            default:
                break;
        }
    }









    /**
     * Draws seven stat rows from character, 15 pixels apart, each with a label from the nine-row
     * image and its value in digit font 1. Row 5 has a second column. prevPosX and aimRate are
     * divided by 100 before they are shown.
     */
    private static void drawHeroStats(Graphics g, Image image, Character character) {
        String[][] texts = new String[][]{
            {new StringBuffer().append("").append(character.turnCount).toString(), ""},
            {new StringBuffer().append("").append(character.speed).toString(), ""},
            {new StringBuffer().append(character.hp).append("/").append(character.maxHp).toString(), ""},
            {new StringBuffer().append(character.mp).append("/").append(character.maxMp).toString(), ""},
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
        int colWidth = (screenWidth - 40) / 2;
        int imageWidth = image.getWidth();
        int frameHeight = image.getHeight() / 9;
        // Label row for each stat and column, where -1 means no label and no value. colWidth is
        // (176 - 40) / 2 = 68, so the second column starts 68 pixels to the right.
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

    /**
     * Draws a battle card in column index: portrait, then hp and mp as numbers in digit font 2
     * centred over 33-pixel bars. With padding (240 - 111) / 4 = 32, the cards start at x 32, 101
     * and 170.
     */
    private static void drawHeroCard(Graphics g, Image image, Character character, int index) {
        int padding = (240 - 37 * 3) / 4;
        int[] colors = new int[]{0x30231B, 0x2DFEE0};
        int x = padding + (padding + 37) * index;
        painter2.drawImageClipped(image, 0, character.level * 17, 37, 17, 0, x, 272, 0);
        drawLayeredBorder(g, x - 2, 270, 37 + 4, 17 + 4, colors, false);
        // Spacing -1 overlaps the glyphs by a pixel so long values fit in 37 pixels.
        drawDigitString(
            g,
            2,
            -1,
            encodeDigits(
                new StringBuffer().append(character.hp).append("/").append(character.maxHp).toString()
            ),
            x + 37 / 2,
            292,
            2
        );
        drawLayeredBorder(g, x, 298, 37, 6, colors, false);
        // Bar length is hp * 33 / maxHp, so 50 of 100 gives 16 pixels; maxHp and maxMp must not be
        // 0.
        int hpWidth = character.hp * (37 - 4) / character.maxHp;
        g.setColor(0xFF0000);
        g.fillRect(x + 2, 300, hpWidth, 2);
        drawDigitString(
            g,
            2,
            -1,
            encodeDigits(
                new StringBuffer().append(character.mp).append("/").append(character.maxMp).toString()
            ),
            x + 37 / 2,
            304,
            2
        );
        drawLayeredBorder(g, x, 310, 37, 6, colors, false);
        int mpWidth = character.mp * (37 - 4) / character.maxMp;
        g.setColor(0xFF);
        g.fillRect(x + 2, 312, mpWidth, 2);
    }

    /**
     * Draws a filled box with an optional image and text, centred together horizontally. The text
     * is drawn one character at a time with markup skipped and a 1-pixel gap, which matches
     * measureText with spacing 1.
     */
    public static void drawImageText(Graphics g, Image image, String text, int x, int y, int width, int height, boolean center) {
        drawLayeredBorder(g, x, y, width, height, borderStyles[6], true);
        int imageWidth = 0;
        int imageHeight = 0;
        if (image != null) {
            imageWidth = image.getWidth() + 2;
            imageHeight = image.getHeight();
        }

        int textWidth = measureText(g, text, 1);
        int startX = x + (width - (imageWidth + textWidth)) / 2;
        int imageY = y + (height - imageHeight) / 2;
        // The text is placed as if it were 20 pixels high, centred and dropped by one pixel.
        int textY = y + (height - 20) / 2 + 1;
        int drawX = startX;
        if (image != null) {
            g.drawImage(image, startX, imageY, 0);
            drawX = startX + imageWidth;
        }

        if (text != null) {
            for (int i = 0; i < text.length(); ++i) {
                int charWidth = g.getFont().charWidth(text.charAt(i));
                int skip = parseMarkup(text, 0, charWidth, 20, i);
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

    /**
     * Asks which member should take the item, checks cost kind 0, shows the stat comparison and
     * equips the item into its equipA slot on fire. A failed check shows that member's notice.
     */
    private static void processItemClick(Graphics g, UnitInfo sourceInfo) {
        Character target = pickItemGroup(g);
        if (target != null) {
            if (target.checkCost(0, sourceInfo)) {
                if (drawInfoPanel(g, target, target.compareStats(sourceInfo), true)) {
                    target.equipSlot(sourceInfo.equipA, sourceInfo);
                }
            } else {
                showMessage(g, target.notice, -1, 2);
            }
        }
    }

    /**
     * Draws the menu panel: a dark fill over the 176×220 column at y 50, edge strips from /u_0.png
     * (flipped at the top), corner frame style 1 with corner image 1 all round, and, with
     * hasSubTitle, the bottom buttons 0 and 1.
     */
    private static void drawBackground(Graphics g, boolean hasSubTitle) {
        g.setColor(0x1A3C44);
        g.fillRect(panelX, 50, screenWidth, 220);

        Image frame = GameMain.loadAltImage("/u_0.png");
        int clipSize = frame.getWidth();
        int corner = frame.getHeight();
        painter2.drawImageClipped(frame, 0, 0, clipSize, corner - 12, GameCanvas.flagsToBits(false, true), panelX, 50, 0);
        painter2.drawImageClipped(frame, 0, 0, clipSize, corner - 6, GameCanvas.flagsToBits(false, false), panelX, 270 - corner + 6, 0);
        painter2.drawImageClipped(frame, 0, 0, screenWidth - clipSize, corner - 12, GameCanvas.flagsToBits(false, true), panelX + clipSize, 50, 0);
        painter2.drawImageClipped(frame, 0, 0, screenWidth - clipSize, corner - 6, GameCanvas.flagsToBits(false, false), panelX + clipSize, 270 - corner + 6, 0);
        drawCornerFrame(g, panelX, 50, screenWidth, 220, (byte) 1, (byte) 1, (byte) 1);
        if (hasSubTitle) {
            drawFrameColor(g, (byte) 0, (byte) 0, (byte) 1);
        }
    }

    /**
     * Draws a four-row list with icons at 20-pixel steps, names centred at panelX + 100, the
     * description of the cursor row in layout 3 and arrows on layout 5. index is the first visible
     * row and keyIndex the cursor; backgroundColor is the frame counter that drives the
     * description roll and the arrow pulse.
     */
    private static void drawEquipList(Graphics g, byte[] iconIds, String[] actionNames, String[][] equipData, int backgroundColor, int index, int keyIndex) {
        int iconsY = layout[5][1] + 20;
        int count = Math.min(4, iconIds.length);

        for (int i = 0; i < count; ++i) {
            drawIcon(iconIds[index + i], panelX + 20, iconsY + i * 20);
        }

        drawItemList(g, actionNames, keyIndex, index, panelX + 100, iconsY + 8, 20, count, 0x6F3400, 0xFEE4A4, 0xFE9C20, 0xFE9C20, 3);
        drawItemTile(g, backgroundColor, equipData[keyIndex], (byte) 3, 0xFEE4A4, 0xFEE4A4);
        byte arrows = 0;
        if (index > 0) {
            arrows = (byte) (arrows | 2);
        }

        if (index + count < actionNames.length) {
            arrows = (byte) (arrows | 4);
        }

        drawArrows(g, layout[5][0], layout[5][1], layout[5][2], layout[5][3], arrows, backgroundColor);
    }

    /**
     * Draws tabs 42 pixels wide that overlap by one pixel: the active tab at full height in style
     * 2, the others 4 pixels lower in style 3. The panel frame is then drawn over their bottoms,
     * and finally a 36×4 strip in the panel colour erases the frame edge under the active tab so
     * it joins the panel.
     */
    private static void drawTabBar(Graphics g, String[] labels, int activeIndex, byte frameIndex) {
        int startX = layout[frameIndex][0] + 14;
        // Tabs stand 26 pixels above the panel top; for layout 5 at y 81 they start at 55.
        int startY = layout[frameIndex][1] - 30 + 4;

        for (int i = 0; i < labels.length; ++i) {
            if (i == activeIndex) {
                drawLayeredBorder(g, startX + 42 * i - i, startY, 42, 30, borderStyles[2], true);
                drawOutlinedText(g, labels[i], startX + 42 * i - i + 21, startY + 15, 0x84622B, 0xFEE4A4, 3);
            } else {
                drawLayeredBorder(g, startX + 42 * i - i, startY + 4, 42, 30 - 4, borderStyles[3], true);
                drawOutlinedText(g, labels[i], startX + 42 * i - i + 21, startY + 15 + 4 / 2, 0xFE9C20, 0xFE9C20, 3);
            }
        }

        drawFrame(g, frameIndex);
        g.setColor(0x0995BA);
        g.fillRect(startX + 42 * activeIndex + 3 - activeIndex, startY + 30 - 4, 36, 4);
    }

    /**
     * Draws count names from start, step pixels apart. The selected name uses the first colour
     * pair and the others the second pair, passed as drawOutlinedText's shadow and text colours.
     * With start 0 the loop stops after the last name, so count may exceed the list, as
     * showChoiceDialog does with 14; with a larger start the caller keeps start + count within the
     * list.
     */
    private static void drawItemList(Graphics g, String[] names, int selected, int start, int x, int y, int step, int count, int shadowColor, int outlineColor, int highlightColor, int normalColor, int align) {
        int end = Math.min(start + count, names.length - 1);

        for (int i = 0; i < count; ++i) {
            int item = start + i;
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

    /**
     * Slides the title columns through their five y positions, forwards when resetPhase is set and
     * backwards otherwise, pausing 100 ms per step. After sliding in it also shows the ornaments
     * and the title, with pauses between them.
     */
    private static void animateScroll(Graphics g, int[][] columns, boolean resetPhase) {
        g.setColor(0);

        for (int step = 0; step < columns[0].length; ++step) {
            g.fillRect(0, 0, 240, 320);
            int phase = resetPhase ? step : columns[0].length - step - 1;
            int x = 0;

            // Each column is drawn at the sum of the widths of the columns before it, so titleFrames and
            // columns must have the same length.
            for (int column = 0; column < titleFrames.length; ++column) {
                // Anchor 36 is LEFT | BOTTOM, so each y in columns is the column's bottom edge.
                g.drawImage(titleFrames[column], x, columns[column][phase], 36);
                x += titleFrames[column].getWidth();
            }

            leaveScreen(100);
        }

        if (resetPhase) {
            if (240 == 320) {
                painter2.drawImageClipped(ornamentImage, 0, 0, ornamentImage.getWidth(), ornamentImage.getHeight(), GameCanvas.flagsToBits(true, false), ornamentImage.getHeight() - ornamentImage.getWidth(), 0, 0);
                g.drawImage(ornamentImage, 240 - ornamentImage.getHeight(), 0, 0);
                leaveScreen(100);
                painter2.drawImageClipped(ornamentImage, 0, 0, ornamentImage.getWidth(), ornamentImage.getHeight(), GameCanvas.flagsToBits(true, true), ornamentImage.getHeight() - ornamentImage.getWidth(), 320 - ornamentImage.getHeight(), 0);
                painter2.drawImageClipped(ornamentImage, 0, 0, ornamentImage.getWidth(), ornamentImage.getHeight(), GameCanvas.flagsToBits(true, true), 240 - ornamentImage.getHeight(), 320 - ornamentImage.getHeight(), 0);
            } else {
                g.drawImage(ornamentImage, 240 / 2, 0, 17);
                leaveScreen(100);
                painter2.drawImageClipped(ornamentImage, 0, 0, ornamentImage.getWidth(), ornamentImage.getHeight(), GameCanvas.flagsToBits(false, true), (240 - ornamentImage.getWidth()) / 2, 320 - ornamentImage.getHeight(), 0);
            }

            leaveScreen(100);
            drawTitle(g);
            leaveScreen(180);
        }
    }

    /**
     * Turns the black battle screen of drawBackground(Graphics) on or off.
     */
    public static void setBlackedOut(boolean enabled) {
        blackedOut = enabled;
    }

    public static void resetState(boolean vertical, boolean left) {
        GameHelper.vibrate2(500);
        // Setting shakeFrames to 8 here takes place together with a 500 ms vibration; vertical and
        // left are stored for use by later code.
        shakeFrames = 8;
        shakeY = left;
        shakeX = vertical;
    }


    /**
     * Offers paid reward i. It builds the text from rewardDescriptions[i], adding the current
     * multiplier for reward 0, and waits for fire on the full-screen dialog. On a successful
     * GameHelper.purchaseItem it applies the reward and shows its result text; a failed purchase
     * shows a send-failure notice. Returns true only when the purchase went through.
     */
    public static boolean confirmSend(Graphics g, int i) {
        boolean confirmed = false;
        StringBuffer message = new StringBuffer();
        message.append(GameHelper.rewardDescriptions[i]);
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

        GameMain.scene.refreshIfLoaded();
        painter2.flush();
        return confirmed;
    }

    /**
     * Runs the quantity dialog for buying or selling info and returns true when a trade completed.
     * Actions 0 and 1 sell and the rest buy; actions 0, 2 and 4 treat the entry as a prop, and 1,
     * 3 and 5 as an item.
     */
    private static boolean runTradeDialog(Graphics g, int action, UnitInfo info) {
        boolean finished = false;
        Bag bag = GameMain.ownTeam;
        int[] colors = borderStyles[1];
        boolean sell = action == 0 || action == 1;
        int itemCategory = action != 2 && action != 0 && action != 4 ? 1 : 0;
        // Selling pays info.attack each; buying costs hp divided by difficultyLevel, so hp 300 at
        // level 2 costs 150.
        int unitPrice = sell ? (int) info.attack : info.hp / GameMain.difficultyLevel;
        // getTradeLimit gives the largest count allowed. A purchase with no room left stops here
        // with a notice.
        int maxAmount = bag.getTradeLimit(info.width, itemCategory, sell);
        if (!sell && maxAmount <= 0) {
            showMessage(g, "已经达到最大数量", 10, 2);
            return false;
        }

        String actionName = sell ? "出售" : (action == 4 ? "收藏" : "购买");
        String title = new StringBuffer().append(actionName).append(info.name).toString();
        int count = 1;
        boolean cancelled = false;
        // Gold is read once; the dialog ends on the first completed trade, so the shown value
        // never has to change.
        int currentGold = bag.getGold();
        byte[] priceText = encodeDigits(String.valueOf(unitPrice));
        byte[] countText = encodeDigits(new StringBuffer().append("").append(1).append("/").append(maxAmount).toString());
        byte[] totalText = encodeDigits(String.valueOf(unitPrice * 1));
        byte[] goldText = encodeDigits(String.valueOf(currentGold));

        while (!cancelled) {
            GameCanvas.updateKeyEdges();
            if (GameCanvas.isKeyRepeated(1)) {
                // Keys 1 and 16 step the count between 1 and maxAmount, rebuilding the count and
                // total glyphs each time.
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
                if (sell) {
                    bag.addGold(unitPrice * count);
                    if (itemCategory == 0) {
                        bag.removeProp(info.width, count);
                    } else {
                        bag.reduceItem(info.width, count);
                    }
                } else {
                    // A failed payment ends the dialog and returns false without a notice.
                    if (!bag.payGold(unitPrice * count)) {
                        return false;
                    }

                    if (itemCategory == 0) {
                        bag.addProp(info.width, count);
                    } else {
                        bag.addItem(info.width, count);
                    }

                    maxAmount = bag.getTradeLimit(info.width, itemCategory, sell);
                    // A purchase ends with a success notice; a sale ends without one.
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

            // Four 118×24 boxes from y 106, 26 pixels apart, hold the title, count, total and
            // gold.
            for (int row = 0; row < 4; ++row) {
                drawLayeredBorder(g, 61, 106 + 26 * row, 118, 24, borderStyles[2], true);
            }

            drawOutlinedText(g, title, 120, 117, 0x6E3300, 0xF6C856, 3);
            if (count > 1) {
                // A zero height puts the two arrows on either side of the 50-pixel count field.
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

    /**
     * Draws character's name and seven value rows in layout 8, each labelled from the nine-row
     * /u_word.png strip, then waits and returns true on fire. Values "+0" or "0" use digit font 0
     * and any change uses font 1, so changes stand out; values needs at least seven entries.
     */
    public static boolean drawInfoPanel(Graphics g, Character character, String[] values, boolean highlightFirst) {
        Image fontImage = GameMain.loadAltImage("/u_word.png");
        // This holds the label strip's width, and the values start 20 pixels after the labels.
        int charHeight = fontImage.getWidth();
        int glyphHeight = fontImage.getHeight() / 9;
        // Label row for each value row; -1 leaves row 1 without a label.
        byte[] glyphIndices = new byte[]{5, -1, 3, 4, 6, 7, 8};
        int topY = layout[8][1] + 30;
        int labelX = layout[8][0] + 20;
        int valueX = labelX + charHeight + 20;
        drawFrame(g, (byte) 8);
        if (highlightFirst) {
            drawFrameColor(g, (byte) 8, (byte) 0, (byte) 2);
        }

        drawOutlinedText2(g, character.name, 240 / 2, topY - 13, 0x6F3400, 0xFEE4A4, 3);

        for (int i = 0; i < glyphIndices.length; ++i) {
            if (glyphIndices[i] >= 0) {
                painter2.drawImageClipped(fontImage, 0, glyphHeight * glyphIndices[i], charHeight, glyphHeight, GameCanvas.flagsToBits(false, false), labelX, topY + 14 * i, 0);
            }

            if (values[i].equals("+0") || values[i].equals("0")) {
                drawDigitString(g, 0, 2, encodeDigits(values[i]), valueX, topY + 14 * i + 2, 0);
            } else {
                drawDigitString(g, 1, 2, encodeDigits(values[i]), valueX, topY + 14 * i + 2, 0);
            }
        }

        painter2.flush();

        return buildAchievements(false);
    }

    /**
     * Shows message in the layout 2 box over the menu panel and returns true on fire, false on the
     * right soft key.
     */
    public static boolean showMessage(Graphics g, String message) {
        drawBackground(g, true);
        drawDialog(g, message, false);
        painter2.flush();

        return buildAchievements(false);
    }

    /**
     * Shows text as up to 14 lines on the full-screen layout 15 and returns true on fire. With
     * highlightFirst set the lines are centred and buttons 3 and 1 are shown; otherwise the lines
     * start at x 13 with buttons 0 and 1.
     */
    public static boolean showChoiceDialog(Graphics g, String text, boolean highlightFirst) {
        drawFrame(g, (byte) 15);
        String[] options = GameHelper.splitText(text, '|', 215);
        if (highlightFirst) {
            drawItemList(g, options, -1, 0, 120, 20, 20, 14, 0xFFD400, 0xFFD400, 0xFFD400, 0xFFD400, 3);
            drawFrameColor(g, (byte) 15, (byte) 3, (byte) 1);
        } else {
            drawItemList(g, options, -1, 0, 13, 20, 20, 14, 0xFFD400, 0xFFD400, 0xFFD400, 0xFFD400, 6);
            drawFrameColor(g, (byte) 15, (byte) 0, (byte) 1);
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
        painter2.resetKeys();

        while (!done) {
            painter2.updateKeyEdges();
            if (painter2.isRightSoftHeld()) {
                done = true;
                result = false;
            }

            // Fire is checked after the right soft key, so when both are seen in one frame the
            // result is true.
            if (painter2.isFireHeld()) {
                done = true;
                result = true;
            }

            painter2.clearReleasedKeys();
            GameMain.limitFrameRate();
        }

        lastConfirmTime = System.currentTimeMillis();

        return result;
    }

	
	/**
	 * Turns text into glyph codes for drawDigitString: space 0, '0' to '9' as 1 to 10, '/' 11, '+'
	 * 12, '-' 13, and three CJK characters as 14 to 16. For example, "12/30" becomes 2, 3, 11, 4,
	 * 1.
	 */
	public static byte[] encodeDigits(String s) {
		byte[] asc = new byte[s.length()];
		
		for(int i=0; i<asc.length; i++) {
			char ch = s.charAt(i);
			switch(ch){
				case 0x95ea:// 闪
					asc[i] = 14;
					break;
				case 0x907f:// 避
					asc[i] = 16;
					break;
				case 0x548c:// 和
					asc[i] = 15;
					break;
				case ' ':
					asc[i] = 0;
					break;
				case '-':
					asc[i] = 13;
					break;
				case '+':
					asc[i] = 12;
					break;
				case '/':
					asc[i] = 11;
					break;
				default:
					asc[i] = (byte)(ch-'0'+1);
			}
		}
		
		return asc;
	}

	
	/**
	 * 等分颜色，生成等份color…
	 * @param levelCount
	 * @param colorBegin
	 * @param colorEnd
	 * @return 一个color数组，每个数组是一份color值…
	 */
	public static int[] blendRamp(int levelCount, int colorBegin, int colorEnd){
		// Entry i is blendColor(i, levelCount, ...), so the ramp starts at colorBegin but stops
		// one step before colorEnd. Four levels from 0 to 0x0000FF give blue values 0, 63, 127 and
		// 191.
		int[] ramp = new int[levelCount];
		for(int i=0; i<ramp.length; i++) {
			ramp[i] = blendColor(i, levelCount, colorBegin, colorEnd);
		}
		
		return ramp;
	}
	
	
	/**
	 * Lets the player choose a block of chooseCount neighbouring units from selectable, wrapping
	 * past the end, and returns them in array order. It returns an empty array for no units or a
	 * count of 0, and null when cancel is allowed and used. Each unit's attackSound flag marks the
	 * current selection while the loop runs and is cleared on exit.
	 */
	public static BattleUnit[] chooseUnits(BattleUnit[] selectable, int chooseCount, boolean allow_cancel){
		Vector chosen = null;
		
		if(selectable.length == 0 || chooseCount == 0){
			return new BattleUnit[0];
		} else {
			painter2.resetKeys();
			// The count is capped at the number of units so the block fits.
			chooseCount = Math.min(chooseCount, selectable.length);
			int loop_out = 0;
			int available_count = selectable.length;
			int select_cur = 0;
			
			chosen = new Vector();
			// The top bar shows the name of the unit under the cursor.
			setMessage(selectable[select_cur].name);
			/**
			 *  选择目标循环。
			 */
			while(loop_out == 0){
				painter2.updateKeyEdges();
				
				 if(painter2.isKeyRepeated(1)){
				    select_cur--;
				    if(select_cur<0) select_cur += available_count;
				    setMessage(selectable[select_cur].name);
				    
				 }else if(painter2.isKeyRepeated(16)){
				    select_cur++;
					select_cur %= available_count;
					setMessage(selectable[select_cur].name);
    
				}else if(painter2.isFireHeld()){
					// 选择完毕
					for(int i=0; i<selectable.length; i++){
						if(selectable[i].attackSound){
							chosen.addElement(selectable[i]);
						}
					}
					loop_out = 1;
				}else if(allow_cancel && painter2.isRightSoftHeld())  {
					for(int i=0; i<selectable.length; i++) selectable[i].attackSound = false;
					
					painter2.clearReleasedKeys();
					return null;
				}
				
				painter2.clearReleasedKeys();
				
				// 选中从当前位置开始的chooseCount个单位（可绕回开头）
				for(int i=0; i<selectable.length; i++) {
					// Selects units select_cur to select_cur + chooseCount - 1, plus the first
					// chooseCount - (n - select_cur) units when the block runs off the end. With n
					// 5, cursor 3 and count 3 the bound is 1, so units 3, 4 and 0 are chosen.
					if(i>=(chooseCount-(available_count-select_cur))&&(i<select_cur || i>=select_cur+chooseCount)){
						selectable[i].attackSound = false;
					}else
						selectable[i].attackSound = true;
				}
				
				drawBackground(GameMain.screenGraphics);
				// Without cancel, the gauges of the unit under the cursor are shown and that unit
				// must be a Character; with cancel, the party cards are shown.
				if(!allow_cancel){
					drawGasBar(GameMain.screenGraphics, (Character)selectable[select_cur]);
				}else
					drawHeroCards(GameMain.screenGraphics);
				refreshScreen();
			}	
			
			for(int i=0; i<selectable.length; i++) selectable[i].attackSound = false;
			BattleUnit[] result = new BattleUnit[chosen.size()];
			
			for(int i=0; i<chosen.size(); i++) {
				result[i] = (BattleUnit)chosen.elementAt(i);
			}
			
			return result;
		}
	}
	
	
     /**
      * Releases the copy held in party; pickTitle-free menus rely on showGameMenu calling
      * this on exit.
      */
     public static void releaseUnits(){
 		GameHelper.clearArray(party);
		party = null;
		GameMain.idleHook(2);
	}
	
    /**
     * Picks the overall rating, with later checks overriding earlier ones: the default; then the
     * affection rating when globalVars[13] is at least 7 and item 102 is held; then the rating for
     * all five achievements (a 24-character list); then the one for mates[0].speed 99 with no
     * items used, no battles won and over 200 steps.
     */
    private static String pickTitle(){
		String title = "平平无奇";
		
		boolean nianshou = GameMain.globalVars[13]>=7 && GameMain.ownTeam.getItemCount(1, 102)>0;
		
		if(nianshou){
			title = "痴情种子";
		}
		
		//精彩一生
		if(getAchievements(false).length()>=24) title = "精彩一生";
		
		//纵横天下
		if(GameMain.mates[0].speed == 99 && GameMain.itemsUsed==0 && GameMain.battlesWon==0 && GameMain.stepCount>200){
			title= "纵横天下";
		}
		
		return title;
	}
	

	
	/**
	 * Redraws the battle background and the hero cards for frame_count frames.
	 */
	public static void advanceFrames(int frame_count){
		for(int i=0; i<frame_count ; i++){
			drawBackground(GameMain.screenGraphics);
			drawHeroCards(GameMain.screenGraphics);
			refreshScreen();
		}
	}
	
	
	/**
	 * Stores the top-bar text and draws the bar at once.
	 */
	public static void setMessage(String msg){
		title = msg;
		drawMessage(GameMain.screenGraphics);
	}
	

		
	
	
	
	
	
	
	
	
	/**
	 * 使用物品
	 */
	private static void useItem(Graphics g, UnitInfo item){
		
		// Items whose name has this prefix are refused outside battle and only show a notice.
		if(item.name.startsWith("印度")){
			showMessage(g, "只可在战斗中使用!", -1, 0);
			return ;
		}
		
		Vector usees = new Vector(3);
		
		// Cost value 2 applies the item to every member that passes checkCost(1, ...); other items
		// go to one member the player picks.
		if(item.cost==2){
			for(int i=0; i<party.length; i++){
				if(party[i].checkCost(1, item)){
					usees.addElement(party[i]);
				}
			}
		}else{
			Character user = pickItemGroup(g);
			if(user == null){
				return ;
			}
			usees.addElement(user);
		}
		
		if(usees.size() == 0 ){
			showMessage(g, "不能使用!", -1, 0);
		}else{
			Character[] users = new Character[usees.size()];
			// hp, hp2 and maxhp hold hp and mp before use, after use and at maximum, in the order
			// drawMedicineResults reads them.
			int[][] hp = new int[usees.size()][2];
			int[][] hp2 = new int[usees.size()][2];
			int[][] maxhp = new int[usees.size()][2];
			
			for(int i=0; i<usees.size(); i++){
				Character user = (Character)usees.elementAt(i);
				users[i] = user;
				hp[i][0] = user.hp;
				hp[i][1] = user.mp;
				
				user.useItem(GameMain.ownTeam, item);
				
				hp2[i][0] = user.hp;
				hp2[i][1] = user.mp;
				
				maxhp[i][0] = user.maxHp;
				maxhp[i][1] = user.maxMp;
			}
			
			drawMedicineResults(g, "使用药品", users, hp, hp2, maxhp);
			// One item is removed, however many members it was applied to.
			GameMain.ownTeam.reduceItem(item.width, 1);
		}
	}
	
	/**
	 * Runs appraisal until cancelled: it lists type-3 items, lets the player choose expert (paid)
	 * or free appraisal, then rolls for a reward and uses up the item.
	 */
	private static void handleAction(Graphics g, int item_id){
		while(true){
			UnitInfo[] items = GameMain.ownTeam.getFilteredItems(new int[]{3}, true, false);
			
			if(items.length <= 0 ){
				showMessage(g, "没有物品可以鉴定!", -1, 0);
				return ;
			}
			
			item_id = chooseItem(g, items, "物品鉴定",(byte) 8);
			
			if(item_id>=0){
				UnitInfo item = items[item_id];
				
				byte[] metamorphoseBlack;
				//鉴定
				if(item.special){
					// A special item shows a warning first. Choosing free appraisal for it repeats
					// the warning and leaves the appraisal screen.
					showMessage(g, "此物须专家鉴定" + item.name, -1, 0);
				}
				boolean expert = false;
					int option = chooseItem(g, 0, "选择鉴定方式", new String[]{"专家鉴定", "免费鉴定", "放弃鉴定"}, true);
					switch(option){
						case 0:
							// Expert appraisal costs the item's spriteId in gold; when payment
							// fails the list reopens.
							if(!GameMain.ownTeam.payGold(item.spriteId)) continue;
							expert = true;
							break;
						case 1:
							expert = false;
							if(item.special){
								showMessage(g, "此物须专家鉴定" + item.name, -1, 0);
								return ;
							}
						break;
						case -1:
						case 2:
							continue;
					}
				
					drawFrame(g, (byte)11);
					showMessage(g, "各位看官瞧好了|开始鉴定" + item.name, -1, 0);
					boolean found = false;
					// The first roll goes through attackFrames, with odds from deathFrames for
					// expert appraisal or moveFrames for free. The first entry whose odds are at
					// or above GameHelper.randomBelow(99) gives one record from table 1 as an
					// item.
					metamorphoseBlack = expert ? item.deathFrames:item.moveFrames;
					
					for(int i=0; i<item.attackFrames.length; i++){
						if(GameHelper.randomBelow(99)<=metamorphoseBlack[i]){
							UnitInfo equip;
							equip = DataTables.selectRecord(1, item.attackFrames[i]);
							showMessage(GameMain.screenGraphics, "恭喜获得"+equip.name, -1, 0);
							GameMain.ownTeam.addItem(equip.width, 1);
							found = true;
							break;
						}
					}
					
					if(!found){
						// Without a hit, idleFrames are tried with odds from castFrames or
						// hitFrames, and a hit gives one table 0 record as a prop.
						metamorphoseBlack = expert ? item.castFrames : item.hitFrames;
						for(int i=0; i<item.idleFrames.length; i++){
							if(GameHelper.randomBelow(99)<=metamorphoseBlack[i]){
								UnitInfo item2 = DataTables.selectRecord(0, item.idleFrames[i]);
								showMessage(GameMain.screenGraphics, "恭喜获得"+item2.name, -1, 0);
								GameMain.ownTeam.addProp(item2.width, 1);
								found = true;
								break;
							}
						}
					}
					
					if(!found){
						showMessage(GameMain.screenGraphics, "鉴定失败|"+item.name+"破碎了", -1, 0);
					}
					
					// The appraised item is used up whether or not anything was won.
					GameMain.ownTeam.reduceItem(item.width, 1);
					
			}else{
				break;
			}
		}

	}

	/**
	 * Scrolls the lines upward in a clipped area in an endless loop, one pixel per frame. The
	 * offset is frame % (lines * lineHeight + height) - height, so text enters at the bottom edge,
	 * leaves at the top and starts again. Lines more than half a line outside the area are
	 * skipped.
	 */
	private static void drawScrollList(Graphics g, int frame, String[] strings, int x, int y, int width, int height, int whiteColor, int shadowColor){
		int stringHeight = GameCanvas.textHeight + 5;
		
		if(strings != null){
			int msgcIndex = (frame % ((strings.length*stringHeight + height)/1) * 1 - height);
			
			GameCanvas.saveAndSetClip(g, x, y, width, height);
			
			for(int i=0; i<strings.length; i++){
				String commentMsg = strings[i];
				if(i*stringHeight - msgcIndex > - stringHeight/2&& i*stringHeight - msgcIndex < height + stringHeight/2){
					drawOutlinedText2(g, commentMsg, x+width/2, y-msgcIndex+i*stringHeight, whiteColor, shadowColor, 0x3);
				}
			}
			
			GameCanvas.restoreClip(g);
		}
	}
	
	/**
	 * 显示气槽、能力值
	 */
	private static void drawGasBar(Graphics g, Character unit){
		// Draws the unit's hp and mp as numbers over four-line bars, then the rage bar as
		// /u_gas.png clipped to the rage fraction, starting 4 pixels into layout 18 at x panelX +
		// 100.
		drawSprite(g, unit.level, 0, 0, 0x154);
		
		Image tmp1 = GameMain.loadAltImage("/u_gas.png");

		int width1 = tmp1.getWidth();
		int height1 = tmp1.getHeight();
		
		int startX = panelX + 100;
		int startY = layout[18][1] + 4;
		
		int[][] hp = new int[][]{
				{unit.hp, unit.maxHp, 12386304, 
					16541287, 16711680, 12386304},
				{unit.mp, unit.maxMp, 4980953, 
					11371516, 4980953, 4980953}
		};
		
		for(int i=0; i<hp.length; i++){
			int barY = startY + i*16;
			
			drawDigitString(g, 2, 0, encodeDigits(hp[i][0]+"/"+hp[i][1]), startX+width1/2, barY, 2);
			drawLayeredBorder(g, startX - 1, barY + 8, width1+2, 6, borderStyles[4], false);
			// Bar length is the image width times value over maximum: a 60-pixel image with hp 30
			// of 120 gives 15.
			int width  = width1 * hp[i][0]/(hp[i][1]);
			
			for(int k=0; k<4; k++){
				g.setColor(hp[i][k+2]);
				// The four lines of each bar use the four colours listed after the maximum in its
				// row of hp.
				g.drawLine(startX, barY+9+k, startX + width -1, barY+9+k);
			}
		}
		
		int barY = startY+16*2;
		barY -= 4;
		int width  = width1 * unit.rage/(unit.maxRage);
		
		drawLayeredBorder(g, startX, barY + 7, width1, height1, borderStyles[5], false);
		painter2.drawImageClipped(tmp1, 0, 0, width, height1, 0, startX, barY + 7, 0);
		
	}
	
	/**
	 * Runs the team menu: six tabs shown as balls on a ring, stepped with wrap-around. Fire opens
	 * the tab's screen and the right soft key leaves. party is filled on entry and released on
	 * exit.
	 */
	public static void showGameMenu(Graphics g, Scene scene){
		copyCharacters();
		int boxX = layout[24][0] + 15;
		int boxY = layout[24][1] + 15;
		int boxW = layout[24][2] - 30;
		int boxH = layout[24][3] - 30;
		int menuIndex = 0;
		boolean running = true;
		
		while(running){
			painter2.updateKeyEdges();
			
			// Mask 4 | 16 steps back one tab and mask 64 | 1 steps forward.
			if(painter2.isKeyDown(4 | 0x10)){
				menuIndex = (menuIndex + (tabNames.length - 1)) % tabNames.length;
			}else if(painter2.isKeyDown(0x40 | 1)){
				menuIndex++;
				menuIndex %= tabNames.length;
			}else if(painter2.isFireHeld()){
				// Each submenu starts its list at the top.
				selectedIndex = 0;
				scrollOffset = 0;
				switch(menuIndex){
					case 0:
						{
							drawBackground(g, false);
							Character role = pickItemGroup(g);
							if(role != null){
								drawEquipMenu(g, role);
							}
							break;
						}
					case 1:
						showEquipMenu(g);
						break;
					case 2:
						showMedicine(g);
						break;
					case 3:
						manageManuals(g);
						break;
					case 4:
						manageSpecialItems(g);
						break;
					case 5:
						drawRoleSelect(g);
						break;
				}
			}else if(painter2.isRightSoftHeld()){
				running = false;
			}
			
			painter2.clearReleasedKeys();
			
			drawBackground(g, true);
			drawFrame(g, (byte)1);
			drawOutlinedText2(g, tabNames[menuIndex], layout[1][0] + layout[1][2]/2, layout[1][1] + layout[1][3]/2, 7287808, 16704676, 3);
			drawFrame(g, (byte)24);
			drawCornerFrame(g, boxX, boxY, boxW, boxH, (byte)0, (byte)5, (byte)5);
			
			// 圆角内框
			g.setColor(12372);
			// The inner box is drawn as lines and rectangles that stop 18 pixels short of each
			// corner, leaving the corners to the images drawn just before.
			g.drawLine(boxX + 18, boxY, boxX + boxW - 18, boxY);
			g.drawLine(boxX + 18, boxY + boxH - 1, boxX + boxW - 18, boxY + boxH - 1);
			g.fillRect(boxX + 18, boxY + 2, boxW - 36, boxH - 4);
			g.drawLine(boxX, boxY + 18, boxX, boxY + boxH - 18);
			g.drawLine(boxX + boxW - 1, boxY + 18, boxX + boxW - 1, boxY + boxH - 18);
			g.fillRect(boxX + 2, boxY + 18, boxW - 4, boxH - 36);
			
			drawGameBall(g, (byte)24, 45, menuIndex);
			refreshScreen();
		}
		
		releaseUnits();
	}
	
	/**
	 * 滚动显示文字，直到全部移出屏幕
	 */
	private static void scrollCredits(Graphics g, String text){
		// Scrolls text upward 2 pixels per frame over falling particles, from 24 pixels below the
		// screen until the last line has passed the top. Particles are created here only if none
		// exist, and in that case released at the end.
		boolean initialized = false;
		if(currentPanel == null){
			initParticles();
			initialized = true;
		}
		
		String[] lines = GameHelper.splitText(text, '|', 240 - 40);
		int top = 344;
		int x = (240 - 100) / 2;
		
		while(top + lines.length * 24 > 0){
			top -= 2;
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			
			for(int i=0; i<lines.length; i++){
				int lineY = top + i * 24;
				// A line is kept while it is above -118 because a picture is drawn 118 pixels
				// below its line's position.
				if(lineY > -118 && lineY < 320){
					// 以##开头的行显示图片
					if(lines[i].startsWith("##")){
						// The character after "##" is read as the picture number. Pictures 1 and 2
						// show frame 1 or frame 4 depending on globalVars[13] >= 7 and
						// globalVars[54] >= 3.
						int pictureId = Integer.parseInt(lines[i].substring(2, 3));
						int frame = 0;
						if(pictureId == 1){
							frame = GameMain.globalVars[13] >= 7 ? 1 : 4;
						}else if(pictureId == 2){
							frame = GameMain.globalVars[54] >= 3 ? 1 : 4;
						}
						drawSprite(g, pictureId, frame, x, top + 24*i + 118);
					}else{
						drawOutlinedText(g, lines[i], x, top + 24*i, 4473924, 16777215, 6);
					}
				}
			}
			
			drawParticles(g);
			refreshScreen();
		}
		
		if(initialized){
			releaseParticles();
		}
	}
	
	/**
	 * Draws text with a one-pixel outline at the four diagonals in outlineColor, then the text
	 * itself; equal colours skip the outline.
	 */
	public static void drawOutlinedText2(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor){
		if(outlineColor != textColor){
			g.setColor(outlineColor);
			GameMain.canvas.drawAlignedString(g, text, x - 1, y - 1, anchor);
			GameMain.canvas.drawAlignedString(g, text, x + 1, y - 1, anchor);
			GameMain.canvas.drawAlignedString(g, text, x - 1, y + 1, anchor);
			GameMain.canvas.drawAlignedString(g, text, x + 1, y + 1, anchor);
		}
		g.setColor(textColor);
		GameMain.canvas.drawAlignedString(g, text, x, y, anchor);
	}
	
	private static void drawMessageBox(Graphics g, String text, boolean centered){
		int width = layout[2][2];
		int height = layout[2][3];
		int x = layout[2][0];
		int y = layout[2][1];
		
		drawFrame(g, (byte)2);
		drawFrameColor(g, (byte)2, (byte)0, (byte)1);
		
		if(text != null){
			g.setColor(15060319);
			String[] lines = GameHelper.splitText(text, '|', width - 25);
			for(int i=0; i<lines.length; i++){
				if(centered){
					painter2.drawAlignedString(g, lines[i], x + width/2, y + 11 + 9 + i*22, 3);
				}else{
					painter2.drawAlignedString(g, lines[i], x + 10, y + 11 + 9 + i*22, 6);
				}
			}
		}
	}
	
	/**
	 * 执行主菜单选项，返回true表示离开菜单
	 */
	private static boolean runMenuAction(Graphics g, int index){
		boolean done = false;
		// mainMenuItems maps the visible menu index to an action code, so items can be reordered or left
		// out without changing the cases.
		switch(mainMenuItems[index]){
			case 0:
				// Code 0 starts a new game; 1 loads and closes the menu only when loading worked;
				// 2 and 3 show info pages and stay; 4 opens a platform link; 5 quits and may offer
				// a link; and 6 closes when its link opens.
				GameMain.newGame();
				done = true;
				break;
			case 1:
				if(GameMain.loadSave()){
					done = true;
				}
				break;
			case 2:
				showPagedText(g, GameHelper.getInfoText((byte)0), false);
				break;
			case 3:
				showPagedText(g, GameHelper.getInfoText((byte)1), true);
				break;
			case 4:
				GameHelper.openPlatformUrl(GameHelper.getInfoText((byte)20), true);
				break;
			case 5:
				done = true;
				GameMain.quit();
				if(GameHelper.isX6GameEnabled() && showChoiceDialog(g,
						"更多游戏心得，|百万经典大作|尽在wap.xingchen.example|是否跳转星辰官网？",
						false)){
					GameHelper.openPlatformUrl(GameHelper.getInfoText((byte)21), true);
				}
				break;
			case 6:
				done = GameHelper.openPlatformUrl(GameHelper.getInfoText((byte)21), true);
				break;
		}
		return done;
	}
	
	/**
	 * 取缓存的渐变色，没有则生成并缓存
	 */
	private static int[] getCachedRamp(int levelCount, int colorBegin, int colorEnd){
		// Same cache as cachedBlendRamp. "0,1035179,5" names the five-step ramp from black to
		// 1035179, so both methods return one shared array for equal arguments.
		String key = colorBegin + "," + colorEnd + "," + levelCount;
		int[] ramp;
		if(rampCache.containsKey(key)){
			ramp = (int[])rampCache.get(key);
		}else{
			ramp = blendRamp(levelCount, colorBegin, colorEnd);
			rampCache.put(key, ramp);
		}
		return ramp;
	}



    private static Image headsImage;

    public static void initBattle() {
        int i1 = 0;
        // 统计标志为真的成员数量(最多4个)
        Bag b = GameMain.ownTeam;
        for (int i = 0; i < b.memberCount; i++) {
            if (b.members2[i].changed) {
                if (i1 > 3) {
                    continue;
                }
                i1++;
            }
        }
        battleHeroes = new Character[i1];
        int ind = 0;
        for (int i = 0; i < b.memberCount; i++) {
            if (b.members2[i].changed) {
                if (ind > 3) {
                    continue;
                }
                battleHeroes[ind++] = b.members2[i];
            }
        }
        // 图片载入
        decorImage = new Sprite("a_xuanze", 0, true);
        headsImage = GameMain.loadAltImage("/u_heads.png");
        int index = battleBg;
        if (index < 1 || index > 3) {
            System.out.println("战斗背景好像有问题，自动转为第一个战斗背景");
            index = 1;
        }
        bgTile = GameMain.loadAltImage("/b_bat" + index + ".png");
        bgColor = (new int[]{0x000000, 0x582A17, 0x55768A, 0xE0D55E})[index];
    }

    public static void playSequence(int i) {
        runSequence(i, false);
    }

    public static void drawHeroCards(Graphics g) {
        for (int i = 0; i < battleHeroes.length; i++) {
            drawHeroCard(g, headsImage, battleHeroes[i], i);
        }
    }

    private static void drawSparks(Graphics g, int i) {
        Image particleImage = GameMain.loadAltImage("/u_lizi.png");
        for (int i1 = 0; i1 < sparkCount; i1++) {
            switch (battleType) {
                case 0: // 从上方落下
                case 1: // 从下方升起
                case 2: // 从下方升起, 下半部分升得更快
                case 6: // 从上方落下(交替两种图案)
                case 7: // 从上方落下(交替两种图案)
                {
                    backgroundImage2[i1][0] =
                            (short) (backgroundImage2[i1][0] + backgroundImage2[i1][2]); // x+=velx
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

                    if (backgroundImage2[i1][0] < battleArea[0]
                            || backgroundImage2[i1][0] + 10 > battleArea[0]
                            + battleArea[2]) {
                        resetParticle2(i1);
                        continue;
                    }
                    if (backgroundImage2[i1][1] < battleArea[1]) {
                        if (battleType == 1 || battleType == 2) {
                            resetParticle2(i1);
                        }
                        continue;
                    }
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
                    int s = GameHelper.lookupSin(i + i1 * activeTab / sparkCount) / 6;
                    int c = GameHelper.cosLookup(i + i1 * activeTab / sparkCount) / 6;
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
        activeTab++;
        activeTab %= 360;
        if (activeTab == 0) {
            activeTab = 1;
        }
    }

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
                if (GameMain.difficultyLevel > 1) {
                    showMessage(g, "当前折扣5折|不能重复购买", 10, 0);
                } else {
                    confirmSend(g, 9);
                }
                break;

            case 5: // 设定打开/关闭音乐
                if (GameHelper.musicEnabled) {
                    GameHelper.musicEnabled = false;
                    GameHelper.stopMusic();
                    showMessage(g, "已经关闭音乐!", 10, 0);
                } else {
                    GameHelper.musicEnabled = true;
                    GameHelper.playMusic(GameHelper.currentMusicId, true);
                    showMessage(g, "已经打开音乐!", 10, 0);
                }
                endAndScroll = true;
                break;

            case 6: // 退回主菜单
                if (showMessage(g, "是否确定退回主菜单?")) {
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
        decorImage.release();
        decorImage = null;
        bgTile = null;
        headsImage = null;
        battleHeroes = null;
        GameMain.idleHook(2);
    }

    private static void leaveScreen(int t) {
        painter2.flush();
        GameMain.sleepUntil(t);
    }

    public static void drawBackground(Graphics g) {
        if (blackedOut) {
            // draw blank canvas
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        } else {
            if (flashFrames-- > 0 && flashFrames % 2 == 0) {
                // flash color
                g.setColor(flashColor);
                g.fillRect(0, 0, 240, 320);
            } else {
                // draw colored canvas
                g.setColor(bgColor);
                g.fillRect(0, 0, 240, 320);

                // draw background image
                int bgOffsetX = 0;
                int bgOffsetY = 0;
                // shakeFrames is a shake countdown. While it is positive, the offset alternates
                // between +3 and -3 on each frame, on whichever axes the two flags enable.
                if (--shakeFrames > 0) {
                    if (shakeX) {
                        bgOffsetX = (shakeFrames & 1) == 0 ? 3 : -3;
                    }
                    if (shakeY) {
                        bgOffsetY = (shakeFrames & 1) == 0 ? 3 : -3;
                    }
                }
                int bgWidth = bgTile.getWidth();
                int count = 240 / bgWidth + (240 % bgWidth > 0 ? 1 : 0);
                for (int i = 0; i < count; ++i) {
                    g.drawImage(bgTile, bgOffsetX + i * bgWidth, bgOffsetY + 320 - 54, Graphics.LEFT | Graphics.BOTTOM);
                }

                drawMessage(g);
                drawFrame(g, (byte) 18);
            }
        }
        Battle.instance.sortAndPaint();
    }

    public static void initParticles() {
        if (currentPanel == null) {
            particleSheet = GameMain.loadAltImage("/u_lizi.png");
            currentPanel = new short[particleCount][5];
            for (int i = 0; i < currentPanel.length; i++) {
                resetParticle(i);
            }
        }
    }

    private static void resetParticle(int i) {
        currentPanel[i][0] = (short) GameHelper.randomRange(0, particleRangeX); // PosX
        // A particle starts up to particleRangeY pixels above the top, so new particles trickle in
        // instead of appearing together.
        currentPanel[i][1] = (short) GameHelper.randomRange(-particleRangeY, 0);     // PosY
        currentPanel[i][2] = (short) GameHelper.randomBelow(3);                // 图案
        currentPanel[i][3] = (short) GameHelper.randomRange(-1, 1);
    }

    public static void drawParticles(Graphics g) {
        for (int i = 0; i < currentPanel.length; i++) {
            if (GameHelper.randomBelow(30 - currentPanel[i][2]) == 0) {
                if ((currentPanel[i][4] & 8) != 0) {
                    currentPanel[i][4] = (short) (currentPanel[i][4] & ~8);
                    currentPanel[i][4] = (short) (currentPanel[i][4] | 16);
                } else {
                    currentPanel[i][4] = (short) (currentPanel[i][4] & ~16);
                    currentPanel[i][4] = (short) (currentPanel[i][4] | 8);
                }
                currentPanel[i][3] = (short) (currentPanel[i][3] * -1);
            } else if (GameHelper.randomBelow(50) == 0) {
                if ((currentPanel[i][4] & 2) != 0) {
                    currentPanel[i][4] = (short) (currentPanel[i][4] & ~2);
                    currentPanel[i][4] = (short) (currentPanel[i][4] | 4);
                } else {
                    currentPanel[i][4] = (short) (currentPanel[i][4] & ~4);
                    currentPanel[i][4] = (short) (currentPanel[i][4] | 2);
                }
            }
            currentPanel[i][0] = (short) (currentPanel[i][0] + currentPanel[i][3] * GameHelper.randomRange(1, 4));
            currentPanel[i][1] = (short) (currentPanel[i][1] + GameHelper.randomRange(2, 2));

            if (currentPanel[i][0] + 20 < particleMinX
                    || currentPanel[i][1] + 20 > particleRangeY) {
                resetParticle(i);
                continue;
            }

            painter2.drawImageClipped(particleSheet,
                    particleFrames[currentPanel[i][2]][0],
                    particleFrames[currentPanel[i][2]][1],
                    particleFrames[currentPanel[i][2]][2],
                    particleFrames[currentPanel[i][2]][3],
                    GameCanvas.flagsToBits(false, false),
                    currentPanel[i][0],
                    currentPanel[i][1],
                    0);
        }
    }

    public static void releaseParticles() {
        particleSheet = null;
        currentPanel = null;
    }

    private static void resetParticle2(int i) {
        switch (battleType) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
                backgroundImage2[i][0] = (short) (battleArea[0] + GameHelper.randomBelow(battleArea[2]));
                backgroundImage2[i][2] = (short) GameHelper.randomRange(-1, 1);
                if (battleType == 0 || battleType == 6 || battleType == 7) { // 从上方进入, 向下移动
                    backgroundImage2[i][1] = (short) (battleArea[1] - battleArea[3] + GameHelper.randomBelow(battleArea[3]));
                    backgroundImage2[i][3] = (short) GameHelper.randomRange(1, 2);
                } else { // 从下方进入, 向上移动
                    backgroundImage2[i][1] = (short) (battleArea[1] + battleArea[3] + GameHelper.randomBelow(battleArea[3]));
                    backgroundImage2[i][3] = (short) GameHelper.randomRange(-1, -2);
                }
                break;

            case 3: // 回到中心, 重新取速度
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
        GameMain.carriedGold = GameMain.ownTeam.getGold();
        GameMain.continueGame(2);
        GameHelper.playMusic(1, true);

        showTextFade(g, "山海经外传", 0xff0000, true, false);
        StringBuffer v = new StringBuffer();
        for (int i = 0; i < GameMain.mates.length; i++) {
            BattleUnit ui = GameMain.mates[i];
            v.append("||");
            v.append("##").append(ui.level).append("||");
            v.append("||||").append("名字:").append(ui.name);
            if (ui.level == 0) {
                v.append("||下界经历:|").append(getAchievements(true));
                v.append("||情感评价:|").append(getEpilogue());
                v.append("||仙界总评:|").append(pickTitle());
                v.append("||||||来，请两位女孩子|出场做个评价：");
            } else if (ui.level == 1) {
                if (GameMain.globalVars[13] >= 7) {
                    v.append("|是块很让人安心的|……石头，本姑娘|~~喜欢！");
                } else {
                    v.append("|笨石头，一点都不|值得相信呢！");
                }
            } else if (ui.level == 2) {
                if (GameMain.globalVars[54] >= 3) {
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
        int v = 240 == 320 ? 17 : 3;
        g.drawImage(titleImage, 240 / 2,
                240 == 320 ? 25 : 320 / 2 - 10,
                v);
    }

    private static void copyCharacters() {
        party = new Character[GameMain.ownTeam.memberCount];
        for (int i = 0; i < party.length; i++) {
            party[i] = GameMain.ownTeam.members2[i];
        }
    }

    private static void drawGold(Graphics g) {
        g.drawImage(GameMain.loadAltImage("/u_gold.png"),
                panelX + 40, 258,
                0);
        drawDigitString(g, 1, 0, encodeDigits(String.valueOf(GameMain.ownTeam.getGold())),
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
            UnitInfo info[] = all = GameMain.ownTeam.getItemsByType(new int[]{0, 1, 2, 3});
            int i = chooseItem(g, info, "装备列表", (byte) 1);
            if (i < 0) {
                return;
            }
            UnitInfo equip = all[i];
            i = chooseItem(g, 0, null, tabs, true);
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
            UnitInfo medicines[] = all = GameMain.ownTeam.getFilteredItems(new int[]{0, 2}, true, true);
            int i = chooseItem(g, medicines, "药品列表", (byte) 2);
            if (i < 0) {
                return;
            }
            UnitInfo med = all[i];
            i = chooseItem(g, 0, null, tabs, true);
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



    private static void drawRoleSelect(Graphics g2d) {
        int left = layout[11][0] + 10;
        int top = layout[11][1] + 16;
        int width = layout[11][2] - 20;
        int nameX = left + width / 2;
        int modeX = left + width - 10;
        String[] buff = new String[2];
        buff[0] = "\u6218\u6597";
        buff[1] = "\u5f85\u547d";
        String[] modeName = buff;
        String[][] listDesc = new String[party.length][];
        int row = 0;
        while (row < party.length) {
            listDesc[row] = GameHelper.splitText(party[row].code, '|', width);
            row++;
        }
        int selected = 0;
        int itemFrame = 0;
        drawBackground(g2d, true);
        boolean redraw = true;
        while (redraw) {
            painter2.updateKeyEdges();
            if (painter2.isKeyRepeated(1)) {
                if (selected > 0) {
                    selected--;
                }
            } else if (painter2.isKeyRepeated(16)) {
                if (selected < party.length - 1) {
                    selected++;
                }
            } else if (painter2.isFireHeld()) {
                Character member = party[selected];
                if (member.level == 0) {
                    showMessage(g2d, "\u4e3b\u89d2\u5fc5\u987b\u5728\u961f\u4f0d\u4e2d", -1, 0);
                } else if (member.changed) {
                    member.changed = false;
                } else if (member.level != 2 || GameMain.weaponLevel == 2) {
                    member.changed = true;
                } else {
                    playBiFangEvent(g2d);
                }
            } else if (painter2.isRightSoftHeld()) {
                redraw = false;
            }
            painter2.clearReleasedKeys();
            drawFrame(g2d, (byte)10);
            drawOutlinedText2(g2d, "\u53c2\u6218\u89d2\u8272\u8bbe\u5b9a", layout[10][0] + layout[10][2] / 2, layout[10][1] + layout[10][3] / 2, 8675883, 16704676, 3);
            drawFrame(g2d, (byte)11);
            row = 0;
            while (row < party.length) {
                int rowY = top + row * 33;
                int fillColor;
                int frameStyle;
                int textColor;
                int outlineColor;
                boolean dimmed;
                if (row == selected) {
                    fillColor = 964017;
                    frameStyle = 3;
                    textColor = 7287808;
                    outlineColor = 16704676;
                    dimmed = false;
                } else {
                    fillColor = 12372;
                    frameStyle = 0;
                    textColor = 16686112;
                    outlineColor = 16686112;
                    dimmed = true;
                }
                drawGradientRect(g2d, left + 2, rowY + 2, width - 4, 26, true, fillColor, fillColor);
                drawHead(g2d, party[row].level, dimmed, left + 6, rowY + 7);
                drawCornerFrame(g2d, left, rowY, width, 30, (byte)1, (byte)frameStyle, (byte)frameStyle);
                drawOutlinedText2(g2d, party[row].name, nameX, rowY + 15, textColor, outlineColor, 3);
                drawOutlinedText2(g2d, party[row].changed ? modeName[0] : modeName[1], modeX, rowY + 15, textColor, outlineColor, 10);
                drawFrame(g2d, (byte)12);
                drawItemCell(g2d, itemFrame++, listDesc[selected], layout[12][0], layout[12][1] + 2, layout[12][2], layout[12][3] - 4, 16704676, 16704676);
                row++;
            }
            refreshScreen();
        }
    }

    private static void drawMessage(Graphics g2d) {
        drawFrame(g2d, (byte)17);
        if (title != null && title.length() > 0) {
            drawOutlinedText2(g2d, title, 6, layout[17][1] + layout[17][3] / 2, 8675883, 16704676, 6);
        }
    }

    private static void drawEndButton(Graphics g2d) {
        drawOutlinedText2(g2d, "\u7ed3\u675f", 10, 300, 12115, 1035179, 0);
    }





   public static byte[] encodeGlyphs(String s) {
      byte[] b = new byte[s.length()];

      for(int i = 0; i < b.length; ++i) {
         char c = s.charAt(i);
         switch(c) {
         case 32:
            b[i] = (byte)0;
            break;
         case 43:
            b[i] = (byte)12;
            break;
         case 45:
            b[i] = (byte)13;
            break;
         case 47:
            b[i] = (byte)11;
            break;
         case 21644:
            b[i] = (byte)15;
            break;
         case 36991:
            b[i] = (byte)16;
            break;
         case 38378:
            b[i] = (byte)14;
            break;
         default:
            b[i] = (byte)(c - 48 + 1);
         }
      }

      return b;
   }










   /**
    * Ramps are kept in the static rampCache table for reuse and never evicted; callers must not modify the
    * returned array.
    */
   private static int[] cachedBlendRamp(int n, int c0, int c1) {
      String key = c0 + "," + c1 + "," + n;
      if(rampCache.containsKey(key)) {
         return (int[])rampCache.get(key);
      } else {
         int[] a = blendRamp(n, c0, c1);
         rampCache.put(key, a);
         return a;
      }
   }

   private static void drawFrame(Graphics g, byte ord) {
      int x = layout[ord][0];
      int y = layout[ord][1];
      int w = layout[ord][2];
      int h = layout[ord][3];
      int c0 = layout[ord][4];
      int c1 = layout[ord][5];
      boolean v = layout[ord][6] != 0;
      byte or0 = (byte)layout[ord][7];
      byte or1 = (byte)layout[ord][8];
      byte or2 = (byte)layout[ord][9];
      int nlyr = borderStyles[or0].length;
      if(c0 != -1 || c1 != -1) {
         drawGradientRect(g, x + nlyr, y + nlyr, w - nlyr * 2, h - nlyr * 2, v, c0, c1);
      }

      drawCornerFrame(g, x, y, w, h, or0, or1, or2);
   }






   private static void drawTiledImage(Graphics g, Image src, int sx, int sy, int sw, int sh, int anchor, byte t, int x, int y, int w, int h) {
      switch(t) {
      case 1:
         for(int i = 0; i < w / sw; ++i) {
            painter2.drawImageClipped(src, sx, sy, sw, sh, anchor, x + sw * i, y, 0);
         }

         painter2.drawImageClipped(src, sx, sy, sw, sh, anchor, x + w - sw, y, 0);
         break;
      case 2:
         for(int i = 0; i < h / sh; ++i) {
            painter2.drawImageClipped(src, sx, sy, sw, sh, anchor, x, y + sh * i, 0);
         }

         painter2.drawImageClipped(src, sx, sy, sw, sh, anchor, x, y + h - sh, 0);
         break;
      case 3:
         // diagonal run from the top right towards the bottom left
         int step = 13;

         for(int i = 0; i < w / step - 1; ++i) {
            painter2.drawImageClipped(src, sx, sy, sw, sh, anchor, x + (w - sw - step * i), y + step * i, 0);
         }
      }

   }





    private static void drawBorder(
    Graphics g,
     boolean fill) {
        g.setColor(0x1A3C44);
        g.fillRect(panelX, 50, screenWidth, 220);

        Image img = GameMain.loadAltImage("/u_0.png");

        int cornerW, cornerH;
        cornerW = img.getWidth();
        cornerH = img.getHeight();

        // top-left
        painter2.drawImageClipped(img, 0, 0, cornerW, cornerH - 12, GameCanvas.flagsToBits(false, true), panelX, 50, 0);
        // bottom-left
        painter2.drawImageClipped(img, 0, 0, cornerW, cornerH - 6, GameCanvas.flagsToBits(false, false), panelX, 270 - cornerH + 6, 0);
        // top-right
        painter2.drawImageClipped(img, 0, 0, screenWidth - cornerW, cornerH - 12, GameCanvas.flagsToBits(false, true), panelX + cornerW, 50, 0);
        // bottom-right
        painter2.drawImageClipped(img, 0, 0, screenWidth - cornerW, cornerH - 6, GameCanvas.flagsToBits(false, false), panelX + cornerW, 270 - cornerH + 6, 0);

        // 外边框
        drawCornerFrame(g, panelX, 50, screenWidth, 220, (byte) 1, (byte) 1, (byte) 1);

        // 是否绘制底部按钮
        if (fill) {
          drawFrameColor(g, (byte)0, (byte)0, (byte)1);
        }
    }


    /**
     * 用 u_reel.png 的图块按 style 绘制边框：1、2 为两种四边框，3 为平铺底纹加两个对角。
     * style 不为 3 时先用纯色填充内部。
     */
    private static void drawFrame(Graphics g, int x, int y, int w, int h, byte style) {
        Image img = GameMain.loadAltImage("/u_reel.png");
        int vw = 21;
        int hw = 21;
        if(style != 3)
        {
          g.setColor(0xD1DFD0);
          g.fillRect(x + vw, y + hw, w -2*vw, h-2*hw);
        }
        // 根据 style 选择边框图块
        switch (style) {
            case 0:
                break;
            case 1:
          drawTiledImage(g, img, 0, hw, vw, hw, GameCanvas.flagsToBits(false, false), (byte) 1, x+vw, y, w-2*vw, 0);
          drawTiledImage(g, img, 0, hw, vw, hw, GameCanvas.flagsToBits(false, true), (byte) 1, x+vw, y+h-hw, w-2*vw, 0);
          drawTiledImage(g, img, 0, 2*hw, vw, hw, GameCanvas.flagsToBits(false, false), (byte) 2, x, y + hw, 0, h-2*hw);
          drawTiledImage(g, img, 0, 2*hw, vw, hw, GameCanvas.flagsToBits(true, false), (byte) 2, x+w-vw, y+hw, 0, h-2*hw);
          painter2.drawImageClipped(img, 0, 0, vw, hw, GameCanvas.flagsToBits(false, false), x, y, 0);
          painter2.drawImageClipped(img, 0, 0, vw, hw, GameCanvas.flagsToBits(true, false), x+w-vw, y, 0);
          painter2.drawImageClipped(img, 0, 0, vw, hw, GameCanvas.flagsToBits(false, true), x, y+h-hw, 0);
          painter2.drawImageClipped(img, 0, 0, vw, hw, GameCanvas.flagsToBits(true, true), x+w-vw, y+h-hw, 0);
                break;
            case 2:
          drawTiledImage(g, img, vw*3, 0, vw, hw, GameCanvas.flagsToBits(false, false), (byte) 1, x+vw, y, w-2*vw, 0);
          drawTiledImage(g, img, vw*3, 0, vw, hw, GameCanvas.flagsToBits(false, true), (byte) 1, x+vw, y+h-hw, w-2*vw, 0);
          drawTiledImage(g, img, vw*2, 0, vw, hw, GameCanvas.flagsToBits(true, false), (byte) 2, x, y+hw, 0, h-2*hw);
          drawTiledImage(g, img, vw*2, 0, vw, hw, GameCanvas.flagsToBits(false, false), (byte) 2, x+w-vw, y+hw, 0, h-2*hw);
          painter2.drawImageClipped(img, vw, 0, vw, hw, GameCanvas.flagsToBits(true, false), x, y, 0);
          painter2.drawImageClipped(img, vw, 0, vw, hw, GameCanvas.flagsToBits(false, false), x+w-vw, y, 0);
          painter2.drawImageClipped(img, vw, 0, vw, hw, GameCanvas.flagsToBits(true, true), x, y+h-hw, 0);
          painter2.drawImageClipped(img, vw, 0, vw, hw, GameCanvas.flagsToBits(false, true), x+w-vw, y+h-hw, 0);
                break;
            case 3:
                int gm = 13; // 内容边距
                int d = 28;
                int c = 28;
                drawTiledImage(g, img, vw+(d), hw, d, c, GameCanvas.flagsToBits(false, false), (byte) 3, x+gm, y+gm, w-2*gm, h-2*gm);
                // 右上角与左下角
                painter2.drawImageClipped(img, vw, hw, d, c, GameCanvas.flagsToBits(true, true), x+w-d, y, 0);
                painter2.drawImageClipped(img, vw, hw, d, c, GameCanvas.flagsToBits(false, false), x, y+h-c + 1, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 在 type 号布局区域的中心周围，按半径 width 排列 u_gameball.png 中的各个球，
     * 并在第 angle 个球的位置播放星星动画。
     */
    private static void drawGameBall(Graphics g, byte type, int width, int angle) {
        Image grade = GameMain.loadAltImage("/u_gameball.png");
        int count = systemMenuItems.length;
        int startAngle = 36;
        if (starSprite== null) {
            starSprite = new Sprite("a_stars", 0, true);
        }
        int centerX = layout[type][0] + layout[type][2]/2;
        int centerY = layout[type][1] + layout[type][3]/2;
        int radius = grade.getWidth();
        // systemMenuItems must not be empty, because count is a divisor here. The balls are spread over
        // 72 steps in whole-number steps. For example, 5 labels give a step of 14.
        int angleStep = 72 / count;

        for (int i = 0; i < count; i++) {
            int px = centerX + (GameHelper.lookupSin(angleStep * i + startAngle) * width) / 256;
            int py = centerY + (GameHelper.cosLookup(angleStep * i + startAngle) * width) / 256;

            painter2.drawImageClipped(grade, 0, i * radius, radius, radius, GameCanvas.flagsToBits(false, false), px - radius / 2, py - radius / 2, 0);
        }

        int iconX = centerX + (GameHelper.lookupSin(angleStep * angle + startAngle) * width) / 256;
        int iconY = centerY + (GameHelper.cosLookup(angleStep * angle + startAngle) * width) / 256;
        starSprite.reset(0, false, false, true, false, iconX, iconY);
        starSprite.drawAt(g, 0, 0);
        starSprite.advanceFrame();
    }

    /**
     * 在布局区域内绘制底部两个按钮图块；只有 15 号布局单独使用，其余一律按 0 号布局绘制。
     */
    private static void drawFrameColor(Graphics g, byte fx, byte fy, byte col) {
        if (fx != 15)
            fx = 0;

        drawFrameCorners(g, layout[fx][0], layout[fx][1], layout[fx][2], layout[fx][3], fy, col);
    }












    private static void drawIcon(byte type, int x, int y) {
        if(type<0) return;
        int w = 16, border = 2;
        int ix=type*w, py=0, pw=16, ph=16, pbd = border;
        Image img = GameMain.loadAltImage("/u_icons.png");
        painter2.drawImageClipped(img, ix, py, pw, ph, 0, x+pbd, y+pbd, 0);

    }

    /**
     * 绘制加载画面：percent 为 0..100，角色随进度从左向右移动，并显示当前提示文字。
     */
    public static void drawLoadingScreen(int percent) {
        Graphics g = GameMain.screenGraphics;
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        final int posx = 240/2, posy = 320/2;
        int w = 40;
        if (loadingSprite== null) {
            loadingSprite = new Sprite("/a_loading", 0, true);
            loadingSprite.reset(0, false, false, true, false, 180, 310);
        }
        loadingSprite.draw(g);
        if (runnerSprite== null) {
            runnerSprite = new Sprite("/a_role01", 0, true);
            runnerSprite.reset(11, false, false, true, false, w, 300);
        }
        runnerSprite.posX = w+w*4*percent/100;
        runnerSprite.draw(g);
        String s1 = GameMain.loadingTips[GameMain.tipIndex];
        drawOutlinedText2(g, s1, posx, posy, 0x3054, 0x10CCAC, 3);

        painter2.flush();
        GameMain.sleepUntil(50L);
    }







    private static void drawDialog(final Graphics graphics, final String text,
	    final boolean centered) {
	final int frame = 2;
	final int boxW = layout[frame][2];
	final int boxH = layout[frame][3];
	final int boxX = layout[frame][0];
	final int boxY = layout[frame][1];
	final int lineSpacing = 22;
	drawFrame(graphics, (byte) frame);
	drawFrameColor(graphics, (byte) frame, (byte) 0, (byte) 1);
	if (text != null) {
	    graphics.setColor(15060319);
	    final String[] lines = GameHelper.splitText(text, '|', boxW - 25);
	    for (int i = 0; i < lines.length; ++i) {
		if (centered) {
		    painter2.drawAlignedString(graphics, lines[i], boxX
			    + boxW / 2, boxY + 11 + 9 + i * lineSpacing, 3);
		} else {
		    painter2.drawAlignedString(graphics, lines[i], boxX + 10,
			    boxY + 11 + 9 + i * lineSpacing, 6);
		}
	    }
	}
    }



    public static int chooseItem(final Graphics graphics,
	    final int startIndex, final String title, final String[] items,
	    final boolean cancellable) {
	final boolean useTitle = title != null && title.length() > 0;
	final int maxVisible = 5;
	final int hlineH = 24;
	final int visible = Math.min(maxVisible, items.length);
	final int frameH = visible * hlineH;
	final int titleY = layout[9][1] + layout[9][3] / 2;
	final int frameIdx = 16;
	final int frameW = layout[frameIdx][2];
	final int frameH2 = layout[frameIdx][3];
	final int frameX = layout[frameIdx][0];
	final int frameY = layout[frameIdx][1];
	final int dy = (frameH2 - frameH) / 2;
	final int lineY = frameY + dy + 12;
	int selected = startIndex;
	int topIndex = 0;
	int animTimer = 0;
	drawBackground(graphics, false);
	drawFrameColor(graphics, (byte) frameIdx, (byte) 0,
		(byte) (cancellable ? 1 : 4));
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



    private static void drawCaption(final Graphics graphics,
	    final String caption) {
	if (caption == null || caption.length() <= 0) {
	    return;
	}
	final int bgX = layout[14][0];
	final int bgY = layout[14][1];
	final int bgW = layout[14][2];
	final int bgH = layout[14][3];
	drawFrame(graphics, (byte) 14);
	drawOutlinedText(graphics, caption, bgX + bgW / 2, bgY + bgH / 2,
		16238935, 16238935, 3);
    }

    public static void drawSprite(final Graphics graphics, final int idx,
	    final int frame, final int x, final int y) {
	if (idx >= 3) {
	    return;
	}
	if (MenuScreen.tabSprites == null || MenuScreen.tabSprites.length == 0) {
	    MenuScreen.tabSprites = new Sprite[3];
	}
	// A sprite is rebuilt when its slot is empty or its sprite sheet is null, so a sprite that
	// failed to load is tried again on each call.
	if (MenuScreen.tabSprites[idx] == null
		|| MenuScreen.tabSprites[idx].sprites == null) {
	    final String[] names = { "a_t1", "a_t2", "a_t3" };
	    MenuScreen.tabSprites[idx] = new Sprite(names[idx], 0, true);
	}
	MenuScreen.tabSprites[idx].sprites.draw(graphics, x, y, false, false,
		frame);
    }

    public static void drawScrollingText(final Scene scene,
	    final Graphics graphics, final String text, final int color,
	    final int dir, int startX, int startY, final int totalW,
	    final int totalH, final int charW, final int charH) {
	if (GameHelper.skipText || text == null) {
	    return;
	}
	// breakX and breakY hold the room left in the current row and column of the text area.
	// They are static, so nested or concurrent calls would share them.
	MenuScreen.breakX = totalW;
	MenuScreen.breakY = totalH;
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
	final int[] ramp1 = cachedBlendRamp(rampSize, boostSpeed, colorA);
	final int[] ramp2 = cachedBlendRamp(rampSize, boostSpeed, colorB);
	boolean fastForward = false;
	for (int i = 0; i < text.length(); ++i) {
	    final int skipCount = parseMarkup(text, dir, charW, charH, i);
	    if (skipCount != 0) {
		i += skipCount - 1;
	    } else {
		if (dir == 0) {
		    if (MenuScreen.breakX < charW) {
			MenuScreen.breakY -= charH;
			MenuScreen.breakX = totalW;
			startX = fromX;
			startY += charH;
		    }
		    if (MenuScreen.breakY < charH) {
			fastForward = false;
			painter2.flush();
			GameMain.waitForInput();
			GameMain.scene.refreshIfLoaded();
			MenuScreen.breakY = totalH;
			MenuScreen.breakX = totalW;
			startX = fromX;
			startY = fromY;
		    }
		} else {
		    if (MenuScreen.breakY < charH) {
			MenuScreen.breakX -= charW;
			MenuScreen.breakY = totalH;
			startY = fromY;
			startX -= charW;
		    }
		    if (MenuScreen.breakX < charW) {
			fastForward = false;
			painter2.flush();
			GameMain.waitForInput();
			GameMain.scene.refreshIfLoaded();
			MenuScreen.breakY = totalH;
			MenuScreen.breakX = totalW;
			startX = fromX + totalW - charW;
			startY = fromY;
		    }
		}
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
			painter2.flush();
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
		    MenuScreen.breakX -= charW;
		} else {
		    startY += charH;
		    MenuScreen.breakY -= charH;
		}
	    }
	}
	drawEndButton(graphics);
	painter2.flush();
	GameMain.waitForInput();
    }

    public static void showPagedText(final Graphics graphics,
	    final String text, final boolean centered) {
	graphics.setFont(GameCanvas.smallFont);
	final String[] lines = GameHelper.splitText(text, '|', 215);
	final int visible = 310 / GameCanvas.lineHeight;
	int top = 0;
	boolean done = false;
	while (!done) {
	    GameCanvas.updateKeyEdges();
	    drawFrame(graphics, (byte) 15);
	    drawFrameColor(graphics, (byte) 15, (byte) 4, (byte) 2);
	    graphics.setColor(16765952);
	    for (int row = 0; row < visible && top + row < lines.length; ++row) {
		if (centered) {
		    painter2.drawAlignedString(graphics, lines[top + row],
			    120, 10 + row * GameCanvas.lineHeight, 1);
		} else {
		    painter2.drawAlignedString(graphics, lines[top + row],
			    10, 10 + row * GameCanvas.lineHeight, 0);
		}
	    }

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


    public static boolean confirmSendMessage(final Graphics graphics,
	    final int i) {
	final StringBuffer msg = new StringBuffer();
	msg.append(GameHelper.rewardDescriptions[i]);
	if (i == 0) {
	    msg.append("(\u5f53\u524d\u4e3a" + GameMain.rank + "\u500d)\uff0c");
	}
	msg.append(GameHelper.getInfoText((byte) 2));
	boolean ok = false;
	if (showChoiceDialog(graphics, msg.toString(), true)) {
	    if (GameHelper.purchaseItem(i)) {
		GameMain.applyCheat(i);
		showMessage(graphics, GameHelper.purchaseResultTexts[i], -1, 2);
		ok = true;
	    } else {
		showMessage(graphics, "\u4fe1\u606f\u53d1\u9001\u5931\u8d25", -1,
			2);
	    }
	}
	GameMain.scene.refreshIfLoaded();
	painter2.flush();
	return ok;
    }



    

    
    
    
    

    public static void drawSelectionMenu(Graphics graphics, Scene scene) {
	int step = 24;
	int editY = 50
		+ (220 - step * menuIds.length)
		/ 2;
	int selectedIndex = 0;
	boolean looping = true;
	while (looping) {
	    painter2.updateKeyEdges();
	    if (painter2.isKeyRepeated(1)) {
		selectedIndex--;
		if (selectedIndex < 0) {
		    selectedIndex = menuIds.length - 1;
		}
	    } else if (painter2.isKeyRepeated(16)) {
		selectedIndex++;
		selectedIndex = (selectedIndex) % menuIds.length;
	    } else if (painter2.isRightSoftHeld()) {
		looping = false;
	    } else if (painter2.isFireHeld()) {
		if (runMenuCommand(graphics, menuIds[selectedIndex])) {
		    looping = false;
		}
	    }
	    painter2.clearReleasedKeys();
	    drawBackground(graphics, true);
	    graphics.setColor(0x000981A1);
	    graphics.fillRect(panelX + 3, 80, screenWidth - 6,
		    240 - 80);
	    for (int i = 0; i < menuIds.length; i++) {
		if (i == selectedIndex) {
		    drawOutlinedText2(graphics, systemMenuItems[menuIds[i]],
			    120, editY + step * i + 24 / 2,
			    0x00703400, 0x00FE9B1A, 3);
		} else {
		    drawOutlinedText(graphics, systemMenuItems[menuIds[i]],
			    120, editY + step * i + 24 / 2,
			    0x002E1201, 0x002E1201, 3);
		}
	    }
	    refreshScreen();
	}
	releaseUnits();
    }
    
    private static boolean runMenuCommand(Graphics graphics, int index) {
	boolean success = false;
	switch (index) {
	case 0:
	    GameMain.continueGame(1);
	    break;
	case 1:
	    if (GameMain.loadSave()) {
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
	    success = true;
	    break;
	case 6:
	    if (showMessage(graphics, "是否确定退回主菜单?")) {
		GameMain.queueStage(0, -1, -1, -1);
		success = true;
	    }
	    break;
	default:
	    break;
	}
	return success;
    }
    

    
    private static Character selectCharacter(Graphics graphics) {
	int row = 0;
	Character selected = null;
	int y1 = layout[16][1];
	int y2 = layout[16][3];
	int panelW = 140;
	int panelH = 30;
	int panelX = MenuScreen.panelX + (screenWidth - panelW) / 2;
	// each row takes 34 pixels: a 30 pixel panel plus spacing
	int panelY = y1 + (y2 - 34 * party.length) / 2;
	int nameX = panelX + 84;
	int nameY = panelY + 15;
	boolean running = true;
	while (running) {
	    painter2.updateKeyEdges();
	    if (painter2.isKeyRepeated(1)) {
		if (row > 0) {
		    row--;
		}
	    } else if (painter2.isKeyRepeated(16)) {
		if (row < party.length - 1) {
		    row++;
		}
	    } else if (painter2.isFireHeld()) {
		selected = party[row];
		running = false;
	    } else if (painter2.isRightSoftHeld()) {
		running = false;
	    }
	    painter2.clearReleasedKeys();
	    drawFrame(graphics, (byte) 16);
	    drawFrameColor(graphics, (byte) 16, (byte) 0,
		    (byte) 1);
	    for (int i = 0; i < party.length; i++) {
		if (i == row) {
		    drawGradientRect(graphics, panelX + 2, panelY + 2
			    + i * 34, panelW - 4, panelH - 4, false,
				    0x000EB5B1, 0x000EB5B1);
		    drawCornerFrame(graphics, panelX, panelY + i
			    * 34, panelW, panelH, (byte) 1, (byte) 3,
				    (byte) 3);
		    drawHead(graphics, party[i].level, false,
			    panelX + 10, (panelY + i * 34) + 7);
		    drawOutlinedText2(graphics,
			    party[i].name, nameX,
				    nameY + i * 34, 0x006F3400,
				    0x00FEE4A4, 3);
		} else {
		    drawGradientRect(graphics, panelX + 2, panelY + 2
			    + i * 34, panelW - 4, panelH - 4, false,
				    0x00003054, 0x00003054);
		    drawCornerFrame(graphics, panelX, panelY + i
			    * 34, panelW, panelH, (byte) 1, (byte) 0,
				    (byte) 0);
		    drawHead(graphics, party[i].level, true, panelX + 10,
			    (panelY + i * 34) + 7);
		    drawOutlinedText2(graphics,
			    party[i].name, nameX,
				    nameY + i * 34, 0x00FE9C20,
				    0x00FE9C20, 3);
		}
	    }
	    refreshScreen();
	}
	return selected;
    }
    
    
    



	public static void drawItemPanel(final Graphics graphics, final Scene previousCanvas) {
		copyCharacters();
		int selectedTab = 0;
		boolean showPanel = true;
		final int panelLeft = layout[24][0] + 15;
		final int panelTop = layout[24][1] + 15;
		final int panelWidth = layout[24][2] - 30;
		final int panelHeight = layout[24][3] - 30;
		while (showPanel) {
			painter2.updateKeyEdges();
			if (painter2.isKeyDown(4 | 0x10)) {
				selectedTab = (selectedTab + (MenuScreen.tabNames.length - 1)) % MenuScreen.tabNames.length;
			} else if (painter2.isKeyDown(0x40 | 1)) {
				++selectedTab;
				selectedTab %= MenuScreen.tabNames.length;
			} else if (painter2.isFireHeld()) {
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
			} else if (painter2.isRightSoftHeld()) {
				showPanel = false;
			}
			painter2.clearReleasedKeys();
			drawBackground(graphics, true);
			drawFrame(graphics, (byte) 1);
			drawOutlinedText2(graphics, MenuScreen.tabNames[selectedTab], layout[1][0] + layout[1][2] / 2, layout[1][1] + layout[1][3] / 2, 7287808, 16704676, 3);
			drawFrame(graphics, (byte) 24);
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
		releaseUnits();
	}






	private static int chooseItem(final Graphics graphics, final UnitInfo[] items, final String title, final byte listMode) {
		if (MenuScreen.selectedIndex >= items.length) {
			MenuScreen.selectedIndex = 0;
			MenuScreen.scrollOffset = 0;
		}
		drawBackground(graphics, true);
		drawFrame(graphics, (byte) 10);
		drawOutlinedText2(graphics, title, MenuScreen.layout[10][0] + MenuScreen.layout[10][2] / 2, MenuScreen.layout[10][1] + MenuScreen.layout[10][3] / 2, 8675883, 16704676, 3);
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
			painter2.updateKeyEdges();
			if (painter2.isFireHeld()) {
				resultIndex = MenuScreen.selectedIndex;
				if (items.length == 0) {
					resultIndex = -1;
				}
				showPanel = false;
			} else if (painter2.isRightSoftHeld()) {
				showPanel = false;
			} else if (painter2.isKeyRepeated(1)) {
				if (MenuScreen.selectedIndex > 0) {
					if (--MenuScreen.selectedIndex < MenuScreen.scrollOffset) {
						--MenuScreen.scrollOffset;
					}
					tick = 0;
				}
			} else if (painter2.isKeyRepeated(16) && MenuScreen.selectedIndex > -1 && MenuScreen.selectedIndex < items.length - 1) {
				if (++MenuScreen.selectedIndex >= MenuScreen.scrollOffset + visibleCount) {
					++MenuScreen.scrollOffset;
				}
				tick = 0;
			}
			painter2.clearReleasedKeys();
			drawItemList(graphics, MenuScreen.selectedIndex, MenuScreen.scrollOffset, actionList, nameList, propList, listMode, tick++);
			drawFrame(graphics, (byte) 12);
			if (MenuScreen.selectedIndex < lineList.length) {
				drawItemTile(graphics, tick, lineList[MenuScreen.selectedIndex], (byte) 12, 16704676, 16704676);
			}
			drawGold(graphics);
			refreshScreen();
		}
		return resultIndex;
	}







   private static void manageManuals(Graphics g) {
      String[] options = new String[]{"学习秘籍", "淘汰出售", "返回列表"};
      boolean keep = true;

      while(keep) {
         UnitInfo[] items = GameMain.ownTeam.getFilteredItems(new int[]{1}, true, true);
         int listIndex = chooseItem(g, items, "秘籍列表", (byte)3);
         if (listIndex < 0) {
            keep = false;
         } else {
            UnitInfo item = items[listIndex];
            int action = chooseItem(g, 0, null, options, true);
            Character curCharacter;
            switch(action) {
            case 0:
               curCharacter = selectCharacter(g);
               if (curCharacter != null) {
                  if (curCharacter.checkCost(1, item)) {
                     if (curCharacter != null) {
                        boolean isAdd = curCharacter.useItem(GameMain.ownTeam, item);
                        if (isAdd) {
                           GameMain.ownTeam.reduceItem(item.width, 1);
                        }

                        showMessage(GameMain.screenGraphics, curCharacter.notice, -1, 0);
                     }
                  } else {
                     showMessage(GameMain.screenGraphics, curCharacter.notice, -1, 0);
                  }
               }
               break;
            case 1:
               runTradeDialog(g, 1, item);
            }
         }
      }

   }

   private static void manageSpecialItems(Graphics g) {
      String[] options = new String[]{"使用物品", "淘汰出售", "返回列表"};
      boolean keep = true;

      while(keep) {
         UnitInfo[] items = GameMain.ownTeam.getFilteredItems(new int[]{3}, true, true);
         int listIndex = chooseItem(g, items, "特殊列表", (byte)2);
         if (listIndex < 0) {
            keep = false;
         } else {
            UnitInfo item = items[listIndex];
            int action = chooseItem(g, 0, null, options, true);
            switch(action) {
            case 0:
               showMessage(GameMain.screenGraphics, "无法使用", -1, 0);
               break;
            case 1:
               if (item.spriteId <= 0) {
                  showMessage(GameMain.screenGraphics, "此物品不得出售", -1, 0);
               } else {
                  runTradeDialog(g, 1, item);
               }
            }
         }
      }

   }


   public static void playBiFangEvent(Graphics g) {
      int r3 = 3;
      if (confirmSendMessage(g, r3)) {
         drawSprite(GameMain.screenGraphics, 2, 1, 150, 267);
         GameMain.scene.showDialog(-1, -1, "毕方", "毕方最喜欢轩辕哥哥了，就让毕方在战斗中助轩辕哥哥一臂之力吧！");
         drawBackground(g, true);
         // items handed over when Bi Fang joins the party
         int[] itemIds = new int[]{13, 19, 20, 31, 37};

         for(int i = 0; i < itemIds.length; ++i) {
            UnitInfo p = DataTables.selectRecord(0, itemIds[i]);
            GameMain.ownTeam.addProp(itemIds[i], 1);
            showMessage(g, "获得" + p.name, -1, 0);
         }

         showMessage(g, "请在装备界面为队友更换装备,并即时存档", -1, 0);
      } else {
         drawSprite(GameMain.screenGraphics, 2, r3, 150, 267);
         GameMain.scene.showDialog(-1, -1, "毕方", "让毕方参加战斗嘛，轩辕哥哥，毕方很有用的……毕方很想帮助轩辕哥哥呢！");
      }

   }



   private static void buyItems(Graphics graphics, int mapIdx) {
      short shopType = GameMain.shopTables[mapIdx][0][0];
      boolean f = true;

      while(f) {
         UnitInfo[] atbs = DataTables.loadRecords(shopType, GameMain.shopTables[mapIdx][1]);
         byte ctype = (byte)(6 + shopType);
         int listIndex = chooseItem(graphics, atbs, "购买物品", ctype);
         if (listIndex < 0) {
            f = false;
         } else if (shopType == 0) {
            runTradeDialog(graphics, 2, atbs[listIndex]);
         } else {
            runTradeDialog(graphics, 3, atbs[listIndex]);
         }
      }

   }

   private static void appraiseItems(Graphics graphics, int mapIdx) {
      boolean f = true;

      while(f) {
         UnitInfo[] atbs = GameMain.ownTeam.getFilteredItems(new int[]{3}, true, false);
         if (atbs.length <= 0) {
            showMessage(graphics, "没有物品可以鉴定!", -1, 0);
            return;
         }

         UnitInfo atb = null;
         int listIndex = -1;
         listIndex = chooseItem(graphics, atbs, "物品鉴定", (byte)8);
         if (listIndex < 0) {
            return;
         }

         atb = atbs[listIndex];
         if (atb.special) {
            showMessage(graphics, "此物须专家鉴定" + atb.name, -1, 0);
         }

         String[] opts = new String[]{"专家鉴定", "免费鉴定", "放弃鉴定"};
         boolean isExp = false;
         switch(chooseItem(graphics, 0, "选择鉴定方式", opts, true)) {
         case -1:
         case 2:
            continue;
         case 0:
            if (!GameMain.ownTeam.payGold(atb.spriteId)) {
               continue;
            }
            isExp = true;
            break;
         case 1:
            isExp = false;
            if (atb.special) {
               showMessage(graphics, "此物须专家鉴定" + atb.name, -1, 0);
               return;
            }
            break;
         default:
            break;
         }

         drawFrame(graphics, (byte)11);
         showMessage(graphics, "各位看官瞧好了|开始鉴定" + atb.name, -1, 0);
         boolean chStatus = false;
         // the expert appraisal uses its own odds; goods are tried before items
         byte[] results = isExp ? atb.deathFrames : atb.moveFrames;

         int i = 0;
         while(i < atb.attackFrames.length) {
            if (GameHelper.randomBelow(99) > results[i]) {
               ++i;
               continue;
            }

            UnitInfo p = DataTables.selectRecord(1, atb.attackFrames[i]);
            showMessage(GameMain.screenGraphics, "恭喜获得" + p.name, -1, 0);
            GameMain.ownTeam.addItem(p.width, 1);
            chStatus = true;
            break;
         }

         if (!chStatus) {
            results = isExp ? atb.castFrames : atb.hitFrames;

            for(i = 0; i < atb.idleFrames.length; ++i) {
               int rnum = GameHelper.randomBelow(99);
               int pNum = results[i];
               if (rnum <= pNum) {
                  UnitInfo p = DataTables.selectRecord(0, atb.idleFrames[i]);
                  showMessage(GameMain.screenGraphics, "恭喜获得" + p.name, -1, 0);
                  GameMain.ownTeam.addItem(p.width, 1);
                  chStatus = true;
                  break;
               }
            }
         }

         if (!chStatus) {
            showMessage(GameMain.screenGraphics, "鉴定失败|" + atb.name + "破碎了", -1, 0);
         }

         GameMain.ownTeam.reduceItem(atb.width, 1);
      }

   }

   public static boolean consumeTalisman(int monsterType) {
      boolean chutItemResult = false;
      int smitems = 42;
      int sit = GameMain.ownTeam.getItemCount(0, 42);
      short[][][] msData = GameMain.monsterSpawns;
      short curNum = msData[monsterType][0][0];
      if (sit < curNum) {
         showMessage(GameMain.screenGraphics, "筹码数量不够", -1, 0);
         chutItemResult = false;
      } else {
         GameMain.ownTeam.removeProp((short)smitems, curNum);
         showMessage(GameMain.screenGraphics, "押上筹码" + curNum + "个", -1, 0);
         int last = msData[monsterType].length - 1;

         for(int i = 1; i < last + 1; ++i) {
            int rate = GameHelper.randomBelow(99);
            if (rate <= msData[monsterType][i][0]) {
               short itype = msData[monsterType][i][1];
               short ibno = msData[monsterType][i][2];
               short amounts = msData[monsterType][i][3];
               UnitInfo ptmp = DataTables.selectRecord(itype, ibno);
               showMessage(GameMain.screenGraphics, "恭喜获得" + ptmp.name + amounts + '个', -1, 0);
               if (itype == 0) {
                  GameMain.ownTeam.addProp(ibno, amounts);
               } else {
                  GameMain.ownTeam.addItem(ibno, amounts);
               }

               chutItemResult = true;
               break;
            }
         }

         if (!chutItemResult) {
            showMessage(GameMain.screenGraphics, "血本无归", -1, 0);
            chutItemResult = true;
         }
      }

      return chutItemResult;
   }

   public static void setZoneType(String mapSprite) {
      // Prefixes b_1 and b_2 give zone 3, b_5 gives zone 1, and b_3 and b_4 give zone 2; any other
      // prefix keeps the previous backgroundType.
      if (!mapSprite.startsWith("/b_1") && !mapSprite.startsWith("/b_2")) {
         if (mapSprite.startsWith("/b_5")) {
            backgroundType = 1;
         } else if (mapSprite.startsWith("/b_3") || mapSprite.startsWith("/b_4")) {
            backgroundType = 2;
         }
      } else {
         backgroundType = 3;
      }

   }











    /**
     * 从列表中选一项，取消时返回null
     */
    public static UnitInfo showItemList(UnitInfo[] datas, Character hero, byte type) {
        UnitInfo is = null;
        Graphics graphics = GameMain.screenGraphics;
        byte width = 120;
        byte height = width;
        int top = (240 - width) / 2;
        int left = (320 - height) / 2 - 10;
        Image img_s = GameMain.loadAltImage("/u_word6.png");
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
        int maxSize = Math.min(2, datas.length);
        int aDis = 24;
        boolean loop = true;
        while (loop) {
            painter2.updateKeyEdges();
            if (painter2.isKeyRepeated(1)) {
                if (index > 0) {
                    index--;
                    led1 = true;
                    if (index < scroll)
                        scroll--;
                }
            } else if (painter2.isKeyRepeated(16)) {
                if (index < datas.length - 1) {
                    index++;
                    led1 = true;
                    if (index > scroll + maxSize - 1)
                        scroll++;
                }
            } else if (painter2.isFireHeld()) {
                if (is == null) continue;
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
                        showMessage(graphics, hero.notice, -1, 3);
                    }
                }
            } else if (painter2.isRightSoftHeld()) {
                is = null;
                break;
            }
            if (led1) {
                led1 = false;
                ladder = 0;
                if (datas.length <= 0) continue;
                is = datas[index];
                switch (type) {
                    case 0:
                        if (is.buff4 == (0)) {
                            itype = 1;
                            szm = MenuScreen.encodeGlyphs(new StringBuffer().append("").append((is.equipE * hero.maxMp / 100 + is.posY)).toString());
                        } else if (is.buff4 == (1)) {
                            itype = 2;
                            szm = encodeGlyphs(new StringBuffer().append("").append((is.equipF * hero.maxRage / 100 + is.targetX)).toString());
                        } else {
                            itype = 0;
                            szm = MenuScreen.encodeGlyphs(new StringBuffer().append("").append(((is.equipD * hero.maxHp) / 100 + is.posX)).toString());
                        }
                        break;
                    case 1:
                        itype = 3;
                        szm = MenuScreen.encodeGlyphs(new StringBuffer().append("").append(GameMain.ownTeam.getItemCount(1, is.width)).toString());
                        break;
                    case 2:
                        itype = 4;
                        szm = MenuScreen.encodeGlyphs(new StringBuffer().append("").append(is.hp).toString());
                        break;
                }
            }
            painter2.clearReleasedKeys();
            drawBackground(graphics);
            drawFrame(graphics, top, left, height, width, (byte) 2);
            for (int i = 0; i < maxSize; i++) {
                int j = i + scroll;
                graphics.setColor(j == index ? 0x00FF0000 : 0x00000000);
                if (datas[j].name.startsWith("印度")) {
                    drawOutlinedText2(graphics, datas[j].name, (top + width / 2),
                            (left + width * 3 / 10 + aDis * i), ladder % 8 < 4 ? 0x00FFEB00 : 0x00FFA060, 0x00ff0000, 3);
                } else {
                    painter2.drawAlignedString(graphics, datas[j].name, (top + width / 2),
                            (left + width * 3 / 10 + aDis * i), 3);
                }
            }
            if (is != null) {
                painter2.drawImageClipped(img_s, iw * itype, 0, iw, ih, 0,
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
        advanceFrames(1);
        return is;
    }

    public static void chooseFromList(Character creator, UnitInfo[] items) {
        MenuScreen.showItemList(items, creator, (byte) 2);
    }



    public static void setBlackout(boolean flag) {
        blackedOut = flag;
    }

    public static void startShake(boolean flag, boolean flag1) {
        GameHelper.vibrate2(500);
        shakeFrames = 8;
        shakeY = flag1;
        shakeX = flag;
    }

    /**
     * 闪屏
     *
     * @param color 0x000000即为闪黑, 0xffffff即为闪白
     */
    public static void setFlash(int time, int color) {
        flashColor = color;
        flashFrames = time * 2;
    }






	
	
	public static void showCgDialog(int cgId,String text)
	{
		Graphics g=GameMain.screenGraphics;
		int type=0;
		if(cgId==-1)
			type=6;
		else
			type=7;
		int[] area={0,0,240,320};
		initGrid(type,0,20,area);
		
		int imageH=240-74;
		int textY=(320-imageH)/4;
		Image bg=GameMain.loadAltImage("/u_cg"+(-cgId)+".png");
		String[] lines=GameHelper.splitText(text, '|', 240-60);
		int cY= -20;
		int c1=cgId==-1?0x6a2a10:0x53f3;
		int c2=cgId==-1?0xfea725:0x5edafe;
		while(true)
		{
			g.setColor(0);
			g.fillRect(0,0,240,320);
			
			g.drawImage(bg,240/2,textY,Graphics.HCENTER|Graphics.TOP);
			drawScrollList(g,cY++, lines, 30, textY+imageH, 240-60, 320-imageH, c1, c2);
			drawParticles(g,cY);
			if(cY>10)
			{
				drawEndButton(g);
				GameCanvas.updateKeyEdges();
				if(GameCanvas.isFireHeld())
				{
					clearUnits();
					return;
				}
				
				if(GameCanvas.isRightSoftHeld())
				{
					clearUnits();
					return;
				}
				GameCanvas.clearReleasedKeys();
			}
			
			refreshScreen();
		}
	}
	private static void runSequence(int id,boolean isBattleStart)
	{
		int index=findSequenceIndex(id);
		if(index<=0)
			return;
		//读取配置: 粒子图块, 粒子类型, 粒子数量, 颜色
		int[][] cfgs={
				{},
				{7,0,20,0x621b},
				{0,3,21,0xa62413},
				{3,4,20,0x9d25db},
				{1,5,20,0x0d72b3},
				{8,1,20,0x28b15},
				{4,3,20,0x479f9c},
				{1,2,20,0x2e716e},
				{6,3,20,0x73138a},
				};
		Graphics g=GameMain.screenGraphics;
		int type=cfgs[index][1];
		int psize=cfgs[index][0];
		int[] c=blendRamp(10,cfgs[index][3], 0);
		c[c.length-1]=0;
		int sx=panelX;
		int sy=50;
		int ew=screenWidth;
		int eh=220;
		initGrid(type,psize, cfgs[index][2], new int[]{sx,sy,ew,eh});
		
		UnitInfo ui=DataTables.selectRecord(0,id);
		
		Image bg=GameMain.loadAltImage("/u_sq"+index+".png");
		String[] lines=GameHelper.splitText(ui.label, '|', ew-20);
		int cY= 0;
		boolean end=false;
		while(!end)
		{
			drawLayeredBorder(g,0,0,240,320,c ,true);
			drawOutlinedText2(g, ui.name, 240/2, 20, cfgs[index][3], 0xcccccc,Graphics.HCENTER|Graphics.VCENTER);
			g.drawImage(bg,sx+ew/2,160,Graphics.HCENTER|Graphics.VCENTER);
			drawScrollList(g,cY++, lines, sx, 174, ew, 70, c[0], 0xffffff);
			if(isBattleStart)
			{
				drawFrameCorners(g,0,0,240,320,(byte)0,(byte)1);
			}
			drawParticles(g,cY);
			GameCanvas.updateKeyEdges();
			if(GameCanvas.isFireHeld())
			{
				if(isBattleStart)
					runTradeDialog(g,2,ui);
				end=true;
			}
			else if(GameCanvas.isRightSoftHeld())
				end=true;
			GameCanvas.clearReleasedKeys();
			refreshScreen();

		}
		
		clearUnits();
	}
	
	

	
	
	private static void initGrid(int t,int index,int c,int[] bounds2)
	{
		battleType=t;
		sparkCount=c;
		battleArea=bounds2;
		cellX=(index%3)*10;
		cellY=(index/3)*10;
		backgroundImage2=new short[sparkCount][4];
		for(int i=0;i<sparkCount;i++)
		{	
			resetParticle2(i);
		}
	}
	
	
	private static void drawParticles(Graphics g,int curtime)
	{
		Image sysImage=GameMain.loadAltImage("/u_lizi.png");

		for(int i=0;i<sparkCount;i++)
		{
			
			switch(battleType)
			{
			case 0:
			case 1:
			case 2:
			case 6:
			case 7:
				backgroundImage2[i][0]+=backgroundImage2[i][2];
				if(2==battleType&&backgroundImage2[i][1]>battleArea[1]+battleArea[3]/2)
					backgroundImage2[i][1]-=3;
				else
					backgroundImage2[i][1]+=backgroundImage2[i][3];
				//判断是否超边
				if(backgroundImage2[i][0]<battleArea[0]||backgroundImage2[i][0]+10>battleArea[0]+battleArea[2])
				{
					resetParticle2(i);
					continue;
				}
				if(backgroundImage2[i][1]<battleArea[1])
				{
					if(battleType==1||battleType==2)
					{
						resetParticle2(i);
					}
					continue;
				}
				else if(backgroundImage2[i][1]+10>battleArea[1]+battleArea[3])
				{
					if(battleType==0||battleType==6||battleType==7)
					{
						resetParticle2(i);
					}
					continue;
				}
				if(battleType==6)
				{
					if(i%2==0)
					{
						painter2.drawImageClipped(sysImage,29, 0, 10,12, 0, backgroundImage2[i][0],backgroundImage2[i][1],0);
					}
					else
					{
						painter2.drawImageClipped(sysImage,29, 11, 10,10, 0, backgroundImage2[i][0],backgroundImage2[i][1],0);
					}
					continue;
				}
				else if(battleType==7)
				{
					if(i%2==0)
					{
						painter2.drawImageClipped(sysImage,11, 22, 10,10, 0, backgroundImage2[i][0],backgroundImage2[i][1],0);
					}
					else
					{
						painter2.drawImageClipped(sysImage,21, 23, 10,8, 0, backgroundImage2[i][0],backgroundImage2[i][1],0);
					}
					continue;
				}
				break;
		
		case 3:
			backgroundImage2[i][0]+=backgroundImage2[i][2];
			backgroundImage2[i][1]+=backgroundImage2[i][3];
			//判断是否超边
			if(backgroundImage2[i][0]<battleArea[0]||backgroundImage2[i][1]<battleArea[1]||backgroundImage2[i][0]+10>battleArea[0]+battleArea[2]||backgroundImage2[i][1]+10>battleArea[1]+battleArea[3])
			{
				resetParticle2(i);
				continue;
			}
			break;
		case 4:
			// Particles are spread round the circle by offsetting each one's angle by
			// i*activeTab/sparkCount. With sparkCount 20 and activeTab 100, particle 10 is 50 steps ahead of
			// particle 0.
			int rax = GameHelper.lookupSin((curtime +i *activeTab/ sparkCount)) / 6;
			int ray= GameHelper.cosLookup((curtime +i *activeTab/ sparkCount)) / 6;
			backgroundImage2[i][0]=(short) (rax+120-6);
			backgroundImage2[i][1]=(short) (ray+160-6);
			break;
		case 5:
			 int ran = i *3;
			 int cx=114,cy=154;
	            backgroundImage2[i][0] = (short) (cx+((GameHelper.lookupSin((curtime + ran )) * (88 - ran)) >> 8));
	            backgroundImage2[i][1] = (short) (cy+((GameHelper.cosLookup((curtime + ran )) * (88 - ran)) >> 8));
			  
	            painter2.drawImageClipped(sysImage,cellX,cellY, 10,10, 0, 228-backgroundImage2[i][0],308-backgroundImage2[i][1],0);
			break;
			}
			painter2.drawImageClipped(sysImage,cellX,cellY, 10,10, 0, backgroundImage2[i][0],backgroundImage2[i][1],0);
		}
		activeTab++;
		activeTab=activeTab%360;
		if (activeTab == 0)
           activeTab = 1;
	}
	
	private static String getEmotionReview() {
		String result ="空追忆，似水流年";
		if (GameMain.globalVars[13] > 7) {
			if(GameMain.ownTeam.getItemCount(1, 102)>0)
				result = "恋今生，仙履奇缘";
		}		
		else if(GameMain.globalVars[13] == 7)
			result = "逝千年，来生续缘";
		return result;
	}
	private static String getOverallReview() {
		String result="平平无奇";
		if(GameMain.globalVars[13] >= 7)
		{
			if (GameMain.ownTeam.getItemCount(1, 102) > 0)
				result = "痴情种子";
		}
		if(getAchievements(false).length()>=12*2)
			result="精彩一生";
			
		if (GameMain.mates[0].speed == 99
				&& GameMain.itemsUsed == 0 && GameMain.battlesWon==0 && GameMain.stepCount>200)
			result = "纵横天下";
		return result;
	}


	
}
