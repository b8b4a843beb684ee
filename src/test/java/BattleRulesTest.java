import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battle rules, called on the game's own units without the emulator. */
public class BattleRulesTest {
    /**
     * Gives the unit just enough to be hit: one-frame sheets for sprite and lastDamage, hp equal
     * to maxHp, and alive set.
     */
    private static <T extends BattleUnit> T unit(T u, int hp) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.frameDefs = new short[][] {{0}};
        u.sprite = new Sprite();
        u.sprite.sprites = sheet;
        u.lastDamage = new Sprite();
        u.lastDamage.sprites = sheet;
        u.hp = u.maxHp = hp;
        u.alive = true;
        return u;
    }

    @Test
    public void aHitDealsDamageLessReductionAndDefenceAndKillsAtZero() {
        Enemy attacker = unit(new Enemy(), 100);
        Enemy victim = unit(new Enemy(), 100);
        attacker.baseAnimFrame = 100;    // hit chance 100 %; the victim's dodge (prevPosX) is 0
        victim.evasion = 20;             // damage reduction %
        victim.baseDefBonus = 2;
        victim.drawZ = 5;                // defence: 2 x 5
        // The second argument is the raw damage. Passing true here makes the victim's critical
        // flag true.
        attacker.attackUnit(victim, 100, true);
        assertEquals(30, victim.hp);     // 100 * 80 / 100 - 10 = 70
        assertTrue(victim.critical);
        attacker.attackUnit(victim, 50, false);
        // The 30 damage meets the 30 hp left exactly, so hp reaches 0 and the victim stops being
        // alive.
        assertEquals(0, victim.hp);      // 50 * 80 / 100 - 10 = 30
        assertFalse(victim.alive);
    }

    @Test
    public void withFlag64AnEnemyHitIsSureAndSkipsTheDodge() {
        Enemy enemy = unit(new Enemy(), 100);
        Character hero = unit(new Character(), 100);
        hero.prevPosX = 10000;           // the dodge always succeeds
        // Battle.flags is static and shared by every test, so finally puts it back to 0.
        Battle.flags = 64;
        try {
            enemy.attackUnit(hero, 30, false);
            // With no reduction or defence set, 100 - 30 leaves 70.
            assertEquals(70, hero.hp);
        } finally {
            Battle.flags = 0;
        }
    }

    @Test
    public void flags0x20And0x10HoldBackTheSidesWithoutAnIntro() {
        Battle battle = new Battle();
        battle.playerSide = new EnemyTeam(0);
        battle.enemySide = new EnemyTeam(0);
        battle.setMessage("", 0, 0, null);
        Battle.flags = 0x20 | 0x10;
        // An unusual value, so the asserts prove showMessage copied limit into both sides' timers.
        Battle.limit = -7;
        try {
            battle.showMessage();
        } finally {
            Battle.flags = 0;
        }
        assertEquals(-7, battle.playerSide.tickTimer);
        assertEquals(-7, battle.enemySide.tickTimer);
    }

    @Test
    public void aSkillNeedsTheMpItCosts() {
        Character hero = unit(new Character(), 100);
        UnitInfo skill = new UnitInfo();
        skill.posY = -200;               // MP change, as SkillData's 雷霆
        hero.mp = 50;
        assertFalse(hero.checkCost(2, skill));
        assertEquals("精气不足", hero.notice);
        hero.mp = 200;
        assertTrue(hero.checkCost(2, skill));
    }

    @Test
    public void targetsAreTheLivingUnitsOfTheSideTheItemNames() {
        Enemy a = unit(new Enemy(), 10);
        Enemy b = unit(new Enemy(), 10);
        Character hero = unit(new Character(), 10);
        // A dead member, which is left out unless the item is ranged.
        b.alive = false;
        EnemyTeam enemies = new EnemyTeam(0);
        enemies.members = new BattleUnit[] {a, b};
        EnemyTeam own = new EnemyTeam(0);
        own.members = new BattleUnit[] {hero};
        UnitInfo allEnemies = new UnitInfo();
        allEnemies.cost = 5;
        assertArrayEquals(new BattleUnit[] {a}, hero.findTargets(own, enemies, true, allEnemies));
        allEnemies.ranged = true;        // a reviving item reaches the dead too
        assertArrayEquals(new BattleUnit[] {a, b}, hero.findTargets(own, enemies, true, allEnemies));
        UnitInfo self = new UnitInfo();
        self.cost = 2;
        assertArrayEquals(new BattleUnit[] {hero}, hero.findTargets(own, enemies, true, self));
    }
}
