import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesIsListedWithX6gameAndEndsTheMidlet() throws Exception {
        // A temp copy of game.jad with X6GAME set to TRUE, so the descriptor in the tree stays
        // unchanged.
        File jad = File.createTempFile("x6game", ".jad");
        Files.write(jad.toPath(), new String(Files.readAllBytes(new File("game.jad").toPath()), "UTF-8")
                .replace("X6GAME: FALSE", "X6GAME: TRUE").getBytes("UTF-8"));
        Emu.start(jad.getPath());
        // With the flag on, entry 6 is listed between 2 and 5.
        assertArrayEquals(new byte[] {0, 1, 2, 6, 5}, (byte[]) Emu.get(MenuScreen.class, "mainMenuItems"));
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE); // More games: the headless host's platformRequest only logs
        Emu.waitFor(() -> Emu.stack() == null, 10000, "the game loop to end");
        Emu.waitFor(() -> GameMIDlet.instance == null, 5000, "destroyApp");
    }
}
