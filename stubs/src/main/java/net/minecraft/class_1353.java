// Stand-in of Minecraft 1.20.1 entity.ai.goal.FollowParentGoal (class_1353): a baby walks to the nearest adult of its kind.
package net.minecraft;

public class class_1353 extends class_1352 {
    private final class_1429 field_6455; // animal
    private final double speed;
    private class_1429 parent;

    public class_1353(class_1429 animal, double speed) {
        this.field_6455 = animal;
        this.speed = speed;
    }

    @Override
    public boolean method_6264() {
        if (!field_6455.method_6109()) {
            return false;
        }
        parent = null;
        for (class_1429 candidate : field_6455.method_37908().method_8390(field_6455.getClass(), field_6455.method_5829().method_1009(8.0, 4.0, 8.0),
                entity -> !entity.method_6109())) {
            if (parent == null || field_6455.method_5858(candidate) < field_6455.method_5858(parent)) {
                parent = candidate;
            }
        }
        return parent != null && field_6455.method_5858(parent) >= 9.0;
    }

    @Override
    public boolean method_6266() {
        return field_6455.method_6109() && parent != null && parent.method_5805()
            && field_6455.method_5858(parent) >= 9.0 && field_6455.method_5858(parent) <= 256.0;
    }

    @Override
    public void method_6270() {
        parent = null;
    }

    @Override
    public void method_6268() {
        // Re-paths on every tick, whereas Minecraft re-paths only every 10 ticks.
        field_6455.method_5942().method_6337(parent.method_23317(), parent.method_23318(), parent.method_23321(), speed);
    }
}
