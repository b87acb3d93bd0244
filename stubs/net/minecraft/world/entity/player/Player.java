// Stand-in for the game's player entity, eyes 1.62 blocks above the feet.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, UUID uuid, String name, Body body) {
        super(level, uuid, body);
        this.name = name;
    }

    public String getPlainTextName() {
        return name;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }
}
