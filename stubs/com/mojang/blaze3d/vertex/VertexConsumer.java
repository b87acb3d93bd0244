// Stand-in for the game's VertexConsumer: records each vertex's world position (pose applied, plus
// origin), colour and UV; overlay, light and normal are accepted and not kept. Four vertices make a quad.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * A class that stores each vertex in a public list instead of writing to a buffer, unlike the
 * game's VertexConsumer, which is an interface whose implementations fill vertex buffers.
 */
public class VertexConsumer {
	public final RenderType renderType;
	public final List<Vertex> vertices = new ArrayList<>();
	private final Vec3 origin;

	public VertexConsumer(RenderType renderType, Vec3 origin) {
		this.renderType = renderType;
		this.origin = origin;
	}

	public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
		Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
		vertices.add(new Vertex(origin.x + position.x, origin.y + position.y, origin.z + position.z));
		return this;
	}

	public VertexConsumer setColor(int red, int green, int blue, int alpha) {
		Vertex vertex = vertices.get(vertices.size() - 1);
		vertex.colour = alpha << 24 | red << 16 | green << 8 | blue;
		return this;
	}

	public VertexConsumer setUv(float u, float v) {
		Vertex vertex = vertices.get(vertices.size() - 1);
		vertex.u = u;
		vertex.v = v;
		return this;
	}

	public VertexConsumer setOverlay(int overlay) {
		return this;
	}

	public VertexConsumer setLight(int light) {
		return this;
	}

	public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
		return this;
	}

	public static final class Vertex {
		public final double x;
		public final double y;
		public final double z;
		/** ARGB. */
		public int colour;
		public float u;
		public float v;

		Vertex(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}
