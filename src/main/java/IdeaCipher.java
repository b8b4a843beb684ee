/*
 * Encrypts and decrypts 8-byte blocks under a 128-bit key with eight rounds that mix XOR, addition
 * modulo 65536 and multiplication modulo 65537 on 16-bit words, then an output step. setKey must
 * run first to fix the 16-byte key. decrypt hex-decodes its text and passes it to processData,
 * which pads the data and sends each block through cryptBlock. cryptBlock rebuilds the 52 subkeys
 * for every block, inverting them for decryption, and cipherBlock runs the rounds.
 */
import java.io.UnsupportedEncodingException;

public final class IdeaCipher {
    /**
     * Null until setKey stores its 16 bytes.
     */
    private byte[] key;

    // Multiplicative inverse modulo 65537; 0 and 1 are returned unchanged
    private static int modInverse(int value)
    {
        // Extended Euclid on 65537 and value, with the coefficients kept to 16 bits. Example:
        // value 2 gives k 32768 and j 1, so the loop is skipped and (1 - 32768) & 0xFFFF is 32769;
        // 2 * 32769 = 65538, which leaves remainder 1.
        if (value >= 2)
        {
            int i = 1;
            int k = 65537 / value;
            int j = 65537 % value;
            while (j != 1)
            {
                i = i + k * (value / j) & 0xFFFF;
                value %= j;
                if (value == 1) {
                    return i;
                }
                k = k + i * (j / value) & 0xFFFF;
                j %= value;
            }
            value = 1 - k;
            value &= 0xFFFF;
        }
        return value;
    }

    // Multiplication modulo 65537, where 0 stands for 65536
    private static int mulMod(int x, int y)
    {
        // 65536 is -1 modulo 65537, so a zero operand just negates the other one; the final mask
        // maps a result of 65536 back to 0.
        if (x == 0) {
            x = 65537 - y;
        } else if (y == 0) {
            x = 65537 - x;
        } else {
            // The product may overflow int, but >>> and the mask read its bits as unsigned. high *
            // 65536 + low reduces to low - high; a negative difference needs 65537 added, which
            // after masking is the added 1.
            int j = x * y;
            int i = j >>> 16;
            x = (j & 0xFFFF) - i + ((j & 0xFFFF) < i ? 1 : 0);
        }
        return x & 0xFFFF;
    }

    private static int readWord(byte[] data, int offset)
    {
        return (data[offset] << 8 & 0xFF00) + (data[(offset + 1)] & 0xFF);
    }

    /**
     * The byte casts drop bits above 16, so callers may pass unmasked sums.
     */
    private static void writeWord(int value, byte[] data, int offset)
    {
        data[offset] = ((byte)(value >>> 8));
        data[(offset + 1)] = ((byte)value);
    }

    /**
     * Consumes six subkeys per round and four in the output step, 52 in all.
     */
    private void cipherBlock(int[] subkeys, byte[] input, byte[] output)
    {
        int keyIndex = 0;
        int i = readWord(input, 0);
        int j = readWord(input, 2);
        int k = readWord(input, 4);
        int m = readWord(input, 6);
        for (int n = 0; n < 8; n++)
        {
            int mixed1 = mulMod(i, subkeys[keyIndex++]);
            int mixed2 = j + subkeys[keyIndex++] & 0xFFFF;
            int mixed3 = k + subkeys[keyIndex++] & 0xFFFF;
            int mixed4 = mulMod(m, subkeys[keyIndex++]);
            int ma1 = mulMod(mixed3 ^ mixed1, subkeys[keyIndex++]);
            int ma2 = mulMod((mixed2 ^ mixed4) + ma1 & 0xFFFF, subkeys[keyIndex++]);
            int ma3 = ma1 + ma2 & 0xFFFF;
            i = mixed1 ^ ma2;
            m = mixed4 ^ ma3;
            j = ma2 ^ mixed3;
            k = ma3 ^ mixed2;
        }
        writeWord(mulMod(i, subkeys[keyIndex++]), output, 0);
        // k is written before j, undoing the middle-word swap left by the last round.
        writeWord(k + subkeys[keyIndex++], output, 2);
        writeWord(j + subkeys[keyIndex++], output, 4);
        writeWord(mulMod(m, subkeys[keyIndex]), output, 6);
    }

