import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

// The story's events and the nights, on new games (helpers in MapTest).
@RunWith(InEmulator.class)
public class DayTest
{
    // runs the events as a map turn does, answering a question yes or no; returns the texts shown
    static String events(PetState p, boolean yes)
    {
        String shown = "";
        // At most 20 events, so a script that keeps firing cannot hang the test.
        for (int i = 0; i < 20 && p.advanceEvent(); i++)
        {
            // resultCode 4 marks a question; leaving answerNo uncalled lets it stand as yes.
            boolean question = p.resultCode == 4;
            shown += p.getMessage() + "|";
            if (question && !yes)
                p.answerNo();
        }
        return shown;
    }

    // story stage, map districts, transport, band size, leafleting, running quest, collectibles 0 1 10 11
    static String opened(PetState p)
    {
        return p.storyValues[0] + " " + p.openDistricts + " " + p.transportLevel + " " + p.getBandSize() + " " + p.leafletsUnlocked + " "
                + p.questEvent + " " + p.items[0] + p.items[1] + p.items[10] + p.items[11];
    }

    // the story data (script.bin) in PetState's interpreter, played in order from a new game
    @Test
    public void a_storyOpensEachActivityInOrder()
    {
        PetState p = new PetState(Play.game());
        p.initialize("xx", 0);
        p.wakeUp(); // the first night
        events(p, false);
        assertEquals(1, p.playerCharacter); // "No" to Axel: Judy
        assertEquals("2 1 0 1 false -1 0000", opened(p)); // rehearsals and the first district
        p.applyRehearsal(0, 0, 17); // a missed rehearsal opens nothing
        events(p, true);
        assertEquals(2, p.storyValues[0]);
        p.applyRehearsal(1, 0, 17);
        events(p, true);
        assertEquals(3, p.storyValues[0]); // gigs
        p.location = 11;
        p.applyGig(80, 50, 2, 100);
        assertTrue(events(p, true).indexOf("Rock Club wants you") > 0);
        assertEquals("4 1 0 2 true 3 1000", opened(p)); // radio, labels, battles, leaflets, a member; the quest
        assertEquals(13, p.target);
        // The quest stays running because this gig is at place 11, not its target 13.
        p.applyGig(80, 50, 2, 100); // not at the quest's place
        events(p, true);
        assertEquals(3, p.questEvent);
        p.location = 13;
        p.applyGig(80, 50, 1, 100);
        events(p, true);
        assertEquals("4 2 1 3 true -1 1010", opened(p));
        // The audition is set up by hand, as the label's choice would leave it.
        p.setChoice(6); // asks the label for an audition (state 1043)
        p.amount = 1;
        p.auditionPending = true;
        p.labelPlace = 8;
        p.setActionType(6);
        events(p, true);
        p.location = 11;
        p.applyGig(80, 50, 2, 100);
        events(p, true);
        assertEquals(1, p.storyValues[2]); // the deal can be signed (state 1055 does)
        // Signing is done by hand: the flag is cleared and the deal gets its one song.
        p.storyValues[2] = 0;
        p.auditionPending = false;
        p.dealSongs = 1;
        p.setChoice(13); // requirements checked before the single is released
        p.recordSingle();
        events(p, true);
        assertEquals("4 3 2 4 true -1 1110", opened(p));
        p.power = 2500;
        p.setActionType(17);
        events(p, true);
        assertEquals("4 4 3 5 true -1 1111", opened(p));
    }

    @Test
    public void b_storyOnTheMap()
    {
        PetState p = MapTest.newGame(false);
        assertEquals("1 2 1", p.playerCharacter + " " + p.storyValues[0] + " " + p.openDistricts); // Judy; rehearsals; a district
        // 0xFB3333 is the quest marker's colour; no quest runs yet.
        assertTrue(!MapTest.shows(0xFB3333));
        p.storyValues[0] = 4; // the band has played its first gig
        MapTest.keys('*', '*');
        MapTest.waitText("Rock Club wants you");
        MapTest.toMapTurn();
        assertEquals(13, p.target);
        assertTrue(MapTest.shows(0xFB3333)); // the quest marker over Rock Club
        MapTest.tap2(84, 111);
        MapTest.keys(Play.UP, Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE); // band info, quest log
        MapTest.waitText("Headline a gig at Rock Club.");
        MapTest.keys(Play.RIGHT_SOFT, Play.RIGHT_SOFT);
        MapTest.waitSoft(1, 8);
    }

    // past midnight the band chooses where to sleep
    static void night(int x, int y)
    {
        // With the day over, the next map turn becomes a night.
        MapTest.g.gameState.dayOver = true;
        MapTest.keys('*', '*');
        MapTest.waitSoft(1, 8);
        MapTest.tap2(x, y);
    }

    static void sleepAt(int x, int y)
    {
        night(x, y);
        MapTest.waitText("Sleep here");
        MapTest.keys(Play.FIRE);
    }

    @Test
    public void c_nightsAndWeeks()
    {
        PetState p = MapTest.newGame(true);
        // Unpaid fines grow by a quarter each night: 1000 shows as $1,250, then as $1,562 (1562.5
        // cut).
        p.addFines(1000);
        night(27, 129); // The Pub
        MapTest.waitText("only sleep at home");
        MapTest.toMapTurn();
        MapTest.tap2(84, 111);
        MapTest.waitText("Sleep here");
        MapTest.keys(Play.FIRE);
        MapTest.waitText("You owe fines of $1,250");
        MapTest.toMapTurn();
        assertEquals(2, p.day);
        assertTrue(p.hypePoints < 10); // hype fades by night
        sleepAt(84, 111);
        MapTest.waitText("$1,562");
        MapTest.toMapTurn();
        p.openDistricts = 2; // the north-west, with a police station, is open
        GameScreen.setMapMode(2);
        sleepAt(84, 111);
        MapTest.waitText("You spent 2 days in jail.");
        // Jail clears the fines and leaves the band at place 5.
        assertEquals("0 5", p.finesOwed + " " + p.location);
        MapTest.toMapTurn();
        // The night ends day 3, and two days in jail carry day 4 to day 6.
        assertEquals(6, p.day);
        sleepAt(79, 100); // Gran's house, near the police station
        MapTest.toMapTurn();
        sleepAt(79, 100);
        MapTest.waitText("Weekly report");
        MapTest.keys(Play.FIRE);
        Play.waitForScreen(524); // the chart
        MapTest.keys(Play.RIGHT_SOFT);
        MapTest.waitSoft(1, 8);
        // The week's report comes on the night after day 7.
        assertEquals(8, p.day);
    }
}
