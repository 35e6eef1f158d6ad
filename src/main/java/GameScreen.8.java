import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas2  {
    Vector items2 = new Vector();
    private Vector queue;
    static int screenId;
    static Vector items;
    GameData gameData2;
    static int lastSoundId = -1;
    private int fuse;
    public static int frame;
    private int blastRange;
    private int cursorRow;
    private int cursorIndex;
    private int chainLength;
    private int hitPoints;
    boolean needsRedraw;
    SpriteSheet[] sprites;
    private SpriteSheet helpSprite;
    private static int[] closeSlideSteps;
    private static int[] openSlideSteps;
    private static int[][] offsetTable;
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
    private int scrollLeft = 0;
    private int scrollRight = 0;
    private int scrollTop = 0;
    private int scrollBottom = 0;
    private int scrollStep = 0;
    private static int[][] layoutTable;
    private static int[][] dataTable;
    private String[] labels;
    private int itemCount;
    private int selectedItem;
    private int itemHeight;
    private int itemGap;
    int visibleRows;
    int scrollOffset2;
    private int animPhase;
    private int defaultValue;
    int cursorRow3;
    private int markMode = 0;
    private int bombsPlaced = 0;
    private int bombsLimit = 0;
    private int powerLevel = 0;
    private static int currentScreen2;
    private static int bonusLevel;
    static int animFrame2 = 0;
    int baseY2 = 104;
    private boolean flashOn;
    private int hoverIndex = -1;
    private int scrollOffset;
    private int jumpHeight;
    private String tipTitle;
    private String subtitleText;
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
    private static short[][] infoTable;
    private int[][] buttonTable = new int[][]{{13, 373, 0, 0}, {15, 374, 1, 1}, {17, 375, 2, 2}, {12, 377, 3, 3}, {14, 378, 4, 4}, {16, 380, 6, 5}, {18, 381, 5, 6}, {19, 382, 7, 7}};
    public static final int[][] cellTable;
    public static int[][] sizeTable;
    private static int[] comboBuffer;
    private static short[] cellXs;
    private static short[] cellYs;

    private void startLevel(int fuse, int blastRange, int bonus) {
        this.resetMenu();
        this.fuse = fuse;
        if (blastRange > 5) {
            blastRange = 5;
        }

        this.blastRange = blastRange;
        frame = 0;
        this.cursorRow = -1;
        this.cursorIndex = 0;
        this.moveCursor(1);
        this.needsRedraw = false;
        if (blastRange == 0) {
            this.defaultValue = 103;
            this.setPhase(0, 3);
            this.chainLength = 0;
            this.hitPoints = 4;
        } else {
            this.chainLength = -1;
            this.hitPoints = -1;

            for(int slot = 0; slot < 5; ++slot) {
                if (this.gameData2.records[slot][this.fuse] > 0) {
                    if (this.chainLength == -1) {
                        this.chainLength = slot;
                    } else {
                        this.hitPoints = slot;
                    }
                }
            }

            currentScreen2 = 1021;
            bonusLevel = bonus;
            this.defaultValue = 1002;
            this.setPhase(1, 3);
        }

    }

    private boolean canSelectCell() {
        int level;
        if (selectedTile > -1) {
            if (selectedTile == this.gameData2.currentSlot) {
                return true;
            }

            int infoIndex;
            if ((infoIndex = cellTable[selectedTile][2]) > -1) {
                short[] info;
                if ((info = infoTable[infoIndex])[0] > this.gameData2.getPower() || info[2] > this.gameData2.getAgility() || info[1] > this.gameData2.getWeight()) {
                    return false;
                }

                level = cellTable[selectedTile][3] - 7;
                int count;
                if (info[3] > 0) {
                    count = 0;

                    for(int slot = 0; slot < 5; ++slot) {
                        if (this.gameData2.records[slot][1] > level) {
                            ++count;
                        }
                    }

                    if (count < info[3]) {
                        return false;
                    }
                }

                int size = cellTable[selectedTile][0];
                if ((sizeTable[size][2] & 240) == 48 && (count = comboBuffer[level]) > 0 && this.gameData2.coins < count && (this.gameData2.target != selectedTile || this.gameData2.skills[0] < 6)) {
                    return false;
                }
            }
        }

        return true;
    }

    private void updateHover() {
        int previousTile = selectedTile;
        int pointX = this.touchX + this.tileCol * 43 - this.offsetX;
        int pointY = this.touchY + this.tileRow * 43 - this.offsetY;
        int tileX;
        int tileY;
        int size;
        if (selectedTile != -1) {
            tileX = tileScreenX(selectedTile);
            tileY = tileScreenY(selectedTile);
            size = cellTable[selectedTile][0];
            if (pointX < tileX || pointY < tileY || pointX > tileX + sizeTable[size][0] || pointY > tileY + sizeTable[size][1]) {
                selectedTile = -1;
            }
        }

        if (selectedTile == -1) {
            for(int cell = cellTable.length - 1; cell >= 0; --cell) {
                tileX = tileScreenX(cell);
                tileY = tileScreenY(cell);
                size = cellTable[cell][0];
                if (pointX > tileX && pointY > tileY && pointX < tileX + sizeTable[size][0] && pointY < tileY + sizeTable[size][1]) {
                    selectedTile = cell;
                }
            }
        }

        if (!this.gameData2.sleeping) {
            size = cellTable[this.gameData2.location][0];
            int fromX = cellXs[this.gameData2.location] + (sizeTable[size][0] >> 1);
            int fromY = cellYs[this.gameData2.location] + (sizeTable[size][1] >> 1);
            if (selectedTile != -1) {
                size = cellTable[selectedTile][0];
                tileX = cellXs[selectedTile] + (sizeTable[size][0] >> 1);
                tileY = cellYs[selectedTile] + (sizeTable[size][1] >> 1);
            } else {
                tileX = (this.touchX - this.offsetX) * 85 / 43 + this.tileCol * 85;
                tileY = (this.touchY - this.offsetY) * 85 / 43 + this.tileRow * 85;
            }

            this.coinsPending = (tileX > fromX ? tileX - fromX : fromX - tileX) + (tileY > fromY ? tileY - fromY : fromY - tileY);
            this.coinsPending = (this.coinsPending << 1) / this.gameData2.rate;
            this.arcAngle = angleFromUnits(this.coinsPending);
        }

        if (previousTile != selectedTile) {
            if (selectedTile == -1) {
                this.markMode = 1;
                this.bombsPlaced = closeSlideSteps.length - 1;
            } else {
                this.markMode = 2;
                this.bombsPlaced = openSlideSteps.length - 1;
            }
        }

        this.setPhase(selectedTile == -1 ? 0 : 1, 8);
    }

    // White box with a two-pixel black border and cut corners.
    static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(16777215);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor('\u0000');
        graphics.fillRect(x + 3, y, w - 6, 2);
        graphics.fillRect(x + 3, y + h - 2, w - 6, 2);
        graphics.fillRect(x, y + 3, 2, h - 6);
        graphics.fillRect(x + w - 2, y + 3, 2, h - 6);
        graphics.fillRect(x + 2, y + 1, 2, 2);
        graphics.fillRect(x + 1, y + 2, 2, 2);
        graphics.fillRect(x + w - 4, y + 1, 2, 2);
        graphics.fillRect(x + w - 3, y + 2, 2, 2);
        graphics.fillRect(x + 2, y + h - 3, 2, 2);
        graphics.fillRect(x + 1, y + h - 4, 2, 2);
        graphics.fillRect(x + w - 4, y + h - 3, 2, 2);
        graphics.fillRect(x + w - 3, y + h - 4, 2, 2);
    }

    private void layoutLabels() {
        int avail;
        if (this.itemCount > 0) {
            if (this.sprites[9] != null) {
                avail = this.sprites[9].getPixelHeight() - 44;
            } else {
                avail = canvasHeight * 3 >> 2;
            }

            this.visibleRows = avail / this.itemHeight;
            int shown = Math.min(this.itemCount, this.visibleRows);
            int height = this.itemHeight;
            this.itemGap = Math.min((avail - shown * height) / (shown + 1), height + 1 >> 1);
        } else {
            this.itemGap = 0;
        }

        if (this.animPhase == 0 && this.itemCount > 0) {
            this.activateSelected();
        }

        if (this.flashOn) {
            this.visibleRows = 4;
        } else if (this.selectedItem < 0) {
            this.items2.removeAllElements();
        }

    }

    private void showText(String text) {
        this.flashOn = true;
        this.setLinesFromText(text);
        this.layoutLabels();
    }

    private void showPlainText(String text) {
        this.flashOn = true;
        this.setLinesFromText(text);
    }

    final void setLinesFromText(String text) {
        this.items2.removeAllElements();
        this.scrollOffset2 = 0;
        if (text != null) {
            items = this.items2;
            wrapText(text, this.baseY2, 1);
        }
    }

    private void drawBackdrop(Graphics graphics) {
        int step = this.sprites[11].getPixelWidth();

        for(int i = 0; i < canvasWidth; i += step) {
            this.sprites[11].paint(graphics, i, canvasHeight, 32);
        }

    }

    final void drawTextPanel(Graphics graphics, int top) {
        int lines = this.items2.size();
        int panelHeight = 0;
        int titleHeight = 0;
        int textType = -1;
        int iconId = -1;
        if (lines > 0) {
            if (lastSoundId > 0 && (lastSoundId < 59 || lastSoundId > 68)) {
                if (lastSoundId >= 37 && lastSoundId <= 40) {
                    textType = 13;
                    iconId = lastSoundId - 37;
                    titleHeight = this.sprites[textType].getFrameHeight(iconId) + 5;
                } else if (lastSoundId >= 26 && lastSoundId <= 29) {
                    textType = 2;
                    iconId = 23;
                    titleHeight = this.sprites[textType].getFrameHeight(iconId) + 5;
                } else if (lastSoundId >= 0 && lastSoundId <= 21) {
                    textType = 2;
                    iconId = lastSoundId;
                    titleHeight = this.sprites[textType].getFrameHeight(iconId) + 5;
                } else if (lastSoundId == 22) {
                    textType = 14;
                    iconId = 0;
                    titleHeight = this.sprites[textType].getFrameHeight(iconId) + 5;
                } else if (lastSoundId == 30) {
                    textType = 10;
                    iconId = 0;
                    titleHeight = this.sprites[textType].getFrameHeight(iconId) + 5;
                } else if (lastSoundId == 93) {
                    if (this.helpSprite == null) {
                        this.helpSprite = GameScene.acquire(61, 4);
                    }

                    textType = -2;
                    iconId = 0;
                    titleHeight = this.helpSprite.getFrameHeight(iconId) + 5;
                }
            }

            this.visibleRows = (canvasHeight - 16 - 5 - top - titleHeight) / this.cursorRow3;
            if (this.visibleRows > 4 && this.itemCount <= 1) {
                this.visibleRows = 4;
            }

            int textOffset = 0;
            if (lines < this.visibleRows) {
                top += (this.visibleRows - lines) * this.cursorRow3 >> 1;
                panelHeight = titleHeight + (lines * this.cursorRow3 + 5);
            } else {
                // leave room for the scroll arrows above and below the text
                textOffset = 13;
                panelHeight = titleHeight + (this.visibleRows * this.cursorRow3 + 5 + 26);
            }

            int totalHeight = (this.itemHeight + 5) * this.itemCount + panelHeight;
            if (top + totalHeight > canvasHeight - 16) {
                top += canvasHeight - 16 - (top + totalHeight);
            }

            if (top < 2) {
                top = 2;
            }

            drawFrame(graphics, canvasWidth - 122 >> 1, top, 122, panelHeight);
            if (lastSoundId > 0) {
                if (textType >= 0) {
                    if (textType == 2) {
                        this.drawIcon(graphics, canvasWidth >> 1, top + 4, iconId, 1);
                    } else if (textType != 13 && textType != 14 && textType != 10) {
                        this.sprites[textType].paintFrame(graphics, canvasWidth >> 1, top + 4, iconId, 1);
                    } else {
                        drawRenderer(graphics, this.sprites[textType], canvasWidth >> 1, top + 4, iconId, 1);
                    }
                } else if (textType == -2) {
                    drawRenderer(graphics, this.helpSprite, canvasWidth >> 1, top + 4, iconId, 1);
                }

                textOffset += titleHeight;
            }

            int row = textOffset + top;
            selectScreen(1);
            runScreen(2);
            int lastLine = this.scrollOffset2 + this.visibleRows;
            if (lines > lastLine) {
                lines = lastLine;
            }

            for(int line = this.scrollOffset2; line < lines; ++line) {
                drawText(graphics, (String) this.items2.elementAt(line), canvasWidth >> 1, row, 17);
                row += this.cursorRow3;
            }

            this.scrollLeft = canvasWidth - 122 >> 1;
            this.scrollRight = canvasWidth + 122 >> 1;
            this.scrollTop = top;
            this.scrollBottom = top + panelHeight;
            this.scrollStep = this.cursorRow3;
            this.hitLeft[0] = canvasWidth - this.boxWidth >> 1;
            this.hitRight[0] = canvasWidth + this.boxWidth >> 1;
            this.hitTop[0] = top + titleHeight + 2;
            this.hitBottom[0] = top + titleHeight + 2 + this.boxPad;
            this.hitLeft[1] = canvasWidth - this.boxWidth >> 1;
            this.hitRight[1] = canvasWidth + this.boxWidth >> 1;
            this.hitTop[1] = top + panelHeight - 2 - this.boxPad;
            this.hitBottom[1] = top + panelHeight - 2;
            if (this.scrollOffset2 > 0) {
                this.drawIcon(graphics, canvasWidth >> 1, top + titleHeight + 2, 11, 1);
            }

            if (this.scrollOffset2 < this.items2.size() - this.visibleRows) {
                this.drawIcon(graphics, canvasWidth >> 1, top + panelHeight - 2, 10, 33);
            }
        }

        if (this.itemCount > 0) {
            int row = top + panelHeight + 2;
            selectScreen(1);
            graphics.setColor(255, 255, 255);

            for(int item = this.scrollOffset2; item < this.itemCount; ++item) {
                if (item == this.selectedItem) {
                    runScreen(1);
                } else {
                    runScreen(2);
                }

                graphics.setColor(255, 255, 255);
                this.itemLeft[item] = canvasWidth >> 2;
                this.rowTop[item] = row - 1;
                this.itemMaxX[item] = (canvasWidth >> 2) + (canvasWidth >> 1);
                this.rowBottom[item] = row - 1 + this.itemHeight - 2;
                graphics.fillRoundRect(canvasWidth >> 2, row - 1, canvasWidth >> 1, this.itemHeight - 2, 5, 5);
                drawTextAligned(graphics, this.labels[item], canvasWidth >> 1, row - 5, 17, false);
                row += this.itemHeight + 5;
            }
        }

    }

    // 1-based index of the three-wide map sector that holds the cell.
    static int cellValue(int cell) {
        return 1 + (cellXs[cell] / 85 >> 2) + (cellYs[cell] / 85 >> 2) * 3;
    }

    private void drawCellInfo(Graphics graphics, boolean chromeVisible, int x, int y) {
        runScreen(0);
        SpriteSheet sprite;
        int sliceTotal = (sprite = this.sprites[5]).getFrameWidth(0) + sprite.getFrameWidth(1) + sprite.getFrameWidth(2) + sprite.getFrameWidth(3);
        int overflow = x + sliceTotal - canvasWidth;
        if (overflow < 0) {
            overflow = 0;
        }

        this.jumpHeight = sprite.getFrameWidth(1) + sprite.getFrameWidth(2) - overflow;
        int rightMargin = canvasWidth + sprite.getFrameWidth(2) - (x + sprite.getFrameWidth(0) + sprite.getFrameWidth(3));
        if (rightMargin > sprite.getFrameWidth(1)) {
            rightMargin = sprite.getFrameWidth(1);
        }

        if (this.hoverIndex != -1) {
            int rightMargin2 = buttonTable[this.hoverIndex][0];
            this.tipTitle = getText(buttonTable[this.hoverIndex][1]);
            this.subtitleText = getText(199) + " " + infoTable[rightMargin2][0];
        } else if (selectedTile != -1) {
            this.tipTitle = getText(cellTable[selectedTile][1]);
            this.subtitleText = getText(sizeTable[cellTable[selectedTile][0]][6]);
        } else {
            this.tipTitle = null;
            this.subtitleText = null;
        }

        if (this.tipTitle != null) {
            this.powerLevel = Math.max(screenTextWidth(2, this.tipTitle), screenTextWidth(2, this.subtitleText)) - this.jumpHeight;
            if (this.powerLevel < 0) {
                this.powerLevel = 0;
            }
        } else {
            this.powerLevel = 0;
        }

        int shortfall;
        if (this.markMode == 0) {
            if ((selectedTile != -1 || this.hoverIndex != -1) && chromeVisible) {
                this.scrollOffset += 9;
                graphics.setClip(x + sprite.getFrameWidth(0), 0, rightMargin, canvasHeight);
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) - this.scrollOffset % sprite.getFrameWidth(1), y, 1, 0);
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) - this.scrollOffset % sprite.getFrameWidth(1) + sprite.getFrameWidth(1), y, 1, 0);
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) + sprite.getFrameWidth(1), y, 2, 0);
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) + sprite.getFrameWidth(2) + this.jumpHeight, y, 3, 0);
                if (this.powerLevel > 0) {
                    overflow = this.bombsLimit;
                    if (this.bombsLimit > this.powerLevel) {
                        overflow = this.powerLevel;
                    } else if (this.bombsLimit < 0) {
                        overflow = 0;
                    }

                    if (overflow >= 0) {
                        graphics.setClip(x + sprite.getFrameWidth(0) + 2, 0, this.jumpHeight - 2, canvasHeight);
                        drawText(graphics, this.tipTitle, x + sprite.getFrameWidth(0) + 2 - overflow, y + 15, 6);
                        selectScreen(1);
                        runScreen(0);
                        drawText(graphics, this.subtitleText, x + sprite.getFrameWidth(0) - overflow, y + 20, 20);
                        selectScreen(2);
                        graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    }
                } else {
                    drawText(graphics, this.tipTitle, x + sprite.getFrameWidth(0) + 2, y + 15, 6);
                    selectScreen(1);
                    runScreen(0);
                    drawText(graphics, this.subtitleText, x + sprite.getFrameWidth(0), y + 20, 20);
                    selectScreen(2);
                }
            } else {
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0), y, 3, 0);
                this.tipTitle = null;
            }
        } else {
            if (this.markMode == 1) {
                shortfall = closeSlideSteps[this.bombsPlaced];
            } else {
                shortfall = openSlideSteps[this.bombsPlaced];
            }

            if (shortfall < sprite.getFrameWidth(1)) {
                graphics.setClip(x + sprite.getFrameWidth(0), 0, rightMargin - shortfall, canvasHeight);
                this.sprites[5].paintFrame(graphics, x + sprite.getFrameWidth(0) - shortfall, y, 1, 0);
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
            }

            sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) - shortfall + this.jumpHeight, y, 3, 0);
        }

        this.sprites[6].paint(graphics, x + 4, y + 5, 0);
        if (this.angle != 0) {
            graphics.setColor(49, 57, 157);
            graphics.fillArc(x + 19 - 16, y + 20 - 16, 32, 32, 90, this.angle);
        }

        if (this.arcAngle != 0) {
            graphics.setColor(85, 176, 242);
            graphics.fillArc(x + 19 - 16, y + 20 - 16, 32, 32, 90 + this.angle, this.arcAngle);
        }

        if (this.arcAngle2 != 0) {
            graphics.setColor(153, 237, 255);
            graphics.fillArc(x + 19 - 16, y + 20 - 16, 32, 32, 90 + this.angle + this.arcAngle, this.arcAngle2);
        }

        sprite.paintFrame(graphics, x, y, 0, 0);
        int stars;
        if (this.markMode == 0 && selectedTile >= 0 && (stars = cellTable[selectedTile][3] - 7) >= 0 && stars < 5) {
            int[] values = offsetTable[stars & 1];

            for(shortfall = 0; shortfall <= stars; ++shortfall) {
                this.drawIcon(graphics, x + values[shortfall << 1], y + values[(shortfall << 1) + 1], 27, 0);
            }
        }

        drawText(graphics, this.gameData2.formatClock(), x + 18, y + 36 - 2, 17);
    }

    final int drawBottomBar(Graphics graphics, int x, int y) {
        int height = this.sprites[9].getPixelHeight();
        if ((y += canvasHeight - 8 - height >> 1) < 5) {
            y = 5;
        }

        this.sprites[9].paint(graphics, x, y, 0);
        return y;
    }
}
