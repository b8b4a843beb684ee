import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 人物数据
 *
 */
public class Character extends BattleUnit {
    public short speed2;

    // 装备栏，共5格
    private short[] equipment;

    // 配表中的成长属性
    private short weaponType;

    private short growAttack;

    private short growDefense;

    private short growSpeed;

    private short growHp;

    private short growMp;

    private short growCrit;

    private short growDodge;

    private short growLuck;

    // 存档中保存的附加属性
    public short bonusAtk = 0;

    public short bonusDef = 0;

    public short bonusSpd = 0;

    public short bonusHp = 0;

    public short bonusMp = 0;

    public short bonusCrit = 0;

    public short bonusDodge = 0;

    public short bonusLuck = 0;

    public int pendingExp = 0;

    int aiMode = 1;

    // 参战标记，随存档保存
    public boolean changed;

    public short attackBonusGrowth;

    private void applyStats(UnitInfo item) {
        super.maxHp += item.maxHp + item.debuff1 * baseMagic / 100;
        super.maxMp += item.maxMp + item.debuff2 * baseMaxRage / 100;
        maxRage += item.mp;
        posX += item.strength;
        posY += item.agility;
        posZ += item.intellect;
        prevPosY += item.luck;
        prevPosZ += item.armor;

        baseAnimFrame += item.skill1 + item.homeX;
    }

    // 检查是否穿齐整套装备，结果记入第5格
    private void updateEquipmentSet() {
        equipment[4] = -1;
        UnitInfo temp[] = GameMain.ownTeam.getEquipmentSets();
        int index;
        for (int i = 0; i < temp.length; i++) {
            index = 1;
            if (temp[i].animData.length != 0) {
                for (int j = 0; j < temp[i].animData.length; j++) {
                    if (!GameHelper.containsShort((short) temp[i].animData[j],
                            equipment)) {
                        index = 0;
                        break;
                    }
                }
                if (index != 0) {
                    equipment[4] = temp[i].width;
                    break;
                }
                equipment[4] = -1;
            }
        }
    }

    @Override
    public int chooseAction(boolean autoMode) {
        MenuScreen.setMessage(name);
        if (autoMode) {
            if (GameHelper.randomBelow(99) < 50) {
                aiMode = 3;
            } else {
                aiMode = 1;
            }
        } else {
            aiMode = MenuScreen.chooseDirection(this, aiMode);
        }
        return aiMode;
    }

    // 获取装备
    public UnitInfo getEquipped(int index) {
        return equipment[index] == -1 ? null : DataTables.selectRecord(0,
                (int) equipment[index]);
    }

    // 从背包中选择物品
    @Override
    public UnitInfo chooseItem(BattleSide mySide, boolean autoMode) {
        UnitInfo temp[] = GameMain.ownTeam.getFilteredItems(new int[]{0, 2}, true, false);
        return (!autoMode || temp.length <= 0) ? MenuScreen.showItemList(temp, this, (byte) 1) : temp[GameHelper.randomRange(0, temp.length - 1)];
    }

    // 选择技能
    @Override
    public UnitInfo chooseSkill(boolean autoMode) {
        UnitInfo temp[] = DataTables.loadFilteredRecords(2, effects, 12582912);
        return autoMode ? temp[GameHelper.randomBelow(temp.length)] : MenuScreen.showItemList(temp, this, (byte) 0);
    }

    public void gainExp(int iExp) {
        if (!alive || speed >= GameMain.expTable.length - 1) {
            return;
        }
        turnCount += iExp;
        StringBuffer learned = new StringBuffer();
        int[] statsBefore = getStats();
        int oldLevel = speed;
        String[] diff;
        // Each pass spends one level's cost from the table indexed by the current level, so a
        // large gain can raise several levels in one call.
        while (turnCount >= GameMain.expTable[(int) speed]) {
            // Level cap
            if (speed >= GameMain.bestScore) {
                // A confirmation can raise the cap; if the level is then below the cap the loop
                // retries, otherwise it reports the limit and stops.
                MenuScreen.confirmSend(GameMain.screenGraphics, 4);
                if (speed < GameMain.bestScore) {
                    continue;
                } else {
                    MenuScreen.showMessage(GameMain.screenGraphics, "等级限制无法升级", 0, 0);
                }
                break;
            }
            turnCount -= (int) GameMain.expTable[(int) speed];
            speed++;
            // level cap
            if (speed >= GameMain.expTable.length - 1) {
                // At the last table entry, experience is pinned to that entry's value and no
                // growth or skill is applied for this final level.
                turnCount = (int) GameMain.expTable[GameMain.expTable.length - 1];
                break;
            }
            levelUpStats();
            refresh();
            resetBattle();
            // learn skills
            if (GameMain.skillsByLevel[level][speed] == -1) {
                continue;
            }
            learnSkill(GameMain.skillsByLevel[level][speed]);
            // The learnSkill message is collected with '|' separators for the level-up dialog.
            learned.append(notice).append('|');
        }
        // 显示升级信息

        if (speed > oldLevel) {
            MenuScreen.showChoiceDialog(GameMain.screenGraphics,
                    new StringBuffer().append(name).append("升级了").toString(),
                    new StringBuffer().append(oldLevel).append("级->").append(speed).append("级|").append(learned.toString()).toString());
            MenuScreen.advanceFrames(1);
            // Show breakdown
            int[] current = getStats();
            diff = new String[current.length];
            for (int i = 0; i < current.length; i++) {
                // Each stat gain is turned into a signed string, for example 12 becomes "+12", -3
                // stays "-3" and 0 shows as "+0".
                current[i] = current[i] - statsBefore[i];
                diff[i] = new StringBuffer().append(current[i] >= 0 ? "+" : "").append(current[i]).toString();
            }
            MenuScreen.drawInfoPanel(GameMain.screenGraphics, this, diff,
                    false);
        }
        MenuScreen.advanceFrames(1);
    }

