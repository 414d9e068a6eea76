// Stand-in of Minecraft 1.20.1 item.BannerItem (class_1746): a standing banner, or a wall banner when put on a wall.
package net.minecraft;

public class class_1746 extends class_1747 {
    private final class_2248 wallBlock;

    public class_1746(class_2248 standingBlock, class_2248 wallBlock, class_1793 settings) {
        super(standingBlock, settings);
        this.wallBlock = wallBlock;
        class_2248.BLOCK_ITEMS.put(wallBlock, this);
    }

    public class_1767 method_7706() { // getColor
        return ((class_2185) method_7711()).method_9303();
    }

    @Override
    protected class_2680 method_7707(class_1750 context) {
        return context.method_8038().method_10166().method_10179() ? wallBlock.method_9605(context) : method_7711().method_9605(context);
    }
}
