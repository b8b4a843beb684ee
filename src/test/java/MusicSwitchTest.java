import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicSwitchTest {
    @Test
    public void theSystemMenuSwitchStartsAndStopsTheSceneClip() throws Exception {
        Emu.start(); // music off at the prompt
        Emu.newGame();
        // Music was declined at the start prompt, so no player exists yet.
        assertNull(Emu.get(GameHelper.class, "musicPlayer"));
        Emu.press(Emu.LSK, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE); // 音乐开关
        Emu.waitFor("showMessage"); // "已经打开音乐!"
        Thread.sleep(500); // the box opens before it reads keys
        assertTrue(GameHelper.musicEnabled);
        assertEquals(0, GameHelper.currentMusicId); // the scene's clip
        Player sceneClip = (Player) Emu.get(GameHelper.class, "musicPlayer");
        assertEquals(Player.STARTED, sceneClip.getState());
        // -1 plays nothing, yet the scene's player must be closed and the next clip must start.
        GameHelper.playMusic(-1, true); // no track (opcode 40 with -1), then another one
        GameHelper.playMusic(2, true);
        assertEquals(Player.CLOSED, sceneClip.getState());
        assertEquals(Player.STARTED, ((Player) Emu.get(GameHelper.class, "musicPlayer")).getState());
        // Closes the "已经打开音乐!" box.
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Emu.in("drawSelectionMenu"), 5000, "the menu to close");
        Emu.press(Emu.LSK, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitFor("showMessage"); // "已经关闭音乐!"
        assertFalse(GameHelper.musicEnabled);
        // Turning music off releases the player and leaves the field null.
        assertNull(Emu.get(GameHelper.class, "musicPlayer"));
    }
}
