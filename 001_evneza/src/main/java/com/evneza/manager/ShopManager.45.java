package com.evneza.manager;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1439;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4019;
import net.minecraft.class_5134;
import net.minecraft.class_5354;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;

/**
 * Holds all per-assistant state in maps and sets keyed by entity UUID. Deadlines are stored as
 * tickCounter values, so every cooldown and suppression is measured against that counter.
 */
public class ShopManager {

    public enum AssistantFollowToggleResult {
        STARTING,
        STOPPING,
        UNCHANGED
    }

    /**
     * This fixed id is the only handle for finding and removing the follow armor modifier.
     * Changing it leaves modifiers added under the old id attached with no way to remove them.
     */
    private static final UUID SHOP_ASSISTANT_FOLLOW_ARMOR_ID = UUID.fromString("cfa22251-49bc-45e2-b04e-8d1b03b73930");

    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Set<UUID> catShopAssistantUuids = new HashSet<>();
    private final Set<UUID> catAssistantOwnerSleepActive = new HashSet<>();
    private final Set<UUID> dogShopAssistantUuids = new HashSet<>();
    private final Set<UUID> foxShopAssistantUuids = new HashSet<>();
    private final Map<UUID, WorldPos> protectedAssistantBeds = new HashMap<>();
    private final Set<UUID> invalidatedAssistantBedBindings = new HashSet<>();
    /**
     * Each value is the first tick at which a new toggle is accepted. The entry blocks toggling
     * while the value is greater than tickCounter.
     */
    private final Map<UUID, Integer> assistantFollowToggleCooldownUntil = new HashMap<>();
    /**
     * Entries are removed on the first player hit of that mob, whether or not they have expired.
     */
    private final Map<UUID, Integer> retreatAggroSuppressedUntil = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Random random = new Random();
    private int tickCounter = 0;

