/*
 * Runs a timed throwing minigame on a 12-bit fixed-point playfield. loadStep builds spawn points,
 * obstacle objects and the player position from two data resources, loads sprites, and resets
 * timers and payoffs; all five steps must run before beginPlay, because paint needs the step 2–4
 * sprites and update needs the step 5 timers. Each tick, update drives a mode state machine (5
 * intro, 0 instructions, 1 play, 4 early-end text, 2 results), moves passers-by and leaflets
 * through parallel arrays that removals compact in place, and rebuilds drawOrder sorted by Y.
 * paint draws in that order, then adds the HUD and panels. press aims and throws from pointer
 * input, and dispose must be the last call.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// Minigame screen: shots fired from the player's position hit targets that enter
// from the screen edges at spawn points; each hit scores by target type.
public final class LeafLevelScreen
        implements Drawable {

    /**
     * Kind code read from placeKindTable column 7; it filters spawn kinds, and the value 10
     * bottom-aligns the layout vertically.
     */
    private int levelCode;
    /**
     * 5 intro summary, 0 instructions, 1 play, 4 early-end text panel, 2 results; update and paint
     * switch on it, and beginPlay starts it at 5.
     */
    private int mode;
    /**
     * Remaining play time in ms; only mode 1 subtracts from it.
     */
    private int timeLeft;
    /**
     * 2500 ms countdown for the non-play modes; entering play sets it to the full timeLeft, so the
     * gauge ratio timeLeft/durationMs starts at 1.
     */
    private int durationMs;
    /**
     * Per-mille chance of the early end, tested each tick while below the threshold; it grows by 3
     * at every threshold crossing.
     */
    private int eventChance;
    private int leafletsThrown;
    /**
     * Live entries in the passerBy arrays; spawning caps it at 14 so removePasserBy's index+1 read
     * stays inside the 15-slot arrays.
     */
    private int passerByCount;
    /**
     * X positions in 12-bit fixed point (pixels << 12); passerByY uses the same scale.
     */
    private int passerByX[];
    private int passerByY[];
    /**
     * Fixed-point velocity per millisecond; movePassersBy multiplies it by the frame's ms.
     */
    private int passerByVX[];
    private int passerByVY[];
    private int passerByType[];
    private int passerByAge[];
    /**
     * Values above 500 make paint mirror the sprite; left-edge entries get 500 plus an animDelays
     * value.
     */
    private int passerByFacing[];
    /**
     * Set on a scoring hit and cleared after 4 ticks; while set, paint shows the hit frame and a
     * label.
     */
    private boolean passerByHit[];
    /**
     * Once true the passer never scores again; types 1 and 5 still absorb further leaflets.
     */
    private boolean passerByHasLeaflet[];
    /**
     * Live leaflets; throwLeaflet stops at 9, so removeLeaflet's index+1 read stays inside the 10
     * slots.
     */
    private int leafletCount;
    private int leafletX[];
    private int leafletY[];
    private int leafletVX[];
    private int leafletVY[];
    private int leafletAge[];
    /**
     * Scoring hits per passer type 0–5, read by the results panels.
     */
    private int typeCounts[];
    /**
     * Paint order: 200 is the player with leaflets, 300+k is object k, and values below 200 are
     * passer indexes. The most used is 1 + 6 + 14 = 21 of 32 slots.
     */
    private int drawOrder[];
    /**
     * Obstacle positions in plain pixels (not fixed point), sorted by ascending Y after loading;
     * at most 6 entries.
     */
    private int objX[];
    private int objY[];
    private int objType[];
    private int objCount;
    /**
     * Spawn points in pixels; X of -1 or screenWidth+1 marks a left or right edge, and Y below 0
     * or above screenHeight marks a top or bottom edge.
     */
    private int spawnX[];
    private int spawnY[];
    private int spawnType[];
    private int spawnCount;
    /**
     * Frame counts per type; movePassersBy wraps animFrame at twice this for type 3 and four times
     * this for the rest.
     */
    private static int animFrames[] = {
        4, 4, 4, 4, 3, 3
    };
    /**
     * Facing value given to passers that enter from the bottom.
     */
    private static int animOffsets[] = {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Facing for right-edge entries, and 500 plus this for left-edge entries; since every value is
     * at most 5, only left entries exceed 500 and get mirrored.
     */
    private static int animDelays[] = {
        5, 5, 5, 5, 3, 3
    };
    /**
     * Frame index for summary icons and facing value for top-edge entries.
     */
    private static int animBase[] = {
        0, 0, 0, 0, 0, 0
    };
    private int animFrame[] = new int[6];
    /**
     * Aim angle, 4096 units per turn: 0 up, 1024 right, 2048 down, 3072 left, as press derives it.
     */
    private int heading;
    /**
     * Leaflet velocity per ms in fixed point, set only by computeHeadingVector; throwLeaflet
     * copies it into each new leaflet.
     */
    private int dirX;
    private int dirY;
    /**
     * Score in tenths of what is shown; paint divides by 10.
     */
    private int score;
    /**
     * Score before the latest hit; paint compares it with score to choose the text colour.
     */
    private int prevScore;
    private int frameCount;
    /**
     * Ticks left of the blinking warning text; set to 12 at the first threshold crossing.
     */
    private int flashTime = 0;
    /**
     * 0–3 are throw poses by heading quadrant and 5 is idle; only the idle pose allows steering
     * and throwing from keys.
     */
    private int throwerPose;
    private int poseTimer;
    /**
     * A steering step happens when steerHold exceeds steerDelay >> 1. Each step lowers steerDelay,
     * so a held key speeds up: 2 moves every second tick, then 1, 0 and below move every tick.
     * Releasing resets it to 2.
     */
    private int steerDelay;
    private int steerHold;
    /**
     * timeLeft at the first aim-flip press; a second press flips the aim, and the pending flag is
     * dropped once more than 500 ms have passed while idle.
     */
    private int aimFlipPressTime;
    private boolean aimFlipPending;
    /**
     * Counts ticks between spawn attempts; an attempt happens when it exceeds 12, so one in every
     * 13 ticks.
     */
    private int spawnTimer;
    private GameScreen host;
    private SpriteSheet leafletSprite;
    private SpriteSheet gaugeSprite;
    private SpriteSheet backgroundSprite;
    private SpriteSheet throwerSprite;
    private SpriteSheet sprites[];
    private SpriteSheet arrowSprite;
    private SpriteSheet labelSprite;
    private SpriteSheet arrowSpriteR;
    /**
     * timeLeft value below which the early-end roll starts; it drops 1125 ms at each crossing.
     */
    private int thresholdRemaining;
    /**
     * Risk percent of the place; it sets the initial threshold and the gauge marker, and flips the
     * gauge colour.
     */
    private int difficultyPct;
    /**
     * Score added per hit by type, scaled in step 5; payoffL, payoffS, payoffOther and payoffRare
     * map to types 0, 1/5, 2/4 and 3.
     */
    private int payoffL;
    private int playerX;
    /**
     * Coins when the level starts; paint subtracts the throw cost from it for display.
     */
    private int startCoins;
    private int playerY;
    private int payoffS;
    private int payoffOther;
    private int payoffRare;
    private boolean showTutorial;

    /**
     * Allocates fixed-size pools (15 passers, 10 leaflets, 6 objects, 4 spawns) and centres the
     * player until loadStep 1 places it.
     */
    public LeafLevelScreen(GameScreen gamescreen) {
        passerByX = new int[15];
        passerByY = new int[15];
        passerByVX = new int[15];
        passerByVY = new int[15];
        passerByType = new int[15];
        passerByAge = new int[15];
        passerByFacing = new int[15];
        passerByHit = new boolean[15];
        passerByHasLeaflet = new boolean[15];
        leafletX = new int[10];
        leafletY = new int[10];
        leafletVX = new int[10];
        leafletVY = new int[10];
        leafletAge = new int[10];
        typeCounts = new int[6];
        drawOrder = new int[32];
        objX = new int[6];
        objY = new int[6];
        objType = new int[6];
        spawnX = new int[4];
        spawnY = new int[4];
        spawnType = new int[4];
        sprites = new SpriteSheet[6];
        playerX = GameCanvas2.screenWidth >> 1;
        playerY = GameCanvas2.screenHeight >> 1;
        host = gamescreen;
    }

    // Aims at the host's target point and, while playing, fires a shot in that direction.
    public final void press() {
        // The vertical offset of +20 measures the aim from 20 px above playerY.
        int i = host.pointerX - playerX;
        int j = (host.pointerY - playerY) + 20;
        int k;
        if (i < 0) {
            k = -i;
        } else {
            k = i;
        }
        int l;
        if (j < 0) {
            l = -j;
        } else {
            l = j;
        }
        int i1;
        int j1;
        // Splits the offset into major and minor axes, so (minor << 9) / major approximates the
        // angle within one 512-unit octant.
        if (k > l) {
            j1 = k;
            i1 = l;
        } else {
            j1 = l;
            i1 = k;
        }
        // Taps closer than 20 px on both axes are ignored, which also keeps major above zero for
        // the division.
        if (j1 >= 20) {
            // Example: offset (30, -30) gives 30 and 30, so heading = 512; no flip applies, and
            // the result is the up-right diagonal. Offset (40, 0) gives 0, then 1024 - 0 = 1024
            // and 2048 - 1024 = 1024, which is straight right.
            heading = (i1 << 9) / j1;
            if (k > l) {
                heading = 1024 - heading;
            }
            if (j >= 0) {
                heading = 2048 - heading;
            }
            if (i < 0) {
                heading = 4096 - heading;
            }
            computeHeadingVector();
            // Only during play does a tap also pick a throw pose from the heading's quadrant and
            // throw.
            if (mode == 1) {
                if (heading > 512 && heading <= 1536) {
                    throwerPose = 1;
                } else if (heading > 1536 && heading <= 2560) {
                    throwerPose = 2;
                } else if (heading > 2560 && heading <= 3584) {
                    throwerPose = 3;
                } else {
                    throwerPose = 0;
                }
                poseTimer = 0;
                throwLeaflet();
            }
        }
    }

    public final void suspend() {
    }

    public final void loadStep(int step) {
        switch (step) {
        default:
            break;

        case 1: // '\001'
            // Maps the selected place to its kind, then takes column 7 of that kind as the level
            // code.
            levelCode = GameScreen.placeTable[GameScreen.selectedPlace][0];
            levelCode = GameScreen.placeKindTable[levelCode][7];
            int j = levelCode;
            String s = "leaf1";
            int ai1[][] = new int[7][6];
            try {
                Object obj = this.getClass().getResourceAsStream(new StringBuffer().append(s).append(".dat").toString());
                int i3 = 0;
                int i4 = 0;
                DataInputStream datainputstream = new DataInputStream(((InputStream) (obj)));
                datainputstream.read();
                datainputstream.read();
                for (i3 = 0; i3 < 6; i3++) {
                    for (i4 = 0; i4 < 7; i4++) {
                        int l7 = datainputstream.read();
                        ai1[i4][i3] = l7;
                    }
                }
                datainputstream.close();
                ((InputStream) (obj)).close();
            } catch (Exception exception1) {
            }
            // l3 centres a 264-px-wide layout horizontally; j4 is the spare height under a 308-px
            // layout, halved (centred) unless the level code is 10. Example: height 320 gives j4 =
            // 12, then 6.
            int l3 = (GameCanvas2.screenWidth - 264) >> 1;
            int j4 = GameCanvas2.screenHeight - 308;
            if (j != 10) {
                j4 >>= 1;
            }
            this.objCount = 0;
            this.spawnCount = 0;
            int ai2[][] = new int[16][3];
            int k7 = 0;
            try {
                // The file holds a count byte followed by (x, y, kind) triples; x and y are scaled
                // by 44/32, so a byte of 64 becomes 88 px.
                Object obj2 = this.getClass().getResourceAsStream(new StringBuffer().append(s).append("_object_data.dat").toString());
                int i5 = 0;
                int k5 = 0;
                int i6 = 0;
                DataInputStream datainputstream1 = new DataInputStream(((InputStream) (obj2)));
                k7 = datainputstream1.read();
                for (i5 = 0; i5 < k7; i5++) {
                    k5 = datainputstream1.read();
                    i6 = datainputstream1.read();
                    int k8 = datainputstream1.read();
                    ai2[i5][0] = (k5 * 44) / 32;
                    ai2[i5][1] = (i6 * 44) / 32;
                    ai2[i5][2] = k8;
                }

                datainputstream1.close();
                ((InputStream) (obj2)).close();
            } catch (Exception exception) {
            }
            // Kinds 2–5 become spawn points, kinds 10–15 obstacle objects, and kind 1 the player
            // position.
            for (int i7 = 0; i7 < k7; i7++) {
                int k = ai2[i7][2];
                switch (k) {
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                    // Level 4 drops kind 5 spawns, and levels 3 and 5 drop kind 2 spawns.
                    if ((j == 4 && k == 5) || ((j == 5 || j == 3) && k == 2)) {
                        continue;
                    }
                    int i2 = ai2[i7][0];
                    int l9 = ai2[i7][1];
                    boolean flag4 = false;
                    // A layout Y within 22 px of the top or beyond 286 pins the point to the top
                    // or bottom edge; its X then gets the centring offset and is clamped to [11,
                    // screenWidth-33].
                    if (l9 < 22) {
                        l9 = -1;
                        flag4 = true;
                    } else if (l9 > 286) {
                        l9 = GameCanvas2.screenHeight + 1;
                        flag4 = true;
                    }
                    if (flag4) {
                        i2 += l3;
                        if (i2 < 11) {
                            i2 = 11;
                        }
                        if (i2 > GameCanvas2.screenWidth - 33) {
                            i2 = GameCanvas2.screenWidth - 33;
                        }
                    } else {
                        // Otherwise X below 22 or beyond 264 pins the point to the left or right
                        // edge, and Y gets the vertical offset and is clamped the same way.
                        if (i2 < 22) {
                            i2 = -1;
                            flag4 = true;
                        } else if (i2 > 264) {
                            i2 = GameCanvas2.screenWidth + 1;
                            flag4 = true;
                        }
                        if (flag4) {
                            l9 += j4;
                            if (l9 < 11) {
                                l9 = 11;
                            }
                            if (l9 > GameCanvas2.screenHeight - 33) {
                                l9 = GameCanvas2.screenHeight - 33;
                            }
                        }
                    }
                    this.spawnX[this.spawnCount] = i2;
                    // On-screen Y is compressed into the band below 42 px, by a third, or by half
                    // on screens taller than 150. Example: Y 110 on a tall screen gives 55 + 42 =
                    // 97. Edge markers keep their raw value so movePassersBy can still recognise
                    // them.
                    this.spawnY[this.spawnCount] = (l9 / 3) + 42;
                    if (GameCanvas2.screenHeight > 150) {
                        this.spawnY[this.spawnCount] = (l9 / 2) + 42;
                    }
                    if (l9 < 0 || l9 > GameCanvas2.screenHeight) {
                        this.spawnY[this.spawnCount] = l9;
                    }
                    // Spawn types 0–3 come from kinds 2–5.
                    this.spawnType[this.spawnCount] = k - 2;
                    this.spawnCount++;
                    break;

                case 10: // '\n'
                case 11: // '\013'
                case 12: // '\f'
                case 13: // '\r'
                case 14: // '\016'
                case 15: // '\017'
                    // Object types are kind - 9; types 1 and 4 (kinds 10 and 13) are not placed.
                    int j2 = (k - 10) + 1;
                    if (j2 == 4 || j2 == 1) {
                        continue;
                    }
                    this.objX[this.objCount] = ai2[i7][0] + l3;
                    this.objY[this.objCount] = ai2[i7][1] + j4;
                    this.objType[this.objCount] = j2;
                    this.objCount++;
                    break;

                case 1: // '\001'
                    // The player's X comes from the layout; Y is pinned to the screen bottom, but
                    // no less than 140.
                    this.playerX = ai2[i7][0] + l3;
                    this.playerY = GameCanvas2.screenHeight;
                    if (this.playerY < 140) {
                        this.playerY = 140;
                    }
                    break;
                }
            }

            if (this.playerX < 0) {
                this.playerX = 0;
            } else if (this.playerX > GameCanvas2.screenWidth) {
                this.playerX = GameCanvas2.screenWidth;
            }
            // Insertion sort of the objects by ascending Y, so that update's per-frame drawOrder
            // insertion can treat the object run as ordered.
            for (int j9 = 1; j9 < this.objCount; j9++) {
                int k9 = this.objY[j9];
                int i10 = j9 - 1;
                do {
                    if (i10 < 0 || this.objY[i10] <= k9) {
                        break;
                    }
                    int k4 = this.objX[i10];
                    int l2 = this.objY[i10];
                    int l8 = this.objType[i10];
                    this.objX[i10] = this.objX[i10 + 1];
                    this.objY[i10] = this.objY[i10 + 1];
                    this.objType[i10] = this.objType[i10 + 1];
                    this.objX[i10 + 1] = k4;
                    this.objY[i10 + 1] = l2;
                    this.objType[i10 + 1] = l8;
                    i10--;
                } while (true);
            }

            break;

        case 2: // '\002'
            // The ids acquired here and in steps 3–4 are released by id in dispose.
            leafletSprite = GameScene.acquire(61, 8196);
            sprites[3] = GameScene.acquire(64, 8196);
            sprites[3].allocateFrames(1);
            sprites[4] = GameScene.acquire(63, 8196);
            sprites[4].allocateFrames(1);
            break;

        case 3: // '\003'
            sprites[1] = GameScene.acquire(66, 8196);
            sprites[1].allocateFrames(1);
            sprites[0] = GameScene.acquire(65, 8196);
            sprites[0].allocateFrames(1);
            break;

        case 4: // '\004'
            backgroundSprite = GameScene.acquireDefault(62);
            throwerSprite = GameScene.acquire(60, 20);
            throwerSprite.allocateFrames(2);
            gaugeSprite = GameScene.acquire(59, 0);
            labelSprite = GameScene.acquire(67, 0);
            arrowSprite = GameScene.acquireDefault(37);
            arrowSpriteR = GameScene.acquireDefault(38);
            host.loadImage(70);
            // Runs after this step's last resource loads.
            GameEngine.closeChunk();
            break;

        case 5: // '\005'
            // Play time is balanceValues[12] seconds times 1.5. Example: 20 gives 30000 ms, and at
            // a risk of 40 the early-end threshold is 12000 ms.
            timeLeft = GameScreen.balanceValues[12] * 1000;
            timeLeft = (timeLeft * 3) >> 1;
            durationMs = 2500;
            leafletsThrown = 0;
            passerByCount = 0;
            throwerPose = 0;
            drawOrder[0] = 200;
            poseTimer = 0;
            difficultyPct = GameScreen.selectedPlaceRiskPercent();
            eventChance = 0;
            thresholdRemaining = (timeLeft * difficultyPct) / 100;
            // Simulates 180 ticks of 84 ms (about 15 s) so passers are already on screen when play
            // starts; at 48 units/ms each one covers about 177 px.
            for (int k1 = 0; k1 < 180; k1++) {
                movePassersBy(84);
            }
            heading = 0;
            computeHeadingVector();
            score = 0;
            prevScore = 0;
            steerDelay = 2;
            startCoins = host.gameState.coins;
            payoffL = GameScreen.balanceValues[17];
            payoffS = GameScreen.balanceValues[16];
            payoffOther = GameScreen.balanceValues[15];
            payoffRare = GameScreen.balanceValues[14];
            // Each payoff rises by getScore()/200 of itself, then is rounded down to a multiple of
            // 10. Example: 50 with a score of 100 gives 75, then 70.
            payoffL += (payoffL * host.gameState.getScore()) / 200;
            payoffS += (payoffS * host.gameState.getScore()) / 200;
            payoffOther += (payoffOther * host.gameState.getScore()) / 200;
            payoffRare += (payoffRare * host.gameState.getScore()) / 200;
            payoffL = (payoffL / 10) * 10;
            payoffS = (payoffS / 10) * 10;
            payoffOther = (payoffOther / 10) * 10;
            payoffRare = (payoffRare / 10) * 10;
            break;
        }
    }

    /**
     * Shows the intro summary; the intro text is wrapped at 110 px, and the host's wrap width is
     * restored afterwards.
     */
    public final void beginPlay() {
        mode = 5;
        int j = host.textWrapWidth;
        host.textWrapWidth = 110;
        host.setLinesFromText(GameCanvas2.getWord(404));
        host.textWrapWidth = j;
        host.setSoftkeys(17, 0);
    }

    /**
     * Drops sprite references, releases frame data by id and detaches from the host; update and
     * paint dereference host, so nothing may run after this.
     */
    public final void dispose() {
        throwerSprite = null;
        gaugeSprite = null;
        arrowSprite = null;
        labelSprite = null;
        arrowSpriteR = null;
        for (int i = 0; i < 6; i++) {
            sprites[i] = null;
        }

        SpriteSheet.releaseFrameData(61);
        SpriteSheet.releaseFrameData(60);
        SpriteSheet.releaseFrameData(64);
        SpriteSheet.releaseFrameData(63);
        SpriteSheet.releaseFrameData(66);
        SpriteSheet.releaseFrameData(65);
        SpriteSheet.releaseFrameData(59);
        SpriteSheet.releaseFrameData(67);
        host.clearAssets();
        host = null;
    }

    public final void update(int ms) {
        // A throw pose returns to idle (5) after 2 ticks; while idle, the timer just wraps at 16.
        poseTimer++;
        if (throwerPose != 5) {
            if (2 <= poseTimer) {
                poseTimer = 0;
                throwerPose = 5;
            }
        } else if (poseTimer >= 16) {
            poseTimer = 0;
        }
        frameCount++;
        switch (mode) {
        case 1: // '\001'
            timeLeft -= ms;
            int j = host.keysPressed;
            // Time running out, or key bit 0x20000, ends play normally and moves to the results
            // mode.
            if (timeLeft <= 0 || (j & 0x20000) != 0) {
                host.applyLeafletingResult(score, leafletsThrown, false);
                mode = 2;
                durationMs = 2500;
                host.setSoftkeys(17, 8);
            } else {
                // past the threshold, each tick raises the chance of the early event
                if (timeLeft < thresholdRemaining) {
                    if (eventChance == 0) {
                        flashTime = 12;
                    }
                    eventChance += 3;
                    thresholdRemaining -= 1125;
                    // On success the result is applied with the early flag and mode 4 shows the
                    // host's text panel; returning skips passer movement and the drawOrder rebuild
                    // for this tick.
                    if (GameScreen.randomRange(0, 1000) < eventChance) {
                        host.applyLeafletingResult(score, leafletsThrown, true);
                        host.runState(1080);
                        mode = 4;
                        flashTime = 0;
                        host.setSoftkeys(17, 8);
                        return;
                    }
                } else if (flashTime > 0) {
                    flashTime--;
                }
                // Inputs are handled in priority order: steer right, steer left, throw, aim flip,
                // then idle cleanup.
                if (throwerPose == 5) {
                    if ((host.keysHeld & 0x4040) != 0) {
                        steerHold++;
                        if (steerHold > steerDelay >> 1) {
                            steerHold = 0;
                            // Right steps are 15 px (clamped to screenWidth-15) and left steps 30
                            // px (clamped to 30).
                            playerX = playerX + 15;
                            if (playerX > GameCanvas2.screenWidth - 15) {
                                playerX = GameCanvas2.screenWidth - 15;
                            }
                            steerDelay--;
                        }
                    } else if ((host.keysHeld & 0x10010) != 0) {
                        steerHold++;
                        if (steerHold > steerDelay >> 1) {
                            steerHold = 0;
                            playerX -= 30;
                            if (playerX < 30) {
                                playerX = 30;
                            }
                            steerDelay--;
                        }
                    } else if ((j & 0x1020) != 0) {
                        if (heading > 512 && heading <= 1536) {
                            throwerPose = 1;
                        } else if (heading > 1536 && heading <= 2560) {
                            throwerPose = 2;
                        } else if (heading > 2560 && heading <= 3584) {
                            throwerPose = 3;
                        } else {
                            throwerPose = 0;
                        }
                        poseTimer = 0;
                        throwLeaflet();
                        // After a key throw the aim resets to straight up.
                        heading = 0;
                        computeHeadingVector();
                    } else if ((j & 0x8100) != 0) {
                        // A second press while pending rotates the aim half a turn (2048).
                        if (aimFlipPending) {
                            heading += 2048;
                            computeHeadingVector();
                            aimFlipPending = false;
                            aimFlipPressTime = 0;
                        } else {
                            aimFlipPending = true;
                            aimFlipPressTime = timeLeft;
                        }
                    } else if ((j & 0x2004) == 0) {
                        // The clearing check runs only on ticks with none of the handled keys
                        // pressed.
                        if (aimFlipPending && aimFlipPressTime - 500 > timeLeft) {
                            aimFlipPending = false;
                            aimFlipPressTime = 0;
                        }
                        steerDelay = 2;
                    }
                }
                moveLeaflets(ms);
            }
            break;

        case 2: // '\002'
            j = host.keysPressed & 0x21020;
            durationMs -= ms;
            if (j != 0 || durationMs < 0) {
                // Returning right after exitScreen skips the rest of the tick.
                host.exitScreen();
                return;
            }

            if (leafletCount > 0) {
                moveLeaflets(ms);
            }
            break;

        case 4: // '\004'
            j = host.keysPressed;
            if ((j & 0x21020) != 0) {
                mode = 2;
                durationMs = 2500;
                return;
            }
            if ((j & 0x8100) != 0) {
                // Scrolls the host's text within [0, textLines.size() - visibleRows].
                if (host.scrollRow < host.textLines.size() - host.visibleRows) {
                    host.scrollRow++;
                }
            } else if ((j & 0x2004) != 0 && host.scrollRow > 0) {
                host.scrollRow--;
            }
            break;

        case 5: // '\005'
            durationMs -= ms;
            if ((host.keysPressed & 0x21020) != 0 || durationMs < 0) {
                durationMs = 2500;
                // Moves on to the instructions, checking tip 11 to decide whether the tutorial
                // hint is drawn.
                showTutorial = host.gameState.shouldShowTip(11);
                mode = 0;
                host.setLinesFromText(GameCanvas2.getWord(309));
                host.setSoftkeys(23, 8);
            }
            break;

        case 0: // '\0'
            durationMs -= ms;
            if ((host.keysPressed & 0x21020) != 0 || durationMs < 0) {
                host.setLinesFromText(null);
                mode = 1;
                // The gauge denominator becomes the full play time at the moment play starts.
                durationMs = timeLeft;
            }
            break;
        }
        movePassersBy(ms);

        // Rebuilds the order each tick: the player first, objects next in their Y-sorted order,
        // then each passer bubbled backward past entries that have a larger Y.
        drawOrder[0] = 200;
        for (int k = 0; k < objCount; k++) {
            drawOrder[k + 1] = 300 + k;
        }

        if (passerByCount > 0) {
            for (int l = 0; l < passerByCount; l++) {
                int i1 = passerByY[l];
                drawOrder[l + 1 + objCount] = l;
                int j1 = l + objCount;
                do {
                    if (j1 < 0) {
                        break;
                    }
                    int k1 = drawOrder[j1];
                    // Player and object Y are pixels, so they are shifted << 12 to compare with
                    // fixed-point passer Y.
                    if (k1 == 200 && playerY << 12 <= i1) {
                        break;
                    }
                    if (k1 < 200 && passerByY[k1] <= i1) {
                        break;
                    }
                    if (k1 >= 300 && objY[k1 - 300] << 12 <= i1) {
                        break;
                    }
                    drawOrder[j1] = drawOrder[j1 + 1];
                    drawOrder[j1 + 1] = k1;
                    j1--;
                } while (true);
            }

        }
    }

    /**
     * Normalises the heading once, so inputs in [-4096, 8191] end up in [0, 4096).
     */
    private void computeHeadingVector() {
        if (heading < 0) {
            heading += 4096;
        }
        if (heading >= 4096) {
            heading -= 4096;
        }
        // Each 1024-unit quadrant feeds easeCurve a mirrored argument and sets the signs. Example:
        // heading 0 gives dirX = easeCurve(0) and dirY = -easeCurve(1024).
        if (heading < 1024) {
            dirX = GameScreen.easeCurve(heading);
            dirY = -GameScreen.easeCurve(1024 - heading);
        } else if (heading < 2048) {
            dirX = GameScreen.easeCurve(2048 - heading);
            dirY = GameScreen.easeCurve(heading - 1024);
        } else if (heading < 3072) {
            dirX = -GameScreen.easeCurve(heading - 2048);
            dirY = GameScreen.easeCurve(3072 - heading);
        } else {
            dirX = -GameScreen.easeCurve(4096 - heading);
            dirY = -GameScreen.easeCurve(heading - 3072);
        }

        // Scales to the 44/32 layout factor; vertical speed is cut to a quarter.
        dirX = (dirX * 44) / 32;
        dirY = (dirY * 44) / 32;
        dirY /= 4;
    }

    private void movePassersBy(int ms) {
        // Advances each type's animation counter; type 3 wraps at twice its frame count (8) and
        // the others at four times (16 or 12).
        for (int j = 0; j < 6; j++) {
            animFrame[j]++;
            if (animFrame[j] >= (animFrames[j] << 1)) {
                if (j == 3) {
                    animFrame[j] = 0;
                } else if (animFrame[j] >= ((animFrames[j] << 1) << 1)) {
                    animFrame[j] = 0;
                }
            }
        }

        for (int k = 0; k < passerByCount; k++) {
            boolean flag1 = true;
            if (passerByVX[k] != 0) {
                // Off-screen limits are 44 px beyond every edge (180224 = 44 << 12); removal
                // shifts the arrays down, so k-- revisits the slot.
                int l = passerByX[k] + passerByVX[k] * ms;
                if (l < -180224 || l > (44 + GameCanvas2.screenWidth) << 12) {
                    removePasserBy(k);
                    k--;
                    flag1 = false;
                } else {
                    passerByX[k] = l;
                }
            }
            if (flag1) {
                if (passerByVY[k] != 0) {
                    int i1 = passerByY[k] + passerByVY[k] * ms;
                    if (i1 >= -180224 && i1 <= (44 + GameCanvas2.screenHeight) << 12) {
                        passerByY[k] = i1;
                    } else {
                        removePasserBy(k);
                        k--;
                        flag1 = false;
                    }
                }
                if (flag1) {
                    passerByAge[k]++;
                    // Clears the hit state 4 ticks after a hit.
                    if (passerByHit[k] && passerByAge[k] >= 4) {
                        passerByAge[k] = 0;
                        passerByHit[k] = false;
                    }
                }
            }
        }

        spawnTimer++;
        if (spawnTimer > 12) {
            spawnTimer = 0;
            // A roll below 30 picks type 1, below 70 type 2, below 85 type 3, and anything else
            // type 0; the first spawn point of that type is used.
            int j1 = GameScreen.randomRange(0, 100);
            int i2 = -1;
            int j2;
            if (j1 < 30) {
                j2 = 1;
            } else if (j1 < 70) {
                j2 = 2;
            } else if (j1 < 85) {
                j2 = 3;
            } else {
                j2 = 0;
            }
            for (int k2 = 0; k2 < spawnCount; k2++) {
                if (spawnType[k2] != j2) {
                    continue;
                }
                i2 = k2;
                break;
            }

            // After the random swaps and the two fixes below, a roll of type 2 always spawns as
            // type 4, and type 1 always stays type 1.
            if (j2 == 2) {
                if (GameScreen.randomRange(0, 2) == 0) {
                    j2 = 4;
                }
            } else if (j2 == 1) {
                if (GameScreen.randomRange(0, 2) == 0) {
                    j2 = 5;
                }
            }
            if (j2 == 5) {
                j2 = 1;
            }

            if (j2 == 2) {
                j2 = 4;
            }

            // If no spawn point matches the type, nothing spawns this round.
            if (i2 > -1) {
                int l2 = i2;
                int l1 = j2;
                if (this.passerByCount >= 14) {
                    return;
                }

                this.passerByType[this.passerByCount] = l1;
                this.passerByAge[this.passerByCount] = 0;
                int i3 = this.spawnX[l2];
                int j3 = this.spawnY[l2];
                j3 += 15;
                if (this.spawnY[l2] < 0) {
                    // Top entries start 22 px above the screen (90112 = 22 << 12) with X jittered
                    // by randomRange(-2, 2) * 4 px, and move down at 48 units/ms.
                    this.passerByX[this.passerByCount] = (i3 + (GameScreen.randomRange(-2, 2) << 2)) << 12;
                    this.passerByY[this.passerByCount] = -90112;
                    this.passerByVX[this.passerByCount] = 0;
                    this.passerByVY[this.passerByCount] = 48;
                    this.passerByFacing[this.passerByCount] = animBase[l1];
                } else if (i3 < 0) {
                    this.passerByX[this.passerByCount] = -90112;
                    this.passerByY[this.passerByCount] = (j3 + (GameScreen.randomRange(-2, 2) << 2)) << 12;
                    this.passerByVX[this.passerByCount] = 48;
                    this.passerByVY[this.passerByCount] = 0;
                    this.passerByFacing[this.passerByCount] = 500 + animDelays[l1];
                } else if (i3 > GameCanvas2.screenWidth) {
                    this.passerByX[this.passerByCount] = (GameCanvas2.screenWidth + 22) << 12;
                    this.passerByY[this.passerByCount] = (j3 + (GameScreen.randomRange(-2, 2) << 2)) << 12;
                    this.passerByVX[this.passerByCount] = -48;
                    this.passerByVY[this.passerByCount] = 0;
                    this.passerByFacing[this.passerByCount] = animDelays[l1];
                } else if (j3 > GameCanvas2.screenHeight) {
                    this.passerByX[this.passerByCount] = (i3 + (GameScreen.randomRange(-2, 2) << 2)) << 12;
                    this.passerByY[this.passerByCount] = (GameCanvas2.screenHeight + 22) << 12;
                    this.passerByVX[this.passerByCount] = 0;
                    this.passerByVY[this.passerByCount] = -48;
                    this.passerByFacing[this.passerByCount] = animOffsets[l1];
                }
                // Type 3 moves at double speed (96); types 1 and 5 at 5/4 (60).
                if (l1 == 3) {
                    this.passerByVX[this.passerByCount] <<= 1;
                    this.passerByVY[this.passerByCount] <<= 1;
                } else if (l1 == 1 || l1 == 5) {
                    this.passerByVX[this.passerByCount] = (this.passerByVX[this.passerByCount] * 5) >> 2;
                    this.passerByVY[this.passerByCount] = (this.passerByVY[this.passerByCount] * 5) >> 2;
                }
                this.passerByCount++;
            }
        }
    }

    /**
     * Ignores out-of-range indexes; otherwise it shifts later entries down one slot, reading
     * index+1, which needs the spare array slot.
     */
    private void removePasserBy(int index) {
        if (passerByCount == 0) {
            return;
        }
        if (index < 0 || index >= 15) {
            return;
        }
        if (index >= passerByCount) {
            return;
        }
        for (; index < passerByCount; index++) {
            passerByX[index] = passerByX[index + 1];
            passerByY[index] = passerByY[index + 1];
            passerByVX[index] = passerByVX[index + 1];
            passerByVY[index] = passerByVY[index + 1];
            passerByType[index] = passerByType[index + 1];
            passerByAge[index] = passerByAge[index + 1];
            passerByFacing[index] = passerByFacing[index + 1];
            passerByHit[index] = passerByHit[index + 1];
            passerByHasLeaflet[index] = passerByHasLeaflet[index + 1];
        }

        passerByCount--;
    }

    private void moveLeaflets(int ms) {
        int oldTileY = 0;
        int newTileY = 0;
        for (int tile = 0; tile < leafletCount; tile++) {
            boolean alive = true;
            int oldTileX = leafletX[tile];
            int newTileX = oldTileX;
            if (leafletVX[tile] != 0) {
                newTileX = oldTileX + leafletVX[tile] * ms;
                // Horizontal limits match the passers: 44 px past either side.
                if (newTileX < -180224 || newTileX > (44 + GameCanvas2.screenWidth) << 12) {
                    removeLeaflet(tile);
                    tile--;
                    alive = false;
                } else {
                    leafletX[tile] = newTileX;
                }
            }
            if (alive) {
                oldTileY = leafletY[tile];
                newTileY = oldTileY;
                if (leafletVY[tile] != 0) {
                    newTileY = oldTileY + leafletVY[tile] * ms;
                    // Leaflets vanish above a third of the screen height (25 px on screens under
                    // 130), so throws have limited upward range. Example: height 320 gives 106 px.
                    int k1 = GameCanvas2.screenHeight / 3;
                    if (GameCanvas2.screenHeight < 130) {
                        k1 = 25;
                    }
                    if (newTileY < k1 << 12 || newTileY > (44 + GameCanvas2.screenHeight) << 12) {
                        removeLeaflet(tile);
                        tile--;
                        alive = false;
                    } else {
                        leafletY[tile] = newTileY;
                    }
                }
                if (alive) {
                    leafletAge[tile]++;
                    // Age climbs to 12 and then loops 10, 11; paint draws age - 8 clamped at 0, so
                    // frames go 0 … 3 and then alternate 2, 3.
                    if (leafletAge[tile] >= 12) {
                        leafletAge[tile] = 10;
                    }
                    for (int l1 = 0; l1 < passerByCount; l1++) {
                        int enemyPosX = passerByX[l1];
                        int enemyPosY = passerByY[l1];
                        // Passer hit width is 44 px to the right; types 1 and 5 are narrower, 7 px
                        // on tall screens and 29 px otherwise.
                        int enemyHitRadius = 180224;
                        if (passerByType[l1] == 1 || passerByType[l1] == 5) {
                            if (GameCanvas2.screenHeight > 150) {
                                enemyHitRadius = 28672;
                            } else {
                                enemyHitRadius = 118784;
                            }
                        }
                        // Hit box: leaflet Y in (passerY - 11 px, passerY + 22 px) and X in
                        // (passerX - 22 px, passerX + width).
                        if (enemyPosY + 90112 > newTileY && newTileY + 45056 > enemyPosY) {
                            // If hitPasserBy returns false (already hit, not type 1 or 5), the
                            // leaflet flies on.
                            if (enemyPosX + enemyHitRadius > newTileX && newTileX + 90112 > enemyPosX && hitPasserBy(l1)) {
                                removeLeaflet(tile);
                                tile--;
                                alive = false;
                                break;
                            }
                        } else {
                            // fast shots: also test intermediate points along this step
                            for (int k2 = 1; k2 < 3; k2++) {
                                // Tests the points at 1/3 and 2/3 of this step, only when the end
                                // point misses the Y band.
                                int j3 = oldTileX + (k2 * (newTileX - oldTileX)) / 3;
                                int k3 = oldTileY + (k2 * (newTileY - oldTileY)) / 3;
                                if (enemyPosY + 90112 <= k3 || k3 + 45056 <= enemyPosY || enemyPosX + enemyHitRadius <= j3 || j3 + 90112 <= enemyPosX || !hitPasserBy(l1)) {
                                    continue;
                                }
                                removeLeaflet(tile);
                                tile--;
                                alive = false;
                                break;
                            }

                            if (!alive) {
                                break;
                            }
                        }
                    }

                }
                // Obstacles stop leaflets inside the box Y in (objY - 33 px, objY) and X in (objX
                // - 22 px, objX + 44 px), without scoring.
                if (alive) {
                    for (int i2 = 0; i2 < objCount; i2++) {
                        int j2 = objX[i2] << 12;
                        int k2 = objY[i2] << 12;
                        if (k2 <= newTileY || newTileY + 45056 <= k2 - 90112 || j2 + 180224 <= newTileX || newTileX + 90112 <= j2) {
                            continue;
                        }
                        removeLeaflet(tile);
                        tile--;
                        break;
                    }

                }
            }
        }

    }

    /**
     * Returns true when the leaflet should vanish: on a first hit, or on any hit of types 1 and 5.
     */
    private boolean hitPasserBy(int passerBy) {
        int j = passerByType[passerBy];
        if (passerByHasLeaflet[passerBy]) {
            if (j == 1 || j == 5) {
                return true;
            }
            return false;
        }

        typeCounts[j]++;
        passerByHit[passerBy] = true;
        passerByAge[passerBy] = 0;
        passerByHasLeaflet[passerBy] = true;
        // Example: payoffOther 70 turns score 120 into 190, which shows as 12 then 19, and
        // prevScore keeps 120 for the colour check.
        prevScore = score;
        int k = score;
        int l = 0;
        switch (j) {
        default:
            break;

        case 0: // '\0'
            l = this.payoffL;
            break;

        case 1: // '\001'
        case 5: // '\005'
            l = this.payoffS;
            break;

        case 2: // '\002'
        case 4: // '\004'
            l = this.payoffOther;
            break;

        case 3: // '\003'
            l = this.payoffRare;
            break;
        }
        score = k + l;
        // Once hit, type 0 runs off four times faster, types 2–4 twice as fast, and types 1 and 5
        // keep their speed.
        if (j == 0) {
            passerByVX[passerBy] <<= 2;
            passerByVY[passerBy] <<= 2;
        } else if (j == 1 || j == 5) {
            return true;
        } else {
            passerByVX[passerBy] <<= 1;
            passerByVY[passerBy] <<= 1;
        }
        return true;
    }

    private void throwLeaflet() {
        // At 9 live leaflets a throw does nothing and is not counted.
        if (leafletCount >= 9) {
            return;
        } else {
            // Starts at the player's pixel position converted to fixed point, with the current aim
            // vector.
            leafletX[leafletCount] = playerX << 12;
            leafletY[leafletCount] = playerY << 12;
            leafletVX[leafletCount] = dirX;
            leafletVY[leafletCount] = dirY;
            leafletAge[leafletCount] = 0;
            leafletCount++;
            leafletsThrown++;
            return;
        }
    }

    /**
     * Same compaction as removePasserBy; callers decrement their loop index so the shifted entry
     * is checked next.
     */
    private void removeLeaflet(int index) {
        if (leafletCount == 0) {
            return;
        } else if (index < 0 || index >= 10) {
            return;
        } else if (index >= leafletCount) {
            return;
        }
        for (; index < leafletCount; index++) {
            leafletX[index] = leafletX[index + 1];
            leafletY[index] = leafletY[index + 1];
            leafletVX[index] = leafletVX[index + 1];
            leafletVY[index] = leafletVY[index + 1];
            leafletAge[index] = leafletAge[index + 1];
        }

        leafletCount--;
    }

    public final void paint(Graphics g) {
        int i = 0;
        int i2 = 0;
        // Fills the area the background image does not cover, then tiles the image across the
        // width.
        if (backgroundSprite.getHeight() < GameCanvas2.screenHeight) {
            g.setColor(0x818e88);
            g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        }
        for (i = 0; i < GameCanvas2.screenWidth; i += backgroundSprite.getWidth()) {
            backgroundSprite.paint(g, i, -8, 0);
        }

        // Objects (300+) are skipped, so only passers, leaflets and the thrower are drawn; all
        // leaflets are drawn at the player's depth.
        for (int j = 0; j < passerByCount + 1 + objCount; j++) {
            int k = drawOrder[j];
            if (k == 200) {
                for (i2 = 0; i2 < leafletCount; i2++) {
                    int l2 = leafletX[i2] >> 12;
                    int j3 = leafletY[i2] >> 12;
                    int age = leafletAge[i2];
                    age -= 8;
                    if (age < 0) {
                        age = 0;
                    }
                    leafletSprite.paintFrame(g, l2, j3 - 17, age, 0);
                }

                // Frame 1 for any throw pose, frame 0 when idle.
                int throwerFrame = throwerPose != 5 ? 1 : 0;
                throwerSprite.paintFrame(g, playerX, playerY, throwerFrame, 0);
                continue;
            }
            if (k >= 300) {
                continue;
            }
            int i1 = 0;
            if (passerByFacing[k] > 500) {
                i1 = 1;
            }
            i2 = passerByType[k];
            if (passerByHit[k]) {
                sprites[i2].paintFrame(g, passerByX[k] >> 12, passerByY[k] >> 12, 0, ((i1 != 0) ? 512 : 0));
                continue;
            }
            int walkFrame = 0;
            // Walk frames alternate every 4 ticks; adding the slot j de-synchronises neighbouring
            // passers.
            walkFrame = ((frameCount + j) / 4) % 2;
            sprites[i2].paintFrame(g, passerByX[k] >> 12, passerByY[k] >> 12, walkFrame, ((i1 != 0) ? 512 : 0));
        }

        host.selectFont(2);
        // Colour 5 when the last hit raised the score, 6 if it lowered it, and 0 when equal.
        if (prevScore == score) {
            host.selectTextColors(0);
        } else if (prevScore < score) {
            host.selectTextColors(5);
        } else {
            host.selectTextColors(6);
        }

        String s = String.valueOf(score / 10);
        int k2 = GameScreen.getTextWidth(2, s);
        GameScreen.drawText(g, s, (GameCanvas2.screenWidth - 5 - k2), 22, 20);
        host.drawIcon(g, (GameCanvas2.screenWidth - 2 - 5 - k2), 25, 6, 8);
        int k3 = host.gameState.getPowerLevel();
        if (k3 < 1) {
            k3 = 1;
        }
        // Displayed coins minus the throw cost, rounded up: throws × balanceValues[13] × power /
        // 100. Example: 3 throws, 20 and power 2 give 120, then (120 + 99) / 100 = 2. A power
        // level below 1 counts as 1.
        String s2 = host.formatCurrency(startCoins - (leafletsThrown * GameScreen.balanceValues[13] * k3 + 99) / 100, 2);
        int k4 = GameScreen.getTextWidth(2, s2);
        if (leafletsThrown > 0) {
            host.selectTextColors(6);
        } else {
            host.selectTextColors(0);
        }

        GameScreen.drawText(g, s2, (GameCanvas2.screenWidth - 5 - k4), 32, 20);
        host.drawIcon(g, (GameCanvas2.screenWidth - 2 - 5 - k4), 35, 8, 8);

        if (mode == 4) {
            // Centres the host's text panel for a 51 px block.
            int k5 = (GameCanvas2.screenHeight - 51) >> 1;
            host.drawTextPanel(g, k5);
        } else if (mode == 0) {
            int l5;
            if (showTutorial) {
                // The hint arrows blink on and off every 500 ms of the countdown.
                boolean flag = (durationMs / 500) % 2 == 0;
                int j7 = GameCanvas2.screenHeight >> 1;
                host.selectTextColors(0);
                if (!GameEngine.pointerUsed) {
                    String s4 = GameCanvas2.getWord(401);
                    int k7 = GameScreen.getTextWidth(2, s4);
                    GameScreen.drawText(g, s4, ((GameCanvas2.screenWidth - k7) >> 1), j7, 20);
                    if (flag) {
                        arrowSprite.paint(g, (((GameCanvas2.screenWidth - k7) >> 1) - 5), j7 - 5, 8);
                        arrowSpriteR.paint(g, ((GameCanvas2.screenWidth + k7) >> 1) + 5, j7 - 5, 0);
                    }
                    s4 = GameCanvas2.getWord(402);
                    k7 = GameScreen.getTextWidth(2, s4);
                    j7 = (GameEngine.pointerUsed) ? j7 + 10 : j7 + 20;
                    GameScreen.drawText(g, s4, ((GameCanvas2.screenWidth - k7) >> 1), j7, 20);
                    host.drawCursor(g, GameCanvas2.screenWidth >> 1, j7 + 10, flag);
                } else {
                    String s5 = GameCanvas2.getWord(403);
                    int l7 = GameScreen.getTextWidth(2, s5);
                    GameScreen.drawText(g, s5, ((GameCanvas2.screenWidth - l7) >> 1), j7, 20);
                }
                // With the tutorial shown, the panel moves up to sit above the mid-screen hint.
                l5 = ((GameCanvas2.screenHeight >> 1) - 51) - 5;
            } else {
                l5 = (GameCanvas2.screenHeight - 51) >> 1;
            }
            host.drawTextPanel(g, l5);
        } else if (mode == 5) {
            // The intro shows per-hit values (payoff/10) with no total line; the early return
            // skips the warning and the labels.
            paintSummary(g, payoffRare / 10, payoffOther / 10, payoffS / 10, payoffL / 10, -1);
            return;
        } else if (mode == 2) {
            // Screens under 130 px use the compact two-by-two summary with per-type totals.
            if (GameCanvas2.screenHeight < 130) {
                paintSummary(g, typeCounts[3] * (payoffRare / 10), (typeCounts[2] + typeCounts[4]) * (payoffOther / 10), (typeCounts[1] + typeCounts[5]) * (payoffS / 10), typeCounts[0] * (payoffL / 10), score / 10);
                return;
            }
            int icons[] = new int[4];
            int k6 = 110;
            int i8 = 4;
            icons[0] = typeCounts[3];
            icons[1] = typeCounts[2] + typeCounts[4];
            icons[2] = typeCounts[1] + typeCounts[5];
            icons[3] = typeCounts[0];
            // Row 2 (types 1 and 5) and empty rows are not drawn; icon spacing is the tightest
            // 84/count, capped at 110. Example: 6 hits give 14 px.
            for (int i7 = 0; i7 < 4; i7++) {
                if (icons[i7] == 0 || i7 == 2) {
                    i8--;
                } else {
                    int l8 = 84 / icons[i7];
                    if (l8 < k6) {
                        k6 = l8;
                    }
                }
            }

            // Each drawn row takes 36 px plus a 10 px margin; the frame is centred on that height.
            int j8 = i8 * 36 + 10;
            int i9 = (GameCanvas2.screenHeight - j8) >> 1;
            int k8 = (GameCanvas2.screenWidth - 110) >> 1;
            GameScreen.drawFrame(g, k8, i9 - 5, 110, j8 + 10);
            k8 += 16;
            host.selectFont(2);
            host.selectTextColors(5);
            int i10 = icons[0];
            if (i10 > 0) {
                // Each row is clipped to 35 px because icons are painted with their base at the
                // row's bottom.
                g.setClip(0, i9, GameCanvas2.screenWidth, 35);
                for (int j5 = 0; j5 < i10; j5++) {
                    sprites[3].paintFrame(g, k8 + j5 * k6, i9 + 35, animBase[3], 0);
                }

                GameScreen.drawText(g, String.valueOf(i10 * (payoffRare / 10)), (GameCanvas2.screenWidth - k8), i9, 24);
                i9 += 36;
            }
            if (icons[1] > 0) {
                int l10 = typeCounts[2];
                int j11 = typeCounts[4];
                g.setClip(0, i9, GameCanvas2.screenWidth, 35);
                for (int l3 = 0; l3 < l10; l3++) {
                    sprites[2].paintFrame(g, k8 + l3 * k6, i9 + 35, animBase[2], 0);
                }

                for (int l4 = 0; l4 < j11; l4++) {
                    sprites[4].paintFrame(g, k8 + (l10 + l4) * k6, i9 + 35, animBase[4], 0);
                }

                GameScreen.drawText(g, String.valueOf((l10 + j11) * (payoffOther / 10)), (GameCanvas2.screenWidth - k8), i9, 24);
                i9 += 36;
            }
            int j10;
            if ((j10 = icons[3]) > 0) {
                host.selectTextColors(6);
                g.setClip(0, i9, GameCanvas2.screenWidth, 35);
                for (int i6 = 0; i6 < j10; i6++) {
                    sprites[0].paintFrame(g, k8 + i6 * k6, i9 + 35, animBase[0], 0);
                }

                GameScreen.drawText(g, String.valueOf(j10 * (payoffL / 10)), (GameCanvas2.screenWidth - k8), i9, 24);
                i9 += 36;
            }
            g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            if (GameCanvas2.screenHeight <= 128) {
                i9 -= 5;
            }
            host.selectFont(1);
            host.selectTextColors(2);
            GameScreen.drawText(g, GameCanvas2.getWord(311) + ' ' + score / 10, (GameCanvas2.screenWidth - k8), i9, 24);
            return;
        } else {
            // Gauge is 75 px wide, green while the remaining percentage exceeds the risk percent
            // and red after that, with a marker at the risk percentage. Example: 15000 of 30000 ms
            // fills 37 px, and 50 > 40 keeps it green.
            int l5 = (GameCanvas2.screenWidth - 93) >> 1;
            if (100 * timeLeft / durationMs > difficultyPct) {
                g.setColor(0, 255, 0);
            } else {
                g.setColor(0xff, 0, 0);
            }

            g.fillRect(l5 + 9, 7, (75 * timeLeft) / durationMs, 10);
            gaugeSprite.paintFrame(g, (l5 + 9 + (75 * difficultyPct) / 100) - 6, 2, 0, 0);
            g.setColor(0);
        }

        // The warning is visible 4 ticks out of every 8.
        boolean flash = (flashTime >> 2) % 2 == 0;
        if (flashTime > 0 && flash) {
            host.selectTextColors(0);
            GameScreen.drawText(g, GameCanvas2.getWord(310), GameCanvas2.screenWidth >> 1, (GameCanvas2.screenHeight - 18) >> 1, 17);
        }

        for (int k1 = 0; k1 < passerByCount + 1 + objCount; k1++) {
            int j2 = drawOrder[k1];
            if (j2 >= 200) {
                continue;
            }
            int i3 = passerByType[j2];
            if (passerByHit[j2]) {
                // Label frame and X offset depend on type; the 35 px lift is dropped on screens
                // taller than 150.
                int l8 = 2;
                int k9 = 35;
                int j9 = 20;
                if (i3 == 3) {
                    k9 = 35;
                    j9 = 0;
                } else if (i3 == 0) {
                    l8 = 3;
                    k9 = 35;
                    j9 = 20;
                } else if (i3 == 1 || i3 == 5) {
                    l8 = 0;
                    k9 = 35;
                    j9 = 0;
                }
                if (GameCanvas2.screenHeight > 150) {
                    k9 = 0;
                }
                int i11 = (passerByY[j2] >> 12) - k9;
                // Keeps the label at least its frame height plus 2 px down from the top so it
                // stays on screen.
                if (i11 < labelSprite.getFrameHeight(l8) + 2) {
                    i11 = labelSprite.getFrameHeight(l8) + 2;
                }
                labelSprite.paintFrame(g, (passerByX[j2] >> 12) + j9, i11, l8, 0x21);
            }
        }

    }

    /**
     * A total of -1 means intro layout: the host text lines are drawn above the icons and there is
     * no total line. Otherwise it adds 10 px for the total and skips the text.
     */
    private void paintSummary(Graphics g, int pointsRare, int pointsOther, int pointsS, int pointsL, int total) {
        int n5 = 72;
        int n6 = this.host.textLines.size();
        if (total >= 0) {
            n5 += 10;
            n6 = 0;
        }
        // Example: 3 text lines give 72 + 33 = 105 px of content, centred vertically.
        int n7 = n5 + (n6 * 10 + 3);
        int n8 = (GameCanvas2.screenHeight - n7) >> 1;
        int n9 = (GameCanvas2.screenWidth - 110) >> 1;
        GameScreen.drawFrame(g, n9, n8 - 5, 110, n7 + 10);
        n9 += 16;
        this.host.selectFont(1);
        this.host.selectTextColors(2);
        for (int i = 0; i < n6; ++i) {
            GameScreen.drawText(g, (String) this.host.textLines.elementAt(i), GameCanvas2.screenWidth >> 1, n8, 17);
            n8 += 10;
        }

        n8 += 3;
        g.setClip(0, n8, GameCanvas2.screenWidth, 35);
        this.host.selectFont(2);
        this.host.selectTextColors(5);
        // The first row shows the rare and other values, 55 px apart; the second row shows the S
        // and L values.
        this.sprites[3].paintFrame(g, n9 + 6, n8 + 35, this.animBase[3], 0);
        GameScreen.drawText(g, String.valueOf(pointsRare), n9 + 13, n8, 20);
        this.sprites[4].paintFrame(g, (n9 += 55) + 6, n8 + 35, this.animBase[4], 0);
        GameScreen.drawText(g, String.valueOf(pointsOther), n9 + 13, n8, 20);
        n9 = (GameCanvas2.screenWidth - 110) >> 1;
        n9 += 16;
        n8 += 36;
        g.setClip(0, n8, GameCanvas2.screenWidth, 35);
        this.host.selectTextColors(2);
        g.setClip(0, n8, GameCanvas2.screenWidth, 35);
        this.sprites[1].paintFrame(g, n9 + 6, n8 + 35, this.animBase[1], 0);
        GameScreen.drawText(g, String.valueOf(pointsS), n9 + 13, n8, 20);
        n9 += 55;
        this.host.selectTextColors(6);
        this.sprites[0].paintFrame(g, n9 + 6, n8 + 35, this.animBase[0], 0);
        GameScreen.drawText(g, String.valueOf(pointsL), n9 + 13, n8, 20);
        g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        // The total line goes 35 px below the second row, left-aligned with the icons.
        if (total >= 0) {
            n9 = (GameCanvas2.screenWidth - 110) >> 1;
            n9 += 16;
            n8 += 35;
            this.host.selectFont(1);
            this.host.selectTextColors(2);
            GameScreen.drawText(g, GameCanvas2.getWord(311) + ' ' + total, n9, n8, 20);
        }
    }
}
