/*
 * Holds the static handset, screen, key, sound and data settings that other classes read, and sets
 * itself as the shared instance when constructed. The constructor also records the platform
 * property and checks whether a bundled MIDI song can be opened, which decides soundAvailable.
 * startApp only calls BoxALCanvas.show. makeBoxALApplication then detects and loads a device
 * profile, sets the sprite clip to the engine's screen size, creates the GameScreen and advances
 * startupStage from 1 to 2.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone (or MicroEmulator) starts: it holds the handset settings the framework reads
// and creates the game once the canvas has been painted.
public class BoxALMidlet extends MIDlet
{
    static BoxALMidlet instance;
    static String platform;
    static boolean useFixedScreenSize = false;
    static int fixedScreenWidth = 240;
    static int fixedScreenHeight = 320;
    static boolean skipDisplaySize = false;
    static boolean windowedMode = false;
    static boolean useSerialCalls = false;
    static boolean createAppInRun = true;
    /**
     * Starts at 1 and is set to 2 only at the end of makeBoxALApplication, once the game object
     * exists.
     */
    static int startupStage = 1;
    static boolean customKeys = false;
    static int keyUp = -1;
    static int keyLeft = -3;
    static int keyLeftSoft = -6;
    static int keyRightSoft = -7;
    static int keyRight = -4;
    static int keyDown = -2;
    static int keyFire = -5;
    static boolean detectPauseByPaintGap = false;
    static int pauseGapMs = 2000;
    static boolean ignoreShowNotify = false;
    static boolean checkOrientation = false;
    static boolean fixedWidth = false;
    static boolean portraitOnly = false;
    static boolean landscapeOnly = false;
    static boolean soundAvailable;
    static boolean soundSuspended = false;
    static boolean soundBlocked = false;
    static boolean playSoundInThread = false;
    static boolean loadSoundsOnDemand = false;
    static boolean reloadSoundEachPlay = false;
    static boolean stopPreviousSound = false;
    static boolean realizeOnLoad = false;
    static boolean prefetchSound = false;
    static boolean limitLoopCount = false;
    static boolean deallocateOnStop = false;
    static boolean volumeControlSupported = false;
    static int maxVolume = 100;
    static boolean keepData = true;
    static boolean forceImages = true;
    static boolean imageCache = false;
    static boolean streamData = false;
    static boolean gcDisabled = true;

    public BoxALMidlet()
    {
        instance = this;
        platform = System.getProperty("microedition.platform");
        // sound is on offer only where a song can be played
        try
        {
            // If the resource is missing or MIDI playback is unsupported, the exception skips the
            // assignment below and soundAvailable keeps its default false.
            Player probe = Manager.createPlayer(getClass().getResourceAsStream("/hotblooded.mid"), "audio/midi");
            soundAvailable = probe.getState() != Player.CLOSED;
            // The probe only tests playback, so it is closed at once rather than kept open.
            probe.close();
        }
        catch (Exception e)
        {
        }
    }

    protected void startApp()
    {
        BoxALCanvas.show();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    static void makeBoxALApplication()
    {
        // Uses BoxALCanvas.instance, so the canvas must already exist when this runs.
        BoxALCanvas.deviceProfile = BoxALCanvas.instance.detectDeviceProfile();
        BoxALCanvas.loadProfile();
        SpriteSheet.setDefaultClip(GameEngine.screenWidth, GameEngine.screenHeight);
        SpriteSheet.resetClip();
        BoxALCanvas.game = new GameScreen();
        startupStage = 2;
    }

    static boolean contains(String s, String sub)
    {
        // Returns false for a null string rather than throwing, e.g. contains(null, "a") is false
        // while contains("xay", "a") is true.
        return s != null && s.indexOf(sub) >= 0;
    }
}
