import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class YesNoTest {
    @Test
    public void theAnswerLandsInItsSlotAndTheIfElseActsOnIt() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(312, 168);
        Emu.holdUntil(Emu.DOWN, () -> Emu.in("buildAchievements"), 5000); // opcode 38 "你要继续吗？" -> slot 6
        // The right soft key answers no.
        Emu.press(Emu.RSK); // no
        Emu.waitFor(() -> Emu.in("showMessage") && !Emu.in("buildAchievements"), 5000, "the branch's message");
        // No is stored as 0.
        assertEquals(0, GameMain.globalVars[6]);
        Scene s = GameMain.scene;
        // The last script word the opcode read indexes the string it shows.
        assertEquals("你选择了否", s.strings[s.script[s.scriptPos - 1]]); // the else branch's opcode 27
        Emu.press(Emu.FIRE);
        // The trigger's script must finish before the test ends.
        Emu.waitFor(() -> !Emu.in("executeOpcode"), 5000, "the trigger to end");
    }
}
