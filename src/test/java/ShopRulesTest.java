import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shop's rules, on the trade dialog of shop 2's goods (ArmData 0 铁剑 100, 6 皮甲 120, 12 布鞋 80). */
public class ShopRulesTest {
    /**
     * One shop session serves every test; each test must leave the goods list open for the next.
     */
    @BeforeClass
    public static void openTheGoods() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(216, 168);
        Emu.holdUntil(Emu.DOWN, () -> Emu.in("openShop"), 5000);
        Emu.press(Emu.UP, Emu.FIRE);
        Emu.waitFor("buyItems");
    }

    /** Picks the goods at that index and opens its trade dialog. */
    private static void trade(int index) throws Exception {
        // Waits until any earlier trade dialog is gone, so the choice lands in the list.
        Emu.waitFor(() -> Emu.in("buyItems") && !Emu.in("runTradeDialog"), 5000, "the goods list");
        Emu.choose(index);
    }

    @After
    public void closeTheDialog() throws Exception {
        // Presses through whatever message or purchase prompt a test stopped on.
        while (Emu.in("showMessage") || Emu.in("confirmSendMessage") || Emu.in("confirmSend")) {
            Emu.press(Emu.FIRE);
        }
        Emu.waitFor(() -> !Emu.in("runTradeDialog"), 20000, "the dialog to close");
        // Resets the price level, so a test's discount does not carry into the next; test order is
        // not fixed.
        GameMain.difficultyLevel = 1;
    }

    @Test
    public void theDiscountCardHalvesThePrice() throws Exception {
        // With the card the 100 price is halved: 1000 - 50 = 950.
        GameMain.ownTeam.setGold(1000);
        GameMain.difficultyLevel = 2;                   // what the discount card (purchase 9) grants
        trade(0);
        Emu.waitFor("runTradeDialog");
        Emu.press(Emu.FIRE);
        Emu.waitFor("showMessage");                     // 交易成功!
        assertEquals(950, GameMain.ownTeam.getGold());
        assertEquals(1, GameMain.ownTeam.getItemCount(0, 0));
    }

    @Test
    public void nothingIsSoldPastTheLimitOf99() throws Exception {
        GameMain.ownTeam.setGold(1000);
        GameMain.ownTeam.addProp(6, 98);
        // Holding 98 leaves room for 1 under the limit of 99.
        assertEquals(1, GameMain.ownTeam.getTradeLimit(6, 0, false));
        // 98 + 5 = 103 is clamped to 99, which leaves room for 0.
        GameMain.ownTeam.addProp(6, 5);                // clamped at 99
        assertEquals(99, GameMain.ownTeam.getItemCount(0, 6));
        assertEquals(0, GameMain.ownTeam.getTradeLimit(6, 0, false));
        trade(1);
        Emu.waitFor("showMessage");                     // 已经达到最大数量, and no trade
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("runTradeDialog"), 5000, "the message to close");
        // The blocked trade takes no gold.
        assertEquals(1000, GameMain.ownTeam.getGold());
        assertEquals(99, GameMain.ownTeam.getItemCount(0, 6));
    }

    @Test
    public void tooLittleGoldOffersTheGoldPurchaseWhichEndsUnpaid() throws Exception {
        // 50 is below the 80 that 布鞋 costs.
        GameMain.ownTeam.setGold(50);
        trade(2);
        Emu.waitFor("runTradeDialog");
        Emu.press(Emu.FIRE);
        Emu.waitFor("payGold");                         // 您的金钱不足!
        Emu.press(Emu.FIRE);
        Emu.waitFor("confirmSend");                     // purchase 1, gold
        Emu.confirmUnpaid();
        assertEquals(50, GameMain.ownTeam.getGold());
        assertEquals(0, GameMain.ownTeam.getItemCount(0, 12));
    }
}
