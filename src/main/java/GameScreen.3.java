import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay screen used for loading, menus, dialogs, and in-game map
 * rendering.
 * <p>
 * It manages screen transitions, input handling, and menu navigation for the
 * game.
 */
public final class GameScreen extends GameCanvas2 {

    static Vector items;
    Vector items2 = new Vector();
    private Vector queue;
    private boolean paused;
    private static Drawable gameData;
    private static Image activeItem;
    PetState gameData2;
    static int screenId;
    private static int lastScreen;
    private static int currentScreen;
    private static int currentLevel;
    int menuFrame = 1;
    static int tickCount;
    private int frameTick;
    private int[] trail = new int[20];
    private int trailIndex;
    int actionPoints;
    int bonusTimer;
    int itemCount2;
    private int frameIndex;
    int[] flags = new int[3];
    private int idleTimer = -1;
    private SpriteSheet activeDialog;
    private SpriteSheet bossSprite;
    private boolean gameOver;
    private boolean aborted;
    private int cursorTarget;
    private int cursorTimer;
    private int cursorCol;
    private int cursorRow2;
    SpriteSheet[] sprites;
    private static int[] frameTable;
    private static boolean dragEnabled = false;
    private static int[] yOffsets;
    private static int[] costTable;
    private static int busyCount;
    private static int elapsedTime2;
    private static long startTime = 0L;
    private static long elapsedTime = 0L;
    private static boolean debugMode = false;
    private static boolean finished = false;
    private static Font2[] fonts;
    private static Font2 activeScreen;
    private static int[][] layoutTable;
    private static int[][] altColorPairs;
    private static int errorCode;
    private static String lock;
    private int dialogIndex;
    private int dialogCount;
    private boolean failed2;
    private String errorName = "";
    private int[] itemIds;
    private int[] itemCounts;
    private String[] labels;
    private String[] itemDescs;
    private int[] itemPrices;
    private int[] itemStock;
    private int itemHeight;
    int scrollOffset2;
    private boolean hasPendingText;
    private int defaultValue;
    private int hitCount;
    private int areaHeight;
    private int panelY;
    private int areaY;
    private int defaultAreaY;
    private int defaultAreaHeight;
    private int defaultMenu;
    int cursorRow3;
    private int markMode;
    private int bombsPlaced;
    private int bombsLimit;
    private int powerLevel;
    private static int currentScreen2;
    private static int bonusLevel;
    int baseY2 = 104;
    private boolean hideSprites;
    private int coinsPending;
    private int arcAngle;
    int angle;
    public static int selectedTile;
    private int tileCol = -1;
    private int tileRow = -1;
    private int offsetX;
    private int offsetY;
    private int touchX;
    private int touchY;
    private int lastScreenIndex;
    private int maxRow;
    private int loadProgress;
    public static int focusIndex;
    public static final int[][] cellTable;
    public static int[][] sizeTable;

