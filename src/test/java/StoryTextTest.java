import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StoryTextTest {
    /** The line of drawScrollingText the game thread waits at (a page break or the end), or -1. */
    static int waitLine() {
        StackTraceElement[] stack = Emu.stack();
        // Only a wait for input counts, so a line passed while the text is still being typed is
        // never returned.
        if (stack == null || !Emu.in("waitForInput")) {
            return -1;
        }
        for (StackTraceElement frame : stack) {
            // The first matching frame is the innermost call of drawScrollingText.
            if (frame.getMethodName().equals("drawScrollingText")) {
                return frame.getLineNumber();
            }
        }
        return -1;
    }

    @Test
    public void anyKeyTurnsThePageOfTheStoryText() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(264, 168);
        Emu.holdUntil(Emu.DOWN, () -> Emu.in("drawScrollingText"), 5000); // opcode 28, two pages
        Emu.waitFor(() -> waitLine() > 0, 20000, "the first page to be typed");
        // The page break and the end wait at different lines, so this value tells the two waits
        // apart.
        int pageBreak = waitLine();
        // A digit key, not FIRE, shows that any key turns the page.
        Emu.press('1');
        Emu.waitFor(() -> waitLine() > 0 && waitLine() != pageBreak, 20000, "the second page to be typed");
        assertNotEquals(pageBreak, waitLine());
        Emu.press('3');
        Emu.waitFor(() -> !Emu.in("drawScrollingText"), 5000, "the text to close");
        // The delta of 8 allows for one step of the still-held key.
        assertEquals(168, GameMain.scene.player.posY, 8); // back on the path (one step of the held key may follow)
    }
}
