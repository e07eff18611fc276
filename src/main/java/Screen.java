/*
 * GameMIDlet calls update from its loop thread once per tick, and forwards the other calls from
 * canvas callbacks.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * What GameMIDlet calls on the current screen: one update a tick, painting, keys and commands.
 */
public interface Screen
{
    void update(int tick, int time);

    void render(Graphics graphics, boolean full);

    void handleKey(int keyCode, int gameAction);

    void handleCommand(Command command);
}
