// Stand-in for the game's built-in sound events the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent GRASS_STEP = event("block.grass.step");
    public static final SoundEvent TNT_PRIMED = event("entity.tnt.primed");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = new Holder<>(event("entity.generic.explode"));
    public static final SoundEvent GLASS_HIT = event("block.glass.hit");
    public static final SoundEvent GLASS_BREAK = event("block.glass.break");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = event("entity.item_frame.add_item");

    private SoundEvents() {
    }

    private static SoundEvent event(String path) {
        // These events are not registered in SOUND_EVENT, unlike the game's built-in ones.
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}
