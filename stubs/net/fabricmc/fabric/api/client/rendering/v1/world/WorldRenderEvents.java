// Stand-in for Fabric API's WorldRenderEvents: only END_MAIN, which the host fires once per frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
	public static final Event<EndMain> END_MAIN = EventFactory.createArrayBacked(EndMain.class, callbacks -> context -> {
		for (EndMain callback : callbacks) {
			callback.endMain(context);
		}
	});

	private WorldRenderEvents() {
	}

	@FunctionalInterface
	public interface EndMain {
		void endMain(WorldRenderContext context);
	}
}
