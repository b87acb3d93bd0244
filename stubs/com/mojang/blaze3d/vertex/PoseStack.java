// Stand-in for the game's pose stack: a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    /**
     * Holds only the position matrix; the game's Pose also carries a normal matrix beside it.
     */
    public record Pose(Matrix4f pose) {
    }

    public Pose last() {
        return poses.peek();
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose().rotate(rotation);
    }
}
