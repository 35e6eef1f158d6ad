/*
 * Sits between the framework's hooks and the game screens. Key and soft key callbacks set bits in
 * newKeys and keysHeld, and pointer callbacks record positions and call the screen's press and
 * drag hooks. onFrame moves the new bits into keysPressed for exactly one tick, measures the time
 * since the previous frame through the shared GameEngine.timestamp, and quits after a tick that
 * set exitRequested. Subclasses supply drawing, ticking, pointer and pause behaviour through the
 * abstract methods.
 */
import javax.microedition.lcdui.Graphics;

// The layer between the framework (GameEngine, driven by BoxALCanvas) and the game: it turns the
// framework's hooks into the game's frame, paint, key, pointer and pause calls, keeps the key state,
// the soft keys and the menu music.
abstract class GameCanvas2 extends GameEngine
{
    static boolean isDemo;
    static boolean hasBonus;
    static boolean hasRare;
    static boolean hasExitUpsell;
    static int upsellTextId;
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
    boolean menuMusicOn;

    GameCanvas2()
    {
        // Each flag is true only when its application property is exactly "true".
        isDemo = "true".equals(getProperty("Demo"));
        hasBonus = "true".equals(getProperty("Upsell-Bonus"));
        hasRare = "true".equals(getProperty("Upsell-Rare"));
        hasExitUpsell = "true".equals(getProperty("Upsell-Exit"));
        // Upsell-Text is read, and must parse as an int, only when a bonus or rare upsell is on.
        if (hasBonus || hasRare)
            upsellTextId = Integer.parseInt(getProperty("Upsell-Text"));
        soundAvailable = BoxALMidlet.soundAvailable;
        // Starting the clock here makes the first frame's delta the time since construction.
        GameEngine.timestamp = System.currentTimeMillis();
    }

    abstract void paintScreen(Graphics graphics);

    abstract void tick(int deltaTime);

    abstract void handlePointerPress();

    abstract void updateScroll();

    abstract void suspendMiniGame();

    abstract void showPausedScreen();

    void onFrame()
    {
        long now = System.currentTimeMillis();
        int deltaTime = (int) (now - GameEngine.timestamp);
        GameEngine.timestamp = now;
        // Key callbacks synchronize on this too, so a press arriving during the merge is neither
        // lost nor counted twice; touch commands queued since the last frame join here.
        synchronized (this)
        {
            keysPressed |= newKeys | pendingCommand;
            newKeys = 0;
            pendingCommand = 0;
        }
        tick(deltaTime);
        // keysPressed holds presses for a single tick; keysHeld keeps a key's state until its
        // release.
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
        // Digits '0'-'9' (codes 48-57) take bits 0-9, so '5' gives 32. '*' and '#' take 1024 and
        // 2048, the listed negative codes take the bits above, and any other key gives 0.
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

    synchronized void onKeyPressed(int key)
    {
        newKeys |= keyBit(key);
        keysHeld |= keyBit(key);
    }

    void onKeyReleased(int key)
    {
        keysHeld &= ~keyBit(key);
    }

    synchronized void onSoftKeyPressed(boolean right)
    {
        // Soft keys use bits 131072 (left) and 262144 (right), above every bit keyBit returns.
        int bit = right ? 262144 : 131072;
        newKeys |= bit;
        keysHeld |= bit;
    }

    void onSoftKeyReleased(boolean right)
    {
        keysHeld &= ~(right ? 262144 : 131072);
    }

    void onPointerPressed()
    {
        pointerX = pressX = GameEngine.lastPointerX;
        pointerY = pressY = GameEngine.lastPointerY;
        pointerDown = true;
        // dragOffset restarts at each press, then sums vertical movement.
        dragOffset = 0;
        handlePointerPress();
    }

    void onPointerDragged()
    {
        // Must run before pointerY is updated because it needs the previous position; moving from
        // y 100 to 90 and then to 85 sums to -15.
        dragOffset += GameEngine.lastPointerY - pointerY;
        pointerX = GameEngine.lastPointerX;
        pointerY = GameEngine.lastPointerY;
        updateScroll();
    }

    void onPointerReleased()
    {
        pointerX = GameEngine.lastPointerX;
        pointerY = GameEngine.lastPointerY;
        pointerDown = false;
    }

    void onPause()
    {
        // The mini-game is suspended on every pause, whatever screen is showing.
        suspendMiniGame();
        // suspended where the game runs and could be paused (right soft key "Menu"); a menu stays as it is
        if (rightSoftkey == 8)
            showPausedScreen();
    }

    // Is the pointer down inside the rectangle given by its corners?
    boolean hitRect(int x0, int y0, int x1, int y1)
    {
        // Rectangles include x0/y0 and exclude x1/y1, and both tests are false once the pointer is
        // up; hitRect uses the current position, touchedIn the press position.
        return pointerDown && pointerX >= x0 && pointerX < x1 && pointerY >= y0 && pointerY < y1;
    }

    // Did the pointer go down inside the rectangle?
    boolean touchedIn(int x0, int y0, int x1, int y1)
    {
        return pointerDown && pressX >= x0 && pressX < x1 && pressY >= y0 && pressY < y1;
    }

    void resetInput()
    {
        keysPressed = 0;
        keysHeld = 0;
        newKeys = 0;
        // Also drops a queued touch command so that it cannot fire on the next frame.
        pendingCommand = 0;
        dragOffset = 0;
        pointerDown = false;
    }

    void setSoftkeys(int left, int right)
    {
        leftSoftkey = left;
        rightSoftkey = right;
        refreshTexts();
    }

    void setLeftSoftkey(int left)
    {
        setSoftkeys(left, rightSoftkey);
    }

    void saveSoftkeys()
    {
        savedLeftSoftkey = leftSoftkey;
        savedRightSoftkey = rightSoftkey;
    }

    void restoreSoftkeys()
    {
        setSoftkeys(savedLeftSoftkey, savedRightSoftkey);
    }

    void refreshTexts()
    {
        // Soft key n shows language text n + 14; the label widths are reset to 0 here and set
        // nowhere in this class.
        leftLabel = getWord(leftSoftkey + 14);
        rightLabel = getWord(rightSoftkey + 14);
        leftLabelWidth = 0;
        rightLabelWidth = 0;
        appName = getProperty("MIDlet-Name");
        // Version label: text 7, then the MIDlet version, then text 8 in the demo.
        appVersion = getWord(7) + getProperty("MIDlet-Version") + (isDemo ? getWord(8) : "");
    }

    void loadMusic()
    {
        // Songs are loaded only when the midlet reported sound.
        if (soundAvailable)
            SongPlayer.loadSongs();
    }

    // Plays menu song n unless the menu music is already on
    void playMenuMusic(int song)
    {
        // The flag stops a playing song from restarting; only setMusicOn(false) clears it.
        if (!menuMusicOn)
        {
            music.playSong(song);
            menuMusicOn = true;
        }
    }

    void setMusicOn(boolean on)
    {
        // Only turning music off acts; true changes nothing, and the next playMenuMusic starts a
        // song.
        if (!on)
        {
            SongPlayer.pauseSong();
            menuMusicOn = false;
        }
    }

    void setSoundState(int on)
    {
        // Any non-zero state counts as on.
        setMusicOn(on != 0);
    }

    // Opens the configured link-out page
    static void openUpsellUrl()
    {
        String url = getProperty("Upsell-URL");
        // Nothing happens for an empty property, and any exception from the platform request is
        // swallowed.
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
