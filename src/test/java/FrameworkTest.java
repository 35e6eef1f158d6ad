import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

// The framework rules the data files and the keys rest on, where a fault would hide.
@RunWith(InEmulator.class)
public class FrameworkTest
{
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped so plain RGB values compare.
        return rgb[0] & 0xffffff;
    }

    static String colours(Image image)
    {
        // Distinct colours of the top-left 60x30 area, each framed by spaces so indexOf matches
        // whole numbers only.
        String s = " ";
        for (int i = 0; i < 60 * 30; i++)
            if (s.indexOf(" " + pixel(image, i % 60, i / 60) + " ") < 0)
                s += pixel(image, i % 60, i / 60) + " ";
        return s;
    }

    // The shipped archive fits in part A: a part B written for the test's run stands for the next 32 KB part.
    @Test
    public void archiveReaderCrossesThe32KPartBoundary() throws Exception
    {
        DataTest.started();
        byte[] b = new byte[600];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) (i * 7 + i / 256 + 1);
        File partB = new File("target/test-classes/res.datB");
        FileOutputStream out = new FileOutputStream(partB);
        out.write(b);
        out.close();
        try
        {
            byte[] read = new byte[304];
            // The read begins 4 bytes before the end of A, so the first 4 bytes come from A and
            // the other 300 from B.
            GameEngine.seek(32768 - 4); // from part A into part B, across B's 256-byte blocks
            GameEngine.readBytes(read);
            for (int i = 4; i < read.length; i++)
                assertEquals(b[i - 4], read[i]);
            GameEngine.seek(32768 + 500); // forward past blocks not read
            // Two bytes, low byte first.
            assertEquals((b[500] & 0xff) | (b[501] & 0xff) << 8, GameEngine.readUnsignedShort());
            GameEngine.seek(0); // back to part A
            byte[] a = new byte[8];
            // Part A's first 8 bytes, read directly, show the reader really went back.
            FrameworkTest.class.getResourceAsStream("/res.datA").read(a);
            for (int i = 0; i < 8; i++)
                assertEquals(a[i], (byte) GameEngine.readUnsignedByte());
        }
        finally
        {
            // Released before B is deleted, so later tests read only the shipped archive.
            GameEngine.release();
            partB.delete();
        }
    }

    @Test
    public void textIdsComeFromTheirThreeSources()
    {
        DataTest.started();
        assertEquals(" (Demo)", GameEngine.getWord(8));
        assertEquals("ENGLISH", GameEngine.getWord(9));
        assertEquals("EXIT", GameEngine.getWord(16));
        assertEquals("Back", GameEngine.getWord(17));
    }

    // Sprite 70: 32 frames of 9x9 in one RLE stream whose runs cross the frames; frame 21 alone is red.
    // Sprite 74 is transparent.
    @Test
    public void spritesDecodeRunsAndKeepIndexZeroTransparent()
    {
        DataTest.started();
        Image image = Image.createImage(27, 20);
        Graphics g = image.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, 27, 20);
        for (int f = 20; f <= 22; f++)
            GameScene.acquire(70, 0).paintFrame(g, (f - 20) * 9, 0, f, 0);
        GameScene.acquire(74, 0).paintFrame(g, 0, 9, 0, 0);
        // Every fourth pixel of the three 9x9 frames: x = 12 falls in the middle frame, 21, which
        // is the red one.
        for (int x = 0; x < 27 * 9; x += 4)
            assertEquals(x % 27 / 9 == 1 ? 0xfb3333 : 0xfbfbfb, pixel(image, x % 27, x / 27));
        // Sprite 74 draws nothing, so the fill colour stays below it.
        assertEquals(0x123456, pixel(image, 5, 15));
    }

    // Entry 86 (no game id is the last one) pointed at a part B written for the run: 2 frames of 2x2 in colours 3 (white)
    // then 2 (red), each with an alpha mask (4 pixels, end); at 0 one RLE stream for both (version 8 | 0x100 | 128),
    // at 15 raw frames with sizes of their own (8 | 0x400 | 128).
    static final byte[] MASKED = { -120, 1, 2, 0, 2, 2, 0, 2, 3, 2, 2, 4, -1, 4, -1,
        -120, 4, 2, 0, 2, 2, 0, 0, 0, 0, 2, 2, 0, 6, 0, 0, 3, 3, 3, 3, 4, -1, 2, 2, 2, 2, 4, -1 };

    static int maskedFrame1(int at, int modFlags)
    {
        // Entry 86 now points into the part B written for the run, `at` bytes in.
        GameEngine.entryOffsets[86] = 32768 + at;
        SpriteSheet sprite = SpriteSheet.create(86, modFlags);
        sprite.bake();
        Image image = Image.createImage(2, 2);
        sprite.paintFrame(image.getGraphics(), 0, 0, 1, 0);
        // A pixel of frame 1, the red one, which needs frame 0 and its mask skipped.
        return pixel(image, 1, 1);
    }

    // Frames after the first are found past the masks before them: decoded at once, or on paint (modFlags 4 with
    // keepData off); and in stream mode, where the palette (the game has cached it: the test forgets it) and the frames
    // are read straight from the archive.
    @Test
    public void maskedFramesDecodeAlsoWhenStreamed() throws Exception
    {
        DataTest.started();
        File partB = new File("target/test-classes/res.datB");
        FileOutputStream out = new FileOutputStream(partB);
        out.write(MASKED);
        out.close();
        int offset = GameEngine.entryOffsets[86], size = GameEngine.fileSize;
        // The archive size is widened so reads into part B count as inside the archive.
        GameEngine.fileSize = 32768 + MASKED.length;
        Field palettes = SpriteSheet.class.getDeclaredField("cacheInfo");
        palettes.setAccessible(true);
        // The clone keeps the cached palettes, so they can be put back after the cache is emptied.
        int[][] cached = (int[][]) palettes.get(null), kept = cached.clone();
        try
        {
            for (int stream = 0; stream < 2; stream++)
            {
                BoxALMidlet.streamData = stream == 1;
                // With the cache empty, each mode has to read the palette again.
                Arrays.fill(cached, null);
                assertEquals(0xe33333, maskedFrame1(0, 0));
                assertEquals(0xe33333, maskedFrame1(15, 0));
                BoxALMidlet.keepData = false;
                assertEquals(0xe33333, maskedFrame1(15, 4));
                BoxALMidlet.keepData = true;
            }
        }
        finally
        {
            BoxALMidlet.streamData = false;
            BoxALMidlet.keepData = true;
            System.arraycopy(kept, 0, cached, 0, kept.length);
            GameEngine.entryOffsets[86] = offset;
            GameEngine.fileSize = size;
            GameEngine.release();
            partB.delete();
        }
    }

    @Test
    public void fontTruncatesAndSelectsColours()
    {
        Font2 font = new Font2("/facme", new int[][] { { -1, 0xff4040 }, { 0xff000000, 0x40e040 } });
        assertEquals("Short", font.truncate("Short", 100, ".."));
        String cut = font.truncate("A long band name that does not fit", 60, "..");
        // More than the two dots remain, so the text was cut rather than replaced.
        assertTrue(cut.endsWith("..") && font.textWidth(cut) <= 60 && cut.length() > 3);
        // selectColors(0): white on black; 1: the white text turns red; 2: the black outline turns green
        int[][] shown = { { 0xffffff, 0 }, { 0xff4040, 0 }, { 0xffffff, 0x40e040 } };
        for (int k = 0; k < 3; k++)
        {
            Image image = Image.createImage(60, 30);
            Graphics g = image.getGraphics();
            g.setColor(0x808080);
            g.fillRect(0, 0, 60, 30);
            font.selectColors(k);
            font.drawString(g, "MWM", 5, 5, Graphics.TOP | Graphics.LEFT, false);
            String s = colours(image);
            assertTrue(k + s, s.indexOf(" " + shown[k][0] + " ") >= 0 && s.indexOf(" " + shown[k][1] + " ") >= 0);
            // Under colour set 1 the white is gone, under set 2 the black; set 0 is not checked
            // for this.
            assertTrue(k + s, k == 0 || s.indexOf(k == 1 ? " 16777215 " : " 0 ") < 0);
        }
    }

    @Test
    public void startMapsTheEmulatorKeysAndClipsSpritesToTheScreen()
    {
        DataTest.started();
        int[] keys = { Play.UP, Play.DOWN, Play.LEFT, Play.RIGHT, Play.FIRE, Play.LEFT_SOFT, Play.RIGHT_SOFT };
        // The soft keys give actions 3 and 4.
        int[] actions = { GameEngine.DPAD_UP, GameEngine.DPAD_DOWN, GameEngine.DPAD_LEFT, GameEngine.DPAD_RIGHT, GameEngine.DPAD_CENTER, 3, 4 };
        for (int i = 0; i < keys.length; i++)
            assertEquals(actions[i], GameEngine.toGameAction(GameEngine.mapKey(keys[i])));
        // the map cursor (white, centred) drawn at the bottom right corner
        int w = GameEngine.screenWidth, h = GameEngine.screenHeight;
        Image screen = Image.createImage(w, h);
        // Drawn 3 pixels from the corner, most of the cursor falls off screen; it is clipped
        // without error, and one of its pixels still shows.
        GameScene.acquire(82, 0).paint(screen.getGraphics(), w - 3, h - 3, 0);
        assertEquals(0xfbfbfb, pixel(screen, w - 2, h - 2));
    }
}
