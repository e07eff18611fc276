/*
 * Test base that boots the real MIDlet under MicroEmulator's headless mode and drives it with key
 * presses. The static block points user.home at a fresh temporary folder, so each test JVM starts
 * with no record stores. start waits until the MIDlet, its canvas and an open MenuView all exist,
 * then caches midlet and canvas. press, move, choose and home build on one another, and each
 * sleeps long enough for the 50 ms game loop to take every key.
 */
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless emulator inside the test JVM, with its record
 * stores in files under a new home folder, and presses its keys as the emulator's event thread
 * does.
 */
public class Emulator
{
    /**
     * Digit keys stand for the keypad directions and fire; the soft keys use negative codes.
     */
    static final int UP = '2';
    static final int DOWN = '8';
    static final int LEFT = '4';
    static final int RIGHT = '6';
    static final int SELECT = '5';
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static GameMIDlet midlet;
    static CommandCanvas canvas;

    static
    {
        try
        {
            // Must run before Headless.main, which keeps its file record stores under this home
            // folder.
            System.setProperty("user.home", Files.createTempDirectory("home").toString());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    static void start() throws Exception
    {
        // The system class loader makes the tests and the MIDlet share one copy of the static
        // SaveManager and MenuView the tests read.
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "GameMIDlet" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
            && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null && MenuView.kind != 0);
        midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
        canvas = (CommandCanvas)Display.getDisplay(midlet).getCurrent();
        // The view opens before the scene's soft keys are set.
        Thread.sleep(300);
    }

    // Only the latest key before a tick counts, so each press waits a few ticks.
    static void press(int... keyCodes) throws InterruptedException
    {
        for (int keyCode : keyCodes)
        {
            canvas.keyPressed(keyCode);
            Thread.sleep(300);
        }
    }

    static void move(int row) throws InterruptedException
    {
        // At most 20 presses, so a row that can't be reached ends the loop instead of hanging.
        for (int i = 0; i < 20 && SaveManager.cursor != row; i++)
        {
            press(SaveManager.cursor < row ? DOWN : UP);
        }
    }

    static void choose(int row) throws InterruptedException
    {
        move(row);
        press(SELECT);
    }

    // Back to the main menu: text leaves by select, every other screen by its right soft key.
    static void home() throws InterruptedException
    {
        // At most four presses; the loop stops once scene 2 at stage 0 is reached.
        for (int i = 0; i < 4 && (SaveManager.getScene() != 2 || SaveManager.getStage() != 0); i++)
        {
            press(MenuView.kind == 2 ? SELECT : RIGHT_SOFT);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 20 ms for about 5 seconds, then returns without failing, leaving the
        // assertions to the caller.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(20);
        }
    }

    static Object field(Object owner, String name)
    {
        try
        {
            // Finds only fields declared on the object's own class, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
