/*
 * Holds the game's shared static services behind a singleton whose first construction sizes the
 * display. These services are screen and game dimensions, key-code translation, localized text
 * lookup, sound playback through Mobile Media API players, and a little-endian reader over a data
 * archive split into fixed-size resource parts. Key input flows through mapKey, which turns device
 * codes listed in keyMap into negative codes, then through toGameAction, which turns those into
 * direction and action values. Sound calls share the players array and the loopingSound and
 * sfxSound indexes, so loadSounds must run first for the players array to exist. Archive reads
 * need resourcePrefix, set by loadIndex, and a position from seek; closeChunk releases the stream
 * and buffer.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameEngine
{
    /**
     * Set by the first constructor call only; later instances leave it and the screen size
     * untouched.
     */
    private static GameEngine instance;
    static int           screenHeight;
    static int           screenWidth;
    static int           gameHeight;
    static int           gameWidth;
    static int           screenDepth;
    static long          timestamp = 0L;
    static int           elapsedMs;
    static boolean       pointerUsed;
    /**
     * These values equal the MIDP Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE, so both
     * branches of toGameAction give comparable results; they also index keyMap in mapKey.
     */
    public static final int DPAD_UP    = 1;
    public static final int DPAD_DOWN  = 6;
    public static final int DPAD_LEFT  = 2;
    public static final int DPAD_RIGHT = 5;
    public static final int DPAD_CENTER = 8;
    static int lastPointerX             = -1;
    static int lastPointerY          = -1;
    /**
     * Optional device key codes indexed by the DPAD constants and by slots 3 and 4; when null,
     * mapKey passes codes through unchanged, otherwise it needs at least nine entries because
     * index 8 is read.
     */
    static short[] keyMap             = null;
    private static byte[] textData;
    /**
     * Indexes languageCodes and the wordTable columns; loadTexts resets it to 0, the only language
     * present.
     */
    static byte languageIndex = 0;   // Default = English
    /**
     * Wraps textData so readWord can rewind to the start and skip to any string; each loadTexts
     * call replaces it.
     */
    private static DataInputStream textStream;
    private static Font fnt = Font.getFont(0, 0, 8);
    private static boolean soundEnabled = false;
    private static Player[] players     = null;
    private static int loopingSound     = -1;
    private static String[] soundFiles  = null;
    private static int sfxSound         = -1;
    private static AlertType[] alertTypes = { AlertType.INFO, AlertType.WARNING, AlertType.ERROR, AlertType.ALARM, AlertType.CONFIRMATION };
    private static final byte[] midi = { 77, 84, 104, 100,           // "MThd"
                                         0, 0, 0, 6,
                                         0, 1, 0, 2,
                                         0, 120,                     // 120 ticks per beat

                                         77, 84, 114, 107,           // "MTrk"
                                         0, 0, 0, 25,
                                         0, -1, 88, 4, 4, 2, 24, 8,  // time signature
                                         0, -1, 89, 2, 0, 0,         // key signature
                                         0, -1, 81, 3, 9, 39, -64,   // tempo event
                                         0, -1, 47, 0,

                                         77, 84, 114, 107,           // "MTrk"
                                         0, 0, 0, 41,
                                         0, -1, 33, 1, 0,            // midi port event

                                         /* program event */
                                         0, -64, 115,

                                         /* main volume */
                                         0, -80, 7, 127,

                                         /* noteOn events */
                                         0, -112, 66, 100,
                                         0, 67, 100,
                                         0, 69, 100,
                                         0, 63, 100,

                                         /* noteOff events */
                                         44, 63, 0,
                                         0, 66, 0,
                                         0, 67, 0,
                                         0, 69, 0,

                                         0, -1, 47, 0 };
    /**
     * Name stem of the archive parts with the current letter appended, so a stem "/d" opens "/dA",
     * then "/dB", and so on.
     */
    private static String resourcePrefix = null;
    /**
     * Zero-based number of the open part, kept in step with chunkLetter; both start one step
     * before 'A' so the first advance lands on 0 and 'A'.
     */
    private static int chunkIndex    = 0;
    /**
     * Bytes already read from the open part, which is also the part-relative offset just past
     * chunkBuffer; starting at FILE_MAX forces readInto to open the first part.
     */
    private static int chunkOffset   = 0;
    private static char chunkLetter   = 'A';
    private static InputStream chunkStream;
    private static byte[] chunkBuffer = null;
    /**
     * 32768 is exactly 128 blocks of 256, so the block reads of each part end on its boundary.
     */
    private static int CHUNK_SIZE = 256;
    private static int FILE_MAX   = 0x8000;
    /**
     * Absolute archive position of chunkBuffer[0]; -CHUNK_SIZE after a full reset, meaning nothing
     * is buffered yet.
     */
    private static int bufferBase          = -1;
    /**
     * True between a full reset and closeChunk; while it is set, resetChunkReader only rewinds
     * bytePosition and keeps the open part and buffer.
     */
    private static boolean bufferReady     = false;
    /**
     * Absolute archive position of the next byte readInto returns; each read advances it by the
     * bytes copied.
     */
    public static int bytePosition        = 0;
    /**
     * Scratch buffers shared by every readUnsignedShort and readUnsignedByte call, so their
     * contents hold only until the next read.
     */
    private static byte[] twoByteBuf           = new byte[2];
    private static byte[] oneByteBuf           = new byte[1];   
    /**
     * Makes loadIndex a one-time call; it is set before reading, so a failed load is not retried.
     */
    private static boolean loaded      = false;
    /**
     * Header values filled by loadIndex from the archive's first six bytes; they stay -1 until
     * then.
     */
    public static int fileSize    = -1;
    public static int entryCount  = -1;
    public static int paletteCount  = -1;
    /**
     * Per-entry archive offsets and one signed byte per entry, indexed alike; getEntryValue reads
     * the byte.
     */
    public static int[] entryOffsets   = null;
    public static byte[] entryPalettes     = null;
    public static final String[] languageCodes = { "en-GB" };
    /**
     * Word ids 0 to 8 in readWord return these strings directly, whatever the language.
     */
    private static String[] fixedStrings = new String[] { 
        "(c) 2009", 
        "Brightfield Studios Ltd.", 
        "www.studio.example", 
        "/GuitarHero", 
        "(c) 2007 Redstone Games Co.  Redstone and Guitar Hero are registered trademarks of Redstone Games Co.  All rights reserved.\nCovered by one or more of the following patents: U.S. Patent Nos. 5,739,457, 6,018,121, 6,369,313 and 6,835,887.\nAll Gibson marks, logos, trade dress, guitar models, controller shapes and related rights provided pursuant to exclusive license from Gibson Guitar Corp.  All rights reserved.\nTM & (c) 2007-2009 Brightfield Studios Ltd. All rights reserved.\n\nDeveloped by Bluepine Interactive",
        "\nDesign:\nAlex Carter\nBen Holloway\n\nAssistant Design:\nChris Denton\nDan Fairley\n\nLead Programmer:\nEvan Marsh\n\nProgrammers:\nFrank Oakes\nGeorge Pryce\n\nLead Artist:\nHenry Quill\n\nArtist:\nIan Radley\n\nProject Manager:\nJack Selwyn\n\nMusic:\nKyle Trent\n\nSpecial Guest Star:\nSatan as Himself\n \nMusic Supervisor:\nLaura Vance", 
        "\nwww.studio. example\n\nhelp@studio. example", 
        "v", 
        " (Demo)"
    };
    /**
     * Word ids 9 to 16 map to these eight rows, one column per language; only column 0 exists.
     */
    private static String[][] wordTable = { { "ENGLISH" }, { "LOADING" }, { "Game Suspended" }, { "Press Any Key" }, { "To Continue" }, { "Tap Screen" }, { "SELECT" }, { "EXIT" } };
    
    public GameEngine()
    {
        super();
        if (GameEngine.instance == null)
        {
            GameEngine.instance = this;
            initDisplaySize();
        }
    }
    
    /**
     * Takes the screen size from the MIDlet's fixed values first, else from the canvas unless
     * skipDisplaySize is set, in which case the previous screen fields stay; syncSize then copies
     * them into the game size.
     */
    static void initDisplaySize()
    {
        BoxALCanvas.show();
        Displayable dsp = BoxALCanvas.instance;
        if (BoxALMidlet.useFixedScreenSize)
        {
            GameEngine.screenWidth = BoxALMidlet.fixedScreenWidth;
            GameEngine.screenHeight = BoxALMidlet.fixedScreenHeight;
        }
        else if ( !BoxALMidlet.skipDisplaySize)
        {
            GameEngine.screenHeight = dsp.getHeight();
            GameEngine.screenWidth = dsp.getWidth();
        }
        syncSize();
    }
    
    static void refreshSize()
    {
        syncSize();
    }
    
    void onSoftKeyPressed(final boolean isRightSoftKey) {
    }
    
    void onSoftKeyReleased(boolean isRightSoftKey) {
    }
    
    void onKeyPressed(final int key) {
    }
    
    void onKeyReleased(final int releasedKey) {
    }
    
    void onPointerPressed() {
    }
    
    void onPointerReleased() {
    }
    
    void onPointerDragged() {
    }
    
    static int getGameHeight() {
        return GameEngine.gameHeight;
    }
    
    static int getGameWidth() {
        return GameEngine.gameWidth;
    }
    
    void onFrame() {
    }
    
    void render(final Graphics graphics) {
    }
    
    void onPause() {
    }
    
    static void quit() {
        BoxALMidlet.instance.notifyDestroyed();
    }
    
    /**
     * The game area always equals the full screen; getGameWidth and getGameHeight report these
     * copies.
     */
    static void syncSize() {
        gameHeight = screenHeight;
        gameWidth = screenWidth;
    }
    
    /**
     * Translates a device key code into the negative codes toGameAction understands by matching it
     * against keyMap slots in the order up, down, left, right, center, 3, 4. The first match wins,
     * so a code listed twice resolves to the earlier slot. Example: with keyMap[DPAD_LEFT] = -7,
     * key -7 becomes -2, which toGameAction turns into DPAD_LEFT. Unmatched codes return as given.
     */
    static int mapKey(int key)
    {
        if (keyMap == null) return key;
        for (int i=0; i<keyMap.length; i++)
        {
        }
        if (key == keyMap[DPAD_UP]) key = -1;    // up
        else if (key == keyMap[DPAD_DOWN])   key = -6;    // down
        else if (key == keyMap[DPAD_LEFT])  key = -2;
        else if (key == keyMap[DPAD_RIGHT])   key = -5;
        else if (key == keyMap[DPAD_CENTER])  key = -20;
        else if (key == keyMap[3])  key = -21;
        else if (key == keyMap[4])   key = -22;
        return key;
    }
    
    /**
     * Codes -21 and -22, which mapKey produces for keyMap slots 3 and 4, return 3 and 4 on every
     * device profile.
     */
    static final int toGameAction(int key)
    {
        if (key == -21) return 3;
        if (key == -22) return 4;
        // Every profile except 4567 uses a fixed table: number keys 2, 4, 6, 8 and 5 (codes 50 to
        // 56) and the negative codes from mapKey become DPAD values, '#' becomes 12, '*' becomes
        // 11, and anything else becomes 0. Example: key 56 or -6 gives DPAD_DOWN, 6.
        if (BoxALCanvas.deviceProfile != 4567 )
        {
            switch (key) {
                case 50:
                case -1: {
                    key = DPAD_UP;
                    break;
                }
                case 52:
                case -2: {
                    key = DPAD_LEFT;
                    break;
                }
                case 54:
                case -5: {
                    key = DPAD_RIGHT;
                    break;
                }
                case 56:
                case -6: {
                    key = DPAD_DOWN;
                    break;
                }
                case 53:
                case -20: {
                    key = DPAD_CENTER;
                    break;
                }
                case 35: {
                    key = 12;   // '#'
                    break;
                }
                case 42: {
                    key = 11;   // '*'
                    break;
                }
                default: {
                    key = 0;
                    break;
                }
            }
        }
        else
        {
            // Profile 4567 defers to Canvas.getGameAction on the shared canvas instance.
            BoxALCanvas.show();
            key = BoxALCanvas.instance.getGameAction(key);
        }
        return key;
    }
    
    public static String getWord(int itemid)
    {
        return readWord(itemid);
    }
    
    /**
     * Loads the whole text file for the current language into memory: a four-byte big-endian
     * length followed by that many bytes, read in a loop because read may return fewer bytes than
     * asked. Example: fileName "/text" opens "/text.en-GB".
     */
    public static void loadTexts(String fileName, int groupid)
    {
        try
        {
            languageIndex = 0;
            InputStream is = openResource(fileName + "." + languageCodes[languageIndex]);
            DataInputStream file = new DataInputStream(is);
            int fileLength = file.readInt();
            textData = new byte[fileLength];
            int pos = 0;
            while (pos < fileLength)
                pos += file.read(textData, pos, fileLength-pos);
            file.close();
        }
        catch (Throwable t)
        {
        }
        // The stream is rebuilt even after a failure, when textData holds whatever was assigned
        // and read before it; readWord relies on the stream's initial mark at offset 0 for reset.
        textStream = new DataInputStream(new ByteArrayInputStream(textData));
        collectGarbage();
    }
    
    /**
     * Synchronized because every lookup rewinds and moves the one shared textStream. Ids above 16
     * use a table of four-byte offsets at the start of textData: id 17 reads entry 0, and id 19
     * reads the int at bytes 8 to 11.
     */
    private static synchronized String readWord(int wordId)
    {
        try
        {
            if (wordId <= 8)
                return fixedStrings[wordId];
            if (wordId <= 16)
                return wordTable[wordId-9][languageIndex];
            wordId -= 17;
            textStream.reset();
            textStream.skip(wordId << 2 );
            int blockOffset = textStream.readInt();
            // The offset counts from the end of that table entry. Two more bytes are then skipped
            // before readUTF, which reads its own two-byte length. Example: id 19 with stored
            // offset 100 lands on byte 12 + 100 + 2 = 114.
            textStream.skip(blockOffset);
            textStream.skip(2);
            return textStream.readUTF();
        }
        catch (Throwable t)
        {
        }
        // Any failure, such as an id past the table or missing text, yields null.
        return null;
    }

    /**
     * Returns the MIDlet's application property, or an empty string when it is absent, so callers
     * never receive null.
     */
    static String getProperty(final String propertyName) {
        String property = BoxALMidlet.instance.getAppProperty(propertyName);
        if (property == null) {
            property = "";
        }
        return property;
    }
    
    static void clipRegion(final Graphics graphics, final int regionWidth, final int regionHeight) {
        graphics.setClip(0, 0, regionWidth, regionHeight);
    }
    
    static void fillArea(final Graphics graphics, final int fillWidth, final int fillHeight) {
        graphics.fillRect(0, 0, fillWidth, fillHeight);
    }
    
    /**
     * Stores the sound names and allocates one player slot per name; these indexes become the
     * track numbers used by every play and stop call. Unless sounds load on demand, each non-null
     * name is loaded now and all players are then stopped; otherwise loading waits for startSound.
     */
    static void loadSounds(String[] files)
    {
        soundFiles = files;
        players = new Player[soundFiles.length];
        if ( !BoxALMidlet.loadSoundsOnDemand)
        {
            for (int i = 0; i < soundFiles.length; i++)
            {
                if (soundFiles[i] != null)
                {
                    System.out.println("LoadSound " + i);
                    loadSound(i);
                }
            }    
            stopAllSounds();
        }
    }
    
    /**
     * Builds a player for one name, choosing the MIME type from the extension .mid, .wav or .amr;
     * any other extension returns without touching the slot. An existing player in the slot is
     * closed before it is replaced, and an exception is printed and ends the load at that step.
     */
    private static void loadSound(int index)
    {
        print("LoadSound(" + index + ")");
        try
        {
            String soundfile = "/" + soundFiles[index];
            print("soundfile = " + soundfile);
            int type = -1;
            if (soundfile.endsWith(".mid"))
                type = 1;
            if (soundfile.endsWith(".wav"))
                type = 4;
            if (soundfile.endsWith(".amr"))
                type = 6;
            if (type == -1)
                return;
            String mime = null;
            switch (type)
            {
                case 1:
                    mime = "audio/midi";
                    break;
        
                case 4:
                    mime = "audio/x-wav";
                    break;
        
                case 6:
                    mime = "audio/amr";
                    break;
            }
                InputStream is =  soundfile.getClass().getResourceAsStream(soundfile);
            if (is == null)
                print("is==null from " + soundfile);        
            if (players[index] != null)
                players[index].close();
            players[index] = Manager.createPlayer(is, mime);
            print("fxPlayer[" + index + "] = ");
            if(BoxALMidlet.realizeOnLoad == true )
            {
                System.out.println("realize "+index);
                players[index].realize();
            }
        }
        catch (Exception e)
        {
            print("load error " + e);
        }
    }
    
    /**
     * Stops everything before changing the flag, so turning sound off leaves no player running.
     */
    static void setSoundEnabled(boolean enabled) {
        stopAllSounds();
        soundEnabled = enabled;
    }
    
    /**
     * Does nothing unless sound is enabled, available, not suspended and not blocked; then starts
     * the sound either on a new SoundTask thread or directly on the caller's thread.
     */
    private static void playSoundAsync(int index, int loopCount, boolean oneShot)
    {
        if (!soundEnabled) {
            return;
        }
        print("playSound soundindex=" + index);
        if (!BoxALMidlet.soundAvailable)
        {
            return;
        }
        if (BoxALMidlet.soundSuspended)
            return;
        if (BoxALMidlet.soundBlocked)
            return;
        if (BoxALMidlet.playSoundInThread)
        {
            SoundTask soundTask = new SoundTask();
            soundTask.soundIndex = index;
            soundTask.soundLoopCount = loopCount;
            soundTask.singleShot = oneShot;
            new Thread(soundTask).start();
        }
        else
        {
            startSound(index, loopCount, oneShot);
        }
    }
    
    /**
     * Track -1 means no sound and returns at once. With on-demand loading, the player is rebuilt
     * on every play when reloadSoundEachPlay is set, otherwise only when the track differs from
     * the current looping track; the previous looping player is stopped first when
     * stopPreviousSound is set.
     */
    static void startSound(int track, int loopCount, boolean isOneShot)
    {
        if (!soundEnabled) {
            return;
        }
        if (track == -1) {
            return;
        }
        try
        {
            if (BoxALMidlet.loadSoundsOnDemand == true)
            {
                if(BoxALMidlet.reloadSoundEachPlay== true)
                {
                    if(BoxALMidlet.stopPreviousSound && loopingSound >= 0)
                    {
                        stopPlayer(loopingSound);
                    }
                    loadSound(track);                    
                }
                else
                {
                    if (loopingSound != track)
                    {
                        if(BoxALMidlet.stopPreviousSound  && loopingSound >= 0)
                        {
                            stopPlayer(loopingSound);
                        }
                        loadSound(track);
                    }                
                }
            }
            // Volume is requested at 100, which setVolume caps at maxVolume.
            setVolume(track, 100);
            if (players[track] == null) return;
            if(BoxALMidlet.prefetchSound == true)
                players[track].prefetch();
            // A loop count of -1 means endless playback in the Mobile Media API; when
            // limitLoopCount is set it becomes 500 repetitions instead.
            if(BoxALMidlet.limitLoopCount && loopCount == -1)
                loopCount = 500;
                players[track].setLoopCount(loopCount);
            players[track].start();
            // The started track is recorded as the looping track or as the one-shot effect, which
            // stopPlayer, stopSfx and adjustSfxVolume later read.
            if (!isOneShot)
                loopingSound = track;
            if (isOneShot)
                sfxSound = track;
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Clears loopingSound whichever index is stopped, and returns early for an empty slot. With
     * on-demand loading the player is also closed and its slot emptied, so the next play rebuilds
     * it.
     */
    private static void stopPlayer(int index)
    {
        if (players[index] == null) 
        {
            return;
        }
        try
        {
            loopingSound = -1;
            players[index].stop();
            if(BoxALMidlet.deallocateOnStop == true)
                players[index].deallocate();
            if( BoxALMidlet.loadSoundsOnDemand == true && players[index] != null)
            {
                players[index].close();
                players[index] = null;
            }
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Returns quietly before loadSounds has allocated players; otherwise it clears the effect
     * index and stops every slot.
     */
    static void stopAllSounds()
    {
        if (players == null)
            return;
        stopSfx();
        for (int i = 0; i < players.length; i++)
        {
            print("stopSound(" + i + ");");
            stopPlayer(i);
        }
    }
    
    /**
     * Sets the level to min(volume, maxVolume) when the device supports volume control, else does
     * nothing. Example: volume 100 with maxVolume 80 sets 80, and volume 50 sets 50. A player
     * without the control is left alone.
     */
    private static void setVolume(int track, int volume)
    {
        if(BoxALMidlet.volumeControlSupported == true)
        {
            try
            {
                VolumeControl m_volumeControl = (VolumeControl)players[track].getControl("javax.microedition.media.control.VolumeControl");
                if (m_volumeControl != null)
                {
                    if(volume < BoxALMidlet.maxVolume)
                    {
                        m_volumeControl.setLevel(volume);
                        return;
                    }
                    m_volumeControl.setLevel(BoxALMidlet.maxVolume);
                    return;
                }
                return;
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
                return;
            }

        }
    }
    
    /**
     * Loop count 1 plays once and marks the track as the current effect.
     */
    static void playOnce(int index)
    {
        playSoundAsync(index, 1, true);
    }
    
    /**
     * Loop count -1 repeats until stopped and marks the track as the looping sound.
     */
    static void playLooping(int event)
    {
        playSoundAsync(event, -1, false);
    }
    
    static void stopSfx()
    {
        try
        {
            if (sfxSound != -1)
                stopPlayer(sfxSound);
            sfxSound = -1;
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Only the most recent one-shot track can be adjusted; returns false when none is recorded.
     */
    public static boolean adjustSfxVolume(int volume)
    {
        if (sfxSound != -1)
        {
            setVolume(sfxSound, volume);
            return true;
        }
        return false;
    }
    
    /**
     * Positions the archive reader at an absolute offset: the reset rewinds bytePosition to 0,
     * then the offset is added. No bytes are read until the next readInto, which reloads the
     * buffer if the target lies outside it.
     */
    public static void seek(int archiveOffset)
    {
        resetChunkReader();
        bytePosition += archiveOffset;
    }
    
    /**
     * When the reader is already set up, only the position is rewound and the open part and buffer
     * are kept. A full reset instead sets bufferBase -256, chunkOffset FILE_MAX and letter '@', so
     * the first readInto opens part 'A'.
     */
    private static void resetChunkReader()
    {
        if (bufferReady == true)
        {
            bytePosition = 0;
            return;
        }
        if (bufferReady)
        {
            bytePosition = 0;
            return;
        }
        bufferBase = -CHUNK_SIZE;
        chunkIndex = -1;
        chunkOffset = FILE_MAX;
        chunkLetter = '@';
        bufferReady = true;
        if (chunkBuffer == null)
        {
            chunkBuffer = new byte[CHUNK_SIZE];
        }
        try
        {
            chunkStream.read(chunkBuffer);
        }
        catch (Exception ex)
        {
        }
        bytePosition = 0;
    }
    
    /**
     * Two bytes, little-endian: bytes 0x34, 0x12 give 0x1234, which is 4660.
     */
    public static int readUnsignedShort()
    {
        readInto(twoByteBuf);
        return (twoByteBuf[0] & 0xFF) | (twoByteBuf[1] & 0xFF) << 8;
    }
    
    /**
     * Fills dst with the next dst.length bytes as values 0 to 255; a null array reads nothing and
     * returns null.
     */
    public static short[] readUnsignedBytes(short[] dst)
    {
        if (dst != null)
        {
            byte[] bytes = new byte[dst.length];
            readInto(bytes);
            for (int i = 0; i < dst.length; ++i)
            {
                dst[i] = (short)(bytes[i] & 0xFF);
            }
        }
        return dst;
    }
    
    /**
     * A null array reads nothing and is returned as is.
     */
    public static byte[] readBytes(byte[] dst)
    {
        if (dst != null)
        {
            readInto(dst);
        }
        return dst;
    }
    
    public static int readUnsignedByte()
    {
        readInto(oneByteBuf);
        return oneByteBuf[0] & 0xFF;
    }
    
    // Reads from data split into 32 KB resource parts named prefix + 'A', 'B', ...,
    // through a 256-byte buffer.
    private static void readInto(byte[] dst)
    {
        // bufferPos is the requested position relative to chunkBuffer[0]; values from 0 to 255 are
        // already buffered.
        int numBytes = dst.length;
        int i = 0;
        int bufferPos = bytePosition - bufferBase;
        // A target before the buffer cannot be reached by reading forward, so the reader is closed
        // and fully reset and the position restored; the loop below then reads forward again from
        // part 'A'.
        if (bufferPos < 0)
        {
            int q = bytePosition;
            closeChunk();
            resetChunkReader();
            bytePosition = q;
            bufferPos = bytePosition - bufferBase;
        }
        do
        {
            int needFromFile;
            if (bufferPos >= CHUNK_SIZE)
            {
                // Here needFromFile is the requested position relative to the open part, since
                // chunkOffset - CHUNK_SIZE is the part offset of chunkBuffer[0].
                needFromFile = chunkOffset + bufferPos - CHUNK_SIZE;
                if (needFromFile >= FILE_MAX)
                {
                    // q starts as the absolute position where the open part begins and moves one
                    // part per pass, skipping whole parts that hold nothing requested. Example
                    // after a reset: bufferBase -256 and chunkOffset 32768 give q = -32768; one
                    // pass makes q 0 and the letter 'A', and bufferBase becomes -256 again with
                    // bufferPos 256.
                    int q = bufferBase - chunkOffset + CHUNK_SIZE;
                    do
                    {
                        needFromFile -= FILE_MAX;
                        q += FILE_MAX;
                        ++chunkIndex;
                        ++chunkLetter;
                    }
                    while (needFromFile >= FILE_MAX);
                    bufferBase = q - CHUNK_SIZE;
                    bufferPos = bytePosition - bufferBase;
                    chunkOffset = 0;
                    try
                    {
                        if (chunkStream != null)
                        {
                            chunkStream.close();
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                    chunkStream = openResource(resourcePrefix + chunkLetter);
                }
                // Reads 256-byte blocks, discarding any before the target, until the target falls
                // inside the buffer; each block moves bufferBase and chunkOffset forward by 256,
                // and the inner read loop runs until the block is full or the stream ends.
                do
                {
                    try
                    {
                        int n = 0, r;
                        while (n < CHUNK_SIZE && (r = chunkStream.read(chunkBuffer, n, CHUNK_SIZE - n)) > 0)
                            n += r;
                        bufferBase += CHUNK_SIZE;
                        chunkOffset += CHUNK_SIZE;
                        bufferPos -= CHUNK_SIZE;
                    }
                    catch (Exception ex2)
                    {
                    }
                }
                while (bufferPos >= CHUNK_SIZE);
            }
            // Copies as much as remains in this block; a longer request loops to load the next
            // one.
            needFromFile = Math.min(numBytes, CHUNK_SIZE - bufferPos);
            System.arraycopy(chunkBuffer, bufferPos, dst, i, needFromFile);
            bufferPos += needFromFile;
            i += needFromFile;
            bytePosition += needFromFile;
            numBytes -= needFromFile;
        }
        while (numBytes > 0);
    }
    
    public static void release()
    {
        closeChunk();
    }
    
    /**
     * Releases the open part and the buffer and clears bufferReady, so the next reset is a full
     * one that starts again from part 'A'.
     */
    public static void closeChunk()
    {
        if (chunkStream != null)
        {
            try
            {
                chunkStream.close();
            }
            catch (Exception e)
            {
            }
        }
        chunkStream = null;
        chunkBuffer = null;
        bufferReady = false;
        collectGarbage();
    }
    
    /**
     * Example: byte -1 gives 255.
     */
    static short toUnsigned(byte b)
    {
        return (short)(b & 0xFF);
    }
    
    /**
     * Keeps the low eight bits: 300 gives 44.
     */
    static byte toByte(int i)
    {
        return (byte)i;
    }
    
    /**
     * Returns null when no resource has that name.
     */
    private static InputStream openResource(final String name)
    {
        return name.getClass().getResourceAsStream(name);
    }
    
    private static void print(String s)
    {
    }
    
    final static void collectGarbage()
    {
    
        System.gc();
    }
    
    /**
     * Reads the archive header from position 0: three little-endian bytes of fileSize, two of
     * entryCount and one of paletteCount. Then come four bytes per entry, a three-byte offset and
     * one byte kept in entryPalettes. Example: header bytes 0x10, 0x27, 0x00 give fileSize 10000.
     */
    static void loadIndex(String name)
    {
        if (loaded)
            return;
        loaded = true;
        resourcePrefix = name;
        resetChunkReader();
        short[] buffer = readUnsignedBytes(new short[6]);
        fileSize = buffer[0] + (buffer[1] << 8) + (buffer[2] << 16);
        entryCount = buffer[3] + (buffer[4] << 8);
        paletteCount = buffer[5];
        entryOffsets = new int[entryCount];
        entryPalettes = new byte[entryCount];
        for (int i = 0; i < entryCount; i++)
        {
            buffer = readUnsignedBytes(new short[4]);
            entryOffsets[i] = buffer[0] + (buffer[1] << 8) + (buffer[2] << 16);
            entryPalettes[i] = (byte)buffer[3];
        }
        loaded = true;
        // The part stream and buffer are released once the index is read; later reads reopen from
        // part 'A'.
        closeChunk();
    }
    /**
     * Returns the entry's stored byte when it is between -4 and -1, 1 for any other value, and 0
     * before loadIndex has run. Example: a stored 0xFE reads as -2 and is returned; a stored 5
     * gives 1.
     */
    static int getEntryValue(int entryIndex)
    {
        if (entryPalettes==null) 
            return 0;
        if (entryPalettes[entryIndex] >=-4 && entryPalettes[entryIndex] <0) 
            return entryPalettes[entryIndex];
        return 1;
    }
}
