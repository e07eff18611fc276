/*
 * Holds one view at a time in static state, so opening a list, panel or text box replaces whatever
 * was shown. The open methods reset geometry, font, colours and text. A list is then filled with
 * setItem, and a panel or text box with setText, which breaks words into lines that fit. scroll
 * moves the first visible row, and paint draws the whole screen from that state; visibleRows ties
 * both to the current font and header height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one view that ScriptScene draws through: a list, a panel (image, title and text) or a text
 * box. Sizes of -1 fill the screen above the soft-key band; colours are background, text and
 * highlight, where null or -1 keeps the default. The list highlights row SaveManager.cursor.
 */
public class MenuView
{
    /**
     * Background, text and highlight, indexed the same way as colours.
     */
    private static final int[] DEFAULT_COLOURS = { 0x102040, 0xFFFFFF, 0xC06000 };

    /**
     * Height kept free at the bottom for CommandCanvas's soft-key labels.
     */
    private static final int BAND = 20;

    private static final int LIST = 1;

    private static final int TEXT = 2;

    private static final int PANEL = 3;

    // 0 when closed, else LIST, TEXT or PANEL
    static int kind = 0;

    private static int x;

    private static int y;

    private static int width;

    private static int height;

    private static int frame;

    /**
     * Refilled by open at each index, from the caller's colours or from DEFAULT_COLOURS.
     */
    private static int[] colours = new int[3];

    private static Font font;

    private static Image image;

    private static String title;

    /**
     * Package-visible; entries that setItem never fills stay null and are not drawn.
     */
    static String[] labels;

    private static Image[] icons;

    private static int[] states;

    private static Vector lines = new Vector();

    // First list row or text line in view
    private static int top;

    /**
     * count fixes the array sizes, so setItem must use indexes 0 to count-1; rows that are never
     * set stay null and paint skips them.
     */
    public static final void openList(int count, Image listImage, String listTitle, int style, int left, int upper, int w, int h, int[] listColours)
    {
        open(LIST, listImage, listTitle, style, left, upper, w, h, listColours, -1);
        labels = new String[count];
        icons = new Image[count];
        states = new int[count];
    }

    public static final void setItem(int index, Image icon, String label, int state)
    {
        icons[index] = icon;
        labels[index] = label;
        states[index] = state;
    }

    public static final void openPanel(Image panelImage, String panelTitle, int style, int left, int upper, int w, int h, int[] panelColours)
    {
        open(PANEL, panelImage, panelTitle, style, left, upper, w, h, panelColours, -1);
    }

    public static final void openTextBox(int left, int upper, int w, int h, int colour, int style, int[] boxColours)
    {
        open(TEXT, null, null, style, left, upper, w, h, boxColours, colour);
    }

    // Wraps the text by words to the view's width; null leaves no text
    public static final void setText(String text)
    {
        // Each call discards the earlier text and scrolls back to the top.
        lines = new Vector();
        top = 0;
        String line = "";
        for (int start = 0, end; text != null && start < text.length(); start = end + 1)
        {
            // Words are split on single spaces only, so two spaces in a row give an empty word.
            end = text.indexOf(' ', start);
            if (end < 0)
            {
                end = text.length();
            }

            String word = text.substring(start, end);
            // A word starts a new line when adding it would exceed the width minus 8 pixels of
            // padding; the first word of a line is never measured, so a word wider than that still
            // gets a line of its own.
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width - 8)
            {
                lines.addElement(line);
                line = word;
            }
            else
            {
                line = line.length() == 0 ? word : line + " " + word;
            }
        }

