// Stand-in of Minecraft 1.20.1 item.BlockItem (class_1747): places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
        class_2248.BLOCK_ITEMS.put(block, this);
    }

    public class_2248 method_7711() { // getBlock
        return block;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return method_7712(new class_1750(context));
    }

    protected class_2680 method_7707(class_1750 context) { // getPlacementState
        return block.method_9605(context);
    }

    /** Sets the placement state at the placement position, runs the block's onPlaced and uses up one item. */
    public class_1269 method_7712(class_1750 context) { // place
        if (!context.method_7716()) {
            return class_1269.field_5814;
        }
        class_2680 state = method_7707(context);
        if (state == null) {
            return class_1269.field_5814;
        }
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        world.method_8652(pos, state, 11);
        // Only bed blocks get onPlaced here, while Minecraft calls it for every placed block and
        // also plays the place sound.
        if (state.method_26204() instanceof class_2244 bed && context.method_8036() != null) {
            bed.method_9567(world, pos, state, context.method_8036(), context.method_8041());
        }
        class_1657 player = context.method_8036();
        if (player == null || !player.method_7337()) {
            context.method_8041().method_7934(1);
        }
        return class_1269.field_5812;
    }

    @Override
    public String method_7876() {
        return block.method_9539();
    }
}
