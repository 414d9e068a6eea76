// Stand-in of Minecraft 1.20.1 block.BellBlock (class_3709).
package net.minecraft;

public class class_3709 extends class_2248 {
    public class_3709(class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        builder.method_11667(class_2741.field_12481);
    }

    /** Rings the bell, heard by the villagers around it. */
    public boolean method_17026(class_1297 entity, class_1937 world, class_2338 pos, class_2350 direction) { // ring
        // Unlike Minecraft, this always returns true and only plays the sound; no bell block
        // entity is checked or set ringing.
        world.method_8396(null, pos, class_3417.field_17265, class_3419.field_15245, 2.0F, 1.0F);
        return true;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return method_17026(player, world, pos, hit.method_17780()) ? class_1269.field_5812 : class_1269.field_5811;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2586(class_2591.field_16413, pos, state);
    }
}
