import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QuitTest {
    @Test
    public void theQuitTriggerEndsTheMidlet() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(456, 168);
        // Opcode 48 ends the game loop by itself, with no key pressed after the walk.
        Emu.holdUntil(Emu.DOWN, () -> Emu.stack() == null, 5000); // opcode 48
        Emu.waitFor(() -> GameMIDlet.instance == null, 5000, "destroyApp");
        assertNull(GameMIDlet.gameLoop);
    }
}
