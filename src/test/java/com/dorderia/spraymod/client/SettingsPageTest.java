/*
 * Clicks each control on the library's settings page at virtual coordinates through LibraryUi.
 * After each click it checks that the SpraySettings value changed, that spraymod.properties on
 * disk holds the new value, and which UI sound played. The toggle helper does the read, click and
 * check for boolean switches. Controls below the fold are clicked at their content y minus the 120
 * scroll. The test ends by closing the screen and holding the wheel key, to show that the delay
 * slider's value changes when the wheel opens.
 */
package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.UiSounds;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job C11: the settings page of the library screen. */
class SettingsPageTest {
    @TempDir
    static Path game;
    /**
     * Kept static so that the toggle helper can reach client.level's recorded sounds.
     */
    static Minecraft client;

    @Test
    void everyControlIsSavedAndTakesEffect() throws Exception {
        client = TestGame.start(game);
        // With no file, the first start writes the defaults.
        assertEquals("0.15", LibraryUi.config("spraymod.properties").getProperty("wheelOpenDelaySeconds"));
        // The custom spray folder is on by default.
        assertEquals("true", LibraryUi.config("spraymod.properties").getProperty("customSprayFolderEnabled"));
        // Joining a world gives client.level, whose sounds list the helpers inspect.
        ExampleHost.joinWorld(true);
        SprayLibraryScreen.open();
        // Opens the SETTINGS tab.
        LibraryUi.click(428, 24);

        toggle(533, 98, 0, "soundEnabled", SpraySettings::isSoundEnabled);
        toggle(533, 204, 0, "cooldownDisplayEnabled", SpraySettings::isCooldownDisplayEnabled);
        toggle(295, 256, 0, "cooldownMessageEnabled", SpraySettings::isCooldownMessageEnabled);
        toggle(295, 277, 0, "cooldownBarEnabled", SpraySettings::isCooldownBarEnabled);
        toggle(450, 277, 0, "cooldownNumbersEnabled", SpraySettings::areCooldownNumbersEnabled);
        toggle(533, 329, 0, "selectedSprayGrowEnabled", SpraySettings::isSelectedSprayGrowEnabled);
        toggle(533, 364, 0, "placementPreviewEnabled", SpraySettings::isPlacementPreviewEnabled);
        toggle(533, 399, 0, "wheelCentreDisplayEnabled", SpraySettings::isWheelCentreDisplayEnabled);
        toggle(295, 452, 0, "wheelDarkBackgroundEnabled", SpraySettings::isWheelDarkBackgroundEnabled);
        toggle(450, 452, 0, "wheelSlotNumbersEnabled", SpraySettings::areWheelSlotNumbersEnabled);
        // The radios sit at x 295, 405 and 525. They are clicked out of order and end on NORMAL,
        // so each click is a real change.
        for (Object[] radio : new Object[][] {{295, "SHORT"}, {525, "LONG"}, {405, "NORMAL"}}) {
            LibraryUi.click((Integer) radio[0], 152);
            assertEquals(radio[1], SpraySettings.getSoundLength().name());
            assertEquals(radio[1], LibraryUi.config("spraymod.properties").getProperty("soundLength"));
        }

        // The rest lies below the fold; the page scrolls at most 120.
        LibraryUi.scroll(428, 300, -10);
        // Scrolled by 120, content y 506 is clicked at 386 on screen.
        toggle(295, 506, 120, "customSprayFolderEnabled", SpraySettings::isCustomSprayFolderEnabled);
        toggle(450, 506, 120, "wheelOpeningAnimationEnabled", SpraySettings::isWheelOpeningAnimationEnabled);

        // The delay slider: track x 288 to 568 at content y 550; dragged past its end, then to 0.23 of 0.5.
        ClientLevel level = client.level;
        // Cleared so that get(0) is the sound of the next click.
        level.sounds.clear();
        // The slider's left end: content y 554 minus 120 gives 434.
        LibraryUi.click(288, 554 - 120);
        assertEquals(0.0, SpraySettings.getWheelOpenDelaySeconds());
        assertEquals(UiSounds.UI_SLIDER_TICK, level.sounds.get(0).sound());
        // The drag's y of 0 is ignored while the slider is held, and x 900 lies beyond the track,
        // so the value clamps to the 0.5 maximum.
        drag(900);
        assertEquals("0.50", LibraryUi.config("spraymod.properties").getProperty("wheelOpenDelaySeconds"));
        // 280 × 0.46 = 128.8, so x 416.8 is 0.46 of the track, or 0.23 s, which is saved as the
        // step 0.25.
        drag(288 + 280 * 0.46);
        assertEquals("0.25", LibraryUi.config("spraymod.properties").getProperty("wheelOpenDelaySeconds"));

        // A delay keeps the wheel shut for a one-tick hold; at 0 it opens at once.
        client.setScreenAndShow(null);
        KeyMapping wheelKey = ExampleHost.key("key.spraymod.open_wheel");
        wheelKey.setDown(true);
        TestGame.ticks(1);
        assertFalse(SprayInput.wheelOpen);
        // Releasing and ticking resets the key before the second try.
        wheelKey.setDown(false);
        TestGame.ticks(1);
        SprayLibraryScreen.open();
        LibraryUi.click(428, 24);
        LibraryUi.scroll(428, 300, -10);
        // Scrolls back down and clicks the slider's left end to set the delay to 0.
        LibraryUi.click(288, 554 - 120);
        client.setScreenAndShow(null);
        wheelKey.setDown(true);
        TestGame.ticks(1);
        assertTrue(SprayInput.wheelOpen);
    }

    /**
     * Reads the setting, clicks at the screen y (contentY - scroll), then checks that the value
     * flipped, that the file's "true"/"false" matches the new value, and that the first sound
     * after the click is UI_CLICK. The key also serves as the failure message.
     */
    private static void toggle(double x, double contentY, int scroll, String key, BooleanSupplier setting) throws Exception {
        boolean before = setting.getAsBoolean();
        List<ClientLevel.PlayedSound> sounds = client.level.sounds;
        sounds.clear();
        LibraryUi.click(x, contentY - scroll);
        assertEquals(!before, setting.getAsBoolean(), key);
        assertEquals(Boolean.toString(!before), LibraryUi.config("spraymod.properties").getProperty(key), key);
        assertEquals(UiSounds.UI_CLICK, sounds.get(0).sound(), key);
    }

    private static void drag(double x) {
        // Used right after the slider press; only x matters here.
        LibraryUi.screen().mouseDragged(ScreenDriver.at(x, 0), 0, 0);
    }
}
