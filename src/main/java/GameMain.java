/*
 * Runs the game's top level: the constructor sets up the canvas and entry data, and run() shows
 * the splash and sound prompt, loads the data tables and then loops, handing each pass to
 * playStage or the title menu according to gameState. Most state sits in public statics shared
 * with the scene, menus and helpers, including the player's progress and two image caches chosen
 * by setImageSource. Progress is kept in the Save38 record store through paired write and read
 * methods whose field order must match. queueStage and quit stop the running scene, so the main
 * loop then switches state or ends.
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
import javax.microedition.util.ContextHolder;

/**
 * Owns the game loop and all shared game state as statics; a single instance exists, created
 * through getInstance, and run() drives the menu and play states until quit() clears the running
 * flag.
 */
public class GameMain implements Runnable {
   /**
    * Counts passes of the main loop in run(); setMode resets it to 0 on every state change.
    */
   private static int frameCounter = 0;
   /**
    * Time of the previous limitFrameRate call, used to work out how long the next sleep should be.
    */
   private static long lastFrameTime;
   public static Scene             scene;
   /**
    * Points at defaultImageCache or alternateImageCache, whichever setImageSource last chose; all
    * three cache lookups read and fill only this table.
    */
   public static Hashtable          activeImageCache;
   public static Graphics           screenGraphics;
   public static Bag           ownTeam;
   public static GameCanvas            canvas;
   private static GameMain       singleton;
   public static int[]           globalVars;
   public static Character[] mates;
   /**
    * Set by setImageSource, 1 for the default cache and 2 for the alternate one; previousCacheId
    * keeps the value it replaced.
    */
   public static int                currentCacheId;
   public static int                previousCacheId;
   public static int                reservedValue = 0;
   /**
    * 0 runs playStage and 1 runs the title menu in run(); it starts at 1 and is changed only
    * through setMode.
    */
   public static int                gameState = 1;
   /**
    * Cleared by quit; run() checks it once per pass, so the game ends after the current pass
    * returns.
    */
   private static boolean           running = true;
   public static int                tipIndex = 0;
   public static int                stageId = 0;
   /**
    * The three pending values hold a player x, y and anim id for the next playStage to apply; -1
    * means keep what the loaded scene set, and playStage resets each to -1 once used.
    */
   private static int               pendingMapId = -1;
   private static int               pendingRow = -1;
   private static int               pendingCol = -1;
   public static Hashtable    defaultImageCache = new Hashtable();
   public static Hashtable alternateImageCache = new Hashtable();
   public static int[]           armTable = null;
   public static int[]           itemTable = null;
   public static int[]           offsetsD = null;
   public static int[]           monsterOffsets = null;
   /**
    * Slot index of the last save chosen in loadSave or written by saveRecord; retryLoad writes
    * back to it.
    */
   public static int                savedSlot = 0;
   public static String[]        saveNames = new String[3];
   public static String[]        saveLabels = new String[3];
   /**
    * Per-slot cache of the first two strings in each save record, so the slot picker can show them
    * without reading whole saves.
    */
   public static boolean[]       slotEmpty = new boolean[3];
   public static boolean            loaded = false;
   public static int                gold;
   public static int                experience;
   public static int                bonusCount;
   public static int                carriedGold;
   public static int                stepCount;
   public static int                turnCount;
   public static int                itemsUsed;
   public static int                battlesWon;
   public static int                chapter;
   public static String             playerName;
   public static int                maxEnergy;
   public static int                maxMagic;
   public static boolean[]       unlockedFlags;
   public static int                clearedStages;
   /**
    * Holds the level caps that cheat 4 raises bestScore to; bestScore starts at the first
    * entry, 45.
    */
   public static final short[] levelCaps;
   public static int                rank;
   public static int                gameSpeed;
   public static int                difficultyLevel;
   public static boolean            skillLearned;
   public static boolean            hasAxe;
   public static boolean            hasBoost;
   public static boolean            hasShield;
   public static boolean            hasRing;
   public static int                equipBonus;
   public static int                weaponLevel;
   public static short              bestScore;
   public static boolean[]       flags;
   public static byte[]          inventory;
   public static int                startHp;
   public static int                startMp;
   public static int                startGold;
   public static final short[][][] shopTables;
   public static final byte[][] animFrames;
   public static final short[][][] monsterSpawns;
   public static final String[]            loadingTips;
   public static final int[]         expTable;
   public static final short[][] skillsByLevel;
   public static final short[]       priceTable;
   public static final short[]       levelTable;
   public static final short[]       ammoTable;
   public static final short[]       healTable;
   public static final short[]       equipSlots;
   public static final short[]       itemIds;

