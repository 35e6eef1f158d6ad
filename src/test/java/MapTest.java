import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

// The town map, travel, opening hours, requirements and fines. Each test plays a new game. Screen points
// are those of the first district, which fits the screen: Home (84,111), The Pub (27,129), Rock Club
// (130,136), Radio Rock FM (50,64).
@RunWith(InEmulator.class)
public class MapTest
{
    static GameScreen g;
    /**
     * Static because JUnit makes a new instance for each test; both are 0 for the first game, then
     * 1 and 4.
     */
    static int menuRow, pauseRow; // the rows the main menu and the pause menu keep

    static void keys(int... codes) // 0: no key, a short wait
    {
        for (int i = 0; i < codes.length; i++)
            if (codes[i] != 0)
                Play.press(codes[i]);
            else
                Play.pause(180);
    }

    /**
     * The first tap moves the selection onto the place, the second opens its menu.
     */
    static void tap2(int x, int y)
    {
        Play.tap(x, y);
        Play.tap(x, y);
    }

    static void waitSoft(int left, int right)
    {
        for (int i = 0; i < 150 && (g.leftSoftkey != left || g.rightSoftkey != right); i++)
            Play.pause(100);
        assertEquals(left + "," + right, g.leftSoftkey + "," + g.rightSoftkey);
    }

    static void waitText(String part)
    {
        String s = "";
        // The lines are joined again on every poll, so a phrase wrapped over two lines is still
        // found.
        for (int i = 0; i < 150 && s.indexOf(part) < 0; i++, Play.pause(100))
            for (int j = 0, n = g.textLines.size(); j < n; j++)
                s = (j == 0 ? "" : s + " ") + g.textLines.elementAt(j);
        assertTrue(s, s.indexOf(part) >= 0);
    }

    // presses OK on messages until the map waits for the player
    static void toMapTurn()
    {
        for (int i = 0; i < 150 && (g.leftSoftkey != 1 || g.rightSoftkey != 8); i++)
            keys(g.leftSoftkey == 6 || g.leftSoftkey == 17 ? Play.FIRE : 0);
        waitSoft(1, 8);
    }

    // saves and quits the game on the map, starts a new one and answers the story's first question
    static PetState newGame(boolean yes)
    {
        if (g == null)
            g = Play.toMainMenu();
        else
        {
            // The pause menu starts on its first row, where UP wraps to Save and quit, the last of
            // five; after that the menu keeps row 4.
            keys(Play.RIGHT_SOFT, pauseRow == 0 ? Play.UP : 0, Play.FIRE, Play.LEFT_SOFT);
            pauseRow = 4;
            Play.waitForScreen(100);
        }
        if (g.gameState != null) // "Continue" comes first
        {
            // With a save, Continue is row 0 and New game row 1; the menu keeps row 1 afterwards.
            keys(menuRow == 0 ? Play.DOWN : 0, Play.FIRE);
            menuRow = 1;
            // Soft keys 4 and 5 are the question before a new game; the next line's left soft key
            // answers it.
            waitSoft(4, 5);
        }
        keys(g.gameState != null ? Play.LEFT_SOFT : Play.FIRE);
        for (int i = 0; i < 150 && g.leftSoftkey != 4; i++)
            keys(g.leftSoftkey == 17 ? Play.FIRE : 0); // the intro, then the first night
        keys(yes ? Play.LEFT_SOFT : Play.RIGHT_SOFT);
        toMapTurn();
        return g.gameState;
    }

