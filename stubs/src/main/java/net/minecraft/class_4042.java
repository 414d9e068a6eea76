// Stand-in of Minecraft 1.20.1 client.render.entity.FoxEntityRenderer (class_4042): turns the fox to its body yaw.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4042 extends class_897<class_4019> {
    public class_4042(class_5617.class_5618 context) {
        super(context);
    }

    protected void method_18334(class_4019 fox, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta) { // setupTransforms
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
    }

    @Override
    public class_2960 method_3931(class_4019 fox) {
        // A fixed texture, unlike Minecraft's, which varies with fox type and sleep.
        return new class_2960("minecraft", "textures/entity/fox/fox.png");
    }

    @Override
    public void method_3936(class_4019 fox, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_18334(fox, matrices, fox.field_6012 + tickDelta, fox.field_6283, tickDelta);
        super.method_3936(fox, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}
