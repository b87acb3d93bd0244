// Stand-in for the game's LevelRenderState: only the camera state of the frame.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
	public final CameraRenderState cameraRenderState = new CameraRenderState();
}
