import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

// The record label and the band info pages, in a game from a new start (helpers in MiniGameTest).
@RunWith(InEmulator.class)
public class BandTest
{
    // the place's first action; a song list that follows gets its first song
    static void act(int place, boolean list)
    {
        MiniGameTest.place(place);
        Play.press(Play.FIRE);
        // Up to 60 presses until the right softkey reads 3, the song list; the bound keeps a
        // missing list from hanging the test.
        for (int i = 0; list && i < 60 && MiniGameTest.g.rightSoftkey != 3; i++)
            Play.press(Play.FIRE);
        if (list)
            Play.press(Play.FIRE);
    }

    // plays the gig's song: each note's fret key ('4' '5' '6') as it reaches the line 1.5 s after it
    // appears, from the chart the scene plays
    static void playGig()
    {
        // FIRE steps through screen 501's texts; other screens are waited out, up to 80 turns, for
        // 513 with Back (17) on the left.
        for (int i = 0; i < 80 && !(GameScreen.currentScreen == 513 && MiniGameTest.g.leftSoftkey == 17); i++)
            if (GameScreen.currentScreen == 501)
                Play.press(Play.FIRE);
            else
                Play.pause(100);
        // FIRE is held until the left softkey clears (up to about 3 s), and the release then
        // starts the song's clock.
        BoxALCanvas.instance.keyPressed(Play.FIRE);
        for (int i = 0; i < 3000 && MiniGameTest.g.leftSoftkey != 0; i++)
            Play.pause(1);
        BoxALCanvas.instance.keyReleased(Play.FIRE);
        // 20 ms early, so each press lands just before its note reaches the line: a note at 2000
        // is pressed 3480 ms after the timestamp.
        long start = GameEngine.timestamp + 1480;
        TrackData chart = new TrackData();
        chart.loadTrack(GameScreen.selectedSongs[0], 0);
        for (int i = 0; i < chart.eventCount; i++)
        {
            // A note already late is pressed at once, since the pause never goes below 0.
            Play.pause((int) Math.max(0, start + chart.eventTimes[i] - System.currentTimeMillis()));
            // The note byte mod 3 picks the fret: 0x85 is 133, 133 % 3 is 1, so '5'.
            int key = '4' + (chart.eventNotes[i] & 0xff) % 3;
            BoxALCanvas.instance.keyPressed(key);
            BoxALCanvas.instance.keyReleased(key);
        }
        // FIRE through the result screens until the scene closes.
        while (GameScreen.currentScreen == 513)
            Play.press(Play.FIRE);
    }

    @Test
    public void recordLabelAuditionDealSingleAndChart()
    {
        MiniGameTest.newGame();
        PetState p = MiniGameTest.p;
        // the story has opened the labels (story0 4), the song has a star; the label opens at 9
        p.storyValues[0] = 4;
        p.songStats[0][1] = 1;
        p.hour = 8;
        act(8, false);
        MiniGameTest.toMap();
        assertTrue(p.auditionPending);
        assertEquals(8, p.labelPlace);
        // a five-star gig at the pub while the scout watches, a night at home, then the deal: one song
        act(11, true);
        playGig();
        MiniGameTest.toMap();
        assertEquals(1, p.dealSongs);
        assertEquals(1, p.storyValues[2]);
        act(0, false);
        MiniGameTest.toMap();
        act(8, false);
        MiniGameTest.toMap();
        assertFalse(p.auditionPending);
        assertEquals(8, p.getSignedLabel());
        assertEquals(1, p.dealSongs);
        // the single uses the deal up (story3 past its first-single step keeps the map as it is)
        p.storyValues[3] = 3;
        act(8, true);
        MiniGameTest.toMap();
        assertEquals(-1, p.getSignedLabel());
        // a week on, a famous band: the night pays royalties, the single enters the chart
        p.day = 7;
        p.dayOver = true;
        p.power = p.hypePoints = 10000;
        Play.press('*');
        MiniGameTest.toMap();
        act(0, false);
        // At most 40 presses through the night's texts, until the report shows with softkey 6 on
        // the left.
        for (int i = 0; i < 40 && GameScreen.currentScreen == 501 && MiniGameTest.g.leftSoftkey != 6; i++)
            Play.press(Play.FIRE);
        String report = MiniGameTest.text();
        // The word is not at the report's start, so > 0 rather than >= 0.
        assertTrue(report, report.indexOf(GameEngine.getWord(433)) > 0);
        assertTrue(report, report.indexOf(GameEngine.getWord(432) + "$") > 0);
        Play.press(Play.FIRE);
        Play.waitForScreen(524);
        Play.press(Play.RIGHT_SOFT);
        MiniGameTest.toMap();
    }

    @Test
    public void bandInfoPagesFromTheMapMenu()
    {
        MiniGameTest.newGame();
        Play.press(Play.RIGHT_SOFT);
        Play.waitForScreen(103);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        // photos, chart, songs, stats, quest log, badges, record deal; the collections turn pages
        int[] pages = { 527, 524, 523, 520, 522, 536, 521 };
        for (int k = 0; k < pages.length; k++)
        {
            Play.waitForScreen(533);
            // k presses of DOWN reach the k-th entry of the list.
            for (int i = 0; i < k; i++)
                Play.press(Play.DOWN);
            Play.press(Play.FIRE);
            Play.waitForScreen(pages[k]);
            int page = MiniGameTest.p.collectionPage;
            Play.press(Play.RIGHT);
            // Only the photos (0) and badges (5) have pages to turn.
            if (k == 0 || k == 5)
                assertEquals(page + 1, MiniGameTest.p.collectionPage);
            if (k == 6)
                assertEquals(GameEngine.getWord(306) + " ", MiniGameTest.text());
            Play.press(Play.RIGHT_SOFT);
        }
        Play.waitForScreen(533);
        Play.press(Play.RIGHT_SOFT);
        Play.waitForScreen(501);
        MiniGameTest.toMap();
    }
}
