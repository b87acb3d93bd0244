/*
 * Turns every PNG in the game directory's spraymod/sprays folder into a 128x128 dynamic texture
 * and returns their identifiers. loadCustomSprays first makes sure the folder exists, releases the
 * textures from the previous load and forgets the old file mapping. It then loads each file
 * through loadTexture, which pads, scales and centres the picture in prepareImage and names it in
 * createTextureIdentifier. Two static collections carry state between calls: one lists textures to
 * release on the next load, and the other maps each identifier back to its file for isCustomSpray,
 * getCustomSprayPath and deleteCustomSpray.
 */
package com.dorderia.spraymod.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public class CustomSprayLoader {
    private static final int TEXTURE_SIZE = 128;
    private static final int TEXTURE_PADDING = 8;

    /**
     * Identifiers registered with the texture manager by loadTexture. They are released and the
     * list emptied at the start of each load, so a reload does not keep old textures.
     */
    private static final List<Identifier> REGISTERED_TEXTURES = new ArrayList<>();
    /**
     * Maps each loaded spray identifier to the file it came from. It is rebuilt on every load and
     * pruned by deleteCustomSpray.
     */
    private static final Map<Identifier, Path> CUSTOM_SPRAY_PATHS = new HashMap<>();

    public static List<Identifier> loadCustomSprays() {
        Path sprayFolder = getSprayFolder();
        createSprayFolder(sprayFolder);
        // Release must come before loading, because a file whose name did not change gets the same
        // identifier and is registered again.
        releasePreviouslyLoadedTextures();
        CUSTOM_SPRAY_PATHS.clear();

        List<Identifier> loadedSprays = new ArrayList<>();

        // Files.list reads only the folder itself, not subfolders. The stream is closed by
        // try-with-resources.
        try (Stream<Path> files = Files.list(sprayFolder)) {
            // Sorting by lower-cased file name gives the same order on every run and filesystem,
            // so Alpha.png comes before beta.png regardless of case.
            files.filter(Files::isRegularFile)
                    .filter(CustomSprayLoader::isPngFile)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .forEach(path -> {
                        Identifier texture = loadTexture(path);
                        // A file that fails to load yields null and is left out of both the list
                        // and the map, so one broken image does not stop the rest.
                        if (texture != null) {
                            loadedSprays.add(texture);
                            CUSTOM_SPRAY_PATHS.put(texture, path);
                        }
                    });
        } catch (IOException exception) {
            // This is reached when the folder itself cannot be listed. Nothing has been loaded
            // yet, so an empty list is returned.
            System.err.println("Failed to scan the custom spray folder: " + sprayFolder);
            exception.printStackTrace();
        }

        System.out.println("Loaded " + loadedSprays.size() + " custom sprays from " + sprayFolder);
        return loadedSprays;
    }

    public static Path getSprayFolder() {
        return Minecraft.getInstance()
                .gameDirectory
                .toPath()
                .resolve("spraymod")
                .resolve("sprays");
    }

    private static void createSprayFolder(Path sprayFolder) {
        try {
            Files.createDirectories(sprayFolder);

            Path instructions = sprayFolder.resolve("PUT_PNG_SPRAYS_HERE.txt");

            // The instruction file is written only when absent, so an existing copy is never
            // overwritten.
            if (!Files.exists(instructions)) {
                Files.writeString(
                        instructions,
                        """
                        Put PNG spray images in this folder.

                        Restart Minecraft after adding or removing sprays.

                        Images may be any sensible size. The mod automatically:
                        - keeps their aspect ratio
                        - scales them to fit 128x128
                        - centres them
                        - preserves PNG transparency
                        """
                );
            }
        } catch (IOException exception) {
            // A failure here is only logged. loadCustomSprays still goes on to list the folder.
            System.err.println("Failed to create custom spray folder: " + sprayFolder);
            exception.printStackTrace();
        }
    }

    /**
     * The suffix test ignores case, so spray.PNG counts as well.
     */
    private static boolean isPngFile(Path path) {
        return path.getFileName()
                .toString()
                .toLowerCase(Locale.ROOT)
                .endsWith(".png");
    }

    private static Identifier loadTexture(Path path) {
        // Both the file stream and the decoded source image are closed when the block ends. Only
        // the prepared copy lives on.
        try (InputStream inputStream = Files.newInputStream(path);
             NativeImage sourceImage = NativeImage.read(inputStream)) {
            NativeImage preparedImage = prepareImage(sourceImage);
            Identifier textureIdentifier = createTextureIdentifier(path);

            // The prepared image is handed to the DynamicTexture. The supplier gives it a label
            // naming the source file.
            DynamicTexture dynamicTexture = new DynamicTexture(
                    () -> "Spray Mod custom spray: " + path.getFileName(),
                    preparedImage
            );

            Minecraft.getInstance()
                    .getTextureManager()
                    .register(textureIdentifier, dynamicTexture);

            // Recorded so the next loadCustomSprays can release it.
            REGISTERED_TEXTURES.add(textureIdentifier);

            System.out.println(
                    "Registered custom spray texture: "
                            + textureIdentifier
                            + " from "
                            + path.getFileName()
            );

            return textureIdentifier;
        } catch (Exception exception) {
            // Any exception, such as from a file that is not a readable image, is logged and turns
            // into null, which the caller skips.
            System.err.println("Failed to load custom spray: " + path);
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new 128x128 image holding the scaled picture, which the caller then owns.
     * sourceImage itself is not changed.
     */
    private static NativeImage prepareImage(NativeImage sourceImage) {
        NativeImage finalImage = new NativeImage(
                TEXTURE_SIZE,
                TEXTURE_SIZE,
                false
        );

        // Colour 0 clears every pixel including alpha, so the padding stays transparent.
        finalImage.fillRect(0, 0, TEXTURE_SIZE, TEXTURE_SIZE, 0);

        // The picture fits inside the padding with its aspect ratio kept, centred: 64x32 gives
        // 112x56 drawn at (8, 36).
        int availableSize = TEXTURE_SIZE - 2 * TEXTURE_PADDING;
        // Small pictures are enlarged too: a 16x16 source gets scale 7 and fills 112x112.
        double scale = Math.min(
                (double) availableSize / sourceImage.getWidth(),
                (double) availableSize / sourceImage.getHeight()
        );
        // The floor of 1 keeps a thin source from vanishing. For example, 1000x2 scales by 0.112
        // to 112x0.224; the height rounds to 0 and is raised to 1.
        int scaledWidth = Math.max(1, (int) Math.round(sourceImage.getWidth() * scale));
        int scaledHeight = Math.max(1, (int) Math.round(sourceImage.getHeight() * scale));

        // The scaled intermediate is only needed for the copy and is closed right after it.
        try (NativeImage scaledImage = new NativeImage(scaledWidth, scaledHeight, false)) {
            sourceImage.resizeSubRectTo(
                    0,
                    0,
                    sourceImage.getWidth(),
                    sourceImage.getHeight(),
                    scaledImage
            );
            scaledImage.copyRect(
                    finalImage,
                    0,
                    0,
                    (TEXTURE_SIZE - scaledWidth) / 2,
                    (TEXTURE_SIZE - scaledHeight) / 2,
                    scaledWidth,
                    scaledHeight,
                    false,
                    false
            );
        }

        return finalImage;
    }

    /**
     * My Spray!.PNG loses its extension, becomes my spray!, then my_spray_, giving
     * custom/my_spray__ followed by the hex hash of my spray!.png.
     */
    private static Identifier createTextureIdentifier(Path path) {
        String fileName = path.getFileName().toString();
        // A dot at index 0 is not treated as an extension, so a file named .png keeps its whole
        // name.
        int extensionIndex = fileName.lastIndexOf('.');
        String nameWithoutExtension =
                extensionIndex > 0
                        ? fileName.substring(0, extensionIndex)
                        : fileName;

        // Keeps only lower-case letters, digits, dot, underscore and hyphen, because identifier
        // paths reject other characters such as spaces or capitals.
        String safeName = nameWithoutExtension
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9._-]", "_");

        if (safeName.isBlank()) {
            safeName = "spray";
        }

        // The hash suffix separates names that sanitise alike: a b.png and a_b.png both give a_b
        // but hash differently. toHexString prints a negative hash as eight hex digits with no
        // minus sign. The same file name always maps to the same identifier across reloads, and
        // ExpressionLibrary.createDisplayName strips this suffix again.
        String stableSuffix = Integer.toHexString(
                fileName.toLowerCase(Locale.ROOT).hashCode()
        );

        return Identifier.fromNamespaceAndPath(
                "spraymod",
                "custom/" + safeName + "_" + stableSuffix
        );
    }

    public static boolean isCustomSpray(Identifier spray) {
        // Only identifiers from the latest load that have not been deleted count as custom. Null
        // gives false.
        return spray != null && CUSTOM_SPRAY_PATHS.containsKey(spray);
    }

    public static Path getCustomSprayPath(Identifier spray) {
        // Returns null when the identifier was not loaded from the folder or has been deleted.
        return CUSTOM_SPRAY_PATHS.get(spray);
    }

    /**
     * Deletes the source file of a custom spray. Its texture stays registered until the next
     * loadCustomSprays releases it.
     */
    public static boolean deleteCustomSpray(Identifier spray) {
        Path sprayPath = getCustomSprayPath(spray);

        if (sprayPath == null) {
            return false;
        }

        try {
            // deleteIfExists returns false when the file is already gone. The mapping is then kept
            // and false is returned.
            boolean deleted = Files.deleteIfExists(sprayPath);

            if (deleted) {
                CUSTOM_SPRAY_PATHS.remove(spray);
            }

            return deleted;
        } catch (IOException exception) {
            System.err.println("Failed to delete custom spray: " + sprayPath);
            exception.printStackTrace();
            return false;
        }
    }

    private static void releasePreviouslyLoadedTextures() {
        for (Identifier texture : REGISTERED_TEXTURES) {
            Minecraft.getInstance()
                    .getTextureManager()
                    .release(texture);
        }

        REGISTERED_TEXTURES.clear();
    }
}
