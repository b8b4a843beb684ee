import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    public static GameCanvas painter2 = GameMain.canvas;

    public static final int screenWidth = Math.min(176, 240); // 窗口宽度
    public static final int panelX = (240 - screenWidth) / 2; // 窗口基准点X坐标

    // 各种边框的逐层颜色
    private static final int[][] backgroundImage;
    // 各窗口的 x, y, w, h
    private static final int[][] layout;
    // 数字字体：宽，高
    public static final byte[][] frameImages;
    // 数字字体图片
    private static final String[] cachedScrollIndex;
    private static Image characters;

    private static void drawFrame(Graphics g, int x, int y, int w, int h, byte frame) {
        Image edges = GameMain.loadBattleImage("/u_reel.png");
        // Style 3 skips the background fill and draws its own inset border. Styles 1 and 2 fill
        // the interior first so the 21 pixel edge tiles are drawn over it.
        if (frame != 3) {
            g.setColor(0xd1dfd0); //背景填充
            // The fill covers only the area inside the 21 pixel edge tiles. If w or h is below 42
            // the size goes negative.
            g.fillRect(x + 21, y + 21, w - 21 * 2, h - 21 * 2);
        }



        switch (frame) {
            case 1:
                drawLayered(g, edges, 0, 21, 21, 21, GameCanvas.flagsToBits(false, false), (byte) 1, x + 21, y, w - 2 * 21, 0);
                drawLayered(g, edges, 0, 21, 21, 21, GameCanvas.flagsToBits(false, true), (byte) 1, x + 21, y + h - 21, w - 2 * 21, 0);
                drawLayered(g, edges, 0, 21 * 2, 21, 21, GameCanvas.flagsToBits(false, false), (byte) 2, x, y + 21, 0, h - 2 * 21);
                drawLayered(g, edges, 0, 21 * 2, 21, 21, GameCanvas.flagsToBits(true, false), (byte) 2, x + w - 21, y + 21, 0, h - 2 * 21);
                //画角
                painter2.drawImageClipped(edges, 0, 0, 21, 21, GameCanvas.flagsToBits(false, false), x, y, 0);
                painter2.drawImageClipped(edges, 0, 0, 21, 21, GameCanvas.flagsToBits(true, false), x + w - 21, y, 0);
                painter2.drawImageClipped(edges, 0, 0, 21, 21, GameCanvas.flagsToBits(false, true), x, y + h - 21, 0);
                painter2.drawImageClipped(edges, 0, 0, 21, 21, GameCanvas.flagsToBits(true, true), x + w - 21, y + h - 21, 0);
                break;

            case 2:

                drawLayered(g, edges, 21 * 3, 0, 21, 21, GameCanvas.flagsToBits(false, false), (byte) 1, x + 21, y, w - 2 * 21, 0);
                drawLayered(g, edges, 21 * 3, 0, 21, 21, GameCanvas.flagsToBits(false, true), (byte) 1, x + 21, y + h - 21, w - 2 * 21, 0);
                drawLayered(g, edges, 21 * 2, 0, 21, 21, GameCanvas.flagsToBits(true, false), (byte) 2, x, y + 21, 0, h - 2 * 21);
                drawLayered(g, edges, 21 * 2, 0, 21, 21, GameCanvas.flagsToBits(false, false), (byte) 2, x + w - 21, y + 21, 0, h - 2 * 21);
                //画角
                painter2.drawImageClipped(edges, 21, 0, 21, 21, GameCanvas.flagsToBits(true, false), x, y, 0);
                painter2.drawImageClipped(edges, 21, 0, 21, 21, GameCanvas.flagsToBits(false, false), x + w - 21, y, 0);
                painter2.drawImageClipped(edges, 21, 0, 21, 21, GameCanvas.flagsToBits(true, true), x, y + h - 21, 0);
                painter2.drawImageClipped(edges, 21, 0, 21, 21, GameCanvas.flagsToBits(false, true), x + w - 21, y + h - 21, 0);
                break;

            case 3:
                // 边框
                drawLayered(g, edges, 28 + 21, 21, 28, 28, GameCanvas.flagsToBits(false, false), (byte) 3, x + 13, y + 13, w - 13 * 2, h - 13 * 2);
                // 画角
                painter2.drawImageClipped(edges, 21, 21, 28, 28, GameCanvas.flagsToBits(true, true), x + w - 28, y, 0);
                painter2.drawImageClipped(edges, 21, 21, 28, 28, GameCanvas.flagsToBits(false, false), x, y + h - 28 + 1, 0);

                break;
        }
    }

    public static void drawFrameCorners(Graphics g, int x, int y, int w, int h, byte id, byte id0) {
        // The frame is inset by 2 pixels on every side before the buttons and corner images are
        // placed.
        x += 2;
        w -= 4;
        y += 2;
        h -= 4;

        Image img = GameMain.loadBattleImage("/u_root.png");
        int sw = img.getWidth();
        // u_root.png holds 5 stacked tiles of equal height. Index 4 means no corner is drawn, so
        // ids 0 to 3 pick a tile.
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

    private static void drawCornerFrame(Graphics g, int x, int y, int w, int h, byte border, byte c1, byte c2) {
        // The border is drawn first so the corner images end up on top. A corner value of 0 means
        // no corner on that edge.
        drawLayeredBorder(g, x, y, w, h, backgroundImage[border], false);
        // 画角标
        if (c1 != 0) {
            // The corner image is picked by number, e.g. c1 = 3 loads /u_c3.png. It is drawn once
            // as is and once mirrored for the opposite side.
            Image corner = GameMain.loadBattleImage("/u_c" + c1 + ".png");
            int cw = corner.getWidth(), ch = corner.getHeight();
            g.drawImage(corner, x, y, 0);
            painter2.drawImageClipped(corner, 0, 0, cw, ch, GameCanvas.flagsToBits(true, false), x + w - cw, y, 0);
        }
        if (c2 != 0) {
            Image corner = GameMain.loadBattleImage("/u_c" + c2 + ".png");
            int cw = corner.getWidth(), ch = corner.getHeight();
            painter2.drawImageClipped(corner, 0, 0, cw, ch, GameCanvas.flagsToBits(false, true), x, y + h - ch, 0);
            painter2.drawImageClipped(corner, 0, 0, cw, ch, GameCanvas.flagsToBits(true, true), x + w - cw, y + h - ch, 0);
        }
    }

    private static void drawArrows(Graphics g, int x, int y, int w, int h, byte dir, int effect) {
        if (effect > 0) {
            // Bounce offset cycles 0,1,2,2,1,0 over effect values mod 6; e.g. effect 4 gives shift
            // 5-4=1, so the arrows move in by one pixel on each side and back again.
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
            Image arr = GameMain.loadBattleImage("/u_arrow.png");
            // 上下箭头
            if ((dir & 2) != 0) {
                // A height of zero means the arrows sit beside a single line instead of inside a
                // box, so up draws just above y and down draws at the right end x + w.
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

    private static void drawBevelRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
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

    private static void drawPulse(Graphics g, int pic, int w, int h, int x, int y, int num) {
        int[] colorIndex = {0, 1, 2, 1, 0};
        // The banner is redrawn five times with inset 0,1,2,1,0, and the screen is refreshed after
        // each draw to make a pulse.
        for (int i = 0; i < colorIndex.length; ++i) {
            drawBanner(g, pic, w, h, x, y, num, colorIndex[i]);
            refreshScreen();
        }
    }
    private static String text;
    private static Image cache[], src, src2, auxImage;
    private static Sprite title;
    private static byte[] painter;
    private static int selection;
    private static int scrollOffset;

    private static void drawBanner(Graphics g, int pic, int w, int h, int x, int y, int num, int com) {
        int width = 0;
        int width2 = src.getWidth();
        int height = src.getHeight();
        for (int i = 0; i < pic; ++i) {
            g.drawImage(cache[i], width, 0, 0);
            width += cache[i].getWidth();
        }
        // This is never true on the 240 pixel width used here, so the centred else branch always
        // runs.
        if (240 == 320) {
            painter2.drawImageClipped(src2, 0, 0, src2.getWidth(), src2.getHeight(), GameCanvas.flagsToBits(true, false), 67 - src2.getWidth(), 0, 0);
            g.drawImage(src2, 240 - 67, 0, 0);
            painter2.drawImageClipped(src2, 0, 0, src2.getWidth(), src2.getHeight(), GameCanvas.flagsToBits(true, true), 67 - src2.getWidth(), 320 - src2.getHeight(), 0);
            painter2.drawImageClipped(src2, 0, 0, src2.getWidth(), src2.getHeight(), GameCanvas.flagsToBits(false, true), 240 - 67, 320 - src2.getHeight(), 0);
        } else {
            g.drawImage(src2, 240 / 2, 0, 17);
            painter2.drawImageClipped(src2, 0, 0, src2.getWidth(), src2.getHeight(), GameCanvas.flagsToBits(false, true), (240 - src2.getWidth()) / 2, 320 - src2.getHeight(), 0);
        }

        drawTitle(g);
        // The two halves of src are drawn mirrored around the screen centre. com trims com pixels
        // from each half at the centre.
        painter2.drawImageClipped(src, 0, 0, width2 - com, height, GameCanvas.flagsToBits(false, false), 240 / 2 - width2 + com, y, 0);
        painter2.drawImageClipped(src, 0, 0, width2 - com, height, GameCanvas.flagsToBits(true, false), 240 / 2 - com, y, 0);
        painter2.drawImageClipped(characters, 0, painter[num] * h, w, h, 0, x, y + 5, 0);
    }

    private static void drawGradientRect(Graphics g, int x, int y, int w, int h, boolean horizontal, int cFrom, int cTo) {
        // Equal colours skip building the ramp and use a single fillRect.
        if (cFrom == cTo) {
            g.setColor(cFrom);
            g.fillRect(x, y, w, h);
        } else {
            // The ramp has one entry per line drawn: h rows when horizontal is true, otherwise w
            // columns.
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
        int center = vertical ? (y + h / 2) : (x + w / 2);
        int d = 24, d2 = 32;
        // Each step grows or shrinks the frame by 32 pixels, starting from 24. The loop always
        // uses h / 2 as its bound, even when the frame opens horizontally.
        for (int i = d; i < h / 2; i += d2) {
            // 重绘背景
            if (fade == 1) {
                drawBackground(g, false);
            } else if (fade == 2) {
                drawBackground(g);
            }
            // 绘制窗口
            if (vertical) {
                if (opening) {
                    drawFrame(g, x, center - i, w, i * 2, (byte) 2);
                } else {
                    // Closing runs the opening steps in reverse: at i = d the frame has full
                    // height h, and each step takes 2*(i - d) off it, centred on center.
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
            // A layer value of 1 is skipped, so that layer is left as it is.
            if (a[i] != 1) {

                g.setColor(a[i]);
                drawBevelRect(g, x + i, y + i, width - i * 2, height - i * 2, a[i]);

            }
        }
        if (fill) {
            g.setColor(a[a.length - 1]); // 底色用最后一个的值
            // The fill starts inside all layers, inset by the number of layers on each side.
            g.fillRect(x + a.length, y + a.length, width - a.length * 2, height - a.length * 2);
        }
    }

    // 参数：  字体类型，间距，字符串, x, y, 0左1右2中
    public static void drawDigitString(Graphics g, int type, int space, byte[] c, int x, int y, int align) {
        if (c == null || c.length == 0) {
            return;
        }
        byte cw = frameImages[type][0];
        byte ch = frameImages[type][1];
        switch (align) {
            case 1:
                // Right align ends the string at x. The width counts no gap after the last digit,
                // e.g. 3 digits of width 6 with spacing 1 take 3*7-1 = 20 pixels.
                x -= ((cw + space) * c.length - space);
                break;
            case 2:
                x -= ((cw + space) * c.length - space) / 2;
                break;
        }

        Image img = GameMain.loadBattleImage(cachedScrollIndex[type]);

        for (int i = 0; i < c.length; ++i) {
            // Each byte is a glyph index into a horizontal strip: glyph n starts at cw*n in the
            // image.
            painter2.drawImageClipped(img, cw * c[i], 0, cw, ch, 0, x + cw * i + space * i, y, 0);
        }
    }


    // 物品列表
    private static void drawItemList(Graphics g, int id, int scroll, byte[] index, String[] phrase, String[] number, int maxPhraseWidth, int animleaf) {
        
        drawFrame(g, (byte) 11);
        
        int x1 = layout[11][0] + 10;
        int y1 = layout[11][1] + 16;
        int w = layout[11][2] - 20,
                x = x1 + w / 2; // 文字中心
        // At most 4 rows are visible. The arrow flags show whether rows exist above (2) or below
        // (4) the scroll position.
        int len = Math.min(4, phrase.length);
        // 两个箭头
        byte flag = 0;
        if (scroll > 0) {
            flag = (byte) (flag | 2);
        }
        if (scroll + 4 < phrase.length) {
            flag = (byte) (flag | 4);
        }
        int ax = layout[11][0] + 2;
        int ay = layout[11][1] + 2;
        int aw = layout[11][2] - 4;
        int ah = layout[11][3] - 4;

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
            // Rows past the end of the list still get a background bar but no content.
            if (itemId < phrase.length) {
                // 绘制图标
                byte icon = (byte) (index[itemId]);
                int iconY = py + 12 - 10;

                drawIcon(icon, x1 + 10, iconY);
                // 右侧数字
                byte[] name = encodeDigits(number[itemId]);
                drawDigitString(g, 0, 0, name, x1 + w - 12, py + 8, 1);
                if (itemId == id) {
                    drawCornerFrame(g, x1, py, w, 24, (byte) 1, (byte) 3, (byte) 3);
                    if (phrase[itemId].startsWith("印")) {
                        // Selected entries starting with 印 flash between two colours, switching
                        // every 4 ticks of animleaf + 1.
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
        copyCharacters();
        int buy = -2, appraise = -2;
        boolean canBuy = GameMain.mapData[id][0][1] > 0, canAppraise = GameMain.mapData[id][0][3] > 0;
        String menu[];
        // Menu positions depend on which services exist. Choice 0 is always the first entry and
        // the last entry always exits. buy and appraise stay at -2 when absent, so they never
        // match a selection.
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
        selection = 0;
        scrollOffset = 0;
        boolean firstPart = true;

        while (firstPart) {
            GameMain.currentScene.refreshIfLoaded();
            int selected = chooseItem(g, 0, "欢迎光临", menu, true);
            GameMain.currentScene.refreshIfLoaded();
            // The loop repeats until the exit entry is picked. Any index that is not 0, buy or
            // appraise ends the shop.
            if (selected == 0) {

                confirmSendMessage(g, id);
            } else if (selected == buy) {

                runSequence(GameMain.mapData[id][0][1], true);
            } else if (selected == appraise) {

                handleAction(g, id);
            } else {

                firstPart = false;
            }
        }
        // Runs only after the loop ends, matching the copyCharacters call on entry.
        releaseUnits();
    }

    private static void drawHead(Graphics g, int index, boolean isMale, int x, int y) {
        // 头像
        Image head = GameMain.loadBattleImage("/u_heads.png", isMale ? 1 : 0);
        // u_heads.png holds 3 portraits stacked vertically. index picks the row, and isMale
        // selects a different image variant.
        int hw = head.getWidth(), hh = head.getHeight() / 3;
        painter2.drawImageClipped(head, 0, index * hh, hw, hh, GameCanvas.flagsToBits(false, false), x, y, 0);
    }

    private static void drawItemTile(Graphics g, int id, String[] name, byte target, int color1, int color2) {
        drawItemCell(g, id, name, layout[target][0] + 3, layout[target][1] + 3, layout[target][2] - 6, layout[target][3] - 6, color1, color2);
    }
    
    private static void drawItemCell(Graphics g, int id, String[] name, int x, int y, int w, int h, int c1, int c2) {
        if (name == null) {
            return;
        }
        int cy = y + h / 2;
        int d = 22;
        // Each name shows for 22 ticks; id is first wrapped over the whole list and then split
        // into a name index and a tick within that name. For example, with 3 names and id 50: 50 %
        // 66 = 50, index 2, tick 6.
        id %= d * name.length;
        int index = id / d;
        id %= d;
        g.setColor(c2);

        // The clip keeps the scrolling text inside the cell. It must be restored below, or later
        // drawing stays clipped.
        painter2.saveAndSetClip(g, x, y, w, h);

        // After tick 10 the text scrolls up 2 pixels per tick, with the next name (wrapping to 0
        // after the last) following 24 pixels below. By tick 21 it has moved 22 pixels, close to
        // the 24 pixel gap.
        if (id > 10 && name.length > 1) {
            cy -= (id - 10) * 2;
            // 下
            drawOutlinedText(g, name[index + 1 < name.length ? index + 1 : 0], x + w / 2, cy + 24, c1, c2, 3);
        }
        // 中
        drawOutlinedText(g, name[index], x + w / 2, cy, c1, c2, 3);

        painter2.restoreClip(g);
    }
}
