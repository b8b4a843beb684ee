/*
 * Holds one combatant's loaded base stats, its derived working stats and its status counters, and
 * runs its turn. act skips frozen or dead units and swaps sides for confused ones, then calls
 * chooseAction. chooseAction loops over the subclass's menu choice until attack, castSkill,
 * useItem or one of the two defend paths reports the turn done; act then ticks burn, confusion and
 * freeze. Stats flow one way: load fills the base fields, backupStats stages them, and commitFrame
 * clamps the pools and publishes the staged values that combat reads, so refresh must follow load.
 * Each action paces itself through MenuScreen.advanceFrames, blocking while frames play.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply the menu choice, the item and skill pickers, the post-hit reaction and the
 * animation selection; paint draws a health bar only for Enemy instances.
 */
public abstract class BattleUnit {
    public String name;

    // --- Identity / appearance / animation ---
    public String code;
    /**
     * Read by load and copied by the copy constructor; nothing in this class reads it during
     * combat.
     */
    public short level;
    public String sheetName;
    /**
     * Battle-cry text that attack shows when it is non-empty; attack calls length() on it, so it
     * must be non-null, which load guarantees through readUTF.
     */
    public String highlighted;
    /**
     * Stays -1 until load or the copy constructor sets it.
     */
    public short sheetId = -1;
    /**
     * Overlay sprite for hit, status and action effects; playAction and showStatusEffect reset it,
     * and act and paint need it non-null.
     */
    public Sprite sprite;
    /**
     * The unit's body sprite. moveNear and resetPosition move it, waitForAnimation polls its
     * animDone, and the enemy health bar is drawn relative to it.
     */
    public Sprite lastDamage;
    /**
     * Drawn in a loop by paint while attackSound is true, and hidden otherwise.
     */
    public Sprite effectSprite;
    /**
     * load sizes it from a short count prefix; the copy constructor copies it through
     * GameHelper.copyShorts.
     */
    public short[] effects = new short[0];

    // --- Combat stats: hp/mp/rage ---
    public int hp;
    public int mp;
    public int rage;
    /**
     * Set by backupStats from baseMagic, baseMaxRage and baseSpeed; paint divides by maxHp to size
     * the enemy health bar.
     */
    public int maxHp;
    public int maxMp;
    public int maxRage;
    public int baseHp;
    public int baseMp;
    public int baseRage;

    // --- Combat stats: damage range / crit / dodge ---
    public int posX;
    public int posY;
    public int posZ;
    public int drawX;       // damage min
    public int drawY;       // damage max, also added on a critical hit
    public int drawZ;       // multiplied by the defense bonus when taking damage
    public int baseAtk;
    public int baseDef;
    public int baseMagic;
    public int aimRate;     // crit chance out of 10000
    /**
     * prevPosX is the dodge chance out of 10000 that attackUnit rolls against, published from
     * prevPosY. prevPosZ is published into aimRate.
     */
    public int prevPosX, prevPosY, prevPosZ;
    public int baseMaxRage;

    // --- Combat stats: hit / damage reduction ---
    public short speed;
    public short evasion;   // damage reduction %
    /**
     * Staged value that commitFrame copies into evasion.
     */
    public short attackBonus;
    public short freezeResist;  // freeze resistance
    /**
     * attackFreezeTurns is how long a freeze this unit inflicts lasts. prevDodgeRate is staged
     * into freezeResist.
     */
    public short attackFreezeTurns, prevDodgeRate;

    // --- Combat stats: base values ---
    public short baseDefBonus;
    public short baseEvasion;
    public short baseAim;
    public short baseMagicDef;
    public short baseLuck;
    public short baseCrit;
    public short baseArmor;
    /**
     * Staged by backupStats into maxRage.
     */
    public int baseSpeed;
    public short baseTimer;
    public short baseResist;
    public short baseMoveRate;
    public short baseGuard;
    public short baseFlee;
    /**
     * prevDrawX and prevOffsetX are the freeze and burn chances this unit inflicts through
     * applyStatusFrom. prevDrawY, prevDrawZ, prevOffsetY and prevOffsetZ are staging copies that
     * backupStats fills and commitFrame publishes.
     */
    public short prevDrawX, prevDrawY, prevDrawZ, prevOffsetX, prevOffsetY, prevOffsetZ;
    /**
     * Buff bonuses computed by applyBuff and added by updateDamageRange while buffTurns is
     * positive.
     */
    public int offsetX, offsetY, offsetZ;
    /**
     * Staging values that commitFrame publishes into burnResist, attackConfuseChance,
     * attackConfuseTurns and confuseResist.
     */
    public short prevAttack, prevMagic, prevFlee, backupGuard;
    /**
     * Resistances are subtracted from the inflicting percentage before the roll; the attack fields
     * are the chance and turn counts this unit inflicts on hit.
     */
    public short burnResist, attackConfuseChance, attackConfuseTurns, confuseResist, attackBurnTurns;
    /**
     * Read last among the stat shorts in load and copied into speed.
     */
    public short baseCost;

    // --- Status (debuffs) ---
    public short confusedTurns;
    /**
     * battleCryTiming picks when attack may show the cry: 0 before the swing, 1 after the hits.
     * battleCryChance is the percentage roll.
     */
    public short battleCryTiming;
    /**
     * While positive, act skips the action, paint freezes the body animation, and attackUnit skips
     * the victim's dodge roll.
     */
    public short frozenTurns;
    /**
     * Each act tick, while other units are still alive, deducts 10 percent of maxHp.
     */
    public short burnTurns;
    public short battleCryChance;

