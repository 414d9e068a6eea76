// Stand-in of Minecraft 1.20.1 block.BannerBlock (class_2215): a standing banner turned to one of sixteen rotations.
package net.minecraft;

public class class_2215 extends class_2185 {
    public class_2215(class_1767 color, class_2251 settings) {
        super(color, settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        builder.method_11667(class_2741.field_12532);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        int rotation = Math.floorMod((int) Math.floor((180.0F + context.method_8044()) * 16.0F / 360.0F + 0.5), 16);
        return method_9564().method_11657(class_2741.field_12532, rotation);
    }
}
