// Stand-in of Minecraft 1.20.1 entity.ai.pathing.EntityNavigation (class_1408): moves its mob in a straight line, no pathfinding.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1408 {
    protected final class_1308 entity;
    private class_11 currentPath;
    private double speed;

    public class_1408(class_1308 entity) {
        this.entity = entity;
    }

    /** A path of one node per block along the straight line from the mob to the target. */
    public class_11 method_6348(class_2338 target, int distance) { // findPathTo
        // Ignores terrain and the distance argument, and the path always claims to reach the
        // target, whereas Minecraft runs a pathfinder that can fail and return null.
        class_243 start = entity.method_19538();
        class_243 end = class_243.method_24955(target);
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(start.method_1025(end))));
        List<class_9> nodes = new ArrayList<>();
        for (int i = 1; i <= steps; i++) {
            class_2338 pos = class_2338.method_49638(start.method_35590(end, (double) i / steps));
            nodes.add(new class_9(pos.method_10263(), pos.method_10264(), pos.method_10260()));
        }
        return new class_11(nodes, target, true);
    }

    public boolean method_6334(class_11 path, double speed) { // startMovingAlong
        if (path == null) {
            currentPath = null;
            return false;
        }
        currentPath = path;
        this.speed = speed;
        return true;
    }

    public boolean method_6337(double x, double y, double z, double speed) { // startMovingTo
        return method_6334(method_6348(class_2338.method_49637(x, y, z), 1), speed);
    }

    public void method_6344(double speed) { // setSpeed
        this.speed = speed;
    }

    public class_11 method_6345() { // getCurrentPath
        return currentPath;
    }

    public boolean method_6357() { // isIdle
        return currentPath == null || currentPath.method_46();
    }

    public void method_6340() { // stop
        currentPath = null;
    }

    /** Moves the mob toward the current node by its speed times its movement speed attribute. */
    public void method_6360() { // tick
        if (method_6357()) {
            return;
        }
        class_9 node = currentPath.method_40(currentPath.method_39());
        class_243 goal = new class_243(node.field_40 + 0.5, node.field_39, node.field_38 + 0.5);
        class_243 offset = goal.method_1020(entity.method_19538());
        double step = speed * entity.method_5996(class_5134.field_23719).method_6194();
        // Moves the mob directly, whereas Minecraft hands each node to the move control and lets
        // movement physics apply it.
        if (offset.method_1033() <= step) {
            entity.method_33574(goal);
            currentPath.method_42(currentPath.method_39() + 1);
        } else {
            entity.method_33574(entity.method_19538().method_1019(offset.method_1029().method_1021(step)));
        }
        if (offset.method_37268() > 1.0E-4) {
            float yaw = (float) Math.toDegrees(Math.atan2(-offset.field_1352, offset.field_1350));
            entity.method_36456(yaw);
            entity.field_6283 = yaw;
            entity.field_6241 = yaw;
        }
    }
}