   static {
      // Every slot starts as empty with the default label, and keeps that state unless a stored
      // record replaces it below.
      for(int slot = 0; slot < 3; ++slot) {
         slotEmpty[slot] = true;
         saveNames[slot] = "";
         saveLabels[slot] = "无记录";
      }

      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("Save38", true);
         int slot;
         // A slot record only one byte long is the placeholder added when the store is created, so
         // it stays marked empty.
         if (store.getNumRecords() > 1) {
            for(slot = 0; slot < 3; ++slot) {
               if (store.getRecord(slot + 1).length > 1) {
                  ByteArrayInputStream bytesIn;
                  // Only the two leading UTF strings of a slot are read here, the time and map
                  // name written by saveRecord; the rest of the save stays unread until loadSave.
                  DataInputStream in = new DataInputStream(bytesIn = new ByteArrayInputStream(store.getRecord(slot + 1)));
                  saveNames[slot] = in.readUTF();
                  saveLabels[slot] = in.readUTF();
                  slotEmpty[slot] = false;
                  in.close();
                  bytesIn.close();
               }
            }
         }
      } catch (Exception ex) {
         // Any read failure leaves the remaining slots at their empty defaults.
         ;
      }
      // Closing sits in its own try so that a failed open, which leaves store null, or a failed
      // close cannot stop the rest of the initialisation.
      try {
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
      // Default energy and magic maxima; neither is written to either save record.
      maxEnergy = 200;
      maxMagic = 100;
      unlockedFlags = new boolean[10];
      clearedStages = 0;
      levelCaps = new short[] { 45, 120, 121 };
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
      bestScore = levelCaps[0];
      flags = new boolean[6];
      // Ninety inventory entries, all written and read byte by byte in the slot save, so changing
      // this size changes the save layout.
      inventory = new byte[90];
      startHp = 7;
      startMp = 10;
      // Amount added to the team's gold by cheat 1.
      startGold = 8800;
      shopTables = new short[][][] { { { 1, -1, 0, -1, 0 }, { 7, 8, 9, 10, 11, 12, 105 } }, { { 1, 53, 0, 1, 0 }, { 0, 2, 6, 14, 15, 16, 17, 23, 29, 35, 41, 47, 53, 59, 65 } }, { { 0, -1, 0, 1, 0 }, { 0, 6, 12 } }, { { 0, 48, 3, 1, 0 }, { 18, 19, 20, 21, 30, 31, 32, 36, 37, 38 } }, { { 1, 46, 1, 1, 0 }, { 19, 25, 31, 37, 43, 49, 55, 61, 67 } }, { { 1, 52, 7, 1, 0 }, { 18, 24, 30, 36, 42, 48, 54, 60, 66 } }, { { 1, -1, 0, 1, 0 }, { 0, 1, 2, 3, 4, 5, 6, 14, 15, 16 } }, { { 1, 49, 4, 1, 0 }, { 0, 1, 2, 3, 4, 5, 6, 14, 15, 16 } }, { { 0, 51, 6, 1, 0 }, { 23, 24, 25, 26, 27, 28, 29, 39, 33, 34 } }, { { 0, 51, 6, 1, 0 }, { 22, 23, 24, 25, 26, 27, 28, 29, 38, 33, 34 } }, { { 0, 46, 1, 1, 0 }, { 30, 31, 32, 33, 34, 35 } }, { { 0, 49, 4, 1, 0 }, { 36, 37, 38, 39, 40, 41 } }, { { 1, -1, 0, 1, 0 }, { 20, 26, 32, 38, 44, 50, 56, 62, 68 } }, { { 0, 47, 2, 1, 0 }, { 5, 17, 29, 35, 41, 42 } }, { { 1, -1, 7, 1, 0 }, { 0, 1, 2, 3, 6, 14, 15, 16 } }, { { 1, -1, 6, 1, 0 }, { 0, 1, 2, 3, 6, 14, 15, 16 } }, { { 0, -1, 0, -1, 0 }, { 42 } }, { { 0, 50, 5, 1, 0 }, { 1, 2, 7, 8, 14, 21, 22, 31, 32, 37, 38 } }, { { 1, 53, 8, 1, 0 }, { 18, 24, 30, 36, 42, 48, 54, 60, 66 } }, { { 1, 48, 3, 1, 0 }, { 0, 1, 2, 3, 6, 14, 15, 16, 17, 18, 23, 24, 29, 30, 35, 36, 41, 42, 47, 48, 53, 54, 59, 60, 65, 66 } }, { { 0, -1, 8, -1, 0 }, { 0, 6, 12, 21, 22, 32, 38 } } };
      animFrames = new byte[][] { new byte[0], { 46 }, { 47 }, { 48 }, { 49 }, { 50 }, { 51 }, { 52 }, { 53 } };
      monsterSpawns = new short[][][] { new short[0][], { { 4 }, { 10, 0, 42, 3 }, { 3, 1, 105, 1 }, { 3, 1, 22, 1 }, { 3, 1, 28, 1 }, { 3, 1, 34, 1 }, { 3, 1, 40, 1 }, { 3, 1, 46, 1 }, { 3, 1, 52, 1 }, { 3, 1, 58, 1 }, { 3, 1, 64, 1 }, { 3, 1, 70, 1 }, { 2, 0, 3, 1 }, { 2, 0, 4, 1 }, { 2, 0, 9, 1 }, { 2, 0, 10, 1 }, { 2, 0, 15, 1 }, { 2, 0, 16, 1 } } };
      loadingTips = new String[] { "战斗商店出售特药", "特级药品不耗出手", "傀儡娃娃战斗逃脱", "普通药品消耗出手", "有害状态需即解除", "战斗中可购买药品", "关闭音乐提高效率", "建议关闭音乐游戏", "城市店铺购买装备", "护甲可以吸收伤害", "战斗队友可以更换", "内功秘籍加成显著", "9键御剑自由飞行", "商人可以为您鉴定", "战斗之中一砸必杀", "时空之钥需要鉴定" };
      expTable = new int[] { 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 80, 85, 90, 95, 100, 105, 110, 115, 120, 125, 250, 275, 300, 325, 350, 400, 450, 500, 550, 600, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3300, 3600, 3900, 4200, 4500, 4800, 5100, 5400, 5700, 6000, 10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 38000, 40000, 42000, 44000, 46000, 48000, 50000, 52000, 54000, 56000, 100000, 102000, 104000, 106000, 108000, 110000, 112000, 114000, 116000, 118000, 210000, 220000, 230000, 240000, 250000, 260000, 270000, 280000, 290000, 300000, 640000, 680000, 720000, 760000, 800000, 840000, 880000, 920000, 980000, 999999 };
      skillsByLevel = new short[][] { { -1, -1, -1, -1, 6, -1, 12, 126, -1, -1, -1, -1, 1, -1, 127, -1, 7, -1, -1, -1, 13, -1, -1, -1, 2, -1, -1, 132, 8, -1, -1, -1, -1, 14, -1, 129, 3, -1, -1, -1, 9, -1, -1, -1, -1, -1, 15, -1, 4, -1, -1, -1, 10, -1, -1, -1, -1, -1, -1, 16, 5, -1, -1, -1, 11, -1, -1, -1, -1, -1, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, { -1, -1, -1, -1, -1, -1, -1, -1, 130, -1, -1, -1, -1, -1, -1, -1, 19, -1, -1, -1, -1, -1, 25, -1, -1, 31, -1, -1, -1, -1, 20, -1, 26, -1, -1, 32, 131, -1, -1, 21, -1, -1, 27, -1, -1, 33, -1, -1, 22, -1, -1, -1, 28, -1, -1, 34, -1, 23, -1, -1, -1, -1, 29, -1, -1, 35, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 42, 128, 37, -1, 49, -1, -1, -1, -1, -1, 43, -1, 38, -1, 50, -1, 133, -1, -1, -1, 44, -1, 39, -1, 51, -1, -1, 135, -1, -1, 45, -1, 40, -1, 52, -1, -1, -1, -1, -1, 46, -1, 41, -1, 53, -1, -1, 134, -1, -1, 47, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 } };
      priceTable = new short[] { 18, 30 };
      levelTable = new short[] { 1, 1 };
      ammoTable = new short[] { 0, 2 };
      healTable = new short[] { 5, 5 };
      equipSlots = new short[] { 0, 0, 0 };
      itemIds = new short[] { 46, 47, 48 };
   }

   /**
    * The canvas must exist before its buffer is taken as screenGraphics, and loadEntryData sizes
    * globalVars, which the save format depends on.
    */
   private GameMain() {
      canvas = new GameCanvas();
      screenGraphics = canvas.getBuffer();
      GameHelper.loadChannelId();
      loadEntryData();
      canvas.measureFont(GameCanvas.smallFont);
   }

   public static Image loadImage(String path) {
      // Each loadImage overload switches to the default cache first, so a later lookup hits that
      // cache even if the alternate one was active.
      setImageSource(1);
      return getCachedImage(path);
   }

   public static Image loadImage(String path, int id) {
      setImageSource(1);
      return getCachedImageById(path, id);
   }

   public static Image loadImage(String path, int id, byte[] data) {
      setImageSource(1);
      return getCachedImageByKey(path, id, data);
   }

   /**
    * Replaces ownTeam with a fresh Bag read from /OwnTeam.bin; a failure while closing the stream
    * is ignored.
    */
   private static Bag loadOwnTeam() {
      DataInputStream stream = new DataInputStream(ContextHolder.getResourceAsStream("/OwnTeam.bin".getClass(), "/OwnTeam.bin"));
      ownTeam = new Bag();
      ownTeam.loadFromStream(stream);
      try {
         stream.close();
      } catch (Exception ex) {
         ;
      }

      return ownTeam;
   }

   /**
    * Prints a fixed line on every call, builds the single instance on the first call and returns
    * that same instance afterwards.
    */
   public static GameMain getInstance() {
      System.out.println("Acmesoft item:38");
      if (singleton == null) {
         singleton = new GameMain();
         return singleton;
      } else {
         return singleton;
      }
   }

   public static void quit() {
      // Blocking scripts and clearing the scene's running flag end the scene loop, so playStage
      // returns and run() can see running is false.
      if (scene != null) {
         scene.scriptBlocked = true;
         scene.running = false;
      }

      running = false;
   }

   /**
    * Mode 1 drops the team and mates, so the next newGame or load builds them again from the
    * resource files.
    */
   public static void setMode(int mode) {
      if (mode == 1) {
         ownTeam = null;
         mates = null;
      }

      frameCounter = 0;
      gameState = mode;
   }

   // Records 1-3 hold the save slots, record 4 holds the shared extra state.
   // Returns false when the write fails.
   public static boolean saveRecord(int operation, int slot) {
      // Example: operation 1 with slot 0 writes record 1, and operation 2 always writes record 4
      // whatever slot is passed.
      RecordStore store = null;
      try {
         byte[] initData;
         byte[] data;
         store = RecordStore.openRecordStore("Save38", true);
         int i;
         // On first use, three one-byte placeholder slot records and a record 4 holding the
         // current extra state are added, so record ids 1 to 4 all exist before setRecord is
         // called.
         if (store.getNumRecords() <= 0) {
            for(i = 0; i < 3; ++i) {
               store.addRecord(new byte[]{0}, 0, 1);
            }

            initData = buildSaveBytes(4);
            store.addRecord(initData, 0, initData.length);
         }

         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteOut);
         switch(operation) {
            case 1:
               // slot -1 writes nothing, yet the method still returns true.
               if (slot != -1) {
                  savedSlot = slot;
                  slotEmpty[slot] = false;
                  saveNames[slot] = GameHelper.formatNow();
                  saveLabels[slot] = scene.mapName;
                  out.writeUTF(saveNames[slot]);
                  out.writeUTF(saveLabels[slot]);
                  writeGameState(out);
                  // Turns the zero-based slot into its record id.
                  slot += 1;
               }
               break;
            case 2:
               writeExtraState(out);
               slot = 4;
         }

         // Records are replaced whole; the byte array is the complete content of that record.
         if (slot != -1) {
            out.flush();
            data = byteOut.toByteArray();
            store.setRecord(slot, data, 0, data.length);
         }

         out.close();
         byteOut.close();
      } catch (Exception ex) {
         ex.printStackTrace();
         return false;
      } finally {
         // Runs on success and on failure; an exception while closing is ignored.
         try {
            store.closeRecordStore();
         } catch (Exception ex) {
         }
      }
      return true;
   }

