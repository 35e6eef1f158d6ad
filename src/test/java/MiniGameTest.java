import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

// Leafleting (511) and the radio interview (514) in one game from a new start. Each test begins and
// ends on the map: the emulator's runner does not keep @FixMethodOrder.
@RunWith(InEmulator.class)
public class MiniGameTest
{
    /**
     * Static, and newGame returns at once once p is set, so every test plays on in the one game.
     */
    static GameScreen g;
    static PetState p;

    // the lines of the text on screen, joined again
    static String text()
    {
        StringBuffer b = new StringBuffer();
        // Each line is followed by a space, so the text ends in one; endInterview expects that.
        for (int i = 0; i < g.textLines.size(); i++)
            b.append(g.textLines.elementAt(i)).append(' ');
        return b.toString();
    }

    // a new game, through the intro and the first night, to day 1 on the map
    static void newGame()
    {
        if (p != null)
            return;
        g = Play.toMainMenu();
        Play.press(Play.FIRE);
        // At most 60 rounds of Play.later(1000) and FIRE.
        for (int i = 0; i < 60 && GameScreen.currentScreen != 501; i++)
        {
            Play.later(1000);
            Play.press(Play.FIRE);
        }
        toMap();
        p = g.gameState;
    }

    // answers the messages on the map until it waits for the player
    static void toMap()
    {
        for (int i = 0; i < 150 && !(GameScreen.currentScreen == 501 && g.rightSoftkey == 8); i++)
            if (GameScreen.currentScreen == 501 && g.leftSoftkey != 0 && g.rightSoftkey != 3)
                Play.press(Play.FIRE);
            else
                Play.pause(100);
        assertEquals(8, g.rightSoftkey);
    }

    // a finger slides over the map (the middle first) until the place is under it and taps it: its menu
    static void place(int target)
    {
        BoxALCanvas.instance.pointerPressed(1, 37);
        int x = 0, y = 0;
        for (int i = 0; i < 135 && GameScreen.selectedPlace != target; i++)
        {
            // The first 36 steps cover a 6 × 6 grid at x 48..128, y 64..144; the other 99 cover 11
            // columns at x 8..168 and 9 rows at y 40..168, all 16 apart.
            x = i < 36 ? 48 + i % 6 * 16 : 8 + (i - 36) % 11 * 16;
            y = i < 36 ? 64 + i / 6 * 16 : 40 + (i - 36) / 11 * 16;
            BoxALCanvas.instance.pointerDragged(x, y);
            Play.pause(60);
        }
        BoxALCanvas.instance.pointerReleased(x, y);
        // The tap at the last point opens the menu of the place selected by sliding.
        Play.tap(x, y);
        assertEquals(3, g.rightSoftkey);
    }

    // at home: leaflets (once the story allows them), Yes; returns once the throwing has begun
    static void startLeaflets()
    {
        newGame();
        // Set directly, not through the story.
        p.leafletsUnlocked = true;
        place(0);
        for (int i = 0; i < 30 && GameScreen.currentScreen == 501; i++)
            Play.press(Play.FIRE);
        Play.waitForScreen(511);
        // FIRE until left soft key 23 comes, then once more to begin throwing.
        for (int i = 0; i < 50 && g.leftSoftkey != 23; i++)
            Play.press(Play.FIRE);
        Play.press(Play.FIRE);
    }

    @Test
    public void leafletsCostCashAndHitsRaiseHype()
    {
        startLeaflets();
        // Taken once the throwing has begun, so only this test's leaflets count.
        int coins = p.coins, hype = p.hypePoints;
        // thrown by fire and by taps where they should fly
        for (int i = 0; i < 5; i++)
        {
            Play.press(Play.FIRE);
            Play.tap(40 + i * 20, 60);
        }
        Play.press(Play.LEFT_SOFT);
        // ten leaflets at s13 = 50 cents each, hits pay in tens of points
        assertEquals(coins - 5, p.coins);
        assertEquals(hype + p.amount, p.hypePoints);
        assertEquals(0, p.amount % 10);
        Play.press(Play.FIRE);
        Play.waitForScreen(501);
        toMap();
    }

    // a private field of the street, or of the game when street is null
    static Object field(Object street, String name) throws Exception
    {
        // Private fields read by reflection; a null street reads a static field of GameScreen.
        Field f = (street == null ? GameScreen.class : LeafLevelScreen.class).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(street);
    }

    @Test
    public void turnedAimThrowsTheLeafletThatWay() throws Exception
    {
        startLeaflets();
        Object street = field(null, "miniGame");
        // down twice turns the aim round; the leaflet thrown next flies down, off the street
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        BoxALCanvas.instance.keyPressed(Play.FIRE);
        boolean down = false;
        // Polls at most 40 × 10 ms while FIRE is held; a positive leafletVY means the leaflet
        // moves down the screen.
        for (int i = 0; i < 40 && !down; i++, Play.pause(10))
            for (int k = (Integer) field(street, "leafletCount") - 1; k >= 0; k--)
                down |= ((int[]) field(street, "leafletVY"))[k] > 0;
        BoxALCanvas.instance.keyReleased(Play.FIRE);
        assertTrue(down);
        Play.press(Play.LEFT_SOFT);
        Play.press(Play.FIRE);
        Play.waitForScreen(501);
        toMap();
    }

