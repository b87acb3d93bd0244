/*
 * Builds and caches one combined list of expression entries: every spray from SprayLibrary,
 * followed by the flexes from FlexLibrary. A spray is marked IMPORTED when CustomSprayLoader
 * loaded it from the folder, and SPRAYS otherwise. Each public lookup calls ensureLoaded, which
 * runs reload when the cache is empty, so the first query fills it. reload can also be called
 * directly to rebuild after sprays change. Spray display names come from createDisplayName, which
 * turns an identifier path into title-cased words.
 */
package com.dorderia.spraymod.client;

import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.ExpressionType;
import com.dorderia.spraymod.expression.LibraryCategory;
import com.dorderia.spraymod.flex.FlexLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class ExpressionLibrary {
    /**
     * Shared cache behind every lookup. An empty list is taken to mean "not loaded".
     */
    private static final List<ExpressionEntry> ALL_ENTRIES = new ArrayList<>();

    private ExpressionLibrary() {
    }

    public static void reload() {
        ALL_ENTRIES.clear();

        addSprays();
        addFlexes();

        System.out.println(
                "Loaded "
                        + ALL_ENTRIES.size()
                        + " total expression entries"
        );
    }

    private static void addSprays() {
        for (Identifier spray : SprayLibrary.getAvailableSprays()) {
            LibraryCategory category =
                    CustomSprayLoader.isCustomSpray(spray)
                            ? LibraryCategory.IMPORTED
                            : LibraryCategory.SPRAYS;

            String displayName = createDisplayName(spray);

            ALL_ENTRIES.add(new ExpressionEntry(
                    ExpressionType.SPRAY,
                    category,
                    spray,
                    displayName,
                    spray
            ));
        }
    }

    private static void addFlexes() {
        // FlexLibrary.load runs on every reload before its entries are appended.
        FlexLibrary.load();
        ALL_ENTRIES.addAll(FlexLibrary.getFlexes());
    }

    public static List<ExpressionEntry> getAll() {
        ensureLoaded();
        // The view is backed by the cache, so a later reload changes what it shows.
        return Collections.unmodifiableList(ALL_ENTRIES);
    }

    public static List<ExpressionEntry> getByCategory(LibraryCategory category) {
        ensureLoaded();

        if (category == null || category == LibraryCategory.ALL) {
            return getAll();
        }

        List<ExpressionEntry> filtered = new ArrayList<>();

        // Sprays and flexes are matched by type but imports by category, so an imported spray
        // appears under both SPRAYS and IMPORTED. Any other category gives an empty list.
        for (ExpressionEntry entry : ALL_ENTRIES) {
            if (category == LibraryCategory.SPRAYS
                    && entry.type() == ExpressionType.SPRAY) {
                filtered.add(entry);
                continue;
            }

            if (category == LibraryCategory.FLEXES
                    && entry.type() == ExpressionType.FLEX) {
                filtered.add(entry);
                continue;
            }

            if (category == LibraryCategory.IMPORTED
                    && entry.category() == LibraryCategory.IMPORTED) {
                filtered.add(entry);
            }
        }

        return Collections.unmodifiableList(filtered);
    }

    public static ExpressionEntry findById(Identifier id) {
        ensureLoaded();

        if (id == null) {
            return null;
        }

        // Linear scan that returns the first entry with that id, or null when none matches.
        for (ExpressionEntry entry : ALL_ENTRIES) {
            if (entry.id().equals(id)) {
                return entry;
            }
        }

        return null;
    }

    private static void ensureLoaded() {
        // If the sources yield no entries at all, every lookup triggers another reload.
        if (ALL_ENTRIES.isEmpty()) {
            reload();
        }
    }

    private static String createDisplayName(Identifier id) {
        // This one built-in texture gets a fixed name. Every other path goes through the steps
        // below.
        if ("spraymod".equals(id.getNamespace())
                && "textures/sprays/spray1.png".equals(id.getPath())) {
            return "Spray MOD";
        }

        // For custom/my_cool_spray_1a2b3c4d the steps give my_cool_spray_1a2b3c4d, then
        // my_cool_spray, then my cool spray, and finally My Cool Spray.
        String path = id.getPath();

        int slashIndex = path.lastIndexOf('/');

        // The last segment is taken only when the slash is not the final character.
        if (slashIndex >= 0 && slashIndex < path.length() - 1) {
            path = path.substring(slashIndex + 1);
        }

        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - 4);
        }

        // Drops a trailing underscore plus up to eight hex digits, which is the suffix
        // CustomSprayLoader adds. A name like spray_2 loses its _2 the same way and shows as
        // Spray.
        if (path.matches(".*_[0-9a-fA-F]{1,8}$")) {
            path = path.replaceFirst("_[0-9a-fA-F]{1,8}$", "");
        }

        if (path.startsWith("editor_spray_")) {
            path = path.substring("editor_spray_".length());
        }

        path = path.replace('_', ' ');

        if (path.isBlank()) {
            return "Expression";
        }

        StringBuilder result = new StringBuilder();
        boolean capitaliseNext = true;

        // Only the first character after whitespace is upper-cased. The rest keep their case.
        for (int index = 0; index < path.length(); index++) {
            char character = path.charAt(index);

            if (Character.isWhitespace(character)) {
                capitaliseNext = true;
                result.append(character);
                continue;
            }

            result.append(
                    capitaliseNext
                            ? Character.toUpperCase(character)
                            : character
            );

            capitaliseNext = false;
        }

        return result.toString();
    }
}
