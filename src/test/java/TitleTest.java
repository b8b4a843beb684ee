import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
    @Test
    public void startsToTheTitleMenu() throws Exception {
        Emu.start();
        // Starting alone lands on the title menu, with no new game.
        assertTrue(Emu.in("runTitleMenu"));
    }
}
