import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas2
{
    static int mode;
    static Vector items;
    Vector items2 = new Vector();
    private Vector queue;
    PetState gameData2;
    private int frameTick = 0;
    int[] flags = new int[3];
    private int fuse;
    public static int[] highScores = new int[5];
    public static int frame;
    private int blastRange;
    private int cursorRow;
    private int cursorIndex;
    private int chainLength;
    private int lastRow;
    private int blinkTick = 0;
    private boolean aborted;
    boolean needsRedraw;
    SpriteSheet[] sprites;
    private static boolean dragEnabled;
    private static int[] xOffsets;
    private static int[] yOffsets;
    private static int[] extraOffsets;
    private int boxWidth;
    private int boxPad;
    private int[] hitLeft = new int[16];
    private int[] hitRight = new int[16];
    private int[] hitTop = new int[16];
    private int[] hitBottom = new int[16];
    private int[] itemLeft = new int[16];
    private int[] itemMaxX = new int[16];
    private int[] rowTop = new int[16];
    private int[] rowBottom = new int[16];
    private static Font2[] fonts;
    private static int[][] layoutTable;
    private String[] labels;
    private int defaultValue;
    private static int currentScreen2;
    private static int bonusLevel;
    private static int[] markerPath;
    private int frameTicksA;
    private int coinsPending;
    private int arcAngle;
    int angle;
    private int arcAngle2;
    public static int selectedTile;
    private int tileCol = -1;
    private int tileRow = -1;
    private int offsetX;
    private int offsetY;
    private int touchX;
    private int touchY;
    private int lastScreenIndex;
    private int maxRow;
    private int cursorCenterX;
    private int baseY;
    private int cursorHalfHeight;
    private static int bestTime;
    private static int bestScore;
    private static int bestLevel;
    private int[] hudOrder;
    private Graphics activeGraphics;
    public static final int[][] cellTable;
    public static int[][] sizeTable;
    private static short[] cellXs;
    private static short[] cellYs;
    
    private void paintMenu(final Graphics g) {
        this.drawTerrain(g, 0, 0);
        String s = GameCanvas2.getText(73);
        if (this.blastRange > 0) {
            s = GameCanvas2.getText(434) + this.blastRange;
        }
        selectFont(2);
        runScreen(2);
        int n;
        if (GameCanvas2.screenHeight >= 128) {
            drawText(g, s, GameCanvas2.screenWidth + 18 >> 1, 4, 17);
            n = 25;
        }
        else {
            n = 10;
        }
        selectFont(1);
        runScreen(2);
        int i = 0;
        int n2 = -1;
        int n3 = -1;
        boolean b = false;
        final int n4 = GameCanvas2.screenWidth - 4;
        final int n5 = n4 - 22 - this.sprites[7].getPixelWidth() / 3;
        this.hitLeft[0] = (GameCanvas2.screenWidth + 18 - this.boxWidth >> 1);
        this.hitRight[0] = (GameCanvas2.screenWidth + 18 + this.boxWidth >> 1);
        this.hitTop[0] = n + 3 - this.boxPad;
        this.hitBottom[0] = n + 3;
        if (this.cursorRow > this.chainLength) {
            drawIcon(g, GameCanvas2.screenWidth + 18 >> 1, n + 3, 11, 33);
        }
        if (GameCanvas2.screenHeight < 128) {
            this.cursorIndex = Math.max(this.cursorRow - 1, 0);
        }
        else {
            this.cursorIndex = Math.max(this.cursorRow - 2, 0);
        }
        for (int j = this.cursorIndex; j < 5; ++j) {
            this.rowTop[j] = n;
            final int[] array = this.gameData2.records[j];
            if (array[0] == 0) {
                if (j < 5) {
                    drawText(g, GameCanvas2.getText(308), GameCanvas2.screenWidth + 18 >> 1, n, 17);
                    i += 9;
                }
                this.itemLeft[j] = GameCanvas2.screenWidth + 18 - screenTextWidth(1, GameCanvas2.getText(308)) >> 1;
                this.itemMaxX[j] = GameCanvas2.screenWidth + 18 + screenTextWidth(1, GameCanvas2.getText(308)) >> 1;
            }
            else {
                if (this.fuse == 0 && array[1] == 0) {
                    b = true;
                    runScreen(3);
                }
                drawText(g, fonts[1].truncate(PetState.getLabel(j), n5, ".."), GameCanvas2.screenWidth + 18 >> 1, n, 17);
                this.itemLeft[j] = GameCanvas2.screenWidth + 18 - screenTextWidth(1, PetState.getLabel(j)) >> 1;
                this.itemMaxX[j] = GameCanvas2.screenWidth + 18 + screenTextWidth(1, PetState.getLabel(j)) >> 1;
                if (b) {
                    b = false;
                    runScreen(2);
                }
                i += 9;
                if (n + 9 + 12 > 100 && (array[1] > 0 || array[6] > 0)) {
                    break;
                }
                if (array[1] > 0) {
                    for (int k = 0; k < 5; ++k) {
                        drawIcon(g, 37 + k * 12, n + 3 + 9, (k < array[1]) ? 1 : 0, 0);
                    }
                    b = true;
                }
                final boolean b2 = j == this.cursorRow;
                if (b2) {
                    if (b) {
                        i += 12;
                        b = false;
                    }
                    if (array[1] > 0) {
                        if (this.gameData2.countActiveSlots() > 0) {
                            b = true;
                            drawIcon(g, 37, n + 3 + i, 23, 0);
                            for (int l = 0; l < array[7]; ++l) {
                                drawIcon(g, 50 + (l << 2), n + 3 + i + 2, 2, 0);
                            }
                        }
                        if (this.gameData2.countActiveSlots() > 1) {
                            drawIcon(g, 76, n + 3 + i, 24, 0);
                            for (int n6 = 0; n6 < array[8]; ++n6) {
                                drawIcon(g, 86 + (n6 << 2), n + 3 + i + 2, 2, 0);
                            }
                        }
                    }
                    if (b) {
                        i += 12;
                        b = false;
                    }
                    if (array[1] > 0) {
                        if (this.gameData2.countActiveSlots() > 2) {
                            b = true;
                            drawIcon(g, 37, n + 3 + i, 25, 0);
                            for (int n7 = 0; n7 < array[9]; ++n7) {
                                drawIcon(g, 50 + (n7 << 2), n + 3 + i + 2, 2, 0);
                            }
                        }
                        if (this.gameData2.countActiveSlots() > 3) {
                            drawIcon(g, 76, n + 3 + i, 26, 0);
                            for (int n8 = 0; n8 < array[10]; ++n8) {
                                drawIcon(g, 86 + (n8 << 2), n + 3 + i + 2, 2, 0);
                            }
                        }
                    }
                }
                if (b) {
                    i += 12;
                    b = false;
                }
                for (int n9 = 0; n9 < GameScreen.frame; ++n9) {
                    if (GameScreen.highScores[n9] == j) {
                        this.sprites[4].paintFrame(g, 22, n + i - 5, this.frameTick / 2, 33);
                        this.sprites[4].paintFrame(g, GameCanvas2.screenWidth - 4, n + i - 5, this.frameTick / 2, 40);
                    }
                }
            }
            if (j == this.cursorRow) {
                n2 = n - 1;
                n3 = n + i;
                if (i == 9) {
                    n3 += 5;
                }
            }
            n += (i + 9 - 1) / 9 * 9;
            i = 0;
            this.rowBottom[j] = n - 1;
            if (j != 4 && (n + 9 > 100 || (GameCanvas2.screenHeight < 128 && n > 80))) {
                break;
            }
        }
        if (n2 != -1) {
            final int n10 = this.blinkTick >> 1;
            this.sprites[7].paintFrame(g, 22 + n10 - n10, n2, 0, 0);
            this.sprites[7].paintFrame(g, n4, n3, 1, 0);
        }
        if (this.lastRow > this.cursorRow) {
            if (i > 0) {
                n += (i + 9 - 1) / 9 * 9;
            }
            drawIcon(g, GameCanvas2.screenWidth + 18 >> 1, n + 3, 10, 1);
        }
        this.hitLeft[1] = (GameCanvas2.screenWidth + 18 - this.boxWidth >> 1);
        this.hitRight[1] = (GameCanvas2.screenWidth + 18 + this.boxWidth >> 1);
        this.hitTop[1] = n + 2 + 3;
        this.hitBottom[1] = n + 2 + 3 + this.boxPad;
    }
    
    private void handleMenuInput() {
        final int n = 135200;
        final int n2 = 1310720;
        ++this.blinkTick;
        if (this.blinkTick > 6) {
            this.blinkTick = 0;
        }
        if (this.needsRedraw) {
            this.needsRedraw = false;
            if (GameScreen.bonusLevel >= 1000) {
                runState(GameScreen.bonusLevel);
            }
            else {
                this.switchTo(GameScreen.bonusLevel);
            }
        }
        if ((super.keyState & n2) != 0x0) {
            if (this.defaultValue >= 1000) {
                runState(this.defaultValue);
            }
            else {
                this.switchTo(this.defaultValue);
            }
            return;
        }
        if ((super.keyState & n) != 0x0) {
            if (this.blastRange == 0) {
                return;
            }
            if (this.gameData2.records[this.cursorRow][this.fuse] <= 0) {
                return;
            }
            // selecting an already selected row removes it again
            for (int i = 0; i < GameScreen.frame; ++i) {
                if (GameScreen.highScores[i] == this.cursorRow) {
                    System.arraycopy(GameScreen.highScores, i + 1, GameScreen.highScores, i, GameScreen.frame - i);
                    --GameScreen.frame;
                    return;
                }
            }
            GameScreen.highScores[GameScreen.frame] = this.cursorRow;
            ++GameScreen.frame;
            if (GameScreen.frame >= this.blastRange) {
                this.needsRedraw = true;
            }
        }
        else {
            if ((super.keyState & 0x2004) != 0x0) {
                this.moveCursor(-1);
                return;
            }
            if ((super.keyState & 0x8100) != 0x0) {
                this.moveCursor(1);
            }
        }
    }
    
    private void drawTerrain(final Graphics graphics, final int n, final int n2) {
        final SpriteSheet spriteSheet = this.sprites[12];
        final int frameWidth = spriteSheet.getFrameWidth(0);
        final int frameHeight = spriteSheet.getFrameHeight(0);
        for (int i = 0; i < GameCanvas2.screenHeight; i += frameHeight) {
            for (int j = 0; j < GameCanvas2.screenWidth; j += frameWidth) {
                spriteSheet.paintFrame(graphics, j, i, 0, 0);
            }
        }
        for (int k = 3; k < 8; k += 2) {
            int n3;
            if ((n3 = GameScreen.markerPath[(k << 1) - 4]) < 0) {
                n3 += GameCanvas2.screenWidth;
            }
            int n4;
            if ((n4 = GameScreen.markerPath[(k << 1) - 3]) < 0) {
                n4 += GameCanvas2.screenHeight;
            }
            spriteSheet.paintFrame(graphics, n3, n4, 2, 0);
        }
        final int frameWidth2 = spriteSheet.getFrameWidth(1);
        final int n5 = GameCanvas2.screenHeight >> 3;
        spriteSheet.paintFrame(graphics, frameWidth2, n5, 1, 3);
        spriteSheet.paintFrame(graphics, frameWidth2, GameCanvas2.screenHeight >> 1, 1, 3);
        spriteSheet.paintFrame(graphics, frameWidth2, GameCanvas2.screenHeight - n5, 1, 3);
    }
    
    private boolean moveCursor(final int n) {
        int cursorRow = this.cursorRow;
        do {
            if ((cursorRow += n) < 0) {
                cursorRow = 4;
            }
            if (cursorRow >= 5) {
                cursorRow = 0;
                if (this.cursorRow == -1) {
                    this.cursorRow = 0;
                    return false;
                }
            }
            if (cursorRow == this.cursorRow) {
                return false;
            }
        } while (this.gameData2.records[cursorRow][this.fuse] < this.blastRange || (this.blastRange == 0 && cursorRow >= 5 && this.gameData2.records[cursorRow][this.fuse] == 0));
        final boolean b = cursorRow > this.cursorRow;
        this.cursorRow = cursorRow;
        if (b) {
            // scroll down until the selected row fits on screen
            int n2;
            do {
                n2 = 25;
                for (int n3 = this.cursorIndex; n3 <= this.cursorRow; ++n3) {
                    final int[] array = this.gameData2.records[n3];
                    int n4 = 9;
                    if (array[0] > 0) {
                        if (array[1] > 0 || array[6] > 0) {
                            n4 += 12;
                        }
                        if (array[2] > 0 || array[3] > 0) {
                            n4 += 12;
                        }
                        n2 += (n4 + 9 - 1) / 9 * 9;
                    }
                    else if (n3 < 5) {
                        n2 += 9;
                    }
                }
                if (n2 > 100) {
                    ++this.cursorIndex;
                }
            } while (n2 > 100);
        }
        if (this.cursorRow < this.cursorIndex) {
            this.cursorIndex = this.cursorRow;
        }
        return true;
    }
    
    private void endTurn() {
        this.centerOnSelected();
        if (this.aborted) {
            return;
        }
        this.angle += this.arcAngle + this.arcAngle2;
        this.arcAngle2 = 0;
        this.gameData2.advanceClock(this.frameTicksA + this.coinsPending);
        this.frameTicksA = 0;
        this.arcAngle = 0;
        this.coinsPending = 0;
    }
    
    private boolean checkAvailability() {
        final int n = GameScreen.cellTable[GameScreen.selectedTile][0];
        final int n2 = GameScreen.sizeTable[n][3];
        int n3;
        if ((n3 = GameScreen.sizeTable[n][4]) == 24) {
            n3 = (this.gameData2.minute + this.coinsPending) / 60 + this.gameData2.hour + 1;
        }
        final int n4 = (this.gameData2.minute + this.coinsPending) / 60 + this.gameData2.hour;
        if (n4 >= n2 && n4 < n3) {
            return false;
        }
        GameScreen.bonusLevel = GameScreen.currentScreen2;
        runState(1075);
        return true;
    }
    
    static int angleFromUnits(final int n) {
        return -(n * 360 / 960);
    }
    
    public static void setMapMode(final int bestLevel) {
        GameScreen.bestLevel = bestLevel;
        GameScreen.bestTime = 0;
        GameScreen.bestScore = 343;
        if (GameScreen.bestLevel == 0 || GameScreen.bestLevel == 1) {
            GameScreen.bestTime = 172;
            GameScreen.bestScore = 172;
        }
        else if (GameScreen.bestLevel == 2) {
            GameScreen.bestTime = 0;
            GameScreen.bestScore = 172;
        }
        System.out.println("map up limit: " + GameScreen.bestTime);
        System.out.println("map right limit: " + GameScreen.bestScore);
        final int bestTime = GameScreen.bestTime;
        GameScreen.bestTime = bestTime - 27;
    }
    
    private static int mapTopEdge(final int n) {
        int n2 = 4;
        if (GameCanvas2.screenWidth > 170) {
            n2 = 5;
        }
        if (GameScreen.bestLevel == 3 && n > n2 * 43 - 1) {
            return 172;
        }
        return GameScreen.bestTime;
    }
    
    private static int mapRightEdge(final int n) {
        int n2 = 171;
        if (GameCanvas2.screenWidth > 170) {
            n2 = 120;
        }
        if (GameScreen.bestLevel == 3 && n < n2) {
            return 172;
        }
        return GameScreen.bestScore;
    }
    
    private void drawMap(int n, final int n2) {
        while (this.activeGraphics != null) {
            this.lastScreenIndex = (GameCanvas2.screenWidth + 43 - 1) / 43 + 1;
            this.maxRow = (GameCanvas2.screenHeight + 43 - 1) / 43 + 1;
            if (n != 0 && n2 != 0) {
                // scroll horizontally first, then handle the vertical part
                this.drawMap(n, 0);
                n = 0;
                continue;
            }
            if (n != 0 || n2 != 0) {
                final Graphics activeGraphics = this.activeGraphics;
                final int lastScreenIndex = this.lastScreenIndex;
                final int maxRow = this.maxRow;
                final int offsetX = this.offsetX;
                final int offsetY = this.offsetY;
                boolean b = this.gameData2.sleeping || this.gameData2.awakened || this.gameData2.newDay;
                if (GameScreen.currentScreen2 == 1087 && this.flags[0] == 6) {
                    b = true;
                }
                if (b) {
                    activeGraphics.setColor(0);
                    activeGraphics.fillRect(offsetX, offsetY, lastScreenIndex * 43, maxRow * 43);
                }
                else {
                    activeGraphics.setColor(12224666);
                    activeGraphics.fillRect(offsetX, offsetY, lastScreenIndex * 43, maxRow * 43);
                }
                final int n3 = this.tileRow * 43;
                final int n4 = this.tileCol * 43;
                int n5 = n3 - offsetY;
                int n6 = n4 - offsetX;
                final int n7 = n5 + GameCanvas2.screenHeight;
                final int n8 = n6 + GameCanvas2.screenWidth;
                n5 -= 18;
                n6 -= 12;
                for (int i = 0; i < this.hudOrder.length; ++i) {
                    final int n9 = this.hudOrder[i];
                    final int tileScreenY = tileScreenY(n9);
                    final int n10 = GameScreen.cellTable[n9][0];
                    if (n5 < tileScreenY + GameScreen.sizeTable[n10][1]) {
                        final int tileScreenX = tileScreenX(n9);
                        if (n8 > tileScreenX && n7 > tileScreenY && n6 < tileScreenX + GameScreen.sizeTable[n10][0]) {
                            final int n11 = this.sprites[3].getFrameCount();
                            final int n12 = n10;
                            final int[] array = new int[2];
                            if (SpriteSheet.transformData[71] != null) {
                                final int length = SpriteSheet.transformData[71].length;
                                boolean b2;
                                if (length == 3 || length == 2) {
                                    b2 = (length == 3);
                                }
                                else {
                                    b2 = (length / 3 == n11);
                                }
                                if (b2) {
                                    // two signed 12-bit offsets packed into three bytes
                                    final int n13 = n12 * 3;
                                    int n14 = (length == 3) ? 0 : n13;
                                    final int n15 = SpriteSheet.transformData[71][n14++] & 0xFF;
                                    final int n16 = SpriteSheet.transformData[71][n14++] & 0xFF;
                                    final int n17 = SpriteSheet.transformData[71][n14] & 0xFF;
                                    int n18 = n15 + ((n17 & 0xF) << 8);
                                    int n19 = n16 + ((n17 & 0xF0) << 4);
                                    if (n18 > 2047) {
                                        n18 -= 4096;
                                    }
                                    if (n19 > 2047) {
                                        n19 -= 4096;
                                    }
                                    array[0] = n18;
                                    array[1] = n19;
                                }
                                else {
                                    final int n20 = n12 << 1;
                                    int n21 = (length == 2) ? 0 : n20;
                                    final int n22 = SpriteSheet.transformData[71][n21++];
                                    final int n23 = SpriteSheet.transformData[71][n21];
                                    array[0] = n22;
                                    array[1] = n23;
                                }
                            }
                            this.sprites[3].paintFrame(activeGraphics, tileScreenX - this.tileCol * 43 + this.offsetX - array[0], tileScreenY - this.tileRow * 43 + this.offsetY - array[1], n10, 0);
                            if (b && n10 != 3 && n10 != 0 && n10 != 14 && !this.gameData2.isPartner(n9)) {
                                drawIcon(activeGraphics, tileScreenX + (GameScreen.sizeTable[n10][0] >> 1) - this.tileCol * 43 + this.offsetX, tileScreenY + GameScreen.sizeTable[n10][1] - this.tileRow * 43 + this.offsetY, 13, 3);
                            }
                        }
                    }
                    if (n7 < tileScreenY) {
                        break;
                    }
                }
                SpriteSheet.resetClip();
                return;
            }
            return;
        }
    }
    
    private void centerOnSelected() {
        final int n = GameScreen.cellTable[GameScreen.selectedTile][0];
        final int n2 = GameScreen.sizeTable[n][0];
        final int n3 = GameScreen.sizeTable[n][1];
        final int n4 = tileScreenX(GameScreen.selectedTile) + (n2 >> 1);
        final int n5 = tileScreenY(GameScreen.selectedTile) + (n3 >> 1);
        this.centerViewAt(n4, n5);
        this.cursorCenterX = n4;
        this.baseY = n5;
        this.cursorHalfHeight = GameScreen.sizeTable[n][1] >> 1;
        if (this.gameData2.location != GameScreen.selectedTile) {
            this.gameData2.location = GameScreen.selectedTile;
            this.aborted = true;
        }
        else {
            this.aborted = false;
        }
    }
    
    private static int tileScreenX(final int n) {
        return GameScreen.cellXs[n] * 43 / 85;
    }
    
    private static int tileScreenY(final int n) {
        return GameScreen.cellYs[n] * 43 / 85;
    }
    
    private void centerViewAt(int n, int n2) {
        n -= GameCanvas2.screenWidth >> 1;
        n2 -= GameCanvas2.screenHeight >> 1;
        final int n3 = n;
        final int n4 = n2;
        if (n < 0) {
            n = 0;
        }
        if (n + GameCanvas2.screenWidth > mapRightEdge(n2 + GameCanvas2.screenHeight - 8)) {
            n = mapRightEdge(n2 + GameCanvas2.screenHeight - 8) - GameCanvas2.screenWidth;
        }
        if (n2 + GameCanvas2.screenHeight - 8 > 344) {
            n2 = 344 - GameCanvas2.screenHeight + 8;
        }
        if (n2 < mapTopEdge(n)) {
            n2 = mapTopEdge(n);
        }
        final int tileCol = this.tileCol;
        final int tileRow = this.tileRow;
        if (n < 0) {
            this.tileCol = (n - 43 + 1) / 43;
            this.offsetX = -n % 43 - 43;
        }
        else {
            this.tileCol = n / 43;
            this.offsetX = -(n % 43);
        }
        if (n2 < 0) {
            this.tileRow = -1;
            this.offsetY = -n2 - 43;
        }
        else {
            this.tileRow = n2 / 43;
            this.offsetY = -(n2 % 43);
        }
        this.touchX = (GameCanvas2.screenWidth >> 1) - (n - n3);
        this.touchY = (GameCanvas2.screenHeight >> 1) - (n2 - n4);
        this.drawMap(this.tileCol - tileCol, this.tileRow - tileRow);
    }
    
    public static int selectedTileLevel() {
        return GameScreen.sizeTable[GameScreen.cellTable[GameScreen.selectedTile][0]][5];
    }
    
    public final String formatCurrency(int n, final int n2) {
        boolean b = false;
        if (n < 0) {
            n = -n;
            b = true;
        }
        boolean b2 = true;
        StringBuffer sb = new StringBuffer();
        if ((n2 & 0x1) > 0) {
            if (n >= 1000000) {
                final int n3 = n / 10000 % 100;
                n /= 1000000;
                sb = sb.append(n);
                if (n3 > 0) {
                    sb = sb.append('.').append(PetState.padNumber(n3, 2));
                }
                sb = sb.append(GameCanvas2.getText(295));
                b2 = false;
            }
            else if (n >= 10000) {
                n /= 1000;
                sb = sb.append(n).append(GameCanvas2.getText(296));
                b2 = false;
            }
            else if (n >= 1000 && GameCanvas2.screenWidth <= 132) {
                final int n4 = n / 1000;
                final int n5 = n % 1000 / 100;
                n /= 1000;
                sb.append(n4);
                sb.append('.');
                sb.append(n5);
                sb.append(GameCanvas2.getText(296));
                b2 = false;
            }
        }
        if (b2) {
            while (n > 999) {
                sb = sb.insert(0, PetState.padNumber(n % 1000, 3)).insert(0, ',');
                n /= 1000;
            }
            sb = sb.insert(0, n);
        }
        if (b) {
            sb = sb.insert(0, '-');
        }
        if ((n2 & 0x2) == 0x0) {
            sb = sb.insert(0, '$');
        }
        return sb.toString();
    }
}
