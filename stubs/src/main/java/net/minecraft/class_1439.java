// Stand-in of Minecraft 1.20.1 entity.passive.IronGolemEntity (class_1439): turns on what hurts it and on hostile mobs.
package net.minecraft;

import java.util.UUID;

public class class_1439 extends class_1314 implements class_5354 {
    private UUID angryAt;
    private int attackCooldown;

    public class_1439(class_1299<? extends class_1439> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        // Every hostile mob is a target here, creepers included; Minecraft's iron golem leaves
        // creepers alone.
        field_6185.method_6277(3, new class_1400<>(this, class_1588.class, false));
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        class_1309 target = method_5968();
        if (!method_37908().field_9236 && target != null && target.method_5805()) {
            if (method_5858(target) <= 4.0 && attackCooldown == 0) {
                method_6121(target);
                attackCooldown = 10;
            } else if (method_5942().method_6357()) {
                method_5942().method_6337(target.method_23317(), target.method_23318(), target.method_23321(), 1.0);
            }
        }
    }

    @Override
    public boolean method_6121(class_1297 target) {
        return super.method_6121(target);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean damaged = super.method_5643(source, amount);
        if (damaged && source.method_5529() instanceof class_1309 attacker && !(attacker instanceof class_1657)) {
            method_5980(attacker);
            angryAt = attacker.method_5667();
        }
        return damaged;
    }

    @Override
    public UUID method_29508() {
        return angryAt;
    }

    @Override
    public void method_29513(UUID uuid) {
        this.angryAt = uuid;
    }
}
