import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MedicineTest {
    @Test
    public void aMedicineRestoresHpAndIsUsedUpABattleOnlyOneRefuses() throws Exception {
        Emu.start();
        Emu.newGame();
        Character hero = GameMain.ownTeam.members2[0];
        // Starts low, so the +50 shows up in full: 10 + 50 = 60.
        hero.hp = 10;
        Emu.panel(2);                                   // 药品: 金创药 (+50 HP) x5, 回气丹 x5
        Emu.waitFor("showMedicine");
        Emu.press(Emu.FIRE, Emu.FIRE);                  // 金创药, 使用药品
        Emu.waitFor("pickItemGroup");
        Emu.press(Emu.FIRE);                            // 轩辕
        Emu.waitFor("drawMedicineResults");
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("useItem"), 5000, "the result to close");
        assertEquals(60, hero.hp);
        // One of the five 金创药 is used up.
        assertEquals(4, GameMain.ownTeam.getItemCount(1, 0));

        GameMain.ownTeam.addItem(1, 1);                 // 印度神油, listed first
        Emu.press(Emu.RSK);
        Emu.waitFor(() -> !Emu.in("showMedicine"), 5000, "the list to close");
        // Reopens the medicine list from the same panel.
        Emu.press(Emu.FIRE);
        Emu.waitFor("showMedicine");
        Emu.press(Emu.FIRE, Emu.FIRE);
        Emu.waitFor("showMessage");                     // 只可在战斗中使用!
        assertTrue(!Emu.in("pickItemGroup"));
        // The refusal keeps the 印度神油 in the bag and opens no member picker.
        assertEquals(1, GameMain.ownTeam.getItemCount(1, 1));
    }
}
