/*
 * Adds three server-side combat effects. Scratch echoes re-deal half of a hit twice after a delay.
 * A wolf-bite bleed deals damage at intervals and lasts longer when the target keeps losing health
 * to tracked damage-over-time. A watchful-shield link heals a blocking defender whenever the
 * attacker it blocked is hurt. All state lives in UUID-keyed maps on one shared instance; register
 * hooks the damage-allow event, which feeds afterDamage, and the end-of-server-tick event, which
 * counts down echoes, advances bleeds and prunes expired entries.
 */
package com.evneza.manager;

import com.evneza.ModEffects;
import com.evneza.item.RewardBookHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class CustomCombatManager {
    public static final CustomCombatManager INSTANCE = new CustomCombatManager();

    /**
     * Tick counts below are server ticks; each echo delay counts from the moment of scheduling, so
     * echoes land 10 and 20 ticks after the hit.
     */
    private static final int SCRATCH_FIRST_ECHO_DELAY_TICKS = 10;
    private static final int SCRATCH_SECOND_ECHO_DELAY_TICKS = 20;
    private static final int SCRATCH_MARK_DURATION_TICKS = 240;
    private static final int SHIELD_MARK_DURATION_TICKS = 140;
    private static final int WOLF_BITE_DURATION_TICKS = 40;
    private static final int WOLF_BITE_DAMAGE_INTERVAL_TICKS = 20;
    /**
     * Fraction of the triggering damage each echo deals: an 8-point hit schedules two 4-point
     * echoes.
     */
    private static final float SCRATCH_DAMAGE_RATIO = 0.50f;
    private static final float WOLF_BITE_DAMAGE_RATIO = 0.02f;
    private static final int WOLF_BITE_DAMAGE_PARTICLE_COUNT = 3;
    private static final int WOLF_BITE_CRIT_PARTICLE_COUNT = 2;
    private static final float WOLF_BITE_CRIT_PARTICLE_CHANCE = 0.35f;
    private static final int SCRATCH_CLAW_MARK_COUNT = 3;
    private static final int SCRATCH_CRIT_PARTICLES_PER_MARK = 2;
    private static final double SCRATCH_CLAW_MARK_SPACING = 0.18;
    private static final double SCRATCH_CLAW_MARK_VERTICAL_STEP = 0.12;
    private static final double SCRATCH_SWEEP_FORWARD_OFFSET = 0.18;
    private static final int WATCHFUL_SHIELD_HEART_PARTICLE_COUNT = 1;
    private static final int WATCHFUL_SHIELD_HAPPY_PARTICLE_COUNT = 3;
    /**
     * Cap on how many distinct attackers one shield holder can be watching at once, checked
     * through countActiveWatchfulShieldTargets.
     */
    private static final int WATCHFUL_SHIELD_MAX_TARGETS = 5;
    private static final float WATCHFUL_SHIELD_HEAL_AMOUNT = 0.5f;

    /**
     * Echoes waiting to fire; each entry carries its own countdown, and serverTick walks the list
     * every tick.
     */
    private final List<ScratchEchoHit> pendingScratchHits = new ArrayList<>();
    /**
     * One mark per target UUID; a newer scratch overwrites the older mark and its expiry.
     */
    private final Map<UUID, ScratchMark> scratchMarks = new HashMap<>();
    /**
     * Active bleeds keyed by target UUID; an entry is dropped when its target is gone or its
     * countdown ends.
     */
    private final Map<UUID, WolfBiteState> wolfBiteStates = new HashMap<>();
    /**
     * Tick on which a target last took a hit whose health loss must not count as damage-over-time;
     * pruned each tick to targets that still bleed.
     */
    private final Map<UUID, Long> wolfBiteObservationSkipTicks = new HashMap<>();
    /**
     * Keyed by the attacker's UUID; each list names the shield holders who blocked that attacker
     * and who are healed when it is hurt.
     */
    private final Map<UUID, List<ShieldWatch>> watchfulShieldMarks = new HashMap<>();

    /**
     * Set only while an echo or bleed hit is being dealt, because that damage fires the damage
     * event again and reaches afterDamage.
     */
    private boolean applyingScratchEcho;
    private boolean applyingWolfBiteDamage;

    private CustomCombatManager() {
    }

    /**
     * Each call adds both listeners again, so calling it twice would double every effect.
     */
    public void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(this::allowDamage);
        ServerTickEvents.END_SERVER_TICK.register(this::serverTick);
    }

    /**
     * Always returns true, so this listener never cancels damage; the same amount is passed as
     * base and taken, and blocked is whether the entity's raised shield stops the hit.
     */
    private boolean allowDamage(class_1309 entity, class_1282 source, float amount) {
        afterDamage(entity, source, amount, amount, entity.method_6061(source));
        return true;
    }

    /**
     * Entry point for callers outside the damage event: marks the target and schedules two echoes
     * at half of baseDamage. Null arguments or a non-positive base do nothing.
     */
    public void triggerScratchEchoes(class_1309 target, class_1297 attacker, float baseDamage) {
        if (target == null || attacker == null || baseDamage <= 0.0f) {
            return;
        }

        markScratchTarget(target, attacker);
        scheduleScratchEchoes(target, attacker, baseDamage * SCRATCH_DAMAGE_RATIO);
    }

    /**
     * Starts or extends a bleed by 40 ticks; ignored when method_5805 reports false for the
     * target.
     */
    public void triggerWolfBite(class_1309 target, class_1297 attacker) {
        if (target == null || attacker == null || !target.method_5805()) {
            return;
        }

        addWolfBiteDuration(target, attacker, WOLF_BITE_DURATION_TICKS);
    }

    /**
     * Runs for every damage attempt on a living entity in a server world, before the damage is
     * applied.
     */
    private void afterDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked) {
        if (!(entity.method_37908() instanceof class_3218 world)) {
            return;
        }

        float effectiveDamage = Math.max(baseDamageTaken, damageTaken);
        // Shield holders watching this entity are healed first, even when the hit is then blocked
        // or filtered out as damage-over-time.
        if (damageTaken > 0.0f) {
            healWatchfulShieldHolders(world.method_8503(), entity);
        }

        // A blocked hit only creates or refreshes a shield watch; it never starts echoes or
        // bleeds.
        if (blocked) {
            handleWatchfulShieldBlock(entity, source);
            return;
        }

        class_1799 attackStack = resolveAttackStack(source);
        boolean weaponLinkedDamage = !attackStack.method_7960();
        // Damage with no attacker while the target burns or has either tracked effect counts as
        // damage-over-time, and such ticks never start echoes or bleeds.
        boolean trackedDotDamage = isTrackedDotDamage(source, entity);

        if (trackedDotDamage || effectiveDamage <= 0.0f) {
            return;
        }

        // Skipped while an echo or bleed hit is being dealt, so an echo cannot schedule further
        // echoes; the scratch ability is read from the attacker's held stack.
        if (!applyingScratchEcho
                && !applyingWolfBiteDamage
                && RewardBookHelper.canScratchActivate(attackStack)) {
            markScratchTarget(entity, source.method_5529());
            scheduleScratchEchoes(entity, source.method_5529(), effectiveDamage * SCRATCH_DAMAGE_RATIO);
        }

        // Only the bleed flag blocks this, so an echo hit from a qualifying weapon can still add
        // 40 bleed ticks.
        if (!applyingWolfBiteDamage
                && RewardBookHelper.canBleedingActivate(attackStack, world.method_30349())) {
            addWolfBiteDuration(entity, source.method_5529(), WOLF_BITE_DURATION_TICKS);
        }

        // Records this tick so tickWolfBiteStates does not read this direct hit's health loss as
        // damage-over-time and extend the bleed.
        wolfBiteObservationSkipTicks.put(entity.method_5667(), entity.method_37908().method_8510());
    }

    /**
     * Links the blocking defender to the attacker for 140 ticks, but only when the item in use
     * carries the watchful shield and the attacker is living.
     */
    private void handleWatchfulShieldBlock(class_1309 defender, class_1282 source) {
        class_1799 activeItem = defender.method_6030();
        if (activeItem.method_7960() || !RewardBookHelper.hasWatchfulShield(activeItem)) {
            return;
        }

        class_1297 attacker = source.method_5529();
        if (!(attacker instanceof class_1309 livingAttacker)) {
            return;
        }

        // If the cap check below returns early, the empty list created here stays until serverTick
        // drops empty lists.
        List<ShieldWatch> watches = watchfulShieldMarks.computeIfAbsent(livingAttacker.method_5667(), ignored -> new ArrayList<>());
        long expiryTick = livingAttacker.method_37908().method_8510() + SHIELD_MARK_DURATION_TICKS;

        boolean refreshed = false;
        // An existing watch by the same holder gets a fresh expiry instead of a duplicate, and
        // such a refresh is not subject to the cap.
        for (int i = 0; i < watches.size(); i++) {
            ShieldWatch watch = watches.get(i);
            if (watch.holderUuid().equals(defender.method_5667())) {
                watches.set(i, new ShieldWatch(defender.method_37908().method_27983(), defender.method_5667(), expiryTick));
                refreshed = true;
                break;
            }
        }

        if (refreshed) {
            return;
        }

        if (countActiveWatchfulShieldTargets(defender) >= WATCHFUL_SHIELD_MAX_TARGETS) {
            return;
        }

        watches.add(new ShieldWatch(defender.method_37908().method_27983(), defender.method_5667(), expiryTick));
    }

    /**
     * Counts attacker lists that hold an unexpired watch by this holder; the break stops one list
     * from counting twice, so the result is the number of distinct watched attackers.
     */
    private int countActiveWatchfulShieldTargets(class_1309 holder) {
        int count = 0;
        long currentTick = holder.method_37908().method_8510();

        for (List<ShieldWatch> watches : watchfulShieldMarks.values()) {
            for (ShieldWatch watch : watches) {
                if (watch.holderUuid().equals(holder.method_5667()) && watch.expiresAtTick() > currentTick) {
                    count++;
                    break;
                }
            }
        }

        return count;
    }

    /**
     * Heals each holder watching the damaged entity by 0.5 per hit. Expired watches, and holders
     * that are missing, dead or removed, are pruned along the way. Holders no longer using the
     * shield keep their watch but get no heal.
     */
    private void healWatchfulShieldHolders(MinecraftServer server, class_1309 damagedEntity) {
        List<ShieldWatch> watches = watchfulShieldMarks.get(damagedEntity.method_5667());
        if (watches == null || watches.isEmpty()) {
            return;
        }

        long currentTick = damagedEntity.method_37908().method_8510();
        Iterator<ShieldWatch> iterator = watches.iterator();
        while (iterator.hasNext()) {
            ShieldWatch watch = iterator.next();
            if (watch.expiresAtTick() <= currentTick) {
                iterator.remove();
                continue;
            }

            class_1309 holder = findLivingEntity(server, watch.worldKey(), watch.holderUuid());
            if (holder == null || !holder.method_5805() || holder.method_31481()) {
                iterator.remove();
                continue;
            }
            if (!isActivelyUsingWatchfulShield(holder)) {
                continue;
            }

            holder.method_6025(WATCHFUL_SHIELD_HEAL_AMOUNT);
            spawnWatchfulShieldHealParticles(holder);
        }

        // Dropping the empty list keeps the map's keys limited to attackers that still have
        // watchers.
        if (watches.isEmpty()) {
            watchfulShieldMarks.remove(damagedEntity.method_5667());
        }
    }

    /**
     * True only while the holder is using an item and that item carries the watchful shield.
     */
    private boolean isActivelyUsingWatchfulShield(class_1309 holder) {
        if (!holder.method_6115()) {
            return false;
        }

        class_1799 activeItem = holder.method_6030();
        return !activeItem.method_7960() && RewardBookHelper.hasWatchfulShield(activeItem);
    }

    /**
     * Zero or negative echo damage schedules nothing; the delay is clamped to at least 1, so the
     * echo fires no sooner than the next serverTick.
     */
    private void scheduleScratchEcho(class_1309 target, class_1297 attacker, float echoDamage, int delayTicks) {
        if (echoDamage <= 0.0f) {
            return;
        }

        // The attacker is stored by UUID and may be null; applyScratchEcho looks it up again when
        // the echo fires.
        UUID attackerUuid = attacker != null ? attacker.method_5667() : null;
        pendingScratchHits.add(new ScratchEchoHit(
                target.method_37908().method_27983(),
                target.method_5667(),
                attackerUuid,
                echoDamage,
                Math.max(1, delayTicks)
        ));
    }

    /**
     * Both echoes carry the same damage and count down independently from now, landing on the 10th
     * and 20th following server ticks.
     */
    private void scheduleScratchEchoes(class_1309 target, class_1297 attacker, float echoDamage) {
        scheduleScratchEcho(target, attacker, echoDamage, SCRATCH_FIRST_ECHO_DELAY_TICKS);
        scheduleScratchEcho(target, attacker, echoDamage, SCRATCH_SECOND_ECHO_DELAY_TICKS);
    }

    /**
     * Replaces any earlier mark for the target with one that expires 240 ticks after the target
     * world's current tick.
     */
    private void markScratchTarget(class_1309 target, class_1297 attacker) {
        UUID attackerUuid = attacker != null ? attacker.method_5667() : null;
        scratchMarks.put(target.method_5667(), new ScratchMark(
                target.method_37908().method_27983(),
                attackerUuid,
                target.method_37908().method_8510() + SCRATCH_MARK_DURATION_TICKS
        ));
    }

    /**
     * Returns the target's mark only if it was made in the same world and has not expired; a stale
     * or cross-world mark is removed when read.
     */
    private ScratchMark getActiveScratchMark(class_1309 target) {
        ScratchMark mark = scratchMarks.get(target.method_5667());
        if (mark == null) {
            return null;
        }
        if (!mark.worldKey().equals(target.method_37908().method_27983())
                || mark.expiresAtTick() <= target.method_37908().method_8510()) {
            scratchMarks.remove(target.method_5667());
            return null;
        }
        return mark;
    }


    /**
     * True while the target is burning or has either of the two tracked effects.
     */
    private boolean isTrackedDotStatus(class_1309 target) {
        return target.method_5809()
                || target.method_6059(class_1294.field_5920)
                || target.method_6059(class_1294.field_5899);
    }

    private boolean isTrackedDotDamage(class_1282 source, class_1309 target) {
        return source.method_5529() == null && (target.method_5809()
                || target.method_6059(class_1294.field_5920)
                || target.method_6059(class_1294.field_5899));
    }

    /**
     * Order matters: echoes fire first and record their skip tick, so the bleed step later in the
     * same tick ignores the health they took.
     */
    private void serverTick(MinecraftServer server) {
        if (!pendingScratchHits.isEmpty()) {
            // Walks backwards so that remove(i) does not shift the entries still to be visited.
            for (int i = pendingScratchHits.size() - 1; i >= 0; i--) {
                ScratchEchoHit hit = pendingScratchHits.get(i);
                // Records are immutable, so each countdown step replaces the entry; an entry at 1
                // fires now, so a 10-tick delay fires on the 10th call.
                if (hit.ticksRemaining() > 1) {
                    pendingScratchHits.set(i, new ScratchEchoHit(
                            hit.worldKey(),
                            hit.targetUuid(),
                            hit.attackerUuid(),
                            hit.damage(),
                            hit.ticksRemaining() - 1
                    ));
                    continue;
                }

                applyScratchEcho(server, hit);
                pendingScratchHits.remove(i);
            }
        }

        // Prunes watches whose world is not loaded or whose expiry has passed, and drops attackers
        // left with no watches.
        if (!watchfulShieldMarks.isEmpty()) {
            Iterator<Map.Entry<UUID, List<ShieldWatch>>> iterator = watchfulShieldMarks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, List<ShieldWatch>> entry = iterator.next();
                entry.getValue().removeIf(watch -> {
                    class_3218 world = server.method_3847(watch.worldKey());
                    return world == null || watch.expiresAtTick() <= world.method_8510();
                });
                if (entry.getValue().isEmpty()) {
                    iterator.remove();
                }
            }
        }

        cleanupScratchMarks(server);
        tickWolfBiteStates(server);
        // Keeps skip ticks only for targets that still bleed, so an entry for a target without a
        // bleed is dropped at the end of the same tick.
        wolfBiteObservationSkipTicks.keySet().retainAll(wolfBiteStates.keySet());
    }

    /**
     * Removes marks whose world is not loaded or whose expiry tick has been reached.
     */
    private void cleanupScratchMarks(MinecraftServer server) {
        if (scratchMarks.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, ScratchMark>> iterator = scratchMarks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ScratchMark> entry = iterator.next();
            class_3218 world = server.method_3847(entry.getValue().worldKey());
            if (world == null || entry.getValue().expiresAtTick() <= world.method_8510()) {
                iterator.remove();
            }
        }
    }

    /**
     * Advances each bleed by one tick. For a fresh 40-tick state with a damage countdown of 20,
     * the countdown reaches 0 on tick 20: damage is dealt, the countdown resets to 20 and 20 ticks
     * remain. On tick 40 the second hit lands and the state is removed, so a bite that is not
     * extended deals two hits.
     */
    private void tickWolfBiteStates(MinecraftServer server) {
        if (wolfBiteStates.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, WolfBiteState>> iterator = wolfBiteStates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, WolfBiteState> entry = iterator.next();
            UUID targetUuid = entry.getKey();
            WolfBiteState state = entry.getValue();
            class_1309 target = findLivingEntity(server, state.worldKey(), targetUuid);
            // A missing, dead or removed target ends the bleed without touching the effect.
            if (target == null || !target.method_5805() || target.method_31481()) {
                wolfBiteObservationSkipTicks.remove(targetUuid);
                iterator.remove();
                continue;
            }

            long currentTick = target.method_37908().method_8510();
            boolean underTrackedDot = isTrackedDotStatus(target);
            float currentHealth = target.method_6032();
            Long skipTick = wolfBiteObservationSkipTicks.get(targetUuid);
            // Health lost on a tick marked by a direct hit, an echo or a bleed hit is not treated
            // as damage-over-time.
            boolean shouldSkipThisTick = skipTick != null && skipTick == currentTick;

            int remainingTicks = state.remainingTicks();
            int ticksUntilDamage = state.ticksUntilDamage();
            // Compares health with the value stored last tick. Last tick's damage-over-time flag
            // also counts, so loss on the tick the status ends still extends the bleed.
            float lostHealth = state.lastHealth() - currentHealth;
            // Each tick with qualifying loss adds a full 40 ticks.
            if (!shouldSkipThisTick && lostHealth > 0.0f && (underTrackedDot || state.underTrackedDot())) {
                remainingTicks += WOLF_BITE_DURATION_TICKS;
            }
            ticksUntilDamage--;

            // Damage waits for the countdown and is skipped once no ticks remain.
            if (ticksUntilDamage <= 0 && remainingTicks > 0) {
                applyWolfBiteDamage(target);
                ticksUntilDamage = WOLF_BITE_DAMAGE_INTERVAL_TICKS;
            }

            // Decrementing after the damage check lets a hit land on the final tick before the
            // state is cleared.
            remainingTicks--;
            if (remainingTicks <= 0) {
                clearWolfBiteEffect(target);
                wolfBiteObservationSkipTicks.remove(targetUuid);
                iterator.remove();
                continue;
            }

            // Refreshes the visible effect to the remaining ticks and stores health and
            // damage-over-time status for next tick's comparison.
            syncWolfBiteEffect(target, remainingTicks);
            entry.setValue(new WolfBiteState(
                    target.method_37908().method_27983(),
                    state.attackerUuid(),
                    remainingTicks,
                    ticksUntilDamage,
                    target.method_6032(),
                    underTrackedDot
            ));
        }
    }

    /**
     * With no state, or one from another world, the bleed starts fresh at extraTicks with a full
     * 20-tick damage countdown. Otherwise extraTicks is added and the countdown is kept, e.g. 15
     * remaining plus 40 gives 55. A null attacker keeps the stored attacker.
     */
    private void addWolfBiteDuration(class_1309 target, class_1297 attacker, int extraTicks) {
        UUID attackerUuid = attacker != null ? attacker.method_5667() : null;
        WolfBiteState state = wolfBiteStates.get(target.method_5667());
        int totalTicks;
        if (state == null || !state.worldKey().equals(target.method_37908().method_27983())) {
            totalTicks = extraTicks;
            wolfBiteStates.put(target.method_5667(), new WolfBiteState(
                    target.method_37908().method_27983(),
                    attackerUuid,
                    totalTicks,
                    WOLF_BITE_DAMAGE_INTERVAL_TICKS,
                    target.method_6032(),
                    isTrackedDotStatus(target)
            ));
        } else {
            totalTicks = state.remainingTicks() + extraTicks;
            wolfBiteStates.put(target.method_5667(), new WolfBiteState(
                    target.method_37908().method_27983(),
                    attackerUuid != null ? attackerUuid : state.attackerUuid(),
                    totalTicks,
                    state.ticksUntilDamage(),
                    target.method_6032(),
                    state.underTrackedDot()
            ));
        }
        syncWolfBiteEffect(target, totalTicks);
    }

    /**
     * Deals 2% of the method_6063 value with a floor of 0.1: 20 gives 0.4, and anything under 5
     * gives 0.1.
     */
    private void applyWolfBiteDamage(class_1309 target) {
        if (!(target.method_37908() instanceof class_3218 world)) {
            return;
        }

        float damage = Math.max(0.1f, target.method_6063() * WOLF_BITE_DAMAGE_RATIO);
        // The flag makes the resulting damage event skip echo and bleed triggers; finally clears
        // it even if dealing the damage throws.
        applyingWolfBiteDamage = true;
        try {
            target.method_5643(world.method_48963().method_48831(), damage);
        } finally {
            applyingWolfBiteDamage = false;
        }
        spawnWolfBiteParticles(world, target);
        // Marks this tick so the bleed's own hit is not read as damage-over-time loss.
        wolfBiteObservationSkipTicks.put(target.method_5667(), target.method_37908().method_8510());
    }

    /**
     * Particle spread scales with the target's two size values but never drops below 0.12.
     */
    private void spawnWolfBiteParticles(class_3218 world, class_1309 target) {
        double x = target.method_23317();
        double y = target.method_23323(0.5D);
        double z = target.method_23321();
        double horizontalSpread = Math.max(0.12D, target.method_17681() * 0.25D);
        double verticalSpread = Math.max(0.12D, target.method_17682() * 0.20D);

        world.method_14199(class_2398.field_11209, x, y, z, WOLF_BITE_DAMAGE_PARTICLE_COUNT,
                horizontalSpread, verticalSpread, horizontalSpread, 0.0D);
        if (world.method_8409().method_43057() < WOLF_BITE_CRIT_PARTICLE_CHANCE) {
            world.method_14199(class_2398.field_11205, x, y, z, WOLF_BITE_CRIT_PARTICLE_COUNT,
                    horizontalSpread, verticalSpread, horizontalSpread, 0.0D);
        }
    }

        /**
         * A non-positive duration removes the effect instead of applying one.
         */
        private void syncWolfBiteEffect(class_1309 target, int remainingTicks) {
        if (remainingTicks <= 0) {
        clearWolfBiteEffect(target);
        return;
        }
                target.method_6092(new class_1293(ModEffects.WOLF_BITE, remainingTicks, 0, false, true, true));
        }

        private void clearWolfBiteEffect(class_1309 target) {
                target.method_6016(ModEffects.WOLF_BITE);
        }

    /**
     * Fires only if the target is still alive and present. The attacker is looked up again, and if
     * it cannot be found a source without an attacker is used.
     */
    private void applyScratchEcho(MinecraftServer server, ScratchEchoHit hit) {
        class_1309 target = findLivingEntity(server, hit.worldKey(), hit.targetUuid());
        if (target == null || !target.method_5805() || target.method_31481()) {
            return;
        }

        class_3218 world = server.method_3847(hit.worldKey());
        if (world == null) {
            return;
        }

        class_1297 attacker = hit.attackerUuid() != null ? findEntity(world, hit.attackerUuid()) : null;
        class_1282 damageSource;
        // Player attackers and other living attackers each get an attacker-bearing source.
        if (attacker instanceof class_1657 player) {
            damageSource = world.method_48963().method_48802(player);
        } else if (attacker instanceof class_1309 living) {
            damageSource = world.method_48963().method_48812(living);
        } else {
            damageSource = world.method_48963().method_48831();
        }

        // Keeps the echo's own damage event from scheduling further echoes.
        applyingScratchEcho = true;
        boolean damaged;
        try {
            damaged = target.method_5643(damageSource, hit.damage());
        } finally {
            applyingScratchEcho = false;
        }

        // Particles and the skip tick follow only when the damage call reports success.
        if (damaged) {
            spawnScratchEchoParticles(world, target, attacker);
            wolfBiteObservationSkipTicks.put(target.method_5667(), target.method_37908().method_8510());
        }
    }

    /**
     * Spawns one sweep particle just past the target along the attacker-to-target direction, three
     * claw marks along the perpendicular, and a small burst at the target.
     */
    private void spawnScratchEchoParticles(class_3218 world, class_1309 target, class_1297 attacker) {
        double targetX = target.method_23317();
        double targetY = target.method_23323(0.55D);
        double targetZ = target.method_23321();

        // Defaults to the +Z direction when there is no attacker or it stands within 0.0001 of the
        // target horizontally, which avoids dividing by zero.
        double dirX = 0.0D;
        double dirZ = 1.0D;
        if (attacker != null) {
            double dx = targetX - attacker.method_23317();
            double dz = targetZ - attacker.method_23321();
            double length = Math.sqrt(dx * dx + dz * dz);
            if (length > 0.0001D) {
                dirX = dx / length;
                dirZ = dz / length;
            }
        }

        // Rotates the direction 90 degrees in the horizontal plane.
        double perpX = -dirZ;
        double perpZ = dirX;
        double sweepX = targetX + dirX * SCRATCH_SWEEP_FORWARD_OFFSET;
        double sweepZ = targetZ + dirZ * SCRATCH_SWEEP_FORWARD_OFFSET;

        world.method_14199(class_2398.field_11227, sweepX, targetY, sweepZ, 1, 0.0D, 0.0D, 0.0D, 0.0D);

        double halfSpan = SCRATCH_CLAW_MARK_SPACING;
        for (int i = 0; i < SCRATCH_CLAW_MARK_COUNT; i++) {
            // With spacing 0.18, the three marks sit at -0.18, 0 and 0.18 along the perpendicular
            // and at -0.12, 0 and +0.12 in height, forming a slanted slash.
            double lineOffset = (i * SCRATCH_CLAW_MARK_SPACING) - halfSpan;
            double markX = targetX + perpX * lineOffset;
            double markY = targetY + ((i - 1) * SCRATCH_CLAW_MARK_VERTICAL_STEP);
            double markZ = targetZ + perpZ * lineOffset;
            world.method_14199(class_2398.field_11205, markX, markY, markZ, SCRATCH_CRIT_PARTICLES_PER_MARK,
                    0.03D, 0.03D, 0.03D, 0.0D);
        }

        world.method_14199(class_2398.field_11209, targetX, targetY, targetZ, 2, 0.12D, 0.12D, 0.12D, 0.0D);
    }

    private void spawnWatchfulShieldHealParticles(class_1309 holder) {
        if (!(holder.method_37908() instanceof class_3218 world)) {
            return;
        }

        double x = holder.method_23317();
        double y = holder.method_23323(0.80D);
        double z = holder.method_23321();
        double horizontalSpread = Math.max(0.12D, holder.method_17681() * 0.18D);
        double verticalSpread = Math.max(0.08D, holder.method_17682() * 0.10D);

        world.method_14199(class_2398.field_11201, x, y, z, WATCHFUL_SHIELD_HEART_PARTICLE_COUNT,
                horizontalSpread, verticalSpread, horizontalSpread, 0.0D);
        world.method_14199(class_2398.field_11211, x, y - 0.12D, z, WATCHFUL_SHIELD_HAPPY_PARTICLE_COUNT,
                horizontalSpread, verticalSpread, horizontalSpread, 0.0D);
    }

    /**
     * Uses the living attacker's first held stack and falls back to the second when the first is
     * empty. Returns the empty stack constant when there is no living attacker or both stacks are
     * empty.
     */
    private class_1799 resolveAttackStack(class_1282 source) {
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1309 living) {
            class_1799 weapon = living.method_6047();
            if (weapon.method_7960()) {
                weapon = living.method_6079();
            }
            if (!weapon.method_7960()) {
                return weapon;
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Returns null when the world is not loaded, the UUID is not found or the entity is not
     * living.
     */
    private class_1309 findLivingEntity(MinecraftServer server, class_5321<class_1937> worldKey, UUID uuid) {
        class_3218 world = server.method_3847(worldKey);
        if (world == null) {
            return null;
        }
        class_1297 entity = findEntity(world, uuid);
        return entity instanceof class_1309 living ? living : null;
    }

        private class_1297 findEntity(class_3218 world, UUID uuid) {
        return world.method_14190(uuid);
        }

    /**
     * Pending echo; ticksRemaining drops by one per server tick.
     */
    private record ScratchEchoHit(
            class_5321<class_1937> worldKey,
            UUID targetUuid,
            UUID attackerUuid,
            float damage,
            int ticksRemaining
    ) {
    }

    private record ScratchMark(
            class_5321<class_1937> worldKey,
            UUID attackerUuid,
            long expiresAtTick
    ) {
    }

    /**
     * lastHealth and underTrackedDot are last tick's snapshot, used to spot damage-over-time loss.
     */
    private record WolfBiteState(
            class_5321<class_1937> worldKey,
            UUID attackerUuid,
            int remainingTicks,
            int ticksUntilDamage,
            float lastHealth,
            boolean underTrackedDot
    ) {
    }

    /**
     * holderUuid is the defender who blocked; the attacker is the map key.
     */
    private record ShieldWatch(
            class_5321<class_1937> worldKey,
            UUID holderUuid,
            long expiresAtTick
    ) {
    }
}
