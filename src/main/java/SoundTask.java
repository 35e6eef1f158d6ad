// Plays one sound on its own thread (GameEngine.playSoundAsync with BoxALMidlet.playSoundInThread).
final class SoundTask implements Runnable
{
    int soundIndex;
    int volume;
    boolean async;

    public void run()
    {
        GameEngine.startSound(soundIndex, volume, async);
    }
}
