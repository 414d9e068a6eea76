// Stand-in of Minecraft 1.20.1 block.entity.CampfireBlockEntity (class_3924): four slots that cook by the campfire recipes.
package net.minecraft;

import java.util.Optional;

public class class_3924 extends class_2586 {
    private final class_2371<class_1799> itemsBeingCooked = class_2371.method_10213(4, class_1799.field_8037);
    private final int[] cookingTimes = new int[4];
    private final int[] cookingTotalTimes = new int[4];

    public class_3924(class_2338 pos, class_2680 state) {
        super(class_2591.field_17380, pos, state);
    }

    /** Puts one item of the stack on a free slot; false when every slot is taken. */
    public boolean method_17502(class_1297 user, class_1799 stack, int cookTime) { // addItem
        for (int slot = 0; slot < 4; slot++) {
            if (itemsBeingCooked.get(slot).method_7960()) {
                cookingTotalTimes[slot] = cookTime;
                cookingTimes[slot] = 0;
                itemsBeingCooked.set(slot, stack.method_7971(1));
                return true;
            }
        }
        return false;
    }

    @Override
    void serverTick(class_3218 world) {
        if (method_11010().method_28498(class_2741.field_12548) && method_11010().method_11654(class_2741.field_12548)) {
            method_31666(world, field_11867, method_11010(), this);
        }
    }

    /** Counts each slot's cooking time up and spills the recipe's result once it is done. */
    public static void method_31666(class_1937 world, class_2338 pos, class_2680 state, class_3924 campfire) { // litServerTick
        for (int slot = 0; slot < 4; slot++) {
            class_1799 stack = campfire.itemsBeingCooked.get(slot);
            if (stack.method_7960() || ++campfire.cookingTimes[slot] < campfire.cookingTotalTimes[slot]) {
                continue;
            }
            class_1263 input = new class_1277(stack);
            Optional<class_1799> result = world.method_8503().method_3772().method_8132(class_3956.field_17549, input, world)
                .map(recipe -> recipe.method_8116(input, world.method_30349()));
            class_1264.method_5449(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), result.orElse(stack));
            campfire.itemsBeingCooked.set(slot, class_1799.field_8037);
        }
    }
}
