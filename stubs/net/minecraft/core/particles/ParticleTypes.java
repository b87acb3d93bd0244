// Stand-in for the game's built-in particle types the mod adds.
package net.minecraft.core.particles;

/**
 * Each is a bare named record here, whereas the game's fields are registered particle types.
 */
public final class ParticleTypes {
    public static final ParticleOptions ASH = new ParticleOptions("ash");
    public static final ParticleOptions CAMPFIRE_COSY_SMOKE = new ParticleOptions("campfire_cosy_smoke");
    public static final ParticleOptions CLOUD = new ParticleOptions("cloud");
    public static final ParticleOptions ELECTRIC_SPARK = new ParticleOptions("electric_spark");
    public static final ParticleOptions EXPLOSION_EMITTER = new ParticleOptions("explosion_emitter");
    public static final ParticleOptions FLAME = new ParticleOptions("flame");
    public static final ParticleOptions LARGE_SMOKE = new ParticleOptions("large_smoke");
    public static final ParticleOptions SMOKE = new ParticleOptions("smoke");
    public static final ParticleOptions SNOWFLAKE = new ParticleOptions("snowflake");
    public static final ParticleOptions ITEM_SNOWBALL = new ParticleOptions("item_snowball");

    private ParticleTypes() {
    }
}
