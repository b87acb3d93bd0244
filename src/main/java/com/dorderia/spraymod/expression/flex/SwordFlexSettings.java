/*
 * Keeps the chosen sword material and colour in static fields and saves them to a properties file
 * in the Fabric config directory. The getters load the file at most once before returning a value;
 * each previous/next call goes through a getter, so loading happens before the change, and then
 * saves at once.
 */
package com.dorderia.spraymod.expression.flex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class SwordFlexSettings {
    private static SwordFlexMaterial material = SwordFlexMaterial.IRON;
    private static SwordFlexColour colour = SwordFlexColour.BLUE;
    /**
     * Set before the file is read, so a failed or partial load is not retried and the fields keep
     * their defaults or whatever was read.
     */
    private static boolean loaded = false;

    private SwordFlexSettings() {
    }

    public static void load() {
        if (loaded) {
            return;
        }
        loaded = true;

        Path path = getConfigPath();
        // When no file exists, the defaults are written out instead of being read.
        if (!Files.exists(path)) {
            save();
            return;
        }

        Properties properties = new Properties();
        try (InputStream inputStream = Files.newInputStream(path)) {
            properties.load(inputStream);
            // A missing key uses the default name; an unknown name falls back through readMaterial
            // or readColour, so any string yields a valid value.
            material = readMaterial(properties.getProperty("material", SwordFlexMaterial.IRON.name()));
            colour = readColour(properties.getProperty("colour", SwordFlexColour.BLUE.name()));
        } catch (IOException exception) {
            System.err.println("Failed to load Sword Flex settings");
            exception.printStackTrace();
        }
    }

    /**
     * Overwrites the whole file with the current values and creates parent directories first; on
     * an IOException the values stay changed in memory but are not persisted.
     */
    public static void save() {
        Properties properties = new Properties();
        properties.setProperty("material", material.name());
        properties.setProperty("colour", colour.name());

        Path path = getConfigPath();
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream outputStream = Files.newOutputStream(path)) {
                properties.store(outputStream, "Spray Mod Sword Flex");
            }
        } catch (IOException exception) {
            System.err.println("Failed to save Sword Flex settings");
            exception.printStackTrace();
        }
    }

    public static SwordFlexMaterial getMaterial() {
        load();
        return material;
    }

    public static SwordFlexColour getColour() {
        load();
        return colour;
    }

    public static void previousMaterial() {
        material = getMaterial().previous();
        save();
    }

    public static void nextMaterial() {
        material = getMaterial().next();
        save();
    }

    public static void previousColour() {
        colour = getColour().previous();
        save();
    }

    public static void nextColour() {
        colour = getColour().next();
        save();
    }

    /**
     * valueOf matches names exactly and is case-sensitive, as written by save; for example "iron"
     * falls back to IRON only by accident of the default.
     */
    private static SwordFlexMaterial readMaterial(String value) {
        try {
            return SwordFlexMaterial.valueOf(value);
        } catch (IllegalArgumentException exception) {
            return SwordFlexMaterial.IRON;
        }
    }

    private static SwordFlexColour readColour(String value) {
        try {
            return SwordFlexColour.valueOf(value);
        } catch (IllegalArgumentException exception) {
            return SwordFlexColour.BLUE;
        }
    }

    private static Path getConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("spraymod-sword-flex.properties");
    }
}
