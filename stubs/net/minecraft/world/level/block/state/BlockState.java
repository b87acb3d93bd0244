// Stand-in for the game's block state: a named block, air or solid.
package net.minecraft.world.level.block.state;

public record BlockState(String name) {
    public static final BlockState AIR = new BlockState("air");
    public static final BlockState STONE = new BlockState("stone");

    public boolean isAir() {
        return "air".equals(name);
    }
}
