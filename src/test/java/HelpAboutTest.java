import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {
    static final int TEXT = 0xFFD200; // showPagedText's text colour

    /** Confirm leaves the page open; the right soft key closes it back to the title menu. */
    static void onlyTheRightSoftKeyCloses() throws Exception {
        Emu.press(Emu.FIRE);
        assertTrue(Emu.in("showPagedText"));
        Emu.press(Emu.RSK);
        // Also waits for the scroll animation to end, so the next key reaches the title menu.
        Emu.waitFor(() -> Emu.in("runTitleMenu") && !Emu.in("showPagedText") && !Emu.in("animateScroll"), 5000,
                "the title menu");
    }

    @Test
    public void helpAndAboutOpenTheirPages() throws Exception {
        Emu.start();
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.FIRE);        // Help: left-aligned at x 10
        Emu.waitFor("showPagedText");
        // Help is left-aligned, so its text shows up in the strip from x 0 to 60.
        assertTrue(Emu.pixels(TEXT, 0, 0, 60, 320) > 0);
        onlyTheRightSoftKeyCloses();
        Emu.press(Emu.DOWN, Emu.FIRE);                  // About: centred
        Emu.waitFor("showPagedText");
        assertTrue(Emu.pixels(TEXT, 0, 0, 240, 320) > 0);
        // Centred About text leaves that left strip free of the text colour, which tells the two
        // layouts apart.
        assertEquals(0, Emu.pixels(TEXT, 0, 0, 60, 320));
        onlyTheRightSoftKeyCloses();
    }
}
