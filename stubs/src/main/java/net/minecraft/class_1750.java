// Stand-in of Minecraft 1.20.1 item.ItemPlacementContext (class_1750): the block position a placement goes to.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(),
            new class_3965(context.method_17698(), context.method_8038(), context.method_8037(), false));
        class_2338 clicked = context.method_8037();
        this.placementPos = context.method_8045().method_8320(clicked).method_26215() ? clicked : clicked.method_10093(context.method_8038());
    }

    @Override
    public class_2338 method_8037() {
        return placementPos;
    }

    public boolean method_7716() { // canPlace
        // Only air counts here, while Minecraft also lets replaceable blocks such as grass be
        // placed over.
        return method_8045().method_8320(placementPos).method_26215();
    }
}
