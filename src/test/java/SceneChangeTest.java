import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SceneChangeTest {
    static void waitForScene(String name) throws Exception {
        Emu.waitFor(() -> Emu.in("runLoop") && GameMain.scene.player != null && name.equals(GameMain.scene.mapName),
                15000, name);
        Thread.sleep(300);
    }

    /** Holds the key until the exit ends the scene (opcode 25 stops it), so the next scene starts with no key down. */
    static void leave(int key, String next) throws Exception {
        Emu.holdUntil(key, () -> !GameMain.scene.running || next.equals(GameMain.scene.mapName), 10000);
        waitForScene(next);
    }

    @Test
    public void anExitLeadsToTheSecondSceneAndBack() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(168, 168);
        leave(Emu.DOWN, "村外"); // the exit below the path
        assertEquals(1, GameMain.difficulty);
        assertEquals(56, GameMain.scene.player.posX);
        Emu.walkTo(136, 168);
        leave(Emu.UP, "测试村"); // /s1's exit leads back
        assertEquals(0, GameMain.difficulty);
        assertEquals(168, GameMain.scene.player.posX);
        assertEquals(168, GameMain.scene.player.posY);
    }
}
