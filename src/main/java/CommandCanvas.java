/*
 * Runs a full-screen canvas that passes painting and keys to a GameMIDlet and draws its own
 * soft-key labels, since a Nokia FullCanvas shows none. The midlet set through setMidlet paints
 * the screen first, then drawSoftKeys overlays the left and right commands stored by
 * setSoftCommand according to command type. Soft-key presses (key codes -6 and -7, Nokia's left
 * and right soft keys) dispatch the stored command, and every other key goes to the midlet's
 * handlers. setActive and the visibility callbacks share the paused and skipShowNotify flags, so
 * showing the canvas on purpose does not also resume the game. Each callback catches every
 * Throwable, so an error in the midlet leaves the canvas running.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CommandCanvas extends FullCanvas
{
    /**
     * Must be set through setMidlet before the canvas is shown; until then each callback throws
     * inside its own try and does nothing.
     */
    protected GameMIDlet midlet = null;
    /**
     * Set by setActive(true) so that the showNotify caused by its own setCurrent call is swallowed
     * once instead of resuming the game.
     */
    private boolean skipShowNotify = false;
    /**
     * True after setActive(false); hideNotify then skips pauseApp because the game is already
     * paused.
     */
    private boolean paused = false;
    /**
     * Holds at most one command per side; a later setSoftCommand for the same side replaces it.
     */
    private Command leftCommand = null;
    private Command rightCommand = null;
    /**
     * When non-null, the icon is drawn in place of the command label.
     */
    private Image leftIcon = null;
    private Image rightIcon = null;
    /**
     * Its height also sets the height of the bottom strip that drawSoftKeys clips to.
     */
    private Font labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public final void setMidlet(GameMIDlet gameMidlet)
    {
        this.midlet = gameMidlet;
    }

    public final void paint(Graphics graphics)
    {
        try
        {
            this.midlet.paintScreen(graphics);
            // Drawn after the game screen so the labels sit on top of it.
            this.drawSoftKeys(graphics);
        }
        catch (Throwable e)
        {
        }

    }

    protected final void keyPressed(int keyCode)
    {
        try
        {
            // Soft keys never reach handleKeyPressed, and a press on a side with no command is
            // ignored.
            if (keyCode == -6)
            {
                if (this.leftCommand != null)
                {
                    this.midlet.handleCommand(this.leftCommand);
                }
            }
            else if (keyCode == -7)
            {
                if (this.rightCommand != null)
                {
                    this.midlet.handleCommand(this.rightCommand);
                }
            }
            else
            {
                this.midlet.handleKeyPressed(keyCode);
            }
        }
        catch (Throwable e)
        {
        }

    }

    protected final void keyRepeated(int keyCode)
    {
        try
        {
            // Soft-key repeats and releases are dropped, so the midlet never sees soft-key events
            // of any kind.
            if (keyCode != -6 && keyCode != -7)
            {
                this.midlet.handleKeyRepeated(keyCode);
            }
        }
        catch (Throwable e)
        {
        }

    }

    protected final void keyReleased(int keyCode)
    {
        try
        {
            if (keyCode != -6 && keyCode != -7)
            {
                this.midlet.handleKeyReleased(keyCode);
            }
        }
        catch (Throwable e)
        {
        }

    }

    protected final void hideNotify()
    {
        try
        {
            if (!this.paused)
            {
                this.midlet.pauseApp();
            }
        }
        catch (Throwable e)
        {
        }

    }

    protected final void showNotify()
    {
        try
        {
            // One showNotify consumes the flag, so later returns to the canvas resume the game
            // normally.
            if (this.skipShowNotify)
            {
                this.skipShowNotify = false;
            }
            else
            {
                this.midlet.resume();
            }
        }
        catch (Throwable e)
        {
        }

    }

    public final void setActive(boolean active)
    {
        if (active)
        {
            this.paused = false;
            this.skipShowNotify = true;
            // setCurrent leads to showNotify, which finds skipShowNotify set and skips resume.
            Display.getDisplay(this.midlet).setCurrent(this);
        }
        else
        {
            this.paused = true;
        }

    }

    public final void setSoftCommand(Command command, Image icon)
    {
        // All eight MIDP command types map to a side: SCREEN, OK, HELP and ITEM go left, and the
        // dismissing types go right.
        switch (command.getCommandType())
        {
            case Command.SCREEN:
            case Command.OK:
            case Command.HELP:
            case Command.ITEM:
                this.leftCommand = command;
                this.leftIcon = icon;
                break;
            case Command.BACK:
            case Command.CANCEL:
            case Command.STOP:
            case Command.EXIT:
                this.rightCommand = command;
                this.rightIcon = icon;
        }

    }

    public final void removeSoftCommand(Command command)
    {
        // Clears the side by type alone, so removing any left-type command also drops a different
        // left command that was set earlier.
        switch (command.getCommandType())
        {
            case Command.SCREEN:
            case Command.OK:
            case Command.HELP:
            case Command.ITEM:
                this.leftCommand = null;
                this.leftIcon = null;
                break;
            case Command.BACK:
            case Command.CANCEL:
            case Command.STOP:
            case Command.EXIT:
                this.rightCommand = null;
                this.rightIcon = null;
                break;
        }
    }

    private void drawSoftKeys(Graphics graphics)
    {
        // Icons sit with their bottom edge two pixels above the screen edge; text is drawn one
        // pixel higher.
        int baseline = GameMIDlet.screenHeight - 2;
        // Limits drawing to a bottom strip of font height plus six pixels; on a 208-pixel screen
        // with a 12-pixel font it starts at y 190 and is 18 high.
        graphics.setClip(0, GameMIDlet.screenHeight - (this.labelFont.getHeight() + 2 + 4), GameMIDlet.screenWidth, this.labelFont.getHeight() + 2 + 4);
        graphics.setFont(this.labelFont);
        int coord;
        if (this.leftCommand != null)
        {
            if (this.leftIcon != null)
            {
                graphics.drawImage(this.leftIcon, 2, baseline, Graphics.BOTTOM | Graphics.LEFT);
            }
            else
            {
                coord = baseline - 1;
                // A black outline drawn at four one-pixel offsets, then white text on top, keeps
                // labels readable on any background.
                graphics.setColor(0);
                graphics.drawString(this.leftCommand.getLabel(), 2, coord, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(this.leftCommand.getLabel(), 3, coord - 1, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(this.leftCommand.getLabel(), 4, coord, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(this.leftCommand.getLabel(), 3, coord + 1, Graphics.BOTTOM | Graphics.LEFT);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(this.leftCommand.getLabel(), 3, coord, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        if (this.rightCommand != null)
        {
            if (this.rightIcon != null)
            {
                graphics.drawImage(this.rightIcon, GameMIDlet.screenWidth - 2, baseline, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else
            {
                // Right labels are anchored by their right edge three pixels in from the screen
                // edge, mirroring the left label's x of 3.
                coord = GameMIDlet.screenWidth - 3;
                // baseline is changed only here, after the left side has already used it.
                baseline -= 1;
                graphics.setColor(0);
                graphics.drawString(this.rightCommand.getLabel(), coord - 1, baseline, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(this.rightCommand.getLabel(), coord, baseline - 1, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(this.rightCommand.getLabel(), coord + 1, baseline, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(this.rightCommand.getLabel(), coord, baseline + 1, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(this.rightCommand.getLabel(), coord, baseline, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

    }
}
