import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemMenuQuitTest {
    @Test
    public void quitFromTheSystemMenuAsksThenReturnsToTheTitle() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.press(Emu.LSK);
        Emu.waitFor("drawSelectionMenu");
        Emu.press(Emu.RSK); // the right soft key closes the menu
        Emu.waitFor(() -> !Emu.in("drawSelectionMenu"), 5000, "the menu to close");
        // Closing the menu returns to the running scene.
        assertTrue(Emu.in("runLoop"));
        Emu.press(Emu.LSK, Emu.UP, Emu.FIRE); // up from the first entry wraps to 退出游戏
        Emu.waitFor("showMessage"); // "是否确定退回主菜单?"
        Thread.sleep(500); // the box opens before it reads keys
        Emu.press(Emu.FIRE);
        Emu.waitFor("runTitleMenu");
        // The confirmed quit leaves the stage loop.
        assertFalse(Emu.in("playStage"));
    }
}
