package com.dorderia.spraymod.client;

import com.dorderia.spraymod.expression.LibraryCategory;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Drives the open library screen at points of its virtual 856x482 layout (see ScreenDriver).
 */
final class LibraryUi {
    private LibraryUi() {
    }

    static SprayLibraryScreen screen() {
        return (SprayLibraryScreen) Minecraft.getInstance().gui.screen();
    }

    static void click(double x, double y, int button) {
        MouseButtonEvent point = ScreenDriver.at(x, y);
        screen().mouseClicked(new MouseButtonEvent(point.x(), point.y(), button), false);
    }

    static void click(double x, double y) {
        ScreenDriver.click(x, y);
    }

    static void scroll(double x, double y, double amount) {
        MouseButtonEvent point = ScreenDriver.at(x, y);
        screen().mouseScrolled(point.x(), point.y(), 0, amount);
    }

    /** The centre of a grid card: 4 columns from x 228, rows 104 apart from y 92, cards 70 wide. */
    static void card(int index) {
        click(263 + index % 4 * 104, 127 + index / 4 * 104);
    }

    static void category(LibraryCategory category) {
        click(74, 105 + category.ordinal() * 34);
    }

    /** A wheel loadout slot, 0 to 3: 62 wide, 80 apart from x 277, at y 360. */
    static void slot(int slot) {
        click(308 + slot * 80, 391);
    }

    /** The status line the screen shows under the tabs. */
    static String message() throws Exception {
        Field field = SprayLibraryScreen.class.getDeclaredField("reloadMessage");
        field.setAccessible(true);
        return (String) field.get(screen());
    }

    static Properties config(String name) throws Exception {
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(name))) {
            properties.load(input);
        }
        return properties;
    }

    static Path png(Path file, int width, int height) throws Exception {
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        return file;
    }
}
