import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

// The playing scenes (GameScene) as a player reaches them from a new game: rehearsal, gig, guitar
// battles, the jam night and the finale. One game runs through them in the story's order: each test
// first plays the steps before its own, whatever order JUnit runs the tests in.
@RunWith(InEmulator.class)
public class SceneTest
{
    // lanes of the generated charts' frets 0 1 2 3 4 3 2 1 (fret % 3); note i of song s is LANES[(i + s) % 8]
    static final int[] LANES = {0, 1, 2, 0, 1, 0, 2, 1};
    /**
     * Static so the steps already played carry over to the new instance JUnit makes for each test;
     * all tests share one running game.
     */
    static int done;

    GameScreen g = Play.game();
    PetState p;

    void upTo(int step) throws Exception
    {
        while (done < step)
        {
            done++;
            p = g.gameState;
            // Steps are found by name, so each must be public, take no arguments and be numbered
            // without gaps.
            getClass().getMethod("step" + done).invoke(this);
        }
    }

    // holds the arrow key until the map cursor is on the place (-1: off the place it is on)
    static void walk(int key, int place)
    {
        for (int i = 0; i < 80 && GameScreen.selectedPlace != place; i++)
        {
            BoxALCanvas.instance.keyPressed(key);
            Play.pause(50);
            BoxALCanvas.instance.keyReleased(key);
        }
        Play.pause(100);
        assertEquals(place, GameScreen.selectedPlace);
    }

    // opens the place's menu and picks the item that many rows below (above if negative) the first on offer
    static void pick(int rows)
    {
        Play.press(Play.FIRE);
        for (int i = 0; i < rows; i++)
            Play.press(Play.DOWN);
        for (int i = 0; i > rows; i--)
            Play.press(Play.UP);
        Play.press(Play.FIRE);
    }

    // answers the story's messages until the map waits for a move
    void toMap()
    {
        // Screen 501 with softkeys 1 and 8 is the map ready for a move. Any other left softkey
        // means a message waits for an answer.
        for (int i = 0; i < 40 && !(GameScreen.currentScreen == 501 && g.leftSoftkey == 1 && g.rightSoftkey == 8); i++)
        {
            Play.later(500);
            if (g.leftSoftkey != 1)
                Play.press(Play.LEFT_SOFT);
        }
        assertEquals(501, GameScreen.currentScreen);
    }

    // waits for the scene's page before a song (its title and the keys)
    void ready(int screen)
    {
        Play.waitForScreen(screen);
        for (int i = 0; i < 100 && g.leftSoftkey != 17; i++)
            Play.pause(50);
    }

    // starts the song and plays each note's lane as it reaches the line, except every `miss`-th note
    // (0: none missed, 1: no key at all, -1: all three lanes at every note), then waits for the result.
    // The game's clock skips the waits between notes.
    void play(int song, int miss)
    {
        BoxALCanvas.instance.keyPressed(Play.FIRE);
        BoxALCanvas.instance.keyReleased(Play.FIRE);
        // The left softkey turns 0 once the song runs; up to 3000 pauses of 1 ms are allowed.
        for (int i = 0; i < 3000 && g.leftSoftkey != 0; i++)
            Play.pause(1);
        assertEquals(0, g.leftSoftkey);
        long line = System.currentTimeMillis() + 1500;
        for (int i = 0; i < 60 && miss != 1; i++)
        {
            long at = line + 2000 + 500 * i;
            // Jumps the game clock to 100 ms before note i reaches the line, and moves line back
            // by the same amount so later notes stay 500 ms apart. For i = 0: line is start + 1500
            // and the note is at start + 3500, so ahead is 3400 and the keys go in about 25 ms
            // early.
            long ahead = Math.max(0, at - System.currentTimeMillis() - 100);
            GameEngine.timestamp -= ahead;
            line -= ahead;
            while (System.currentTimeMillis() < at - ahead - 25)
                Play.pause(1);
            for (int lane = 0; lane < 3; lane++)
            {
                // && binds before ||. With miss 5, notes 4, 9, 14 and so on get no key.
                if (miss < 0 || lane == LANES[(i + song) % 8] && (miss == 0 || i % miss != miss - 1))
                {
                    // Codes 52 to 54 are the keys 4, 5 and 6, one per lane.
                    BoxALCanvas.instance.keyPressed(52 + lane);
                    BoxALCanvas.instance.keyReleased(52 + lane);
                }
            }
            Play.pause(60);
        }
        for (int i = 0; i < 50 && g.leftSoftkey == 0; i++)
            Play.later(miss == 1 ? 40000 : 1500);
    }

