/*
 * Boots the game once and then runs a 50 ms loop that drives everything else. startApp loads the
 * saved slots and counters, then builds the canvas, the music player and the script scene, and
 * only then starts the loop thread. Each tick commits the scene's pending changes, follows
 * SaveManager's stage (swapping screen and track, or saving and quitting at stage 4), updates the
 * current screen and asks for a repaint. Canvas callbacks forward painting, keys and commands to
 * whichever Screen is current. The store holds twelve slot ints followed by ten counter ints, and
 * loadState and saveState both finish with closeStores.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The start: one canvas, one music player, the script's menu and one game-loop thread. Keys,
 * commands and painting go to the current screen; the stage that the script sets picks the screen
 * and the track, and stage 4 ends the game.
 */
public class GameMIDlet extends MIDlet implements Runnable
{
    /**
     * Set once in startApp from the canvas; MenuView and StageScreen size their drawing by these.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * The script's sound option: 0 off, 1 on.
     */
    private static final int SOUND_SLOT = 0;

    /**
     * Ints per section of the store; loadState and saveState must agree on these counts and on
     * their order, or counters would be read from slot data.
     */
    private static final int SLOT_COUNT = 12;

    private static final int COUNTER_COUNT = 10;

    private static final String STORE_NAME = "save";

    /**
     * Null until the first startApp; that null test makes later startApp calls, after a pause,
     * only resume.
     */
    private CommandCanvas canvas = null;

    private MidiPlayer music = null;

    private ScriptScene scene = null;

    /**
     * Receives ticks, keys and paints: the scene itself at stage 0, otherwise a StageScreen built
     * for the stage.
     */
    private Screen screen = null;

    /**
     * The stage last taken from SaveManager; -1, which plays nothing, until the first tick.
     */
    private int stage = -1;

    protected void startApp()
    {
        // startApp can be called again after pauseApp, so setup runs only once.
        if (this.canvas == null)
        {
            this.canvas = ObjectFactory.createCanvas();
            this.canvas.setMidlet(this);
            this.music = ObjectFactory.createMusicPlayer();
            // soundOn still holds its default here; if the loaded slot 0 disagrees, the first
            // followStage flips both soundOn and the player.
            this.music.setEnabled(SaveManager.soundOn);
            screenWidth = this.canvas.getWidth();
            screenHeight = this.canvas.getHeight();
            // Scenes read slots and counters as they are built.
            loadState();
            this.scene = new ScriptScene(this.canvas);
            this.screen = this.scene;
            // The loop thread starts only after scene and screen exist, since every tick uses
            // both.
            new Thread(this).start();
        }

        // Runs on every startApp, the first one or one after a pause, reactivating the canvas and
        // replaying the stage's track.
        this.resume();
    }

    protected void pauseApp()
    {
        this.music.halt();
        this.canvas.setActive(false);
    }

    public void resume()
    {
        this.canvas.setActive(true);
        // A loop count of -1 repeats the track without end.
        this.music.play(this.stage, -1);
    }

    protected void destroyApp(boolean unconditional)
    {
        // Exiting by stage 4 saves in followStage and again here; both writes go into the same
        // single record.
        saveState();
    }

    public void run()
    {
        long start = System.currentTimeMillis();
        // The loop ends once stage 4 is seen; by then followStage has saved and called
        // notifyDestroyed.
        for (int tick = 0; this.stage != 4; tick++)
        {
            // Any Throwable from a tick, including one from sleep, is dropped and the next tick
            // goes on.
            try
            {
                Thread.sleep(50);
                // commitDirty first: it closes the view when the stage changes, and update builds
                // the next one.
                this.scene.commitDirty();
                this.followStage();
                // time is milliseconds since the loop began, cast to int.
                this.screen.update(tick, (int)(System.currentTimeMillis() - start));
                this.canvas.repaint();
            }
            catch (Throwable e)
            {
            }
        }
    }

    // Stage 0 is the script's menu, 1 to 3 the game proper, 4 the exit; each stage is its track.
    private void followStage()
    {
        // Polled every tick; a change is acted on once, because this.stage matches afterwards.
        if (SaveManager.getStage() != this.stage)
        {
            this.stage = SaveManager.getStage();
            if (this.stage == 4)
            {
                saveState();
                this.music.halt();
                this.notifyDestroyed();
                return;
            }

            this.music.play(this.stage, -1);
            // Each stage from 1 to 3 gets a new StageScreen, which registers its soft commands as
            // it is built.
            this.screen = this.stage == 0 ? (Screen)this.scene : new StageScreen(this.canvas, this.scene, this.stage);
        }

        // Slot 0 is read as a boolean and compared with soundOn; when they differ soundOn follows
        // the slot, so setting slot 0 to 0 while sound is on turns it off.
        if ((SaveManager.getSlot(SOUND_SLOT) != 0) != SaveManager.soundOn)
        {
            SaveManager.soundOn = !SaveManager.soundOn;
            this.music.setEnabled(SaveManager.soundOn);
            // A disabled player plays nothing, so only turning on starts the track.
            this.music.play(this.stage, -1);
        }
    }

    public void paintScreen(Graphics graphics)
    {
        this.screen.render(graphics, true);
    }

    public void handleCommand(Command command)
    {
        this.screen.handleCommand(command);
    }

    public void handleKeyPressed(int keyCode)
    {
        this.screen.handleKey(keyCode, this.canvas.getGameAction(keyCode));
    }

    public void handleKeyRepeated(int keyCode)
    {
        // A repeat counts as a fresh press.
        this.handleKeyPressed(keyCode);
    }

    public void handleKeyReleased(int keyCode)
    {
    }

    // A missing store, on the first run, leaves the defaults.
    private static void loadState()
    {
        DataInputStream in = SaveManager.openStore(STORE_NAME);
        try
        {
            // A short store makes readInt throw; the catch keeps the values read so far and leaves
            // the rest as they were.
            for (int i = 0; in != null && i < SLOT_COUNT; i++)
            {
                SaveManager.setSlot(i, in.readInt());
            }

            for (int i = 0; in != null && i < COUNTER_COUNT; i++)
            {
                SaveManager.setCounter(i, in.readInt());
            }
        }
        catch (Exception e)
        {
        }

        // Reached even after a failed read, so the store is closed either way.
        SaveManager.closeStores();
    }

    private static void saveState()
    {
        DataOutputStream out = SaveManager.beginSave(STORE_NAME);
        try
        {
            for (int i = 0; i < SLOT_COUNT; i++)
            {
                // Same order as loadState: slots 0 to 11, then counters 0 to 9, 88 bytes in all.
                out.writeInt(SaveManager.getSlot(i));
            }

            for (int i = 0; i < COUNTER_COUNT; i++)
            {
                out.writeInt(SaveManager.getCounter(i));
            }
        }
        catch (Exception e)
        {
        }

        // closeStores puts the bytes into record 1.
        SaveManager.closeStores();
    }
}
