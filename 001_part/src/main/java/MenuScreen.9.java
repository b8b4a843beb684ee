import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    private static String title;
    private static Image iconImage;
    private static Image logoImage;
    public static GameCanvas painter2 = GameMain.canvas;
    public static final int offsetX = (240 - contentWidth) / 2;
    private static final int[][] layout;
    private static Character[] blackout;
    private static int animationTime;

    /**
     * Modal loop for choosing which party members fight: it owns input and drawing until the right
     * soft key ends it, and each member's changed flag holds the choice on return.
     */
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
        // Descriptions are split once, before the loop, so they are not re-wrapped every frame.
        String[][] listDesc = new String[blackout.length][];
        int row = 0;
        while (row < blackout.length) {
            listDesc[row] = GameHelper.splitText(blackout[row].description, '|', width);
            row++;
        }
        int selected = 0;
        int itemFrame = 0;
        drawBackground(g2d, true);
        boolean redraw = true;
        while (redraw) {
            painter2.updateKeyEdges();
            // Only one key acts per frame, and the selection is clamped to the list, so repeats at
            // either end do nothing.
            if (painter2.isKeyRepeated(1)) {
                if (selected > 0) {
                    selected--;
                }
            } else if (painter2.isKeyRepeated(16)) {
                if (selected < blackout.length - 1) {
                    selected++;
                }
            } else if (painter2.isFireHeld()) {
                Character member = blackout[selected];
                // A level of 0 marks the member that can never be switched off, so it only shows a
                // message.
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
            // Released keys are cleared before drawing, so a held key is not read twice in one
            // frame.
            painter2.clearReleasedKeys();
            drawFrame(g2d, (byte)10);
            drawOutlinedText2(g2d, "\u53c2\u6218\u89d2\u8272\u8bbe\u5b9a", layout[10][0] + layout[10][2] / 2, layout[10][1] + layout[10][3] / 2, 8675883, 16704676, 3);
            drawFrame(g2d, (byte)11);
            row = 0;
            while (row < blackout.length) {
                // Each row is 33 pixels high: a 30-pixel frame plus a 3-pixel gap; row 2 starts at
                // top + 66.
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
                drawHead(g2d, blackout[row].level, dimmed, left + 6, rowY + 7);
                drawCornerFrame(g2d, left, rowY, width, 30, (byte)1, (byte)frameStyle, (byte)frameStyle);
                drawOutlinedText2(g2d, blackout[row].name, nameX, rowY + 15, textColor, outlineColor, 3);
                drawOutlinedText2(g2d, blackout[row].changed ? modeName[0] : modeName[1], modeX, rowY + 15, textColor, outlineColor, 10);
                drawFrame(g2d, (byte)12);
                // The description panel and itemFrame are redrawn once per row, so itemFrame
                // advances by the row count each frame.
                drawItemCell(g2d, itemFrame++, listDesc[selected], layout[12][0], layout[12][1] + 2, layout[12][2], layout[12][3] - 4, 16704676, 16704676);
                row++;
            }
            refreshScreen();
        }
    }

    private static void drawMessage(Graphics g2d) {
        drawFrame(g2d, (byte)17);
        // The title bar is still drawn when there is no title; only the text is skipped.
        if (title != null && title.length() > 0) {
            drawOutlinedText2(g2d, title, 6, layout[17][1] + layout[17][3] / 2, 8675883, 16704676, 6);
        }
    }

    private static void drawEndButton(Graphics g2d) {
        drawOutlinedText2(g2d, "\u7ed3\u675f", 10, 300, 12115, 1035179, 0);
    }
}
