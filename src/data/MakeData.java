/*
 * Builds the game's binary data files from text sources. main takes a source folder and an output
 * folder. Each make method reads one text file, packs it into bytes and hands them to write, which
 * puts them in the shared output folder held in out. DataOutputStream gives big-endian values, and
 * the archive places little-endian bytes by hand. makeLanguage fills the shared texts map, and
 * text checks it when makeScript resolves event text ids, so the language file must be built
 * first. Blank logos, a generated note chart and a silent MIDI file are also written for each song
 * name, and any unknown name or malformed line stops the run with an exception.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Writes every data file the game opens, from the readable sources in src/data.
 * Run from the project folder: java src/data/MakeData.java src/data OUTDIR
 */
public class MakeData
{
    /**
     * Song base names in song order; chart(i) gets the index, and each name yields a .msd chart
     * and a .mid file.
     */
    static final String[] SONGS = {"hotblooded", "you_can_go", "rockandroll", "1979", "old_time",
                                   "ab_thewhat1", "ab_thewhat2", "ab_thewhat3"};
    /**
     * Name/number pairs read two at a time by lookup: a script variable name followed by the id it
     * is written as. Names beginning with "story" bypass this table in var.
     */
    static final String[] VARS = {"cash", "100", "weight", "101", "hype", "102", "power", "103", "quadrants", "104",
                                  "day", "105", "hour", "106", "transport", "107", "fines", "109", "variant", "110",
                                  "amount", "111", "lastgain", "112", "lastcost", "113", "weekdays", "121",
                                  "character", "122", "bestrank", "123", "band", "150"};
    /**
     * Script action names paired with their numbers; statement adds 209, so "gig" (4) is written
     * as 213.
     */
    static final String[] ACTIONS = {"rehearse", "1", "leaflets", "3", "gig", "4", "radio", "5", "label", "6",
                                     "fines", "16", "map", "17", "wake", "20"};
    /**
     * Comparison operators paired with the codes written after a variable or action in a
     * condition.
     */
    static final String[] OPS = {">", "170", "<", "171", "==", "172", "!=", "173", ">=", "174", "<=", "175"};
    /**
     * Lowest language id an event may show; event statements store the id minus this, so text 500
     * is stored as 5.
     */
    static final int FIRST_EVENT_TEXT = 495;

    /**
     * Output folder, set once by main; write places every file in it.
     */
    static File out;
    /**
     * Texts by id in ascending order, filled by makeLanguage and checked by text; the TreeMap
     * order lets lastKey give the highest id.
     */
    static Map<Integer, String> texts = new TreeMap<>();

    /**
     * The steps run in this order because makeScript checks event text ids against the texts
     * makeLanguage loaded.
     */
    public static void main(String[] args) throws IOException
    {
        File src = new File(args[0]);
        out = new File(args[1]);
        out.mkdirs();
        makeLanguage(new File(src, "language.txt"));
        makeScript(new File(src, "script.txt"));
        makeArchive(new File(src, "sprites.txt"));
        makeLeaf(new File(src, "leaf1.txt"));
        for (String logo : new String[] {"C2M_logo", "actlogo", "ghlogo"})
        {
            // Each logo is a 16x16 ARGB image whose pixels start at zero, so it is fully
            // transparent.
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", new File(out, logo + ".png"));
        }
        for (int i = 0; i < SONGS.length; i++)
        {
            // Both files share the song's base name; the index changes only the chart's starting
            // fret.
            write(SONGS[i] + ".msd", chart(i));
            write(SONGS[i] + ".mid", silentMidi());
        }
    }

