// Stand-in of Minecraft 1.20.1 client.render.entity.EmptyEntityRenderer (class_6344): draws nothing.
package net.minecraft;

public class class_6344<T extends class_1297> extends class_897<T> {
    public class_6344(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(T entity) {
        // The game gives the block atlas texture instead.
        return new class_2960("minecraft", "textures/misc/white.png");
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
