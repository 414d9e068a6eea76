// Stand-in of Minecraft 1.20.1 entity.ai.brain.task.FindPointOfInterestTask (class_4096): picks a point of interest a mob can walk to.
package net.minecraft;

import com.mojang.datafixers.util.Pair;

import java.util.Set;

public class class_4096 {
    private class_4096() {
    }

    /** A path to the nearest of the points, or null when there is none. */
    public static class_11 method_43965(class_1308 entity, Set<Pair<class_6880<class_4158>, class_2338>> pois) { // findPathToPoi
        class_2338 nearest = null;
        for (Pair<class_6880<class_4158>, class_2338> poi : pois) {
            if (nearest == null || entity.method_5707(class_243.method_24955(poi.getSecond())) < entity.method_5707(class_243.method_24955(nearest))) {
                nearest = poi.getSecond();
            }
        }
        return nearest == null ? null : entity.method_5942().method_6348(nearest, 1);
    }
}
