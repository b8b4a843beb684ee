import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PartyTest {
    @Test
    public void membersSwitchBetweenFightingAndStandingByButTheHeroStays() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(504, 168);
        // Holding UP until both join gives memberCount 3, the hero plus two.
        Emu.holdUntil(Emu.UP, () -> GameMain.ownTeam.memberCount == 3, 5000);   // 小菊 and 毕方 join
        Character[] party = GameMain.ownTeam.members2;
        Emu.panel(5);                                   // 队列
        Emu.waitFor("drawRoleSelect");
        Emu.press(Emu.FIRE);                            // 轩辕: 主角必须在队伍中
        Emu.waitFor("showMessage");
        Emu.press(Emu.FIRE);
        // The hero cannot go to standby: the message appears and changed stays true.
        assertTrue(party[0].changed);
        Emu.press(Emu.DOWN, Emu.FIRE);                  // 小菊: 战斗 -> 待命
        // changed false here marks 待命; the next FIRE turns it back.
        assertFalse(party[1].changed);
        Emu.press(Emu.FIRE);                            // and back
        assertTrue(party[1].changed);
        Emu.press(Emu.DOWN, Emu.FIRE);                  // 毕方: its purchase, confirmed, ends unpaid
        Emu.waitFor("confirmSendMessage");
        Emu.confirmUnpaid();
        assertFalse(party[2].changed);
        // Unpaid, so 毕方 stays out of the fight and weaponLevel stays 0.
        assertEquals(0, GameMain.weaponLevel);
    }
}