    static void leave()
    {
        for (int i = 0; i < 20 && GameScreen.currentScreen != 501; i++)
        {
            Play.later(1000);
            Play.press(Play.FIRE);
        }
        Play.waitForScreen(501);
    }

    // a new game; at the Pub, the first song's guitar part rehearsed well gives the song its stars
    public void step1()
    {
        Play.toMainMenu();
        Play.press(Play.FIRE);
        Play.waitForScreen(516);
        Play.later(1000);
        Play.press(Play.FIRE);
        Play.waitForScreen(501);
        p = g.gameState;
        toMap();
        walk(Play.DOWN, -1);
        walk(Play.LEFT, 11);
        pick(1);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        ready(510);
        assertEquals(0, p.songStats[0][1]);
        play(0, 0);
        assertTrue(p.amount >= 4);
        assertEquals(p.amount, p.songStats[0][7]);
        assertEquals(p.amount, p.songStats[0][1]);
        leave();
    }

    // the gig at the Pub with that song, every fifth note missed: pay and power follow the share hit; the day ends
    public void step2()
    {
        toMap();
        int coins = p.coins;
        int power = p.power;
        pick(0);
        Play.press(Play.FIRE);
        ready(513);
        play(0, 5);
        int percent = p.amount;
        assertTrue(percent > 0 && percent < 100);
        // Integer shares: at 75 % the pay is 80 * 75 / 100 = 60 coins, and the power is 20 * (85 /
        // 20) = 80, the share rounded to the nearest 20.
        assertEquals(80 * percent / 100, p.coins - coins);
        assertEquals(20 * ((percent + 10) / 20), p.power - power);
        assertTrue(p.dayOver);
        assertEquals(4, p.hour);
        leave();
    }

    // home to sleep; at the Rock Club the guitar battle, lost and then won
    public void step3()
    {
        toMap();
        walk(Play.RIGHT, 13);
        walk(Play.UP, -1);
        walk(Play.LEFT, 0);
        pick(0);
        toMap();
        walk(Play.DOWN, -1);
        walk(Play.RIGHT, 13);
        pick(3);
        ready(532);
        play(5, 1);
        leave();
        assertFalse(p.hasWonBattle(13));
        pick(3);
        ready(532);
        play(5, 0);
        leave();
        assertTrue(p.hasWonBattle(13));
        assertEquals(1, p.countBattlesWon());
    }

    // the won battle is no longer offered: the row above Leafleting is now Rehearse. A rehearsal rates the
    // share of notes hit, wrong keys counting as misses: all lanes at every note give 2, no keys 0; the best stays
    public void step4()
    {
        int[] misses = {-1, 1};
        for (int i = 0; i < 2; i++)
        {
            pick(-2);
            Play.press(Play.FIRE);
            Play.press(Play.FIRE);
            ready(510);
            play(0, misses[i]);
            assertEquals(2 - 2 * i, p.amount);
            leave();
        }
        // Index 7 keeps the best rating. The rehearsal in step1 scored 5, above both ratings here.
        assertEquals(5, p.songStats[0][7]);
    }

