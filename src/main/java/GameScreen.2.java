import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas2 {
    static int screenId;
    static Vector queue;
    Vector entries = new Vector<>();
    private Vector moreEntries;
    private boolean enabled;
    private static ScreenPainter fallbackPainter;
    PetState petState;
    static int[] scriptIndex;
    static int scriptCount;
    static short[][] scripts;
    private int tick = 0;
    private int[] trail = new int[20];
    private int trailIndex = 0;
    int stepCount;
    private int iconFrame = 0;
    int[] animState = new int[3];
    private int hintTimer = -1;
    private SpriteSheet sparkleSprite;
    private SpriteSheet burstSprite;
    public static int[] selection = new int[5];
    private boolean locked;
    private int offsetX = 0;
    private int offsetY = 0;
    private int gridCol;
    private int gridRow;
    SpriteSheet[] sprites;
    private static int[] sleepFrames;
    private static int[] jumpOffsets;
    private static int[] bounceOffsets;
    private static int[] floatX;
    private static int[] floatY;
    private static int[] pathX;
    private static int[] pathY;
    private static int[] sparkleX;
    private static int[] sparkleY;
    private int arrowWidth;
    private int arrowHeight;
    private int[] arrowLeft = new int[16];
    private int[] arrowRight = new int[16];
    private int[] arrowTop = new int[16];
    private int[] arrowBottom = new int[16];
    private int[] itemLeft = new int[16];
    private int[] itemRight = new int[16];
    private int[] itemTop = new int[16];
    private int[] itemBottom = new int[16];
    private int pressedKey = 0;
    private int pressedItem = 0;
    private int pressedArrow = 0;
    private int dragStartX = 0;
    private int dragStartY = 0;
    private static int[][] rowTable;
    private static int[][] columnTable;
    private static int errorCode;
    private static String lock;
    private int progress;
    private int progressMax;
    private boolean crashed = false;
    private String crashName = "";
    private int[] menuIds;
    private String[] menuLabels;
    private int menuCount;
    private int menuSelected;
    private int menuLineHeight;
    private int menuSpacing;
    int visibleCount;
    int scrollTop;
    private int loadingY;
    private static int subState;
    private boolean cursorHidden;
    private boolean showOverlay;
    private int hoverShortcut = -1;
    private int hintHeight;
    private int hintWidth;
    private static int fontHeight;
    public static int currentPlace;
    private int tileCol = -1;
    private int tileRow = -1;
    private int tileOffsetX;
    private int tileOffsetY;
    private int cursorX;
    private int cursorY;
    private int petBaseX;
    private int petBaseY;
    private int petLift;
    private int[] depthOrder;
    private Graphics mapGraphics;
    private int[][] shortcuts = {{13, 373, 0, 0}, {15, 374, 1, 1}, {17, 375, 2, 2}, {12, 377, 3, 3}, {14, 378, 4, 4},
            {16, 380, 6, 5}, {18, 381, 5, 6}, {19, 382, 7, 7}};
    public static final int[][] placeTable;
    public static int[][] placeSizes;
    private static short[] mapX;
    private static short[] mapY;

    public final void paintScreen(Graphics graphics) {
        if (!crashed) {
            try {
                synchronized (lock) {
                    for (int n = 0; n < 16; n++) {
                        arrowLeft[n] = -1;
                        arrowRight[n] = -1;
                        arrowTop[n] = -1;
                        arrowBottom[n] = -1;
                    }
                    pressedKey = -1;
                    pressedItem = -1;
                    pressedArrow = -1;
                    dragStartX = -1;
                    dragStartY = -1;
                    if (screenId != 103 && screenId != 102) {
                        if (screenId == 155) {
                            if (sprites[0] == null) {
                                loadImage(68);
                                loadImage(69);
                            }
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            selectFont(2);
                            selectColor(0);
                            drawText(graphics, getString(10), screenWidth >> 1, 5, 17);
                            if (sprites[0] != null) {
                                int level = 5 + progress * 10 / progressMax;
                                int count = (screenWidth - 10) / 20;
                                int startX = screenWidth - (count - 1) * 20 - sprites[1].getWidth() >> 1;
                                int barY = loadingY + 36;
                                for (int n = 0; n < count; n++) {
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    sprites[1].drawFrame(graphics, startX + n * 20, barY, 0, 2);
                                    int fill = level + (randomBetween(0, 4) + randomBetween(0, 4) - 5);
                                    if (fill < 0) {
                                        fill = 0;
                                    }
                                    // the clip top sets how full each cell looks
                                    graphics.setClip(0, loadingY + 73 - fill * 73 / 15, screenWidth, screenHeight);
                                    sprites[0].drawFrame(graphics, startX + 1 + n * 20, barY, 0, 2);
                                }
                            }
                        } else if (screenId >= 500) {
                            if (screenId == 501) {
                                if (subState == 1021) {
                                    drawInfoScreen(graphics);
                                } else if (subState == 1087 && animState[0] == 7) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    int step = animState[2];
                                    int walkerX = screenWidth - step * petState.speed * 3 * 20 / 12;
                                    if (walkerX < screenWidth / 3) {
                                        walkerX = screenWidth / 3;
                                    }
                                    int groundY = screenHeight * 3 >> 2;
                                    int kind = placeTable[currentPlace][0];
                                    int placeLeft = (screenWidth << 1) / 3 - walkerX;
                                    sprites[3].drawFrame(graphics, placeLeft - (placeSizes[kind][0] >> 1),
                                            groundY - placeSizes[kind][1], kind, 0);
                                    int bob;
                                    if (petState.pose == 0) {
                                        bob = animState[1];
                                        if (bob == 2) {
                                            bob = 3;
                                        } else if (bob != 0) {
                                            bob = 2;
                                        }
                                    } else {
                                        bob = randomBetween(0, 1);
                                        if (petState.pose == 3) {
                                            bob += 20;
                                        }
                                    }
                                    sprites[13].drawFrame(graphics, walkerX, groundY - bob + 5, petState.pose, 0);
                                    selectFont(1);
                                    selectColor(0);
                                    drawText(graphics, getString(426), screenWidth >> 1, 10, 17);
                                    drawStatusBar(graphics, false, 50, 25);
                                    drawHud(graphics);
                                } else if (subState == 1087 && animState[0] == 9 || subState == 1003) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    selectFont(1);
                                    selectColor(0);
                                    int mapLeft = screenWidth - 69 >> 1;
                                    int space = screenHeight - 69 - 5 - 10;
                                    space -= 10;
                                    int titleHeight = fontHeightOf(2);
                                    int mapTop;
                                    if (space < titleHeight) {
                                        mapTop = 5;
                                    } else {
                                        selectFont(2);
                                        selectColor(0);
                                        drawText(graphics, getString(435), screenWidth >> 1, 0, 17);
                                        mapTop = space + titleHeight >> 1;
                                    }
                                    graphics.setColor(138, 138, 138);
                                    graphics.fillRect(mapLeft, mapTop, 69, 69);
                                    for (int n = mapX.length - 1; n >= 0; n--) {
                                        int kind = placeTable[n][0];
                                        int color;
                                        int size;
                                        switch (kind) {
                                            case 2:
                                                color = 16383148;
                                                size = 4;
                                                break;
                                            case 3:
                                                color = 16296875;
                                                size = 5;
                                                break;
                                            case 4:
                                                color = 9736896;
                                                size = 6;
                                                break;
                                            case 11:
                                                color = 16699750;
                                                size = 6;
                                                break;
                                            case 12:
                                                color = 11711154;
                                                size = 8;
                                                break;
                                            default:
                                                color = 16383148;
                                                size = kind - 2 + 2;
                                                break;
                                        }
                                        int dot = size >> 1;
                                        if (dot != 0) {
                                            graphics.setColor(0);
                                            graphics.fillRect(mapLeft + mapX[n] * 69 / 680 - 1,
                                                    mapTop + mapY[n] * 69 / 680 - 1, dot + 2, dot + 2);
                                            graphics.setColor(color);
                                            graphics.fillRect(mapLeft + mapX[n] * 69 / 680,
                                                    mapTop + mapY[n] * 69 / 680, dot, dot);
                                        }
                                    }
                                    graphics.setColor(0);
                                    graphics.drawLine(mapLeft, mapTop + 34 - 1, mapLeft + 69, mapTop + 34 - 1);
                                    graphics.drawLine(mapLeft + 34, mapTop, mapLeft + 34, mapTop + 69);
                                    selectFont(1);
                                    selectColor(0);
                                    int petRow = (mapY[petState.place] << 1) / 680;
                                    int petCol = (mapX[petState.place] << 1) / 680;
                                    sprites[13].drawFrame(graphics, mapLeft + 17 + petCol * 34,
                                            mapTop + (petRow + 1) * 34, petState.pose, 0);
                                    int iconOffsetX = 34 - sprites[2].getFrameWidth(13) >> 1;
                                    int iconOffsetY = 34 - sprites[2].getFrameHeight(13) >> 1;
                                    boolean[] covered = new boolean[4];
                                    boolean[] opening = new boolean[4];
                                    switch (petState.unlockedAreas) {
                                        case 1:
                                            covered[1] = true;
                                        case 2:
                                            covered[2] = true;
                                        case 3:
                                            covered[3] = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    int step = animState[2];
                                    if (subState == 1087 && animState[0] == 9) {
                                        if (petState.unlockedAreas == 4) {
                                            opening[3] = true;
                                        } else if (petState.unlockedAreas == 3) {
                                            opening[2] = true;
                                        } else if (petState.unlockedAreas == 2) {
                                            opening[1] = true;
                                        }
                                    }
                                    int clipX = graphics.getClipX();
                                    int clipY = graphics.getClipY();
                                    int clipWidth = graphics.getClipWidth();
                                    int clipHeight = graphics.getClipHeight();
                                    int tileWidth = sprites[15].getWidth();
                                    int tileHeight = sprites[15].getHeight();
                                    for (int quarter = 0; quarter < opening.length; quarter++) {
                                        int quarterX = mapLeft + quarter / 2 * 34;
                                        int quarterY = mapTop + (34 - quarter % 2 * 34);
                                        if (covered[quarter] || opening[quarter]) {
                                            if (!opening[quarter] || step <= 6) {
                                                graphics.setClip(quarterX, quarterY, 34, 34);
                                                for (int ty = 0; ty < 34; ty += tileHeight) {
                                                    for (int tx = 0; tx < 34; tx += tileWidth) {
                                                        sprites[15].drawFrame(graphics, quarterX + tx, quarterY + ty, 0);
                                                    }
                                                }
                                            }
                                            int jitterX = 0;
                                            int jitterY = 0;
                                            if (opening[quarter]) {
                                                if (step < 6) {
                                                    jitterY = randomBetween(-1, 2);
                                                } else {
                                                    graphics.setClip(mapLeft, mapTop, 69, 69);
                                                    int fall = step - 6;
                                                    jitterY = fall * -10 + (fall * 5 * fall >> 1);
                                                }
                                            }
                                            if (offsetY > 0 && offsetX == quarter) {
                                                jitterX = randomBetween(-1, 2);
                                                jitterY = randomBetween(-1, 2);
                                            }
                                            drawIcon(graphics, quarterX + iconOffsetX + jitterX,
                                                    quarterY + iconOffsetY + jitterY, 13, 0);
                                        }
                                    }
                                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                                    sprites[7].drawFrame(graphics, mapLeft + gridCol * 34, mapTop + gridRow * 34, 0, 0);
                                    sprites[7].drawFrame(graphics, mapLeft + (gridCol + 1) * 34,
                                            mapTop + (gridRow + 1) * 34, 1, 0);
                                    if (screenHeight < 128) {
                                        mapTop -= 4;
                                    }
                                    drawText(graphics, getString(440), screenWidth >> 1, mapTop + 69 + 5, 17);
                                } else {
                                    graphics.translate(offsetX, offsetY);
                                    mapGraphics = graphics;
                                    renderMap(-1, 0);
                                    mapGraphics = null;
                                    int viewX = tileCol * 43 - tileOffsetX;
                                    int viewY = tileRow * 43 - tileOffsetY;
                                    int petDrawX = petBaseX - viewX;
                                    int petDrawY = petBaseY + petLift - viewY;
                                    if (petState.pose == 3) {
                                        petDrawY += randomBetween(-1, 2) - 20;
                                    }
                                    sprites[13].drawFrame(graphics, petDrawX, petDrawY, petState.pose, 0);
                                    hoverShortcut = -1;
                                    if (!petState.sleeping && !petState.eating && !petState.bathing) {
                                        for (int n = 0; n < shortcuts.length; n++) {
                                            int place = shortcuts[n][0];
                                            int kind = placeTable[place][0];
                                            int placeWidth = placeSizes[kind][0];
                                            int placeHeight = placeSizes[kind][1];
                                            int buttonX = placeX(place) - viewX + (placeWidth >> 1)
                                                    - (sprites[17].getFrameWidth(0) >> 1);
                                            int buttonY = placeY(place) - viewY + placeHeight
                                                    - (sprites[17].getFrameHeight(0) >> 1);
                                            sprites[17].drawFrame(graphics, buttonX, buttonY, 0, 0);
                                            sprites[16].drawFrame(graphics, buttonX + 2, buttonY + 3, shortcuts[n][2], 0);
                                            if (cursorX > buttonX && cursorX < buttonX + 45 && cursorY > buttonY
                                                    && cursorY < buttonY + 45) {
                                                hoverShortcut = n;
                                            }
                                        }
                                    }
                                    selectFont(2);
                                    if (subState != 1087) {
                                        if (!petState.sleeping && !petState.eating && !petState.bathing
                                                && petState.goal >= 0 && petState.goalPlace >= 0
                                                && petState.goalPlace < placeTable.length) {
                                            int kind = placeTable[petState.goalPlace][0];
                                            int targetX = placeX(petState.goalPlace) + (placeSizes[kind][0] >> 1) - viewX;
                                            int targetY = placeY(petState.goalPlace) - viewY + (placeSizes[kind][1] >> 1);
                                            boolean blink = (tick >> 2) % 2 == 0;
                                            if (targetX >= 0 && targetX < screenWidth && targetY >= 10
                                                    && targetY < screenHeight - 16) {
                                                drawIcon(graphics, targetX, targetY - (blink ? 8 : 5), 21, 0);
                                            } else {
                                                // goal is off screen: point at it from the screen edge
                                                int reachUp = (screenHeight >> 1) - 36;
                                                int reachDown = (screenHeight >> 1) - 16;
                                                int halfWidth = screenWidth >> 1;
                                                int dx = targetX - (screenWidth >> 1);
                                                int dy = targetY - (screenHeight >> 1);
                                                int absDx = dx < 0 ? -dx : dx;
                                                if (dy < 0 && absDx * reachUp / -dy < halfWidth) {
                                                    int arrowX = (screenWidth >> 1) + dx * reachUp / -dy;
                                                    int arrowY = (screenHeight >> 1) + dy * reachUp / -dy;
                                                    drawIcon(graphics, arrowX, arrowY, 11, 1);
                                                    drawIcon(graphics, arrowX, arrowY + 13 - 3 + 8 - (blink ? 8 : 5),
                                                            21, 0);
                                                } else if (dy > 0 && absDx * reachDown / dy < halfWidth) {
                                                    int arrowX = (screenWidth >> 1) + dx * reachDown / dy;
                                                    int arrowY = (screenHeight >> 1) + dy * reachDown / dy;
                                                    drawIcon(graphics, arrowX, arrowY, 10, 33);
                                                    drawIcon(graphics, arrowX, arrowY - 13 - (blink ? 8 : 5), 21, 0);
                                                } else {
                                                    int arrowY = (screenHeight >> 1) + dy * halfWidth / absDx;
                                                    int edgeX = dx * halfWidth / absDx;
                                                    if (edgeX > 0) {
                                                        int arrowX = edgeX + (screenWidth >> 1);
                                                        drawIcon(graphics, arrowX, arrowY, 12, 10);
                                                        drawIcon(graphics, arrowX - 13 + 3, arrowY - (blink ? 8 : 5),
                                                                21, 8);
                                                    } else {
                                                        int arrowX = edgeX + (screenWidth >> 1);
                                                        drawIcon(graphics, arrowX, arrowY, 9, 2);
                                                        drawIcon(graphics, arrowX + 13 - 3, arrowY - (blink ? 8 : 5),
                                                                21, 0);
                                                    }
                                                }
                                            }
                                        }
                                        int cursorHalfWidth = sprites[14].getFrameWidth(0) >> 1;
                                        int cursorHalfHeight = sprites[14].getFrameHeight(0) >> 1;
                                        if (petState.getHappiness() >= 25) {
                                            if (!cursorHidden) {
                                                sprites[4].drawFrame(graphics, cursorX, cursorY, tick % 2, 33);
                                            }
                                            if (petState.getHappiness() >= 50) {
                                                int index = trailIndex;
                                                int count = 10;
                                                if (petState.getHappiness() < 95) {
                                                    count = 5;
                                                }
                                                for (int n = 0; n < count; n++) {
                                                    index -= 2;
                                                    if (index < 0) {
                                                        index = 18;
                                                    }
                                                    sprites[4].drawFrame(graphics,
                                                            trail[index] - viewX + cursorHalfWidth,
                                                            trail[index + 1] - viewY + cursorHalfHeight,
                                                            (tick % 2 + n + (n % 2 == 0 ? 2 : 0)) % 5, 33);
                                                }
                                            }
                                        }
                                        sprites[14].drawFrame(graphics, cursorX, cursorY, 0, 0);
                                    }
                                    drawStatusBar(graphics, true, 2, 2);
                                    if (hintTimer >= 0 && subState == 1001) {
                                        String leftText = getString(Device.touchMode ? 42 : 438);
                                        hintWidth = screenTextWidth(1, leftText);
                                        selectFont(1);
                                        selectColor(2);
                                        hintHeight = 31;
                                        if (hintTimer < 6) {
                                            hintHeight = hintHeight * hintTimer / 6;
                                        } else if (hintTimer > 30 && !Device.touchMode) {
                                            hintHeight = hintHeight * (36 - hintTimer) / 6;
                                        }
                                        drawPanel(graphics, 0, screenHeight - hintHeight, hintWidth + 5, 15);
                                        drawText(graphics, leftText, 2, screenHeight - hintHeight, 20);
                                        if (petState.unlockedAreas > 0) {
                                            String rightText = getString(Device.touchMode ? 43 : 439);
                                            hintWidth = screenTextWidth(1, rightText);
                                            drawPanel(graphics, screenWidth - (hintWidth + 5), screenHeight - hintHeight,
                                                    hintWidth + 5, 15);
                                            drawText(graphics, rightText, screenWidth - (hintWidth + 5) + 2,
                                                    screenHeight - hintHeight, 20);
                                        }
                                    }
                                    drawHud(graphics);
                                    if (subState == 1002) {
                                        selectFont(2);
                                        int menuWidth = sprites[9].getWidth();
                                        int menuLeft = screenWidth - menuWidth - 5;
                                        int lineY = drawTitle(graphics, menuLeft, 0) + 22;
                                        int centerX = menuLeft + (menuWidth >> 1);
                                        for (int item = scrollTop; item < scrollTop + visibleCount && item < menuCount;
                                             item++) {
                                            if (menuIds[item] == 516) {
                                                selectColor(4);
                                            } else {
                                                selectColor(0);
                                            }
                                            boolean highlighted = false;
                                            int shift = 0;
                                            if (item == menuSelected) {
                                                if (menuIds[item] == 516) {
                                                    shift = 2;
                                                } else {
                                                    highlighted = true;
                                                }
                                            }
                                            drawText(graphics, menuLabels[item], centerX, lineY + shift, 17, highlighted);
                                            itemLeft[item] = centerX - (screenTextWidth(2, menuLabels[item]) >> 1);
                                            itemRight[item] = centerX + (screenTextWidth(2, menuLabels[item]) >> 1);
                                            itemTop[item] = lineY;
                                            itemBottom[item] = lineY + menuLineHeight + menuSpacing;
                                            lineY += menuLineHeight + menuSpacing;
                                        }
                                    } else if (subState == 1085) {
                                        drawInventory(graphics, screenWidth);
                                    } else if (subState == 1087) {
                                        int animation = animState[0];
                                        if (animation == 1) {
                                            int phase = animState[1];
                                            int step = animState[2];
                                            int baseX = placeX(petState.place) - tileCol * 43 + tileOffsetX;
                                            int baseY = placeY(petState.place) - tileRow * 43 + tileOffsetY;
                                            int iconSize = sprites[2].getFrameWidth(4);
                                            if (phase == 0) {
                                                drawIcon(graphics, baseX + pathX[step], baseY + pathY[step], 4, 0);
                                                if (step < 3) {
                                                    graphics.setClip(baseX + pathX[step], baseY + pathY[step],
                                                            iconSize, iconSize);
                                                    sprites[3].drawFrame(graphics, baseX, baseY, 12, 0);
                                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                                }
                                            } else {
                                                int endX = baseX + pathX[pathX.length - 1];
                                                int endY = baseY + pathY[pathY.length - 1];
                                                if (phase == 1) {
                                                    drawIcon(graphics, endX, endY, 4, 0);
                                                } else {
                                                    for (int n = 0; n < 8; n++) {
                                                        int dx;
                                                        int dy;
                                                        if (n % 2 == 0) {
                                                            if (n % 4 == 0) {
                                                                dx = 0;
                                                                dy = (1 - (n >> 1)) * -iconSize;
                                                            } else {
                                                                dx = (2 - (n >> 1)) * -iconSize;
                                                                dy = 0;
                                                            }
                                                        } else {
                                                            int diagX = n < 4 ? -iconSize : iconSize;
                                                            int diagY = n != 1 && n != 7 ? iconSize : -iconSize;
                                                            dx = diagX * 10 / 14;
                                                            dy = diagY * 10 / 14;
                                                        }
                                                        if (phase == 2 && step == 1) {
                                                            dx = dx * 9 >> 3;
                                                            dy = dy * 9 >> 3;
                                                        } else if (phase == 4) {
                                                            int spread = step - (n << 1) + 1;
                                                            if (spread > 0) {
                                                                dx += dx * spread * spread >> 2;
                                                                dy += dy * spread * spread >> 2;
                                                            }
                                                        }
                                                        drawIcon(graphics, endX + dx, endY + dy, 4, 0);
                                                    }
                                                }
                                            }
                                        } else if (animation == 2) {
                                            int step = animState[2];
                                            selectFont(2);
                                            selectColor(0);
                                            String text = getString(293);
                                            int length = text.length();
                                            int textWidth = screenTextWidth(2, text);
                                            int shown = step;
                                            if (step > length) {
                                                shown = length;
                                            }
                                            String visible = text.substring(0, shown);
                                            int textY = screenHeight - 10 >> 1;
                                            int textX = screenWidth - textWidth >> 1;
                                            drawText(graphics, visible, textX, textY, 20, false);
                                            if (step >= shown + 6) {
                                                textY += 10;
                                                sprites[4].drawFrame(graphics, textX - 10, textY, tick / 2, 33);
                                                drawIcon(graphics, textX - 10, textY, 6, 0);
                                                sprites[4].drawFrame(graphics, textX + textWidth + 10, textY, tick / 2, 33);
                                                drawIcon(graphics, textX + textWidth + 10, textY, 6, 0);
                                            } else {
                                                for (int n = 0; n < length >> 1; n++) {
                                                    int age = step - (n << 1);
                                                    if (age >= 0 && age < 8) {
                                                        drawIcon(graphics,
                                                                textX + textWidth * n / (length >> 1) - age * 5,
                                                                textY - (age << 3) + age * 3 * age,
                                                                age < 3 ? 2 : 1, 0);
                                                    }
                                                }
                                            }
                                        } else if (animation == 3 || animation == 4) {
                                            int step = animState[2];
                                            int baseX = placeX(petState.place) - tileCol * 43 + tileOffsetX;
                                            int baseY = placeY(petState.place) - tileRow * 43 + tileOffsetY;
                                            int length = floatX.length;
                                            int unit = placeSizes[placeTable[currentPlace][0]][0] / 9;
                                            int placeHeight = placeSizes[placeTable[currentPlace][0]][1];
                                            sprites[10].drawFrame(graphics, baseX + unit + (floatX[step % length] << 1),
                                                    baseY + placeHeight * 30 / 85 - (floatY[step % length] << 1),
                                                    step / length % 3, 0);
                                            if (step > 3) {
                                                sprites[10].drawFrame(graphics,
                                                        baseX + (unit << 2) + (floatX[(step - 3) % length] << 1),
                                                        baseY + placeHeight * 20 / 85 - (floatY[(step - 3) % length] << 1),
                                                        2 - (step - 3) / length % 3, 0);
                                            }
                                            if (step > 6) {
                                                sprites[10].drawFrame(graphics,
                                                        baseX + unit * 6 + (floatX[(step - 6) % length] << 1),
                                                        baseY + placeHeight * 35 / 85 - (floatY[(step - 6) % length] << 1),
                                                        (step - 6) / length % 3, 0);
                                            }
                                            int half = step >> 1;
                                            int boxY = (screenHeight >> 1)
                                                    + ((screenHeight >> 1) - 16 - (fontHeight + 10 + 12 + 5) >> 1);
                                            drawPanel(graphics, screenWidth - 122 >> 1, boxY, 122, fontHeight + 10 + 12 + 5);
                                            selectFont(1);
                                            selectColor(2);
                                            int lineHeight = fontHeight;
                                            String title = getString(231);
                                            drawText(graphics, title, screenWidth >> 1, boxY + lineHeight - 3, 17, false);
                                            int rating = placeTable[petState.place][3] - 7 + 1;
                                            int iconWidth = sprites[2].getFrameWidth(2) + 1 >> 1;
                                            int iconHeight = sprites[2].getFrameHeight(2) + 1 >> 1;
                                            int starsY = lineHeight + (iconHeight * 3 - 10 >> 1);
                                            int starsX = ((122 - screenTextWidth(1, title) >> 1) - (iconWidth << 2) >> 1)
                                                    + (screenWidth - 122 >> 1);
                                            if (rating > 3) {
                                                starsY -= iconHeight >> 1;
                                            }
                                            for (int n = 0; n < 3; n++) {
                                                if (n == 1) {
                                                    if (rating == 1) {
                                                        break;
                                                    }
                                                    if (rating == 2) {
                                                        continue;
                                                    }
                                                }
                                                drawIcon(graphics, starsX + iconWidth * n, boxY + starsY, 2, 0);
                                                drawIcon(graphics, screenWidth - starsX - (iconWidth << 1) - iconWidth * n,
                                                        boxY + starsY, 2, 0);
                                            }
                                            if (rating > 3) {
                                                rating -= 3;
                                                int secondRowY = starsY + iconHeight;
                                                for (int n = 0; n < rating; n++) {
                                                    drawIcon(graphics, starsX + (iconWidth + 1 >> 1) + iconWidth * n,
                                                            boxY + secondRowY, 2, 0);
                                                    drawIcon(graphics,
                                                            screenWidth - starsX - (iconWidth << 1) - (iconWidth + 1 >> 1)
                                                                    - iconWidth * n,
                                                            boxY + secondRowY, 2, 0);
                                                }
                                            }
                                            int gained = 0;
                                            int rowY = fontHeight + 10 + 2;
                                            int halfIcon = iconWidth + 1 >> 1;
                                            int before = petState.stats[selection[0]][1];
                                            boolean changed = false;
                                            boolean firstResult = animState[0] == 3;
                                            if (half != 1 && half != 3 && half != 5) {
                                                if (half > 6 && half <= before + 6) {
                                                    gained = half - 6;
                                                    before -= gained;
                                                } else if (half > before + 6) {
                                                    if (firstResult) {
                                                        gained = petState.stats[selection[0]][2];
                                                    } else {
                                                        gained = petState.stats[selection[0]][3];
                                                    }
                                                    if (gained != before) {
                                                        changed = true;
                                                    }
                                                }
                                            } else {
                                                before = 0;
                                            }
                                            int leftX = (48 - (halfIcon << 3) >> 1) + (screenWidth - 122 >> 1);
                                            drawIcon(graphics, leftX, boxY + rowY, 1, 0);
                                            for (int n = 0; n < before; n++) {
                                                drawIcon(graphics, leftX + 13 + halfIcon * n, boxY + rowY, 2, 0);
                                            }
                                            int rightX = (48 - (halfIcon << 3) >> 1) + (screenWidth >> 1);
                                            drawIcon(graphics, rightX, boxY + rowY, firstResult ? 3 : 4, 0);
                                            for (int n = 0; n < gained; n++) {
                                                drawIcon(graphics, rightX + 13 + halfIcon * n, boxY + rowY, 2, 0);
                                            }
                                            if (changed) {
                                                graphics.setClip(0, 0, screenWidth, boxY + fontHeight + 10 + 12 + 5 - 2);
                                                for (int n = gained; n < before; n++) {
                                                    drawIcon(graphics, rightX + 13 + halfIcon * n,
                                                            boxY + rowY + (iconHeight >> 1) * (half - 6 - before), 2, 0);
                                                }
                                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                            }
                                        } else if (animation == 6) {
                                            selectFont(2);
                                            selectColor(4);
                                            int baseX = placeX(petState.place) - tileCol * 43 + tileOffsetX;
                                            int baseY = placeY(petState.place) - tileRow * 43 + tileOffsetY;
                                            int placeWidth = placeSizes[placeTable[currentPlace][0]][0];
                                            int bedX = baseX + placeWidth;
                                            sprites[8].drawFrame(graphics, bedX - 17, baseY - 13, 0);
                                            drawIcon(graphics, bedX - 8, baseY - 6, sleepFrames[iconFrame], 0);
                                            int letterX = bedX - placeWidth;
                                            int first = animState[1];
                                            if (first > -1) {
                                                int index = first / 2;
                                                drawText(graphics, "Z", letterX + floatX[index], baseY - floatY[index], 20);
                                            }
                                            int second = animState[2];
                                            if (second > -1) {
                                                int index = second / 2;
                                                drawText(graphics, "Z", letterX + floatX[index], baseY - floatY[index], 20);
                                            }
                                        } else if (animation == 8) {
                                            int step = animState[2];
                                            int kind = placeTable[currentPlace][0];
                                            int centerX = placeX(petState.place) + (placeSizes[kind][0] >> 1)
                                                    - tileCol * 43 + tileOffsetX;
                                            int bottomY = placeY(petState.place) + placeSizes[kind][1]
                                                    - tileRow * 43 + tileOffsetY;
                                            for (int n = 0; n < 9; n++) {
                                                if (n == 5) {
                                                    if (step - n >= 0 && step - n < 6) {
                                                        burstSprite.drawFrame(graphics, centerX, bottomY, step - n, 33);
                                                    }
                                                } else {
                                                    if (step - n >= 0 && step - n < 5) {
                                                        sparkleSprite.drawFrame(graphics, centerX + sparkleX[n],
                                                                bottomY - sparkleY[n], step - n, 33);
                                                    }
                                                    if (n == 2 && step - n >= 0 && step - n < 5) {
                                                        sparkleSprite.drawFrame(graphics, centerX + sparkleX[5],
                                                                bottomY - sparkleY[5], step - n, 33);
                                                    }
                                                    if (n >= 6 && step - n >= 0 && step - n < 5) {
                                                        sparkleSprite.drawFrame(graphics, centerX - sparkleX[n],
                                                                bottomY - sparkleY[n], step - n, 33);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (showOverlay) {
                                        drawOverlay(graphics, 38);
                                    }
                                    graphics.translate(-offsetX, -offsetY);
                                }
                            } else if (screenId == 520) {
                                String[] lines = {new StringBuffer().append(getString(298)).append(petState.getName())
                                        .toString(),
                                        new StringBuffer().append(getString(299)).append(petState.getAgeText()).toString(),
                                        formatStat(petState.age, 0),
                                        new StringBuffer().append(getString(301)).append(formatStat(petState.weight, 1))
                                                .toString()};
                                SpriteSheet[] icons = {sprites[2], sprites[2], sprites[2], sprites[2]};
                                int[] frames = {1, 6, 8, 15};
                                int lineY = 25;
                                menuCount = lines.length;
                                drawWindow(graphics, 0, 0);
                                String title = getString(69);
                                selectFont(2);
                                selectColor(2);
                                drawText(graphics, title, screenWidth + 18 >> 1, 4, 17);
                                selectFont(1);
                                selectColor(2);
                                for (int item = scrollTop; item < scrollTop + visibleCount && item < menuCount; item++) {
                                    icons[item].drawFrame(graphics, 23, lineY + 3 + 5, frames[item], 3);
                                    drawText(graphics, lines[item], 35, lineY, 20);
                                    lineY += 18;
                                }
                                arrowLeft[0] = screenWidth + 18 - arrowWidth >> 1;
                                arrowRight[0] = screenWidth + 18 + arrowWidth >> 1;
                                arrowTop[0] = 25 - arrowHeight;
                                arrowBottom[0] = 25;
                                arrowLeft[1] = screenWidth + 18 - arrowWidth >> 1;
                                arrowRight[1] = screenWidth + 18 + arrowWidth >> 1;
                                arrowTop[1] = lineY;
                                arrowBottom[1] = lineY + arrowHeight;
                                if (scrollTop != 0) {
                                    drawIcon(graphics, screenWidth + 18 >> 1, 25, 11, 33);
                                }
                                if (scrollTop < menuCount - visibleCount) {
                                    drawIcon(graphics, screenWidth + 18 >> 1, lineY, 10, 1);
                                }
                            } else if (screenId == 521) {
                                drawShopScreen(graphics);
                            } else if (screenId == 527 || screenId == 536) {
                                drawCollectionScreen(graphics);
                            } else if (screenId == 522) {
                                drawSettingsScreen(graphics);
                            } else if (screenId == 524) {
                                drawRecordScreen(graphics);
                            } else if (screenId == 523) {
                                drawInfoScreen(graphics);
                            } else if (screenId != 533) {
                                if (screenId == 534) {
                                    drawWindow(graphics, 0, 0);
                                    String title = getString(36);
                                    selectFont(2);
                                    selectColor(2);
                                    drawText(graphics, title, screenWidth + 18 >> 1, 4, 17);
                                    selectFont(1);
                                    selectColor(0);
                                } else if (screenId == 535) {
                                    drawWindow(graphics, 0, 0);
                                } else {
                                    fallbackPainter.paint(graphics);
                                }
                            } else {
                                drawBackdrop(graphics, true);
                            }
                        } else {
                            switch (screenId) {
                                case 0:
                                    drawBackground(graphics, 0);
                                    break;
                                case 1:
                                    drawList(graphics, false);
                                    break;
                                case 2:
                                    drawBackground(graphics, 0);
                                    drawPrompt(graphics, 0);
                                    break;
                                case 3:
                                    drawBackground(graphics, 6950406);
                                    drawPrompt(graphics, 0);
                                    break;
                                case 91:
                                case 99:
                                    drawList(graphics, true);
                                    break;
                                default:
                                    drawBackdrop(graphics, true);
                                    break;
                            }
                        }
                    } else {
                        drawBackdrop(graphics, true);
                    }
                    int softkeyColor = screenId != 501 && screenId != 520 && screenId != 521 && screenId != 527
                            && screenId != 536 && screenId != 522 && screenId != 523 && screenId != 529
                            && screenId != 91 && screenId != 99 && screenId != 524 && screenId != 530
                            && screenId != 528 && screenId != 515 ? 0 : 2;
                    if (screenId == 501 && subState == 1087 && animState[0] == 9) {
                        softkeyColor = 0;
                    }
                    if ((leftSoftkey | rightSoftkey) != 0) {
                        selectFont(3);
                        selectColor(softkeyColor);
                        if (leftSoftkey > 0) {
                            if (leftLabelWidth == 0) {
                                leftLabelWidth = screenTextWidth(3, leftLabel);
                            }
                            drawSoftkey(graphics, leftLabel, leftLabelWidth, 4);
                        }
                        if (rightSoftkey > 0) {
                            if (rightLabelWidth == 0) {
                                rightLabelWidth = screenTextWidth(3, rightLabel);
                            }
                            drawSoftkey(graphics, rightLabel, rightLabelWidth, 8);
                        }
                    }
                }
            } catch (Exception e) {
                crashed = true;
                crashName = e.getClass().getName();
                e.printStackTrace();
            }
        }
        if (crashed) {
            graphics.setFont(Font.getDefaultFont());
            int height = graphics.getFont().getHeight();
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, Device.getScreenWidth(), height * 3);
            graphics.setColor(0);
            graphics.fillRect(5, 5, Device.getScreenWidth() - 10, height * 3 - 10);
            graphics.setColor(0);
            graphics.drawRect(0, 0, Device.getScreenWidth() - 1, height * 3 - 1);
            graphics.setColor(16711680);
            graphics.drawString(new StringBuffer().append("Error: ").append(screenId).append(": ").append(errorCode)
                    .toString(), 12, 12, 20);
            if (crashName != null) {
                graphics.drawString(crashName, 12, height + 12, 20);
            }
        }
    }

    private void loadScript() {
        scriptIndex = new int[143];
        try {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/script.bin");
            DataInputStream stream = new DataInputStream(resourceAsStream);
            short count = stream.readShort();
            for (int n = 0; n < count; n++) {
                scriptIndex[n] = stream.readShort();
            }
            scriptCount = stream.readShort();
            scripts = new short[scriptCount][];
            for (int n = 0; n < scriptCount; n++) {
                short length = stream.readShort();
                scripts[n] = new short[length];
                for (int k = 0; k < length; k++) {
                    scripts[n][k] = stream.readShort();
                }
            }
            stream.close();
            resourceAsStream.close();
        } catch (IOException e) {}
        int length = mapX.length;
        depthOrder = new int[length];
        // insertion sort of the place indices by their map y
        for (int n = 0; n < length; n++) {
            depthOrder[n] = n;
            if (n > 0) {
                short y = mapY[n];
                for (int k = n - 1; k >= 0 && mapY[depthOrder[k]] > y; k--) {
                    depthOrder[k + 1] = depthOrder[k];
                    depthOrder[k] = n;
                }
            }
        }
    }
}
