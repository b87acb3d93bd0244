/*
 * Converts an image file into a 128x128 PNG with transparent borders. convertToSprayPng reads the
 * source with ImageIO and crops away near-transparent margins in trimTransparentEdges. It then
 * scales the remainder to fit 112x112 with its aspect ratio kept, centres it on a cleared canvas
 * and writes the result, creating the destination folder if needed. createPngFileName separately
 * derives a lower-case, underscore-safe .png name from the source file's name.
 */
package com.dorderia.spraymod.client;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class ImageImportConverter {
    private static final int OUTPUT_SIZE = 128;
    private static final int PADDING = 8;

    private ImageImportConverter() {
    }

    public static void convertToSprayPng(
            Path sourceFile,
            Path destinationFile
    ) throws IOException {
        // A null path, a missing file or a directory is reported as an IOException before any
        // reading.
        if (sourceFile == null
                || !Files.isRegularFile(sourceFile)) {
            throw new IOException("The selected image does not exist");
        }

        BufferedImage sourceImage = ImageIO.read(sourceFile.toFile());

        // ImageIO.read returns null when no installed reader understands the file, so that case
        // becomes an IOException too.
        if (sourceImage == null) {
            throw new IOException(
                    "The selected image format is not supported"
            );
        }

        BufferedImage trimmedImage =
                trimTransparentEdges(sourceImage);

        // Scale example: a trimmed 200x100 image gets min(112/200, 112/100) = 0.56, giving 112x56
        // drawn at (8, 36).
        int availableSize =
                OUTPUT_SIZE - (PADDING * 2);

        double scale = Math.min(
                (double) availableSize / trimmedImage.getWidth(),
                (double) availableSize / trimmedImage.getHeight()
        );

        // Math.max keeps each side at least 1 pixel when a very thin image would round to zero.
        int resizedWidth = Math.max(
                1,
                (int) Math.round(
                        trimmedImage.getWidth() * scale
                )
        );

        int resizedHeight = Math.max(
                1,
                (int) Math.round(
                        trimmedImage.getHeight() * scale
                )
        );

        int destinationX =
                (OUTPUT_SIZE - resizedWidth) / 2;

        int destinationY =
                (OUTPUT_SIZE - resizedHeight) / 2;

        BufferedImage outputImage = new BufferedImage(
                OUTPUT_SIZE,
                OUTPUT_SIZE,
                BufferedImage.TYPE_INT_ARGB
        );

        Graphics2D graphics = outputImage.createGraphics();

        try {
            // The Clear composite makes every pixel fully transparent. SrcOver is then restored so
            // the picture blends normally onto it.
            graphics.setComposite(AlphaComposite.Clear);
            graphics.fillRect(
                    0,
                    0,
                    OUTPUT_SIZE,
                    OUTPUT_SIZE
            );

            graphics.setComposite(
                    AlphaComposite.SrcOver
            );

            // Bicubic interpolation and the quality hints smooth the resized picture, which
            // matters most when a small image is enlarged.
            graphics.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION,
                    RenderingHints
                            .VALUE_INTERPOLATION_BICUBIC
            );

            graphics.setRenderingHint(
                    RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY
            );

            graphics.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints
                            .VALUE_ANTIALIAS_ON
            );

            graphics.drawImage(
                    trimmedImage,
                    destinationX,
                    destinationY,
                    resizedWidth,
                    resizedHeight,
                    null
            );
        } finally {
            // Disposing in finally frees the graphics context even if drawing throws.
            graphics.dispose();
        }

        Files.createDirectories(
                destinationFile.getParent()
        );

        // ImageIO.write returns false when it has no PNG writer. That is turned into an
        // IOException rather than ignored.
        boolean written = ImageIO.write(
                outputImage,
                "png",
                destinationFile.toFile()
        );

        if (!written) {
            throw new IOException(
                    "The converted PNG could not be saved"
            );
        }
    }

    private static BufferedImage trimTransparentEdges(
            BufferedImage image
    ) {
        // Images without an alpha channel have no transparent edges and are returned unchanged.
        if (!image.getColorModel().hasAlpha()) {
            return image;
        }

        // The bounds start inverted (minimum at the size, maximum at -1), so the first visible
        // pixel sets all four.
        int minimumX = image.getWidth();
        int minimumY = image.getHeight();
        int maximumX = -1;
        int maximumY = -1;

        for (int y = 0; y < image.getHeight(); y++) {
            for (
                    int x = 0;
                    x < image.getWidth();
                    x++
            ) {
                int alpha =
                        (image.getRGB(x, y) >>> 24)
                                & 0xFF;

                // Alpha above 8 out of 255 counts as visible, so faint fringes are trimmed along
                // with fully clear pixels.
                if (alpha > 8) {
                    minimumX = Math.min(
                            minimumX,
                            x
                    );

                    minimumY = Math.min(
                            minimumY,
                            y
                    );

                    maximumX = Math.max(
                            maximumX,
                            x
                    );

                    maximumY = Math.max(
                            maximumY,
                            y
                    );
                }
            }
        }

        // Bounds that are still inverted mean no visible pixel was found, so the image is returned
        // as is.
        if (
                maximumX < minimumX
                        || maximumY < minimumY
        ) {
            return image;
        }

        // Example: visible pixels spanning x 20 to 59 and y 10 to 89 give a 40x80 crop.
        int trimmedWidth =
                maximumX - minimumX + 1;

        int trimmedHeight =
                maximumY - minimumY + 1;

        BufferedImage trimmedImage =
                new BufferedImage(
                        trimmedWidth,
                        trimmedHeight,
                        BufferedImage.TYPE_INT_ARGB
                );

        Graphics2D graphics =
                trimmedImage.createGraphics();

        try {
            // The end corner of the source rectangle is exclusive in drawImage, hence the + 1 on
            // both maxima.
            graphics.drawImage(
                    image,
                    0,
                    0,
                    trimmedWidth,
                    trimmedHeight,
                    minimumX,
                    minimumY,
                    maximumX + 1,
                    maximumY + 1,
                    null
            );
        } finally {
            graphics.dispose();
        }

        return trimmedImage;
    }

    /**
     * Example: My Photo (1).JPG becomes my photo (1), then my_photo__1_, then my_photo_1_ once
     * runs of underscores collapse, and finally my_photo_1_.png.
     */
    public static String createPngFileName(
            Path sourceFile
    ) {
        String originalFileName =
                sourceFile.getFileName().toString();

        int extensionIndex =
                originalFileName.lastIndexOf('.');

        // A leading dot is not treated as an extension, so .hidden keeps its whole name.
        String nameWithoutExtension =
                extensionIndex > 0
                        ? originalFileName.substring(
                        0,
                        extensionIndex
                )
                        : originalFileName;

        String safeFileName =
                nameWithoutExtension
                        .toLowerCase(Locale.ROOT)
                        .replaceAll(
                                "[^a-z0-9._-]",
                                "_"
                        )
                        .replaceAll(
                                "_+",
                                "_"
                        );

        if (safeFileName.isBlank()) {
            safeFileName = "imported_spray";
        }

        return safeFileName + ".png";
    }
}
