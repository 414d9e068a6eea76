// Stand-in of Fabric API's FabricItemGroup.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
    private FabricItemGroup() {
    }

    // A builder whose place among the tabs is left open.
    public static class_1761.class_7913 builder() {
        return new class_1761.class_7913();
    }
}
