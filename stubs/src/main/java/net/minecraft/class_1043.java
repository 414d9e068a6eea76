// Stand-in of Minecraft 1.20.1 client.texture.NativeImageBackedTexture (class_1043).
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 image;

    /**
     * Uploads nothing, unlike Minecraft, which makes a GL texture.
     */
    public class_1043(class_1011 image) {
        this.image = image;
    }

    @Override
    public void close() {
        image.close();
    }
}
