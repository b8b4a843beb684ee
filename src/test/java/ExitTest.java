import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emu.start();
        Emu.press(Emu.UP, Emu.FIRE); // up from the first entry wraps to the last: Exit
        // Exit first ends the game loop, then destroyApp clears the instance; the waits follow
        // that order.
        Emu.waitFor(() -> Emu.stack() == null, 10000, "the game loop to end");
        Emu.waitFor(() -> GameMIDlet.instance == null, 5000, "destroyApp");
        assertNull(GameMIDlet.gameLoop);
    }
}