    static List<String> lines(File f) throws IOException
    {
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    static void write(String name, byte[] data) throws IOException
    {
        // try-with-resources closes the stream even when the write fails; an existing file of the
        // same name is replaced.
        try (FileOutputStream fos = new FileOutputStream(new File(out, name)))
        {
            fos.write(data);
        }
    }

    static String noComment(String line)
    {
        // Everything from the first '#' on is dropped and the rest trimmed, so "score 0 5 # start"
        // becomes "score 0 5" and a comment-only line becomes empty for callers to skip.
        int i = line.indexOf('#');
        return (i < 0 ? line : line.substring(0, i)).trim();
    }

    static int lookup(String[] table, String name, String what)
    {
        // Even indexes hold names and the next index holds the number; the first match wins, and
        // what only labels the error.
        for (int i = 0; i < table.length; i += 2)
        {
            if (table[i].equals(name))
            {
                return Integer.parseInt(table[i + 1]);
            }
        }
        throw new IllegalArgumentException("unknown " + what + ": " + name);
    }

    // language.en-GB: int L, then L bytes: K int offsets (text id 17+k), then per text 2 unused bytes + writeUTF.
    // GameEngine.readWord finds text k at 4k + 4 + offset[k].
    static void makeLanguage(File f) throws IOException
    {
        for (String line : lines(f))
        {
            // Only empty lines and lines starting with '#' are skipped; noComment is not used
            // here, so a '#' inside a text is kept.
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            int tab = line.indexOf('\t');
            // The id comes before the first tab and the text after it. A doubled backslash is
            // parked as a NUL first, so a doubled backslash followed by n gives one backslash and
            // the letter n rather than a newline.
            String text = line.substring(tab + 1).replace("\\\\", "\0").replace("\\n", "\n").replace("\\t", "\t").replace("\0", "\\");
            texts.put(Integer.parseInt(line.substring(0, tab).trim()), text);
        }
        // Ids start at 17, so the table covers 17 through the highest id: a highest id of 20 gives
        // 4 entries, and ids missing in between get empty texts. A file with no texts has no last
        // key and throws.
        int count = ((TreeMap<Integer, String>) texts).lastKey() - 16;
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream rec = new DataOutputStream(records);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        DataOutputStream table = new DataOutputStream(blob);
        for (int k = 0; k < count; k++)
        {
            // Each entry holds its record's position in blob (the 4*count table bytes plus the
            // records written so far) minus the position just past entry k. With count 2, entry 0
            // holds 8 - 4 = 4; if record 0 takes 6 bytes, entry 1 holds 8 + 6 - 8 = 6, and 4*1 + 4
            // + 6 = 14.
            table.writeInt(4 * count + records.size() - (4 * k + 4));
            // The two bytes the reader skips hold the id; writeUTF adds a two-byte length and then
            // the modified UTF-8 bytes.
            rec.writeShort(k + 17);
            rec.writeUTF(texts.getOrDefault(k + 17, ""));
        }
        // Records go after the complete table, matching the 4*count base used in every offset.
        records.writeTo(blob);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The leading int counts the table and records but not itself.
        new DataOutputStream(file).writeInt(blob.size());
        blob.writeTo(file);
        write("language.en-GB", file.toByteArray());
    }

    // script.bin: short n, n x short balanceValues; short N, N x (short len, len x short event record).
    static void makeScript(File f) throws IOException
    {
        // scores holds each score line's value in index order; events holds one list per event,
        // and every value is later written as a short.
        List<Integer> scores = new ArrayList<>();
        List<List<Integer>> events = new ArrayList<>();
        // The event that the following when/start/no/progress/then lines attach to; it stays null
        // until the first event line.
        List<Integer> event = null;
        for (String raw : lines(f))
        {
            String line = noComment(raw);
            if (line.isEmpty())
            {
                continue;
            }
            String[] w = line.split("\\s+", 2);
            if (w[0].equals("score"))
            {
                String[] v = w[1].split("\\s+");
                // In "score i v", i must equal the number of scores read so far, so indexes run 0,
                // 1, 2 with no gaps or repeats.
                if (Integer.parseInt(v[0]) != scores.size())
                {
                    throw new IllegalArgumentException("scores out of order: " + line);
                }
                scores.add(Integer.parseInt(v[1]));
            }
            else if (w[0].equals("event"))
            {
                // Event numbers must likewise run 0, 1, 2 in file order.
                if (Integer.parseInt(w[1].split("\\s+")[0]) != events.size())
                {
                    throw new IllegalArgumentException("events out of order: " + line);
                }
                event = new ArrayList<>();
                // Header word: 256 if the rest of the line contains "random", plus 1 if it
                // contains "quest", so both words give 257. The test is a plain substring match.
                event.add((w[1].contains("random") ? 256 : 0) | (w[1].contains("quest") ? 1 : 0));
                // Part count, raised by one as each part line is added.
                event.add(0);
                events.add(event);
            }
            else
            {
                // Part kinds are 1-5 in this order; an unknown first word gives 0.
                int kind = List.of("when", "start", "no", "progress", "then").indexOf(w[0]) + 1;
                // Each event's first part must be "when", and "when" may appear only there: the
                // event is still the bare two-value header exactly when kind is 1.
                if (kind == 0 || event == null || (event.size() == 2) != (kind == 1))
                {
                    throw new IllegalArgumentException("bad line: " + line);
                }
                List<Integer> part = new ArrayList<>();
                part.add(kind);
                for (String statement : w[1].split(";"))
                {
                    // Statements are separated by ';'. "when" and "progress" parts hold conditions
                    // and the others hold actions; statement rejects words of the wrong sort.
                    statement(part, statement.trim().split("\\s+"), kind == 1 || kind == 4);
                }
                // Each part is stored as its length followed by its kind and statement values, so
                // a reader can step over it.
                event.add(part.size());
                event.addAll(part);
                event.set(1, event.get(1) + 1);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // Every count and value goes out as a big-endian short, so only the low 16 bits of each
        // are kept.
        data.writeShort(scores.size());
        for (int v : scores)
        {
            data.writeShort(v);
        }
        data.writeShort(events.size());
        for (List<Integer> e : events)
        {
            // Per event, the number of its values (header, part count and parts) comes first, then
            // the values.
            data.writeShort(e.size());
            for (int v : e)
            {
                data.writeShort(v);
            }
        }
        write("script.bin", bytes.toByteArray());
    }

    static int var(String name)
    {
        // "storyN" maps to 130 + N, so story3 is 133 and needs no table entry.
        if (name.startsWith("story"))
        {
            return 130 + Integer.parseInt(name.substring(5));
        }
        return lookup(VARS, name, "variable");
    }

    // One-token expression: a literal (0x8000 | 14 bits) or a variable (0x4000 | id).
    static int expr(String x)
    {
        // A token starting with a letter is a variable name; anything else must parse as an
        // integer.
        if (Character.isLetter(x.charAt(0)))
        {
            return 0x4000 | var(x);
        }
        // Only the low 14 bits of a literal are kept: 250 becomes 0x80FA, -1 becomes 0xBFFF and
        // 16384 becomes 0x8000.
        return 0x8000 | (Integer.parseInt(x) & 0x3FFF);
    }

    static int text(String id)
    {
        // The id must exist in the language file and be at least FIRST_EVENT_TEXT; a non-number
        // makes parseInt throw.
        int t = Integer.parseInt(id);
        if (t < FIRST_EVENT_TEXT || !texts.containsKey(t))
        {
            throw new IllegalArgumentException("no event text " + id);
        }
        return t - FIRST_EVENT_TEXT;
    }

    /**
     * Appends one statement's values to p, where s holds the statement's words and condition
     * chooses which word set is accepted. Each form starts with a type number (6-14), followed by
     * fixed values or a counted list. A word with no form for the current part kind throws.
     */
    static void statement(List<Integer> p, String[] s, boolean condition)
    {
        String op = s[0];
        if (condition && op.equals("var"))
        {
            // "var NAME OP VALUE" gives the variable id, the operator code, a 1 and the encoded
            // value; "var cash > 100" gives 6, 100, 170, 1, 0x8064.
            p.addAll(List.of(6, var(s[1]), lookup(OPS, s[2], "operator"), 1, expr(s[3])));
        }
        else if (condition && op.equals("did"))
        {
            // Action codes run from 210 ("rehearse") to 229 ("wake").
            int code = 209 + lookup(ACTIONS, s[1], "action");
            p.addAll(List.of(9, code));
            // Only codes up to 218 take a comparison, which among the listed actions means
            // rehearse, leaflets, gig, radio and label. The operator is read from the fourth word
            // and the value from the fifth, so the third word is never read.
            if (code <= 218)
            {
                p.addAll(List.of(lookup(OPS, s[3], "operator"), 1, expr(s[4])));
            }
        }
        else if (condition && op.equals("at"))
        {
            // A counted list: the number of values, then each value, with the word "target"
            // written as 16500.
            p.addAll(List.of(12, s.length - 1));
            for (int i = 1; i < s.length; i++)
            {
                p.add(s[i].equals("target") ? 16500 : Integer.parseInt(s[i]));
            }
        }
        else if (condition && op.equals("chose"))
        {
            // "chose N" writes 209 + N, the same base the action codes use.
            p.addAll(List.of(13, 209 + Integer.parseInt(s[1])));
        }
        else if (condition && (op.equals("has") || op.equals("lacks")))
        {
            // "has N" and "lacks N" write 206 or 207, then N.
            p.addAll(List.of(7, op.equals("has") ? 206 : 207, Integer.parseInt(s[1])));
        }
        else if (!condition && (op.equals("set") || op.equals("add") || op.equals("sub")))
        {
            // set, add and sub put 182, 180 or 181 in the operator slot. The value is taken from
            // the last word, so words between the name and the value are ignored, as in "add cash
            // by 50".
            int how = op.equals("set") ? 182 : op.equals("add") ? 180 : 181;
            p.addAll(List.of(6, var(s[1]), how, 1, expr(s[s.length - 1])));
        }
        else if (!condition && (op.equals("give") || op.equals("take")))
        {
            // give and take reuse the add/sub codes 180/181 under type 7.
            p.addAll(List.of(7, op.equals("give") ? 180 : 181, Integer.parseInt(s[1])));
        }
        else if (!condition && (op.equals("leaflets") || op.equals("warning")))
        {
            // leaflets and warning take no arguments.
            p.addAll(List.of(8, op.equals("leaflets") ? 212 : 208));
        }
        else if (!condition && (op.equals("end") || op.equals("chain")))
        {
            // end and chain write 201 or 202, then the number given.
            p.addAll(List.of(10, op.equals("end") ? 201 : 202, Integer.parseInt(s[1])));
        }
        else if (!condition && op.equals("icon"))
        {
            // "icon N TEXT" puts the event text index in the low 10 bits and the icon number above
            // them, so "icon 2 500" gives (2 << 10) | 5 = 2053.
            p.addAll(List.of(11, 193, (Integer.parseInt(s[1]) << 10) | text(s[2])));
        }
        else if (!condition && List.of("say", "ask", "status", "detail").contains(op))
        {
            // say, ask, status and detail map position by position to 191, 192, 190 and 195; the
            // argument is an event text id.
            int kind = List.of(191, 192, 190, 195).get(List.of("say", "ask", "status", "detail").indexOf(op));
            p.addAll(List.of(11, kind, text(s[1])));
        }
        else if (!condition && op.equals("target"))
        {
            // Type 14 with a fixed 116, then a counted list of numbers.
            p.addAll(List.of(14, 116, s.length - 1));
            for (int i = 1; i < s.length; i++)
            {
                p.add(Integer.parseInt(s[i]));
            }
        }
        else
        {
            // Also reached when a condition word is used in an action part, or the reverse.
            throw new IllegalArgumentException("bad statement: " + String.join(" ", s));
        }
    }

    // res.dat, cut into 32768-byte parts res.datA, res.datB, ... (all values little-endian):
    // u24 size, u16 entries, u8 palettes(1); per entry u24 offset + s8 palette; palette size; RGB555 colours;
    // entries: u16 version (8-bit pixels, RLE, per-frame offsets [, per-frame sizes]), u16 frames, frames x (dx,dy),
    // then one size and one RLE stream for all frames, or per frame (size, u24 delta) and one RLE stream each.
    static void makeArchive(File f) throws IOException
    {
        // Frame lists by sheet id; each frame is {width, height, palette index, dx, dy}.
        Map<Integer, int[][]> sheets = new TreeMap<>();
        List<Integer> colours = new ArrayList<>();
        // Index 0 is reserved for "-" (transparent) and is never written as a colour, so real
        // colours start at 1.
        colours.add(-1);
        for (String raw : lines(f))
        {
            String line = noComment(raw);
            if (line.isEmpty())
            {
                continue;
            }
            String[] w = line.split("\\s+");
            if (w[0].contains(":"))
            {
                // "id:frame w h colour" replaces one frame of a sheet defined on an earlier line
                // and keeps frame 0's dx and dy.
                String[] idFrame = w[0].split(":");
                int[][] frames = sheets.get(Integer.parseInt(idFrame[0]));
                frames[Integer.parseInt(idFrame[1])] = new int[] {Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                    colour(colours, w[3]), frames[0][3], frames[0][4]};
                continue;
            }
            // "id count w h colour [dx dy]" defines count identical frames, with dx and dy
            // defaulting to 0; a later line with the same id replaces the whole sheet.
            int[][] frames = new int[Integer.parseInt(w[1])][];
            for (int i = 0; i < frames.length; i++)
            {
                frames[i] = new int[] {Integer.parseInt(w[2]), Integer.parseInt(w[3]), colour(colours, w[4]),
                    w.length > 5 ? Integer.parseInt(w[5]) : 0, w.length > 6 ? Integer.parseInt(w[6]) : 0};
            }
            sheets.put(Integer.parseInt(w[0]), frames);
        }
        // Ids run from 0 to the highest one given; a gap gets a single 1x1 transparent frame
        // below.
        int count = ((TreeMap<Integer, int[][]>) sheets).lastKey() + 1;
        int paletteSize = colours.size();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] offsets = new int[count];
        // Bytes before the first entry: 6 of header, 4 per entry, one palette count byte and 2 per
        // colour except slot 0. With 3 sheets and 2 colours that is 6 + 12 + 1 + 4 = 23.
        int start = 6 + 4 * count + 1 + 2 * (paletteSize - 1);
        for (int id = 0; id < count; id++)
        {
            // Offsets count from the start of the whole file, before it is cut into parts.
            offsets[id] = start + body.size();
            int[][] frames = sheets.getOrDefault(id, new int[][] {{1, 1, 0, 0, 0}});
            // A sheet is shared when every frame has frame 0's width and height.
            boolean shared = true;
            for (int[] fr : frames)
            {
                shared &= fr[0] == frames[0][0] && fr[1] == frames[0][1];
            }
            // The flag value is 0x128, or 0x528 when frame sizes differ.
            int version = 8 | 32 | 0x100 | (shared ? 0 : 0x400);
            // Version and frame count, each written as two bytes, low byte first.
            body.write(new byte[] {(byte) version, (byte) (version >> 8), (byte) frames.length, (byte) (frames.length >> 8)});
            for (int[] fr : frames)
            {
                // write(int) keeps only the low byte, so dx and dy are single bytes and negative
                // values are stored in two's complement.
                body.write(fr[3]);
                body.write(fr[4]);
            }
            if (shared)
            {
                // One size for the whole sheet, then every frame's RLE stream back to back.
                body.write(size(frames[0]));
                for (int[] fr : frames)
                {
                    body.write(rle(fr));
                }
            }
            else
            {
                // Each frame's delta is the RLE length of the frame before it (0 for the first),
                // which is the distance from the previous stream's start to this one's; RLE
                // lengths 4 and 6 give deltas 0 and 4.
                int delta = 0;
                for (int[] fr : frames)
                {
                    body.write(size(fr));
                    body.write(new byte[] {(byte) delta, (byte) (delta >> 8), (byte) (delta >> 16)});
                    delta = rle(fr).length;
                }
                for (int[] fr : frames)
                {
                    body.write(rle(fr));
                }
            }
        }
        int total = start + body.size();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Header: total length as u24, entry count as u16, then a palette count of 1.
        all.write(new byte[] {(byte) total, (byte) (total >> 8), (byte) (total >> 16), (byte) count, (byte) (count >> 8), 1});
        for (int id = 0; id < count; id++)
        {
            // Each entry is a u24 offset followed by palette 0.
            all.write(new byte[] {(byte) offsets[id], (byte) (offsets[id] >> 8), (byte) (offsets[id] >> 16), 0});
        }
        // The palette size counts reserved slot 0, so it is one more than the number of colours
        // written after it; only its low byte is stored.
        all.write(paletteSize);
        for (int i = 1; i < paletteSize; i++)
        {
            int rgb = colours.get(i);
            // Five bits per channel, with red in the low bits, green in the middle and blue on
            // top. ff8000 gives 31 | 16 << 5 = 0x21F, written low byte first.
            int c = ((rgb >> 19) & 31) | (((rgb >> 11) & 31) << 5) | (((rgb >> 3) & 31) << 10);
            all.write(c);
            all.write(c >> 8);
        }
        body.writeTo(all);
        byte[] data = all.toByteArray();
        // Part k holds bytes from k*32768 up to the next boundary, with the suffixes A, B, C and
        // so on. A 40000-byte file gives res.datA (32768 bytes) and res.datB (7232 bytes).
        for (int part = 0; part * 32768 < data.length; part++)
        {
            int end = Math.min(data.length, (part + 1) * 32768);
            write("res.dat" + (char) ('A' + part), java.util.Arrays.copyOfRange(data, part * 32768, end));
        }
    }

    // Palette index of RRGGBB, 0 for "-" (transparent).
    static int colour(List<Integer> colours, String name)
    {
        if (name.equals("-"))
        {
            return 0;
        }
        // The name is hex RRGGBB. A repeated colour reuses its first index, so the palette holds
        // each colour once, in order of first use.
        int rgb = Integer.parseInt(name, 16);
        if (!colours.contains(rgb))
        {
            colours.add(rgb);
        }
        return colours.indexOf(rgb);
    }

    // 12-bit width and height in three bytes.
    static byte[] size(int[] fr)
    {
        // For 300 x 20, 300 is 0x12C, so the bytes are 0x2C, 0x14, 0x01; widths and heights above
        // 4095 lose their upper bits.
        return new byte[] {(byte) fr[0], (byte) fr[1], (byte) (((fr[0] >> 8) & 15) | (((fr[1] >> 8) & 15) << 4))};
    }

    // A frame of one colour as RLE: byte n <= 127 is n+2 copies of the next byte, 128 is one literal byte.
    static byte[] rle(int[] fr)
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int left = fr[0] * fr[1];
        // Each run takes up to 129 pixels (control byte 127). For 10 x 13 = 130 pixels this writes
        // 127 and the colour, then 128 and the colour for the last pixel; a zero-area frame gives
        // an empty stream.
        while (left >= 2)
        {
            int run = Math.min(left, 129);
            b.write(run - 2);
            b.write(fr[2]);
            left -= run;
        }
        if (left == 1)
        {
            b.write(128);
            b.write(fr[2]);
        }
        return b.toByteArray();
    }

    // leaf1.dat: 2 bytes and a 6x7 grid, read and unused. leaf1_object_data.dat: count, then x y type bytes.
    static void makeLeaf(File f) throws IOException
    {
        // A zero-filled file of the 44 bytes the layout comment describes.
        write("leaf1.dat", new byte[2 + 6 * 7]);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String raw : lines(f))
        {
            String line = noComment(raw);
            if (!line.isEmpty())
            {
                // Every number on a non-empty line becomes one byte (its low 8 bits), however the
                // numbers are grouped on lines.
                for (String v : line.split("\\s+"))
                {
                    b.write(Integer.parseInt(v));
                }
            }
        }
        byte[] objects = b.toByteArray();
        byte[] data = new byte[objects.length + 1];
        // The object count is the byte total divided by 3, so lines "3 4 1" and "9 2 0" give a
        // count of 2; the count byte itself holds only its low 8 bits.
        data[0] = (byte) (objects.length / 3);
        System.arraycopy(objects, 0, data, 1, objects.length);
        write("leaf1_object_data.dat", data);
    }

