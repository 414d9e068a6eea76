// Stand-in of Minecraft 1.20.1 registry.tag.ItemTags (class_3489).
package net.minecraft;

public final class class_3489 {
    public static final class_6862<class_1792> field_15527 = of("fishes"); // FISHES
    public static final class_6862<class_1792> field_24481 = of("piglin_loved"); // PIGLIN_LOVED

    private class_3489() {
    }

    private static class_6862<class_1792> of(String id) {
        return class_6862.method_40092(class_7924.field_41197, new class_2960(id));
    }
}
