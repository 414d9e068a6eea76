// Stand-in of Minecraft 1.20.1 block.CropBlock (class_2302).
package net.minecraft;

public class class_2302 extends class_2261 {
    public class_2302(class_2251 settings) {
        super(settings);
    }
}
