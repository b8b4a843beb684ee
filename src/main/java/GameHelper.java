/*
 * Static helpers for a MIDP game: fixed-point trig and random numbers, hit tests, text splitting,
 * resource reading, MIDI music control, palette-filtered PNG loading, and the text tables and SMS
 * calls behind in-game purchases. Filtered images run readResource, then findDataOffset, which
 * stores the palette chunk length in the shared paletteSize, then applyFilter and a CRC rewrite
 * before Image.createImage, so these steps must keep that order and must not interleave between
 * images. Music state lives in musicPlayer, currentMusicId and loopMusic. playMusic loads a track
 * through loadMidi only when musicPlayer is null, and stopMusic closes it and clears it so the
 * next request reloads. Purchase code uses one item number to index several parallel 14-entry
 * arrays.
 */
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
import javax.microedition.util.ContextHolder;

/**
 * All members are static, so every caller shares the same music, palette and payment state.
 */
public class GameHelper {
	public static boolean skipText = false;
	/**
	 * Set by findDataOffset and read by applyFilter and decodeImage, so it always carries the
	 * length from the image decoded last; two decodes must not overlap.
	 */
	public static int paletteSize = 0;
	// 正弦表，每 5 度一项，放大 256 倍
	public static final int[] sinTable = { 0, 22, 44, 66, 87, 108, 127, 146,
			164, 181, 196, 209, 221, 232, 240, 247, 252, 255, 256 };
	/**
	 * Shared generator seeded from the clock at class load; randomRange and randomBelow both draw
	 * from it.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	public static boolean musicEnabled = false;
	/**
	 * Records the last requested track even while music is off, with -1 meaning none; playMusic
	 * compares against it to avoid restarting a track that is already playing.
	 */
	public static int currentMusicId = -1;
	public static boolean loopMusic = true;
	/**
	 * Null whenever no track is loaded; stopMusic resets it to null, and playMusic loads a new one
	 * only in that case.
	 */
	public static Player musicPlayer;

	/**
	 * The table holds one quarter wave in 5° steps scaled by 256, so i counts 5° steps and 72
	 * steps make a full turn. For example, i = 20 (100°) falls in the second quarter and returns
	 * sinTable[16] = 252.
	 */
	public static int lookupSin(int i) {
		i %= 72;
		// The four branches mirror the quarter-wave table: the second quarter reads it backward
		// and the last two quarters negate, e.g. i = 45 (225°) returns -sinTable[9] = -181.
		if (i <= 18)
			return sinTable[i];
		if (i <= 36)
			return sinTable[36 - i];
		if (i <= 54)
			return -sinTable[i - 36];
		return -sinTable[72 - i];
	}

	/**
	 * Returns a value in the inclusive range between the two bounds and swaps them when given in
	 * reverse; randomRange(3, 1) yields 1, 2 or 3 because the modulus is max - min + 1.
	 */
	public static int randomRange(int min, int max) {
		int tmp = 0;
		if (max < min) {
			tmp = min;
			min = max;
			max = tmp;
		}
		return (Math.abs(random.nextInt()) % (max - min + 1)) + min;
	}

	/**
	 * Accepts the bounds in either order; clamp(300, 255, 0) swaps them and returns 255.
	 */
	public static int clamp(int v, int min, int max) {
		int tmp = 0;
		if (min > max) {
			tmp = min;
			min = max;
			max = tmp;
		}
		if (v > max)
			v = max;
		if (v < min)
			v = min;
		return v;
	}

	/**
	 * Linear scan that returns the index of the first match, or -1 when v is absent or dd is
	 * empty.
	 */
	public static int indexOf(int v, int[] dd) {
		for (int i = 0; i < dd.length; i++) {
			if (v == dd[i])
				return i;
		}
		return -1;
	}

