import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemMenuLoadTest {
    @Test
    public void loadFromTheSystemMenuRestoresTheSavedPlace() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.holdUntil(Emu.RIGHT, () -> GameMain.scene.player.posX >= 168, 10000);
        Emu.holdUntil(Emu.UP, () -> GameMain.scene.player.posY <= 140, 10000);
        // The saved place, which the load must bring back.
        int x = GameMain.scene.player.posX, y = GameMain.scene.player.posY;
        Emu.press(Emu.FIRE); // the save point opens the slot picker
        Emu.waitFor("pickSaveSlot");
        Emu.press(Emu.FIRE); // slot 1: "游戏保存成功"
        Emu.waitFor("showMessage");
        Thread.sleep(500); // the box opens before it reads keys
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("pickSaveSlot"), 5000, "the slot list to close");
        // Walk well away (x at most 100, against at least 168), so that x matching again proves
        // the load moved the hero.
        Emu.holdUntil(Emu.DOWN, () -> GameMain.scene.player.posY >= 160, 10000);
        Emu.holdUntil(Emu.LEFT, () -> GameMain.scene.player.posX <= 100, 10000);

        // The left soft key opens the system menu.
        Emu.press(Emu.LSK);
        Emu.waitFor("drawSelectionMenu");
        Emu.press(Emu.FIRE); // 读取进度
        Emu.waitFor("pickSaveSlot");
        Emu.press(Emu.FIRE);
        // The player is null while the scene reloads, so it is checked before its position.
        Emu.waitFor(() -> !Emu.in("drawSelectionMenu") && Emu.in("runLoop") && GameMain.scene.player != null
                && GameMain.scene.player.posX == x, 10000, "the saved scene");
        assertEquals(y, GameMain.scene.player.posY);
        assertTrue(Emu.in("playStage"));
    }
}
