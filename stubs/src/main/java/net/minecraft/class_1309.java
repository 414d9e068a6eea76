// Stand-in of Minecraft 1.20.1 entity.LivingEntity (class_1309): health, attributes, status effects, equipment and damage.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    public float field_6220; // prevBodyYaw
    public float field_6241; // headYaw
    public float field_6259; // prevHeadYaw
    public float field_6283; // bodyYaw
    public boolean field_6252; // handSwinging
    private final Map<class_1320, class_1324> attributes = new HashMap<>();
    private final Map<class_1291, class_1293> activeEffects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final class_4095<?> brain = new class_4095<>();
    private float health;
    private float absorption;
    private class_1309 attacker;
    private class_2338 sleepingPosition;
    private class_1268 activeHand;
    private boolean dead;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        method_5996(class_5134.field_23716).method_6192(type.getMaxHealth());
        method_5996(class_5134.field_23719).method_6192(type.getMovementSpeed());
        method_5996(class_5134.field_23721).method_6192(type.getAttackDamage());
        this.health = method_6063();
    }

    public class_1324 method_5996(class_1320 attribute) { // getAttributeInstance
        // Creates any missing attribute on request, unlike Minecraft, which returns null for an
        // attribute the entity does not have.
        return attributes.computeIfAbsent(attribute, class_1324::new);
    }

    public class_5819 method_6051() { // getRandom
        return method_37908().field_9229;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_37908().field_9236) {
            for (class_1293 effect : new ArrayList<>(activeEffects.values())) {
                if (!effect.method_5585(this)) {
                    method_6016(effect.method_5579());
                }
            }
        }
        method_6007();
    }

    /** Gravity: with nothing solid below its feet a living entity falls, and it lands on the top of what it falls onto. */
    public void method_6007() { // tickMovement
        // Only falling is modelled here, unlike Minecraft, whose tickMovement also handles
        // walking, jumping, fluids and collisions.
        if (method_37908().field_9236 || method_5740() || method_5765() || method_23318() < method_37908().method_31607()) {
            return;
        }
        double vy = method_18798().field_1351;
        // Gravity subtracts 0.08 a tick without Minecraft's 0.98 drag, and the downward speed is
        // capped at 3 instead.
        double fall = vy <= 0.0 ? Math.max(vy - 0.08, -3.0) : vy - 0.08;
        for (int y = (int) Math.floor(method_23318() - 0.05); y >= Math.floor(method_23318() + Math.min(fall, 0.0)); y--) {
            class_2338 pos = class_2338.method_49637(method_23317(), y, method_23321());
            class_265 shape = method_37908().method_8320(pos).method_26220(method_37908(), pos);
            double ground = y + shape.top();
            // Feet that the last tick's fall carried into the block still land on its top.
            if (!shape.method_1110() && ground <= method_23318() + Math.max(0.05, -vy) && vy <= 0.0) {
                if (method_23318() + fall <= ground) {
                    method_5814(method_23317(), ground, method_23321());
                    method_18800(method_18798().field_1352, 0.0, method_18798().field_1350);
                    return;
                }
                break;
            }
        }
        method_18800(method_18798().field_1352, fall, method_18798().field_1350);
    }

    // Health and damage.
    public float method_6032() { // getHealth
        return health;
    }

    public void method_6033(float health) { // setHealth
        this.health = Math.max(0.0F, Math.min(health, method_6063()));
    }

    public float method_6063() { // getMaxHealth
        return (float) method_5996(class_5134.field_23716).method_6194();
    }

    public void method_6025(float amount) { // heal
        if (health > 0.0F) {
            method_6033(health + amount);
        }
    }

    public float method_6067() { // getAbsorptionAmount
        return absorption;
    }

    public void method_6073(float amount) { // setAbsorptionAmount
        this.absorption = Math.max(0.0F, amount);
    }

    public boolean method_6039() { // isBlocking
        // A shield counts as raised at once, unlike Minecraft, which blocks only after it has been
        // used for five ticks.
        return method_6115() && method_6030().method_7909() instanceof class_1819;
    }

    /** A raised shield blocks a hit that does not pass shields and comes from in front. */
    public boolean method_6061(class_1282 source) { // blockedByShield
        class_1297 from = source.method_5526();
        if (source.method_48789(class_8103.field_43116) || !method_6039() || from == null) {
            return false;
        }
        double dx = method_23317() - from.method_23317();
        double dz = method_23321() - from.method_23321();
        class_243 facing = class_243.method_1030(0.0F, method_36454());
        return dx * facing.field_1352 + dz * facing.field_1350 < 0.0;
    }

    public boolean method_29504() { // isDead
        return dead || health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && !method_29504();
    }

    /**
     * Fabric's ALLOW_DAMAGE may veto the hit; absorption is used up first, then health, and a death
     * fires AFTER_DEATH and removes the entity.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().field_9236 || method_29504() || method_5655()) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        if (amount > 0.0F && method_6061(source)) {
            return false;
        }
        // Damage goes straight to absorption and health, unlike Minecraft, which first applies
        // armor, enchantments and Resistance and a hit cooldown.
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        method_6033(health - (amount - absorbed));
        if (source.method_5529() instanceof class_1309 living) {
            method_6015(living);
            if (living instanceof class_1657 player) {
                method_29505(player);
            }
        }
        if (health <= 0.0F) {
            method_6078(source);
        }
        return true;
    }

    public void method_6078(class_1282 source) { // onDeath
        if (dead) {
            return;
        }
        dead = true;
        if (source.method_5529() instanceof class_1309 killer && method_37908() instanceof class_3218 world) {
            killer.method_5874(world, this);
        }
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (!(this instanceof class_1657)) {
            // The body is removed at once and no loot drops, unlike Minecraft, which drops loot
            // and removes the body after a 20-tick death animation.
            method_5650(class_5529.field_26998);
        }
    }

    public boolean method_5874(class_3218 world, class_1309 other) { // onKilledOther
        return true;
    }

    public void method_6015(class_1309 attacker) { // setAttacker
        this.attacker = attacker;
    }

    public class_1309 method_6065() { // getAttacker
        return attacker;
    }

    public void method_29505(class_1657 player) { // setAttacking
    }

    public boolean method_6057(class_1297 entity) { // canSee
        // Ignores blocks in the way, unlike Minecraft, which also needs a clear line of sight.
        return entity.method_37908() == method_37908() && method_5858(entity) < 128.0 * 128.0;
    }

    // Status effects.
    public boolean method_6092(class_1293 effect) { // addStatusEffect
        // A weaker amplifier is refused and any other replaces the old outright, unlike Minecraft,
        // which merges durations and can keep weaker effects hidden.
        class_1293 previous = activeEffects.get(effect.method_5579());
        if (previous != null && previous.method_5578() > effect.method_5578()) {
            return false;
        }
        if (previous != null) {
            previous.method_5579().method_5562(this, previous.method_5578());
        }
        activeEffects.put(effect.method_5579(), effect);
        effect.method_5579().method_5555(this, effect.method_5578());
        return true;
    }

    public boolean method_6016(class_1291 type) { // removeStatusEffect
        class_1293 removed = activeEffects.remove(type);
        if (removed != null) {
            type.method_5562(this, removed.method_5578());
        }
        return removed != null;
    }

    public boolean method_6059(class_1291 type) { // hasStatusEffect
        return activeEffects.containsKey(type);
    }

    // Equipment and hands.
    public class_1799 method_6118(class_1304 slot) { // getEquippedStack
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    @Override
    public Iterable<class_1799> method_5661() {
        List<class_1799> armor = new ArrayList<>();
        for (class_1304 slot : class_1304.values()) {
            if (slot.isArmor()) {
                armor.add(method_6118(slot));
            }
        }
        return armor;
    }

    public class_1799 method_5998(class_1268 hand) { // getStackInHand
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public void method_6122(class_1268 hand, class_1799 stack) { // setStackInHand
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public class_1799 method_6047() { // getMainHandStack
        return method_5998(class_1268.field_5808);
    }

    public class_1799 method_6079() { // getOffHandStack
        return method_5998(class_1268.field_5810);
    }

    public void method_6019(class_1268 hand) { // setCurrentHand
        this.activeHand = hand;
    }

    public boolean method_6115() { // isUsingItem
        return activeHand != null;
    }

    public class_1799 method_6030() { // getActiveItem
        return activeHand == null ? class_1799.field_8037 : method_5998(activeHand);
    }

    public void method_6104(class_1268 hand) { // swingHand
        method_23667(hand, false);
    }

    public void method_23667(class_1268 hand, boolean fromServerPlayer) { // swingHand
        field_6252 = true;
    }

    // Sleeping.
    public Optional<class_2338> method_18398() { // getSleepingPosition
        return Optional.ofNullable(sleepingPosition);
    }

    public void method_18403(class_2338 pos) { // sleep
        sleepingPosition = pos;
        method_18380(class_4050.field_18078);
        method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.6875, pos.method_10260() + 0.5);
    }

    public boolean method_6113() { // isSleeping
        return sleepingPosition != null;
    }

    public void method_18400() { // wakeUp
        sleepingPosition = null;
        method_18380(class_4050.field_18076);
    }

    public boolean method_6109() { // isBaby
        return false;
    }

    public class_4095<?> method_18868() { // getBrain
        return brain;
    }

    @Override
    protected void method_5693() {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) {
            health = nbt.method_10550("Health");
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        // Health is saved rounded up to a whole number, unlike Minecraft, which saves it as a
        // float.
        nbt.method_10569("Health", (int) Math.ceil(health));
    }

    public class_2960 method_5989() { // getLootTable
        class_2960 id = class_7923.field_41177.method_10221(method_5864());
        return new class_2960(id.method_12836(), "entities/" + id.method_12832());
    }
}
