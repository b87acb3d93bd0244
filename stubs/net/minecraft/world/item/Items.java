// Stand-in for the game's built-in items the mod uses.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = item("air");
    public static final Item GRASS_BLOCK = item("grass_block");
    public static final Item TNT = item("tnt");
    public static final Item ICE = item("ice");
    public static final Item WOODEN_SWORD = item("wooden_sword");
    public static final Item STONE_SWORD = item("stone_sword");
    public static final Item IRON_SWORD = item("iron_sword");
    public static final Item GOLDEN_SWORD = item("golden_sword");
    public static final Item DIAMOND_SWORD = item("diamond_sword");
    public static final Item NETHERITE_SWORD = item("netherite_sword");
    public static final Coloured CONCRETE = new Coloured("concrete");

    private Items() {
    }

    private static Item item(String path) {
        return new Item(Identifier.withDefaultNamespace(path));
    }

    /** One item per colour. */
    public record Coloured(String base) {
        /**
         * Each call builds a new Item, equal by id only; game items are single shared instances.
         */
        public Item white() {
            return item("white_" + base);
        }
    }
}