    /**
     * The rejection checks run before computeIfAbsent, so a rejected toggle never creates an
     * assignment. An assistant that is already following is only stopped by its own owner, and
     * only once its transition has finished. Otherwise following starts.
     */
    public AssistantFollowToggleResult toggleAssistantFollow(class_3222 player, class_1308 assistant) {
        if (!isShopAssistant(assistant) || assistant.method_37908() != player.method_37908()) {
            return AssistantFollowToggleResult.UNCHANGED;
        }
        if (isAnimalShopAssistant(assistant)
                && (animalAssignments.containsKey(assistant.method_5667())
                        || animalReviewEffects.containsKey(assistant.method_5667()))) {
            return AssistantFollowToggleResult.UNCHANGED;
        }
        if (isAnimalAssistantManuallySitting(assistant)) {
            return AssistantFollowToggleResult.UNCHANGED;
        }
        // Both successful branches set the deadline to tickCounter + 5. A toggle at tick 100
        // blocks ticks 100 to 104 and accepts again at 105.
        Integer toggleCooldownUntil = assistantFollowToggleCooldownUntil.get(assistant.method_5667());
        if (toggleCooldownUntil != null && toggleCooldownUntil > tickCounter) {
            return AssistantFollowToggleResult.UNCHANGED;
        }
        ShopAssistantAssignment assignment = shopAssistantAssignments.computeIfAbsent(
                assistant.method_5667(),
                uuid -> new ShopAssistantAssignment());
        if (isAnimalShopAssistant(assistant) && assignment.returningToFlag) {
            cancelAnimalAssistantFlagRecall(assistant, assignment);
        }
        if (assignment.isFollowingOrTransitioning()) {
            // A null owner does not block here, so any player can stop a follow that has no owner.
            if (assignment.followOwnerUuid != null && !assignment.followOwnerUuid.equals(player.method_5667())) {
                return AssistantFollowToggleResult.UNCHANGED;
            }
            // A toggle during the 30-tick STARTING or STOPPING transition is ignored, so it cannot
            // reverse a transition halfway.
            if (assignment.followState == ShopAssistantAssignment.FollowState.STARTING
                    || assignment.followState == ShopAssistantAssignment.FollowState.STOPPING) {
                return AssistantFollowToggleResult.UNCHANGED;
            }
            if (assistant instanceof class_1646 villager) {
                cancelAssistantFollowMeal((class_3218) assistant.method_37908(), villager, true);
            } else if (isAnimalShopAssistant(assistant)) {
                ShopAssistantAssignment animalAssignment = shopAssistantAssignments.get(assistant.method_5667());
                if (animalAssignment != null && animalAssignment.hasCatMealTask()) {
                    cancelAnimalAssistantMeal((class_3218) assistant.method_37908(), assistant, animalAssignment, true);
                }
            }
            // The serve task is also interrupted when only a stack is carried, so carriedStack is
            // handled even with no task.
            if (assignment.hasTask() || !assignment.carriedStack.method_7960()) {
                interruptAssistantServeTask((class_3218) assistant.method_37908(), assistant, assignment, true);
            }
            clearAssistantForage(assistant, assignment);
            clearAssistantCombat(assistant, assignment);
            assignment.fleeTicks = 0;
            assignment.fleeFromPos = null;
            assignment.followState = ShopAssistantAssignment.FollowState.STOPPING;
            assignment.followTransitionTicks = 30;
            assignment.followAnchorPos = assistant.method_24515().method_10062();
            assistant.method_5942().method_6340();
            assistantFollowToggleCooldownUntil.put(
                    assistant.method_5667(),
                    tickCounter + 5);
            return AssistantFollowToggleResult.STOPPING;
        }
        // This path passes false to cancelAnimalAssistantMeal, while the stopping path passes
        // true.
        if (isAnimalShopAssistant(assistant)) {
            ShopAssistantAssignment animalAssignment = shopAssistantAssignments.get(assistant.method_5667());
            if (animalAssignment != null && animalAssignment.hasCatMealTask()) {
                cancelAnimalAssistantMeal((class_3218) assistant.method_37908(), assistant, animalAssignment, false);
            }
        }

        VillagerAssignment mealAssignment = assignments.get(assistant.method_5667());
        if (mealAssignment != null && assistant instanceof class_1646 villager) {
            releaseVillager(villager, mealAssignment);
        }
        if (assignment.hasTask() || !assignment.carriedStack.method_7960()) {
            interruptAssistantServeTask((class_3218) assistant.method_37908(), assistant, assignment, true);
        }
        clearAssistantForage(assistant, assignment);
        clearAssistantCombat(assistant, assignment);
        assignment.fleeTicks = 0;
        assignment.fleeFromPos = null;
        // The flag and idle anchors are dropped so following starts with no flag or idle anchor
        // set.
        assignment.flagPos = null;
        assignment.idleAnchorPos = null;
        assignment.followState = ShopAssistantAssignment.FollowState.STARTING;
        assignment.followOwnerUuid = player.method_5667();
        assignment.followTransitionTicks = 30;
        assignment.followAnchorPos = assistant.method_24515().method_10062();
        // This records whether following began with no registered flag nearby.
        // followFlagEntryClearAt is reset to -1 together with the entry tracking.
        assignment.followWasOutsideFlagRange = findNearbyRegisteredFlag((class_3218) assistant.method_37908(), assistant.method_24515()) == null;
        assignment.followFlagEntryClearAt = -1L;
        clearAssistantFollowFlagEntryTracking(assistant);
        clearAssistantFollowOwnerTags(assistant);
        removeAssistantFollowArmor(assistant);
        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        assistant.method_5942().method_6340();
        assistantFollowToggleCooldownUntil.put(
                assistant.method_5667(),
                tickCounter + 5);
        return AssistantFollowToggleResult.STARTING;
    }

    /**
     * The modifier is added only when no modifier with this id is present, so repeated calls never
     * stack beyond one +18.0. An entity without the attribute (null) is left unchanged.
     */
    private void ensureAssistantFollowArmor(class_1308 assistant) {
        class_1324 armor = assistant.method_5996(class_5134.field_23724);
        if (armor != null && armor.method_6199(SHOP_ASSISTANT_FOLLOW_ARMOR_ID) == null) {
            armor.method_26835(new class_1322(
                    SHOP_ASSISTANT_FOLLOW_ARMOR_ID,
                    "Food Vendor helper follow armor",
                    18.0,
                    class_1322.class_1323.field_6328));
        }
    }

    private void removeAssistantFollowArmor(class_1308 assistant) {
        class_1324 armor = assistant.method_5996(class_5134.field_23724);
        if (armor != null) {
            armor.method_6200(SHOP_ASSISTANT_FOLLOW_ARMOR_ID);
        }
    }

