// Stand-in of Minecraft 1.20.1 block.entity.BlockEntityType (class_2591): the blocks that may hold this block entity.
package net.minecraft;

import java.util.Set;

public class class_2591<T extends class_2586> {
    /**
     * Fewer blocks than Minecraft, whose banner type covers all 32 banner blocks and bed type all
     * 16 beds.
     */
    public static final class_2591<class_2586> field_11905 = new class_2591<>(Set.of(class_2246.field_10154, class_2246.field_10202, // BANNER
        class_2246.field_10198, class_2246.field_10594, class_2246.field_10547, class_2246.field_10139));
    public static final class_2591<class_2586> field_11910 = new class_2591<>(Set.of(class_2246.field_10120, class_2246.field_10069)); // BED
    public static final class_2591<class_3719> field_16411 = new class_2591<>(Set.of(class_2246.field_16328)); // BARREL
    public static final class_2591<class_2586> field_16413 = new class_2591<>(Set.of(class_2246.field_16332)); // BELL
    public static final class_2591<class_3924> field_17380 = new class_2591<>(Set.of(class_2246.field_17350, class_2246.field_23860)); // CAMPFIRE
    private Set<class_2248> field_19315; // blocks

    private class_2591(Set<class_2248> blocks) {
        this.field_19315 = blocks;
    }

    public boolean method_20526(class_2680 state) { // supports
        return field_19315.contains(state.method_26204());
    }
}