    // passers-by that come in from the top and the bottom edge of the street walk on
    @Test
    public void passersByComeInFromTopAndBottom() throws Exception
    {
        newGame();
        // The file under target/classes, which is on the emulator's app class path, so the street
        // reads the layout written here.
        File layout = new File("target/classes/leaf1_object_data.dat");
        byte[] shipped = new byte[(int) layout.length()];
        FileInputStream in = new FileInputStream(layout);
        in.read(shipped);
        in.close();
        FileOutputStream out = new FileOutputStream(layout);
        // the thrower, then kinds 0 and 1 on the top edge, kinds 2 and 3 on the bottom edge (x y type)
        out.write(new byte[] { 5, 96, 0, 1, 40, 0, 2, (byte) 150, 0, 3, 40, (byte) 223, 4, (byte) 150, (byte) 223, 5 });
        out.close();
        try
        {
            LeafLevelScreen street = new LeafLevelScreen(g);
            street.loadStep(1);
            street.loadStep(5); // walks the street for a while
            int count = (Integer) field(street, "passerByCount");
            assertTrue(count > 0);
            for (int k = 0; k < count; k++)
                assertTrue(((int[]) field(street, "passerByVX"))[k] != 0 || ((int[]) field(street, "passerByVY"))[k] != 0);
        }
        finally
        {
            // Restored in finally, so later tests load the shipped layout even when an assertion
            // fails.
            out = new FileOutputStream(layout);
            out.write(shipped);
            out.close();
        }
    }

    @Test
    public void policeFineGrowsWithPower()
    {
        startLeaflets();
        int coins = p.coins, fines = p.finesOwed;
        p.power = 300;
        // a chance that always comes up
        GameScreen.random = new Random()
        {
            public int nextInt()
            {
                return 0;
            }
        };
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        // the police can come once less than the place's risk (home: 60%) of the 45 s is left
        Play.later(14000);
        assertEquals(511, GameScreen.currentScreen);
        assertEquals(fines, p.finesOwed);
        Play.later(6000);
        GameScreen.random = new Random();
        // power level 3: leaflets cost 3 x 50 cents, the fine is 3 x 3 x $50
        assertEquals(coins - 3, p.coins);
        assertEquals(fines + 450, p.finesOwed);
        assertTrue(text().indexOf("$" + (fines + 450)) > 0);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.waitForScreen(501);
        // Power is set back so the next tests in the shared game are not fined at level 3.
        p.power = 10;
        toMap();
    }

    // the next morning at the radio station: the interview begins (its tip shows the first times)
    static int startInterview()
    {
        newGame();
        // Radio interviews open, with two-star songs, at the opening hour 8:00.
        p.storyValues[0] = 4;
        p.songStats[0][1] = 2;
        p.hour = 8;
        place(6);
        for (int i = 0; i < 80 && !(GameScreen.currentScreen == 514 && g.leftSoftkey == 17); i++)
            if (GameScreen.currentScreen == 501)
                Play.press(Play.FIRE);
            else
                Play.pause(100);
        // FIRE passes the tip.
        Play.press(Play.FIRE);
        return p.hypePoints;
    }

    // the result is the number's first two digits: hype +20 each, the third stat -10 each; then the grade
    static void endInterview(int hype, int weight)
    {
        Play.waitForScreen(501);
        for (int i = 0; i < 40 && g.leftSoftkey != 17; i++)
            Play.pause(100);
        int n = p.amount;
        // Hype is capped at 10000; for example 500 + 20 × 35 = 1200.
        assertEquals(Math.min(10000, hype + 20 * n), p.hypePoints);
        assertEquals(Math.max(0, weight - n), p.getWeight());
        // The grade word changes every 20 points: below 20 is word 395, 80 and above is word 391.
        assertEquals(GameEngine.getWord(n < 20 ? 395 : n < 40 ? 394 : n < 60 ? 393 : n < 80 ? 392 : 391) + " ", text());
        toMap();
    }

    @Test
    public void radioInterviewAccepted()
    {
        int hype = startInterview(), weight = p.getWeight();
        // At most 40 presses of the left soft key, until the interview ends.
        for (int i = 0; i < 40 && GameScreen.currentScreen == 514; i++)
            Play.press(Play.LEFT_SOFT);
        endInterview(hype, weight);
    }

    @Test
    public void radioFifthNumberIsTaken()
    {
        int hype = startInterview(), weight = p.getWeight();
        // No key is pressed for up to 40 s, so the interview runs to its fifth number.
        for (int i = 0; i < 400 && GameScreen.currentScreen == 514; i++)
            Play.pause(100);
        endInterview(hype, weight);
    }
}
