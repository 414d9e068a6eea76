package com.evneza.manager;
import com.evneza.config.FoodVendorConfig;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_11;
import net.minecraft.class_124;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4140;

public class ShopManager {

    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    private final Map<UUID, net.minecraft.class_2338> bellGatherTarget = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private final java.util.Random random = new java.util.Random();

    private int tickCounter = 0;

    private void clearVillagerVanillaWalkTarget(class_1646 villager) {
        if (villager == null) {
            return;
        }

        villager.method_18868().method_18875(class_4140.field_18445);
        villager.method_18868().method_18875(class_4140.field_18446);
    }

    private void prioritizeVillagerDeparturePath(class_1646 villager, VillagerAssignment assignment) {
        // The walk target is cleared even when the assignment is missing.
        clearVillagerVanillaWalkTarget(villager);
        if (villager == null || assignment == null || assignment.standPoint == null) {
            return;
        }

        class_11 currentPath = villager.method_5942().method_6345();
        // A finished path or one that already suits the stand point is kept. Any other path is
        // stopped and the refresh tick reset so a new route is not held back.
        if (currentPath != null
                && !currentPath.method_46()
                && !shouldReuseCurrentPath(villager, currentPath, assignment.standPoint)) {
            villager.method_5942().method_6340();
            assignment.nextPathRefreshTick = 0;
        }
    }

    private int countVillagerCustomersForFlag(WorldPos flagKey) {
        int count = 0;
        for (VillagerAssignment assignment : assignments.values()) {
            // Villagers following an assistant to a meal are not counted as this flag's customers.
            if (flagKey.equals(assignment.flagPos) && !assignment.followAssistantMeal) {
                count++;
            }
        }
        return count;
    }

    private int countVillagerQueuedForFlag(WorldPos flagKey) {
        int count = 0;
        for (VillagerAssignment assignment : assignments.values()) {
            if (flagKey.equals(assignment.flagPos)
                    && !assignment.followAssistantMeal
                    && (assignment.state == VillagerAssignment.State.WAITING_SLOT
                    || assignment.state == VillagerAssignment.State.ROUTING_IN)) {
                count++;
            }
        }
        return count;
    }

    private void refillVillagerCustomers(class_3218 world, WorldPos flagKey) {
        int targetQueued = 6;
        // Refills up to six villagers waiting or routing in. With four queued, two more are
        // assigned.
        int needed = targetQueued - countVillagerQueuedForFlag(flagKey);
        if (needed > 0) {
            class_238 scanBox = createFlagRangeBox(flagKey, 15, 6);
            List<class_1646> candidates = world.method_8390(
                    class_1646.class,
                    scanBox,
                    this::shouldAssignVillagerCustomer
            );
            // Nearest villagers to the flag are assigned first
            candidates.sort(Comparator.comparingDouble(villager ->
                    villager.method_5649(flagKey.pos.method_10263() + 0.5, flagKey.pos.method_10264() + 0.5, flagKey.pos.method_10260() + 0.5)
            ));
            for (class_1646 candidate : candidates) {
                // The post-decrement stops after exactly the number needed, even if more
                // candidates are in range.
                if (needed-- <= 0) {
                    break;
                }
                assignVillager(candidate, flagKey);
            }
        }
        // The queue line is refreshed even when nobody new was assigned.
        refreshVillagerQueueLine(world, flagKey);
    }

    private boolean shouldAssignVillagerCustomer(class_1646 candidate) {
        // A villager already assigned, under a review effect, on cooldown or answering a bell is
        // skipped. The cast assumes a server world.
        if (assignments.containsKey(candidate.method_5667())
                || villagerReviewEffects.containsKey(candidate.method_5667())
                || isOnCooldown((class_3218) candidate.method_37908(), candidate.method_5667())
                || bellGatherTarget.containsKey(candidate.method_5667())) {
            return false;
        }
        // Ordinary villagers qualify. Shop assistants qualify only when seeking a meal.
        return !isShopAssistant(candidate) || shouldAssistantSeekMeal(candidate);
    }

    private boolean shouldAssistantSeekMeal(class_1646 assistant) {
        if (!isShopAssistant(assistant) || assistant.method_6032() >= assistant.method_6063()) {
            return false;
        }
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(assistant.method_5667());
        // An assistant with no assignment record qualifies. One with a record must be idle: not
        // following, no task, not fighting and not fleeing.
        return assignment == null
                || (!assignment.isFollowingOrTransitioning()
                && !assignment.hasTask()
                && !assignment.isInCombat()
                && assignment.fleeTicks <= 0);
    }

