// Stand-in for the game's render submission collector; nothing is rendered here.
package net.minecraft.client.renderer;

public class SubmitNodeCollector {
}