    @Override
    public void load(DataInputStream iis) {
        super.load(iis);
        try {
            baseMaxRage = iis.readShort();
            baseSpeed = iis.readShort();
            // Only the low byte of this short is kept, sign-extended.
            weaponType = (short) (byte) iis.readShort();
            speed2 = iis.readShort();
            growDefense = iis.readShort();
            growSpeed = iis.readShort();
            growHp = iis.readShort();
            growMp = iis.readShort();
            growCrit = iis.readShort();
            growDodge = iis.readShort();
            growLuck = iis.readShort();
            growAttack = iis.readShort();
            // Several fields here are read and discarded so the stream stays aligned with the
            // record layout.
            short equipSize = iis.readShort();
            for (int i = 0; i < equipSize; i++) {
                iis.readShort();
            }
            // Equipment always starts with five empty slots (-1), whatever the record held.
            equipment = new short[5];
            for (int i = 0; i < equipment.length; i++) {
                equipment[i] = -1;
            }
            short[] skills = new short[equipment.length];
            for (int i = 0; i < skills.length; i++) {
                skills[i] = 0;
            }
            int size = (int) iis.readShort();
            int[] states = new int[size];
            for (int i = 0; i < size; i++) {
                states[i] = (int) iis.readShort();
            }
            iis.readUTF();
        } catch (IOException e) {
        }
    }

    public void save(DataOutputStream dos) {
        try {
            // Length prefixes are written as single bytes, so more than 127 equipment entries or
            // effects would not read back correctly.
            dos.writeByte((int) equipment.length);
            for (int i = 0; i < equipment.length; i++) {
                dos.writeShort((int) equipment[i]);
            }
            dos.writeByte((int) effects.length);
            for (int i = 0; i < effects.length; i++) {
                dos.writeShort((int) effects[i]);
            }
            // The field order must match readProgress exactly; both use the same bonus order,
            // which differs from the declaration order.
            dos.writeByte((int) speed);
            dos.writeInt(turnCount);
            dos.writeShort((int) bonusHp);
            dos.writeShort((int) bonusMp);
            dos.writeShort((int) bonusCrit);
            dos.writeShort((int) bonusLuck);
            dos.writeShort((int) bonusDodge);
            dos.writeShort((int) bonusAtk);
            dos.writeShort((int) bonusDef);
            dos.writeShort((int) bonusSpd);
            dos.writeShort((int) baseMagic);
            dos.writeShort((int) super.hp);
            dos.writeShort((int) super.mp);
            dos.writeShort((int) rage);
            // Write failures are swallowed, so a partial save gives no error here.
            dos.writeBoolean(changed);
        } catch (IOException e) {
        }
    }

    @Override
    public void applyAfterHit(BattleSide bs, BattleSide bs2, BattleUnit bu) {
        if (super.hp <= 0) {
            setAnimation(7);
        }
    }

    public boolean learnSkill(int skId) {
        UnitInfo newSkill = DataTables.selectRecord(2, (int) skId);
        if (!GameHelper.containsShort((short) skId, effects)) {
            // check if it's skill upgrade
            for (int i = 0; i < effects.length; i++) {
                // When a known skill's equipC matches the new one, the new skill replaces it in
                // the same slot as an upgrade, not a second entry.
                if (effects[i] == newSkill.equipC) {
                    notice = new StringBuffer().append(newSkill.name).append("等级提升").toString();
                    effects[i] = (short) skId;
                    return true;
                }
            }
            notice = new StringBuffer().append("习得").append(newSkill.name).toString();
            short[] temp;
            // Effects grows by one element per new skill.
            temp = new short[effects.length + 1];
            GameHelper.arrayCopy(effects, 0, temp, 0, effects.length);
            temp[effects.length] = (short) skId;
            effects = temp;
            return true;
        }
        notice = new StringBuffer().append("已经领悟").append(newSkill.name).toString();
        return false;
    }

