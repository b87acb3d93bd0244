/*
 * Client entry point whose initialization hook is empty and registers nothing.
 */
package spray.modid.client;

import net.fabricmc.api.ClientModInitializer;

public class SprayModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
