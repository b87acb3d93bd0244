/*
 * Checks the sword flex pose in third and first person. For the other player, it stores a relayed
 * air-flip inspect in RemoteFlexManager and extracts that player's render state. It then calls
 * three mixin injector methods in turn by reflection: the render-state injector marks the state
 * and sets the sword item, the model injector poses the right arm, and the item layer injector
 * moves the held item's matrix. Points 0.12 and 0.88 of the inspect must give different arm
 * rotations and item matrices, and a stopped flex leaves the state unmarked. In first person, the
 * local sword flex is inspected, and hand frames sampled in the flip and catch phases must mirror
 * between the two sides.
 */
package com.dorderia.spraymod.client.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.client.flex.SwordHandAnimation;
import com.dorderia.spraymod.client.flex.SwordHandFrame;
import com.dorderia.spraymod.client.flex.ThirdPersonFlexState;
import com.dorderia.spraymod.expression.flex.SwordFlex;
import com.dorderia.spraymod.expression.flex.SwordFlexColour;
import com.dorderia.spraymod.expression.flex.SwordFlexMaterial;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.flex.RemoteFlexManager;
import com.dorderia.spraymod.flex.SwordInspectState;
import com.dorderia.spraymod.flex.SwordInspectStyle;
import com.mojang.blaze3d.vertex.PoseStack;
import java.lang.reflect.Method;
import java.nio.file.Path;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C18 (issue 7), through the mixins' own injector methods on stand-in render states. */
class SwordFlexPoseTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void join() throws Exception {
        // One game and one joined world serve both tests.
        TestGame.start(game);
        ExampleHost.joinWorld(true);
    }

    /**
     * Finds a declared method by name alone and opens it to reflection. The first match wins, so
     * overloads are not told apart, and a missing name fails the test with that name as message.
     */
    static Method method(Class<?> owner, String name) {
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError(name);
    }

    /** Alex's render state, arm and held-item matrix at one point of a relayed sword inspect. */
    record Posed(HumanoidRenderState state, ModelPart arm, Matrix4f item) {
    }

    static Posed pose(LivingEntity alex, float progress) throws Exception {
        // Each call replaces the other player's stored state. Only the progress changes between
        // calls; the air-flip style, material ordinal 2 and blue colour stay fixed.
        RemoteFlexManager.update(alex.getUUID(), SwordFlex.ID, SwordInspectStyle.AIR_FLIP, SwordFlexMaterial.values()[2],
                SwordFlexColour.BLUE, 0.0F, 46.0F, progress, 0, 0, false, false, 0);
        HumanoidRenderState state = (HumanoidRenderState) Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(alex, 0.0F);
        // The injector is static, so it is invoked with no receiver, and it changes the extracted
        // state in place.
        method(ArmedEntityRenderStateMixin.class, "spraymod$prepareFlexRenderState").invoke(null, alex, state, new ItemModelResolver(), 0.0F, null);
        // An anonymous subclass gives an instance of the mixin class to call the model injector
        // on; its two arms are fresh parts, so any rotation comes from the injector.
        HumanoidModelMixin model = new HumanoidModelMixin() {
        };
        model.rightArm = new ModelPart();
        model.leftArm = new ModelPart();
        method(HumanoidModelMixin.class, "spraymod$applyThirdPersonFlexArmPose").invoke(model, state, null);
        // The pose stack starts from identity, so any change to its last matrix comes from the
        // item layer injector.
        PoseStack poseStack = new PoseStack();
        method(ItemInHandLayerMixin.class, "spraymod$positionFlexAboveHand").invoke(new ItemInHandLayerMixin() {
        }, state, state.rightHandItemState, state.rightHandItemStack, HumanoidArm.RIGHT, poseStack, null, 0, null);
        return new Posed(state, model.rightArm, poseStack.last().pose());
    }

    @Test
    void remoteSwordMarksPosesArmAndMovesItemByPhase() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        // The other player is the first player in the client level that is not the local one.
        LivingEntity alex = mc.level.players().stream().filter(p -> p != mc.player).findFirst().orElseThrow();

        Posed flip = pose(alex, 0.12F);
        Posed caught = pose(alex, 0.88F);
        assertEquals(SwordFlex.ID, ThirdPersonFlexState.getFlexId(flip.state()));
        assertEquals(SwordFlexMaterial.values()[2].createItemStack().getItem(), flip.state().rightHandItemStack.getItem());
        assertEquals(HumanoidModel.ArmPose.ITEM, flip.state().rightArmPose);
        // The arm is rotated at 0.12, and its rotation differs at 0.88, so the pose follows the
        // phase.
        assertNotEquals(0.0F, flip.arm().xRot);
        assertNotEquals(flip.arm().xRot, caught.arm().xRot, 1e-3F);
        // The item matrix is moved away from identity and differs between the two points.
        assertFalse(flip.item().equals(new Matrix4f(), 1e-4F));
        assertFalse(flip.item().equals(caught.item(), 1e-3F));

        // A stopped flex leaves the state unmarked.
        RemoteFlexManager.stop(alex);
        // The extraction and injector are run again after the stop, to show the marking depends on
        // a live remote flex.
        HumanoidRenderState plain = (HumanoidRenderState) mc.getEntityRenderDispatcher().extractEntity(alex, 0.0F);
        method(ArmedEntityRenderStateMixin.class, "spraymod$prepareFlexRenderState").invoke(null, alex, plain, new ItemModelResolver(), 0.0F, null);
        assertFalse(ThirdPersonFlexState.isFlexState(plain));
    }

    static SwordHandFrame[] sampleWhen(SwordInspectState state, float stateProgress) throws InterruptedException {
        // Waits in real time until the local inspect reaches the given phase and progress, then
        // samples the hand frame with side values 1.0 and -1.0.
        while (FlexManager.getSwordInspectState() != state || FlexManager.getSwordStateProgress() < stateProgress) {
            Thread.sleep(10);
        }
        return new SwordHandFrame[] {SwordHandAnimation.sample(1.0F), SwordHandAnimation.sample(-1.0F)};
    }

    @Test
    void firstPersonHandFrameFollowsPhasesAndMirrorsForTheLeftHand() throws Exception {
        FlexManager.activate(SwordFlex.ID);
        // Before the inspect starts, every part of the frame is zero.
        assertEquals(new SwordHandFrame(0, 0, 0, 0, 0), SwordHandAnimation.sample(1.0F));
        FlexManager.triggerInspect();
        SwordHandFrame[] flip = sampleWhen(SwordInspectState.FLIP, 0.6F);
        SwordHandFrame[] caught = sampleWhen(SwordInspectState.CATCH, 0.4F);
        for (SwordHandFrame[] pair : new SwordHandFrame[][] {flip, caught}) {
            // For mirroring, x and roll change sign between the two sides while y stays the same,
            // and x must not be zero for the sign flip to mean anything.
            assertEquals(pair[0].cameraX(), -pair[1].cameraX(), 1e-3F);
            assertEquals(pair[0].cameraRollDegrees(), -pair[1].cameraRollDegrees(), 1e-2F);
            assertEquals(pair[0].cameraY(), pair[1].cameraY(), 1e-3F);
            assertNotEquals(0.0F, pair[0].cameraX(), 1e-3F);
        }
        // The hand rises during the flip, and its depth and pitch differ between flip and catch.
        assertTrue(flip[0].cameraY() > 0.0F);
        assertNotEquals(flip[0].cameraZ(), caught[0].cameraZ(), 1e-3F);
        assertNotEquals(flip[0].cameraPitchDegrees(), caught[0].cameraPitchDegrees(), 1e-1F);
    }
}
