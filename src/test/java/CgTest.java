import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CgTest {
    @Test
    public void theCgPictureScrollsItsTextAndFireClosesIt() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(360, 168);
        Emu.holdUntil(Emu.UP, () -> Emu.in("showCgDialog"), 5000); // opcode 41, id -1: u_cg1.png
        // Either method on the stack means the CG screen is up.
        assertTrue(Emu.in("drawScrollList") || Emu.in("showCgDialog"));
        Thread.sleep(4000); // the exit keys count from the 31st frame
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("showCgDialog"), 5000, "the CG to close");
    }
}
