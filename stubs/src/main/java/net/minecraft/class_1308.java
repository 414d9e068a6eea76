// Stand-in of Minecraft 1.20.1 entity.mob.MobEntity (class_1308): goals, navigation, controls and a target.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1308 extends class_1309 implements class_8152 {
    protected final class_1355 field_6201 = new class_1355(); // goalSelector
    protected final class_1355 field_6185 = new class_1355(); // targetSelector
    protected class_1408 field_6189; // navigation
    protected class_1335 field_6207; // moveControl
    protected class_1333 field_6206; // lookControl
    protected class_1334 field_6204; // jumpControl
    private final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);
    private class_1309 target;
    private boolean canPickUpLoot;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6189 = new class_1408(this);
        this.field_6207 = new class_1335(this);
        this.field_6206 = new class_1333(this);
        this.field_6204 = new class_1334(this);
        if (world != null && !world.field_9236) {
            method_5959();
        }
    }

    protected void method_5959() { // initGoals
    }

    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, class_2487 entityNbt) { // initialize
        return entityData;
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (!method_37908().field_9236) {
            field_6185.method_6275();
            field_6201.method_6275();
            field_6189.method_6360();
            method_5958();
            // Look and jump controls are not ticked, unlike Minecraft, which ticks them after move
            // control.
            field_6207.method_6240();
        }
    }

    protected void method_5958() { // mobTick
    }

    public class_1408 method_5942() { // getNavigation
        return field_6189;
    }

    public class_1335 method_5962() { // getMoveControl
        return field_6207;
    }

    public class_1333 method_5988() { // getLookControl
        return field_6206;
    }

    public class_1334 method_5993() { // getJumpControl
        return field_6204;
    }

    @Override
    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(class_1309 target) { // setTarget
        this.target = target;
    }

    public boolean method_6121(class_1297 target) { // tryAttack
        // Uses only the attack damage attribute, unlike Minecraft, which adds enchantment damage,
        // knockback and Fire Aspect.
        float damage = (float) method_5996(class_5134.field_23721).method_6194();
        return target.method_5643(method_37908().method_48963().method_48812(this), damage);
    }

    /**
     * Does nothing here, unlike Minecraft, where it makes the mob persistent so it does not
     * despawn.
     */
    public void method_5971() { // setPersistent
    }

    public boolean method_5936() { // canPickUpLoot
        return canPickUpLoot;
    }

    public void method_5952(boolean canPickUpLoot) { // setCanPickUpLoot
        this.canPickUpLoot = canPickUpLoot;
    }

    public void method_5946(class_1304 slot, float chance) { // setEquipmentDropChance
        dropChances.put(slot, chance);
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }
}
