// Stand-in of Minecraft 1.20.1 entity.attribute.EntityAttributes (class_5134).
package net.minecraft;

public class class_5134 {
    public static final class_1320 field_23716 = new class_1320("attribute.name.generic.max_health", 20.0); // MAX_HEALTH
    public static final class_1320 field_23719 = new class_1320("attribute.name.generic.movement_speed", 0.7); // MOVEMENT_SPEED
    public static final class_1320 field_23721 = new class_1320("attribute.name.generic.attack_damage", 2.0); // ATTACK_DAMAGE
    public static final class_1320 field_23724 = new class_1320("attribute.name.generic.armor", 0.0); // ARMOR

    private class_5134() {
    }
}