    // Note chart read by TrackData.loadTrack (its "/<song>.msd" fallback serves every part): 14 header bytes
    // (song length in ms, then zeros; not read), short n, n x (int time in ms, byte fret 0-4, byte velocity).
    static byte[] chart(int song) throws IOException
    {
        // The fret pattern climbs 0-4 and back down. Song i starts at position i, so song 2's
        // first note is fret 2.
        int[] frets = {0, 1, 2, 3, 4, 3, 2, 1};
        int notes = 60;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // Length: a 2 s lead-in, 60 notes 500 ms apart and a 2 s tail, giving 34000 ms.
        d.writeInt(2000 + notes * 500 + 2000);
        // Ten zero bytes complete the 14-byte header (4 + 4 + 2 + 2 + 2).
        d.writeInt(0);
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort(notes);
        for (int i = 0; i < notes; i++)
        {
            // Notes start at 2000 ms and come 500 ms apart, so the last is at 31500 ms.
            d.writeInt(2000 + i * 500);
            d.writeByte(frets[(i + song) % frets.length]);
            d.writeByte(100);
        }
        return bytes.toByteArray();
    }

    // Standard MIDI file, format 0, 96 ticks a beat: tempo 120, then end of track after 16 beats (8 s of silence).
    static byte[] silentMidi()
    {
        // Each chunk's big-endian length counts only the bytes after it: 6 for the header and 12
        // for the track's events.
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                           'M', 'T', 'r', 'k', 0, 0, 0, 12,
                           0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20,
                           (byte) 0x8C, 0, (byte) 0xFF, 0x2F, 0};
    }
}
