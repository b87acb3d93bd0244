// Stand-in for Fabric API's key mapping registration: keeps the mod's key mappings.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

/**
 * Keeps mappings in a public list in call order; a second mapping with a taken name throws.
 */
public final class KeyMappingHelper {
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (REGISTERED.stream().anyMatch(existing -> existing.getName().equals(mapping.getName()))) {
            throw new IllegalArgumentException("Key mapping registered twice: " + mapping.getName());
        }
        REGISTERED.add(mapping);
        return mapping;
    }
}
