/*
 * Runs start, exit and start again in one JVM. Slot 1 is changed through the option menu and
 * counter 9 directly, then the right soft key exits and the record store is checked. Both values
 * are reset, and the second start must load them back from the store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Both ways out of the game save its state into record 1, and the next start loads it.
 */
public class SaveTest extends Emulator
{
    @Test
    public void exitSavesTheOptionsAndTheNextStartLoadsThem() throws Exception
    {
        start();
        // A fresh home folder has no stores yet, and loading must not create one.
        assertNull("loading makes no store", RecordStore.listRecordStores());
        assertEquals(0, SaveManager.getSlot(1));

        choose(1);
        move(1);
        press(LEFT);
        assertEquals("Level [Hard]", MenuView.labels[1]);
        SaveManager.setCounter(9, 7);
        press(RIGHT_SOFT, RIGHT_SOFT);
        assertEquals("the EXIT command", 4, SaveManager.getStage());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        RecordStore store = RecordStore.openRecordStore("save", false);
        assertEquals("saved at exit and in destroyApp, into one record", 1, store.getNumRecords());
        store.closeRecordStore();

        // Cleared so that the values seen after the next start can only come from the store.
        SaveManager.setSlot(1, 0);
        SaveManager.setCounter(9, 0);
        start();
        assertEquals(2, SaveManager.getSlot(1));
        assertEquals(7, SaveManager.getCounter(9));
        choose(1);
        assertEquals("Level [Hard]", MenuView.labels[1]);

        press(RIGHT_SOFT);
        // Main-menu row 5 leads to scene 13, the second way out.
        choose(5);
        assertEquals("scene 13, the Exit item", 4, SaveManager.getStage());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
