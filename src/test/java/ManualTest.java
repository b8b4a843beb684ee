import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ManualTest {
    @Test
    public void learningAManualAddsItsSkillAndUsesItUp() throws Exception {
        Emu.start();
        Emu.newGame();
        Character hero = GameMain.ownTeam.members2[0];
        // The learnt skill is appended, so the old length is its index.
        int skills = hero.effects.length;
        GameMain.ownTeam.addItem(3, 1);                 // 剑法秘籍 (as bought in shop 7): skill 18
        Emu.panel(3);                                   // 秘籍
        Emu.waitFor("manageManuals");
        Emu.press(Emu.FIRE, Emu.FIRE);                  // 剑法秘籍, 学习秘籍
        Emu.waitFor("selectCharacter");
        Emu.press(Emu.FIRE);                            // 轩辕
        Emu.waitFor("showMessage");
        Emu.press(Emu.FIRE);
        assertEquals(skills + 1, hero.effects.length);
        assertEquals(18, hero.effects[skills]);
        // Learning uses up the manual: group 1, id 3 goes from 1 to 0.
        assertEquals(0, GameMain.ownTeam.getItemCount(1, 3));
    }
}