    public final void tick(int deltaTime) {
        if (this.failed2) {
            return;
        }
        try {
            synchronized (lock) {
                // End a timed session after ten minutes.
                if (debugMode && GameCanvas2.timingEnabled) {
                    if (startTime == 0L) {
                        startTime = System.currentTimeMillis();
                    }

                    if (elapsedTime > 600000L && !finished) {
                        this.switchTo(80);
                    } else {
                        elapsedTime = System.currentTimeMillis() - startTime;
                    }
                }

                elapsedTime2 += deltaTime;
                if (busyCount > 0) {
                    busyCount -= deltaTime;
                    if (busyCount < 0) {
                        busyCount = 0;
                    }

                    if (screenId != 91 && (this.keysPressed & 32) != 0) {
                        busyCount = 0;
                    }
                }

                if (screenId == 103 || screenId == 102) {
                    if ((this.keysPressed & 262144) != 0 && super.currentKey == 9) {
                        this.switchTo(145);
                        return;
                    }

                    if ((this.keysPressed & 1048576) != 0) {
                        this.switchTo(145);
                        return;
                    }
                }

                if (screenId >= 500 && (this.keysPressed & 262144) != 0 && super.currentKey == 8) {
                    this.flushEvents();
                    if (!this.items2.isEmpty()) {
                        int n = this.items2.size();
                        this.queue = new Vector(n);

                        for (int i = 0; i < n; i++) {
                            this.queue.addElement((String) this.items2.elementAt(i));
                        }
                    }

                    if (gameData == null) {
                        lastScreen = 501;
                        this.handleCommand(103);
                        return;
                    }

                    lastScreen = screenId;
                    this.prepareScreen();
                    this.handleCommand(102);
                }

                if (screenId == 151) {
                    this.resetState();
                    this.switchTo(100);
                } else if (screenId == 155) {
                    this.dialogIndex++;
                    if (this.dialogIndex == 0) {
                        this.releaseAsset(70);
                    }

                    this.releaseAsset(68);
                    this.releaseAsset(69);
                    if (this.dialogIndex > this.dialogCount) {
                        screenId = bonusLevel;
                        if (bonusLevel == 501) {
                            if (this.gameOver) {
                                this.centerOnSelected();
                                this.aborted = false;
                                this.gameOver = false;
                            }

                            this.idleTimer = 0;
                            this.runState(1001);
                        } else {
                            gameData.close();
                        }
                    } else if (bonusLevel == 501) {
                        this.loadLayoutForScreen(this.dialogIndex);
                    } else {
                        gameData.showPage(this.dialogIndex);
                    }
                } else if (screenId >= 500) {
                    if (screenId == 501) {
                        // Record a trail of recent cursor positions.
                        ++this.frameTick;
                        if (this.frameTick % 2 == 0) {
                            this.trail[this.trailIndex] = this.touchX + this.tileCol * 43 - this.offsetX + randomRange(-15, 20);
                            if (!this.hideSprites) {
                                this.trail[this.trailIndex] = -10000;
                            }

                            ++this.trailIndex;
                            this.trail[this.trailIndex] = this.touchY + this.tileRow * 43 - this.offsetY + randomRange(-15, 20);
                            ++this.trailIndex;
                            if (this.trailIndex >= 20) {
                                this.trailIndex = 0;
                            }
                        }

                        if (this.frameTick >= 10) {
                            this.frameTick = 0;
                        }

                        if (currentScreen2 == 1021) {
                            this.updateInput();
                        } else {
                            ++this.loadProgress;
                            int n1;
                            int n2;
                            switch (currentScreen2) {
                                case 1001:
                                    boolean moved = false;
                                    if (this.markMode != 0) {
                                        --this.bombsPlaced;
                                        if (this.bombsPlaced == 0) {
                                            this.markMode = 0;
                                            this.bombsLimit = 0;
                                        }
                                    } else if (this.powerLevel > 0) {
                                        ++this.bombsLimit;
                                        if (this.bombsLimit > this.powerLevel + 3) {
                                            this.bombsLimit = -3;
                                        }
                                    }

                                    if (this.idleTimer != -1) {
                                        ++this.idleTimer;
                                        if (this.idleTimer >= 36) {
                                            if (GameEngine.initialized) {
                                                this.idleTimer = 36;
                                            } else {
                                                this.idleTimer = -1;
                                            }
                                        }
                                    }

                                    int n4;
                                    int n5;
                                    int n6;
                                    if ((this.keysPressed & 135200) != 0) {
                                        if (selectedTile > -1) {
                                            n1 = this.touchX + this.tileCol * 43 - this.offsetX;
                                            n2 = this.touchY + this.tileRow * 43 - this.offsetY;
                                            n4 = tileScreenX(selectedTile);
                                            n5 = tileScreenY(selectedTile);
                                            n6 = cellTable[selectedTile][0];
                                            if (n1 > n4 && n2 > n5 && n1 < n4 + sizeTable[n6][0] && n2 < n5 + sizeTable[n6][1]) {
                                                this.runState(1002);
                                            }
                                        }
                                    } else if ((this.keysPressed & 1024) != 0) {
                                        this.runState(1085);
                                    } else if ((this.keysPressed & 2048) != 0 && this.gameData2.mode > 0) {
                                        this.runState(1003);
                                    } else if (GameEngine.initialized && this.pointInRect(0, 0, GameCanvas2.canvasWidth, GameCanvas2.canvasHeight - 16)) {
                                        this.touchX = this.pointerX;
                                        this.touchY = this.pointerY;
                                        if (this.touchX > GameCanvas2.canvasWidth - 3 - 3) {
                                            this.touchX = GameCanvas2.canvasWidth - 3 - 3;
                                        }

                                        if (this.touchY < 36) {
                                            this.touchY = 36;
                                        }

                                        moved = true;
                                    }

                                    if (GameEngine.initialized || (this.keysHeld & 8196) != 0) {
                                        if (this.touchY < GameCanvas2.canvasHeight + 36 >> 2 && this.tileRow * 43 - this.offsetY > mapTopEdge(this.tileCol * 43 - this.offsetX + GameCanvas2.canvasWidth)) {
                                            this.offsetY += 3;
                                            if (this.offsetY > 0) {
                                                this.offsetY -= 43;
                                                --this.tileRow;
                                                this.drawMap(0, -1);
                                            }

                                            moved = true;
                                        } else if ((this.keysHeld & 8196) != 0 && this.touchY > 36) {
                                            this.touchY -= 3;
                                            moved = true;
                                        }
                                    }

                                    if (GameEngine.initialized || (this.keysHeld & 33024) != 0) {
                                        if (this.touchY > (GameCanvas2.canvasHeight >> 2) * 3 && GameCanvas2.canvasHeight - 8 - this.offsetY < (8 - this.tileRow) * 43) {
                                            this.offsetY -= 3;
                                            if (this.offsetY + this.maxRow * 43 < GameCanvas2.canvasHeight) {
                                                this.offsetY += 43;
                                                ++this.tileRow;
                                                this.drawMap(0, 1);
                                            }

                                            moved = true;
                                        } else if ((this.keysHeld & 33024) != 0 && this.touchY < GameCanvas2.canvasHeight - 16) {
                                            this.touchY += 3;
                                            moved = true;
                                        }
                                    }

                                    if (GameEngine.initialized || (this.keysHeld & 65552) != 0) {
                                        if (this.touchX < GameCanvas2.canvasWidth >> 2 && this.tileCol * 43 - this.offsetX > 0) {
                                            this.offsetX += 3;
                                            if (this.offsetX > 0) {
                                                this.offsetX -= 43;
                                                --this.tileCol;
                                                this.drawMap(-1, 0);
                                            }

                                            moved = true;
                                        } else if ((this.keysHeld & 65552) != 0 && this.touchX > 0) {
                                            this.touchX -= 3;
                                            moved = true;
                                        }
                                    }

                                    if (GameEngine.initialized || (this.keysHeld & 16448) != 0) {
                                        if (this.touchX > (GameCanvas2.canvasWidth >> 2) * 3 && this.tileCol * 43 - this.offsetX + GameCanvas2.canvasWidth < mapRightEdge(this.tileRow * 43 - this.offsetY)) {
                                            this.offsetX -= 3;
                                            if (this.offsetX + this.lastScreenIndex * 43 < GameCanvas2.canvasWidth) {
                                                this.offsetX += 43;
                                                ++this.tileCol;
                                                this.drawMap(1, 0);
                                            }

                                            moved = true;
                                        } else if ((this.keysHeld & 16448) != 0 && this.touchX < GameCanvas2.canvasWidth - 3 - 3) {
                                            this.touchX += 3;
                                            moved = true;
                                        }
                                    }

                                    this.hideSprites = moved;
                                    if (moved) {
                                        this.updateHover();
                                    }

                                    if (this.gameData2.finished) {
                                        this.runState(1093);
                                    }
                                    break;
                                case 1003:
                                    if (this.cursorTimer > 0) {
                                        --this.cursorTimer;
                                    }

                                    n2 = 1;
                                    n1 = 0;
                                    if (this.gameData2.mode == 3) {
                                        if (this.cursorRow2 == 0) {
                                            n2 = 0;
                                        }

                                        if (this.cursorCol == 1) {
                                            n1 = 1;
                                        }
                                    }

                                    if (this.gameData2.mode == 2) {
                                        n1 = 0;
                                        n2 = 0;
                                    } else if (this.gameData2.mode < 2) {
                                        n2 = 0;
                                        n1 = 1;
                                    }

                                    if ((this.keysPressed & 8196) > 0) {
                                        if (this.cursorRow2 > n1) {
                                            --this.cursorRow2;
                                        } else {
                                            this.cursorTarget = this.cursorCol + 3 * (this.cursorRow2 - 1);
                                            this.cursorTimer = 12;
                                        }
                                    } else if ((this.keysPressed & 33024) > 0) {
                                        if (this.cursorRow2 < 1) {
                                            ++this.cursorRow2;
                                        }
                                    } else if ((this.keysPressed & 65552) > 0) {
                                        if (this.cursorCol > 0) {
                                            --this.cursorCol;
                                        }
                                    } else if ((this.keysPressed & 16448) > 0) {
                                        if (this.cursorCol < n2) {
                                            ++this.cursorCol;
                                        } else {
                                            this.cursorTarget = this.cursorCol + 1 + 3 * this.cursorRow2;
                                            this.cursorTimer = 12;
                                        }
                                    } else if ((this.keysPressed & 1312768) != 0) {
                                        this.cursorTarget = 0;
                                        this.cursorTimer = 0;
                                        this.runState(1001);
                                    } else if ((this.keysPressed & 135200) != 0) {
                                        this.touchX = GameCanvas2.canvasWidth >> 1;
                                        this.touchY = GameCanvas2.canvasHeight >> 1;
                                        this.centerViewAt(86 + this.cursorCol * 172, 86 + this.cursorRow2 * 172);
                                        this.updateHover();
                                        this.cursorTarget = 0;
                                        this.cursorTimer = 0;
                                        this.runState(1001);
                                    }
                                    break;
                                case 1053:
                                case 1054:
                                    if (isIdle() || (this.keysPressed & 135200) != 0) {
                                        this.runState(1001);
                                    }
                                    break;
                                case 1085:
                                    if (this.itemCount2 > 0) {
                                        --this.itemCount2;
                                    }

                                    if ((this.keysPressed & 1024) != 0) {
                                        this.runState(1001);
                                    } else {
                                        this.handleInput2();
                                    }
                                    break;
                                case 1087:
                                    n1 = this.flags[0];
                                    if ((this.keysPressed & 135200) != 0) {
                                        if (n1 == 7) {
                                            if (bonusLevel >= 1000) {
                                                this.runState(bonusLevel);
                                            } else {
                                                this.switchTo(bonusLevel);
                                            }
                                        } else {
                                            if (n1 == 8) {
                                                this.cursorTarget = 0;
                                                this.cursorTimer = 0;
                                                SpriteSheet.releaseFrame(10);
                                                this.activeDialog = null;
                                                SpriteSheet.releaseFrame(12);
                                                this.bossSprite = null;
                                            }

                                            if (n1 == 6) {
                                                this.resetProgress();
                                            }

                                            this.runState(1001);
                                        }
                                    } else {
                                        label164:
                                        if (n1 == 1) {
                                            n2 = this.flags[1];
                                            ++this.flags[2];
                                            n6 = this.flags[2];
                                            if (n2 == 0) {
                                                if (n6 >= 8) {
                                                    ++this.flags[1];
                                                    this.flags[2] = 0;
                                                }
                                            } else if (n2 == 1) {
                                                if (n6 >= 3) {
                                                    ++this.flags[1];
                                                    this.flags[2] = 0;
                                                }
                                            } else if (n2 == 2) {
                                                if (n6 >= 3) {
                                                    ++this.flags[1];
                                                    this.flags[2] = 0;
                                                }
                                            } else if (n2 == 3) {
                                                if (n6 >= 3) {
                                                    ++this.flags[1];
                                                    this.flags[2] = 0;
                                                }
                                            } else if (n2 == 4 && n6 >= 20) {
                                                this.runState(1001);
                                            }
                                        } else if (n1 == 2) {
                                            ++this.flags[2];
                                            if (this.flags[2] >= GameCanvas2.getString(293).length() + 6 + 32) {
                                                this.runState(1001);
                                            }
                                        } else {
                                            if (n1 != 3 && n1 != 4) {
                                                if (n1 == 6) {
                                                    if (isIdle()) {
                                                        this.resetProgress();
                                                        this.runState(1001);
                                                    } else {
                                                        if (this.flags[1] >= 0) {
                                                            ++this.flags[1];
                                                        }

                                                        if (this.flags[2] >= 0) {
                                                            ++this.flags[2];
                                                        }

                                                        if (this.flags[1] >= costTable.length << 1) {
                                                            this.flags[1] = -1;
                                                        }

                                                        if (this.flags[2] >= costTable.length << 1) {
                                                            this.flags[2] = -1;
                                                        }

                                                        if (this.flags[1] == 16) {
                                                            this.flags[2] = 0;
                                                        }

                                                        if (this.flags[2] == 16) {
                                                            this.flags[1] = 0;
                                                        }

                                                        if (this.frameTick % 8 == 0) {
                                                            this.frameTick = 0;
                                                            this.frameIndex = randomRange(0, frameTable.length);
                                                        }
                                                    }
                                                } else if (n1 == 7) {
                                                    ++this.flags[2];
                                                    n6 = this.flags[2];
                                                    n1 = GameCanvas2.canvasWidth - n6 * this.gameData2.rate * 3 * 20 / 12;
                                                    if (n1 > GameCanvas2.canvasWidth / 3) {
                                                        n2 = (n1 - GameCanvas2.canvasWidth / 3) / (this.gameData2.rate * 3 * 20 / 12) + 1;
                                                        n4 = this.arcAngle / n2;
                                                        n5 = this.coinsPending / n2;
                                                        this.angle += n4;
                                                        this.arcAngle -= n4;
                                                        this.coinsPending -= n5;
                                                        this.gameData2.advanceClock(n5);
                                                        ++this.flags[1];
                                                        if (this.flags[1] >= 4) {
                                                            this.flags[1] = 0;
                                                        }
                                                    } else if (n1 <= GameCanvas2.canvasWidth / 3 - 6 * (this.gameData2.rate * 3 * 20 / 12)) {
                                                        if (bonusLevel >= 1000) {
                                                            this.runState(bonusLevel);
                                                        } else {
                                                            this.switchTo(bonusLevel);
                                                        }
                                                    }
                                                } else if (n1 == 8) {
                                                    ++this.flags[2];
                                                    if (this.flags[2] > 14) {
                                                        SpriteSheet.releaseFrame(10);
                                                        this.activeDialog = null;
                                                        SpriteSheet.releaseFrame(12);
                                                        this.bossSprite = null;
                                                        this.runState(1001);
                                                        this.cursorTarget = 0;
                                                        this.cursorTimer = 0;
                                                    } else {
                                                        this.cursorTarget = randomRange(-2, 3);
                                                        this.cursorTimer = randomRange(-2, 3);
                                                    }
                                                } else if (n1 == 9) {
                                                    ++this.flags[2];
                                                    n6 = this.flags[2] - 12;
                                                    if (n6 > 0) {
                                                        n4 = n6 * -10 + (n6 * 5 * n6 >> 1);
                                                        if (n4 > 69) {
                                                            this.runState(1001);
                                                        }
                                                    }
                                                }
                                                break label164;
                                            }

                                            ++this.flags[2];
                                            if (this.flags[2] >= 44) {
                                                this.runState(1001);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    this.handleInput2();
                                    break;
                            }
                        }
                    } else if (gameData != null) {
                        gameData.update(deltaTime);
                    } else if (screenId == 523) {
                        if (currentScreen == 533) {
                            this.defaultValue = currentScreen;
                        }

                        this.updateInput();
                    } else if (screenId != 527 && screenId != 536) {
                        this.handleInput2();
                    } else {
                        int n = this.gameData2.actionCount;
                        int n1 = !this.hasPendingText ? 1310720 : 262144;
                        if ((this.keysPressed & n1) != 0) {
                            if (this.defaultValue >= 1000) {
                                screenId = 501;
                                this.runState(this.defaultValue);
                            } else {
                                this.switchTo(this.defaultValue);
                            }
                        } else if ((this.keysPressed & 65552) != 0) {
                            --this.gameData2.actionCount;
                        } else if ((this.keysPressed & 16448) != 0) {
                            ++this.gameData2.actionCount;
                        }

                        int n2 = 0;
                        int n3 = 9;
                        if (screenId != 527) {
                            n2 = 10;
                            n3 = 21;
                        }

                        if (this.gameData2.actionCount < n2) {
                            this.gameData2.actionCount = n2;
                        }

                        if (this.gameData2.actionCount > n3) {
                            this.gameData2.actionCount = n3;
                        }

                        if (this.gameData2.actionCount != n) {
                            this.setLinesFromText(GameCanvas2.getString(141 + this.gameData2.actionCount));
                        }
                    }
                } else {
                    switch (screenId) {
                        case 0:
                            this.switchTo(1);
                            break;
                        case 1:
                            // Loading runs one step per tick.
                            switch (errorCode) {
                                case 0:
                                    this.initScreen();
                                    errorCode++;
                                    break;
                                case 1:
                                    if (!this.loadSavedState()) {
                                        this.gameData2 = null;
                                    }
                                    errorCode++;
                                    break;
                                case 2:
                                    SpriteSheet.loadArchive("/res.dat");
                                    this.sprites = new SpriteSheet[18];
                                    errorCode++;
                                    break;
                                case 3:
                                    errorCode++;
                                    break;
                                default:
                                    if (isIdle()) {
                                        activeItem = null;
                                        (fonts = new Font2[4])[0] = new Font2("/fsmall", altColorPairs);
                                        fonts[1] = new Font2("/facme", altColorPairs);
                                        fonts[2] = new Font2("/fsqlr", layoutTable);
                                        fonts[1].setSpacing(-3);
                                        fonts[1].initGlyphs();
                                        fonts[2].setSpacing(-2);
                                        fonts[3] = fonts[1];
                                        activeScreen = fonts[1];
                                        this.itemIds = new int[16];
                                        this.itemCounts = new int[16];
                                        this.labels = new String[16];
                                        this.itemDescs = new String[16];
                                        this.itemPrices = new int[16];
                                        this.itemStock = new int[21];
                                        this.itemHeight = getFontHeight(1);
                                        this.cursorRow3 = getFontHeight(0);
                                        this.areaY = getFontHeight(2) + 15;
                                        int bottom = GameCanvas2.canvasHeight - 16;
                                        this.areaHeight = bottom - this.areaY;
                                        this.hitCount = GameCanvas2.canvasWidth - 28;
                                        this.panelY = GameCanvas2.canvasWidth - this.hitCount >> 1;
                                        this.defaultAreaY = this.areaY + 5;
                                        this.defaultAreaHeight = bottom - this.defaultAreaY;
                                        this.defaultMenu = GameCanvas2.canvasWidth - GameCanvas2.canvasWidth / 3;
                                        this.switchTo(2);
                                    }
                                    break;
                            }
                            break;
                        case 2:
                            switch (errorCode) {
                                case 0:
                                    this.loadAssets();
                                    errorCode++;
                                    break;
                                default:
                                    if (isIdle()) {
                                        this.switchTo(3);
                                    }
                                    break;
                            }
                            break;
                        case 3:
                            switch (errorCode) {
                                case 0:
                                    if (!BoxALMidlet.gcDisabled) {
                                        System.gc();
                                    }
                                    errorCode++;
                                    break;
                                case 1:
                                    this.loadAsset(70);
                                    errorCode++;
                                    break;
                                default:
                                    if (isIdle()) {
                                        currentLevel = 0;
                                        GameEngine.loadTexts("/language", currentLevel);
                                        if (this.languageIndex < 0) {
                                            this.languageIndex = 0;
                                        }
                                        this.refreshTexts();
                                        this.switchTo(10);
                                    }
                                    break;
                            }
                            break;
                        case 10:
                            if ((this.keysPressed & 131072) != 0) {
                                if (this.menuFrame == 0) {
                                    this.menuFrame = 1;
                                }
                                if (GameCanvas2.soundAvailable) {
                                    Sound.setEnabled(this.menuFrame != 0);
                                }
                            } else if ((this.keysPressed & 262144) != 0) {
                                this.menuFrame = 0;
                                if (GameCanvas2.soundAvailable) {
                                    Sound.setEnabled(this.menuFrame != 0);
                                }
                            }
                            this.handleInput2();
                            break;
                        case 15:
                            if ((this.keysPressed & 1310720) != 0) {
                                GameCanvas2.closeRequested = true;
                                break;
                            }
                            this.handleInput2();
                            break;
                        case 80:
                            this.handleInput2();
                            if (isIdle()) {
                                this.switchTo(91);
                            }
                            break;
                        case 91:
                            if (GameCanvas2.skipEnabled) {
                                this.handleInput2();
                            }
                            if (isIdle()) {
                                this.switchTo(99);
                            }
                            break;
                        default:
                            this.handleInput2();
                            break;
                    }
                }
            }
        } catch (Throwable t) {
            this.failed2 = true;
            this.errorName = t.getClass().getName();
            if (this.errorName != null && this.errorName.startsWith("java.lang.")) {
                this.errorName = this.errorName.substring("java.lang.".length());
            }

            t.printStackTrace();
        }

    }

}
