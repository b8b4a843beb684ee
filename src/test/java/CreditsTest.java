import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class CreditsTest {
    @Test
    public void theCreditsListTheTitlesAndTheNextNewGameInheritsTheGold() throws Exception {
        Emu.start();
        Emu.newGame();
        GameMain.ownTeam.setGold(345); // as if earned
        GameMain.stepCount = 201;      // more than 200 battles: 百战不殆 (and 战神无敌)
        Emu.walkTo(408, 168);
        Emu.holdUntil(Emu.DOWN, () -> Emu.in("drawCredits"), 5000); // opcode 76
        // getAchievements is private, so it is reached by reflection.
        Method titles = MenuScreen.class.getDeclaredMethod("getAchievements", boolean.class);
        titles.setAccessible(true);
        assertEquals("被誉为|百战不殆|被誉为|战神无敌", titles.invoke(null, true)); // no escapes, no paid revives
        Emu.waitFor("scrollCredits");
        // The gold is set aside for the next game while the credits scroll.
        assertEquals(345, GameMain.carriedGold);
        Emu.waitFor(() -> !Emu.in("drawCredits"), 180000, "the credits to end");

        Emu.press(Emu.LSK, Emu.UP, Emu.FIRE); // system menu, 退出游戏
        Emu.waitFor("showMessage");
        Emu.press(Emu.FIRE);
        Emu.waitFor("runTitleMenu");
        // Lets the title menu settle so the next FIRE is not lost.
        Thread.sleep(1000);
        Emu.press(Emu.FIRE); // New game: "是否继承上一次的金钱?" (record 4)
        Emu.waitFor(() -> Emu.in("newGame") && Emu.in("buildAchievements"), 10000, "the inherit prompt");
        // Gold stays 0 until the inherit prompt is confirmed.
        assertEquals(0, GameMain.ownTeam.getGold());
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Emu.in("newGame") && Emu.in("showMessage") && !Emu.in("buildAchievements"), 5000, "成功继承金钱");
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Emu.in("runLoop") && GameMain.scene.player != null, 30000, "the first scene");
        assertEquals(345, GameMain.ownTeam.getGold());
        assertTrue(Emu.in("playStage"));
    }
}
