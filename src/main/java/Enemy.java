/*
 * Extends BattleUnit with gold, kind, drop tables and per-effect chances that are read from a
 * stream. load reads the base fields through super.load, adjusts hp, mp, rage and speed, and then
 * reads this class's own record. On each turn, chooseAction rolls through chances against effects
 * and stores the winner in chosenId, which chooseSkill then looks up in DataTables table 2.
 * applyAfterHit and setAnimation drive lastDamage and the death action, and commitFrame refills
 * hp, mp and rage after the base commit.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A battle unit whose gold, drops and action chances are read from a stream after the
 * base fields.
 */
public class Enemy extends BattleUnit
{

   public short kind;
   /**
    * Effect id picked by chooseAction and looked up by chooseSkill; it keeps its last value when
    * no effect is picked.
    */
   public short chosenId = 0;
   public int goldDrop;
   /**
    * Each drop array has its own length prefix in the stream, so an ids array and its chances
    * array need not be the same length.
    */
   public short[] itemDropIds;
   public short[] itemDropChances;
   public short[] propDropIds;
   public short[] propDropChances;
   /**
    * Entry i pairs with effects[i] in chooseAction and passes when randomBelow(99) returns less
    * than it.
    */
   public short[] chances;

   public Enemy()
   {
   }

   /**
    * The drop and chance arrays go through GameHelper.copyShorts; kind is not assigned here, and
    * chosenId starts at 0 from its initializer.
    */
   public Enemy(Enemy enemy)
   {
      super(enemy);
      this.goldDrop = enemy.goldDrop;
      this.itemDropIds = GameHelper.copyShorts(enemy.itemDropIds);
      this.itemDropChances = GameHelper.copyShorts(enemy.itemDropChances);
      this.propDropIds = GameHelper.copyShorts(enemy.propDropIds);
      this.propDropChances = GameHelper.copyShorts(enemy.propDropChances);
      this.chances = GameHelper.copyShorts(enemy.chances);
   }

   /**
    * Returns 0 when showPreview is false, 2 after choosing an effect into chosenId, and 1 otherwise. The
    * chances array is checked in order, and the first entry that passes both the chance roll and
    * the cost check wins.
    */
   @Override
   public int chooseAction(boolean showPreview)
   {
      // Returns before any random roll, so no random number is drawn.
      if (!showPreview)
      {
         return 0;
      }
      if (this.chances.length > 0)
      {
         for (int i = 0; i < this.chances.length; ++i)
         {
            // This is checked inside the loop, so a confused enemy returns 1 on the first pass,
            // before any roll.
            if (this.confusedTurns > 0)
            {
               return 1;
            }
            // Because && binds tighter than ||, an entry is skipped when its roll fails and flag
            // bit 64 is clear, or when checkCost fails. The roll is still made when bit 64 is set,
            // but its result is then ignored. Example: with chances {30, 100} and a roll of 50,
            // entry 0 is skipped (50 >= 30) and entry 1 is picked if its cost can be paid.
            if (GameHelper.randomBelow(99) >= this.chances[i] && (Battle.flags & 64) == 0 || !this.checkCost(2,DataTables.selectRecord(2,this.effects[i])))
            {
               continue;
            }
            this.chosenId = this.effects[i];
            return 2;
         }
      }
      return 1;
   }

   @Override
   public UnitInfo chooseItem(BattleSide battleSide,boolean bl)
   {
      // This unit never picks an item.
      return null;
   }

   @Override
   public UnitInfo chooseSkill(boolean bl)
   {
      return DataTables.selectRecord(2,this.chosenId);
   }

   @Override
   public void commitFrame()
   {
      super.commitFrame();
      // These assignments override whatever super.commitFrame left, putting hp, mp and rage back
      // at their maxima.
      this.hp = this.maxHp;
      this.mp = this.maxMp;
      this.rage = this.maxRage;
   }

