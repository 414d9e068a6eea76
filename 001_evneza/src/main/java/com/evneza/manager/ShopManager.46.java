package com.evneza.manager;
import com.evneza.TraderChatterHandler;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.mixin.FoxEntityInvoker;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1680;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3989;
import net.minecraft.class_4019;
import net.minecraft.class_8113;

public class ShopManager {

    /**
     * Item frame positions that are designated restocking flags.
     * Maps the flag pos → item frame entity UUID.
     */
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();

    /**
     * UUIDs of legendary gourmets that are currently being spawned.
     */
    private final Set<UUID> spawningLegendaryGourmets = new HashSet<>();

    private EvneZaPersistentState persistentState;

    /**
     * In-memory animal feed cooldown cache: UUID → game time (ticks) when the
     * animal may eat again.
     */
    private final Map<UUID, Long> animalFeedCooldowns = new HashMap<>();

    /**
     * Shared tracking for animal and human shop assistants.
     */
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Set<UUID> catShopAssistantUuids = new HashSet<>();
    private final Set<UUID> catAssistantOwnerSleepActive = new HashSet<>();
    private final Set<UUID> dogShopAssistantUuids = new HashSet<>();
    private final Set<UUID> foxShopAssistantUuids = new HashSet<>();
    private final Map<UUID, Integer> assistantPvpCommentCooldowns = new HashMap<>();
    private final Set<UUID> pendingCustomerStateRestores = new HashSet<>();

    private int tickCounter = 0;