    // the jam night at the Rock Club: played, back on the map three hours later
    public void step5()
    {
        int minutes = p.hour * 60 + p.minute;
        pick(1);
        ready(531);
        play(5, 0);
        leave();
        // Counted in minutes of the day and wrapped past midnight, so 22:30 becomes 1:30.
        assertEquals((minutes + 180) % 1440, p.hour * 60 + p.minute);
    }

    // home to sleep; the town opened (as the story's scripts do) and seven more battles won: the battle at
    // Hell's Gate is now the Devil's, and winning it is recorded
    public void step6()
    {
        toMap();
        walk(Play.UP, -1);
        walk(Play.LEFT, 0);
        pick(0);
        toMap();
        // The districts and the battles at places 12 to 19 are set directly instead of played.
        p.openDistricts = 4;
        GameScreen.setMapMode(4);
        for (int place = 12; place < 20; place++)
            p.setBattleWon(place);
        walk(Play.DOWN, -1);
        walk(Play.RIGHT, 13);
        walk(Play.UP, -1);
        walk(Play.UP, 8);
        walk(Play.UP, -1);
        walk(Play.UP, 5);
        walk(Play.UP, -1);
        walk(Play.RIGHT, 18);
        pick(3);
        ready(532);
        assertEquals(666, g.rivalIndex);
        play(7, 0);
        leave();
        assertTrue(p.hasWonBattle(30));
    }

    // a night at the band house; five songs of five stars and the power the Stadium asks for (as rehearsals
    // and gigs give them): a perfect gig there, the night, the finale; then there is no game to continue
    public void step7() throws Exception
    {
        toMap();
        walk(Play.UP, -1);
        walk(Play.RIGHT, 3);
        pick(0);
        toMap();
        walk(Play.DOWN, -1);
        walk(Play.LEFT, 18);
        walk(Play.UP, -1);
        walk(Play.UP, 10);
        walk(Play.UP, -1);
        walk(Play.RIGHT, 19);
        for (int song = 0; song < 5; song++)
        {
            p.songStats[song][0] = 1;
            p.songStats[song][1] = 5;
        }
        p.power = 9000;
        pick(0);
        Play.pause(300);
        if (!g.textLines.isEmpty())
            Play.press(Play.FIRE); // wait until it opens
        // Each FIRE picks the song under the cursor and DOWN moves on, with up to ten tries to get
        // five songs.
        for (int i = 0; i < 10 && GameScreen.selectedSongCount < 5; i++)
        {
            Play.press(Play.FIRE);
            Play.press(Play.DOWN);
        }
        for (int song = 0; song < 5; song++)
        {
            ready(513);
            play(GameScreen.selectedSongs[song], 0);
        }
        leave();
        for (int i = 0; i < 40 && GameScreen.currentScreen != 537; i++)
        {
            Play.later(500);
            // Answers messages on the map until the finale screen 537 comes.
            if (GameScreen.currentScreen == 501 && g.leftSoftkey > 1)
                Play.press(Play.LEFT_SOFT);
        }
        ready(537);
        Play.press(Play.FIRE);
        Play.waitForScreen(100);
        assertNull(g.gameState);
        DataInputStream save = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("GH3BSP-savegame", false).getRecord(1)));
        for (int i = 0; i < 5; i++)
            save.readInt();
        assertEquals(0, save.readInt());
    }

    @Test
    public void rehearse() throws Exception
    {
        upTo(1);
    }

    @Test
    public void gig() throws Exception
    {
        upTo(2);
    }

    @Test
    public void battle() throws Exception
    {
        upTo(3);
    }

    @Test
    public void ratingFromHitsAndMisses() throws Exception
    {
        upTo(4);
    }

    @Test
    public void jamNight() throws Exception
    {
        upTo(5);
    }

    @Test
    public void devilAfterEightWins() throws Exception
    {
        upTo(6);
    }

    @Test
    public void finale() throws Exception
    {
        upTo(7);
    }
}