   @Override
   public void load(DataInputStream dataInputStream)
   {
      // The base fields come first in the stream; this class's record starts where super.load
      // stops.
      super.load(dataInputStream);
      // The same flag bit 64 also makes chooseAction ignore the chance rolls.
      if ((Battle.flags & 64) != 0)
      {
         this.baseMp *= 10;
         this.baseHp *= 10;
      }
      // Derived from speed as read by super.load; a speed of 3 gives 3 * 20 + 140 = 200.
      this.baseMaxRage = this.speed * 20 + 140;
      this.baseSpeed = 100;
      // An IOException partway through the record is swallowed. Fields read before it keep their
      // new values, and the rest keep their old ones, which are null on a fresh Enemy.
      try
      {
         this.goldDrop = dataInputStream.readShort();
         this.kind = dataInputStream.readShort();
         // Each array is stored as a short count followed by that many shorts; a negative count
         // throws NegativeArraySizeException, which the IOException catch does not stop.
         this.itemDropIds = new short[dataInputStream.readShort()];
         for (int i = 0; i < this.itemDropIds.length; ++i)
         {
            this.itemDropIds[i] = dataInputStream.readShort();
         }
         this.itemDropChances = new short[dataInputStream.readShort()];
         for (int i = 0; i < this.itemDropChances.length; ++i)
         {
            this.itemDropChances[i] = dataInputStream.readShort();
         }
         this.propDropIds = new short[dataInputStream.readShort()];
         for (int i = 0; i < this.propDropIds.length; ++i)
         {
            this.propDropIds[i] = dataInputStream.readShort();
         }
         this.propDropChances = new short[dataInputStream.readShort()];
         for (int i = 0; i < this.propDropChances.length; ++i)
         {
            this.propDropChances[i] = dataInputStream.readShort();
         }
         this.chances = new short[dataInputStream.readShort()];
         for (int i = 0; i < this.chances.length; ++i)
         {
            this.chances[i] = dataInputStream.readShort();
         }
         // Three trailing shorts are read and dropped so that the stream ends past the whole
         // record.
         dataInputStream.readShort();
         dataInputStream.readShort();
         dataInputStream.readShort();
      }
      catch (IOException iOException)
      {}
   }
   
   @Override
   public void applyAfterHit(BattleSide own,BattleSide enemy,BattleUnit caster)
   {
      // A hit that leaves hp at 0 or below plays the death action. Defeat is reported only when
      // the enemy side is GameMain.ownTeam.
      if (this.hp <= 0)
      {
         // The damage display is hidden before the death action plays.
         this.lastDamage.setActive(false);
         this.playAction(1);
         if (enemy == GameMain.ownTeam)
         {
            // The caster is passed only when it is a Character; otherwise null is passed.
            GameMain.ownTeam.applyBattleResult(this, caster instanceof Character ? (Character) caster : null);
         }
      }
   }
   
   @Override
   public void setAnimation(int animation)
   {
      // Codes 0 and 1 reset lastDamage at the unit's screen position, and every other code keeps
      // lastDamage's own position. Code 13 maps to 3, codes 5, 8 and 12 map to 0 with the second
      // flag set, 6 repeats case 0, and any other code passes through with all flags false.
      switch (animation)
      {
      case 0:
         this.lastDamage.reset(animation, false, false, true, false,
        		 this.screenX, this.screenY);
         break;
      case 1:
         this.lastDamage.reset(animation, true, false, false, false,
        		 this.screenX, this.screenY);
         break;
      case 3:
      case 13:
         this.lastDamage.reset(3, false, false, false,
        		 false, this.lastDamage.posX,
        		 this.lastDamage.posY);
         break;
      case 5:
      case 8:
      case 12:
         this.lastDamage.reset(0, true, false, false,
        		 false, this.lastDamage.posX,
        		 this.lastDamage.posY);
         break;
      case 6:
         setAnimation(0);
         break;
      default:
         this.lastDamage.reset(animation, false, false, false,
        		 false, this.lastDamage.posX,
        		 this.lastDamage.posY);
      }
   }
}
