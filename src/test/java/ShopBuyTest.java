import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopBuyTest {
    @Test
    public void buyingTwoGoodsPaysTheirPriceAndTheyAreSaved() throws Exception {
        Emu.start();
        Emu.newGame();
        // 200 covers two at 80: 200 - 2 × 80 = 40.
        GameMain.ownTeam.setGold(200);
        Emu.walkTo(216, 168);
        Emu.holdUntil(Emu.DOWN, () -> Emu.in("openShop"), 5000);
        Emu.press(Emu.UP, Emu.FIRE);                    // 购买商品: shop 2 sells ArmData 0, 6, 12
        Emu.waitFor("buyItems");
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.FIRE);        // 布鞋, 80
        Emu.waitFor("runTradeDialog");
        Emu.press(Emu.DOWN, Emu.FIRE);                  // quantity 2
        Emu.waitFor("showMessage");                     // 交易成功!
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("runTradeDialog"), 5000, "the trade to end");
        assertEquals(40, GameMain.ownTeam.getGold());
        assertEquals(2, GameMain.ownTeam.getItemCount(0, 12));
        Emu.press(Emu.RSK, Emu.DOWN, Emu.DOWN, Emu.FIRE);   // 退出商店
        Emu.waitFor(() -> !Emu.in("openShop"), 5000, "the shop to close");
        assertTrue(Emu.in("runLoop"));

        // The save point is reached by way of the path at (168,168).
        Emu.walkTo(168, 168);                           // they survive a save and continue
        Emu.walkTo(168, 128);
        // Slot 1 is empty in a fresh run, so no overwrite prompt appears.
        SaveContinueTest.saveInSlotOne(false);
        Emu.press(Emu.LSK, Emu.UP, Emu.FIRE);           // 退出游戏
        Emu.waitFor("showMessage");
        Emu.press(Emu.FIRE);
        Emu.waitFor("runTitleMenu");
        Thread.sleep(1000);
        Emu.press(Emu.DOWN, Emu.FIRE);                  // Continue, slot 1
        Emu.waitFor("pickSaveSlot");
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Emu.in("runLoop") && GameMain.scene.player != null, 15000, "the saved scene");
        // Gold and goods are read back from the save, not kept from the running team.
        assertEquals(40, GameMain.ownTeam.getGold());
        assertEquals(2, GameMain.ownTeam.getItemCount(0, 12));
    }
}