    // paints the screen for a second and looks for a colour
    static boolean shows(int rgb)
    {
        int w = GameEngine.screenWidth, h = GameEngine.screenHeight;
        Image image = Image.createImage(w, h);
        int[] pixels = new int[w * h];
        for (int n = 0; n < 10; n++, Play.pause(100))
        {
            g.paintScreen(image.getGraphics());
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++)
                if ((pixels[i] & 0xFFFFFF) == rgb)
                    return true;
        }
        return false;
    }

    @Test
    public void a_townMap()
    {
        newGame(true);
        assertEquals(0, GameScreen.selectedPlace);
        assertTrue(!shows(0x55B0F2)); // no travel time to where the band is
        // The key is held for 300 ms and released by hand, not through Play.press.
        BoxALCanvas.instance.keyPressed(Play.DOWN);
        Play.pause(300);
        BoxALCanvas.instance.keyReleased(Play.DOWN);
        // At most 60 LEFT presses to reach place 11.
        for (int i = 0; i < 60 && GameScreen.selectedPlace != 11; i++)
            keys(Play.LEFT);
        assertEquals(11, GameScreen.selectedPlace); // the keys moved the cursor onto The Pub
        assertTrue(shows(0x55B0F2)); // the clock shows the travel time
        keys('*');
        waitSoft(17, 0); // stats
        keys('*', '#');
        waitSoft(1, 9); // mini-map
        keys(Play.FIRE);
        waitSoft(1, 8);
        Play.tap(130, 136);
        assertEquals(13, GameScreen.selectedPlace);
    }

    @Test
    public void b_checkRequirements()
    {
        newGame(true);
        tap2(130, 136);
        waitSoft(1, 3);
        keys(Play.FIRE);
        waitText("49 more power");
        keys(Play.FIRE);
        waitText("You need 2 more songs rated 2 stars");
        toMapTurn();
        assertEquals(13, g.gameState.location);
        // 12:00 plus 280 + 30 = 310 minutes is 17:10, so the hour is 17.
        assertEquals(17, g.gameState.hour); // 12:00, 280 minutes on foot, 30 to ask
    }

    @Test
    public void c_travelAndOpeningHours()
    {
        PetState p = newGame(true);
        tap2(27, 129);
        keys(Play.FIRE); // check what The Pub needs
        boolean travelling = false;
        for (int i = 0; i < 100 && g.leftSoftkey != 17; i++, Play.pause(50))
            travelling |= g.leftSoftkey == 26 && p.hour > 12 && p.hour < 17;
        assertTrue(travelling);
        toMapTurn();
        assertEquals(11, p.location);
        p.storyValues[0] = 3; // gigs open, with a rated song; the next morning
        p.songStats[0][1] = 1;
        p.hour = 8;
        tap2(27, 129);
        keys(Play.FIRE);
        waitText("opens at 16:00");
        keys(Play.FIRE);
        waitSoft(1, 3);
        // Waiting for the opening moved the clock to 16:00.
        assertEquals(16, p.hour);
        keys(Play.RIGHT_SOFT, Play.RIGHT_SOFT);
        waitSoft(1, 8);
        p.storyValues[0] = 4; // radio interviews open (the story's quest comes on the next map turn)
        p.songStats[0][1] = 2;
        keys('*', '*');
        toMapTurn();
        tap2(50, 64);
        keys(Play.FIRE);
        waitText("Closed. Open 8:00-14:00");
        toMapTurn();
    }

    @Test
    public void d_payFines()
    {
        PetState p = newGame(true);
        p.addFines(100);
        p.openDistricts = 2; // the north-west is open
        GameScreen.setMapMode(2);
        int cash = p.coins;
        keys('#', Play.UP, Play.FIRE);
        tap2(127, 154); // its police station
        assertEquals(5, GameScreen.selectedPlace);
        keys(Play.UP, Play.FIRE);
        waitText("Pay your fines of $100");
        keys(Play.FIRE);
        toMapTurn();
        // One string, so that a failure shows all three values at once.
        assertEquals("0 " + (cash - 100) + " 5", p.finesOwed + " " + p.coins + " " + p.location);
    }

    // a tap builds its menu on another thread while the map paints place names: no text may mix
    @Test
    public void e_textsFromTwoThreads() throws Exception
    {
        // Waits up to 200 × 100 ms = 20 s for the texts.
        for (int i = 0; i < 200 && GameEngine.getWord(650) == null; i++)
            Play.pause(100); // the texts are loaded
        // An array so the anonymous thread can write it; with |= a single wrong reading is never
        // lost.
        final boolean[] wrong = new boolean[1];
        Thread other = new Thread()
        {
            public void run()
            {
                for (int i = 0; i < 20000; i++)
                    wrong[0] |= !"Home".equals(GameEngine.getWord(639));
            }
        };
        other.start();
        for (int i = 0; i < 20000; i++)
            wrong[0] |= !"The Pub".equals(GameEngine.getWord(650));
        // Joining before reading wrong[0] also makes the other thread's writes visible here.
        other.join();
        assertTrue(!wrong[0]);
    }
}
