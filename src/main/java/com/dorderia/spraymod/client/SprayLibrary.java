/*
 * Holds the client's list of placeable spray textures, the four-slot expression wheel loadout and
 * the set of favourite expression ids, all in static state. load builds the spray list from the
 * built-in texture plus, when the setting allows, custom sprays. It then reads favourites and the
 * saved loadout from properties files in the game's config folder and clears slots whose content
 * has gone. Equip, unequip and favourite changes write their file straight back. Saved slots are
 * strings such as "SPRAY|namespace:path"; spray entries are rebuilt from the current list, while
 * flex entries are looked up in FlexLibrary. Both config paths come from Minecraft.getInstance(),
 * so loading needs the running client.
 */
package com.dorderia.spraymod.client;

import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.ExpressionType;
import com.dorderia.spraymod.expression.LibraryCategory;
import com.dorderia.spraymod.flex.FlexLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class SprayLibrary {
    /**
     * Fixes the wheel array length, so the loadout file uses the keys slot0 to slot3.
     */
    private static final int EQUIPPED_SLOT_COUNT = 4;
    /**
     * Built-in textures are numbered spray1.png up to this count; with 1 only
     * spraymod:textures/sprays/spray1.png exists.
     */
    private static final int BUILT_IN_SPRAY_COUNT = 1;
    /**
     * Order matters: built-ins come first, then custom sprays in loader order, and
     * equipDefaultSprays takes the first four entries.
     */
    private static final List<Identifier> AVAILABLE_SPRAYS = new ArrayList<>();
    private static final ExpressionEntry[] EQUIPPED_EXPRESSIONS = new ExpressionEntry[EQUIPPED_SLOT_COUNT];
    private static final Set<Identifier> FAVOURITES = new HashSet<>();
    /**
     * Lets ensureFavouritesLoaded read the file lazily on first use; it is set even after a failed
     * read, so a broken file is not retried on every call.
     */
    private static boolean favouritesLoaded = false;
    private static boolean libraryLoaded = false;
    /**
     * Once true, reloadAvailableSprays keeps the in-memory loadout instead of re-reading the file,
     * so unsaved-by-file state is not overwritten.
     */
    private static boolean equippedLoadoutLoaded = false;

    /**
     * Runs only once; later calls return at once, and reloadAvailableSprays is the path for
     * rebuilding the list.
     */
    public static synchronized void load() {
        if (libraryLoaded) {
            return;
        }

        // FlexLibrary must be loaded before the loadout, because flex slots are resolved and
        // checked through FlexLibrary.getById.
        FlexLibrary.load();
        // The spray list must be complete before loadEquippedExpressions, since saved spray slots
        // are matched against it and become empty if not found.
        loadBuiltInSprays();
        loadCustomSprays();
        loadFavourites();
        loadEquippedExpressions();
        removeUnavailableEquippedExpressions();
        libraryLoaded = true;
        System.out.println("Loaded Spray Library with " + AVAILABLE_SPRAYS.size() + " spray(s)");
    }

    /**
     * Rebuilds the spray list and flex library on every call, with no once-only guard, but leaves
     * favourites as they are.
     */
    public static synchronized void reloadAvailableSprays() {
        loadBuiltInSprays();
        loadCustomSprays();
        FlexLibrary.load();
        if (!equippedLoadoutLoaded) {
            loadEquippedExpressions();
        }
        removeUnavailableEquippedExpressions();
        libraryLoaded = true;
        System.out.println("Loaded " + AVAILABLE_SPRAYS.size()
                + " total sprays; wheel restored=" + equippedLoadoutLoaded);
    }

    private static void loadBuiltInSprays() {
        // Clearing here resets the whole list, so this must run before loadCustomSprays or the
        // custom entries would be wiped.
        AVAILABLE_SPRAYS.clear();

        for (int sprayNumber = 1; sprayNumber <= BUILT_IN_SPRAY_COUNT; sprayNumber++) {
            AVAILABLE_SPRAYS.add(Identifier.fromNamespaceAndPath(
                    "spraymod",
                    "textures/sprays/spray" + sprayNumber + ".png"
            ));
        }
    }

    private static void loadCustomSprays() {
        if (!SpraySettings.isCustomSprayFolderEnabled()) {
            return;
        }

        // Null entries and ids already in the list are skipped, so a custom spray cannot appear
        // twice.
        for (Identifier spray : CustomSprayLoader.loadCustomSprays()) {
            if (spray == null || AVAILABLE_SPRAYS.contains(spray)) {
                continue;
            }
            AVAILABLE_SPRAYS.add(spray);
        }
    }

    /**
     * Clears wheel slots whose content no longer exists and writes the file only when at least one
     * slot was cleared.
     */
    private static void removeUnavailableEquippedExpressions() {
        boolean changed = false;

        for (int slot = 0; slot < EQUIPPED_EXPRESSIONS.length; slot++) {
            ExpressionEntry equipped = EQUIPPED_EXPRESSIONS[slot];

            if (equipped == null) {
                continue;
            }

            // Sprays are checked by content id against the list; flex entries are checked by their
            // own id in FlexLibrary.
            boolean stillAvailable = equipped.type() == ExpressionType.SPRAY
                    ? AVAILABLE_SPRAYS.contains(equipped.contentId())
                    : FlexLibrary.getById(equipped.id()) != null;

            if (!stillAvailable) {
                // A spray id whose path begins with "custom/" counts as a custom spray here, such
                // as one from the custom folder when that folder is switched off in settings.
                boolean customSpray = equipped.type() == ExpressionType.SPRAY
                        && equipped.id().getPath().startsWith("custom/");

                // Keep missing custom sprays while the spray folder exists
                if (customSpray && CustomSprayLoader.getSprayFolder().toFile().isDirectory()) {
                    continue;
                }

                EQUIPPED_EXPRESSIONS[slot] = null;
                changed = true;
            }
        }

        if (changed) {
            saveEquippedExpressions();
        }
    }

    /**
     * With no file the default sprays are equipped and saved at once, so the next start finds a
     * file. On a read error the defaults are used but not saved, so the unreadable file stays on
     * disk.
     */
    private static void loadEquippedExpressions() {
        Path configPath = getLoadoutConfigPath();

        if (!Files.exists(configPath)) {
            equipDefaultSprays();
            saveEquippedExpressions();
            equippedLoadoutLoaded = true;
            return;
        }

        Properties properties = new Properties();

        try (InputStream inputStream = Files.newInputStream(configPath)) {
            properties.load(inputStream);

            for (int slot = 0; slot < EQUIPPED_EXPRESSIONS.length; slot++) {
                // A missing key reads as "empty", so a file with fewer slot keys leaves the
                // remaining slots empty.
                String savedValue = properties.getProperty("slot" + slot, "empty");
                EQUIPPED_EXPRESSIONS[slot] = parseSavedExpression(savedValue);
            }

            equippedLoadoutLoaded = true;
            System.out.println("Loaded saved expression wheel loadout from " + configPath);
        } catch (IOException exception) {
            System.err.println("Failed to load saved expression wheel loadout");
            exception.printStackTrace();
            equipDefaultSprays();
            equippedLoadoutLoaded = true;
        }
    }

    /**
     * Accepts "empty" in any case (empty slot), "SPRAY|id", "FLEX|namespace:path", or a bare id,
     * which is treated as a spray. A spray that cannot be found gives null, because
     * createSprayEntry returns null for a null id.
     */
    private static ExpressionEntry parseSavedExpression(String savedValue) {
        if (savedValue == null || savedValue.equalsIgnoreCase("empty")) {
            return null;
        }

        if (savedValue.startsWith("SPRAY|")) {
            return createSprayEntry(findAvailableSpray(savedValue.substring("SPRAY|".length())));
        }

        if (savedValue.startsWith("FLEX|")) {
            Identifier flexId = parseIdentifier(savedValue.substring("FLEX|".length()));
            return flexId == null ? null : FlexLibrary.getById(flexId);
        }

        return createSprayEntry(findAvailableSpray(savedValue));
    }

    /**
     * Needs a colon that is neither the first nor the last character: "spraymod:x" splits into
     * "spraymod" and "x", while ":x", "x:" and "x" give null. Any exception thrown by the factory
     * for a bad namespace or path also becomes null.
     */
    private static Identifier parseIdentifier(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        int separator = value.indexOf(':');

        if (separator <= 0 || separator >= value.length() - 1) {
            return null;
        }

        try {
            return Identifier.fromNamespaceAndPath(
                    value.substring(0, separator),
                    value.substring(separator + 1)
            );
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Fills the slots from the head of the list; with only the one built-in spray, slot 0 gets it
     * and slots 1 to 3 stay null.
     */
    private static void equipDefaultSprays() {
        for (int slot = 0; slot < EQUIPPED_EXPRESSIONS.length; slot++) {
            Identifier spray = slot < AVAILABLE_SPRAYS.size() ? AVAILABLE_SPRAYS.get(slot) : null;
            EQUIPPED_EXPRESSIONS[slot] = createSprayEntry(spray);
        }
    }

    /**
     * First looks for an exact match of the full "namespace:path" text. For a custom path it then
     * compares paths with the hex suffix removed, so a saved "custom/cat_1a2b" finds
     * "custom/cat_ff00". The namespace is not compared in this second pass, and the first match in
     * list order wins.
     */
    private static Identifier findAvailableSpray(String savedValue) {
        if (savedValue == null || savedValue.equalsIgnoreCase("empty")) {
            return null;
        }

        for (Identifier spray : AVAILABLE_SPRAYS) {
            if (spray.toString().equals(savedValue)) {
                return spray;
            }
        }

        Identifier savedIdentifier = parseIdentifier(savedValue);

        if (savedIdentifier != null && savedIdentifier.getPath().startsWith("custom/")) {
            String savedName = removeCustomHash(savedIdentifier.getPath());

            for (Identifier spray : AVAILABLE_SPRAYS) {
                if (!spray.getPath().startsWith("custom/")) {
                    continue;
                }

                if (removeCustomHash(spray.getPath()).equals(savedName)) {
                    return spray;
                }
            }
        }

        return null;
    }

    // Strips a trailing "_<hex>" suffix so renamed custom sprays still match
    private static String removeCustomHash(String path) {
        // Returning "" instead of null keeps the equals comparison in findAvailableSpray free of
        // null checks.
        if (path == null) {
            return "";
        }

        // Only a suffix of 1 to 8 hex digits at the very end is removed: "custom/cat_1a2b" becomes
        // "custom/cat", while "custom/cat_1a2b3c4d5" (9 digits) is unchanged.
        return path.replaceFirst("_[0-9a-fA-F]{1,8}$", "");
    }

    /**
     * The spray id is used as both the entry id and its content id, which is why id-based lookups
     * such as getEquippedExpressionSlot also work for sprays.
     */
    private static ExpressionEntry createSprayEntry(Identifier spray) {
        if (spray == null) {
            return null;
        }

        LibraryCategory category = CustomSprayLoader.isCustomSpray(spray)
                ? LibraryCategory.IMPORTED
                : LibraryCategory.SPRAYS;

        return new ExpressionEntry(
                ExpressionType.SPRAY,
                category,
                spray,
                createDisplayName(spray),
                spray
        );
    }

    /**
     * Keeps the last path segment, drops ".png", a trailing hex suffix and an "editor_spray_"
     * prefix, then turns underscores into spaces and capitalises each word. Example:
     * "custom/editor_spray_red_cat_00ff.png" gives "editor_spray_red_cat_00ff", then
     * "editor_spray_red_cat", then "red_cat", then "Red Cat".
     */
    private static String createDisplayName(Identifier identifier) {
        if ("spraymod".equals(identifier.getNamespace())
                && "textures/sprays/spray1.png".equals(identifier.getPath())) {
            return "Spray MOD";
        }

        String path = identifier.getPath();
        int slashIndex = path.lastIndexOf('/');

        if (slashIndex >= 0) {
            path = path.substring(slashIndex + 1);
        }

        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - 4);
        }

        if (path.matches(".*_[0-9a-fA-F]{1,8}$")) {
            path = path.replaceFirst("_[0-9a-fA-F]{1,8}$", "");
        }

        if (path.startsWith("editor_spray_")) {
            path = path.substring("editor_spray_".length());
        }

        path = path.replace('_', ' ').trim();

        // A name made only of a suffix, such as "_ab12.png", is reduced to nothing and falls back
        // to "Spray".
        if (path.isBlank()) {
            return "Spray";
        }

        String[] words = path.split("\\s+");
        StringBuilder displayName = new StringBuilder();

        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }

            if (!displayName.isEmpty()) {
                displayName.append(' ');
            }

            // Only the first letter is changed; the rest of the word is kept as is, so "myCAT"
            // becomes "MyCAT".
            displayName.append(Character.toUpperCase(word.charAt(0)));

            if (word.length() > 1) {
                displayName.append(word.substring(1));
            }
        }

        return displayName.isEmpty() ? "Spray" : displayName.toString();
    }

    /**
     * Writes all four keys, empty ones included, as values such as
     * "SPRAY|spraymod:textures/sprays/spray1.png" or "FLEX|namespace:path". A write error is only
     * logged, so the in-memory loadout stays but the file may be out of date.
     */
    private static void saveEquippedExpressions() {
        Path configPath = getLoadoutConfigPath();
        Properties properties = new Properties();

        for (int slot = 0; slot < EQUIPPED_EXPRESSIONS.length; slot++) {
            ExpressionEntry equipped = EQUIPPED_EXPRESSIONS[slot];

            String savedValue = equipped == null
                    ? "empty"
                    : equipped.type().name() + "|" + equipped.id();

            properties.setProperty("slot" + slot, savedValue);
        }

        try {
            // The config folder may not exist yet on a first run, and opening the output stream
            // would fail without it.
            Files.createDirectories(configPath.getParent());

            try (OutputStream outputStream = Files.newOutputStream(configPath)) {
                properties.store(
                    outputStream,
                    "Spray Mod Expression Wheel Loadout"
                );
            }
        } catch (IOException exception) {
            System.err.println("Failed to save expression wheel loadout");
            exception.printStackTrace();
        }
    }

    private static Path getLoadoutConfigPath() {
        return Minecraft.getInstance()
                .gameDirectory
                .toPath()
                .resolve("config")
                .resolve("spraymod-loadout.properties");
    }

    /**
     * Empties the set first, then adds every key whose value parses as true and whose key is a
     * valid "namespace:path". Keys that fail to parse are skipped quietly. On a read error,
     * entries added before the failure are kept.
     */
    private static void loadFavourites() {
        FAVOURITES.clear();

        Path configPath = getFavouritesConfigPath();

        if (!Files.exists(configPath)) {
            favouritesLoaded = true;
            return;
        }

        Properties properties = new Properties();

        try (InputStream inputStream = Files.newInputStream(configPath)) {
            properties.load(inputStream);

            for (String key : properties.stringPropertyNames()) {
                boolean favourite = Boolean.parseBoolean(
                        properties.getProperty(key, "false")
                );

                if (!favourite) {
                    continue;
                }

                Identifier identifier = parseIdentifier(key);

                if (identifier != null) {
                    FAVOURITES.add(identifier);
                }
            }

            System.out.println("Loaded " + FAVOURITES.size() + " favourite expression(s)");
        } catch (IOException exception) {
            System.err.println("Failed to load favourite expressions");
            exception.printStackTrace();
        }

        favouritesLoaded = true;
    }

    /**
     * Rewrites the whole file from the set, with only "true" entries, so removed favourites
     * disappear from disk instead of being stored as false.
     */
    private static void saveFavourites() {
        ensureFavouritesLoaded();

        Path configPath = getFavouritesConfigPath();
        Properties properties = new Properties();

        for (Identifier favourite : FAVOURITES) {
            properties.setProperty(favourite.toString(), "true");
        }

        try {
            Files.createDirectories(configPath.getParent());

            try (OutputStream outputStream = Files.newOutputStream(configPath)) {
                properties.store(
                        outputStream,
                        "Spray Mod Favourite Expressions"
                );
            }
        } catch (IOException exception) {
            System.err.println("Failed to save favourite expressions");
            exception.printStackTrace();
        }
    }

    private static void ensureFavouritesLoaded() {
        if (!favouritesLoaded) {
            loadFavourites();
        }
    }

    private static Path getFavouritesConfigPath() {
        return Minecraft.getInstance()
                .gameDirectory
                .toPath()
                .resolve("config")
                .resolve("spraymod-favourites.properties");
    }

    public static boolean isFavourite(Identifier expressionId) {
        if (expressionId == null) {
            return false;
        }

        ensureFavouritesLoaded();
        return FAVOURITES.contains(expressionId);
    }

    /**
     * Saves only when add or remove actually changed the set, so repeating the same value causes
     * no file write.
     */
    public static void setFavourite(Identifier expressionId, boolean favourite) {
        if (expressionId == null) {
            return;
        }

        ensureFavouritesLoaded();

        boolean changed;

        if (favourite) {
            changed = FAVOURITES.add(expressionId);
        } else {
            changed = FAVOURITES.remove(expressionId);
        }

        if (changed) {
            saveFavourites();
        }
    }

    public static void toggleFavourite(Identifier expressionId) {
        if (expressionId == null) {
            return;
        }

        setFavourite(expressionId, !isFavourite(expressionId));
    }

    /**
     * The returned view is read-only but backed by the live set, so later favourite changes show
     * through it.
     */
    public static Set<Identifier> getFavourites() {
        ensureFavouritesLoaded();
        return Collections.unmodifiableSet(FAVOURITES);
    }

    public static List<Identifier> getAvailableSprays() {
        return Collections.unmodifiableList(AVAILABLE_SPRAYS);
    }

    /**
     * Out-of-range slots give null, and so do spray entries whose content is missing from the
     * list, even though the raw slot keeps them.
     */
    public static ExpressionEntry getEquippedExpression(int slot) {
        if (slot < 0 || slot >= EQUIPPED_EXPRESSIONS.length) {
            return null;
        }

        ExpressionEntry equipped = EQUIPPED_EXPRESSIONS[slot];

        // A custom spray kept while the spray folder is turned off reads as empty until it is
        // available again.
        if (equipped != null && equipped.type() == ExpressionType.SPRAY
                && !AVAILABLE_SPRAYS.contains(equipped.contentId())) {
            return null;
        }

        return equipped;
    }

    /**
     * Flex entries give null here; only spray slots return their texture id.
     */
    public static Identifier getEquippedSpray(int slot) {
        ExpressionEntry equipped = getEquippedExpression(slot);

        if (equipped == null || equipped.type() != ExpressionType.SPRAY) {
            return null;
        }

        return equipped.contentId();
    }

    /**
     * Null, out-of-range or unavailable expressions are ignored. An expression already on the
     * wheel is moved rather than duplicated: if its id sits in slot 2 and it is equipped to slot
     * 0, slot 2 is cleared and slot 0 is set. Each successful equip writes the file.
     */
    public static void equipExpression(int slot, ExpressionEntry expression) {
        if (slot < 0 || slot >= EQUIPPED_EXPRESSIONS.length || expression == null) {
            return;
        }

        boolean available = expression.type() == ExpressionType.SPRAY
                ? AVAILABLE_SPRAYS.contains(expression.contentId())
                : FlexLibrary.getById(expression.id()) != null;

        if (!available) {
            return;
        }

        int existingSlot = getEquippedExpressionSlot(expression.id());

        if (existingSlot >= 0 && existingSlot != slot) {
            EQUIPPED_EXPRESSIONS[existingSlot] = null;
        }

        EQUIPPED_EXPRESSIONS[slot] = expression;
        saveEquippedExpressions();
    }

    public static void equipSpray(int slot, Identifier spray) {
        // An unknown spray still gets an entry here, but equipExpression rejects it because it is
        // not in the list.
        equipExpression(slot, createSprayEntry(spray));
    }

    public static void unequipSpray(int slot) {
        unequipExpression(slot);
    }

    /**
     * Saves even when the slot was already empty.
     */
    public static void unequipExpression(int slot) {
        if (slot < 0 || slot >= EQUIPPED_EXPRESSIONS.length) {
            return;
        }

        EQUIPPED_EXPRESSIONS[slot] = null;
        saveEquippedExpressions();
    }

    public static boolean isEquipped(Identifier spray) {
        return getEquippedSlot(spray) >= 0;
    }

    public static boolean isExpressionEquipped(Identifier expressionId) {
        return getEquippedExpressionSlot(expressionId) >= 0;
    }

    /**
     * Reads the raw slots, so unlike getEquippedExpression it also finds a kept custom spray whose
     * content is currently missing; the first matching slot wins.
     */
    public static int getEquippedSlot(Identifier spray) {
        if (spray == null) {
            return -1;
        }

        for (int slot = 0; slot < EQUIPPED_EXPRESSIONS.length; slot++) {
            ExpressionEntry equipped = EQUIPPED_EXPRESSIONS[slot];

            if (equipped != null
                    && equipped.type() == ExpressionType.SPRAY
                    && spray.equals(equipped.contentId())) {
                return slot;
            }
        }

        return -1;
    }

    /**
     * Matches the entry id of any type, spray or flex, and returns the first matching slot or -1.
     */
    public static int getEquippedExpressionSlot(Identifier expressionId) {
        if (expressionId == null) {
            return -1;
        }

        for (int slot = 0; slot < EQUIPPED_EXPRESSIONS.length; slot++) {
            ExpressionEntry equipped = EQUIPPED_EXPRESSIONS[slot];

            if (equipped != null && expressionId.equals(equipped.id())) {
                return slot;
            }
        }

        return -1;
    }
}
