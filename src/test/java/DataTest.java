/*
 * Checks the game's data files by loading each through the game's own code and comparing the
 * result with its text source in src/data or with the size of the packaged resource. The helpers
 * read a source file whole, cut it into comment-free lines, and count a resource's bytes. Four of
 * the tests first call started() so that the game is running before its loaders are used. The
 * tests run in name order under the emulator runner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// Each data file read through the game's own loader, one test a file kind, against its source in src/data.
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DataTest
{
    static GameScreen started()
    {
        // A screen id under 100 is driven on to the main menu; from 100 up, the running game
        // screen is returned as it is.
        return GameScreen.currentScreen < 100 ? Play.toMainMenu() : Play.game();
    }

    static String read(String file) throws Exception
    {
        InputStream in = new FileInputStream(file);
        // The buffer is sized by available(), which for a file stream is the number of bytes left;
        // the loop then reads until the buffer is full, because one read may return fewer bytes.
        byte[] b = new byte[in.available()];
        for (int n = 0; n < b.length; n += in.read(b, n, b.length - n));
        in.close();
        return new String(b, "UTF-8");
    }

    // the lines of a source in src/data without comments
    static String[] lines(String file) throws Exception
    {
        // Everything from '#' to the end of a line is dropped; since \s also matches newlines, a
        // run of blank lines collapses into one separator, so no empty lines come out unless the
        // whole file is empty.
        return read("src/data/" + file).replaceAll("#.*", "").trim().split("\\s*\n\\s*");
    }

    static int size(String resource) throws Exception
    {
        // A missing resource gives null and counts as 0 bytes; otherwise the bytes are counted one
        // at a time to the end.
        InputStream in = DataTest.class.getResourceAsStream(resource);
        int n = 0;
        while (in != null && in.read() >= 0)
            n++;
        return n;
    }

    @Test
    public void archiveHoldsEverySpriteTheGameDraws() throws Exception
    {
        // Parts are named res.datA, res.datB and so on, each 32768 bytes except the last: a
        // fileSize of 40000 expects A to hold 32768 bytes and B to hold 7232.
        started();
        // every part up to the archive's size is there, else the chunk reader spins
        for (int left = GameEngine.fileSize, part = 'A'; left > 0; left -= 32768, part++)
            assertEquals(Math.min(left, 32768), size("/res.dat" + (char) part));
        Graphics g = Image.createImage(300, 300).getGraphics();
        String[] lines = lines("sprites.txt");
        for (int i = 0; i < lines.length; i++)
        {
            String[] w = lines[i].split("\\s+");
            int id = w[0].indexOf(':') > 0 ? -1 : Integer.parseInt(w[0]); // drawn: 7 10 12 37 38 48-85
            // Only ids from 48 to 85 and the listed smaller ids are loaded; lines whose first word
            // holds a colon get -1 and are skipped.
            if (id < 0 || id > 85 || id < 48 && " 7 10 12 37 38 ".indexOf(" " + id + " ") < 0)
                continue;
            SpriteSheet s = GameScene.acquire(id, 0);
            assertEquals("frames of " + id, Integer.parseInt(w[1]), s.getFrameCount());
            // Width and height are packed into one number so a single assertion checks both: a 9
            // by 9 sprite gives 9009.
            assertEquals(Integer.parseInt(w[2]) * 1000 + Integer.parseInt(w[3]), s.getWidth() * 1000 + s.getHeight());
            for (int f = 0; f < s.getFrameCount(); f++)
                s.paintFrame(g, 150, 150, f, 0x8000);
            GameScene.release(id);
        }
    }

    @Test
    public void chartsGiveNotesForEverySongAndPart()
    {
        TrackData track = new TrackData();
        for (int song = 0; song < 8 * 4; song++)
        {
            // The 32 loop values split into 8 songs of 4 parts each: value 13 loads song 3, part
            // 1.
            track.loadTrack(song / 4, song % 4);
            assertTrue(track.eventCount > 8);
            for (int i = 1; i < track.eventCount; i++)
                assertTrue(track.eventTimes[i] > track.eventTimes[i - 1] && track.eventVelocities[i] != 0);
            track.clear();
        }
    }

    @Test
    public void leafletingLayoutPutsTheThrowerOnTheBottom()
    {
        GameScreen game = started();
        Play.press(Play.FIRE); // New game: the band the street's painter reads
        Play.waitForScreen(155); // its loading steps, then its first page
        Play.waitForScreen(516);
        // The street screen is built here and its loading steps 1 to 5 are run directly, then it
        // is painted into an off-screen image the size of the screen.
        LeafLevelScreen street = new LeafLevelScreen(game);
        for (int step = 1; step <= 5; step++)
            street.loadStep(step);
        Image screen = Image.createImage(GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        street.paint(screen.getGraphics());
        // the thrower (3060E0 in RGB555) stands in the bottom rows, under whatever text the street shows
        int[] rgb = new int[17 * 20];
        // The sample is 17 pixels wide, centred on the middle column, and covers the bottom 20
        // rows; the alpha byte is masked off before comparing.
        screen.getRGB(rgb, 0, 17, (GameCanvas2.screenWidth >> 1) - 8, GameCanvas2.screenHeight - 20, 17, 20);
        boolean seen = false;
        for (int i = 0; i < rgb.length; i++)
            seen |= (rgb[i] & 0xffffff) == 0x3363e3;
        assertTrue(seen);
    }

    @Test
    public void logosLoad() throws Exception
    {
        String[] names = { "C2M_logo", "actlogo", "ghlogo" }; // as GameScreen.loadImage(0..2) opens them
        for (int i = 0; i < names.length; i++)
            assertTrue(Image.createImage("/" + names[i] + ".png").getWidth() > 0);
    }

    @Test
    public void scriptGivesTheBalanceValuesAndEvents() throws Exception
    {
        started();
        String[] lines = lines("script.txt");
        int events = 0, bytes = 4; // the two counts
        for (int i = 0; i < lines.length; i++)
        {
            String[] w = lines[i].split("\\s+");
            if (w[0].equals("score"))
            {
                // The score's index and value are the second and third words of its line.
                assertEquals("score " + w[1], Integer.parseInt(w[2]), GameScreen.balanceValues[Integer.parseInt(w[1])]);
                bytes += 2;
            }
            if (w[0].equals("event"))
                events++;
        }
        assertEquals(events, GameScreen.eventCount);
        // Each score takes 2 bytes and each event takes 2 plus 2 per record value: 3 scores and
        // one event of 5 values give 4 + 6 + 12 = 22 bytes.
        for (int n = 0; n < events; n++)
            bytes += 2 + 2 * GameScreen.eventRecords[n].length;
        assertEquals(size("/script.bin"), bytes); // all of it was read
    }

    @Test
    public void songsLoadWithoutASoundDevice()
    {
        SongPlayer.loadSongs();
        SongPlayer.pauseSong();
    }

    @Test
    public void textsComeBackAsWrittenAndCoverTheCode() throws Exception
    {
        started();
        String[] lines = read("src/data/language.txt").split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            int tab = lines[i].indexOf('\t');
            // Only lines with a tab after at least one character that are not comments are
            // checked; the id comes before the tab, and the escapes \n, \t and \\ in the rest
            // become their characters.
            if (tab > 0 && !lines[i].startsWith("#"))
                assertEquals(lines[i].substring(tab + 1).replace("\\n", "\n").replace("\\t", "\t").replace("\\\\", "\\"),
                             GameEngine.getWord(Integer.parseInt(lines[i].substring(0, tab))));
        }
        // every text id the code names outright has a text
        File[] sources = new File("src/main/java").listFiles();
        // Only files directly inside src/main/java are scanned, and only getWord calls with a
        // literal number match.
        for (int i = 0; i < sources.length; i++)
            for (Matcher m = Pattern.compile("getWord\\((\\d+)\\)").matcher(read(sources[i].getPath())); m.find();)
                assertTrue(m.group(), GameEngine.getWord(Integer.parseInt(m.group(1))).length() > 0);
    }
}
