package com.dorderia.spraymod.client.flex;

/**
 * First-person hand offset for one moment of the sword inspect, in camera space: a translation,
 * then a pitch about X and a roll about Z, in degrees.
 */
public record SwordHandFrame(
		float cameraX,
		float cameraY,
		float cameraZ,
		float cameraPitchDegrees,
		float cameraRollDegrees
) {
}
