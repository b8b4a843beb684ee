/*
 * Sprite is one map object: the player, a follower, a monster, a chest, a sign, a pickup, a
 * pressure plate or the scene's marker. It plays frame animations from a SpriteSheet, moves by
 * velocity, collides with map cells and with other sprites, and reports what happens to its Scene
 * by filling the source fields and calling triggerEvent. load fills a sprite from a stream, and
 * init then specializes it by its flag bits, so init needs flags, args and a four-entry hitBox
 * already in place. Callers use update for movement, act for per-kind behavior and draw to render
 * and advance the animation. The static syncMode is shared by every follower; climb switches it to
 * change how sprites with an owner track that owner.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    /**
     * How a sprite with an owner follows it: 0 replays the owner's recorded history, 1 marks dirty
     * and replays, 2 copies the owner's position directly. climb switches between 0 and 2.
     */
    public static int syncMode = 0;
    /**
     * Each chest takes the current value in init as its bit in GameMain.inventory[stageId], then
     * increments it, so chests are numbered in init order; nothing in this class resets it.
     */
    public static int itemCounter = 0;

    /**
     * Index into sprites.frameDefs; setAnim wraps non-negative values by the animation count and
     * stores negative values unchanged.
     */
    public int animId;
    public int prevAnimId;
    public int frameIndex;
    /**
     * Read as an unsigned byte in load and copied into world.sourceKind whenever this sprite
     * raises a scene event.
     */
    public short kind;
    public int posX;
    public int posY;
    public int prevPosX;
    public int prevPosY;
    /**
     * Destination used by update only while flag 10 (bit 0x400) is set.
     */
    public int targetX;
    public int targetY;
    /**
     * Low 10 bits of the current frame definition; this is the image index passed to
     * SpriteSheet.draw.
     */
    public int spriteId;
    /**
     * Level value compared by the collision tests when anyStance is false; terrain kinds 4..7 and
     * 8 and above map to even stances, and 8 means climbing, which resolveTerrain skips.
     */
    public int stance;
    public int pose;
    /**
     * Bit field from load. Bits 0, 1, 2, 3, 6 and 7 are mirrored into booleans, and
     * setFlag/hasFlag route those indices to the booleans. Other bits pick behavior: 0x20 party
     * member, 0x100 sprite-to-sprite events, 0x400 move to target, 0x800 monster, 0x1000 chest,
     * 0x2000 sign, 0x4000 marker, 0x8000 pickup, 0x10000 plate.
     */
    public int flags;
    public short group;
    public boolean flipX;
    public boolean flipY;
    public SpriteSheet sprites;
    public boolean active;
    /**
     * Meaning varies by kind. A monster can start a battle only while this is true. A plate stores
     * here whether the player stands on it. A follower in syncMode 0 re-attaches to its owner when
     * this is false.
     */
    public boolean dirty;
    /**
     * Set when the last frame's time runs out; cleared only by setAnim starting an animation.
     */
    public boolean animDone;
    /**
     * Recomputed by update from whether the hit box overlaps the camera rectangle, or the screen
     * rectangle for screen-fixed sprites.
     */
    public boolean inView;
    /**
     * When true, the position is in screen space: drawAt ignores the camera offset and update
     * tests visibility against the screen.
     */
    public boolean screenFixed;
    /**
     * At the end of an animation, true restarts it at frame 0; false holds the last frame.
     */
    public boolean looping;
    public Scene world;
    /**
     * When true, advanceFrame deactivates the sprite as soon as its animation ends, which is how
     * the marker sprite hides itself again.
     */
    public boolean controllable;
    /**
     * The four bounds form the patrol range set by pickPatrolRange; on the axis that does not
     * move, min and max are equal.
     */
    private int maxY;
    private int minY;
    private int minX;
    private int maxX;
    /**
     * Four offsets from the position: left, top, right, bottom. load turns the stored width and
     * height into right and bottom edges. The array stays empty until load or copyOf fills it.
     */
    public short[] hitBox;
    /**
     * Same layout as hitBox. overlapsAttack tests it against the other sprite's hitBox, and
     * monsters start with ±32.
     */
    public short[] attackBox;
    /**
     * Per-kind parameters, such as a chest's table, item and lock, or a monster's rearm switch and
     * battle formations.
     */
    public short[] args;
    /**
     * When non-null, update follows this sprite instead of applying velocity.
     */
    public Sprite owner;
    private boolean moveInX;
    /**
     * Two snapshot slots of the owner, each holding [x, y, pose, stance, animId % 8, looping as 0
     * or 1]; recordHistory replays them so the follower trails behind.
     */
    public int[][] history;
    /**
     * Slot last written in history; chests reuse this field to store their inventory bit index.
     */
    private int historyEnd;
    private int historyCount;
    /**
     * History slot the follower replays next; it alternates 0, 1, 0... while the owner moves.
     */
    private int trailIndex;
    public int frameTimer;
    public int velX;
    public int velY;
    /**
     * Pixels per tick that the velocity is built from: 8 for party members, 2 for patrolling
     * monsters, 6 for chasing ones.
     */
    public int speed;
    /**
     * Whether a monster is pursuing the player; updateMonster checks it to switch attack box size,
     * speed and patrol range only on a change.
     */
    private boolean chasing;
    /**
     * Ticks a monster has spent disabled after starting a battle; updateMonster zeroes it when a
     * battle starts.
     */
    private int idleTicks;

    /**
     * The arrays start empty rather than null, so copyOf, getArg and setArg work before load.
     */
    public Sprite() {
        this.looping = true;
        this.hitBox = new short[0];
        this.attackBox = new short[0];
        this.args = new short[0];
        this.owner = null;
        this.history = (int[][])null;
        this.historyEnd = 0;
        this.historyCount = 0;
        this.trailIndex = 0;
        this.idleTicks = 0;
        this.chasing = true;
        this.moveInX = true;
        this.dirty = true;
        this.inView = true;
        this.screenFixed = false;
    }

    /**
     * Binds the scene, which the event, terrain and visibility code all read through world.
     */
    public Sprite(final Scene world) {
        this.looping = true;
        this.hitBox = new short[0];
        this.attackBox = new short[0];
        this.args = new short[0];
        this.owner = null;
        this.history = (int[][])null;
        this.historyEnd = 0;
        this.historyCount = 0;
        this.trailIndex = 0;
        this.idleTicks = 0;
        this.chasing = true;
        this.moveInX = true;
        this.dirty = true;
        this.inView = true;
        this.screenFixed = false;
        this.world = world;
    }

    /**
     * A failed sheet load is swallowed, leaving sprites null; the sprite starts inactive and not
     * dirty.
     */
    public Sprite(final String spriteName, final int imageType, final boolean loadImage) {
        this.looping = true;
        this.hitBox = new short[0];
        this.attackBox = new short[0];
        this.args = new short[0];
        this.owner = null;
        this.history = (int[][])null;
        this.historyEnd = 0;
        this.historyCount = 0;
        this.trailIndex = 0;
        this.idleTicks = 0;
        this.chasing = true;
        this.moveInX = true;
        this.dirty = true;
        this.inView = true;
        this.screenFixed = false;
        try {
            this.sprites = new SpriteSheet(spriteName, imageType, loadImage);
        }
        catch (Exception ex) {}
        this.active = false;
        this.dirty = false;
    }

    // Kind of the map cells under the hit box; 0 as soon as any cell has kind 0, 8 when there is no map
    private int scanTerrain() {
        // With no map the result is 8, which applyTerrainStance turns into stance 0.
        if (this.world.mapLayer == null || this.world.mapLayer.mainLayer == null) {
            return 8;
        }
        final int left = this.posX + this.hitBox[0];
        final int right = this.posX + this.hitBox[2];
        final int top = this.posY + this.hitBox[1];
        final int bottom = this.posY + this.hitBox[3];
        // Dividing pixel edges by the tile size gives cell indices, clamped below so that off-map
        // boxes read edge cells. Example: posX 40, hitBox left -8 and right 7, tileWidth 16 give
        // columns 32/16 = 2 and 47/16 = 2.
        final int startCol = left / this.world.mapLayer.tileWidth;
        final int startRow = top / this.world.mapLayer.tileHeight;
        final int endCol = right / this.world.mapLayer.tileWidth;
        final int endRow = bottom / this.world.mapLayer.tileHeight;
        byte cell = -1;
        for (int col = GameHelper.clamp(startCol, 0, this.world.mapLayer.mapWidth - 1), lastCol = GameHelper.clamp(endCol, 0, this.world.mapLayer.mapWidth - 1), firstRow = GameHelper.clamp(startRow, 0, this.world.mapLayer.mapHeight - 1), lastRow = GameHelper.clamp(endRow, 0, this.world.mapLayer.mapHeight - 1); col <= lastCol; ++col) {
            for (int row = firstRow; row <= lastRow; ++row) {
                cell = this.world.mapLayer.mainLayer.cellKinds[row * this.world.mapLayer.mapWidth + col];
                if (cell == 0) {
                    return cell;
                }
            }
        }
        // If no cell is 0, the result is the last cell scanned, the bottom-right cell under the
        // box.
        return cell;
    }

    // Sets a velocity against (dx, dy), splitting the speed between the axes by their share
    private void splitVelocity(final int dx, final int dy) {
        final int absX = Math.abs(dx);
        final int absY = Math.abs(dy);
        int speedX = this.speed;
        int speedY = this.speed;
        if (absX != 0 || absY != 0) {
            // Example: speed 6, dx 30, dy -10 gives speedX 6*30/40 = 4 (180/40 truncated) and
            // speedY 2. The remainder goes to Y, so the two axes always add up to speed.
            speedX = this.speed * absX / (absX + absY);
            speedY = this.speed - speedX;
        }
        // Signs oppose (dx, dy), so passing self minus target heads toward the target: the example
        // yields velX -4 and velY +2. When dx and dy are both 0, each axis keeps the full speed
        // with a positive sign.
        this.velX = (dx > 0 ? -1 : 1) * speedX;
        this.velY = (dy > 0 ? -1 : 1) * speedY;
    }

    /**
     * Runs from update in place of physics while owner is set. In mode 2 the follower snaps to the
     * owner and clears dirty after copying pose and stance once, so a later switch back to mode 0
     * finds dirty false and re-attaches, rebuilding the history from the owner's current spot.
     */
    private void syncWithOwner() {
        switch (Sprite.syncMode) {
            case 0: {
                if (!this.dirty) {
                    this.dirty = true;
                    this.attachTo(this.owner);
                    this.setAnim(this.owner.animId % 8, true);
                }
                this.recordHistory();
                break;
            }
            case 1: {
                this.dirty = true;
                this.recordHistory();
                break;
            }
            case 2: {
                this.posX = this.owner.posX;
                this.posY = this.owner.posY;
                if (this.dirty) {
                    this.pose = this.owner.pose;
                    this.stance = this.owner.stance;
                    this.dirty = false;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Trace: attachTo fills slot 0 with count 1, and the first call here fills slot 1. After that,
     * each call replays slot trailIndex. If the owner moves, that slot is overwritten with the
     * owner's current state and trailIndex advances, so the follower shows the owner's state from
     * two calls earlier. When the owner is still, the same slot is replayed with zero velocity.
     */
    private void recordHistory() {
        if (this.historyCount < 2) {
            this.historyEnd = (this.historyEnd + 1) % 2;
            this.history[this.historyEnd][0] = this.owner.posX;
            this.history[this.historyEnd][1] = this.owner.posY;
            this.history[this.historyEnd][2] = this.owner.pose;
            this.history[this.historyEnd][3] = this.owner.stance;
            // Stored modulo 8, so the climbing animations 8..11 are recorded as 0..3.
            this.history[this.historyEnd][4] = this.owner.animId % 8;
            this.history[this.historyEnd][5] = (this.owner.looping ? 1 : 0);
            ++this.historyCount;
        }
        else {
            this.posX = this.history[this.trailIndex][0];
            this.posY = this.history[this.trailIndex][1];
            this.pose = this.history[this.trailIndex][2];
            this.stance = this.history[this.trailIndex][3];
            this.animId = this.history[this.trailIndex][4];
            this.looping = (this.history[this.trailIndex][5] == 1);
            this.setAnim(this.animId, false);
            this.velX = this.owner.velX;
            this.velY = this.owner.velY;
            if (this.owner.velX == 0 && this.owner.velY == 0) {
                this.velX = 0;
                this.velY = 0;
            }
            else {
                this.historyEnd = this.trailIndex;
                this.history[this.historyEnd][0] = this.owner.posX;
                this.history[this.historyEnd][1] = this.owner.posY;
                this.history[this.historyEnd][2] = this.owner.pose;
                this.history[this.historyEnd][3] = this.owner.stance;
                this.history[this.historyEnd][4] = this.owner.animId % 8;
                this.history[this.historyEnd][5] = (this.owner.looping ? 1 : 0);
                this.trailIndex = (this.trailIndex + 1) % 2;
            }
        }
    }

    private void pickPatrolRange() {
        // The axis, the half-width from randomRange(16, 24) and the starting direction are all
        // random. The range is centered on the current position, and the other axis is pinned to
        // its current value.
        this.moveInX = (GameHelper.randomRange(0, 1) == 0);
        final int range = GameHelper.randomRange(16, 24);
        if (this.moveInX) {
            this.minX = this.posX - range;
            this.maxX = this.posX + range;
            this.maxY = this.minY = this.posY;
            this.velX = (GameHelper.randomRange(0, 1) == 0 ? 1 : -1) * this.speed;
            this.velY = 0;
        }
        else {
            this.minY = this.posY - range;
            this.maxY = this.posY + range;
            this.maxX = this.minX = this.posX;
            this.velY = (GameHelper.randomRange(0, 1) == 0 ? 1 : -1) * this.speed;
            this.velX = 0;
        }
    }

    // Scales the attack box by 3/2
    private void enlargeAttackBox() {
        final short[] box = this.attackBox;
        // Multiplying before dividing keeps integer precision: an edge of -32 becomes -96, then
        // -48; shrinkAttackBox takes -48 back through -96 to -32, so the monster's starting ±32
        // box survives a round trip.
        box[0] = (short)(box[0] * 3);
        box[1] = (short)(box[1] * 3);
        box[2] = (short)(box[2] * 3);
        box[3] = (short)(box[3] * 3);
        box[0] = (short)(box[0] / 2);
        box[1] = (short)(box[1] / 2);
        box[2] = (short)(box[2] / 2);
        box[3] = (short)(box[3] / 2);
    }

    // Scales the attack box by 2/3
    private void shrinkAttackBox() {
        final short[] box = this.attackBox;
        box[0] = (short)(box[0] * 2);
        box[1] = (short)(box[1] * 2);
        box[2] = (short)(box[2] * 2);
        box[3] = (short)(box[3] * 2);
        box[0] = (short)(box[0] / 3);
        box[1] = (short)(box[1] / 3);
        box[2] = (short)(box[2] / 3);
        box[3] = (short)(box[3] / 3);
    }

    /**
     * Each frame definition's bits 10..15 (after masking to 16 bits) give its duration in ticks,
     * summed over the current animation. Example: 0x0C05 has duration 3 and image 5.
     */
    public int totalDuration() {
        int sum = 0;
        for (int i = 0; i < this.sprites.frameDefs[this.animId].length; ++i) {
            sum += (this.sprites.frameDefs[this.animId][i] & 0xFFFF) >> 10;
        }
        return sum;
    }

    public Sprite clone() {
        return this.copyOf(this);
    }

    /**
     * The copy shares world and the sprite sheet but gets its own hitBox, attackBox and args
     * arrays, so resizing the copy's boxes leaves the source untouched. Fields not listed, such as
     * owner, history, speed, group and the targets, keep the no-arg constructor's values.
     */
    public Sprite copyOf(final Sprite sprite) {
        final Sprite copy = new Sprite();
        copy.world = sprite.world;
        copy.kind = sprite.kind;
        copy.sprites = sprite.sprites;
        copy.animId = sprite.animId;
        copy.prevAnimId = sprite.prevAnimId;
        copy.frameIndex = sprite.frameIndex;
        copy.spriteId = sprite.spriteId;
        copy.frameTimer = sprite.frameTimer;
        copy.looping = sprite.looping;
        copy.animDone = sprite.animDone;
        copy.pose = sprite.pose;
        copy.stance = sprite.stance;
        copy.flags = sprite.flags;
        copy.flipX = sprite.flipX;
        copy.flipY = sprite.flipY;
        copy.dirty = sprite.dirty;
        copy.active = sprite.active;
        copy.inView = sprite.inView;
        copy.controllable = sprite.controllable;
        copy.screenFixed = sprite.screenFixed;
        copy.posX = sprite.posX;
        copy.posY = sprite.posY;
        copy.velX = sprite.velX;
        copy.velY = sprite.velY;
        System.arraycopy(sprite.hitBox, 0, copy.hitBox = new short[sprite.hitBox.length], 0, sprite.hitBox.length);
        System.arraycopy(sprite.attackBox, 0, copy.attackBox = new short[sprite.attackBox.length], 0, sprite.attackBox.length);
        System.arraycopy(sprite.args, 0, copy.args = new short[sprite.args.length], 0, sprite.args.length);
        return copy;
    }

    /**
     * Indexes past the end read as -1.
     */
    public short getArg(final int index) {
        if (index >= this.args.length) {
            return -1;
        }
        return this.args[index];
    }

    /**
     * Afterwards the sprite must not be drawn or collision-tested, since those methods index the
     * sheet and the boxes.
     */
    public void release() {
        if (this.sprites != null) {
            this.sprites.release();
            this.sprites = null;
        }
        this.hitBox = null;
        this.attackBox = null;
        this.args = null;
    }

    public void setFrame(final int frame) {
        final int index;
        // The frame number wraps by the frame count: with 5 frames, setFrame(7) selects frame 2.
        // Resetting the timer gives the frame its full duration.
        this.frameIndex = (index = frame % this.sprites.frameDefs[this.animId].length);
        this.spriteId = (this.sprites.frameDefs[this.animId][index] & 0x3FF);
        this.frameTimer = 0;
    }

    public void setArg(final int index, final int value) {
        if (index < this.args.length) {
            // The value is truncated to a short; out-of-range indexes are silently ignored.
            this.args[index] = (short)value;
        }
    }

    /**
     * Indices 2 and 3 go through setActive and setDirty, which may publish scene events. The
     * booleans for indices 0, 1, 2, 3, 6 and 7 are not written back into flags, so hasFlag must
     * read them from the booleans too.
     */
    public void setFlag(final int flag, final boolean value) {
        if (flag == 0) {
            this.flipX = value;
        }
        else if (flag == 1) {
            this.flipY = value;
        }
        else if (flag == 2) {
            this.setActive(value);
        }
        else if (flag == 3) {
            this.setDirty(value);
        }
        else if (flag == 6) {
            this.controllable = value;
        }
        else if (flag == 7) {
            this.screenFixed = value;
        }
        else if (value) {
            this.flags |= 1 << flag;
        }
        else {
            this.flags &= ~(1 << flag);
        }
    }

    /**
     * Sets active and dirty directly rather than through the setters, so no scene event fires.
     */
    public void reset(final int anim, final boolean restart, final boolean controllable, final boolean looping, final boolean unused, final int posX, final int posY) {
        this.setAnim(anim, restart);
        this.controllable = controllable;
        this.looping = looping;
        this.posX = posX;
        this.posY = posY;
        this.active = true;
        this.dirty = true;
    }

    public void load(final DataInputStream dataInputStream) throws IOException {
        // Example: a stored length of 32 gives (32 - 28) / 2 = 2 arguments.
        final int argCount = (dataInputStream.readShort() - 28) / 2;
        this.kind = (short)dataInputStream.readUnsignedByte();
        this.animId = dataInputStream.readUnsignedByte();
        this.pose = dataInputStream.readByte();
        this.flags = dataInputStream.readInt();
        // These bits match the indices setFlag and hasFlag route to booleans. Assigning active
        // directly avoids setActive's event while loading.
        this.flipX = ((this.flags & 0x1) != 0x0);
        this.flipY = ((this.flags & 0x2) != 0x0);
        this.active = ((this.flags & 0x4) != 0x0);
        this.dirty = ((this.flags & 0x8) != 0x0);
        this.controllable = ((this.flags & 0x40) != 0x0);
        this.screenFixed = ((this.flags & 0x80) != 0x0);
        // One byte of the record is skipped without being read into any field.
        dataInputStream.skipBytes(1);
        this.posX = dataInputStream.readShort();
        this.posY = dataInputStream.readShort();
        (this.hitBox = new short[4])[0] = dataInputStream.readShort();
        this.hitBox[1] = dataInputStream.readShort();
        this.hitBox[2] = dataInputStream.readShort();
        // The stored width becomes the right edge: left -8 with width 16 gives right 8. Row 3 is
        // converted the same way into the bottom edge.
        this.hitBox[2] = (short)(this.hitBox[0] + this.hitBox[2]);
        this.hitBox[3] = dataInputStream.readShort();
        this.hitBox[3] = (short)(this.hitBox[1] + this.hitBox[3]);
        (this.attackBox = new short[4])[0] = dataInputStream.readShort();
        this.attackBox[1] = dataInputStream.readShort();
        this.attackBox[2] = dataInputStream.readShort();
        this.attackBox[2] = (short)(this.attackBox[0] + this.attackBox[2]);
        this.attackBox[3] = dataInputStream.readShort();
        this.attackBox[3] = (short)(this.attackBox[1] + this.attackBox[3]);
        // A count of 0 keeps the existing args array, which is empty for a fresh sprite.
        if (argCount != 0) {
            this.args = new short[argCount];
            for (int i = 0; i < argCount; ++i) {
                this.args[i] = dataInputStream.readShort();
            }
        }
    }

    /**
     * Advancing after each render makes a frame's duration count draw calls.
     */
    public void draw(final Graphics graphics) {
        this.drawAt(graphics, 0, 0);
        this.advanceFrame();
    }

    /**
     * The offsets are the camera position subtracted from world coordinates; screen-fixed sprites
     * skip this.
     */
    public void drawAt(final Graphics graphics, int offsetX, int offsetY) {
        int posX = this.posX;
        int posY = this.posY;
        if (!this.screenFixed) {
            posX -= offsetX;
            posY -= offsetY;
        }
        this.sprites.draw(graphics, posX, posY, this.flipX, this.flipY, this.spriteId);
    }

    /**
     * Seeds history slot 0 from the owner and sets the count to 1, so the next recordHistory fills
     * slot 1 before replay starts. The follower is placed on the owner. Slot 0 stores the full
     * animId, while later snapshots store it modulo 8.
     */
    public void attachTo(final Sprite owner) {
        this.owner = owner;
        this.pose = owner.pose;
        this.stance = owner.stance;
        this.history = new int[2][6];
        this.history[0][0] = owner.posX;
        this.history[0][1] = owner.posY;
        this.history[0][2] = owner.pose;
        this.history[0][3] = owner.stance;
        this.history[0][4] = owner.animId;
        this.looping = owner.looping;
        this.historyEnd = 0;
        this.historyCount = 1;
        this.posX = owner.posX;
        this.posY = owner.posY;
        this.trailIndex = 0;
    }

    /**
     * Clearing dirty outside a battle publishes the source fields but, unlike setActive, fires no
     * event.
     */
    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
        if (!this.dirty && Battle.instance == null) {
            this.world.sourceKind = this.kind;
            this.world.sourceGroup = this.group;
            this.world.sourceAnim = this.animId;
        }
    }

    // Takes the stance from the terrain kind under the sprite; false for kinds below 4
    public boolean applyTerrainStance() {
        // Examples: kind 5 gives stance 2; kind 9 gives 2; no map gives 8, then stance 0. Kinds 0
        // to 3 leave the stance unchanged and return false.
        final int terrain = this.scanTerrain();
        boolean applied;
        if (terrain >= 8) {
            this.stance = (terrain - 8) * 2;
            applied = true;
        }
        else if (terrain >= 4) {
            this.stance = (terrain - 4) * 2;
            applied = true;
        }
        else {
            applied = false;
        }
        return applied;
    }

    public boolean hasFlag(final int flag) {
        boolean set;
        if (flag == 0) {
            set = this.flipX;
        }
        else if (flag == 1) {
            set = this.flipY;
        }
        else if (flag == 2) {
            set = this.active;
        }
        else if (flag == 3) {
            set = this.dirty;
        }
        else if (flag == 6) {
            set = this.controllable;
        }
        else if (flag == 7) {
            set = this.screenFixed;
        }
        else {
            set = ((this.flags & 1 << flag) != 0x0);
        }
        return set;
    }

    /**
     * Compares both hit boxes in world coordinates. A null sprite never collides, and with
     * anyStance false the stances must also be equal.
     */
    public boolean collidesWith(final Sprite sprite, final boolean anyStance) {
        boolean result;
        if (sprite == null) {
            result = false;
        }
        else {
            final boolean overlapsRect = GameHelper.overlapsRect(this.posX + this.hitBox[0], this.posY + this.hitBox[1], this.posX + this.hitBox[2], this.posY + this.hitBox[3], sprite.posX + sprite.hitBox[0], sprite.posY + sprite.hitBox[1], sprite.posX + sprite.hitBox[2], sprite.posY + sprite.hitBox[3]);
            if (anyStance) {
                result = overlapsRect;
            }
            else {
                result = (this.stance == sprite.stance && overlapsRect);
            }
        }
        return result;
    }

    /**
     * Example: a frame of duration 3 advances on the third call. At the end of the animation the
     * 0x100 event 9 fires outside battle, controllable sprites deactivate (firing event 11), and
     * then the animation either wraps or steps back to its last frame. A held last frame passes
     * through this end branch again each time its duration elapses.
     */
    public void advanceFrame() {
        ++this.frameTimer;
        // The guard covers a sheet that failed to load and a frameIndex left out of range by a
        // direct assignment.
        if (this.sprites != null && this.frameIndex < this.sprites.frameDefs[this.animId].length) {
            if (this.frameTimer >= (this.sprites.frameDefs[this.animId][this.frameIndex] & 0xFFFF) >> 10) {
                ++this.frameIndex;
                if (this.frameIndex >= this.sprites.frameDefs[this.animId].length) {
                    this.animDone = true;
                    if ((this.flags & 0x100) != 0x0 && Battle.instance == null) {
                        this.world.sourceKind = this.kind;
                        this.world.sourceGroup = this.group;
                        this.world.sourceAnim = this.animId;
                        this.world.triggerEvent(9);
                    }
                    if (this.controllable && this.animDone) {
                        this.setActive(false);
                    }
                    if (this.looping) {
                        this.frameIndex = 0;
                    }
                    else {
                        --this.frameIndex;
                    }
                }
                this.spriteId = (this.sprites.frameDefs[this.animId][this.frameIndex] & 0x3FF);
                this.frameTimer = 0;
            }
        }
    }

    /**
     * Uses the marker sprite that init registered via flag 0x4000 and places it 25 pixels above
     * this sprite. While the marker is active, later calls do nothing; the marker is controllable,
     * so it deactivates itself when its animation ends.
     */
    public void showMarker(final int anim) {
        if (!this.world.markerActor.active) {
            this.world.markerActor.setAnim(anim, true);
            this.world.markerActor.active = true;
            this.world.markerActor.dirty = true;
            this.world.markerActor.looping = true;
            this.world.markerActor.posX = this.posX;
            this.world.markerActor.posY = this.posY - 25;
        }
    }

    /**
     * Restarts the animation so the timer and animDone reset, then jumps to the wrapped frame.
     */
    public void playFrom(final int anim, final int frame) {
        this.setAnim(anim, true);
        this.setFrame(frame);
    }

    /**
     * Calling this every tick with the same id keeps the animation running, which updatePlayer
     * relies on. Example with 12 animations: setAnim(13) selects 1. A negative id is stored
     * without changing spriteId.
     */
    public void setAnim(final int animId, final boolean restart) {
        if (restart || this.animId != animId) {
            this.prevAnimId = this.animId;
            if (animId >= 0) {
                this.animId = animId % this.sprites.frameDefs.length;
                this.spriteId = (this.sprites.frameDefs[this.animId][0] & 0x3FF);
            }
            else {
                this.animId = animId;
            }
            this.frameIndex = 0;
            this.frameTimer = 0;
            this.animDone = false;
        }
    }

    /**
     * Deactivation outside a battle publishes the source fields and fires event 11.
     */
    public void setActive(final boolean active) {
        this.active = active;
        if (!this.active && Battle.instance == null) {
            this.world.sourceKind = this.kind;
            this.world.sourceGroup = this.group;
            this.world.sourceAnim = this.animId;
            this.world.triggerEvent(11);
        }
    }

    /**
     * Tests this sprite's attack box against the other sprite's hit box, so reach is
     * one-directional.
     */
    public boolean overlapsAttack(final Sprite sprite, final boolean anyStance) {
        boolean result;
        if (sprite == null) {
            result = false;
        }
        else {
            final boolean overlapsRect = GameHelper.overlapsRect(this.posX + this.attackBox[0], this.posY + this.attackBox[1], this.posX + this.attackBox[2], this.posY + this.attackBox[3], sprite.posX + sprite.hitBox[0], sprite.posY + sprite.hitBox[1], sprite.posX + sprite.hitBox[2], sprite.posY + sprite.hitBox[3]);
            if (anyStance) {
                result = overlapsRect;
            }
            else {
                result = (this.stance == sprite.stance && overlapsRect);
            }
        }
        return result;
    }

    public void update() {
        if (this.owner != null) {
            this.syncWithOwner();
        }
        else {
            // The previous position feeds resolveTerrain's corner sliding, which subtracts the
            // progress already made.
            this.prevPosX = this.posX;
            this.prevPosY = this.posY;
            this.posX += this.velX;
            this.posY += this.velY;
            if (this == this.world.player) {
                // Keeps the player's hit box inside the map: with a hit box left of -8, posX
                // cannot go below 8.
                this.posX = GameHelper.clamp(this.posX, 0 - this.hitBox[0], this.world.mapWidth - this.hitBox[2]);
                this.posY = GameHelper.clamp(this.posY, 0 - this.hitBox[1], this.world.mapHeight - this.hitBox[3]);
            }
            // Flag 10 (bit 0x400) means moving to a target; each axis snaps to the target when
            // within one step, avoiding overshoot and oscillation.
            if (this.hasFlag(10)) {
                if (Math.abs(this.posX - this.targetX) <= Math.abs(this.velX)) {
                    this.posX = this.targetX;
                }
                if (Math.abs(this.posY - this.targetY) <= Math.abs(this.velY)) {
                    this.posY = this.targetY;
                }
                if (this.posX == this.targetX && this.posY == this.targetY) {
                    this.velX = 0;
                    this.velY = 0;
                    this.setFlag(10, false);
                }
            }
            if (this.screenFixed) {
                this.inView = (this.posX + this.hitBox[2] >= 0 && this.posX + this.hitBox[0] <= this.world.viewWidth && this.posY + this.hitBox[3] >= 0 && this.posY + this.hitBox[1] <= this.world.viewHeight);
            }
            else {
                this.inView = (this.posX + this.hitBox[2] >= this.world.cameraX && this.posX + this.hitBox[0] <= this.world.cameraX + this.world.viewWidth && this.posY + this.hitBox[3] >= this.world.cameraY && this.posY + this.hitBox[1] <= this.world.cameraY + this.world.viewHeight);
            }
        }
    }

    public void init() {
        if ((this.flags & 0x20) != 0x0) {
            // A party member registers at partyMembers[args[0]] and gets speed 8 and a fixed box
            // 15 wide and 14 tall.
            this.world.partyMembers[this.args[0]] = this;
            this.speed = 8;
            this.hitBox[0] = -8;
            this.hitBox[1] = -12;
            this.hitBox[2] = 7;
            this.hitBox[3] = 2;
        }
        this.applyTerrainStance();
        if ((this.flags & 0x800) != 0x0) {
            this.speed = 2;
            this.chasing = false;
            this.pickPatrolRange();
            this.attackBox[0] = -32;
            this.attackBox[1] = -32;
            this.attackBox[2] = 32;
            this.attackBox[3] = 32;
        }
        else if ((this.flags & 0x1000) != 0x0) {
            // A chest whose inventory bit is already set starts with animId 1, the state openBox
            // treats as already opened.
            this.animId = (((GameMain.inventory[GameMain.stageId] & 1 << Sprite.itemCounter) != 0x0) ? 1 : 0);
            // boxes keep their bit index in historyEnd
            this.historyEnd = Sprite.itemCounter++;
        }
        else if ((this.flags & 0x4000) != 0x0) {
            this.world.markerActor = this;
            this.controllable = true;
        }
    }

    /**
     * Non-player sprites first run the shared trigger checks; then only the first matching kind
     * bit acts, in the order monster, chest, sign, pickup, plate.
     */
    public void act() {
        if (this == this.world.player) {
            this.updatePlayer();
        }
        else {
            this.checkTriggers();
            if ((this.flags & 0x800) != 0x0) {
                this.updateMonster();
            }
            else if ((this.flags & 0x1000) != 0x0) {
                this.openBox();
            }
            else if ((this.flags & 0x2000) != 0x0) {
                this.readSign();
            }
            else if ((this.flags & 0x8000) != 0x0) {
                this.pickUp();
            }
            else if ((this.flags & 0x10000) != 0x0) {
                this.pressPlate();
            }
        }
    }

    /**
     * Event 4 fires when the hit boxes touch the player, and event 5 when the attack box reaches
     * the player. For 0x100 sprites, events 6 and 7 also report the other sprite through the other
     * fields, scanning the first visibleCount entries of sortBuffer. A pair can raise these events
     * once from each side.
     */
    public void checkTriggers() {
        if (this.collidesWith(this.world.player, true)) {
            this.world.sourceKind = this.kind;
            this.world.sourceGroup = this.group;
            this.world.sourceAnim = this.animId;
            this.world.triggerEvent(4);
        }
        if (this.overlapsAttack(this.world.player, true)) {
            this.world.sourceKind = this.kind;
            this.world.sourceGroup = this.group;
            this.world.sourceAnim = this.animId;
            this.world.triggerEvent(5);
        }
        if ((this.flags & 0x100) != 0x0) {
            for (int i = 0; i < this.world.visibleCount; ++i) {
                if (this.world.sortBuffer[i] != null && this.world.sortBuffer[i].active && (this.world.sortBuffer[i].flags & 0x100) != 0x0) {
                    if (this.world.sortBuffer[i] != this) {
                        if (this.collidesWith(this.world.sortBuffer[i], true)) {
                            this.world.sourceKind = this.kind;
                            this.world.sourceGroup = this.group;
                            this.world.sourceAnim = this.animId;
                            this.world.otherKind = this.world.sortBuffer[i].kind;
                            this.world.otherGroup = this.world.sortBuffer[i].group;
                            this.world.otherAnim = this.world.sortBuffer[i].animId;
                            this.world.triggerEvent(6);
                        }
                        if (this.overlapsAttack(this.world.sortBuffer[i], true)) {
                            this.world.sourceKind = this.kind;
                            this.world.sourceGroup = this.group;
                            this.world.sourceAnim = this.animId;
                            this.world.otherKind = this.world.sortBuffer[i].kind;
                            this.world.otherGroup = this.world.sortBuffer[i].group;
                            this.world.otherAnim = this.world.sortBuffer[i].animId;
                            this.world.triggerEvent(7);
                        }
                    }
                }
            }
        }
    }

    /**
     * A disabled monster stands still. It rearms after 200 ticks only when args[0] is 1; otherwise
     * it stays disabled.
     */
    public void updateMonster() {
        if (!this.dirty) {
            this.velX = 0;
            this.velY = 0;
            ++this.idleTicks;
            if (this.idleTicks >= 200 && this.args[0] == 1) {
                this.dirty = true;
            }
        }
        else {
            if (!this.chasing) {
                // Clamping pins the monster exactly onto a patrol end, so the equality tests below
                // catch the end even when the step would overshoot it.
                this.posX = GameHelper.clamp(this.posX, this.minX, this.maxX);
                this.posY = GameHelper.clamp(this.posY, this.minY, this.maxY);
            }
            this.resolveTerrain();
            if (this.dirty && this.collidesWith(this.world.player, false) && this.args.length >= 2) {
                this.idleTicks = 0;
                this.dirty = false;
                // Index 0 is the rearm switch, so the formation is drawn from args[1] onward; the
                // args.length >= 2 test guarantees at least one formation.
                final short formation = this.args[GameHelper.randomRange(1, this.args.length - 1)];
                GameMain.scene.flashScreen(GameMain.screenGraphics, 5, 0);
                GameMain.tipIndex = GameHelper.randomRange(0, GameMain.loadingTips.length - 1);
                MenuScreen.drawLoading(5);
                // A battle result of 2 queues stage 0; any other result raises event 12.
                if (2 == new Battle().startBattle(formation, 1, 0)) {
                    GameMain.queueStage(0, -1, -1, -1);
                }
                else {
                    this.world.triggerEvent(12);
                }
            }
            else if (this.overlapsAttack(this.world.player, false)) {
                if (!this.chasing) {
                    this.chasing = true;
                    this.enlargeAttackBox();
                    this.speed = 6;
                }
                // Passing self minus player makes splitVelocity head toward the player.
                this.splitVelocity(this.posX - this.world.player.posX, this.posY - this.world.player.posY);
            }
            else {
                // Returning to patrol restores the box and speed and picks a new range around the
                // current spot rather than the old one.
                if (this.chasing) {
                    this.chasing = false;
                    this.shrinkAttackBox();
                    this.speed = 2;
                    this.pickPatrolRange();
                }
                if (this.moveInX) {
                    if (this.posX == this.minX || this.posX == this.maxX) {
                        this.velX *= -1;
                    }
                }
                else if (this.posY == this.minY || this.posY == this.maxY) {
                    this.velY *= -1;
                }
            }
        }
    }

    public void openBox() {
        // The test ignores stance. Key 256 acts only on the press reported by isKeyDown, and
        // animId 0 means unopened.
        if (this.collidesWith(this.world.player, true)) {
            this.world.player.showMarker(3);
            if (GameCanvas.isKeyDown(256)) {
                if (this.animId == 0) {
                    // args[2] nonzero marks a locked box that opens only with the axe; args[0]
                    // picks the table for item args[1]: 0 equipment (ArmData), else items (ItemData).
                    if (this.args[2] != 0 && !GameMain.hasAxe) {
                        MenuScreen.showMessage(GameMain.screenGraphics, "箱子是锁着的", 15, 1);
                        this.world.confirmAccess();
                    }
                    else {
                        String itemName;
                        if (this.args[0] == 0) {
                            GameMain.ownTeam.addProp(this.args[1], 1);
                            itemName = DataTables.zeroStrings[this.args[1]][0];
                        }
                        else {
                            GameMain.ownTeam.addItem(this.args[1], 1);
                            itemName = DataTables.oneStrings[this.args[1]][0];
                        }
                        this.setAnim(1, false);
                        // Setting the chest's bit makes init show it as opened the next time the
                        // stage loads.
                        GameMain.inventory[GameMain.stageId] |= 1 << this.historyEnd;
                        final StringBuffer message = new StringBuffer();
                        if (this.args[2] == 1) {
                            message.append("施展妙手空空|");
                        }
                        message.append("获得");
                        message.append(itemName);
                        MenuScreen.showMessage(GameMain.screenGraphics, message.toString(), 15, 1);
                        ++GameMain.experience;
                    }
                }
                else {
                    MenuScreen.showMessage(GameMain.screenGraphics, "箱子空空如也", 15, 1);
                }
            }
        }
    }

    public void readSign() {
        // A non-empty string is queued for the scene to show; an empty one only shows the marker.
        if (this.collidesWith(this.world.player, true) && this.args.length > 0) {
            if (this.world.strings[this.args[0]].length() > 0) {
                Scene.pendingTextIndex = this.args[0];
            }
            else {
                this.showMarker(3);
            }
        }
    }

    public void pickUp() {
        // Requires the same stance; while fire is held, continueGame(1) runs.
        if (this.collidesWith(this.world.player, false)) {
            this.showMarker(3);
            if (GameCanvas.isFireHeld()) {
                GameMain.continueGame(1);
            }
        }
    }

    public void pressPlate() {
        // The plate's dirty state mirrors contact on every call, so setDirty publishes the source
        // fields on every tick when the plate is not pressed (outside battle).
        this.setDirty(this.collidesWith(this.world.player, true));
    }

    // Moves the player from the direction keys; otherwise idles and handles the action keys
    public void updatePlayer() {
        // Terrain is resolved using the previous tick's velocity before it is zeroed and rebuilt
        // from the keys.
        this.resolveTerrain();
        this.velX = 0;
        this.velY = 0;
        // Only one direction applies per tick, in the priority up, down, left, right; stance 8
        // selects the climbing set 8..11 instead of the walking set 4..7.
        if (GameCanvas.isKeyDown(1) || GameCanvas.isHeld(1)) {
            this.velX = 0;
            this.velY = -this.speed;
            this.looping = true;
            if (this.stance == 8) {
                this.setAnim(8, false);
            }
            else {
                this.setAnim(4, false);
            }
        }
        else if (GameCanvas.isKeyDown(16) || GameCanvas.isHeld(16)) {
            this.velX = 0;
            this.velY = this.speed;
            this.looping = true;
            if (this.stance == 8) {
                this.setAnim(9, false);
            }
            else {
                this.setAnim(5, false);
            }
        }
        else if (GameCanvas.isKeyDown(64) || GameCanvas.isHeld(64)) {
            this.velY = 0;
            this.velX = -this.speed;
            this.looping = true;
            if (this.stance == 8) {
                this.setAnim(10, false);
            }
            else {
                this.setAnim(6, false);
            }
        }
        else if (GameCanvas.isKeyDown(4) || GameCanvas.isHeld(4)) {
            this.velY = 0;
            this.velX = this.speed;
            this.looping = true;
            if (this.stance == 8) {
                this.setAnim(11, false);
            }
            else {
                this.setAnim(7, false);
            }
        }
        else {
            // The idle animation keeps the group of 8 and maps 4..7 onto 0..3: walking left (6)
            // becomes 2, while climbing 10 stays 10.
            this.setAnim((this.animId >> 3 << 3) + this.animId % 4, false);
            if (GameCanvas.isKeyDown(8)) {
                this.climb();
            }
            else if (GameCanvas.isKeyDown(32) && GameMain.playerName.length() > 0) {
                MenuScreen.drawSprite(GameMain.screenGraphics, 2, GameMain.chapter, 150, 267);
                this.world.showDialog(-1, GameMain.chapter, "毕方", "提示：" + GameMain.playerName);
            }
        }
    }

    /**
     * Both paths require world.checkPolicy. Leaving the climb also requires terrain that gives a
     * stance, so climbing off over ground of kinds 0 to 3 fails.
     */
    public void climb() {
        if (this.world.checkPolicy()) {
            if (Sprite.syncMode == 0) {
                Sprite.syncMode = 2;
                this.stance = 8;
                this.pose = 2;
                this.world.partyMembers[0].setAnim(this.animId + 8, false);
            }
            else if (this.applyTerrainStance()) {
                Sprite.syncMode = 0;
                this.pose = 1;
                // Example with 12 animations and animId 2: (2 - 8 + 12) % 12 = 6; adding the count
                // keeps the modulo from going negative.
                this.world.partyMembers[0].setAnim((this.animId - 8 + this.sprites.frameDefs.length) % this.sprites.frameDefs.length, false);
                this.world.selectParty();
            }
        }
    }

    // Pushes the sprite out of blocking cells and slides it around their corners
    public void resolveTerrain() {
        // Stance 8 (climbing) skips all terrain handling.
        if (this.stance != 8) {
            final int left = this.posX + this.hitBox[0];
            final int right = this.posX + this.hitBox[2];
            final int top = this.posY + this.hitBox[1];
            final int bottom = this.posY + this.hitBox[3];
            final int startCol = left / this.world.mapLayer.tileWidth;
            final int startRow = top / this.world.mapLayer.tileHeight;
            final int endCol = right / this.world.mapLayer.tileWidth;
            final int endRow = bottom / this.world.mapLayer.tileHeight;
            final int firstCol = GameHelper.clamp(startCol, 0, this.world.mapLayer.mapWidth - 1);
            final int lastCol = GameHelper.clamp(endCol, 0, this.world.mapLayer.mapWidth - 1);
            final int firstRow = GameHelper.clamp(startRow, 0, this.world.mapLayer.mapHeight - 1);
            final int lastRow = GameHelper.clamp(endRow, 0, this.world.mapLayer.mapHeight - 1);
            int found = 0;
            for (int col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    final byte cell = this.world.mapLayer.mainLayer.cellKinds[row * this.world.mapLayer.mapWidth + col];
                    // The first cell of kinds 4 to 7 sets the stance: kind 6 gives 4. This happens
                    // before the wall test, so the wall test uses the new stance.
                    if (cell >= 4 && cell < 8) {
                        this.stance = cell - 4 << 1;
                        found = 1;
                        break;
                    }
                }
                if (found == 1) {
                    break;
                }
            }
            int blocked = 0;
            for (int col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    final byte cell = this.world.mapLayer.mainLayer.cellKinds[row * this.world.mapLayer.mapWidth + col];
                    // Kind 0 always blocks, kind 9 blocks at stance 0 and kind 8 at stance 2. Only
                    // edges the velocity moves into are pushed out: with tileWidth 16 and hit box
                    // left -8, moving left into column 2 gives posX = 48 + 8 = 56.
                    if (cell == 0 || (this.stance == 0 && cell == 9) || (this.stance == 2 && cell == 8)) {
                        if (col == firstCol && this.velX < 0) {
                            this.posX = (col + 1) * this.world.mapLayer.tileWidth - this.hitBox[0];
                            blocked |= 0x4;
                        }
                        if (col == lastCol && this.velX > 0) {
                            // The right edge is set one pixel short of the blocking column: column
                            // 5 with hit box right 7 gives posX = 80 - 7 - 1 = 72, so the box ends
                            // at 79.
                            this.posX = col * this.world.mapLayer.tileWidth - this.hitBox[2] - 1;
                            blocked |= 0x8;
                        }
                        if (row == firstRow && this.velY < 0) {
                            this.posY = (row + 1) * this.world.mapLayer.tileHeight - this.hitBox[1];
                            blocked |= 0x1;
                        }
                        if (row == lastRow && this.velY > 0) {
                            this.posY = row * this.world.mapLayer.tileHeight - this.hitBox[3] - 1;
                            blocked |= 0x2;
                        }
                    }
                }
            }
            // Corner sliding: if the box's cell in the other row is passable (-1, or the kind that
            // is open at this stance), the sprite is nudged that way by the speed not yet spent on
            // the blocked axis. Only the first matching slide runs, in the order left, right, top,
            // bottom.
            if ((blocked & 0x4) != 0x0) {
                final byte upper = this.world.mapLayer.mainLayer.cellKinds[firstRow * this.world.mapLayer.mapWidth + firstCol];
                if (upper == -1 || (this.stance == 0 && upper == 8) || (this.stance == 2 && upper == 9)) {
                    this.posY -= this.speed - Math.abs(this.posX - this.prevPosX);
                    // The slide is bounded so the bottom edge stays within the first row's cells,
                    // which stops the nudge from jumping past the corner.
                    this.posY = Math.max((firstRow + 1) * this.world.mapLayer.tileHeight - this.hitBox[3] - 1, this.posY);
                    return;
                }
                final byte lower = this.world.mapLayer.mainLayer.cellKinds[lastRow * this.world.mapLayer.mapWidth + firstCol];
                if (lower == -1 || (this.stance == 0 && lower == 8) || (this.stance == 2 && lower == 9)) {
                    this.posY += this.speed - Math.abs(this.posX - this.prevPosX);
                    this.posY = Math.min(lastRow * this.world.mapLayer.tileHeight - this.hitBox[1] + 1, this.posY);
                    return;
                }
            }
            if ((blocked & 0x8) != 0x0) {
                final byte upper = this.world.mapLayer.mainLayer.cellKinds[firstRow * this.world.mapLayer.mapWidth + lastCol];
                if (upper == -1 || (this.stance == 0 && upper == 8) || (this.stance == 2 && upper == 9)) {
                    this.posY -= this.speed - Math.abs(this.posX - this.prevPosX);
                    this.posY = Math.max((firstRow + 1) * this.world.mapLayer.tileHeight - this.hitBox[3] - 1, this.posY);
                    return;
                }
                final byte lower = this.world.mapLayer.mainLayer.cellKinds[lastRow * this.world.mapLayer.mapWidth + lastCol];
                if (lower == -1 || (this.stance == 0 && lower == 8) || (this.stance == 2 && lower == 9)) {
                    this.posY += this.speed - Math.abs(this.posX - this.prevPosX);
                    this.posY = Math.min(lastRow * this.world.mapLayer.tileHeight - this.hitBox[1] + 1, this.posY);
                    return;
                }
            }
            if ((blocked & 0x1) != 0x0) {
                final byte leftCell = this.world.mapLayer.mainLayer.cellKinds[firstRow * this.world.mapLayer.mapWidth + firstCol];
                if (leftCell == -1 || (this.stance == 0 && leftCell == 8) || (this.stance == 2 && leftCell == 9)) {
                    this.posX -= this.speed - Math.abs(this.posY - this.prevPosY);
                    this.posX = Math.max(this.posX, (firstCol + 1) * this.world.mapLayer.tileWidth - this.hitBox[2] - 1);
                    return;
                }
                final byte rightCell = this.world.mapLayer.mainLayer.cellKinds[firstRow * this.world.mapLayer.mapWidth + lastCol];
                if (rightCell == -1 || (this.stance == 0 && rightCell == 8) || (this.stance == 2 && rightCell == 9)) {
                    this.posX += this.speed - Math.abs(this.posY - this.prevPosY);
                    this.posX = Math.min(this.posX, lastCol * this.world.mapLayer.tileWidth - this.hitBox[0] + 1);
                    return;
                }
            }
            if ((blocked & 0x2) == 0x0) {
                return;
            }
            final byte leftCell = this.world.mapLayer.mainLayer.cellKinds[lastRow * this.world.mapLayer.mapWidth + firstCol];
            if (leftCell == -1 || (this.stance == 0 && leftCell == 8) || (this.stance == 2 && leftCell == 9)) {
                this.posX -= this.speed - Math.abs(this.posY - this.prevPosY);
                this.posX = Math.max(this.posX, (firstCol + 1) * this.world.mapLayer.tileWidth - this.hitBox[2] - 1);
                return;
            }
            final byte rightCell = this.world.mapLayer.mainLayer.cellKinds[lastRow * this.world.mapLayer.mapWidth + lastCol];
            if (rightCell == -1 || (this.stance == 0 && rightCell == 8) || (this.stance == 2 && rightCell == 9)) {
                this.posX += this.speed - Math.abs(this.posY - this.prevPosY);
                this.posX = Math.min(this.posX, lastCol * this.world.mapLayer.tileWidth - this.hitBox[0] + 1);
            }
        }
    }
}
