// Stand-in of Minecraft 1.20.1 block.StemBlock (class_2513).
package net.minecraft;

public class class_2513 extends class_2261 {
    public class_2513(class_2251 settings) {
        super(settings);
    }
}
