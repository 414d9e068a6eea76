/*
 * Client-side manager for the shop assistant skin textures, which are reloaded each time client
 * resources reload. On reload it ensures a skins folder under the config directory exists. It
 * copies the built-in texture there as a template for each skin file that is missing. It then
 * reads each PNG, checks its size and registers it in the texture manager under a custom
 * identifier. Two static flags record which skins loaded, and getTexture reads them to hand back
 * either the custom identifier or the built-in one.
 */
package com.evneza.client;

import com.evneza.EvneZa;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourceReloadListenerKeys;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

@Environment(EnvType.CLIENT)
public final class AssistantSkinManager {
    private static final class_2960 RELOAD_LISTENER_ID = new class_2960("evneza", "assistant_skins");
    private static final class_2960 DEFAULT_ASSISTANT_TEXTURE =
        new class_2960("minecraft", "textures/entity/wandering_trader.png");
    private static final class_2960 CUSTOM_ASSISTANT_TEXTURE =
        new class_2960("evneza", "custom/shop_assistant");
    private static final class_2960 CUSTOM_MINI_ASSISTANT_TEXTURE =
        new class_2960("evneza", "custom/mini_shop_assistant");
    /**
     * Resolves to <config dir>/FoodVendor/skins.
     */
    private static final Path SKIN_DIRECTORY = FabricLoader.getInstance().getConfigDir()
        .resolve("FoodVendor").resolve("skins");

    /**
     * Written only by reloadSkins; both stay false until the first reload finishes, so getTexture
     * returns the default until then.
     */
    private static boolean customAssistantLoaded;
    private static boolean customMiniAssistantLoaded;

    private AssistantSkinManager() {}

    /**
     * Only registers the listener; no skin loads until the client resource manager runs a reload.
     */
    public static void initialize() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return RELOAD_LISTENER_ID;
            }

            @Override
            public Collection<class_2960> getFabricDependencies() {
                // Orders this listener after the texture reload, so the custom textures are
                // registered once that reload has run.
                return List.of(ResourceReloadListenerKeys.TEXTURES);
            }

            @Override
            public void method_14491(class_3300 resourceManager) {
                reloadSkins(resourceManager);
            }
        });
    }

    public static class_2960 getTexture(boolean miniAssistant) {
        if (miniAssistant) {
            return customMiniAssistantLoaded ? CUSTOM_MINI_ASSISTANT_TEXTURE : DEFAULT_ASSISTANT_TEXTURE;
        }
        return customAssistantLoaded ? CUSTOM_ASSISTANT_TEXTURE : DEFAULT_ASSISTANT_TEXTURE;
    }

    private static void reloadSkins(class_3300 resourceManager) {
        try {
            Files.createDirectories(SKIN_DIRECTORY);
        } catch (IOException exception) {
            // Both flags are cleared so getTexture falls back to the default even if an earlier
            // reload succeeded.
            EvneZa.LOGGER.error("Could not create helper skin directory {}", SKIN_DIRECTORY, exception);
            customAssistantLoaded = false;
            customMiniAssistantLoaded = false;
            return;
        }

        // Each skin loads independently, so one may fail while the other succeeds; both use the
        // same built-in texture as their template.
        customAssistantLoaded = loadSkin(resourceManager, DEFAULT_ASSISTANT_TEXTURE,
            SKIN_DIRECTORY.resolve("shop_assistant.png"), CUSTOM_ASSISTANT_TEXTURE);
        customMiniAssistantLoaded = loadSkin(resourceManager, DEFAULT_ASSISTANT_TEXTURE,
            SKIN_DIRECTORY.resolve("mini_shop_assistant.png"), CUSTOM_MINI_ASSISTANT_TEXTURE);
    }

    private static boolean loadSkin(class_3300 resourceManager, class_2960 defaultTexture,
                                    Path skinPath, class_2960 customTexture) {
        try {
            // On a first run, the template copy is what gets loaded, so the custom identifier then
            // shows the built-in image and the flag is true.
            createTemplateIfMissing(resourceManager, defaultTexture, skinPath);
            class_1011 image;
            try (InputStream input = Files.newInputStream(skinPath)) {
                image = class_1011.method_4309(input);
            }

            // For example, 64x64 and 128x128 pass, while 64x32 and 96x96 fail. A rejected image is
            // closed here because no texture has taken it over.
            if (!isValidSkinSize(image)) {
                EvneZa.LOGGER.error(
                    "Ignoring helper skin {}: expected a square PNG with dimensions divisible by 64, got {}x{}",
                    skinPath, image.method_4307(), image.method_4323());
                image.close();
                return false;
            }

            // The texture now holds the image; if registration throws, closing the texture
            // releases it before the outer catch logs the failure and returns false.
            class_1043 texture = new class_1043(image);
            try {
                class_310.method_1551().method_1531().method_4616(customTexture, texture);
                return true;
            } catch (RuntimeException exception) {
                texture.close();
                throw exception;
            }
        } catch (IOException | RuntimeException exception) {
            EvneZa.LOGGER.error("Could not load helper skin {}; using the built-in texture", skinPath, exception);
            return false;
        }
    }

    private static void createTemplateIfMissing(class_3300 resourceManager, class_2960 defaultTexture, Path skinPath)
        throws IOException {
        // An existing file is never overwritten, so user edits survive reloads; Files.copy would
        // also throw if the target existed.
        if (Files.exists(skinPath)) {
            return;
        }

        try (InputStream input = resourceManager.open(defaultTexture)) {
            Files.copy(input, skinPath);
        }
    }

    private static boolean isValidSkinSize(class_1011 image) {
        return image.method_4307() == image.method_4323() && image.method_4307() % 64 == 0;
    }
}
