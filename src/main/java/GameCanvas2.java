import javax.microedition.lcdui.Graphics;

// The layer between the framework (GameEngine, driven by BoxALCanvas) and the game: it turns the
// framework's hooks into the game's frame, paint, key, pointer and pause calls, keeps the key state,
// the soft keys and the menu music.
abstract class GameCanvas2 extends GameEngine
{
    static boolean isDemo;
    static boolean hasBonus;
    static boolean hasRare;
    static boolean hasSave;
    static int bonusItem;
    static String appName;
    static String appVersion;
    static boolean soundAvailable;
    static boolean exitRequested;
    static final boolean showSoftkeys = true;
    static int defaultInfoSprite;
    int infoSprite;

    // Touch commands: key bits the pointer asks for, pressed on the next frame
    static int pendingCommand;
    int keysPressed;
    int keysHeld;
    private int newKeys;
    int pointerX;
    int pointerY;
    int dragOffset;
    private boolean pointerDown;
    private int pressX;
    private int pressY;

    int leftSoftkey;
    int rightSoftkey;
    String leftLabel;
    String rightLabel;
    int leftLabelWidth;
    int rightLabelWidth;
    private int savedLeftSoftkey;
    private int savedRightSoftkey;

    private SongPlayer music = new SongPlayer();
    boolean pendingSave;

    GameCanvas2()
    {
        isDemo = "true".equals(getProperty("Demo"));
        hasBonus = "true".equals(getProperty("Upsell-Bonus"));
        hasRare = "true".equals(getProperty("Upsell-Rare"));
        hasSave = "true".equals(getProperty("Upsell-Exit"));
        if (hasBonus || hasRare)
            bonusItem = Integer.parseInt(getProperty("Upsell-Text"));
        soundAvailable = BoxALMidlet.soundAvailable;
        GameEngine.timestamp = System.currentTimeMillis();
    }

    abstract void paintScreen(Graphics graphics);

    abstract void tick(int deltaTime);

    abstract void handleInput();

    abstract void updateScroll();

    abstract void onExit();

    abstract void enterScreen();

    void onPaint()
    {
        long now = System.currentTimeMillis();
        int deltaTime = (int) (now - GameEngine.timestamp);
        GameEngine.timestamp = now;
        synchronized (this)
        {
            keysPressed |= newKeys | pendingCommand;
            newKeys = 0;
            pendingCommand = 0;
        }
        tick(deltaTime);
        keysPressed = 0;
        if (exitRequested)
        {
            exitRequested = false;
            GameEngine.quit();
        }
    }

    void render(Graphics graphics)
    {
        paintScreen(graphics);
    }

    private static int keyBit(int key)
    {
        if (key >= 48 && key <= 57)
            return 1 << (key - 48);
        switch (key)
        {
            case 42:  return 1024;
            case 35:  return 2048;
            case -20: return 4096;
            case -1:  return 8192;
            case -5:  return 16384;
            case -6:  return 32768;
            case -2:  return 65536;
            case -8:  return 1048576;
        }
        return 0;
    }

    synchronized void onKey(int key)
    {
        newKeys |= keyBit(key);
        keysHeld |= keyBit(key);
    }

    void onPointer(int key)
    {
        keysHeld &= ~keyBit(key);
    }

    synchronized void onActiveChanged(boolean right)
    {
        int bit = right ? 262144 : 131072;
        newKeys |= bit;
        keysHeld |= bit;
    }

    void onPausedChanged(boolean right)
    {
        keysHeld &= ~(right ? 262144 : 131072);
    }

    void onHide()
    {
        pointerX = pressX = GameEngine.pendingKey;
        pointerY = pressY = GameEngine.pendingAction;
        pointerDown = true;
        dragOffset = 0;
        handleInput();
    }

    void onUpdate()
    {
        dragOffset += GameEngine.pendingAction - pointerY;
        pointerX = GameEngine.pendingKey;
        pointerY = GameEngine.pendingAction;
        updateScroll();
    }

    void onShow()
    {
        pointerX = GameEngine.pendingKey;
        pointerY = GameEngine.pendingAction;
        pointerDown = false;
    }

    void onTick()
    {
        onExit();
        // suspended where the game runs and could be paused (right soft key "Menu"); a menu stays as it is
        if (rightSoftkey == 8)
            enterScreen();
    }

    // Is the pointer down inside the rectangle given by its corners?
    boolean hitRect(int x0, int y0, int x1, int y1)
    {
        return pointerDown && pointerX >= x0 && pointerX < x1 && pointerY >= y0 && pointerY < y1;
    }

    // Did the pointer go down inside the rectangle?
    boolean touchedIn(int x0, int y0, int x1, int y1)
    {
        return pointerDown && pressX >= x0 && pressX < x1 && pressY >= y0 && pressY < y1;
    }

    void reset()
    {
        keysPressed = 0;
        keysHeld = 0;
        newKeys = 0;
        pendingCommand = 0;
        dragOffset = 0;
        pointerDown = false;
    }

    void setEffect(int left, int right)
    {
        leftSoftkey = left;
        rightSoftkey = right;
        refreshTexts();
    }

    void performAction(int left)
    {
        setEffect(left, rightSoftkey);
    }

    void prepareScreen()
    {
        savedLeftSoftkey = leftSoftkey;
        savedRightSoftkey = rightSoftkey;
    }

    void restoreState()
    {
        setEffect(savedLeftSoftkey, savedRightSoftkey);
    }

    void refreshTexts()
    {
        leftLabel = getWord(leftSoftkey + 14);
        rightLabel = getWord(rightSoftkey + 14);
        leftLabelWidth = 0;
        rightLabelWidth = 0;
        appName = getProperty("MIDlet-Name");
        appVersion = getWord(7) + getProperty("MIDlet-Version") + (isDemo ? getWord(8) : "");
    }

    void initScreen()
    {
        if (soundAvailable)
            SongPlayer.loadSongs();
    }

    // Plays menu song n unless the menu music is already on
    void showSelection(int song)
    {
        if (!pendingSave)
        {
            music.playSong(song);
            pendingSave = true;
        }
    }

    void setActive(boolean on)
    {
        if (!on)
        {
            SongPlayer.pauseSong();
            pendingSave = false;
        }
    }

    void setSoundState(int on)
    {
        setActive(on != 0);
    }

    // Opens the configured link-out page
    static void resetFlags()
    {
        String url = getProperty("Upsell-URL");
        if (url.length() > 0)
        {
            try
            {
                BoxALMidlet.instance.platformRequest(url);
            }
            catch (Exception e)
            {
            }
        }
    }
}
