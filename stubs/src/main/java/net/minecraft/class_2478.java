// Stand-in of Minecraft 1.20.1 block.AbstractSignBlock (class_2478).
package net.minecraft;

public abstract class class_2478 extends class_2248 {
    protected class_2478(class_2251 settings) {
        super(settings);
    }
}
