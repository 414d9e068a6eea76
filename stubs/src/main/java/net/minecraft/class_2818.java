// Stand-in of Minecraft 1.20.1 world.chunk.WorldChunk (class_2818): its block states and block entities by position.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2818 extends class_2791 {
    final Map<class_2338, class_2680> states = new HashMap<>();
    final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

    public class_2818(class_1937 world, class_1923 pos) {
        super(pos, world);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public Map<class_2338, class_2586> method_12214() { // getBlockEntities
        return blockEntities;
    }
}
