package javax.microedition.util;

import java.io.InputStream;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the Android MIDlet runner's ContextHolder, which the game calls to read its own
 * resources. Here the host (MicroEmulator) serves them: the Class the game passes (String.class)
 * is ignored, since its loader holds no game resources.
 */
public class ContextHolder {
    public static InputStream getResourceAsStream(Class origin, String name) {
        return MIDletBridge.getResourceAsStream(MIDletBridge.getCurrentMIDlet().getClass(), name);
    }
}
