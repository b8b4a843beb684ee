import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageTest {
    @Test
    public void theMessageTriggerShowsItsMessageUntilAKey() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(264, 168);
        Emu.holdUntil(Emu.UP, () -> Emu.in("showMessage"), 5000); // opcode 27: "这是一条消息"
        // The message runs inside the trigger's opcode, not over the free map.
        assertTrue(Emu.in("executeOpcode"));
        // Waiting a second shows that the message stays up without input instead of closing by
        // itself.
        Thread.sleep(1000);
        assertTrue(Emu.in("showMessage")); // it waits for a key
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("executeOpcode"), 5000, "the message to close");
        assertEquals(168, GameMain.scene.player.posY, 8); // back on the path (one step of the held key may follow)
    }
}
