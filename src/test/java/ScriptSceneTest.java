/*
 * All tests share one running game, started once for the class, and home() returns to the main
 * menu, scene 2, before each test. Each test reaches its scene by keys and checks SaveManager's
 * scene, cursor and slots or MenuView's labels. Slots a test changes carry over to later tests
 * unless it resets them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every kind of scene in the script, reached from the main menu by the keys.
 */
public class ScriptSceneTest extends Emulator
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        start();
    }

    @Before
    public void toMainMenu() throws Exception
    {
        home();
    }

    @Test
    public void listMovesStayInBoundsAndEachSceneKeepsItsCursor() throws Exception
    {
        move(0);
        // Up at row 0, and down past the last row, must leave the cursor at the ends.
        press(UP);
        assertEquals(0, SaveManager.cursor);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals("six items", 5, SaveManager.cursor);

        // Main-menu row 1 opens scene 3, whose list starts at row 0.
        choose(1);
        assertEquals(3, SaveManager.getScene());
        assertEquals(0, SaveManager.cursor);
        press(DOWN, RIGHT_SOFT);
        assertEquals(2, SaveManager.getScene());
        assertEquals("main menu cursor kept", 1, SaveManager.cursor);
        // Choosing an item opens its scene at the top.
        press(SELECT);
        assertEquals(0, SaveManager.cursor);
    }

    @Test
    public void anOptionCyclesBothWaysWithItsSlotAndLabel() throws Exception
    {
        choose(1);
        move(1);
        // From Easy (0), left wraps to Hard (2), right wraps from Hard back to Easy, and select
        // steps forward like right, to Normal (1), while staying in scene 3.
        press(LEFT);
        assertEquals(2, SaveManager.getSlot(1));
        assertEquals("Level [Hard]", MenuView.labels[1]);
        press(RIGHT);
        assertEquals(0, SaveManager.getSlot(1));
        assertEquals("Level [Easy]", MenuView.labels[1]);
        press(SELECT);
        assertEquals(1, SaveManager.getSlot(1));
        assertEquals("Level [Normal]", MenuView.labels[1]);
        assertEquals(3, SaveManager.getScene());
    }

    @Test
    public void anItemWritesItsSlotsAndTheJumpPicksTheSceneByThem() throws Exception
    {
        // Row 0 leads to scene 11, where item 2 writes 2 into slot 3 and jumps to scene 9; after
        // home, the same path with item 0 writes 0 and lands in scene 4.
        choose(0);
        assertEquals(11, SaveManager.getScene());
        choose(2);
        assertEquals(2, SaveManager.getSlot(3));
        assertEquals(9, SaveManager.getScene());
        home();
        choose(0);
        choose(0);
        assertEquals(0, SaveManager.getSlot(3));
        assertEquals(4, SaveManager.getScene());
    }

    @Test
    public void textScrollsToItsEndAndGoesOnToTheSecondScene() throws Exception
    {
        choose(2);
        assertEquals(1, SaveManager.getScene());
        assertFalse(MenuView.isAtEnd());
        // Up to 40 presses of down, each scrolling one line, until the last line is in view.
        for (int i = 0; i < 40 && !MenuView.isAtEnd(); i++)
        {
            press(DOWN);
        }
        assertTrue(MenuView.isAtEnd());
        assertEquals(1, SaveManager.getScene());
        // One more down at the end leaves the text for scene 2.
        press(DOWN);
        assertEquals(2, SaveManager.getScene());
    }

    @Test
    public void panelsSelectTheirFirstSceneAndGoBackToTheirSecond() throws Exception
    {
        choose(3);
        assertEquals(5, SaveManager.getScene());
        // The right soft key returns to the panel's second scene, 2, and the left soft key below
        // goes to its first, 12.
        press(RIGHT_SOFT);
        assertEquals(2, SaveManager.getScene());
        choose(3);
        press(LEFT_SOFT);
        assertEquals(12, SaveManager.getScene());

        // Mode 3 registers its soft keys too.
        home();
        choose(4);
        assertEquals(6, SaveManager.getScene());
        press(RIGHT_SOFT);
        assertEquals(2, SaveManager.getScene());
    }

    @Test
    public void sceneTenListsEveryStringAndItsChoiceLandsInSlotTwo() throws Exception
    {
        choose(1);
        choose(2);
        assertEquals(10, SaveManager.getScene());
        // Scene 10's list holds every line of strings.txt, in order.
        assertArrayEquals(Resources.getStrings(), MenuView.labels);
        move(3);
        // Left and right past the first string leave the list working.
        press(RIGHT, SELECT);
        // Row 3 is stored in slot 2, and the choice returns to scene 3.
        assertEquals(3, SaveManager.getSlot(2));
        assertEquals(3, SaveManager.getScene());
        // The list opens again at the saved choice.
        choose(2);
        assertEquals(3, SaveManager.cursor);
    }

    @Test
    public void aCounterItemIsHiddenWhileItsCounterIsOneAndInertOtherwise() throws Exception
    {
        try
        {
            SaveManager.setCounter(0, 1);
            // Going into scene 3 and back rebuilds the main menu, which reads counter 0 only as it
            // is built.
            choose(1);
            press(RIGHT_SOFT);
            // With counter 0 at 1, row 4 is Exit and row 5 is empty, so six presses of down stop
            // the cursor at 4.
            assertEquals("Exit", MenuView.labels[4]);
            assertNull(MenuView.labels[5]);
            press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
            assertEquals(4, SaveManager.cursor);

            SaveManager.setCounter(0, 2);
            choose(1);
            press(RIGHT_SOFT);
            assertEquals("Bonus", MenuView.labels[4]);
            // Bonus does nothing: choosing it leaves the game in scene 2.
            choose(4);
            assertEquals(2, SaveManager.getScene());
        }
        finally
        {
            // Reset even when a test fails, or the shared game would keep the changed menu for
            // later tests.
            SaveManager.setCounter(0, 0);
        }
    }
}
