// Stand-in of Minecraft 1.20.1 client.render.entity.VillagerEntityRenderer (class_963): the villager texture, then its clothing.
package net.minecraft;

public class class_963 extends class_897<class_1646> {
    private final class_3885 clothing = new class_3885();
    private class_2960 lastTexture;

    public class_963(class_5617.class_5618 context) {
        super(context);
    }

    public class_2960 method_4151(class_1646 villager) { // getTexture
        return new class_2960("minecraft", "textures/entity/villager/villager.png");
    }

    @Override
    public class_2960 method_3931(class_1646 villager) {
        return method_4151(villager);
    }

    @Override
    public void method_3936(class_1646 villager, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        lastTexture = method_4151(villager);
        // Draws only the clothing layer, with zero limb swing; Minecraft also draws the model and
        // other layers.
        clothing.method_17151(matrices, vertexConsumers, light, villager, 0.0F, 0.0F, tickDelta, villager.field_6012 + tickDelta,
            villager.field_6241, villager.method_36455());
    }

    public class_2960 getLastTexture() {
        return lastTexture;
    }

    public class_3885 getClothing() {
        return clothing;
    }
}
