/*
 * Runs menu and text screens described by the bundled resource "m", a byte script indexed by scene
 * number. loadScene seeks to a scene's entry and then follows a slot-driven jump, sets a music
 * mode, or sets pendingInit; the next update then calls buildScreen, which reads the rest of the
 * entry and opens a list, panel or text box through MenuView. Key and command handlers only set
 * pending fields, and update acts on them once per tick by moving the cursor, cycling options or
 * running applyActions. The item rows, labels and action indices built by buildScreen are what
 * applyActions later reads at the saved cursor.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so every instance shares it; constructing another ScriptScene resets
 * offsets and the scene cursor array.
 */
public class ScriptScene implements Screen
{
    /**
     * Nine 32-bit values read from the script header and returned by getOffsets; nothing else here
     * reads them.
     */
    private static int[] offsets;
    
    /**
     * Screen kind as used here: 0 list, 1 panel with subtitle, 3 panel, 2 text box, 4 to 6 music
     * scenes, 7 jump.
     */
    private static int mode;
    
    /**
     * Number of visible list rows; it bounds cursor movement in mode 0.
     */
    private static int itemCount;
    
    /**
     * Flattened option labels in the form "item [option]"; a row's options start at rows[i][4].
     */
    private static String[] labels;
    
    /**
     * Flattened action bytes; a row's part starts at rows[i][6], and action bit 5 reads it as slot
     * and value pairs.
     */
    private static int[] indices;
    
    /**
     * Scene targets read from each entry: select in a text box and back go to secondScene, and
     * scene 10's choice and option 1 go to firstScene.
     */
    private static int firstScene;
    
    private static int secondScene;
    
    private static DataInputStream reader;
    
    /**
     * Set by loadScene for screen scenes and cleared by update once buildScreen has run.
     */
    private static boolean pendingInit;
    
    /**
     * Pending vertical move of -1 or 1, applied and reset by update.
     */
    private static int moveDelta;
    
    /**
     * Pending horizontal step of -1 or 1; action bit 2 adds it to the option index.
     */
    private static int scrollDelta;
    
    private static boolean selectPending;
    
    private static boolean backPending;
    
    /**
     * 0 for screen scenes, 1 to 3 for modes 4 to 6, and 4 after action bit 1; commitDirty copies
     * it into the stage.
     */
    private static int musicMode;
    
    private static boolean dirty;
    
    /**
     * One row per list item: [0] slot or id, [1] target scene, [2] action mask, [3] option count,
     * [4] first label, [5] action byte count, [6] first action index, [7] state.
     */
    private static int[][] rows;
    
    private static CommandCanvas canvas;
    
    private static Command[] commands;
    
    private StringBuffer buffer = new StringBuffer();

    public ScriptScene(CommandCanvas commandCanvas)
    {
        try
        {
            canvas = commandCanvas;
            // Reads only the header: a one-byte scene count, a two-byte entry per scene, then the
            // nine offsets.
            reader = new DataInputStream(this.getClass().getResourceAsStream("m"));
            offsets = new int[9];
            int sceneCount = readField(2);
            // Skips the per-scene table, which loadScene uses later.
            readField(-(sceneCount * 2));

            for (int i = 0; i < 9; i++)
            {
                offsets[i] = readField(4);
            }

            reader.close();
            reader = null;
            // Sized by the header count, so valid scene numbers are 1 to sceneCount; lookups use
            // scene - 1.
            SaveManager.sceneCursors = new int[sceneCount];
            // Scene 2 is the first scene loaded.
            this.loadScene(2);
        }
        catch (Exception e)
        {
        }
    }

    public final int[] getOffsets()
    {
        return offsets;
    }

    /**
     * Sets up a screen from outside the script: the cursor resets to 0, and a null command array
     * leaves the current soft keys in place.
     */
    public final void configure(int newMode, int count, Command[] newCommands)
    {
        mode = newMode;
        itemCount = count;
        SaveManager.cursor = 0;
        commands = newCommands;
        if (newCommands != null)
        {
            this.registerCommands();
        }
    }

