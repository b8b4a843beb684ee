import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void gameOverFadesItsTextAndReturnsToTheTitle() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(456, 168);
        Emu.holdUntil(Emu.UP, () -> Emu.in("showTextFade"), 5000); // opcode 50: "游戏结束"
        Emu.waitFor(() -> Emu.in("runTitleMenu"), 20000, "the title menu");
        // Back at the title, the scene's loop is no longer on the stack.
        assertTrue(!Emu.in("runLoop"));
    }
}
