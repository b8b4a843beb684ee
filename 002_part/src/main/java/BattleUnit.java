import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class BattleUnit {
    public short rage;
    public String pendingDamage;
    public String sprite;
    public int effectSprite;
    public int hp;
    public int maxHp;
    public int critical;
    public int mp;
    public int maxMp;
    public int baseSpeed;
    public int level;
    public int maxRage;
    public int animFrame;
    public int drawX;
    public int posX;
    public int evasion;
    public int drawY;
    public int posY;
    public int baseRage;
    public int drawZ;
    public int posZ;
    public int baseAtk;
    public int prevPosX;
    public int prevPosY;
    public int baseDef;
    public int aimRate;
    public int prevPosZ;
    public short baseEvasion;
    public short baseHp;
    public short baseAnimFrame;
    public short baseAim;
    public short baseMp;
    public short attackBonus;
    public short baseDefBonus;
    public short baseMagicDef;
    public short prevDrawX;
    public short prevDrawY;
    public short baseLuck;
    public short prevAtkBonus;
    public short prevDrawZ;
    public short baseCrit;
    public short dodgeRate;
    public short prevDodgeRate;
    public short turnCount;
    public short offsetX;
    public short offsetY;
    public short offsetZ;
    public short textTimer;
    public short prevOffsetZ;
    public short baseTimer;
    public short prevDefense;
    public short prevAttack;
    public short baseResist;
    public short prevSpeed;
    public short prevMagic;
    public short baseMoveRate;
    public short prevResist;
    public short prevFlee;
    public short baseGuard;
    public short prevLuck;
    public short prevGuard;
    public short baseCost;
    public short speed;
    public int baseArmor = 0;
    public short[] effects = new short[0];
    public String attack;
    public short targetId = -1;
    public short armor;
    public short height;
    public short screenX = 20;
    public short screenY = 20;
    public String attackSound;
    public short counterCount;
    public short counterChance;
    public boolean marked;
    public Sprite justHit;
    public Sprite code;
    public Sprite shadowSprite;
    public boolean baseMagic;
    public boolean highlighted;
    public boolean alive = true;
    public short confusedTurns;
    public short burnTurns;
    public short frozenTurns;
    public short buffTurns;
    public int prevOffsetX;
    public int prevOffsetY;
    public int baseFlee;
    public boolean baseMaxRage;
    private boolean hitDodged;
    private int lastDamage;
    public int displayTimer;
    public String alive2;

    public BattleUnit() {
    }

    public BattleUnit(BattleUnit other) {
        this.pendingDamage = other.pendingDamage;
        this.sprite = other.sprite;
        this.rage = other.rage;
        this.attack = other.attack;
        this.targetId = other.targetId;
        this.effects = GameHelper.copyShorts(other.effects);
        if (other.justHit != null) {
            this.justHit = other.justHit.clone();
        }
        this.speed = other.speed;
        this.baseArmor = other.baseArmor;
        this.attackSound = other.attackSound;
        this.counterCount = other.counterCount;
        this.counterChance = other.counterChance;
        this.armor = other.height;
        this.height = other.height;
        this.screenX = other.screenX;
        this.screenY = other.screenY;
        this.animFrame = other.animFrame;
        this.evasion = other.evasion;
        this.baseRage = other.baseRage;
        this.baseAtk = other.baseAtk;
        this.baseDef = other.baseDef;
        this.effectSprite = other.effectSprite;
        this.critical = other.critical;
        this.baseSpeed = other.baseSpeed;
        this.baseEvasion = other.baseEvasion;
        this.baseAim = other.baseAim;
        this.baseDefBonus = other.baseDefBonus;
        this.baseMagicDef = other.baseMagicDef;
        this.baseLuck = other.baseLuck;
        this.baseCrit = other.baseCrit;
        this.turnCount = other.turnCount;
        this.offsetZ = other.offsetZ;
        this.baseTimer = other.baseTimer;
        this.baseResist = other.baseResist;
        this.baseMoveRate = other.baseMoveRate;
        this.baseGuard = other.baseGuard;
    }

    public void load(DataInputStream is) {
        try {
            this.pendingDamage = is.readUTF();
            this.sprite = is.readUTF();
            this.rage = is.readShort();
            is.readShort();
            this.animFrame = is.readInt();
            this.evasion = is.readInt();
            this.baseRage = is.readInt();
            this.baseAtk = is.readInt();
            this.baseDef = is.readInt();
            this.effectSprite = is.readInt();
            is.readShort();
            this.baseEvasion = is.readShort();
            this.baseAim = is.readShort();
            this.baseDefBonus = is.readShort();
            is.readShort();
            is.readShort();
            this.baseCrit = is.readShort();
            this.baseMagicDef = is.readShort();
            this.baseLuck = is.readShort();
            this.baseTimer = is.readShort();
            this.turnCount = is.readShort();
            this.offsetZ = is.readShort();
            this.baseGuard = is.readShort();
            this.baseResist = is.readShort();
            this.baseMoveRate = is.readShort();
            this.baseCost = is.readShort();
            // speed starts out equal to baseCost.
            this.speed = this.baseCost;
            this.baseArmor = is.readUnsignedShort();
            this.attack = is.readUTF();
            this.targetId = is.readShort();
            this.attackSound = is.readUTF();
            this.counterCount = is.readShort();
            this.counterChance = is.readShort();
            this.armor = is.readShort();
            this.height = is.readShort();
            // The effects list is stored as a count followed by that many shorts. A negative count
            // throws and ends the load early.
            this.effects = new short[is.readShort()];
            for (int i = 0; i < this.effects.length; i++) {
                this.effects[i] = is.readShort();
            }
        } catch (IOException e) {
        }
    }

    /**
     * This copies the base stats into the intermediate fields. commitFrame then copies those into
     * the live ones, so refresh has to run both, in this order.
     */
    public void backupStats() {
        this.maxHp = this.effectSprite;
        this.maxMp = this.critical;
        this.maxRage = this.baseSpeed;
        this.posX = this.animFrame;
        this.posY = this.evasion;
        this.posZ = this.baseRage;
        this.prevPosY = this.baseAtk;
        this.prevPosZ = this.baseDef;
        this.baseAnimFrame = this.baseEvasion;
        this.attackBonus = this.baseAim;
        this.prevDrawY = this.baseMagicDef;
        this.prevDrawZ = this.baseLuck;
        this.prevDodgeRate = this.baseCrit;
        this.offsetY = this.turnCount;
        this.prevOffsetZ = this.offsetZ;
        this.prevAttack = this.baseTimer;
        this.prevMagic = this.baseResist;
        this.prevFlee = this.baseMoveRate;
        this.prevGuard = this.baseGuard;
    }

    /**
     * Clamps the resources to their maximums from backupStats, then resets the drawn stats, which
     * throws away any buff offsets.
     */
    public void commitFrame() {
        this.hp = GameHelper.clamp(this.hp, 0, this.maxHp);
        this.mp = GameHelper.clamp(this.mp, 0, this.maxMp);
        this.level = GameHelper.clamp(this.level, 0, this.maxRage);
        this.drawX = this.posX;
        this.drawY = this.posY;
        this.drawZ = this.posZ;
        this.prevPosX = this.prevPosY;
        this.aimRate = this.prevPosZ;
        this.baseHp = this.baseAnimFrame;
        this.baseMp = this.attackBonus;
        this.prevDrawX = this.prevDrawY;
        this.prevAtkBonus = this.prevDrawZ;
        this.dodgeRate = this.prevDodgeRate;
        this.offsetX = this.offsetY;
        this.textTimer = this.prevOffsetZ;
        this.prevDefense = this.prevAttack;
        this.prevSpeed = this.prevMagic;
        this.prevResist = this.prevFlee;
        this.prevLuck = this.prevGuard;
    }

    public void resetBattle() {
        this.alive = true;
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.buffTurns = -1;
        this.confusedTurns = (short) 0;
        this.frozenTurns = (short) 0;
        this.burnTurns = (short) 0;
        commitFrame();
    }

    public void refresh() {
        backupStats();
        commitFrame();
    }

    /**
     * Each flag bit adds a block: 2 for dead, 4 for confused, 8 for burning, 16 for frozen. With
     * no flags the unit can always act.
     */
    public boolean canAct(int flags) {
        if (!this.alive && (flags & 2) != 0) {
            return false;
        }
        if (this.confusedTurns > (short) 0 && (flags & 4) != 0) {
            return false;
        }
        if (this.burnTurns > (short) 0 && (flags & 8) != 0) {
            return false;
        }
        if (this.frozenTurns > (short) 0 && (flags & 16) != 0) {
            return false;
        }
        return true;
    }

    public void beginTurn() {
        if (this.alive) {
            this.baseMagic = false;
            this.highlighted = false;
            setAnimation(0);
            this.baseMaxRage = false;
            updatePosition();
        }
    }

    /**
     * While buffTurns is positive, this uses one turn and adds the buff offsets. Otherwise the
     * base values are restored. -1 means there is no buff.
     */
    private void updatePosition() {
        if (this.buffTurns > (short) 0) {
            this.buffTurns = (short) (this.buffTurns - 1);
            this.drawX = this.posX + this.prevOffsetY;
            this.drawY = this.posY + this.prevOffsetX;
            this.drawZ = this.posZ + this.baseFlee;
            return;
        }
        this.drawX = this.posX;
        this.drawY = this.posY;
        this.drawZ = this.posZ;
    }

    /**
     * Runs one unit's turn and returns 1 when the turn is over, 2 when the battle result is 2, and
     * otherwise whatever chooseAction returned (0 when the action was cancelled). A dead or frozen
     * unit skips the action but still goes through the status countdowns below.
     */
    public int act(BattleSide allies, BattleSide enemies, boolean isComputerControlled) {
        if (this.alive && this.frozenTurns <= (short) 0) {
            // A confused unit acts automatically with the sides swapped.
            if (this.confusedTurns > (short) 0) {
                isComputerControlled = true;
                BattleSide swap = allies;
                allies = enemies;
                enemies = swap;
            }

            this.code.setActive(false);
            int actionResult = chooseAction(allies, enemies, isComputerControlled);
            if (actionResult != 1) {
                return actionResult;
            }
            this.highlighted = false;
        }

        // This check comes before the status countdowns, so a side flagged defeated (set by an
        // item with the hidden flag in applyEffect) ends the turn without ticking confusion, burn
        // or freeze.
        if (allies.defeated) {
            this.baseMagic = true;
            return 1;
        }

        if (this.confusedTurns > (short) 0) {
            this.confusedTurns = (short) (this.confusedTurns - 1);
        }

        // Burn damage only happens while burnTurns is still positive after the decrement, so a
        // burn of N turns deals damage on N-1 turns. The decrement is skipped entirely once the
        // opposing side has no living units.
        if (this.burnTurns > (short) 0 && enemies.countAlive() > 0) {
            this.burnTurns = (short) (this.burnTurns - 1);
            if (this.burnTurns > (short) 0) {
                this.code.reset(2, true, false, true, false, this.screenX, this.screenY - this.height);
                // Burn takes 10% of max HP, using integer division: maxHp 250 gives -25 and maxHp
                // 9 gives 0.
                damage((-this.maxHp * 10) / 100);
                MenuScreen.advanceFrames(8);
                this.code.setActive(false);
                applyAfterHit(allies, enemies, null);
                MenuScreen.advanceFrames(5);
            }
            Battle.flags.finishTurn();
            // finishTurn may set Battle.result back to 0, so the result is read a second time to
            // decide whether to leave with 2.
            if (Battle.result == 2) {
                finishTurn();
            }
            if (Battle.result == 2) {
                return 2;
            }
        }

        if (this.frozenTurns > (short) 0) {
            this.frozenTurns = (short) (this.frozenTurns - 1);
        }

        this.baseMagic = true;
        return 1;
    }

    /**
     * Keeps asking for a choice until the chosen action reports that the turn is used up. A cancel
     * (-1) returns 0 at once, and a battle result of 2 after any action returns 2.
     */
    public int chooseAction(BattleSide allies, BattleSide enemies, boolean autoControl) {
        int choice;
        boolean actEnd = false;
        do {
            choice = chooseAction(autoControl);
            this.highlighted = false;
            switch (choice) {
                case -1:
                    MenuScreen.setMessage("取消出手");
                    return 0;
                case 0:
                    MenuScreen.setMessage("未出手");
                    actEnd = true;
                    break;
                case 1:
                    MenuScreen.setMessage("普通攻击");
                    actEnd = attack(allies, enemies, autoControl);
                    break;
                case 2:
                    MenuScreen.setMessage("释放技能");
                    actEnd = castSkill(allies, enemies, autoControl);
                    break;
                case 3:
                    MenuScreen.setMessage("使用物品");
                    actEnd = useItem(allies, enemies, autoControl);
                    break;
                case 4:
                    MenuScreen.setMessage("防御攻击");
                    actEnd = defend();
                    break;
                case 5:
                    MenuScreen.setMessage("商店购物");
                    actEnd = defend(allies);
                    break;
            }
            // This runs after every choice, including ones whose action returned false, so a
            // battle can end even in the middle of a retried selection.
            Battle.flags.finishTurn();
            if (Battle.result != 2) {
                continue;
            }
            finishTurn();
            return 2;
        } while (!actEnd);
        return 1;
    }

    /**
     * Only when neither battle flag 8 nor 64 is set, and the confirm prompt is accepted, does this
     * count a win, reset the own-team cursor and clear Battle.result back to 0.
     */
    private void finishTurn() {
        if ((Battle.playerSide & 8) == 0 && (Battle.playerSide & 64) == 0
                && MenuScreen.confirmSendMessage(GameMain.graphics, 2)) {
            GameMain.battlesWon++;
            ((BattleSide) GameMain.ownTeam).cursor = 0;
            Battle.result = 0;
        }
    }

    public abstract int chooseAction(boolean autoControl);

    public abstract UnitInfo chooseItem(boolean autoControl);

    public abstract UnitInfo chooseSkill(BattleSide friends, boolean autoControl);

    /**
     * Only action type 2 has a cost check. Each resource must stay at or above 0 after its flat
     * amount plus its percentage share is applied: with hp 40, posX -10 and equipD -50, the result
     * is 40 - 10 - 20 = 10, so the check passes.
     */
    public boolean checkCost(int actionType, UnitInfo unit) {
        if (actionType == 2) {
            if ((this.hp + unit.posX) + ((unit.equipD * this.hp) / 100) < 0) {
                this.alive2 = "生命不足";
                return false;
            }
            if ((this.mp + unit.posY) + ((unit.equipE * this.mp) / 100) < 0) {
                this.alive2 = "精气不足";
                return false;
            }
            if ((this.level + unit.targetX) + ((unit.equipF * this.level) / 100) < 0) {
                this.alive2 = "怒气不足";
                return false;
            }
        }
        return true;
    }

    public boolean attack(BattleSide allies, BattleSide enemies, boolean autoTarget) {
        BattleUnit[] targets;
        MenuScreen.setMessage("选择被打的对象");
        if (autoTarget) {
            targets = enemies.selectAllTargets(2, this, 1);
            MenuScreen.advanceFrames(8);
        } else {
            targets = enemies.selectTargets(2, this, 1);
        }
        if (targets == null) {
            return false;
        }
        if (targets.length > 0) {
            MenuScreen.setMessage(String.valueOf(this.pendingDamage) + "开始攻击");
            // counterCount decides when the attack line plays: 0 means before the hit and 1 means
            // after it. counterChance is a percentage, compared against a roll from
            // randomBelow(99).
            if (this.attackSound.length() > 0 && this.counterCount == (short) 0
                    && GameHelper.randomBelow(99) < this.counterChance) {
                MenuScreen.setMessage(this.attackSound);
                MenuScreen.advanceFrames(3);
            }
            boolean saveFlip = this.justHit.flipX;
            // A confused unit turns to face its target when it stands nearer the screen centre (x
            // 120) than the target does.
            if (this.confusedTurns > (short) 0
                    && Math.abs(this.screenX - 120) < Math.abs(targets[0].screenX - 120)) {
                this.justHit.flipX = !this.justHit.flipX;
            }
            setAnimation(12);
            moveNear(targets[0]);

            // aimRate is on a 0-9999 scale, so an aimRate of 500 gives about a 5% crit chance. A
            // crit adds drawY, the top of the damage range, on top of the rolled damage.
            boolean isCrit = GameHelper.randomBelow(9999) < this.aimRate;
            int attackPower = GameHelper.randomRange(this.drawX, this.drawY) + (isCrit ? this.drawY : 0);

            setAnimation(isCrit ? 13 : 3);
            targets[0].playAction(isCrit ? 5 : 7);
            MenuScreen.advanceFrames(2);
            for (int i = 0; i < targets.length; i++) {
                targets[i].highlighted = false;
                attackUnit(targets[i], attackPower, isCrit);
            }

            // Only the first target decides the red flash, and hitDodged stays true for it when
            // the attack missed or was dodged.
            if (isCrit && !targets[0].hitDodged) {
                MenuScreen.setFlash(3, 16711680);
            }

            waitForAnimation(targets);
            MenuScreen.setMessage(null);
            if (this.attackSound.length() > 0 && this.counterCount == (short) 1
                    && GameHelper.randomBelow(99) < this.counterChance) {
                MenuScreen.setMessage(this.attackSound);
                MenuScreen.advanceFrames(3);
            }
            for (int i = 0; i < targets.length; i++) {
                targets[i].applyAfterHit(enemies, allies, this);
            }
            this.justHit.flipX = saveFlip;
            MenuScreen.advanceFrames(5);
        }
        return true;
    }

    /**
     * Hit chance is the attacker's baseAnimFrame plus a third of the speed difference, as a
     * percentage. For example, 80 + (30 - 12) / 3 = 86.
     */
    public void attackUnit(BattleUnit target, int power, boolean isCritical) {
        target.hitDodged = true;
        target.displayTimer = 5;
        this.baseHp = (short) (this.baseAnimFrame + ((this.speed - target.speed) / 3));

        // With battle flag 64 set, enemies get the fixed hit value 999.
        if ((Battle.playerSide & 64) != 0 && (this instanceof Enemy)) {
            this.baseHp = 999;
        }

        if (GameHelper.randomBelow(99) < this.baseHp) {
            // The && binds tighter than ||, so a frozen target is always hit once the first roll
            // passes. Otherwise the target's prevPosX (on a 0-9999 scale) is its dodge chance, and
            // a hit value of 999 skips the dodge roll.
            if (this.baseHp < 999 && GameHelper.randomBelow(9999) >= target.prevPosX || target.frozenTurns > (short) 0) {
                // The target's baseMp takes off a percentage and baseDefBonus*drawZ is then
                // subtracted: power 200, baseMp 25 and defence 2*10 give 150 - 20 = 130.
                int finalDamage = (power * (100 - target.baseMp)) / 100 - target.baseDefBonus * target.drawZ;
                // A negative result is raised to 1, but an exact 0 is left as a 0-damage hit. The
                // skill version uses <= instead.
                if (finalDamage < 0) {
                    finalDamage = 1;
                }
                target.baseMaxRage = isCritical;
                target.damage(-finalDamage);
                addFury(10);
                target.addFury(10);
                target.applyStatusFrom(this);
                target.setAnimation(1);
                target.playAction(6);
            } else {
                target.setAnimation(2);
                MenuScreen.setMessage(String.valueOf(target.pendingDamage) + "躲过攻击");
            }
        } else {
            target.setAnimation(2);
            System.out.println(String.valueOf(this.pendingDamage) + "未命中");
        }
    }

    /**
     * This only records the damage in lastDamage and does not apply it. castSkill applies it later
     * through damage(lastDamage), once the skill animation has played.
     */
    public void attackWithSkill(BattleUnit target, int power, boolean isCritical, UnitInfo unit) {
        target.playAction(unit.level);
        int finalDamage = (power * (100 - target.baseMp)) / 100 - target.baseDefBonus * target.drawZ;
        if (finalDamage <= 0) {
            finalDamage = 1;
        }
        target.baseMaxRage = isCritical;
        target.lastDamage = -finalDamage;
        target.applyStatus(unit);
    }

    /**
     * The delta is negative for damage and positive for healing. While battle flag 64 is set,
     * enemies keep their HP but still show the number. An overheal is trimmed from lastDamage, so
     * the floating text shows only the amount actually healed.
     */
    public void damage(int delta) {
        if ((Battle.playerSide & 64) != 0 && (this instanceof Enemy)) {
        } else {
            this.hp += delta;
        }
        this.lastDamage = delta;
        if (this.hp <= 0) {
            this.hp = 0;
            this.alive = false;
        } else if (this.hp > this.maxHp) {
            this.lastDamage -= this.hp - this.maxHp;
            this.hp = this.maxHp;
        }
        this.hitDodged = false;
        this.displayTimer = 5;
    }

    public abstract void applyAfterHit(BattleSide allies, BattleSide enemies, BattleUnit attacker);

    public void addMana(int delta) {
        this.mp = GameHelper.clamp(this.mp + delta, 0, this.maxMp);
    }

    public void addFury(int delta) {
        this.level = GameHelper.clamp(this.level + delta, 0, this.maxRage);
    }

    /**
     * The checks are tried in order freeze, burn, confusion, and at most one of them applies. Each
     * one clears the other two states. The chance is the attacker's rate minus the target's
     * matching resistance, as a percentage.
     */
    public void applyStatusFrom(BattleUnit attacker) {
        if (GameHelper.randomBelow(99) < attacker.prevDrawX - this.dodgeRate) {
            this.frozenTurns = attacker.prevAtkBonus;
            this.burnTurns = (short) 0;
            this.confusedTurns = (short) 0;
            MenuScreen.setMessage(String.valueOf(this.pendingDamage) + "冰冻" + this.frozenTurns + "回合");
        } else if (GameHelper.randomBelow(99) < attacker.offsetX - this.prevDefense) {
            this.burnTurns = attacker.textTimer;
            this.confusedTurns = (short) 0;
            this.frozenTurns = (short) 0;
            MenuScreen.setMessage(String.valueOf(this.pendingDamage) + "灼烧" + this.burnTurns + "回合");
        } else if (GameHelper.randomBelow(99) < attacker.prevSpeed - this.prevLuck) {
            this.confusedTurns = attacker.prevResist;
            this.burnTurns = (short) 0;
            this.frozenTurns = (short) 0;
            MenuScreen.setMessage(String.valueOf(this.pendingDamage) + "混乱" + this.confusedTurns + "回合");
        }
    }

    public void applyStatus(UnitInfo unit) {
        if (GameHelper.randomBelow(99) < unit.freezeChance - this.dodgeRate) {
            this.frozenTurns = (short) unit.freezeTurns;
            this.burnTurns = (short) 0;
            this.confusedTurns = (short) 0;
            MenuScreen.setMessage(String.valueOf(this.pendingDamage) + "冰冻" + this.frozenTurns + "回合");
        } else if (GameHelper.randomBelow(99) < unit.burnChance - this.prevDefense) {
            this.burnTurns = (short) unit.burnTurns;
            this.confusedTurns = (short) 0;
            this.frozenTurns = (short) 0;
            MenuScreen.setMessage(String.valueOf(this.pendingDamage) + "灼烧" + this.burnTurns + "回合");
        } else if (GameHelper.randomBelow(99) < unit.confuseChance - this.prevLuck) {
            this.confusedTurns = (short) unit.confuseTurns;
            this.burnTurns = (short) 0;
            this.frozenTurns = (short) 0;
            MenuScreen.setMessage(String.valueOf(this.pendingDamage) + "混乱" + this.confusedTurns + "回合");
        }
    }

    /**
     * unit.cost picks the side and the number of targets: 0-2 are allies and 3-5 are enemies, with
     * single, slot-count and whole-side choices. Whole-side choices force automatic selection. Any
     * other cost leaves targetSide null.
     */
    public BattleUnit[] findTargets(BattleSide allies, BattleSide enemies, boolean autoTarget, UnitInfo unit) {
        BattleSide targetSide = null;
        int groupCount = 1;
        switch (unit.cost) {
            case 0:
                targetSide = allies;
                groupCount = 1;
                break;
            case 1:
                targetSide = allies;
                groupCount = unit.slot;
                break;
            case 2:
                targetSide = allies;
                groupCount = allies.units.length;
                autoTarget = true;
                break;
            case 3:
                targetSide = enemies;
                groupCount = 1;
                break;
            case 4:
                targetSide = enemies;
                groupCount = unit.slot;
                break;
            case 5:
                targetSide = enemies;
                groupCount = enemies.units.length;
                autoTarget = true;
                break;
        }

        int flags = 0;
        if (!unit.ranged) {
            flags |= 2;
        }

        return autoTarget ? targetSide.selectAllTargets(flags, null, groupCount) : targetSide.selectTargets(flags, null, groupCount);
    }

    public boolean castSkill(BattleSide allies, BattleSide enemies, boolean autoControl) {
        MenuScreen.setMessage("选择技能");
        UnitInfo skill = chooseItem(autoControl);
        if (skill == null) {
            return false;
        }

        BattleUnit[] targets = findTargets(allies, enemies, autoControl, skill);
        if (targets == null) {
            return false;
        }

        if (targets.length <= 0) {
            return false;
        }

        // The self costs are added as they stand: a negative percentage or flat value takes HP, MP
        // or fury from the caster, the same way checkCost measures them.
        if (skill.equipD != 0 || skill.posX != 0) {
            damage((skill.equipD * this.hp) / 100 + skill.posX);
        }

        addMana((skill.equipE * this.mp) / 100 + skill.posY);
        addFury((skill.equipF * this.level) / 100 + skill.targetX);
        MenuScreen.setMessage("使用技能" + skill.name);
        for (int i = 0; i < targets.length; i++) {
            targets[i].highlighted = false;
        }

        setAnimation(13);
        playAction(skill.rank);
        MenuScreen.advanceFrames(this.justHit.getDuration() / 2);

        if (skill.buff5 == 2) {
            applySkillEffects(skill, allies, enemies, targets[0]);
        }

        if (skill.kind == 0) {
            int causality = 0;
            boolean isCrit = GameHelper.randomBelow(9999) < this.aimRate;
            // The damage is rolled once and shared by all targets, then scaled by targetY percent:
            // a roll of 50 with targetY 20 gives 60.
            int attackPower = ((GameHelper.randomRange(this.drawX, this.drawY) + (isCrit ? this.drawY : 0)) * (100 + skill.targetY)) / 100;
            for (int i = 0; i < targets.length; i++) {
                attackWithSkill(targets[i], attackPower, isCrit, skill);
            }
        } else if (skill.kind == 1) {
            MenuScreen.advanceFrames(this.code.getDuration() / 2);
            for (int i = 0; i < targets.length; i++) {
                targets[i].applyBuff(skill);
                targets[i].playAction(skill.level);
            }
        }

        // The length of the first target's effect animation sets the remaining wait, after
        // skill.pathLen frames are taken out, and the flash length as well.
        int totalDuration = targets[0].code.getDuration();
        MenuScreen.advanceFrames(skill.pathLen);

        if (skill.buff5 == 1) {
            applySkillEffects(skill, allies, enemies, targets[0]);
        }

        if (skill.buff6 == 1) {
            MenuScreen.resetState(true, false);
        } else if (skill.buff6 == 2) {
            MenuScreen.resetState(false, true);
        } else if (skill.buff6 == 3) {
            MenuScreen.resetState(true, true);
        }

        if (skill.buff7 == 1) {
            MenuScreen.setFlash(totalDuration - skill.pathLen, 16711680);
        } else if (skill.buff7 == 2) {
            MenuScreen.setFlash(totalDuration - skill.pathLen, 16777215);
        }

        MenuScreen.advanceFrames(totalDuration - skill.pathLen);
        if (skill.kind == 0) {
            for (int i = 0; i < targets.length; i++) {
                targets[i].damage(targets[i].lastDamage);
                targets[i].applyAfterHit(enemies, allies, this);
            }
        }

        MenuScreen.setBlackout(false);
        MenuScreen.advanceFrames(2);
        Battle.flags.syncPositions();
        return true;
    }

    public boolean useItem(BattleSide allies, BattleSide enemies, boolean autoControl) {
        UnitInfo item;
        MenuScreen.setMessage("选择物品");
        item = chooseSkill(allies, autoControl);
        if (item == null) {
            return false;
        }
        MenuScreen.setMessage("使用物品" + item.name);
        // An item with the hidden flag is applied to this unit itself and is used up, unless
        // battle flag 4 forbids it.
        if (item.hidden) {
            if ((Battle.playerSide & 4) != 0) {
                MenuScreen.showMessage(GameMain.graphics, "不允许逃跑", -1, 3);
                return false;
            }
            applyEffect(allies, item);
            GameMain.ownTeam.removeItem(item.width, 1);
            setAnimation(5);
            playAction(9);
            MenuScreen.advanceFrames(this.code.getDuration());
            setAnimation(0);
            MenuScreen.advanceFrames(2);
            return true;
        }
        // Items whose name has this prefix are used up and run the limited rounds directly, unless
        // battle flag 64 is set.
        if (item.name.startsWith("印度")) {
            if ((Battle.playerSide & 64) != 0) {
                MenuScreen.showMessage(GameMain.graphics, "本次战斗不可使用", 10, 0);
                return false;
            }
            MenuScreen.showMessage(GameMain.graphics, "使用" + item.name, 10, 0);
            Battle.flags.limit.runRounds();
            GameMain.ownTeam.removeItem(item.width, 1);
            setAnimation(5);
            playAction(9);
            MenuScreen.advanceFrames(this.code.getDuration());
            setAnimation(0);
            MenuScreen.advanceFrames(5);
            return true;
        }
        BattleUnit[] targets = findTargets(allies, enemies, autoControl, item);
        if (targets == null) {
            return false;
        }
        if (targets.length == 0) {
            return false;
        }
        // The item is removed before its effects are applied. The return value item.flying decides
        // whether using it ends the turn.
        GameMain.ownTeam.removeItem(item.width, 1);
        setAnimation(5);
        for (int i = 0; i < targets.length; i++) {
            targets[i].applyEffect(allies, item);
            if (item.flags > 0 || item.speed > 0) {
                targets[i].displayTimer = 5;
            }
            targets[i].playAction(9);
        }
        waitForAnimation(targets);
        return item.flying;
    }

    public boolean defend() {
        if ((Battle.playerSide & 64) != 0) {
            MenuScreen.showMessage(GameMain.graphics, "灭天之石使用无效", -1, 3);
            return false;
        }

        if (!MenuScreen.confirmSendMessage(GameMain.graphics, 13)) {
            return false;
        }
        Battle.flags.limit.runRounds();
        return true;
    }

    /**
     * This always returns false, so chooseAction asks for another choice afterwards.
     */
    public boolean defend(BattleSide allies) {
        MenuScreen.chooseDirection((Character) this, DataTables.selectRecord(1, GameMain.mapData[0][1]));
        return false;
    }

    public void paint(Graphics g) {
        if (this.justHit.active && this.justHit.dirty) {
            this.justHit.drawAt(g, 0, 0);
            if (this instanceof Enemy) {
                int barWidth = 20;
                g.setColor(3355443);
                g.drawRect((this.justHit.posX - (barWidth / 2)) - 1, (this.justHit.posY - this.height) - 5, barWidth + 1, 3);
                g.setColor(16711680);
                // The HP bar is 20 pixels at full HP and scales by hp/maxHp, so maxHp must not be
                // 0 here.
                g.fillRect(this.justHit.posX - (barWidth / 2), (this.justHit.posY - this.height) - 4, (this.hp * barWidth) / this.maxHp, 2);
            }
        }
        if (this.highlighted) {
            this.shadowSprite.active = true;
            this.shadowSprite.dirty = true;
            this.shadowSprite.owner = true;
            this.shadowSprite.drawAt(g, 0, 0);
            this.shadowSprite.scanTerrain();
        } else {
            this.shadowSprite.active = false;
            this.shadowSprite.dirty = false;
        }
        if (this.code.active) {
            this.code.drawAt(g, 0, 0);
            this.code.scanTerrain();
        }
        if (this.displayTimer > 0) {
            if (this.hitDodged) {
                MenuScreen.drawFloatingText(g, this.baseMaxRage ? 4 : 3, 0, MenuScreen.encodeGlyphs("闪和避"), this.screenX, ((this.screenY - this.height) - 20) + this.displayTimer, 2);
            } else if (this.lastDamage != 0) {
                MenuScreen.drawFloatingText(g, this.baseMaxRage ? 4 : 3, 0, MenuScreen.encodeGlyphs(String.valueOf(this.lastDamage > 0 ? '+' : '-') + String.valueOf(Math.abs(this.lastDamage))), this.screenX, ((this.screenY - this.height) - 20) + this.displayTimer, 2);
            }
            this.displayTimer--;
        }
        if (this.frozenTurns <= (short) 0) {
            this.justHit.scanTerrain();
        }
    }

    public abstract void setAnimation(int type);

    /**
     * Plays an effect at this unit's current sprite position rather than at its home screen
     * position.
     */
    public void playAction(int type) {
        this.code.reset(type, true, true, false, false, this.justHit.posX, this.justHit.posY);
    }

    public void showStatusEffect() {
        if (!this.alive) {
            return;
        }
        if (this.frozenTurns > (short) 0) {
            this.code.reset(4, true, false, true, false, this.screenX, this.screenY);
        } else if (this.confusedTurns > (short) 0) {
            this.code.reset(3, true, false, true, false, this.screenX, this.screenY - this.height);
        } else if (this.burnTurns > (short) 0) {
            this.code.reset(2, true, false, true, false, this.screenX, this.screenY - this.height);
        } else {
            this.code.setActive(false);
        }
    }

    public void applySkillEffects(UnitInfo unit, BattleSide allies, BattleSide enemies, BattleUnit target) {
        MenuScreen.setBlackout(unit.isLeader);
        if (unit.isBoss) {
            for (int i = 0; i < allies.units.length; i++) {
                allies.units[i].justHit.setDirty(false);
            }
            this.justHit.setDirty(true);
        }
        if (unit.isPlayer) {
            for (int i = 0; i < enemies.units.length; i++) {
                enemies.units[i].justHit.setDirty(false);
            }
            if (unit.isEnemy) {
                target.resetPosition();
            }
            target.justHit.setDirty(true);
        }
        if (unit.isEnemy) {
            resetPosition();
        }
    }

    /**
     * Moves this unit in three steps of half the gap (0, 1/2, 1), stopping 10 pixels short of
     * touching the target's edge. The armor fields act as widths here. The unit in mates[1] aims
     * 30 pixels further right.
     */
    public void moveNear(BattleUnit target) {
        if (target != null) {
            int distX = target.screenX - this.screenX;
            if (this == GameMain.mates[1]) {
                distX += 30;
            }
            int dxAbs = Math.abs(distX);
            int distY = target.screenY - this.screenY;
            int extraX = (dxAbs - (target.armor / 2)) - (this.armor / 2);
            int targetDist = (extraX - 10) * (distX > 0 ? 1 : -1);
            // The halving uses a shift, which rounds toward negative infinity. The clamp range [0,
            // targetDist] is empty when the value is negative.
            int mid = targetDist >> 1;
            int middleY = distY >> 1;
            for (int i = 0; i < 3; i++) {
                this.justHit.posX = this.screenX + GameHelper.clamp(mid * i, 0, targetDist);
                this.justHit.posY = this.screenY + GameHelper.clamp(middleY * i, 0, distY) + 1;
                MenuScreen.advanceFrames(1);
            }
        }
    }

    /**
     * This puts the sprite and effect at a fixed spot on this unit's half of the screen: x 60 for
     * the left half and x 180 for the right, with y 192 for both.
     */
    private void resetPosition() {
        int ballX = 60;
        int ballY = 192;

        if (this.screenX < 120) {
            this.justHit.posX = 60;
            this.justHit.posY = 192;
            this.code.posX = this.justHit.posX;
            this.code.posY = this.justHit.posY;
        } else {
            this.justHit.posX = 180;
            this.justHit.posY = 192;
            this.code.posX = this.justHit.posX;
            this.code.posY = this.justHit.posY;
        }
    }

    /**
     * Waits until the attacker's animation is done and no target effect is still running, giving
     * up after about 31 frames. It then waits for the first target's text timer, so targets must
     * not be empty.
     */
    private void waitForAnimation(BattleUnit[] targets) {
        int tick = 0;
        boolean finished = false;
        while (!finished) {
            if (tick++ > 30) {
                System.out.println("recycle at showAction");
                break;
            }
            MenuScreen.advanceFrames(1);
            if (this.justHit.animDone) {
                setAnimation(0);
                finished = true;
            }
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].justHit.animDone) {
                    targets[i].setAnimation(0);
                }
                if (targets[i].code.active && !targets[i].code.animDone) {
                    finished = false;
                }
            }
        }
        MenuScreen.advanceFrames(targets[0].displayTimer);
    }

    /**
     * kind 0 restores a percentage of the maximum plus a flat amount, and the ranged flag also
     * revives the unit and clears its states. Unless flying is set, it also lets every ally act
     * again. kind 2 clears the selected states. Any other kind does nothing and returns false.
     */
    public boolean applyEffect(BattleSide allies, UnitInfo unit) {
        boolean success = false;
        switch (unit.kind) {
            case 0:
                damage(((this.maxHp * unit.flags) / 100) + unit.speed);
                addMana(((this.maxMp * unit.tier) / 100) + unit.defense);
                addFury(((this.maxRage * unit.group) / 100) + unit.range);
                if (unit.ranged) {
                    this.alive = true;
                    this.buffTurns = (short) -1;
                    this.confusedTurns = (short) 0;
                    this.frozenTurns = (short) 0;
                    this.burnTurns = (short) 0;
                    if (!unit.flying && allies.units != null) {
                        for (int i = 0; i < allies.units.length; i++) {
                            allies.units[i].baseMagic = false;
                        }
                    }
                }
                success = true;
                break;
            case 2:
                if (unit.canMove) {
                    this.frozenTurns = (short) 0;
                }
                if (unit.canAttack) {
                    this.burnTurns = (short) 0;
                }
                if (unit.alive) {
                    this.confusedTurns = (short) 0;
                }
                if (unit.hidden) {
                    allies.defeated = true;
                }
                success = true;
                break;
        }
        return success;
    }

    /**
     * When debuff4 is positive, the buff lasts that many turns and adds debuff5 percent of posX
     * and posY, and debuff6 percent of posZ, to the drawn values. updatePosition applies it now
     * and counts the turns down.
     */
    public void applyBuff(UnitInfo unit) {
        damage(((this.maxHp * unit.debuff1) / 100) + unit.baseHp);
        addMana(((this.maxMp * unit.debuff2) / 100) + unit.baseAttack);
        if (unit.ranged) {
            this.buffTurns = (short) -1;
            this.confusedTurns = (short) 0;
            this.frozenTurns = (short) 0;
            this.burnTurns = (short) 0;
            this.alive = true;
        }
        if (unit.debuff4 > 0) {
            this.buffTurns = (short) unit.debuff4;
            this.baseFlee = (this.posZ * unit.debuff6) / 100;
            this.prevOffsetX = (this.posY * unit.debuff5) / 100;
            this.prevOffsetY = (this.posX * unit.debuff5) / 100;
            updatePosition();
        }
    }
}
