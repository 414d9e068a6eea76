// Stand-in of Minecraft 1.20.1 entity.mob.ZombieEntity (class_1642): a villager it kills turns into a zombie.
package net.minecraft;

public class class_1642 extends class_1588 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
        field_6185.method_6277(3, new class_1400<>(this, class_3988.class, false));
    }

    @Override
    public boolean method_5874(class_3218 world, class_1309 other) {
        boolean result = super.method_5874(world, other);
        // A villager killed here is always converted; in Minecraft there is no conversion on easy
        // and half of them convert on normal.
        if (other instanceof class_1646 villager) {
            class_1642 zombie = class_1299.field_6051.method_5883(world);
            zombie.method_5808(villager.method_23317(), villager.method_23318(), villager.method_23321(), villager.method_36454(), 0.0F);
            world.method_8649(zombie);
            villager.method_31472();
            result = false;
        }
        return result;
    }
}
