import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignTest {
    @Test
    public void touchingTheSignShowsItsBanner() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(72, 168);
        int banner = 0x003054;                          // drawImageText's box fill, at (70,0) 100x34, whatever the font
        // No banner while on the path; it appears only at the sign.
        assertEquals(0, Emu.pixels(banner, 70, 0, 100, 34));
        Emu.walkTo(72, 216);
        // Lets the banner be drawn before the pixels are counted.
        Thread.sleep(300);
        assertTrue(Emu.pixels(banner, 70, 0, 100, 34) > 0);
    }
}
