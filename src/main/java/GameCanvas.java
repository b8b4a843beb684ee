/*
 * Full-screen 240x320 canvas that draws frames into an off-screen image, shows that image in paint
 * (optionally shifted sideways for a shake), and turns key and touch input into a bitmask shared
 * through static fields. keyPressed and keyReleased only update keyState; updateKeyEdges must run
 * once per frame to derive the newly pressed bits that isKeyDown, isAnyHeld, isFireHeld and
 * isRightSoftHeld test, and clearReleasedKeys then drops releases that arrived before a frame saw
 * the press. Touches on the soft-button rectangles or the top corners are replayed as key codes,
 * and text helpers place glyphs using the row metrics found by measureFont.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
	public static GameCanvas instance;
	public static int screenTop = 0;
	public static int screenHeight = 0;
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font largeFont = Font.getFont(0, 0, 16);
	/**
	 * True when the display offers more than two alpha levels, meaning real blending rather than
	 * only opaque and transparent pixels.
	 */
	public static final boolean alphaSupported = Display.getDisplay(GameMIDlet.instance).numAlphaLevels() > 2;
	public static int shakeFrames = 0;
	public static int shakeOffset = 0;
	public static boolean showingExitPrompt = false;
	private static int frameTick = 0;
	public static int keyState = 0;
	private static int justPressed = 0;
	private static int lastKeyState = 0;
	private static int justReleased = 0;
	public static int repeatCounter = 0;
	public static int[] keyHoldTimes = new int[14];
	public static boolean[] keyLatched = new boolean[14];
	public static int[] keyLastTimes = new int[14];
	public static int textTop = 0;
	public static int textBottom = 11;
   	public static int fontColor;
   	public static int lineHeight;
   	public static int textHeight = textBottom - textTop + 1;
   	public static int charWidth = smallFont.charWidth('\u54c8');
	public static int savedClipX, savedClipY, savedClipWidth, savedClipHeight;
	int savedLeftButtonX, savedRightButtonX, savedButtonY, savedButtonWidth, savedButtonHeight;
	public static int backgroundColor;
	int buttonWidth = 50;
	int buttonHeight = 30;
	int leftButtonX = 0;
	int rightButtonX = 240 - buttonWidth;
	int buttonY = 320 - buttonHeight;
	private Image backBuffer;
	private Graphics backGraphics;

	public GameCanvas() {
		this.setFullScreenMode(true);
		screenHeight = 320;
		lineHeight = smallFont.getHeight() + 2;
		backBuffer = Image.createImage(240, 320);
		backGraphics = backBuffer.getGraphics();
		backGraphics.setFont(smallFont);
		instance = this;
	}

	/**
	 * Negative codes are negated first, so -1 and 1 give the same mask; codes 48 to 57, 42 and 35
	 * are the MIDP number, star and pound keys, and any other code gives 0 so it changes no state.
	 */
	private static int keyToMask(int n) {
		if (n < 0) {
			n = -n;
		}
		switch (n) {
			case 1:
			case 50:
				return 1;
			case 2:
			case 56:
				return 16;
			case 3:
			case 52:
				return 64;
			case 4:
			case 54:
				return 4;
			case 5:
			case 53:
				return 256;
			case 6:
				return 4096;
			case 7:
				return 8192;
			case 35:
				return 512;
			case 42:
				return 2048;
			case 48:
				return 1024;
			case 49:
				return 128;
			case 51:
				return 2;
			case 55:
				return 32;
			case 57:
				return 8;
		}
		return 0;
	}

	public static int flagsToBits(boolean b, boolean b2) {
		return b ? (b2 ? 3 : 2) : (b2 ? 1 : 0);
	}

	public Graphics getBuffer() {
		return backGraphics;
	}

	public static void restoreClip(Graphics graphics) {
		graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	public static void saveAndSetClip(Graphics graphics, int x, int y, int w, int h) {
		savedClipX = graphics.getClipX();
		savedClipY = graphics.getClipY();
		savedClipWidth = graphics.getClipWidth();
		savedClipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, w, h);
		graphics.clipRect(x, y, w, h);
	}

	/**
	 * 16383 is 0x3FFF, the OR of all fourteen masks keyToMask can return, so this is true on a
	 * frame where any mapped key went down.
	 */
	public static boolean isAnyHeld() {
		return isKeyDown(16383);
	}

	public static boolean isHeld(int n) {
		return (keyState & n) != 0;
	}

	public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		return x1 <= x4 && x2 >= x3 && y1 <= y4 && y2 >= y3;
	}

	public static void resetKeys() {
		frameTick = 0;
		keyState = 0;
		justPressed = 0;
		lastKeyState = 0;
		justReleased = 0;
		repeatCounter = 0;
	}

	public static boolean isRightSoftHeld() {
		return isKeyDown(8192);
	}

	/**
	 * Tests justPressed, not keyState, so it is true only on the frame updateKeyEdges first sees
	 * the bit set.
	 */
	public static boolean isKeyDown(int n) {
		return (justPressed & n) != 0;
	}

	/**
	 * Bits set now but not at the previous call become justPressed; e.g. last 0b0101 and now
	 * 0b0111 give 0b0010.
	 */
	public static void updateKeyEdges() {
		justPressed = ~lastKeyState & keyState;
		lastKeyState = keyState;
		++frameTick;
	}

	public static boolean isFireHeld() {
		return isKeyDown(0x1000 | 0x100);
	}

	/**
	 * One counter serves every key: the first held call returns true, the next ten return false
	 * while it climbs from 1 to 11, then each call returns true while held. keyReleased or
	 * resetKeys sets it back to 0.
	 */
	public static boolean isKeyRepeated(int n) {
		boolean b;
		if (repeatCounter == 0) {
			if ((keyState & n) == 0) {
				b = false;
			} else {
				++repeatCounter;
				b = true;
			}
		} else {
			if (repeatCounter > 10) {
				b = (keyState & n) != 0;
			} else {
				++repeatCounter;
				b = false;
			}
		}
		return b;
	}

	public static void clearReleasedKeys() {
		keyState &= ~justReleased;
		justReleased = 0;
	}

	/**
	 * serviceRepaints blocks until the pending paint has run, so the back buffer is on screen
	 * before this returns.
	 */
	public void flush() {
		repaint();
		serviceRepaints();
	}

	/**
	 * Saves the current layout once, so only one level can be restored. Traced for
	 * resetButtonLayout: x2 is -10, giving buttons 52 by 37, left x -11, right x 199 and y 294.
	 */
	public void setButtonLayout(int x, int y, int w, int h, int btnW, int btnH) {
		int x2 = x - 10;
		int btnY = y - 10 + (h + 20) - (btnH + 20);
		int btnXRight = x2 + (w + 20) - (btnW + 20 + 2) + 1;
		savedLeftButtonX = leftButtonX;
		savedRightButtonX = rightButtonX;
		savedButtonY = buttonY;
		savedButtonWidth = buttonWidth;
		savedButtonHeight = buttonHeight;
		buttonWidth = btnW + 20 + 2;
		buttonHeight = btnH + 20 + 2;
		leftButtonX = x2 - 1;
		rightButtonX = btnXRight;
		buttonY = btnY - 1;
	}

	// Draws sample glyphs off-screen to find the rows the font really paints into.
	public void measureFont(Font f) {
		// 0x1E | 18 is 30, the height of the scratch image; top starts at that bottom edge so any
		// painted row lowers it.
		int height = 0x1E | 18;
		int top = height;
		int[] pixels = new int[50 * height];
		Image image = Image.createImage(50, height);
		image.getRGB(pixels, 0, 50, 0, 0, 50, height);
		int bottom = 0;
		// The untouched first pixel of the fresh image serves as the background colour every
		// painted pixel is compared against.
		int background = pixels[0];
		backgroundColor = background;
		Graphics graphics = image.getGraphics();
		graphics.setFont(f);
		graphics.setColor(16711680);
		graphics.drawString("\u6c49\u5b57", 0, 0, 0);
		image.getRGB(pixels, 0, 50, 0, 0, 50, height);

		for (int row = bottom; row < height; ++row) {
			for (int col = 0; col < 50; ++col) {
				int pixel = pixels[row * 50 + col];
				if (pixel != background) {
					// Keeps the colour of the last differing pixel found in row-major order, which
					// is how the device rendered the requested red.
					fontColor = pixels[row * 50 + col];
					if (row < top) {
						top = row;
					}

					if (row > bottom) {
						bottom = row;
					}
				}
			}
		}

		// When nothing was painted, or only one row, the metrics fall back to rows 0 to 17.
		if (top >= bottom) {
			top = 0;
			bottom = 18 - 1;
		}

		textTop = top;
		textBottom = bottom;
		textHeight = textBottom - textTop + 1;
		charWidth = f.charWidth('\u6c49');
	}

	public void resetButtonLayout() {
		this.setButtonLayout(0, 0, 240, 320, 30, 15);
	}

	public void restoreButtonLayout() {
		buttonWidth = savedButtonWidth;
		buttonHeight = savedButtonHeight;
		leftButtonX = savedLeftButtonX;
		rightButtonX = savedRightButtonX;
		buttonY = savedButtonY;
	}

	/**
	 * Bits 8 and 1 are the Graphics RIGHT and HCENTER anchors, 32 and 2 are BOTTOM and VCENTER,
	 * and 20 is TOP|LEFT. Subtracting textTop puts the first painted row at n2; e.g. with textTop
	 * 2 and textHeight 12, BOTTOM at y 100 draws at 86.
	 */
	public void drawAlignedChar(Graphics graphics, char c, int n, int n2, int n3) {
		if ((n3 & 8) != 0) {
			n -= graphics.getFont().charWidth(c);
		} else if ((n3 & 1) != 0) {
			n -= graphics.getFont().charWidth(c) >> 1;
		}
		n2 -= textTop;
		if ((n3 & 32) != 0) {
			n2 -= textHeight;
		} else if ((n3 & 2) != 0) {
			n2 -= textHeight >> 1;
		}
		graphics.drawChar(c, n, n2, 20);
	}

	protected void showNotify() {
		GameHelper.playMusic(GameHelper.currentMusicId, GameHelper.loopMusic);
	}

	public void drawAlignedString(Graphics graphics, String s, int n, int n2, int n3) {
		if ((n3 & 8) != 0) {
			n -= graphics.getFont().stringWidth(s);
		} else if ((n3 & 1) != 0) {
			n -= graphics.getFont().stringWidth(s) >> 1;
		}
		n2 -= textTop;
		if ((n3 & 32) != 0) {
			n2 -= textHeight;
		} else if ((n3 & 2) != 0) {
			n2 -= textHeight >> 1;
		}
		graphics.drawString(s, n, n2, 20);
	}

	/**
	 * Width and height are cut to the image edge, e.g. a 64-wide image with srcX 48 and width 32
	 * draws 16 columns; it always draws into the back buffer.
	 */
	public void drawImageClipped(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		this.backGraphics.drawRegion(image, srcX, srcY, srcX + width > image.getWidth() ? (image.getWidth() - srcX) : width, srcY + height > image.getHeight() ? (image.getHeight() - srcY) : height, transform, x, y, anchor);
	}

	protected void hideNotify() {
		GameHelper.stopMusic();
	}

	protected void keyPressed(final int n) {
		int keyMask = keyToMask(n);
		keyState |= keyMask;
		// While the prompt shows, only mask 4096 dismisses it and restarts the music looping;
		// every key press then clears all key state so it does not reach the game.
		if (showingExitPrompt) {
			if (keyMask != 8192) {
				if (keyMask == 4096) {
					showingExitPrompt = false;
					GameHelper.playMusic(GameHelper.currentMusicId, true);
				}
			}
			resetKeys();
		}
	}

	protected void keyReleased(final int n) {
		final int keyMask = keyToMask(n);
		// If a frame has already seen the press, the bit is cleared at once; otherwise it is
		// parked in justReleased so a quick tap still lasts until clearReleasedKeys.
		if ((lastKeyState & keyMask) != 0) {
			keyState &= ~keyMask;
			repeatCounter = 0;
		} else {
			justReleased |= keyMask;
		}
	}

	public void paint(Graphics g) {
		if (showingExitPrompt) {
			g.setFont(smallFont);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			g.drawString("\u6309\u4e0b\u5de6\u8f6f\u952e\u8fd4\u56de\u6e38\u620f", 240 >> 1, 320 >> 1, 1 | 16);
			g.drawString("\u8fd4\u56de\u6e38\u620f", 0, 294, 0);
		} else if (shakeFrames > 0) {
			// The offset flips sign on each paint; shakeFrames 4 paints at -3, +3, -3, +3 and then
			// stops.
			--shakeFrames;
			shakeOffset = (shakeFrames & 1) == 0 ? 3 : -3;
			g.drawImage(backBuffer, 0 + shakeOffset, 0, 0);
		} else {
			g.drawImage(backBuffer, 0, 0, 0);
		}
	}

	/**
	 * Soft-button rectangles replay codes 6 and 7; a tap above y 15 within 30 pixels of either
	 * edge replays the number keys 7 and 9, masks 32 and 8.
	 */
	protected void pointerPressed(int x, int y) {
		if (GameHelper.containsPoint(x, y, leftButtonX, buttonY, leftButtonX + buttonWidth, buttonY + buttonHeight)) {
			keyPressed(6);
		} else if (GameHelper.containsPoint(x, y, rightButtonX, buttonY, rightButtonX + buttonWidth, buttonY + buttonHeight)) {
			keyPressed(7);
		} else if (y < 15) {
			if (x < 30) {
				keyPressed(55);
			} else if (x > 240 - 30) {
				keyPressed(57);
			}
		}
	}

	protected void pointerReleased(int x, int y) {
		// resetKeys runs first and zeroes keyState, so the keyReleased below finds no last state
		// and only records the bit in justReleased.
		resetKeys();
		if (GameHelper.containsPoint(x, y, leftButtonX, buttonY, leftButtonX + buttonWidth, buttonY + buttonHeight)) {
			keyReleased(6);
		} else if (GameHelper.containsPoint(x, y, rightButtonX, buttonY, rightButtonX + buttonWidth, buttonY + buttonHeight)) {
			keyReleased(7);
		} else if (y < 15) {
			if (x < 30) {
				keyReleased(55);
			} else if (x > 240 - 30) {
				keyReleased(57);
			}
		}
	}
}
