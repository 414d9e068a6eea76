package com.evneza.manager;
import com.evneza.TraderChatterHandler;
import com.evneza.config.FoodVendorConfig;
import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.goal.LegendaryGourmetGoal;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.mixin.FoxEntityInvoker;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.AssistantProgressionUtil;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3989;
import net.minecraft.class_4019;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    /**
     * This fixed id lets the level health modifier be found and replaced on every recalculation.
     */
    private static final UUID SHOP_ASSISTANT_MAX_HEALTH_ID = UUID.fromString("fe8b5f1b-12a8-4b41-b3b0-68493c6c2d94");

    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetGoal> legendaryGourmetGoals = new HashMap<>();
    private EvneZaPersistentState persistentState;
    private final Map<UUID, Long> feedCooldowns = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();
    private final Map<UUID, Long> animalFeedCooldowns = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();

    private record AssistantForageHistoryEntry(String key, long expiresAt) {}
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Map<UUID, VillagerReviewEffectState> legendaryGourmetReviewEffects = new HashMap<>();
    private long currentPersistentTime = 0;

    public boolean addExperienceToNearestAssistant(class_3218 world, class_2338 origin, int experience) {
        // Zero or negative experience is rejected before any search.
        if (experience <= 0) return false;
        // The search box reaches 16 blocks horizontally and 8 vertically around the origin block.
        // On equal distances the first assistant found wins, because the comparison is strict.
        class_238 box = new class_238(origin).method_1009(16.0D, 8.0D, 16.0D);
        class_1308 best = null;
        double bestDistanceSq = Double.MAX_VALUE;
        for (class_1308 assistant : world.method_8390(class_1308.class, box, entity -> entity.method_5805() && !entity.method_31481() && isShopAssistant(entity))) {
            double distanceSq = assistant.method_24515().method_10262(origin);
            if (distanceSq < bestDistanceSq) {
                best = assistant;
                bestDistanceSq = distanceSq;
            }
        }
        if (best == null) return false;
        addAssistantExperience(world, best, experience);
        return true;
    }

    private void addAssistantExperience(class_3218 world, class_1308 assistant, int amount) {
        ShopAssistantAssignment assignment = shopAssistantAssignments.computeIfAbsent(assistant.method_5667(), uuid -> new ShopAssistantAssignment());
        int previousLevel = assignment.level;
        // Adding this way stops at Integer.MAX_VALUE instead of wrapping negative. For example,
        // experience MAX_VALUE-3 plus 10 gives min(MAX_VALUE-10, MAX_VALUE-3)+10 = MAX_VALUE. The
        // only caller shown passes a positive amount.
        assignment.experience = Math.min(Integer.MAX_VALUE - amount, assignment.experience) + amount;
        assignment.level = getAssistantLevelForExperience(assignment.experience);
        setAssistantExperienceTag(assistant, assignment.experience);
        applyAssistantLevelHealth(assistant, assignment.level, assignment.level > previousLevel);
        refreshAssistantStatusName(assistant, assignment);
        if (assignment.level > previousLevel) {
            showAssistantLevelDialogue(world, assistant, assignment, previousLevel);
            world.method_8396(null, assistant.method_24515(), class_3417.field_14709, class_3419.field_15254, 0.7f, 1.1f);
            world.method_14199(class_2398.field_11211, assistant.method_23317(), assistant.method_23318() + (double) assistant.method_17682() * 0.75D, assistant.method_23321(), 8, 0.25D, 0.35D, 0.25D, 0.05D);
        }
    }

    private void showAssistantLevelDialogue(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment, int previousLevel) {
        // Cat, dog and fox assistants still level up, with sound and particles, but they get no
        // dialogue line.
        if (ShopAssistantHelper.isCatShopAssistant(assistant) || ShopAssistantHelper.isDogShopAssistant(assistant) || ShopAssistantHelper.isFoxShopAssistant(assistant)) return;
        String key = null;
        // Thresholds are checked from highest to lowest, so a jump across several thresholds shows
        // only the highest line. Going from level 8 to 32 shows the level 30 line, not the level
        // 10 or 20 lines.
        if (previousLevel < 35 && assignment.level >= 35) {
            key = "evneza.assistant.level35";
        } else if (previousLevel < 30 && assignment.level >= 30) {
            key = "evneza.assistant.level30";
        } else if (previousLevel < 20 && assignment.level >= 20) {
            key = "evneza.assistant.level20";
        } else if (previousLevel < 10 && assignment.level >= 10) {
            key = "evneza.assistant.level10";
        }
        if (key == null) return;

        class_2561 line = class_2561.method_43471(key);
        class_3222 owner = assignment.followOwnerUuid == null ? null : world.method_8503().method_3760().method_14602(assignment.followOwnerUuid);
        // The owner gets the line only while in this same world. Otherwise it goes to every player
        // near the assistant.
        if (owner != null && owner.method_51469() == world) {
            TraderChatterHandler.showActionBarLine(owner, line);
            return;
        }
        // 256 is 16 squared, so this reaches players within 16 blocks of the assistant.
        for (class_3222 player : world.method_18766(candidate -> candidate.method_5858(assistant) <= 256.0D)) {
            TraderChatterHandler.showActionBarLine(player, line);
        }
    }

    private void loadAssistantProgression(class_1308 assistant, ShopAssistantAssignment assignment) {
        int experience = 0;
        // Either prefix is accepted, and only the first matching tag is read. A malformed number
        // gives 0 and a negative one is clamped to 0.
        for (String tag : assistant.method_5752()) {
            if (tag.startsWith("evneza.ax:") || tag.startsWith("evneza.assistant_xp:")) {
                String prefix = tag.startsWith("evneza.ax:") ? "evneza.ax:" : "evneza.assistant_xp:";
                try {
                    experience = Math.max(0, Integer.parseInt(tag.substring(prefix.length())));
                } catch (NumberFormatException ignored) {
                    experience = 0;
                }
                break;
            }
        }
        assignment.experience = experience;
        assignment.level = getAssistantLevelForExperience(experience);
        // This rewrites the value under the short prefix and drops any other experience tags.
        setAssistantExperienceTag(assistant, experience);
        // Loading restores the max health for the level but never heals.
        applyAssistantLevelHealth(assistant, assignment.level, false);
        refreshAssistantStatusName(assistant, assignment);
    }

    private void refreshAssistantStatusName(class_1308 assistant) {
        // Leaves the entity name unchanged.
    }

    private void refreshAssistantStatusName(class_1308 assistant, ShopAssistantAssignment assignment) {
        // Leaves the entity name unchanged.
    }

    private int levelExperienceFloor(int level) {
        return AssistantProgressionUtil.levelExperienceFloor(level);
    }

    private void setAssistantExperienceTag(class_1308 assistant, int experience) {
        boolean found = false;
        String wantedTag = "evneza.ax:" + experience;
        // This iterates a copy because matching tags are removed from the entity while looping.
        // Afterwards exactly one short-prefix tag holds the value. Long-prefix tags never equal
        // wantedTag, so they are always dropped, and duplicates of the wanted tag are dropped once
        // one is kept.
        for (String tag : new HashSet<>(assistant.method_5752())) {
            if (tag.startsWith("evneza.ax:") || tag.startsWith("evneza.assistant_xp:")) {
                if (!tag.equals(wantedTag) || found) {
                    assistant.method_5738(tag);
                } else {
                    found = true;
                }
            }
        }
        if (!found) assistant.method_5780(wantedTag);
    }

    private void loadAssistantForageReadyAt(class_1308 assistant, ShopAssistantAssignment assignment) {
        long readyAt = 0L;
        for (String tag : assistant.method_5752()) {
            if (tag.startsWith("evneza.fr:") || tag.startsWith("evneza.forage_ready_at:")) {
                String prefix = tag.startsWith("evneza.fr:") ? "evneza.fr:" : "evneza.forage_ready_at:";
                try {
                    readyAt = Math.max(0L, Long.parseLong(tag.substring(prefix.length())));
                } catch (NumberFormatException ignored) {
                    readyAt = 0L;
                }
                break;
            }
        }
        assignment.forageReadyAt = readyAt;
        setAssistantForageReadyTag(assistant, readyAt);
    }

    private void setAssistantForageReadyTag(class_1308 assistant, long readyAt) {
        boolean found = false;
        String wantedTag = "evneza.fr:" + readyAt;
        for (String tag : new HashSet<>(assistant.method_5752())) {
            if (tag.startsWith("evneza.fr:") || tag.startsWith("evneza.forage_ready_at:")) {
                if (!tag.equals(wantedTag) || found) {
                    assistant.method_5738(tag);
                } else {
                    found = true;
                }
            }
        }
        if (!found) assistant.method_5780(wantedTag);
    }

    private void loadAssistantForageHistory(class_1308 assistant, ShopAssistantAssignment assignment, long now) {
        assignment.forageHistory.clear();
        clearAssistantForageHistoryTags(assistant);
    }

    private AssistantForageHistoryEntry parseAssistantForageHistoryTag(String tag) {
        return null;
    }

    private void writeAssistantForageHistoryTags(class_1308 assistant, ShopAssistantAssignment assignment) {
        clearAssistantForageHistoryTags(assistant);
    }

    private void clearAssistantForageHistoryTags(class_1308 assistant) {
        for (String tag : new HashSet<>(assistant.method_5752())) {
            if (tag.startsWith("evneza.fh:") || tag.startsWith("evneza.forage_history:")) {
                assistant.method_5738(tag);
            }
        }
    }

    private int getAssistantLevelForExperience(int experience) {
        return AssistantProgressionUtil.getLevelForExperience(experience);
    }

    private int getAssistantExperienceForLevel(int level) {
        return AssistantProgressionUtil.getExperienceForLevel(level);
    }

    private void applyAssistantLevelHealth(class_1308 assistant, int level, boolean healToFull) {
        class_1324 maxHealth = assistant.method_5996(class_5134.field_23716);
        if (maxHealth == null) return;
        float oldMax = assistant.method_6063();
        // The 0.01 tolerance lets float rounding still count as full health.
        boolean wasFull = assistant.method_6032() >= oldMax - 0.01f;
        // The modifier is removed by its fixed id before being re-added, so repeated calls never
        // stack level health. The base is reset to 20 each time.
        maxHealth.method_6200(SHOP_ASSISTANT_MAX_HEALTH_ID);
        maxHealth.method_6192(20.0D);
        if (level > 0) {
            // Adds one point of max health per level, so level 12 gives a max of 32.
            maxHealth.method_26835(new class_1322(
                    SHOP_ASSISTANT_MAX_HEALTH_ID,
                    "Food Vendor helper level health",
                    level,
                    class_1322.class_1323.field_6328
            ));
        }
        float newMax = assistant.method_6063();
        // The assistant heals to full on a level-up, or at level 0 if it was full before.
        // Otherwise health is only cut down when it exceeds the new max; a raised max does not add
        // health.
        if (healToFull || (level == 0 && wasFull)) {
            assistant.method_6033(newMax);
        } else if (assistant.method_6032() > newMax) {
            assistant.method_6033(newMax);
        }
    }

    private long getCurrentPersistentTime() {
        return currentPersistentTime;
    }

    private void setVillagerCooldown(class_3218 world, UUID villagerUuid, int durationTicks) {
        long until = world.method_8510() + durationTicks;
        feedCooldowns.put(villagerUuid, until);
        // Without a persistent state, the cooldown lives only in memory.
        if (persistentState != null) {
            persistentState.villagerCooldowns.put(villagerUuid, until);
            persistentState.method_80();
        }
    }

    private void setAnimalAssistantMealReadyAtTag(class_1308 animal, long readyAt) {
        boolean found = false;
        String wantedTag = "evneza.amr:" + readyAt;
        for (String tag : new HashSet<>(animal.method_5752())) {
            if (tag.startsWith("evneza.amr:") || tag.startsWith("evneza.cat_meal_ready_at:") || tag.startsWith("evneza.animal_meal_ready_at:")) {
                // A readyAt of zero or less clears every meal tag under all three prefixes and
                // adds none. Otherwise one short-prefix tag is kept.
                if (readyAt <= 0L || !tag.equals(wantedTag) || found) {
                    animal.method_5738(tag);
                } else {
                    found = true;
                }
            }
        }
        if (readyAt > 0L && !found) animal.method_5780(wantedTag);
    }

    private Long readAnimalAssistantMealReadyAt(class_1308 animal) {
        for (String tag : animal.method_5752()) {
            if (tag.startsWith("evneza.amr:") || tag.startsWith("evneza.cat_meal_ready_at:") || tag.startsWith("evneza.animal_meal_ready_at:")) {
                String prefix = tag.startsWith("evneza.amr:") ? "evneza.amr:" : tag.startsWith("evneza.cat_meal_ready_at:") ? "evneza.cat_meal_ready_at:" : "evneza.animal_meal_ready_at:";
                try {
                    // A negative stored value is clamped to 0. Null means no readable tag was
                    // found.
                    return Math.max(0L, Long.parseLong(tag.substring(prefix.length())));
                } catch (NumberFormatException ignored) {
                    // Malformed tag; keep looking at the remaining tags.
                }
            }
        }
        return null;
    }

    private void setAnimalCooldown(class_3218 world, UUID animalUuid, int durationTicks) {
        long until = world.method_8510() + durationTicks;
        animalFeedCooldowns.put(animalUuid, until);
        // The tag copy is written only when the entity is a mob in this world. The in-memory and
        // persistent entries are set regardless.
        class_1297 animal = world.method_14190(animalUuid);
        if (animal instanceof class_1308 mob) {
            setAnimalAssistantMealReadyAtTag(mob, until);
        }
        if (persistentState != null) {
            persistentState.animalCooldowns.put(animalUuid, until);
            persistentState.method_80();
        }
    }

    private boolean isOnCooldown(class_3218 world, UUID villagerUuid) {
        Long until = feedCooldowns.get(villagerUuid);
        // The cooldown ends once world time reaches the stored tick, which is the tick it was set
        // plus its duration.
        return until != null && until > world.method_8510();
    }

    private boolean isOnAnimalCooldown(class_3218 world, UUID animalUuid) {
        Long until = animalFeedCooldowns.get(animalUuid);
        // With no in-memory entry, the cooldown is recovered from the animal's own tag. A future
        // value is put back into memory and persistent state, and an expired one has its tag
        // stripped.
        if (until == null) {
            class_1297 animal = world.method_14190(animalUuid);
            if (animal instanceof class_1308 mob) {
                until = readAnimalAssistantMealReadyAt(mob);
                if (until != null && until > world.method_8510()) {
                    animalFeedCooldowns.put(animalUuid, until);
                    if (persistentState != null) {
                        persistentState.animalCooldowns.put(animalUuid, until);
                        persistentState.method_80();
                    }
                } else if (until != null) {
                    setAnimalAssistantMealReadyAtTag(mob, 0L);
                    until = null;
                }
            }
        }
        // A cooldown ending exactly at the current time already counts as over. Any entry that is
        // not active is removed from both maps.
        if (until != null && until > world.method_8510()) return true;
        animalFeedCooldowns.remove(animalUuid);
        if (persistentState != null && persistentState.animalCooldowns.remove(animalUuid) != null) {
            persistentState.method_80();
        }
        return false;
    }

    private void releaseAnimal(class_1308 animal, AnimalAssignment a) {
        clearAnimalOrderDisplay(animal.method_5682(), animal.method_5667());
        setAnimalWaitingPosture(animal, false);
        clearCustomerStateTags(animal);
        if (a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) {
                if (animal.method_37908() instanceof class_3218 animalWorld) {
                    // The order preview is cleared before the claimed food and the table slot are
                    // released.
                    clearAnimalOrderPreview(animalWorld, table, animal.method_5667());
                }
                releaseClaimedTableFood(table, a.claimedSlot);
                table.releaseAnimal(animal.method_5667());
            }
        }
        // While a review effect is recorded for this animal, its name is left alone here.
        if (!animalReviewEffects.containsKey(animal.method_5667())) {
            restoreAnimalCustomerName(animal, a.previousCustomName, a.previousCustomNameVisible);
        }
        animalAssignments.remove(animal.method_5667());
        AnimalCustomerGoal goal = animalGoals.remove(animal.method_5667());
        if (goal != null) {
            ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6280(goal);
        }
        // The refill request comes last, after the assignment and goal are gone.
        requestFlagCustomerRefill(a.flagPos);
    }

    /**
     * This also works when the animal is not loaded. Table state is released from the stored
     * assignment, and entity changes apply only if the animal is found.
     */
    private void forceReleaseAnimalByUuid(MinecraftServer server, UUID animalUuid) {
        clearAnimalOrderDisplay(server, animalUuid);
        AnimalAssignment a = animalAssignments.remove(animalUuid);
        if (a != null && a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) {
                class_3218 tableWorld = server.method_3847(a.tablePos.dimension);
                if (tableWorld != null) {
                    clearAnimalOrderPreview(tableWorld, table, animalUuid);
                }
                releaseClaimedTableFood(table, a.claimedSlot);
                table.releaseAnimal(animalUuid);
            }
        }
        AnimalCustomerGoal goal = animalGoals.remove(animalUuid);
        class_1308 animal = findAnimalByUuid(server, animalUuid);
        if (animal != null) {
            setAnimalWaitingPosture(animal, false);
            clearCustomerStateTags(animal);
            if (!animalReviewEffects.containsKey(animalUuid)) {
                // With no assignment, the name is restored from null and not-visible values.
                restoreAnimalCustomerName(animal, a == null ? null : a.previousCustomName, a != null && a.previousCustomNameVisible);
            }
            if (goal != null) {
                ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6280(goal);
            }
        }
        // A refill is requested only if the animal held an assignment.
        if (a != null) requestFlagCustomerRefill(a.flagPos);
    }

    private void releaseLegendaryGourmet(class_3989 trader, LegendaryGourmetAssignment a) {
        ChairManager.INSTANCE.unseat(trader);
        if (a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) {
                // This assumes the trader is in a server world, because the cast is unchecked.
                clearOrderPreviewForCustomer((class_3218) trader.method_37908(), table, trader.method_5667());
                releaseClaimedTableFood(table, a.claimedSlot);
                table.release(trader.method_5667());
            }
        }
        if (!legendaryGourmetReviewEffects.containsKey(trader.method_5667())) {
            applyLegendaryGourmetIdentity(trader);
        }
        legendaryGourmetAssignments.remove(trader.method_5667());
        LegendaryGourmetGoal goal = legendaryGourmetGoals.remove(trader.method_5667());
        if (goal != null) {
            ((MobEntityAccessor) trader).evneza$getGoalSelector().method_6280(goal);
        }
        syncLegendaryGourmetStateTag(trader);
    }

    private void forceReleaseLegendaryGourmetByUuid(MinecraftServer server, UUID uuid) {
        // The assignment is removed first, so table cleanup runs even when the trader is not
        // loaded.
        LegendaryGourmetAssignment a = legendaryGourmetAssignments.remove(uuid);
        if (a != null && a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) {
                clearOrderPreviewForCustomer(server.method_3847(a.tablePos.dimension), table, uuid);
                releaseClaimedTableFood(table, a.claimedSlot);
                table.release(uuid);
            }
        }
        LegendaryGourmetGoal goal = legendaryGourmetGoals.remove(uuid);
        class_3989 trader = findLegendaryGourmet(server, uuid);
        if (trader != null) {
            ChairManager.INSTANCE.unseat(trader);
            if (!legendaryGourmetReviewEffects.containsKey(uuid)) {
                applyLegendaryGourmetIdentity(trader);
            }
            if (goal != null) {
                ((MobEntityAccessor) trader).evneza$getGoalSelector().method_6280(goal);
            }
            syncLegendaryGourmetStateTag(trader);
        }
    }

    private void setAnimalWaitingPosture(class_1308 animal, boolean waiting) {
        if (animal instanceof class_4019 fox) {
            ((FoxEntityInvoker) fox).evneza$setSleeping(false);
            fox.method_18294(waiting);
        } else if (animal instanceof class_1321 tameable) {
            tameable.method_6179(waiting);
            tameable.method_24346(waiting);
        }
    }

    private void setAnimalWaitingPosture(class_1308 animal, AnimalAssignment a) {
        if (animal instanceof class_4019 fox) {
            // The fox curls up once the scaled 200 ticks have passed since its scaled 1200 tick
            // wait began. If scaling leaves both values unchanged, a timer of 1000 or less curls
            // it up.
            int elapsed = FoodVendorConfig.scaleWaitingTicks(1200) - a.timer;
            boolean shouldCurlUp = elapsed >= FoodVendorConfig.scaleWaitingTicks(200);
            fox.method_18294(!shouldCurlUp);
            ((FoxEntityInvoker) fox).evneza$setSleeping(shouldCurlUp);
        } else {
            setAnimalWaitingPosture(animal, true);
        }
    }

    private void releaseAllAnimalsForFlag(MinecraftServer server, WorldPos flagKey) {
        class_3218 world = server.method_3847(flagKey.dimension);
        if (world != null) {
            // Pending assistant meals for the flag are cancelled before its customers are
            // released.
            cancelAnimalAssistantMealsForFlag(world, flagKey, false);
        }
        // This iterates a copy because forceReleaseAnimalByUuid removes entries from
        // animalAssignments.
        for (Map.Entry<UUID, AnimalAssignment> entry : new HashMap<>(animalAssignments).entrySet()) {
            if (entry.getValue().flagPos.equals(flagKey)) {
                forceReleaseAnimalByUuid(server, entry.getKey());
            }
        }
    }

    private boolean isNightTime(class_3218 world) {
        // Java's % keeps the sign, so a negative time never counts as night. 37000 maps to 13000,
        // which is night, and 23000 itself is not.
        long t = world.method_8532() % 24000;
        return t >= 13000 && t < 23000;
    }

}
