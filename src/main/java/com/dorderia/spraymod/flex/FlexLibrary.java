/*
 * Keeps a static, load-once registry of flex definitions and answers lookups by identifier for
 * entries, animation types and item stacks. load fills the list from four definitions. Of the
 * lookups, only getFlexes calls load, so the others see an empty list and return their null or
 * default values until load or getFlexes has run.
 */
package com.dorderia.spraymod.flex;

import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.flex.GrassBlockFlex;
import com.dorderia.spraymod.expression.flex.IceBlockFlex;
import com.dorderia.spraymod.expression.flex.SwordFlex;
import com.dorderia.spraymod.expression.flex.SwordFlexSettings;
import com.dorderia.spraymod.expression.flex.TntFlex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class FlexLibrary {
    private static final List<FlexDefinition> DEFINITIONS = new ArrayList<>();
    private static boolean loaded = false;

    private FlexLibrary() {
    }

    public static void load() {
        if (loaded) {
            return;
        }

        DEFINITIONS.clear();

        SwordFlexSettings.load();

        register(GrassBlockFlex.createDefinition());
        register(SwordFlex.createDefinition());
        register(TntFlex.createDefinition());
        register(IceBlockFlex.createDefinition());

        loaded = true;

        System.out.println("Loaded " + DEFINITIONS.size() + " Flex item(s)");
    }

    /**
     * Null definitions are dropped, and an id that is already registered is ignored, so the first
     * definition for an id wins.
     */
    private static void register(FlexDefinition definition) {
        if (definition == null) {
            return;
        }

        if (getDefinitionById(definition.entry().id()) != null) {
            return;
        }

        DEFINITIONS.add(definition);
    }

    /**
     * Returns a fresh read-only list in registration order. Later changes to the registry do not
     * show up in it.
     */
    public static List<ExpressionEntry> getFlexes() {
        load();

        List<ExpressionEntry> entries = new ArrayList<>();

        for (FlexDefinition definition : DEFINITIONS) {
            entries.add(definition.entry());
        }

        return Collections.unmodifiableList(entries);
    }

    public static ExpressionEntry getById(Identifier id) {
        FlexDefinition definition = getDefinitionById(id);
        return definition == null ? null : definition.entry();
    }

    /**
     * Scans the list linearly. A null id returns null without scanning.
     */
    public static FlexDefinition getDefinitionById(Identifier id) {
        if (id == null) {
            return null;
        }

        for (FlexDefinition definition : DEFINITIONS) {
            if (definition.entry().id().equals(id)) {
                return definition;
            }
        }

        return null;
    }

    /**
     * Unknown or null ids fall back to BLOCK_SPIN, which is what FlexManager gets when no flex is
     * active.
     */
    public static FlexAnimationType getAnimationType(Identifier id) {
        FlexDefinition definition = getDefinitionById(id);
        return definition == null ? FlexAnimationType.BLOCK_SPIN : definition.animationType();
    }

    public static ItemStack createItemStack(Identifier id) {
        FlexDefinition definition = getDefinitionById(id);
        return definition == null ? ItemStack.EMPTY : definition.createItemStack();
    }

    public static boolean contains(Identifier id) {
        return getDefinitionById(id) != null;
    }
}
