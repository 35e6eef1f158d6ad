import static org.junit.Assert.fail;

// Plays the running game as a person does: keys and taps go in through the canvas, and the
// tests wait for the screens the game shows. Used by the tests that run in MicroEmulator.
class Play
{
    // key codes of the MicroEmulator phone
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameScreen game()
    {
        // Polls for at most 20 s (400 × 50 ms); if no game appears by then, null is returned.
        for (int i = 0; i < 400 && BoxALCanvas.game == null; i++)
            pause(50);
        return (GameScreen) BoxALCanvas.game;
    }

    static void pause(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }

    // presses and lets go of a key; the game sees it on its next frame
    static void press(int keyCode)
    {
        BoxALCanvas.instance.keyPressed(keyCode);
        pause(60);
        BoxALCanvas.instance.keyReleased(keyCode);
        pause(120);
    }

    static void tap(int x, int y)
    {
        BoxALCanvas.instance.pointerPressed(x, y);
        pause(60);
        BoxALCanvas.instance.pointerReleased(x, y);
        pause(120);
    }

    // moves the game's clock on, as if that much time had gone by before the next frame
    static void later(int ms)
    {
        // A smaller timestamp makes the game count more time as gone by, so timed screens move on
        // without real waiting.
        GameEngine.timestamp -= ms;
        pause(120);
    }

    static void waitForScreen(int screen)
    {
        for (int i = 0; i < 600 && GameScreen.currentScreen != screen; i++)
        {
            // Every tenth pass also skips a second of game time, so screens that wait on a timer
            // move on within the 600 passes.
            if (i % 10 == 9)
                later(1000);
            pause(50);
        }
        if (GameScreen.currentScreen != screen)
            fail("screen " + GameScreen.currentScreen + " instead of " + screen);
    }

    // from the start of the MIDlet to the main menu, answering the sound question with "no"
    static GameScreen toMainMenu()
    {
        GameScreen game = game();
        waitForScreen(10);
        press(RIGHT_SOFT);
        waitForScreen(100);
        return game;
    }
}