    @Override
    public boolean checkCost(int table, UnitInfo ability) {
        boolean check = super.checkCost(table, ability);
        if (!check) {
            check = false;
        } else {
            if (table == 0) {
                if (ability.equipB != 4 && ability.equipB != (int) level) {
                    notice = "不能使用";
                    return false;
                } else if (ability.morale != 2 && weaponType != ability.morale) {
                    notice = "不能使用";
                    return false;
                }
            } else if (table == 1) {
                if (ability.kind == 1) {
                    UnitInfo prev,
                     skill;
                    skill = DataTables.selectRecord(2, (int) ability.exp);
                    prev = skill;
                    if (skill.equipJ > speed) {
                        notice = "使用级别不够";
                        return false;
                    } else if (GameHelper.containsShort((short) ability.exp,
                            effects)) {
                        notice = "已领悟此技能";
                        return false;
                    }
                    // 技能每6个为一组，组内序号即技能等级
                    int index = ability.exp / 6 * 6, level = ability.exp - index;
                    for (int i = level + 1; i < 6; i++) {
                        if (GameHelper.containsShort((short) (index + i),
                                effects)) {
                            notice = "不可降级学习";
                            return false;
                        }
                    }
                    if (level > 0
                            && !GameHelper.containsShort((short) prev.equipC,
                            effects)) {
                        notice = "请学习上级技能";
                        return false;
                    }
                }
            }
            // A dead character can only use abilities flagged ranged.
            if (!alive && !ability.ranged) {
                notice = "角色已经死亡";
                check = false;
            } else if (speed < ability.turns) {
                notice = "使用级别不够";
                check = false;
            } else {
                return true;
            }
        }
        return check;
    }

    // Use item; kind 1 teaches a skill.
    public boolean useItem(Bag bag, UnitInfo item) {
        // Kind 1 items teach the skill stored in exp instead of running the normal use path.
        boolean success = item.kind != 1 ? super.applyEffect(bag, item) : learnSkill((int) item.exp);
        refresh();
        return success;
    }

    // Return [posX, posY, maxHp, maxMp, posZ, prevPosZ, prevPosY]
    public int[] getStats() {
        return new int[]{posX, posY, super.maxHp, super.maxMp, posZ,
                    prevPosZ, prevPosY};
    }

    // unequip item
    public int[] unequipSlot(int x) {
        // Returns the per-stat change caused by the slot change, in getStats order.
        int[] before = getStats();
        short old = equipment[x];
        equipment[x] = -1;
        if (old > -1) {
            // The removed item is returned to the team list with addProp.
            GameMain.ownTeam.addProp((int) old, 1);
        }
        updateEquipmentSet();
        refresh();
        int[] after = getStats();
        for (int i = 0; i < before.length; i++) {
            after[i] -= before[i];
        }
        return after;
    }

    public int[] equipSlot(int slot, UnitInfo ability) {
        int[] before = getStats();
        short old = equipment[slot];
        // A rejected item leaves the slot and the team list as they were.
        if (ability != null && !checkCost(0, ability)) {
            return null;
        }
        if (old > -1) {
            GameMain.ownTeam.addProp((int) old, 1);
        }
        if (ability == null) {
            equipment[slot] = -1;
            updateEquipmentSet();
        } else {
            equipment[slot] = (short) ability.width;
            GameMain.ownTeam.removeProp((short) ability.width, 1);
            updateEquipmentSet();
        }
        refresh();
        int[] after = getStats();
        for (int i = 0; i < before.length; i++) {
            after[i] -= before[i];
        }
        return after;
    }

    public String[] compareStats(UnitInfo item) {
        int[] stats = getStats();
        UnitInfo old = getEquipped(item.equipA);
        if (old == null) {
            old = new UnitInfo();
        }
        stats[0] = item.strength - old.strength;
        stats[1] = item.agility - old.agility;
        stats[2] = item.maxHp - old.maxHp;
        stats[3] = item.maxMp - old.maxMp;
        stats[4] = item.intellect - old.intellect;
        // The last two stats are stored scaled by 100, so the difference is divided to show whole
        // units, for example 250 becomes 2.
        stats[5] = (item.armor - old.armor) / 100;
        stats[6] = (item.luck - old.luck) / 100;
        String[] compare = new String[stats.length];
        for (int i = 0; i < compare.length; i++) {
            compare[i] = new StringBuffer().append(stats[i] >= 0 ? "+" : "").append(stats[i]).toString();
        }
        return compare;
    }

