/*
 * Keeps the player party's inventory, gold, roster and the spoils of the current battle. Items and
 * props are each held as two parallel short arrays, id and count, which are grown or shrunk by
 * copying into new arrays, with counts clamped to 0..99. During a battle, applyBattleResult
 * collects random drops, gold and pending experience from each beaten enemy side.
 * settleBattleReward then shows and applies them, and resetState clears them before the next
 * battle. saveToStream and loadExtended write and read the same layout.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Bag extends BattleSide {
   /**
    * Number of leading members2 slots in the roster; removeMember and activateMember keep roster
    * members in slots below this index and the others after it.
    */
   public int memberCount;
   /**
    * Gold gathered by applyBattleResult for the current battle; resetState sets it to 0 and
    * settleBattleReward adds it to gold.
    */
   public short goldReward;
   public Character[] members2;
   /**
    * itemIds and itemCounts are parallel: the same index pairs an id with its count, and every
    * method that resizes them replaces both together.
    */
   public short[] itemIds;
   public short[] itemCounts;
   /**
    * propIds and propCounts follow the same pairing rule as the item arrays.
    */
   public short[] propIds;
   public short[] propCounts;
   /**
    * One entry per drop won this battle, so repeats are allowed; both arrays are null after
    * resetState, and every reader first turns null into an empty array.
    */
   public short[] dropIds;
   public short[] dropPropIds;
   private int gold = 0;

   /**
    * Copies the Vector into an array in the same order, casting each element, so the Vector may
    * hold only UnitInfo.
    */
   private UnitInfo[] listToArray(Vector items) {
      UnitInfo[] unit = new UnitInfo[items.size()];

      for (int i = 0; i < unit.length; i++) {
         unit[i] = (UnitInfo)items.elementAt(i);
      }

      return unit;
   }

   public int getGold() {
      return this.gold;
   }

   /**
    * Kind 0 searches props and kind 1 searches items; another kind, or an id not held, gives 0.
    */
   public int getItemCount(int kind, int type) {
      switch (kind) {
         case 0:
            for (int i = 0; i < this.propIds.length; i++) {
               if (this.propIds[i] == type) {
                  return this.propCounts[i];
               }
            }
            break;
         case 1:
            for (int i = 0; i < this.itemIds.length; i++) {
               if (this.itemIds[i] == type) {
                  return this.itemCounts[i];
               }
            }
      }

      return 0;
   }

   /**
    * The argument order differs from getItemCount: the id comes first, then the table. With
    * held false it returns the room left under the cap of 99 that addItem and addProp clamp
    * to, e.g. 40 held gives 59.
    */
   public int getTradeLimit(int id, int table, boolean held) {
      short count = 0;
      switch (table) {
         case 0:
            for (int i = 0; i < this.propIds.length; i++) {
               if (id == this.propIds[i]) {
                  count = this.propCounts[i];
                  break;
               }
            }
            break;
         case 1:
            for (int i = 0; i < this.itemIds.length; i++) {
               if (id == this.itemIds[i]) {
                  count = this.itemCounts[i];
                  break;
               }
            }
      }

      // An id that is not held counts as 0, so it gives 0 held or the full 99 of room.
      return held ? count : 99 - count;
   }

   /**
    * Only roster slots below memberCount are searched, matching each member's level field against
    * code; -1 means not in the roster.
    */
   public int indexOfMember(short code) {
      int index = -1;

      for (int i = 0; i < this.memberCount; i++) {
         if (this.members2[i].level == code) {
            index = i;
            break;
         }
      }

      return index;
   }

   @Override
   public BattleUnit pickMember(int flags) {
      Vector candidates = new Vector(3);

      for (int i = 0; i < this.members.length; i++) {
         if (!this.members[i].acted && this.members[i].canAct(flags)) {
            candidates.addElement(this.members[i]);
         }
      }

      BattleUnit[] picks = new BattleUnit[candidates.size()];
      BattleUnit result = null;

      for (int i = 0; i < candidates.size(); i++) {
         picks[i] = (BattleUnit)candidates.elementAt(i);
      }

      if (candidates.size() > 0) {
         MenuScreen.setMessage("选择出手人物");
         picks = MenuScreen.chooseUnits(picks, 1, false);
         if (picks != null) {
            result = picks.length > 0 ? picks[0] : null;
         }
      }

      return result;
   }

   public void settleBattleReward() {
      if (this.dropPropIds == null) {
         this.dropPropIds = new short[0];
      }

      if (this.dropIds == null) {
         this.dropIds = new short[0];
      }

      // Only alive active members share the experience; after the dialog, pendingExp is added and
      // set to 0, so a second call grants nothing more.
      Character[] units = this.getActiveMembers(true);
      StringBuffer combos = new StringBuffer();

      for (int i = 0; i < units.length; i++) {
         combos.append(units[i].name);
         combos.append("获得:");
         combos.append(units[i].pendingExp);
         combos.append('|');
      }

      MenuScreen.showChoiceDialog(GameMain.screenGraphics, "战斗获得经验", combos.toString());
      MenuScreen.advanceFrames(1);

      for (int i = 0; i < units.length; i++) {
         units[i].gainExp(units[i].pendingExp);
         units[i].pendingExp = 0;
      }

      StringBuffer rewards = new StringBuffer();
      // A negative total, which can come from applyBattleResult's speed reduction, is raised to 1,
      // so the player still gets 1 gold.
      if (this.goldReward < 0) {
         this.goldReward = 1;
      }

      if (this.goldReward > 0) {
         this.gold = this.gold + this.goldReward;
         rewards.append("获得金钱:");
         rewards.append(this.goldReward);
         rewards.append('|');
      }

      // Each distinct value is counted against the full list, e.g. drops {5,3,5} give 5 x2 and 3
      // x1. dropPropIds holds prop kinds, so they are named from zeroStrings and stored with
      // addProp.
      short[] allDrops = GameHelper.sortedShorts(this.dropPropIds, false);
      short[] uniqueDrops = GameHelper.sortedShorts(this.dropPropIds, true);
      short[] dropCount = new short[uniqueDrops.length];

      for (int i = 0; i < allDrops.length; i++) {
         for (int j = 0; j < uniqueDrops.length; j++) {
            if (allDrops[i] == uniqueDrops[j]) {
               dropCount[j]++;
            }
         }
      }

      for (int i = 0; i < dropCount.length; i++) {
         rewards.append("获得:");
         rewards.append(DataTables.zeroStrings[uniqueDrops[i]][0]);
         rewards.append('X');
         rewards.append(dropCount[i]);
         rewards.append('|');
         this.addProp(uniqueDrops[i], dropCount[i]);
      }

      // The same counting is repeated for item drops, named from oneStrings and stored with
      // addItem. The drop lists and goldReward are left as they are; resetState clears them.
      allDrops = GameHelper.sortedShorts(this.dropIds, false);
      uniqueDrops = GameHelper.sortedShorts(this.dropIds, true);
      dropCount = new short[uniqueDrops.length];

      for (int i = 0; i < allDrops.length; i++) {
         for (int j = 0; j < uniqueDrops.length; j++) {
            if (allDrops[i] == uniqueDrops[j]) {
               dropCount[j]++;
            }
         }
      }

      for (int i = 0; i < dropCount.length; i++) {
         rewards.append("获得:");
         rewards.append(DataTables.oneStrings[uniqueDrops[i]][0]);
         rewards.append('X');
         rewards.append(dropCount[i]);
         rewards.append('|');
         this.addItem(uniqueDrops[i], dropCount[i]);
      }

      // The reward dialog shows only when something was won, but the frame still advances either
      // way.
      if (rewards.length() > 0) {
         MenuScreen.showChoiceDialog(GameMain.screenGraphics, "战斗奖励", rewards.toString());
      }

      MenuScreen.advanceFrames(1);
   }

   public void addGold(int amount) {
      this.gold += amount;
   }

   /**
    * A non-positive amount does nothing. A held kind gets the amount added and is then clamped,
    * e.g. 95 plus 10 gives 99. A new kind is appended at the end with its clamped count.
    */
   public void addItem(int kind, int amount) {
      if (amount > 0) {
         for (int i = 0; i < this.itemIds.length; i++) {
            if (kind == this.itemIds[i]) {
               this.itemCounts[i] = (short)(this.itemCounts[i] + amount);
               this.itemCounts[i] = (short)GameHelper.clamp(this.itemCounts[i], 0, 99);
               return;
            }
         }

         short[] newIds = new short[this.itemIds.length + 1];
         short[] newCounts = new short[newIds.length];
         GameHelper.arrayCopy(this.itemCounts, 0, newCounts, 0, this.itemCounts.length);
         newCounts[newIds.length - 1] = (short)amount;
         newCounts[newIds.length - 1] = (short)GameHelper.clamp(newCounts[newIds.length - 1], 0, 99);
         GameHelper.arrayCopy(this.itemIds, 0, newIds, 0, this.itemIds.length);
         newIds[newIds.length - 1] = (short)kind;
         this.itemIds = newIds;
         this.itemCounts = newCounts;
      }
   }

   /**
    * Adds one enemy side's results to this battle's totals: item and prop drops that pass their
    * chance roll, gold scaled by speed and gameSpeed, and pending experience for the leader and
    * the active members.
    */
   public void applyBattleResult(Enemy side, Character leader) {
      if (this.dropIds == null) {
         this.dropIds = new short[0];
      }

      // The buffer has room for every possible drop; after the rolls it is cut to the ones that
      // passed. For example, 2 earlier drops and 3 candidates with 1 passing give a 5-slot buffer
      // and a new dropIds of length 3.
      short[] newItems = new short[this.dropIds.length + side.itemDropIds.length];
      GameHelper.arrayCopy(this.dropIds, 0, newItems, 0, this.dropIds.length);
      short itemOffset = 0;

      for (int i = 0; i < side.itemDropIds.length; i++) {
         // A drop passes when randomBelow(99) is less than its chance, so a higher chance value
         // passes more often.
         if (GameHelper.randomBelow(99) < side.itemDropChances[i]) {
            newItems[this.dropIds.length + itemOffset] = side.itemDropIds[i];
            itemOffset++;
         }
      }

      this.dropIds = new short[this.dropIds.length + itemOffset];
      GameHelper.arrayCopy(newItems, 0, this.dropIds, 0, this.dropIds.length);
      if (this.dropPropIds == null) {
         this.dropPropIds = new short[0];
      }

      newItems = new short[this.dropPropIds.length + side.propDropIds.length];
      GameHelper.arrayCopy(this.dropPropIds, 0, newItems, 0, this.dropPropIds.length);
      itemOffset = 0;

      for (int i = 0; i < side.propDropIds.length; i++) {
         if (GameHelper.randomBelow(99) < side.propDropChances[i]) {
            newItems[this.dropPropIds.length + itemOffset] = side.propDropIds[i];
            itemOffset++;
         }
      }

      this.dropPropIds = new short[this.dropPropIds.length + itemOffset];
      GameHelper.arrayCopy(newItems, 0, this.dropPropIds, 0, this.dropPropIds.length);
      // Gold shrinks when the party's averageSpeed exceeds the enemy level. For example, goldDrop
      // 100, a difference of 2 and startMp 10 give 100 - 100*2*10/100 = 80 before the gameSpeed
      // factor. The result can go negative.
      int gold = side.goldDrop;
      if (this.averageSpeed > side.level) {
         gold -= side.goldDrop * (this.averageSpeed - side.level) * GameMain.startMp / 100;
      }

      gold *= GameMain.gameSpeed;
      this.goldReward += gold;
      Character[] active = this.getActiveMembers(true);
      // For example, a total of 200 with startHp 20 gives the leader 40 first, and the other 160
      // is split evenly. The leader may also be active and then gets a share as well.
      int totalExp = side.turnCount * GameMain.rank;
      if (leader != null) {
         int leaderExp = totalExp * GameMain.startHp / 100;
         leader.pendingExp += leaderExp;
         totalExp -= leaderExp;
      }

      // Integer division drops any remainder. At least one alive active member is needed, because
      // the share divides by their count.
      int shareExp = totalExp / active.length;

      for (int i = 0; i < active.length; i++) {
         active[i].pendingExp += shareExp;
      }
   }

   /**
    * Reads GameMain.ownTeam's roster, not this one's, limited to this memberCount. aliveOnly true
    * also requires alive. Sets entryCount as a side effect, and runTurn stops when that count is
    * 0.
    */
   public Character[] getActiveMembers(boolean aliveOnly) {
      Vector actives = new Vector(3);

      for (int i = 0; i < this.memberCount; i++) {
         if (GameMain.ownTeam.members2[i].changed && (!aliveOnly || GameMain.ownTeam.members2[i].alive)) {
            actives.addElement(GameMain.ownTeam.members2[i]);
         }
      }

      Character[] result = new Character[actives.size()];

      for (int i = 0; i < actives.size(); i++) {
         result[i] = (Character)actives.elementAt(i);
      }

      this.entryCount = (short)result.length;
      return result;
   }

   /**
    * Scans every type-0 table record, not just what the bag holds, and keeps those whose equipA is
    * 4.
    */
   public UnitInfo[] getEquipmentSets() {
      Vector items = new Vector();

      for (int i = 0; i < DataTables.countOfType0; i++) {
         UnitInfo unit = DataTables.selectRecord(0, i);
         if (unit.equipA == 4) {
            items.addElement(unit);
         }
      }

      return this.listToArray(items);
   }

   /**
    * Each held prop's table-0 record gets its held count written into homeY. It is added at most
    * once, when its equipA appears in types.
    */
   public UnitInfo[] getItemsByType(int[] types) {
      Vector items = new Vector();

      for (int i = 0; i < this.propIds.length; i++) {
         UnitInfo unit = DataTables.selectRecord(0, this.propIds[i]);
         unit.homeY = this.propCounts[i];

         for (int j = 0; j < types.length; j++) {
            if (types[j] == unit.equipA) {
               items.addElement(unit);
               break;
            }
         }
      }

      return this.listToArray(items);
   }

   /**
    * Keeps a held item only if it passes both tests below and its kind is in allowedKinds. For
    * example, with skipAmmo false, a kind 2 record that is not flying is left out. Each kept
    * record gets its held count in homeY.
    */
   public UnitInfo[] getFilteredItems(int[] allowedKinds, boolean skipAmmo, boolean skipConsumables) {
      Vector items = new Vector();

      for (int i = 0; i < this.itemIds.length; i++) {
         UnitInfo unit = DataTables.selectRecord(1, this.itemIds[i]);
         if ((skipAmmo || unit.kind != 0 && unit.kind != 2 || unit.flying)
            && (skipConsumables || unit.kind != 3 || unit.spriteId > 0)
         ) {
            unit.homeY = this.itemCounts[i];
            if (GameHelper.indexOf(unit.kind, allowedKinds) >= 0) {
               items.addElement(unit);
            }
         }
      }

      UnitInfo[] result = this.listToArray(items);

      // The first result whose name starts with the fixed prefix is swapped into index 0. The
      // entry that was first takes its old place, and all other entries keep their order.
      for (int i = 0; i < result.length; i++) {
         if (result[i].name.startsWith("印度")) {
            UnitInfo front = result[i];
            result[i] = result[0];
            result[0] = front;
            break;
         }
      }

      return result;
   }

   @Override
   public void updateTickSpeed() {
      // tickSpeed becomes the integer mean speed2 of the roster, alive or not. For example, 10, 11
      // and 13 give 34/3 = 11. With no roster members, tickSpeed stays as it was.
      Character[] active = this.getActiveMembers(false);
      if (active.length != 0) {
         int total = 0;

         for (int i = 0; i < active.length; i++) {
            total += active[i].speed2;
            if (active[i].level != 0) {
            }
         }

         this.tickSpeed = total / active.length;
      }
   }

   public void setGold(int gold) {
      this.gold = gold;
   }

   /**
    * Subtracts amount from a held kind. When its count falls to 0 or below, the later entries
    * shift left and both arrays are replaced, each one element shorter. A kind not held is
    * ignored.
    */
   public void removeProp(short kind, int amount) {
      for (int i = 0; i < this.propIds.length; i++) {
         if (kind == this.propIds[i]) {
            this.propCounts[i] = (short)(this.propCounts[i] - amount);
            if (this.propCounts[i] <= 0) {
               while (i < this.propIds.length - 1) {
                  this.propIds[i] = this.propIds[i + 1];
                  this.propCounts[i] = this.propCounts[i + 1];
                  i++;
               }

               short[] newIds = new short[this.propIds.length - 1];
               short[] newCounts = new short[newIds.length];
               GameHelper.arrayCopy(this.propCounts, 0, newCounts, 0, newCounts.length);
               GameHelper.arrayCopy(this.propIds, 0, newIds, 0, newIds.length);
               this.propCounts = newCounts;
               this.propIds = newIds;
            }
            break;
         }
      }
   }

   /**
    * Besides the base reset, clears this battle's gold and drops so that applyBattleResult starts
    * again from nothing.
    */
   @Override
   public void resetState(int[][] positions) {
      super.resetState(positions);
      this.goldReward = 0;
      this.dropIds = null;
      this.dropPropIds = null;
   }

   /**
    * When gold is short it shows a message, then keeps asking through confirmSend until gold
    * covers the amount or confirmSend returns false. Gold is taken and true returned only when it
    * covers the amount; otherwise gold is unchanged.
    */
   public boolean payGold(int amount) {
      boolean success = false;
      if (this.gold < amount) {
         MenuScreen.showMessage(GameMain.screenGraphics, "您的金钱不足!", 10, 0);
      }

      while (this.gold < amount && MenuScreen.confirmSend(GameMain.screenGraphics, 1)) {
         if (this.gold < amount) {
            MenuScreen.showMessage(GameMain.screenGraphics, "金钱还是不足!", 10, 0);
         }
      }

      if (this.gold >= amount) {
         this.gold -= amount;
         success = true;
      }

      return success;
   }

   @Override
   public void loadFromStream(DataInputStream data) {
      super.loadFromStream(data);

      try {
         data.readShort();
         data.skip(2L * data.readShort());
         data.skip(2L * data.readShort());
         this.itemIds = GameMain.ammoTable;
         this.itemCounts = GameMain.healTable;
         data.skip(2L * data.readShort());
         data.skip(2L * data.readShort());
         this.propIds = GameMain.priceTable;
         this.propCounts = GameMain.levelTable;
         this.memberCount = 1;
      } catch (IOException e) {
      }
   }

   /**
    * Layout: item count, then id and count pairs; prop count, then id and count pairs; gold as an
    * int; memberCount as a byte; one level byte per members2 slot; then each member's own data.
    * loadExtended reads exactly 3 level bytes, so members2 must have 3 slots for the two to match.
    */
   public void saveToStream(DataOutputStream data) {
      try {
         data.writeShort(this.itemIds.length);

         for (int i = 0; i < this.itemIds.length; i++) {
            data.writeShort(this.itemIds[i]);
            data.writeShort(this.itemCounts[i]);
         }

         data.writeShort(this.propIds.length);

         for (int i = 0; i < this.propIds.length; i++) {
            data.writeShort(this.propIds[i]);
            data.writeShort(this.propCounts[i]);
         }

         data.writeInt(this.gold);
         data.writeByte(this.memberCount);

         for (int i = 0; i < this.members2.length; i++) {
            data.writeByte(this.members2[i].level);
         }

         for (int i = 0; i < this.members2.length; i++) {
            this.members2[i].save(data);
         }
      } catch (IOException e) {
      }
   }

   /**
    * The removed member is moved to the last roster slot, just past the new memberCount, so it
    * stays in members2 but leaves the roster. For example, [A,B,C] with count 3, removing A, gives
    * [B,C,A] with count 2.
    */
   public void removeMember(short code) {
      int index = this.indexOfMember(code);
      if (index >= 0) {
         Character member = this.members2[index];

         while (index < this.memberCount - 1) {
            this.members2[index] = this.members2[index + 1];
            index++;
         }

         this.members2[this.memberCount - 1] = member;
         this.memberCount--;
         this.refreshMembers();
      }
   }

   public void refreshActiveMembers() {
      this.members = this.getActiveMembers(false);
   }

   /**
    * Does nothing if code is already in the roster. Otherwise it swaps the matching member into
    * slot memberCount and grows the roster, so memberCount must be below members2.length.
    */
   public void activateMember(int code) {
      for (int i = 0; i < this.memberCount; i++) {
         if (this.members2[i].level == code) {
            return;
         }
      }

      int searchPos = code;
      if (code != this.members2[this.memberCount].level) {
         for (int i = this.memberCount; i < this.members2.length; i++) {
            if (code == this.members2[i].level) {
               searchPos = (byte)i;
               break;
            }
         }

         Character temp = this.members2[this.memberCount];
         this.members2[this.memberCount] = this.members2[searchPos];
         this.members2[searchPos] = temp;
      }

      this.memberCount++;
      // The active count is taken before this member's changed flag is set. The new member becomes
      // active only while at most 3 are active, and code 2 stays inactive while weaponLevel is 0
      // or less.
      if (this.getActiveMembers(false).length <= 3) {
         GameMain.mates[code].changed = true;
         if (code == 2 && GameMain.weaponLevel <= 0) {
            GameMain.mates[2].changed = false;
         }
      } else {
         GameMain.mates[code].changed = false;
      }
   }

   /**
    * Works like addItem on the prop arrays, and also ignores a negative kind.
    */
   public void addProp(int kind, int amount) {
      if (amount > 0 && kind >= 0) {
         for (int i = 0; i < this.propIds.length; i++) {
            if (kind == this.propIds[i]) {
               this.propCounts[i] = (short)(this.propCounts[i] + amount);
               this.propCounts[i] = (short)GameHelper.clamp(this.propCounts[i], 0, 99);
               return;
            }
         }

         short[] newIds = new short[this.propIds.length + 1];
         short[] newCounts = new short[newIds.length];
         GameHelper.arrayCopy(this.propCounts, 0, newCounts, 0, this.propCounts.length);
         newCounts[newIds.length - 1] = (short)amount;
         newCounts[newIds.length - 1] = (short)GameHelper.clamp(newCounts[newIds.length - 1], 0, 99);
         GameHelper.arrayCopy(this.propIds, 0, newIds, 0, this.propIds.length);
         newIds[newIds.length - 1] = (short)kind;
         this.propIds = newIds;
         this.propCounts = newCounts;
      }
   }

   /**
    * Mirrors removeProp for items.
    */
   public void reduceItem(int kind, int amount) {
      for (int i = 0; i < this.itemIds.length; i++) {
         if (kind == this.itemIds[i]) {
            // An entry that falls to 0 or below is removed by shifting the later entries left and
            // copying into shorter arrays, so any earlier array references no longer match.
            this.itemCounts[i] = (short)(this.itemCounts[i] - amount);
            if (this.itemCounts[i] <= 0) {
               while (i < this.itemIds.length - 1) {
                  this.itemIds[i] = this.itemIds[i + 1];
                  this.itemCounts[i] = this.itemCounts[i + 1];
                  i++;
               }

               short[] newIds = new short[this.itemIds.length - 1];
               short[] newCounts = new short[newIds.length];
               GameHelper.arrayCopy(this.itemCounts, 0, newCounts, 0, newCounts.length);
               GameHelper.arrayCopy(this.itemIds, 0, newIds, 0, newIds.length);
               this.itemCounts = newCounts;
               this.itemIds = newIds;
            }
            break;
         }
      }
   }

   /**
    * Reads what saveToStream writes. The roster is fixed at 3, and each member is the shared
    * GameMain.mates entry for its id, then its progress is read. A short or damaged stream
    * throws, so the load fails.
    */
   public void loadExtended(DataInputStream data) {
      try {
         this.itemIds = new short[data.readShort()];
         this.itemCounts = new short[this.itemIds.length];

         for (int i = 0; i < this.itemIds.length; i++) {
            this.itemIds[i] = data.readShort();
            this.itemCounts[i] = data.readShort();
         }

         this.propIds = new short[data.readShort()];
         this.propCounts = new short[this.propIds.length];

         for (int i = 0; i < this.propIds.length; i++) {
            this.propIds[i] = data.readShort();
            this.propCounts[i] = data.readShort();
         }

         this.gold = data.readInt();
         // Read as a signed byte, the same single byte that saveToStream writes.
         this.memberCount = data.readByte();
         short[] codes = new short[3];

         for (int i = 0; i < codes.length; i++) {
            codes[i] = (short)data.readByte();
         }

         this.members2 = new Character[3];

         for (int i = 0; i < this.members2.length; i++) {
            this.members2[i] = GameMain.mates[codes[i]];
            this.members2[i].readProgress(data);
         }
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }
}
