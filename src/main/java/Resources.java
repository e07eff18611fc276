/*
 * Loads classpath resources by number. The string table comes from a single read of strings.txt
 * split on newlines, made on first use and cached for every later call. Images and MIDI data are
 * read afresh on each call. Any failure gives null, and a failed string read leaves an empty
 * table.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Strings one a line in the UTF-8 resource strings.txt; image n is n.png and data resource n is
 * n.mid. A negative id means none.
 */
public class Resources
{
    private static String[] strings;

    public static final String getString(int id)
    {
        return id < 0 ? null : getStrings()[id];
    }

    public static final String[] getStrings()
    {
        if (strings == null)
        {
            Vector lines = new Vector();
            try
            {
                String text = new String(read("/strings.txt"), "UTF-8");
                // A carriage return before each newline, as in CRLF files, stays at the end of its
                // string.
                for (int start = 0, end; start < text.length(); start = end + 1)
                {
                    end = text.indexOf('\n', start);
                    if (end < 0)
                    {
                        end = text.length();
                    }

                    lines.addElement(text.substring(start, end));
                }
            }
            catch (Exception e)
            {
            }

            strings = new String[lines.size()];
            lines.copyInto(strings);
        }

        return strings;
    }

    public static final Image getImage(int id)
    {
        try
        {
            return id < 0 ? null : Image.createImage("/" + id + ".png");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static final byte[] getData(int id)
    {
        // A negative id builds a name such as "/-1.mid", and read gives null when no such resource
        // exists.
        return read("/" + id + ".mid");
    }

    // The whole resource, or null when it is missing
    private static byte[] read(String name)
    {
        try
        {
            // getResourceAsStream gives null for a missing resource; the NullPointerException from
            // in.read() lands in the catch, which returns null.
            InputStream in = Resources.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies one byte at a time into a growing buffer.
            for (int b = in.read(); b != -1; b = in.read())
            {
                out.write(b);
            }

            in.close();
            return out.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
