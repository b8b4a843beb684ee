import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.util.ContextHolder;

/**
 * Enemy team whose unit ids are read from "/EnemyTeam.bin" at the offset for its team id.
 */
public class EnemyTeam extends BattleSide {

    public EnemyTeam(int teamId) {
        this.teamId = (short) teamId;
    }

    @Override
    public BattleUnit getUnit(int unitIndex) {
        // Always returns null.
        return null;
    }

    /**
     * Reads this team's unit ids. On IOException the fields read so far stay set, and the stream
     * is left open.
     */
    public void loadTeam() {
        DataInputStream dataInputStream = new DataInputStream(
                ContextHolder.getResourceAsStream("/EnemyTeam.bin".getClass(), "/EnemyTeam.bin"));
        try {
            // The team id must be a valid index into fileOffsets, or this throws.
            dataInputStream.skip(DataTables.fileOffsets[this.teamId]);
            // The id stored in the file replaces the one given to the constructor.
            this.teamId = dataInputStream.readShort();
            this.unitCount = dataInputStream.readShort();
            this.unitIds = new short[(int) this.unitCount];
            for (int i = 0; i < this.unitCount; i++) {
                this.unitIds[i] = dataInputStream.readShort();
            }
            // Only the slots are made here; every entry starts null.
            this.units = new Enemy[(int) this.unitCount];
            dataInputStream.close();
        } catch (IOException unused) {
        }
    }

    @Override
    public void reset() {
        this.capacity = 100;
    }
}
