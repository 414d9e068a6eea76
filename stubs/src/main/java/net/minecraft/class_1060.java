// Stand-in of Minecraft 1.20.1 client.texture.TextureManager (class_1060): textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 implements AutoCloseable {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /**
     * Calls no load on the texture, unlike Minecraft's TextureManager.
     */
    public void method_4616(class_2960 id, class_1044 texture) { // registerTexture
        class_1044 previous = textures.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    @Override
    public void close() {
        textures.values().forEach(class_1044::close);
        textures.clear();
    }
}
