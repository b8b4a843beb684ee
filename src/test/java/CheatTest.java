import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {
    @Test
    public void applyCheatUnlocksGoldFlightAndLockPicking() throws Exception {
        Emu.start();
        Emu.newGame();
        // Read before the cheat, so the check holds whatever gold a new game starts with.
        int gold = GameMain.ownTeam.getGold();
        GameMain.applyCheat(1);
        assertEquals(gold + 8800, GameMain.ownTeam.getGold());
        GameMain.applyCheat(7);
        assertTrue(GameMain.scene.checkPolicy()); // flight (key 9) now needs no purchase
        // Cheat 7 changes the flight check only; the axe stays unset.
        assertFalse(GameMain.hasAxe);
        GameMain.applyCheat(8);
        assertTrue(GameMain.scene.confirmAccess()); // locked chests open
    }
}
