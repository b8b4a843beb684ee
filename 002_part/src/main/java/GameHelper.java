import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameHelper {
    public static boolean initialized = false;
    public static int imageDataSize = 0;
    static public final int[] midiDataSize = {
        0, 0x16, 0x2C, 0x42, 0x57, 0x6C, 0x7F, 0x92, 0xA4, 0xB5, 0xC4, 0xD1, 
        0xDD, 0xE8, 0xF0, 0xF7, 0xFC, 0xFF, 0x100};
    static private Random random;
    static public boolean musicEnabled;
    static public int currentMusicId;
    static public boolean loopMusic;
    public static Player midiPlayer;
    public static final int[] taskIds;
    public static final int[] serverIds;
    public static String lastText;
    public final static String[] promptTexts;
    public final static String[] rewardDescriptions;
    public static final String[] purchaseResultTexts;
    public static String userId;
    public static String channelId;
    public static String billingKey;
    static public int appId;
    static public int serviceCode;
    static public int amount;
    static public int counter;
    private final static String[] carrierCodes;
    private final static String[] carrierNumbers;
    static public int carrierIndex;
    static public int retryStep;

    /**
     * Scans the PNG chunks for the palette and returns the offset of its data, or 0 if there is
     * none. The scan starts at 33: the 8-byte signature plus the 25-byte IHDR chunk (4 length, 4
     * type, 13 data, 4 CRC). As a side effect it sets imageDataSize to the palette's byte length.
     */
    private static int findResourceOffset(byte[] pngData) {
        int pos = 33;
        while (pos < pngData.length) {
            // A chunk takes its data length plus 12 bytes for the length, type and CRC fields. For
            // example, a 48-byte palette spans 60 bytes.
            int nextPos = (int)(GameHelper.readInt32(pngData[pos], pngData[pos + 1], pngData[pos + 2],
                pngData[pos + 3]) + 12L);
            long chunkType = readInt32(pngData[pos + 4],
                pngData[pos + 5], pngData[pos + 6], pngData[pos + 7]) & 0xFFFFFFFFL;
            // 0x504C5445 is the ASCII chunk type "PLTE".
            if (chunkType == 0x504C5445L) {
                imageDataSize = (int) readInt32(pngData[pos],
                    pngData[pos + 1], pngData[pos + 2], pngData[pos + 3]);
                // Skips the length and type fields so the caller points straight at the RGB
                // triplets.
                return pos + 8;
            }
            pos += nextPos;
        }
        return 0;
    }

    /**
     * Big-endian unsigned read. The sum is built in int and widened afterwards, so callers mask
     * with 0xFFFFFFFFL when they need the unsigned value.
     */
    public static long readInt32(byte b1, byte b2, byte b3, byte b4) {
        return ((b1 & 0xFF) << 24) + ((b2 & 0xFF) << 16) +
               ((b3 & 0xFF) << 8) + (b4 & 0xFF);
    }

    public static long readInt24(byte b1, byte b2, byte b3) {
        return ((b1 & 0xFF) << 16) + ((b2 & 0xFF) << 8) +
               (b3 & 0xFF);
    }

    public static byte[] readResource(String resPath) {
        byte[] resBytes = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            InputStream is = resPath.getClass().getResourceAsStream(resPath);
            int b;
            while ((b = is.read()) > -1) {
                buffer.write(b);
            }
            resBytes = buffer.toByteArray();
            is.close();
            is = null;
            buffer.close();
            buffer = null;
        } catch (IOException e) { e.printStackTrace(); }
        return resBytes;
    }

    /**
     * Recolours a paletted PNG in memory. The palette bytes change, so the chunk CRC must be
     * recomputed or the decoder may reject the image.
     */
    private static Image decodeImage(String resPath, int filterType, int param1, int param2, int param3) {
        byte[] fileData = readResource(resPath);
        int dataOffset = findResourceOffset(fileData);
        applyFilter(fileData, dataOffset, filterType, param1, param2, param3);
        // A PNG CRC covers the chunk type and its data, not the length. That is why it starts 4
        // bytes before dataOffset and runs imageDataSize + 4 bytes.
        long crc = crc32(fileData, dataOffset - 4, imageDataSize + 4);
        // The CRC field sits immediately after the chunk data.
        writeInt32(fileData, dataOffset + imageDataSize, crc);
        return Image.createImage(fileData, 0, fileData.length);
    }

    /**
     * Copies firstPartData over the resource bytes starting at firstPart, then decodes the result.
     * The patched bytes must lie inside the resource.
     */
    public static Image loadImageWithOverlay(String resPath, int firstPart, byte[] firstPartData) {
        byte[] fileData = readResource(resPath);
        for (int i = 0; i < firstPartData.length; i++) {
            fileData[i + firstPart] = firstPartData[i];
        }
        return Image.createImage(fileData, 0, fileData.length);
    }

    /**
     * This is the standard reflected CRC-32 table (polynomial 0xEDB88320). It is rebuilt on every
     * crc32 call.
     */
    private static long[] buildCrcTable() {
        long[] crcTable = new long[256];
        for (int i = 0; i < 256; i++) {
            int crcValue = i;
            for (int j = 0; j < 8; j++) {
                if ((crcValue & 1) == 1) {
                    crcValue = 0xEDB88320 ^ crcValue >>> 1;
                } else {
                    crcValue = crcValue >>> 1;
                }
            }
            crcTable[i] = crcValue & 0xFFFFFFFFL;
        }
        return crcTable;
    }

    private static long crc32(byte[] dataToCheck, int startOffset, int length) {
        // Standard CRC-32 starts at all ones and inverts the result at the end. Both steps are
        // needed to match the value a PNG decoder checks.
        long crc = 0xFFFFFFFFL;
        long[] crcTable = buildCrcTable();
        for (int i = startOffset; i < startOffset + length; i++) {
            // The unsigned >> works here because crc always stays within 32 bits in a long.
            crc = crcTable[(int)((crc ^ dataToCheck[i]) & 0xFF)] ^ (crc >> 8);
        }
        return crc ^ 0xFFFFFFFFL;
    }

    /**
     * Maps a filter id to an applyFilter mode and its parameters. Id 0 loads the image unchanged;
     * unknown ids return null.
     */
    public static Image loadFilteredImage(int filterType, String imagePath) {
        switch (filterType) {
            case 0:
                return GameMain.createImage(imagePath);
            case 1:
                return decodeImage(imagePath, 4, 0, 0, 0);
            case 2:
                // Mode 1 with 1/3 toward 0xFFFFFF lightens each channel a third of the way to
                // white. For example, 0 becomes 85 and 150 becomes 185.
                return decodeImage(imagePath, 1, 1, 3, 16777215);
            case 3:
                return decodeImage(imagePath, 1, 2, 3, 16777215);
            case 4:
                return decodeImage(imagePath, 1, 3, 3, 16777215);
            case 5:
                // The same blend toward black (0): 150 becomes 100.
                return decodeImage(imagePath, 1, 1, 3, 0);
            case 6:
                return decodeImage(imagePath, 1, 2, 3, 0);
            case 7:
                return decodeImage(imagePath, 1, 3, 3, 0);
            case 8:
                return decodeImage(imagePath, 3, 0, 0, 0);
            case 9:
                return decodeImage(imagePath, 12, 0, 0, 0);
            default:
                return null;
        }
    }

    /**
     * Every mode walks the palette in steps of 3 (R, G, B). imageDataSize must therefore be a
     * multiple of 3 and lie inside imageData from offset.
     */
    private static void applyFilter(byte[] imageData, int offset, int filterType, int param1, int param2, int param3) {
        switch (filterType) {
            case 0:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int gray = ((imageData[offset + i] & 0xFF) +
                                (imageData[offset + i + 1] & 0xFF) +
                                (imageData[offset + i + 2] & 0xFF)) / 3;
                    int r = param1 >> 16 & 0xFF;
                    int g = param1 >> 8 & 0xFF;
                    int b = param1 & 0xFF;
                    // Tints a grey value toward the colour in param1. Grey 0 maps to the tint
                    // colour and grey 255 stays 255.
                    imageData[offset + i] = (byte)((255 - r) * gray / 255 + r);
                    imageData[offset + i + 1] = (byte)((255 - g) * gray / 255 + g);
                    imageData[offset + i + 2] = (byte)((255 - b) * gray / 255 + b);
                }
                break;
            case 1: {
                int dr = param3 >> 16 & 0xFF;
                int dg = param3 >> 8 & 0xFF;
                int db = param3 & 0xFF;
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    // Moves each channel param1/param2 of the way toward param3. param2 must be
                    // non-zero.
                    imageData[offset + i] = (byte)((dr - r) * param1 / param2 + r);
                    imageData[offset + i + 1] = (byte)((dg - g) * param1 / param2 + g);
                    imageData[offset + i + 2] = (byte)((db - b) * param1 / param2 + b);
                }
                break;
            }
            case 2:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    // Contrast around mid-grey, with the gain (256+p)^2/65536. For p = 0 the gain
                    // is 1; for p = 64 it is about 1.56, so 200 becomes 240.
                    r = (256 + param1) * (256 + param1) * (r - 128) >> 16;
                    g = (256 + param1) * (256 + param1) * (g - 128) >> 16;
                    b = (256 + param1) * (256 + param1) * (b - 128) >> 16;
                    imageData[offset + i] = (byte)clamp(r + 128, 0, 255);
                    imageData[offset + i + 1] = (byte)clamp(g + 128, 0, 255);
                    imageData[offset + i + 2] = (byte)clamp(b + 128, 0, 255);
                }
                break;
            case 3:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    imageData[offset + i] = (byte)(r ^ 0xFF);
                    imageData[offset + i + 1] = (byte)(g ^ 0xFF);
                    imageData[offset + i + 2] = (byte)(b ^ 0xFF);
                }
                break;
            case 4:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int gray = ((imageData[offset + i] & 0xFF) +
                                (imageData[offset + i + 1] & 0xFF) +
                                (imageData[offset + i + 2] & 0xFF)) / 3;
                    imageData[offset + i] = (byte)gray;
                    imageData[offset + i + 1] = (byte)gray;
                    imageData[offset + i + 2] = (byte)gray;
                }
                break;
            case 5:
                for (int i = 0; i < imageDataSize; i += 3) {
                    // Thresholds on the channel sum, which ranges 0..765: pixels at or below
                    // param1 become black, all others white.
                    if ((imageData[offset + i] & 0xFF) + (imageData[
                        offset + i + 1] & 0xFF) + (imageData[
                        offset + i + 2] & 0xFF) <= param1) {
                        imageData[offset + i] = 0;
                        imageData[offset + i + 1] = 0;
                        imageData[offset + i + 2] = 0;
                    } else {
                        imageData[offset + i] = -1;
                        imageData[offset + i + 1] = -1;
                        imageData[offset + i + 2] = -1;
                    }
                }
                break;
            case 6:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    // Greys out only entries whose channel sum exceeds param1.
                    if (r + g + b > param1) {
                        r = (r + g + b) / 3;
                        imageData[offset + i] = (byte)r;
                        imageData[offset + i + 1] = (byte)r;
                        imageData[offset + i + 2] = (byte)r;
                    }
                }
                break;
            case 7:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    int	dr = param1 >> 16 & 0xFF;
                    int dg = param1 >> 8 & 0xFF;
                    int db = param1 & 0xFF;
                    r = clamp(r + dr, 0, 255);
                    g = clamp(g + dg, 0, 255);
                    b = clamp(b + db, 0, 255);
                    imageData[offset + i] = (byte)r;
                    imageData[offset + i + 1] = (byte)g;
                    imageData[offset + i + 2] = (byte)b;
                }
                break;
            case 8:
                for (int i = 0; i < imageDataSize; i += 3) {
                    // Modes 8 to 10 leave entries equal to the 24-bit colour param1 untouched.
                    // This lets one key colour survive the filter.
                    if (readInt24(imageData[offset + i],
                        imageData[offset + i + 1], imageData[offset +
                        i + 2]) != param1) {
                        imageData[offset + i] = (byte)(param3 >> 16 & 0xFF);
                        imageData[offset + i + 1] = (byte)(param3 >> 8 & 0xFF);
                        imageData[offset + i + 2] = (byte)(param3 & 0xFF);
                    }
                }
                break;
            case 9:
                for (int i = 0; i < imageDataSize; i += 3) {
                    if (readInt24(imageData[offset + i],
                        imageData[offset + i + 1], imageData[offset +
                        i + 2]) != param1) {
                        int gray = ((imageData[offset + i] & 0xFF) +
                                    (imageData[offset + i + 1] & 0xFF) +
                                    (imageData[offset + i + 2] & 0xFF)) / 3;
                        imageData[offset + i] = (byte)gray;
                        imageData[offset + i + 1] = (byte)gray;
                        imageData[offset + i + 2] = (byte)gray;
                    }
                }
                break;
            case 10:
                for (int i = 0; i < imageDataSize; i += 3) {
                    if (readInt24(imageData[offset + i],
                        imageData[offset + i + 1], imageData[offset +
                        i + 2]) != param1) {
                        int r = imageData[offset + i] & 0xFF;
                        int g = imageData[offset + i + 1] & 0xFF;
                        int b = imageData[offset + i + 2] & 0xFF;
                        r = r >> param1 << param1;
                        g = g >> param1 << param1;
                        b = b >> param1 << param1;
                        imageData[offset + i] = (byte)r;
                        imageData[offset + i + 1] = (byte)g;
                        imageData[offset + i + 2] = (byte)b;
                    }
                }
                break;
            case 11:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    int	dr = param1 >> 16 & 0xFF;
                    int dg = param1 >> 8 & 0xFF;
                    int db = param1 & 0xFF;
                    r = clamp(r - dr, 0, 255);
                    g = clamp(g - dg, 0, 255);
                    b = clamp(b - db, 0, 255);
                    imageData[offset + i] = (byte)r;
                    imageData[offset + i + 1] = (byte)g;
                    imageData[offset + i + 2] = (byte)b;
                }
                break;
            case 12:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    // Sepia matrix in 16.16 fixed point. For example, 25756/65536 is about 0.393.
                    // The results can exceed 255, hence the clamp.
                    int tempR = (25756 * r + 50397 * g + 12386 * b) >> 16;
                    int tempG = (22872 * r + 44958 * g + 11010 * b) >> 16;
                    int tempB = (17826 * r + 34996 * g + 8585 * b) >> 16;
                    r = tempR;
                    g = tempG;
                    b = tempB;
                    r = clamp(r, 0, 255);
                    g = clamp(g, 0, 255);
                    b = clamp(b, 0, 255);
                    imageData[offset + i] = (byte)r;
                    imageData[offset + i + 1] = (byte)g;
                    imageData[offset + i + 2] = (byte)b;
                }
                break;
            case 13:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    // Squaring darkens mid-tones: 128 becomes 64, while 255 becomes 254.
                    r = r * r / 256;
                    g = g * g / 256;
                    b = b * b / 256;
                    imageData[offset + i] = (byte)r;
                    imageData[offset + i + 1] = (byte)g;
                    imageData[offset + i + 2] = (byte)b;
                }
                break;
            case 14:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int gray = ((imageData[offset + i] & 0xFF) +
                                (imageData[offset + i + 1] & 0xFF) +
                                (imageData[offset + i + 2] & 0xFF)) / 3;
                    imageData[offset + i] = (byte)clamp((gray * 255 / 255) + 0, 0, 255);
                    imageData[offset + i + 1] = (byte)clamp((gray * 255 / 255) + 0, 0, 255);
                    imageData[offset + i + 2] = (byte)clamp((gray * 0 / 255) + 255, 0, 255);
                }
            case 15:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    int newR = g * b / 256;
                    int newG = r * b / 256;
                    int newB = r * g / 256;
                    r = clamp(newR, 0, 255);
                    g = clamp(newG, 0, 255);
                    b = clamp(newB, 0, 255);
                    imageData[offset + i] = (byte)r;
                    imageData[offset + i + 1] = (byte)g;
                    imageData[offset + i + 2] = (byte)b;
                }
                break;
            case 16:
                for (int i = 0; i < imageDataSize; i += 3) {
                    int r = imageData[offset + i] & 0xFF;
                    int g = imageData[offset + i + 1] & 0xFF;
                    int b = imageData[offset + i + 2] & 0xFF;
                    // The signed square keeps its sign, so negative results clamp to 0. For
                    // example, g=200 and b=100 give 100*100/128 = 78.
                    int newR = Math.abs(g - b) * (g - b) / 128;
                    int newG = Math.abs(r - b) * (r - b) / 128;
                    int newB = Math.abs(r - g) * (r - g) / 128;
                    r = clamp(newR, 0, 255);
                    g = clamp(newG, 0, 255);
                    b = clamp(newB, 0, 255);
                    imageData[offset + i] = (byte)r;
                    imageData[offset + i + 1] = (byte)g;
                    imageData[offset + i + 2] = (byte)b;
                }
                break;
        }
    }

    /**
     * Writes val32 big-endian into 4 bytes at pos.
     */
    private static void writeInt32(byte[] pngData, int pos, long val32) {
        for (int i = 0; i < 4; i++) {
            pngData[pos + i] =
                (byte)(val32 >> 24 - 8 * i & 0xFFL);
        }
    }

    /**
     * Sine from a 72-step circle (5° per step), scaled so 256 equals 1.0. The table holds one
     * quarter wave: index 18 is 90° and gives 0x100. angleIndex must not be negative.
     */
    public static int lookupSin(int angleIndex) {
        int idx = angleIndex % 72;
        if (idx <= 18) return midiDataSize[idx];
        // Second quadrant mirrors the first, for example idx 20 reads entry 16.
        if (idx <= 36) return midiDataSize[36 - idx];
        // The third and fourth quadrants repeat the first two with the sign flipped.
        if (idx <= 54) return -midiDataSize[idx - 36];
        return -midiDataSize[72 - idx];
    }

    public static int cosLookup(int angleIndex) {
        // 18 steps equal 90°, so cos(a) = sin(a + 90°).
        return lookupSin(angleIndex + 18);
    }

    /**
     * Tolerates reversed bounds by swapping them, so clamp(v, 255, 0) behaves like clamp(v, 0,
     * 255).
     */
    public static int clamp(int value, int min, int max) {
        if (min > max) {
            int tmp = max;
            max = min;
            min = tmp;
        }
        if (value > max) return max;
        if (value < min) return min;
        return value;
    }

    /**
     * Returns a value in [min, max] inclusive, in either argument order.
     */
    public static int randomRange(int min, int max) {
        if (max < min) {
            int tmp;
            tmp = min;
            min = max;
            max = tmp;
        }
        return (Math.abs(GameHelper.random.nextInt()) %
                (max - min + 1)) +
              min;
    }

    /**
     * Returns 0..max inclusive, not 0..max-1.
     */
    public static int randomBelow(int max) {
        return Math.abs(GameHelper.random.nextInt()) %
               (max + 1);
    }

    /**
     * Edges count as inside.
     */
    public static boolean containsPoint(int px, int py, int left, int top, int right, int bottom) {
        return px <= right && px >= left && py <= bottom && py >= top;
    }

    /**
     * Inclusive overlap: rectangles that only touch on an edge still count as overlapping.
     */
    public static boolean overlapsRect(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        return ax1 <= bx2 && ax2 >= bx1 && ay1 <= by2 && ay2 >= by1;
    }

    // Split text with separator and optional maximum width (in pixels)
    public static String[] splitText(String text, char separator, int maxWidth) {
        if (text == null) return null;
        // The first pass counts an upper bound on the rows. Any unused trailing slots stay null
        // and are trimmed below.
        int rows = 1;
        int tempWidth = 0;
        String temp = text;
        // Count number of rows
        for (int i = 0; i < temp.length(); i++) {
            if (temp.charAt(i) == separator ||
                temp.charAt(i) == '\n' || (maxWidth != 0 &&
                tempWidth >= maxWidth)) {
                rows++;
                tempWidth = 0;
            }
            // Width is measured with the small font, so the split only matches text drawn in that
            // font.
            tempWidth += GameCanvas.smallFont.charWidth(
                temp.charAt(i));
        }
        String[] textArr =
            new String[rows];
        textArr[0] = "";
        int startPos = 0;
        int row_index =
            0;
        int width = 0;
        int currentPos = 0;
        while (currentPos < temp.length()) {
            // Accumulate text to reach next row - or end of string.
            while (currentPos < temp.length() &&
                   temp.charAt(currentPos) != separator
                   && temp.charAt(currentPos) != '\n' &&
                   (maxWidth == 0 || (maxWidth !=
                                      0 && width < maxWidth))) {
                width += GameCanvas.smallFont.charWidth(temp.charAt(
                        currentPos));
                currentPos++;
            }
            textArr[row_index] = temp.substring(startPos,
                                                  currentPos);
            row_index++;
            width = 0;
            // The separator or newline is consumed, not kept in either row. A width-based break
            // consumes nothing.
            if (currentPos < temp.length() &&
                (temp.charAt(currentPos) == separator ||
                 temp.charAt(currentPos) == '\n')) {
                currentPos++;
            }
            startPos = currentPos;
        }
        // Trims the unused null rows at the end.
        while (textArr[textArr.length - 1] == null) {
            String[] temp2 = new String[textArr.length - 1];
            arrayCopy(textArr, 0, temp2, 0, temp2.length);
            textArr = null;
            textArr = temp2;
        }
        return textArr;
    }

    public static void arrayCopy(Object src, int srcPos,
                                 Object dest,
                                 int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * Never returns null: null input gives an empty array.
     */
    public static short[] copyShorts(short[] src) {
        if (src == null) return new short[0];
        short[] ret = new short[src.length];
        arrayCopy(src, 0, ret, 0, src.length);
        return ret;
    }

    public static void clearArray(Object[] ary) {
        if (ary == null) return;
        for (int i = 0; i < ary.length; i++) {
            ary[i] = null;
        }
        // This only clears the local reference. The caller's array keeps its length, with every
        // slot set to null.
        ary = null;
    }

    /**
     * Returns the first matching index, or -1 if there is none.
     */
    public static int indexOf(int num, int[] ary) {
        for (int i = 0; i < ary.length; i++) {
            if (num == ary[i]) {
                return i;
            }
        }
        return -1;
    }

    public static boolean containsShort(short num, short[] ary) {
        for (int i = 0; i < ary.length; i++) {
            if (num == ary[i]) {
                return true;
            }
        }
        return false;
    }

    // Sort shorts into ascending order
    public static short[] sortedShorts(short[] inVal, boolean removeDuplicates) {
        if (inVal == null) return (new
                                   short[0]);
        short[] result = new short[inVal.length];
        System.arraycopy(inVal, 0, result, 0, result.length);
        //sort
        for (int i = 0; i < result.length; i++) {
            for (int j = i + 1; j < result.length; j++) {
                if (result[i] > result[j]) {
                    short temp = result[i];
                    result[i] = result[j];
                    result[j] = temp;
                }
            }
        }
        //删除相同的数据
        if (removeDuplicates) {
            final short[] temp = new short[inVal.
                                             length];
            int iResultIndex = 0;
            // Because result is already sorted, the kept values stay in ascending order.
            for (int i = 0; i < result.length; i++) {
                boolean isDup = false;
                for (int j = 0; j < iResultIndex; j++) {
                    if (result[i] == temp[j]) {
                        isDup = true;
                        break;
                    }
                }
                if (!isDup) {
                    temp[iResultIndex++] = result[i];
                }
            }
            result = new short[iResultIndex];
            System.arraycopy(temp, 0, result, 0, iResultIndex);
        }
        return result;
    }

    /**
     * Formats as M/DD HH:MM. Only the month is unpadded, for example 3/07 09:05.
     */
    public static String formatNow() {
        final Date date = new Date();
        final StringBuffer buf = new StringBuffer();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        buf.append("" + (calendar.get(Calendar.MONTH) + 1));
        buf.append("/");
        if (calendar.get(Calendar.DAY_OF_MONTH) <= 9) buf.append("0");
        buf.append("" + calendar.get(Calendar.DAY_OF_MONTH));
        buf.append(" ");
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) buf.append("0");
        buf.append("" + calendar.get(Calendar.HOUR_OF_DAY));
        buf.append(":");
        if (calendar.get(Calendar.MINUTE) <= 9) buf.append("0");
        buf.append("" + calendar.get(Calendar.MINUTE));
        return buf.toString();
    }

    public static void vibrate2(int val) {
        Display.getDisplay(GameMIDlet.instance).vibrate(val);
    }

    /**
     * s.bin holds an int count, then the start offset of each clip, then the clip bytes. A clip's
     * length is the next offset minus its own. The clips before index are skipped, and only the
     * requested one is turned into a prefetched player.
     */
    private static void loadMidi(int index)
    {
        // 声音处理
        try {
            DataInputStream di = new DataInputStream("/s.bin"
                                                     .getClass().getResourceAsStream("/s.bin"));
            int size = di.readInt();
            int[] listIndices =
                new int[size];
            for (int i = 0; i < size; i++) {
                listIndices[i] = di.readInt();
            }
            int length;
            for (int i = 0; i < size; i++) {
                length = listIndices[i + 1] - listIndices[i];
                if (i < index) {
                    di.skip(length);
                } else {
                    byte[] data = new byte[length];
                    InputStream is;
                    di.read(data);
                    is = new ByteArrayInputStream(data);
                    midiPlayer = Manager.createPlayer(is, "audio/midi");
                    is.close();
                    midiPlayer.realize();
                    midiPlayer.prefetch();
                    is = null;
                    data = null;
                    di.close();
                    di = null;
                    break;
                }
            }
        } catch (Throwable b) {
            GameMain.showError("loadsound ", b);
        }
    }

    public static void playMusic(int musicId, boolean isLoop) {
        if (GameCanvas.showingExitPrompt) return;
        // While music is off, the request is still remembered so it can be replayed once music is
        // turned on.
        if (!musicEnabled || musicId == -1) {
            currentMusicId = musicId;
            loopMusic = isLoop;
            return;
        }
        // Re-requesting the track that is already playing does nothing, so the music does not
        // restart.
        if (currentMusicId == musicId && midiPlayer != null &&
            midiPlayer.getState() == Player.STARTED)
            return;
        try {
            // A different track needs a new player. stopMusic releases the old one and sets
            // midiPlayer to null, so it gets reloaded below.
            if (currentMusicId != musicId) {
                stopMusic();
            }
            currentMusicId = musicId;
            loopMusic = isLoop;
            if (midiPlayer == null) {
                loadMidi(GameHelper.currentMusicId);
            }
            if (midiPlayer.getState() == Player.STARTED) {
                midiPlayer.stop();
            }
            // A loop count of -1 repeats without end; 1 plays once.
            if (isLoop) {
                midiPlayer.setLoopCount( -1);
            } else {
                midiPlayer.setLoopCount(1);
            }
            midiPlayer.start();
        } catch (Throwable b) {
            GameMain.showError("loadsound ", b);
        }
    }

    /**
     * Stops, releases and closes the player in that order, then sets it to null so the next
     * playMusic loads afresh.
     */
    public static void stopMusic() {
        if (currentMusicId == -1) {
            return;
        }
        if (midiPlayer == null) {
            return;
        }
        try {
            if (midiPlayer.getState() == Player.STARTED) {
                midiPlayer.stop();
            }
            if (midiPlayer.getState() == Player.PREFETCHED) {
                midiPlayer.deallocate();
            }
            midiPlayer.close();
            midiPlayer = null;
        } catch (Throwable b) {
            GameMain.showError("loadsound ", b);
        }
    }

    public static void loadChannelId() {
        channelId = ((MIDlet) GameMIDlet.instance).
                    getAppProperty("Channel-ID");
    }

    /**
     * The switch value is fixed, so only the sendReport branch runs. itemId indexes taskIds and
     * serverIds.
     */
    public static boolean purchaseItem(int itemId) {
        boolean boolResult = true;
        // billing mode is fixed to 2
        switch (2) {
            case 1:
                boolResult = GameSmsSender.submitOrder(
                        GameMIDlet.instance, 2, 1, 12, channelId,
                        serverIds[itemId]);
                break;
            case 2:
                boolResult = GameSmsSender.sendReport(appId,
                    channelId,
                    serviceCode,
                    amount, taskIds[itemId]);
                break;
            case 4:
                StringBuffer sb = new StringBuffer();
                sb.append(userId);
                sb.append(",TID:");
                sb.append(taskIds[itemId]);
                boolResult = GameSmsSender.sendSmsTwice(sb.toString(),
                    billingKey);
                break;
            case 5:
                boolResult = requestPayment(boolResult);
                break;
            case 6:
                boolResult = GameSmsSender.verifySignature(userId,
                    billingKey);
                break;
            case 7:
                boolResult = GameSmsSender.verifySignature("17201011720080100",
                    "106633554644550001");
                break;
            case 9:
                boolResult = GameSmsSender.sendByGameId(appId,
                    channelId,
                    serviceCode, amount, taskIds[itemId]);
                break;
        }
        return boolResult;
    }

    /**
     * The purchase takes two sends. retryStep records how many have succeeded, so a later call
     * resumes at the second. The first success returns false and the second returns true. Any
     * failure stops the loop with false.
     */
    private static boolean requestPayment(boolean boolResult) {
        String text =
            carrierCodes[carrierIndex] + "40203505" +
            userId;
        String destNumber = carrierNumbers[carrierIndex];
        for (int i = retryStep; i < 2; i++) {
            boolResult = GameSmsSender.verifySignature(text,
                destNumber);
            if (!boolResult) {
                break;
            } else {
                if (i == 0) {
                    retryStep = 1;
                    boolResult = false;
                } else if (i == 1) {
                    retryStep = 0;
                    boolResult = true;
                }

                GameMain.continueGame(2);
            }
        }
        // Each call moves to the next carrier code/number pair, wrapping around. Both arrays must
        // stay the same length.
        carrierIndex++;
        carrierIndex %= carrierCodes.length;
        return boolResult;
    }

    /**
     * True only when the X6GAME property is exactly "TRUE" after trimming.
     */
    public static boolean isPortalEnabled() {
        String property = ((MIDlet) GameMIDlet.instance).
                        getAppProperty("X6GAME");
        if ((property != null) && (property.trim().equals("TRUE"))) {
            return true;
        }
        return false;
    }

    /**
     * When needTest is set, the request is only made if the portal is enabled. The method returns
     * true whenever platformRequest does not throw, whatever it returned.
     */
    public static boolean openPlatformUrl(String link, boolean needTest) {
        if (needTest && !isPortalEnabled()) return false;
        boolean bool = false;
        try {
            bool = ((MIDlet) GameMIDlet.instance).platformRequest(
                    link);
            if (bool && needTest) {
                GameMain.getInstance2();
            } else {
                GameMain.getInstance2();
            }
            return true;
        } catch (Exception re) {
        }
        return bool;
    }

    /**
     * Returns "ERROR" for ids with no entry. Ids 5 and 10 read application properties and can
     * therefore be null.
     */
    public static String getInfoText(byte index) {
        String infoText;
        infoText = "ERROR";
        switch (index) {
            case 0:
                infoText = "【操作说明】|方向键上（或2键）：菜单指令向上/角色向上移动|方向键下（或8键）：菜单指令向下/角色向下移动|方向键左（或4键）：菜单指令向左/角色向左移动|方向键右（或6键）：菜单指令向右/角色向右移动|方向键中（或5键）：确定/对话/开启宝箱|7键：剧情提示|9键：御剑飞行|左软键：确定/游戏中调出系统菜单|右软键：返回/游戏中调出角色属性菜单";
                break;
            case 1:
                infoText = "《本大爷的青葱岁月|山海经外传》|　|星河互动";
                break;
            case 2:
                // The fixed switch value always selects the default branch.
                switch (2) {
                    case 0:
                        break;
                    case 5:
                        if (retryStep == 0)
                            infoText = "信息费1元/条(共2条，合计2元)，不含通信费,客服电话:010-12345678";
                        else
                            infoText = "信息费1元/条(共2条，合计2元，您已经发送过1条了)，不含通信费,客服电话:010-12345678";
                        break;
                    default:
                        infoText = "需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
                        break;
                }
                break;
            case 3:
                infoText = "Nokia";
                break;
            case 4:
                infoText = "N73";
                break;
            case 5:
                infoText = ((MIDlet) GameMIDlet.instance).
                           getAppProperty("Channel-ID");
                break;
            case 6:
                infoText =
                        "（此处购买将开启所有剧情）。需支付信息费4元，需发送2条短信，2元/条（不含通信费）";
                break;
            case 7:
                infoText = "需花费8000银。";
                break;
            case 10:
                infoText = ((MIDlet) GameMIDlet.instance).
                           getAppProperty("MIDlet-Version");
                break;
            case 20:
                infoText = "http://3g.qq.com/forward.jsp?from=kjavagame&bid=4";
                break;
            case 21:
                infoText = "http://wap.xingyou.example";
                break;
            case 100:
                infoText = new String(new byte[] {106, 97, 118,
                    97, 46, 97, 112,
                    112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116});
                break;
            case 101:
                infoText = new String(new byte[] {101, 109, 117,
                    108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114});
                break;
            case 102:
                infoText = new String(new byte[] {88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110});
                break;
            case 103:
                infoText = new String(new byte[] {88, 77, 101, 115, 115, 97, 103, 101});
                break;
        }
        return infoText;
    }

    /**
     * On the first visit, equipSlots[index] is marked 1 before the game is saved and the link
     * opened. If opening fails, the mark is undone so the reward can be tried again. index must be
     * 0..2.
     */
    public static void showAchievement(int index) {
        final Scene mld = GameMain.currentStage;
        if (GameMain.equipSlots[index] < 1) {
            switch (index) {
                case 0:
                    mld.showDialog( -1, -1, "失忆铁匠",
                                  "通过我访问星游官网，就能获得神器！");
                    break;
                case 1:
                    mld.showDialog( -1, -1, "跳崖队长",
                                  "通过我访问星游官网，就能获得神器，我们一共有三个人，所以你访问3次就能获得3件不同的神器哦！");
                    break;
                case 2:
                    mld.showDialog( -1, -1, "小菊",
                                  "通过我访问星游官网，就能获得神器，我们一共有三个人，所以你访问3次就能获得3件不同的神器！");
                    break;
            }
            // Nothing is changed if the player declines the prompt.
            if(!MenuScreen.drawHintBar(GameMain.graphics, "是否跳转到官网领取神器？")) return;
            MenuScreen.showMessage(GameMain.graphics, "游戏将自动保存并退出，请即时返回游戏领取奖励", -1, 0);
            GameMain.equipSlots[index] = 1;
            GameMain.retryLoad();
            if (!GameHelper.openPlatformUrl(new String[]
                    {"http://wap.xingyou.example/content.asp?StapleId=69&PageNo=1&CateId=0&ContentId=710&Intime=1247737837&PageId=1",
                    "http://wap.xingyou.example/content.asp?StapleId=69&PageNo=1&CateId=0&ContentId=711&Intime=1247737866&PageId=1",
                    "http://wap.xingyou.example/content.asp?StapleId=69&PageNo=1&ContentId=728&Intime=1248080690"}[index], false)) {
                GameMain.equipSlots[index] = 0;
                GameMain.continueGame(2);
            }
            return;
        }
        switch (index) {
            case 0:
                mld.showDialog( -1, -1,  "失忆铁匠", "星游的秘密，一般人我不告诉他。");
                break;
            case 1:
                mld.showDialog( -1, -1, "跳崖队长", "跳崖是个轻松获得神功的好方式。");
        }
    }

    static {
        random = new Random(System.currentTimeMillis());
        currentMusicId = -1;
        loopMusic = true;
        // taskIds and serverIds are indexed in parallel by itemId, with 14 entries each.
        taskIds = new
                  int[] {
                10, 11, 12, 13,
                14, 15, 16,
                17, 18,
                20,
                25,
                28, 29, 31};
serverIds = new
                    int[] {
                13, 6, 2, 8,
                11, 12, 17,
                10, 10,
                3, 9, 1, 1, 10};
        lastText = "";
        // promptTexts, rewardDescriptions and purchaseResultTexts are parallel, with 14 entries
        // each; slot 12 is empty in all three.
        promptTexts =
                new String[] {"开启多倍经验:", "金钱不足?", "复活队友？", "想让毕方加入队伍吗？",
                             "打开等级上限:", "解除努气限制:", "想要开通剧情奖励吗？", "学习御剑飞行:",
                             "学习妙手空空:", "购买打折卡:", "开启即时存档:", "有一个美丽的传说："
                             ,"","购买灭天之石："};
        rewardDescriptions =
                new String[] {"练级经验永久加倍", "获赠白银" + GameMain.startGold + "两，", "复活全部队友，",
                             "为毕方解除锁心之阵使之加入战斗，", "角色等级达到上限，打开角色的级别限制，",
                             "解除怒气限制，", "开通所有剧情奖励，", "永久习得御剑飞行，",
                             "永久习得妙手空空，", "购买打折卡享受五折优惠，", "永久开启即时存档功能，",
                             "见到天下第一美女时需要一颗定心丸，"
                             ,"","激发灵石之力，化为巨大石块砸向对手，瞬间秒杀全部敌人！"};
        purchaseResultTexts =
                new String[] {"获取多倍经验成功，该功能已储存", "您获得了" + GameMain.startGold +
                             "两|请您注意即时存档", "队友全部复活", "成功解除锁心之阵，毕方随时可以加入战斗", "等级限制已经解除",
                             "怒气限制已经解除", "所有剧情奖励已经开通", "学会了御剑飞行。该功能已储存，重新游戏时无需再次购买",
                             "学会了妙手空空。该功能已储存，重新游戏时无需再次购买", "今后购物将享受五折优惠。",
                             "即时存档功能已经开启，该功能已储存，重新游戏时无需再次购买",
                             "您获得了一颗定心丸！"
                             ,"","灭天之石，诛天灭地！"};
        userId = null;
        channelId = "888";
        billingKey = null;
        appId = 38;
        serviceCode = 15;
        amount = 100;
        counter = 0;
        // carrierCodes and carrierNumbers are parallel and indexed by carrierIndex.
        carrierCodes =
                new String[] {"531", "5G0006", "534", "HDGL"};
        carrierNumbers = new
                         String[] {"106695883", "10661828",
                                   "106695883", "10669668"};
        carrierIndex = 0;
        retryStep = 0;
    }
}
