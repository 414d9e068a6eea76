// Stand-in of Minecraft 1.20.1 block.MushroomPlantBlock (class_2420).
package net.minecraft;

public class class_2420 extends class_2261 {
    public class_2420(class_2251 settings) {
        super(settings);
    }
}
