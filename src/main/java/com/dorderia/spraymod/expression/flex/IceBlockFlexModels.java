/*
 * Chooses one of four frosted model ids from a crack progress value and writes it into a stack's
 * item model component.
 */
package com.dorderia.spraymod.expression.flex;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class IceBlockFlexModels {
    private static final Identifier FROSTED_STAGE_0 =
            Identifier.fromNamespaceAndPath("spraymod", "frosted_ice_stage_0");
    private static final Identifier FROSTED_STAGE_1 =
            Identifier.fromNamespaceAndPath("spraymod", "frosted_ice_stage_1");
    private static final Identifier FROSTED_STAGE_2 =
            Identifier.fromNamespaceAndPath("spraymod", "frosted_ice_stage_2");
    private static final Identifier FROSTED_STAGE_3 =
            Identifier.fromNamespaceAndPath("spraymod", "frosted_ice_stage_3");

    private IceBlockFlexModels() {
    }

    /**
     * Returns the stack it was given, modified in place; null or empty stacks come back unchanged.
     */
    public static ItemStack applyCrackStage(ItemStack stack, float crackProgress) {
        if (stack == null || stack.isEmpty()) {
            return stack;
        }

        Identifier frostedModel;
        // Bands are half-open: below 0.12 none, then stage 0 up to 0.38, stage 1 up to 0.62, stage
        // 2 up to 0.82, stage 3 above that. For example, 0.5 gives stage 1; negative values give
        // none, values above 1 give stage 3, and NaN fails every comparison and also reaches stage
        // 3.
        if (crackProgress < 0.12F) {
            frostedModel = null;
        } else if (crackProgress < 0.38F) {
            frostedModel = FROSTED_STAGE_0;
        } else if (crackProgress < 0.62F) {
            frostedModel = FROSTED_STAGE_1;
        } else if (crackProgress < 0.82F) {
            frostedModel = FROSTED_STAGE_2;
        } else {
            frostedModel = FROSTED_STAGE_3;
        }

        // Below the first threshold the stack keeps whatever model it already had.
        if (frostedModel != null) {
            stack.set(DataComponents.ITEM_MODEL, frostedModel);
        }

        return stack;
    }
}
