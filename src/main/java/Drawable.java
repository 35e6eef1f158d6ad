import javax.microedition.lcdui.Graphics;

// The mini-game a screen hands its frames to (GameScreen.miniGame).
public interface Drawable
{
    // a tap on the screen
    void press();

    // one loading step (1..n) of loading screen 155
    void loadStep(int step);

    // loading is over, the game starts
    void beginPlay();

    // pause hook (hideNotify); the object stays alive
    void suspend();

    // the screen is left: free the resources
    void dispose();

    /**
     * Advances the mini-game by ms milliseconds.
     */
    void update(int ms);

    /**
     * Draws the mini-game's current frame.
     */
    void paint(Graphics g);
}
