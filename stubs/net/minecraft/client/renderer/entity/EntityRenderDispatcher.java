// Stand-in for the game's entity render dispatcher: extracts a render state from an entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        // Any living entity gets a humanoid state here; the game lets the entity's renderer build
        // it.
        if (entity instanceof LivingEntity living) {
            HumanoidRenderState state = new HumanoidRenderState();
            state.yRot = entity.getYRot();
            state.xRot = entity.getXRot();
            ArmedEntityRenderState.extractArmedEntityRenderState(living, state, itemModelResolver, partialTick);
            return state;
        }
        return new EntityRenderState();
    }
}
