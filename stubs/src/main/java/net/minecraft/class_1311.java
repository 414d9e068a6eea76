// Stand-in of Minecraft 1.20.1 entity.SpawnGroup (class_1311).
package net.minecraft;

public enum class_1311 {
    field_6302, // MONSTER
    field_6294, // CREATURE
    field_17715; // MISC
}
