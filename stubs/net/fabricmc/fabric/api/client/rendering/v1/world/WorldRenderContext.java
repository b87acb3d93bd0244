// Stand-in for Fabric API's WorldRenderContext: the pose stack, buffers and level render state of one frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.LevelRenderState;

public final class WorldRenderContext {
	private final PoseStack matrices;
	private final MultiBufferSource consumers;
	private final LevelRenderState worldState;

	public WorldRenderContext(PoseStack matrices, MultiBufferSource consumers, LevelRenderState worldState) {
		this.matrices = matrices;
		this.consumers = consumers;
		this.worldState = worldState;
	}

	public PoseStack matrices() {
		return matrices;
	}

	public MultiBufferSource consumers() {
		return consumers;
	}

	public LevelRenderState worldState() {
		return worldState;
	}
}
