/*
 * Base for one side of a battle: it holds the side's BattleUnits and runs their turns. tick adds
 * tickSpeed to tickTimer; once the timer reaches 0 or more, it resets the timer, starts each
 * member's turn, calls runTurn and then Battle.instance.finishTurn. resetState places members on
 * screen using formationTable and recomputes tickSpeed and averageSpeed. Subclasses supply
 * pickMember, for player choice, and updateTickSpeed.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class BattleSide {
   // Position slots used for each party size
   private static final byte[][] formationTable = new byte[][]{{1}, {0, 2}, {0, 1, 2}, {0, 2, 3, 4}, {0, 1, 2, 3, 4}};
   public boolean battleEnded;
   public BattleUnit[] members;
   /**
    * Set by loadFromStream, getActiveMembers and refreshMembers; runTurn stops once it is 0.
    */
   public short entryCount;
   public short mapId;
   public short[] entries;
   public int turnCount = 0;
   public int tickTimer = 0;
   public int tickSpeed = 1;
   /**
    * Mean member speed from resetState; applyBattleResult compares it to the enemy level to reduce
    * gold.
    */
   public int averageSpeed = 0;
   public int cursor;

   public abstract BattleUnit pickMember(int flags);

   public short countAlive() {
      short alive = 0;

      for (int i = 0; i < this.members.length; i++) {
         if (this.members[i].alive) {
            alive++;
         }
      }

      return alive;
   }

   /**
    * Reads mapId, a count, and then that many shorts into entries. An IOException is ignored,
    * leaving whatever was read so far.
    */
   public void loadFromStream(DataInputStream data) {
      try {
         this.mapId = data.readShort();
         this.entryCount = data.readShort();
         this.entries = new short[this.entryCount];

         for (int i = 0; i < this.entryCount; i++) {
            this.entries[i] = data.readShort();
         }
      } catch (IOException e) {
      }
   }

   public void tick(BattleSide enemy, boolean autoMode) {
      this.tickTimer = this.tickTimer + this.tickSpeed;
      if (this.tickTimer >= 0) {
         this.tickTimer = 0;
         this.turnCount++;
         if (!this.battleEnded) {
            for (int i = 0; i < this.members.length; i++) {
               this.members[i].beginTurn();
            }

            this.runTurn(enemy, autoMode);
            Battle.instance.finishTurn();
         }
      }
   }

   public void resetState(int[][] pos) {
      this.battleEnded = false;
      this.tickTimer = 0;
      this.turnCount = 0;
      // The row is chosen by party size, so members must number 1 to 5. For example, 2 members use
      // position slots 0 and 2.
      byte[] order = formationTable[this.members.length - 1];

      for (int i = 0; i < this.members.length; i++) {
         this.members[i].setAnimation(0);
         this.members[i].lastDamage.posX = pos[order[i]][0];
         // Units stand 13 pixels below their slot, and the effect sprite is raised by the unit's
         // height. Any unit right of x 120 gets a flipped sprite.
         this.members[i].lastDamage.posY = pos[order[i]][1] + 13;
         this.members[i].screenX = (short)this.members[i].lastDamage.posX;
         this.members[i].screenY = (short)this.members[i].lastDamage.posY;
         this.members[i].effectSprite.posX = this.members[i].screenX;
         this.members[i].effectSprite.posY = this.members[i].screenY - this.members[i].height;
         this.members[i].sprite.posX = this.members[i].screenX;
         this.members[i].sprite.posY = this.members[i].screenY;
         if (this.members[i].mirrored) {
            this.members[i].lastDamage.flipX = true;
         }

         if (this.members[i].screenX > 120) {
            this.members[i].sprite.flipX = true;
         }
      }

      this.updateTickSpeed();
      this.averageSpeed = this.calcAverageSpeed();
   }

   /**
    * Offers every member that can act under flags, except source, to the chooser, which may pick
    * up to maxSelectable.
    */
   public BattleUnit[] findTargets(int flags, BattleUnit source, int maxSelectable) {
      Vector match = new Vector(5);

      for (int i = 0; i < this.members.length; i++) {
         if (this.members[i].canAct(flags) && this.members[i] != source) {
            match.addElement(this.members[i]);
         }
      }

      BattleUnit[] units = new BattleUnit[match.size()];

      for (int i = 0; i < match.size(); i++) {
         units[i] = (BattleUnit)match.elementAt(i);
      }

      return MenuScreen.chooseUnits(units, maxSelectable, true);
   }

   /**
    * Integer mean of speed; members must not be empty, since the total is divided by their count.
    */
   public int calcAverageSpeed() {
      int total = 0;

      for (int i = 0; i < this.members.length; i++) {
         total += this.members[i].speed;
      }

      total /= this.members.length;
      return total;
   }

   public BattleUnit findAvailable(int flags) {
      BattleUnit result = null;

      for (int i = 0; i < this.members.length; i++) {
         if (!this.members[i].acted && this.members[i].canAct(flags)) {
            result = this.members[i];
            break;
         }
      }

      return result;
   }

   public abstract void updateTickSpeed();

   /**
    * Tries the flag values 22, 18 and 2 as phases, in that order. Each pass takes one actor for
    * the current phase; when none is found, the phase advances.
    */
   public void runTurn(BattleSide enemy, boolean autoMode) {
      boolean stop = false;
      int[] moveTypes = new int[]{22, 18, 2};
      int phase = 0;

      while (!stop && phase < moveTypes.length) {
         BattleUnit actor;
         if (autoMode) {
            actor = this.findAvailable(moveTypes[phase]);
         } else {
            actor = this.pickMember(moveTypes[phase]);
         }

         if (actor != null) {
            actor.attackSound = false;
            // The actor is moved 4 pixels toward x 120 while it acts, and moved back afterwards.
            if (actor.screenX < 120) {
               actor.lastDamage.posX += 4;
            } else {
               actor.lastDamage.posX -= 4;
            }

            MenuScreen.advanceFrames(2);
            int result = actor.act(this, enemy, autoMode);
            if (actor.screenX < 120) {
               actor.lastDamage.posX -= 4;
            } else {
               actor.lastDamage.posX += 4;
            }

            MenuScreen.advanceFrames(1);
            // The turn stops when the battle ends while bit 4 of Battle.flags is clear, when act
            // returns 2, when entryCount is 0, or when no enemy is alive.
            if (this.battleEnded && (Battle.flags & 4) == 0) {
               stop = true;
            }

            if (2 == result) {
               stop = true;
            }
         } else {
            phase++;
            // After the first phase with no actor, the remaining phases pick automatically, even
            // if the turn began in manual mode.
            autoMode = true;
         }

         if (this.entryCount == 0 || enemy.countAlive() == 0) {
            stop = true;
         }
      }
   }

   public BattleUnit[] pickRandomTargets(int flags, BattleUnit source, int count) {
      Vector valid = new Vector();

      for (int i = 0; i < this.members.length; i++) {
         if (this.members[i] != source && this.members[i].canAct(flags)) {
            valid.addElement(this.members[i]);
         }
      }

      count = Math.min(count, valid.size());
      // The picks are a run of consecutive valid units from a random start, not independent draws.
      // For example, 5 valid units and count 2 give a start from randomRange(0, 3).
      int start = GameHelper.randomRange(0, valid.size() - count);
      BattleUnit[] result = new BattleUnit[count];

      for (int i = 0; i < count; i++) {
         result[i] = (BattleUnit)valid.elementAt(start + i);
      }

      return result;
   }

   /**
    * Releases each member's sprites and clears every reference; the side cannot be used again
    * afterwards.
    */
   public void dispose() {
      for (int i = 0; i < this.members.length; i++) {
         this.members[i].lastDamage.release();
         this.members[i].sprite.release();
         this.members[i].effectSprite.release();
         this.members[i].lastDamage = null;
         this.members[i].sprite = null;
         this.members[i].effectSprite = null;
         this.members[i] = null;
      }

      this.members = null;
   }

   /**
    * With no members loaded, it resets the own team's roster instead; otherwise it resets each
    * member and sets entryCount to the member count.
    */
   public void refreshMembers() {
      if (this.members == null) {
         for (int i = 0; i < GameMain.ownTeam.memberCount; i++) {
            GameMain.ownTeam.members2[i].resetBattle();
         }
      } else {
         for (int i = 0; i < this.members.length; i++) {
            this.members[i].resetBattle();
         }

         this.entryCount = (short)this.members.length;
      }
   }

   /**
    * Applies damage of -999999999 and the after-hit step to each alive member, passing the
    * battle's enemy side and the own team.
    */
   public void finishOffMembers() {
      if (this.members != null) {
         for (int i = 0; i < this.members.length; i++) {
            if (this.members[i].alive) {
               this.members[i].damage(-999999999);
               this.members[i].applyAfterHit(Battle.instance.enemySide, GameMain.ownTeam, null);
            }
         }
      }
   }
}
