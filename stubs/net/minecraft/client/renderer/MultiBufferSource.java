// Stand-in for the game's MultiBufferSource: one recording VertexConsumer per RenderType, kept in
// submission order so a frame can be read back. Positions are kept in world space: as submitted
// (relative to the camera) plus origin, the frame's camera position.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

public class MultiBufferSource {
	public final Vec3 origin;
	public final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();

	public MultiBufferSource(Vec3 origin) {
		this.origin = origin;
	}

	public VertexConsumer getBuffer(RenderType renderType) {
		return buffers.computeIfAbsent(renderType, type -> new VertexConsumer(type, origin));
	}
}
