// Stand-in for the game proper of stages 1 to 3, which this code does not hold: it shows the stage
// number and two soft commands, OK and BACK, that return to the stage scene's first and second
// scene.
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class StageScreen implements Screen
{
    private CommandCanvas canvas;

    private ScriptScene scene;

    private int stage;

    private Command ok = new Command("OK", Command.OK, 1);

    private Command back = new Command("Back", Command.BACK, 1);

    // The option chosen by a command, taken up on the game-loop thread
    private int option = 0;

    public StageScreen(CommandCanvas commandCanvas, ScriptScene scriptScene, int newStage)
    {
        this.canvas = commandCanvas;
        this.scene = scriptScene;
        this.stage = newStage;
        this.canvas.setSoftCommand(this.ok, null);
        this.canvas.setSoftCommand(this.back, null);
    }

    public void update(int tick, int time)
    {
        if (this.option != 0)
        {
            this.canvas.removeSoftCommand(this.ok);
            this.canvas.removeSoftCommand(this.back);
            this.scene.selectOption(this.option);
            this.option = 0;
        }
    }

    public void render(Graphics graphics, boolean full)
    {
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("Stage " + this.stage, GameMIDlet.screenWidth / 2, GameMIDlet.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void handleKey(int keyCode, int gameAction)
    {
    }

    public void handleCommand(Command command)
    {
        this.option = command == this.ok ? 1 : 2;
    }
}
