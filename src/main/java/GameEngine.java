/*
 * Runs a J2ME game's main loop, image caches and save system from shared static state. run shows a
 * splash and a sound prompt, loads the data tables, then repeats frames of at least 80 ms, either
 * running the title menu (gameState 1) or playing a stage (gameState 0). queueStage stops the
 * current Scene and stores pending player values; playStage loads the next scene and applies them.
 * Images go through two Hashtable caches picked by setImageSource. Saves use record store
 * "Save38": records 1–3 are game slots, record 4 holds state shared across slots, and the static
 * initializer reads the slot headers and builds the fixed tables.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that run can be the body of the game thread; the single instance comes
 * from getInstance.
 */
public class GameEngine implements Runnable {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static GameEngine instance;
    public static GameCanvas canvas;
    public static Graphics graphics;
    public static int pendingScene = 0;
    /**
     * Sized by loadEntryData from "/e". writeGameState and readGameState move one int per entry,
     * so the length must be the same when a slot is saved and when it is loaded.
     */
    public static int[] globalVars;
    /**
     * 1 selects the title menu and 0 selects stage play in run's loop; other code changes it
     * through setMode, which also resets frameCounter.
     */
    public static int gameState = 1;
    /**
     * quit clears this, which lets run leave its loop and destroy the MIDlet.
     */
    private static boolean running = true;
    /**
     * Reset to 0 by setMode and incremented once per pass of run's loop.
     */
    private static int frameCounter;
    public static int selectedIndex = 0;
    /**
     * Set by limitFrameRate after each sleep, so the next call only measures the time spent since
     * then.
     */
    private static long lastFrameTime;
    public static int stageId = 0;
    /**
     * Together with pendingRow and pendingCol, -1 means no value. queueStage and readGameState set
     * them, and playStage copies each one that is set into the player (posX, posY, animation) and
     * then clears it back to -1.
     */
    private static int pendingMapId = -1;
    private static int pendingRow = -1;
    private static int pendingCol = -1;
    public static Scene currentStage;
    /**
     * Points at one of the two caches below, as chosen by setImageSource; it stays null until the
     * first choice is made.
     */
    public static Hashtable activeImageCache;
    public static Hashtable defaultImageCache = new Hashtable();
    public static Hashtable alternateImageCache = new Hashtable();
    /**
     * setImageSource copies this into previousCacheId before overwriting it, so previousCacheId is
     * always the id from one call earlier.
     */
    public static int currentCacheId;
    public static int previousCacheId;
    public static Character[] mates;
    public static Bag ownTeam;
    public static int[] armTable = null;
    public static int[] itemTable = null;
    public static int[] offsetsD = null;
    public static int[] monsterOffsets = null;
    /**
     * Zero-based slot index; the matching record id is savedSlot + 1.
     */
    public static int savedSlot = 0;
    /**
     * Together with saveLabels and slotEmpty, holds three entries, one per save slot. The static
     * initializer fills them from the record headers and saveRecord updates them on each slot
     * save.
     */
    public static String[] saveNames;
    public static String[] saveLabels;
    public static boolean[] slotEmpty;
    public static boolean loaded = false;
    public static int gold;
    public static int experience;
    public static int bonusCount;
    /**
     * Stored in record 4. newGame offers to add it to the new team's gold, and readExtraState sets
     * it to 0 if record 4 cannot be read in full.
     */
    public static int carriedGold;
    public static int stepCount;
    public static int turnCount;
    public static int itemsUsed;
    public static int battlesWon;
    public static int chapter;
    public static String playerName;
    public static int maxEnergy;
    public static int maxMagic;
    public static boolean[] unlockedFlags;
    public static int clearedStages;
    /**
     * bestScore starts at the first entry (45). applyCheat code 4 raises it to the largest entry
     * (121).
     */
    public static final short[] levelCaps;
    public static int rank;
    public static int gameSpeed;
    public static int difficultyLevel;
    public static boolean skillLearned;
    public static boolean hasAxe;
    public static boolean hasBoost;
    public static boolean hasShield;
    public static boolean hasRing;
    public static int equipBonus;
    public static int weaponLevel;
    public static short bestScore;
    public static boolean[] flags;
    public static byte[] inventory;
    public static int startHp;
    public static int startMp;
    public static int startGold;
    /**
     * Each entry pairs a five-value header row with a list of ids.
     */
    public static final short[][][] shopTables;
    public static final byte[][] animFrames;
    public static final short[][][] monsterSpawns;
    public static final String[] loadingTips;
    /**
     * One hundred values that rise in blocks of ten and end at 999999.
     */
    public static final int[] levelExp;
    public static final short[][] skillsByLevel;
    public static final short[] priceTable;
    public static final short[] levelTable;
    public static final short[] ammoTable;
    public static final short[] healTable;
    /**
     * Three shorts, written and read in order as part of record 4.
     */
    public static final short[] equipSlots;
    public static final short[] itemIds;

    public static GameEngine getInstance() {
        System.out.println("Examplesoft item:38");
        if (instance == null) {
            instance = new GameEngine();
            return instance;
        }
        return instance;
    }

    /**
     * canvas must exist before graphics, because the buffer comes from it. loadEntryData then
     * sizes globalVars before any save or load can use it.
     */
    private GameEngine() {
        canvas = new GameCanvas();
        graphics = canvas.getBuffer();
        GameHelper.loadChannelId();
        loadEntryData();
        canvas.measureFont(GameCanvas.smallFont);
    }

