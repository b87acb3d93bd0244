// Stand-in for the game's CameraRenderState: only the camera position of the frame.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
	public Vec3 pos = new Vec3(0.0D, 0.0D, 0.0D);
}
