// Stand-in of Minecraft 1.20.1 client.render.entity.feature.VillagerClothingFeatureRenderer (class_3885): keeps the entities it dressed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3885 {
    private final List<class_1309> dressed = new ArrayList<>();

    public void method_17151(class_4587 matrices, class_4597 vertexConsumers, int light, class_1309 entity, float limbAngle,
            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) { // render
        // Records the entity instead of drawing clothing, as Minecraft does.
        dressed.add(entity);
    }

    public List<class_1309> getDressed() {
        return dressed;
    }
}
