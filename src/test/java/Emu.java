import java.io.File;
import java.nio.file.Files;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet from its start in MicroEmulator's headless host, on the test's own class loader
 * (so the test reads the running game's statics), and presses its keys as a player would.
 */
public class Emu {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /** Starts the game with music off and a record store of its own; returns when the title menu runs. */
    public static void start() throws Exception {
        File home = Files.createTempDirectory("emu").toFile();
        System.setProperty("user.home", home.getPath());
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "GameMIDlet", "--propertiesjad", "game.jad"})).start();
        waitFor(() -> GameMain.canvas != null && GameMain.canvas.isShown(), 20000);
        press(FIRE);
        waitFor(() -> MenuScreen.inTitleMenu(), 20000);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Holds a key for 200 ms (a game frame is 80 ms), then leaves 200 ms before the next. */
    public static void press(int key) throws Exception {
        hold(key, 200);
    }

    public static void hold(int key, long ms) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(200);
    }
}
