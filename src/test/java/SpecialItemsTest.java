import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The character panel's 其它 tab: 神秘石 is not for sale, 古玉 is. */
public class SpecialItemsTest {
    /** Picks the listed item at that index, then the action at that index. */
    static void pick(int item, int action) throws Exception {
        // Waits for the item list with no message box still open, so the next key goes to the list
        // and not to a box.
        Emu.waitFor(() -> Emu.in("manageSpecialItems") && Emu.in("chooseItem") && !Emu.in("showMessage"), 5000, "the list");
        Thread.sleep(300);
        Emu.choose(item);
        Emu.waitFor("chooseItem");
        Emu.choose(action);
    }

    @Test
    public void specialItemsCannotBeUsedAndOnlySellableOnesSell() throws Exception {
        Emu.start();
        Emu.newGame();
        // One of each, so the 其它 list holds 神秘石 at index 0 and 古玉 at index 1, as the picks below
        // assume.
        GameMain.ownTeam.addItem(4, 1);
        GameMain.ownTeam.addItem(5, 1);
        Emu.panel(4);                                   // 其它
        pick(0, 0);                                     // 神秘石, 使用物品: 无法使用
        Emu.waitFor("showMessage");
        Emu.press(Emu.FIRE);
        pick(0, 1);                                     // 神秘石, 淘汰出售: 此物品不得出售
        Emu.waitFor("showMessage");
        // A refused sale shows only a message and never opens the trade dialog.
        assertFalse(Emu.in("runTradeDialog"));
        Emu.press(Emu.FIRE);
        // The refused sale left the stone in the bag and the gold at zero.
        assertEquals(1, GameMain.ownTeam.getItemCount(1, 4));
        assertEquals(0, GameMain.ownTeam.getGold());
        pick(1, 1);                                     // 古玉 sells
        // Only the opening of the trade dialog is checked; the sale is not confirmed.
        Emu.waitFor("runTradeDialog");
    }
}
