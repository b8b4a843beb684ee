import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChestTest {
    /**
     * Count held of the prop with that id, or 0 when the team holds none.
     */
    static int props(int id) {
        for (int i = 0; i < GameMain.ownTeam.propIds.length; i++) {
            if (GameMain.ownTeam.propIds[i] == id) {
                return GameMain.ownTeam.propCounts[i];
            }
        }
        return 0;
    }

    static void fireForMessage() throws Exception {
        Emu.press(Emu.FIRE);
        Emu.waitFor("showMessage");
        // The message must come from opening the box, not from some other dialog.
        assertTrue(Emu.in("openBox"));
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("showMessage"), 5000, "the message to close");
    }

    @Test
    public void aChestGivesItsItemOnceAndALockedOneStaysShutUnpaid() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(120, 120);
        fireForMessage(); // "获得铁剑"
        assertEquals(1, props(0));
        fireForMessage(); // "箱子空空如也"
        // A second open finds the chest empty, and the count stays at 1.
        assertEquals(1, props(0));

        Emu.walkTo(120, 216); // the locked chest
        fireForMessage(); // "箱子是锁着的", then the lock-picking offer
        Emu.waitFor("confirmSend");
        int sends = GameSmsSender.sendCount;
        Emu.press(Emu.FIRE); // send
        Emu.waitFor(() -> Emu.in("confirmSend") && Emu.in("showMessage"), 10000, "the result"); // "信息发送失败"
        assertEquals(sends + 1, GameSmsSender.sendCount);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("confirmAccess"), 10000, "the offer to end");
        // The send is counted but fails, so neither hasAxe nor prop 6 is granted and the chest
        // stays shut.
        assertFalse(GameMain.hasAxe);
        assertEquals(0, props(6));
        assertEquals(0, GameMain.scene.actors[5].animId); // still closed
    }
}