    // --- Combat state ---
    public String notice;          // message of the last failed cost check
    /**
     * updateDamageRange counts it down and applies the offsets while it is positive; resetBattle
     * and revives set it to -1, meaning no buff.
     */
    public short buffTurns;
    public boolean alive = true;
    /**
     * When true, paint loops effectSprite; every action path clears it before acting.
     */
    public boolean attackSound;
    /**
     * act sets it when the turn ends, beginTurn clears it, and a non-flying revive item clears it
     * for the whole side so everyone may act again.
     */
    public boolean acted;
    public boolean guarded;
    /**
     * attackUnit presets it to true and damage() clears it on a hit, so a miss or dodge leaves it
     * set and paint shows the dodge text instead of a number.
     */
    private boolean dodged;
    /**
     * Last hp change after trimming any overheal. For skills it holds damage still to be applied
     * once the animation ends.
     */
    private int pendingDamage;
    /**
     * Read as an unsigned short, 0..65535.
     */
    public int turnCount = 0;
    public boolean critical;
    /**
     * Frames of floating text left. paint draws the text at screenY - height - 20 + textTimer, so
     * it rises one pixel per frame as the timer counts down from 5.
     */
    public int textTimer;
    public short hitChance;      // hit chance of the current attack
    /**
     * Base hit chance in percent, staged from baseEvasion; attackUnit adds the speed difference to
     * it.
     */
    public short baseAnimFrame;
    public short screenX = 20, screenY = 20;      // on-screen position

    /**
     * Vertical offset for overlays, the health bar and floating text above the body.
     */
    public short height;
    /**
     * Body width; moveNear subtracts half of each unit's armor so the attacker stops beside its
     * target.
     */
    public short armor;
    public boolean mirrored;      // BattleSide.resetState flips the unit's sprite when set

    public BattleUnit() {}

    /**
     * Copies identity, appearance and base stats only. Pools, working stats, status counters,
     * sprite and effectSprite are not copied, so the copy needs refresh or resetBattle and its
     * sprites set before use. lastDamage is cloned only when the source has one.
     */
    public BattleUnit(BattleUnit other) {
        name = other.name;
        code = other.code;
        level = other.level;
        sheetName = other.sheetName;
        sheetId = other.sheetId;
        effects = GameHelper.copyShorts(other.effects);
        if (other.lastDamage != null) {
            lastDamage = other.lastDamage.clone();
        }
        speed = other.speed;
        turnCount = other.turnCount;
        highlighted = other.highlighted;
        battleCryTiming = other.battleCryTiming;
        battleCryChance = other.battleCryChance;
        armor = other.armor;
        height = other.height;
        screenX = other.screenX;
        screenY = other.screenY;
        baseHp = other.baseHp;
        baseMp = other.baseMp;
        baseRage = other.baseRage;
        baseAtk = other.baseAtk;
        baseDef = other.baseDef;
        baseMagic = other.baseMagic;
        baseMaxRage = other.baseMaxRage;
        baseSpeed = other.baseSpeed;
        baseEvasion = other.baseEvasion;
        baseAim = other.baseAim;
        baseDefBonus = other.baseDefBonus;
        baseMagicDef = other.baseMagicDef;
        baseLuck = other.baseLuck;
        baseCrit = other.baseCrit;
        baseArmor = other.baseArmor;
        baseFlee = other.baseFlee;
        baseTimer = other.baseTimer;
        baseResist = other.baseResist;
        baseMoveRate = other.baseMoveRate;
        baseGuard = other.baseGuard;
    }

