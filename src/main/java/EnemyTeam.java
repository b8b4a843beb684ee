/*
 * Represents an opposing side whose entry list is read from the enemy team resource. The
 * constructor stores a team id in mapId. loadTeam uses that id to skip to the team's data through
 * DataTables.fileOffsets, then replaces it with the id read from the file and reads the entries.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.util.ContextHolder;

public class EnemyTeam extends BattleSide {

    public EnemyTeam(int teamId) {
        this.mapId = (short) teamId;
    }

    @Override
    public BattleUnit pickMember(int flags) {
        return null;
    }

    public void loadTeam() {
        DataInputStream dataInputStream = new DataInputStream(
                ContextHolder.getResourceAsStream("/EnemyTeam.bin".getClass(), "/EnemyTeam.bin"));
        try {
            // mapId must still hold the constructor's id here; after the next line it holds the
            // stored id, which a second call would use as the offset index.
            dataInputStream.skipBytes(DataTables.fileOffsets[this.mapId]);
            this.mapId = dataInputStream.readShort();
            this.entryCount = dataInputStream.readShort();
            this.entries = new short[this.entryCount];
            for (int i = 0; i < this.entryCount; i++) {
                this.entries[i] = dataInputStream.readShort();
            }
            this.members = new Enemy[this.entryCount];
            dataInputStream.close();
        } catch (IOException unused) {
        }
    }

    @Override
    public void updateTickSpeed() {
        this.tickSpeed = 100;
    }
}
