import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest {
    @Test
    public void keysMoveTheHeroWallsStopItTheViewFollowsAndCloneCrowdsAreDrawn() throws Exception {
        Emu.start();
        Emu.newGame();
        Sprite hero = GameMain.scene.player;
        // A new game places the hero at x 40.
        assertEquals(40, hero.posX);
        Emu.hold(Emu.LEFT, 1500);
        assertEquals(24, hero.posX); // the border wall's cell, not the map edge (8)
        int x = hero.posX, y = hero.posY;
        // Each keypad press moves the hero at least one step.
        Emu.press('6');
        assertTrue(hero.posX > x);
        x = hero.posX;
        Emu.press('4');
        assertTrue(hero.posX < x);
        Emu.press('8'); // keypad 8 is down, 2 up
        assertTrue(hero.posY > y);
        y = hero.posY;
        Emu.press('2');
        assertTrue(hero.posY < y);
        Emu.walkTo(40, 168);
        // Near the left edge the view does not scroll.
        assertEquals(0, GameMain.scene.cameraX);
        Emu.walkTo(320, 168);
        assertTrue(GameMain.scene.cameraX > 0);
        // The hero stays inside the 240-pixel-wide view.
        assertTrue(hero.posX - GameMain.scene.cameraX >= 0 && hero.posX - GameMain.scene.cameraX < 240);

        // More clones (opcodes 19/20) than the actor arrays' spare room, made while the system
        // menu is up and the scene is not drawn.
        Emu.press(Emu.LSK);
        Emu.waitFor("drawSelectionMenu");
        // Forty clones of actor 2, placed 48 pixels above the hero.
        for (int i = 0; i < 40; i++) {
            GameMain.scene.addActor(GameMain.scene.actors[2], 0, hero.posX, hero.posY - 48);
        }
        Emu.press(Emu.RSK);
        // More than 40 draws after the menu closes shows the clones reach the screen.
        Emu.waitFor(() -> GameMain.scene.drawCount > 40, 5000, "the clones to be drawn");
        assertTrue(Emu.in("runLoop") && !Emu.in("showError"));
    }
}
