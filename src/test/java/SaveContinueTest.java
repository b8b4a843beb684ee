import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveContinueTest {
    /**
     * Saves in slot 1. When occupied is true, the overwrite prompt comes first and must be
     * confirmed.
     */
    static void saveInSlotOne(boolean occupied) throws Exception {
        Emu.press(Emu.FIRE); // the save point opens the slot picker
        Emu.waitFor("pickSaveSlot");
        Emu.press(Emu.FIRE);
        if (occupied) {
            Emu.waitFor("buildAchievements"); // "是否覆盖当前记录？"
            Emu.press(Emu.FIRE);
        }
        Emu.waitFor(() -> Emu.in("continueGame") && Emu.in("showMessage"), 5000, "游戏保存成功");
        Emu.press(Emu.FIRE);
        // Returns once the save flow has ended, so callers can act in the scene again.
        Emu.waitFor(() -> !Emu.in("continueGame"), 5000, "the save to end");
    }

    @Test
    public void continueLoadsTheSavedSceneAndParty() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(120, 120);
        Emu.press(Emu.FIRE); // the chest: "获得铁剑"
        Emu.waitFor("showMessage");
        Emu.press(Emu.FIRE);
        Emu.walkTo(120, 168);
        Emu.walkTo(168, 128); // the save point
        saveInSlotOne(false);
        // The second save hits the now occupied slot, which covers the overwrite path.
        saveInSlotOne(true);
        Bag team = GameMain.ownTeam;
        int x = GameMain.scene.player.posX, y = GameMain.scene.player.posY, gold = team.getGold();
        // Cloned, so the comparison is against the state at save time.
        short[] props = team.propIds.clone(), items = team.itemIds.clone();
        int members = team.memberCount;

        Emu.press(Emu.LSK, Emu.UP, Emu.FIRE); // system menu, 退出游戏
        Emu.waitFor("showMessage");
        Emu.press(Emu.FIRE);
        Emu.waitFor("runTitleMenu");
        Thread.sleep(1000);
        Emu.press(Emu.DOWN, Emu.FIRE); // Continue
        Emu.waitFor("pickSaveSlot");
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Emu.in("runLoop") && GameMain.scene.player != null, 15000, "the saved scene");
        // Continue builds a new team from the save instead of keeping the old object.
        assertNotSame(team, GameMain.ownTeam);
        assertEquals("测试村", GameMain.scene.mapName);
        assertEquals(x, GameMain.scene.player.posX);
        assertEquals(y, GameMain.scene.player.posY);
        assertEquals(gold, GameMain.ownTeam.getGold());
        assertEquals(members, GameMain.ownTeam.memberCount);
        assertArrayEquals(props, GameMain.ownTeam.propIds);
        assertArrayEquals(items, GameMain.ownTeam.itemIds);
        // The opened chest (anim 1) is part of the saved state.
        assertEquals(1, GameMain.scene.actors[4].animId); // the chest stays open
        assertTrue(Emu.in("playStage"));
    }
}