    /**
     * Points every assistant that is actively following this player at the player's target. The
     * loop skips assistants that are unloaded, not a class_1308, in another world or critically
     * injured. Unlike alertAssistantToThreat, this neither interrupts a serve task nor resets flee
     * state.
     */
    private void alertFollowingAssistantsToPlayerTarget(
        class_3218 world,
        class_3222 player,
        class_1309 target
    ) {
        // An assistant is never made the target of other assistants, even when its owner attacks
        // it.
        if (isShopAssistant(target)) {
            return;
        }
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : this.shopAssistantAssignments.entrySet()) {
            ShopAssistantAssignment assignment = entry.getValue();
            if (
                assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE
                || !player.method_5667().equals(assignment.followOwnerUuid)
            ) {
                continue;
            }
            class_1309 found = this.findLivingEntity(world.method_8503(), entry.getKey());
            class_1308 assistant = found instanceof class_1308 mob ? mob : null;
            if (assistant == null
                || assistant.method_37908() != world
                || this.isAssistantCriticallyInjured(assistant)) {
                continue;
            }
            assignment.attackTargetUuid = target.method_5667();
            assignment.attackCooldown = 0;
            // The deadline is counted in this manager's tickCounter, not world game time. For
            // example, tickCounter 1000 gives a deadline of 1080. Comparing it against method_8510
            // would break the window.
            assignment.attackHitDeadlineTick = tickCounter + 80;
            // Foraging is cleared so the assistant does not keep its forage goal while chasing the
            // target.
            this.clearAssistantForage(assistant, assignment);
        }
    }

    // ------------------------------------------------------------------
    // Shop Assistant system
    // ------------------------------------------------------------------

    /**
     * Hostile mobs count as threats; players, villagers, wandering traders,
     * shop assistants and tamed pets do not.
     */
    private boolean isAssistantCombatThreat(class_1309 attacker) {
        // Checks run in order. Players are rejected first, then class_1646, class_3989 and
        // assistants. Tameables are rejected only when method_6181 is true. Any attacker that is
        // not a class_1308 falls through to false.
        if (attacker instanceof class_1657) {
            return false;
        }
        if (attacker instanceof class_1646 || attacker instanceof class_3989 || this.isShopAssistant(attacker)) {
            return false;
        }
        if (attacker instanceof class_1321 tameable && tameable.method_6181()) {
            return false;
        }
        return attacker instanceof class_1308;
    }

    public boolean shouldPiglinIgnoreAssistant(class_1308 piglin, class_1309 target) {
        // Returns true only when all of these hold: the mob's type is class_1299.field_22281, the
        // target is an assistant, that assistant is actively following a known owner, and the
        // owner check below passes.
        if (piglin.method_5864() != class_1299.field_22281 || !(target instanceof class_1308 assistant) || !this.isShopAssistant(assistant)) {
            return false;
        }
        ShopAssistantAssignment assignment = this.shopAssistantAssignments.get(assistant.method_5667());
        if (assignment == null
            || assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE
            || assignment.followOwnerUuid == null
            || piglin.method_5667().equals(assignment.attackTargetUuid)) {
            return false;
        }
        return piglin.method_37908() instanceof class_3218 world && this.isFollowingOwnerWearingGold(world, assignment);
    }

    private boolean isFollowingOwnerWearingGold(class_3218 world, ShopAssistantAssignment assignment) {
        if (assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE || assignment.followOwnerUuid == null) {
            return false;
        }
        // The null check covers an owner who is not online. An owner in a different world also
        // counts as not wearing the item.
        class_3222 owner = world.method_8503().method_3760().method_14602(assignment.followOwnerUuid);
        if (owner == null || owner.method_51469() != world) {
            return false;
        }
        for (class_1799 armorStack : owner.method_5661()) {
            // One matching armor stack in the class_3489.field_24481 tag is enough.
            if (armorStack.method_31573(class_3489.field_24481)) {
                return true;
            }
        }
        return false;
    }

    private void commentOnNearbyPlayerFight(class_3218 world, class_3222 victim, class_3222 attackingPlayer) {
        double range = 12.0;
        // The box spans range*2 horizontally and range vertically, e.g. 24 x 12 x 24. The
        // squared-distance test then trims it to a radius of 12 (144).
        class_238 box = class_238.method_30048(victim.method_19538(), range * 2.0, range, range * 2.0);
        class_1308 nearestAssistant = null;
        double nearestDistanceSq = range * range;

        for (class_1308 assistant : world.method_8390(class_1308.class, box, this::isShopAssistant)) {
            double distanceSq = assistant.method_5858(victim);
            // Because the test is <=, a later assistant at exactly the same distance replaces the
            // earlier one.
            if (distanceSq <= nearestDistanceSq) {
                nearestDistanceSq = distanceSq;
                nearestAssistant = assistant;
            }
        }

        if (nearestAssistant == null) {
            return;
        }

        // The cooldown is kept per assistant, not per pair of players. Any fight near the same
        // assistant stays silent until tickCounter passes the stored value.
        Integer cooldownUntil = this.assistantPvpCommentCooldowns.get(nearestAssistant.method_5667());
        if (cooldownUntil != null && cooldownUntil > this.tickCounter) {
            return;
        }

        // 3600 counter ticks from now. Both players are shown the same line.
        this.assistantPvpCommentCooldowns.put(nearestAssistant.method_5667(), this.tickCounter + 3600);
        class_2561 line = this.getAssistantPvpRefusalLine(nearestAssistant);
        TraderChatterHandler.showActionBarLine(attackingPlayer, line);
        TraderChatterHandler.showActionBarLine(victim, line);
    }

    private class_2561 getAssistantPvpRefusalLine(class_1308 assistant) {
        String key;
        // The checks run in order cat, dog, fox. Every other assistant, including class_1646 ones,
        // gets the generic key.
        if (ShopAssistantHelper.isCatShopAssistant(assistant)) {
            key = "evneza.cat_assistant.pvp_refusal";
        } else if (ShopAssistantHelper.isDogShopAssistant(assistant)) {
            key = "evneza.dog_assistant.pvp_refusal";
        } else if (ShopAssistantHelper.isFoxShopAssistant(assistant)) {
            key = "evneza.fox_assistant.pvp_refusal";
        } else {
            key = "evneza.assistant.pvp_refusal";
        }

        return class_2561.method_43471(key);
    }

    private void alertNearbyAssistantsToThreat(class_3218 world, class_1657 player, class_1309 attacker) {
        // The box is 24 x 12 x 24 around the player. There is no ownership or distance filter, so
        // every assistant inside it reacts, including ones following someone else.
        class_238 box = class_238.method_30048(player.method_19538(), 24.0, 12.0, 24.0);
        List<class_1308> assistants = world.method_8390(class_1308.class, box, this::isShopAssistant);
        for (class_1308 assistant : assistants) {
            this.alertAssistantToThreat(world, assistant, attacker);
        }
    }

    private void alertAssistantToThreat(class_3218 world, class_1308 assistant, class_1309 attacker) {
        // Players and other assistants are never taken as threats here, whatever the caller
        // passes.
        if (attacker instanceof class_1657 || this.isShopAssistant(attacker)) {
            return;
        }

        // An assistant with no assignment yet gets a default one, so the entry always exists after
        // this call.
        ShopAssistantAssignment assignment = this.shopAssistantAssignments.computeIfAbsent(
            assistant.method_5667(),
            uuid -> new ShopAssistantAssignment()
        );

        // A critically injured assistant retreats from the attacker's block position instead of
        // engaging. Any serve task is interrupted first.
        if (this.isAssistantCriticallyInjured(assistant)) {
            if (assignment.hasTask()) {
                this.interruptAssistantServeTask(world, assistant, assignment, true);
            }
            this.beginAssistantRetreat(assistant, assignment, attacker.method_24515());
            return;
        }

        if (assignment.hasTask()) {
            this.interruptAssistantServeTask(world, assistant, assignment, true);
        }
        this.clearAssistantForage(assistant, assignment);
        assignment.attackTargetUuid = attacker.method_5667();
        assignment.attackCooldown = 0;
        assignment.attackHitDeadlineTick = this.tickCounter + 80;
        // Flee state is reset so an earlier retreat does not override the new attack.
        assignment.fleeTicks = 0;
        assignment.fleeFromPos = null;
    }

    // ------------------------------------------------------------------
    // Entity lifecycle callbacks
    // ------------------------------------------------------------------

    /**
     * Called when any entity is loaded into a world.
     * Re-registers legendary gourmets and restores animal customer state,
     * animal assistant state, and human shop assistant state.
     */
    public void onEntityLoad(class_1297 entity, class_3218 world) {
        // Only frames already recorded as flags are re-registered, and only for the two accepted
        // colors. The boolean passed is true for class_1767.field_7942.
        if (entity instanceof class_1533 frame && this.itemFrameFlags.containsValue(frame.method_5667())) {
            class_1767 color = getItemFrameFlagColor(frame);
            if (color == class_1767.field_7942 || color == class_1767.field_7947) {
                registerItemFrameFlag(world, frame, color == class_1767.field_7942);
            }
        }

        // Preview displays are discarded as soon as they load, so they never survive a reload. The
        // return keeps the removed entity out of the registration branches below.
        if (entity instanceof class_8113.class_8122 display) {
            for (String tag : display.method_5752()) {
                if (tag.startsWith("evneza_order_preview:")) {
                    display.method_31472();
                    return;
                }
            }
        }

        // Preview items always return here, so they are never claimed as reward followers or
        // reported to dogs. Only inactive ones are removed.
        if (entity instanceof class_1542 item && isOrderPreviewItem(item)) {
            if (!isActiveOrderPreviewItem(item)) {
                item.method_31472();
            }
            return;
        }

        // Loaded animal order displays, assistant displays and reward followers
        if (entity instanceof class_8113.class_8122 display && this.registerLoadedAnimalOrderDisplay(display)) {
            return;
        }

        if (entity instanceof class_8113.class_8122 display && this.registerLoadedFoxAssistantDisplay(display)) {
            return;
        }

        if (entity instanceof class_8113.class_8122 display && this.registerLoadedDogAssistantDisplay(display)) {
            return;
        }

        if (entity instanceof class_8113.class_8122 display && this.registerLoadedCatAssistantDisplay(display)) {
            return;
        }

        if (entity instanceof class_1542 item && this.registerLoadedAnimalRewardFollower(item)) {
            return;
        }

        // Item entities left unclaimed reach dog assistants. There is no return, so processing
        // continues.
        if (entity instanceof class_1542 item) {
            this.notifyDogAssistantThrownItem(item, world);
        }

        // Review mission restoration (villagers, legendary gourmets, eligible animals)
        if (entity instanceof class_1646
            || entity instanceof class_3989 && isLegendaryGourmet(entity)
            || entity instanceof class_1308 animal && isEligibleAnimal(animal)) {
            restoreReviewStateFromTag(entity);
        }

        // Shop assistant re-registration
        if (entity instanceof class_1646 assistant && isShopAssistant(assistant)) {
            this.registerShopAssistant(assistant, world, false);
        }
        if (entity instanceof class_1451 cat && ShopAssistantHelper.isCatShopAssistant(cat)) {
            this.registerCatShopAssistant(cat, world);
            return;
        }
        if (entity instanceof class_1493 dog && ShopAssistantHelper.isDogShopAssistant(dog)) {
            this.registerDogShopAssistant(dog, world);
            return;
        }
        if (entity instanceof class_4019 fox && ShopAssistantHelper.isFoxShopAssistant(fox)) {
            this.registerFoxShopAssistant(fox, world);
            return;
        }

        // Customer state restoration (defers if persistentState is not yet ready)
        if (entity instanceof class_3989 trader && isLegendaryGourmet(trader)) {
            // Before persistentState exists, the UUID is queued in pendingCustomerStateRestores
            // instead. It is dropped from the queue once a restore runs.
            if (this.persistentState == null) {
                this.pendingCustomerStateRestores.add(entity.method_5667());
            } else {
                this.restoreLegendaryGourmetStateFromTag(
                    trader,
                    world,
                    !this.spawningLegendaryGourmets.contains(trader.method_5667())
                );
                this.pendingCustomerStateRestores.remove(entity.method_5667());
            }
            return;
        }

        if (entity instanceof class_1646
            || entity instanceof class_1308 animal && isEligibleAnimal(animal)) {
            if (this.persistentState == null) {
                this.pendingCustomerStateRestores.add(entity.method_5667());
            } else {
                this.restoreCustomerStateFromTag(entity, world);
                this.restoreAttractionRouteFromTag(entity, world);
                if (entity instanceof class_1308 animal && isEligibleAnimal(animal)) {
                    this.restoreAnimalRewardState(animal, world);
                }
                this.pendingCustomerStateRestores.remove(entity.method_5667());
            }
        }
    }

    /**
     * Called when any entity is unloaded from a world (despawn or chunk unload).
     * Unregisters registered item frame flags; notifies Shop Assistants of thrown items.
     */
    public void onEntityUnload(class_1297 entity, class_3218 world) {
        // A frame is unregistered only when it has a removal reason whose method_31486 is true.
        // Frames unloaded without a removal reason keep their flag entry, which onEntityLoad needs
        // to re-register them.
        if (entity instanceof class_1533 frame
            && entity.method_35049() != null
            && entity.method_35049().method_31486()) {
            this.unregisterItemFrameFlag(world, frame.method_5667());
        }
        // Only class_1680 entities and rotten-tomato projectiles go past this point.
        if (!(entity instanceof class_1680) && !isRottenTomatoProjectile(entity)) {
            return;
        }

        for (ShopAssistantAssignment assignment : this.shopAssistantAssignments.values()) {
            // If a dog is fetching this exact entity, its move target becomes the entity's last
            // block position. The method then returns, so no dog is notified of it as a thrown
            // item.
            if (assignment.dogIdleStage == ShopAssistantAssignment.DogIdleStage.FETCHING_ITEM
                && entity.method_5667().equals(assignment.dogIdleItemUuid)) {
                assignment.dogIdleMoveTarget = entity.method_24515().method_10062();
                return;
            }
        }

        this.notifyDogAssistantThrownItem(entity, world);
    }

    public void registerShopAssistant(class_1646 assistant, class_3218 world) {
        this.registerShopAssistant(assistant, world, true);
    }

    private void registerShopAssistant(class_1646 assistant, class_3218 world, boolean showFlagParticles) {
        this.getHumanAssistantSystemNameForCapture(assistant);
        ShopAssistantAssignment assignment = this.shopAssistantAssignments.computeIfAbsent(
            assistant.method_5667(),
            uuid -> new ShopAssistantAssignment()
        );
        // floorMod keeps the value in 0..19 even for negative ids, e.g. id 47 gives 7. This
        // offsets each assistant's combat scans by its id.
        assignment.combatScanCooldown = Math.floorMod(assistant.method_5628(), 20);
        this.loadAssistantProgression(assistant, assignment);
        this.loadAssistantForageReadyAt(assistant, assignment);
        this.loadAssistantForageHistory(assistant, assignment, world.method_8510());

        // A saved follow owner restores ACTIVE following, clears all anchors and the flag, and
        // returns before any flag lookup.
        UUID savedOwnerUuid = this.getAssistantFollowOwnerTag(assistant);
        if (savedOwnerUuid != null) {
            assignment.followState = ShopAssistantAssignment.FollowState.ACTIVE;
            assignment.followOwnerUuid = savedOwnerUuid;
            assignment.followTransitionTicks = 0;
            assignment.followAnchorPos = null;
            assignment.idleAnchorPos = null;
            assignment.flagPos = null;
            this.ensureAssistantFollowArmor(assistant);
            return;
        }

        this.removeAssistantFollowArmor(assistant);
        WorldPos nearestFlag = this.findNearbyRegisteredFlag(world, assistant.method_24515());
        assignment.flagPos = nearestFlag;
        // Outside follow mode exactly one anchor is set: the nearest registered flag, or failing
        // that the assistant's current block position.
        assignment.idleAnchorPos = nearestFlag == null
            ? assistant.method_24515().method_10062()
            : null;
        if (showFlagParticles && nearestFlag != null) {
            world.method_14199(
                class_2398.field_11211,
                nearestFlag.pos.method_10263() + 0.5,
                nearestFlag.pos.method_10264() + 1.2,
                nearestFlag.pos.method_10260() + 0.5,
                6, 0.3, 0.4, 0.3, 0.05
            );
        }
    }

    /**
     * A missing tag counts as 0. A future time is merged with Math::max, so a longer existing
     * cooldown wins. For example, saved 12000 at time 11000 keeps at least 12000, while saved 9000
     * resets to 0. The result is written back to the tag.
     */
    private void loadAnimalAssistantMealReadyAt(class_1308 assistant, ShopAssistantAssignment assignment) {
        Long savedReadyAt = this.readAnimalAssistantMealReadyAt(assistant);
        long readyAt = savedReadyAt == null ? 0L : savedReadyAt.longValue();
        long currentTime = assistant.method_37908().method_8510();
        if (readyAt > currentTime) {
            this.animalFeedCooldowns.merge(assistant.method_5667(), readyAt, Math::max);
            if (this.persistentState != null) {
                this.persistentState.animalCooldowns.merge(assistant.method_5667(), readyAt, Math::max);
                // The merge changed persistent data, so the state is marked with method_80.
                this.persistentState.method_80();
            }
        } else if (readyAt > 0L) {
            readyAt = 0L;
        }

        assignment.catMealReadyAt = readyAt;
        this.setAnimalAssistantMealReadyAt(assistant, assignment, readyAt);
    }

    private void setAnimalAssistantMealReadyAt(class_1308 assistant, ShopAssistantAssignment assignment, long readyAt) {
        this.setAnimalAssistantMealReadyAtTag(assistant, readyAt);
        assignment.catMealReadyAt = readyAt;
    }

    public void registerCatShopAssistant(class_1451 assistant, class_3218 world) {
        this.catShopAssistantUuids.add(assistant.method_5667());
        // Sleep tracking restarts on every registration, including reloads.
        this.catAssistantOwnerSleepActive.remove(assistant.method_5667());
        ShopAssistantHelper.markAsCatShopAssistant(assistant);
        assistant.method_5648(false);
        assistant.method_5875(false);
        assistant.method_6173(true);
        this.ensureAnimalAssistantOwner(assistant, world);
        ShopAssistantAssignment assignment = this.shopAssistantAssignments.computeIfAbsent(
            assistant.method_5667(),
            uuid -> new ShopAssistantAssignment()
        );
        assignment.animalMoveControlEnabled = null;
        this.setAnimalAssistantServingMovementControl(assistant, false);
        assistant.method_24346(false);
        assistant.method_6179(false);
        // Max keeps a longer idle cooldown that is already pending and otherwise raises it to
        // 9600.
        assignment.catIdleCooldown = Math.max(assignment.catIdleCooldown, 9_600);
        assignment.combatScanCooldown = Math.floorMod(assistant.method_5628(), 20);
        this.loadAssistantProgression(assistant, assignment);
        this.loadAssistantForageReadyAt(assistant, assignment);
        this.loadAssistantForageHistory(assistant, assignment, world.method_8510());
        this.loadAnimalAssistantMealReadyAt(assistant, assignment);
        // The last completed bed-rest day is loaded before the schedule below uses it. Bed
        // scheduling runs only for assistants that are not following anyone.
        assignment.bedRestLastCompletedDay = this.readAnimalAssistantBedRestLastCompletedDay(assistant);

        UUID savedOwnerUuid = this.getAssistantFollowOwnerTag(assistant);
        if (savedOwnerUuid != null) {
            assignment.followState = ShopAssistantAssignment.FollowState.ACTIVE;
            assignment.followOwnerUuid = savedOwnerUuid;
            assignment.followTransitionTicks = 0;
            assignment.followAnchorPos = null;
            assignment.idleAnchorPos = null;
            assignment.flagPos = null;
            this.ensureAssistantFollowArmor(assistant);
            return;
        }

        this.removeAssistantFollowArmor(assistant);
        WorldPos nearestFlag = this.findNearbyRegisteredFlag(world, assistant.method_24515());
        assignment.flagPos = nearestFlag;
        assignment.idleAnchorPos = nearestFlag == null
            ? assistant.method_24515().method_10062()
            : null;
        this.ensureAnimalAssistantBedRestSchedule(world, assistant, assignment);
        this.updateAnimalAssistantBedBinding(world.method_8503(), world, assistant, assignment);
    }

    public void registerDogShopAssistant(class_1493 assistant, class_3218 world) {
        this.dogShopAssistantUuids.add(assistant.method_5667());
        ShopAssistantHelper.markAsDogShopAssistant(assistant);
        assistant.method_5648(false);
        assistant.method_5875(false);
        assistant.method_6173(true);
        // Dogs keep no sleep set, and bed rest runs only in the non-following path.
        this.ensureAnimalAssistantOwner(assistant, world);
        assistant.method_6179(false);
        assistant.method_24346(false);
        ShopAssistantAssignment assignment = this.shopAssistantAssignments.computeIfAbsent(
            assistant.method_5667(),
            uuid -> new ShopAssistantAssignment()
        );
        assignment.animalMoveControlEnabled = null;
        this.setAnimalAssistantServingMovementControl(assistant, false);
        assignment.dogIdleCooldown = Math.max(assignment.dogIdleCooldown, 9_600);
        assignment.combatScanCooldown = Math.floorMod(assistant.method_5628(), 20);
        this.loadAssistantProgression(assistant, assignment);
        this.loadAssistantForageReadyAt(assistant, assignment);
        this.loadAssistantForageHistory(assistant, assignment, world.method_8510());
        this.loadAnimalAssistantMealReadyAt(assistant, assignment);
        assignment.bedRestLastCompletedDay = this.readAnimalAssistantBedRestLastCompletedDay(assistant);

        UUID savedOwnerUuid = this.getAssistantFollowOwnerTag(assistant);
        if (savedOwnerUuid != null) {
            assignment.followState = ShopAssistantAssignment.FollowState.ACTIVE;
            assignment.followOwnerUuid = savedOwnerUuid;
            assignment.followTransitionTicks = 0;
            assignment.followAnchorPos = null;
            assignment.idleAnchorPos = null;
            assignment.flagPos = null;
            this.ensureAssistantFollowArmor(assistant);
            return;
        }

        this.removeAssistantFollowArmor(assistant);
        WorldPos nearestFlag = this.findNearbyRegisteredFlag(world, assistant.method_24515());
        assignment.flagPos = nearestFlag;
        assignment.idleAnchorPos = nearestFlag == null
            ? assistant.method_24515().method_10062()
            : null;
        this.ensureAnimalAssistantBedRestSchedule(world, assistant, assignment);
        this.updateAnimalAssistantBedBinding(world.method_8503(), world, assistant, assignment);
    }

    public void registerFoxShopAssistant(class_4019 assistant, class_3218 world) {
        this.foxShopAssistantUuids.add(assistant.method_5667());
        ShopAssistantHelper.markAsFoxShopAssistant(assistant);
        // Unlike cats and dogs, foxes get no ensureAnimalAssistantOwner call. Their sleeping flag
        // is cleared through FoxEntityInvoker.
        assistant.method_5648(false);
        assistant.method_5875(false);
        assistant.field_5960 = false;
        assistant.method_5952(false);
        assistant.method_18294(false);
        assistant.method_18297(false);
        ((FoxEntityInvoker)assistant).evneza$setSleeping(false);
        ShopAssistantAssignment assignment = this.shopAssistantAssignments.computeIfAbsent(
            assistant.method_5667(),
            uuid -> new ShopAssistantAssignment()
        );
        assignment.animalMoveControlEnabled = null;
        this.setAnimalAssistantServingMovementControl(assistant, false);
        assignment.foxIdleCooldown = Math.max(assignment.foxIdleCooldown, 9_600);
        assignment.combatScanCooldown = Math.floorMod(assistant.method_5628(), 20);
        this.loadAssistantProgression(assistant, assignment);
        this.loadAssistantForageReadyAt(assistant, assignment);
        this.loadAssistantForageHistory(assistant, assignment, world.method_8510());
        this.loadAnimalAssistantMealReadyAt(assistant, assignment);
        assignment.bedRestLastCompletedDay = this.readAnimalAssistantBedRestLastCompletedDay(assistant);

        UUID savedOwnerUuid = this.getAssistantFollowOwnerTag(assistant);
        if (savedOwnerUuid != null) {
            assignment.followState = ShopAssistantAssignment.FollowState.ACTIVE;
            assignment.followOwnerUuid = savedOwnerUuid;
            assignment.followTransitionTicks = 0;
            assignment.followAnchorPos = null;
            assignment.idleAnchorPos = null;
            assignment.flagPos = null;
            this.ensureAssistantFollowArmor(assistant);
            return;
        }

        this.removeAssistantFollowArmor(assistant);
        WorldPos nearestFlag = this.findNearbyRegisteredFlag(world, assistant.method_24515());
        assignment.flagPos = nearestFlag;
        assignment.idleAnchorPos = nearestFlag == null
            ? assistant.method_24515().method_10062()
            : null;
        this.ensureAnimalAssistantBedRestSchedule(world, assistant, assignment);
        this.updateAnimalAssistantBedBinding(world.method_8503(), world, assistant, assignment);
    }

    private ShopAssistantAssignment.OrderSource resolveAssistantOrderSource(VillagerAssignment assignment) {
        // Framed orders take priority even when the automatic or premium flags are also set.
        // Everything else counts as a barrel order.
        if (assignment.framedRandomOrder) return ShopAssistantAssignment.OrderSource.FRAMED_RANDOM;
        if (assignment.automaticRandomOrder || assignment.premiumSpecialOrder) return ShopAssistantAssignment.OrderSource.FULL_RANDOM;
        return ShopAssistantAssignment.OrderSource.BARREL;
    }

    private void awardAssistantServingExperience(class_3218 world, class_1308 assistant, ShopAssistantAssignment.OrderSource source) {
        // Experience per served order: full random 10, framed random 5, barrel 1.
        int amount = switch (source) {
            case FULL_RANDOM -> 10;
            case FRAMED_RANDOM -> 5;
            case BARREL -> 1;
        };
        this.addAssistantExperience(world, assistant, amount);
    }

}
