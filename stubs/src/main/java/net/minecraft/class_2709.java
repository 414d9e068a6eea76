// Stand-in of Minecraft 1.20.1 network.packet.s2c.play.PositionFlag (class_2709).
package net.minecraft;

public enum class_2709 {
}