    /**
     * Reads a short count and then that many shorts from "/e" into globalVars, whose length fixes
     * how many ints a save slot holds.
     */
    private static void loadEntryData() {
        // Each value is read as a signed short and widened to int, so entries range from -32768 to
        // 32767. If reading fails partway, the stack trace is printed and the unread entries stay
        // 0.
        try {
            DataInputStream dataIn = new DataInputStream("/e".getClass().getResourceAsStream("/e"));
            short count = dataIn.readShort();
            globalVars = new int[count];
            for (int index = 0; index < count; index++) {
                globalVars[index] = dataIn.readShort();
            }
            dataIn.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entering mode 1 (title) drops ownTeam and mates, so the next newGame or loaded slot rebuilds
     * them from the resource files.
     */
    public static void setMode(int mode) {
        if (mode == 1) {
            ownTeam = null;
            mates = null;
        }
        frameCounter = 0;
        gameState = mode;
    }

    /**
     * Startup order matters: the splash needs the canvas buffer, the sound prompt sets
     * GameHelper.musicEnabled before any menu runs, and setMode(1) makes the first frame show the
     * title menu. loadDataFiles also fills monsterOffsets, which loadMonsters needs.
     */
    public void run() {
        showSplash();
        showSoundPrompt();
        setMode(1);
        loadDataFiles();
        MenuScreen.initMenus();
        while (running) {
            // Each pass gets an 80 ms budget. The yield loop below pads a short pass out to 80 ms
            // but cannot shorten a long one, and playStage blocks inside the scene's runLoop until
            // the stage stops.
            long frameEnd = System.currentTimeMillis() + 80L;
            switch (gameState) {
                case 0: {
                    playStage();
                    break;
                }
                case 1: {
                    MenuScreen.runTitleMenu(graphics);
                    break;
                }
            }
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
            ++frameCounter;
        }
        GameMIDlet.instance.destroyApp(true);
        GameMIDlet.instance = null;
    }

    /**
     * Sets scriptBlocked and clears running on the current scene so that its loop returns to
     * playStage, then clears the engine flag so that run's loop exits after that pass.
     */
    public static void quit() {
        if (currentStage != null) {
            currentStage.scriptBlocked = true;
            currentStage.running = false;
        }
        running = false;
    }

    /**
     * Sleeps 60 ms minus the time since the last call, clamped through GameHelper.clamp with 80 and
     * 0.
     */
    public static void limitFrameRate() {
        try {
            // Example: if 20 ms have passed since lastFrameTime, the raw value is 60 - 20 = 40.
            // After more than 60 ms the raw value goes negative, and it is handed to the clamp
            // with the bounds 80 and 0.
            Thread.sleep(GameHelper.clamp((int) (60L - (System.currentTimeMillis() - lastFrameTime)), 80, 0));
            lastFrameTime = System.currentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * millis is a duration from now, not a clock time. The wait yields in a loop instead of
     * sleeping, so the thread keeps polling until the deadline passes.
     */
    public static void sleepUntil(long millis) {
        long deadline = millis + System.currentTimeMillis();
        while (deadline > System.currentTimeMillis()) {
            Thread.yield();
        }
    }

    /**
     * Blocks with no time limit until any key is held, polling roughly every 80 ms. Released keys
     * are cleared before and during the wait, so an earlier key press cannot end it.
     */
    public static void waitForInput() {
        GameCanvas.clearReleasedKeys();
        GameCanvas.updateKeyEdges();
        while (!GameCanvas.isAnyHeld()) {
            GameCanvas.updateKeyEdges();
            Thread.yield();
            GameCanvas.clearReleasedKeys();
            sleepUntil(80L);
        }
    }

    /**
     * Like waitForInput, but it also returns once millis have passed; showSplash uses it with 1500
     * ms.
     */
    public static void waitForInputTimeout(long millis) {
        GameCanvas.clearReleasedKeys();
        GameCanvas.updateKeyEdges();
        long deadline = millis + System.currentTimeMillis();
        while (!GameCanvas.isAnyHeld() && System.currentTimeMillis() < deadline) {
            GameCanvas.updateKeyEdges();
            Thread.yield();
            GameCanvas.clearReleasedKeys();
            sleepUntil(80L);
        }
    }

    /**
     * Only the given key ends the wait early. Passing 0 or a negative key turns it into a plain
     * timed wait of millis.
     */
    public static void waitForKeyOrTime(long millis, int key) {
        GameCanvas.clearReleasedKeys();
        GameCanvas.updateKeyEdges();
        long deadline = millis + System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            GameCanvas.updateKeyEdges();
            if (key > 0 && GameCanvas.isKeyDown(key)) {
                GameCanvas.clearReleasedKeys();
                break;
            }
            Thread.yield();
            GameCanvas.clearReleasedKeys();
            sleepUntil(80L);
        }
    }

    /**
     * Assumes a 240 by 320 screen. Anchor 3 is Graphics.HCENTER | VCENTER, so both x and y give
     * the centre of each image.
     */
    public static void showSplash() {
        if (graphics == null) {
            graphics = canvas.getBuffer();
        }
        Image topImage = createImage("/u_x6.png");
        Image bottomImage = createImage("/u_x6_2009.png");
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(topImage, 120, 160, 3);
        graphics.drawImage(bottomImage, 120, 320 - bottomImage.getHeight() - 1, 3);
        canvas.flush();
        waitForInputTimeout(1500L);
    }

    /**
     * Redraws the prompt about every 60 ms until fire turns music on or the right soft key turns
     * it off; no other key ends the loop.
     */
    public static void showSoundPrompt() {
        int done = 0;
        while (done == 0) {
            GameCanvas.updateKeyEdges();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // 16777215 is 0xFFFFFF (white); anchor 17 on the next line is HCENTER | TOP.
            graphics.setColor(16777215);
            MenuScreen.drawOutlinedText2(graphics, "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", 120, 160, 553871, 3014368, 17);
            MenuScreen.drawFrameCorners(graphics, 0, 0, 240, 320, (byte) 0, (byte) 1);
            if (GameCanvas.isFireHeld()) {
                GameHelper.musicEnabled = true;
                done = 1;
            } else if (GameCanvas.isRightSoftHeld()) {
                GameHelper.musicEnabled = false;
                done = 1;
            }
            GameCanvas.clearReleasedKeys();
            canvas.flush();
            sleepUntil(60L);
        }
    }

    /**
     * currentStage must be non-null, since its loop is stopped before the switch. The values (0,
     * -1, -1, -1) return to the title menu; any other values select stage play. For example,
     * queueStage(3, 10, 5, 2) makes the next playStage load stage 3, set posX 10 and posY 5, and
     * apply animation 2.
     */
    public static void queueStage(int stage, int mapId, int row, int col) {
        currentStage.canvasReady = true;
        currentStage.scriptBlocked = true;
        currentStage.running = false;
        stageId = stage;
        pendingMapId = mapId;
        pendingRow = row;
        pendingCol = col;
        if (stage == 0 && mapId == -1 && row == -1 && col == -1) {
            setMode(1);
        } else {
            setMode(0);
        }
    }

    /**
     * playStage clears each pending value to -1 once it has applied it. A restart after the stage
     * has begun therefore passes -1s, and the player keeps the position the scene loads with. With
     * stageId 0 this matches the title sentinel, so the game returns to the menu.
     */
    public static void restartStage() {
        queueStage(stageId, pendingMapId, pendingRow, pendingCol);
    }

    public static void playStage() {
        try {
            canvas.resetButtonLayout();
            // The scene is built at the 240 by 320 screen size. Any Throwable while loading is
            // shown on the error screen rather than ending the thread.
            currentStage = Scene.loadScene(stageId, 240, 320);
        } catch (Throwable ex) {
            showError(ex.toString());
        }
        // Pending values are applied only after the scene has created its player, which is why
        // queueStage stores them instead of writing them directly.
        if (currentStage != null && currentStage.player != null) {
            if (pendingMapId != -1) {
                currentStage.player.posX = pendingMapId;
                pendingMapId = -1;
            }
            if (pendingRow != -1) {
                currentStage.player.posY = pendingRow;
                pendingRow = -1;
            }
            if (pendingCol != -1) {
                currentStage.player.setAnim(pendingCol, true);
                pendingCol = -1;
            }
            // syncMode value 2 forces stance 8 and pose 2 instead of the usual animation reset.
            if (Sprite.syncMode == 2) {
                currentStage.player.stance = 8;
                currentStage.player.pose = 2;
            } else {
                currentStage.player.applyTerrainStance();
            }
        }
        try {
            // runLoop blocks until the scene stops. An exception is shown and then waits for any
            // key before control returns to run's loop, which calls playStage again while
            // gameState is still 0.
            currentStage.runLoop();
        } catch (Exception ex) {
            showError("runPlaying ", ex);
            ex.printStackTrace();
            waitForInput();
        }
    }

    /**
     * Ids other than 1 and 2 still update both id fields but leave activeImageCache pointing at
     * the cache it had before.
     */
    public static void setImageSource(int cacheId) {
        previousCacheId = currentCacheId;
        currentCacheId = cacheId;
        switch (cacheId) {
            case 1: {
                activeImageCache = defaultImageCache;
                break;
            }
            case 2: {
                activeImageCache = alternateImageCache;
                break;
            }
        }
    }

    public static void idleHook(int value) {

    }

    /**
     * This loader and the two below use the default cache (id 1); the loadAltImage pair uses the
     * alternate cache (id 2). The same path can therefore be held once in each cache.
     */
    public static Image loadImage(String path) {
        setImageSource(1);
        return getCachedImage(path);
    }

    /**
     * Cached under the path followed by the decimal id, so "/a.png" with id 3 is stored as
     * "/a.png3".
     */
    public static Image loadImage(String path, int id) {
        setImageSource(1);
        return getCachedImageById(path, id);
    }

    /**
     * Cached under the path plus the int built from the last four bytes of data, so data must hold
     * at least four bytes.
     */
    public static Image loadImage(String path, int id, byte[] data) {
        setImageSource(1);
        return getCachedImageByKey(path, id, data);
    }

    public static Image loadAltImage(String path) {
        setImageSource(2);
        return getCachedImage(path);
    }

    public static Image loadAltImage(String path, int id) {
        setImageSource(2);
        return getCachedImageById(path, id);
    }

    /**
     * On failure the error screen is shown once, with the IOException if there was one, and null
     * is returned.
     */
    public static Image createImage(String path) {
        Image img = null;
        IOException error = null;
        try {
            img = Image.createImage(path);
        } catch (IOException ex) {
            error = ex;
            // The return inside the catch still runs the finally block, so the error screen
            // appears with the IOException before null is returned.
            return img;
        } finally {
            if (img == null) {
                showError(new StringBuffer().append("CreatImage error!|path = ").append(path).toString(), error);
            }
        }
        return img;
    }

    public static void showError(String text) {
        showError(text, null);
    }

    /**
     * Blocks the calling thread, redrawing about every 60 ms, until the key with code 4096 is
     * down. A '|' in the text starts a new line, and the text is split to fit a width of 230.
     */
    public static void showError(String text, Throwable cause) {
        String message = text;
        if (cause != null) {
            message = new StringBuffer().append(message).append(cause.toString()).toString();
        }
        String[] lines = GameHelper.splitText(message, '|', 230);
        int done = 0;
        Graphics g = graphics;
        while (done == 0) {
            GameCanvas.updateKeyEdges();
            if (GameCanvas.isKeyDown(4096)) {
                done = 1;
            }
            GameCanvas.clearReleasedKeys();
            drawErrorLines(g, lines);
            canvas.flush();
            sleepUntil(60L);
        }
    }

    /**
     * Lines are drawn 20 px apart from y = 10 with anchor 20 (TOP | LEFT). The label at y = 315
     * uses anchor 36 (BOTTOM | LEFT), so its baseline area sits on that row.
     */
    private static void drawErrorLines(Graphics graphics, String[] lines) {
        graphics.setColor(65535);
        for (int index = 0; index < lines.length; index++) {
            graphics.drawString(lines[index], 5, 10 + index * 20, 20);
        }
        graphics.drawString("\u8fd4\u56de", 5, 315, 36);
    }

    /**
     * activeImageCache must already be chosen by setImageSource; the public loaders do this before
     * calling.
     */
    private static Image getCachedImage(String path) {
        // The path itself is the key, so the same path loaded with an id or data overlay is a
        // separate entry.
        if (activeImageCache.containsKey(path)) {
            return (Image) activeImageCache.get(path);
        }
        Image img = createImage(path);
        activeImageCache.put(path, img);
        return img;
    }

    private static Image getCachedImageById(String path, int id) {
        String key = new StringBuffer().append(path).append(id).toString();
        if (activeImageCache.containsKey(key)) {
            return (Image) activeImageCache.get(key);
        }
        Image img = null;
        try {
            // Exceptions from the filtered loader are printed and leave img null.
            img = GameHelper.loadFilteredImage(id, path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        activeImageCache.put(key, img);
        return img;
    }

    private static Image getCachedImageByKey(String path, int id, byte[] data) {
        int len = data.length;
        // Example: with path "/b.png" and trailing bytes that GameHelper.readInt32 turns into 7,
        // the key is "/b.png7". Two data arrays with the same last four bytes share one entry.
        String key = new StringBuffer().append(path).append(GameHelper.readInt32(data[len - 4], data[len - 3], data[len - 2], data[len - 1])).toString();
        if (activeImageCache.containsKey(key)) {
            return (Image) activeImageCache.get(key);
        }
        Image img = null;
        try {
            img = GameHelper.loadImageWithOverlay(path, id, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        activeImageCache.put(key, img);
        return img;
    }

    public static void log(String message) {

    }

    /**
     * Uses the same key formats as getCachedImageById and getCachedImageByKey, so a logged message
     * matches a cache key.
     */
    public static void logMessage(String message, int id) {
        log(new StringBuffer().append(message).append(id).toString());
    }

    public static void logMessage(String message, int id, byte[] data) {
        int len = data.length;
        log(new StringBuffer().append(message).append(GameHelper.readInt32(data[len - 4], data[len - 3], data[len - 2], data[len - 1])).toString());
    }

    /**
     * The three binary tables go into DataTables slots 0–2. The monster offset table is read as a
     * list of unsigned shorts and must be loaded before loadMonsters, which needs it to skip
     * records.
     */
    private void loadDataFiles() {
        DataTables.loadFile("/ArmData.bin", 0);
        DataTables.loadFile("/ItemData.bin", 1);
        DataTables.loadFile("/SkillData.bin", 2);
        monsterOffsets = loadShortTable("/MonsterData.png");
    }

    /**
     * The count in the file is used only when mates is null. After that, the existing array and
     * Character objects are reused and each is overwritten by load, so the array length stays
     * fixed at the first count. An IOException ends the loop quietly, leaving the later mates as
     * they were.
     */
    private static Character[] loadMates() {
        DataInputStream dataIn = new DataInputStream("/MateData.bin".getClass().getResourceAsStream("/MateData.bin"));
        try {
            short count = dataIn.readShort();
            if (mates == null) {
                mates = new Character[count];
            }
            for (int index = 0; index < mates.length; index++) {
                if (mates[index] == null) {
                    mates[index] = new Character();
                }
                mates[index].load(dataIn);
                // Mates with level 0 get changed set to true on every load.
                if (mates[index].level == 0) {
                    mates[index].changed = true;
                }
            }
            dataIn.close();
        } catch (IOException ex) {
        }
        return mates;
    }

    /**
     * The file starts with an int count followed by that many unsigned shorts (0 to 65535). On any
     * error the stack trace and path are printed, and the result is null if the count was never
     * read, or a partly filled array otherwise.
     */
    public static int[] loadShortTable(String path) {
        int[] ids = null;
        try {
            DataInputStream dataIn = new DataInputStream(path.getClass().getResourceAsStream(path));
            ids = new int[dataIn.readInt()];
            for (int index = 0; index < ids.length; ++index) {
                ids[index] = dataIn.readUnsignedShort();
            }
            dataIn.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(path);
        }
        return ids;
    }

    /**
     * Builds a new Bag from "/OwnTeam.bin" on each call, replacing any team already held in
     * ownTeam.
     */
    private static Bag loadOwnTeam() {
        DataInputStream dataIn = new DataInputStream("/OwnTeam.bin".getClass().getResourceAsStream("/OwnTeam.bin"));
        ownTeam = new Bag();
        ownTeam.loadFromStream(dataIn);
        try {
            dataIn.close();
        } catch (Exception ex) {
        }
        return ownTeam;
    }

    /**
     * Each record is loaded only if its index appears in ids; others stay null and are skipped by
     * the gap between neighbouring offsets. For example, offsets {0, 40, 90} skip 40 bytes for
     * record 0 and 50 for record 1. The last record is never skipped because nothing follows it.
     * This relies on Enemy.load reading exactly one record.
     */
    public static Enemy[] loadMonsters(short[] ids) {
        Enemy[] members = new Enemy[0];
        try {
            DataInputStream dataIn = new DataInputStream("/MonsterData.bin".getClass().getResourceAsStream("/MonsterData.bin"));
            short count = dataIn.readShort();
            members = new Enemy[count];
            for (int index = 0; index < count; ++index) {
                if (GameHelper.containsShort((short) index, ids)) {
                    if (members[index] == null) {
                        members[index] = new Enemy();
                        members[index].load(dataIn);
                    }
                } else {
                    members[index] = null;
                    if (index < monsterOffsets.length - 1) {
                        dataIn.skipBytes(monsterOffsets[index + 1] - monsterOffsets[index]);
                    }
                }
            }
            dataIn.close();
        } catch (IOException ex) {
        }
        return members;
    }

    /**
     * Order matters: loadEntryData resets globalVars, loadOwnTeam must run before loadMates, and
     * the first three mates become members2, so the mate file needs at least three entries.
     * Reading record 4 afterwards restores all shared state, not only carriedGold. Any failure in
     * that part is ignored, so a new game still starts without it.
     */
    public static void newGame() {
        loadEntryData();
        Sprite.syncMode = 0;
        stageId = 0;
        playerName = "";
        ownTeam = loadOwnTeam();
        loadMates();
        ownTeam.members2 = new Character[3];
        for (int index = 0; index < ownTeam.members2.length; index++) {
            ownTeam.members2[index] = mates[index];
        }
        for (int index = 0; index < inventory.length; index++) {
            inventory[index] = 0;
        }
        for (int index = 0; index < ownTeam.members2.length; index++) {
            Character member = ownTeam.members2[index];
            member.refresh();
            member.resetBattle();
            member.alive = true;
        }
        stepCount = 0;
        turnCount = 0;
        clearedStages = 0;
        unlockedFlags = new boolean[unlockedFlags.length];
        try {
            RecordStore store = RecordStore.openRecordStore("Save38", true);
            readRecord(4, store);
            if (carriedGold > 0 && MenuScreen.showMessage(graphics, "\u662f\u5426\u7ee7\u627f\u4e0a\u4e00\u6b21\u7684\u91d1\u94b1?")) {
                ownTeam.setGold(carriedGold);
                MenuScreen.showMessage(graphics, "\u6210\u529f\u7ee7\u627f\u91d1\u94b1", -1, 0);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the current game into the last used slot and then rewrites record 4 with the shared
     * state.
     */
    public static void retryLoad() {
        saveRecord(1, savedSlot);
        continueGame(2);
    }

    /**
     * Action 1 asks the player for a slot and stops if the pick is negative. Action 2 goes
     * straight to record 4.
     */
    public static void continueGame(int action) {
        int result = 0;
        if (action == 1) {
            result = MenuScreen.pickSaveSlot(false, slotEmpty, saveNames, saveLabels);
            if (result < 0) {
                return;
            }
        } else if (action == 2) {
            result = 4;
        }
        // The success message is shown only once the save has been written.
        if (saveRecord(action, result) && action == 1) {
            MenuScreen.showMessage(graphics, "\u6e38\u620f\u4fdd\u5b58\u6210\u529f", 0, 0);
        }
    }

    // Records 1-3 hold the save slots, record 4 holds the shared settings. Returns false when the
    // write fails.
    public static boolean saveRecord(int action, int slot) {
        // A store with no records is set up first: three 1-byte placeholder slots, then record 4
        // built from the current shared state. A new record store numbers records from 1, so these
        // become ids 1 to 4, matching the layout readRecord expects.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Save38", true);
            if (store.getNumRecords() <= 0) {
                for (int index = 0; index < 3; index++) {
                    store.addRecord(new byte[]{0}, 0, 1);
                }
                byte[] bytes = buildExtraRecord(4);
                store.addRecord(bytes, 0, bytes.length);
            }
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            switch (action) {
                case 1: {
                    if (slot != -1) {
                        savedSlot = slot;
                        slotEmpty[slot] = false;
                        saveNames[slot] = GameHelper.formatNow();
                        saveLabels[slot] = currentStage.mapName;
                        dataOut.writeUTF(saveNames[slot]);
                        dataOut.writeUTF(saveLabels[slot]);
                        // Turns the zero-based slot into its record id, so slot 0 is written to
                        // record 1.
                        ++slot;
                        writeGameState(dataOut);
                    }
                    break;
                }
                case 2: {
                    writeExtraState(dataOut);
                    slot = 4;
                    break;
                }
            }
            // A cancelled save (slot -1 under action 1) writes nothing.
            if (slot != -1) {
                dataOut.flush();
                byte[] bytes = byteOut.toByteArray();
                store.setRecord(slot, bytes, 0, bytes.length);
            }
            dataOut.close();
            byteOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return true;
    }

    /**
     * The field order must match readGameState exactly. The two header strings are written by
     * saveRecord first. stageId, chapter, syncMode and clearedStages take one byte each and are
     * read back signed, so only values from -128 to 127 come back unchanged. If there is no
     * player, three -1 values are written, which playStage later treats as unset.
     */
    private static void writeGameState(DataOutputStream dataOut) throws IOException {
        for (int index = 0; index < globalVars.length; index++) {
            dataOut.writeInt(globalVars[index]);
        }
        if (currentStage.player != null) {
            dataOut.writeShort(currentStage.player.posX);
            dataOut.writeShort(currentStage.player.posY);
            dataOut.writeShort(currentStage.player.animId);
        } else {
            dataOut.writeShort(-1);
            dataOut.writeShort(-1);
            dataOut.writeShort(-1);
        }
        dataOut.writeByte(Sprite.syncMode);
        dataOut.writeByte(stageId);
        dataOut.writeByte(chapter);
        dataOut.writeUTF(playerName);
        for (int index = 0; index < flags.length; index++) {
            dataOut.writeBoolean(flags[index]);
        }
        for (int index = 0; index < inventory.length; index++) {
            dataOut.writeByte(inventory[index]);
        }
        dataOut.writeInt(stepCount);
        dataOut.writeInt(turnCount);
        dataOut.writeInt(itemsUsed);
        dataOut.writeInt(battlesWon);
        dataOut.writeInt(experience);
        dataOut.writeInt(bonusCount);
        dataOut.writeByte(clearedStages);
        for (int index = 0; index < unlockedFlags.length; index++) {
            dataOut.writeBoolean(unlockedFlags[index]);
        }
        ownTeam.saveToStream(dataOut);
    }

    /**
     * The field order must match readExtraState. buildExtraRecord also uses this to create the
     * first record 4.
     */
    private static void writeExtraState(DataOutputStream dataOut) throws IOException {
        dataOut.writeBoolean(hasBoost);
        dataOut.writeBoolean(hasAxe);
        dataOut.writeBoolean(hasShield);
        dataOut.writeBoolean(hasRing);
        dataOut.writeBoolean(skillLearned);
        dataOut.writeShort(bestScore);
        dataOut.writeByte(rank);
        dataOut.writeByte(difficultyLevel);
        dataOut.writeByte(weaponLevel);
        dataOut.writeByte(equipBonus);
        dataOut.writeInt(carriedGold);
        for (int index = 0; index < equipSlots.length; index++) {
            dataOut.writeShort(equipSlots[index]);
        }
        dataOut.writeInt(gold);
        dataOut.writeInt(GameSmsSender.sendCount);
        dataOut.writeInt(GameHelper.carrierIndex);
        dataOut.writeInt(GameHelper.retryStep);
    }

    public static boolean loadGameSlot() {
        boolean loadedOk = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Save38", true);
            // An empty store gets the same four-record layout as in saveRecord. Otherwise record 4
            // is read before the slot picker, so the shared state is current whether or not a slot
            // is chosen.
            if (store.getNumRecords() <= 0) {
                for (int index = 0; index < 3; index++) {
                    store.addRecord(new byte[]{0}, 0, 1);
                }
                byte[] bytes = buildExtraRecord(4);
                store.addRecord(bytes, 0, bytes.length);
            } else {
                readRecord(4, store);
            }
            int slot = MenuScreen.pickSaveSlot(true, slotEmpty, saveNames, saveLabels);
            if (slot <= -1) {
                store.closeRecordStore();
            } else {
                savedSlot = slot;
                // Returns true only when the chosen slot's record exists and holds more than the
                // 1-byte placeholder.
                loadedOk = readRecord(slot + 1, store);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            try {
                store.closeRecordStore();
            } catch (Exception closeEx) {
            }
        }
        return loadedOk;
    }

    /**
     * Returns false for a missing record or the 1-byte placeholder. Record 4 is read as shared
     * state and every other id as a game slot. Any Throwable is passed on unchecked through
     * rethrow, so I/O errors reach the caller as they were.
     */
    private static boolean readRecord(int index, RecordStore store) {
        try {
            if (store.getNumRecords() < index) {
                return false;
            }
            byte[] record = store.getRecord(index);
            if (record == null || record.length <= 1) {
                return false;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
            DataInputStream dataIn = new DataInputStream(byteIn);
            switch (index) {
                case 4: {
                    readExtraState(dataIn);
                    break;
                }
                default: {
                    readGameState(dataIn);
                    break;
                }
            }
            dataIn.close();
            byteIn.close();
            return true;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    private static void readGameState(DataInputStream dataIn) throws IOException {
        // Skips the date and label header strings, which the static initializer reads for the slot
        // list.
        dataIn.readUTF();
        dataIn.readUTF();
        // Team and mates are rebuilt from the resource files first; the saved values are then laid
        // over them, and the last part of the record goes to ownTeam.loadExtended.
        ownTeam = loadOwnTeam();
        mates = loadMates();
        for (int index = 0; index < globalVars.length; index++) {
            globalVars[index] = dataIn.readInt();
        }
        pendingMapId = dataIn.readShort();
        pendingRow = dataIn.readShort();
        pendingCol = dataIn.readShort();
        Sprite.syncMode = dataIn.readByte();
        stageId = dataIn.readByte();
        chapter = dataIn.readByte();
        playerName = dataIn.readUTF();
        for (int index = 0; index < flags.length; index++) {
            flags[index] = dataIn.readBoolean();
        }
        for (int index = 0; index < inventory.length; index++) {
            inventory[index] = dataIn.readByte();
        }
        stepCount = dataIn.readInt();
        turnCount = dataIn.readInt();
        itemsUsed = dataIn.readInt();
        battlesWon = dataIn.readInt();
        experience = dataIn.readInt();
        bonusCount = dataIn.readInt();
        clearedStages = dataIn.readByte();
        for (int index = 0; index < unlockedFlags.length; index++) {
            unlockedFlags[index] = dataIn.readBoolean();
        }
        ownTeam.loadExtended(dataIn);
    }

    /**
     * If the record ends early, the fields read so far keep their new values, the rest keep their
     * old ones, and carriedGold is set to 0.
     */
    private static void readExtraState(DataInputStream dataIn) {
        try {
            hasBoost = dataIn.readBoolean();
            hasAxe = dataIn.readBoolean();
            hasShield = dataIn.readBoolean();
            hasRing = dataIn.readBoolean();
            skillLearned = dataIn.readBoolean();
            bestScore = dataIn.readShort();
            rank = dataIn.readByte();
            difficultyLevel = dataIn.readByte();
            weaponLevel = dataIn.readByte();
            equipBonus = dataIn.readByte();
            carriedGold = dataIn.readInt();
            for (int index = 0; index < equipSlots.length; index++) {
                equipSlots[index] = dataIn.readShort();
            }
            gold = dataIn.readInt();
            GameSmsSender.sendCount = dataIn.readInt();
            GameHelper.carrierIndex = dataIn.readInt();
            GameHelper.retryStep = dataIn.readInt();
        } catch (Exception ex) {
            carriedGold = 0;
        }
    }

    /**
     * Only kind 4 writes anything; any other kind returns an empty array. The result is null only
     * if the streams fail.
     */
    private static byte[] buildExtraRecord(int kind) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            switch (kind) {
                case 4: {
                    writeExtraState(dataOut);
                    break;
                }
            }
            bytes = byteOut.toByteArray();
            dataOut.close();
            byteOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Codes 5 and 6 and any code above 11 do nothing. Codes 0, 3, 4, 7, 8, 9, 10 and 11 save
     * record 4 at once through continueGame(2); codes 1 and 2 change only the running game. Code 0
     * raises rank by one up to 3, so a rank of 3 stays 3. Code 1 adds startGold (8800) and
     * increments bonusCount.
     */
    public static void applyCheat(int code) {
        switch (code) {
            case 0: {
                rank++;
                rank = Math.min(3, rank);
                continueGame(2);
                break;
            }
            case 1: {
                ownTeam.addGold(startGold);
                bonusCount++;
                break;
            }
            case 2: {
                ownTeam.refreshMembers();
                // refreshMembers runs first so that members reflects the current team before each
                // member gets 300 fury.
                for (int slot = 0; slot < ownTeam.members.length; slot++) {
                    ownTeam.members[slot].addFury(300);
                }
                break;
            }
            case 3: {
                mates[2].changed = true;
                weaponLevel = 2;
                continueGame(2);
                break;
            }
            case 4: {
                for (int slot = 0; slot < levelCaps.length; slot++) {
                    // The loop keeps the larger value at each step, so bestScore ends at the
                    // largest entry in levelCaps (121) unless it was already higher.
                    if (bestScore < levelCaps[slot]) {
                        bestScore = levelCaps[slot];
                    }
                }
                continueGame(2);
                break;
            }
            case 7: {
                hasBoost = true;
                continueGame(2);
                break;
            }
            case 8: {
                hasAxe = true;
                continueGame(2);
                break;
            }
            case 9: {
                difficultyLevel = 2;
                continueGame(2);
                break;
            }
            case 10: {
                skillLearned = true;
                continueGame(2);
                break;
            }
            case 11: {
                equipBonus = 1;
                continueGame(2);
                break;
            }
        }
    }

    // Throws any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is inferred as an unchecked type at the call site, the compiler does not
        // require a catch. Callers write "throw rethrow(e)" so that the compiler sees the branch
        // end.
        throw (T) thrown;
    }

    static {
        // Runs once when the class is first used. It sets every slot to the empty default, then
        // overwrites the slots whose records hold more than one byte with their two header
        // strings.
        saveNames = new String[3];
        saveLabels = new String[3];
        slotEmpty = new boolean[3];
        // Reads the date and label headers of the three save slots.
        int slot = 0;
        RecordStore store = null;
        try {
            for (; slot < 3; slot++) {
                slotEmpty[slot] = true;
                saveNames[slot] = "";
                saveLabels[slot] = "\u65e0\u8bb0\u5f55";
            }
            store = RecordStore.openRecordStore("Save38", true);
            // Header reading needs more than one record. A store still empty on this first open,
            // or a failed read, leaves the defaults, and the exception is ignored.
            if (store.getNumRecords() > 1) {
                for (int index = 0; index < 3; index++) {
                    if (store.getRecord(index + 1).length > 1) {
                        ByteArrayInputStream byteIn = new ByteArrayInputStream(store.getRecord(index + 1));
                        DataInputStream dataIn = new DataInputStream(byteIn);
                        saveNames[index] = dataIn.readUTF();
                        saveLabels[index] = dataIn.readUTF();
                        slotEmpty[index] = false;
                        dataIn.close();
                        byteIn.close();
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            // store is null if opening failed; the resulting exception is ignored like the others
            // here.
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        gold = 0;
        experience = 0;
        bonusCount = 0;
        carriedGold = 0;
        stepCount = 0;
        turnCount = 0;
        itemsUsed = 0;
        battlesWon = 0;
        chapter = 0;
        playerName = "";
        maxEnergy = 200;
        maxMagic = 100;
        unlockedFlags = new boolean[10];
        clearedStages = 0;
        levelCaps = new short[]{45, 120, 121};
        rank = 1;
        gameSpeed = 1;
        difficultyLevel = 1;
        skillLearned = false;
        hasAxe = false;
        hasBoost = false;
        hasShield = false;
        hasRing = false;
        equipBonus = 0;
        weaponLevel = 0;
        // Starts at the first level cap, 45.
        bestScore = levelCaps[0];
        flags = new boolean[6];
        // 90 entries, each written and read as one signed byte in the slot record.
        inventory = new byte[90];
        startHp = 7;
        startMp = 10;
        startGold = 8800;
        shopTables = new short[][][]{{{1, -1, 0, -1, 0}, {7, 8, 9, 10, 11, 12, 105}}, {{1, 53, 0, 1, 0}, {0, 2, 6, 14, 15, 16, 17, 23, 29, 35, 41, 47, 53, 59, 65}}, {{0, -1, 0, 1, 0}, {0, 6, 12}}, {{0, 48, 3, 1, 0}, {18, 19, 20, 21, 30, 31, 32, 36, 37, 38}}, {{1, 46, 1, 1, 0}, {19, 25, 31, 37, 43, 49, 55, 61, 67}}, {{1, 52, 7, 1, 0}, {18, 24, 30, 36, 42, 48, 54, 60, 66}}, {{1, -1, 0, 1, 0}, {0, 1, 2, 3, 4, 5, 6, 14, 15, 16}}, {{1, 49, 4, 1, 0}, {0, 1, 2, 3, 4, 5, 6, 14, 15, 16}}, {{0, 51, 6, 1, 0}, {23, 24, 25, 26, 27, 28, 29, 39, 33, 34}}, {{0, 51, 6, 1, 0}, {22, 23, 24, 25, 26, 27, 28, 29, 38, 33, 34}}, {{0, 46, 1, 1, 0}, {30, 31, 32, 33, 34, 35}}, {{0, 49, 4, 1, 0}, {36, 37, 38, 39, 40, 41}}, {{1, -1, 0, 1, 0}, {20, 26, 32, 38, 44, 50, 56, 62, 68}}, {{0, 47, 2, 1, 0}, {5, 17, 29, 35, 41, 42}}, {{1, -1, 7, 1, 0}, {0, 1, 2, 3, 6, 14, 15, 16}}, {{1, -1, 6, 1, 0}, {0, 1, 2, 3, 6, 14, 15, 16}}, {{0, -1, 0, -1, 0}, {42}}, {{0, 50, 5, 1, 0}, {1, 2, 7, 8, 14, 21, 22, 31, 32, 37, 38}}, {{1, 53, 8, 1, 0}, {18, 24, 30, 36, 42, 48, 54, 60, 66}}, {{1, 48, 3, 1, 0}, {0, 1, 2, 3, 6, 14, 15, 16, 17, 18, 23, 24, 29, 30, 35, 36, 41, 42, 47, 48, 53, 54, 59, 60, 65, 66}}, {{0, -1, 8, -1, 0}, {0, 6, 12, 21, 22, 32, 38}}};
        animFrames = new byte[][]{{}, {46}, {47}, {48}, {49}, {50}, {51}, {52}, {53}};
        monsterSpawns = new short[][][]{{}, {{4}, {10, 0, 42, 3}, {3, 1, 105, 1}, {3, 1, 22, 1}, {3, 1, 28, 1}, {3, 1, 34, 1}, {3, 1, 40, 1}, {3, 1, 46, 1}, {3, 1, 52, 1}, {3, 1, 58, 1}, {3, 1, 64, 1}, {3, 1, 70, 1}, {2, 0, 3, 1}, {2, 0, 4, 1}, {2, 0, 9, 1}, {2, 0, 10, 1}, {2, 0, 15, 1}, {2, 0, 16, 1}}};
        loadingTips = new String[]{"\u6218\u6597\u5546\u5e97\u51fa\u552e\u7279\u836f", "\u7279\u7ea7\u836f\u54c1\u4e0d\u8017\u51fa\u624b", "\u5080\u5121\u5a03\u5a03\u6218\u6597\u9003\u8131", "\u666e\u901a\u836f\u54c1\u6d88\u8017\u51fa\u624b", "\u6709\u5bb3\u72b6\u6001\u9700\u5373\u89e3\u9664", "\u6218\u6597\u4e2d\u53ef\u8d2d\u4e70\u836f\u54c1", "\u5173\u95ed\u97f3\u4e50\u63d0\u9ad8\u6548\u7387", "\u5efa\u8bae\u5173\u95ed\u97f3\u4e50\u6e38\u620f", "\u57ce\u5e02\u5e97\u94fa\u8d2d\u4e70\u88c5\u5907", "\u62a4\u7532\u53ef\u4ee5\u5438\u6536\u4f24\u5bb3", "\u6218\u6597\u961f\u53cb\u53ef\u4ee5\u66f4\u6362", "\u5185\u529f\u79d8\u7c4d\u52a0\u6210\u663e\u8457", "9\u952e\u5fa1\u5251\u81ea\u7531\u98de\u884c", "\u5546\u4eba\u53ef\u4ee5\u4e3a\u60a8\u9274\u5b9a", "\u6218\u6597\u4e4b\u4e2d\u4e00\u7838\u5fc5\u6740", "\u65f6\u7a7a\u4e4b\u94a5\u9700\u8981\u9274\u5b9a"};
        levelExp = new int[]{4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 80, 85, 90, 95, 100, 105, 110, 115, 120, 125, 250, 275, 300, 325, 350, 400, 450, 500, 550, 600, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3300, 3600, 3900, 4200, 4500, 4800, 5100, 5400, 5700, 6000, 10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 38000, 40000, 42000, 44000, 46000, 48000, 50000, 52000, 54000, 56000, 100000, 102000, 104000, 106000, 108000, 110000, 112000, 114000, 116000, 118000, 210000, 220000, 230000, 240000, 250000, 260000, 270000, 280000, 290000, 300000, 640000, 680000, 720000, 760000, 800000, 840000, 880000, 920000, 980000, 999999};
        skillsByLevel = new short[][]{{-1, -1, -1, -1, 6, -1, 12, 126, -1, -1, -1, -1, 1, -1, 127, -1, 7, -1, -1, -1, 13, -1, -1, -1, 2, -1, -1, 132, 8, -1, -1, -1, -1, 14, -1, 129, 3, -1, -1, -1, 9, -1, -1, -1, -1, -1, 15, -1, 4, -1, -1, -1, 10, -1, -1, -1, -1, -1, -1, 16, 5, -1, -1, -1, 11, -1, -1, -1, -1, -1, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, 130, -1, -1, -1, -1, -1, -1, -1, 19, -1, -1, -1, -1, -1, 25, -1, -1, 31, -1, -1, -1, -1, 20, -1, 26, -1, -1, 32, 131, -1, -1, 21, -1, -1, 27, -1, -1, 33, -1, -1, 22, -1, -1, -1, 28, -1, -1, 34, -1, 23, -1, -1, -1, -1, 29, -1, -1, 35, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 42, 128, 37, -1, 49, -1, -1, -1, -1, -1, 43, -1, 38, -1, 50, -1, 133, -1, -1, -1, 44, -1, 39, -1, 51, -1, -1, 135, -1, -1, 45, -1, 40, -1, 52, -1, -1, -1, -1, -1, 46, -1, 41, -1, 53, -1, -1, 134, -1, -1, 47, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
        priceTable = new short[]{18, 30};
        levelTable = new short[]{1, 1};
        ammoTable = new short[]{0, 2};
        healTable = new short[]{5, 5};
        equipSlots = new short[]{0, 0, 0};
        itemIds = new short[]{46, 47, 48};
    }
}
