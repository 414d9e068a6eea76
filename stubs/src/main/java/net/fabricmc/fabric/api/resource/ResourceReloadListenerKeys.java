// Stand-in of Fabric API's ResourceReloadListenerKeys (TEXTURES only).
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

public final class ResourceReloadListenerKeys {
    // Id of the vanilla texture manager's reload step.
    public static final class_2960 TEXTURES = new class_2960("minecraft", "textures");

    private ResourceReloadListenerKeys() {
    }
}
