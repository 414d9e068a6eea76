// Stand-in of Minecraft 1.20.1 entity.EntityData (class_1315).
package net.minecraft;

public interface class_1315 {
}
