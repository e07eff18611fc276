import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * One player at a time; the loop count applies to the current track. End of media arrives on
 * the player's own thread, so the methods that change the player are synchronized.
 */
public class MidiPlayer implements PlayerListener
{
    private Player player = null;
    private int loopsLeft = 0;
    private int track = 0;
    private boolean enabled = true;
    private boolean playing = false;

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!this.enabled)
        {
            this.halt();
        }

    }

    /**
     * A disabled player or track -1 plays nothing; any current track is stopped first.
     */
    public final synchronized void play(int track, int loops)
    {
        if (this.enabled && track != -1)
        {
            this.stop();
            this.playing = true;
            this.startPlayer(track, loops);
        }

    }

    public final synchronized void releaseIfIdle()
    {
        if (this.player != null && !this.playing)
        {
            this.closePlayer();
        }

    }

    public final synchronized void stop()
    {
        if (this.player != null && this.playing)
        {
            this.closePlayer();
        }

        this.playing = false;
    }

    /**
     * stop clears playing, so releaseIfIdle then closes any player left over.
     */
    public final synchronized void halt()
    {
        this.stop();
        this.releaseIfIdle();
    }

    public final synchronized void playerUpdate(Player source, String event, Object data)
    {
        // The player passes the END_OF_MEDIA constant itself, so a reference comparison matches it;
        // events from an older player are ignored.
        if (event == END_OF_MEDIA && source == this.player)
        {
            if (this.loopsLeft == 0)
            {
                this.closePlayer();
            }
            else
            {
                // Each loop plays the track on a new player, since a player may close itself at
                // the end of media; startPlayer counts the loop, and -1 loops forever.
                this.closePlayer();
                this.startPlayer(this.track, this.loopsLeft);
            }
        }

    }

    private void startPlayer(int track, int loops)
    {
        try
        {
            this.track = track;
            this.player = Manager.createPlayer(new ByteArrayInputStream(Resources.getData(track)), "audio/midi");
            this.player.addPlayerListener(this);
            this.player.prefetch();
            VolumeControl volume = (VolumeControl)this.player.getControl("VolumeControl");
            if (volume != null)
            {
                // VolumeControl levels run 0 to 100.
                volume.setLevel(30);
            }

            this.player.start();
            // The first play counts as one, so loops 3 plays the track three times; -1 repeats
            // forever.
            this.loopsLeft = loops;
            if (this.loopsLeft != -1)
            {
                this.loopsLeft--;
            }
        }
        catch (Exception e)
        {
        }

    }

    private void closePlayer()
    {

        try
        {
            this.player.close();
            this.player = null;
        }
        catch (Exception e)
        {
        }
    }
}
