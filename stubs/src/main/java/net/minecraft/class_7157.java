// Stand-in of Minecraft 1.20.1 command.CommandRegistryAccess (class_7157).
package net.minecraft;

public interface class_7157 {
}
