import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlightTest {
    @Test
    public void swordFlightOffersItsPurchaseWhichEndsUnpaid() throws Exception {
        Emu.start();
        Emu.newGame();
        // Counted first, so the check below shows exactly one SMS went out for the offer.
        int sends = GameSmsSender.sendCount;
        Emu.press('9');                                 // 御剑飞行: purchase 7
        Emu.waitFor("confirmSend");
        assertTrue(Emu.in("checkPolicy"));
        Emu.press(Emu.FIRE);                            // send
        Emu.waitFor(() -> Emu.in("confirmSend") && Emu.in("showMessage"), 10000, "信息发送失败");
        assertEquals(sends + 1, GameSmsSender.sendCount);
        // The send fails, so the purchase ends unpaid. No boost, no flying mode and no flight
        // stance (8) may follow.
        Emu.confirmUnpaid();
        Emu.press(Emu.FIRE);                            // "脚踏实地也很好"
        Emu.waitFor(() -> !Emu.in("climb"), 5000, "the offer to end");
        assertFalse(GameMain.hasBoost);
        assertEquals(0, Sprite.syncMode);               // flying stays off
        assertTrue(GameMain.scene.player.stance != 8);
    }
}
