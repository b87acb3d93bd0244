// Stand-in for the game's humanoid render state.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public float yRot;
    public float xRot;
}