        if (line.length() > 0)
        {
            lines.addElement(line);
        }
    }

    /**
     * A list keeps the cursor row in view, whatever the delta; text moves by delta lines.
     */
    public static final void scroll(int delta)
    {
        int rows = visibleRows();
        if (kind == LIST)
        {
            // Clamped so that the cursor lies between top and top + rows - 1: with 5 rows, top 0
            // and cursor 7, top becomes max(0, 3) = 3; moving the cursor back to 1 then gives top
            // min(3, 1) = 1.
            top = Math.max(Math.min(top, SaveManager.cursor), SaveManager.cursor - rows + 1);
        }
        else
        {
            // When the text fits, lines.size() - rows is negative and the outer max keeps top at
            // 0; with 12 lines and 5 rows, top is capped at 7.
            top = Math.max(0, Math.min(top + delta, lines.size() - rows));
        }
    }

    public static final boolean isAtEnd()
    {
        // open leaves lines empty, so for a list this is true unless text has been set.
        return top + visibleRows() >= lines.size();
    }

    public static final void close()
    {
        kind = 0;
    }

    public static final void paint(Graphics graphics)
    {
        if (kind == 0)
        {
            return;
        }

        // Every paint fills the whole screen with the background, not just the view's rectangle.
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.setColor(colours[0]);
        graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.setFont(font);
        // frame is the text box's colour argument; lists and panels pass -1 and get no border.
        if (frame != -1)
        {
            graphics.setColor(frame);
            graphics.drawRect(x, y, width - 1, height - 1);
        }

        int rowY = y + 4;
        if (image != null)
        {
            graphics.drawImage(image, x + width / 2, rowY, Graphics.TOP | Graphics.HCENTER);
        }

        if (title != null)
        {
            graphics.setColor(colours[2]);
            // The title sits below the image, hence the imageHeight offset.
            graphics.drawString(title, x + width / 2, rowY + imageHeight(), Graphics.TOP | Graphics.HCENTER);
        }

        rowY += header();
        int rowHeight = font.getHeight() + 2;
        // end can run past the item or line count; the index checks below skip those rows but
        // still advance rowY.
        int end = top + visibleRows();
        for (int i = top; i < end; i++)
        {
            int rowX = x + 4;
            if (kind != LIST && i < lines.size())
            {
                graphics.setColor(colours[1]);
                graphics.drawString((String)lines.elementAt(i), rowX, rowY, Graphics.TOP | Graphics.LEFT);
            }
            else if (kind == LIST && i < labels.length && labels[i] != null)
            {
                if (i == SaveManager.cursor)
                {
                    graphics.setColor(colours[2]);
                    graphics.fillRect(x + 2, rowY, width - 4, rowHeight);
                }

                if (icons[i] != null)
                {
                    graphics.drawImage(icons[i], rowX, rowY, Graphics.TOP | Graphics.LEFT);
                    rowX += icons[i].getWidth() + 2;
                }

                // A state other than 0 greys the item out.
                graphics.setColor(states[i] != 0 ? 0x808080 : colours[1]);
                graphics.drawString(labels[i], rowX, rowY + 1, Graphics.TOP | Graphics.LEFT);
            }

            rowY += rowHeight;
        }
    }

    private static void open(int newKind, Image newImage, String newTitle, int style, int left, int upper, int w, int h, int[] newColours, int newFrame)
    {
        kind = newKind;
        image = newImage;
        title = newTitle;
        // The script's style is the font style: 0 plain, 1 bold, 2 italic, 4 underlined.
        font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
        x = left;
        y = upper;
        // -1 reaches to the right edge, or to the bottom band, from left or upper: on a 176x220
        // screen, upper 10 with h -1 gives a height of 220 - 20 - 10 = 190.
        width = w == -1 ? GameMIDlet.screenWidth - left : w;
        height = h == -1 ? GameMIDlet.screenHeight - BAND - upper : h;
        frame = newFrame;
        for (int i = 0; i < 3; i++)
        {
            // Each colour falls back on its own, so an array of -1, a red and -1 changes only the
            // text colour.
            colours[i] = newColours == null || newColours[i] == -1 ? DEFAULT_COLOURS[i] : newColours[i];
        }

        lines = new Vector();
        top = 0;
    }

    private static int imageHeight()
    {
        return image == null ? 0 : image.getHeight() + 4;
    }

    // Image and title rows above the list or text
    private static int header()
    {
        return imageHeight() + (title == null ? 0 : font.getHeight() + 4);
    }

    private static int visibleRows()
    {
        // Rows of font height plus 2 fit into what remains after 4 pixels of padding above and
        // below and after the header: height 200, no header and a 14-pixel font give 192 / 16 = 12
        // rows.
        return (height - 8 - header()) / (font.getHeight() + 2);
    }
}
