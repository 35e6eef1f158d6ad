import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

// The demo and link screens, as a MIDlet whose properties declare Demo, Upsell-Bonus, Upsell-Rare and
// Upsell-Exit (Upsell-Text 29, "More") shows them; the game's own start declares none of them.
@RunWith(InEmulator.class)
public class DemoTest
{
    static void assertText(int id)
    {
        // The game is fetched again, so the text is read from the screen now shown.
        MiniGameTest.g = Play.game();
        String text = MiniGameTest.text();
        assertTrue(text, text.indexOf(GameEngine.getWord(id)) >= 0);
    }

    @Test
    public void upsellScreensAndTheDemoExit()
    {
        GameScreen g = Play.game();
        // The flags are set as the MIDlet's properties would set them, before the main menu is
        // built.
        GameCanvas2.isDemo = GameCanvas2.hasBonus = GameCanvas2.hasRare = GameCanvas2.hasExitUpsell = true;
        GameCanvas2.upsellTextId = 29;
        Play.toMainMenu();
        // New game, Options, Help, About, More (81), More (70), Exit
        for (int i = 0; i < 4; i++)
            Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.waitForScreen(81);
        assertEquals(16, g.leftSoftkey);
        assertText(134);
        Play.press(Play.RIGHT_SOFT);
        Play.waitForScreen(100);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.waitForScreen(70);
        assertText(131);
        Play.press(Play.RIGHT_SOFT);
        Play.waitForScreen(100);
        // Exit, Yes: the demo's last screen, after 10 s the exit splash with its link, which ends the MIDlet
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.waitForScreen(90);
        Play.press(Play.LEFT_SOFT);
        Play.waitForScreen(80);
        assertText(133);
        Play.later(10000);
        Play.waitForScreen(91);
        assertEquals(15, g.leftSoftkey);
        Play.press(Play.LEFT_SOFT);
        // Up to 2 s for the MIDlet to end after the link is taken.
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() != null; i++)
            Play.pause(50);
        assertNull(MIDletBridge.getCurrentMIDlet());
    }
}
