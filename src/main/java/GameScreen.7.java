import java.util.Vector;

public final class GameScreen extends GameCanvas2 {
    int pendingValue = 0;
    static int sharedIndex;
    private static int menuReturnState;
    static Vector sharedList;
    Vector items = new Vector<>();
    private boolean busy;
    GameData gameData2;
    static int sharedValue;
    private int entryCost = 0;
    int scrollX;
    int menuTick;
    int scrollY;
    int scrollStep;
    private int animTimer;
    int pendingScreen;
    int[] resultState = new int[3];
    int chosenOption;
    private Sprite helpSprite;
    private Sprite bossSprite;
    static int lastKey = -1;
    private boolean aborted;
    boolean resetLabels;
    private int cursorCol;
    private int cursorRow;
    private Sprite helpSounds;
    private static int[] valueTable;
    private static int tick;
    private static int[][] layoutTable;
    private static int[][] frameTable;
    private String[] itemLabels;
    private int[] itemPrices;
    private int itemCount;
    private int selectedItem;
    private static int currentState;
    private static int returnState;
    static int animFrame;
    int runState2;
    private boolean stateDone;
    private int selectedPrice;
    private int coinsPending;
    private int pendingAngle;
    int angle;
    private int itemAngle;
    public static int selectedTile;
    private int tileCol = -1;
    private int tileRow = -1;
    private int offsetX;
    private int offsetY;
    private int touchX;
    private int touchY;
    private static short[][] infoTable;
    public static final int[][] cellTable;
    public static int[][] sizeTable;
    private static int[] comboBuffer;
    private static short[] cellXs;
    private static short[] cellYs;

