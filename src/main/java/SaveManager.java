/*
 * Holds the game's shared static state and keeps one byte record per RecordStore. Other classes
 * read and write scene, stage, cursor, the per-scene cursors, the sound flag and two small int
 * tables of slots and counters. To save, beginSave returns a DataOutputStream over a memory
 * buffer, the caller writes to it, and closeStores copies the bytes into record 1 of the named
 * store. To load, openStore returns a DataInputStream over record 1, or null, and closeStores
 * closes it afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Persistence and shared state. The writer/reader streams are opened via
 * openStore/beginSave and closed via closeStores.
 */
public class SaveManager
{
    // ---- Shared state ----

    private static int scene = 0;
    /**
     * Starts at 5; ScriptScene compares it with the music mode of each scene it loads.
     */
    private static int stage = 5;
    public static int cursor = 0;
    /**
     * Allocated by ScriptScene with one entry per scene and indexed by scene minus one.
     */
    public static int[] sceneCursors;      // per-scene saved cursor position
    public static boolean soundOn = false;

    /**
     * Set by beginSave and used by closeStores to choose the store that receives the buffered
     * bytes.
     */
    private static String storeName = null;
    private static ByteArrayOutputStream byteBuffer = null;
    private static DataOutputStream writer = null;
    private static DataInputStream reader = null;

    // ---- Game state variables ----

    private static int[] slots = new int[10 + 2]; // generic state slots
    private static int[] counters = new int[10];   // generic counter storage

    /**
     * Slot indexes run from 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final void setSlot(int index, int value)
    {
        slots[index] = value;
    }

    public static final int getSlot(int index)
    {
        return slots[index];
    }

    /**
     * Counter indexes run from 0 to 9.
     */
    public static final void setCounter(int index, int value)
    {
        counters[index] = value;
    }

    public static final int getCounter(int index)
    {
        return counters[index];
    }

    // ---- Scene and stage ----

    public static final void setScene(int value)
    {
        scene = value;
    }

    public static final int getScene()
    {
        return scene;
    }

    public static final void setStage(int value)
    {
        stage = value;
    }

    public static final int getStage()
    {
        return stage;
    }

    // ---- RMS storage ----

    public static final DataInputStream openStore(String name)
    {
        try
        {
            // With false, a missing store throws, so the method returns null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try
            {
                // Only record 1 is read; the reader is kept in the static field so that
                // closeStores can close it.
                reader = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            }
            finally
            {
                // The store can close here because getRecord has already returned its own copy of
                // the bytes.
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            reader = null;
        }
        return reader;
    }

    public static final DataOutputStream beginSave(String name)
    {
        try
        {
            // Nothing reaches RMS yet; bytes collect in memory until closeStores.
            storeName = name;
            byteBuffer = new ByteArrayOutputStream();
            writer = new DataOutputStream(byteBuffer);
        }
        catch (Exception e)
        {
        }
        return writer;
    }

    public static final void closeStores()
    {
        try
        {
            if (byteBuffer != null)
            {
                // Pending save bytes are written before the streams are closed.
                writeRecord();
            }
            if (writer != null)
            {
                writer.close();
                writer = null;
            }
            if (reader != null)
            {
                reader.close();
                reader = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    private static void writeRecord()
    {
        try
        {
            // byteBuffer is set to null after its bytes are taken, so a second closeStores writes
            // nothing.
            byte[] data = byteBuffer.toByteArray();
            byteBuffer.close();
            byteBuffer = null;
            // true creates the store on the first save.
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try
            {
                // This class writes only one record per store, so an existing store is overwritten
                // at id 1, and addRecord gives a new store id 1.
                if (store.getNumRecords() > 0)
                {
                    store.setRecord(1, data, 0, data.length);
                }
                else
                {
                    store.addRecord(data, 0, data.length);
                }
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
        }
    }
}
