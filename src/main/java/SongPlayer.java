/**
 * Hands a fixed list of song files to GameEngine's sound calls, so a song's index here is also its
 * player slot there. playSong starts that slot looping and remembers it, and playOnce replays the
 * remembered slot as a one-shot effect; the remaining methods forward straight to GameEngine.
 */
final class SongPlayer
{
   
    private int songIndex;
   
    private static String[] songFiles = new String[]{
        "hotblooded.mid",
        "you_can_go.mid",
        "rockandroll.mid",
        "1979.mid",
        "old_time.mid",
        "ab_thewhat1.mid",
        "ab_thewhat2.mid",
        "ab_thewhat3.mid"
    };

    
    public final void playSong(int song)
    {
            songIndex = song;
            GameEngine.playLooping(song);        
    }
  
    public static void loadSongs()
    {
        GameEngine.loadSounds(songFiles);
    }   

    public static void setSoundOn(boolean enabled)
    {
        GameEngine.setSoundEnabled(enabled);
    }

    public static void pauseSong()
    {
        GameEngine.stopAllSounds();
    }
    
    public static void stopSfx()
    {
        GameEngine.stopSfx();
    }
    
    public static void releaseSfx()
    {
        GameEngine.stopSfx();
    }

    /**
     * Uses the index stored by the last playSong call, or 0 if playSong has not run yet.
     */
    public final void playOnce()
    {
        GameEngine.playOnce(songIndex);
    }   
   
}
