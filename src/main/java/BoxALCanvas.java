/*
 * Runs the game's frame loop, draws each frame and passes input to the static GameEngine and its
 * current game. The loop runs on its own thread, or as one pass per callSerially on the display
 * thread that queues the next pass. Each pass polls keys, advances the game unless the screen
 * orientation is wrong, repaints, and sleeps to hold the frame interval. The first paint records
 * the screen size and does not draw. Later paints either show a reorientation notice or let the
 * game render. Show and hide callbacks, or long gaps between paints, pause and resume timing by
 * adding the lost time to GameEngine.timestamp, so most state is static and shared.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class BoxALCanvas extends GameCanvas implements Runnable {

    /**
     * run keeps looping only while it is running on the thread stored here, and only outside
     * serial-call mode.
     */
    private static Thread gameThread;
    /**
     * Controls both repainting in run and whether run restarts or re-queues itself after its loop
     * ends.
     */
    private static boolean autoRepaint = true;
    static BoxALCanvas instance = null;
    private static Display display = null;
    private static boolean firstRun = true;
    private static long frameIntervalMs = 50;
    private static int minSleepMs = 3;
    /**
     * -9999 means no frame has finished yet; resumeTiming skips its elapsed-time calculation while
     * this value remains.
     */
    private static long lastFrameTime = -9999;
    static GameEngine game = null;
    /**
     * Set by paint; while true, the game is not advanced, key events are dropped, and each frame's
     * wall time goes into GameEngine.timestamp.
     */
    private static boolean orientationWrong = false;
    /**
     * Cleared by the first paint after it measures the screen; run waits for that before it
     * creates the application.
     */
    private static boolean firstPaint = true;
    /**
     * -1 means no paint has happened yet, so the paint-gap check cannot fire on the first paint.
     */
    private static long lastPaintTime = -1;
    /**
     * Set only by pauseTiming when a game exists and cleared only by resumeTiming when a game
     * exists.
     */
    private boolean paused = false;
    private static int showCount;
    private static int hideCount;
    private static long pauseStartTime = -9999;
    private static int softKeyFlags = 0;
    private static int numberKeyFlags = 0;
    private static int keyStateBits = 0;
    // Marks that no key profile has been chosen yet
    private static final int PROFILE_AUTO = 4567;
    /**
     * Index of a row of profileTable; while it stays PROFILE_AUTO, loadProfile leaves
     * GameEngine.keyMap unchanged unless custom keys are set.
     */
    static int deviceProfile = PROFILE_AUTO;
    // Key code tables per handset family: index 1 up, 2 left, 3 left soft, 4 right soft, 5 right, 6 down, 8 fire
    private static short[][] profileTable = {
        {0, -1, -2, -21, -22, -5, -6, 0, -20},
        {0, -1, -3, -6, -7, -4, -2, 0, -5},
        {0, -1, -3, -7, -6, -4, -2, 0, -5},
        {0, -1, -3, -202, -203, -4, -2, 0, -5},
        {0, -59, -61, -1, -4, -62, -60, 0, -26},
        {0, 1, 2, 21, 22, 5, 6, 0, 20},
        {0, 1, 2, 21, 22, 5, 6, 0, 8},
        {0, -1, -2, -21, -22, -5, -6, 0, -8},
        {0, -1, -3, 105, 106, -4, -2, 0, -5},
        {0, -1, -3, -7, -8, -4, -2, 0, -5},};

    /**
     * The constructor also stores instance, so later calls find it set and do nothing.
     */
    static void show() {
        if (instance == null) {
            instance = new BoxALCanvas();
            Display.getDisplay(BoxALMidlet.instance).setCurrent(instance);
        }
    }

    private static Display getDisplay() {
        if (display == null) {
            display = Display.getDisplay(BoxALMidlet.instance);
        }
        return display;
    }

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased. The loop then starts
     * either on a new thread or as one queued serial call.
     */
    public BoxALCanvas() {
        super(false);
        if (!BoxALMidlet.windowedMode) {
            setFullScreenMode(true);
        }
        if (!BoxALMidlet.useSerialCalls) {
            System.out.println("first launchMainThread()");
            startThread();
        } else {
            getDisplay().callSerially(this);
        }
        instance = this;
    }

    private void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void run() {
        boolean keepRunning;
        // In thread mode this loop runs every frame; in serial mode it runs one pass, and the code
        // after the loop queues the next pass.
        do {
            if (game != null) {
                if (firstRun) {
                    firstRun = false;
                    frameIntervalMs = 50;
                }
                // The returned state is discarded; the call only clears GameCanvas's latched key
                // states for this frame.
                instance.getKeyStates();
            }
            try {
                if (game != null) {
                    if (!orientationWrong) {
                        game.onFrame();
                    }
                } else if (!firstPaint && BoxALMidlet.createAppInRun && BoxALMidlet.startupStage == 1) {
                    System.out.println("makeBoxALApplication in BoxALCanvas.run()");
                    BoxALMidlet.makeBoxALApplication();
                }
                if (autoRepaint) {
                    repaint();
                }
                GameEngine.collectGarbage();
                // Time since the previous frame ended, which includes this frame's update and
                // repaint work.
                long elapsed = System.currentTimeMillis() - lastFrameTime;

                 {
                    try {
                        // Sleep for the rest of the frame, never less than the minimum
                        long sleepMs = frameIntervalMs - elapsed;
                        if ( sleepMs > frameIntervalMs) {
                             sleepMs = frameIntervalMs;
                        }
                        if ( sleepMs < minSleepMs) {
                             sleepMs = minSleepMs;
                        }
                        if ( ( sleepMs > 0) ) {
                            Thread.sleep( sleepMs);
                        }
                    } catch (Exception e) {
                        new StringBuffer().append("Exception ").append(e);
                        e.printStackTrace();
                        new StringBuffer().append("EXCEPTION IN FRAMELOCK ").append(e);
                    }
                    long now = System.currentTimeMillis();
                    // The game is not advanced while the orientation is wrong, but each frame's
                    // wall time is still added to its clock.
                    if (orientationWrong) {
                        GameEngine.timestamp += now - lastFrameTime;
                    }
                    lastFrameTime = now;
                }
            } catch (Throwable e) {
                new StringBuffer().append("EXCEPTION IN MAIN FRAME ").append(e);
                e.printStackTrace();
            }
            if (!BoxALMidlet.useSerialCalls && gameThread == Thread.currentThread() && autoRepaint) {
                keepRunning = true;
            } else {
                keepRunning = false;
            }
        } while ( keepRunning);
        // Once the loop ends, serial mode queues the next pass and thread mode starts a fresh
        // thread, unless autoRepaint is off.
        if ( autoRepaint) {
            if (!BoxALMidlet.useSerialCalls) {
                instance.startThread();
            } else {
                getDisplay().callSerially(this);
            }
        }
    }

    public final void paint(Graphics graphics) {
        int gapMs;
        // Example: with pauseGapMs of 1000 and a paint 3000 ms after the last one, elapsedMs
        // becomes 3000. pauseTiming runs, and pauseStartTime is moved back to the last paint.
        // resumeTiming then adds the 3000 ms gap to timestamp if a game exists. Without a game,
        // paused stays false, so elapsedMs is added instead.
        if (BoxALMidlet.detectPauseByPaintGap) {
            // A long gap between paints is treated as a pause and resume
            if (lastPaintTime != -1 && (gapMs = (int) (System.currentTimeMillis() - lastPaintTime)) > BoxALMidlet.pauseGapMs) {
                GameEngine.elapsedMs = gapMs;
                pauseTiming();
                pauseStartTime = lastPaintTime;
                resumeTiming(false);
            }
            lastPaintTime = System.currentTimeMillis();
        }
        // The clip of the first paint is taken as the screen size, and nothing is drawn on this
        // paint.
        if (firstPaint) {
            firstPaint = false;
            GameEngine.screenHeight = graphics.getClipHeight();
            GameEngine.screenWidth = graphics.getClipWidth();
            StringBuffer sizeText = new StringBuffer().append("screen size from clip, ").append(GameEngine.screenWidth);
            StringBuffer sizeTextWithComma = sizeText.append(",");
            StringBuffer sizeTextFull = sizeTextWithComma.append(GameEngine.screenHeight);
            GameEngine.refreshSize();
        } else if (game == null) {
            // Until a game exists, the whole screen is filled with a solid colour.
            graphics.setColor(16711935);
            GameEngine.fillArea(graphics, GameEngine.screenWidth, GameEngine.screenHeight);
        } else {
            // A non-zero textX marks the orientation as wrong and also gives the x position of the
            // notice text.
            int textX = 0;
            if (BoxALMidlet.checkOrientation) {
                if (BoxALMidlet.fixedWidth) {
                    if (getWidth() != GameEngine.screenWidth) {
                        textX = 4;
                    }
                } else if (BoxALMidlet.portraitOnly) {
                    if (getWidth() > getHeight()) {
                        textX = 4;
                    }
                } else if (BoxALMidlet.landscapeOnly && getWidth() < getHeight()) {
                    textX = 4;
                }
            }
            // Reset on every paint so that returning to a correct orientation clears the flag
            // before the game renders.
            if (BoxALMidlet.checkOrientation) {
                orientationWrong = false;
            }
            if (textX > 0) {
                orientationWrong = true;
                GameEngine.clipRegion(graphics, getWidth(), getHeight());
                graphics.setColor(0);
                GameEngine.fillArea(graphics, getWidth(), getHeight());
                // Font.getFont(0, 0, 8) is the small plain system font, and anchor 20 is TOP|LEFT.
                // The five lines sit 20 px apart around mid-height.
                graphics.setFont(Font.getFont(0, 0, 8));
                graphics.setColor(16777215);
                graphics.drawString("Please Reorientate Handset Screen", textX, (getHeight() >> 1) - 40, 20);
                graphics.drawString("Réorientez l’écran s’il vous plaît", textX, (getHeight() >> 1) - 20, 20);
                graphics.drawString("Riposiziona Schermo", textX, (getHeight() >> 1) + 0, 20);
                graphics.drawString("Bitte richte Display neu aus", textX, (getHeight() >> 1) + 20, 20);
                graphics.drawString("Reorienta la pantalla del móvil", textX, (getHeight() >> 1) + 40, 20);
                return;
            }
            game.render(graphics);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (orientationWrong) {
            return;
        }
        if (game == null) {
            return;
        }
        int mapKey = GameEngine.mapKey(keyCode);
        new StringBuffer().append("protected void keyPressed(").append(keyCode).append(");");
        // Mapped codes -21 and -22 are handled as the left and right soft keys and are not passed
        // to onKeyPressed.
        if (mapKey == -21) {
            softKeyPressed(false);
        } else if (mapKey == -22) {
            softKeyPressed(true);
        } else {
            // Key codes 48 to 57 are the number keys 0 to 9; digit n sets bit n.
            if (keyCode >= 48 && keyCode <= 57) {
                numberKeyFlags |= 1 << (keyCode - 48);
            }
            game.onKeyPressed(mapKey);
            keyStateBits |= 1 << GameEngine.toGameAction(mapKey);
        }
    }

    protected final void keyReleased(int keyCode) {
        if (orientationWrong) {
            return;
        }
        if (game == null) {
            return;
        }
        int mapKey = GameEngine.mapKey(keyCode);
        if (mapKey == -21) {
            softKeyReleased(false);
        } else if (mapKey == -22) {
            softKeyReleased(true);
        } else {
            if (keyCode >= 48 && keyCode <= 57) {
                // For key 3 the mask is 8 ^ 4095 = 4087, which clears bit 3. The mask also clears
                // any bit above 11.
                numberKeyFlags &= (1 << (keyCode - 48)) ^ 4095;
            }
            game.onKeyReleased(mapKey);
        }
    }

    private static void softKeyReleased(boolean rightSoftKey) {
        if (game == null) {
            return;
        }
        // Left soft uses bits 128|8 = 136, and right soft uses 8192|16 = 8208, the same bits
        // softKeyPressed sets.
        int i = rightSoftKey ? 8192 : 128;
        if (rightSoftKey) {
            i |= 16;
        } else {
            i |= 8;
        }
        // i fits inside Integer.MAX_VALUE, so subtracting it gives i's bits removed from a mask
        // with the sign bit clear. That clears those flags and bit 31.
        softKeyFlags &= Integer.MAX_VALUE - i;
        game.onSoftKeyReleased(rightSoftKey);
    }

    protected final void showNotify() {
        showCount++;
        // In paint-gap mode, or when show events are ignored, resuming is left to paint or is not
        // done.
        if (!( ( BoxALMidlet.ignoreShowNotify) | BoxALMidlet.detectPauseByPaintGap)) {
            resumeTiming(true);
        }
    }

    protected final void hideNotify() {
        hideCount++;
        new StringBuffer().append("hideNotify = ").append(System.currentTimeMillis());
        // In paint-gap mode, paint detects the pause instead.
        if (!BoxALMidlet.detectPauseByPaintGap) {
            pauseTiming();
        }
    }

    /**
     * After a pause the full paused span is added to timestamp; otherwise elapsedMs is added. With
     * the flag set, elapsedMs is first recomputed from the last frame's end.
     */
    protected final void resumeTiming(boolean calcElapsedFromLastFrame) {
        if (calcElapsedFromLastFrame && lastFrameTime != -9999) {
            GameEngine.elapsedMs = (int) (System.currentTimeMillis() - lastFrameTime);
        }
        if (paused) {
            GameEngine.timestamp += System.currentTimeMillis() - pauseStartTime;
        } else {
            GameEngine.timestamp += GameEngine.elapsedMs;
        }
        if (game == null) {
            return;
        }
        paused = false;
    }

    /**
     * The pause start is recorded even without a game, but onPause and the paused flag apply only
     * once a game exists.
     */
    final void pauseTiming() {
        pauseStartTime = System.currentTimeMillis();
        if (game == null) {
            return;
        }
        game.onPause();
        paused = true;
    }

    protected final void sizeChanged(int width, int height) {
        if (game == null) {
            return;
        }
    }

    protected final void pointerPressed(int moveableX, int moveableY) {
        // Only a press marks the pointer as used; drag and release just update the position.
        GameEngine.pointerUsed = true;
        GameEngine.lastPointerX = moveableX;
        GameEngine.lastPointerY = moveableY;
        if (game != null) {
            game.onPointerPressed();
        }
    }

    protected final void pointerReleased(int moveableX, int moveableY) {
        GameEngine.lastPointerX = moveableX;
        GameEngine.lastPointerY = moveableY;
        if (game != null) {
            game.onPointerReleased();
        }
    }

    protected final void pointerDragged(int moveableX, int moveableY) {
        GameEngine.lastPointerX = moveableX;
        GameEngine.lastPointerY = moveableY;
        if (game != null) {
            game.onPointerDragged();
        }
    }

    private static void softKeyPressed(boolean rightSoftKey) {
        if (game == null) {
            return;
        }
        game.onSoftKeyPressed(rightSoftKey);
        int i = rightSoftKey ? 8192 : 128;
        if (rightSoftKey) {
            i |= 16;
        } else {
            i |= 8;
        }
        softKeyFlags |= i;
        keyStateBits |= i;
    }

    /**
     * Custom keys follow the row layout of profileTable, with slots 0 and 7 set to 0 and slot 8 as
     * fire.
     */
    static void loadProfile() {
        if (!BoxALMidlet.customKeys) {
            if (deviceProfile != PROFILE_AUTO) {
                GameEngine.keyMap = profileTable[deviceProfile];
            }
        } else {
            GameEngine.keyMap = new short[]{0, (short) BoxALMidlet.keyUp, (short) BoxALMidlet.keyLeft, (short) BoxALMidlet.keyLeftSoft, (short) BoxALMidlet.keyRightSoft, (short) BoxALMidlet.keyRight, (short) BoxALMidlet.keyDown, 0, (short) BoxALMidlet.keyFire};
        }
    }

    /**
     * Returns a profileTable row index or PROFILE_AUTO. The first checks match each row's fire
     * code, column 8, against Canvas.FIRE (8); later checks test which soft-key codes
     * getGameAction rejects.
     */
    final int detectDeviceProfile() {
        boolean noNumericSoftKeys;
        boolean noHighSoftKeys = false;
        if (BoxALMidlet.contains(BoxALMidlet.platform, "GX")) {
            return 6;
        }
        if (gameActionFor(-20) == 8) {
            return 0;
        }
        if (gameActionFor(20) == 8) {
            return 5;
        }
        if (gameActionFor(8) == 8) {
            return 6;
        }
        if (gameActionFor(-8) == 8) {
            return 7;
        }
        if (gameActionFor(-26) == 8) {
            return 4;
        }
        boolean standardSoftKeys = true;
        // Rows 1 and 2 use -6 and -7 as soft keys; a rejected one rules them out.
        if (gameActionFor(-6) == -1879048191) {
            standardSoftKeys = false;
        } else if (gameActionFor(-7) == -1879048191) {
            standardSoftKeys = false;
        }
        if (gameActionFor(-202) == -1879048191) {
            noHighSoftKeys = true;
        } else if (gameActionFor(-203) == -1879048191) {
            noHighSoftKeys = true;
        }
        if (noHighSoftKeys || !BoxALMidlet.contains(BoxALMidlet.platform, "Jbed")) {
            if (standardSoftKeys) {
                if (BoxALMidlet.contains(BoxALMidlet.platform, "j2me")) {
                    boolean smallScreen = false;
                    int width = getWidth();
                    int height = getHeight();
                    // Under a "j2me" platform, 128x142, 128x144 or 176x195 screens get row 2,
                    // whose soft keys are swapped compared with row 1.
                    if (width == 128 && (height == 142 || height == 144)) {
                        smallScreen = true;
                    }
                    if (width == 176 && height == 195) {
                        smallScreen = true;
                    }
                    if (smallScreen) {
                        return 2;
                    }
                }
                return 1;
            } else if (gameActionFor(105) == -1879048191) {
                noNumericSoftKeys = true;
            } else if (gameActionFor(106) == -1879048191) {
                noNumericSoftKeys = true;
            } else {
                noNumericSoftKeys = false;
            }
            // Rejected -202/-203 with accepted 105/106 selects row 8. Row 3 is returned only when
            // -202/-203 are accepted and 105 or 106 is rejected; every other case stays on
            // PROFILE_AUTO.
            if (noHighSoftKeys && !noNumericSoftKeys) {
                return 8;
            }
            if (noHighSoftKeys || !noNumericSoftKeys) {
                return PROFILE_AUTO;
            }
            return 3;
        } else if (BoxALMidlet.contains(BoxALMidlet.platform, "FastBCC")) {
            return 9;
        } else {
            return 3;
        }
    }

    // Returns -1879048191 when the platform rejects the key code
    private int gameActionFor(int keyCode) {
        // getGameAction throws IllegalArgumentException for codes the device does not know. The
        // sentinel lies outside its normal results, so only rejected codes compare equal to it.
        try {
            return getGameAction(keyCode);
        } catch (Exception e) {
            return -1879048191;
        }
    }
}
