// Stand-in of Minecraft 1.20.1 block.FenceBlock (class_2354).
package net.minecraft;

public class class_2354 extends class_2248 {
    public class_2354(class_2251 settings) {
        super(settings);
    }

    /**
     * Always the bare post, whatever the state; Minecraft's fence adds arms toward connected
     * sides.
     */
    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        return new class_265(new class_238(0.375, 0, 0.375, 0.625, 1.5, 0.625));
    }
}