    /**
     * Reading the tag also normalises it, so this getter changes the entity's tags. Only the first
     * matching tag is parsed. If that tag is malformed, the search still stops, null is returned,
     * and every owner tag is dropped.
     */
    private UUID getAssistantFollowOwnerTag(class_1308 assistant) {
        UUID ownerUuid = null;
        // Accepts both the short and the legacy long tag prefix; the tag is rewritten in the short form.
        for (String tag : assistant.method_5752()) {
            if (tag.startsWith("evneza.fo:") || tag.startsWith("evneza.follow_owner:")) {
                String prefix = tag.startsWith("evneza.fo:") ? "evneza.fo:" : "evneza.follow_owner:";
                try {
                    ownerUuid = UUID.fromString(tag.substring(prefix.length()));
                } catch (IllegalArgumentException ignored) {
                }
                break;
            }
        }
        if (ownerUuid != null) {
            setAssistantFollowOwnerTag(assistant, ownerUuid);
        } else {
            clearAssistantFollowOwnerTags(assistant);
        }
        return ownerUuid;
    }

    private void setAssistantFollowOwnerTag(class_1308 assistant, UUID ownerUuid) {
        // Clearing first keeps at most one owner tag on the entity. A null owner leaves none.
        clearAssistantFollowOwnerTags(assistant);
        if (ownerUuid != null) {
            assistant.method_5780("evneza.fo:" + ownerUuid);
        }
    }

    private void clearAssistantFollowOwnerTags(class_1308 assistant) {
        // This iterates a copy, so removing tags does not modify the collection being looped over.
        for (String tag : new HashSet<>(assistant.method_5752())) {
            if (tag.startsWith("evneza.fo:") || tag.startsWith("evneza.follow_owner:")) {
                assistant.method_5738(tag);
            }
        }
    }

    /**
     * Returns null when the entity is not found, has another type, or is not flagged as this kind
     * of assistant.
     */
    private class_1451 findCatAssistant(MinecraftServer server, UUID uuid) {
        class_1309 living = findLivingEntity(server, uuid);
        return living instanceof class_1451 cat && ShopAssistantHelper.isCatShopAssistant(cat) ? cat : null;
    }
    private class_1493 findDogAssistant(MinecraftServer server, UUID uuid) {
        class_1309 living = findLivingEntity(server, uuid);
        return living instanceof class_1493 dog && ShopAssistantHelper.isDogShopAssistant(dog) ? dog : null;
    }

    private class_4019 findFoxAssistant(MinecraftServer server, UUID uuid) {
        class_1309 living = findLivingEntity(server, uuid);
        return living instanceof class_4019 fox && ShopAssistantHelper.isFoxShopAssistant(fox) ? fox : null;
    }

    /**
     * Only mob assistants hit by a living attacker can block. Sources tagged
     * class_8103.field_43116 are never blocked. Foxes block by chance and only while in combat.
     * Other assistants block only while shieldTicks > 0 and they are not critically injured.
     */
    public boolean shouldAssistantBlockDamage(class_1309 entity, class_1282 source) {
        if (!(entity instanceof class_1308 assistant) || !isShopAssistant(assistant)) {
            return false;
        }
        if (!(source.method_5529() instanceof class_1309)) {
            return false;
        }
        if (source.method_48789(class_8103.field_43116)) {
            return false;
        }

        ShopAssistantAssignment assignment = shopAssistantAssignments.get(assistant.method_5667());
        if (assistant instanceof class_4019 fox && ShopAssistantHelper.isFoxShopAssistant(fox)) {
            if (assignment == null || !assignment.isInCombat()) {
                return false;
            }
            // The block chance is 30% below level 10, 60% from level 10 to 29, and 80% from level
            // 30.
            float blockChance = assignment.level >= 30 ? 0.80f : assignment.level >= 10 ? 0.60f : 0.30f;
            // nextFloat lies in [0, 1), so a chance of 0.80 blocks 80% of hits.
            if (random.nextFloat() >= blockChance) {
                return false;
            }
            if (fox.method_37908() instanceof class_3218 foxWorld) {
                foxWorld.method_8396(null, fox.method_24515(), class_3417.field_15150, class_3419.field_15254, 0.8f, 0.95f + random.nextFloat() * 0.1f);
                // From level 20 a block adds 2.0, capped at method_6063. A value of 19.0 with a
                // cap of 20.0 becomes 20.0.
                if (assignment.level >= 20) {
                    fox.method_6033(Math.min(fox.method_6063(), fox.method_6032() + 2.0f));
                    foxWorld.method_14199(class_2398.field_11220,
                            fox.method_23317(), fox.method_23323(0.55), fox.method_23321(),
                            14, 0.30, 0.35, 0.30, 0.08);
                }
            }
            return true;
        }
        if (assignment == null || assignment.shieldTicks <= 0 || isAssistantCriticallyInjured(assistant)) {
            return false;
        }

        if (assistant.method_37908() instanceof class_3218 serverWorld) {
            serverWorld.method_8396(null, assistant.method_24515(), class_3417.field_15150, class_3419.field_15254, 0.8f, 0.95f + random.nextFloat() * 0.1f);
        }
        return true;
    }