    /**
     * Steps one frame at a time until the attacker's body animation is done and no target has an
     * active, unfinished overlay, giving up after 31 passes. Any target whose body animation
     * finished is put back to animation 0. It then waits targets[0].textTimer more frames so
     * floating text can finish; targets must be non-empty.
     */
    private void waitForAnimation(BattleUnit[] targets) {
        boolean allDone = false;
        int frames = 0;
        while (!allDone) {
            if (frames++ > 30) {
                System.out.println("recycle at showAction");
                break;
            }
            MenuScreen.advanceFrames(1);
            if (lastDamage.animDone) {
                setAnimation(0);
                allDone = true;
            }
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].lastDamage.animDone) {
                    targets[i].setAnimation(0);
                }
                if (targets[i].sprite.active && !targets[i].sprite.animDone) {
                    allDone = false;
                }
            }
        }
        MenuScreen.advanceFrames(targets[0].textTimer);
    }

    /**
     * Consumes one buff turn and adds the bonuses. drawX takes offsetY and drawY takes offsetX
     * because applyBuff derives offsetY from posX and offsetX from posY. Example: posX 20 with a
     * 50 percent buff gives offsetY 10, so drawX is 30 for that turn.
     */
    private void updateDamageRange() {
        if (buffTurns > 0) {
            buffTurns--;
            drawX = posX + offsetY;
            drawY = posY + offsetX;
            drawZ = posZ + offsetZ;
        } else {
            drawX = posX;
            drawY = posY;
            drawZ = posZ;
        }
    }

    /**
     * Runs only after Battle reports result 2, and only when flags 8 and 64 are clear. If
     * confirmSend with code 2 is accepted, it counts a win, resets the team cursor and sets the
     * result back to 0.
     */
    private void finishTurn() {
        if ((Battle.flags & 8) == 0 && (Battle.flags & 64) == 0) {
            if (MenuScreen.confirmSend(GameMain.screenGraphics, 2)) {
                GameMain.battlesWon++;
                GameMain.ownTeam.cursor = 0;
                Battle.result = 0;
            }
        }
    }

    /**
     * Places the body and overlay at a fixed stage point, x 60 for units left of the 120 midline
     * and x 180 otherwise, both at y 192.
     */
    private void resetPosition() {
        if (screenX < 120) {
            lastDamage.posX = 60;
            lastDamage.posY = 192;
            sprite.posX = lastDamage.posX;
            sprite.posY = lastDamage.posY;
        } else {
            lastDamage.posX = 180;
            lastDamage.posY = 192;
            sprite.posX = lastDamage.posX;
            sprite.posY = lastDamage.posY;
        }
    }

    /**
     * Returns 1 when the turn is done and 2 when the battle has ended. A result of 0 or 2 from
     * chooseAction returns at once, without ticking any status counter. Dead or frozen units skip
     * straight to the ticks.
     */
    public int act(BattleSide mySide, BattleSide otherSide, boolean showPreview) {
        BattleSide actingSide = mySide;
        BattleSide targetSide = otherSide;
        if (alive && frozenTurns <= 0) {
            // Confusion swaps the sides and forces the random pick, so the unit strikes its own
            // team.
            if (confusedTurns > 0) {
                showPreview = true;
                BattleSide tmp = actingSide;
                actingSide = targetSide;
                targetSide = tmp;
            }
            // Hides any status overlay before the action animations play.
            sprite.setActive(false);
            int result = chooseAction(actingSide, targetSide, showPreview);
            if (result != 1) {
                return result;
            }
            attackSound = false;
        }
        // battleEnded is set on a side by an escape item (applyEffect kind 2 with hidden); after a
        // confusion swap this checks the other side.
        if (actingSide.battleEnded) {
            acted = true;
            return 1;
        }
        if (confusedTurns > 0) {
            confusedTurns--;
        }
        // The count is decremented before the check, so damage lands only while turns remain: a
        // count of 1 drops to 0 without hurting. Example: maxHp 85 loses 85 * 10 / 100 = 8 per
        // tick.
        if (burnTurns > 0 && targetSide.countAlive() > 0) {
            burnTurns--;
            if (burnTurns > 0) {
                sprite.reset(2, true, false, true, false, screenX, screenY - height);
                damage(-maxHp * 10 / 100);
                MenuScreen.advanceFrames(8);
                sprite.setActive(false);
                // A null attacker marks the after-hit check as coming from burn rather than from a
                // strike.
                applyAfterHit(actingSide, targetSide, null);
                MenuScreen.advanceFrames(5);
            }
            // The burn tick can kill the last unit, so the battle result is rechecked; finishTurn
            // may set it back to 0, in which case act carries on.
            Battle.instance.finishTurn();
            if (Battle.result == 2) {
                finishTurn();
            }
            if (Battle.result == 2) {
                return 2;
            }
        }
        if (frozenTurns > 0) {
            frozenTurns--;
        }
        acted = true;
        return 1;
    }

    /**
     * Returns the menu code that chooseAction switches on: -1 cancel, 0 pass, 1 attack, 2 skill, 3
     * item, 4 defend, 5 shop.
     */
    public abstract int chooseAction(boolean showPreview);
    /**
     * chooseItem and chooseSkill return null to back out, which sends the menu round again.
     */
    public abstract UnitInfo chooseItem(BattleSide side, boolean showPreview);
    public abstract UnitInfo chooseSkill(boolean showPreview);

    /**
     * Clamps the pools, resets the damage range to its unbuffed values, and publishes every staged
     * value into the field combat reads. It relies on backupStats having run first, as refresh
     * arranges. Example: hp 120 with maxHp 100 becomes 100.
     */
    public void commitFrame() {
        hp = GameHelper.clamp(hp, 0, maxHp);
        mp = GameHelper.clamp(mp, 0, maxMp);
        rage = GameHelper.clamp(rage, 0, maxRage);
        drawX = posX;
        drawY = posY;
        drawZ = posZ;
        prevPosX = prevPosY;
        aimRate = prevPosZ;
        hitChance = baseAnimFrame;
        evasion = attackBonus;
        prevDrawX = prevDrawY;
        attackFreezeTurns = prevDrawZ;
        freezeResist = prevDodgeRate;
        prevOffsetX = prevOffsetY;
        attackBurnTurns = prevOffsetZ;
        burnResist = prevAttack;
        attackConfuseChance = prevMagic;
        attackConfuseTurns = prevFlee;
        confuseResist = backupGuard;
    }

    /**
     * The read order is the binary record layout. The unassigned reads skip fields so later reads
     * stay aligned. On IOException it returns, keeping whatever fields were read before the
     * failure.
     */
    public void load(DataInputStream in) {
        try {
            name = in.readUTF();
            code = in.readUTF();
            level = in.readShort();
            // A skipped short in the record.
            in.readShort();
            baseHp = in.readInt();
            baseMp = in.readInt();
            baseRage = in.readInt();
            baseAtk = in.readInt();
            baseDef = in.readInt();
            baseMagic = in.readInt();
            in.readShort();
            baseEvasion = in.readShort();
            baseAim = in.readShort();
            baseDefBonus = in.readShort();
            in.readShort();
            in.readShort();
            baseCrit = in.readShort();
            baseMagicDef = in.readShort();
            baseLuck = in.readShort();
            baseTimer = in.readShort();
            baseArmor = in.readShort();
            baseFlee = in.readShort();
            baseGuard = in.readShort();
            baseResist = in.readShort();
            baseMoveRate = in.readShort();
            baseCost = in.readShort();
            // Speed starts equal to baseCost.
            speed = baseCost;
            turnCount = in.readUnsignedShort();
            sheetName = in.readUTF();
            sheetId = in.readShort();
            highlighted = in.readUTF();
            battleCryTiming = in.readShort();
            battleCryChance = in.readShort();
            armor = in.readShort();
            height = in.readShort();
            // The effects list is prefixed by its length as a short.
            effects = new short[in.readShort()];
            for (int i = 0; i < effects.length; i++) {
                effects[i] = in.readShort();
            }
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Draws in this order: body, enemy health bar, effect overlay, status overlay, floating text.
     * Each call advances the overlay animations one frame, and it advances the body too unless the
     * unit is frozen.
     */
    public void paint(Graphics g) {
        if (lastDamage.active && lastDamage.dirty) {
            lastDamage.drawAt(g, 0, 0);
            if (this instanceof Enemy) {
                g.setColor(0x333333);
                // The bar is 20 pixels wide. The fill is hp * 20 / maxHp, so hp 45 of 100 fills 9
                // pixels, inside an outline one pixel larger on each side.
                g.drawRect(lastDamage.posX - 20 / 2 - 1, lastDamage.posY - height - 5, 20 + 1, 3);
                g.setColor(0xff0000);
                g.fillRect(lastDamage.posX - 20 / 2, lastDamage.posY - height - 4, hp * 20 / maxHp, 2);
            }
        }
        if (attackSound) {
            effectSprite.active = true;
            effectSprite.dirty = true;
            effectSprite.looping = true;
            effectSprite.drawAt(g, 0, 0);
            effectSprite.advanceFrame();
        } else {
            effectSprite.active = false;
            effectSprite.dirty = false;
        }
        if (sprite.active) {
            sprite.drawAt(g, 0, 0);
            sprite.advanceFrame();
        }
        if (textTimer > 0) {
            if (dodged) {
                // Style 4 marks a critical hit and 3 a normal one. A dodge shows fixed text;
                // otherwise the signed pendingDamage is shown, with '+' for healing.
                MenuScreen.drawDigitString(g, critical ? 4 : 3, 0, MenuScreen.encodeDigits("\u95ea\u548c\u907f"), screenX, screenY - height - 20 + textTimer, 2);
            } else if (pendingDamage != 0) {
                MenuScreen.drawDigitString(g, critical ? 4 : 3, 0, MenuScreen.encodeDigits((pendingDamage > 0 ? '+' : '-') + String.valueOf(Math.abs(pendingDamage))), screenX, screenY - height - 20 + textTimer, 2);
            }
            textTimer--;
        }
        if (frozenTurns <= 0) {
            lastDamage.advanceFrame();
        }
    }

    /**
     * Called after each strike and after a burn tick; the burn tick passes null as the attacker.
     */
    public abstract void applyAfterHit(BattleSide mySide, BattleSide otherSide, BattleUnit attacker);

    /**
     * Rolls freeze, then burn, then confusion. A later roll happens only if the earlier ones
     * failed, so at most one status lands, and it clears the other two. Each chance is the skill's
     * percentage minus the matching resistance; for example skill3 40 against freezeResist 15
     * freezes on a roll below 25, for skill4 turns.
     */
    public void applyStatus(UnitInfo skill) {
        if (GameHelper.randomBelow(99) < skill.skill3 - freezeResist) {
            frozenTurns = (short) skill.skill4;
            burnTurns = 0;
            confusedTurns = 0;
            MenuScreen.setMessage(name + "\u51b0\u51bb" + frozenTurns + "\u56de\u5408");
        } else if (GameHelper.randomBelow(99) < skill.skill6 - burnResist) {
            burnTurns = (short) skill.skill7;
            confusedTurns = 0;
            frozenTurns = 0;
            MenuScreen.setMessage(name + "\u707c\u70e7" + burnTurns + "\u56de\u5408");
        } else if (GameHelper.randomBelow(99) < skill.skill9 - confuseResist) {
            confusedTurns = (short) skill.skill10;
            burnTurns = 0;
            frozenTurns = 0;
            MenuScreen.setMessage(name + "\u6df7\u4e71" + confusedTurns + "\u56de\u5408");
        }
    }

    /**
     * Turns on the skill's blackout. showCasterOnly clears the dirty flag of every own-side body
     * except the caster's, and paint skips bodies that are not dirty; showTargetOnly does the same
     * on the other side, keeping primaryTarget. moveToStage moves both units to their stage
     * points. castSkill calls this either before the hits (buff5 2) or after the travel frames
     * (buff5 1).
     */
    public void applySkillEffects(UnitInfo skill, BattleSide mySide, BattleSide otherSide, BattleUnit primaryTarget) {
        MenuScreen.setBlackout(skill.blackOut);
        if (skill.showCasterOnly) {
            for (int i = 0; i < mySide.members.length; i++) {
                mySide.members[i].lastDamage.setDirty(false);
            }
            lastDamage.setDirty(true);
        }
        if (skill.showTargetOnly) {
            for (int i = 0; i < otherSide.members.length; i++) {
                otherSide.members[i].lastDamage.setDirty(false);
            }
            if (skill.moveToStage) {
                primaryTarget.resetPosition();
            }
            primaryTarget.lastDamage.setDirty(true);
        }
        if (skill.moveToStage) {
            resetPosition();
        }
    }

    /**
     * Uses the same three-roll order as applyStatus, but the chances and durations come from the
     * attacker's published attack fields.
     */
    public void applyStatusFrom(BattleUnit attacker) {
        if (GameHelper.randomBelow(99) < attacker.prevDrawX - freezeResist) {
            frozenTurns = attacker.attackFreezeTurns;
            burnTurns = 0;
            confusedTurns = 0;
            MenuScreen.setMessage(name + "\u51b0\u51bb" + frozenTurns + "\u56de\u5408");
        } else if (GameHelper.randomBelow(99) < attacker.prevOffsetX - burnResist) {
            burnTurns = attacker.attackBurnTurns;
            confusedTurns = 0;
            frozenTurns = 0;
            MenuScreen.setMessage(name + "\u707c\u70e7" + burnTurns + "\u56de\u5408");
        } else if (GameHelper.randomBelow(99) < attacker.attackConfuseChance - confuseResist) {
            confusedTurns = attacker.attackConfuseTurns;
            burnTurns = 0;
            frozenTurns = 0;
            MenuScreen.setMessage(name + "\u6df7\u4e71" + confusedTurns + "\u56de\u5408");
        }
    }

    /**
     * Two rolls decide the outcome: a percent hit roll against hitChance, then a dodge roll
     * against the victim's prevPosX. Example: baseAnimFrame 90 with speeds 30 against 15 gives 95.
     * On a hit both units gain 10 rage and the victim may catch a status.
     */
    public void attackUnit(BattleUnit victim, int damage, boolean crit) {
        // Preset so that a miss or a dodge shows the dodge text; damage() clears it on a hit.
        victim.dodged = true;
        victim.textTimer = 5;
        hitChance = (short) (baseAnimFrame + (speed - victim.speed) / 3);
        // With flag 64 set, an enemy's hitChance of 999 always passes the hit roll.
        if ((Battle.flags & 64) != 0 && this instanceof Enemy) {
            hitChance = 999;
        }
        // First roll is the hit chance: hitChance out of 100. The second roll, against
        // victim.prevPosX out of 10000, is the dodge.
        if (GameHelper.randomBelow(99) < hitChance) {
            // A forced 999 and a frozen victim both skip the dodge roll.
            if (hitChance >= 999 || GameHelper.randomBelow(9999) >= victim.prevPosX || victim.frozenTurns > 0) {
                // Percentage reduction, then a flat defense term. Example: 100 damage, evasion 20,
                // baseDefBonus 2, drawZ 5 gives 80 - 10 = 70. A negative result becomes 1.
                int dmg = damage * (100 - victim.evasion) / 100 - victim.baseDefBonus * victim.drawZ;
                if (dmg < 0) {
                    dmg = 1;
                }
                victim.critical = crit;
                victim.damage(-dmg);
                addFury(10);
                victim.addFury(10);
                victim.applyStatusFrom(this);
                victim.setAnimation(1);
                victim.playAction(6);
            } else {
                victim.setAnimation(2);
                MenuScreen.setMessage(victim.name + "\u8eb2\u8fc7\u653b\u51fb");
            }
        } else {
            victim.setAnimation(2);
            System.out.println(name + "\u672a\u547d\u4e2d");
        }
    }

    /**
     * Uses the same reduction as attackUnit, but there is no hit or dodge roll and zero is also
     * raised to 1. The damage is only stored in pendingDamage; castSkill applies it once the
     * animation ends, after the status rolls here.
     */
    public void attackWithSkill(BattleUnit victim, int damage, boolean crit, UnitInfo skill) {
        victim.playAction(skill.level);
        int dmg = damage * (100 - victim.evasion) / 100 - victim.baseDefBonus * victim.drawZ;
        if (dmg <= 0) {
            dmg = 1;
        }
        victim.critical = crit;
        victim.pendingDamage = -dmg;
        victim.applyStatus(skill);
    }

    /**
     * Unless flag 64 is set, a confirmation with code 13 finishes off the enemy side and ends the
     * turn. Declining, or having flag 64 set, returns false, so chooseAction asks again.
     */
    public boolean defend() {
        boolean ended;
        if ((Battle.flags & 64) == 0) {
            if (MenuScreen.confirmSend(GameMain.screenGraphics, 13)) {
                Battle.instance.enemySide.finishOffMembers();
                ended = true;
            } else {
                ended = false;
            }
        } else {
            MenuScreen.showMessage(GameMain.screenGraphics, "\u706d\u5929\u4e4b\u77f3\u4f7f\u7528\u65e0\u6548", -1, 3);
            ended = false;
        }
        return ended;
    }

    /**
     * Only cost type 2 is checked. Each pool must stay non-negative after its flat change plus a
     * percentage of its current value, the same deductions castSkill makes. Example: hp 50, posX
     * -20, equipD -50 gives 50 - 20 - 25 = 5, which passes. The first failing pool sets notice.
     */
    public boolean checkCost(int cost, UnitInfo skill) {
        if (cost == 2) {
            if (hp + skill.posX + skill.equipD * hp / 100 < 0) {
                notice = "\u751f\u547d\u4e0d\u8db3";
                return false;
            }
            if (mp + skill.posY + skill.equipE * mp / 100 < 0) {
                notice = "\u7cbe\u6c14\u4e0d\u8db3";
                return false;
            }
            if (rage + skill.targetX + skill.equipF * rage / 100 < 0) {
                notice = "\u6012\u6c14\u4e0d\u8db3";
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the shop list for this unit; the cast needs the unit to be a Character. It always
     * returns false, so the menu comes back after shopping.
     */
    public boolean defend(BattleSide mySide) {
        MenuScreen.chooseFromList((Character) this, DataTables.loadRecords(1, GameMain.shopTables[0][1]));
        return false;
    }

    /**
     * A null target list returns false and the menu asks again; an empty list returns true, so the
     * turn is spent without a strike. One damage roll is shared by every target, and each target
     * gets its own hit and dodge rolls.
     */
    public boolean attack(BattleSide mySide, BattleSide otherSide, boolean showPreview) {
        BattleUnit[] targets;
        boolean ended;
        int i;
        boolean wasFlipped;
        MenuScreen.setMessage("\u9009\u62e9\u88ab\u6253\u7684\u5bf9\u8c61");
        if (showPreview) {
            targets = otherSide.pickRandomTargets(2, this, 1);
            MenuScreen.advanceFrames(8);
        } else {
            targets = otherSide.findTargets(2, this, 1);
        }
        if (targets == null) {
            ended = false;
        } else if (targets.length <= 0) {
            ended = true;
        } else {
            MenuScreen.setMessage(name + "\u5f00\u59cb\u653b\u51fb");
            if (highlighted.length() > 0 && battleCryTiming == 0 && GameHelper.randomBelow(99) < battleCryChance) {
                MenuScreen.setMessage(highlighted);
                MenuScreen.advanceFrames(3);
            }
            wasFlipped = lastDamage.flipX;
            // A confused attacker closer to the 120 midline than its target flips to face it. The
            // flip is undone at the end.
            if (confusedTurns > 0 && Math.abs(screenX - 120) < Math.abs(targets[0].screenX - 120)) {
                lastDamage.flipX = !lastDamage.flipX;
            }
            setAnimation(12);
            moveNear(targets[0]);
            // Crit chance is aimRate out of 10000. A crit adds drawY again: with range 10..20 and
            // a roll of 15, a crit deals 35.
            boolean crit = GameHelper.randomBelow(9999) < aimRate;
            int dmg = GameHelper.randomRange(drawX, drawY) + (crit ? drawY : 0);
            setAnimation(crit ? 13 : 3);
            targets[0].playAction(crit ? 5 : 7);
            MenuScreen.advanceFrames(2);
            for (i = 0; i < targets.length; i++) {
                targets[i].attackSound = false;
                attackUnit(targets[i], dmg, crit);
            }
            // The flash shows only if the first target actually took the crit.
            if (crit && !targets[0].dodged) {
                MenuScreen.setFlash(3, 0xff0000);
            }
            waitForAnimation(targets);
            MenuScreen.setMessage(null);
            if (highlighted.length() > 0 && battleCryTiming == 1 && GameHelper.randomBelow(99) < battleCryChance) {
                MenuScreen.setMessage(highlighted);
                MenuScreen.advanceFrames(3);
            }
            for (i = 0; i < targets.length; i++) {
                // Passes the sides from the victim's point of view, with otherSide as its own
                // team.
                targets[i].applyAfterHit(otherSide, mySide, this);
            }
            lastDamage.flipX = wasFlipped;
            MenuScreen.advanceFrames(5);
            ended = true;
        }
        return ended;
    }

    /**
     * Kind 0 restores a percentage of each max pool plus a flat amount; for example maxHp 200 with
     * flags 25 and speed 10 heals 60. A ranged item also revives the unit and clears its statuses;
     * if it is also not flying, every member of mySide may act again. Kind 2 clears the statuses
     * its flags select, and hidden sets battleEnded on mySide. Any other kind does nothing and
     * returns false.
     */
    public boolean applyEffect(BattleSide mySide, UnitInfo item) {
        boolean ended = false;
        switch (item.kind) {
            case 0:
                damage(maxHp * item.flags / 100 + item.speed);
                addMana(maxMp * item.tier / 100 + item.defense);
                addFury(maxRage * item.group / 100 + item.range);
                if (item.ranged) {
                    alive = true;
                    buffTurns = -1;
                    confusedTurns = 0;
                    frozenTurns = 0;
                    burnTurns = 0;
                    if (!item.flying && mySide.members != null) {
                        for (int i = 0; i < mySide.members.length; i++) {
                            mySide.members[i].acted = false;
                        }
                    }
                }
                ended = true;
                break;
            case 2:
                if (item.canMove) {
                    frozenTurns = 0;
                }
                if (item.canAttack) {
                    burnTurns = 0;
                }
                if (item.alive) {
                    confusedTurns = 0;
                }
                if (item.hidden) {
                    mySide.battleEnded = true;
                }
                ended = true;
                break;
        }
        return ended;
    }

    /**
     * item.cost picks the side and count. Values 0 to 2 target mySide and 3 to 5 target otherSide;
     * 0 and 3 take one unit, 1 and 4 take up to item.slot, and 2 and 5 take the whole side with a
     * forced random pick. Items that are not ranged pass filter bit 2, the value canAct treats as
     * needing a living unit.
     */
    public BattleUnit[] findTargets(BattleSide mySide, BattleSide otherSide, boolean showAll, UnitInfo item) {
        BattleSide primary = mySide;
        BattleSide secondary = otherSide;
        BattleSide side = null;
        int limit = 1;
        switch (item.cost) {
            case 0:
                side = primary;
                limit = 1;
                break;
            case 1:
                side = primary;
                limit = item.slot;
                break;
            case 2:
                side = primary;
                limit = mySide.members.length;
                showAll = true;
                break;
            case 3:
                side = secondary;
                limit = 1;
                break;
            case 4:
                side = secondary;
                limit = item.slot;
                break;
            case 5:
                side = secondary;
                limit = otherSide.members.length;
                showAll = true;
                break;
        }
        int filter = 0;
        if (!item.ranged) {
            filter |= 2;
        }
        return showAll ? side.pickRandomTargets(filter, null, limit) : side.findTargets(filter, null, limit);
    }

    /**
     * Every choice, even a failed one, is followed by Battle's end-of-turn check, and result 2
     * returns 2 at once. -1 returns 0 without acting. The loop ends with 1 once a handler reports
     * the turn complete, or on a pass.
     */
    public int chooseAction(BattleSide mySide, BattleSide otherSide, boolean showPreview) {
        int action;
        boolean loop;
        loop = false;
        while (!loop) {
            action = chooseAction(showPreview);
            attackSound = false;
            switch (action) {
                case -1:
                    MenuScreen.setMessage("取消出手");
                    return 0;
                case 0:
                    MenuScreen.setMessage("未出手");
                    loop = true;
                    break;
                case 1:
                    MenuScreen.setMessage("普通攻击");
                    loop = attack(mySide, otherSide, showPreview);
                    break;
                case 2:
                    MenuScreen.setMessage("释放技能");
                    loop = castSkill(mySide, otherSide, showPreview);
                    break;
                case 3:
                    MenuScreen.setMessage("使用物品");
                    loop = useItem(mySide, otherSide, showPreview);
                    break;
                case 4:
                    MenuScreen.setMessage("防御攻击");
                    loop = defend();
                    break;
                case 5:
                    MenuScreen.setMessage("商店购物");
                    loop = defend(mySide);
                    break;
            }
            Battle.instance.finishTurn();
            if (Battle.result == 2) {
                finishTurn();
                return 2;
            }
        }

        return 1;
    }

    /**
     * Copies each base value into the working or staging field that commitFrame and combat read;
     * for example maxHp comes from baseMagic and the damage range from baseHp and baseMp.
     */
    public void backupStats() {
        maxHp = baseMagic;
        maxMp = baseMaxRage;
        maxRage = baseSpeed;
        posX = baseHp;
        posY = baseMp;
        posZ = baseRage;
        prevPosY = baseAtk;
        prevPosZ = baseDef;
        baseAnimFrame = baseEvasion;
        attackBonus = baseAim;
        prevDrawY = baseMagicDef;
        prevDrawZ = baseLuck;
        prevDodgeRate = baseCrit;
        prevOffsetY = baseArmor;
        prevOffsetZ = baseFlee;
        prevAttack = baseTimer;
        prevMagic = baseResist;
        prevFlee = baseMoveRate;
        backupGuard = baseGuard;
    }

    /**
     * Heals a percentage of maxHp plus baseHp, and restores mana the same way. A ranged skill also
     * revives the unit and clears its statuses. A positive debuff4 starts a buff;
     * updateDamageRange runs at once and uses one turn, so debuff4 3 leaves buffTurns at 2.
     * Example: posX 40 with debuff5 25 gives drawX 50.
     */
    public void applyBuff(UnitInfo skill) {
        damage(maxHp * skill.debuff1 / 100 + skill.baseHp);
        addMana(maxMp * skill.debuff2 / 100 + skill.baseAttack);
        if (skill.ranged) {
            alive = true;
            buffTurns = -1;
            confusedTurns = 0;
            frozenTurns = 0;
            burnTurns = 0;
        }
        if (skill.debuff4 > 0) {
            buffTurns = (short) skill.debuff4;
            offsetZ = posZ * skill.debuff6 / 100;
            offsetX = posY * skill.debuff5 / 100;
            offsetY = posX * skill.debuff5 / 100;
            updateDamageRange();
        }
    }

    /**
     * The horizontal gap has both half-widths and 10 pixels removed, keeping its sign. For
     * GameMain.mates[1] the gap is first widened by 30. The body then moves in three frames at 0,
     * half and all of the gap; a gap of 100 gives 0, 50 and 100.
     */
    public void moveNear(BattleUnit victim) {
        if (victim != null) {
            int dx = victim.screenX - screenX;
            if (this == GameMain.mates[1]) {
                dx += 30;
            }
            int dy = victim.screenY - screenY;
            dx = (Math.abs(dx) - victim.armor / 2 - armor / 2 - 10) * (dx > 0 ? 1 : -1);
            int halfX = dx >> 1;
            int halfY = dy >> 1;
            for (int i = 0; i < 3; i++) {
                lastDamage.posX = screenX + GameHelper.clamp(halfX * i, 0, dx);
                lastDamage.posY = screenY + GameHelper.clamp(halfY * i, 0, dy) + 1;
                MenuScreen.advanceFrames(1);
            }
        }
    }

    // bit 2: must be alive, 4: not confused, 8: not burning, 0x10: not frozen
    public boolean canAct(int requirements) {
        // An unset bit ignores that condition, so requirements 0 always returns true.
        if (!alive && (requirements & 2) != 0) {
            return false;
        }
        if (confusedTurns > 0 && (requirements & 4) != 0) {
            return false;
        }
        if (burnTurns > 0 && (requirements & 8) != 0) {
            return false;
        }
        if (frozenTurns > 0 && (requirements & 0x10) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the pick or the targets come back empty, so the menu asks again. Costs
     * are taken before the animation: a percentage of the current pool plus a flat amount, where
     * negative values spend. Kind 0 damage is the attack roll scaled by (100 + targetY) percent,
     * so 50 with targetY 20 becomes 60. Kind 1 applies applyBuff to each target.
     */
    public boolean castSkill(BattleSide mySide, BattleSide otherSide, boolean showPreview) {
        MenuScreen.setMessage("选择技能");
        UnitInfo skill = chooseSkill(showPreview);
        boolean ended;
        if (skill == null) {
            ended = false;
        } else {
            BattleUnit[] targets = findTargets(mySide, otherSide, showPreview, skill);
            if (targets == null) {
                ended = false;
            } else if (targets.length <= 0) {
                ended = false;
            } else {
                if (skill.equipD != 0 || skill.posX != 0) {
                    // The hp change is skipped when both terms are zero; mana and rage always go
                    // through their clamping adders.
                    damage(skill.equipD * hp / 100 + skill.posX);
                }
                addMana(skill.equipE * mp / 100 + skill.posY);
                addFury(skill.equipF * rage / 100 + skill.targetX);
                MenuScreen.setMessage("使用技能" + skill.name);
                for (int i = 0; i < targets.length; i++) {
                    targets[i].attackSound = false;
                }
                setAnimation(13);
                playAction(skill.rank);
                MenuScreen.advanceFrames(lastDamage.totalDuration() / 2);
                if (skill.buff5 == 2) {
                    applySkillEffects(skill, mySide, otherSide, targets[0]);
                }
                if (skill.kind == 0) {
                    boolean crit = GameHelper.randomBelow(9999) < aimRate;
                    int dmg = GameHelper.randomRange(drawX, drawY) + (crit ? drawY : 0);
                    dmg = dmg * (100 + skill.targetY) / 100;
                    for (int i = 0; i < targets.length; i++) {
                        attackWithSkill(targets[i], dmg, crit, skill);
                    }
                } else if (skill.kind == 1) {
                    MenuScreen.advanceFrames(sprite.totalDuration() / 2);
                    for (int i = 0; i < targets.length; i++) {
                        targets[i].applyBuff(skill);
                        targets[i].playAction(skill.level);
                    }
                }
                // Captured after the targets' overlays were reset, so the flash and the wait cover
                // what remains of their animation after the pathLen travel frames.
                int left = targets[0].sprite.totalDuration();
                MenuScreen.advanceFrames(skill.pathLen);
                if (skill.buff5 == 1) {
                    applySkillEffects(skill, mySide, otherSide, targets[0]);
                }
                if (skill.buff6 == 1) {
                    MenuScreen.resetState(true, false);
                } else if (skill.buff6 == 2) {
                    MenuScreen.resetState(false, true);
                } else if (skill.buff6 == 3) {
                    MenuScreen.resetState(true, true);
                }
                if (skill.buff7 == 1) {
                    MenuScreen.setFlash(left - skill.pathLen, 0xff0000);
                } else if (skill.buff7 == 2) {
                    MenuScreen.setFlash(left - skill.pathLen, 0xffffff);
                }
                MenuScreen.advanceFrames(left - skill.pathLen);
                if (skill.kind == 0) {
                    for (int i = 0; i < targets.length; i++) {
                        // The damage stored by attackWithSkill is applied only now, after the
                        // effect animation and flash.
                        targets[i].damage(targets[i].pendingDamage);
                        targets[i].applyAfterHit(otherSide, mySide, this);
                    }
                }
                MenuScreen.setBlackout(false);
                MenuScreen.advanceFrames(2);
                Battle.instance.syncPositions();
                ended = true;
            }
        }
        return ended;
    }

    /**
     * Refills hp and mp and clears every status; rage is left as it was. commitFrame then
     * re-clamps the pools and drops any buff bonus from the damage range.
     */
    public void resetBattle() {
        alive = true;
        hp = maxHp;
        mp = maxMp;
        buffTurns = -1;
        confusedTurns = 0;
        frozenTurns = 0;
        burnTurns = 0;
        commitFrame();
    }

    public abstract void setAnimation(int i);

    /**
     * Follows one of three paths. Escape items are refused when flag 4 is set. Items with a fixed
     * name prefix wipe the enemy side unless flag 64 is set. Every other item goes through
     * findTargets. An item is used up only on success. A targeted item ends the turn only if it is
     * flying; otherwise the unit chooses again.
     */
    public boolean useItem(BattleSide mySide, BattleSide otherSide, boolean showPreview) {
        MenuScreen.setMessage("选择物品");
        UnitInfo item = chooseItem(mySide, showPreview);
        boolean ended;
        if (item == null) {
            ended = false;
        } else {
            MenuScreen.setMessage("使用物品" + item.name);
            if (item.hidden) {
                if ((Battle.flags & 4) != 0) {
                    MenuScreen.showMessage(GameMain.screenGraphics, "不允许逃跑", -1, 3);
                    ended = false;
                } else {
                    applyEffect(mySide, item);
                    GameMain.ownTeam.reduceItem(item.width, 1);
                    setAnimation(5);
                    playAction(9);
                    MenuScreen.advanceFrames(sprite.totalDuration());
                    setAnimation(0);
                    MenuScreen.advanceFrames(2);
                    ended = true;
                }
            } else if (item.name.startsWith("印度")) {
                if ((Battle.flags & 64) != 0) {
                    MenuScreen.showMessage(GameMain.screenGraphics, "本次战斗不可使用", 10, 0);
                    ended = false;
                } else {
                    MenuScreen.showMessage(GameMain.screenGraphics, "使用" + item.name, 10, 0);
                    Battle.instance.enemySide.finishOffMembers();
                    GameMain.ownTeam.reduceItem(item.width, 1);
                    setAnimation(5);
                    playAction(9);
                    MenuScreen.advanceFrames(sprite.totalDuration());
                    setAnimation(0);
                    MenuScreen.advanceFrames(5);
                    ended = true;
                }
            } else {
                BattleUnit[] targets = findTargets(mySide, otherSide, showPreview, item);
                if (targets == null) {
                    ended = false;
                } else if (targets.length == 0) {
                    ended = false;
                } else {
                    GameMain.ownTeam.reduceItem(item.width, 1);
                    setAnimation(5);
                    for (int i = 0; i < targets.length; i++) {
                        targets[i].applyEffect(mySide, item);
                        if (item.flags > 0 || item.speed > 0) {
                            targets[i].textTimer = 5;
                        }
                        targets[i].playAction(9);
                    }
                    waitForAnimation(targets);
                    // A non-flying item returns false, so chooseAction asks this unit for another
                    // action.
                    ended = item.flying;
                }
            }
        }
        return ended;
    }

    /**
     * backupStats must come first so commitFrame publishes fresh values.
     */
    public void refresh() {
        backupStats();
        commitFrame();
    }

    /**
     * A negative delta damages and a positive one heals. With flag 64 set, enemies keep their hp
     * but still show the number. Overheal is trimmed from the shown amount: hp 95 of 100 healed by
     * 10 ends at 100 and shows 5. Reaching 0 marks the unit dead.
     */
    public void damage(int delta) {
        if ((Battle.flags & 64) == 0 || !(this instanceof Enemy)) {
            hp += delta;
        }
        pendingDamage = delta;
        if (hp <= 0) {
            hp = 0;
            alive = false;
        } else if (hp > maxHp) {
            pendingDamage -= hp - maxHp;
            hp = maxHp;
        }
        dodged = false;
        textTimer = 5;
    }

    /**
     * Dead units are untouched. Buff turns tick down here once per turn.
     */
    public void beginTurn() {
        if (alive) {
            acted = false;
            attackSound = false;
            setAnimation(0);
            critical = false;
            updateDamageRange();
        }
    }

    public void addMana(int delta) {
        mp += delta;
        mp = GameHelper.clamp(mp, 0, maxMp);
    }

    /**
     * Only one overlay shows, with freeze first, then confusion, then burn. The freeze overlay
     * sits at the unit's base, the others above its head.
     */
    public void showStatusEffect() {
        if (alive) {
            if (frozenTurns > 0) {
                sprite.reset(4, true, false, true, false, screenX, screenY);
            } else if (confusedTurns > 0) {
                sprite.reset(3, true, false, true, false, screenX, screenY - height);
            } else if (burnTurns > 0) {
                sprite.reset(2, true, false, true, false, screenX, screenY - height);
            } else {
                sprite.setActive(false);
            }
        }
    }

    public void addFury(int delta) {
        rage += delta;
        rage = GameHelper.clamp(rage, 0, maxRage);
    }

    /**
     * Plays a one-shot overlay animation at the body's current position.
     */
    public void playAction(int anim) {
        sprite.reset(anim, true, true, false, false, lastDamage.posX, lastDamage.posY);
    }
}
