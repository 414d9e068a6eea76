package com.evneza.manager;
import com.evneza.block.ModBlocks;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1548;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3719;
import net.minecraft.class_4019;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    // ── 旗子配置 ──
    private final Map<WorldPos, Boolean> flags = new HashMap<>();

    // ── 顾客与管家分配状态 ──
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Map<UUID, AnimalAssistantIdleWanderGoal> animalAssistantIdleWanderGoals = new HashMap<>();

    private record BarrelFetchTarget(class_2338 barrelPos, class_2338 standPoint) {}

    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();

    private final Random random = new Random();

    private int tickCounter = 0;

    /**
     * Idle wandering is only for cat or wolf assistants with no job, fight, follow, flee, meal,
     * bed or dog-idle behaviour, not sitting, not acting as a customer or reviewer, and near a
     * flag that still exists in their own dimension.
     */
    private boolean canAnimalAssistantIdleWander(class_1308 assistant) {
        if (!(assistant instanceof class_1451 || assistant instanceof class_1493)) return false;
        if (!isAnimalShopAssistant(assistant)) return false;
        if (!(assistant.method_37908() instanceof class_3218 world)) return false;

        ShopAssistantAssignment assignment = shopAssistantAssignments.get(assistant.method_5667());
        if (assignment == null) return false;
        if (assignment.returningToFlag
                || assignment.hasTask()
                || assignment.isInCombat()
                || assignment.isFollowingOrTransitioning()
                || assignment.fleeTicks > 0
                || assignment.hasCatMealTask()
                || assignment.hasBedRestBehavior()
                || assignment.hasDogIdleBehavior()) {
            return false;
        }
        if (isAnimalAssistantManuallySitting(assistant)) return false;
        if (animalAssignments.containsKey(assistant.method_5667())
                || animalReviewEffects.containsKey(assistant.method_5667())) {
            return false;
        }
        // Also covers the tameable sitting flag, which can be set without the manual-sit state.
        if (assistant instanceof class_1321 tameable && tameable.method_6172()) return false;

        WorldPos flagPos = assignment.flagPos;
        if (flagPos == null || !flagPos.dimension.equals(world.method_27983()) || !flags.containsKey(flagPos)) {
            return false;
        }
        // method_10262 gives a squared distance, so this keeps idle wandering to assistants within
        // 17 blocks of their flag (17 × 17 = 289).
        return assistant.method_24515().method_10262(flagPos.pos) <= 17.0 * 17.0;
    }

    /**
     * Ordered nearest first, so a target level with the assistant's feet is preferred before one
     * or two blocks up or down.
     */
    private static final int[] ANIMAL_ASSISTANT_WANDER_VERTICAL_OFFSETS = {0, 1, -1, 2, -2};

    private class_2338 findAnimalAssistantWanderTarget(class_3218 world, class_1308 assistant, class_2338 flagPos) {
        int originY = assistant.method_31478();
        // At most 6 columns × 5 heights = 30 candidates are tried; null means nothing standable
        // and reachable was found this time.
        for (int attempt = 0; attempt < 6; attempt++) {
            // nextInt(31) - 15 gives an offset from -15 to 15, so candidates fall in a 31 × 31
            // square centred on the flag, not on the assistant.
            int x = flagPos.method_10263() + assistant.method_6051().method_43048(31) - 15;
            int z = flagPos.method_10260() + assistant.method_6051().method_43048(31) - 15;
            for (int verticalOffset : ANIMAL_ASSISTANT_WANDER_VERTICAL_OFFSETS) {
                class_2338 candidate = new class_2338(x, originY + verticalOffset, z);
                if (isSafeAssistantFollowTeleportPos(world, candidate)
                        && canReachExactPosition(assistant, candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private void ensureAnimalAssistantIdleWanderGoal(class_1308 assistant) {
        if (!(assistant instanceof class_1451 || assistant instanceof class_1493) || !isAnimalShopAssistant(assistant)) {
            return;
        }

        AnimalAssistantIdleWanderGoal goal = animalAssistantIdleWanderGoals.get(assistant.method_5667());
        // The goal is reused while it still matches this entity, so the goal selector does not get
        // a fresh goal every call; a new one is registered at priority 8.
        if (goal != null && goal.matches(assistant)) return;

        goal = new AnimalAssistantIdleWanderGoal(assistant);
        animalAssistantIdleWanderGoals.put(assistant.method_5667(), goal);
        ((MobEntityAccessor) assistant).evneza$getGoalSelector().method_6277(8, goal);
    }

    private BarrelFetchTarget findSpecificFoodBarrel(class_3218 world, WorldPos flagPos, class_1792 wanted, UUID assistantUuid) {
        for (class_2338 barrelPos : getAssistantBarrels(world, flagPos)) {
            class_2586 be = world.method_8321(barrelPos);
            if (!(be instanceof class_3719 barrel)) continue;
            for (int slot = 0; slot < barrel.method_5439(); slot++) {
                class_1799 stack = barrel.method_5438(slot);
                if (!matchesRequestedOrderItem(stack, wanted)) continue;

                class_2338 standPoint = findBarrelStandPoint(world, barrelPos, assistantUuid);
                if (standPoint != null) return new BarrelFetchTarget(barrelPos, standPoint);
                // The stand point depends only on the barrel, not the slot, so once one matching
                // slot has no free stand point the rest of this barrel is skipped and the next
                // barrel is tried.
                break;
            }
        }
        return null;
    }

    /**
     * The four side neighbours come first, then the diagonals, so a directly adjacent spot is
     * chosen when one is free.
     */
    private static final int[][] TABLE_RING_OFFSETS = {
            {1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}
    };

    private class_2338 findBarrelStandPoint(class_3218 world, class_2338 barrelPos, UUID assistantUuid) {
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 candidate = barrelPos.method_10069(offset[0], 0, offset[1]);
            if (isStandable(world, candidate)
                    && !isCustomerQueuePosition(world, candidate)
                    && !isAssistantWorkPositionReserved(world, assistantUuid, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private class_1799 takeSpecificFoodFromBarrel(class_3218 world, class_2338 barrelPos, class_1792 wanted) {
        // Only menu barrels are taken from; anything else gives an empty stack, as does a missing
        // block entity or no matching slot.
        if (!ModBlocks.isMenuBarrel(world.method_8320(barrelPos).method_26204())) return class_1799.field_8037;
        class_2586 be = world.method_8321(barrelPos);
        if (!(be instanceof class_3719 barrel)) return class_1799.field_8037;
        for (int slot = 0; slot < barrel.method_5439(); slot++) {
            class_1799 stack = barrel.method_5438(slot);
            if (matchesRequestedOrderItem(stack, wanted)) {
                // Splitting one item off shrinks the barrel's own stack in place; marking the
                // barrel dirty afterwards makes sure the change is saved.
                class_1799 taken = stack.method_7971(1);
                barrel.method_5431();
                return taken;
            }
        }
        return class_1799.field_8037;
    }

    private boolean tableHasMatchingFood(class_3218 world, TableData table, class_1792 wanted) {
        // Bounded by both the capacity and the array length, so a table whose capacity is larger
        // than its arrays cannot index past them.
        for (int slot = 0; slot < table.getFoodSlotCapacity() && slot < table.displayItemUuids.length; slot++) {
            // Claimed food is already promised to someone else, so it does not count as available
            // for a new order.
            if (table.displayItemUuids[slot] == null || table.displayItemClaimed[slot]) continue;
            class_1297 entity = world.method_14190(table.displayItemUuids[slot]);
            if (entity instanceof class_1542 itemEntity
                    && matchesRequestedOrderItem(itemEntity.method_6983(), wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null, empty or non-orderable stacks never match, and a null wanted item matches nothing.
     */
    private boolean matchesRequestedOrderItem(class_1799 stack, class_1792 wanted) {
        return wanted != null && stack != null && !stack.method_7960() && stack.method_31574(wanted)
                && TableUtil.isOrderableFood(stack);
    }

    private void dropCustomerDrinkContainer(class_3218 world, class_2338 dropPos, class_1799 consumedStack) {
        class_1799 container = TableUtil.getVanillaDrinkContainer(consumedStack);
        if (!container.method_7960()) dropStack(world, dropPos, container);
    }

    private boolean placeFoodOnTable(class_3218 world, class_2338 tablePos, class_1799 stack) {
        if (!isValidTableForUse(world, tablePos)) return false;
        TableData table = getOrCreateTable(world, tablePos);
        int slot = table.findEmptyFoodSlot();
        if (slot < 0) return false;
        // Any order preview in this slot is cleared first so the real food does not sit alongside
        // it.
        clearOrderPreviewForSlot(world, table, slot);
        double offsetX = TableUtil.getFoodSlotOffsetX(world, tablePos, slot);
        double offsetZ = TableUtil.getFoodSlotOffsetZ(world, tablePos, slot);
        class_1542 itemEntity = new class_1542(world,
                tablePos.method_10263() + 0.5 + offsetX,
                TableUtil.getFoodDisplayY(world, tablePos),
                tablePos.method_10260() + 0.5 + offsetZ,
                stack.method_7972());
        // 32767 is the pickup delay the item entity never counts down from, so nobody can pick up
        // the displayed food.
        itemEntity.method_6982(Short.MAX_VALUE);
        // With zero velocity and no gravity the item stays exactly at the slot position above the
        // table.
        itemEntity.method_18800(0, 0, 0);
        itemEntity.method_5875(true);
        // 标签记录所属餐桌坐标
        itemEntity.method_5780("evneza_table_food:"
                + tablePos.method_10263() + "," + tablePos.method_10264() + "," + tablePos.method_10260());
        world.method_8649(itemEntity);
        // The slot is filled only after the entity is spawned; placedBy stays null because this
        // food was placed by the shop itself, not by a player.
        table.displayItemUuids[slot] = itemEntity.method_5667();
        table.displayItemStacks[slot] = stack.method_7972();
        table.displayItemPlacedBy[slot] = null;
        table.displayItemClaimed[slot] = false;
        return true;
    }

    // ── 查找管家可站立位置 ──
    private class_2338 findAssistantStandPoint(class_3218 world, TableData table, UUID assistantUuid) {
        // If the assistant is not loaded the reachability test is skipped and only the block and
        // reservation checks apply.
        class_1308 assistant = findLivingEntity(world.method_8503(), assistantUuid) instanceof class_1308 mob ? mob : null;
        class_2338 base = TableUtil.getStandBasePos(world, table.pos.pos);
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 candidate = base.method_10069(offset[0], 0, offset[1]);
            // Customer stand points, the animal stand point and forbidden stair-table spots are
            // never given to an assistant.
            if (!candidate.equals(table.standPoints[0]) && !candidate.equals(table.standPoints[1])
                    && (table.animalStandPoint == null || !candidate.equals(table.animalStandPoint))
                    && !isRegisteredStairTableForbiddenStandPos(world, candidate)
                    && isStandable(world, candidate)
                    && (assistant == null || canReachExactPosition(assistant, candidate))
                    && !isCustomerQueuePosition(world, candidate)
                    && !isAssistantWorkPositionReserved(world, assistantUuid, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private boolean isCustomerQueuePosition(class_3218 world, class_2338 pos) {
        for (VillagerAssignment assignment : assignments.values()) {
            // Only customers still waiting for a slot hold their queue point; other states do not
            // block the position.
            if (assignment.flagPos.dimension.equals(world.method_27983())
                    && assignment.state == VillagerAssignment.State.WAITING_SLOT
                    && pos.equals(assignment.queuePoint)) {
                return true;
            }
        }
        for (AnimalAssignment assignment : animalAssignments.values()) {
            if (assignment.flagPos.dimension.equals(world.method_27983())
                    && assignment.state == AnimalAssignment.State.WAITING_SLOT
                    && pos.equals(assignment.queuePoint)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAssistantWorkPositionReserved(class_3218 world, UUID assistantUuid, class_2338 pos) {
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : shopAssistantAssignments.entrySet()) {
            // An assistant never blocks itself, so it can keep using a point it has already
            // reserved.
            if (entry.getKey().equals(assistantUuid)) continue;
            ShopAssistantAssignment other = entry.getValue();
            // Only assistants with an active job reserve anything. Each stand point counts only
            // while its matching stage is moving to or working at that spot.
            if (!other.hasTask() && !other.hasCatMoneyTask() && !other.hasFoxChefTask() && !other.hasDogBrewerTask()) continue;
            if (other.flagPos == null || !other.flagPos.dimension.equals(world.method_27983())) continue;
            if (pos.equals(other.targetStandPoint)) return true;
            if (pos.equals(other.sourceBarrelStandPoint)
                    && (other.stage == ShopAssistantAssignment.TaskStage.MOVING_TO_BARREL
                    || other.stage == ShopAssistantAssignment.TaskStage.FETCHING_FROM_BARREL
                    || other.stage == ShopAssistantAssignment.TaskStage.RETURNING_TO_BARREL
                    || other.stage == ShopAssistantAssignment.TaskStage.RETURNING_ITEM_TO_BARREL)) {
                return true;
            }
            if (pos.equals(other.catMoneyBarrelStandPoint)
                    && (other.catMoneyStage == ShopAssistantAssignment.CatMoneyStage.MOVING_TO_BARREL
                    || other.catMoneyStage == ShopAssistantAssignment.CatMoneyStage.DEPOSITING)) {
                return true;
            }
            if (pos.equals(other.foxChefStandPoint)
                    && (other.foxChefStage == ShopAssistantAssignment.FoxChefStage.MOVING_TO_CAMPFIRE
                    || other.foxChefStage == ShopAssistantAssignment.FoxChefStage.COOKING)) {
                return true;
            }
            if (pos.equals(other.dogBrewerStandPoint)
                    && (other.dogBrewerStage == ShopAssistantAssignment.DogBrewerStage.MOVING_TO_CAULDRON
                    || other.dogBrewerStage == ShopAssistantAssignment.DogBrewerStage.BREWING)) {
                return true;
            }
        }
        return false;
    }

    private void dropStack(class_3218 world, class_2338 pos, class_1799 stack) {
        class_2248.method_9577(world, pos, stack);
    }

    private void dropRegularCustomerRecipe(class_3218 world, class_1646 villager, class_1799 stack) {
        if (stack == null || stack.method_7960()) return;

        // With Minecraft yaw, (-sin, cos) is the facing direction, so the recipe is tossed forward
        // at 0.22 horizontally and 0.20 upward from one block above the villager's feet.
        double yawRadians = Math.toRadians(villager.method_36454());
        class_1542 recipe = new class_1542(world,
                villager.method_23317(),
                villager.method_23318() + 1.0,
                villager.method_23321(),
                stack.method_7972());
        recipe.method_18800(-Math.sin(yawRadians) * 0.22, 0.20, Math.cos(yawRadians) * 0.22);
        world.method_8649(recipe);
    }

    private boolean tickAssistantCombat(MinecraftServer server, class_3218 world, class_1646 assistant,
            ShopAssistantAssignment assignment) {
        class_1309 target = findLivingEntity(server, assignment.attackTargetUuid);
        // Players, other assistants, dead or removed entities and targets in another world end
        // combat; false lets the caller run normal behaviour this tick.
        if (target == null || target instanceof class_1657
                || isShopAssistant(target) || !target.method_5805() || target.method_31481() || target.method_37908() != world) {
            clearAssistantCombat(assistant, assignment);
            return false;
        }

        if (assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE) {
            class_3222 owner = assignment.followOwnerUuid == null ? null
                    : server.method_3760().method_14602(assignment.followOwnerUuid);
            if (owner == null || owner.method_14239() || owner.method_7325()
                    || owner.method_51469() != world
                    || assistant.method_5858(owner) > 400.0) {
                clearAssistantCombat(assistant, assignment);
                tickActiveAssistantFollow(server, assistant, assignment);
                return true;
            }
        }

        if (isAssistantCriticallyInjured(assistant)) {
            beginAssistantRetreat(assistant, assignment, target.method_24515());
            return true;
        }

        boolean endermanTarget = target.method_5864() == class_1299.field_6091;
        // Enderman fights run against a deadline; each damaging hit pushes it 80 ticks later, and
        // when it passes without a hit the assistant gives up.
        if (endermanTarget && tickCounter >= assignment.attackHitDeadlineTick) {
            clearAssistantCombat(assistant, assignment);
            return false;
        }

        assistant.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        double distSq = assistant.method_5858(target);
        // A creeper within 3 blocks (9 = 3²) gets a 200-tick shield instead of an attack, if the
        // shield can start.
        if (target instanceof class_1548 && distSq < 9.0
                && startAssistantShield(world, assistant, assignment, 200)) {
            return true;
        }

        // The cooldown counts down once per combat tick before range is checked, so it also drains
        // while moving.
        if (assignment.attackCooldown > 0) assignment.attackCooldown--;

        // Melee within 3 blocks, at most once every 20 ticks.
        if (distSq <= 9.0) {
            class_1792 sword = getAssistantSword(assignment.level);
            assistant.method_5673(class_1304.field_6173, new class_1799(sword));
            assistant.method_5942().method_6340();
            if (assignment.attackCooldown <= 0) {
                assistant.method_23667(class_1268.field_5808, true);
                boolean damageDealt = target.method_5643(world.method_48963().method_48812(assistant), getAssistantSwordDamage(assignment.level));
                if (damageDealt && endermanTarget) {
                    assignment.attackHitDeadlineTick = tickCounter + 80;
                }
                world.method_8396(null, assistant.method_24515(),
                        class_3417.field_14840,
                        class_3419.field_15254, 0.7f, 1.0f);
                world.method_14199(class_2398.field_11227,
                        target.method_23317(), target.method_23323(0.5), target.method_23321(), 1, 0, 0, 0, 0);
                world.method_14199(class_2398.field_11205,
                        target.method_23317(), target.method_23323(0.6), target.method_23321(), 6, 0.2, 0.2, 0.2, 0.1);
                assignment.attackCooldown = 20;
            }
        } else if (!endermanTarget && assignment.level >= 30 && distSq >= 16.0 && distSq <= 64.0
                && assistant.method_6057(target)) {
            assistant.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
            assistant.method_5942().method_6340();
            if (assignment.attackCooldown <= 0) {
                assistant.method_23667(class_1268.field_5808, true);
                shootAssistantArrow(world, assistant, target);
                world.method_8396(null, assistant.method_24515(),
                        class_3417.field_14600,
                        class_3419.field_15254, 0.8f, 1.0f + random.nextFloat() * 0.15f);
                assignment.attackCooldown = 30;
            }
        } else {
            assistant.method_5673(class_1304.field_6173,
                    endermanTarget ? new class_1799(getAssistantSword(assignment.level)) : class_1799.field_8037);
            moveTowards(assistant, target.method_24515(), 0.68);
        }
        return true;
    }

    private boolean tickFoxAssistantCombat(MinecraftServer server, class_3218 world, class_4019 fox,
            ShopAssistantAssignment assignment) {
        class_1309 target = findLivingEntity(server, assignment.attackTargetUuid);
        if (target == null || target instanceof class_1657
                || isShopAssistant(target) || !target.method_5805() || target.method_31481() || target.method_37908() != world) {
            clearAssistantCombat(fox, assignment);
            return false;
        }

        if (assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE) {
            class_3222 owner = assignment.followOwnerUuid == null ? null
                    : server.method_3760().method_14602(assignment.followOwnerUuid);
            if (owner == null || owner.method_14239() || owner.method_7325()
                    || owner.method_51469() != world
                    || fox.method_5858(owner) > 400.0) {
                clearAssistantCombat(fox, assignment);
                tickActiveAssistantFollow(server, fox, assignment);
                return true;
            }
        }

        if (isAssistantCriticallyInjured(fox)) {
            beginAssistantRetreat(fox, assignment, target.method_24515());
            return true;
        }

        boolean endermanTarget = target.method_5864() == class_1299.field_6091;
        if (endermanTarget && tickCounter >= assignment.attackHitDeadlineTick) {
            clearAssistantCombat(fox, assignment);
            return false;
        }
        fox.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        updateFoxAssistantCombatMouthItem(fox, assignment);
        // A hop starts a 4-tick windup. The strike lands only when the windup helper allows it,
        // and the cooldown is not counted down during the windup.
        if (assignment.attackWindupTicks > 0) {
            fox.method_5942().method_6340();
            if (!tickAnimalAssistantAttackWindup(fox, target, assignment)) return true;
            // Level 35 and above bites for 5 damage, lower levels for 4.
            float damage = assignment.level >= 35 ? 5.0f : 4.0f;
            boolean damaged = target.method_5643(world.method_48963().method_48812(fox), damage);
            if (damaged) applyAnimalAssistantAttackKnockback(fox, target);
            if (damaged && endermanTarget) {
                assignment.attackHitDeadlineTick = tickCounter + 80;
            }
            world.method_8396(null, fox.method_24515(), class_3417.field_18058,
                    class_3419.field_15254, 0.8f, 1.0f);
            world.method_14199(class_2398.field_11227,
                    target.method_23317(), target.method_23323(0.5), target.method_23321(), 1, 0, 0, 0, 0);
            world.method_14199(class_2398.field_11205,
                    target.method_23317(), target.method_23323(0.6), target.method_23321(), 6, 0.2, 0.2, 0.2, 0.1);
            assignment.attackCooldown = 20;
            return true;
        }

        double distanceSq = fox.method_5858(target);
        if (assignment.attackCooldown > 0) assignment.attackCooldown--;
        if (distanceSq <= 9.0) {
            fox.method_5942().method_6340();
            if (assignment.attackCooldown <= 0) {
                fox.method_23667(class_1268.field_5808, true);
                applyAnimalAssistantAttackHop(fox, target);
                assignment.attackWindupTicks = 4;
            }
        } else {
            moveTowards(fox, target.method_24515(), 1.2);
        }
        return true;
    }

    private void updateFoxAssistantCombatMouthItem(class_4019 fox, ShopAssistantAssignment assignment) {
        class_1799 wanted = new class_1799(getFoxAssistantCombatMouthItem(assignment.level));
        class_1799 held = fox.method_6047();
        // The item is replaced only when it differs, so the held stack is not recreated every
        // tick.
        if (!class_1799.method_31577(held, wanted)) {
            fox.method_5673(class_1304.field_6173, wanted.method_7972());
        }
    }

    private void clearFoxAssistantNonServingMouthItem(class_3218 world, class_4019 fox) {
        class_1799 held = fox.method_6047();
        if (held.method_7960()) return;
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(fox.method_5667());
        // The combat mouth item is created from nothing, so it is removed without dropping; any
        // other held item is dropped at the fox's feet so it is not lost.
        if (assignment != null && isFoxAssistantCombatMouthItem(assignment, held)) {
            fox.method_5673(class_1304.field_6173, class_1799.field_8037);
            return;
        }
        fox.method_5673(class_1304.field_6173, class_1799.field_8037);
        dropStack(world, fox.method_24515(), held.method_7972());
    }

    private boolean isFoxAssistantCombatMouthItem(ShopAssistantAssignment assignment, class_1799 stack) {
        if (stack.method_7960()) return false;
        class_1792 expected = getFoxAssistantCombatMouthItem(assignment.level);
        return stack.method_31574(expected);
    }

    private class_1792 getFoxAssistantCombatMouthItem(int level) {
        // Level 35 is the threshold for the stronger combat mouth item, matching the bite damage
        // threshold.
        return level >= 35 ? class_1802.field_8528 : class_1802.field_8091;
    }



}
