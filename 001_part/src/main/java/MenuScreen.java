import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    private static String title;
    private static Sprite elapsedTime;
    private static byte[] painter;
    private static Image[] cache;
    private static Sprite[] colorTable;
    private static short[][] currentPanel;
    private static Image characters;
    private static Sprite cursorSprite;
    private static Character[] blackout;
    private static short[][] backgroundImage2;
    private static Image bgTile;
    private static Sprite borderSprite;
    private static Image frameDecor;
    private static Sprite iconSprite;
    private static Image colorRed;
    private static Image colorGreen;
    private static Image colorWhite;
    private static int selectedIndex;
    private static int scrollOffset;

    /**
     * Colours are packed 0xRRGGBB ints. For example, 16711680 is 0xFF0000 and 16777215 is
     * 0xFFFFFF.
     */
    public static int backColor = 15654848;
    public static int button = 16711680;
    public static int textColor = 1100972;
    public static int white = 16777215;
    public static int menuLabels = 0;
    public static int breakX = 0;
    public static int dialogDelay = 10000;
    public static long digitImagePaths = 0L;

    /**
     * This reads GameMain.canvas once, when the class initialises, so a later reassignment of that
     * field does not show up here.
     */
    public static GameCanvas painter2 = GameMain.canvas;

    /**
     * Clamped to at most 240, so the UI never exceeds the 240-pixel-wide screen that the
     * full-width layout rows assume. Here it is 176.
     */
    public static final int screenWidth = Math.min(176, 240); // UI宽度
    /**
     * Centres the UI horizontally: (240 - 176) / 2 = 32 pixels of margin on each side.
     */
    public static final int panelX = (240 - screenWidth) / 2; // 左侧偏移量

    private static Hashtable actions = new Hashtable();
    private static final int[][] backgroundImage = new int[][] {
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
     * This holds five pairs, one per entry of cachedScrollIndex, so the two arrays must keep the
     * same length and order.
     */
    public static final byte[][] frameImages = new byte[][] {
            { 7, 9 }, { 7, 10 }, { 6, 7 }, { 12, 16 }, { 13, 19 }
    };
    /**
     * Resource paths are absolute and are resolved from the root of the application jar.
     */
    private static final String[] cachedScrollIndex = new String[] {
            "/u_num1.png", "/u_num2.png", "/u_num3.png", "/u_num4.png", "/u_num5.png"
    };
    /**
     * This stays null until it is loaded, so readers must check for null before drawing with it.
     */
    private static Image numberImage = null;
    private static int[] battleArea = null;
    /**
     * This holds seven entries, and a menu index must stay within 0..6.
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
    private static Character[] itemSlots = null;
    /**
     * This holds six entries, valid indices 0..5.
     */
    private static final String[] tabNames = new String[] {
            "\u5c5e\u6027",
            "\u88c5\u5907",
            "\u836f\u54c1",
            "\u79d8\u7c4d",
            "\u5176\u5b83",
            "\u961f\u5217"
    };
    public static int battleBg = 0;
    private static int bgColor = 0;
    private static boolean paused = false;
    private static int battleType = 0;
    private static boolean clipLeft = false;
    private static boolean shakeVertical = false;
    private static int animationPhase = 0;
    private static int animationStep = 0;
    /**
     * Kept as a short, so any value stored here must stay within -32768..32767.
     */
    private static short fontCache = 10;
    private static short experience = 0;
    private static short armor = 0;
    /**
     * This matches the 240-pixel screen width used by the full-width layout rows.
     */
    private static short particleRangeX = 240;
    /**
     * This matches the 320-pixel screen height used by the full-screen layout row.
     */
    private static short maxWidth = 320;
    /**
     * Each row holds four values that must fit in a byte, from -128 to 127.
     */
    private static final byte[][] bounds = new byte[][] {
        { 20, 10, 10, 10 },
        { 30, 20, 10, 10 },
        { 20, 30, 20, 10 },
        { 0, 30, 20, 10 },
    };
    private static int[] cachedValues = null;
    private static int cost = 20;
    private static int cellX = 0;
    private static int cellY = 0;
    private static int selectedTab = 0;
    /**
     * The starting value 6 is one past the last index of tabNames.
     */
    private static int activeTab = 6;
}
