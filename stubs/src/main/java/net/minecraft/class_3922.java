// Stand-in of Minecraft 1.20.1 block.CampfireBlock (class_3922): lit when placed, cooks what is put on it.
package net.minecraft;

public class class_3922 extends class_2248 {
    public class_3922(class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12548, true).method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        builder.method_11667(class_2741.field_12548, class_2741.field_12481);
    }

    /** Food with a campfire recipe used on it goes onto the campfire, to cook for the recipe's time. */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        class_1799 stack = player.method_5998(hand);
        if (world.field_9236 || !(world.method_8321(pos) instanceof class_3924 campfire)) {
            return class_1269.field_5811;
        }
        return world.method_8503().method_3772().method_8132(class_3956.field_17549, new class_1277(stack), world)
            .map(recipe -> campfire.method_17502(player, player.method_31549().field_7477 ? stack.method_7972() : stack,
                class_1863.cookingTime(recipe)) ? class_1269.field_5812 : class_1269.field_21466)
            .orElse(class_1269.field_5811);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_3924(pos, state);
    }
}
