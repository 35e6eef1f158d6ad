import java.util.Vector;

public final class GameScreen extends GameCanvas2 {
    private static boolean debugMode;
    
    int pendingValue = 0;
    
    // current screen/menu ID
    static int screenId;
    
    private static int lastScreen;
    
    private static int currentScreen;
    
    static Vector items;
    
    Vector items2 = new Vector();
    
    private Vector queue;
    
    private boolean paused;
    
    private static Drawable gameData;
    
    GameData gameData2;
    
    static int tickCount;
    
    static short[][] mapTiles;
    
    int menuFrame = 1;
    
    private int keyHeld = 0;
    
    private int lastKey = 0;
    
    private int[] trail = new int[20];
    
    int deltaD;
    
    int actionPoints;
    
    int deltaB;
    
    int bonusTimer;
    
    private int deathTimer;
    
    int itemCount2;
    
    int[] flags = new int[3];
    
    private SpriteSheet activeDialog;
    
    public static int[] highScores = new int[5];
    
    private boolean gameOver;
    
    private boolean aborted;
    
    private static int[] frameTable;
    
    private static boolean dragEnabled;
    
    private static int[] xOffsets;
    
    private static int[] costTable;
    
    private int[] hitRight = new int[16];
    
    private static int busyCount;
    
    private static boolean finished;
    
    private static int[][] altColorPairs;
    
    private static int errorCode;
    
    private int dialogIndex;
    
    private int dialogCount;
    
    private String[] labels;
    
    private String[] itemDescs;
    
    // last selection of each menu screen 100-120
    private int[] itemStock;
    
    private int itemCount;
    
    private int selectedItem;
    
    // number of rows that fit on screen
    int visibleRows;
    
    int scrollOffset2;
    
    private boolean hasPendingText;
    
    int cursorRow3;
    
    private static int currentScreen2;
    
    private static int bonusLevel;
    
    static int animFrame2;
    
    int cameraX;
    
    int baseY2 = 104;
    
    private boolean extraItems;
    
    private int coinsPending;
    
    private int arcAngle;
    
    int angle;
    
    public static int selectedTile;
    
    private int tileCol = -1;
    
    public static final int[][] cellTable;
    
