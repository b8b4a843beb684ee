import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GambleTest {
    @Test
    public void aWinningDrawSpendsTheChipsAndPaysOut() throws Exception {
        Emu.start();
        Emu.newGame();
        // rollZero fixes the draw, so the outcome is known in advance.
        Emu.rollZero(); // the first row of talisman 1 pays (10%: 3 chips)
        Emu.walkTo(360, 168);
        Emu.holdUntil(Emu.DOWN, () -> Emu.in("chooseItem"), 5000); // "是否要赌博？" (the trigger gave 4 chips)
        // Before betting, the bag holds the 4 chips the trigger gave.
        assertEquals(4, GameMain.ownTeam.getItemCount(0, 42));
        Emu.press(Emu.UP, Emu.FIRE); // 赌就赌
        Emu.waitFor("consumeTalisman");
        Emu.waitFor(() -> Emu.in("showMessage"), 5000, "押上筹码4个");
        Emu.press(Emu.FIRE, Emu.FIRE); // then "恭喜获得赌博筹码3个"
        Emu.waitFor(() -> Emu.in("chooseItem"), 5000, "有胆再赌吗?");
        // All 4 chips are staked, then 3 are paid back: 4 - 4 + 3 = 3.
        assertEquals(3, GameMain.ownTeam.getItemCount(0, 42));
        Emu.press(Emu.DOWN, Emu.FIRE); // 手气差,算了
        Emu.waitFor(() -> !Emu.in("executeOpcode"), 5000, "the gambling to end");
        // Declining another round leaves the count untouched.
        assertEquals(3, GameMain.ownTeam.getItemCount(0, 42));
    }
}
