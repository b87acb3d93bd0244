// Stand-in for the game's living entity: a main arm.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected LivingEntity(Level level, UUID uuid, Body body) {
        super(level, uuid, body);
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }
}
