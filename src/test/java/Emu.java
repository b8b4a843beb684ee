import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the MIDlet from its start in MicroEmulator's headless host, on the test's own class loader
 * (so the test reads the running game's statics), and presses its keys as a player would. Which
 * screen is up is read off the game thread's stack: each screen is a loop in its own method.
 */
public class Emu {
    /**
     * Raw codes handed to keyPressed. The game reads these negative values as the arrows, fire and
     * the two soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /** Starts the game, answers the music prompt with the right soft key (off) and waits for the title menu. */
    public static void start() throws Exception {
        start("game.jad");
    }

    /** As start(), with the application properties of the given JAD file. */
    public static void start(String jad) throws Exception {
        File home = Files.createTempDirectory("emu").toFile();
        // Each start gets a fresh user.home, so nothing stored by an earlier run is seen;
        // ContinueTest relies on an empty store.
        System.setProperty("user.home", home.getPath());
        // The emulator runs on its own thread so this method can go on to drive keys.
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "GameMIDlet", "--propertiesjad", jad})).start();
        waitFor("showSoundPrompt");
        press(RSK);
        waitFor("runTitleMenu");
        // Extra settle time before the first key on the title menu.
        Thread.sleep(1500);
    }

    /** The game thread's stack, innermost method first, or null once the game loop has ended. */
    public static StackTraceElement[] stack() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                // The game thread is the one whose stack holds GameMain.run; every other thread is
                // skipped.
                if (frame.getClassName().equals("GameMain") && frame.getMethodName().equals("run")) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    /** True while the game thread is inside the named method (of any class). */
    public static boolean in(String method) {
        StackTraceElement[] stack = stack();
        if (stack != null) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the named screen is up and has begun reading keys: a key pressed while it opens is lost. */
    public static void waitFor(String method) throws Exception {
        waitFor(() -> in(method), 20000, method);
        Thread.sleep(300);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(Check check, long ms, String what) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            // The check always runs at least once, even with ms of 0, and is then polled every 50
            // ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Holds a key for 200 ms (a game frame is 80 ms), then leaves 250 ms before the next. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            hold(key, 200);
        }
    }

    public static void hold(int key, long ms) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(250);
    }

    /** How many pixels of the screen's rectangle have that colour (0xRRGGBB, as the display rounds it). */
    public static int pixels(int rgb, int x, int y, int w, int h) {
        BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay()
                .getDisplayImage()).getImage();
        int n = 0;
        // The rectangle must lie inside the screen, or getRGB throws.
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                int c = screen.getRGB(i, j);
                boolean near = true;
                for (int shift = 0; shift < 24; shift += 8) {
                    // Each of the three colour channels may differ by up to 4. The top byte
                    // (alpha) is never compared.
                    near &= Math.abs((c >> shift & 0xFF) - (rgb >> shift & 0xFF)) <= 4;
                }
                n += near ? 1 : 0;
            }
        }
        return n;
    }

    /** A static field of a game class, private or not. */
    public static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null receiver works here only because the field is static.
        return f.get(null);
    }

    /** Holds a key down until the check holds (walking: the hero moves while a direction is held). */
    public static void holdUntil(int key, Check check, long ms) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        try {
            waitFor(check, ms, "key " + key + " to take effect");
        } finally {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            Thread.sleep(250);
        }
    }

    /** New game from the title menu, waiting until the first scene runs. */
    public static void newGame() throws Exception {
        press(FIRE);
        waitFor(() -> in("runLoop") && GameMain.scene != null && GameMain.scene.player != null, 30000, "the first scene");
        Thread.sleep(500);
    }

    /** Walks the hero along x, then along y, to a position the scene data names. */
    public static void walkTo(int x, int y) throws Exception {
        Sprite hero = GameMain.scene.player;
        if (hero.posX != x) {
            // Stops within 8 pixels of the target, not exactly on it. The direction comes from the
            // position before walking.
            holdUntil(hero.posX < x ? RIGHT : LEFT, () -> Math.abs(GameMain.scene.player.posX - x) < 8, 15000);
        }
        if (hero.posY != y) {
            holdUntil(hero.posY < y ? DOWN : UP, () -> Math.abs(GameMain.scene.player.posY - y) < 8, 15000);
        }
    }

    /**
     * Plays a battle as a player would until the check holds: the first member acts, with 普通攻击
     * (up on the cross menu) on the first target, and every dialog or offer is confirmed.
     */
    public static void fight(Check done) throws Exception {
        // Two minutes for the whole battle, however many turns it takes.
        long end = System.currentTimeMillis() + 120000;
        while (!done.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the battle did not end");
            }
            if (in("chooseDirection")) {
                // Two Ups reach 普通攻击 on the cross menu, then FIRE picks it.
                press(UP, UP, FIRE);
            } else if (in("chooseUnits") || in("showChoiceDialog") || in("drawInfoPanel") || in("showMessage")) {
                press(FIRE);
            } else {
                Thread.sleep(100);
            }
        }
    }

    /** Picks the entry at that index of the list that is up: Up to its top (the lists stop there), then Down. */
    public static void choose(int index) throws Exception {
        // Three Ups reach the top only when the cursor sits at most three entries down.
        press(UP, UP, UP);
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Fixes every roll of the game's dice at 0: each chance that can pass, passes. */
    public static void rollZero() throws Exception {
        Field dice = GameHelper.class.getDeclaredField("random");
        dice.setAccessible(true);
        // The replacement stays in place for the rest of the run.
        dice.set(null, new Random() {
            @Override
            public int nextInt() {
                return 0;
            }
        });
    }

    /** Opens the character panel (right soft key on the map) and the tab that many steps on (left = next). */
    public static void panel(int tab) throws Exception {
        press(RSK);
        waitFor("drawItemPanel");
        for (int i = 0; i < tab; i++) {
            press(LEFT);
        }
        press(FIRE);
    }

    /** Confirms the purchase offer that is up, and the "信息发送失败" that follows, until the offer is gone. */
    public static void confirmUnpaid() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Each FIRE confirms the offer or dismisses the failure message, until neither screen is
        // on the stack.
        while (in("confirmSend") || in("confirmSendMessage")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the offer did not end");
            }
            press(FIRE);
        }
    }
}