    /**
     * This always allows the damage. It only reports the hit, passing the same amount as base and
     * taken, with blocked false.
     */
    public boolean allowLivingDamage(class_1309 entity, class_1282 source, float amount) {
        onLivingDamaged(entity, source, amount, amount, false);
        return true;
    }

    /**
     * The order matters because several branches return early. Assistant-on-assistant and
     * assistant-on-player hits are handled first, so they never reach the aggro or threat logic
     * below.
     */
    public void onLivingDamaged(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked) {
        if (!(entity.method_37908() instanceof class_3218 world)) {
            return;
        }

        class_1297 attacker = source.method_5529();
        if (damageTaken > 0.0f
                && entity instanceof class_1308 damagedAssistant
                && isShopAssistant(damagedAssistant)) {
            // An iron golem hitting an assistant gets method_6025 with the amount taken, then its
            // anger at that assistant is cleared.
            if (attacker instanceof class_1439 ironGolem) {
                damagedAssistant.method_6025(damageTaken);
                clearIronGolemAssistantAnger(ironGolem, damagedAssistant);
                return;
            }
            class_1308 attackingAssistant = findAssistantDamageMob(source);
            if (attackingAssistant != null) {
                damagedAssistant.method_6025(damageTaken);
                // Hostility is cleared in both directions so neither assistant keeps the other as
                // a target. A class_1665 projectile that carried the hit is removed.
                clearAssistantHostilityBetween(damagedAssistant, attackingAssistant);
                class_1297 sourceEntity = source.method_5526();
                if (sourceEntity instanceof class_1665 projectile) {
                    projectile.method_31472();
                }
                return;
            }
        }
        if (damageTaken > 0.0f
                && entity instanceof class_3222 player
                && isAssistantDamageSource(source)) {
            player.method_6025(damageTaken);
            class_1297 sourceEntity = source.method_5526();
            if (sourceEntity instanceof class_1665 projectile) {
                projectile.method_31472();
            }
            return;
        }
        if (damageTaken > 0.0f && entity instanceof class_1308 assistant && isShopAssistant(assistant)) {
            handleAssistantDamage(world, assistant, source, damageTaken);
        }

        // A non-assistant mob hit by an assistant retargets that assistant.
        if (damageTaken > 0.0f && attacker instanceof class_1308 attackingAssistant && isShopAssistant(attackingAssistant)
                && entity instanceof class_1308 attackedMob && !isShopAssistant(attackedMob)) {
            redirectMobAggroToAssistant(attackedMob, attackingAssistant);
        }

        if (damageTaken > 0.0f && attacker instanceof class_1493 dog && ShopAssistantHelper.isDogShopAssistant(dog)) {
            ShopAssistantAssignment dogAssignment = shopAssistantAssignments.get(dog.method_5667());
            // Lifesteal adds the full damage dealt, capped at method_6063.
            if (dogAssignment != null && dogAssignment.dogLifestealTicks > 0) {
                dog.method_6033(Math.min(dog.method_6063(), dog.method_6032() + damageTaken));
            }
        }

        // In a fight between two different players the method returns after the comment, so no
        // assistant is alerted.
        if (damageTaken > 0.0f
                && entity instanceof class_3222 victim
                && attacker instanceof class_3222 attackingPlayer
                && !victim.method_5667().equals(attackingPlayer.method_5667())) {
            commentOnNearbyPlayerFight(world, victim, attackingPlayer);
            return;
        }

        // A player hitting a non-player, non-assistant entity restores any suppressed aggro and
        // alerts that player's following assistants. It then returns before the threat checks.
        if (damageTaken > 0.0f
                && attacker instanceof class_3222 attackingPlayer
                && !(entity instanceof class_1657)
                && !isShopAssistant(entity)) {
            redirectSuppressedAggroToPlayer(entity, attackingPlayer);
            alertFollowingAssistantsToPlayerTarget(world, attackingPlayer, entity);
            return;
        }

        if (!(attacker instanceof class_1309 livingAttacker) || !isAssistantCombatThreat(livingAttacker)) {
            return;
        }

        if (entity instanceof class_1308 assistant && isShopAssistant(assistant)) {
            // Iron golems and the class_1299.field_6050 type never make a damaged assistant
            // respond.
            if (livingAttacker instanceof class_1439
                    || livingAttacker.method_5864() == class_1299.field_6050) {
                return;
            }
            alertAssistantToThreat(world, assistant, livingAttacker);
            return;
        }

        if (entity instanceof class_3222 player) {
            alertNearbyAssistantsToThreat(world, player, livingAttacker);
        }
    }