    // Switches to the given screen and builds its menu or starts its task.
    private void handleCommand(int action) {
        int s = screenId;
        screenId = action;
        errorCode = 0;
        if (s >= 100 && s <= 120)
            itemStock[s - 100] = selectedItem;
        int current = screenId;
        if (current == 1) {
            busyCount = 4500;
            loadImage(0);
        } else if (current == 2) {
            busyCount = 2000;
            resetView(0, 0);
            loadImage(1);
        } else if (current == 3) {
            busyCount = 2000;
            loadImage(2);
        } else if (current == 10) {
            if (dragEnabled)
                openMenu((String) null, 4, 5, 15, 15);
            else
                openMenu((String) null, 4, 5, 100, 100);
            hasPendingText = true;
            openNamedMenu(470);
            layoutItems();
        } else if (current == 15) {
            openMenu((String) null, 6, 2, 100, 0);
            openNamedMenu(471);
            layoutItems();
        }
        switch (current) {
            case 90:
                openMenuById(52, 4, 5, GameCanvas2.isDemo ? 80 : 91, 100);
                hasPendingText = true;
                openNamedMenu(130);
                layoutItems();
                break;
            case 100:
                resetDialog();
                loadImage(70);
                openMenu((String) null, 1, 2, 0, 90);
                currentScreen = 100;
                if (gameData2 != null && !GameCanvas2.isDemo)
                    addItemById(512, 44, 143);
                addItemById(512, 45, 140);
                addItemById(512, 47, 101);
                addItemById(512, 48, 104);
                addItemById(512, 49, 30);
                if (GameCanvas2.hasBonus)
                    addItemById(512, GameCanvas2.bonusItem, 81);
                if (GameCanvas2.hasRare)
                    addItemById(512, GameCanvas2.bonusItem, 70);
                addItemById(512, 52, 90);
                layoutItems();
                keyHeld++;
                if (keyHeld >= 5) {
                    keyHeld = 0;
                }
                showSelection(keyHeld);
                break;
            case 101:
                openMenuById(47, 0, 3, 0, currentScreen);
                if (GameCanvas2.hasPet) {
                    addItemById(1537, 54, 1);
                    itemDescs[itemCount - 1] = GameCanvas2.getText(57 + menuFrame);
                }
                if (gameData2 != null)
                    addItemById(512, 56, 152);
                layoutItems();
                break;
            case 102:
                loadImage(70);
                openMenuById(68, 1, 9, 0, 0);
                currentScreen = 102;
                addItemById(512, 60, 145);
                addItemById(512, 47, 101);
                addItemById(512, 48, 104);
                addItemById(512, 61, 150);
                layoutItems();
                break;
            case 103:
                loadImage(70);
                openMenuById(297, 1, 9, 0, 0);
                currentScreen = 103;
                addItemById(512, 60, 145);
                addItemById(512, 235, 533);
                addItemById(512, 47, 101);
                addItemById(512, 48, 104);
                addItemById(512, 59, 150);
                layoutItems();
                break;
            case 140:
                if (gameData2 != null && !GameCanvas2.isDemo) {
                    openMenuById(45, 4, 5, 516, 100);
                    hasPendingText = true;
                    openNamedMenu(64);
                    layoutItems();
                    break;
                }
                screenId = 516;
                // falls through
            case 516:
                resetMenu();
                gameData2 = null;
                setActive(false);
                animFrame2 = 6;
                resetState();
                gameData = new GameScene(this);
                startTask(8);
                break;
            case 142:
                if (gameData != null)
                    gameData.release();
                selectedTile = gameData2.location;
                switchTo(501);
                break;
            case 143:
                setActive(false);
                loadImage(70);
                selectedTile = gameData2.location;
                arcAngle = 0;
                coinsPending = 0;
                setMapMode(gameData2.mode);
                if (gameData2.pendingIndex >= 0) {
                    gameData2.loadEvents(mapTiles[gameData2.pendingIndex]);
                }
                switchTo(501);
                if (gameData2.newDay || gameData2.sleeping || gameData2.awakened) {
                    angle = 360;
                } else {
                    if (gameData2.hour < 8) {
                        gameData2.hour = 8;
                    } else {
                        angle = angleFromUnits((gameData2.hour - 8) * 60 + gameData2.minute);
                    }
                }
                gameOver = true;
                break;
            case 145:
                releaseScreen(102);
                resetMenu();
                resetDialog();
                if (s == 102 || s == 156) {
                    screenId = lastScreen;
                    restoreState();
                    if (queue != null) {
                        items2.removeAllElements();
                        items2 = null;
                        items2 = queue;
                        queue = null;
                    }
                    finishLoad();
                } else {
                    screenId = 501;
                    restoreState();
                    if (currentScreen2 == 1001 || currentScreen2 == 1085) {
                        runState(currentScreen2);
                    }
                }
                break;
            case 150:
                if (s == 102) {
                    openMenuById(61, 4, 5, 151, s);
                    openNamedMenu(63);
                } else {
                    openMenuById(59, 4, 5, 151, s);
                    openNamedMenu(62);
                }
                hasPendingText = true;
                layoutItems();
                break;
            case 151:
                if (lastScreen == 501) {
                    saveGame();
                } else {
                    if (lastScreen == 516) {
                        showDefeat();
                    } else if (lastScreen == 513) {
                        if (animFrame2 == 3 || animFrame2 == 4) {
                            moveTo(0);
                        } else if (animFrame2 == 1) {
                            int weightBefore = gameData2.getWeight();
                            int coinsBefore = gameData2.coins;
                            gameData2.clearAction();
                            bonusTimer = gameData2.getWeight() - weightBefore;
                            deltaD = gameData2.coins - coinsBefore;
                            itemCount2 = 36;
                            cameraX = 1085;
                        } else if (animFrame2 != 8) {
                            performMove(0, 0, 0, 0);
                        }
                    } else if (lastScreen == 510) {
                        selectItem(0, 0);
                    }
                    releaseScreen(lastScreen);
                    exitScreen();
                }
                break;
            case 152:
                openMenuById(56, 4, 5, 153, 101);
                hasPendingText = true;
                openNamedMenu(453);
                layoutItems();
                break;
            case 153:
                if (gameData2 != null)
                    gameData2.clearCounters();
                openMenuById(56, 6, 0, 101, 0);
                openNamedMenu(454);
                layoutItems();
                break;
            case 156:
                loadImage(70);
                openMenu((String) null, 6, 0, 145, 0);
                openNamedMenu(467);
                layoutItems();
                break;
            case 520:
                openMenu((String) null, 0, 3, 0, currentScreen);
                itemCount = 5;
                scrollOffset2 = 0;
                visibleRows = (viewWidth - 25) / 18;
                selectedItem = -1;
                break;
            case 521: {
                openMenu((String) null, 0, 3, 0, currentScreen);
                int savedY = baseY2;
                baseY2 = viewHeight - 18 - 5;
                if (gameData2.getSlot() <= 0) {
                    if (gameData2.locked) {
                        if (gameData2.threshold != 0) {
                            setLinesFromText(GameCanvas2.getText(443) + GameCanvas2.getText(cellTable[gameData2.cellIndex][1]));
                        } else {
                            setLinesFromText(GameCanvas2.getText(442) + GameCanvas2.getText(cellTable[gameData2.cellIndex][1]));
                        }
                    } else {
                        setLinesFromText(GameCanvas2.getText(306));
                    }
                }
                baseY2 = savedY;
                break;
            }
            case 522:
                openMenu((String) null, 0, 3, 0, currentScreen);
                String a;
                if (gameData2.detailText != null)
                    a = gameData2.detailText + "\n\n";
                else
                    a = "";
                if (gameData2.statusText != null)
                    a = a + gameData2.statusText;
                if (a.length() == 0)
                    a = GameCanvas2.getText(307);
                s = baseY2;
                baseY2 = viewHeight - 18 - 5;
                setLinesFromText(a);
                baseY2 = s;
                scrollOffset2 = 0;
                visibleRows = (viewWidth - 34 - 16) / 9;
                break;
            case 523:
                resetMenu();
                loadImage(75);
                startLevel(0, 0, -1);
                break;
            case 524:
                openMenu((String) null, 0, 3, 0, currentScreen);
                scrollOffset2 = 0;
                visibleRows = (viewWidth - 34) / 27;
                if (viewWidth < 128)
                    visibleRows--;
                itemCount = 10;
                selectedItem = -1;
                break;
            case 527:
            case 536: {
                openMenu((String) null, 0, 3, 0, currentScreen);
                gameData2.actionCount = 0;
                if (screenId != 527)
                    gameData2.actionCount = 10;
                int savedY = baseY2;
                baseY2 = viewHeight - 18 - 5;
                setLinesFromText(GameCanvas2.getText(141 + gameData2.actionCount));
                activeDialog = GameScene.acquire(7, 20);
                visibleRows = (viewWidth - 95) / 9;
                visibleRows++;
                baseY2 = savedY;
                break;
            }
            case 533:
                openMenuById(235, 1, 3, 0, s == 103 ? 103 : 501);
                currentScreen = 533;
                addItemById(512, 71, 527);
                addItemById(512, 74, 524);
                addItemById(512, 73, 523);
                addItemById(512, 69, 520);
                addItemById(512, 72, 522);
                addItemById(512, 75, 536);
                addItemById(512, 70, 521);
                layoutItems();
                break;
            default:
                break;
        }
        switch (current) {
            case 104:
                openMenuById(48, 0, 3, 0, currentScreen);
                if (GameCanvas2.isDemo)
                    addItemById(512, 91, 160);
                addItemById(512, 88, 179);
                addItemById(512, 65, 105);
                addItemById(512, 66, 106);
                layoutItems();
                break;
            case 160:
                openMenuById(91, 0, 3, 0, 104);
                openNamedMenu(95);
                layoutItems();
                break;
            case 105:
                openMenuById(65, 0, 3, 0, 104);
                addItemById(512, 67, 161);
                addItemById(512, 77, 162);
                addItemById(512, 78, 108);
                addItemById(512, 235, 107);
                layoutItems();
                break;
            case 161:
            case 162:
                openMenuById(screenId == 161 ? 67 : 77, 0, 3, 0, 105);
                openNamedMenu(96 + screenId - 161);
                layoutItems();
                break;
            case 107:
                openMenuById(235, 0, 3, 0, 105);
                addItemById(512, 69, 163);
                addItemById(512, 70, 164);
                addItemById(512, 71, 165);
                addItemById(512, 72, 166);
                addItemById(512, 73, 167);
                addItemById(512, 74, 168);
                layoutItems();
                break;
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
                openMenuById(69 + screenId - 163, 0, 3, 0, 107);
                openNamedMenu(98 + screenId - 163);
                layoutItems();
                break;
            case 108:
                openMenuById(78, 0, 3, 0, 105);
                addItemById(512, 79, 170);
                addItemById(512, 80, 171);
                addItemById(512, 82, 173);
                addItemById(512, 83, 174);
                addItemById(512, 85, 176);
                addItemById(512, 87, 178);
                layoutItems();
                break;
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
                openMenuById(79 + screenId - 170, 0, 3, 0, 108);
                openNamedMenu(105 + screenId - 170);
                layoutItems();
                break;
            default:
                break;
        }
        switch (current) {
            case 106:
                openMenuById(66, 0, 3, 0, 104);
                addItemById(512, 89, 180);
                addItemById(512, 90, 109);
                layoutItems();
                break;
            case 179:
                openMenuById(88, 0, 3, 0, 104);
                openNamedMenu(92);
                if (GameCanvas2.hasRare) {
                    openStringMenu("\n\n" + GameCanvas2.bonusItem);
                    openNamedMenu(93);
                }
                if (GameCanvas2.hasBonus) {
                    openStringMenu("\n\n" + GameCanvas2.bonusItem);
                    openNamedMenu(94);
                }
                layoutItems();
                break;
            case 180:
                openMenuById(89, 0, 3, 0, 106);
                openNamedMenu(114);
                layoutItems();
                break;
            case 109:
                openMenuById(90, 0, 3, 0, 106);
                addItemById(512, 169, 181);
                addItemById(512, 170, 182);
                addItemById(512, 171, 183);
                addItemById(512, 187, 196);
                addItemById(512, 188, 197);
                addItemById(512, 189, 194);
                addItemById(512, 190, 198);
                addItemById(512, 191, 195);
                addItemById(512, 485, 193);
                addItemById(512, 174, 186);
                addItemById(512, 175, 187);
                addItemById(512, 179, 191);
                addItemById(512, 177, 189);
                addItemById(512, 180, 192);
                layoutItems();
                break;
            case 181:
            case 182:
            case 183:
            case 184:
            case 185:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198: {
                int titleId = 169 + screenId - 181;
                int textId = screenId - 181 + 115;
                switch (screenId) {
                    case 188:
                        titleId = 176;
                        break;
                    case 193:
                        titleId = 485;
                        break;
                    case 194:
                        titleId = 189;
                        break;
                    case 195:
                        titleId = 191;
                        break;
                    case 196:
                        titleId = 187;
                        textId = 122;
                        break;
                    case 197:
                        titleId = 188;
                        textId = 122;
                        break;
                    case 198:
                        titleId = 190;
                        textId = 122;
                        break;
                    default:
                        break;
                }
                openMenuById(titleId, 0, 3, 0, 109);
                openNamedMenu(textId);
                layoutItems();
                break;
            }
            case 30:
                openMenuById(49, 0, 3, 0, 100);
                openStringMenu(GameCanvas2.appName + "\n");
                openStringMenu(GameCanvas2.appVersion + "\n\n");
                openNamedMenu(4);
                openNamedMenu(5);
                openNamedMenu(6);
                layoutItems();
                break;
            default:
                break;
        }
        switch (current) {
            case 70:
                openMenuById(GameCanvas2.bonusItem, 4, 5, 71, 100);
                hasPendingText = true;
                openNamedMenu(131);
                layoutItems();
                break;
            case 71:
                GameCanvas2.exitRequested = true;
                GameCanvas2.resetFlags();
                break;
            case 80:
                loadImage(70);
                if (GameCanvas2.hasBonus) {
                    openMenu((String) null, 16, 2, 71, 91);
                    hasPendingText = true;
                    openNamedMenu(132);
                    openStringMenu("\n");
                    openNamedMenu(133);
                    openStringMenu("\n");
                    openNamedMenu(134);
                    layoutItems();
                } else {
                    openMenu((String) null, 0, 2, 0, 91);
                    openNamedMenu(132);
                    openStringMenu("\n");
                    openNamedMenu(135);
                    layoutItems();
                }
                busyCount = 10000;
                finished = true;
                break;
            case 81:
                openMenu((String) null, 16, 3, 71, 100);
                hasPendingText = true;
                openNamedMenu(132);
                openStringMenu("\n");
                openNamedMenu(133);
                openStringMenu("\n");
                openNamedMenu(134);
                layoutItems();
                break;
            case 91:
                saveGame();
                if (GameCanvas2.hasPet)
                    SongPlayer.pauseSong();
                loadImage(0);
                busyCount = 4000;
                if (GameCanvas2.hasSave)
                    openMenu((String) null, 15, 2, 71, 99);
                else
                    openMenu((String) null, 0, 0, 0, 0);
                break;
            case 99:
                GameCanvas2.exitRequested = true;
                break;
            default:
                break;
        }
        switch (current) {
            case 501:
                resetDialog();
                startTask(5);
                if (GameCanvas2.isDemo && !debugMode) {
                    debugMode = true;
                }
                break;
            case 510:
                endTurn();
                if (aborted) {
                    bonusLevel = screenId;
                    screenId = 501;
                    flags[0] = 7;
                    runState(1087);
                } else {
                    resetState();
                    animFrame2 = 7;
                    gameData = new GameScene(this);
                    startTask(8);
                }
                break;
            case 531:
                endTurn();
                if (aborted) {
                    bonusLevel = screenId;
                    screenId = 501;
                    flags[0] = 7;
                    runState(1087);
                } else {
                    resetState();
                    animFrame2 = 9;
                    gameData = new GameScene(this);
                    startTask(8);
                }
                break;
            case 532:
                endTurn();
                if (aborted) {
                    bonusLevel = screenId;
                    screenId = 501;
                    flags[0] = 7;
                    runState(1087);
                } else {
                    resetState();
                    animFrame2 = 8;
                    gameData = new GameScene(this);
                    startTask(8);
                }
                break;
            case 537:
                resetState();
                animFrame2 = 10;
                gameData = new GameScene(this);
                startTask(8);
                break;
            case 511:
                extraItems = false;
                endTurn();
                if (aborted) {
                    bonusLevel = screenId;
                    screenId = 501;
                    flags[0] = 7;
                    runState(1087);
                } else {
                    resetState();
                    gameData = new GameLeafScreen(this);
                    startTask(5);
                }
                break;
            case 513:
                if (s != 514 && s != 142) {
                    endTurn();
                    if (aborted) {
                        bonusLevel = screenId;
                        screenId = 501;
                        flags[0] = 7;
                        runState(1087);
                        break;
                    }
                    gameData2.addCoins(-lastKey);
                }
                resetState();
                gameData = new GameScene(this);
                startTask(8);
                break;
            case 514:
                endTurn();
                if (aborted) {
                    bonusLevel = screenId;
                    screenId = 501;
                    flags[0] = 7;
                    runState(1087);
                } else {
                    if (cellTable[selectedTile][0] == 11)
                        animFrame2 = 3;
                    else
                        animFrame2 = 4;
                    resetState();
                    gameData = new CodeLockScreen(this);
                    startTask(5);
                }
                break;
            default:
                break;
        }
    }
    
