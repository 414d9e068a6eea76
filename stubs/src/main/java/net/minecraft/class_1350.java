// Stand-in of Minecraft 1.20.1 entity.ai.goal.FollowOwnerGoal (class_1350).
package net.minecraft;

import java.util.EnumSet;

public class class_1350 extends class_1352 {
    private final class_1321 field_6448; // tameable
    private final double speed;
    private final float minDistance;
    private final float maxDistance;
    private class_1309 owner;

    public class_1350(class_1321 tameable, double speed, float minDistance, float maxDistance) {
        this.field_6448 = tameable;
        this.speed = speed;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 candidate = field_6448.method_35057();
        if (candidate == null || candidate.method_7325() || field_6448.method_24345()
                || field_6448.method_5858(candidate) < minDistance * minDistance) {
            return false;
        }
        owner = candidate;
        return true;
    }

    @Override
    public boolean method_6266() {
        return !field_6448.method_5942().method_6357() && !field_6448.method_24345()
            && field_6448.method_5858(owner) > maxDistance * maxDistance;
    }

    @Override
    public void method_6269() {
        field_6448.method_5942().method_6337(owner.method_23317(), owner.method_23318(), owner.method_23321(), speed);
    }

    @Override
    public void method_6270() {
        owner = null;
        field_6448.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        if (field_6448.method_5858(owner) >= 144.0) {
            // Teleports onto the owner's exact spot, while Minecraft tries random open spots near
            // the owner and stays put if none fits.
            field_6448.method_5808(owner.method_23317(), owner.method_23318(), owner.method_23321(), field_6448.method_36454(), 0.0F);
            field_6448.method_5942().method_6340();
        } else if (field_6448.method_5942().method_6357()) {
            // Minecraft re-paths every 10 ticks, not only when idle.
            field_6448.method_5942().method_6337(owner.method_23317(), owner.method_23318(), owner.method_23321(), speed);
        }
    }
}