    /**
     * Urgency is the remaining share of the scaled wait, so 1.0 means the order was just placed
     * and colours step at thirds.
     */
    private void updateTimedOrderNameplate(class_1308 customer, class_1792 requestedFood, int timer, boolean specialOrder) {
        float urgency = (float) timer / FoodVendorConfig.scaleWaitingTicks(3000);
        class_124 color = urgency > 0.66f ? class_124.field_1060
                : urgency > 0.33f ? class_124.field_1054 : class_124.field_1061;

        // Normal orders round up, so any time left shows at least one dot: urgency 0.05 gives
        // ceil(0.25) = 1. Special orders round to nearest over ten stars, so 0.04 gives 0. The
        // clamp keeps a timer above the full wait or below zero inside the meter.
        int segments = specialOrder ? 10 : 5;
        int filled = Math.max(0, Math.min(segments, specialOrder
                ? Math.round(urgency * segments)
                : (int) Math.ceil(urgency * segments)));
        StringBuilder meter = new StringBuilder(segments);
        if (specialOrder) {
            for (int i = 0; i < segments; i++) {
                meter.append(i < filled ? '\u2605' : '\u2606');
            }
        } else {
            meter.append(String.valueOf('\u25cf').repeat(filled));
        }

        class_2561 name = class_2561.method_43473()
                .method_10852(TableUtil.createOrderStack(requestedFood).method_7964())
                .method_10852(class_2561.method_43470(" " + meter).method_27692(color));
        customer.method_5665(name);
        customer.method_5880(true);
    }

    private void tickSpecialOrderWaitingParticles(class_3218 world, class_1308 customer) {
        if (tickCounter % 4 != 0) {
            return;
        }
        world.method_14199(
                class_2398.field_29642,
                customer.method_23317(),
                customer.method_23323(0.65D),
                customer.method_23321(),
                2,
                0.35D,
                0.40D,
                0.35D,
                0.02D
        );
    }

    /**
     * The timer is clamped to a 0..1 share first, so an overlong timer cannot push the chance past
     * 30%.
     */
    private boolean rollTimedOrderFiveStarGuarantee(class_3218 world, class_1308 customer, int timer) {
        int total = FoodVendorConfig.scaleWaitingTicks(3000);
        float remaining = Math.max(0.0f, Math.min(1.0f, (float) timer / total));
        if (remaining <= 0.5f) {
            return false;
        }

        // Chance grows linearly from 0 at half the wait time to 30% at the full wait time
        float chance = ((remaining - 0.5f) / 0.5f) * 0.3f;
        float roll = random.nextFloat();
        if (roll < chance) {
            // The sound plays only when the guarantee is granted.
            world.method_8396(
                    null,
                    customer.method_24515(),
                    class_3417.field_14815,
                    class_3419.field_15254,
                    0.9f,
                    1.65f
            );
            return true;
        }
        return false;
    }

    /**
     * Only customers in the eating state hold a slot, across villagers, animals and gourmets.
     */
    private boolean isTableFoodClaimActive(WorldPos tablePos, int slot) {
        for (VillagerAssignment assignment : assignments.values()) {
            if (assignment.state == VillagerAssignment.State.EATING
                    && slot == assignment.claimedSlot
                    && tablePos.equals(assignment.tablePos)) {
                return true;
            }
        }
        for (AnimalAssignment assignment : animalAssignments.values()) {
            if (assignment.state == AnimalAssignment.State.EATING
                    && slot == assignment.claimedSlot
                    && tablePos.equals(assignment.tablePos)) {
                return true;
            }
        }
        for (LegendaryGourmetAssignment assignment : legendaryGourmetAssignments.values()) {
            if (assignment.state == LegendaryGourmetAssignment.State.EATING
                    && slot == assignment.claimedSlot
                    && tablePos.equals(assignment.tablePos)) {
                return true;
            }
        }
        return false;
    }

    private void releaseClaimedTableFood(TableData td, int claimedSlot) {
        // A negative or out-of-range slot means nothing was claimed and is ignored.
        if (td != null && claimedSlot >= 0 && claimedSlot < td.displayItemClaimed.length) {
            td.displayItemClaimed[claimedSlot] = false;
        }
    }

    private class_2338 findSafeStandPoint(class_3218 world, int x, int y, int z) {
        // Heights are tried nearest first, above before below, up to three blocks each way.
        for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
            class_2338 p = new class_2338(x, y + dy, z);
            if (isSafeStandable(world, p)) return p;
        }
        // Fall back to the surface height if it is close enough to the requested height
        class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, y, z));
        // The surface point is used only within four blocks of the requested height.
        if (Math.abs(top.method_10264() - y) <= 4 && isSafeStandable(world, top)) {
            return top;
        }
        return null;
    }

    private boolean isSafeStandable(class_3218 world, class_2338 pos) {
        // Rejects the lowest layer and the top two, so the head block and the block below stay in
        // range.
        if (pos.method_10264() <= world.method_31607()) return false;
        if (pos.method_10264() >= world.method_31600() - 1) return false;
        class_2338 below = pos.method_10074();
        // Needs two empty, fluid-free blocks over one with a non-empty shape.
        return world.method_8320(pos).method_26220(world, pos).method_1110()
                && world.method_8320(pos.method_10084()).method_26220(world, pos.method_10084()).method_1110()
                && !world.method_8320(below).method_26220(world, below).method_1110()
                && world.method_8316(pos).method_15769()
                && world.method_8316(pos.method_10084()).method_15769();
    }
}
