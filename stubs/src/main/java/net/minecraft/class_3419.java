// Stand-in of Minecraft 1.20.1 sound.SoundCategory (class_3419).
package net.minecraft;

public enum class_3419 {
    field_15250, // MASTER
    field_15245, // BLOCKS
    field_15254, // NEUTRAL
    field_15248; // PLAYERS
}
