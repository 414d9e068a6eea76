package com.evneza;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * Sound events under the "evneza" namespace. Each id has to match an entry in the mod's sound
 * definitions.
 */
public class ModSounds {

    public static final class_3414 BELL_AND_STICK = registerSound("bell_and_stick");
    public static final class_3414 DING = registerSound("ding");
    public static final class_3414 FOX_ASSISTANT_COOKING = registerSound("fox_assistant_cooking");
    public static final class_3414 DOG_ASSISTANT_BREWING = registerSound("dog_assistant_brewing");

    /**
     * The event is built from the same identifier it is registered under, so the registry key and
     * the sound id stay identical.
     */
    private static class_3414 registerSound(String id) {
        class_2960 identifier = new class_2960("evneza", id);
        return class_2378.method_10230(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }

    /**
     * This body is empty on purpose: calling it loads the class, which registers the sounds above.
     */
    public static void register() {
    }
}
