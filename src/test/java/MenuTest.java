import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// Start-up, main menu, help and about, options, played in this order (the names' hashes keep it too)
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    /**
     * (W - 5, H - 4) is the bottom right corner, where the tests tap the right soft key.
     */
    static final int W = 176, H = 220; // the emulator's screen

    // a new start in this MIDlet: the old run's sprites go, the start-up screens load the save
    static void restart(GameScreen game)
    {
        // A string literal is the same interned object in every class whatever its loader, so this
        // takes the very lock GameScreen uses.
        synchronized ("gs_mutex") // GameScreen's frame lock
        {
            game.clearAssets();
            // Both steps are made under the lock so that no frame runs between them.
            game.switchTo(1);
        }
        Play.waitForScreen(10);
    }

    static void is(int screen)
    {
        // At most 40 × 50 ms = 2 s.
        for (int i = 0; i < 40 && GameScreen.currentScreen != screen; i++)
            Play.pause(50);
        assertEquals(screen, GameScreen.currentScreen);
    }

    static void drag(int y0, int y1)
    {
        BoxALCanvas.instance.pointerPressed(W / 2, y0);
        // Five steps, each a fifth of the way: 160 to 60 passes 140, 120, 100, 80, 60.
        for (int i = 1; i <= 5; i++, Play.pause(60))
            BoxALCanvas.instance.pointerDragged(W / 2, y0 + (y1 - y0) * i / 5);
        BoxALCanvas.instance.pointerReleased(W / 2, y1);
        Play.pause(120);
    }

    @Test
    public void a_startUpShowsThreeSplashesThenAsksAboutSound()
    {
        GameScreen game = Play.game();
        String seen = "";
        // A screen is added only when it differs from the last one seen; polls for at most 600 ×
        // 20 ms = 12 s, until screen 10.
        for (int i = 0; i < 600 && !seen.endsWith(" 10"); i++, Play.pause(20))
            if (!seen.endsWith(" " + GameScreen.currentScreen))
                seen += " " + GameScreen.currentScreen;
        assertTrue(seen, seen.endsWith(" 1 2 3 10"));
        Play.tap(W - 5, H - 4); // the right soft key: no sound
        Play.waitForScreen(100);
        assertEquals(0, game.soundOn);
    }

    @Test
    public void b_mainMenuMovesByKeysSoftKeysAndTaps()
    {
        // New game, Options, Help, About, Exit: up wraps to Exit, fire and the left soft key select
        LifecycleTest.select(-1, 90);
        Play.press(Play.RIGHT_SOFT);
        is(100);
        LifecycleTest.select(3, 104);
        Play.tap(W - 5, H - 4);
        is(100);
        Play.press(Play.UP);
        Play.press(Play.LEFT_SOFT);
        is(101);
        Play.tap(W - 5, H - 4);
        // a tap picks the middle row (Help), a second tap on it selects it
        Play.tap(W / 2, 116);
        is(100);
        Play.tap(W / 2, 116);
        is(104);
        Play.press(Play.RIGHT_SOFT);
    }

    @Test
    public void c_helpPagesAndAboutScrollByKeysAndDragging()
    {
        GameScreen game = Play.game();
        LifecycleTest.select(0, 104);
        LifecycleTest.select(0, 179); // Controls
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.RIGHT_SOFT);
        LifecycleTest.select(1, 30);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.UP);
        // Down, down, up from row 0 leaves row 1.
        assertEquals(1, game.scrollRow);
        drag(160, 60);
        int down = game.scrollRow;
        assertTrue("dragged to " + down, down > 3);
        drag(60, 100);
        assertTrue(game.scrollRow < down);
        Play.press(Play.RIGHT_SOFT);
        is(100);
    }

    @Test
    public void d_optionsKeepSoundAcrossStartsAndClearTips()
    {
        GameScreen game = Play.game();
        // Set before the new game, while the options still have to follow it.
        GameCanvas2.soundAvailable = true; // a phone that plays sound
        LifecycleTest.select(-3, 155); // New game, above Options, Help and About
        Play.waitForScreen(516);
        LifecycleTest.toMap(game);
        Play.press(Play.RIGHT_SOFT);
        LifecycleTest.select(2, 101);
        // the mini-games' tips have been shown three times; reset tips shows them again
        PetState band = game.gameState;
        // Three showings use the tip up, so the fourth call answers false.
        for (int i = 0; i < 3; i++)
            band.shouldShowTip(11);
        assertFalse(band.shouldShowTip(11));
        LifecycleTest.select(1, 152);
        Play.press(Play.LEFT_SOFT);
        is(153);
        Play.press(Play.LEFT_SOFT);
        is(101);
        assertTrue(band.shouldShowTip(11));
        // sound on is saved at once, and a new start reads it back before it asks
        LifecycleTest.select(-1, 101);
        assertEquals(1, game.soundOn);
        // Zeroed in memory only, so the 1 after the restart can only come from the store.
        game.soundOn = 0;
        restart(game);
        assertEquals(1, game.soundOn);
        Play.press(Play.LEFT_SOFT);
        Play.waitForScreen(100);
        assertEquals(1, game.soundOn);
    }

    // a key's bit is set for one frame however long it is held; 2/8/5 are up, down and fire, clear goes back
    @Test
    public void e_keyMasksAreSetForOneFrame()
    {
        GameScreen game = Play.game();
        Play.press(Play.UP);
        Play.press(Play.UP); // About, above Exit
        Play.press('5');
        is(30);
        // Held for 500 ms, yet the text moves one row.
        BoxALCanvas.instance.keyPressed('8');
        Play.pause(500);
        BoxALCanvas.instance.keyReleased('8');
        Play.pause(120);
        assertEquals(1, game.scrollRow);
        Play.press('2');
        assertEquals(0, game.scrollRow);
        // -8 is the key code this test sends for clear.
        Play.press(-8);
        is(100);
    }

    @Test
    public void f_aFailedSaveShowsTheStorageWarning() throws Exception
    {
        // a store that lost record 1, so that the game's setRecord(1) fails
        RecordStore store = RecordStore.openRecordStore("GH3BSP-savegame", true);
        // Record ids are never reused, so after this record 1 is gone while the store itself still
        // exists.
        store.addRecord(new byte[1], 0, 1);
        store.deleteRecord(1);
        store.closeRecordStore();
        LifecycleTest.select(-2, 101);
        Play.press(Play.FIRE); // sound off, saved
        restart(Play.game());
        Play.press(Play.LEFT_SOFT);
        // Screen 15 is the warning shown when the save fails.
        is(15);
        Play.press(Play.LEFT_SOFT);
        is(100);
    }
}
