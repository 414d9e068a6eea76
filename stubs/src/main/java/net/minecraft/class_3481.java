// Stand-in of Minecraft 1.20.1 registry.tag.BlockTags (class_3481).
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_15477 = of("wooden_pressure_plates"); // WOODEN_PRESSURE_PLATES

    private class_3481() {
    }

    private static class_6862<class_2248> of(String id) {
        return class_6862.method_40092(class_5321.method_29180(new class_2960("block")), new class_2960(id));
    }
}
