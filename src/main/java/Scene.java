/*
 * Loads a scene from the resource "/s<id>", holding its tile map, sprite sheets, actors, string
 * table, cut-scene tracks and trigger scripts, and then runs it. loadScene reads the data and
 * binds the map and actors. runLoop then fires the init and enter events and repeats an 80 ms
 * frame: input, the per-frame trigger, actor updates, camera, a depth-sorted draw of layers and
 * actors, and weather overlays. Behaviour comes from short-word scripts that executeOpcode
 * interprets, reading through the shared script/scriptPos cursor. pushScript and popScript save
 * and restore that cursor whenever a trigger or cut-scene runs nested inside another script. When
 * the loop ends, the exit event fires and unloadScene drops every resource, so the instance cannot
 * be used again.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.util.ContextHolder;

public class Scene {

    /**
     * Read as a signed short; a negative id means the scene has no tile map, and initMap then
     * leaves mapLayer null.
     */
    public int mapId;
    public String mapName;
    /**
     * Null when mapId is negative, so every caller checks it before use.
     */
    public TileMap mapLayer;
    /**
     * The actor that updateCamera centres the view on.
     */
    public Sprite focusActor;
    /**
     * Ascending tile-layer indices: entry idx is the last layer painted before the actors whose
     * pose equals idx. An empty array means all layers first, then only pose-0 actors.
     */
    public byte[] layerOrder;
    /**
     * Keys passed to SpriteSheet.loadAll; the resulting sheets are indexed by Sprite.kind.
     */
    public long[] animationKeys;
    public SpriteSheet[] sprites;
    /**
     * Scene text table; script operands index it for names, messages and menu options.
     */
    public String[] strings;

    /**
     * Sized actorCount + 10 on load and grown by addActor; only the first actorCount slots are
     * live.
     */
    public Sprite[] actors;
    /**
     * Opcode stream being interpreted, read one word at a time from scriptPos.
     */
    public short[] script;
    /**
     * triggerIds[i] lists the event ids that run triggerScripts[i]; ids are bytes, so events range
     * from -128 to 127.
     */
    public byte[][] triggerIds;
    /**
     * Pixel size of the map, left at Integer.MAX_VALUE until initMap measures a loaded map.
     */
    public int mapWidth = 2147483647;   // 0x7fffffff
    public int mapHeight = 2147483647;  // 0x7fffffff
    /**
     * Incremented once per runLoop frame and exposed to scripts as variable 0.
     */
    public int frameCounter = 0;
    /**
     * runLoop keeps running frames while this is true.
     */
    public boolean running = true;
    public boolean canvasReady;
    /**
     * Track set that playScene is currently stepping.
     */
    public short[][] currentScript;
    /**
     * Pixel height of the black bars at the top and bottom. While it is above zero, drawTextFade
     * draws nothing.
     */
    private int letterboxHeight = 0;
    /**
     * scripts[set][track]: word 0 is an actor index (bit 15 means skip), followed by 5-word
     * keyframes of end time, x, y, flags and an opcode marker.
     */
    public short[][][] scripts;
    /**
     * Counts 0 to 50 frames of the map-name banner shown by drawTextFade.
     */
    public int fadeTimer = 0;
    public boolean fadeActive = false;
    public boolean textShown = false;
    /**
     * Gate for drawOverlays; it is set when an effect bit is turned on and cleared only once
     * effectFlags returns to 0.
     */
    private boolean effectsDirty = false;
    /**
     * Bit 0 blacks out the screen, bit 1 rain, bit 2 snow, bit 3 hides tile layers, bit 4 menu
     * particles. Opcodes 34 and 35 set or clear these bits by number.
     */
    private int effectFlags = 0;

    /**
     * Focus in force before the last setFocus; playScene restores it when a cut-scene ends.
     */
    public Sprite previousFocus;
    /**
     * Scratch list of active, in-view actors that sortDrawOrder rebuilds each frame. It is kept
     * the same length as actors.
     */
    public Sprite[] sortBuffer;
    /**
     * Per track set, the opcode stream that keyframes consume in order during playScene.
     */
    public short[][] scriptEntries;
    public Sprite player;
    public Sprite[] drawOrder;
    /**
     * Pixels per frame the camera moves toward its target while it follows rather than snaps.
     */
    public int scrollSpeed = 8;
    public int targetX;
    public int targetY;
    /**
     * Camera clamp range; initMap sets the maxima to the map size minus the view size.
     */
    public int minX = 0;
    public int maxX = 2147483647;  // 0x7fffffff
    public int minY = 0;
    public int maxY = 2147483647;  // 0x7fffffff
    /**
     * One-shot: the next updateCamera jumps straight to the target and then clears this.
     */
    public boolean snapCamera = true;
    public boolean followTarget = false;
    public short[][] triggerScripts;
    /**
     * Frame count handed to the tracks; it is -1 until the first playScene.
     */
    public int sceneFrame = -1;
    /**
     * Set by the lead track when it has no keyframe left, which ends the playScene loop.
     */
    public boolean scriptDone = true;
    /**
     * When true, runConditionalBlock stops before the next instruction. triggerEvent clears it and
     * opcode 36 sets it.
     */
    public boolean scriptBlocked = true;
    public int scriptPos;
    /**
     * Saved script arrays and cursors, 8 deep. A ninth nested push throws
     * ArrayIndexOutOfBoundsException, and every push must be matched by a pop.
     */
    public short[][] scriptStack = new short[8][];
    public int[] positionStack = new int[8];
    public byte stackTop = 0;
    /**
     * Script variables 1 to 9, read by getVariable.
     */
    public int sourceKind = -1;
    public int sourceGroup = -1;
    public int sourceAnim = -1;
    public int otherKind = -1;
    public int otherGroup = -1;
    public int otherAnim = -1;
    public int scriptVar7 = -1;
    public int scriptVar8 = -1;
    public int scriptVar9 = -1;
    int finalStep = 53;
    /**
     * Indexed by the level value of each team member, as selectParty uses it, so only values 0 to
     * 2 fit.
     */
    public Sprite[] partyMembers = new Sprite[3];
    public int actorCount;
    public Sprite markerActor;
    /**
     * Number of entries filled in sortBuffer and in drawOrder during the last sortDrawOrder.
     */
    public int visibleCount;
    public int drawCount;
    /**
     * Top-left corner of the view in map pixels.
     */
    public int cameraX;
    public int cameraY;
    public int viewWidth;
    public int viewHeight;
    /**
     * When 0 or more, the next drawTextFade draws strings[pendingTextIndex] once, cancels any
     * map-name banner and resets this to -1.
     */
    public static int pendingTextIndex = -1;

    /**
     * Any exception while reading is swallowed, so a scene that fails partway still goes through
     * initMap with whatever was read. If the failure comes before the view sizes are set, they
     * stay 0.
     */
    public static Scene loadScene(int id, int viewWidth, int viewHeight) {
        GameMain.tipIndex = GameHelper.randomRange(0, GameMain.loadingTips.length - 1);
        MenuScreen.drawLoading(15);
        Scene scene = new Scene();
        try {
            // For example, id 3 gives the resource path "/s3".
            String scenePath = (new StringBuffer()).append("/s").append(id).toString();
            DataInputStream is = new DataInputStream(ContextHolder.getResourceAsStream(scenePath.getClass(), scenePath));
            MenuScreen.drawLoading(20);
            scene.readScene(is);
            // The view size is stored after readScene because only initMap, which runs later, uses
            // it.
            scene.viewWidth = viewWidth;
            scene.viewHeight = viewHeight;
            is.close();
        } catch (Exception e) {}
        scene.initMap();
        MenuScreen.drawLoading(99);
        return scene;
    }

    /**
     * Draws, once per runLoop frame, either a pending string or the sliding map-name banner.
     */
    private void drawTextFade(Graphics g) {
        // Nothing is drawn over a blacked-out screen or while the letterbox bars are showing.
        if ((effectFlags & 1) != 0 || letterboxHeight > 0) {
            return;
        }
        if (pendingTextIndex >= 0) {
            MenuScreen.drawImageText(g, null, strings[pendingTextIndex], 70, 0, 100, 34, false);
            pendingTextIndex = -1;
            fadeActive = false;
        }
        if (fadeActive) {
            String text = mapName;
            // Slides in over frames 0 to 16: y = fadeTimer*2 - 34 moves from -34 (off-screen) to
            // -2. Frames 17 to 33 hold it at y 0.
            if (fadeTimer < 17) {
                MenuScreen.drawImageText(g, null, text, 0, fadeTimer * 2 - 34, 240, 34, false);
            } else if (fadeTimer > 33) {
                // Slides out over frames 34 to 50, for example frame 34 gives y -2 and frame 50
                // gives y -34.
                int y = (50 - fadeTimer) * 2 - 34;
                MenuScreen.drawImageText(g, null, text, 0, y, 240, 34, false);
            } else {
                MenuScreen.drawImageText(g, null, text, 0, 0, 240, 34, false);
            }
            fadeTimer++;
            // After 51 frames, about 4 seconds at 80 ms, the banner stops and the timer is reset
            // for the next opcode 71.
            if (fadeTimer > 50) {
                fadeActive = false;
                fadeTimer = 0;
            }
        }
    }

    /**
     * Particle state is static, so every Scene shares it, and rain and snow write to the same
     * 120-slot arrays.
     */
    private static int windDirection = 0;
    private static int windTimer = 0;
    private static int[] particleX = new int[120];
    private static int[] particleY = new int[120];
    private static int[] particleSpeed = new int[120];
    private static int[] particleDrift = new int[120];
    private static byte[] particleKind = new byte[120];
    /**
     * Once set, these flags stay set for the life of the process, so the particles are seeded only
     * once.
     */
    private static boolean snowInitialized = false;
    private static boolean rainInitialized = false;
    /**
     * When false, particles freeze in place but are still drawn.
     */
    static boolean effectsEnabled = true;
    static int defaultSpeed = 1;
    static int flashLevel = 0;
    /**
     * Number of rain drops; it must not exceed the 120-slot arrays.
     */
    static int rainCount = 20;

    /**
     * The first call only seeds the particles and draws nothing. Later calls move each flake and
     * draw it.
     */
    private void drawSnow(Graphics g) {
        Random rng = new Random();
        if (!snowInitialized) {
            allocParticles();
            for (int i = 0; i < 120; i++) {
                // nextInt() % 100 ranges from -99 to 99, so seeds can start up to one view width
                // to either side of the camera. The wrap in the draw loop brings them back into
                // view.
                particleX[i] = rng.nextInt() % 100 * viewWidth / 100 + cameraX;
                particleY[i] = rng.nextInt() % 100 * viewHeight / 100 + cameraY;
                // Drift is -1, 0 or 1 pixels per frame sideways; the kind is -1, 0 or 1.
                particleDrift[i] = rng.nextInt() % 2;
                particleKind[i] = (byte) (rng.nextInt() % 2);
            }
            snowInitialized = true;
        } else {
            // Draw loop
            g.setColor(255, 255, 255);
            if (effectsEnabled) {
                if (windTimer > 1) {
                    windTimer--;
                } else {
                    windTimer = 20 + rng.nextInt() % 8;
                    windDirection = rng.nextInt() % 2;
                    // Retries until the value is non-zero, so windDirection ends up as -1 or 1.
                    while (windDirection == 0) {
                        windDirection = rng.nextInt() % 2;
                    }
                }
            }
            for (int i = 0; i < 120; i++) {
                if (effectsEnabled) {
                    particleX[i] += particleDrift[i];
                    particleY[i]++;
                    // Wraps into [cameraX, cameraX + viewWidth). For example, with viewWidth 240
                    // and cameraX 100, x 341 becomes (341 - 100 + 240) % 240 + 100 = 101.
                    particleX[i] = (particleX[i] - cameraX + viewWidth) % viewWidth + cameraX;
                    particleY[i] = (particleY[i] - cameraY + viewHeight) % viewHeight + cameraY;
                }
                // Non-zero kinds draw a single pixel. Kind 0 draws a rectangle of width and height
                // 1, which covers 2×2 pixels.
                if (particleKind[i] != 0) {
                    g.drawLine(particleX[i] - cameraX, particleY[i] - cameraY,
                               particleX[i] - cameraX, particleY[i] - cameraY);
                } else {
                    g.drawRect(particleX[i] - cameraX, particleY[i] - cameraY, 1, 1);
                }
            }
        }
    }

    /**
     * Like drawSnow, the first call seeds and draws nothing. Only the first rainCount slots are
     * used.
     */
    private void drawRain(Graphics g) {
        Random rng = new Random();
        if (!rainInitialized) {
            allocParticles();
            for (int i = 0; i < rainCount; i++) {
                // Drops start 8 px apart from x 0, so 20 drops span 0 to 152.
                particleX[i] = i * 8;
                particleY[i] = rng.nextInt() % 100 * viewHeight / 100 + cameraY;
                // nextInt() % 6 can be negative, so speed ranges from 5 to 15 and kind from -5 to
                // 5. Only kind 0 is drawn as a short dash.
                particleSpeed[i] = 10 + rng.nextInt() % 6;
                // Math.abs of 3 + (-4 to 4) gives a drift of 0 to 7.
                particleDrift[i] = Math.abs(3 + rng.nextInt() % 5);
                particleKind[i] = (byte) (rng.nextInt() % 6);
            }
            rainInitialized = true;
        } else {
            g.setColor(0xe6e6e6);
            if (effectsEnabled) {
                if (windTimer <= 1) {
                    windTimer = 20 + rng.nextInt() % 80;
                    windDirection = Math.abs(rng.nextInt() % 5);
                }
            }
            for (int i = 0; i < rainCount; i++) {
                if (effectsEnabled) {
                    // Kind 0 falls 5 px and moves 3 px left each frame; every other kind falls 7
                    // px and moves 5 px left.
                    if (particleKind[i] == 0) {
                        particleY[i] += 5;
                        particleX[i] -= 3;
                    } else {
                        particleY[i] += 7;
                        particleX[i] -= 5;
                    }
                    particleY[i] = (particleY[i] - cameraY + viewHeight) % viewHeight + cameraY;
                    particleX[i] = (particleX[i] - cameraX + viewWidth) % viewWidth + cameraX;
                    // Random walk: r > 8 raises the drift and r < 2 lowers it. The result is kept
                    // at 0 or above, and anything over 5 is reset to 4.
                    int r = rng.nextInt() % 10;
                    if (r > 8) particleDrift[i]++;
                    if (r < 2) particleDrift[i]--;
                    if (particleDrift[i] < 0) particleDrift[i] = 0;
                    if (particleDrift[i] > 5) particleDrift[i] = 4;
                }
                if (particleKind[i] == 0) {
                    g.drawLine(particleX[i] - cameraX, particleY[i] - cameraY,
                               particleX[i] - cameraX - 1, particleY[i] - cameraY + 1);
                } else {
                    // Long streak drawn from the drop's position 7 px left and 13 px down.
                    g.drawLine(particleX[i] - cameraX, particleY[i] - cameraY,
                               particleX[i] - cameraX - 7, particleY[i] - cameraY + 13);
                }
            }
        }
    }

    /**
     * Each equip slot in state 1 is granted: its item is added to the team, a message names it,
     * and the slot moves to state 2 so it is not granted again.
     */
    private void grantSiteRewards(Graphics g) {
        for (int i = 0; i < GameMain.equipSlots.length; i++) {
            if (GameMain.equipSlots[i] == 1) {
                GameMain.ownTeam.addProp(GameMain.itemIds[i], 1);
                MenuScreen.showMessage(g, "恭喜您获得" + DataTables.selectRecord(0, GameMain.itemIds[i]).name, -1, 0);
                GameMain.equipSlots[i] = 2;
                GameMain.retryLoad();
            }
        }
    }

    /**
     * Creates the five 120-slot particle arrays only when they are missing.
     */
    private void allocParticles() {
        if (particleX == null) {
            particleX = new int[120];
            particleY = new int[120];
            particleSpeed = new int[120];
            particleDrift = new int[120];
            particleKind = new byte[120];
        }
    }

    /**
     * Returns the next script word, sign-extended from short, and advances the cursor by one.
     */
    public int nextScriptInt() {
        return script[scriptPos++];
    }

    /**
     * Ids 0 to 9 return scene state, and 10 to 23 return 1 while key bit (id - 10) is down. Ids 24
     * and 25 return the constants 240 and 320, 26 to 29 return 0, and any other id returns itself.
     */
    public int getVariable(int id) {
        switch (id) {
            case 0: return frameCounter;
            case 1: return sourceKind;
            case 2: return sourceGroup;
            case 3: return sourceAnim;
            case 4: return otherKind;
            case 5: return otherGroup;
            case 6: return otherAnim;
            case 7: return scriptVar7;
            case 8: return scriptVar8;
            case 9: return scriptVar9;
            case 24: return 240;
            case 25: return 320;
            case 26: return 0;
            case 27: return 0;
            case 28: return 0;
            case 29: return 0;
            case 10: case 11: case 12: case 13:
            case 14: case 15: case 16: case 17:
            case 18: case 19: case 20: case 21:
            case 22: case 23:
                // The shift binds after the subtraction, so id 10 tests bit 0x1 and id 23 tests
                // bit 0x2000.
                boolean pressed = GameCanvas.isKeyDown(1 << id - 10);
                return pressed ? 1 : 0;
            default: return id;
        }
    }

    /**
     * Operand kinds: 1 is a scene variable, 2 is a global slot in GameMain.globalVars, and
     * anything else is the literal value.
     */
    public int resolveOperand(int type, int value) {
        switch (type) {
            case 1: return getVariable(value);
            case 2: return GameMain.globalVars[value];
            default: return value;
        }
    }

    /**
     * Op 0 to 3 is +, -, * or /, and any other op adds. Division truncates toward zero (7 / 2 is
     * 3, -7 / 2 is -3) and throws ArithmeticException when right is 0.
     */
    public int applyOperator(int left, int op, int right) {
        switch (op) {
            case 0: return left + right;
            case 1: return left - right;
            case 2: return left * right;
            case 3: return left / right;
            default: return left + right;
        }
    }

    /**
     * Scans from the last actor back, so the most recently added match wins. With single set, only
     * inactive actors of the kind match, which gives a slot free for reuse. Returns null when none
     * match.
     */
    public Sprite findActor(int kind, boolean single) {
        Sprite result = null;
        for (int i = actorCount - 1; i >= 0; i--) {
            if (actors[i] != null && actors[i].kind == kind && (!single || !actors[i].active)) {
                result = actors[i];
                break;
            }
        }
        return result;
    }

    public Sprite addActor(Sprite template, int animId, int x, int y) {
        // An inactive actor of the same kind is reused before a new clone is made.
        Sprite actor = findActor(template.kind, true);
        if (actor == null) {
            actor = template.clone();
            if (actors.length == actorCount) {
                // Grows the array, and the two draw lists with it, by 10 at a time.
                Sprite[] newArr = new Sprite[actorCount + 10];
                System.arraycopy(actors, 0, newArr, 0, actors.length);
                actors = null;
                actors = newArr;
                // The draw lists are reallocated empty; sortDrawOrder rebuilds them every frame,
                // so nothing is lost. For example, 12 slots full grows to 22.
                sortBuffer = new Sprite[actors.length];
                drawOrder = new Sprite[actors.length];
            }
            // group records the array index; opcodes 22 and 23 report it back to scripts.
            actor.group = (short) actorCount;
            actors[actorCount] = actor;
            actorCount++;
        }
        // moveActor activates the actor, restarts its animation and places it, both for a reused
        // actor and a new one.
        moveActor(actor, animId, x, y);
        return actor;
    }

    /**
     * Runs every trigger script whose id list contains eventId, each on its own pushed frame
     * starting at word 0. A duplicate id in one list runs that script twice. This file fires
     * events 0 (init), 1 (enter), 2 (exit), 3 (every frame), 8 (any key held) and 12 (after a
     * battle).
     */
    public void triggerEvent(int eventId) {
        if (triggerIds == null) {
            return;
        }
        for (int i = 0; i < triggerIds.length; i++) {
            for (int j = 0; j < triggerIds[i].length; j++) {
                if (eventId == triggerIds[i][j]) {
                    pushScript();
                    script = triggerScripts[i];
                    scriptPos = 0;
                    // Cleared so that an opcode 36 in an earlier script does not stop this one; it
                    // is not restored after the pop.
                    scriptBlocked = false;
                    runConditionalBlock();
                    popScript();
                }
            }
        }
    }

    /**
     * Needs readScene to have run and the view size to be set. It loads the map and sprites, binds
     * every actor to its sheet and builds the party chain, reporting any Throwable through
     * GameMain.showError.
     */
    public void initMap() {
        try {
            if (mapId >= 0) {
                MenuScreen.drawLoading(70);
                mapLayer = TileMap.loadMap(mapId, viewWidth, viewHeight);
                MenuScreen.drawLoading(76);
                mapWidth = mapLayer.tileWidth * mapLayer.mapWidth;
                mapHeight = mapLayer.tileHeight * mapLayer.mapHeight;
                // For example, 40 tiles of 16 px give mapWidth 640, and with a 240 px view maxX is
                // 400. A map narrower than the view clamps to 0.
                maxX = Math.max(0, mapWidth - viewWidth);
                maxY = Math.max(0, mapHeight - viewHeight);
                boolean allSimple = true;
                // Only layers up to the first layerOrder entry are checked, or all layers when
                // layerOrder is empty.
                int maxLayer = layerOrder.length > 0 ? layerOrder[0] : mapLayer.layerCount - 1;
                MenuScreen.drawLoading(77);
                if (mapLayer.layers != null) {
                    int i = 0;
                    while (i <= maxLayer) {
                        // If every present layer in that range has kind 2 or 3, initialized is
                        // set, and drawLayers then uses paintRange for the first layer group.
                        if (mapLayer.layers[i] != null &&
                            mapLayer.layers[i].kind != 2 && mapLayer.layers[i].kind != 3) {
                            allSimple = false;
                            break;
                        }
                        i++;
                    }
                    MenuScreen.drawLoading(78);
                    mapLayer.initialized = allSimple;
                }
            }
            MenuScreen.drawLoading(82);
            sprites = SpriteSheet.loadAll(animationKeys);
            // The static counter is reset before any actor's init runs.
            Sprite.itemCounter = 0;
            MenuScreen.drawLoading(85);
            for (int i = 0; i < actorCount; i++) {
                // Sheets are indexed by actor kind, so each kind must be below the number of
                // animation keys.
                actors[i].sprites = sprites[actors[i].kind];
                actors[i].init();
                actors[i].setAnim(actors[i].animId, true);
            }
            MenuScreen.drawLoading(87);
            selectParty();
            MenuScreen.drawLoading(90);
        } catch (Throwable e) {
            GameMain.showError("loadDepend ", e);
            e.printStackTrace();
        }
    }

    /**
     * Clamps each axis into [min, max] and passes the result to the map so that tile drawing
     * follows the camera.
     */
    public void clampCamera(int x, int y) {
        cameraX = GameHelper.clamp(x, minX, maxX);
        cameraY = GameHelper.clamp(y, minY, maxY);
        if (mapLayer != null) {
            mapLayer.setScroll(cameraX, cameraY);
        }
    }

    /**
     * Blocks, drawing frames, until the actor's move flag 10 (bit 0x400) is cleared.
     */
    public void finishActorMove(Sprite actor) {
        while (actor.hasFlag(10)) {
            // Only this actor gets update(), which moves it. Every other actor only advances its
            // animation frames through advanceActors, and no input or triggers are processed while
            // waiting.
            actor.update();
            advanceActors();
            render(GameMain.screenGraphics);
            GameMain.canvas.flush();
            GameMain.sleepUntil(60L);
        }
    }

    /**
     * A negative actorId, or an actor with no sheet, skips the portrait, which is otherwise drawn
     * with frame animId at (150, 267). The dialog then shows name and message.
     */
    public void showDialog(int actorId, int animId, String name, String message) {
        if (actorId >= 0 && actors[actorId] != null && actors[actorId].sprites != null) {
            actors[actorId].sprites.draw(GameMain.screenGraphics, 150, 267, false, false, animId);
        }
        MenuScreen.showDialog(GameMain.screenGraphics, name, message, 100);
    }

    /**
     * Reads, in this order: name, map id, animation keys, layer order, strings, actors, track
     * sets, their entry streams and triggers. Counts read with readByte are signed, so they must
     * not exceed 127.
     */
    public void readScene(DataInputStream is) throws IOException {
        mapName = is.readUTF();
        mapId = is.readShort();
        int animCount = is.readByte();
        animationKeys = new long[animCount];
        for (int i = 0; i < animCount; i++) {
            animationKeys[i] = is.readLong();
        }
        MenuScreen.drawLoading(25);
        int layerCount = is.readByte();
        layerOrder = new byte[layerCount];
        for (int i = 0; i < layerCount; i++) {
            layerOrder[i] = is.readByte();
        }
        MenuScreen.drawLoading(30);
        int strCount = is.readShort();
        strings = new String[strCount];
        for (int i = 0; i < strCount; i++) {
            strings[i] = is.readUTF();
        }
        MenuScreen.drawLoading(35);
        int actorCnt = is.readShort();
        actorCount = actorCnt;
        // Ten spare slots let addActor append before it needs to grow the arrays.
        actors = new Sprite[actorCnt + 10];
        sortBuffer = new Sprite[actorCnt + 10];
        drawOrder = new Sprite[actorCnt + 10];
        for (int i = 0; i < actorCnt; i++) {
            actors[i] = new Sprite(this);
            actors[i].load(is);
            actors[i].group = (short) i;
        }
        MenuScreen.drawLoading(45);
        int scriptCount = is.readShort();
        scripts = new short[scriptCount][][];
        for (int i = 0; i < scriptCount; i++) {
            int trackCount = is.readByte();
            scripts[i] = new short[trackCount][];
            for (int j = 0; j < trackCount; j++) {
                // The stored length is in bytes, so it is halved into words; for example, 20
                // becomes 10 shorts.
                int kfCount = is.readShort() >> 1;
                scripts[i][j] = new short[kfCount];
                for (int k = 0; k < kfCount; k++) {
                    scripts[i][j][k] = is.readShort();
                }
            }
        }
        MenuScreen.drawLoading(47);
        // There is one entry stream per track set, read with the same byte-length prefix.
        scriptEntries = new short[scriptCount][];
        for (int i = 0; i < scriptCount; i++) {
            int len = is.readShort() >> 1;
            scriptEntries[i] = new short[len];
            for (int j = 0; j < len; j++) {
                scriptEntries[i][j] = is.readShort();
            }
        }
        MenuScreen.drawLoading(50);
        int trigCount = is.readShort();
        triggerIds = new byte[trigCount][];
        triggerScripts = new short[trigCount][];
        for (int i = 0; i < trigCount; i++) {
            int idCount = is.readByte();
            triggerIds[i] = new byte[idCount];
            for (int j = 0; j < idCount; j++) {
                triggerIds[i][j] = is.readByte();
            }
            int opLen = is.readShort() >> 1;
            triggerScripts[i] = new short[opLen];
            for (int j = 0; j < opLen; j++) {
                triggerScripts[i][j] = is.readShort();
            }
        }
        MenuScreen.drawLoading(65);
    }

    /**
     * Draw order matters: the camera first, then sorting against its position, layers with actors,
     * overlays, and the letterbox last so the bars cover everything. The map-name banner is drawn
     * separately by runLoop.
     */
    public void render(Graphics g) {
        updateCamera();
        sortDrawOrder();
        drawLayers(g);
        drawOverlays(g);
        drawLetterbox(g);
    }

    /**
     * Draws, in sorted order, only the actors whose pose equals this layer group; an actor whose
     * pose matches no group is never drawn.
     */
    public void drawLayerActors(Graphics g, int order) {
        for (int i = 0; i < drawCount; i++) {
            Sprite actor = drawOrder[i];
            if (actor != null && actor.pose == order) {
                actor.drawAt(g, cameraX, cameraY);
            }
        }
    }

    /**
     * Alternates full-screen black and paletteColor(type), one 60 ms frame each, starting with
     * black. For example, count 7 ends on black.
     */
    public void flashScreen(Graphics g, int count, int type) {
        for (int i = 0; i < count; i++) {
            g.setColor((i & 1) == 0 ? 0 : paletteColor(type));
            g.fillRect(0, 0, viewWidth, viewHeight);
            drawLetterbox(g);
            GameMain.canvas.flush();
            GameMain.sleepUntil(60L);
        }
    }

    /**
     * With layerOrder {1, 3} and 5 layers, this paints layers 0 to 1, pose-0 actors, layers 2 to
     * 3, pose-1 actors, then layer 4.
     */
    public void drawLayers(Graphics g) {
        int lastLayer = 0;
        if (layerOrder.length == 0) {
            if (mapLayer != null) {
                // The map's flags value doubles as the background colour filled behind the tiles.
                g.setColor(mapLayer.flags);
                g.fillRect(0, 0, viewWidth, viewHeight);
                if (mapLayer.initialized) {
                    mapLayer.paintRange(g, 0, mapLayer.layerCount - 1);
                } else {
                    mapLayer.paintLayers(g, 0, mapLayer.layerCount - 1);
                }
            }
            drawLayerActors(g, 0);
        } else {
            for (int idx = 0; idx < layerOrder.length; idx++) {
                int layer = layerOrder[idx];
                // An entry lower than the previous one paints no tiles but still draws its actors.
                if (mapLayer != null && layer >= lastLayer) {
                    if (idx == 0) {
                        g.setColor(mapLayer.flags);
                        g.fillRect(0, 0, viewWidth, viewHeight);
                    }
                    // Effect bit 3 hides every tile layer while actors are still drawn.
                    if ((effectFlags & 8) == 0) {
                        if (mapLayer.initialized && idx == 0) {
                            mapLayer.paintRange(g, lastLayer, layer);
                        } else {
                            mapLayer.paintLayers(g, lastLayer, layer);
                        }
                    }
                }
                drawLayerActors(g, idx);
                // The next group starts just after this layer, so no layer is painted twice.
                lastLayer = layer + 1;
            }
            if (mapLayer != null && (effectFlags & 8) == 0) {
                mapLayer.paintLayers(g, lastLayer, mapLayer.layerCount - 1);
            }
        }
    }

    /**
     * Keeps the old focus so that playScene can restore it after a cut-scene.
     */
    public void setFocus(Sprite actor) {
        previousFocus = focusActor;
        focusActor = actor;
    }

    /**
     * Activates and shows the actor, restarts animId, stores its old position and places it at (x,
     * y) before adjusting its stance to the terrain. A null actor is ignored.
     */
    public void moveActor(Sprite actor, int animId, int x, int y) {
        if (actor != null) {
            actor.active = true;
            actor.dirty = true;
            actor.inView = true;
            actor.setAnim(animId, true);
            actor.prevPosX = actor.posX;
            actor.prevPosY = actor.posY;
            actor.posX = x;
            actor.posY = y;
            actor.applyTerrainStance();
            // Moving the player with an animation below 8 resets it to pose 1 and rebuilds the
            // party chain behind it.
            if (actor == player && animId < 8) {
                Sprite.syncMode = 0;
                actor.pose = 1;
                selectParty();
            }
        }
    }

    /**
     * Plays track set `trackSet` at about 80 ms per frame. sceneFrame is the elapsed frame count
     * handed to the tracks. The calling script is pushed so that keyframe opcodes can read
     * scriptEntries[trackSet], which starts at word 1 and not 0.
     */
    public void playScene(boolean useCg, int trackSet) {
        GameCanvas canvas = GameMain.canvas;
        Graphics g = canvas.getBuffer();
        Sprite.syncMode = 0;
        player.applyTerrainStance();
        // Sets up the tracks and pushes the calling script before any frame runs, so the first
        // keyframe opcode already reads from scriptEntries[trackSet].
        currentScript = scripts[trackSet];
        sceneFrame = 0;
        scriptDone = false;
        initTracks(currentScript);
        pushScript();
        script = scriptEntries[trackSet];
        scriptPos = 1;
        if (useCg) {
            openLetterbox(g);
        }
        // Each frame has an 80 ms budget and yields until the deadline, so a long frame runs late
        // but is never shortened.
        while (!scriptDone) {
            long deadline = System.currentTimeMillis() + 80L;
            updateTracks(currentScript, sceneFrame++);
            render(g);
            canvas.flush();
            while (deadline > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // When gameState is 1 after the scene, none of this runs: the letterbox stays, the script
        // pushed above stays on the stack and the focus is not restored.
        if (GameMain.gameState != 1) {
            if (useCg) {
                closeLetterbox(g);
            }
            popScript();
            selectParty();
            setFocus(previousFocus);
            GameCanvas.clearReleasedKeys();
        }
    }

    /**
     * Keyframes start at index 1 in groups of 5: end time, x, y, flags and an opcode marker.
     * frameIdx ends on the last keyframe whose time is no later than elapsed, and nextIdx on the
     * first one later than elapsed.
     */
    public void stepKeyframes(short[] track, int elapsed, boolean isLeadTrack) {
        if ((track[0] & 0x8000) != 0) {
            return;
        }
        Sprite actor = actors[track[0]];
        int frameIdx = -1;
        int nextIdx = -1;
        for (int i = 1; i < track.length; i += 5) {
            int endTime = track[i];
            if (elapsed < endTime) {
                nextIdx = i;
                break;
            }
            frameIdx = i;
        }
        // Flag bits: 0x4000 deactivates the actor, 0x8000 hides it from drawing (otherwise it is
        // shown), 0x2000 and 0x1000 set the flips, and the low 8 bits choose the animation.
        int flags = track[frameIdx + 3];
        if ((flags & 0x4000) != 0) {
            actor.active = false;
        }
        if ((flags & 0x8000) != 0) {
            actor.dirty = false;
        } else {
            actor.dirty = true;
            actor.inView = true;
        }
        if ((flags & 0x2000) != 0) {
            actor.flipX = true;
        } else {
            actor.flipX = false;
        }
        if ((flags & 0x1000) != 0) {
            actor.flipY = true;
        } else {
            actor.flipY = false;
        }
        int drawX = actor.posX;
        int drawY = actor.posY;
        if (nextIdx > 0) {
            // Each frame covers 1 / (frames left) of the remaining distance. For example, x 100
            // heading to 140 at time 10, with elapsed 6, moves by 40 / 4 = 10 to 110. Integer
            // division delays short moves, so 3 px over 4 frames steps 0, 1, 1, 1.
            drawX += (track[nextIdx + 1] - drawX) / (track[nextIdx + 0] - elapsed);
            drawY += (track[nextIdx + 2] - drawY) / (track[nextIdx + 0] - elapsed);
        }
        // The animation plays from its offset into the keyframe, elapsed minus the keyframe's
        // start time.
        actor.playFrom(track[frameIdx + 3] & 0xff, elapsed - track[frameIdx + 0]);
        // The position is written after playFrom, so the interpolated value is the one left on the
        // actor.
        actor.posX = drawX;
        actor.posY = drawY;
        // Only on the keyframe's exact start frame, and only when its marker is 0 or more, the
        // next instruction of the entry stream runs. Its length word is read and dropped first, so
        // markers consume instructions in stream order.
        if (track[frameIdx + 4] > -1 && elapsed == track[frameIdx + 0]) {
            int scriptVal = script[scriptPos++];
            executeOpcode(script[scriptPos++]);
        }
        if (isLeadTrack) {
            // Track 0 decides when the scene ends: once it has no later keyframe, scriptDone stops
            // playScene.
            if (nextIdx < 0) {
                scriptDone = true;
                return;
            }
            // When the next keyframe is at most one frame after this one, the map is marked dirty.
            if (track[nextIdx + 0] - track[frameIdx + 0] <= 1) {
                mapLayer.dirty = true;
                return;
            }
        }
    }

    /**
     * Edits the track data in place, so the changes carry over to later plays of the same set.
     */
    public void initTracks(short[][] tracks) {
        for (int i = 0; i < tracks.length; i++) {
            // clear the skip bit so the track is played
            tracks[i][0] = (short) (tracks[i][0] & ~0x8000);
            // Track 0's actor becomes the focus, which makes the camera follow the lead actor.
            Sprite actor = actors[tracks[i][0]];
            if (i == 0) {
                setFocus(actor);
            }
            // The first keyframe's x and y are replaced with the actor's current position, so the
            // scene starts wherever the actor stands. Values above 32767 are truncated by the
            // short cast.
            tracks[i][2] = (short) actor.posX;
            tracks[i][3] = (short) actor.posY;
        }
    }

    /**
     * Ticks the map once, then steps every track with the same elapsed frame; only track 0 is
     * treated as the lead.
     */
    public void updateTracks(short[][] tracks, int elapsed) {
        if (mapLayer != null) {
            mapLayer.tick();
        }
        for (int i = 0; i < tracks.length; i++) {
            stepKeyframes(tracks[i], elapsed, i == 0);
        }
    }

    /**
     * Releases the map, sheets and actors and drops every script, string and stack reference,
     * showing loading progress from 0 to 14. Afterwards scriptStack, positionStack and
     * partyMembers are null, so the scene cannot run again.
     */
    public void unloadScene() {
        if (mapLayer != null) {
            mapLayer.release();
            mapLayer = null;
        }
        animationKeys = null;
        layerOrder = null;
        MenuScreen.drawLoading(0);
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                strings[i] = null;
            }
            strings = null;
        }
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].release();
                }
                sprites[i] = null;
            }
            sprites = null;
        }
        MenuScreen.drawLoading(2);
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null) {
                    actors[i].release();
                }
                actors[i] = null;
            }
            actors = null;
        }
        if (sortBuffer != null) {
            for (int i = 0; i < sortBuffer.length; i++) {
                if (sortBuffer[i] != null) {
                    sortBuffer[i].release();
                }
                sortBuffer[i] = null;
            }
            sortBuffer = null;
        }
        if (drawOrder != null) {
            for (int i = 0; i < drawOrder.length; i++) {
                if (drawOrder[i] != null) {
                    drawOrder[i].release();
                }
                drawOrder[i] = null;
            }
            drawOrder = null;
        }
        MenuScreen.drawLoading(6);
        if (scripts != null) {
            for (int i = 0; i < scripts.length; i++) {
                if (scripts[i] != null) {
                    for (int j = 0; j < scripts[i].length; j++) {
                        scripts[i][j] = null;
                    }
                    scripts[i] = null;
                }
            }
            scripts = null;
        }
        if (currentScript != null) {
            for (int i = 0; i < currentScript.length; i++) {
                currentScript[i] = null;
            }
            currentScript = null;
        }
        if (scriptEntries != null) {
            for (int i = 0; i < scriptEntries.length; i++) {
                scriptEntries[i] = null;
            }
        }
        MenuScreen.drawLoading(10);
        if (triggerIds != null) {
            for (int i = 0; i < triggerIds.length; i++) {
                triggerIds[i] = null;
            }
            triggerIds = null;
        }
        if (triggerScripts != null) {
            for (int i = 0; i < triggerScripts.length; i++) {
                triggerScripts[i] = null;
            }
            triggerScripts = null;
        }
        script = null;
        if (scriptStack != null) {
            for (int i = 0; i < scriptStack.length; i++) {
                scriptStack[i] = null;
            }
            scriptStack = null;
        }
        positionStack = null;
        MenuScreen.drawLoading(14);
        player = null;
        for (int i = 0; i < partyMembers.length; i++) {
            partyMembers[i] = null;
        }
        partyMembers = null;
    }

    /**
     * Type 0 reads [lhs kind, lhs value, op, rhs kind, rhs value] with ops ==, !=, <, >, <=, >=
     * and an unknown op giving false. Type 1 ANDs a counted list of conditions and any other type
     * ORs one. Every sub-condition is evaluated so that the cursor passes over all of them.
     */
    public boolean evalCondition() {
        boolean result = false;
        int type = nextScriptInt();
        if (type == 0) {
            int lhs = readOperand();
            int op = nextScriptInt();
            int rhs = readOperand();
            switch (op) {
                case 0: result = lhs == rhs; break;
                case 1: result = lhs != rhs; break;
                case 2: result = lhs < rhs; break;
                case 3: result = lhs > rhs; break;
                case 4: result = lhs <= rhs; break;
                case 5: result = lhs >= rhs; break;
            }
        } else if (type == 1) {
            // For example, [1, 2, 0, 1,0, 0, 0,5, 0, 2,3, 2, 0,10] means frameCounter == 5 AND
            // globalVars[3] < 10.
            result = true;
            int count = nextScriptInt();
            for (int i = 0; i < count; i++) {
                if (!evalCondition()) {
                    result = false;
                }
            }
        } else {
            result = false;
            int count = nextScriptInt();
            for (int i = 0; i < count; i++) {
                if (evalCondition()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Moves the cursor forward by a count of words, not bytes.
     */
    public void advanceScript(int words) {
        scriptPos += words;
    }

    /**
     * An operand is two words, a kind and a value, resolved through resolveOperand.
     */
    public int readOperand() {
        int kind = nextScriptInt();
        int value = nextScriptInt();
        return resolveOperand(kind, value);
    }

    public void drawLetterbox(Graphics g) {
        if (letterboxHeight > 0) {
            g.setColor(0);
            g.fillRect(0, 0, viewWidth, letterboxHeight);
            g.fillRect(0, viewHeight - letterboxHeight, viewWidth, letterboxHeight);
        }
    }

    /**
     * Index 0 is white, 1 is red and anything else is black.
     */
    public int paletteColor(int index) {
        return index == 0 ? 0xffffff : index == 1 ? 0xff0000 : index == 2 ? 0 : 0;
    }

    /**
     * Restores map and sprite images: the sheets are loaded only if missing, every actor is
     * rebound to the sheet for its kind, and then each sheet reloads its image.
     */
    public void refreshSprites() {
        if (mapLayer != null) {
            mapLayer.prepare();
        }
        try {
            if (sprites == null) {
                sprites = SpriteSheet.loadAll(animationKeys);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < actorCount; i++) {
            actors[i].sprites = sprites[actors[i].kind];
        }
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null) {
                sprites[i].reloadImage();
            }
        }
    }

    /**
     * The destination is two words: a kind, which is skipped, and a global index, so the value
     * always goes to globalVars.
     */
    public void storeResult(int value) {
        nextScriptInt();
        int varIdx = nextScriptInt();
        GameMain.globalVars[varIdx] = value;
    }

    /**
     * Blocks until the actor's animation finishes, advancing only animation frames and the map,
     * with no input or scripts.
     */
    public void waitForActor(Sprite actor) {
        while (!actor.animDone) {
            advanceActors();
            render(GameMain.screenGraphics);
            GameMain.canvas.flush();
            GameMain.sleepUntil(60L);
        }
    }

    /**
     * Skips the destination kind word and returns the global index that follows it.
     */
    public int skipThenRead() {
        nextScriptInt();
        return nextScriptInt();
    }

    /**
     * Plays the actor's current animation centred on a black screen, one 60 ms frame at a time,
     * until it finishes, and then flashes 7 frames in palette colour colorType.
     */
    public void playFadeSequence(int actorId, int colorType) {
        Graphics g = GameMain.canvas.getBuffer();
        int cx = viewWidth / 2;
        int cy = viewHeight / 2;
        actors[actorId].setAnim(actors[actorId].animId, true);
        while (!actors[actorId].animDone) {
            g.setColor(0);
            g.fillRect(0, 0, viewWidth, viewHeight);
            actors[actorId].sprites.draw(GameMain.screenGraphics, cx, cy,
                                         actors[actorId].flipX, actors[actorId].flipY,
                                         actors[actorId].spriteId);
            actors[actorId].advanceFrame();
            GameMain.canvas.flush();
            GameMain.sleepUntil(60L);
        }
        flashScreen(g, 7, colorType);
    }

    /**
     * Draws a grid of 16 px black squares, 16 columns by 21 rows, that shrink to reveal the scene
     * (fadeIn) or grow to cover it. The loop runs 2 × steps frames of 40 ms each, 20 or 32 frames.
     */
    public void fadeTransition(boolean fadeIn, int option) {
        Graphics g = GameMain.screenGraphics;
        if (fadeIn) {
            // Bit 0 is cleared first so that the redraws during a fade-in show the scene instead
            // of black.
            effectFlags &= ~1;
        }
        if (1 != 0 && 1 == 1) {
            // the pattern picks the direction in which the black squares shrink or grow
            int pattern = GameHelper.randomBelow(9);
            // Patterns 0 to 4 take 10 steps and 5 to 8 take 16.
            int steps = pattern > 4 ? 16 : 10;
            int step = steps;
            while (step-- > -steps) {
                if (fadeIn) {
                    // Only a fade-in redraws the scene; a fade-out paints over the last frame, so
                    // the black builds up.
                    render(g);
                }
                g.setColor(0);
                for (int row = 0; row < 21; row++) {
                    int colShift = 0;
                    int rowShift = 0;
                    if (pattern != 1 && pattern != 5 && pattern != 6) {
                        if (pattern == 2 || pattern == 7 || pattern == 8) {
                            // Row or column offsets make some squares reach full or empty size
                            // earlier than others. For example, pattern 4 adds col, so column 15
                            // is 15 steps ahead of column 0; pattern 0 adds nothing and all
                            // squares change together.
                            rowShift = row;
                        }
                    } else {
                        rowShift = -row;
                    }
                    for (int col = 0; col < 16; col++) {
                        if (pattern != 3 && pattern != 5 && pattern != 7) {
                            if (pattern == 4 || pattern == 6 || pattern == 8) {
                                colShift = col;
                            }
                        } else {
                            colShift = -col;
                        }
                        int shift = colShift + rowShift;
                        // A fade-in's inset rises from 1 to 2 × steps, so squares shrink and
                        // vanish once the inset passes 8. A fade-out's inset falls from steps - 1
                        // to -steps, so squares grow from nothing to wider than their cell.
                        int inset = fadeIn ? steps - step : step;
                        g.fillRect(0 + col * 16 + inset + shift, 0 + row * 16 + inset + shift,
                                   16 - (inset + shift) * 2, 16 - (inset + shift) * 2);
                    }
                }
                drawLetterbox(g);
                GameMain.canvas.flush();
                GameMain.sleepUntil(40L);
            }
        }
        // After a fade-out, bit 0 keeps the screen black on every render until a fade-in clears
        // it.
        if (!fadeIn) {
            effectsDirty = true;
            effectFlags |= 1;
        }
    }

    /**
     * Renders only when both the map and the sheets are present, so it is harmless before loading
     * or after unloading.
     */
    public void refreshIfLoaded() {
        if (mapLayer != null && sprites != null) {
            render(GameMain.screenGraphics);
        }
    }

    public void drawOverlays(Graphics g) {
        if (!effectsDirty) {
            return;
        }
        // The black fill comes first so that rain, snow and particles still draw over a
        // blacked-out screen.
        if ((effectFlags & 1) != 0) {
            g.setColor(0);
            g.fillRect(0, 0, viewWidth, viewHeight);
        }
        if ((effectFlags & 2) != 0) {
            drawRain(g);
        }
        if ((effectFlags & 4) != 0) {
            drawSnow(g);
        }
        if ((effectFlags & 0x10) != 0) {
            MenuScreen.drawParticles(g);
        }
    }

    /**
     * Each opcode reads its own operands from the cursor. A destination is two words, kind and
     * index, and only kind 2 (global) is written. Other kinds skip the rest of the operands by a
     * fixed word count. Opcodes with no case here, such as 44, 45 and 49, read nothing.
     */
    public void executeOpcode(int opcode) {
        int kind;
        switch (opcode) {
            case 0: {
                int ms = readOperand();
                if (ms != 0) {
                    GameMain.sleepUntil(ms);
                }
                break;
            }
            case 1: {
                int dstType = nextScriptInt();
                int dstVar = nextScriptInt();
                if (dstType == 2) {
                    int val = readOperand();
                    GameMain.globalVars[dstVar] = val;
                } else {
                    // Skips the one two-word source operand.
                    advanceScript(2);
                }
                break;
            }
            case 2: {
                int dstType = nextScriptInt();
                int dstVar = nextScriptInt();
                if (dstType == 2) {
                    int lo = readOperand();
                    int hi = readOperand();
                    GameMain.globalVars[dstVar] = GameHelper.randomRange(lo, hi);
                } else {
                    advanceScript(4);
                }
                break;
            }
            case 3: {
                int dstType = nextScriptInt();
                int dstVar = nextScriptInt();
                if (dstType == 2) {
                    int lhs = readOperand();
                    int op = readOperand();
                    int rhs = readOperand();
                    GameMain.globalVars[dstVar] = applyOperator(lhs, op, rhs);
                } else {
                    // Skips three operands: the left value, the operator and the right value.
                    advanceScript(6);
                }
                break;
            }
            case 4: {
                // The word read here is dropped before the condition. The then-block and
                // else-block that follow are each [depth, count, then length and instruction for
                // each entry].
                int condType = nextScriptInt();
                boolean result = evalCondition();
                if (result) {
                    int branchDepth = nextScriptInt();
                    int ops = nextScriptInt();
                    for (int i = 0; i < ops; i++) {
                        int w = nextScriptInt();
                        executeOpcode(nextScriptInt());
                    }
                    // The then-block has run, so the cursor skips over the else-block.
                    skipSequence();
                } else {
                    // The then-block is skipped by its length words before the else-block runs.
                    skipSequence();
                    int branchDepth = nextScriptInt();
                    int ops = nextScriptInt();
                    for (int i = 0; i < ops; i++) {
                        int w = nextScriptInt();
                        executeOpcode(nextScriptInt());
                    }
                }
                break;
            }
            case 5: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                setFocus(actor);
                break;
            }
            case 6: {
                int actorIdx = readOperand();
                player = actors[actorIdx];
                setFocus(player);
                break;
            }
            case 7: {
                int actorIdx = readOperand();
                int anim = readOperand();
                int x = readOperand();
                int y = readOperand();
                Sprite actor = actors[actorIdx];
                moveActor(actor, anim, x, y);
                break;
            }
            case 8: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                actor.active = true;
                actor.dirty = true;
                int animId = readOperand();
                // Unlike opcode 7, this changes the animation without moving the actor; setAnim
                // gets false here instead of true.
                actor.setAnim(animId, false);
                break;
            }
            case 9: {
                int w = nextScriptInt();
                int dstVar = nextScriptInt();
                int actorIdx = readOperand();
                // The animation id is copied to the global that follows the skipped kind word.
                GameMain.globalVars[dstVar] = actors[actorIdx].animId;
                break;
            }
            case 10: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                // Moves the actor without changing its animation, keeping the old position in
                // prevPos.
                actor.prevPosX = actor.posX;
                actor.prevPosY = actor.posY;
                actor.posX = readOperand();
                actor.posY = readOperand();
                break;
            }
            case 11: {
                nextScriptInt();
                int dstVar1 = nextScriptInt();
                nextScriptInt();
                int dstVar2 = nextScriptInt();
                int actorIdx = readOperand();
                GameMain.globalVars[dstVar1] = actors[actorIdx].posX;
                GameMain.globalVars[dstVar2] = actors[actorIdx].posY;
                break;
            }
            case 12: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                int flag = readOperand();
                actor.setFlag(flag, readOperand() != 0);
                break;
            }
            case 13: {
                int w = nextScriptInt();
                int dstVar = nextScriptInt();
                Sprite actor = actors[readOperand()];
                boolean has = actor.hasFlag(readOperand());
                GameMain.globalVars[dstVar] = has ? 1 : 0;
                break;
            }
            case 14: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                int idx = readOperand();
                actor.setArg(idx, readOperand());
                break;
            }
            case 15: {
                int w = nextScriptInt();
                int dstVar = nextScriptInt();
                int actorIdx = readOperand();
                GameMain.globalVars[dstVar] = actors[actorIdx].getArg(readOperand());
                break;
            }
            case 16: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                // Starts a move that does not block. Flag 10 marks the actor as moving, and each
                // axis gets velocity ±|speed| pointing at the target. An axis already on target
                // gets the negative sign; for example, posX 50, target 80 and speed 3 give velX 3.
                actor.setFlag(10, true);
                actor.targetX = readOperand();
                actor.targetY = readOperand();
                int speed = readOperand();
                actor.speed = speed;
                if (actor.posX < actor.targetX) {
                    actor.velX = Math.abs(actor.speed);
                } else {
                    actor.velX = -Math.abs(actor.speed);
                }
                if (actor.posY < actor.targetY) {
                    actor.velY = Math.abs(actor.speed);
                } else {
                    actor.velY = -Math.abs(actor.speed);
                }
                break;
            }
            case 17: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                // Same move as opcode 16, but the script waits until the actor clears flag 10.
                actor.setFlag(10, true);
                actor.targetX = readOperand();
                actor.targetY = readOperand();
                int speed = readOperand();
                actor.speed = speed;
                if (actor.posX < actor.targetX) {
                    actor.velX = Math.abs(actor.speed);
                } else {
                    actor.velX = -Math.abs(actor.speed);
                }
                if (actor.posY < actor.targetY) {
                    actor.velY = Math.abs(actor.speed);
                } else {
                    actor.velY = -Math.abs(actor.speed);
                }
                finishActorMove(actor);
                break;
            }
            case 18: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                actor.active = true;
                actor.dirty = true;
                int animId = readOperand();
                actor.setAnim(animId, true);
                waitForActor(actor);
                break;
            }
            case 19: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                // The operands are read in argument order: animation id, x and y. A free actor of
                // the same kind is reused or a clone is appended.
                addActor(actor, readOperand(), readOperand(), readOperand());
                break;
            }
            case 20: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                addActor(actor, readOperand(), readOperand(), readOperand());
                break;
            }
            case 21: {
                int actorIdx = readOperand();
                Sprite actor = actors[actorIdx];
                actor.setActive(false);
                break;
            }
            case 22: {
                int w = nextScriptInt();
                int dstVar = nextScriptInt();
                kind = actors[readOperand()].kind;
                Sprite found = findActor(kind, true);
                // Stores the index of the newest inactive actor of the given actor's kind, or -1
                // when every one is active.
                GameMain.globalVars[dstVar] = found == null ? -1 : found.group;
                break;
            }
            case 23: {
                int w = nextScriptInt();
                int dstVar = nextScriptInt();
                kind = readOperand();
                Sprite found = findActor(kind, true);
                GameMain.globalVars[dstVar] = found == null ? -1 : found.group;
                break;
            }
            case 24: {
                // An operand of 1 adds letterbox bars; the second operand selects the track set.
                boolean cg = readOperand() == 1;
                int trackIdx = readOperand();
                playScene(cg, trackIdx);
                break;
            }
            case 25: {
                int stage = readOperand();
                int nextMapId = readOperand();
                int row = readOperand();
                int col = readOperand();
                Sprite.syncMode = 0;
                // The stage change is only queued here; the script keeps running until it returns.
                GameMain.queueStage(stage, nextMapId, row, col);
                break;
            }
            case 26: {
                // Each message opcode renders first so that the box draws over the current frame.
                render(GameMain.screenGraphics);
                String title = strings[readOperand()];
                int actorIdx = readOperand();
                int faceIdx = readOperand();
                String text = strings[readOperand()];
                showDialog(actorIdx, faceIdx, title, text);
                break;
            }
            case 27: {
                render(GameMain.screenGraphics);
                int duration = readOperand();
                int msgIdx = readOperand();
                String text = strings[msgIdx];
                MenuScreen.showMessage(GameMain.screenGraphics, text, duration, 1);
                break;
            }
            case 28: {
                render(GameMain.screenGraphics);
                int mode = readOperand();
                int msgIdx = readOperand();
                String text = strings[msgIdx];
                // The box is 140 px square and centred; with a 240×320 view its corner is at (50,
                // 90).
                int sz = Math.min(140, 240);
                MenuScreen.drawScrollingText(this, GameMain.screenGraphics, text, 100, mode,
                                             (viewWidth - sz) / 2,
                                             (viewHeight - sz) / 2,
                                             sz, sz, 18, 18);
                break;
            }
            case 29: {
                // Reads and drops nine operands so that the cursor moves past them.
                for (int i = 0; i < 9; i++) {
                    readOperand();
                }
                break;
            }
            case 30: {
                int actorId = readOperand();
                int color = readOperand();
                playFadeSequence(actorId, color);
                break;
            }
            case 31:
            case 32: {
                int sub = readOperand();
                // Opcode 31 fades in and opcode 32 fades out.
                fadeTransition(opcode == 31, sub);
                break;
            }
            case 33: {
                GameCanvas.shakeFrames = readOperand();
                GameHelper.vibrate2(500);
                break;
            }
            case 34:
            case 35: {
                int bit = readOperand();
                // Opcode 34 sets effect bit n (1 rain, 2 snow, 4 particles) and shows one frame
                // for 50 ms. Opcode 35 clears it, and overlays stop only once no bits remain.
                if (opcode == 34) {
                    effectFlags |= 1 << bit;
                    effectsDirty = true;
                    if ((effectFlags & 0x10) != 0) {
                        MenuScreen.initParticles();
                    }
                    render(GameMain.screenGraphics);
                    GameMain.canvas.flush();
                    GameMain.sleepUntil(50L);
                } else {
                    effectFlags &= ~(1 << bit);
                    if (effectFlags == 0) {
                        effectsDirty = false;
                    }
                }
                break;
            }
            case 36: {
                int flag = readOperand();
                // Makes the enclosing runConditionalBlock stop before its next instruction; the
                // operand is read but not used.
                scriptBlocked = true;
                break;
            }
            case 37: {
                int dstType = nextScriptInt();
                int dstVar = nextScriptInt();
                if (dstType == 2) {
                    advanceScript(2);
                    int count = readOperand();
                    int labelIdx = readOperand();
                    String label = strings[labelIdx];
                    int optionsIdx = readOperand();
                    String optionsStr = strings[optionsIdx];
                    // Options are packed into one string and split on '|'. The chosen index is
                    // stored in the global.
                    String[] options = GameHelper.splitText(optionsStr, '|', 240);
                    render(GameMain.screenGraphics);
                    int result = MenuScreen.chooseItem(GameMain.screenGraphics, 0, label, options, false);
                    GameMain.globalVars[dstVar] = result;
                } else {
                    advanceScript(6);
                }
                break;
            }
            case 38: {
                int dstType = nextScriptInt();
                int dstVar = nextScriptInt();
                if (dstType == 2) {
                    int msgIdx = readOperand();
                    String msg = strings[msgIdx];
                    boolean confirmed = MenuScreen.showMessage(GameMain.screenGraphics, msg);
                    // The answer is stored as 1 or 0.
                    GameMain.globalVars[dstVar] = confirmed ? 1 : 0;
                } else {
                    advanceScript(2);
                }
                break;
            }
            case 39: {
                GameMain.showSoundPrompt();
                if (GameHelper.musicEnabled) {
                    GameHelper.playMusic(GameHelper.currentMusicId, GameHelper.loopMusic);
                } else {
                    GameHelper.stopMusic();
                }
                break;
            }
            case 40: {
                int trackId = readOperand();
                // An operand of 0 plays looped; any other value plays once.
                boolean loop = readOperand() == 0;
                GameHelper.playMusic(trackId, loop);
                break;
            }
            case 41: {
                int id = readOperand();
                String label = strings[readOperand()];
                // A negative id shows a dialog with the label, and any other id plays that
                // sequence.
                if (id < 0) {
                    MenuScreen.showCgDialog(id, label);
                } else {
                    MenuScreen.playSequence(id);
                }
                break;
            }
            case 42: {
                int dstVar = skipThenRead();
                int missionIdx = readOperand();
                String title = strings[missionIdx];
                readOperand();
                GameMain.globalVars[dstVar] = 0;
                // Stores 1 when an equip bonus is already held or when confirmSend(11) returns
                // true, otherwise 0. The title and the last operand are read but not used.
                if (GameMain.equipBonus > 0) {
                    GameMain.globalVars[dstVar] = 1;
                } else if (MenuScreen.confirmSend(GameMain.screenGraphics, 11)) {
                    GameMain.globalVars[dstVar] = 1;
                }
                break;
            }
            case 43: {
                // The string table holds the number as text, counted from 1, and Integer.parseInt
                // throws on anything that is not a number.
                int achievementNo = Integer.parseInt(strings[readOperand()]);
                GameHelper.showAchievement(achievementNo - 1);
                break;
            }
            case 46:
            case 47: {
                int msgIdx = readOperand();
                MenuScreen.showConfirm(GameMain.screenGraphics, strings[msgIdx], opcode == 47);
                break;
            }
            case 48:
                GameMain.quit();
                break;
            case 50: {
                // Fades a string in red, then queues stage 0.
                MenuScreen.showTextFade(GameMain.screenGraphics, strings[readOperand()], 16711680, true, false);
                GameMain.queueStage(0, -1, -1, -1);
                break;
            }
            case 51: {
                int dstVar = skipThenRead();
                int charId = readOperand();
                Character unit = GameMain.mates[charId];
                GameMain.globalVars[dstVar] = unit.getEquipped(0).width;
                break;
            }
            case 52: {
                int charId = readOperand();
                GameMain.mates[charId].unequipSlot(0);
                break;
            }
            case 53: {
                int dstVar = skipThenRead();
                int charId = readOperand();
                Character unit = GameMain.mates[charId];
                GameMain.globalVars[dstVar] = unit.speed2;
                break;
            }
            case 54: {
                int charId = readOperand();
                Character unit = GameMain.mates[charId];
                unit.speed2 = (short)(unit.speed2 + readOperand());
                break;
            }
            case 55: {
                storeResult(GameMain.ownTeam.getGold());
                break;
            }
            case 56: {
                GameMain.ownTeam.setGold(readOperand());
                break;
            }
            case 57: {
                int dstVar = skipThenRead();
                int charId = readOperand();
                BattleUnit unit = GameMain.mates[charId];
                int statType = readOperand();
                // Stat types 4 and above 7 leave -1 in the global.
                int val = -1;
                switch (statType) {
                    case 0: val = unit.baseMp; break;
                    case 1: val = unit.baseHp; break;
                    case 2: val = unit.baseMagic; break;
                    case 3: val = unit.baseMaxRage; break;
                    case 5: val = unit.baseRage; break;
                    case 6: val = unit.baseDef; break;
                    case 7: val = unit.baseAtk; break;
                }
                GameMain.globalVars[dstVar] = val;
                break;
            }
            case 58: {
                int charId = readOperand();
                Character unit = GameMain.mates[charId];
                int statType = readOperand();
                int delta = readOperand();
                // Adds delta to one bonus field; stat types 4 and above 7 change nothing, but
                // refresh still runs.
                switch (statType) {
                    case 0: unit.bonusMp += (short) delta; break;
                    case 1: unit.bonusHp += (short) delta; break;
                    case 2: unit.bonusAtk += (short) delta; break;
                    case 3: unit.bonusDef += (short) delta; break;
                    case 5: unit.bonusCrit += (short) delta; break;
                    case 6: unit.bonusLuck += (short) delta; break;
                    case 7: unit.bonusDodge += (short) delta; break;
                }
                unit.refresh();
                break;
            }
            case 59: {
                int dstVar = skipThenRead();
                int category = readOperand();
                int subType = readOperand();
                int count = GameMain.ownTeam.getItemCount(category, subType);
                GameMain.globalVars[dstVar] = count;
                break;
            }
            case 60: {
                int mode = readOperand();
                int itemId = readOperand();
                int amount = readOperand();
                switch (mode) {
                    case 0:
                        if (amount < 0) {
                            // Mode 0 works on props and mode 1 on items; a negative amount removes
                            // -amount.
                            GameMain.ownTeam.removeProp((short) itemId, -amount);
                        } else {
                            GameMain.ownTeam.addProp(itemId, amount);
                        }
                        break;
                    case 1:
                        if (amount < 0) {
                            GameMain.ownTeam.reduceItem(itemId, -amount);
                        } else {
                            GameMain.ownTeam.addItem(itemId, amount);
                        }
                        break;
                }
                break;
            }
            case 61: {
                int charId = readOperand();
                BattleUnit unit = GameMain.mates[charId];
                unit.turnCount += readOperand();
                break;
            }
            case 62: {
                int charId = readOperand();
                short skill = (short) readOperand();
                GameMain.mates[charId].learnSkill(skill);
                break;
            }
            case 63: {
                int dstVar = skipThenRead();
                int teamId = readOperand();
                String speaker = strings[readOperand()];
                String introText = strings[readOperand()];
                int portraitIdx = readOperand();
                int portraitFrame = readOperand();
                int battleMode = readOperand();

                // Read 10 boolean flags
                int f0 = 0;
                // The ten flags fill bits 0x2 to 0x400, with bit 0 left unused and the second and
                // third flags going to 0x8 and 0x4. For example, only the first and third flags
                // set give 0x6.
                if (readFlag()) f0 |= 0x2;
                if (readFlag()) f0 |= 0x8;
                if (readFlag()) f0 |= 0x4;
                if (readFlag()) f0 |= 0x10;
                if (readFlag()) f0 |= 0x20;
                if (readFlag()) f0 |= 0x40;
                if (readFlag()) f0 |= 0x80;
                if (readFlag()) f0 |= 0x100;
                if (readFlag()) f0 |= 0x200;
                if (readFlag()) f0 |= 0x400;

                GameMain.scene.flashScreen(GameMain.screenGraphics, 5, 0);
                MenuScreen.drawLoading(5);
                Battle battle = new Battle();
                battle.setMessage(speaker, portraitIdx, portraitFrame, introText);
                int battleResult = battle.startBattle(teamId, f0, battleMode);
                GameMain.globalVars[dstVar] = battleResult;
                GameMain.ownTeam.refreshMembers();
                // A result of 2 shows a message and queues stage 0, unless Battle.flags has 0x8 or
                // 0x40 or battleMode is 1. Every other outcome fires event 12.
                if (battleResult == 2 && (Battle.flags & 8) == 0 && (Battle.flags & 0x40) == 0
                        && battleMode != 1) {
                    MenuScreen.showMessage(GameMain.screenGraphics, "胜败乃兵家常事，大侠请重新来过~", -1, 3);
                    GameMain.queueStage(0, -1, -1, -1);
                } else {
                    triggerEvent(12);
                }
                break;
            }
            case 64: {
                for (int i = 0; i < GameMain.ownTeam.memberCount; i++) {
                    GameMain.ownTeam.members2[i].refresh();
                }
                break;
            }
            case 65: {
                int shopId = readOperand();
                showMenu(shopId);
                break;
            }
            case 66: {
                int dstVar = skipThenRead();
                int slot = readOperand();
                // Stores 1 when the team has a member at that slot.
                GameMain.globalVars[dstVar] = slot < GameMain.ownTeam.memberCount ? 1 : 0;
                break;
            }
            case 67: {
                int nameIdx = readOperand();
                GameMain.playerName = strings[nameIdx];
                int chapterParam = readOperand();
                GameMain.chapter = chapterParam;
                break;
            }
            case 68: {
                Sprite.syncMode = 0;
                player.applyTerrainStance();
                int actorId = readOperand();
                GameMain.ownTeam.activateMember((short) actorId);
                selectParty();
                break;
            }
            case 69: {
                int actorId = readOperand();
                GameMain.ownTeam.removeMember((short) actorId);
                selectParty();
                break;
            }
            case 70: {
                int charId = readOperand();
                boolean flag = readFlag();
                // Only mate 3's changed flag is set, and only when weaponLevel is not 2; the flag
                // operand is read either way.
                if (charId == 3 && GameMain.weaponLevel != 2) {
                    GameMain.mates[charId].changed = flag;
                }
                break;
            }
            case 71: {
                fadeTimer = 0;
                // Starts the map-name banner that drawTextFade slides in and out.
                fadeActive = true;
                break;
            }
            case 72: {
                int talismanId = readOperand();
                Graphics g = GameMain.screenGraphics;
                String[] opts = new String[]{"赌就赌", "手气差,算了"};
                // Asks once, then repeats for as long as consumeTalisman returns true and the
                // player picks option 0 each time.
                int choice = MenuScreen.chooseItem(g, 0, "是否要赌博？", opts, true);
                if (choice != 0) {
                    break;
                }
                while (MenuScreen.consumeTalisman(talismanId)) {
                    g = GameMain.screenGraphics;
                    opts = new String[]{"赌就赌", "手气差,算了"};
                    choice = MenuScreen.chooseItem(g, 0, "有胆再赌吗?", opts, true);
                    if (choice != 0) {
                        break;
                    }
                }
                break;
            }
            case 73: {
                int dstVar = skipThenRead();
                int mode = readOperand();
                int val = 0;
                switch (mode) {
                    case 0: val = GameMain.stepCount; break;
                    case 1: val = GameMain.turnCount; break;
                    // Mode 2 stores the difference stepCount - turnCount; unknown modes store 0.
                    case 2: val = GameMain.stepCount - GameMain.turnCount; break;
                    case 3: val = GameMain.itemsUsed; break;
                    case 4: val = GameMain.battlesWon; break;
                }
                GameMain.globalVars[dstVar] = val;
                break;
            }
            case 74: {
                for (int i = 0; i < actorCount; i++) {
                    // Actors with flag bit 0x800 are the ones opcodes 74 and 77 act on as a group.
                    if ((actors[i].flags & 0x800) != 0) {
                        actors[i].active = false;
                    }
                }
                break;
            }
            case 75: {
                int dstVar = skipThenRead();
                int charId = readOperand();
                BattleUnit unit = GameMain.mates[charId];
                GameMain.globalVars[dstVar] = unit.speed;
                break;
            }
            case 76: {
                readOperand();
                MenuScreen.drawCredits(GameMain.screenGraphics);
                break;
            }
            case 77: {
                int flag = readOperand();
                boolean val = flag == 1;
                for (int i = 0; i < actorCount; i++) {
                    if ((actors[i].flags & 0x800) != 0) {
                        actors[i].dirty = val;
                    }
                }
                break;
            }
            case 78: {
                int mode = readOperand();
                if (mode == 0) {
                    if (GameMain.weaponLevel != 2) {
                        MenuScreen.playBiFangEvent(GameMain.screenGraphics);
                    }
                } else if (mode == 1 && !GameMain.hasBoost && GameMain.globalVars[0] >= 20) {
                    if (!checkPolicy()) {
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns true when the boost is held or confirmSend(7) returns true. Otherwise it shows
     * either a three-line exchange, when globalVars[0] is at least 4, or a short message, and
     * returns false.
     */
    public boolean checkPolicy() {
        if (GameMain.hasBoost) {
            return true;
        }
        if (MenuScreen.confirmSend(GameMain.screenGraphics, 7)) {
            return true;
        }
        if (GameMain.globalVars[0] >= 4) {
            MenuScreen.drawSprite(GameMain.screenGraphics, 1, 4, 150, 267);
            showDialog(-1, -1, "璇湖",
                       "笨石头，这么吝啬，会在浪水滔天的江湖中混不下去的，你绝对会被拍死在沙滩上的！");
            render(GameMain.screenGraphics);
            MenuScreen.drawSprite(GameMain.screenGraphics, 0, 4, 150, 267);
            showDialog(-1, -1, "轩辕十三", "干嘛说那么狠毒，本大爷只不过点了个否。");
            render(GameMain.screenGraphics);
            MenuScreen.drawSprite(GameMain.screenGraphics, 1, 2, 150, 267);
            showDialog(-1, -1, "璇湖", "哼，总之笨就是笨~吝啬也就是吝啬~~笨石头！！");
        } else {
            MenuScreen.showMessage(GameMain.screenGraphics, "脚踏实地也很好", 20, 1);
        }
        return false;
    }

    /**
     * Blocks for the scene's whole life: the init and enter events run, then frames run until
     * running goes false, then the exit event fires and the scene is unloaded.
     */
    public void runLoop() {
        initScene();
        enterScene();
        GameCanvas canvas = GameMain.canvas;
        Graphics g = canvas.getBuffer();
        while (running) {
            long deadline = System.currentTimeMillis() + 80L;
            // Key edges are sampled before any actor or script runs, and released keys are cleared
            // only after drawing, so the whole frame sees the same input.
            GameCanvas.updateKeyEdges();
            updateActors();
            render(g);
            drawTextFade(g);
            GameCanvas.clearReleasedKeys();
            canvas.flush();
            while (deadline > System.currentTimeMillis()) {
                Thread.yield();
            }
            // Counted after the frame, so scripts see 0 during the first frame.
            frameCounter++;
        }
        exitScene();
        unloadScene();
    }

    public void showMenu(int shopId) {
        MenuScreen.openShop(GameMain.screenGraphics, shopId, this);
    }

    /**
     * Grows the bars 2 px per 60 ms frame up to viewHeight / 6. A 320 px view gives 53 px in 27
     * frames, with the last step clamped from 54.
     */
    public void openLetterbox(Graphics g) {
        letterboxHeight = 0;
        while (letterboxHeight < viewHeight / 6) {
            letterboxHeight += 2;
            if (letterboxHeight > viewHeight / 6) {
                letterboxHeight = viewHeight / 6;
            }
            render(g);
            GameMain.canvas.flush();
            GameMain.sleepUntil(60L);
        }
    }

    /**
     * The target centres the focus actor; for example, posX 300 in a 240 px view gives targetX
     * 180.
     */
    public void updateCamera() {
        if (focusActor != null) {
            targetX = focusActor.posX - (viewWidth >> 1);
            targetY = focusActor.posY - (viewHeight >> 1);
        }
        // Steps toward the target by scrollSpeed on each axis without overshooting.
        if (cameraX < targetX) {
            cameraX += scrollSpeed;
            if (cameraX > targetX) {
                cameraX = targetX;
            }
        }
        if (cameraX > targetX) {
            cameraX -= scrollSpeed;
            if (cameraX < targetX) {
                cameraX = targetX;
            }
        }
        if (cameraY < targetY) {
            cameraY += scrollSpeed;
            if (cameraY > targetY) {
                cameraY = targetY;
            }
        }
        if (cameraY > targetY) {
            cameraY -= scrollSpeed;
            if (cameraY < targetY) {
                cameraY = targetY;
            }
        }
        // Unless followTarget is set, the camera jumps straight to the target, and a set
        // snapCamera forces one jump. The clamp comes afterwards, so the target itself may lie
        // outside the allowed range.
        if (snapCamera || !followTarget) {
            cameraX = targetX;
            cameraY = targetY;
            snapCamera = false;
        }
        clampCamera(cameraX, cameraY);
    }

    /**
     * Shrinks the bars 2 px per 60 ms frame down to 0, redrawing each step.
     */
    public void closeLetterbox(Graphics g) {
        while (letterboxHeight > 0) {
            letterboxHeight -= 2;
            if (letterboxHeight < 0) {
                letterboxHeight = 0;
            }
            render(g);
            GameMain.canvas.flush();
            GameMain.sleepUntil(60L);
        }
    }

    /**
     * Per-frame update: map animation, menu keys and event 8, the event-3 trigger, then each
     * active actor's update, act and animation.
     */
    public void updateActors() {
        if (mapLayer != null) {
            mapLayer.tick();
        }
        handleInput();
        runUpdateScript();
        // The start index is taken once, so actors appended during this loop are not updated until
        // the next frame.
        for (int i = actorCount - 1; i >= 0; i--) {
            Sprite actor = actors[i];
            if (actor.active) {
                actor.update();
                actor.act();
                actor.advanceFrame();
            }
        }
    }

    /**
     * Advances only map and actor animation frames, with no movement, input or scripts; used while
     * blocking on one actor.
     */
    public void advanceActors() {
        if (mapLayer != null) {
            mapLayer.tick();
        }
        for (int i = actorCount - 1; i >= 0; i--) {
            Sprite actor = actors[i];
            if (actor.active) {
                actor.advanceFrame();
            }
        }
    }

    /**
     * Collects active actors that are in view, then insertion-sorts the dirty ones by posY so that
     * lower actors draw on top. The <= keeps equal-y actors in array order.
     */
    public void sortDrawOrder() {
        visibleCount = 0;
        for (int i = 0; i < actorCount; i++) {
            Sprite actor = actors[i];
            if (actor != null && actor.inView && actor.active) {
                sortBuffer[visibleCount++] = actor;
            }
        }
        drawCount = 0;
        for (int i = 0; i < visibleCount; i++) {
            Sprite actor = sortBuffer[i];
            if (actor.inView && actor.dirty) {
                int insertAt = 0;
                // For example, with posY [10, 20, 20] already placed, a new actor at posY 20 goes
                // to index 3, after both.
                while (insertAt < drawCount && drawOrder[insertAt].posY <= actor.posY) {
                    insertAt++;
                }
                for (int j = drawCount; j > insertAt; j--) {
                    drawOrder[j] = drawOrder[j - 1];
                }
                drawOrder[insertAt] = actor;
                drawCount++;
            }
        }
    }

    /**
     * Saves the current script and cursor; the caller then replaces them and must call popScript
     * afterwards.
     */
    public void pushScript() {
        scriptStack[stackTop] = script;
        positionStack[stackTop] = scriptPos;
        stackTop++;
    }

    public void popScript() {
        stackTop--;
        script = scriptStack[stackTop];
        scriptPos = positionStack[stackTop];
    }

    /**
     * Block layout: a condition, then a count, then for each instruction a length word (skipped)
     * and the opcode with its operands. If the condition is false, nothing runs and the caller's
     * pop discards the cursor.
     */
    public void runConditionalBlock() {
        if (evalCondition()) {
            int count = nextScriptInt();
            for (int i = 0; i < count; i++) {
                if (scriptBlocked) {
                    break;
                }
                int skip = nextScriptInt();
                executeOpcode(nextScriptInt());
            }
        }
    }

    /**
     * Skips a block laid out as [depth, count, then for each entry a byte length and that many
     * bytes]. For example, length 6 skips three words.
     */
    public void skipSequence() {
        nextScriptInt();
        int count = nextScriptInt();
        for (int i = 0; i < count; i++) {
            int skip = nextScriptInt() >> 1;
            advanceScript(skip);
        }
    }

    /**
     * Returns true when the axe is held or confirmSend(8) returns true. Otherwise it shows a hint
     * dialog or a short message, depending on globalVars[0], and returns false.
     */
    public boolean confirmAccess() {
        if (GameMain.hasAxe) {
            return true;
        } else if (MenuScreen.confirmSend(GameMain.screenGraphics, 8)) {
            return true;
        } else {
            if (GameMain.globalVars[0] >= 4) {
                MenuScreen.drawSprite(GameMain.screenGraphics, 1, 0, 150, 267);
                showDialog(-1, -1, "璇湖", "笨石头，知道么，开启全部宝箱之后会获得一个神奇的称号呢~");
            } else {
                MenuScreen.showMessage(GameMain.screenGraphics, "有些东西错过就不再", 20, 1);
            }
            return false;
        }
    }

    /**
     * Sheets must be loaded before event 0, because its scripts may animate actors.
     */
    public void initScene() {
        refreshSprites();
        triggerEvent(0);
    }

    /**
     * Shows a first frame before music 0 starts looping and the enter event runs. Pending site
     * rewards are granted last.
     */
    public void enterScene() {
        GameCanvas canvas = GameMain.canvas;
        Graphics g = canvas.getBuffer();
        render(g);
        canvas.flush();
        GameHelper.playMusic(0, true);
        triggerEvent(1);
        grantSiteRewards(g);
    }

    public void exitScene() {
        triggerEvent(2);
    }

    /**
     * Key 0x1000 opens the selection menu and key 0x2000 the item panel. Either one resets the
     * keys afterwards, so a menu key usually does not also fire event 8.
     */
    public void handleInput() {
        if (GameCanvas.isKeyDown(0x1000)) {
            MenuScreen.drawSelectionMenu(GameMain.screenGraphics, this);
            GameMain.canvas.resetButtonLayout();
            GameCanvas.resetKeys();
        } else if (GameCanvas.isKeyDown(0x2000)) {
            MenuScreen.drawItemPanel(GameMain.screenGraphics, this);
            GameMain.canvas.resetButtonLayout();
            GameCanvas.resetKeys();
        }
        if (GameCanvas.isAnyHeld()) {
            triggerEvent(8);
        }
    }

    public void runUpdateScript() {
        triggerEvent(3);
    }

    /**
     * Uses each team member's level as an index into partyMembers. The first member present
     * becomes the player and focus with no owner, and each later member present attaches to the
     * previous one. For example, levels {2, 0} make partyMembers[2] the player, followed by
     * partyMembers[0].
     */
    public void selectParty() {
        Sprite current = null;
        short[] ids = new short[GameMain.ownTeam.memberCount];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = GameMain.ownTeam.members2[i].level;
        }
        for (int i = 0; i < ids.length; i++) {
            if (partyMembers[ids[i]] != null) {
                if (i == 0) {
                    player = partyMembers[ids[i]];
                    player.owner = null;
                    focusActor = player;
                    current = player;
                } else {
                    // When the first member has no actor, current is still null here, so the next
                    // member attaches to null.
                    partyMembers[ids[i]].attachTo(current);
                    current = partyMembers[ids[i]];
                }
                current.active = true;
            }
        }
    }

    /**
     * True only when the operand is exactly 1; 2 or any other value reads as false.
     */
    public boolean readFlag() {
        return readOperand() == 1;
    }
}
