/*
 * Loads three binary record tables (schemas 0, 1 and 2) from resources and turns single records
 * into UnitInfo objects. loadFile reads a record count and has allocateStaged create fresh staging
 * arrays. It fills them one record at a time with readRecord, then commitStaged publishes them as
 * the zero, one or two arrays for that schema. selectRecord points the shared current slots at one
 * record, and buildRecord maps those slots into UnitInfo fields by table and kind, so selectRecord
 * must run first. loadRecords and loadFilteredRecords repeat this for a list of record indices;
 * the filtered one keeps only kinds enabled in a bit mask.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.util.ContextHolder;

public class DataTables {

    /**
     * The record picked by the latest selectRecord call, with one slot per section of the record.
     * buildRecord reads only these, and each selectRecord call replaces them, so a UnitInfo must
     * be built before the next record is selected.
     */
    public static short[] currentShorts = null;

    public static int[] currentInts = null;

    public static boolean[] currentFlags = null;

    public static short[][] currentShortGrid = (short[][]) null;

    public static byte[] currentBytes = null;

    public static String[] currentStrings = null;

    public static byte[][] currentByteGrid = (byte[][]) null;

    public static byte[] currentAux = null;

    /**
     * Record count read from the head of the schema 1 file. The one arrays below are indexed by
     * record number, and each entry holds that record's section array.
     */
    public static int countOfType1 = 0;

    public static short[][] oneShorts = (short[][]) null;

    public static int[][] oneInts = (int[][]) null;

    public static boolean[][] oneFlags = (boolean[][]) null;

    public static short[][][] oneShortGrids = (short[][][]) null;

    public static byte[][] oneBytes = (byte[][]) null;

    public static String[][] oneStrings = (String[][]) null;

    public static byte[][][] oneByteGrids = (byte[][][]) null;

    public static byte[][] oneAux = (byte[][]) null;

    /**
     * Same layout as the schema 1 group, filled by loadFile when it is called with schema 0.
     */
    public static int countOfType0 = 0;

    public static short[][] zeroShorts = (short[][]) null;

    public static int[][] zeroInts = (int[][]) null;

    public static boolean[][] zeroFlags = (boolean[][]) null;

    public static short[][][] zeroShortGrids = (short[][][]) null;

    public static byte[][] zeroBytes = (byte[][]) null;

    public static String[][] zeroStrings = (String[][]) null;

    public static byte[][][] zeroByteGrids = (byte[][][]) null;

    public static byte[][] zeroAux = (byte[][]) null;

    /**
     * Same layout for schema 2, whose byte section has two extra trailing entries that buildRecord
     * reads as level and rank.
     */
    public static int countOfType2 = 0;

    public static short[][] twoShorts = (short[][]) null;

    public static int[][] twoInts = (int[][]) null;

    public static boolean[][] twoFlags = (boolean[][]) null;

    public static short[][][] twoShortGrids = (short[][][]) null;

    public static byte[][] twoBytes = (byte[][]) null;

    public static String[][] twoStrings = (String[][]) null;

    public static byte[][][] twoByteGrids = (byte[][][]) null;

    public static byte[][] twoAux = (byte[][]) null;

    public static String[][] stagedStrings0 = (String[][]) null;

    public static byte[] stagedAux0 = null;

    /**
     * Working arrays that allocateStaged sizes and readRecord fills. commitStaged hands these same
     * array objects to the schema's table, so the next load must allocate new ones rather than
     * clear these.
     */
    public static short[][] stagedShorts = (short[][]) null;

    public static int[][] stagedInts = (int[][]) null;

    public static boolean[][] stagedFlags = (boolean[][]) null;

    public static short[][][] stagedShortGrids = (short[][][]) null;

    public static byte[][] stagedBytes = (byte[][]) null;

    public static String[][] stagedStrings = (String[][]) null;

    public static byte[][][] stagedByteGrids = (byte[][][]) null;

    public static byte[][] stagedAux = (byte[][]) null;

    /**
     * Number of byte-section slots beyond the stored byte count, set by readRecord for each
     * record: 1 for the kind byte at index 0, or 3 for schema 2, which adds two trailing bytes.
     */
    private static int headerLength = 0;

    /**
     * Byte offsets into the enemy team resource, indexed by team id; EnemyTeam.loadTeam skips this
     * many bytes before it reads a team.
     */
    public static final int[] fileOffsets = new int[]{
        2, 10, 18, 26, 36, 44, 50, 60, 70, 78, 86, 94, 104, 112, 120, 128, 136, 144, 152, 162, 172, 180, 190, 198, 206, 216, 224, 232, 242, 250, 260, 268, 278, 288, 298, 306, 316, 324, 334, 344, 354, 362, 372, 380, 390, 400, 410, 420, 430, 440, 448, 458, 466, 476, 486, 494, 502, 512, 522, 532, 542, 550, 558, 568, 578, 584, 590, 596, 604, 614, 624, 634, 644, 650, 656, 662
    };

    /**
     * Points the current slots at record i2 of table i (0, 1 or 2) and builds a UnitInfo, passing
     * the record's kind byte at bytes[0] as the subtype. For table 0 the label is then rebuilt as
     * a summary: the stored label and a bar, then the turns value, a one-character tag and the
     * name, then tagged values that appear only when non-zero.
     */
    public static UnitInfo selectRecord(int i, int i2) {
        switch (i) {
            case 0:
                currentShorts = zeroShorts[i2];
                currentInts = zeroInts[i2];
                currentFlags = zeroFlags[i2];
                currentShortGrid = zeroShortGrids[i2];
                currentBytes = zeroBytes[i2];
                currentStrings = zeroStrings[i2];
                currentByteGrid = zeroByteGrids[i2];
                currentAux = zeroAux[i2];
                break;
            case 1:
                currentShorts = oneShorts[i2];
                currentInts = oneInts[i2];
                currentFlags = oneFlags[i2];
                currentShortGrid = oneShortGrids[i2];
                currentBytes = oneBytes[i2];
                currentStrings = oneStrings[i2];
                currentByteGrid = oneByteGrids[i2];
                currentAux = oneAux[i2];
                break;
            case 2:
                currentShorts = twoShorts[i2];
                currentInts = twoInts[i2];
                currentFlags = twoFlags[i2];
                currentShortGrid = twoShortGrids[i2];
                currentBytes = twoBytes[i2];
                currentStrings = twoStrings[i2];
                currentByteGrid = twoByteGrids[i2];
                currentAux = twoAux[i2];
                break;
        }
        UnitInfo buildRecord;
        if (i == 0) {
            buildRecord = buildRecord(i, currentBytes[0]);
            StringBuffer stringBuffer = new StringBuffer();
            // A null or empty stored label adds no leading part, so the summary starts with the
            // turns value.
            if (buildRecord.label != null && buildRecord.label.length() != 0) {
                stringBuffer.append(buildRecord.label).append('|');
            }
            stringBuffer.append(buildRecord.turns).append("级").append(buildRecord.name).append(',');
            // The attack segment is written as strength, a dash, then agility, and shows if either
            // value is non-zero; strength 12 and agility 30 give the tag followed by "12-30,".
            if (buildRecord.agility != 0 || buildRecord.strength != 0) {
                stringBuffer.append('攻').append(buildRecord.strength).append('-').append(buildRecord.agility).append(',');
            }
            if (buildRecord.intellect != 0 || buildRecord.equipI != 0) {
                stringBuffer.append('防').append(buildRecord.intellect).append(',');
            }
            // Luck and armor are printed after integer division by 100, so luck 1550 prints 15,
            // while luck 99 gives 0 and its segment is left out.
            if (buildRecord.luck / 100 != 0) {
                stringBuffer.append('闪').append(buildRecord.luck / 100).append(',');
            }
            if (buildRecord.armor / 100 != 0) {
                stringBuffer.append('暴').append(buildRecord.armor / 100).append(',');
            }
            if (buildRecord.maxHp != 0) {
                stringBuffer.append('命').append(buildRecord.maxHp).append(',');
            }
            if (buildRecord.maxMp != 0) {
                stringBuffer.append('气').append(buildRecord.maxMp).append(',');
            }
            if (buildRecord.skill2 != 0) {
                stringBuffer.append('抗').append(buildRecord.skill2).append(',');
            }
            String stringBuffer2 = new String(stringBuffer);
            // Each segment above ends in a comma, so the buffer ends in one here and this step
            // drops that final comma.
            buildRecord.label = stringBuffer2.charAt(stringBuffer2.length() - 1) != ',' ? stringBuffer2 : stringBuffer2.substring(0, stringBuffer2.length() - 1);
        } else {
            buildRecord = buildRecord(i, currentBytes[0]);
        }
        return buildRecord;
    }

    /**
     * Publishes the staged arrays as table i by reference; the staged fields keep pointing at the
     * same arrays until allocateStaged replaces them. Any other id leaves every table unchanged.
     */
    public static void commitStaged(int i) {
        switch (i) {
            case 0:
                zeroShorts = stagedShorts;
                zeroInts = stagedInts;
                zeroFlags = stagedFlags;
                zeroShortGrids = stagedShortGrids;
                zeroBytes = stagedBytes;
                zeroStrings = stagedStrings;
                zeroByteGrids = stagedByteGrids;
                zeroAux = stagedAux;
                return;
            case 1:
                oneShorts = stagedShorts;
                oneInts = stagedInts;
                oneFlags = stagedFlags;
                oneShortGrids = stagedShortGrids;
                oneBytes = stagedBytes;
                oneStrings = stagedStrings;
                oneByteGrids = stagedByteGrids;
                oneAux = stagedAux;
                return;
            case 2:
                twoShorts = stagedShorts;
                twoInts = stagedInts;
                twoFlags = stagedFlags;
                twoShortGrids = stagedShortGrids;
                twoBytes = stagedBytes;
                twoStrings = stagedStrings;
                twoByteGrids = stagedByteGrids;
                twoAux = stagedAux;
                return;
            default:
                return;
        }
    }

    /**
     * Reads one record from the stream into staged slot recordIdx. In stream order come a kind
     * byte, name and label UTF strings, and a short kept at shorts[0]. Then come counted sections
     * of bytes, shorts, ints, booleans, strings, byte rows, short rows and aux bytes. Each count
     * is read with readByte, which is signed, so a section holds at most 127 entries. The header
     * values are read first but stored only once their arrays exist.
     */
    private static void readRecord(int recordIdx, DataInputStream dis, int schemaId) throws IOException {
        byte byte0 = dis.readByte();
        String string = dis.readUTF();
        String string2 = dis.readUTF();
        short short0 = dis.readShort();
        // schema 2 reserves two extra trailing bytes, read after the rest of the record
        if (schemaId == 2) {
            headerLength = 3;
        } else {
            headerLength = 1;
        }
        // Example: a count of 5 with schema 2 gives an array of 8. Index 0 is the kind byte, 1 to
        // 5 come from the stream, and 6 and 7 are filled from the two trailing bytes at the end.
        int int2 = dis.readByte();
        stagedBytes[recordIdx] = new byte[headerLength + int2];
        for (int i = 1; i <= int2; i++) {
            stagedBytes[recordIdx][i] = dis.readByte();
        }

        stagedBytes[recordIdx][0] = byte0;
        // Index 0 is reserved for short0, so the count read here fills indices 1 onward; a count
        // of 10 gives 11 shorts.
        stagedShorts[recordIdx] = new short[1 + dis.readByte()];
        for (int i2 = 1; i2 < stagedShorts[recordIdx].length; i2++) {
            stagedShorts[recordIdx][i2] = dis.readShort();
        }

        stagedShorts[recordIdx][0] = short0;
        // Ints, flags and aux bytes have no reserved slot, so their count is the whole array
        // length.
        stagedInts[recordIdx] = new int[dis.readByte()];
        for (int i3 = 0; i3 < stagedInts[recordIdx].length; i3++) {
            stagedInts[recordIdx][i3] = dis.readInt();
        }
        stagedFlags[recordIdx] = new boolean[dis.readByte()];
        for (int i4 = 0; i4 < stagedFlags[recordIdx].length; i4++) {
            stagedFlags[recordIdx][i4] = dis.readBoolean();
        }
        // Indices 0 and 1 are reserved for the name and label, which are set at the end; stored
        // strings begin at index 2, which buildRecord reads as icon and sound names.
        stagedStrings[recordIdx] = new String[2 + dis.readByte()];
        for (int i5 = 2; i5 < stagedStrings[recordIdx].length; i5++) {
            stagedStrings[recordIdx][i5] = dis.readUTF();
        }

        // Each grid row has its own count byte, so rows may differ in length, and a row count of 0
        // leaves the grid empty.
        byte readByte = dis.readByte();
        stagedByteGrids[recordIdx] = new byte[readByte][];
        for (int i6 = 0; i6 < stagedByteGrids[recordIdx].length; i6++) {
            stagedByteGrids[recordIdx][i6] = new byte[dis.readByte()];
            for (int i7 = 0; i7 < stagedByteGrids[recordIdx][i6].length; i7++) {
                stagedByteGrids[recordIdx][i6][i7] = dis.readByte();
            }
        }
        int int3 = dis.readByte();
        stagedShortGrids[recordIdx] = new short[int3][];
        for (int i8 = 0; i8 < stagedShortGrids[recordIdx].length; i8++) {
            stagedShortGrids[recordIdx][i8] = new short[dis.readByte()];
            for (int i9 = 0; i9 < stagedShortGrids[recordIdx][i8].length; i9++) {
                stagedShortGrids[recordIdx][i8][i9] = dis.readShort();
            }
        }
        stagedAux[recordIdx] = new byte[dis.readByte()];
        for (int i10 = 0; i10 < stagedAux[recordIdx].length; i10++) {
            stagedAux[recordIdx][i10] = dis.readByte();
        }
        // These trailing bytes follow the aux section in the stream, so they are read last and
        // land in the two slots that headerLength reserved at the end of the byte section.
        if (schemaId == 2) {
            stagedBytes[recordIdx][stagedBytes[recordIdx].length - 2] = dis.readByte();
            stagedBytes[recordIdx][stagedBytes[recordIdx].length - 1] = dis.readByte();
        }
        stagedStrings[recordIdx][0] = string;
        stagedStrings[recordIdx][1] = string2;
    }

    /**
     * Loads every record of a table resource for schemaId. The stream begins with a short record
     * count, which is stored in the matching count field before any record is read. The records
     * are then staged and published together.
     */
    public static void loadFile(String sourceRef, int schemaId) {
        // sourceRef.getClass() is String.class, so the lookup is anchored on that class with the
        // path used as given.
        DataInputStream dataInputStream = new DataInputStream(
                ContextHolder.getResourceAsStream(sourceRef.getClass(), sourceRef));
        try {
            short short0 = dataInputStream.readShort();
            switch (schemaId) {
                case 0:
                    countOfType0 = short0;
                    break;
                case 1:
                    countOfType1 = short0;
                    break;
                case 2:
                    countOfType2 = short0;
                    break;
            }
            allocateStaged(short0);
            // A count of zero reads nothing and commits empty tables.
            for (int i = 0; i < short0; i++) {
                readRecord(i, dataInputStream, schemaId);
            }
            // The commit runs only after every record reads without an IOException. A failure
            // partway skips it and leaves the table already published for this schema in place,
            // while the staged arrays hold the partial data.
            commitStaged(schemaId);
        } catch (IOException unused) {
        }
        // Closing sits in its own try, so the stream is closed after a failed read as well.
        try {
            dataInputStream.close();
        } catch (IOException unused) {
        }
    }

    /**
     * Tests a unit's kind against a mask. Bits 1, 2, 4 and 8 accept kinds 0 to 3; bits 2048 and
     * 4194304 also accept kind 0, 8388608 accepts kind 1 and 16777216 accepts kind 2. Example:
     * mask 6 accepts kinds 1 and 2, and mask 2048 accepts only kind 0. Kinds outside 0 to 3 never
     * match.
     */
    private static boolean matchesFilter(UnitInfo unitInfo, int mask) {
        return (unitInfo.kind == 0 && (mask & 1) != 0) ? true : (unitInfo.kind == 1 && (mask & 2) != 0) ? true : (unitInfo.kind == 2 && (mask & 4) != 0) ? true : (unitInfo.kind == 3 && (mask & 8) != 0) ? true : (unitInfo.kind == 0 && (mask & 2048) != 0) ? true : (unitInfo.kind == 0 && (mask & 4194304) != 0) ? true : (unitInfo.kind == 1 && (mask & 8388608) != 0) ? true : unitInfo.kind == 2 && (mask & 16777216) != 0;
    }

    /**
     * Builds one UnitInfo per index, in order and with no filtering. The current slots end up on
     * the last record, and an empty index array gives an empty result.
     */
    public static UnitInfo[] loadRecords(int i, short[] sArr) {
        UnitInfo[] unitInfoArr = new UnitInfo[sArr.length];
        for (int i2 = 0; i2 < sArr.length; i2++) {
            unitInfoArr[i2] = selectRecord(i, sArr[i2]);
        }
        return unitInfoArr;
    }

    /**
     * Like loadRecords, but it skips negative indices and units whose kind fails matchesFilter,
     * and keeps input order. Example: indices {3, -1, 5} with mask 1, where record 3 has kind 0
     * and record 5 has kind 1, yield just record 3.
     */
    public static UnitInfo[] loadFilteredRecords(int i, short[] sArr, int mask) {
        Vector vector = new Vector(sArr.length);
        for (int i3 = 0; i3 < sArr.length; i3++) {
            if (sArr[i3] > -1) {
                UnitInfo selectRecord = selectRecord(i, sArr[i3]);
                if (matchesFilter(selectRecord, mask)) {
                    vector.addElement(selectRecord);
                }
            }
        }
        // Copies the Vector into a typed array of exactly the kept size.
        UnitInfo[] unitInfoArr = new UnitInfo[vector.size()];
        for (int i4 = 0; i4 < unitInfoArr.length; i4++) {
            unitInfoArr[i4] = (UnitInfo) vector.elementAt(i4);
        }
        return unitInfoArr;
    }

    /**
     * Maps the current slots into a new UnitInfo for table i and kind i2. Which slot index feeds
     * which field depends on both, so a record must have at least the entries its case reads; for
     * example, table 2 kind 0 reads bytes up to index 18 and aux up to index 8. A kind with no
     * case still gets the shared fields at the end, and every other field keeps its UnitInfo
     * default.
     */
    public static UnitInfo buildRecord(int i, int i2) {
        UnitInfo unitInfo = new UnitInfo();
        switch (i) {
            case 0:
                switch (i2) {
                    case 0:
                        unitInfo.turns = currentBytes[1];
                        unitInfo.skill1 = currentBytes[2];
                        unitInfo.skill2 = currentBytes[3];
                        unitInfo.skill3 = currentBytes[4];
                        unitInfo.skill4 = currentBytes[5];
                        unitInfo.skill5 = currentBytes[6];
                        unitInfo.skill6 = currentBytes[7];
                        unitInfo.skill7 = currentBytes[8];
                        unitInfo.skill8 = currentBytes[9];
                        unitInfo.skill9 = currentBytes[10];
                        unitInfo.skill10 = currentBytes[11];
                        unitInfo.maxHp = currentShorts[1];
                        unitInfo.maxMp = currentShorts[2];
                        unitInfo.mp = currentShorts[3];
                        unitInfo.hp = currentShorts[4];
                        unitInfo.attack = currentShorts[5];
                        unitInfo.strength = currentShorts[6];
                        unitInfo.agility = currentShorts[7];
                        unitInfo.intellect = currentShorts[8];
                        unitInfo.luck = currentShorts[9];
                        unitInfo.armor = currentShorts[10];
                        // animData is the first row of the byte grid, so kind 0 records in table 0
                        // need at least one row.
                        unitInfo.animData = currentByteGrid[0];
                        unitInfo.equipA = currentAux[0];
                        unitInfo.equipB = currentAux[1];
                        unitInfo.morale = currentAux[2];
                        break;
                }
                break;
            case 1:
                switch (i2) {
                    case 0:
                        unitInfo.slot = currentBytes[1];
                        unitInfo.tier = currentBytes[2];
                        unitInfo.flags = currentBytes[3];
                        unitInfo.group = currentBytes[4];
                        unitInfo.hp = currentShorts[1];
                        unitInfo.attack = currentShorts[2];
                        unitInfo.defense = currentShorts[3];
                        unitInfo.speed = currentShorts[4];
                        unitInfo.range = currentShorts[5];
                        unitInfo.flying = currentFlags[0];
                        unitInfo.ranged = currentFlags[1];
                        unitInfo.cost = currentAux[0];
                        break;
                    case 1:
                        unitInfo.turns = currentBytes[1];
                        unitInfo.hp = currentShorts[1];
                        unitInfo.attack = currentShorts[2];
                        unitInfo.exp = currentShorts[3];
                        unitInfo.cost = currentAux[0];
                        unitInfo.morale = currentAux[1];
                        break;
                    case 2:
                        unitInfo.slot = currentBytes[1];
                        unitInfo.hp = currentShorts[1];
                        unitInfo.attack = currentShorts[2];
                        unitInfo.canMove = currentFlags[0];
                        unitInfo.canAttack = currentFlags[1];
                        unitInfo.alive = currentFlags[2];
                        unitInfo.hidden = currentFlags[3];
                        unitInfo.flying = currentFlags[4];
                        unitInfo.cost = currentAux[0];
                        break;
                    // Table 1 kind 3 takes six frame rows from byte grid indices 0 to 5, in order,
                    // and the sprite id from the first int.
                    case 3:
                        unitInfo.hp = currentShorts[1];
                        unitInfo.attack = currentShorts[2];
                        unitInfo.spriteId = currentInts[0];
                        unitInfo.special = currentFlags[0];
                        unitInfo.attackFrames = currentByteGrid[0];
                        unitInfo.moveFrames = currentByteGrid[1];
                        unitInfo.deathFrames = currentByteGrid[2];
                        unitInfo.idleFrames = currentByteGrid[3];
                        unitInfo.hitFrames = currentByteGrid[4];
                        unitInfo.castFrames = currentByteGrid[5];
                        break;
                }
                break;
            case 2:
                switch (i2) {
                    case 0:
                        unitInfo.equipC = currentBytes[1];
                        unitInfo.equipD = currentBytes[2];
                        unitInfo.equipE = currentBytes[3];
                        unitInfo.equipF = currentBytes[4];
                        unitInfo.equipG = currentBytes[5];
                        unitInfo.slot = currentBytes[6];
                        unitInfo.equipH = currentBytes[7];
                        unitInfo.equipI = currentBytes[8];
                        unitInfo.skill2 = currentBytes[9];
                        unitInfo.skill3 = currentBytes[10];
                        unitInfo.skill4 = currentBytes[11];
                        unitInfo.skill5 = currentBytes[12];
                        unitInfo.skill6 = currentBytes[13];
                        unitInfo.skill7 = currentBytes[14];
                        unitInfo.skill8 = currentBytes[15];
                        unitInfo.skill9 = currentBytes[16];
                        unitInfo.skill10 = currentBytes[17];
                        unitInfo.equipJ = currentBytes[18];
                        unitInfo.posX = currentShorts[1];
                        unitInfo.posY = currentShorts[2];
                        unitInfo.targetX = currentShorts[3];
                        unitInfo.targetY = currentShorts[4];
                        unitInfo.pathLen = currentShorts[5];
                        unitInfo.blackOut = currentFlags[0];
                        unitInfo.showCasterOnly = currentFlags[1];
                        unitInfo.showTargetOnly = currentFlags[2];
                        unitInfo.moveToStage = currentFlags[3];
                        unitInfo.isDead = currentFlags[4];
                        unitInfo.iconName = currentStrings[2];
                        unitInfo.soundName = currentStrings[3];
                        unitInfo.cost = currentAux[0];
                        unitInfo.buff1 = currentAux[1];
                        unitInfo.buff2 = currentAux[2];
                        unitInfo.buff3 = currentAux[3];
                        unitInfo.buff4 = currentAux[4];
                        unitInfo.buff5 = currentAux[5];
                        unitInfo.buff6 = currentAux[6];
                        unitInfo.buff7 = currentAux[7];
                        unitInfo.buff8 = currentAux[8];
                        break;
                    case 1:
                        unitInfo.equipC = currentBytes[1];
                        unitInfo.debuff1 = currentBytes[2];
                        unitInfo.debuff2 = currentBytes[3];
                        unitInfo.equipD = currentBytes[4];
                        unitInfo.equipE = currentBytes[5];
                        unitInfo.equipF = currentBytes[6];
                        unitInfo.slot = currentBytes[7];
                        unitInfo.debuff3 = currentBytes[8];
                        unitInfo.debuff4 = currentBytes[9];
                        unitInfo.debuff5 = currentBytes[10];
                        unitInfo.debuff6 = currentBytes[11];
                        unitInfo.equipJ = currentBytes[12];
                        unitInfo.baseHp = currentShorts[1];
                        unitInfo.baseAttack = currentShorts[2];
                        unitInfo.posX = currentShorts[3];
                        unitInfo.posY = currentShorts[4];
                        unitInfo.targetX = currentShorts[5];
                        unitInfo.baseDefense = currentShorts[6];
                        unitInfo.pathLen = currentShorts[7];
                        unitInfo.ranged = currentFlags[0];
                        unitInfo.blackOut = currentFlags[1];
                        unitInfo.showCasterOnly = currentFlags[2];
                        unitInfo.showTargetOnly = currentFlags[3];
                        unitInfo.moveToStage = currentFlags[4];
                        unitInfo.isDead = currentFlags[5];
                        unitInfo.iconName = currentStrings[2];
                        unitInfo.soundName = currentStrings[3];
                        unitInfo.cost = currentAux[0];
                        unitInfo.buff4 = currentAux[1];
                        unitInfo.buff5 = currentAux[2];
                        unitInfo.buff6 = currentAux[3];
                        unitInfo.buff7 = currentAux[4];
                        unitInfo.buff8 = currentAux[5];
                        break;
                    case 2:
                        unitInfo.equipC = currentBytes[1];
                        unitInfo.gender = currentBytes[2];
                        unitInfo.age = currentBytes[3];
                        unitInfo.debuff5 = currentBytes[4];
                        unitInfo.debuff6 = currentBytes[5];
                        unitInfo.equipJ = currentBytes[6];
                        unitInfo.strength = currentShorts[1];
                        unitInfo.agility = currentShorts[2];
                        unitInfo.intellect = currentShorts[3];
                        unitInfo.luck = currentShorts[4];
                        unitInfo.armor = currentShorts[5];
                        unitInfo.homeX = currentShorts[6];
                        unitInfo.maxHp = currentShorts[7];
                        unitInfo.maxMp = currentShorts[8];
                        unitInfo.mp = currentShorts[9];
                        unitInfo.iconName = currentStrings[2];
                        unitInfo.soundName = currentStrings[3];
                        unitInfo.buff2 = currentAux[0];
                        unitInfo.buff4 = currentAux[1];
                        break;
                }
                // For table 2, the last two byte slots are the trailing pair that readRecord
                // appends for schema 2, and they are read here for every kind in that table.
                unitInfo.level = currentBytes[currentBytes.length - 2];
                unitInfo.rank = currentBytes[currentBytes.length - 1];
                break;
        }
        // These four come from the fixed header of every record: the kind byte, the name, the
        // label and the short stored at shorts[0].
        unitInfo.kind = currentBytes[0];
        unitInfo.name = currentStrings[0];
        unitInfo.label = currentStrings[1];
        unitInfo.width = currentShorts[0];
        return unitInfo;
    }

    /**
     * Creates new outer arrays of length i for every staged section, with null slots until
     * readRecord fills them. Tables published earlier keep their arrays, because only the staged
     * references change.
     */
    public static void allocateStaged(int i) {
        stagedBytes = new byte[i][];
        stagedShorts = new short[i][];
        stagedInts = new int[i][];
        stagedFlags = new boolean[i][];
        stagedShortGrids = new short[i][][];
        stagedAux = new byte[i][];
        stagedStrings = new String[i][];
        stagedByteGrids = new byte[i][][];
    }
}
