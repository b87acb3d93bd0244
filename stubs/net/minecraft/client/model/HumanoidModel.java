// Stand-in for the game's humanoid model: the two arms and the arm poses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<S extends HumanoidRenderState> {
    public ModelPart rightArm = new ModelPart();
    public ModelPart leftArm = new ModelPart();

    public void setupAnim(S renderState) {
    }

    public enum ArmPose {
        EMPTY,
        ITEM
    }
}