   /**
    * Example: queueStage(0, -1, -1, -1) goes back to the title menu and clears the team, while any
    * other set of values queues play mode for the given stage with the given position.
    */
   public static void queueStage(int stage, int mapId, int row, int col) {
      // Stopping the current scene makes its runLoop return, so the main loop picks up the new
      // gameState on its next pass.
      scene.canvasReady = true;
      scene.scriptBlocked = true;
      scene.running = false;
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

   // Busy-waits for the given number of milliseconds.
   public static void sleepUntil(long delay) {
      // The loop keeps calling Thread.yield rather than sleeping, so the thread stays runnable for
      // the whole delay.
      for(delay += System.currentTimeMillis(); delay > System.currentTimeMillis(); Thread.yield()) {
         ;
      }

   }

   /**
    * Returns early only when key is positive and that key is down; with key 0 or less it always
    * waits the full timeout, polling about every 80 ms.
    */
   public static void waitForKeyOrTime(long timeout, int key) {
      GameCanvas.clearReleasedKeys();
      GameCanvas.updateKeyEdges();

      for(timeout += System.currentTimeMillis(); System.currentTimeMillis() < timeout; sleepUntil(80L)) {
         GameCanvas.updateKeyEdges();
         if (key > 0 && GameCanvas.isKeyDown(key)) {
            GameCanvas.clearReleasedKeys();
            return;
         }

         Thread.yield();
         GameCanvas.clearReleasedKeys();
      }

   }

   private static void readGameState(DataInputStream in) throws IOException {
      // Skips the time and map name that saveRecord writes before the game state.
      in.readUTF();
      in.readUTF();
      // The team and mates are first rebuilt from the resource files, then overwritten with saved
      // values, ownTeam last through loadExtended.
      ownTeam = loadOwnTeam();
      mates = loadMates();

      int i;
      // Reads as many ints as the current globalVars length, so loadEntryData must have sized it
      // the same as when saved.
      for(i = 0; i < globalVars.length; ++i) {
         globalVars[i] = in.readInt();
      }

      // These three shorts are the player's x, y and anim id written by writeGameState; playStage
      // applies them once the scene is loaded.
      pendingMapId = in.readShort();
      pendingRow = in.readShort();
      pendingCol = in.readShort();
      Sprite.syncMode = in.readByte();
      stageId = in.readByte();
      chapter = in.readByte();
      playerName = in.readUTF();

      for(i = 0; i < flags.length; ++i) {
         flags[i] = in.readBoolean();
      }

      for(i = 0; i < inventory.length; ++i) {
         inventory[i] = in.readByte();
      }

      stepCount = in.readInt();
      turnCount = in.readInt();
      itemsUsed = in.readInt();
      battlesWon = in.readInt();
      experience = in.readInt();
      bonusCount = in.readInt();
      clearedStages = in.readByte();

      for(i = 0; i < unlockedFlags.length; ++i) {
         unlockedFlags[i] = in.readBoolean();
      }

      ownTeam.loadExtended(in);
   }

   /**
    * Field order here must match readGameState exactly, because the record has no tags or lengths.
    */
   private static void writeGameState(DataOutputStream out) throws IOException {
      int i;
      for(i = 0; i < globalVars.length; ++i) {
         out.writeInt(globalVars[i]);
      }

      // With no player the three shorts are -1, and those load back as pending values that
      // playStage ignores.
      if (scene.player != null) {
         out.writeShort(scene.player.posX);
         out.writeShort(scene.player.posY);
         out.writeShort(scene.player.animId);
      } else {
         out.writeShort(-1);
         out.writeShort(-1);
         out.writeShort(-1);
      }

      out.writeByte(Sprite.syncMode);
      out.writeByte(stageId);
      out.writeByte(chapter);
      out.writeUTF(playerName);

      for(i = 0; i < flags.length; ++i) {
         out.writeBoolean(flags[i]);
      }

      for(i = 0; i < inventory.length; ++i) {
         out.writeByte(inventory[i]);
      }

      out.writeInt(stepCount);
      out.writeInt(turnCount);
      out.writeInt(itemsUsed);
      out.writeInt(battlesWon);
      out.writeInt(experience);
      out.writeInt(bonusCount);
      out.writeByte(clearedStages);

      for(i = 0; i < unlockedFlags.length; ++i) {
         out.writeBoolean(unlockedFlags[i]);
      }

      // Team data goes last, matching the loadExtended call at the end of readGameState.
      ownTeam.saveToStream(out);
   }

   public static void showError(String message) {
      showError(message, null);
   }

   public static void logMessage(String message, int value) {
      log(String.valueOf((new StringBuffer()).append(message).append(value)));
   }

   public static void logMessage(String message, int id, byte[] data) {
      // data must hold at least four bytes; the appended number is built by GameHelper.readInt32
      // from its last four bytes.
      int length = data.length;
      message = String.valueOf((new StringBuffer()).append(message).append(GameHelper.readInt32(data[length - 4], data[length - 3], data[length - 2], data[length - 1])));
      log(message);
   }

   public static void showError(String message, Throwable error) {
      boolean done = false;
      if (error != null) {
         // The exception text is appended straight after the message, with no separator added.
         message = String.valueOf((new StringBuffer()).append(message).append(error.toString()));
      }

      String[] lines = GameHelper.splitText(message, '|', 230);
      Graphics target = screenGraphics;

      // Redraws the lines about every 60 ms until key code 4096 is down; it does not clear the
      // screen between frames.
      while (!done) {
         GameCanvas.updateKeyEdges();
         if (GameCanvas.isKeyDown(4096)) {
            done = true;
         }

         GameCanvas.clearReleasedKeys();
         drawErrorLines(target, lines);
         canvas.flush();
         sleepUntil(60L);
      }

   }

   private static void drawErrorLines(Graphics target, String[] lines) {
      target.setColor(65535);

      for(int i = 0; i < lines.length; ++i) {
         // Anchor 20 is Graphics.TOP | LEFT, so lines start at y 10 and sit 20 pixels apart;
         // anchor 36 below is BOTTOM | LEFT.
         target.drawString(lines[i], 5, 10 + i * 20, 20);
      }

      target.drawString("返回", 5, 315, 36);
   }

   public static boolean loadSave() {
      boolean result = false;
      RecordStore store = null;

      try {
         int slot;
         store = RecordStore.openRecordStore("Save38", true);
         // A new store gets its placeholders; the picked slot then fails readRecord because its
         // record is one byte long, so the load returns false.
         if (store.getNumRecords() <= 0) {
            for(slot = 0; slot < 3; ++slot) {
               store.addRecord(new byte[]{0}, 0, 1);
            }

            byte[] initData = buildSaveBytes(4);
            store.addRecord(initData, 0, initData.length);
         } else {
            // Shared extra state is loaded before the slot picker is shown, so it is applied even
            // if the player cancels.
            readRecord(4, store);
         }

         // A negative result means the picker was cancelled; the store is closed and false is
         // returned.
         slot = MenuScreen.pickSaveSlot(true, slotEmpty, saveNames, saveLabels);
         if (slot <= -1) {
            store.closeRecordStore();
            return result;
         }

         savedSlot = slot;
         // The result is true only when the chosen slot's record held a real save and was read
         // without an exception.
         result = readRecord(slot + 1, store);
         store.closeRecordStore();
      } catch (Exception ex) {
         try {
            store.closeRecordStore();
         } catch (Exception closeEx) {
         }
      }

      return result;
   }

   private static boolean readRecord(int recordId, RecordStore store) throws Exception {
      // Returns false without reading when the record id is past the store's count or the record
      // is a one-byte placeholder.
      if (store.getNumRecords() < recordId) {
         return false;
      } else {
         ByteArrayInputStream bytesIn;
         byte[] data = store.getRecord(recordId);
         if (data == null || data.length <= 1) {
            return false;
         }

         DataInputStream in = new DataInputStream(bytesIn = new ByteArrayInputStream(data));
         // Record 4 holds extra state; records 1 to 3 hold slot saves.
         switch(recordId) {
            case 4:
               readExtraState(in);
               break;
            default:
               readGameState(in);
               break;
         }

         in.close();
         bytesIn.close();
         return true;
      }
   }

   private static byte[] buildSaveBytes(int recordId) {
      byte[] bytes = null;

      try {
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteOut);
         switch(recordId) {
            // Case 4 writes the extra state and then falls through to collect the bytes; any other
            // id yields an empty array.
            case 4:
               writeExtraState(out);
            default:
               bytes = byteOut.toByteArray();
               out.close();
               byteOut.close();
               return bytes;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         return bytes;
      }
   }

   public static int[] loadIntTable(String path) {
      int[] table = null;

      try {
         DataInputStream in = new DataInputStream(ContextHolder.getResourceAsStream(path.getClass(), path));
         // The file starts with a four-byte count followed by that many unsigned shorts, each
         // widened to int; if the count cannot be read, null is returned.
         table = new int[in.readInt()];

         for(int i = 0; i < table.length; ++i) {
            table[i] = in.readUnsignedShort();
         }

         in.close();
      } catch (Exception ex) {
         ex.printStackTrace();
         System.out.println(path);
      }

      return table;
   }

   private static Character[] loadMates() {
      DataInputStream in = new DataInputStream(ContextHolder.getResourceAsStream("/MateData.bin".getClass(), "/MateData.bin"));

      try {
         short count = in.readShort();
         // The array is sized from the file only on the first call; later calls reuse the existing
         // array and Character objects and reload each one in place.
         if (mates == null) {
            mates = new Character[count];
         }

         for(int i = 0; i < mates.length; ++i) {
            if (mates[i] == null) {
               mates[i] = new Character();
            }

            mates[i].load(in);
            // A mate whose loaded level is 0 gets its changed flag set.
            if (mates[i].level == 0) {
               mates[i].changed = true;
            }
         }

         in.close();
      } catch (IOException ex) {
         ;
      }

      return mates;
   }

   /**
    * Returns an array as long as the file's count, with an Enemy only at the indices listed in
    * wanted and null elsewhere.
    */
   public static Enemy[] loadMonsters(short[] wanted) {
      Enemy[] monsters = new Enemy[0];

      try {
         DataInputStream in = new DataInputStream(ContextHolder.getResourceAsStream("/MonsterData.bin".getClass(), "/MonsterData.bin"));
         short count;
         monsters = new Enemy[count = in.readShort()];

         for(int i = 0; i < count; ++i) {
            if (GameHelper.containsShort((short)i, wanted)) {
               if (monsters[i] == null) {
                  monsters[i] = new Enemy();
                  monsters[i].load(in);
               }
            } else {
               monsters[i] = null;
               // Unwanted entries are skipped by the gap between consecutive offsets, so
               // monsterOffsets must already be loaded; for example, offsets 100 and 160 skip 60
               // bytes. The final entry needs no skip because nothing follows it.
               if (i < monsterOffsets.length - 1) {
                  in.skipBytes(monsterOffsets[i + 1] - monsterOffsets[i]);
               }
            }
         }

         in.close();
      } catch (IOException ex) {
         ;
      }

      return monsters;
   }

   public static Image loadAltImage(String path) {
      // Both loadAltImage overloads switch to the alternate cache, so the same path can map to
      // different images in the two caches.
      setImageSource(2);
      return getCachedImage(path);
   }

   public static Image loadAltImage(String path, int id) {
      setImageSource(2);
      return getCachedImageById(path, id);
   }

   private static Image getCachedImageByKey(String path, int id, byte[] data) {
      Image image;
      int length = data.length;
      // The key is the path followed by the int taken from the last four bytes of data, so data
      // must hold at least four bytes.
      String key = String.valueOf((new StringBuffer()).append(path).append(GameHelper.readInt32(data[length - 4], data[length - 3], data[length - 2], data[length - 1])));
      if (activeImageCache.containsKey(key)) {
         image = (Image)activeImageCache.get(key);
         return image;
      } else {
         image = null;

         try {
            image = GameHelper.loadImageWithOverlay(path, id, data);
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         activeImageCache.put(key, image);
         return image;
      }
   }

   public static void limitFrameRate() {
      try {
         // The delay is 60 minus the ms since the last call; for example, 20 ms elapsed gives 40.
         // GameHelper.clamp then bounds it with 80 and 0 before the sleep.
         int delay = (int)(60L - (System.currentTimeMillis() - lastFrameTime));
         Thread.sleep(GameHelper.clamp(delay, 80, 0));
         lastFrameTime = System.currentTimeMillis();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public static void setImageSource(int source) {
      previousCacheId = currentCacheId;
      currentCacheId = source;
      // Any value other than 1 or 2 updates the two ids but leaves activeImageCache unchanged.
      switch(source) {
         case 1:
            activeImageCache = defaultImageCache;
            break;
         case 2:
            activeImageCache = alternateImageCache;
      }

   }

   public static void waitForInputTimeout(long timeout) {
      GameCanvas.clearReleasedKeys();
      GameCanvas.updateKeyEdges();

      // Returns as soon as any key is held or the timeout passes, checking about every 80 ms.
      for(timeout += System.currentTimeMillis(); !GameCanvas.isAnyHeld() && System.currentTimeMillis() < timeout; sleepUntil(80L)) {
         GameCanvas.updateKeyEdges();
         Thread.yield();
         GameCanvas.clearReleasedKeys();
      }

   }

   /**
    * Field order must match writeExtraState; it also restores the counters kept in GameSmsSender
    * and GameHelper.
    */
   private static void readExtraState(DataInputStream in) {
      try {
         hasAxe = in.readBoolean();
         hasBoost = in.readBoolean();
         hasShield = in.readBoolean();
         hasRing = in.readBoolean();
         skillLearned = in.readBoolean();
         bestScore = in.readShort();
         rank = in.readByte();
         difficultyLevel = in.readByte();
         weaponLevel = in.readByte();
         equipBonus = in.readByte();
         carriedGold = in.readInt();

         for(int i = 0; i < equipSlots.length; ++i) {
            equipSlots[i] = in.readShort();
         }

         gold = in.readInt();
         GameSmsSender.sendCount = in.readInt();
         GameHelper.carrierIndex = in.readInt();
         GameHelper.retryStep = in.readInt();
      } catch (Exception ex) {
         // On a failure, fields read before it keep their new values and only carriedGold is
         // reset.
         carriedGold = 0;
      }

   }

   private static void writeExtraState(DataOutputStream out) throws IOException {
      out.writeBoolean(hasAxe);
      out.writeBoolean(hasBoost);
      out.writeBoolean(hasShield);
      out.writeBoolean(hasRing);
      out.writeBoolean(skillLearned);
      out.writeShort(bestScore);
      out.writeByte(rank);
      out.writeByte(difficultyLevel);
      out.writeByte(weaponLevel);
      out.writeByte(equipBonus);
      out.writeInt(carriedGold);

      for(int i = 0; i < equipSlots.length; ++i) {
         out.writeShort(equipSlots[i]);
      }

      out.writeInt(gold);
      out.writeInt(GameSmsSender.sendCount);
      out.writeInt(GameHelper.carrierIndex);
      out.writeInt(GameHelper.retryStep);
   }

   public static void log(String message) {
   }

   public static Image createImage(String path) {
      Image image = null;
      IOException error = null;

      try {
         // Whenever no image was made the finally block shows the error screen once, with the
         // IOException if there was one, and null is returned.
         image = Image.createImage(path);
         if (image != null) {
            return image;
         }
      } catch (IOException ex) {
         error = ex;
         return image;
      } finally {
         if (image == null) {
            showError(String.valueOf((new StringBuffer()).append("CreatImage error!|path = ").append(path)), error);
         }

      }

      return image;
   }

   private static Image getCachedImageById(String path, int id) {
      Image image;
      // The key joins the path and id with no separator; for example, "/a.png" and 12 give
      // "/a.png12".
      String key = String.valueOf((new StringBuffer()).append(path).append(id));
      if (activeImageCache.containsKey(key)) {
         image = (Image)activeImageCache.get(key);
         return image;
      } else {
         image = null;

         try {
            image = GameHelper.loadFilteredImage(id, path);
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         activeImageCache.put(key, image);
         return image;
      }
   }

   public static void waitForInput() {
      GameCanvas.clearReleasedKeys();
      GameCanvas.updateKeyEdges();

      // Blocks with no timeout until any key is held, polling about every 80 ms.
      while(!GameCanvas.isAnyHeld()) {
         GameCanvas.updateKeyEdges();
         Thread.yield();
         GameCanvas.clearReleasedKeys();
         sleepUntil(80L);
      }

   }

   public static void idleHook(int value) {
   }

   private static Image getCachedImage(String path) {
      Image image;
      // Keyed by path alone, in whichever cache is active.
      if (activeImageCache.containsKey(path)) {
         image = (Image)activeImageCache.get(path);
         return image;
      } else {
         image = createImage(path);
         activeImageCache.put(path, image);
         return image;
      }
   }

   public static void showSplash() {
      // The buffer is fetched again only when screenGraphics has not been set yet.
      if (screenGraphics == null) {
         screenGraphics = canvas.getBuffer();
      }

      Image logo = createImage("/u_x6.png");
      Image footer = createImage("/u_x6_2009.png");
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0, 0, 240, 320);
      // Anchor 3 is Graphics.HCENTER | VCENTER, so the logo is centred on the 240x320 screen and
      // the footer's centre sits at a y worked out from its height.
      screenGraphics.drawImage(logo, 120, 160, 3);
      screenGraphics.drawImage(footer, 120, 320 - footer.getHeight() - 1, 3);
      canvas.flush();
      // The splash stays up for at most 1.5 seconds and ends sooner when any key is held.
      waitForInputTimeout(1500L);
   }

   public static void continueGame(int mode) {
      int slot = 0;
      if (mode == 1) {
         // Mode 1 asks for a slot to save into; cancelling returns without writing anything.
         slot = MenuScreen.pickSaveSlot(false, slotEmpty, saveNames, saveLabels);
         if (slot < 0) {
            return;
         }
      } else if (mode == 2) {
         // Mode 2 writes record 4; saveRecord picks that record itself, so the 4 set here does not
         // change where the data goes.
         slot = 4;
      }

      // The success message is shown only once the save has been written.
      if (saveRecord(mode, slot) && mode == 1) {
         MenuScreen.showMessage(screenGraphics, "游戏保存成功", 0, 0);
      }
   }

   public static void showSoundPrompt() {
      boolean done = false;

      while(!done) {
         GameCanvas.updateKeyEdges();
         screenGraphics.setColor(0);
         screenGraphics.fillRect(0, 0, 240, 320);
         screenGraphics.setColor(16777215);
         MenuScreen.drawOutlinedText2(screenGraphics, "是否开启音乐？", 120, 160, 553871, 3014368, 17);
         MenuScreen.drawFrameCorners(screenGraphics, 0, 0, 240, 320, (byte)0, (byte)1);
         // Fire turns music on and the right soft key turns it off; the prompt redraws about every
         // 60 ms until one of them is held.
         if (GameCanvas.isFireHeld()) {
            GameHelper.musicEnabled = true;
            done = true;
         } else if (GameCanvas.isRightSoftHeld()) {
            GameHelper.musicEnabled = false;
            done = true;
         }

         GameCanvas.clearReleasedKeys();
         canvas.flush();
         sleepUntil(60L);
      }

   }

   public static void applyCheat(int cheat) {
      switch(cheat) {
         // Rank goes up by one and is capped at 3, so rank 3 stays at 3; the extra state is then
         // saved.
         case 0:
            ++rank;
            rank = Math.min(3, rank);
            continueGame(2);
            break;
         case 1:
            // Adds startGold (8800) to the team and counts one bonus; nothing is saved here.
            ownTeam.addGold(startGold);
            ++bonusCount;
            break;
         case 2:
            // Refreshes the team and then gives each member 300 fury, without saving.
            ownTeam.refreshMembers();

            for(int i = 0; i < ownTeam.members.length; ++i) {
               ownTeam.members[i].addFury(300);
            }

            return;
         case 3:
            mates[2].changed = true;
            weaponLevel = 2;
            continueGame(2);
            break;
         case 4:
            // Raises bestScore to the largest cap; from 45 it passes 120 and ends at 121, and a
            // higher score is left as it is.
            for(int i = 0; i < levelCaps.length; ++i) {
               if (bestScore < levelCaps[i]) {
                  bestScore = levelCaps[i];
               }
            }

            continueGame(2);
            break;
         case 7:
            hasBoost = true;
            continueGame(2);
            break;
         case 8:
            hasAxe = true;
            continueGame(2);
            break;
         case 9:
            difficultyLevel = 2;
            continueGame(2);
            break;
         case 10:
            skillLearned = true;
            continueGame(2);
            break;
         case 11:
            equipBonus = 1;
            continueGame(2);
            break;
         // Codes 5, 6 and any other unlisted value do nothing.
         default:
            break;
      }

   }

   public static void restartStage() {
      // After playStage has used the pending values they are all -1, so with stageId 0 this goes
      // back to the title menu; otherwise the stage is queued again without a position override.
      queueStage(stageId, pendingMapId, pendingRow, pendingCol);
   }

   public static void playStage() {
      try {
         canvas.resetButtonLayout();
         // The scene is built for a 240 by 320 screen; any Throwable from loading is shown on the
         // error screen.
         scene = Scene.loadScene(stageId, 240, 320);
      } catch (Throwable ex) {
         showError(ex.toString());
      }

      if (scene != null && scene.player != null) {
         // Each pending value is applied once and then reset to -1, so a later reload keeps the
         // scene's own start unless new values are queued.
         if (pendingMapId != -1) {
            scene.player.posX = pendingMapId;
            pendingMapId = -1;
         }

         if (pendingRow != -1) {
            scene.player.posY = pendingRow;
            pendingRow = -1;
         }

         if (pendingCol != -1) {
            scene.player.setAnim(pendingCol, true);
            pendingCol = -1;
         }

         // Sprite.syncMode 2 forces stance 8 and pose 2; any other mode lets the player choose a
         // stance from the terrain.
         if (Sprite.syncMode == 2) {
            scene.player.stance = 8;
            scene.player.pose = 2;
         } else {
            scene.player.applyTerrainStance();
         }
      }

      try {
         // Blocks until the scene stops; on an exception the error is shown and the game waits for
         // any key before returning to the main loop.
         scene.runLoop();
      } catch (Exception ex) {
         showError("runPlaying ", ex);
         ex.printStackTrace();
         waitForInput();
      }

   }

   public static void newGame() {
      // Reloading entry data resets globalVars to the values in the /e resource.
      loadEntryData();
      Sprite.syncMode = 0;
      stageId = 0;
      playerName = "";
      ownTeam = loadOwnTeam();
      loadMates();
      // The active party is the first three mates from MateData.bin.
      ownTeam.members2 = new Character[3];

      int i;
      for(i = 0; i < ownTeam.members2.length; ++i) {
         ownTeam.members2[i] = mates[i];
      }

      for(i = 0; i < inventory.length; ++i) {
         inventory[i] = 0;
      }

      for(i = 0; i < ownTeam.members2.length; ++i) {
         Character member = ownTeam.members2[i];
         member.refresh();
         member.resetBattle();
         member.alive = true;
      }

      stepCount = 0;
      turnCount = 0;
      clearedStages = 0;
      // A fresh array clears every unlocked flag while keeping its length, which the slot save
      // format depends on.
      unlockedFlags = new boolean[unlockedFlags.length];

      try {
         RecordStore store = RecordStore.openRecordStore("Save38", true);
         // Reading record 4 also replaces every other extra-state field, not only carriedGold; if
         // the store has fewer than four records nothing is read.
         readRecord(4, store);
         // The gold carry-over is offered only when carriedGold is positive and the player
         // confirms the prompt.
         if (carriedGold > 0 && MenuScreen.showMessage(screenGraphics, "是否继承上一次的金钱?")) {
            ownTeam.setGold(carriedGold);
            MenuScreen.showMessage(screenGraphics, "成功继承金钱", -1, 0);
         }

         store.closeRecordStore();
      } catch (Exception ex) {
         ;
      }

   }

   public static void retryLoad() {
      // Writes the current game to the last used slot and then writes the extra state to record 4.
      saveRecord(1, savedSlot);
      continueGame(2);
   }

   private static void loadEntryData() {
      try {
         DataInputStream in = new DataInputStream(ContextHolder.getResourceAsStream("/e".getClass(), "/e"));
         // A short count is followed by that many shorts, each sign-extended into an int; the
         // count fixes the length of globalVars and so the size of every slot save.
         short count = in.readShort();
         globalVars = new int[count];

         for(int i = 0; i < count; ++i) {
            globalVars[i] = in.readShort();
         }
         in.close();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   private void loadDataFiles() {
      DataTables.loadFile("/ArmData.bin", 0);
      DataTables.loadFile("/ItemData.bin", 1);
      DataTables.loadFile("/SkillData.bin", 2);
      // loadMonsters needs these offsets to skip entries in MonsterData.bin.
      monsterOffsets = loadIntTable("/MonsterData.png");
   }

   @Override
   public void run() {
      showSplash();
      showSoundPrompt();
      setMode(1);
      loadDataFiles();
      MenuScreen.initMenus();

      while(running) {
         // Each pass lasts at least 80 ms; if the state handler returns sooner, the rest is spent
         // yielding.
         long frameEnd = System.currentTimeMillis() + 80L;
         switch(gameState) {
            case 0:
               playStage();
               break;
            case 1:
               MenuScreen.runTitleMenu(screenGraphics);
         }

         while(frameEnd > System.currentTimeMillis()) {
            Thread.yield();
         }

         ++frameCounter;
      }

      // Once running is false the loop ends, the app is destroyed and its instance reference is
      // cleared.
      GameMIDlet.instance.destroyApp(true);
      GameMIDlet.instance = null;
   }
}
