/*
 * Defines the TNT flex: a fixed entry in the flexes category whose content id is vanilla TNT, and
 * a definition that pairs it with the block-spin animation.
 */
package com.dorderia.spraymod.expression.flex;

import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.ExpressionType;
import com.dorderia.spraymod.expression.LibraryCategory;
import com.dorderia.spraymod.flex.FlexAnimationType;
import com.dorderia.spraymod.flex.FlexDefinition;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class TntFlex {
    /**
     * Flex id in the mod's namespace; it shares the path tnt with the vanilla content id below.
     */
    public static final Identifier ID =
            Identifier.fromNamespaceAndPath("spraymod", "tnt");

    public static final Identifier CONTENT_ID =
            Identifier.fromNamespaceAndPath("minecraft", "tnt");

    private TntFlex() {
    }

    public static ExpressionEntry create() {
        return new ExpressionEntry(
                ExpressionType.FLEX,
                LibraryCategory.FLEXES,
                ID,
                "TNT",
                CONTENT_ID
        );
    }

    /**
     * The supplier returns a new TNT stack each time it runs, so stacks handed out are never
     * shared.
     */
    public static FlexDefinition createDefinition() {
        return new FlexDefinition(
                create(),
                FlexAnimationType.BLOCK_SPIN,
                () -> new ItemStack(Items.TNT)
        );
    }
}
