import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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

    /** A stream that hands over one byte a read call, as a resource stream may. */
    private static DataInputStream trickle(ByteArrayOutputStream bytes) {
        // Overrides read so each call returns at most one byte. A reader that expects the whole
        // palette from one read would come up short.
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        });
    }

    @Test
    public void mapLayersAndSheetsReadTheirPalettesWholeFromAStreamThatTrickles() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);                               // a tiled image layer
        out.writeUTF("/m_tiles.png");
        out.writeBoolean(true);
        out.writeShort(41);
        out.writeShort(3);
        out.write(new byte[] {1, 2, 3});                // the palette
        for (int v : new int[] {7, 9, 0, 0, 0, 100}) {  // x, y, on, off, flips, repeat
            out.writeShort(v);
        }
        MapLayer layer = new MapLayer(null);
        layer.read(trickle(bytes));
        // The palette comes back whole despite the one-byte reads, and the fields after it line
        // up: x is 7.
        assertArrayEquals(new byte[] {1, 2, 3}, layer.paletteData);
        assertEquals(7, layer.x);
        // The last short, the repeat 100, lands in tileData[1].
        assertEquals(100, layer.tileData[1]);

        // reset empties the buffer, but out keeps writing into it.
        bytes.reset();
        out.writeUTF("/n_hero.png");
        out.writeBoolean(true);
        out.writeShort(41);
        out.writeShort(3);
        out.write(new byte[] {1, 2, 3});
        // With no regions and no frames, the animation's bytes follow directly.
        out.writeInt(0);                                // no regions
        out.writeByte(0);                               // no frames
        out.write(new byte[] {1, 0, 1, 5, 0, 0, 0, 0, 0}); // one animation: frame 5
        SpriteSheet sheet = new SpriteSheet();
        sheet.read(trickle(bytes));
        assertArrayEquals(new byte[] {1, 2, 3}, sheet.paletteData);
        // The one animation's first frame is 5.
        assertEquals(5, sheet.frameDefs[0][0]);
    }

    @Test
    public void anExitLeadsToTheSecondSceneAndBack() throws Exception {
        Emu.start();
        Emu.newGame();
        Emu.walkTo(168, 168);
        leave(Emu.DOWN, "村外"); // the exit below the path
        // The second scene has stageId 1 and puts the hero at x 56.
        assertEquals(1, GameMain.stageId);
        assertEquals(56, GameMain.scene.player.posX);
        Emu.walkTo(136, 168);
        leave(Emu.UP, "测试村"); // /s1's exit leads back
        assertEquals(0, GameMain.stageId);
        // Coming back puts the hero at (168,168), where the first exit was taken.
        assertEquals(168, GameMain.scene.player.posX);
        assertEquals(168, GameMain.scene.player.posY);
    }
}
