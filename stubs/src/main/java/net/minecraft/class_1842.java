// Stand-in of Minecraft 1.20.1 potion.Potion (class_1842).
package net.minecraft;

public class class_1842 {
}
