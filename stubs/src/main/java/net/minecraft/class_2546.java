// Stand-in of Minecraft 1.20.1 block.WallBannerBlock (class_2546): a banner hung facing one horizontal direction.
package net.minecraft;

public class class_2546 extends class_2185 {
    public class_2546(class_1767 color, class_2251 settings) {
        super(color, settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        builder.method_11667(class_2383.field_11177);
    }

    /** A wall banner is named as the banner item it comes from. */
    @Override
    public String method_9539() {
        return method_8389().method_7876();
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 side = context.method_8038();
        return side.method_10166().method_10179() ? method_9564().method_11657(class_2383.field_11177, side) : null;
    }
}
