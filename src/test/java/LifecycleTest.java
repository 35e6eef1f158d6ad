import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// New game, pause, continue after a new start, exit: one game played in this order (the names' hashes keep it too)
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest
{
    static boolean onMap(GameScreen game)
    {
        // The map counts as waiting for the player only on screen 501 with soft keys 1 and 8; any
        // message or menu on it has other soft keys.
        return GameScreen.currentScreen == 501 && game.leftSoftkey == 1 && game.rightSoftkey == 8;
    }

    // confirms every message until the band stands on the map
    static void toMap(GameScreen game)
    {
        // At most 60 presses of the left soft key, with Play.later(1000) after each.
        for (int i = 0; i < 60 && !onMap(game); i++, Play.later(1000))
            Play.press(Play.LEFT_SOFT);
        assertTrue("screen " + GameScreen.currentScreen, onMap(game));
    }

    // moves the selection down (up if negative) and selects
    static void select(int rows, int screen)
    {
        // Zero rows presses only FIRE, so the row the menu already keeps is selected.
        for (int i = 0; i < Math.abs(rows); i++)
            Play.press(rows > 0 ? Play.DOWN : Play.UP);
        Play.press(Play.FIRE);
        MenuTest.is(screen);
    }

    // the phone hides the game (a call comes in) and shows it again
    static void interrupt(int screen)
    {
        // Setting another Displayable takes the canvas off the screen, as an incoming call would,
        // and setting the canvas again brings it back.
        Display display = Display.getDisplay(BoxALMidlet.instance);
        display.setCurrent(new Form("call"));
        Play.pause(300);
        display.setCurrent(BoxALCanvas.instance);
        Play.pause(300);
        MenuTest.is(screen);
    }

    static byte[] saved(PetState band) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        band.save(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /**
     * from skips a header in data; 24 skips the exit save's magic int, its 16 bytes of settings
     * and one more int.
     */
    static PetState loaded(GameScreen game, byte[] data, int from) throws Exception
    {
        PetState band = new PetState(game);
        band.load(new DataInputStream(new ByteArrayInputStream(data, from, data.length - from)));
        return band;
    }

    // the emulator's context of the MIDlet, from the emulator's MIDletBridge (this class sees a copy)
    static Object midletContext() throws Exception
    {
        // Loaded through the system class loader to reach the emulator's own class; the reflective
        // call is needed because that class and this class's MIDlet type come from different
        // loaders.
        Class bridge = ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge");
        return bridge.getMethod("getMIDletContext", new Class[] { MIDlet.class }).invoke(null, new Object[] { BoxALMidlet.instance });
    }

    @Test
    public void a_newGameRunsTheIntroAndTheFirstNightToDayOne()
    {
        GameScreen game = Play.toMainMenu();
        select(0, 155);
        Play.waitForScreen(516);
        // Day 0 until the first night is over.
        assertEquals(0, game.gameState.day);
        Play.press(Play.FIRE);
        toMap(game);
        assertEquals(1, game.gameState.day);
    }

    @Test
    public void b_pauseAndSuspendOnTheMapAndInAScene()
    {
        GameScreen game = Play.game();
        // the map's pause: Resume, Band info, Options, Help, Save and quit (the selection is kept)
        Play.press(Play.RIGHT_SOFT);
        select(0, 501);
        Play.press(Play.RIGHT_SOFT);
        // A menu interrupted keeps its screen number.
        interrupt(103); // a menu stays as it is
        int[] rows = { 533, 101, 104 };
        for (int i = 0; i < rows.length; i++, Play.press(Play.RIGHT_SOFT))
            select(1, rows[i]);
        MenuTest.is(103);
        Play.press(Play.RIGHT_SOFT);
        // The map interrupted opens screen 156, which FIRE closes.
        interrupt(156);
        Play.press(Play.FIRE);
        assertTrue(onMap(game));
        // a scene's pause (the intro of a new game): Resume, Quit with the zero result (the first night)
        Play.press(Play.RIGHT_SOFT);
        select(1, 150);
        Play.press(Play.LEFT_SOFT);
        Play.waitForScreen(100);
        select(1, 140);
        Play.press(Play.LEFT_SOFT);
        Play.waitForScreen(516);
        Play.press(Play.RIGHT_SOFT);
        select(0, 516);
        interrupt(156);
        Play.press(Play.LEFT_SOFT);
        MenuTest.is(516);
        Play.press(Play.RIGHT_SOFT);
        select(3, 150);
        Play.press(Play.LEFT_SOFT);
        toMap(game);
        assertEquals(1, game.gameState.day);
    }

    @Test
    public void c_continueAfterANewStartBringsBackTheSavedGame()
    {
        GameScreen game = Play.game();
        PetState band = game.gameState;
        // These changes are made after the last save, so only Save and quit can have written them.
        band.coins += 123;
        band.location = 3;
        band.songStats[0][1] = 4;
        Play.press(Play.RIGHT_SOFT);
        select(0, 150); // Save and quit, still selected
        Play.press(Play.LEFT_SOFT);
        Play.waitForScreen(100);
        // Cleared so that the values checked below can only come from the record store.
        game.gameState = null;
        MenuTest.restart(game);
        Play.press(Play.RIGHT_SOFT);
        Play.waitForScreen(100);
        select(1, 140); // New game asks first
        // Declining the new game's question leads back to the main menu.
        Play.press(Play.RIGHT_SOFT);
        select(-1, 155); // Continue
        toMap(game);
        PetState loaded = game.gameState;
        assertEquals(band.day, loaded.day);
        assertEquals(3, loaded.location);
        // The map's cursor follows the loaded location.
        assertEquals(3, GameScreen.selectedPlace);
        assertEquals(band.coins, loaded.coins);
        assertEquals(4, loaded.songStats[0][1]);
    }

    // every field is read back in the order and width it was written, the optional texts too
    @Test
    public void d_aSavedBandLoadsBackFieldForField() throws Exception
    {
        GameScreen game = Play.game();
        // A loaded copy, so the game's own state is not touched.
        PetState band = loaded(game, saved(game.gameState), 0);
        band.detailText = "signed";
        band.tipCounts[11] = 2;
        band.items[3] = 1;
        band.finesOwed = 40;
        band.hour = 17;
        byte[] data = saved(band);
        // Comparing bytes rather than fields checks the order and width of every field as well as
        // its value.
        assertArrayEquals(data, saved(loaded(game, data, 0)));
    }

    @Test
    public void e_exitConfirmsSavesAndEndsTheMidlet() throws Exception
    {
        GameScreen game = Play.game();
        Play.press(Play.RIGHT_SOFT);
        select(4, 150);
        Play.press(Play.LEFT_SOFT);
        Play.waitForScreen(100);
        // Deleting the store means the record read below can only be the one written on exit.
        RecordStore.deleteRecordStore("GH3BSP-savegame");
        // -1 wraps from the top row to Exit.
        select(-1, 90);
        Play.press(Play.RIGHT_SOFT); // No
        select(0, 90);
        Play.press(Play.LEFT_SOFT);
        MenuTest.is(91);
        // the emulator drops the MIDlet once it is told, once, that the MIDlet has ended
        for (int i = 0; i < 50 && midletContext() != null; i++)
            Play.later(500);
        assertNull(midletContext());
        assertFalse(GameCanvas2.exitRequested);
        // the exit splash saved: magic, four settings, a band
        byte[] data = RecordStore.openRecordStore("GH3BSP-savegame", false).getRecord(1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        assertEquals(20408, in.readInt());
        in.skipBytes(16);
        assertEquals(1, in.readInt());
        // The band begins at byte 24: 4 for the magic, 16 for the settings, 4 for the int before
        // it.
        assertEquals(game.gameState.coins, loaded(game, data, 24).coins);
    }
}
