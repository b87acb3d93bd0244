// Stand-in for the game's mouse handler: a position the host sets, grabbed or free. Grabbing or
// freeing the mouse puts the cursor at the window's centre, as the game does.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean grabbed = true;
    private boolean ignoreFirstMove;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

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
        if (!grabbed) {
            grabbed = true;
            centre();
        }
    }

    public void releaseMouse() {
        if (grabbed) {
            grabbed = false;
            centre();
        }
    }

    private void centre() {
        setPosition(minecraft.getWindow().getWidth() / 2, minecraft.getWindow().getHeight() / 2);
    }

    public void setIgnoreFirstMove() {
        ignoreFirstMove = true;
    }
}
