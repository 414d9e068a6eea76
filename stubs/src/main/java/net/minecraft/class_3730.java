// Stand-in of Minecraft 1.20.1 entity.SpawnReason (class_3730).
package net.minecraft;

public enum class_3730 {
    field_16465; // SPAWN_EGG
}
