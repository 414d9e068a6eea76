// Stand-in of Minecraft 1.20.1 screen.AnvilScreenHandler (class_1706): an enchanted book's enchantments go onto the item, for levels.
package net.minecraft;

import java.util.Map;

public class class_1706 extends class_4861 {
    private final class_3915 field_7770 = class_3915.method_17403(); // levelCost

    public class_1706(int syncId, class_1661 playerInventory, class_3914 context) {
        super(null, syncId, playerInventory, context);
    }

    public int method_17402() { // getLevelCost
        return field_7770.method_17407();
    }

    @Override
    public void method_24928() {
        class_1799 base = field_22480.method_5438(0);
        class_1799 addition = field_22480.method_5438(1);
        int cost = 0;
        class_1799 result = class_1799.field_8037;
        // Only an enchanted book as the second input gives a result here, at twice each level,
        // while Minecraft's anvil also repairs, renames and adds prior-work cost.
        if (!base.method_7960() && addition.method_31574(class_1802.field_8598)) {
            result = base.method_7972();
            for (Map.Entry<class_1887, Integer> entry : class_1890.method_8222(addition).entrySet()) {
                result.method_7978(entry.getKey(), entry.getValue());
                cost += entry.getValue() * 2;
            }
        }
        field_22479.method_5447(0, cost > 0 ? result : class_1799.field_8037);
        field_7770.method_17404(cost);
        method_7623();
    }

    @Override
    protected boolean method_24927(class_1657 player, boolean present) {
        return (player.method_31549().field_7477 || player.field_7520 >= field_7770.method_17407()) && field_7770.method_17407() > 0;
    }

    @Override
    protected void method_24923(class_1657 player, class_1799 stack) {
        if (!player.method_31549().field_7477) {
            player.method_7316(-field_7770.method_17407());
        }
        field_22480.method_5447(0, class_1799.field_8037);
        field_22480.method_5434(1, 1);
        field_7770.method_17404(0);
        field_22481.method_17393((world, pos) -> world.method_20290(1030, pos, 0));
    }
}
