// Stand-in of Minecraft 1.20.1 inventory.CraftingInventory (class_1715): a crafting grid that tells its screen when it changes.
package net.minecraft;

public class class_1715 extends class_1277 implements class_8566 {
    private final class_1703 handler;

    public class_1715(class_1703 handler, int width, int height) {
        super(width * height);
        this.handler = handler;
    }

    @Override
    public void method_5431() {
        if (handler instanceof class_1723 playerHandler) {
            playerHandler.updateResult();
        }
    }
}
