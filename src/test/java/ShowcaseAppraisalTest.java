import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Shop 7's 鉴赏神器 (showcase) and 物品鉴定 (appraisal). */
public class ShowcaseAppraisalTest {
    /** Picks the shop entry at that index (the walk's held key may have moved the cursor). */
    static void entry(int index) throws Exception {
        // Waits for the shop menu, which comes back after each entry's dialog.
        Emu.waitFor(() -> Emu.in("openShop") && Emu.in("chooseItem"), 5000, "the shop menu");
        Emu.choose(index);
    }

    @Test
    public void theShowcaseSellsItsPieceAndAppraisalPaysTheExpert() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.rollZero();                                 // the first reward (金创药) is found
        GameMain.ownTeam.setGold(100);
        GameMain.ownTeam.addItem(5, 1);                 // 古玉: expert only, fee 5
        Emu.walkTo(504, 168);
        Emu.holdUntil(Emu.DOWN, () -> Emu.in("openShop"), 5000);
        entry(1);                                       // 鉴赏神器
        Emu.waitFor("runSequence");
        Emu.press(Emu.FIRE);                            // its buy dialog
        Emu.waitFor("runTradeDialog");
        Emu.press(Emu.FIRE);
        Emu.waitFor("showMessage");                     // 交易成功!
        // The piece bought is the item id at row 0, column 1 of shop 7's table.
        assertEquals(1, GameMain.ownTeam.getItemCount(0, GameMain.shopTables[7][0][1]));
        assertTrue(GameMain.ownTeam.getGold() < 100);
        // Gold after the purchase, so the fee can be checked exactly.
        int gold = GameMain.ownTeam.getGold();
        Emu.press(Emu.FIRE);

        entry(2);                                       // 物品鉴定
        Emu.waitFor("handleAction");
        Emu.press(Emu.FIRE);                            // 古玉
        Emu.waitFor("showMessage");                     // 此物须专家鉴定古玉
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Emu.in("handleAction") && Emu.in("chooseItem") && !Emu.in("showMessage"), 5000, "the ways");
        Thread.sleep(300);
        Emu.press(Emu.FIRE);                            // 专家鉴定
        Emu.waitFor(() -> GameMain.ownTeam.getGold() == gold - 5, 5000, "the fee");
        // Keeps pressing FIRE through however many messages come, until 古玉 is gone.
        Emu.waitFor(() -> {                             // 开始鉴定, 恭喜获得金创药, then 古玉 is used up
            Emu.press(Emu.FIRE);
            return GameMain.ownTeam.getItemCount(1, 5) == 0;
        }, 10000, "the appraisal");
        // Five 金创药 plus the one the appraisal found gives 6.
        assertEquals(6, GameMain.ownTeam.getItemCount(1, 0));
    }
}
