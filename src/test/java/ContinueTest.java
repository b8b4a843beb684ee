import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueOnAnEmptyStoreSaysSoAndReturns() throws Exception {
        Emu.start();
        Emu.press(Emu.DOWN, Emu.FIRE);
        Emu.waitFor("pickSaveSlot");
        Emu.press(Emu.FIRE);
        Emu.waitFor("showMessage");
        // The message shows from inside pickSaveSlot, over the slot list.
        assertTrue(Emu.in("pickSaveSlot"));
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("showMessage"), 5000, "the message to close");
        Emu.press(Emu.RSK);
        Emu.waitFor(() -> !Emu.in("pickSaveSlot"), 5000, "the slot list to close");
        assertTrue(Emu.in("runTitleMenu"));
        // Backing out of the slot list must not start a new game.
        assertFalse(Emu.in("newGame"));
    }
}
