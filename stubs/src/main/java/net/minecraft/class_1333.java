// Stand-in of Minecraft 1.20.1 entity.ai.control.LookControl (class_1333): turns its mob's head toward a point.
package net.minecraft;

public class class_1333 {
    protected final class_1308 entity;

    public class_1333(class_1308 entity) {
        this.entity = entity;
    }

    public void method_20248(double x, double y, double z) { // lookAt
        double dx = x - entity.method_23317();
        double dz = z - entity.method_23321();
        double dy = y - entity.method_23320();
        entity.field_6241 = (float) Math.toDegrees(Math.atan2(-dx, dz));
        entity.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
