// Stand-in for the game's registry holder: wraps a value.
package net.minecraft.core;

public record Holder<T>(T value) {
}
