// Stand-in for the game's mouse handler: a position the host sets, grabbed or free.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean grabbed = true;
    private boolean ignoreFirstMove;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public boolean isMouseGrabbed() {
        return grabbed;
    }

    public void grabMouse() {
        grabbed = true;
    }

    public void releaseMouse() {
        grabbed = false;
    }

    public void setIgnoreFirstMove() {
        ignoreFirstMove = true;
    }
}
