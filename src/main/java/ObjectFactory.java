/**
 * Creates the canvas and music player with plain constructors.
 */
public class ObjectFactory
{
    public static final CommandCanvas createCanvas()
    {
        return new CommandCanvas();
    }

    public static final MidiPlayer createMusicPlayer()
    {
        return new MidiPlayer();
    }
}
