/*
 * Keeps the client's spray preferences in static fields and persists them to
 * config/spraymod.properties under the running game directory. load() reads every key with a
 * fallback default, or writes the current in-memory values out when the file does not exist yet.
 * Each toggle and select method flips or sets one field and then rewrites the whole file through
 * save(), so the file matches memory after each change. The wheel open delay is forced onto a
 * 0.05-second grid between 0.0 and 0.5, both when read from disk and when set. getConfigPath()
 * asks Minecraft.getInstance() for the game directory, so load and save need the client to exist.
 */
package com.dorderia.spraymod.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public class SpraySettings {
    /**
     * The sound length is stored by name(), so renaming a constant makes an existing file fall
     * back to NORMAL on the next load.
     */
    public enum SoundLength {
        SHORT,
        NORMAL,
        LONG
    }

    /**
     * These initial values are the defaults in effect until load() runs, and they are what the
     * first save() writes when no file exists.
     */
    private static boolean soundEnabled = true;

    private static SoundLength soundLength =
            SoundLength.NORMAL;

    private static boolean cooldownDisplayEnabled = true;
    private static boolean cooldownMessageEnabled = true;
    private static boolean cooldownBarEnabled = true;
    private static boolean cooldownNumbersEnabled = true;
    private static boolean selectedSprayGrowEnabled = true;
    private static boolean placementPreviewEnabled = true;
    private static boolean wheelCentreDisplayEnabled = true;
    private static boolean wheelDarkBackgroundEnabled = true;
    private static boolean wheelSlotNumbersEnabled = true;
    private static boolean customSprayFolderEnabled = true;
    private static boolean wheelOpeningAnimationEnabled = true;
    /**
     * Used both as the initial delay and as the fallback when the stored delay is missing or not a
     * number.
     */
    private static final double DEFAULT_WHEEL_OPEN_DELAY_SECONDS = 0.15;
    private static final double MINIMUM_WHEEL_OPEN_DELAY_SECONDS = 0.0;
    private static final double MAXIMUM_WHEEL_OPEN_DELAY_SECONDS = 0.5;
    /**
     * Clamping rounds every delay to a multiple of this step, which leaves eleven legal values
     * from 0.0 to 0.5.
     */
    private static final double WHEEL_OPEN_DELAY_STEP_SECONDS = 0.05;

    private static double wheelOpenDelaySeconds =
            DEFAULT_WHEEL_OPEN_DELAY_SECONDS;

    /**
     * The path is resolved again on every call from the client's game directory, giving
     * <gameDirectory>/config/spraymod.properties.
     */
    private static Path getConfigPath() {
        return Minecraft.getInstance()
                .gameDirectory
                .toPath()
                .resolve("config")
                .resolve("spraymod.properties");
    }

    public static void load() {
        Path configPath =
                getConfigPath();

        // On first run nothing is read: save() creates the config directory and writes the current
        // defaults, so later edits have a file to go into.
        if (!Files.exists(configPath)) {
            save();
            return;
        }

        Properties properties =
                new Properties();

        try (
                InputStream inputStream =
                        Files.newInputStream(configPath)
        ) {
            // A key that is missing from the file keeps the default passed to each reader, so
            // older files without newer keys still load.
            properties.load(inputStream);

            soundEnabled = readBoolean(
                    properties,
                    "soundEnabled",
                    true
            );

            cooldownDisplayEnabled = readBoolean(
                    properties,
                    "cooldownDisplayEnabled",
                    true
            );

            cooldownMessageEnabled = readBoolean(
                    properties,
                    "cooldownMessageEnabled",
                    true
            );

            cooldownBarEnabled = readBoolean(
                    properties,
                    "cooldownBarEnabled",
                    true
            );

            cooldownNumbersEnabled = readBoolean(
                    properties,
                    "cooldownNumbersEnabled",
                    true
            );

            selectedSprayGrowEnabled = readBoolean(
                    properties,
                    "selectedSprayGrowEnabled",
                    true
            );

            placementPreviewEnabled = readBoolean(
                    properties,
                    "placementPreviewEnabled",
                    true
            );

            wheelCentreDisplayEnabled = readBoolean(
                    properties,
                    "wheelCentreDisplayEnabled",
                    true
            );

            wheelDarkBackgroundEnabled =
                    readBoolean(
                            properties,
                            "wheelDarkBackgroundEnabled",
                            true
                    );

            wheelSlotNumbersEnabled =
                    readBoolean(
                            properties,
                            "wheelSlotNumbersEnabled",
                            true
                    );

            customSprayFolderEnabled =
                    readBoolean(
                            properties,
                            "customSprayFolderEnabled",
                            true
                    );

            wheelOpeningAnimationEnabled =
                    readBoolean(
                            properties,
                            "wheelOpeningAnimationEnabled",
                            true
                    );

            // The stored delay is normalised like any value set from the UI, e.g. 0.63 becomes 0.5
            // and 0.12 becomes 0.1 (0.12 / 0.05 = 2.4, which rounds to 2).
            wheelOpenDelaySeconds =
                    clampWheelOpenDelay(
                            readDouble(
                                    properties,
                                    "wheelOpenDelaySeconds",
                                    DEFAULT_WHEEL_OPEN_DELAY_SECONDS
                            )
                    );

            String savedSoundLength =
                    properties.getProperty(
                            "soundLength",
                            SoundLength.NORMAL.name()
                    );

            // valueOf is case-sensitive, so a value such as "short" or a name that no longer
            // exists throws and resets the length to NORMAL.
            try {
                soundLength =
                        SoundLength.valueOf(
                                savedSoundLength
                        );
            } catch (
                    IllegalArgumentException exception
            ) {
                soundLength =
                        SoundLength.NORMAL;
            }

            System.out.println(
                    "Loaded Spray Mod settings"
            );
        } catch (IOException exception) {
            // The IOException can only come from opening or parsing the stream, which happens
            // before any field is assigned, so every setting keeps its previous value.
            System.err.println(
                    "Failed to load Spray Mod settings"
            );

            exception.printStackTrace();
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. A misspelled stored
     * value therefore turns the option off instead of restoring its default.
     */
    private static boolean readBoolean(
            Properties properties,
            String key,
            boolean defaultValue
    ) {
        return Boolean.parseBoolean(
                properties.getProperty(
                        key,
                        Boolean.toString(
                                defaultValue
                        )
                )
        );
    }

    /**
     * Text that does not parse as a double falls back to the default. The result is not clamped
     * here; the caller clamps it.
     */
    private static double readDouble(
            Properties properties,
            String key,
            double defaultValue
    ) {
        try {
            return Double.parseDouble(
                    properties.getProperty(
                            key,
                            Double.toString(
                                    defaultValue
                            )
                    )
            );
        } catch (
                NumberFormatException exception
        ) {
            return defaultValue;
        }
    }


    /**
     * The Properties object is rebuilt from every field on each call, and opening the output
     * stream truncates the old file, so the file holds only the current values. Properties.store
     * adds the comment header and a timestamp line.
     */
    public static void save() {
        Path configPath =
                getConfigPath();

        Properties properties =
                new Properties();

        properties.setProperty(
                "soundEnabled",
                Boolean.toString(
                        soundEnabled
                )
        );

        properties.setProperty(
                "soundLength",
                soundLength.name()
        );

        properties.setProperty(
                "cooldownDisplayEnabled",
                Boolean.toString(
                        cooldownDisplayEnabled
                )
        );

        properties.setProperty(
                "cooldownMessageEnabled",
                Boolean.toString(
                        cooldownMessageEnabled
                )
        );

        properties.setProperty(
                "cooldownBarEnabled",
                Boolean.toString(
                        cooldownBarEnabled
                )
        );

        properties.setProperty(
                "cooldownNumbersEnabled",
                Boolean.toString(
                        cooldownNumbersEnabled
                )
        );

        properties.setProperty(
                "selectedSprayGrowEnabled",
                Boolean.toString(
                        selectedSprayGrowEnabled
                )
        );

        properties.setProperty(
                "placementPreviewEnabled",
                Boolean.toString(
                        placementPreviewEnabled
                )
        );

        properties.setProperty(
                "wheelCentreDisplayEnabled",
                Boolean.toString(
                        wheelCentreDisplayEnabled
                )
        );

        properties.setProperty(
                "wheelDarkBackgroundEnabled",
                Boolean.toString(
                        wheelDarkBackgroundEnabled
                )
        );

        properties.setProperty(
                "wheelSlotNumbersEnabled",
                Boolean.toString(
                        wheelSlotNumbersEnabled
                )
        );

        properties.setProperty(
                "customSprayFolderEnabled",
                Boolean.toString(
                        customSprayFolderEnabled
                )
        );

        properties.setProperty(
                "wheelOpeningAnimationEnabled",
                Boolean.toString(
                        wheelOpeningAnimationEnabled
                )
        );

        // Locale.ROOT always writes a '.' decimal point, which Double.parseDouble in load() can
        // read back whatever the user's locale is. Two decimals are enough for the 0.05 grid and
        // hide float noise, e.g. 0.15000000000000002 is written as "0.15".
        properties.setProperty(
                "wheelOpenDelaySeconds",
                String.format(
                        Locale.ROOT,
                        "%.2f",
                        wheelOpenDelaySeconds
                )
        );

        try {
            // Creates the config directory on first use. It does nothing when the directory
            // already exists.
            Files.createDirectories(
                    configPath.getParent()
            );

            try (
                    OutputStream outputStream =
                            Files.newOutputStream(
                                    configPath
                            )
            ) {
                properties.store(
                        outputStream,
                        "Spray Mod Settings"
                );
            }
        } catch (IOException exception) {
            System.err.println(
                    "Failed to save Spray Mod settings"
            );

            exception.printStackTrace();
        }
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Like every toggle below, the new value is written to disk at once, so a crash afterwards
     * cannot lose the change.
     */
    public static void toggleSound() {
        soundEnabled = !soundEnabled;
        save();
    }


    public static SoundLength
    getSoundLength() {
        return soundLength;
    }

    /**
     * These predicates let callers check one choice without comparing against the enum themselves.
     */
    public static boolean isShortSoundSelected() {
        return soundLength
                == SoundLength.SHORT;
    }

    public static boolean isNormalSoundSelected() {
        return soundLength
                == SoundLength.NORMAL;
    }

    public static boolean isLongSoundSelected() {
        return soundLength
                == SoundLength.LONG;
    }


    /**
     * Each select method saves even when the chosen length is already active.
     */
    public static void selectShortSound() {
        soundLength =
                SoundLength.SHORT;

        save();
    }

    public static void selectNormalSound() {
        soundLength =
                SoundLength.NORMAL;

        save();
    }

    public static void selectLongSound() {
        soundLength =
                SoundLength.LONG;

        save();
    }

    public static boolean
    isCooldownDisplayEnabled() {
        return cooldownDisplayEnabled;
    }

    public static void
    toggleCooldownDisplay() {
        cooldownDisplayEnabled =
                !cooldownDisplayEnabled;

        save();
    }

    public static boolean
    isCooldownMessageEnabled() {
        return cooldownMessageEnabled;
    }

    public static void
    toggleCooldownMessage() {
        cooldownMessageEnabled =
                !cooldownMessageEnabled;

        save();
    }

    public static boolean
    isCooldownBarEnabled() {
        return cooldownBarEnabled;
    }

    public static void
    toggleCooldownBar() {
        cooldownBarEnabled =
                !cooldownBarEnabled;

        save();
    }

    public static boolean
    areCooldownNumbersEnabled() {
        return cooldownNumbersEnabled;
    }

    public static void
    toggleCooldownNumbers() {
        cooldownNumbersEnabled =
                !cooldownNumbersEnabled;

        save();
    }

    public static boolean
    isSelectedSprayGrowEnabled() {
        return selectedSprayGrowEnabled;
    }

    public static void
    toggleSelectedSprayGrow() {
        selectedSprayGrowEnabled =
                !selectedSprayGrowEnabled;

        save();
    }

    public static boolean
    isPlacementPreviewEnabled() {
        return placementPreviewEnabled;
    }

    public static void
    togglePlacementPreview() {
        placementPreviewEnabled =
                !placementPreviewEnabled;

        save();
    }


    public static boolean
    isWheelCentreDisplayEnabled() {
        return wheelCentreDisplayEnabled;
    }

    public static void
    toggleWheelCentreDisplay() {
        wheelCentreDisplayEnabled =
                !wheelCentreDisplayEnabled;

        save();
    }


    public static boolean
    isWheelDarkBackgroundEnabled() {
        return wheelDarkBackgroundEnabled;
    }

    public static void
    toggleWheelDarkBackground() {
        wheelDarkBackgroundEnabled =
                !wheelDarkBackgroundEnabled;

        save();
    }

    public static boolean
    areWheelSlotNumbersEnabled() {
        return wheelSlotNumbersEnabled;
    }

    public static void
    toggleWheelSlotNumbers() {
        wheelSlotNumbersEnabled =
                !wheelSlotNumbersEnabled;

        save();
    }

    public static boolean
    isCustomSprayFolderEnabled() {
        return customSprayFolderEnabled;
    }

    public static void
    toggleCustomSprayFolder() {
        customSprayFolderEnabled =
                !customSprayFolderEnabled;

        save();

        // The reload runs after the flag is flipped and saved, so it sees the new value.
        SprayLibrary.reloadAvailableSprays();
    }

    public static boolean
    isWheelOpeningAnimationEnabled() {
        return wheelOpeningAnimationEnabled;
    }

    public static void
    toggleWheelOpeningAnimation() {
        wheelOpeningAnimationEnabled =
                !wheelOpeningAnimationEnabled;

        save();
    }

    public static double
    getWheelOpenDelaySeconds() {
        return wheelOpenDelaySeconds;
    }

    /**
     * Because the delay always sits on the grid, true here means at least 0.05 seconds.
     */
    public static boolean
    hasWheelOpenDelay() {
        return wheelOpenDelaySeconds > 0.0;
    }

    /**
     * The bounds and step are exposed so callers can offer the same range and grid that
     * clampWheelOpenDelay enforces.
     */
    public static double
    getMinimumWheelOpenDelaySeconds() {
        return MINIMUM_WHEEL_OPEN_DELAY_SECONDS;
    }

    public static double
    getMaximumWheelOpenDelaySeconds() {
        return MAXIMUM_WHEEL_OPEN_DELAY_SECONDS;
    }

    public static double
    getWheelOpenDelayStepSeconds() {
        return WHEEL_OPEN_DELAY_STEP_SECONDS;
    }

    /**
     * The input is clamped and snapped first. If the result equals the current value, no write
     * happens, e.g. passing 0.16 or 0.14 while the delay is already 0.15.
     */
    public static void setWheelOpenDelaySeconds(
            double seconds
    ) {
        double clamped =
                clampWheelOpenDelay(seconds);

        // Double.compare gives an exact equality test on the snapped values, which both come from
        // the same rounding arithmetic.
        if (
                Double.compare(
                        clamped,
                        wheelOpenDelaySeconds
                ) == 0
        ) {
            return;
        }

        wheelOpenDelaySeconds = clamped;
        save();
    }

    /**
     * Clamps to the range, snaps to the nearest step, then clamps again in case the multiplication
     * lands just outside a bound, e.g. 0.37 -> 7.4 steps -> 7 -> 0.35, and -1.0 -> 0.0.
     */
    private static double clampWheelOpenDelay(
            double seconds
    ) {
        double clamped =
                Math.max(
                        MINIMUM_WHEEL_OPEN_DELAY_SECONDS,
                        Math.min(
                                MAXIMUM_WHEEL_OPEN_DELAY_SECONDS,
                                seconds
                        )
                );

        double stepped =
                Math.round(
                        clamped / WHEEL_OPEN_DELAY_STEP_SECONDS
                ) * WHEEL_OPEN_DELAY_STEP_SECONDS;

        return Math.max(
                MINIMUM_WHEEL_OPEN_DELAY_SECONDS,
                Math.min(
                        MAXIMUM_WHEEL_OPEN_DELAY_SECONDS,
                        stepped
                )
        );
    }
}