    public final void loadScene(int scene)
    {
        // Scene 13 is never read from the script; it only runs action bit 1, which sets music mode
        // 4 and marks the screen dirty.
        if (scene == 13)
        {
            this.applyActions(2);
        }
        else
        {
            // A jump, music or text scene leaves its stream open; it is closed before the next one.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                }
            }

            // Each scene reopens the resource and seeks from byte 0, because the stream only moves
            // forward.
            reader = new DataInputStream(this.getClass().getResourceAsStream("m"));
            // Skips 2*scene-1 bytes to reach the scene's two-byte entry after the count byte;
            // scene 2 skips 3 bytes and reads bytes 3 and 4.
            readField(-(2 * scene - 1));
            // The entry holds a distance counted from just past itself; skipping it reaches the
            // scene body.
            readField(-readField(3));
            mode = readField(2);
            if (mode == 7)
            {
                // Jump entry: pick the next scene by the value stored in a slot
                readField(2);
                int slot = readField(2);
                // The slot value chooses one of the one-byte targets that follow: a slot holding 3
                // skips three bytes and reads the fourth.
                readField(-SaveManager.getSlot(slot));
                // The recursive call opens its own stream; the jump itself never sets scene or
                // mode data.
                this.loadScene(readField(2));
            }
            else
            {
                // Read for every non-jump scene, including music scenes, so selectOption can use
                // them.
                firstScene = readField(2);
                secondScene = readField(2);
                switch (mode)
                {
                    case 4:
                        musicMode = 1;
                        break;
                    case 5:
                        musicMode = 2;
                        break;
                    case 6:
                        musicMode = 3;
                        break;
                    default:
                        musicMode = 0;
                        pendingInit = true;
                }

                // A change of music mode marks the screen dirty, so commitDirty closes it and
                // stores the new stage.
                if (SaveManager.getStage() != musicMode)
                {
                    dirty = true;
                }

                // Set before buildScreen runs, because buildScreen reads getScene to restore the
                // cursor.
                SaveManager.setScene(scene);
            }

            // The previous screen's soft keys are removed here; buildScreen registers the new
            // ones.
            if (commands != null)
            {
                for (int i = 0; i < commands.length; i++)
                {
                    if (commands[i] != null)
                    {
                        canvas.removeSoftCommand(commands[i]);
                    }
                }
            }

            commands = null;
        }
    }

    private void buildScreen()
    {
        // Style and title id are read for every mode; in mode 2 the title id is the body text.
        int style = readField(2);
        int titleId = readField(3);
        // One row serves panels and text boxes; mode 0 replaces it with one row per item.
        rows = new int[1][8];
        if (mode == 2)
        {
            // Inset by 14 pixels on each side of the screen.
            MenuView.openTextBox(14, 14, GameMIDlet.screenWidth - 28, GameMIDlet.screenHeight - 28, 255, style, new int[]{ -1, -1, -1 });
            MenuView.setText(Resources.getString(titleId));
        }
        else
        {
            Image image = Resources.getImage(readField(4));
            String title = Resources.getString(titleId);
            // A nonzero byte hides the title in both list and panel.
            if (readField(1) != 0)
            {
                title = null;
            }

            int commandCount = readField(2);
            commands = new Command[commandCount];

            for (int i = 0; i < commandCount; i++)
            {
                // Arguments are evaluated left to right, so the two-byte label id is read before
                // the one-byte command type; priority is 1.
                commands[i] = new Command(Resources.getString(readField(3)), readField(2), 1);
            }

            int n;
            if (mode == 0)
            {
                itemCount = 0;
                String label;
                // Scene 10 lists every string from Resources, one empty row each; its selection
                // goes to slot 2.
                if (SaveManager.getScene() == 10)
                {
                    String[] names = Resources.getStrings();
                    n = names.length;
                    rows = new int[n][8];
                    MenuView.openList(n, image, Resources.getString(titleId), style, 0, 0, -1, -1, null);

                    for (n = 0; n < names.length; n++)
                    {
                        MenuView.setItem(n, null, names[n], 0);
                        itemCount++;
                    }

                    // Restores the previous selection from slot 2, which the select path in update
                    // writes.
                    SaveManager.cursor = SaveManager.getSlot(2);
                    SaveManager.sceneCursors[SaveManager.getScene() - 1] = SaveManager.cursor;
                    MenuView.scroll(0);
                }
                else
                {
                    n = readField(2);
                    int labelIndex = 0;
                    int indexPos = 0;
                    MenuView.openList(n, image, title, style, 0, 0, -1, -1, null);
                    rows = new int[n][8];
                    // Both sizes come from the script as totals for all items: option labels and
                    // action bytes.
                    labels = new String[readField(2)];
                    indices = new int[readField(2)];

                    for (int i = 0; i < n; i++)
                    {
                        int id = readField(2);
                        int state = readField(2);
                        // A nonzero flag takes the item's state from the counter with its id;
                        // state 1 hides the item, and other values go to MenuView.
                        if (state != 0)
                        {
                            state = SaveManager.getCounter(id);
                        }

                        // Written before the hide check; a hidden item's row is overwritten by the
                        // next item because itemCount does not advance.
                        rows[itemCount][7] = state;
                        if (state != 1)
                        {
                            rows[itemCount][0] = id;
                            label = Resources.getString(readField(3));
                            Image icon = Resources.getImage(readField(4));
                            rows[itemCount][1] = readField(2);
                            rows[itemCount][2] = readField(2);
                            int count = readField(2);
                            rows[itemCount][3] = count;
                            rows[itemCount][4] = labelIndex;
                            if (count > 0)
                            {
                                // For an item with options, [0] becomes the slot that holds the
                                // chosen option index.
                                rows[itemCount][0] = readField(2);
                                // Computed before the labels are stored; with labelIndex 4 and a
                                // slot value of 1, the label shown is labels[5].
                                int selected = labelIndex + SaveManager.getSlot(rows[itemCount][0]);

                                for (int option = 0; option < count; option++)
                                {
                                    labels[labelIndex] = label + " [" + Resources.getString(readField(3)) + "]";
                                    labelIndex++;
                                }

                                label = labels[selected];
                            }

                            count = readField(2);
                            rows[itemCount][5] = count;
                            rows[itemCount][6] = indexPos;
                            for (int action = 0; action < count; action++)
                            {
                                indices[indexPos] = readField(2);
                                ++indexPos;
                            }

                            MenuView.setItem(itemCount, icon, label, state);
                            ++itemCount;
                        }
                        else
                        {
                            // Hidden item: skip its record
                            readField(-8);
                            // The 8 fixed bytes are label id (2), image (4), target and mask (1
                            // each); with 3 options this skips 3*2+1=7 bytes, the slot byte and
                            // three label ids.
                            int skipCount = readField(2);
                            readField(-(skipCount * 2 + Math.min(1, skipCount)));
                            skipCount = readField(2);
                            readField(-skipCount);
                        }
                    }
                }
            }
            else
            {
                String subtitle = null;
                if (mode == 1)
                {
                    subtitle = Resources.getString(readField(3));
                }

                rows[0][7] = 0;
                // A panel takes its target from the entry's firstScene.
                rows[0][1] = firstScene;
                rows[0][2] = readField(2);
                int actionCount = readField(2);
                rows[0][5] = actionCount;
                // Only the first actionCount entries are filled.
                indices = new int[actionCount * 2];

                for (int i = 0; i < actionCount; i++)
                {
                    indices[i] = readField(2);
                }

                MenuView.openPanel(image, title, style, 0, 0, -1, -1, null);
                MenuView.setText(subtitle);
            }

            try
            {
                reader.close();
            }
            catch (Exception e)
            {
            }

            reader = null;
            // The cursor returns to where this scene was left; scene must be 1 to sceneCount.
            SaveManager.cursor = SaveManager.sceneCursors[SaveManager.getScene() - 1];
            this.registerCommands();
            MenuView.scroll(0);
        }
    }

    private void registerCommands()
    {
        // Each command is removed before it may be added again, so a withheld BACK leaves the
        // right side empty.
        for (int i = 0; i < commands.length; i++)
        {
            canvas.removeSoftCommand(commands[i]);
            // In mode 3 a BACK command is withheld while buffer has text; buffer starts empty and
            // is read only in mode 3.
            if (mode != 3 || this.buffer.length() == 0 || commands[i].getCommandType() != Command.BACK)
            {
                canvas.setSoftCommand(commands[i], null);
            }
        }
    }

    // Runs the actions whose bits are set in the mask, highest bit first
    private void applyActions(int mask)
    {

        for (int bit = 7; bit >= 0; --bit)
        {
            // Higher bits are subtracted first, so mask >= flag tests this bit for masks below
            // 256; mask 5 runs bit 2 and then bit 0.
            int flag = 1 << bit;
            int value;
            int count;

            if (mask >= flag)
            {
                switch (bit)
                {
                    case 0:
                        value = rows[SaveManager.cursor][1];
                        // The target scene opens with its cursor at the top.
                        SaveManager.sceneCursors[value - 1] = 0;
                        this.loadScene(value);
                        break;
                    case 1:
                        musicMode = 4;
                        dirty = true;
                        break;
                    case 2:
                        // Java's % keeps the sign, so a step back from 0 gives -1, which wraps to
                        // the last option: with 3 options, 0 and -1 give 2, and 2 and +1 give 0.
                        value = (SaveManager.getSlot(rows[SaveManager.cursor][0]) + scrollDelta) % rows[SaveManager.cursor][3];
                        if (value < 0)
                        {
                            value = rows[SaveManager.cursor][3] - 1;
                        }

                        SaveManager.setSlot(rows[SaveManager.cursor][0], value);
                        // Relabels the row with the label of the new option.
                        MenuView.setItem(SaveManager.cursor, null, labels[rows[SaveManager.cursor][4] + value], 0);
                        MenuView.scroll(0);
                        break;
                    case 3:
                    case 4:
                    default:
                        break;
                    case 5:
                        count = rows[SaveManager.cursor][5];
                        value = rows[SaveManager.cursor][6];

                        // Entries are slot and value pairs, so count counts bytes: a count of 4
                        // sets two slots.
                        for (int k = 0; k < count; k += 2)
                        {
                            SaveManager.setSlot(indices[value + k], indices[value + k + 1]);
                        }
                }

                mask -= flag;
            }
        }

    }

    public final void selectOption(int option)
    {
        // Stage 0 matches the music mode of screen scenes, so a following screen scene is not
        // marked dirty.
        SaveManager.setStage(0);
        switch (option)
        {
            case 1:
                this.loadScene(firstScene);
                break;
            case 2:
                this.loadScene(secondScene);
        }

    }

    public final void commitDirty()
    {
        // Runs once per change, because dirty is cleared after the new stage is stored.
        if (dirty)
        {
            MenuView.close();
            SaveManager.setStage(musicMode);
            dirty = false;
        }
    }

    public final void onTick()
    {
    }

    public final void update(int tick, int time)
    {
        // Pending input is cleared after building, so keys pressed before the screen existed are
        // dropped.
        if (pendingInit)
        {
            this.buildScreen();
            pendingInit = false;
            moveDelta = 0;
            scrollDelta = 0;
            selectPending = false;
        }

        if (moveDelta != 0)
        {
            if (mode == 0)
            {
                // The cursor stays within the visible items; the position is saved per scene.
                if (SaveManager.cursor + moveDelta >= 0 && SaveManager.cursor + moveDelta < itemCount)
                {
                    SaveManager.cursor += moveDelta;
                    MenuView.scroll(moveDelta);
                    SaveManager.sceneCursors[SaveManager.getScene() - 1] = SaveManager.cursor;
                }
            }
            else if (mode != 2 || moveDelta != 1 || !MenuView.isAtEnd())
            {
                MenuView.scroll(moveDelta);
            }
            else
            {
                MenuView.close();
                this.loadScene(secondScene);
            }

            moveDelta = 0;
        }

        if (scrollDelta != 0)
        {
            // Left and right act only on an enabled list row whose mask is exactly 4, which cycles
            // its option.
            if (mode == 0 && rows[SaveManager.cursor][2] == 4 && rows[SaveManager.cursor][7] == 0)
            {
                this.applyActions(4);
            }

            scrollDelta = 0;
        }

        if (selectPending)
        {
            selectPending = false;
            if (mode == 2)
            {
                MenuView.close();
                this.loadScene(secondScene);
            }
            else
            {
                if (SaveManager.getScene() == 10)
                {
                    // Scene 10 saves the chosen row in slot 2, which buildScreen reads back.
                    SaveManager.setSlot(2, SaveManager.cursor);
                    MenuView.close();
                    this.loadScene(firstScene);
                }
                else if (rows[SaveManager.cursor][7] == 0)
                {
                    if (rows[SaveManager.cursor][2] == 4)
                    {
                        // With mask 4, select acts like pressing right: scrollDelta is 1 for the
                        // cycle and is cleared afterwards.
                        scrollDelta = 1;
                        this.applyActions(rows[SaveManager.cursor][2]);
                        scrollDelta = 0;
                    }
                    else
                    {
                        this.applyActions(rows[SaveManager.cursor][2]);
                    }
                }
            }
        }

        if (backPending)
        {
            // Back always goes to secondScene, in the same tick as any select.
            this.loadScene(secondScene);
            backPending = false;
        }

    }

    public final void render(Graphics graphics, boolean full)
    {
        // Always paints the whole MenuView; full is not used.
        MenuView.paint(graphics);
    }

    public final void handleKey(int keyCode, int gameAction)
    {
        // Only the latest key before a tick is kept.
        if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
        {
            moveDelta = -1;
        }
        else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
        {
            moveDelta = 1;
        }
        else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
        {
            selectPending = true;
        }
        else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)
        {
            scrollDelta = -1;
        }
        else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)
        {
            scrollDelta = 1;
        }

    }

    public final void handlePointer(int x, int y)
    {
    }

    public final void handleCommand(Command command)
    {
        // BACK falls through to the mode check below; every other type returns, and OK only sets
        // selectPending for the next update.
        switch (command.getCommandType())
        {
            case Command.BACK:
                break;
            case Command.CANCEL:
                return;
            case Command.OK:
                selectPending = true;
                return;
            // EXIT runs the music action bit 1 and then returns.
            case Command.EXIT:
                this.applyActions(2);
            case Command.HELP:
            case Command.STOP:
            default:
                return;
        }

        // Back takes effect only on list and panel screens; text boxes ignore it.
        if (mode == 0 || mode == 1 || mode == 3)
        {
            backPending = true;
        }

    }

    // Reads a value of the given width in bytes; a negative argument skips that many bytes
    private static int readField(int size)
    {
        // Failed reads, including end of stream, return 0.
        int value = 0;

        try
        {
            // The argument is a code, not a byte count: 1 reads a signed byte, 2 an unsigned byte,
            // 3 a signed 16-bit short and 4 a 32-bit int.
            switch (size)
            {
                case 1:
                    value = reader.readByte();
                    break;
                case 2:
                    value = reader.readUnsignedByte();
                    break;
                case 3:
                    value = reader.readShort();
                    break;
                case 4:
                    value = reader.readInt();
                    break;
                default:
                    // An argument of 0 also lands here and skips nothing.
                    reader.skipBytes(-size);
            }
        }
        catch (Exception e)
        {
        }

        return value;
    }
}
