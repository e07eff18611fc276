// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves: a Canvas that turns
// on full-screen mode, the one thing CommandCanvas takes from it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added to this canvas, unlike Nokia's FullCanvas, whose addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        this.setFullScreenMode(true);
    }
}
