// Stand-in of Minecraft 1.20.1 screen.ScreenHandlerType (class_3917).
package net.minecraft;

public class class_3917<T extends class_1703> {
}
