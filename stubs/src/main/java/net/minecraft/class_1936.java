// Stand-in of Minecraft 1.20.1 world.WorldAccess (class_1936).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_4538, class_1945, class_3746 {
    void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch); // playSound

    class_1266 method_8404(class_2338 pos); // getLocalDifficulty

    class_5819 method_8409(); // getRandom

    MinecraftServer method_8503(); // getServer

    /**
     * Abstract here, but in the game a default method that passes no player.
     */
    void method_20290(int eventId, class_2338 pos, int data); // syncWorldEvent
}
