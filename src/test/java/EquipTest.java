import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Equipping goes through a stat comparison first; unequipping is done from the attributes tab. The
 * sword moves between the hero and the bag both ways.
 */
public class EquipTest {
    @Test
    public void equippingComparesFirstThenTheAttributesTabRemovesIt() throws Exception {
        Emu.start();
        Emu.newGame();
        Character hero = GameMain.ownTeam.members2[0];
        Emu.panel(1);                                   // 装备
        Emu.waitFor("showEquipMenu");
        Emu.press(Emu.FIRE, Emu.FIRE);                  // 木剑, 使用装备
        Emu.waitFor("pickItemGroup");
        Emu.press(Emu.FIRE);                            // 轩辕
        Emu.waitFor("drawInfoPanel");                   // the stats compared
        Emu.press(Emu.FIRE);
        // The asserts below wait until the comparison panel has closed.
        Emu.waitFor(() -> !Emu.in("drawInfoPanel"), 5000, "the comparison to close");
        assertEquals("木剑", hero.getEquipped(0).name);
        // Equipping takes the sword out of the bag, so the count of group 0, id 18 drops to 0.
        assertEquals(0, GameMain.ownTeam.getItemCount(0, 18));

        Emu.press(Emu.RSK);
        Emu.waitFor(() -> !Emu.in("showEquipMenu"), 5000, "the list to close");
        Emu.press(Emu.RIGHT, Emu.FIRE);                 // 属性
        Emu.waitFor("selectCharacter");
        Emu.press(Emu.FIRE);
        Emu.waitFor("drawEquipMenu");
        Emu.press(Emu.RIGHT, Emu.FIRE, Emu.DOWN, Emu.FIRE);   // 装备 sub-tab, weapon, 卸掉装备
        Emu.waitFor(() -> hero.getEquipped(0) == null, 5000, "the sword to come off");
        assertNull(hero.getEquipped(0));
        // Unequipping returns the sword to the bag, from 0 back to 1.
        assertEquals(1, GameMain.ownTeam.getItemCount(0, 18));
    }
}