    // remembers the current screen and switches to screen 155 until the task starts
    private void startTask(int t) {
        bonusLevel = screenId;
        screenId = 155;
        resetView(0, 0);
        dialogIndex = 0;
        dialogCount = t;
    }
    
    public final void moveSprite(int b, int i, boolean r) {
        int e = gameData2.getAgility();
        int d = gameData2.coins;
        gameData2.applyFeed(b, i);
        deltaB = gameData2.getAgility() - e;
        deltaD = gameData2.coins - d;
        itemCount2 = 36;
        if (r) {
            deathTimer = gameData2.pending;
            gameData2.addPending(gameData2.getPowerLevel() * 50 * gameData2.getPowerLevel());
            deathTimer = gameData2.pending - deathTimer;
        }
        cameraX = 1085;
    }
    
    public final void selectItem(int r, int u) {
        gameData2.applyResult(r, highScores[0], u);
    }
    
    public final void applyItem(int u) {
        gameData2.setSlotCount(u);
        moveTo(u);
        switchTo(501);
    }
    
    public final void moveTo(int n) {
        int e = gameData2.getAgility();
        int o = gameData2.getWeight();
        gameData2.applyRest(animFrame2, n);
        deltaB = gameData2.getAgility() - e;
        bonusTimer = gameData2.getWeight() - o;
        itemCount2 = 36;
        cameraX = 1083;
    }
    
    public final void performMove(int ty, int t, int th, int m) {
        int n = gameData2.coins;
        int k = gameData2.getPower();
        gameData2.applyTraining(ty, t, th, m);
        actionPoints = gameData2.getPower() - k;
        deltaD = gameData2.coins - n;
        itemCount2 = 36;
        angle = 360;
        if (th == 5 && ty != 0) {
            flags[0] = 8;
            cameraX = 1087;
        }
    }
    
    public final void showDefeat() {
        cameraX = 1068;
        tileCol = -300;
        angle = 360;
    }
    
    public final void exitScreen() {
        saveGame();
        if (gameData2.finished) {
            gameData2 = null;
            saveGame();
            switchTo(100);
        } else
            switchTo(501);
        resetDialog();
    }
    
}
