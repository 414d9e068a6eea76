// Stand-in of Minecraft 1.20.1 entity.EntityPose (class_4050).
package net.minecraft;

public enum class_4050 {
    field_18076, // STANDING
    field_18078; // SLEEPING
}
