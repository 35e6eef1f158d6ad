/*
 * Checks that starting the MIDlet in the emulator sets BoxALCanvas.game to a GameScreen within
 * about ten seconds.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class StartTest
{
    @Test
    public void theMidletCreatesTheGame() throws Exception
    {
        // Up to 200 polls, 50 ms apart, give the game that long to appear before the check.
        for (int i = 0; i < 200 && BoxALCanvas.game == null; i++)
            Thread.sleep(50);
        assertTrue(BoxALCanvas.game instanceof GameScreen);
    }
}
