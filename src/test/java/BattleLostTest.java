import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleLostTest {
    @Test
    public void aLostBattleOffersTheReviveUnpaidAndEndsAtTheTitle() throws Exception {
        Emu.start();
        Emu.newGame();
        // the roaming 妖王 (team 2) at (600,280): down from the start, then right until it meets the hero
        Emu.holdUntil(Emu.DOWN, () -> GameMain.scene.player.posY >= 276, 10000);
        Emu.holdUntil(Emu.RIGHT, () -> Emu.in("startBattle"), 15000);
        // This ends only at the title menu. fight gives up after two minutes if the game never
        // gets there.
        Emu.fight(() -> Emu.in("runTitleMenu"));
        assertTrue(Emu.in("runTitleMenu"));
        assertEquals(0, GameMain.battlesWon);  // the revive purchase was not granted
    }
}
