import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SellTest {
    @Test
    public void sellingEquipmentPaysItsSellPrice() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.panel(1);                                   // 装备: 木剑 (sells for 20), 护身符
        Emu.waitFor("showEquipMenu");
        Emu.press(Emu.FIRE, Emu.DOWN, Emu.FIRE);        // 木剑, 淘汰出售
        Emu.waitFor("runTradeDialog");
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("runTradeDialog"), 5000, "the sale");
        // A new game has no gold here, so 20 is exactly the sell price.
        assertEquals(20, GameMain.ownTeam.getGold());
        assertEquals(0, GameMain.ownTeam.getItemCount(0, 18));
        // The other piece, 护身符 (id 30), stays in the bag.
        assertEquals(1, GameMain.ownTeam.getItemCount(0, 30));
    }
}
