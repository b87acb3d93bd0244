/*
 * Defines the sword flex, whose entry uses its own id as the content id and whose stack follows
 * the current sword settings.
 */
package com.dorderia.spraymod.expression.flex;

import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.ExpressionType;
import com.dorderia.spraymod.expression.LibraryCategory;
import com.dorderia.spraymod.flex.FlexAnimationType;
import com.dorderia.spraymod.flex.FlexDefinition;

import net.minecraft.resources.Identifier;

public final class SwordFlex {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "sword");

    private SwordFlex() {
    }

    public static ExpressionEntry create() {
        return new ExpressionEntry(ExpressionType.FLEX, LibraryCategory.FLEXES, ID, "Sword", ID);
    }

    /**
     * The material is read each time the supplier runs, so a later settings change affects stacks
     * made afterwards; the first read also loads the settings file.
     */
    public static FlexDefinition createDefinition() {
        return new FlexDefinition(create(), FlexAnimationType.SWORD_INSPECT,
                () -> SwordFlexSettings.getMaterial().createItemStack());
    }
}
