import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NpcDialogTest {
    @Test
    public void touchingTheNpcShowsItsDialogAndKeySevenTheHint() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(72, 168);
        Emu.holdUntil(Emu.UP, () -> Emu.in("showDialog"), 5000); // the NPC's named dialog (opcode 26)
        assertTrue(Emu.in("executeOpcode"));
        Emu.press(Emu.FIRE, Emu.FIRE); // the first shows the whole text at once, the second closes it
        Emu.waitFor(() -> !Emu.in("showDialog"), 5000, "the dialog to close");
        assertTrue(GameMain.scene.player.posY > 140); // the trigger put the hero back by the path
        Emu.press('7');
        Emu.waitFor("showDialog"); // the hint set by the scene's event 0
        // The hint opens from the player update, not from a trigger opcode.
        assertTrue(Emu.in("updatePlayer"));
        // Two presses to close the hint, as the dialog above needed.
        Emu.press(Emu.RSK, Emu.RSK);
        Emu.waitFor(() -> !Emu.in("showDialog"), 5000, "the hint to close");
    }
}
