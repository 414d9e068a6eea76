// Stand-in of Minecraft 1.20.1 block.piston.PistonBehavior (class_3619).
package net.minecraft;

public enum class_3619 {
    field_15974, // NORMAL
    field_15975; // IGNORE
}
