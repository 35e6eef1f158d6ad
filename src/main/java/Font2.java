import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text renderer on the device font, standing in for the game's bitmap fonts
// ("/fsmall", "/facme", "/fsqlr"), whose files and format are not in the project.
// The resource name picks the font: "/fsmall" small, "/facme" medium, "/fsqlr"
// (titles, menu rows, scores) medium bold. The bitmap glyphs were white with a black
// outline; selectColors(k) picks the colours from the table the font was built with: 0 keeps
// them, k >= 1 takes row k-1, which turns its [0] (white or black) into its [1].
public final class Font2
{
    private Font font;
    private Font styledFont;
    private int[][] colours;
    private int colour;
    private int outline;

    public Font2(String res, int[][] colours)
    {
        int size = Font.SIZE_MEDIUM;
        int style = Font.STYLE_PLAIN;
        if(res.equals("/fsmall"))
            size = Font.SIZE_SMALL;
        else if(res.equals("/fsqlr"))
            style = Font.STYLE_BOLD;
        font = Font.getFont(Font.FACE_SYSTEM, style, size);
        // Same face and size with underlining, for the highlighted row.
        styledFont = Font.getFont(Font.FACE_SYSTEM, style | Font.STYLE_UNDERLINED, size);
        this.colours = colours;
        // Starts with the glyphs' own white fill and black outline.
        selectColors(0);
    }

    // The bitmap fonts' letter spacing; the device font keeps its own.
    public void setSpacing(int spacing)
    {}

    // The bitmap fonts built their glyph images here; the device font has none to build.
    public void initGlyphs()
    {}

    /**
     * Alpha bits are masked off. The row {0xffffff, 0xff0000} gives red text with a black outline;
     * {0x000000, 0x0000ff} gives white text with a blue outline.
     */
    public void selectColors(int k)
    {
        colour = 0xffffff;
        outline = 0;
        if(k == 0)
            return;
        if((colours[k - 1][0] & 0xffffff) == 0xffffff)
            colour = colours[k - 1][1] & 0xffffff;
        else
            outline = colours[k - 1][1] & 0xffffff;
    }

    // line height
    public int getLineHeight()
    {
        return font.getHeight();
    }

    public int textWidth(String s)
    {
        return font.stringWidth(s);
    }

    // s cut to fit width, ending with suffix when cut
    public String truncate(String s, int width, String suffix)
    {
        if(font.stringWidth(s) <= width)
            return s;
        int n = s.length();
        // Drops one character at a time from the end. If even the suffix alone is too wide, only
        // the suffix is returned.
        while(n > 0 && font.stringWidth(s.substring(0, n) + suffix) > width)
            n--;
        return s.substring(0, n) + suffix;
    }

    // style: the highlighted menu row, drawn underlined
    public void drawString(Graphics g, String s, int x, int y, int anchor, boolean style)
    {
        // MIDP's drawString takes no VCENTER
        if((anchor & Graphics.VCENTER) != 0)
        {
            y -= font.getHeight() >> 1;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        int old = g.getColor();
        g.setFont(style ? styledFont : font);
        // The outline is the string drawn one pixel off in each of four directions, with the fill
        // drawn on top, so every call draws five times.
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
        // Only the colour is put back; the font stays set.
        g.setColor(old);
    }

    // s wrapped to lines no wider than width (breaking at spaces, '|' and '\n'),
    // drawn one under the other from y; returns the height drawn.
    public int drawWrapped(Graphics g, String s, int x, int y, int width, int anchor, boolean style)
    {
        int top = y;
        int start = 0;
        int length = s.length();
        while(start < length)
        {
            int end = start;
            int lineEnd = -1;
            while(end < length)
            {
                char c = s.charAt(end);
                if(c == '|' || c == '\n')
                {
                    lineEnd = end;
                    break;
                }
                // Stops before the character that would overflow the line.
                if(font.substringWidth(s, start, end + 1 - start) > width)
                    break;
                if(c == ' ')
                    lineEnd = end;
                end++;
            }
            if(end == length)
                lineEnd = length;
            else if(lineEnd < 0)
                lineEnd = end > start ? end : start + 1;
            drawString(g, s.substring(start, lineEnd).trim(), x, y, anchor, style);
            y += font.getHeight();
            start = lineEnd;
            // Only one separator is skipped; trim() above hides any further spaces.
            if(start < length && (s.charAt(start) == ' ' || s.charAt(start) == '|' || s.charAt(start) == '\n'))
                start++;
        }
        return y - top;
    }
}
