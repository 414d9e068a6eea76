// Stand-in of Minecraft 1.20.1 entity.ai.control.MoveControl (class_1335): steps its mob toward the wanted position.
package net.minecraft;

public class class_1335 {
    protected final class_1308 entity;
    private class_243 target;
    private double speed;

    public class_1335(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6239(double x, double y, double z, double speed) { // moveTo
        this.target = new class_243(x, y, z);
        this.speed = speed;
    }

    public void method_6240() { // tick
        if (target == null) {
            return;
        }
        class_243 offset = target.method_1020(entity.method_19538());
        double step = speed * entity.method_5996(class_5134.field_23719).method_6194();
        // Places the mob outright, whereas Minecraft's move control sets yaw and forward speed and
        // lets movement physics carry the mob.
        entity.method_33574(offset.method_1033() <= step ? target : entity.method_19538().method_1019(offset.method_1029().method_1021(step)));
        if (offset.method_1033() <= step) {
            target = null;
        }
    }
}
