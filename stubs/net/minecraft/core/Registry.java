// Stand-in for the game's registry: one value per id, registered once.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        if (registry.entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration for " + id);
        }
        return value;
    }

    public T getValue(Identifier id) {
        return entries.get(id);
    }

    public boolean containsKey(Identifier id) {
        return entries.containsKey(id);
    }
}
