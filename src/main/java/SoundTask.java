// Plays one sound on its own thread (GameEngine.playSoundAsync with BoxALMidlet.playSoundInThread).
final class SoundTask implements Runnable
{
    int soundIndex;
    int soundLoopCount;
    boolean singleShot;

    public void run()
    {
        // The fields are read when the thread runs this, not when the task is made.
        GameEngine.startSound(soundIndex, soundLoopCount, singleShot);
    }
}