	/**
	 * Reads the bundled music archive: a track count, that many start offsets, then the track
	 * bytes back to back. Tracks before musicId are skipped, and the chosen one is copied into
	 * memory and turned into a realized, prefetched MIDI player stored in musicPlayer.
	 */
	private static void loadMidi(int musicId) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(ContextHolder
					.getResourceAsStream("/s.bin".getClass(), "/s.bin"));
			int i;
			int musicCount = dis.readInt();
			int[] musicStart = new int[musicCount];
			for (i = 0; i < musicStart.length; i++) {
				musicStart[i] = dis.readInt();
			}
			i = 0;
			while (i < musicCount) {
				// Each track's length is the gap to the next start offset. The absolute offsets
				// are never used for seeking, so the stream must sit at the first track right
				// after the header.
				int musicLen = musicStart[i + 1] - musicStart[i];
				if (i < musicId) {
					dis.skipBytes(musicLen);
				} else {
					byte[] temp = new byte[musicLen];
					dis.readFully(temp);
					ByteArrayInputStream bais = new ByteArrayInputStream(temp);
					// The player reads from an in-memory copy, which lets the archive stream close
					// before playback.
					musicPlayer = Manager.createPlayer(bais, "audio/midi");
					bais.close();
					// Realizing and prefetching here means a later start call does not have to
					// acquire resources first.
					musicPlayer.realize();
					musicPlayer.prefetch();
					dis.close();
					return;
				}
				i++;
			}
		} catch (Throwable e) {
			try {
				dis.close();
			} catch (Throwable ignored) {
			}
			// On any failure musicPlayer stays as it was, so callers must not assume a player
			// exists.
			GameMain.showError("loadsound ", e);
		}
	}

	// 查找 PNG 的 PLTE 调色板块，返回其数据起始位置
	private static int findDataOffset(final byte[] data) {
		// Walks chunks from a fixed offset of 33. Each chunk is a 4-byte big-endian length, a
		// 4-byte type, the data and a 4-byte CRC, hence the step of length + 12 and the returned
		// data start at index + 8. Returns 0 when no chunk matches.
		int DataSize, index = 33;
		while (index < data.length) {
			DataSize = (int) readInt32(data[index], data[index + 1],
					data[index + 2], data[index + 3]);
			long chunkType = readInt32(data[index + 4], data[index + 5],
					data[index + 6], data[index + 7]) & ~0L;

			// As a side effect, the matching chunk's data length is stored in paletteSize.
			// applyFilter and decodeImage use it as the number of bytes to edit and checksum.
			if (chunkType == 1347179589L) {
				paletteSize = (int) readInt32(data[index], data[index + 1],
						data[index + 2], data[index + 3]);
				return index + 8;
			}
			index += DataSize + 12;
		}
		return 0;
	}

	/**
	 * Assembles three bytes big-endian, masking each with 0xff so negative bytes count as 128 to
	 * 255; e.g. 0x12, 0x34, 0x56 gives 0x123456.
	 */
	public static long readInt24(final byte hi8, final byte mi8, final byte lo8) {
		return ((hi8 & 0xff) << 16) + ((mi8 & 0xff) << 8) + (lo8 & 0xff);
	}

	/**
	 * Big-endian four-byte read in the same manner as readInt24, used here for chunk lengths and
	 * chunk types.
	 */
	public static long readInt32(final byte hi8, final byte high8,
			final byte low8, final byte lo8) {
		return ((hi8 & 0xff) << 24) + ((high8 & 0xff) << 16)
				+ ((low8 & 0xff) << 8) + (lo8 & 0xff);
	}

	/**
	 * Table-driven CRC-32: it starts from all ones, folds in one byte per step and inverts at the
	 * end. decodeImage passes a chunk's type and data so the result can replace the CRC stored in
	 * the chunk. The table is rebuilt on every call.
	 */
	private static long crc32(byte[] data, int offset, int len) {
		long crc32 = 0xffffffffL;
		long[] crcTable = makeCrcTable();
		for (int i = offset; i < offset + len; i++) {
			crc32 = crcTable[(int) ((crc32 ^ data[i]) & 0xffL)]
					^ (crc32 >> 8);
		}
		return crc32 ^ 0xffffffffL;
	}

	/**
	 * Formats the current local time as month/day hour:minute. Day, hour and minute are padded to
	 * two digits but the month is not, so day 4 prints as 04 while month 11 prints as 11.
	 */
	public static String formatNow() {
		StringBuffer sbf = new StringBuffer();
		Date a = new Date();
		Calendar tCale = Calendar.getInstance();
		tCale.setTime(a);
		sbf.append(tCale.get(Calendar.MONTH) + 1);
		sbf.append("/");
		if (tCale.get(Calendar.DAY_OF_MONTH) <= 9)
			sbf.append("0");
		sbf.append(tCale.get(Calendar.DAY_OF_MONTH));
		sbf.append(" ");
		if (tCale.get(Calendar.HOUR_OF_DAY) <= 9)
			sbf.append("0");
		sbf.append(tCale.get(Calendar.HOUR_OF_DAY));
		sbf.append(":");
		if (tCale.get(Calendar.MINUTE) <= 9)
			sbf.append("0");
		sbf.append(tCale.get(Calendar.MINUTE));
		return sbf.toString();
	}

	/**
	 * Maps an id to display text, and ids with no case return ERROR. Cases 5 and 10 read
	 * application properties, and cases 100 to 103 build strings from byte arrays in ISO-8859-1.
	 */
	public static String getInfoText(byte id) {
		String cstring = "ERROR";
		try {
			switch (id) {
			case 0:
				cstring = "【操作说明】" +
					"|方向键上（或2键）：菜单指令向上/角色向上移动" +
					"|方向键下（或8键）：菜单指令向下/角色向下移动" +
					"|方向键左（或4键）：菜单指令向左/角色向左移动" +
					"|方向键右（或6键）：菜单指令向右/角色向右移动" +
					"|方向键中（或5键）：确定/对话/开启宝箱" +
					"|7键：剧情提示" +
					"|9键：御剑飞行" +
					"|左软键：确定/游戏中调出系统菜单" +
					"|右软键：返回/游戏中调出角色属性菜单";
				break;
			case 100:
				cstring = new String(new byte[] { 106, 97, 118, 97, 46, 97, 112,
						112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116 },
						"ISO-8859-1");
				break;
			case 101:
				cstring = new String(new byte[] { 101, 109, 117, 108, 97, 116,
						111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114 },
						"ISO-8859-1");
				break;
			case 102:
				cstring = new String(new byte[] { 88, 67, 111, 110, 110, 101,
						99, 116, 105, 111, 110 }, "ISO-8859-1");
				break;
			case 103:
				cstring = new String(new byte[] { 88, 77, 101, 115, 115, 97,
						103, 101 }, "ISO-8859-1");
				break;
			case 2:
				// The inner switch is on the constant 2, so only its default branch runs, and case
				// 2 always returns the default notice.
				switch (2) {
				case 0:
					return cstring;
				case 5:
					cstring = retryStep == 0
							? "信息费1元/条(共2条，合计2元)，不含通信费,客服电话:010-00000000"
							: "信息费1元/条(共2条，合计2元，您已经发送过1条了)，不含通信费,客服电话:010-00000000";
					return cstring;
				default:
					cstring = "需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
					return cstring;
				}
			case 20:
				cstring = "http://3g.qq.com/forward.jsp?from=kjavagame&bid=4";
				break;
			case 3:
				cstring = "Nokia";
				break;
			case 4:
				cstring = "N73";
				break;
			case 5:
				cstring = ((MIDlet) GameMIDlet.instance)
						.getAppProperty("Channel-ID");
				break;
			case 10:
				cstring = ((MIDlet) GameMIDlet.instance)
						.getAppProperty("MIDlet-Version");
				break;
			case 1:
				cstring = "《本大爷的青葱岁月|山海经外传》|　|示例工作室";
				break;
			case 6:
				cstring = "（此处购买将开启所有剧情）。需支付信息费4元，需发送2条短信，2元/条（不含通信费）";
				break;
			case 7:
				cstring = "需花费8000银。";
				break;
			case 21:
				cstring = "http://wap.portal.example";
				break;
			}
		} catch (Throwable e) {
			// String construction with a named charset declares a checked exception;
			// rethrowUnchecked lets that exception leave without wrapping and without a throws
			// clause.
			throw GameHelper.<RuntimeException> rethrowUnchecked(e);
		}
		return cstring;
	}

	// 原样抛出异常，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		// The cast to T is erased at run time, so it never fails and the original throwable
		// propagates unchanged. The RuntimeException return type only lets callers write throw in
		// front of the call.
		throw (T) thrown;
	}

	/**
	 * Walks the player down its states: stop if started, deallocate if prefetched, then close. It
	 * then clears musicPlayer so the next playMusic call loads afresh. Errors are reported through
	 * showError and not thrown.
	 */
	public static void stopMusic() {
		if (musicPlayer == null)
			return;
		try {
			if (musicPlayer.getState() == Player.STARTED) {
				musicPlayer.stop();
			}
			if (musicPlayer.getState() == Player.PREFETCHED) {
				musicPlayer.deallocate();
			}
			musicPlayer.close();
			musicPlayer = null;
		} catch (Throwable e) {
			GameMain.showError("loadsound ", e);
		}
	}

	/**
	 * Selects a filter preset. 0 loads unchanged, 1 converts to gray, 2 to 4 blend the palette
	 * toward white by 1/3, 2/3 and 3/3, 5 to 7 blend toward black the same way, 8 inverts and 9
	 * applies op 12. Any other id returns null.
	 */
	public static Image loadFilteredImage(int id, String fileName) {
		Image img = null;
		switch (id) {
		case 0:
			img = GameMain.createImage(fileName);
			break;
		case 1:
			img = decodeImage(fileName, 4, 0, 0, 0);
			break;
		case 2:
			img = decodeImage(fileName, 1, 1, 3, 0x00ffffff);
			break;
		case 3:
			img = decodeImage(fileName, 1, 2, 3, 0x00ffffff);
			break;
		case 4:
			img = decodeImage(fileName, 1, 3, 3, 0x00ffffff);
			break;
		case 5:
			img = decodeImage(fileName, 1, 1, 3, 0x00000000);
			break;
		case 6:
			img = decodeImage(fileName, 1, 2, 3, 0x00000000);
			break;
		case 7:
			img = decodeImage(fileName, 1, 3, 3, 0x00000000);
			break;
		case 8:
			img = decodeImage(fileName, 3, 0, 0, 0);
			break;
		case 9:
			img = decodeImage(fileName, 12, 0, 0, 0);
			break;
		}
		return img;
	}

	public static void arrayCopy(Object src, int srcIndex, Object dest,
			int desIndex, int i) {
		// Thin wrapper over System.arraycopy, used by splitText and copyShorts.
		System.arraycopy(src, srcIndex, dest, desIndex, i);
	}
	
	/**
	 * Edits paletteSize bytes starting at dataIndex as RGB triples in place. The caller sets both
	 * values through findDataOffset, and paletteSize is expected to be a multiple of 3.
	 */
	private static void applyFilter(final byte[] source, final int dataIndex,
			final int op, final int p1, final int p2, final int p3) {

		int intensity = 0;
		int tempR, tempG, tempB;

		switch (op) {
		// rgb
		case 0:
			// Tint: each entry's gray level is mapped from the tint colour up to white. With gray
			// 128 and p1 0x000080, red becomes 128 and blue becomes 128 + 127*128/255 = 191.
			for (int i = 0; i < paletteSize; i += 3) {
				int gray = ((source[dataIndex + i] & 0xff)
						+ (source[dataIndex + i + 1] & 0xff) + (source[dataIndex
						+ i + 2] & 0xff)) / 3;

				int tintR = (p1 >> 16) & 0xff;
				int tintG = (p1 >> 8) & 0xff;
				int tintB = p1 & 0xff;

				source[dataIndex + i] = (byte) (tintR + (((255 - tintR) * gray) / 255));
				source[dataIndex + i + 1] = (byte) (tintG + (((255 - tintG) * gray) / 255));
				source[dataIndex + i + 2] = (byte) (tintB + (((255 - tintB) * gray) / 255));
			}
			break;

		case 1:// 按比例混合颜色
			// Moves each channel toward the p3 colour by the fraction p1/p2. With p1 = 1, p2 = 3,
			// a white target and red 90, red becomes (255 - 90) * 1 / 3 + 90 = 145. p2 must not be
			// zero.
			int targetR = (p3 >> 16) & 0xff;
			int targetG = (p3 >> 8) & 0xff;
			int targetB = p3 & 0xff;
			int red = 0, blue = 0, green = 0;
			for (int i = 0; i < paletteSize; i += 3) {
				red = (source[dataIndex + i] & 0xff);
				green = (source[dataIndex + i + 1] & 0xff);
				blue = (source[dataIndex + i + 2] & 0xff);
				source[dataIndex + i] = (byte) ((((targetR - red) * p1) / p2) + red);
				source[dataIndex + i + 1] = (byte) ((((targetG - green) * p1) / p2) + green);
				source[dataIndex + i + 2] = (byte) ((((targetB - blue) * p1) / p2) + blue);
			}
			break;
		case 2:// 对比度
			// Scales each channel's distance from mid-gray 128 by (256 + p1)^2 / 65536 and clamps
			// to 0..255. p1 = 0 leaves values alone, while p1 = 64 turns 200 into (102400 * 72 >>
			// 16) + 128 = 240.
			for (int i = 0; i < paletteSize; i += 3) {
				int r = (source[dataIndex + i] & 0xff);
				int g = (source[dataIndex + i + 1] & 0xff);
				int b = (source[dataIndex + i + 2] & 0xff);
				source[dataIndex + i] = (byte) clamp(
						((((256 + p1) * (256 + p1) * (r - 128)) >> 16) + 128),
						0x0, 0xff);
				source[dataIndex + i + 1] = (byte) clamp(
						((((256 + p1) * (256 + p1) * (g - 128)) >> 16) + 128),
						0x0, 0xff);
				source[dataIndex + i + 2] = (byte) clamp(
						((((256 + p1) * (256 + p1) * (b - 128)) >> 16) + 128),
						0x0, 0xff);
			}
			break;
		case 3: {// 底片
			for (int i = 0; i < paletteSize; i += 3) {
				byte rr = source[dataIndex + i];
				byte gg = source[dataIndex + i + 1];
				byte bb = source[dataIndex + i + 2];
				// Complementing the masked value and casting it to byte gives 255 - v, e.g. 0x30
				// becomes 0xCF.
				source[dataIndex + i + 0] = (byte) (~(0xff & rr));
				source[dataIndex + i + 1] = (byte) (~(0xff & gg));
				source[dataIndex + i + 2] = (byte) (~(0xff & bb));

			}
		}
			break;
		case 4:// 黑白
			for (int i = 0; i < paletteSize; i += 3) {
				// The integer average of the three channels is written back to all three, e.g. 10,
				// 20 and 31 give 20.
				intensity = ((source[dataIndex + i] & 0xff)
						+ (source[dataIndex + i + 1] & 0xff) + (source[dataIndex
						+ i + 2] & 0xff)) / 3;
				source[dataIndex + i] = (byte) (intensity & 0xff);
				source[dataIndex + i + 1] = (byte) (intensity & 0xff);
				source[dataIndex + i + 2] = (byte) (intensity & 0xff);
			}
			break;
		case 5:// 黑白二值
			for (int i = 0; i < paletteSize; i += 3) {
				// Thresholds the channel sum, which ranges from 0 to 765, against p1: at or below
				// becomes black, above becomes white.
				intensity = (source[dataIndex + i] & 0xff)
						+ (source[dataIndex + i + 1] & 0xff)
						+ (source[dataIndex + i + 2] & 0xff);

				if (intensity <= p1) {
					source[dataIndex + i + 2] = source[dataIndex + i + 1] = source[dataIndex
							+ i] = 0x00;
				} else {
					source[dataIndex + i + 2] = source[dataIndex + i + 1] = source[dataIndex
							+ i] = (byte) 0xff;
				}
			}
			break;
		case 6:// 黑白阀值
			for (int i = 0; i < paletteSize; i += 3) {
				// Only entries whose channel sum exceeds p1 are replaced by their average gray;
				// darker entries keep their colour.
				byte b = source[dataIndex + i];
				byte g = source[dataIndex + i + 1];
				byte r = source[dataIndex + i + 2];

				intensity = (r & 0xff) + (g & 0xff) + (b & 0xff);
				if (intensity > p1) {
					source[dataIndex + i + 2] = source[dataIndex + i + 1] = source[dataIndex
							+ i] = (byte) (intensity / 3);
				}
			}
			break;
		case 7:// 增亮
			for (int i = 0; i < paletteSize; i += 3) {
				// p1 packs three amounts. Bits 16 to 23 are added to the first byte, bits 8 to 15
				// to the second and bits 0 to 7 to the third, each clamped at 255.
				tempB = source[dataIndex + i] & 0xff;
				tempG = source[dataIndex + i + 1] & 0xff;
				tempR = source[dataIndex + i + 2] & 0xff;
				source[dataIndex + i] = (byte) clamp(tempB
						+ ((p1 >> 16) & 0xff), 0, 255);
				source[dataIndex + i + 1] = (byte) clamp(tempG
						+ ((p1 >> 8) & 0xff), 0, 255);
				source[dataIndex + i + 2] = (byte) clamp(tempR + (p1 & 0xff),
						0, 255);

			}
			break;
		case 8:
			// 颜色替换
			for (int i = 0; i < paletteSize; i += 3) {
				// Every entry whose packed 24-bit colour differs from p1 is replaced by p3, so p1
				// is the only colour kept.
				int color = (int) readInt24(source[dataIndex + i],
						source[dataIndex + i + 1], source[dataIndex + i + 2]);
				//如果不是指定的要过滤的颜色才进行过滤
				if (color != p1) {
					source[dataIndex + i] = (byte) ((p3 >> 16) & 0xff);
					source[dataIndex + i + 1] = (byte) ((p3 >> 8) & 0xff);
					source[dataIndex + i + 2] = (byte) (p3 & 0xff);
				}
			}
			break;
		case 9:
			// 黑白
			for (int i = 0; i < paletteSize; i += 3) {
				// Works like case 4, except that an entry equal to p1 keeps its colour.
				int color = (int) readInt24(source[dataIndex + i],
						source[dataIndex + i + 1], source[dataIndex + i + 2]);
				if (color != p1) {
					intensity = ((source[dataIndex + i] & 0xff)
							+ (source[dataIndex + i + 1] & 0xff) + (source[dataIndex
							+ i + 2] & 0xff)) / 3;
					source[dataIndex + i] = (byte) (intensity & 0xff);
					source[dataIndex + i + 1] = (byte) (intensity & 0xff);
					source[dataIndex + i + 2] = (byte) (intensity & 0xff);
				}
			}
			break;
		case 10:
			// 降低色深
			for (int i = 0; i < paletteSize; i += 3) {
				// p1 serves both as the colour to leave alone and as the shift count. Shifting
				// right and then left clears the low p1 bits, e.g. p1 = 4 turns 0xAB into 0xA0.
				int color = (int) readInt24(source[dataIndex + i],
						source[dataIndex + i + 1], source[dataIndex + i + 2]);
				if (color != p1) {
					int b = (source[dataIndex + i] & 0xff);
					int g = (source[dataIndex + i + 1] & 0xff);
					int r = (source[dataIndex + i + 2] & 0xff);
					b = b >> p1 << p1;
					g = g >> p1 << p1;
					r = r >> p1 << p1;
					source[dataIndex + i] = (byte) b;
					source[dataIndex + i + 1] = (byte) g;
					source[dataIndex + i + 2] = (byte) r;
				}
			}
			break;
		case 11:// 暗化
			for (int i = 0; i < paletteSize; i += 3) {
				// Mirror of case 7: the packed amounts in p1 are subtracted, and each result is
				// clamped at 0.
				tempB = source[dataIndex + i] & 0xff;
				tempG = source[dataIndex + i + 1] & 0xff;
				tempR = source[dataIndex + i + 2] & 0xff;
				source[dataIndex + i] = (byte) clamp(tempB
						- ((p1 >> 16) & 0xff), 0, 255);
				source[dataIndex + i + 1] = (byte) clamp(tempG
						- ((p1 >> 8) & 0xff), 0, 255);
				source[dataIndex + i + 2] = (byte) clamp(tempR - (p1 & 0xff),
						0, 255);
			}
			break;
		case 12:
			for (int i = 0; i < paletteSize; i += 3) {
				// Each output channel is a different weighted sum of the three inputs, divided by
				// 65536 and clamped to 255. A white entry becomes 255, 255 and 238.
				int b = (source[dataIndex + i] & 0xff);
				int g = (source[dataIndex + i + 1] & 0xff);
				int r = (source[dataIndex + i + 2] & 0xff);
				source[dataIndex + i] = (byte) clamp(
						((25756 * b + 50397 * g + 12386 * r)) >> 16, 0, 255);
				source[dataIndex + i + 1] = (byte) clamp(
						((22872 * b + 44958 * g + 11010 * r)) >> 16, 0, 255);
				source[dataIndex + i + 2] = (byte) clamp(
						((17826 * b + 34996 * g + 8585 * r)) >> 16, 0, 255);
			}
			break;
		case 13:// 变暗
			for (int i = 0; i < paletteSize; i += 3) {
				// Squares each channel and divides by 256, which darkens midtones most: 128
				// becomes 64 and 255 becomes 254.
				int rr = source[dataIndex + i] & 0xff;
				int gg = source[dataIndex + i + 1] & 0xff;
				int bb = source[dataIndex + i + 2] & 0xff;
				source[dataIndex + i] = (byte) (rr * rr / 256);
				source[dataIndex + i + 1] = (byte) (gg * gg / 256);
				source[dataIndex + i + 2] = (byte) (bb * bb / 256);

			}
			break;
		case 14:
			for (int i = 0; i < paletteSize; i += 3) {
				// The first two bytes become the gray average and the third is set to 255.
				intensity = ((source[dataIndex + i] & 0xff)
						+ (source[dataIndex + i + 1] & 0xff) + (source[dataIndex
						+ i + 2] & 0xff)) / 3;

				tempB = (255 * intensity) / 255 + 0;
				tempG = (255 * intensity) / 255 + 0;
				tempR = (0 * intensity) / 255 + 255;

				tempB = (byte) clamp(tempB, 0, 255);
				tempG = (byte) clamp(tempG, 0, 255);
				tempR = (byte) clamp(tempR, 0, 255);

				source[dataIndex + i] = (byte) tempB;
				source[dataIndex + i + 1] = (byte) tempG;
				source[dataIndex + i + 2] = (byte) tempR;
			}
		case 15:
			for (int i = 0; i < paletteSize; i += 3) {
				// Each channel becomes the product of the other two divided by 256, e.g. other
				// channels of 200 and 128 give 100.
				tempB = source[dataIndex + i] & 0xff;
				tempG = source[dataIndex + i + 1] & 0xff;
				tempR = source[dataIndex + i + 2] & 0xff;
				source[dataIndex + i] = (byte) clamp(tempG * tempR / 256, 0, 255);
				source[dataIndex + i + 1] = (byte) clamp(tempB * tempR / 256, 0, 255);
				source[dataIndex + i + 2] = (byte) clamp(tempB * tempG / 256, 0, 255);
			}
			break;
		case 16:
			for (int i = 0; i < paletteSize; i += 3) {
				// Each channel becomes the signed square of the difference between the other two,
				// divided by 128. Negative results clamp to 0, so G 200 and R 100 give 100*100/128
				// = 78 in the first byte, while G 100 and R 200 give 0.
				tempB = source[dataIndex + i] & 0xff;
				tempG = source[dataIndex + i + 1] & 0xff;
				tempR = source[dataIndex + i + 2] & 0xff;
				source[dataIndex + i] = (byte) clamp(
						(Math.abs(tempG - tempR) * (tempG - tempR)) / 128, 0, 255);
				source[dataIndex + i + 1] = (byte) clamp(
						(Math.abs(tempB - tempR) * (tempB - tempR)) / 128, 0, 255);
				source[dataIndex + i + 2] = (byte) clamp(
						(Math.abs(tempB - tempG) * (tempB - tempG)) / 128, 0, 255);
			}
			break;
		}
	}

	/**
	 * Nulls every slot so the referenced objects can be collected. The array keeps its length, and
	 * a null array is ignored.
	 */
	public static void clearArray(Object obj[]) {
		if (obj != null)
			for (int i = 0; i < obj.length; i++) {
				obj[i] = null;
			}
	}

	private static void writeInt32(final byte[] data, final int offset,
			long value) {
		final int shift = 8;
		for (int i = 0; i < 4; i++) {
			// The subtraction binds before the shift and the shift before the mask, so byte i
			// takes bits 24 - 8i to 31 - 8i of value, written big-endian.
			data[offset + i] = (byte) (value >> 24 - shift * i & 0xff);
		}
	}

	private static Image decodeImage(String filename, int opCode, int p1,
			int p2, int p3) {
		// The steps must run in this order. findDataOffset sets paletteSize, applyFilter edits the
		// chunk in place, and the chunk CRC, covering its 4 type bytes plus its data, is then
		// recomputed and stored right after the data so the image decoder accepts the edited
		// bytes.
		byte[] data = readResource(filename);
		int dataIndex = findDataOffset(data);
		applyFilter(data, dataIndex, opCode, p1, p2, p3);
		long crc32 = crc32(data, dataIndex - 4, paletteSize + 4);
		writeInt32(data, dataIndex + paletteSize, crc32);
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Loads the resource bytes and overwrites payLoad.length bytes starting at offset before
	 * decoding. The payload must fit inside the file, or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	public static Image loadImageWithOverlay(String filename, int offset,
			byte[] payLoad) {
		byte[] data = null;
		data = readResource(filename);
		for (int i = 0; i < payLoad.length; i++) {
			data[offset + i] = payLoad[i];
		}
		return Image.createImage(data, 0, data.length);
	}

	public static void vibrate2(int duration) {
		// Vibrates the device for the given number of milliseconds through the game's Display.
		Display.getDisplay(GameMIDlet.instance).vibrate(duration);
	}

	/**
	 * Does nothing while the exit prompt is up. With music off or id -1, it only records the id
	 * and loop flag. A track already playing under the same id is left running. Otherwise a
	 * different id stops the old player, a missing player is loaded, and playback restarts from a
	 * stopped state.
	 */
	public static void playMusic(int i, boolean loop) {
		if (GameCanvas.showingExitPrompt)
			return;
		if (!musicEnabled || i == -1) {
			currentMusicId = i;
			loopMusic = loop;
			return;
		}
		if (currentMusicId == i && musicPlayer != null
				&& musicPlayer.getState() == Player.STARTED) {
			return;
		}
		try {
			if (currentMusicId != i)
				stopMusic();
			currentMusicId = i;
			loopMusic = loop;
			if (musicPlayer == null)
				loadMidi(currentMusicId);
			if (musicPlayer.getState() == Player.STARTED) {
				musicPlayer.stop();
			}
			if (loop) {
				// A loop count of -1 repeats indefinitely; 1 plays the track once.
				musicPlayer.setLoopCount(-1);
			} else {
				musicPlayer.setLoopCount(1);
			}
			musicPlayer.start();
		} catch (Throwable e) {
			GameMain.showError("loadsound ", e);
		}
	}

	public static boolean isX6GameEnabled() {
		String s = ((MIDlet) GameMIDlet.instance).getAppProperty("X6GAME");
		// True only when the X6GAME application property, trimmed, equals TRUE exactly. Case
		// matters, and a missing property gives false.
		return s != null && (s.trim().equals("TRUE"));
	}

	/**
	 * Parallel to serverIds and the three text tables below: each has 14 entries, indexed by the
	 * same item number p.
	 */
	public static final int[] taskIds = new int[] { 10, 11, 12, 13, 14, 15, 16,
			17, 18, 20, 25, 28, 29, 31 };

	public static final int[] serverIds = { 13, 6, 2, 8, 11, 12, 17, 10, 10, 3,
			9, 1, 1, 10 };

	/**
	 * The tables below copy the reference lastText holds at class initialization, so a later
	 * assignment to lastText does not change their entries.
	 */
	public static String lastText = "";

	public static final String[] promptTexts = new String[] {
		"开启多倍经验:",
		"金钱不足?",
		"复活队友？",
		"想让毕方加入队伍吗？",
		"打开等级上限:",
		"解除努气限制:",
		"想要开通剧情奖励吗？",
		"学习御剑飞行:",
		"学习妙手空空:",
		"购买打折卡:",
		"开启即时存档:",
		"有一个美丽的传说：",
		lastText,
		"购买灭天之石："
	};

	/**
	 * GameMain.startGold is read once, when this class initializes; later changes do not reach
	 * these strings.
	 */
	public static final String[] rewardDescriptions = new String[] {
		"练级经验永久加倍", // 0
		"获赠白银" + GameMain.startGold + "两，", // 1
		"复活全部队友，",// 2
		"为毕方解除锁心之阵使之加入战斗，",// 3
		"角色等级达到上限，打开角色的级别限制，",// 4
		"解除怒气限制，", // 5
		"开通所有剧情奖励，",// 6
		"永久习得御剑飞行，",// 7
		"永久习得妙手空空，",// 8
		"购买打折卡享受五折优惠，", //9
		"永久开启即时存档功能，", //10
		"见到天下第一美女时需要一颗定心丸，",  //11
		lastText,
		"激发灵石之力，化为巨大石块砸向对手，瞬间秒杀全部敌人！", //13
	};

	public static final String[] purchaseResultTexts = new String[] {
		"获取多倍经验成功，该功能已储存", // 0
		"您获得了" + GameMain.startGold + "两|请您注意即时存档", // 1
		"队友全部复活",// 2
		"成功解除锁心之阵，毕方随时可以加入战斗",// 3
		"等级限制已经解除",// 4
		"怒气限制已经解除", // 5
		"所有剧情奖励已经开通",// 6
		"学会了御剑飞行。该功能已储存，重新游戏时无需再次购买",// 7
		"学会了妙手空空。该功能已储存，重新游戏时无需再次购买",// 8
		"今后购物将享受五折优惠。", //9
		"即时存档功能已经开启，该功能已储存，重新游戏时无需再次购买", //10
		"您获得了一颗定心丸！",  //11
		lastText,
		"灭天之石，诛天灭地！" //13
	};
	
	/**
	 * Appended to the message text in requestPayment; it stays null until assigned from outside
	 * this class.
	 */
	public static String userId = null;

	/**
	 * Default value that loadChannelId replaces with the Channel-ID property.
	 */
	public static String channelId = "888";

	public static String billingKey = null;

	public static int appId = 38;

	public static int serviceCode = 15;

	public static int amount = 100;

	public static int counter = 0;

	public static boolean purchaseItem(int p) {
		boolean sent = true;
		// The switch is on the constant 2, so only the sendReport branch runs, and it reports
		// taskIds[p]; p must be 0 to 13.
		switch (2) {
		case 1:
			sent = GameSmsSender.submitOrder(
					GameMIDlet.instance,
					2,
					1,
					12,
					channelId,
					serverIds[p]);
			break;
		case 2:
			sent = GameSmsSender.sendReport(appId, channelId, serviceCode,
					amount, taskIds[p]);
			break;
		case 4:{
			StringBuffer sms = new StringBuffer();
			sms.append(userId);
			sms.append(",TID:");
			sms.append(taskIds[p]);
			sent = GameSmsSender.sendSmsTwice(sms.toString(), billingKey);
			}
			break;
		case 5:
			sent = requestPayment(true);
			break;
		case 6:
			sent = GameSmsSender.verifySignature(userId, billingKey);
			break;
		case 7:
			sent = GameSmsSender.verifySignature(
					"YOUR_BILLING_CODE", "106633554644550001");
			break;
		case 9:
			sent = GameSmsSender.sendByGameId(appId, channelId, serviceCode,
					amount, taskIds[p]);
			break;
		}
		return sent;
	}

	public static boolean containsPoint(int x, int y, int x1, int y1, int x2,
			int y2) {
		// Inclusive on all edges, so the corner (x2, y2) counts as inside.
		return x <= x2 && x >= x1 && y <= y2 && y >= y1;
	}

	public static boolean overlapsRect(int x1, int y1, int x2, int y2, int xx1,
			int yy1, int xx2, int yy2) {
		// Edges that only touch count as overlapping, e.g. x ranges 0..10 and 10..20 with equal y
		// ranges return true. Each pair must be given with the smaller value first.
		return x1 <= xx2 && x2 >= xx1 && y1 <= yy2 && y2 >= yy1;
	}

	public static boolean containsShort(short a, short[] arry) {
		// Linear membership test; an empty array gives false.
		for (int i = 0; i < arry.length; i++) {
			if (a == arry[i])
				return true;
		}
		return false;
	}

	public static boolean openPlatformUrl(String url, boolean bl) {
		// When bl is true, the request goes ahead only with X6GAME enabled; otherwise false
		// returns at once.
		if (bl && !GameHelper.isX6GameEnabled())
			return false;
		boolean b = false;
		try {
			// After platformRequest returns, the game quits and true is returned. An exception
			// from platformRequest leaves the result false.
			b = ((MIDlet) GameMIDlet.instance).platformRequest(url);
			if (bl && b) {
				GameMain.quit();
			} else {
				GameMain.quit();
			}
			b = true;
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Index into carrierCodes and carrierNumbers; it advances by one on each requestPayment call.
	 */
	public static int carrierIndex = 0;

	/**
	 * Holds 0 or 1 and records whether the first of the two sends in requestPayment succeeded, so
	 * the next call resumes with the second send.
	 */
	public static int retryStep = 0;

	private static final String[] carrierCodes = new String[] { "531",
		"5G0006", "534", "HDGL" };

	private static final String[] carrierNumbers = new String[] { "106695883",
		"10661828", "106695883", "10669668" };

	private static boolean requestPayment(boolean payAll) {
		// Builds the message from the current carrier code and userId, then sends up to two
		// messages, starting at step retryStep.
		String text = new StringBuffer().append(carrierCodes[carrierIndex])
				.append("YOUR_PRODUCT_CODE").append(userId).toString();
		String number = carrierNumbers[carrierIndex];
		boolean sendSucceed = payAll;
		int index = retryStep;
		// From step 0, a first success sets retryStep to 1 and a second success resets it to 0 and
		// returns true. Any failed send stops the loop and returns false, leaving retryStep where
		// the next call will resume. payAll is returned unchanged only when the loop does not run.
		while (index < 2) {
			sendSucceed = GameSmsSender.verifySignature(text, number);
			if (!sendSucceed) {
				break;
			}
			if (index == 0) {
				retryStep = 1;// 等待重试
				sendSucceed = false;
			} else if (index == 1) {
				retryStep = 0;// 重置步骤
				sendSucceed = true;
			}
			index++;
			GameMain.continueGame(2);
		}
		// The carrier advances on every call, success or not, and wraps after the fourth entry.
		carrierIndex++;
		carrierIndex %= carrierCodes.length;
		return sendSucceed;
	}

	/**
	 * Reads the resource one byte at a time into memory; on IOException it prints the stack trace
	 * and returns null.
	 */
	public static byte[] readResource(final String filename) {
		byte[] data = null;
		try {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			InputStream is = ContextHolder.getResourceAsStream(filename
					.getClass(), filename);
			int b;
			while ((b = is.read()) > -1) {
				bas.write(b);
			}
			data = bas.toByteArray();
			is.close();
			bas.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return data;
	}

	private static long[] makeCrcTable() {
		int c;
		// Builds the 256-entry CRC-32 table by running eight shift-and-xor steps per byte value
		// with the reflected polynomial. The mask keeps each entry an unsigned 32-bit value inside
		// a long.
		long[] crcTable = new long[256];
		int n, k;
		for (n = 0; n < 256; n++) {
			c = n;
			for (k = 0; k < 8; k++) {
				if ((c & 1) == 1)
					c = 0xedb88320 ^ (c >>> 1);
				else
					c = c >>> 1;
			}
			crcTable[n] = c & 0xffffffffL;
		}
		return crcTable;
	}
	public static int cosLookup(int i) {
		// Cosine as the sine shifted by 18 steps, a quarter turn; cosLookup(0) returns 256.
		return lookupSin(i + 18);
	}
	public static String[] splitText(String text, char separator,
			int maxCharWidth) {
		// Splits text at the separator, at newline, and, when maxCharWidth is nonzero, once the
		// accumulated small-font width reaches maxCharWidth. A separator or newline is dropped,
		// while a width break keeps the next character for the next piece. A first pass sizes the
		// result and the second fills it. Null text gives null, and empty text gives one empty
		// string.
		if (text == null)
			return null;
		int charsWidth = 0;
		int strCount = 1;
		int charCount = 0;
		for (int i = 0; i < text.length(); i++) {
			if ((text.charAt(i) == separator) || (text.charAt(i) == '\n')
					|| (((maxCharWidth != 0)) && (charsWidth >= maxCharWidth))) {
				strCount++;
				charsWidth = 0;
			}
			charsWidth += GameCanvas.smallFont.charWidth(text.charAt(i));
		}
		charsWidth = 0;
		String[] result = new String[strCount];
		result[0] = "";
		int curStrCount = 0;
		while (charCount < text.length()) {
			int strStartIndex = charCount;
			while (charCount < text.length()) {
				if (text.charAt(charCount) == separator)
					break;
				if (text.charAt(charCount) == '\n')
					break;
				if ((maxCharWidth != 0)) {
					if ((maxCharWidth == 0) || (!(charsWidth < maxCharWidth)))
						break;
				}
				charsWidth += GameCanvas.smallFont.charWidth(text
						.charAt(charCount));
				charCount++;
			}

			result[curStrCount] = text.substring(strStartIndex, charCount);
			curStrCount++;
			charsWidth = 0;
			if (charCount < text.length()) {
				if ((text.charAt(charCount) == separator)
						|| (text.charAt(charCount) == '\n'))
					charCount++;
			}
		}
		// Drops unfilled trailing slots when the first pass counted more pieces than the second
		// filled, e.g. "ab|" split at '|' ends as just "ab".
		while (result[result.length - 1] == null) {
			String[] tmp = new String[(result.length - 1)];
			arrayCopy(result, 0, tmp, 0, tmp.length);
			result = tmp;
		}
		return result;
	}
	public static int randomBelow(int maxRandomNumber) {
		// Returns 0 to maxRandomNumber inclusive, e.g. randomBelow(2) gives 0, 1 or 2.
		return (Math.abs(random.nextInt()) % (maxRandomNumber + 1));
	}
	public static short[] copyShorts(short[] p) {
		// Returns a new copy, or an empty array for null, so callers never get null.
		if (p == null) {
			return new short[0];
		}
		short[] results = new short[p.length];
		arrayCopy(p, 0, results, 0, p.length);
		return results;
	}

	public static short[] sortedShorts(short[] s, boolean shrink) {
		// Sorts a copy ascending by swapping out-of-order pairs and leaves the input untouched.
		// With shrink, repeated values are dropped, e.g. {5, 3, 5} gives {3, 5}. Null gives an
		// empty array.
		if (s == null) {
			return new short[0];
		} else {
			short a[] = new short[s.length];

			System.arraycopy(s, 0, a, 0, s.length);

			for (int i = 0; i < a.length; i++) {
				for (int j = i + 1; j < a.length; j++) {
					if (a[i] > a[j]) {
						short temp = a[i];
						a[i] = a[j];
						a[j] = temp;
					}
				}
			}

			if (shrink) {
				// 去除重复值，如传入参数{5,5},应该只返回{5}
				short[] newp = new short[s.length];
				int count = 0;
				for (int i = 0; i < a.length; i++) {
					boolean duplicate = false;
					for (int j = 0; j < count; ++j) {
						if (a[i] == newp[j]) {
							duplicate = true;
							break;
						}
					}
					if (!duplicate) {
						newp[count++] = a[i];
					}
				}
				a = new short[count];
				System.arraycopy(newp, 0, a, 0, count);
				return a;
			} else {
				return a;
			}
		}
	}
	public static void loadChannelId() {
		// Overwrites the default with the Channel-ID application property; if the property is
		// absent, getAppProperty returns null.
		channelId = ((MIDlet) GameMIDlet.instance).getAppProperty("Channel-ID");
	}

	public static void showAchievement(int ID) {
		Scene s = GameMain.scene;
		String detail = "";
		// A slot value below 1 means the reward for this ID has not been claimed. The ID's speaker
		// is shown and, if the player confirms, the game leaves for the ID's web page. ID must be
		// 0 to 2 to index the page list.
		if (GameMain.equipSlots[ID] < 1) {
			switch (ID) {
			case 0:
				detail = "通过我访问Z9官网，就能获得神器！";
				s.showDialog(-1, -1, "失忆铁匠", detail);
				break;
			case 1:
				detail = "通过我访问Z9官网，就能获得神器，我们一共有三个人，所以你访问3次就能获得3件不同的神器哦！";
				s.showDialog(-1, -1, "跳崖队长", detail);
				break;
			case 2:
				detail = "通过我访问Z9官网，就能获得神器，我们一共有三个人，所以你访问3次就能获得3件不同的神器！";
				s.showDialog(-1, -1, "小菊", detail);
				break;
			}
			if (MenuScreen.showMessage(GameMain.screenGraphics, "是否跳转到官网领取神器？")) {
				MenuScreen.showMessage(GameMain.screenGraphics,
						"游戏将自动保存并退出，请即时返回游戏领取奖励", -1, 0);
				// The slot is marked claimed before retryLoad and the page request. It is reset to
				// 0 below if openPlatformUrl returns false, so the offer can be made again.
				GameMain.equipSlots[ID] = 1;
				GameMain.retryLoad();
				String[] urls = new String[] {
					"http://wap.portal.example/content.asp?StapleId=69&PageNo=1&CateId=0&ContentId=710&Intime=1247737837&PageId=1",
					"http://wap.portal.example/content.asp?StapleId=69&PageNo=1&CateId=0&ContentId=711&Intime=1247737866&PageId=1",
					"http://wap.portal.example/content.asp?StapleId=69&PageNo=1&ContentId=728&Intime=1248080690"
				};
				if (!openPlatformUrl(urls[ID], false)) {
					GameMain.equipSlots[ID] = 0;
					GameMain.continueGame(2);
				}
			}
		} else {
			// Once a reward is claimed, IDs 0 and 1 show a different line and ID 2 shows nothing.
			switch (ID) {
			case 0:
				detail = "Z9的秘密，一般人我不告诉他。";
				s.showDialog(-1, -1, "失忆铁匠", detail);
				break;
			case 1:
				detail = "跳崖是个轻松获得神功的好方式。";
				s.showDialog(-1, -1, "跳崖队长", detail);
				break;
			}
		}
	}
}
