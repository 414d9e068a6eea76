// Stand-in of Minecraft 1.20.1 world.LocalDifficulty (class_1266).
package net.minecraft;

public class class_1266 {
}