    /**
     * A hit counts as coming from an assistant when the attacker, the direct source, or the owner
     * of a class_1665 projectile is an assistant.
     */
    private boolean isAssistantDamageSource(class_1282 source) {
        class_1297 attacker = source.method_5529();
        if (isShopAssistant(attacker)) {
            return true;
        }

        class_1297 sourceEntity = source.method_5526();
        if (isShopAssistant(sourceEntity)) {
            return true;
        }
        return sourceEntity instanceof class_1665 projectile && isShopAssistant(projectile.method_24921());
    }

    /**
     * This makes the same three checks as isAssistantDamageSource but returns the mob. For a
     * projectile, the owner is returned.
     */
    private class_1308 findAssistantDamageMob(class_1282 source) {
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1308 mob && isShopAssistant(mob)) {
            return mob;
        }
        class_1297 sourceEntity = source.method_5526();
        if (sourceEntity instanceof class_1308 mob && isShopAssistant(mob)) {
            return mob;
        }
        if (sourceEntity instanceof class_1665 projectile
                && projectile.method_24921() instanceof class_1308 owner
                && isShopAssistant(owner)) {
            return owner;
        }
        return null;
    }

    private void clearAssistantHostilityBetween(class_1308 first, class_1308 second) {
        clearAssistantCombatTargeting(first, second);
        clearAssistantCombatTargeting(second, first);
    }

    /**
     * Targets are cleared only when they point at blockedTarget. Combat state is cleared only when
     * the stored attack target matches.
     */
    private void clearAssistantCombatTargeting(class_1308 assistant, class_1308 blockedTarget) {
        if (assistant.method_5968() != null && assistant.method_5968().method_5667().equals(blockedTarget.method_5667())) {
            assistant.method_5980(null);
        }
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(assistant.method_5667());
        if (assignment != null && blockedTarget.method_5667().equals(assignment.attackTargetUuid)) {
            clearAssistantCombat(assistant, assignment);
        }
    }

    private void clearIronGolemAssistantAnger(class_1439 golem, class_1308 assistant) {
        if (golem.method_5968() != null && golem.method_5968().method_5667().equals(assistant.method_5667())) {
            golem.method_5980(null);
        }
        // Anger is reset to null and 0 only when the stored UUID is this assistant, so anger at
        // others is kept.
        if (assistant.method_5667().equals(golem.method_29508())) {
            golem.method_29513(null);
            golem.method_29514(0);
        }
    }

    /**
     * Kill experience is awarded before any cleanup. The |= operator does not short-circuit, so
     * both bed maps are always pruned. The dirty mark happens only if something was removed.
     * Assignments are removed here only for cat, dog and fox assistants.
     */
    public void onLivingDeath(class_1309 entity, class_1282 source) {
        awardAssistantKillExperience(entity, source);
        if (isShopAssistant(entity)) {
            boolean changed = protectedAssistantBeds.remove(entity.method_5667()) != null;
            changed |= invalidatedAssistantBedBindings.remove(entity.method_5667());
            if (changed) {
                markProtectedBedBindingsDirty();
            }
        }
        if (entity instanceof class_1451 cat && ShopAssistantHelper.isCatShopAssistant(cat)) {
            clearCatAssistantDisplays(cat.method_5682(), cat.method_5667());
            catShopAssistantUuids.remove(cat.method_5667());
            catAssistantOwnerSleepActive.remove(cat.method_5667());
            shopAssistantAssignments.remove(cat.method_5667());
            clearAssistantFollowTeleportConfirmation(cat.method_5667());
        }
        if (entity instanceof class_1493 dog && ShopAssistantHelper.isDogShopAssistant(dog)) {
            clearDogAssistantDisplays(dog.method_5682(), dog.method_5667());
            dogShopAssistantUuids.remove(dog.method_5667());
            shopAssistantAssignments.remove(dog.method_5667());
            clearAssistantFollowTeleportConfirmation(dog.method_5667());
        }
        if (entity instanceof class_4019 fox && ShopAssistantHelper.isFoxShopAssistant(fox)) {
            clearFoxAssistantDisplays(fox.method_5682(), fox.method_5667());
            foxShopAssistantUuids.remove(fox.method_5667());
            shopAssistantAssignments.remove(fox.method_5667());
            clearAssistantFollowTeleportConfirmation(fox.method_5667());
        }
    }
    private void awardAssistantKillExperience(class_1309 killed, class_1282 source) {
        if (!(killed.method_37908() instanceof class_3218 world)) {
            return;
        }
        // No experience is given for killing players or other assistants. A dead or removed killer
        // gets none, and each kill gives 1.
        if (killed instanceof class_1657 || isShopAssistant(killed)) {
            return;
        }

        class_1308 assistant = findAssistantDamageMob(source);
        if (assistant == null || assistant.method_31481() || !assistant.method_5805()) {
            return;
        }
        addAssistantExperience(world, assistant, 1);
    }

    private void redirectMobAggroToAssistant(class_1308 attackedMob, class_1308 assistant) {
        // Nothing is redirected when either entity is dead or removed, when they are in different
        // worlds, or when the attacked mob is an iron golem.
        if (!attackedMob.method_5805() || attackedMob.method_31481() || attackedMob instanceof class_1439
                || !assistant.method_5805() || assistant.method_31481()
                || attackedMob.method_37908() != assistant.method_37908()) {
            return;
        }

        attackedMob.method_6015(assistant);
        attackedMob.method_5980(assistant);
    }

    private void redirectSuppressedAggroToPlayer(class_1309 target, class_3222 player) {
        if (!(target instanceof class_1308 mob)) {
            return;
        }

        Integer suppressedUntil = retreatAggroSuppressedUntil.remove(mob.method_5667());
        // The entry is consumed even when expired. Redirection applies only while suppressedUntil
        // >= tickCounter, so an entry of 200 still applies at tick 200 but not at 201.
        if (suppressedUntil == null || suppressedUntil < tickCounter) {
            return;
        }

        mob.method_6015(player);
        mob.method_5980(player);
        if (mob instanceof class_5354 angerable) {
            angerable.method_29505(player);
        }
    }

    private void handleAssistantDamage(class_3218 world, class_1308 assistant, class_1282 source, float damageTaken) {
        ShopAssistantAssignment assignment = shopAssistantAssignments.computeIfAbsent(
                assistant.method_5667(),
                uuid -> new ShopAssistantAssignment());
        class_1297 attacker = source.method_5529();

        // A critically injured assistant drops its task and retreats. With no attacker, it
        // retreats from a position offset (1, 0, 0) from itself.
        if (isAssistantCriticallyInjured(assistant)) {
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, assistant, assignment, true);
            }
            beginAssistantRetreat(
                    assistant,
                    assignment,
                    attacker == null ? assistant.method_24515().method_10069(1, 0, 0) : attacker.method_24515());
            return;
        }

        if (assistant instanceof class_1646 villagerAssistant) {
            // The shield can trigger only from level 20, with no cooldown and no active shield,
            // and only against a living attacker.
            if (assignment.level >= 20 && assignment.shieldCooldown <= 0 && assignment.shieldTicks <= 0 && attacker instanceof class_1309) {
                // Direct hits are counted within a 40-tick window; a heavy hit or a burst of hits raises the shield.
                if (tickCounter - assignment.recentDirectHitWindowStart > 40) {
                    assignment.recentDirectHitWindowStart = tickCounter;
                    assignment.recentDirectHitCount = 0;
                }
                assignment.recentDirectHitCount++;

                // A single hit of 12.0 or more, or the 7th hit within the window, raises a
                // 100-tick shield and resets the count. With a window starting at tick 100, a hit
                // at tick 141 opens a new window.
                if (damageTaken >= 12.0f || assignment.recentDirectHitCount >= 7) {
                    assignment.recentDirectHitCount = 0;
                    assignment.recentDirectHitWindowStart = tickCounter;
                    startAssistantShield(world, villagerAssistant, assignment, 100);
                }
            }
        }
    }

}
