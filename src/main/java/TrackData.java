/*
 * Loads one part of a song's note chart from a resource and keeps it as three parallel arrays of
 * event time, note and velocity, each eventCount long. loadTrack builds the resource name from a
 * song index and a part index, falling back to the song-wide file when the part file is missing,
 * and readTrack parses it. clear drops the arrays and zeroes the count.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TrackData
{
    short eventCount;
    int[] eventTimes;
    byte[] eventNotes;
    byte[] eventVelocities;
    private static String[] trackFiles = { "/hotblooded", "/you_can_go", "/rockandroll", "/1979", "/old_time", "/ab_thewhat1", "/ab_thewhat2", "/ab_thewhat3" };
    private static String[] partNames = { "guitar", "drum", "vocal", "bass" };

    /**
     * Example: track 0 with part 1 opens trackFiles[0] + "_drum.msd"; if that resource is absent,
     * trackFiles[0] + ".msd" is used instead.
     */
    public final void loadTrack(final int trackIndex, final int partIndex)
    {
        final String path = TrackData.trackFiles[trackIndex] + "_" + TrackData.partNames[partIndex] + ".msd";
        InputStream inputStream = null;
        try
        {
            inputStream = this.getClass().getResourceAsStream(path);
            if (inputStream == null)
            {
                final String fallbackPath = TrackData.trackFiles[trackIndex] + ".msd";
                inputStream = this.getClass().getResourceAsStream(fallbackPath);
            }
            final DataInputStream dataInputStream = new DataInputStream(inputStream);
            this.readTrack(dataInputStream);
            dataInputStream.close();
        }
        catch (IOException ex)
        {
            return;
        }
        finally
        {
            if (inputStream != null)
                try
                {
                    inputStream.close();
                }
                catch (Exception ex2)
                {
                }
        }
    }

    /**
     * DataInputStream reads big-endian: a 14-byte header is skipped, then come a signed short
     * count and six bytes per event, namely a four-byte time, a note byte and a velocity byte. Any
     * read error ends parsing silently, leaving the arrays filled only up to that event.
     */
    private void readTrack(final DataInputStream dataInputStream)
    {
        try
        {
            dataInputStream.readInt();
            dataInputStream.readInt();
            dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readShort();
            dataInputStream.readShort();
            this.eventCount = dataInputStream.readShort();
            this.eventTimes = new int[this.eventCount];
            this.eventNotes = new byte[this.eventCount];
            this.eventVelocities = new byte[this.eventCount];
            for (int i = 0; i < this.eventCount; ++i)
            {
                this.eventTimes[i] = dataInputStream.readInt();
                this.eventNotes[i] = dataInputStream.readByte();
                this.eventVelocities[i] = dataInputStream.readByte();
            }
        }
        catch (Exception ex)
        {
        }
    }

    public final void clear()
    {
        this.eventCount = 0;
        this.eventTimes = null;
        this.eventNotes = null;
        this.eventVelocities = null;
    }
}