    /**
     * Menu state processor.
     * @param s0 current state
     */
    final void runState(int s0) {
        // do while trick to allow loops and emulate goTo statements
        do {
            currentState = s0;
            stateDone = false;
            switch (currentState) {
                case 1001:
                    lastKey = -1;
                    if (runState2 != 0) {
                        if (runState2 >= 1000) {
                            runState(runState2);
                        } else {
                            if (runState2 == 524) {
                                menuReturnState = 1001;
                            }
                            switchTo( runState2);
                        }
                        runState2 = 0;
                        return;
                    }
                    itemAngle = scrollX = scrollY = scrollStep = animTimer = 0;
                    menuTick = 0;
                    if (gameData2.hasPendingEvent()) {
                        returnState = 1001;
                        s0 = 1060;
                        continue;
                    }
                    resetLabels = false;
                    gameData2.performAction(17);
                    if (gameData2.hasPendingEvent()) {
                        returnState = 1001;
                        s0 = 1060;
                        continue;
                    }
                    if (helpSounds != null) {
                        helpSounds = null;
                    }
                    resetMenu();
                    setMenuLayout(1, 8);

                    return;
                case 1002:
                    int cellType = sizeTable[cellTable[GameScreen.selectedTile][0]][2]; // tile type
                    if (gameData2.repairMode) { // repair mode
                        if ((cellType & 240) == 16 &&
                                (cellType == 20 ||
                                        gameData2.canRepair(GameScreen.selectedTile))) {
                            s0 = 1066;
                            continue;
                        }
                        s0 = 1067;
                        continue;
                    }
                    // normal mode
                    int n3 = screenWidth / 5;
                    centerViewAt(tileScreenX(GameScreen.selectedTile) + (sizeTable[cellTable[GameScreen.selectedTile][0]][0] >> 1) + n3,
                            tileScreenY(GameScreen.selectedTile) + (sizeTable[cellTable[GameScreen.selectedTile][0]][1] >> 1));
                    if (touchX > n3) {
                        touchX -= n3;
                    }
                    openMenu(null, 1, 3, 0, 1001);
                    switch (cellType & 240) { // depending on cell type
                        case 96:
                            addItemById(this.gameData2.fee <= 0 ? 516 : 512, 233, 1031);
                            setItemCost(30);
                            break;
                        case 16:
                            addItemById(512, 235, 533);
                            break;
                        case 80:
                            int toggleId = 512;
                            if (cellTable[GameScreen.selectedTile][2] > -1) {
                                if (canSelectCell()) {
                                    addItemById(516, 229, 1026);
                                    setItemCost(30);
                                } else {
                                    addItemById(512, 229, 1026);
                                    setItemCost(30);
                                    toggleId = 516;
                                }
                            }
                            if (cellType == 82) {
                                int n6 = 70;
                                if (gameData2.getPortalTile() == GameScreen.selectedTile) {
                                    n6 = 232;
                                }
                                if (n6 == 70) {
                                    toggleId = gameData2.isPortalBlocked(GameScreen.selectedTile) ? 516 : 512;
                                }
                                addItemById(gameData2.progress[0] >= 4 ? toggleId : 516, n6, 1041);
                                setItemCost(90);
                            }
                            break;
                        case 64:
                            toggleId = 512;
                            if (cellTable[GameScreen.selectedTile][2] > -1) {
                                if (canSelectCell()) {
                                    addItemById(516, 229, 1026);
                                    setItemCost(30);
                                } else {
                                    addItemById(512, 229, 1026);
                                    setItemCost(30);
                                    toggleId = 516;
                                }
                            }
                            addItemById(gameData2.progress[0] >= 4 ? toggleId : 516, 230, 1037);
                            setItemCost(150);
                            break;
                        case 48:
                            toggleId = 512;
                            if (cellTable[GameScreen.selectedTile][2] > -1) {
                                if (canSelectCell()) {
                                    addItemById(516, 227, 1026);
                                    setItemCost(30);
                                } else {
                                    addItemById(512, 227, 1026);
                                    setItemCost(30);
                                    toggleId = 516;
                                }
                            }
                            addItemById(gameData2.progress[0] >= 3 ? toggleId : 516, 228, 1071);
                            setItemCost(360);
                            if (GameScreen.selectedTile != 11) {
                                toggleId = gameData2.progress[0] >= 4 ? 512 : 516;
                                addItemById(toggleId, 484, 1090);
                                setItemCost(180);
                            }
                            toggleId = gameData2.progress[0] >= 2 ? 512 : 516;
                            addItemById(toggleId, 169, 1010);
                            setItemCost(180);
                            if (GameScreen.selectedTile != 11) {
                                boolean bl2 = gameData2.progress[0] >= 4;
                                toggleId = bl2 && !gameData2.isCompleted(GameScreen.selectedTile) ? 1 : 0;
                                if (GameScreen.selectedTile == 18 && gameData2.getRank() >= 8
                                        && !gameData2.isCompleted(30)) {
                                    toggleId = 1;
                                }
                                addItemById(toggleId != 0 ? 512 : 516, 485, 1091);
                                setItemCost(120);
                            }
                            animFrame = 5;
                            break;
                    }
                    addItemById(gameData2.shopAvailable ? 512 : 516, 234, 1011);
                    setItemCost(60);
                    layoutLabels();
                    selectedItem = this.itemCount - 1;
                    this.moveSelection(1);
                    selectedPrice = itemPrices[selectedItem];
                    itemAngle = angleFromUnits(itemPrices[selectedItem]);
                    return;
                case 1003:
                    resetMenu();
                    prepareResource(75);
                    setMenuLayout(1, 9);
                    prepareResource(83);
                    cursorCol = (tileCol + (touchX - offsetX) / 43) >> 2;
                    if (tileCol < 0) {
                        cursorCol = 0;
                    }
                    this.cursorRow = (tileRow + (touchY - offsetY) / 43) >> 2;
                    if (this.cursorRow > 1) {
                        this.cursorRow = 1;
                    }
                    return;
                case 1010:
                    gameData2.performAction(1);
                    lastKey = -1;
                    if (gameData2.hasPendingEvent()) {
                        returnState = 1010;
                        s0 = 1060;
                        continue;
                    }
                    startLevel(0, 1, 1088);
                    return;
                case 1011:
                    gameData2.performAction(3);
                    lastKey = -1;
                    if (gameData2.hasPendingEvent()) {
                        returnState = 1011;
                        s0 = 1060;
                        continue;
                    }
                    if (gameData2.money <= 0) {
                        openMenu(null, 0, 3, 0, 1002);
                        showText(getText(237));
                        return;
                    }
                    openMenu(null, 1, 3, 0, 1002);
                    showPlainText(getText(238));
                    addItemById(512, 18, 511);
                    addItemById(512, 19, 1002);
                    layoutLabels();
                    return;
                case 1026:
                    endTurn();
                    if (aborted) {
                        returnState = currentState;
                        resultState[0] = 7;
                        s0 = 1087;
                        continue;
                    }
                    gameData2.triggerEvent(13);
                    int n7 = cellTable[selectedTile][2];
                    if (n7 > -1) {
                        String string3 = "";
                        short[] array2 = infoTable[n7];
                        if (array2[0] > gameData2.getPrimaryStat()) {
                            string3 = new StringBuffer().append(string3).append("\n").append((int) (array2[0] - gameData2.getPrimaryStat())).append(getText(267)).toString();
                        }
                        if (array2[2] > gameData2.getSecondaryStat()) {
                            string3 = new StringBuffer().append(string3).append("\n").append((int) (array2[2] - gameData2.getSecondaryStat())).append(getText(268)).toString();
                        }
                        int n8 = sizeTable[cellTable[selectedTile][0]][2];
                        if ((n8 & 240) == 48) {
                            int n9 = cellTable[selectedTile][3] - 7;
                            int n10 = comboBuffer[n9];
                            if (this.gameData2.money < n10) {
                                string3 = new StringBuffer().append(string3).append(getText(275)).append(formatAmount(n10, 0)).toString();
                            }
                        }
                        if (string3.length() < 3) {
                            s0 = 1027;
                            continue;
                        }
                        string3 = new StringBuffer().append(getText(266)).append(string3).toString();
                        openMenu(null, 17, 0, 1027, 0);
                        showText(string3);
                        return;
                    }
                    return;
                case 1027:
                    int n11;
                    if ((n11 = cellTable[selectedTile][2]) > -1) {
                        short[] array3 = infoTable[n11];
                        int l3 = cellTable[selectedTile][3] - 7;
                        String s6 = null;
                        int n12;
                        if ((n12 = array3[3]) > 0) {
                            int n13 = 0;
                            for (int n14 = 0; n14 < 5; ++n14) {
                                if (gameData2.heroes[n14][1] > l3) {
                                    ++n13;
                                }
                            }
                            int n15;
                            if ((n15 = n12 - n13) > 0) {
                                s6 = new StringBuffer().append(getText(270)).append(n15).toString();
                                if (n15 > 1) {
                                    s6 = new StringBuffer().append(s6).append(getText(271)).append(l3 + 1).append(getText(273)).toString();
                                } else {
                                    s6 = new StringBuffer().append(s6).append(getText(272)).append(l3 + 1).append(getText(274)).toString();
                                }
                            }
                        }
                        if (s6 == null) {
                            s0 = 1001;
                            continue;
                        }
                        openMenu(null, 17, 0, 1001, 0);
                        showText(s6);
                        return;
                    }
                    return;
                case 1031:
                    this.gameData2.performAction(16);
                    this.lastKey = -1;
                    if (this.gameData2.hasPendingEvent()) {
                        returnState = 1031;
                        s0 = 1060;
                        continue;
                    }
                    if (this.gameData2.money >= this.gameData2.fee) {
                        this.openMenu(null, 1, 3, 0, 1002);
                        this.showPlainText(new StringBuffer().append(getText(276)).append(formatAmount(this.gameData2.fee, 0)).toString());
                        this.addItemById(512, 18, 1032);
                        this.addItemById(512, 19, 1001);
                        this.layoutLabels();
                        return;
                    }
                    this.openMenu(null, 0, 3, 0, 1002);
                    this.showText( getText(237));
                    return;
                case 1032:
                    this.gameData2.payFee();
                    this.endTurn();
                    if (aborted) {
                        returnState = 1001;
                        this.resultState[0] = 7;
                        s0 = 1087;
                        continue;
                    }
                    s0 = 1001;
                    continue;
                case 1037:
                    this.gameData2.performAction(5);
                    this.lastKey = -1;
                    if (this.gameData2.hasPendingEvent()) {
                        returnState = 1037;
                        s0 = 1060;
                        continue;
                    }
                    if (checkAvailability()) {
                        return;
                    }
                    switchTo(514);
                    return;
                case 1041:
                    this.gameData2.performAction(6);
                    this.lastKey = -1;
                    if (this.gameData2.hasPendingEvent()) {
                        returnState = 1041;
                        s0 = 1060;
                        continue;
                    }
                    if (checkAvailability()) {
                        return;
                    }
                    this.endTurn();
                    if (aborted) {
                        returnState = currentState;
                        this.resultState[0] = 7;
                        s0 = 1087;
                        continue;
                    }
                    if (this.gameData2.questActive) {
                        if (this.gameData2.questTile != GameScreen.selectedTile) {
                            this.openMenu(null, 17, 0, 1001, 0);
                            this.showText(getText(254));
                            return;
                        }
                        if (this.gameData2.progress[2] == 1) {
                            s0 = 1055;
                            continue;
                        }
                        s0 = 1001;
                        continue;
                    } else {
                        if (this.gameData2.getPortalTile() == GameScreen.selectedTile) {
                            s0 = 1044;
                            continue;
                        }
                        if (this.gameData2.getPortalTile() == -1) {
                            this.openMenu(null, 6, 0, 1043, 0);
                            this.showText(getText(260));
                            return;
                        }
                        this.openMenu(null, 17, 0, 1001, 0);
                        this.showText(getText(254));
                        return;
                    }
                case 1043:
                    this.gameData2.triggerEvent(6);
                    this.gameData2.score = 1;
                    this.gameData2.questActive = true;
                    this.gameData2.questTile = GameScreen.selectedTile;
                    this.gameData2.waveCount = 0;
                    s0 = 1041;
                    continue;
                case 1044:
                    this.openMenu(null, 6, 0, 1045, 0);
                    this.showText(getText(265));
                    return;
                case 1045:
                    this.startLevel(0, 1, 1046);
                    return;
                case 1046:
                    this.gameData2.teleport();
                    this.resultState[0] = 1;
                    s0 = 1087;
                    continue;
                case 1055:
                    this.gameData2.progress[2] = 0;
                    this.gameData2.startQuest(GameScreen.selectedTile);
                    int n16 = cellTable[this.gameData2.questTile][3] - 7 + 1;
                    this.gameData2.waveCount = n16;
                    this.gameData2.waveIndex = 0;
                    this.gameData2.waveTimer = 0;
                    if (this.gameData2.waveCount > n16) {
                        this.gameData2.waveCount = n16;
                    }
                    this.gameData2.questActive = false;
                    this.gameData2.triggerEvent(6);
                    this.gameData2.score = 5;
                    this.resultState[0] = 2;
                    this.openMenu(null, 17, 0, 1087, 0);
                    this.showText(new StringBuffer().append(getText(256)).append(this.gameData2.waveCount).append(getText(this.gameData2.waveCount > 1 ? 257 : 258)).toString());
                    return;
                case 1060:
                    if (this.gameData2.eventType == 6) {
                        pendingScreen = 36;
                        s0 = 1085;
                        continue;
                    }
                    if (this.gameData2.eventType == 4) {
                        this.openMenu(null, 4, 5, returnState, 1061);
                    } else {
                        this.openMenu(null, 6, 0, returnState, 0);
                    }
                    this.showText(this.gameData2.getEventMessage());
                    return;
                case 1061:
                    this.gameData2.clearEvent();
                    s0 = returnState;
                    continue;
                case 1065:
                    this.openMenu(null, 17, 0, 1001, 0);
                    this.showText(getText(277));
                    return;
                case 1066:
                    String s7 = getText(279);
                    this.openMenu(null, 1, 3, 0, 1001);
                    this.showPlainText(s7);
                    this.addItemById(512, 18, 1068);
                    this.addItemById(512, 19, 1001);
                    this.layoutLabels();
                    return;
                case 1067:
                    this.openMenu(null, 17, 0, 1001, 0);
                    this.showText(getText(278));
                    return;
                case 1068:
                    String text = null;
                    this.gameData2.prepareRepair();
                    if (this.gameData2.repairCount > 3) {
                        int f2 = this.gameData2.repairedTotal;
                        this.gameData2.repairAll();
                        for (int n17 = 0; n17 < cellTable.length; ++n17) {
                            if (cellTable[n17][0] == 4
                                    && GameScreen.cellXs[n17] < upperBound(GameScreen.cellYs[n17])
                                    && GameScreen.cellYs[n17] > lowerBound(GameScreen.cellXs[n17])) {
                                GameScreen.selectedTile = n17;
                                break;
                            }
                        }
                        int n18 = this.gameData2.repairedTotal - f2;
                        text = new StringBuffer().append(getText(285)).append(n18).append(
                                (n18 > 1) ? getText(286) : getText(287)).toString();
                    } else if (this.gameData2.fee > 0) {
                        text = new StringBuffer().append(getText(283)).append(formatAmount(this.gameData2.fee, 0)).append(getText(284)).toString();
                    }
                    this.gameData2.repairMode = true;
                    this.centerOnSelected();
                    this.aborted = false;
                    this.gameData2.repairMode = false;
                    this.resultState[0] = 6;
                    if (text != null) {
                        this.openMenu(null, 17, 0, 1087, 0);
                        this.showText(text);
                        return;
                    }
                    s0 = 1087;
                    continue;
                case 1071:
                    this.gameData2.performAction(4);
                    this.lastKey = -1;
                    if (this.gameData2.hasPendingEvent()) {
                        returnState = 1071;
                        s0 = 1060;
                        continue;
                    }
                    if (checkAvailability()) {
                        return;
                    }
                    int n19 = cellTable[selectedTile][3] - 7;
                    entryCost = comboBuffer[n19];
                    if (gameData2.homeTile == selectedTile && gameData2.progress[0] >= 6) {
                        this.entryCost = 0;
                    }
                    this.startLevel(1, n19 + 1, 513);
                    return;
                case 1075:
                    int n20 = cellTable[selectedTile][0];
                    int n2 = sizeTable[n20][3];
                    if ((this.gameData2.minute + coinsPending) / 60 + this.gameData2.hour < n2) {
                        this.openMenu(null, 1, 3, 0, 1001);
                        this.showPlainText(new StringBuffer().append(getText(288)).append(n2).append(getText(289)).toString());
                        this.addItemById(512, 18, 1076);
                        this.addItemById(512, 19, 1001);
                        this.layoutLabels();
                        return;
                    }
                    int n21 = sizeTable[n20][4];
                    this.openMenu(null, 17, 0, 1001, 0);
                    this.showText(new StringBuffer().
                                    append(getText(290)).
                                    append(n2).
                                    append(":00-")
                                    .append(
                                            (n21 < 24)
                                                    ? new StringBuffer().append("").append(n21).toString()
                                                    : "00").append(":00").toString());
                    return;
                case 1076:
                    int n22 = cellTable[selectedTile][0];
                    int x = sizeTable[n22][3];
                    int diff = 60 - this.gameData2.minute + 60 * (x - this.gameData2.hour - 1) - coinsPending;
                    angle += pendingAngle;
                    angle += angleFromUnits(diff);
                    this.gameData2.advanceMinutes(diff + coinsPending);
                    coinsPending = 0;
                    pendingAngle = 0;
                    centerOnSelected();
                    if (returnState == 515) {
                        switchTo(returnState);
                        return;
                    }
                    s0 = returnState;
                    continue;
                case 1080:
                    this.openMenu(null, 17, 0, 1085, 0);
                    this.showText(new StringBuffer().append(getText(291)).append(formatAmount(this.gameData2.fee, 0)).append(getText(292)).toString());
                    return;
                case 1083:
                    int n23 = this.gameData2.score;
                    int textId;
                    if (n23 < 20) {
                        textId = 395;
                    } else if (n23 < 40) {
                        textId = 394;
                    } else if (n23 < 60) {
                        textId = 393;
                    } else if (n23 < 80) {
                        textId = 392;
                    } else {
                        textId = 391;
                    }
                    this.openMenu(null, 17, 0, 1085, 0);
                    this.showText(getText(textId));
                    return;
                case 1085:
                    this.openMenu(null, 17, 0, 1001, 0);
                    return;
                case 1087:
                    this.resetMenu();
                    this.setMenuLayout(26, 0);
                    this.resultState[1] = 0;
                    if (this.resultState[0] == 6) {
                        this.resultState[2] = -1;
                        tick = 4000;
                    } else {
                        this.resultState[2] = 0;
                    }
                    if (this.resultState[0] == 8) {
                        this.helpSprite = SpriteLoader.loadSprite(10);
                        this.bossSprite = SpriteLoader.loadSpriteStrip(12, 4);
                    }
                    if (this.resultState[0] == 9) {
                        this.prepareResource(75);
                        this.prepareResource(83);
                        this.cursorCol = (tileCol + (touchX - offsetX) / 43) >> 2;
                        this.cursorRow = (tileRow + (touchY - offsetY) / 43) >> 2;
                    }
                    this.layoutLabels();
                    return;
                case 1088:
                    this.openMenu(null, 1, 3, 0, 1010);
                    this.showPlainText(getText(483));
                    int n24 = gameData2.getArenaLevelCount();
                    if (n24 > 0) {
                        this.addItemById(512, 475, 1089);
                    }
                    if (n24 > 1) {
                        this.addItemById(512, 476, 1089);
                    }
                    if (n24 > 2) {
                        this.addItemById(512, 477, 1089);
                    }
                    if (n24 > 3) {
                        this.addItemById(512, 478, 1089);
                    }
                    this.layoutLabels();
                    return;
                case 1089:
                    chosenOption = this.selectedItem + 1;
                    this.openScreen(510);
                    return;
                case 1090:
                    pendingValue = lookupMenuIndex(GameScreen.selectedTile);
                    gameData2.triggerEvent(23);
                    openScreen(531);
                    return;
                case 1091:
                    pendingValue = lookupMenuIndex(GameScreen.selectedTile);
                    if (GameScreen.selectedTile == 18 && gameData2.getRank() >= 8) {
                        pendingValue = 666;
                    }
                    gameData2.triggerEvent(2);
                    openScreen(532);
                    return;
                case 1092:
                    this.openMenu(null, 1, 3, 0, 1001);
                    this.showPlainText(getText(235));
                    this.layoutLabels();
                    return;
                case 1093:
                    this.openScreen(537);
                    return;
                default:
            }
            break;
        } while (true);
    }

}
