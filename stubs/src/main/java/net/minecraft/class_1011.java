// Stand-in of Minecraft 1.20.1 client.texture.NativeImage (class_1011): a PNG read through javax.imageio.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
    private final BufferedImage image;

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    public static class_1011 method_4309(InputStream stream) throws IOException { // read
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Bad PNG file");
        }
        return new class_1011(image);
    }

    public int method_4307() { // getWidth
        return image.getWidth();
    }

    public int method_4323() { // getHeight
        return image.getHeight();
    }

    /**
     * Frees nothing here; Minecraft's NativeImage releases its native pixel memory on close.
     */
    @Override
    public void close() {
    }
}
