import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseUnpaidTest {
    @Test
    public void buyingGoldFromTheSystemMenuEndsUnpaid() throws Exception {
        Emu.start();
        Emu.newGame();
        // Read before the purchase; an unpaid send must leave gold and bonusCount as they were.
        int gold = GameMain.ownTeam.getGold();
        int sends = GameSmsSender.sendCount;
        Emu.press(Emu.LSK, Emu.DOWN, Emu.DOWN, Emu.FIRE); // 购买金钱
        Emu.waitFor("showChoiceDialog");
        Emu.press(Emu.FIRE); // yes, send
        Emu.waitFor("showMessage"); // "信息发送失败"
        assertTrue(Emu.in("confirmSendMessage"));
        assertEquals(sends + 1, GameSmsSender.sendCount); // the purchase went to the SMS sender
        assertEquals(gold, GameMain.ownTeam.getGold());
        assertEquals(0, GameMain.bonusCount);
    }
}
