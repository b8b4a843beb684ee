import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleWonTest {
    @Test
    public void aBattleWonGivesGoldExpAndLevels() throws Exception {
        Emu.start();
        Emu.newGame();
        Character hero = GameMain.ownTeam.members2[0];
        int level = hero.speed, maxHp = hero.maxHp;
        // the roaming monster (team 0, one 小妖) meets the hero on the path
        Emu.holdUntil(Emu.RIGHT, () -> Emu.in("startBattle"), 15000);
        // Done once the map loop runs again with neither a battle nor an event on the stack.
        Emu.fight(() -> Emu.in("runLoop") && !Emu.in("startBattle") && !Emu.in("triggerEvent"));
        assertTrue(GameMain.ownTeam.getGold() > 0);
        assertTrue(hero.speed > level);      // 10 exp: level 1 -> 2
        assertTrue(hero.maxHp > maxHp);
    }
}