    /**
     * Example: "0aff" yields 0x0A, 0xFF; a non-hex pair makes Integer.parseInt throw.
     */
    private static byte[] hexDecode(byte[] hex)
            throws UnsupportedEncodingException
    {
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }
        byte[] decoded = new byte[hex.length / 2];
        for (int i = 0; i < hex.length; i += 2)
        {
            String str = new String(hex, i, 2, "ISO-8859-1");
            decoded[(i / 2)] = ((byte)Integer.parseInt(str, 16));
        }
        return decoded;
    }

    /**
     * Always adds 1 to blockSize bytes holding the pad count: 5 bytes with blockSize 8 gain three
     * 3s, while 16 bytes gain eight 8s.
     */
    private static byte[] padBytes(byte[] data, int blockSize)
    {
        int i = data.length;
        int j = blockSize - i % blockSize;

        byte[] padded = new byte[i + j];

        System.arraycopy(data, 0, padded, 0, i);
        for (int k = i; k < padded.length; k++) {
            padded[k] = ((byte)j);
        }
        return padded;
    }

    private byte[] cryptBlock(byte[] keyBytes, byte[] block, boolean encrypt)
    {
        byte[] result = new byte[8];
        cipherBlock(buildSubkeys(encrypt, keyBytes), block, result);
        return result;
    }

    private int[] buildSubkeys(boolean encrypt, byte[] keyBytes)
    {
        return encrypt ? buildEncryptKeys(keyBytes) : invertKeys(buildEncryptKeys(keyBytes));
    }

    /**
     * Shorter keys are right-aligned behind zero bytes; only the first 16 bytes are read.
     */
    private int[] buildEncryptKeys(byte[] keyBytes)
    {
        byte[] paddedKey = keyBytes;
        int[] subkeys = new int[52];
        if (keyBytes.length < 16)
        {
            paddedKey = new byte[16];

            System.arraycopy(keyBytes, 0, paddedKey, paddedKey.length - keyBytes.length, keyBytes.length);
        }
        for (int i = 0; i < 8; i++) {
            subkeys[i] = readWord(paddedKey, i * 2);
        }
        for (int i = 8; i < 52; i++) {
            // Joins the low 7 bits of one word with the high 9 bits of the next, so each group of
            // eight is the previous 128 bits rotated left by 25; positions 6 and 7 wrap back to
            // the group's start.
            if ((i & 0x7) < 6) {
                subkeys[i] = ((subkeys[(i - 7)] & 0x7F) << 9 | subkeys[(i - 6)] >> 7);
            } else if ((i & 0x7) == 6) {
                subkeys[i] = ((subkeys[(i - 7)] & 0x7F) << 9 | subkeys[(i - 14)] >> 7);
            } else {
                subkeys[i] = ((subkeys[(i - 15)] & 0x7F) << 9 | subkeys[(i - 14)] >> 7);
            }
            subkeys[i] = (subkeys[i] & 0xFFFF);
        }
        return subkeys;
    }

    // Builds the decryption subkeys from the encryption subkeys
    private int[] invertKeys(int[] keys)
    {
        // Fills from the end. The first encryption group, inverted or negated, goes to 48..51, and
        // each later group sits just below it, after its two multiply-add keys, which are copied
        // unchanged. Only the middle groups swap their two negated keys.
        int[] inverted = new int[52];
        int firstInverse = modInverse(keys[0]);
        int firstNegated = negate(keys[1]);
        int secondNegated = negate(keys[2]);
        int i = 0 + 1 + 1 + 1 + 1;
        inverted[51] = modInverse(keys[3]);
        inverted[50] = secondNegated;
        inverted[49] = firstNegated;
        int j = 52 - 1 - 1 - 1 - 1;
        inverted[48] = firstInverse;
        for (int round = 1; round < 8; round++)
        {
            int maKey1 = keys[i++];
            int maKey2 = keys[i++];
            inverted[--j] = maKey2;
            inverted[--j] = maKey1;
            int inverse1 = modInverse(keys[i++]);
            int negated1 = negate(keys[i++]);
            int negated2 = negate(keys[i++]);
            int inverse2 = modInverse(keys[i++]);
            inverted[--j] = inverse2;
            inverted[--j] = negated1;
            inverted[--j] = negated2;
            inverted[--j] = inverse1;
        }
        int maKey1 = keys[i++];
        int maKey2 = keys[i++];
        inverted[--j] = maKey2;
        inverted[--j] = maKey1;
        int inverse1 = modInverse(keys[i++]);
        int negated1 = negate(keys[i++]);
        int negated2 = negate(keys[i++]);
        int inverse2 = modInverse(keys[i]);
        inverted[--j] = inverse2;
        inverted[--j] = negated2;
        inverted[--j] = negated1;
        inverted[--j] = inverse1;

        return inverted;
    }

    // Additive inverse modulo 65536
    private static int negate(int value)
    {
        return 0 - value & 0xFFFF;
    }

    /**
     * Only the first 16 bytes of the padded key are used. Blocks are processed independently, so
     * equal input blocks give equal output blocks.
     */
    private byte[] processData(byte[] keyBytes, byte[] data, boolean encrypt)
    {
        keyBytes = padBytes(keyBytes, 16);
        data = padBytes(data, 8);

        int i = data.length / 8;

        byte[] result = new byte[data.length];
        for (int j = 0; j < i; j++)
        {
            byte[] blockKey = new byte[16];
            byte[] block = new byte[8];

            System.arraycopy(keyBytes, 0, blockKey, 0, blockKey.length);
            System.arraycopy(data, j * 8, block, 0, block.length);
            System.arraycopy(cryptBlock(blockKey, block, encrypt), 0, result, j * 8, 8);
        }
        return result;
    }

    public final String decrypt(String cipherText)
    {
        String plainText;
        try
        {
            String decoded = new String(processData(key, hexDecode(cipherText.getBytes("ISO-8859-1")), false), "ISO-8859-1");
            // processData always pads, so the decoded text has at least 8 characters and dropping
            // the last six stays in range.
            plainText = decoded.substring(0, decoded.length() - 6);
        }
        catch (Exception e)
        {
            // Any failure, such as a null key before setKey or bad hex, is printed and yields an
            // empty string.
            e.printStackTrace();
            plainText = "";
        }
        return plainText;
    }

    /**
     * Truncates the text to 16 characters or pads it with '0' to 16; for example, "abc" gains
     * thirteen '0's. ISO-8859-1 then gives one byte per character.
     */
    public final byte[] setKey(String keyText)
            throws UnsupportedEncodingException
    {
        int i = keyText.length();
        int j;
        if (i >= 16)
        {
            keyText = keyText.substring(0, 16);
        }
        else
        {
            j = 0;
            while (j < 16 - i)
            {
                keyText = keyText + "0";

                j++;
            }
        }
        key = keyText.getBytes("ISO-8859-1");
        return key;
    }
}
