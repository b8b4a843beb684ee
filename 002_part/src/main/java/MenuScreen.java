import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

   public static int title;
   public static int colorRed;
   public static int colorGreen;
   public static int colorWhite;
   public static int bgTile;
   public static int buttonImage;
   public static int iconImage;
   public static long elapsedTime;
   public static GameCanvas painter;
   public static final int screenWidth = Math.min(176, 240);
   public static final int panelX;
   private static Hashtable cache;
   private static final int[][] colorTable;
   private static final int[][] layoutTable;
   private static Sprite currentPanel;
   public static final byte[][] backColor;
   private static final String[] digitImagePaths;
   private static Sprite itemSlots;
   private static Sprite roleSprite;
   private static Sprite[] painter2;
   private static byte[] actions;
   private static Image backgroundImage;
   private static Image backgroundImage2;
   private static Image textColor;
   private static Image decorImage;
   private static Image[] frameImages;
   private static int[] cachedScrollIndex;
   private static final String[] menuLabels;
   private static Character[] characters;
   private static final String[] menuLabels3;
   private static int selectedIndex;
   private static int scrollOffset;
   private static Sprite activePanel;
   private static Character[] layout;
   private static Image breakX;
   private static Image breakY;
   public static int battleBg;
   private static int bgColor;
   private static String menuIds;
   private static boolean blackout;
   private static int selectedTab;
   private static boolean menuLabels2;
   private static boolean shakeVertical;
   private static int animationPhase;
   private static int animationStep;
   private static short paused;
   private static short clipLeft;
   private static short armor;
   private static short particleRangeX;
   private static short maxWidth;
   private static short[][] fontCache;
   private static final byte[][] experience;
   private static Image dialogDelay;
   private static int[] bounds;
   private static short[][] battleArea;
   private static int cost;
   private static int battleType;
   private static int cellX;
   private static int cellY;
   private static int activeTab;


   /**
    * Returns the pixel width of s with pad added after every visible character, 0 for null.
    */
   public static int measureText(Graphics g, String s, int pad) {
      if(s == null) {
         return 0;
      } else {
         int w = 0;
         int colorStart = 0;
         // Line height plus two pixels; measuring never uses it beyond passing it to parseMarkup.
         int h = g.getFont().getHeight() + 2;

         for(int i = 0; i < s.length(); ++i) {
            int cw = g.getFont().charWidth(s.charAt(i));
            // parseMarkup is always called with w == 0 here, so a '|' at this position overwrites
            // the static bgTile with cw - 1 while measuring.
            int colorLen = parseMarkup(s, 0, cw, h, i);
            // Markup characters add no width; the loop skips the rest of the markup so a colour
            // code's six hex digits are not measured as glyphs.
            if(colorLen != 0) {
               i += colorLen - 1;
            } else {
               w += cw + pad;
            }
         }

         return w;
      }
   }

   // '|' marks a break position, '#' is followed by a six-digit hex colour; returns the markup length
   private static int parseMarkup(String s, int w, int cw, int h, int i) {
      int colorLen = 0;
      char c = s.charAt(i);
      if(c == '|') {
         // Has side effects on static fields: w == 0 sets bgTile from the char width, otherwise
         // buttonImage from the height.
         if(w == 0) {
            bgTile = cw - 1;
         } else {
            buttonImage = h - 1;
         }

         colorLen = 1;
      } else if(c == 35) {
         // Needs six characters after '#'; a shorter tail throws StringIndexOutOfBoundsException
         // and non-hex digits throw NumberFormatException.
         colorGreen = Integer.parseInt(s.substring(i + 1, i + 7), 16);
         colorLen = 7;
      }

      return colorLen;
   }

   /**
    * Converts a string into glyph indices, one byte per character, in the same order.
    */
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
            // Digits '0'..'9' map to 1..10, leaving 0 for space; any other unlisted character
            // gives c - 47 truncated to a byte, which may be out of range for the glyph strip.
            b[i] = (byte)(c - 48 + 1);
         }
      }

      return b;
   }

   private static boolean getAchievements(boolean stage) {
      boolean quit = false;
      boolean finished = false;
      GameCanvas.resetKeys();

      while(!finished) {
         GameCanvas.updateKeyEdges();
         if(GameCanvas.isRightSoftHeld()) {
            finished = true;
            quit = false;
         }

         if(GameCanvas.isFireHeld()) {
            finished = true;
            quit = true;
         }

         GameCanvas.clearReleasedKeys();
         GameMain.limitFrameRate();
      }

      elapsedTime = System.currentTimeMillis();
      return quit;
   }

   private static void refreshScreen() {
      painter.repaint();
      GameMain.limitFrameRate();
   }

   public static void drawOutlinedText(Graphics g, String s, int x, int y, int c0, int c1, int a) {
      if(c0 != c1) {
         g.setColor(c0);
         GameMain.currentScene.drawAlignedString(g, s, x + 1, y + 1, a);
         GameMain.currentScene.drawAlignedString(g, s, x + 1, y, a);
         GameMain.currentScene.drawAlignedString(g, s, x, y + 1, a);
      }

      g.setColor(c1);
      GameMain.currentScene.drawAlignedString(g, s, x, y, a);
   }

   public static void drawOutlinedText2(Graphics g, String s, int x, int y, int c0, int c1, int a) {
      if(c0 != c1) {
         g.setColor(c0);
         GameMain.currentScene.drawAlignedString(g, s, x - 1, y - 1, a);
         GameMain.currentScene.drawAlignedString(g, s, x + 1, y - 1, a);
         GameMain.currentScene.drawAlignedString(g, s, x - 1, y + 1, a);
         GameMain.currentScene.drawAlignedString(g, s, x + 1, y + 1, a);
      }

      g.setColor(c1);
      GameMain.currentScene.drawAlignedString(g, s, x, y, a);
   }

   private static void drawItemTile(Graphics g, int i, String[] s, byte fo, int c0, int c1) {
      int xx = layoutTable[fo][0] + 3;
      int yy = layoutTable[fo][1] + 3;
      int w = layoutTable[fo][2] - 6;
      int h = layoutTable[fo][3] - 6;
      drawItemCell(g, i, s, xx, yy, w, h, c0, c1);
   }

   // Cycles through the strings, each shown for 22 ticks, scrolling up to the next one in the last ticks
   private static void drawItemCell(Graphics g, int i, String[] s, int x, int y, int w, int h, int c0, int c1) {
      if(s == null) {
         return;
      }

      int nextY = 24;
      int n = 10;
      int sp = 12;
      int ny = y + h / 2;
      int nn = s.length;
      // One full cycle lasts 22 ticks per string; e.g. with 3 strings and i = 50, ii = 50 % 66 =
      // 50, the shown string is 50 / 22 = 2 and the tick within it is 50 % 22 = 6.
      int ii = i % (11 * (nn << 1));
      i = ii / (11 << 1);
      ii %= 11 << 1;
      g.setColor(c1);
      // The clip keeps the scrolling lines inside the cell; restoreClip below must pair with this
      // call.
      GameCanvas.saveAndSetClip(g, x, y, w, h);
      // During ticks 11..21 the text moves up 2 px per tick and the next string, 24 px below,
      // scrolls in; a single string never scrolls.
      if(ii > 10 && nn > 1) {
         ny -= (ii - 10) * 2;
         // Wraps to the first string after the last.
         int i0 = i + 1 < s.length?i + 1:0;
         drawOutlinedText(g, s[i0], x + w / 2, ny + 24, c0, c1, 3);
      }

      drawOutlinedText(g, s[i], x + w / 2, ny, c0, c1, 3);
      GameCanvas.restoreClip(g);
   }

   private static void drawItemList(Graphics g, String[] s, int index, int start, int x, int y, int spr, int n, int c00, int c01, int c10, int c11, int a) {
      // Caps the last drawn entry at s.length - 1, so an empty array draws nothing.
      int maxIndex = Math.min(start + n, s.length - 1);

      for(int i = 0; i < n; ++i) {
         if(start + i > maxIndex) {
            break;
         }

         // The entry equal to index uses the highlight colours c00/c01, others c10/c11.
         if(index == start + i) {
            drawOutlinedText(g, s[index], x, y + i * spr, c00, c01, a);
         } else {
            drawOutlinedText(g, s[start + i], x, y + i * spr, c10, c11, a);
         }
      }

   }

   public static int blendColor(int start, int n, int c0, int c1) {
      int color = 0;
      int r0 = c0 >> 16 & 255;
      int g0 = c0 >> 8 & 255;
      int b0 = c0 & 255;
      int r1 = c1 >> 16 & 255;
      int g1 = c1 >> 8 & 255;
      int b1 = c1 & 255;
      // Linear interpolation per channel; start / n of 0 gives c0 and start == n gives c1. n must
      // not be 0. E.g. red 0 to 200 with start 1, n 4 gives 50.
      int r = r0 + (r1 - r0) * start / n;
      int g = g0 + (g1 - g0) * start / n;
      int b = b0 + (b1 - b0) * start / n;
      color += r << 16;
      color += g << 8;
      color += b;
      return color;
   }

   public static int[] blendRamp(int n, int c0, int c1) {
      int[] clrs = new int[n];

      // The ramp never reaches c1 exactly; the last entry is at (n-1)/n.
      for(int i = 0; i < n; ++i) {
         clrs[i] = blendColor(i, n, c0, c1);
      }

      return clrs;
   }

   /**
    * Ramps are kept in the static cache for reuse and never evicted; callers must not modify the
    * returned array.
    */
   private static int[] cachedBlendRamp(int n, int c0, int c1) {
      // Keys join the numbers without separators, so different triples can produce the same key
      // and share a cached ramp.
      String key = c0 + "" + c1 + n;
      if(cache.containsKey(key)) {
         return (int[])((int[])cache.get(key));
      } else {
         int[] a = blendRamp(n, c0, c1);
         cache.put(key, a);
         return a;
      }
   }

   private static void drawFrame(Graphics g, byte ord) {
      int x = layoutTable[ord][0];
      int y = layoutTable[ord][1];
      int w = layoutTable[ord][2];
      int h = layoutTable[ord][3];
      int c0 = layoutTable[ord][4];
      int c1 = layoutTable[ord][5];
      boolean v = layoutTable[ord][6] != 0;
      byte or0 = (byte)layoutTable[ord][7];
      byte or1 = (byte)layoutTable[ord][8];
      byte or2 = (byte)layoutTable[ord][9];
      // The fill is inset by the number of border layers so the gradient does not overdraw them.
      int nlyr = colorTable[or0].length;
      // -1 in both colour columns leaves the interior unfilled.
      if(c0 != -1 || c1 != -1) {
         drawGradientRect(g, x + nlyr, y + nlyr, w - nlyr * 2, h - nlyr * 2, v, c0, c1);
      }

      drawCornerFrame(g, x, y, w, h, or0, or1, or2);
   }

   private static void drawLayeredBorder(Graphics g, int x, int y, int w, int h, int[] a, boolean flag) {
      // Draws from the innermost layer outwards; entries equal to 1 are skipped.
      for(int i = a.length - 1; i >= 0; --i) {
         if(a[i] != 1) {
            g.setColor(a[i]);
            drawBevelRect(g, x + i, y + i, w - i * 2, h - i * 2, a[i]);
         }
      }

      // The fill uses the innermost layer colour and needs a non-empty array.
      if(flag) {
         g.setColor(a[a.length - 1]);
         g.fillRect(x + a.length, y + a.length, w - a.length * 2, h - a.length * 2);
      }

   }

   /**
    * Outline with cut corners: edges stop one pixel short and four single-pixel dots fill the
    * inner corners.
    */
   private static void drawBevelRect(Graphics g, int x, int y, int w, int h, int c) {
      g.setColor(c);
      int x1 = w - 1;
      int y1 = h - 1;
      g.drawLine(x + 1, y, x + x1 - 1, y);
      g.drawLine(x + x1, y + 1, x + x1, y + y1 - 1);
      g.drawLine(x + x1 - 1, y + y1, x + 1, y + y1);
      g.drawLine(x, y + y1 - 1, x, y + 1);
      g.drawLine(x + 1, y + 1, x + 1, y + 1);
      g.drawLine(x + w - 2, y + 1, x + w - 2, y + 1);
      g.drawLine(x + 1, y + h - 2, x + 1, y + h - 2);
      g.drawLine(x + w - 2, y + h - 2, x + w - 2, y + h - 2);
   }

   private static void drawTabBar(Graphics g, String[] s, int n, byte ord) {
      int avgWidth = 4;
      int w = 42;
      int h = 30;
      // Tabs start 14 px in from the panel and sit above it, overlapping it by avgWidth.
      int xx = layoutTable[ord][0] + 14;
      int yy = layoutTable[ord][1] - h + avgWidth;

      for(int i = 0; i < s.length; ++i) {
         if(i == n) {
            // Adjacent tabs overlap by one pixel (i * w - i); the selected tab is full height, the
            // others are avgWidth shorter.
            drawLayeredBorder(g, xx + i * w - i, yy, w, h, colorTable[2], true);
            drawOutlinedText(g, s[i], xx + i * w - i + 21, yy + 15, 8675883, 16704676, 3);
         } else {
            drawLayeredBorder(g, xx + i * w - i, yy + avgWidth, w, h - avgWidth, colorTable[3], true);
            drawOutlinedText(g, s[i], xx + i * w - i + 21, yy + 15 + (avgWidth >> 1), 16686112, 16686112, 3);
         }
      }

      drawFrame(g, ord);
      g.setColor(628154);
      // Drawn after the frame to cover the frame edge under the selected tab so it joins the
      // panel.
      g.fillRect(xx + n * w + 3 - n, yy + h - avgWidth, w - 6, avgWidth);
   }

   /**
    * or0 picks the border layers; or1 and or2, when non-zero, pick corner images for the top and
    * bottom, mirrored on the right side.
    */
   private static void drawCornerFrame(Graphics g, int x, int y, int w, int h, byte or0, byte or1, byte or2) {
      drawLayeredBorder(g, x, y, w, h, colorTable[or0], false);
      if(or1 != 0) {
         Image cn = GameMain.loadBattleImage("/u_c" + or1 + ".png");
         int cwid = cn.getWidth();
         int chgt = cn.getHeight();
         g.drawImage(cn, x, y, 0);
         painter.drawImageClipped(cn, 0, 0, cwid, chgt, GameCanvas.flagsToBits(true, false), x + w - cwid, y, 0);
      }

      if(or2 != 0) {
         Image corner = GameMain.loadBattleImage("/u_c" + or2 + ".png");
         int cornerWidth = corner.getWidth();
         int cornerHeight = corner.getHeight();
         painter.drawImageClipped(corner, 0, 0, cornerWidth, cornerHeight, GameCanvas.flagsToBits(false, true), x, y + h - cornerHeight, 0);
         painter.drawImageClipped(corner, 0, 0, cornerWidth, cornerHeight, GameCanvas.flagsToBits(true, true), x + w - cornerWidth, y + h - cornerHeight, 0);
      }

   }

   private static void drawGradientRect(Graphics g, int x, int y, int w, int h, boolean v, int c0, int c1) {
      // Equal colours skip the ramp and fill once.
      if(c0 == c1) {
         g.setColor(c0);
         g.fillRect(x, y, w, h);
      } else {
         // Ramp length matches the gradient axis so each line has its own colour.
         int n = v?h:w;
         int[] a = cachedBlendRamp(n, c0, c1);
         if(v) {
            for(int i = 0; i < h; ++i) {
               g.setColor(a[i]);
               g.drawLine(x, y + i, x + w - 1, y + i);
            }
         } else {
            for(int i = 0; i < w; ++i) {
               g.setColor(a[i]);
               g.drawLine(x + i, y, x + i, y + h - 1);
            }
         }

      }
   }

   private static void drawTiledImage(Graphics g, Image src, int sx, int sy, int sw, int sh, int anchor, byte t, int x, int y, int w, int h) {
      switch(t) {
      case 1:
         // Whole tiles first, then one tile aligned to the far end to cover any remainder, which
         // may overlap the previous tile.
         for(int i = 0; i < w / sw; ++i) {
            painter.drawImageClipped(src, sx, sy, sw, sh, anchor, x + sw * i, y, 0);
         }

         painter.drawImageClipped(src, sx, sy, sw, sh, anchor, x + w - sw, y, 0);
         break;
      case 2:
         for(int i = 0; i < h / sh; ++i) {
            painter.drawImageClipped(src, sx, sy, sw, sh, anchor, x, y + sh * i, 0);
         }

         painter.drawImageClipped(src, sx, sy, sw, sh, anchor, x, y + h - sh, 0);
         break;
      case 3:
         // diagonal run from the top right towards the bottom left
         int step = 13;

         // Draws w / 13 - 1 steps, 13 px apart on both axes.
         for(int i = 0; i < w / step - 1; ++i) {
            painter.drawImageClipped(src, sx, sy, sw, sh, anchor, x + (w - sw - step * i), y + step * i, 0);
         }
      }

   }

   static {
      title = 15654848;
      colorRed = 16711680;
      colorGreen = 1100972;
      colorWhite = 16777215;
      bgTile = 0;
      buttonImage = 0;
      iconImage = 10000;
      elapsedTime = 0L;
      painter = GameMain.currentScene;
      // Centres the panel width in a 240 px wide layout.
      panelX = (240 - screenWidth) / 2;
      cache = new Hashtable();
      colorTable = new int[][]{new int[0], {12876, 3080161, 12876}, {2759708, 3080161, 12876, 628154}, {2759708, 3080161, 12876, 12372}, {0}, {15944960}, {2759708, 3080161, 12876, 12372}, {12876, 3080161, 12876, 11914447}, {12876, 3080161, 610917}};
      // Each row is x, y, w, h, two gradient colours, vertical flag, border layer index, top
      // corner image, bottom corner image.
      layoutTable = new int[][]{{panelX, 50, screenWidth, 220, 628154, 615290, 1, 1, 0, 0}, {panelX + (screenWidth - 80) / 2, 52, 80, 28, 616577, 616577, 1, 1, 1, 0}, {panelX + 5, 80, screenWidth - 10, 140, 628154, 615290, 1, 1, 2, 2}, {panelX + 8, 220, screenWidth - 16, 30, 628154, 615290, 1, 1, 1, 1}, {panelX, 50, screenWidth, 220, 615290, 615290, 1, 1, 2, 0}, {panelX + 10, 81, screenWidth - 20, 130, 628154, 615290, 1, 1, 1, 0}, {panelX, 90, screenWidth, 180, 615290, 615290, 1, 1, 0, 0}, {panelX, 50, screenWidth, 40, 615290, 615290, 1, 1, 2, 2}, {panelX + 20, 75, screenWidth - 40, 142, 628154, 615290, 1, 1, 2, 1}, {panelX + 20, 66, screenWidth - 40, 28, 628154, 615290, 0, 1, 0, 0}, {panelX, 50, screenWidth, 25, 616577, 616577, 1, 1, 3, 2}, {panelX, 76, screenWidth, 130, 628154, 615290, 1, 1, 2, 2}, {panelX, 218, screenWidth, 34, 616577, 616577, 1, 1, 0, 0}, {0, 267, 240, 53, 12372, 12372, 0, 1, 0, 0}, {0, 238, 100, 29, 628154, 615290, 0, 1, 1, 1}, {0, 0, 240, 320, 628154, 615290, 0, 1, 2, 0}, {panelX + 5, 80, screenWidth - 10, 140, 628154, 615290, 1, 1, 2, 0}, {0, 0, 240, 320 == 320?32:28, 615290, 615290, 1, 1, 3, 0}, {0, 266, 240, 54, 628154, 615290, 0, 1, 2, 1}, {panelX + 5, 87, screenWidth - 10, 100, 628154, 615290, 1, 1, 2, 0}, {panelX, 80, screenWidth, 140, 628154, 615290, 1, 1, 0, 0}, {panelX + 1, 220, screenWidth - 2, 30, 628154, 615290, 1, 1, 1, 1}, {panelX, 76, screenWidth, 80, 628154, 628154, 1, 1, 0, 0}, {panelX, 226, screenWidth, 24, 628154, 615290, 1, 1, 0, 0}, {panelX, 77, screenWidth, 160, 628154, 615290, 1, 1, 2, 2}, {panelX, 60, screenWidth, 120, 628154, 615290, 1, 1, 2, 2}, {panelX + 5, 70, screenWidth - 10, 110, 628154, 615290, 1, 1, 2, 2}};
      backColor = new byte[][]{{7, 9}, {7, 10}, {6, 7}, {12, 16}, {13, 19}};
      digitImagePaths = new String[]{"/u_num1.png", "/u_num2.png", "/u_num3.png", "/u_num4.png", "/u_num5.png"};
      backgroundImage = null;
      cachedScrollIndex = null;
      menuLabels = new String[]{"即时存档", "读取进度", "多倍经验", "购买金钱", "打折卡片", "音乐开关", "退出游戏"};
      characters = null;
      menuLabels3 = new String[]{"属性", "装备", "药品", "秘籍", "其它", "队列"};
      battleBg = 0;
      bgColor = 0;
      blackout = false;
      selectedTab = 0;
      menuLabels2 = false;
      shakeVertical = false;
      animationPhase = 0;
      animationStep = 0;
      paused = 10;
      clipLeft = 0;
      armor = 0;
      particleRangeX = 240;
      maxWidth = 320;
      experience = new byte[][]{{20, 10, 10, 10}, {30, 20, 10, 10}, {20, 30, 20, 10}, {0, 30, 20, 10}};
      bounds = null;
      cost = 20;
      battleType = 0;
      cellX = 0;
      cellY = 0;
      activeTab = 6;
   }
}
