// Stand-in of Minecraft 1.20.1 block.BedBlock (class_2244): a foot and a head half, facing where the placer looks.
package net.minecraft;

public class class_2244 extends class_2383 {
    public static final class_2754<class_2742> field_9967 = class_2741.field_12483; // PART
    public static final class_2746 field_9968 = class_2741.field_12528; // OCCUPIED
    private final class_1767 color;

    public class_2244(class_1767 color, class_2251 settings) {
        super(settings);
        this.color = color;
        method_9590(method_9564().method_11657(field_9967, class_2742.field_12557).method_11657(field_9968, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        builder.method_11667(field_11177, field_9967, field_9968);
    }

    public class_1767 method_9487() { // getColor
        return color;
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 facing = context.method_8042();
        class_2338 headPos = context.method_8037().method_10093(facing);
        return context.method_8045().method_8320(headPos).method_26215() ? method_9564().method_11657(field_11177, facing) : null;
    }

    /** The head half goes one block further in the facing direction. */
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) { // onPlaced
        world.method_8652(pos.method_10093(state.method_11654(field_11177)), state.method_11657(field_9967, class_2742.field_12560), 3);
    }

    /** Using a bed sets the player's spawn point at its head half, as trying to sleep in it does. */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (world.field_9236 || !(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_21466;
        }
        class_2338 headPos = state.method_11654(field_9967) == class_2742.field_12560 ? pos : pos.method_10093(state.method_11654(field_11177));
        serverPlayer.method_26284(world.method_27983(), headPos, player.method_36454(), false, true);
        return class_1269.field_5812;
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        return new class_265(new class_238(0, 0, 0, 1, 0.5625, 1));
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2586(class_2591.field_11910, pos, state);
    }
}
