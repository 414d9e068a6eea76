// Stand-in of Minecraft 1.20.1 block.SnowBlock (class_2488): one to eight layers of snow.
package net.minecraft;

public class class_2488 extends class_2248 {
    public static final class_2758 field_11518 = class_2741.field_12536; // LAYERS

    public class_2488(class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        builder.method_11667(field_11518);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        int layers = state.method_11654(field_11518);
        return layers <= 1 ? class_265.EMPTY : new class_265(new class_238(0, 0, 0, 1, (layers - 1) / 8.0, 1));
    }
}
