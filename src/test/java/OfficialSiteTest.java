import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OfficialSiteTest {
    @Test
    public void claimingTheArtifactSavesGoesThroughPlatformRequestAndQuits() throws Exception {
        // The console is captured because the host's platformRequest only prints the URL. The
        // finally restores System.out even when a wait fails.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Emu.start();
            Emu.newGame();
            Emu.walkTo(408, 168);
            Emu.holdUntil(Emu.UP, () -> Emu.in("showDialog"), 5000); // opcode 43: 失忆铁匠
            Emu.press(Emu.FIRE);
            Emu.waitFor("buildAchievements"); // "是否跳转到官网领取神器？"
            Emu.press(Emu.FIRE);
            Emu.waitFor("showMessage"); // "游戏将自动保存并退出…", two lines
            Emu.press(Emu.FIRE, Emu.FIRE);
            Emu.waitFor(() -> Emu.stack() == null, 10000, "the game loop to end");
            Emu.waitFor(() -> GameMIDlet.instance == null, 5000, "destroyApp");
        } finally {
            System.setOut(console);
        }
        // Checked after the MIDlet has ended; the reward is granted on a later scene entry, not at
        // the dialog.
        assertEquals(1, GameMain.equipSlots[0]); // granted on the next scene entry (Scene.grantSiteRewards)
        assertFalse(GameMain.slotEmpty[GameMain.savedSlot]); // saved before leaving
        // The platform request shows up only in the captured console text.
        assertTrue(out.toString("UTF-8").contains("following URL: http://wap.portal.example/"));
    }
}
