// Stand-in of Minecraft 1.20.1 block.Block (class_2248).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();
    protected final class_2689 field_10647; // stateManager
    private class_2680 defaultState;
    private String translationKey;

    public class_2248(class_2251 settings) {
        super(settings);
        class_2689.class_2690 builder = new class_2689.class_2690(this);
        method_9515(builder);
        this.field_10647 = builder.build();
        this.defaultState = field_10647.method_11664();
    }

    protected void method_9515(class_2689.class_2690 builder) { // appendProperties
    }

    public final class_2680 method_9564() { // getDefaultState
        return defaultState;
    }

    protected final void method_9590(class_2680 state) { // setDefaultState
        this.defaultState = state;
    }

    public String method_9539() { // getTranslationKey
        if (translationKey == null) {
            class_2960 id = class_7923.field_41175.method_10221(this);
            translationKey = "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    @Override
    public class_1792 method_8389() {
        return BLOCK_ITEMS.getOrDefault(this, class_1802.field_8162);
    }

    public static class_2248 method_9503(class_1792 item) { // getBlockFromItem
        return item instanceof class_1747 blockItem ? blockItem.method_7711() : class_2246.field_10124;
    }

    /** The block entity this block keeps at its position, or null for blocks without one. */
    public class_2586 method_10123(class_2338 pos, class_2680 state) { // createBlockEntity
        return null;
    }

    public class_2680 method_9605(class_1750 context) { // getPlacementState
        return method_9564();
    }

    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) { // onUse
        return class_1269.field_5811;
    }

    public static boolean method_9614(class_265 shape) { // isShapeFullCube
        return shape.isFullCube();
    }

    /**
     * Unlike Minecraft, which drops only while the doTileDrops rule is on and jitters the spawn
     * point, this stub spawns any non-empty server-side stack at exactly the block centre.
     */
    public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) { // dropStack
        if (!world.field_9236 && !stack.method_7960()) {
            world.method_8649(new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack));
        }
    }

    /** The drops of the block's loot table, data/<namespace>/loot_tables/blocks/<path>.json. */
    public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos, class_2586 blockEntity,
            class_1297 entity, class_1799 tool) { // getDroppedStacks
        // The pos, blockEntity, entity and tool arguments are ignored here, unlike Minecraft,
        // which puts them into the loot context, so loot conditions on the tool or entity see none
        // of them.
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        class_52 table = world.method_8503().method_3857().getLootTable(new class_2960(id.method_12836(), "blocks/" + id.method_12832()));
        return new ArrayList<>(table.method_51879(new class_8567.class_8568(world).method_51874(class_181.field_1224, state)
            .method_51875(class_173.field_1172), world.field_9229.method_43048(Integer.MAX_VALUE)));
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
