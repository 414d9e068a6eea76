// Stand-in of Minecraft 1.20.1 block.StairsBlock (class_2510): faces the placer, upside down when placed against a ceiling or the upper half.
package net.minecraft;

public class class_2510 extends class_2248 {
    public static final class_2753 field_11571 = class_2383.field_11177; // FACING
    public static final class_2754<class_2760> field_11572 = class_2741.field_12518; // HALF

    public class_2510(class_2680 baseState, class_2251 settings) {
        // baseState is ignored here, while the game's stairs keep it and hand some behaviour to
        // it.
        super(settings);
        method_9590(method_9564().method_11657(field_11571, class_2350.field_11043).method_11657(field_11572, class_2760.field_12617));
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        // Only facing and half are registered, while the game's stairs also have shape and
        // waterlogged.
        builder.method_11667(field_11571, field_11572);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 side = context.method_8038();
        boolean top = side == class_2350.field_11033
            || (side != class_2350.field_11036 && context.method_17698().field_1351 - context.method_8037().method_10264() > 0.5);
        return method_9564().method_11657(field_11571, context.method_8042())
            .method_11657(field_11572, top ? class_2760.field_12619 : class_2760.field_12617);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        return new class_265(state.method_11654(field_11572) == class_2760.field_12619
            ? new class_238(0, 0.5, 0, 1, 1, 1) : new class_238(0, 0, 0, 1, 0.5, 1));
    }
}