    public UnitInfo[] listEquippable(int slot) {
        UnitInfo[] temp = GameMain.ownTeam.getItemsByType(new int[]{slot});
        Vector list = new Vector();
        UnitInfo old = getEquipped(slot);
        for (int i = 0; i < temp.length; i++) {
            // The item already in the slot is left out of the list, as are items that fail
            // checkCost.
            if (old == null || old.width != temp[i].width) {
                if (checkCost(0, temp[i])) {
                    list.addElement(temp[i]);
                }
            }
        }
        UnitInfo[] equippable = new UnitInfo[list.size()];
        for (int i = 0; i < equippable.length; i++) {
            equippable[i] = (UnitInfo) list.elementAt(i);
        }
        return equippable;
    }

    public void levelUpStats() {
        // 配表中的成长属性
        baseMagic += growAttack + GameHelper.randomRange(-1, 1);
        baseMaxRage += growDefense;
        baseSpeed += growSpeed;
        baseHp += growHp;
        baseMp += growMp;
        baseRage += growCrit;
        baseAtk += growDodge;
        baseDef += growLuck;
    }

    @Override
    public void backupStats() {
        super.backupStats();
        // 附加数据的成长属性
        super.maxHp += bonusAtk;
        super.maxMp += bonusDef;
        maxRage += bonusSpd;
        posX += bonusHp;
        posY += bonusMp;
        posZ += bonusCrit;
        prevPosY += bonusDodge;
        prevPosZ += bonusLuck;

        // For example a base of 5, growth 3 and level 20 gives 5 + 60/10 = 11.
        attackBonus = (short) (baseAim + attackBonusGrowth * speed / 10);

        // apply equipments
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] > -1) {
                applyStats(DataTables.selectRecord(0, (int) equipment[i]));
            }
        }
        UnitInfo skill;
        // apply skills
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] > -1) {
                skill = DataTables.selectRecord(2, (int) effects[i]);
                // Only kind 2 skills give passive stats.
                if (skill.kind == 2) {
                    applyStats(skill);
                }
            }
        }
    }

    public void addLevels(int pt) {
        // level up stats
        baseMagic += pt * growAttack;
        baseMaxRage += pt * growDefense;
        baseSpeed += pt * growSpeed;
        baseHp += pt * growHp;
        baseMp += pt * growMp;
        baseRage += pt * growCrit;
        baseAtk += pt * growDodge;
        baseDef += pt * growLuck;
    }

    public void readProgress(DataInputStream dis) {
        try {
            // equipment

            equipment = new short[dis.readByte()];
            for (int i = 0; i < equipment.length; i++) {
                equipment[i] = dis.readShort();
            }
            effects = new short[dis.readByte()];
            for (int i = 0; i < effects.length; i++) {
                effects[i] = dis.readShort();
            }
            speed = (short) dis.readByte();
            // Growth for every level above baseCost is applied at once, before refresh rebuilds
            // the derived stats.
            addLevels(speed - baseCost);
            turnCount = dis.readInt();
            bonusHp = (short) dis.readShort();
            bonusMp = (short) dis.readShort();
            bonusCrit = (short) dis.readShort();
            bonusLuck = (short) dis.readShort();
            bonusDodge = (short) dis.readShort();
            bonusAtk = (short) dis.readShort();
            bonusDef = (short) dis.readShort();
            bonusSpd = (short) dis.readShort();
            baseMagic = (short) dis.readShort();
            refresh();
            resetBattle();
            // save game checking
            super.hp = (short) dis.readShort();
            super.mp = (short) dis.readShort();
            rage = (short) dis.readShort();
            // A saved hp of zero restores the character as dead.
            if (super.hp == 0) {
                alive = false;
            }
            changed = dis.readBoolean();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    public void resetBattle() {
        super.resetBattle();
        pendingExp = 0;
    }

    @Override
    public void setAnimation(int animIndex) {
        // A dead character always plays animation 7, whatever index was asked for.
        if (!alive) {
            animIndex = 7;
        }
        switch (animIndex) {
            case 0:
                lastDamage.reset(animIndex, false, false, true, false, screenX, screenY);
                // Below a third of max hp the idle animation switches to 6, for example hp 32 of
                // 100.
                if (super.hp < super.maxHp / 3) { // 血量少于1/3 用第6的动画
                    lastDamage.reset(6, false, false, true, false, screenX, screenY);
                }
                break;
            case 3:
            case 13:
                lastDamage.reset(animIndex, false, false, false, false, lastDamage.posX, lastDamage.posY);
                break;
            default:
                lastDamage.reset(animIndex, false, false, false, false, lastDamage.posX, lastDamage.posY);
                break;
        }
    }
}
