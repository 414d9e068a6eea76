// Stand-in of Minecraft 1.20.1 client.render.VertexConsumerProvider (class_4597): nothing is really drawn.
package net.minecraft;

public interface class_4597 {
}
