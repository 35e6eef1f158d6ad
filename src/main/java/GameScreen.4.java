import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas2 {

    static int screenId;
    private static int previousScreen;
    static Vector items;

    Vector dynamicItems = new Vector();

    private Vector queue;
    private boolean paused;

    private static Drawable gameData;

    PetState gameData2;
    static int tickCount;

    private int idleTimer = -1;

    private int cursorRow;
    private int cursorIndex;
    private int chainLength;
    private int hitPoints;

    private boolean aborted;

    private int cursorTarget = 0;
    private int cursorTimer = 0;
    private int cursorCol;
    private int cursorRow2;

    private static int[] frameTable;
    private static boolean dragEnabled;
    private static int[] xOffsets;
    private static int[] yOffsets;
    private static int[] costTable;

    private int[] hitLeft = new int[16];
    private int[] hitRight = new int[16];
    private int[] hitTop = new int[16];
    private int[] hitBottom = new int[16];

    private int[] itemLeft = new int[16];
    private int[] itemMaxX = new int[16];
    private int[] rowTop = new int[16];
    private int[] rowBottom = new int[16];

    private int scrollLeft = 0;
    private int scrollRight = 0;
    private int scrollTop = 0;
    private int scrollBottom = 0;
    private int scrollStep = 0;

    private static int busyCount;

    private static Font2[] fonts;
    private static Font2 activeScreen;

    private static int[][] layoutTable;

    private int[] itemIds;
    private String[] labels;
    private int[] itemPrices;

    private int itemCount;
    private int selectedItem;
    private int itemHeight;
    private int itemGap;
    private int firstRowY;

    int visibleRows;
    int scrollOffset;

    private static int currentScreen2;
    private boolean extraItems;

    private int contentOffsetY;
    private int barWidth;

    private int frameTicksA;
    private int arcAngle2;
    public static int selectedTile;
    private int tileCol = -1; // default "none"
    private int tileRow = -1;
    private int offsetX;
    private int offsetY;
    private int touchX;
    private int touchY;
    public static final int[][] cellTable;
    public static int[][] sizeTable;

    protected final void handleInput() {
        if ((super.leftPressed > 0)
                && hitRect(0, GameCanvas2.canvasHeight + 5 - 16, GameCanvas2.canvasWidth / 3, GameCanvas2.canvasHeight)) {
            GameCanvas2.pendingCommand = 131072;
            return;
        }
        if ((super.rightPressed > 0)
                && hitRect(GameCanvas2.canvasWidth - buttonWidth, GameCanvas2.canvasHeight - 11,
                        GameCanvas2.canvasWidth, GameCanvas2.canvasHeight)) {
            GameCanvas2.pendingCommand = 262144;
            return;
        }
        if (idleTimer >= 0
                && hitRect(0, GameCanvas2.canvasHeight - contentOffsetY, barWidth + 5,
                        GameCanvas2.canvasHeight - contentOffsetY + 10 + 5)) {
            GameCanvas2.pendingCommand = 1024;
            return;
        }
        if (idleTimer >= 0
                && gameData2.mode > 0
                && hitRect(GameCanvas2.canvasWidth - (barWidth + 5), GameCanvas2.canvasHeight - contentOffsetY, GameCanvas2.canvasWidth
                        - (barWidth + 5) + barWidth + 5, GameCanvas2.canvasHeight - contentOffsetY + 10 + 5)) {
            GameCanvas2.pendingCommand = 2048;
            return;
        }
        if ((screenId == 523)
                || ((screenId == 501) && (currentScreen2 == 1021))) {
            if ((cursorRow > chainLength)
                    && hitRect(hitLeft[0], hitTop[0], hitRight[0], hitBottom[0])) {
                GameCanvas2.pendingCommand = 8196;
            } else if ((hitPoints > cursorRow)
                    && hitRect(hitLeft[1], hitTop[1], hitRight[1], hitBottom[1])) {
                GameCanvas2.pendingCommand = 33024;
            }
            int row = cursorIndex;
            int rowCount = cursorRow;
            while (row < 5) {
                if ((GameCanvas2.pendingCommand != 0)
                        || (rowCount != cursorRow)
                        || (rowBottom[row] == 0)) {
                    break;
                }
                if (hitRect(itemLeft[row], rowTop[row], itemMaxX[row], rowBottom[row])) {
                    if (row == cursorRow) {
                        GameCanvas2.pendingCommand = 4128;
                    } else {
                        cursorRow = row;
                    }
                }
                row++;
            }
        } else if ((screenId != 527) && (screenId != 536)) {
            if ((gameData == null)
                    || (extraItems)
                    || ((screenId != 513)
                            && (screenId != 516)
                            && (screenId != 510)
                            && (screenId != 511)
                            && (screenId != 514)
                            && (screenId != 532)
                            && (screenId != 515))) {
                if (currentScreen2 == 1003) {
                    int startX = (GameCanvas2.canvasWidth - 69) >> 1;
                    int startY = ((((GameCanvas2.canvasHeight - 69) - 5) - 10) + queryScreen(2)) >> 1;
                    for (int zoneIndex = 0; zoneIndex < 4; zoneIndex++) {

                        int x0 = startX + (zoneIndex % 2) * 34;
                        int y0 = startY + (zoneIndex / 2) * 34;
                        int x1 = startX + ((zoneIndex % 2) + 1) * 34;
                        int y1 = startY + ((zoneIndex / 2) + 1) * 34;

                        if (hitRect(x0, y0, x1, y1) == true) {
                            //매핑되는 구간
                            int zone = zoneIndex;
                            System.out.println("zone:" + zone);

                            int maxCol = 1;
                            int maxRow = 0;

                            if (gameData2.mode == 3) {
                                if (cursorRow2 == 0) {
                                    maxCol = 0;
                                }
                                if (cursorCol == 1) {
                                    maxRow = 1;
                                }
                            }
                            if (gameData2.mode == 2) {
                                maxRow = 0;
                                maxCol = 0;
                            } else if (gameData2.mode < 2) {
                                maxCol = 0;
                                maxRow = 1;
                            }


                            if (zone < 0) {
                                continue;
                            }
                            int row = zone / 2;
                            int col = zone - (row << 1);
                            if ((row < (mapTopEdge(col) + 36) / 172)
                                    || (col > mapRightEdge(row) / 172)) {
                                cursorTarget = col + row * 3;
                                cursorTimer = 12;
                            } else if ((cursorCol == col) && (cursorRow2 == row)) {
                                GameCanvas2.pendingCommand = 4128;
                            } else {
                                cursorRow2 = row;
                                cursorCol = col;
                            }
                            if (cursorCol > maxCol) {
                                cursorCol = maxCol;
                            }
                            if ((cursorRow2 > maxRow) && (maxRow != 0)) {
                                cursorRow2 = maxRow;
                            }

                        }
                    }
                } else if ((itemCount > 0) || (extraItems) || (!dynamicItems.isEmpty())) {
                    if ((scrollOffset != 0)
                            && hitRect(hitLeft[0], hitTop[0], hitRight[0], hitBottom[0])) {
                        scrollOffset--;
                    } else if (((scrollOffset < itemCount - visibleRows) || (scrollOffset < dynamicItems
                            .size()
                            - visibleRows))
                            && hitRect(hitLeft[1], hitTop[1], hitRight[1], hitBottom[1])) {
                        scrollOffset++;
                    }
                    int index = scrollOffset;
                    int visibleIndex = 0;
                    int previousSelection = selectedItem;
                    while ((itemCount > 0)
                            && (index < scrollOffset + visibleRows)
                            && (index < itemCount)
                            && (GameCanvas2.pendingCommand == 0)
                            && (previousSelection == selectedItem)) {
                        if ((screenId != 501)
                                && (screenId != 515)) {
                            itemLeft[index] = 0;
                            itemMaxX[index] = GameCanvas2.canvasWidth;
                            rowTop[index] = firstRowY + itemHeight * visibleIndex + itemGap
                                    * visibleIndex;
                            rowBottom[index] = firstRowY
                                    + itemHeight
                                    * (visibleIndex + 1)
                                    + itemGap
                                    * (visibleIndex + 1);
                        }
                        if ((itemIds[index] != 516)
                                && hitRect(itemLeft[index], rowTop[index], itemMaxX[index], rowBottom[index])) {
                            if (index == selectedItem) {
                                GameCanvas2.pendingCommand = 4128;
                            } else {
                                selectedItem = index;
                                if (itemPrices[selectedItem] > 0) {
                                    frameTicksA = itemPrices[selectedItem];
                                    arcAngle2 = angleFromUnits(itemPrices[selectedItem]);
                                }
                            }
                        }
                        index++;
                        visibleIndex++;
                    }
                } else if ((currentScreen2 == 1001) &&
                        (GameEngine.initialized) &&
                        hitRect(0, 0, GameCanvas2.canvasWidth, GameCanvas2.canvasHeight - 16 - 5)) {
                    touchX = pointerX;
                    touchY = pointerY;
                    if (touchX > (GameCanvas2.canvasWidth - 3) - 3) {
                        touchX = (GameCanvas2.canvasWidth - 3) - 3;
                    }

                    if (touchY < 36) {
                        touchY = 36;
                    }
                    int previousTile = selectedTile;
                    updateHover();
                    if ((selectedTile > -1) && (selectedTile == previousTile)) {
                        int screenX = pointerX + (tileCol * 43) - offsetX;
                        int screenY = pointerY + (tileRow * 43) - offsetY;
                        int tileLeft = tileScreenX(selectedTile);
                        int tileTop = tileScreenY(selectedTile);
                        int cell = cellTable[selectedTile][0];
                        if ((screenX > tileLeft)
                                && (screenY > tileTop)
                                && (screenX < tileLeft + sizeTable[cell][0])
                                && (screenY < tileTop + sizeTable[cell][1])) {
                            runState(1002);
                        }
                    }
                }
            } else {
                gameData.press();
            }
        } else {
            if (hitRect(hitLeft[0], hitTop[0], hitRight[0], hitBottom[0])) {
                GameCanvas2.pendingCommand = 8196;
            } else if (hitRect(hitLeft[1], hitTop[1], hitRight[1], hitBottom[1])) {
                GameCanvas2.pendingCommand = 33024;
            }
            if (hitRect(hitLeft[2], hitTop[2], hitRight[2], hitBottom[2])) {
                GameCanvas2.pendingCommand = 16448;
            } else if (hitRect(hitLeft[3], hitTop[3], hitRight[3], hitBottom[3])) {
                GameCanvas2.pendingCommand = 65552;
            }
        }
    }

    protected final void updateScroll() {
        if ((gameData != null) && ((screenId == 513)
                || (screenId == 516)
                || (screenId == 510)
                || (screenId == 511))) {
            return;
        }
        if (!extraItems && (itemCount <= 0 || visibleRows >= itemCount) && dynamicItems.isEmpty()) {
            return; // nothing to scroll
        }
        if (!touchedIn(scrollLeft, scrollTop, scrollRight, scrollBottom)) {
            return;
        }
        if (super.dragOffset >= scrollStep) {
            if (scrollOffset > 0) {
                scrollOffset--;
            }
            super.dragOffset -= scrollStep;
        } else if (super.dragOffset <= -scrollStep) {
            if (((itemCount <= 0 || visibleRows >= itemCount) || (scrollOffset >=
                    itemCount - visibleRows))
                    && ((!extraItems && dynamicItems.isEmpty()) || (scrollOffset >= dynamicItems.size()
                    - visibleRows))) {
            } else {
                scrollOffset++;
            }
            super.dragOffset += scrollStep;
        }
    }

    protected final void onExit() {
        if ((gameData != null) && ((screenId == 513)
                || (screenId == 516)
                || (screenId == 510)
                || (screenId == 532)
                || (screenId == 511))) {
            gameData.release();
        }
    }

    final void enterScreen() {
        prepareScreen();
        reset();
        previousScreen = screenId;
        handleCommand(156);
    }

    private static boolean isIdle() {
        if (busyCount > 0) {
            return false;
        }
        return true;
    }

    static void selectScreen(int id) {
        activeScreen = fonts[id];
    }

    final void runScreen(int id) {
        activeScreen.run(id);
    }

    static int queryScreen(int id) {
        return fonts[id].query();
    }

    static int calculateCost(int id, String text) {
        return fonts[id].textWidth(text);
    }

    private static int textWidthRange(int id, String text, int start, int end) {
        return fonts[id].textWidth(text.substring(start, end));
    }

    static void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawTextAligned(g, text, x, y, anchor, false);
    }

    static void drawTextAligned(Graphics g, String text, int x, int y, int anchor, boolean flag) {
        activeScreen.drawString(g, text, x, y, anchor, flag);
    }

    static int drawTextWidth(Graphics g, String text, int x, int y) {
        return activeScreen.drawStringWidth(g, text, x, 4, y, 17, false);
    }

    public static void setLines(Vector v) {
        items = v;
    }

    /** Splits text into lines no wider than maxWidth and appends them to items. */
    public static void wrapText(String text, int maxWidth, int font) {
        int start = 0;
        int lineStart = 0;
        int end = 0;
        char ch;
        boolean breakAfterNonSpace = false;
        while (end < text.length()) {
            ch = text.charAt(end);

            if (ch <= ' ' || ch == '|') {
                if (ch >= ' ' && ch != '|') {
                    if (end == start) {
                        end++;
                        lineStart = end;
                        start = end;
                        continue;
                    }
                } else {
                    breakAfterNonSpace = true;
                }
                int wrapEnd = end;
                int result = textWidthRange(font, text, start, end);
                while (result > maxWidth) {
                    if (start == lineStart) {
                        while (textWidthRange(font, text, start, end) > maxWidth && end > start) {
                            end--;
                        }
                        lineStart = end;
                    }
                    addLine(text, start, lineStart);
                    start = lineStart;
                    if (text.charAt(start) == ' ') {
                        start++;
                    }
                    lineStart = end;
                    if (end > start) {
                        result = textWidthRange(font, text, start, end);
                    } else {
                        result = 0;
                    }

                    if (result == 0) {
                        breakAfterNonSpace = false;
                    }
                }

                lineStart = wrapEnd;
                if (breakAfterNonSpace) {
                    addLine(text, start, end);
                    lineStart = end + 1;
                    start = end + 1;
                    breakAfterNonSpace = false;
                }

            }
            end++;
        }

        if (end > start) {
            if (textWidthRange(font, text, start, end) > maxWidth && start < lineStart) {
                addLine(text, start, lineStart);
                start = lineStart + 1;
            }
            if (start < end) {
                addLine(text, start, end);
            }
        }
    }

    private static void addLine(String text, int start, int end) {
        String line = text.substring(start, end);
        items.addElement(line.trim());
    }

    final void switchTo(int nextScreen) {
        releaseScreen(screenId);
        handleCommand(nextScreen);
    }
}
