/*
 * Drives stages through the script and reads MidiPlayer's private track and player fields by
 * reflection; player is null whenever nothing plays. Before each test the game is back at the main
 * menu with sound on, turned on through the option menu if an earlier test left it off. The last
 * two tests build their own MidiPlayer instances, apart from the game's, to check loop counts, the
 * replacing of a track, and the disabled and -1 cases.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Stages, music and pause, with the emulator's own MIDI player on ALSA's null device.
 */
public class StageTest extends Emulator
{
    private static Object music()
    {
        return field(midlet, "music");
    }

    // The current track's player, or null
    private static Player player(Object music)
    {
        return (Player)field(music, "player");
    }

    @BeforeClass
    public static void startGame() throws Exception
    {
        start();
    }

    @Before
    public void toMainMenuWithSoundOn() throws Exception
    {
        home();
        // Row 0 of scene 3 toggles sound, and followStage applies the change on the next tick.
        if (!SaveManager.soundOn)
        {
            choose(1);
            choose(0);
            home();
        }
    }

    @Test
    public void aStageSceneOpensTheStandInWithItsTrackAndReturnsToItsScenes() throws Exception
    {
        // Main-menu row 0, then row 0 of scene 11, reaches scene 4, which sets stage 1.
        choose(0);
        choose(0);
        assertEquals(4, SaveManager.getScene());
        assertEquals(1, SaveManager.getStage());
        assertTrue(field(midlet, "screen") instanceof StageScreen);
        // The track follows the stage, so stage 1 plays track 1.
        assertEquals(1, field(music(), "track"));
        assertNotNull(player(music()));

        // OK becomes option 1: back to scene 2, stage 0 and track 0.
        press(LEFT_SOFT);
        assertEquals("OK: the first scene", 2, SaveManager.getScene());
        assertEquals(0, SaveManager.getStage());
        assertEquals(0, field(music(), "track"));

        choose(0);
        choose(1);
        assertEquals(2, SaveManager.getStage());
        // Back becomes option 2, the stage scene's second scene, 11.
        press(RIGHT_SOFT);
        assertEquals("Back: the second scene", 11, SaveManager.getScene());
        assertEquals(0, SaveManager.getStage());
    }

    @Test
    public void theSoundOptionTurnsTheMusicOnAndOff() throws Exception
    {
        assertNotNull(player(music()));
        choose(1);
        // Select on the sound row turns it off; the player is closed and set to null.
        press(SELECT);
        assertFalse(SaveManager.soundOn);
        assertNull(player(music()));
        // Right turns sound back on, and followStage replays track 0 for stage 0.
        press(RIGHT);
        assertTrue(SaveManager.soundOn);
        assertEquals(0, field(music(), "track"));
        assertNotNull(player(music()));
    }

    @Test
    public void pauseHaltsTheMusicAndStartingAgainPlaysTheStageTrack() throws Exception
    {
        // Calls the MIDlet's pauseApp and startApp as the emulator would; this startApp skips
        // setup and only resumes.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertNull(player(music()));
        MIDletBridge.getMIDletAccess().startApp();
        assertNotNull(player(music()));
        assertEquals(0, field(music(), "track"));
    }

    // Waits for the player after the given one: each loop plays on a new player.
    private static Player next(MidiPlayer music, Player previous) throws Exception
    {
        waitFor(() -> player(music) != null && player(music) != previous);
        return player(music);
    }

    @Test
    public void loopsPlayTheTrackThatOftenThenCloseAndMinusOneRepeats() throws Exception
    {
        MidiPlayer music = ObjectFactory.createMusicPlayer();
        // Two loops of track 3: the second play gets a new player, and that player closes without
        // a third.
        music.play(3, 2);
        Player second = next(music, player(music));
        assertNotNull("the second play", second);
        Thread.sleep(2500);
        assertNull("closed after two plays", player(music));

        music.play(3, -1);
        // Waiting for two new players in a row shows that -1 repeats past two plays.
        Player third = next(music, next(music, player(music)));
        assertNotNull("-1 keeps repeating", third);

        // A new play stops the old track.
        Player old = player(music);
        music.play(2, 1);
        // The old player is closed, not just stopped.
        assertEquals(Player.CLOSED, old.getState());
        assertEquals(Player.STARTED, player(music).getState());
        music.halt();
    }

    @Test
    public void aDisabledPlayerOrTrackMinusOnePlaysNothing() throws Exception
    {
        MidiPlayer music = ObjectFactory.createMusicPlayer();
        music.setEnabled(false);
        music.play(0, -1);
        assertNull(player(music));
        music.setEnabled(true);
        // Track -1 plays nothing, even with the player enabled.
        music.play(-1, -1);
        assertNull(player(music));
    }
}
