import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The cross menu's commands in the scripted battle (team 1: 小妖 30 HP, 狼妖 60 HP). */
public class BattleCommandsTest {
    /**
     * Sums hp over every member, dead ones included, so it shows whether any damage was dealt at
     * all.
     */
    static int enemyHp() {
        int hp = 0;
        for (BattleUnit enemy : Battle.instance.enemySide.members) {
            hp += enemy.hp;
        }
        return hp;
    }

    /** Picks the hero as the one to act and waits for the cross menu. */
    static void crossMenu() throws Exception {
        Emu.waitFor(() -> Emu.in("pickMember") && Emu.in("chooseUnits"), 20000, "the hero's turn");
        // The check-based waitFor has no settle delay, so this pause keeps FIRE from being lost
        // while the screen opens.
        Thread.sleep(300);
        Emu.press(Emu.FIRE);
        Emu.waitFor("chooseDirection");
    }

    @Test
    public void cancelStoneShopItemAndSkill() throws Exception {
        Emu.start();
        Emu.newGame();
        Character hero = GameMain.ownTeam.members2[0];
        int sends = GameSmsSender.sendCount;
        Emu.walkTo(216, 168);
        Emu.holdUntil(Emu.UP, () -> Emu.in("startBattle"), 10000);
        crossMenu();
        Emu.press(Emu.RSK);                             // cancels: the hero picks again
        crossMenu();
        // Both enemies are at full health: 30 + 60.
        assertEquals(90, enemyHp());

        Emu.press(Emu.UP, Emu.DOWN, Emu.FIRE);          // the centre: 灭天之石, purchase 13
        Emu.waitFor("confirmSend");
        Emu.confirmUnpaid();
        Emu.waitFor("chooseDirection");
        // The offer counts one send although the purchase stays unpaid, and the enemies are left
        // untouched.
        assertEquals(sends + 1, GameSmsSender.sendCount);
        assertEquals(2, Battle.instance.enemySide.countAlive());
        assertEquals(90, enemyHp());

        Emu.press(Emu.DOWN, Emu.FIRE);                  // 商店购物, with no gold
        Emu.waitFor("chooseFromList");
        Emu.press(Emu.FIRE);
        Emu.waitFor("runTradeDialog");
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Emu.in("payGold") && Emu.in("showMessage"), 5000, "您的金钱不足!");
        Emu.press(Emu.FIRE);
        Emu.waitFor("confirmSend");                     // purchase 1, gold
        Emu.confirmUnpaid();
        assertEquals(sends + 2, GameSmsSender.sendCount);
        assertEquals(0, GameMain.ownTeam.getGold());
        Emu.waitFor(() -> Emu.in("chooseFromList") && !Emu.in("runTradeDialog"), 5000, "the goods list");
        Emu.press(Emu.RSK);
        Emu.waitFor("chooseDirection");

        // Set low so the +50 heal lands on exactly 60.
        hero.hp = 10;
        Emu.press(Emu.UP, Emu.RIGHT, Emu.FIRE);         // 使用物品: 金创药 (+50 HP) on 轩辕
        Emu.waitFor(() -> Emu.in("useItem") && Emu.in("showItemList"), 5000, "the items");
        Emu.press(Emu.FIRE);
        Emu.waitFor("chooseUnits");
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> hero.hp == 60, 5000, "the heal");
        assertEquals(4, GameMain.ownTeam.getItemCount(1, 0));

        crossMenu();                                    // the next turn
        // The 10-MP skill must take this 50 down to 40.
        assertEquals(50, hero.mp);
        Emu.press(Emu.UP, Emu.LEFT, Emu.FIRE);          // 释放技能: 剑气 costs 10 MP
        Emu.waitFor(() -> Emu.in("castSkill") && Emu.in("showItemList"), 5000, "the skills");
        Emu.press(Emu.FIRE);
        Emu.waitFor("chooseUnits");
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> hero.mp == 40, 5000, "the skill's cost");
    }
}
