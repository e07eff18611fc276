/*
 * Boots the game and checks the screen size and the starting scene and stage. It then paints one
 * frame into an offscreen image, counts pixels of the highlight and of the soft-key labels, and
 * checks that down and select reach scene 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameMIDletTest extends Emulator
{
    // Pixels in the rectangle whose bits under mask equal colour
    private static int count(Image image, int mask, int colour, int x, int y, int w, int h)
    {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        int n = 0;
        for (int pixel : pixels)
        {
            // With mask and colour both 0x808080, this counts pixels whose three channels all have
            // their top bit set, that is light pixels.
            n += (pixel & mask) == colour ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startsOnSceneTwoWithItsMenuAndSoftKeysOnTheFullScreenCanvas() throws Exception
    {
        start();
        assertEquals(176, GameMIDlet.screenWidth);
        assertEquals(220, GameMIDlet.screenHeight);
        assertEquals(2, SaveManager.getScene());
        assertEquals(0, SaveManager.getStage());

        Image image = Image.createImage(176, 220);
        canvas.paint(image.getGraphics());
        // Rows above the 20-pixel soft-key band (220 - 20 = 200) must hold MenuView's default
        // highlight colour.
        assertTrue("highlighted first row", count(image, 0xFFFFFF, 0xC06000, 0, 0, 176, 200) > 500);
        // Light label pixels in each half of the soft-key band
        assertTrue("left soft-key label", count(image, 0x808080, 0x808080, 0, 204, 88, 16) > 10);
        assertTrue("right soft-key label", count(image, 0x808080, 0x808080, 88, 204, 88, 16) > 10);

        press(DOWN, SELECT);
        assertEquals(3, SaveManager.getScene());
    }
}
