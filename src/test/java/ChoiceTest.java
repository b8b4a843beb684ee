import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChoiceTest {
    @Test
    public void theChosenIndexLandsInItsGlobalSlot() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(312, 168);
        Emu.holdUntil(Emu.UP, () -> Emu.in("chooseItem"), 5000); // opcode 37: 请选择 甲|乙|丙 -> slot 5
        // Two Downs from the first entry select index 2.
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("chooseItem"), 5000, "the list to close");
        assertEquals(2, GameMain.globalVars[5]);
    }
}
