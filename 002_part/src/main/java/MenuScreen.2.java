import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    public static int title = 0xEEDFC0;
    public static int colorRed = 0xFF0000;
    public static int iconImage = 10000;

    public static GameCanvas gc = GameMain.currentScene;
    /**
     * The menu is 176 pixels wide on a 240-pixel-wide screen, so MENU_X centres it at (240 - 176)
     * / 2 = 32.
     */
    public static final int MENU_WIDTH = Math.min(176, 240);
    public static final int MENU_X = (240 - MENU_WIDTH) / 2;

    private static final int[][] colorTable = {
        {},
        {12876, 3080161, 12876},
        {2759708, 3080161, 12876, 628154},
        {2759708, 3080161, 12876, 12372},
        {0},
        {15944960},
        {2759708, 3080161, 12876, 12372},
        {12876, 3080161, 12876, 11914447},
        {12876, 3080161, 610917}
    };
    private static final int[][] layoutTable;
    private static Sprite currentPanel;
    public static final byte[][] backColor;
    private static final String[] digitImagePaths;
    private static Sprite itemSlots;
    private static Sprite roleSprite;
    private static final String[] menuLabels;
    private static int selectedIndex;
    private static int animationPhase;
    private static int cellY;

    private static void drawBorder(
    Graphics g,
     boolean fill) {
        // The panel background is filled first so that the corner images and frame are drawn over
        // it.
        g.setColor(0x1A3C44);
        g.fillRect(MENU_X, 50, MENU_WIDTH, 220);

        Image img = GameMain.loadBattleImage("/u_0.png");

        int cornerW, cornerH;
        cornerW = img.getWidth();
        cornerH = img.getHeight();

        // top-left
        gc.drawImageClipped(img, 0, 0, cornerW, cornerH - 12, GameCanvas.flagsToBits(false, true), MENU_X, 50, 0);
        // bottom-left
        gc.drawImageClipped(img, 0, 0, cornerW, cornerH - 6, GameCanvas.flagsToBits(false, false), MENU_X, 270 - cornerH + 6, 0);
        // top-right
        gc.drawImageClipped(img, 0, 0, MENU_WIDTH - cornerW, cornerH - 12, GameCanvas.flagsToBits(false, true), MENU_X + cornerW, 50, 0);
        // bottom-right
        gc.drawImageClipped(img, 0, 0, MENU_WIDTH - cornerW, cornerH - 6, GameCanvas.flagsToBits(false, false), MENU_X + cornerW, 270 - cornerH + 6, 0);

        // 外边框
        drawPanelFrame(g, MENU_X, 50, MENU_WIDTH, 220, (byte) 1, (byte) 1, (byte) 1);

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
        Image img = GameMain.loadBattleImage("/u_reel.png");
        int vw = 21;
        int hw = 21;
        // Style 3 is a tiled texture, so the solid inner fill is skipped. The fill leaves a
        // 21-pixel border band for the edge tiles.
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
          // Corners are drawn after the edges so that they cover the ends of the tiled strips.
          gc.drawImageClipped(img, 0, 0, vw, hw, GameCanvas.flagsToBits(false, false), x, y, 0);
          gc.drawImageClipped(img, 0, 0, vw, hw, GameCanvas.flagsToBits(true, false), x+w-vw, y, 0);
          gc.drawImageClipped(img, 0, 0, vw, hw, GameCanvas.flagsToBits(false, true), x, y+h-hw, 0);
          gc.drawImageClipped(img, 0, 0, vw, hw, GameCanvas.flagsToBits(true, true), x+w-vw, y+h-hw, 0);
                break;
            case 2:
          drawTiledImage(g, img, vw*3, 0, vw, hw, GameCanvas.flagsToBits(false, false), (byte) 1, x+vw, y, w-2*vw, 0);
          drawTiledImage(g, img, vw*3, 0, vw, hw, GameCanvas.flagsToBits(false, true), (byte) 1, x+vw, y+h-hw, w-2*vw, 0);
          drawTiledImage(g, img, vw*2, 0, vw, hw, GameCanvas.flagsToBits(true, false), (byte) 2, x, y+hw, 0, h-2*hw);
          drawTiledImage(g, img, vw*2, 0, vw, hw, GameCanvas.flagsToBits(false, false), (byte) 2, x+w-vw, y+hw, 0, h-2*hw);
          gc.drawImageClipped(img, vw, 0, vw, hw, GameCanvas.flagsToBits(true, false), x, y, 0);
          gc.drawImageClipped(img, vw, 0, vw, hw, GameCanvas.flagsToBits(false, false), x+w-vw, y, 0);
          gc.drawImageClipped(img, vw, 0, vw, hw, GameCanvas.flagsToBits(true, true), x, y+h-hw, 0);
          gc.drawImageClipped(img, vw, 0, vw, hw, GameCanvas.flagsToBits(false, true), x+w-vw, y+h-hw, 0);
                break;
            case 3:
                int gm = 13; // 内容边距
                int d = 28;
                int c = 28;
                // The texture is tiled inside a 13-pixel margin. Only the top-right and
                // bottom-left corners are overlaid.
                drawTiledImage(g, img, vw+(d), hw, d, c, GameCanvas.flagsToBits(false, false), (byte) 3, x+gm, y+gm, w-2*gm, h-2*gm);
                // 右上角与左下角
                gc.drawImageClipped(img, vw, hw, d, c, GameCanvas.flagsToBits(true, true), x+w-d, y, 0);
                gc.drawImageClipped(img, vw, hw, d, c, GameCanvas.flagsToBits(false, false), x, y+h-c + 1, 0);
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
        Image grade = GameMain.loadBattleImage("/u_gameball.png");
        int count = menuLabels.length;
        int startAngle = 36;
        // The star sprite is created on first use and reused on later calls.
        if (currentPanel== null) {
            currentPanel = new Sprite("a_stars", 0, true);
        }
        int centerX = layoutTable[type][0] + layoutTable[type][2]/2;
        int centerY = layoutTable[type][1] + layoutTable[type][3]/2;
        int radius = grade.getWidth();
        // menuLabels must not be empty, because count is a divisor here. The balls are spread over
        // 72 steps in whole-number steps. For example, 5 labels give a step of 14.
        int angleStep = 72 / count;

        for (int i = 0; i < count; i++) {
            // The lookup value is multiplied by the radius before dividing by 256, so integer
            // truncation only happens once.
            int px = centerX + (GameHelper.lookupSin(angleStep * i + startAngle) * width) / 256;
            int py = centerY + (GameHelper.cosLookup(angleStep * i + startAngle) * width) / 256;

            gc.drawImageClipped(grade, 0, i * radius, radius, radius, GameCanvas.flagsToBits(false, false), px - radius / 2, py - radius / 2, 0);
        }

        // angle chooses which ball the star animation sits on, using the same formula as the loop.
        int iconX = centerX + (GameHelper.lookupSin(angleStep * angle + startAngle) * width) / 256;
        int iconY = centerY + (GameHelper.cosLookup(angleStep * angle + startAngle) * width) / 256;
        currentPanel.reset(0, false, false, true, false, iconX, iconY);
        currentPanel.drawAt(g, 0, 0);
        currentPanel.scanTerrain();
    }

    /**
     * 在布局区域内绘制底部两个按钮图块；只有 15 号布局单独使用，其余一律按 0 号布局绘制。
     */
    private static void drawFrameColor(Graphics g, byte fx, byte fy, byte col) {
        // Only layout 15 has its own button area. Every other caller gets layout 0.
        if (fx != 15)
            fx = 0;

        drawFrameCorners(g, layoutTable[fx][0], layoutTable[fx][1], layoutTable[fx][2], layoutTable[fx][3], fy, col);
    }


    /**
     * 向内收缩 2 像素后设置按钮布局，并在左下、右下角绘制 u_root.png 中第 top、bot 号图块（4 表示不绘制）。
     */
    public static void drawFrameCorners(Graphics g, int x, int y, int w, int h, byte top, byte bot) {
        // The 2-pixel inset is applied before setButtonLayout, so the registered button area
        // matches the drawn tiles.
        int r = 2;
        x += r;
        w -= 2*r;
        y += r;
        h -= 2*r;

        Image cornerImg = GameMain.loadBattleImage("/u_root.png");
        int cx = 0, cy, cornerW, cornerH;
        cornerW = cornerImg.getWidth();
        // u_root.png holds 5 tiles of equal height stacked vertically. top and bot are tile
        // indices, and index 4 means the tile is skipped.
        cornerH = (cornerImg.getHeight() / 5);
        gc.setButtonLayout(x, y, w, h, cornerW, cornerH);
        // 左下角
        if (top != 4) {
            gc.drawImageClipped(cornerImg, cx, cornerH * top, cornerW, cornerH, 0, x, y + h - cornerH, 0);
        }
        // 右下角
        if (bot != 4) {
            gc.drawImageClipped(cornerImg, cx, cornerH * bot, cornerW, cornerH, 0, x + w - cornerW, y + h - cornerH, 0);
        }
    }


	// 按 arrowType 的位（2 上、4 下、8 左、16 右）绘制箭头；direction > 0 时箭头随之往复收缩
	private static void drawArrows(
			Graphics g, int realX, int realY, int realWidth, int realHeight, byte arrowType, int direction) {
		if(0<direction) {
			// This makes the inset pulse 0,1,2,2,1,0 as direction counts up. For example,
			// direction 4 gives 4 % 6 = 4, which folds to 5 - 4 = 1.
			int offset = direction % 6;
			if(offset >= 3)
				offset = 5 - offset;
			// The box shrinks by offset on every side, so the arrows move inward together and stay
			// centred.
			realX+=offset;
			realWidth-=offset*2;
			realY+=offset;
			realHeight-=offset*2;
		}
		// Type 1 has no arrow bits set, so it returns here, after the inset has been computed but
		// before the image is loaded.
		if(arrowType==1) return;
		Image img = GameMain.loadBattleImage("/u_arrow.png");
		final int imgWidth =  11, imgHeight = 11,realSX = 8, realX_R = 2, realY_D = 2;
		if ((arrowType & 2) != 0) {
			// A zero height means the caller gave a single point. The up and down arrows are then
			// placed beside that point instead of at the top and bottom edges of a box.
			if(realHeight==0)
				gc.drawImageClipped(img, realSX, 0, imgWidth, imgHeight, GameCanvas.flagsToBits(
			false, false), realX, realY-realY_D, 0);
			else gc.drawImageClipped(img, realSX, 0, imgWidth, imgHeight, GameCanvas.flagsToBits(false, false),
			realX + (realWidth - 9)/2, realY, 0);
		}
		if ((arrowType & 4) != 0) {
			if(realHeight==0)
				gc.drawImageClipped(img, realSX, 0, imgWidth, imgHeight, GameCanvas.flagsToBits(
			false, true), realX+realWidth, realY+realY_D, 0);
			else gc.drawImageClipped(img, realSX, 0, imgWidth, imgHeight, GameCanvas.flagsToBits(false, true),
			realX + (realWidth - 9) /2, realY+realHeight-imgHeight, 0);
		}
		if ((arrowType & 8) != 0) {
			gc.drawImageClipped(img, 0, 0, imgHeight-3, imgWidth, GameCanvas.flagsToBits(true, false), realX,
					realY + (realHeight - imgWidth) /2, 0);
		}
		if ((arrowType & 16) != 0) {
			gc.drawImageClipped(img, 0, 0, imgHeight-3, imgWidth, GameCanvas.flagsToBits(false, false), realX +
			realWidth - (imgHeight - 3) - realX_R, realY + (realHeight
			- imgWidth) / 2, 0);
		}

	}


	/**
     * 在背景框内居中绘制可选的图标和文字，文字逐字绘制并交给 parseMarkup 处理控制标记。
     */
    public static void drawImageText(Graphics g, Image icon, String text, int x, int y, int w, int h, boolean highlighted) {
        final int iconTextSpacing = 2;
        drawLayeredBorder(g, x, y, w, h, colorTable[6], true);

        int ICON_W = 0;
        int ICON_H = 0;
        if (icon != null) {
            ICON_W = icon.getWidth() + iconTextSpacing;
            ICON_H = icon.getHeight();
        }
        // The content width is the icon width plus spacing plus the text width, and it is centred
        // within w.
        int contentW = ICON_W +  measureText(g, text, 1);
        int drawX = 0;
        int textHeight = 20;
         drawX = x + (w-contentW) / 2;
         int iconOffsetX = y + (h-ICON_H) / 2;
         int textYOffset = y + (h-textHeight) / 2 +1;
         int textX = 0;

        // 绘制图标（先绘制）
        if (icon != null) {
            g.drawImage(icon, drawX, iconOffsetX, 0);
            textX = drawX + 2;
        } else {
            textX = drawX;
        }

        // The background and icon are still drawn when text is null.
        if (text == null) return;
         int markupLen ;
         for(int i = 0; i< text.length(); i++ )
         {
             int charWidth = g.getFont().charWidth(text.charAt(i));
             // parseMarkup returns how many characters a control sequence used. Those characters
             // are skipped and not drawn, and 0 means a plain character.
             markupLen = parseMarkup(text, 0, charWidth, textHeight, i);
             if(markupLen != 0){
                 i+=markupLen-1;
             }
             else {
                g.setColor(0xF7C957);
                g.drawChar(text.charAt(i), textX, textYOffset, 0);
                // Each character advances by its own width plus a 1-pixel gap.
                textX += charWidth + 1;
             }

         }
    }


    /**
     * 用 startX 号位图数字绘制 digits，数字间距为 startY；align 为 1 时右对齐于 offsetX，为 2 时居中。
     */
    public static void drawDigitString(Graphics g, int startX, int startY, byte[] digits, int offsetX, int offsetY, int align) {
        // Null or empty input draws nothing and loads no image.
        if(digits == null || digits.length == 0) return;
        byte w = backColor[startX][0];
        byte h = backColor[startX][1];
        switch(align)
        {
            case 1:
                // For right alignment, the run's width is subtracted: n digits plus n - 1 gaps.
                // For example, 3 digits of width 8 with a gap of 1 give (8 + 1) * 3 - 1 = 26.
                offsetX-=(w+startY)*digits.length - startY;
                break;
            case 2:
                // For centring, half of that same width is subtracted.
                offsetX-=((w+startY)*digits.length - startY)/2;
                break;
            default:
        }
        Image digit = GameMain.loadBattleImage(digitImagePaths[startX]);
        for(int index = 0; index< digits.length; index++) {
            // Each digit value picks a w-wide cell from a horizontal strip, so values must fall
            // within the strip's cell count.
            gc.drawImageClipped(digit, digits[index] * w,0, w, h, 0, offsetX+index*w + startY*index, offsetY, 0);
        }
    }


    /**
     * 在裁剪区域 (x,y,w,h) 内绘制按 offset 循环滚动的居中文本列表，只绘制可见的行。
     */
    private static void drawScrollList(Graphics g, int offset, String[] list, int x, int y, int w, int h, int main, int active) {
        int lineH = GameCanvas.textHeight + 5;
        if (list == null) return;
        // The offset wraps over the list height plus the window height, then h is subtracted. The
        // list therefore starts below the window and scrolls fully out before it repeats. For
        // example, 3 lines of 20 pixels with h = 60 give a period of 120, and offset 0 becomes
        // -60, so the first line sits just under the visible area.
        offset = offset%((list.length * lineH + h) /1)*1- h ;
        GameCanvas.saveAndSetClip(g, x, y, w, h);
        for (int i = 0; i < list.length; i++) {
            // A line is drawn while its position is within half a line of the window. Partly
            // visible lines are clipped, not dropped.
            if(i*lineH-offset > -lineH/2 && i*lineH-offset < h + lineH/2)
                drawOutlinedText2(g, list[i], x + w/2, y - offset + i * lineH, main, active, 3);
        }
        GameCanvas.restoreClip(g);
    }


    // 返回物品在 u_icons.png 中的图标序号，-1 表示没有图标
    private static byte iconFor(int type, UnitInfo u) {
        // Any type or kind not listed keeps -1, so drawIcon draws nothing.
        byte ui = -1;

        switch(type)
		{
            case 0:
				switch(u.equipA) {
                    case 0:
                        ui=0;
                        // Width 43 keeps icon 0. Widths 6–11 and 44 map to icon 1, and 12–17 and
                        // 45 map to icon 2. Other widths above 5 stay at 0.
                        if(u.width>5&&u.width!=43) {
                            if((u.width>=6&&u.width<=11) || u.width == 44) {
                                ui=1;
                            } else{
                                if((u.width>=12&&u.width<=17) || u.width == 45)
                                    ui=2;
                            }
                        } else ui=0;
                        break;
                    case 1:
                        ui=3;
                        break;
                    case 2:
                        ui=4;
                        break;
                    case 3:
                        ui=5;
                        break;
                    default:
				}
				break;
            case 1:
                    if(u.kind==1)
                        ui=(byte)7;
                    else if(u.kind==3)
                        ui=(byte)11;
					else ui=6;
				break;
            case 2:
                if(u.kind==0)
                    ui=8;
                else if(u.kind==1)
                    ui=9;
                else if(u.kind==2)
                    ui=10;
                else ui=8;

				break;
            default:
		}
        return ui;

    }
    private static void drawIcon(byte type, int x, int y) {
        // A negative index means there is no icon.
        if(type<0) return;
        int w = 16, border = 2;
        // The icons are 16-pixel cells in one row, drawn inset by a 2-pixel border.
        int ix=type*w, py=0, pw=16, ph=16, pbd = border;
        Image img = GameMain.loadBattleImage("/u_icons.png");
        gc.drawImageClipped(img, ix, py, pw, ph, 0, x+pbd, y+pbd, 0);

    }

    /**
     * 绘制加载画面：percent 为 0..100，角色随进度从左向右移动，并显示当前提示文字。
     */
    public static void drawLoadingScreen(int percent) {
        Graphics g = GameMain.graphics;
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        final int posx = 240/2, posy = 320/2;
        int w = 40;
        // The loading sprites are created and positioned once, then reused on each frame.
        if (itemSlots== null) {
            itemSlots = new Sprite("/a_loading", 0, true);
            itemSlots.reset(0, false, false, true, false, 180, 310);
        }
        itemSlots.draw(g);
        if (roleSprite== null) {
            roleSprite = new Sprite("/a_role01", 0, true);
            roleSprite.reset(11, false, false, true, false, w, 300);
        }
        // The character moves from x = 40 at 0% to x = 40 + 160 = 200 at 100%.
        roleSprite.posX = w+w*4*percent/100;
        roleSprite.draw(g);
        String s1 = GameMain.shopTexts[GameMain.selectedIndex];
        drawOutlinedText2(g, s1, posx, posy, 0x3054, 0x10CCAC, 3);

        gc.present();
        // Each loading frame is presented and then held for 50 ms.
        GameMain.sleepUntil(50L);
    }

    // 绘制按 '|' 分行的提示框，negative 决定文字位置和按钮样式，然后返回 getAchievements(true) 的结果
    public static boolean showConfirm(Graphics g, String text, boolean negative) {
        drawPanel(g, (byte)15);
        // Text is split on '|' into lines that are at most 215 pixels wide.
        String[] desc = GameHelper.splitText(text, '|', 215);
            int c = 0xFFD400;
        if (negative) {
            drawItemList(g, desc, -1, 0, 120, 20, 20, 14, c, c, c, c, 3);
            drawFrameColor(g, (byte)15, (byte)3, (byte)1);
        }
        else {
            drawItemList(g, desc, -1, 0, 13, 20, 20, 14, c, c, c, c, 6);
            drawFrameColor(g, (byte)15, (byte)0, (byte)1);
        }
        gc.present();

        return getAchievements(true);
    }

    /**
     * 买卖对话框：上下键调整数量，确认键成交，右软键取消。
     * type 为 0、1 时出售，其余为购买（4 为收藏）；成交返回 true。
     */
    private static boolean runTradeDialog( Graphics g, int type, UnitInfo it) {
        Bag o = GameMain.ownTeam;
        final int lnH = 26;
        int[] c = colorTable[1];

		final int COLOR_BORDER = 0x6E3300;
		final int COLOR_LIGHT = 0xF6C856;

		boolean doItem = (type == 0 || type == 1);
		int stockType = 1;
		// Types 0, 2 and 4 use stock type 0. This choice also decides whether
		// transferStack/depositItem or transferItem/transferUnit runs on confirm.
		if (type == 2 || type == 0 || type == 4) {
			stockType = 0;
		}
		// Selling pays the item's attack value. Buying costs hp divided by difficultyLevel, using
		// integer division, so difficultyLevel must be non-zero. For example, hp 100 at level 3
		// costs 33.
		final int price = (doItem) ? (int) it.attack:it.hp/GameMain.difficultyLevel;

		int count = o.availableCount(it.width, stockType, doItem);
        // Only buying is refused when nothing more can be held. When selling, count is whatever is
        // available to sell.
        if(!doItem) {
            if (count <= 0) {
                showMessage(g, "已经达到最大数量", 10, 2);
                return false;
            }
        }
		String cmd = ((doItem) ? "出售" : ((type==4)?"收藏":"购买"))+it.name;

        int num = 1;

		int oldGold = o.gold();

        byte[] bPrice = encodeGlyphs(String.valueOf(price));
        byte[] bNum = encodeGlyphs(num + "/" + count);
        byte[] bTotal = encodeGlyphs(String.valueOf(price*num));
        byte[] bGold = encodeGlyphs(String.valueOf(oldGold));
        boolean ret = false;
        boolean done = false;
        // Each pass reads keys, applies at most one action, and then redraws, so the screen always
        // shows the latest quantity.
        while(!done) {
            GameCanvas.updateKeyEdges();
            if(GameCanvas.isKeyRepeated(1)) {
                // num is kept within 1..count. The glyph arrays are rebuilt only when num changes.
                if(num>1) {
                    num--;
                    bNum = encodeGlyphs(""+num+'/'+count);
                    bTotal = encodeGlyphs(""+price*num);
                }
            } else if(GameCanvas.isKeyRepeated(16)){
                if(num<count) {
                    num++;
                    bNum = encodeGlyphs(""+num+'/'+count);
                    bTotal = encodeGlyphs(""+price*num);
                }
            } else if(gc.isFireHeld()) {
					if (doItem) {
						o.addGold(price*num);
						if(stockType == 0){
							o.transferStack(it.width, num);
						} else
							o.transferItem(it.width, num);
					} else{
						// The purchase is cancelled when the total cannot be afforded. No gold or
						// stock call has run yet at this point.
						if(!o.canAfford(price*num))
							return false;
						if(stockType == 0){
							o.depositItem(it.width, num);
						} else
							o.transferUnit((int) it.width, num);
						// count is read again after buying so that it reflects the new holding
						// limit.
						count = o.availableCount(it.width, stockType, doItem);
						showMessage(g, "交易成功!", 10, (type==5)?3:0);
					}
					ret = true;
                    done = true;
            } else if(gc.isRightSoftHeld()) {
                ret = false;
                done = true;
            }

            // Released keys are cleared once the input has been handled, so one press does not
            // trigger a second action on the next pass.
            GameCanvas.clearReleasedKeys();

			drawBorder(g, true);
			drawDialog(g, null, true);

			for (int index = 0; index < 4; index++) {
						drawLayeredBorder(g, 61, 106+lnH*index, 118, 24, colorTable[2], true);
			}
			drawOutlinedText(g, cmd, 120, 117, COLOR_BORDER, COLOR_LIGHT, 3);
            // The up and down arrows only appear while the quantity can still move in that
            // direction.
            if(num>1)
                drawArrows(g, 69, 139, 50, 0, (byte)2, 0);
            if(num<count)
                drawArrows(g, 69, 139, 50, 0, (byte)4, 0);
            drawDigitString(g, 0, 0, bNum, 99, 140, 2);
			drawLayeredBorder(g, 132, 136, 38, 16, c, true);
            drawDigitString(g, 0, 0, bPrice, 150, 140, 2);

			drawOutlinedText(g, "总价:", 65, 169, COLOR_BORDER, COLOR_LIGHT, 6);
            drawDigitString(g, 0, 0, bTotal, 161, 166, 1);

			drawOutlinedText(g, "金钱:", 65, 195, COLOR_BORDER, COLOR_LIGHT, 6);
            drawDigitString(g, 0, 0, bGold, 161, 192, 1);

            refreshScreen();

		}

        return ret;
    }
}
