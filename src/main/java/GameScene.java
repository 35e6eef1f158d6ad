/*
 * Runs the rhythm and story mini-games that a GameScreen hands frames to. loadStep picks the songs
 * from the shared selection, beginPlay lays out the screen and enters a phase, and update steps
 * through phases 0-3 from the host's pressed keys. A song is played by loading its chart into
 * GameScreen.noteChart, copying the notes into local arrays and scoring each lane key against
 * notes inside a time window. finish turns the hits into a 0-5 rating and reports it to the host
 * by mode, and a static table caches baked sprite sheets by archive id across scenes.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The scene of screens 510/513/516/531/532/537, its mode in GameScreen.miniGameMode:
// the rehearsal (7), gig (5), guitar battle (8) and venue activity (9) play songs whose
// notes fall to a hit line; the new game (6) and the finale (10) show their story a page
// at a time. The class also keeps the baked sprite sheets by archive id.
public final class GameScene implements Drawable
{
    /**
     * Shared by all scenes; an entry stays until release removes it.
     */
    private static Hashtable sheets = new Hashtable();

    // ms a note takes from the top of the track to the line, and how far off a hit may be
    private static final int TRAVEL = 1500;
    /**
     * A press counts for a note up to 150 ms before or after the note's time.
     */
    private static final int WINDOW = 150;
    // fret keys of the three lanes, the keypad columns: 1/4/7 LEFT, 2/5/8 UP FIRE DOWN, 3/6/9 RIGHT
    private static final int laneKeys[] =
    {
        0x10092, 0xb124, 0x4248
    };
    // the key a tap on a lane stands for ('4', '5', '6')
    private static final int laneTaps[] =
    {
        16, 32, 64
    };
    /**
     * Note and hit-box colour of each lane.
     */
    private static final int laneColours[] =
    {
        0x00c000, 0xe00000, 0xe0e000
    };
    private GameScreen host;
    private int mode;
    // 0 story text, 1 song title and keys, 2 playing, 3 result
    private int phase;
    /**
     * ms left before a page may be turned or the title skipped.
     */
    private int timer;
    private Vector lines;
    /**
     * Index of the first line shown; it steps by pageRows.
     */
    private int pageTop;
    private int pageRows;
    /**
     * Rating shown under the page as stars, or -1 for none.
     */
    private int stars;
    private String title;
    private SongPlayer music;
    private boolean musicOn;
    private int songs[];
    private int songIndex;
    private int part;
    private int noteTime[];
    private int noteLane[];
    private boolean noteHit[];
    private int noteCount;
    /**
     * Every note before this index is hit or missed, so scans start here.
     */
    private int firstNote;
    /**
     * Song time in ms; it is negative during the lead-in before the music starts.
     */
    private int time;
    private int endTime;
    private int hits;
    private int strays;
    /**
     * Notes of every song played in this scene, counted like hits and strays.
     */
    private int notesTotal;
    /**
     * ms each lane's hit box stays filled after a hit.
     */
    private int flash[];
    private int lineHeight;
    private int boxWidth;
    private int laneWidth;
    private int trackX;
    private int topY;
    private int hitY;

    public GameScene(GameScreen gamescreen)
    {
        host = gamescreen;
        mode = GameScreen.miniGameMode;
        music = new SongPlayer();
        flash = new int[3];
    }

    static SpriteSheet acquire(int id, int flags)
    {
        // A sheet is baked once per id, so flags matter only on that first call.
        Integer key = new Integer(id);
        SpriteSheet sheet = (SpriteSheet)sheets.get(key);
        if(sheet == null)
        {
            sheet = SpriteSheet.create(id, flags);
            sheet.bake();
            sheets.put(key, sheet);
        }
        return sheet;
    }

    static SpriteSheet acquireDefault(int id)
    {
        return acquire(id, 0);
    }

    static void release(int id)
    {
        sheets.remove(new Integer(id));
    }

    public final void press()
    {
        if(phase != 2)
        {
            // Outside play a tap stands for key bit 4096, one of the keys that turn a page or skip
            // the title.
            GameCanvas2.pendingCommand = 4096;
            return;
        }
        // The lane comes from the tap's x: with trackX 28 and laneWidth 40, x 95 gives 67 / 40 =
        // 1, the '5' lane. Taps beside the track are clamped to the outer lanes.
        int lane = (host.pointerX - trackX) / laneWidth;
        if(lane < 0)
            lane = 0;
        if(lane > 2)
            lane = 2;
        GameCanvas2.pendingCommand = laneTaps[lane];
    }

    public final void loadStep(int step)
    {
        // Only the first loading step does any work.
        if(step != 1)
            return;
        switch(mode)
        {
        case 6:
            host.startNewGame();
            break;

        case 7:
            songs = new int[] {
                GameScreen.selectedSongs[0]
            };
            // The host counts parts from 1; the other modes keep part 0.
            part = host.chosenPart - 1;
            break;

        // A gig plays every selected song in order.
        case 5:
            songs = new int[GameScreen.selectedSongCount];
            for(int i = 0; i < songs.length; i++)
                songs[i] = GameScreen.selectedSongs[i];

            break;

        default:
            // the battle tracks: rivals 0-3, rivals 4-7, the Devil
            songs = new int[] {
                5 + (host.rivalIndex == 666 ? 2 : host.rivalIndex >> 2)
            };
            // Modes 8, 9 and 10 all land here; rival 5 gives 5 + (5 >> 2) = 6 and the Devil gives
            // 7.
            break;
        }
    }

    public final void beginPlay()
    {
        int w = GameCanvas2.screenWidth;
        int h = GameCanvas2.screenHeight;
        lineHeight = GameScreen.getFontHeight(1);
        boxWidth = w - 16;
        // Rows that fit in the screen height less 56 px.
        pageRows = (h - 16 - 40) / lineHeight;
        // Three lanes share the width less 20 px, each at most 40 px. A width of 176 gives 52,
        // capped to 40, and trackX becomes (176 - 120) >> 1 = 28, since subtraction binds tighter
        // than the shift.
        laneWidth = (w - 20) / 3;
        if(laneWidth > 40)
            laneWidth = 40;
        trackX = w - laneWidth * 3 >> 1;
        // The track starts below two rows of font 2: the title and the running score.
        topY = 4 + (GameScreen.getFontHeight(2) << 1);
        hitY = h - 16 - 12;
        if(mode == 6 || mode == 10)
        {
            // Modes 6 and 10 only show story text 667 or 668; the others go to the song title
            // page.
            setText(GameEngine.getWord(mode == 6 ? 667 : 668));
            host.setSoftkeys(17, 8);
        } else
        {
            ready();
        }
    }

    public final void suspend()
    {
        SongPlayer.pauseSong();
        // Clearing musicOn makes play start the song again on the first frame with time at or
        // after 0.
        musicOn = false;
    }

    public final void dispose()
    {
        SongPlayer.pauseSong();
        lines = null;
        noteTime = null;
        noteLane = null;
        noteHit = null;
        host = null;
    }

    public final void update(int ms)
    {
        int keys = host.keysPressed;
        switch(phase)
        {
        case 0:
        case 3:
            timer -= ms;
            // Keys 0x21020 are the left soft key, tap bit 4096 and '5'. The timer must run out
            // first, so a page cannot be skipped the instant it appears. Each press moves on by
            // pageRows lines; past the last line the scene exits, queuing sleep first after a new
            // game.
            if(timer <= 0 && (keys & 0x21020) != 0)
            {
                pageTop += pageRows;
                if(pageTop >= lines.size())
                {
                    if(mode == 6)
                        host.queueSleep();
                    host.exitScreen();
                }
            }
            break;

        case 1:
            timer -= ms;
            // The title page moves on after 3 s, or at once on one of those keys.
            if(timer <= 0 || (keys & 0x21020) != 0)
                startSong();
            break;

        case 2:
            play(ms, keys);
            break;
        }
    }

    private void setText(String text)
    {
        lines = new Vector();
        // The new Vector is registered before wrapText, which fills the registered list.
        GameScreen.setLines(lines);
        GameScreen.wrapText(text, boxWidth - 10, 1);
        pageTop = 0;
        stars = -1;
    }

    // shows the next song's title and the keys until fire or 3 s
    private void ready()
    {
        int song = songs[songIndex];
        // Songs 0-4 are named by texts 136-140; higher ids are battle tracks, which take the
        // venue's name.
        if(song < 5)
            title = GameEngine.getWord(136 + song);
        else
            title = GameEngine.getWord(GameScreen.placeTable[GameScreen.selectedPlace][1]);
        setText(GameEngine.getWord(672));
        phase = 1;
        timer = 3000;
        host.setSoftkeys(17, 8);
    }

    private void startSong()
    {
        TrackData track = GameScreen.noteChart;
        track.clear();
        // If loading fails the track stays cleared, so it yields no notes.
        try
        {
            track.loadTrack(songs[songIndex], part);
        }
        catch(Exception ex)
        {
            // no chart file
        }
        int n = track.eventCount;
        // 32 spare slots hold the fallback run when the chart gives no usable notes.
        noteTime = new int[n + 32];
        noteLane = new int[n + 32];
        noteHit = new boolean[n + 32];
        noteCount = 0;
        for(int i = 0; i < n; i++)
        {
            // Events with velocity 0 are not notes.
            if(track.eventVelocities[i] != 0)
            {
                noteTime[noteCount] = track.eventTimes[i];
                // The lane is the fret mod 3, so frets 0-4 give lanes 0, 1, 2, 0, 1.
                noteLane[noteCount] = (track.eventNotes[i] & 0xff) % 3;
                noteCount++;
            }
        }

        track.clear();
        if(noteCount == 0)
        {
            // without a chart the song is a steady run of notes
            for(; noteCount < 32; noteCount++)
            {
                // Fallback notes come every 600 ms from time 0.
                noteTime[noteCount] = noteCount * 600;
                noteLane[noteCount] = GameScreen.randomRange(0, 3);
            }

        }
        notesTotal += noteCount;
        // A song ends 1 s after its last note, e.g. at 32500 ms for a last note at 31500.
        endTime = noteTime[noteCount - 1] + 1000;
        firstNote = 0;
        // Starting at -TRAVEL puts a note at time 0 at the top of the track. The music starts once
        // time reaches 0, so note times line up with song time.
        time = -TRAVEL;
        musicOn = false;
        phase = 2;
        host.setSoftkeys(0, 8);
    }

    private void play(int ms, int keys)
    {
        time += ms;
        if(!musicOn && time >= 0)
        {
            music.playSong(songs[songIndex]);
            musicOn = true;
        }
        for(int lane = 0; lane < 3; lane++)
        {
            if(flash[lane] > 0)
                flash[lane] -= ms;
            if((keys & laneKeys[lane]) != 0)
                hit(lane);
        }

        // Notes are passed once hit or more than WINDOW ms late; only an unbroken run from the
        // front advances firstNote.
        while(firstNote < noteCount && (noteHit[firstNote] || noteTime[firstNote] < time - WINDOW))
            firstNote++;
        if(time > endTime)
        {
            SongPlayer.pauseSong();
            songIndex++;
            if(songIndex < songs.length)
                ready();
            else
                finish();
        }
    }

    // a fret press takes the lane's next note within the window; any other press is a stray
    private void hit(int lane)
    {
        // The scan stops at the first note later than time + WINDOW, which relies on ascending
        // note times. At time 2000 an unhit note in the lane at 2100 counts, while one at 2200
        // ends the scan and the press is a stray.
        for(int i = firstNote; i < noteCount && noteTime[i] <= time + WINDOW; i++)
        {
            if(!noteHit[i] && noteLane[i] == lane && noteTime[i] >= time - WINDOW)
            {
                noteHit[i] = true;
                hits++;
                flash[lane] = 150;
                return;
            }
        }

        strays++;
    }

    // rates the play (0-5 from the share of notes hit, strays counting against it) and reports it
    private void finish()
    {
        // Strays enlarge the divisor: 45 hits of 60 notes with 15 strays gives 4500 / 75 = 60 %.
        int percent = (hits * 100) / (notesTotal + strays);
        // Rounds to the nearest fifth: 0-9 % gives 0, 10-29 % gives 1, and so on up to 90-100 %
        // for 5; 60 % gives 3.
        int rating = (percent + 10) / 20;
        setText(GameEngine.getWord(669) + hits + "/" + notesTotal);
        stars = rating;
        switch(mode)
        {
        case 7:
            host.applyRehearsalResult(rating, 16 + host.chosenPart);
            break;

        case 5:
        {
            int venue = GameScreen.selectedPlace;
            // Pay is column 4 of the venue's row scaled by the percent, and power grows with the
            // square of the venue's stars. Stars 2 at rating 4 give 4 * 4 * 20 = 320, shown as
            // +32.
            int venueStars = GameScreen.placeTable[venue][3] - 6;
            int coins = (GameScreen.placeTable[venue][4] * percent) / 100;
            int power = venueStars * venueStars * rating * 20;
            host.applyGigResult(coins, percent, rating, power);
            lines.addElement(GameEngine.getWord(320) + " " + host.formatCurrency(coins, 0));
            lines.addElement(GameEngine.getWord(298) + " +" + power / 10);
            break;
        }

        case 8:
        {
            // Winning needs 90 % against the Devil (666) and otherwise 50 % plus 5 per rival
            // index, e.g. 65 % for rival 3. A win is recorded under the venue, or under 30 for the
            // Devil.
            boolean won = percent >= (host.rivalIndex == 666 ? 90 : 50 + host.rivalIndex * 5);
            if(won)
                host.gameState.setBattleWon(host.rivalIndex == 666 ? 30 : GameScreen.selectedPlace);
            lines.insertElementAt(GameEngine.getWord(won ? 670 : 671), 0);
            // Battles show the win or lose line instead of stars.
            stars = -1;
            break;
        }
        }
        phase = 3;
        // The result page ignores keys for its first second.
        timer = 1000;
        host.setSoftkeys(17, 0);
    }

    public final void paint(Graphics g)
    {
        int w = GameCanvas2.screenWidth;
        g.setClip(0, 0, w, GameCanvas2.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, w, GameCanvas2.screenHeight);
        // Phase 0 has no title.
        if(phase != 0)
        {
            GameScreen.selectFont(2);
            host.selectTextColors(0);
            GameScreen.drawText(g, title, w >> 1, 2, 17);
        }
        if(phase == 2)
            paintTrack(g);
        else
            paintPage(g);
    }

    private void paintTrack(Graphics g)
    {
        int bottom = hitY + 8;
        g.setColor(0x202020);
        // Dark background from the top of the track to 8 px below the hit line.
        g.fillRect(trackX, topY, laneWidth * 3, bottom - topY);
        for(int lane = 0; lane < 3; lane++)
        {
            int x = trackX + lane * laneWidth;
            g.setColor(0x606060);
            g.drawLine(x, topY, x, bottom);
            g.setColor(laneColours[lane]);
            // The hit box is filled while its flash lasts (150 ms after a hit) and outlined
            // otherwise.
            if(flash[lane] > 0)
                g.fillRect(x + 2, hitY - 5, laneWidth - 4, 10);
            else
                g.drawRect(x + 2, hitY - 5, laneWidth - 5, 9);
        }

        g.setColor(0xffffff);
        g.drawLine(trackX, hitY, trackX + laneWidth * 3 - 1, hitY);
        // Only notes up to TRAVEL ms ahead are drawn; ascending times let the loop stop at the
        // first later one.
        for(int i = firstNote; i < noteCount && noteTime[i] <= time + TRAVEL; i++)
        {
            if(!noteHit[i])
            {
                // The elapsed part of the note's travel, from 0 when it is TRAVEL ms away to
                // TRAVEL at its time, sets y between topY and hitY.
                int y = GameScreen.interpolate(topY, hitY, time + TRAVEL - noteTime[i], TRAVEL, 0);
                g.setColor(laneColours[noteLane[i]]);
                g.fillRoundRect(trackX + noteLane[i] * laneWidth + 3, y - 4, laneWidth - 6, 8, 6, 6);
            }
        }

        GameScreen.selectFont(2);
        host.selectTextColors(0);
        // Running score on the row under the title.
        GameScreen.drawText(g, hits + "/" + notesTotal, GameCanvas2.screenWidth >> 1, 2 + GameScreen.getFontHeight(2), 17);
    }

    // the lines from pageTop in a white box, with the rating's stars under them
    private void paintPage(Graphics g)
    {
        int w = GameCanvas2.screenWidth;
        int n = lines.size() - pageTop;
        if(n > pageRows)
            n = pageRows;
        int height = n * lineHeight + 10;
        if(stars >= 0)
            height += 14;
        // The box is centred in the height above the bottom 16 px, and the star row adds 14 px to
        // it.
        int top = GameCanvas2.screenHeight - 16 - height >> 1;
        GameScreen.drawFrame(g, w - boxWidth >> 1, top, boxWidth, height);
        GameScreen.selectFont(1);
        host.selectTextColors(2);
        for(int i = 0; i < n; i++)
            GameScreen.drawText(g, (String)lines.elementAt(pageTop + i), w >> 1, top + 5 + i * lineHeight, 17);

        if(stars >= 0)
        {
            // Five stars 14 px apart, centred on the middle; the first stars are filled.
            for(int i = 0; i < 5; i++)
                paintStar(g, (w >> 1) + (i - 2) * 14, top + height - 12, i < stars);

        }
    }

    private static void paintStar(Graphics g, int x, int y, boolean filled)
    {
        // Black for an earned star, light grey otherwise.
        g.setColor(filled ? 0 : 0xc0c0c0);
        g.fillTriangle(x, y - 5, x - 3, y + 4, x + 2, y + 1);
        g.fillTriangle(x, y - 5, x + 3, y + 4, x - 2, y + 1);
        g.fillTriangle(x - 5, y - 2, x + 5, y - 2, x, y + 2);
    }
}
