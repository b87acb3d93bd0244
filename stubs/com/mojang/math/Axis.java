// Stand-in for the game's rotation axes.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface Axis {
    Axis XP = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(1, 0, 0));
    Axis XN = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(-1, 0, 0));
    Axis YP = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(0, 1, 0));
    Axis YN = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(0, -1, 0));
    Axis ZP = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(0, 0, 1));
    Axis ZN = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(0, 0, -1));

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
