/*
 * Runs a shop minigame from the server tick. Open flags pull nearby villagers and three animal
 * types to tables. Each customer asks for a food, waits for a matching floating item on its table,
 * eats it, and then pays out emeralds, XP, or a reward the animal holds. State lives in maps keyed
 * by WorldPos or entity UUID, and tickCounter, advanced once per serverTick call, is the clock
 * that cooldowns, windows and deadlines compare against. Table food is a set of tagged item
 * entities tracked per slot in TableData and copied into EvneZaPersistentState for saving, while
 * bell rings drive a separate gather-and-hold flow with per-bell windows, cooldowns and progress
 * bars.
 */
package com.evneza.manager;

import com.evneza.ModSounds;
import com.evneza.EvneZa;
import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.mixin.FoxEntityInvoker;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.FoodTiers;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1542;
import net.minecraft.class_161;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2185;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3708;
import net.minecraft.class_3719;
import net.minecraft.class_4019;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
	/**
	 * Single shared instance. Every map below is an instance field, so callers reach the shop
	 * state through INSTANCE, and a second instance would hold its own separate maps.
	 */
	public static final ShopManager INSTANCE = new ShopManager();

	/**
	 * Timeouts below are counted in server ticks and decremented once per serverTick call; the
	 * file's own notes use 20 ticks per second, so 600 ticks gives a normal order 30 s of waiting.
	 */
	private static final int WAITING_ITEM_TIMEOUT = 600;
    /**
     * A special order waits four times as long as a normal one (2400 vs 600 ticks), and the
     * nameplate bar in updateSpecialOrderNameplate is scaled against this value.
     */
    private static final int SPECIAL_ORDER_TIMEOUT = 2400;
    /**
     * Checked as random.nextFloat() < 0.10 when a villager reaches its stand point;
     * forceNextSpecialOrder bypasses this roll.
     */
    private static final float SPECIAL_ORDER_CHANCE = 0.10f;
    /**
     * Extra XP orb value dropped on top of the tier XP when a special order is finished.
     */
    private static final int SPECIAL_ORDER_BONUS_XP = 500;

    /** When true, the very next special order roll is forced. */
    private boolean forceNextSpecialOrder = false;

	/** When true, the next animal to finish eating is forced to produce a reward. */
	private boolean forceNextAnimalReward = false;

	/**
	 * Eating lasts 200 ticks for villagers and animals alike; with one eating beat every 6 ticks
	 * that is about 33 crumb-and-sound beats per meal.
	 */
	private static final int EATING_DURATION = 200;
	/**
	 * Stamped into feedCooldowns as tickCounter + 6000 after a villager eats or times out;
	 * isOnCooldown keeps it out of flag scans and bell gathering until that tick passes.
	 */
	private static final int FEED_COOLDOWN = 6000;

    /**
     * Open flags are scanned when tickCounter is a multiple of 120, so new villager assignments
     * and the animal roll happen at most once per 6 seconds per flag.
     */
    private static final int SCAN_INTERVAL = 120;
	/**
	 * Horizontal half-size of the search box around a flag; squared (225) it is also the radius
	 * test for tables a flag can hand out.
	 */
	private static final int FLAG_RANGE = 15;
	private static final int FLAG_VERTICAL_RANGE = 6;
	/**
	 * Half-width of the block box scanTablesNear walks; with FLAG_VERTICAL_RANGE that is 31 × 31 ×
	 * 13 = 12493 block checks per flag scan.
	 */
	private static final int TABLE_REACH_RANGE = 15;
    /** Ranges for scanning barrels for food near a flag. */
    private static final int BARREL_SCAN_RANGE = 5;
    /**
     * The barrel food scan covers 11 × 11 × 9 = 1089 positions around the flag.
     */
    private static final int BARREL_VERTICAL_RANGE = 4;

    /** Ranges of the barrel job-site suppression around open flags. */
    private static final int BARREL_NO_JOB_RANGE = 2;
    /**
     * Barrels within 2 blocks on each axis of an open flag lose their job-site point every tick;
     * isNearOpenFlagForBarrelSuppression applies the same box.
     */
    private static final int BARREL_NO_JOB_VERTICAL_RANGE = 2;

    /** Entity tag prefix marking item entities that display table food. */
    public static final String TABLE_FOOD_TAG_PREFIX = "evneza_table_food:";

	/**
	 * Flags and table stacks are copied into the persistent state every 20 ticks, so up to 19
	 * ticks of changes exist only in memory.
	 */
	private static final int PERSIST_SYNC_INTERVAL = 20;
	/**
	 * Per-slot offsets from the block centre for floating food: slot 0 at x−0.2, slot 1 at x+0.2,
	 * slot 2 at z+0.25. Any slot index used to read these arrays has to be 0, 1 or 2.
	 */
	private static final double[] FOOD_SLOT_OFFSET_X = { -0.2, 0.2, 0.0 };
	private static final double[] FOOD_SLOT_OFFSET_Z = { 0.0, 0.0, 0.25 };


	/**
	 * A customer still more than one block from its stand point after 400 walking ticks gives up
	 * its table.
	 */
	private static final int MOVING_TIMEOUT = 400; // 20 seconds
	/**
	 * Shorter than FEED_COOLDOWN; applied when a villager could not reach its stand point, so it
	 * can be picked again after 30 s.
	 */
	private static final int STUCK_COOLDOWN = 600; // 30 seconds

	/**
	 * Animals wait twice as long as villagers for their food; this value also anchors the fox curl
	 * timing in setAnimalWaitingPosture.
	 */
	private static final int ANIMAL_WAITING_ITEM_TIMEOUT = 1200; // 60 seconds
	/**
	 * Once a fox has waited 200 ticks, which is when its timer is at or below 1000, its posture
	 * switches from sitting to curled.
	 */
	private static final int FOX_WAITING_CURL_DELAY = 200;
	/**
	 * Stamped into animalFeedCooldowns after an animal eats, times out, or ends its reward wait.
	 */
	private static final int ANIMAL_FEED_COOLDOWN = 18000; // 15 minutes

	// Tunables for the animal mouth reward chances.
	private static final float ANIMAL_COMMON_REWARD_CHANCE = 0.20f;
	/**
	 * Both thresholds are compared against a single roll: below 0.10 gives the rare reward and
	 * below 0.30 the common one, a split of 10% rare, 20% common and 70% nothing.
	 */
	private static final float ANIMAL_RARE_REWARD_CHANCE = 0.10f;

	/** 70% chance an animal requests one of its preferred foods. */
	private static final float ANIMAL_PREFERRED_FOOD_CHANCE = 0.70f;

	/** Time an animal waits for its reward to be claimed before it is released. */
	private static final int ANIMAL_REWARD_WAIT_DURATION = 1200;

	/** Chance that a periodic roll for an open flag brings animal customers. */
	private static final float ANIMAL_ROLL_DAILY_CHANCE = 0.70f;

	/** Days between periodic animal customer rolls per open flag. */
	private static final int ANIMAL_ROLL_MIN_DAYS = 1;
	/**
	 * With both bounds at 1, the next roll day is day + 1 + nextInt(1), and nextInt(1) returns 0,
	 * so an open flag rolls once per game day.
	 */
	private static final int ANIMAL_ROLL_MAX_DAYS = 1;

	/** Number of animal customers to assign when the periodic roll succeeds. */
	private static final int ANIMAL_ROLL_MIN_COUNT = 1;
	/**
	 * wantCount is 1 + nextInt(2), which gives 1 or 2 animals per successful roll.
	 */
	private static final int ANIMAL_ROLL_MAX_COUNT = 2;

	/** Shorter cooldown for animals released because they could not reach the table. */
	private static final int ANIMAL_STUCK_COOLDOWN = 600;
    // ---- Rewards by food tier ----
    private static final int[] TIER_EMERALDS = { 0, 1, 2, 3, 3, 5 };
    /**
     * Indexed by FoodTiers.getTier, so a tier has to lie in 0..5. For example, tier 4 pays 3
     * emeralds and 30 XP, and tier 0 pays nothing from these tables.
     */
    private static final int[] TIER_XP = { 0, 5, 10, 15, 30, 60 };

    // ---- Data tracking ----
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    /**
     * Known tables keyed by position and dimension. Entries are created by scanTablesNear or
     * reviveOrphanFood and removed when the table stops validating or is reported destroyed.
     */
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    /**
     * Live villager customers; presence here is what makes serverTick drive a villager through
     * tickVillager. Entries leave through releaseVillager or forceReleaseByUuid.
     */
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    /**
     * The goal object added to each customer's goal selector, kept so that same object can be
     * removed on release.
     */
    private final Map<UUID, ShopVillagerGoal> goals = new HashMap<>();
    /**
     * Null until loadPersistentState succeeds; syncPersistentState returns early while it is null.
     */
    private EvneZaPersistentState persistentState;

    /**
     * Villager UUID mapped to the tick at which its cooldown ends; expired entries are pruned
     * during flag scans.
     */
    private final Map<UUID, Integer> feedCooldowns = new HashMap<>();

    // ---- Bell-driven gathering ----
    private final Map<UUID, class_2338> bellGatherTarget = new HashMap<>();
    /** -1 while still walking to the bell, otherwise the tick until which the villager holds idle. */
    private final Map<UUID, Integer> bellGatherUntil = new HashMap<>();
    /**
     * Bell-gather state is split over bellGatherTarget, bellGatherUntil, bellGatherDeadline and
     * bellGoals, all keyed by villager UUID and cleared together by stopBellGathering.
     */
    private final Map<UUID, ShopVillagerGoal> bellGoals = new HashMap<>();
    /**
     * Half-size of the box searched around a rung bell, 101 blocks across on each axis.
     */
    private static final int BELL_GATHER_RANGE = 50;
    private static final int BELL_GATHER_HOLD_DURATION = 40; // idle for 2 s at the bell
    private static final int BELL_GATHER_TRAVEL_TIMEOUT = 400; // give up (and stand down) if a villager can't reach the bell
    private static final int BELL_GATHER_COOLDOWN = 6000; // 5 minutes
    private static final int BELL_GATHER_WINDOW = 100; // players can join within 5 s
    /**
     * With a 100-tick window and a 40-tick warning phase, the warning title and message apply once
     * 60 ticks of the window have passed.
     */
    private static final int BELL_GATHER_WARNING_PHASE = 40; // last 2 s is "about to cooldown"

    /**
     * Bell position mapped to the tick its join window closes; rings before that tick join the
     * current call instead of starting a new one.
     */
    private final Map<WorldPos, Integer> bellGatherWindowEnd = new HashMap<>();
    /**
     * Tables already logged as holding food, so refreshDisplayItems logs each table position once
     * while this instance exists.
     */
    private final Set<WorldPos> loggedTablePositions = new HashSet<>();
    /**
     * Bell position mapped to the tick its cooldown ends, set to the window end plus 6000 ticks
     * when a new call starts.
     */
    private final Map<WorldPos, Integer> bellGatherCooldownUntil = new HashMap<>();
    /** Per-bell boss bar shown to the players who rang the bell. */
    private final Map<WorldPos, class_3213> bellProgressBars = new HashMap<>();
    /** Tick by which a gathering villager must reach the bell. */
    private final Map<UUID, Integer> bellGatherDeadline = new HashMap<>();

    // ---- Animal bell-driven gathering ----
    private final Map<UUID, class_2338> bellAnimalGatherTarget = new HashMap<>();
    /**
     * Animal gathering mirrors the villager maps, but its goal goes into animalGoals, the same map
     * that holds animal customer goals.
     */
    private final Map<UUID, Integer> bellAnimalGatherUntil = new HashMap<>();
    private final Map<UUID, Integer> bellAnimalGatherDeadline = new HashMap<>();
    // ---- Animal tracking ----
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();
    /**
     * Animal UUID mapped to its cooldown end tick, read by isOnAnimalCooldown; expired entries are
     * pruned during flag scans.
     */
    private final Map<UUID, Integer> animalFeedCooldowns = new HashMap<>();
	/**
	 * Flag mapped to the game-day index on which its next animal roll is due; forceAnimalRollNow
	 * writes -1 so the next check rolls.
	 */
	private final Map<WorldPos, Integer> nextAnimalRollDay = new HashMap<>();
	/**
	 * Rewards an animal holds after eating, keyed by animal UUID. Removing the entry, whether by a
	 * claim or by the wait timing out, is what ends REWARD_WAIT.
	 */
	private final Map<UUID, class_1799> animalMouthRewards = new HashMap<>();
	/** Vanilla item entities used as visible reward followers for animal customers. */
	private final Map<UUID, UUID> animalRewardFollowerItem = new HashMap<>();
    private static final int ORPHAN_SWEEP_INTERVAL = 600; // 30 seconds
    /** Pending tame/sit watches after a player claims an animal's reward. */
    private record RewardClaimWatch(boolean wasTamed, boolean wasSitting, int ticksRemaining) {}
    /**
     * Animals whose tame and sitting flags are re-checked for up to 10 ticks after a reward claim,
     * so a change that shows up after the claim call is still undone.
     */
    private final Map<UUID, RewardClaimWatch> rewardClaimWatches = new HashMap<>();
    private static final int REWARD_CLAIM_WATCH_TICKS = 10;
    /**
     * Game-day index of the current luck roll and its percentage (15..40). Both start at -1, so
     * the first bell ring after startup rolls.
     */
    private int luckRollDay = -1;
    private int luckRollPercent = -1;

    private final Random random = new Random();
    /**
     * Counts serverTick calls on this instance. It is not part of syncPersistentState, so
     * cooldowns, windows and deadlines measured against it are lost with the instance.
     */
    private int tickCounter = 0;

    /**
     * Records a flag's open state. Only an open-to-closed change releases the flag's villager and
     * animal customers at once; a first registration or an update that keeps it open releases
     * nobody.
     */
    public void registerFlag(class_3218 world, class_2338 pos, boolean open) {
        WorldPos key = new WorldPos(world.method_27983(), pos.method_10062());
        Boolean previous = flags.put(key, open);
		if (!open && Boolean.TRUE.equals(previous)) {
			releaseAllForFlag(world.method_8503(), key);
			releaseAllAnimalsForFlag(world.method_8503(), key);
		}
    }

    /**
     * Creates an entry for pos when absent, so a second call for the same position and dimension
     * returns the same TableData with its food and seats intact.
     */
    public TableData getOrCreateTable(class_3218 world, class_2338 pos) {
        WorldPos key = new WorldPos(world.method_27983(), pos.method_10062());
        return tables.computeIfAbsent(key, TableData::new);
    }

    public TableData getTable(WorldPos pos) {
        return tables.get(pos);
    }

    public boolean isFlagRegistered(WorldPos pos) {
        return flags.containsKey(pos);
    }

		/**
		 * Display items are refreshed before customers tick, so a customer checking for its food
		 * this tick sees entities already re-spawned or adopted. Flag scans come last and only
		 * every 120 ticks, so new assignments start moving on the following tick.
		 */
		public void serverTick(MinecraftServer server) {
			tickCounter++;

			// Sweeps queued by onChunkLoad run once tickCounter reaches their scheduled tick; a
			// sweep whose dimension is not loaded by then is dropped without running.
			if (!pendingChunkSweeps.isEmpty()) {
				Iterator<PendingChunkSweep> it = pendingChunkSweeps.iterator();
				while (it.hasNext()) {
					PendingChunkSweep pending = it.next();
					if (tickCounter >= pending.executeAtTick) {
						class_3218 world = server.method_3847(pending.dimension);
						if (world != null) sweepGhostFoodInChunk(world, pending.chunkPos);
						it.remove();
					}
				}
			}

			refreshDisplayItems(server);

			// Tick each assigned villager
			for (UUID uuid : new ArrayList<>(assignments.keySet())) {
				// Keys are iterated from a snapshot list because tickVillager and
				// forceReleaseByUuid remove entries from assignments during the loop.
				class_1646 villager = findVillager(server, uuid);
				// A customer that can't be found in any loaded world is released by UUID, which
				// frees its seat and any food it had claimed.
				if (villager == null) { forceReleaseByUuid(server, uuid); continue; }
				tickVillager(server, villager);
			}

			// Tick each assigned animal
			for (UUID uuid : new ArrayList<>(animalAssignments.keySet())) {
				// Same pattern for animals: a missing animal is released by UUID so its table seat
				// and food claim are not held forever.
				class_1308 animal = findAnimalByUuid(server, uuid);
				if (animal == null) { forceReleaseAnimalByUuid(server, uuid); continue; }
				tickAnimal(server, animal);
			}

				// Tick bell-driven gathering
			    tickBellGathering(server);
			    // Runs after the customer ticks, so an animal assigned by a flag this tick is
			    // already excluded from bell gathering by the filters there.
			    tickBellGatheringAnimals(server);
			    tickBellProgressBars();

			    tickBarrelJobSiteSuppression(server);

					// Every 20th tick the in-memory flags and table stacks are written into the
					// persistent state object.
					if (tickCounter % PERSIST_SYNC_INTERVAL == 0) {
						syncPersistentState();
					}
					tickAnimalRewardFollowers(server);
					tickRewardClaimWatches(server);

				 if (tickCounter % SCAN_INTERVAL == 0) {
				 // Iterates over a copy of flags because scanFlag removes a flag whose block no
				 // longer has an accepted colour; closed flags are skipped here.
				 for (Map.Entry<WorldPos, Boolean> entry : new HashMap<>(flags).entrySet()) {
				 if (Boolean.TRUE.equals(entry.getValue())) scanFlag(server, entry.getKey(), entry.getValue());
				 }
				 }

            // Status line every 200 ticks, which is 10 s by the file's tick rate.
            if (tickCounter % 200 == 0) {
                EvneZa.LOGGER.info("[EvneZa] Status: {} flag(s) registered, {} table(s) registered, {} villager(s) being served",
                    flags.size(), tables.size(), assignments.size());
            }
        }

        /**
         * Linear search over every slot of every table, so its cost grows with the table count;
         * sweeps use it to leave tracked display items alone.
         */
        private boolean isTrackedDisplayItem(UUID uuid) {
            for (TableData table : tables.values()) {
                for (UUID u : table.displayItemUuids) {
                    if (uuid.equals(u)) return true;
                }
            }
            return false;
        }

    /**
     * Loads persisted flag/table state from disk.
     */
	public void loadPersistentState(MinecraftServer server) {
		// Replaces in-memory flags and tables with the state saved under "evneza_data" in the
		// overworld's state manager. Display item UUIDs are not restored, so refreshDisplayItems
		// later adopts or spawns an entity for each saved stack.
		class_3218 overworld = server.method_30002();
		if (overworld == null) return;
		persistentState = (EvneZaPersistentState) overworld.method_17983()
				.method_17924(EvneZaPersistentState::fromNbt, EvneZaPersistentState::new, "evneza_data");

		flags.clear();
		flags.putAll(persistentState.flags);

		tables.clear();
		for (Map.Entry<WorldPos, EvneZaPersistentState.SlotSnapshot[]> entry : persistentState.tables.entrySet()) {
			TableData table = new TableData(entry.getKey());
			var snaps = entry.getValue();
			// Bounded by both arrays, so a snapshot with more slots than TableData holds is
			// truncated; null or empty snapshots leave the slot empty and unclaimed.
			for (int i = 0; i < snaps.length && i < table.displayItemStacks.length; i++) {
				var snap = snaps[i];
				if (snap != null && snap.stack() != null && !snap.stack().method_7960()) {
					table.displayItemStacks[i] = snap.stack().method_7972();
					table.displayItemClaimed[i] = snap.claimed();
				}
			}
			tables.put(entry.getKey(), table);
		}

		EvneZa.LOGGER.info("[EvneZa] 从存档恢复了 {} 面旗子", flags.size());
	}

	/**
	 * Returns a human-readable summary of the current persistence state.
	 */
	public String debugPersistenceStatus() {
		// Builds a multi-line report of whether the persistent state is loaded, plus flag and
		// table counts in memory and in the saved object. A table counts as holding food when at
		// least one slot has a display UUID.
		StringBuilder sb = new StringBuilder();
		sb.append("persistentState 是否已加载: ").append(persistentState != null).append("\n");
		sb.append("内存里当前 flags 数量: ").append(flags.size()).append("\n");
		sb.append("内存里当前 tables 数量: ").append(tables.size()).append("\n");
		int tablesWithFood = 0;
		for (TableData t : tables.values()) {
			for (UUID u : t.displayItemUuids) {
				if (u != null) { tablesWithFood++; break; }
			}
		}
		sb.append("其中摆着食物的桌子数量: ").append(tablesWithFood).append("\n");
		if (persistentState != null) {
			sb.append("存档对象里的 flags 数量: ").append(persistentState.flags.size()).append("\n");
			sb.append("存档对象里的 tables 数量: ").append(persistentState.tables.size());
		} else {
			sb.append("存档对象是 null（说明 loadPersistentState 从来没被成功调用过）");
		}
		return sb.toString();
	}
	
	/**
	 * Rebuilds the saved maps from memory on each call instead of patching them, so flags and
	 * tables removed in memory also drop out of the saved state. Only slots with a non-empty stack
	 * get a snapshot; the others stay null.
	 */
	private void syncPersistentState() {
		if (persistentState == null) return;
		
		persistentState.flags.clear();
		persistentState.flags.putAll(flags);
		
		persistentState.tables.clear();
		for (Map.Entry<WorldPos, TableData> entry : tables.entrySet()) {
			TableData table = entry.getValue();
			// The snapshot array is sized by the UUID array, and the loop reads displayItemStacks
			// by the same index, so both arrays have to be the same length.
			EvneZaPersistentState.SlotSnapshot[] snap = new EvneZaPersistentState.SlotSnapshot[table.displayItemUuids.length];
			for (int i = 0; i < snap.length; i++) {
				if (table.displayItemStacks[i] != null && !table.displayItemStacks[i].method_7960()) {
					snap[i] = new EvneZaPersistentState.SlotSnapshot(table.displayItemStacks[i].method_7972(), table.displayItemClaimed[i]);
				}
			}
			persistentState.tables.put(entry.getKey(), snap);
		}
		
		persistentState.method_80();
	}

	/**
	 * A loaded chunk queued for a ghost-food sweep at a later tick.
	 */
	private static final class PendingChunkSweep {
		/**
		 * Chunk sweeps remember the dimension key instead of a world reference and look the world
		 * up again when they run.
		 */
		final class_5321<class_1937> dimension;
		final class_1923 chunkPos;
		final int executeAtTick;

		PendingChunkSweep(class_5321<class_1937> dimension, class_1923 chunkPos, int executeAtTick) {
			this.dimension = dimension;
			this.chunkPos = chunkPos;
			this.executeAtTick = executeAtTick;
		}
	}

	/**
	 * Queued sweeps wait 50 ticks (2.5 s) after the chunk load before they run.
	 */
	private static final int GHOST_FOOD_SWEEP_DELAY_TICKS = 50;

	/** Sweeps are queued and run from serverTick rather than inline on chunk load. */
	private final List<PendingChunkSweep> pendingChunkSweeps = new ArrayList<>();

	/**
	 * Queues a ghost-food sweep for the chunk. A chunk loaded again before the delay passes is
	 * queued again and swept once per entry.
	 */
	public void onChunkLoad(class_3218 world, class_1923 chunkPos) {
		// Delay the sweep by a few ticks after the chunk loads.
		pendingChunkSweeps.add(new PendingChunkSweep(
			world.method_27983(),
			chunkPos,
			tickCounter + GHOST_FOOD_SWEEP_DELAY_TICKS
		));
	}

	private void restorePersistedTableFoodInChunk(class_3218 world, class_1923 chunkPos) {
		for (TableData table : tables.values()) {
			if (!table.pos.dimension.equals(world.method_27983())) continue;
			if (!new class_1923(table.pos.pos).equals(chunkPos)) continue;
			if (!TableUtil.isValidTable(world, table.pos.pos)) continue;
			for (int slot = 0; slot < table.displayItemStacks.length; slot++) {
				ensureDisplayItemEntity(world, table, slot);
			}
		}
	}

	/**
	 * Finds tagged table-food items in the chunk's full column (y −128 to 512) that no table slot
	 * tracks, and passes each one to reviveOrphanFood, which removes it and may re-spawn it into a
	 * table slot.
	 */
	private void sweepGhostFoodInChunk(class_3218 world, class_1923 chunkPos) {
		class_238 chunkBox = new class_238(chunkPos.method_8326(), -128.0, chunkPos.method_8328(),
				chunkPos.method_8327() + 1, 512.0, chunkPos.method_8329() + 1);
		for (class_1542 item : world.method_8390(class_1542.class, chunkBox, this::hasTableFoodTag)) {
			if (isTrackedDisplayItem(item.method_5667())) {
				continue;
			}
			reviveOrphanFood(world, item);
		}
	}

	/**
	 * Matches an entity carrying any tag that starts with the table-food prefix, whether or not
	 * the coordinates after it parse.
	 */
	private boolean hasTableFoodTag(class_1297 entity) {
		for (String tag : entity.method_5752()) {
			if (tag.startsWith(TABLE_FOOD_TAG_PREFIX)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the table position written after the prefix as "x,y,z", so the prefix followed by
	 * "10,64,-3" gives (10, 64, -3). A tag with the wrong number of parts or non-integer parts is
	 * skipped and the next tag is tried; null means nothing parsed.
	 */
	private class_2338 parseTableFoodTag(class_1297 entity) {
		for (String tag : entity.method_5752()) {
			if (!tag.startsWith(TABLE_FOOD_TAG_PREFIX)) continue;
			String[] parts = tag.substring(TABLE_FOOD_TAG_PREFIX.length()).split(",");
			if (parts.length != 3) continue;
			try {
				return new class_2338(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			} catch (NumberFormatException ignored) {
			}
		}
		return null;
	}

	/**
	 * Replaces an untracked tagged item with a fresh tracked one on the table it names. The old
	 * entity is removed before any check, so the food is lost if the tag can't be parsed, no valid
	 * table lies within 2 blocks, or the table has no empty food slot.
	 */
	private void reviveOrphanFood(class_3218 world, class_1542 ghost) {
		class_2338 boundPos = parseTableFoodTag(ghost);
		class_1799 stack = ghost.method_6983().method_7972();
		ghost.method_31472();
		if (boundPos == null) return;

		// Falls back to the closest valid table in a 5 × 5 × 5 box around the tagged position.
		class_2338 tablePos = TableUtil.isValidTable(world, boundPos) ? boundPos : findNearestValidTable(world, boundPos, 2);
		if (tablePos == null) return;

		WorldPos key = new WorldPos(world.method_27983(), tablePos);
		// A table found this way is registered even if no flag scan has seen it yet.
		TableData table = tables.computeIfAbsent(key, TableData::new);
		int slot = table.findEmptyFoodSlot();
		if (slot < 0) return;

		double offsetX = FOOD_SLOT_OFFSET_X[slot];
		double offsetZ = FOOD_SLOT_OFFSET_Z[slot];
		class_1542 revived = new class_1542(
			world, tablePos.method_10263() + 0.5 + offsetX, tablePos.method_10264() + 0.15, tablePos.method_10260() + 0.5 + offsetZ, stack);
		revived.method_6982(32767);
		revived.method_18800(0, 0, 0);
		revived.method_5875(true);
		// The tag records the table position, so a later sweep or findReusableDisplayItemEntity
		// can match this entity back to the same table.
		revived.method_5780(TABLE_FOOD_TAG_PREFIX + tablePos.method_10263() + "," + tablePos.method_10264() + "," + tablePos.method_10260());
		world.method_8649(revived);

		// The slot takes the new entity's UUID and stack and starts unclaimed, so a waiting
		// customer can match it on its next tick.
		table.displayItemUuids[slot] = revived.method_5667();
		table.displayItemStacks[slot] = stack.method_7972();
		table.displayItemClaimed[slot] = false;
	}

	/**
	 * Walks every position in a box of side 2·range+1 around anchor and keeps the valid table with
	 * the smallest squared distance; on a tie the first found in dx, dy, dz order wins. Returns
	 * null when nothing validates.
	 */
	private class_2338 findNearestValidTable(class_3218 world, class_2338 anchor, int range) {
		class_2338 best = null;
		double bestDistSq = Double.MAX_VALUE;
		class_2338.class_2339 m = new class_2338.class_2339();
		for (int dx = -range; dx <= range; dx++)
			for (int dy = -range; dy <= range; dy++)
				for (int dz = -range; dz <= range; dz++) {
					m.method_10103(anchor.method_10263() + dx, anchor.method_10264() + dy, anchor.method_10260() + dz);
					if (TableUtil.isValidTable(world, m)) {
						double distSq = anchor.method_10262(m);
						if (distSq < bestDistSq) {
							bestDistSq = distSq;
							best = m.method_10062();
						}
					}
				}
		return best;
	}



	/**
	 * Ensures that a slot holding a stack has one live item entity. An empty slot is reset;
	 * otherwise a live tracked entity is snapped into place, an untracked tagged item for this
	 * table is adopted, and only after those checks fail is a new entity spawned.
	 */
	private void ensureDisplayItemEntity(class_3218 world, TableData table, int slot) {
		if (slot < 0 || slot >= table.displayItemStacks.length) return;
		class_1799 stack = table.displayItemStacks[slot];
		if (stack == null || stack.method_7960()) {
			table.displayItemUuids[slot] = null;
			table.displayItemStacks[slot] = null;
			table.displayItemClaimed[slot] = false;
			return;
		}

		// A null UUID skips the lookup and goes straight to adoption or spawning, which is the
		// path taken by slots restored from disk.
		class_1297 existing = table.displayItemUuids[slot] == null
			? null
			: world.method_14190(table.displayItemUuids[slot]);
		if (existing instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
			snapDisplayItemToTable(itemEntity, table.pos.pos, slot);
			return;
		}

		// Reuse an untracked tagged item belonging to this table instead of spawning a duplicate.
		class_1542 loaded = findReusableDisplayItemEntity(world, table, slot, stack);
		// Adopting an existing tagged item avoids leaving both the old entity and a newly spawned
		// one on the table after a chunk reload.
		if (loaded != null) {
			table.displayItemUuids[slot] = loaded.method_5667();
			snapDisplayItemToTable(loaded, table.pos.pos, slot);
			return;
		}

		// Spawns from a copy of the slot's stack, placed at the same float point that
		// snapDisplayItemToTable uses.
		double offsetX = FOOD_SLOT_OFFSET_X[slot];
		double offsetZ = FOOD_SLOT_OFFSET_Z[slot];
		class_1542 revived = new class_1542(
			world, table.pos.pos.method_10263() + 0.5 + offsetX, table.pos.pos.method_10264() + 0.15, table.pos.pos.method_10260() + 0.5 + offsetZ,
			stack.method_7972());
		revived.method_6982(32767);
		revived.method_18800(0, 0, 0);
		revived.method_5875(true);
		revived.method_5780(TABLE_FOOD_TAG_PREFIX + table.pos.pos.method_10263() + "," + table.pos.pos.method_10264() + "," + table.pos.pos.method_10260());
		world.method_8649(revived);
		table.displayItemUuids[slot] = revived.method_5667();
	}

	/**
	 * Searches the table's chunk column for live, untracked items tagged with this exact table
	 * position. An item equal to the wanted stack by method_7973 beats one that only passes
	 * method_7984; within each group the item nearest the slot's float point wins.
	 */
	private class_1542 findReusableDisplayItemEntity(class_3218 world, TableData table, int slot, class_1799 wantedStack) {
		class_1923 chunkPos = new class_1923(table.pos.pos);
		class_238 chunkBox = new class_238(chunkPos.method_8326(), -128.0, chunkPos.method_8328(),
				chunkPos.method_8327() + 1, 512.0, chunkPos.method_8329() + 1);
		class_1542 bestExact = null;
		double bestExactDistSq = Double.MAX_VALUE;
		class_1542 bestLoose = null;
		double bestLooseDistSq = Double.MAX_VALUE;

		double targetX = table.pos.pos.method_10263() + 0.5 + FOOD_SLOT_OFFSET_X[slot];
		double targetY = table.pos.pos.method_10264() + 0.15;
		double targetZ = table.pos.pos.method_10260() + 0.5 + FOOD_SLOT_OFFSET_Z[slot];

		for (class_1542 item : world.method_8390(class_1542.class, chunkBox, this::hasTableFoodTag)) {
			if (item.method_31481() || isTrackedDisplayItem(item.method_5667())) {
				continue;
			}
			if (!table.pos.pos.equals(parseTableFoodTag(item))) {
				continue;
			}
			class_1799 candidate = item.method_6983();
			double distSq = item.method_5649(targetX, targetY, targetZ);
			if (class_1799.method_7973(candidate, wantedStack)) {
				if (distSq < bestExactDistSq) {
					bestExact = item;
					bestExactDistSq = distSq;
				}
			} else if (class_1799.method_7984(candidate, wantedStack) && distSq < bestLooseDistSq) {
				bestLoose = item;
				bestLooseDistSq = distSq;
			}
		}
		// Null when no candidate passes either comparison.
		return bestExact != null ? bestExact : bestLoose;
	}

	/**
	 * Pins an item to its slot's float point and reapplies the display settings; for example, slot
	 * 1 of a table at (10, 64, -3) goes to (10.7, 64.15, -2.5).
	 */
	private void snapDisplayItemToTable(class_1542 itemEntity, class_2338 pos, int slot) {
		double offsetX = FOOD_SLOT_OFFSET_X[slot];
		double offsetZ = FOOD_SLOT_OFFSET_Z[slot];
		itemEntity.method_23327(pos.method_10263() + 0.5 + offsetX, pos.method_10264() + 0.15, pos.method_10260() + 0.5 + offsetZ);
		itemEntity.method_18800(0, 0, 0);
		itemEntity.method_5875(true);
		itemEntity.method_6982(32767);
		itemEntity.field_6012 = 0;
	}

	/**
	 * Removes tagged items that belong to this table but are not tracked in any of its slots.
	 */
	private void discardExtraDisplayEntitiesForTable(class_3218 world, TableData table) {
		class_1923 chunkPos = new class_1923(table.pos.pos);
		class_238 chunkBox = new class_238(chunkPos.method_8326(), -128.0, chunkPos.method_8328(),
				chunkPos.method_8327() + 1, 512.0, chunkPos.method_8329() + 1);
		// Slot UUIDs are collected into a set first so each item's membership test is a set
		// lookup.
		Set<UUID> tracked = new HashSet<>();
		for (UUID uuid : table.displayItemUuids) {
			if (uuid != null) tracked.add(uuid);
		}
		for (class_1542 item : world.method_8390(class_1542.class, chunkBox, this::hasTableFoodTag)) {
			if (item.method_31481()) continue;
			// Items tagged for another table in the same chunk are skipped, because the parsed
			// position has to equal this table's position.
			if (!table.pos.pos.equals(parseTableFoodTag(item))) continue;
			if (tracked.contains(item.method_5667())) continue;
			item.method_31472();
		}
	}

	// Keeps table food floating in place and respawns missing display items.
	private void refreshDisplayItems(MinecraftServer server) {
		// Uses an explicit iterator so invalid tables can be removed through it during the loop
		// without a ConcurrentModificationException.
		Iterator<Map.Entry<WorldPos, TableData>> it = tables.entrySet().iterator();
		while (it.hasNext()) {
			TableData table = it.next().getValue();
			boolean hasDisplayItem = false;
			for (class_1799 stack : table.displayItemStacks) {
				if (stack != null && !stack.method_7960()) { hasDisplayItem = true; break; }
			}
			boolean hasVillager = (table.villagerSlots[0] != null) || (table.villagerSlots[1] != null);
			// Tables with no food and no seated villager are skipped before any world access, so
			// idle tables cost only an array scan per tick.
			if (!hasDisplayItem && !hasVillager) continue;

			class_3218 world = server.method_3847(table.pos.dimension);
			if (world == null) continue;
			if (!world.method_22340(table.pos.pos)) continue;

			if (hasDisplayItem && loggedTablePositions.add(table.pos)) {
				EvneZa.LOGGER.info("[EvneZa] Found a table holding floating food: dimension={} pos={}",
						table.pos.dimension.method_29177(), table.pos.pos);
			}

			// A table that no longer validates is torn down (food released, customers sent away
			// with cooldowns) and dropped from the map.
			if (!TableUtil.isValidTable(world, table.pos.pos)) {
				cleanupTable(world, table);
				it.remove();
				continue;
			}

			for (int slot = 0; slot < table.displayItemUuids.length; slot++) {
				// Slots without a stack are reset, so a stale UUID or claim flag can't outlive its
				// food.
				if (table.displayItemStacks[slot] == null || table.displayItemStacks[slot].method_7960()) {
					table.displayItemUuids[slot] = null;
					table.displayItemClaimed[slot] = false;
					continue;
				}

				class_1297 e = world.method_14190(table.displayItemUuids[slot]);
				if (!(e instanceof class_1542 itemEntity) || itemEntity.method_31481()) {
					// A missing or dead entity goes through ensureDisplayItemEntity, which adopts
					// or spawns one; the pinning below applies to it from the next tick.
					ensureDisplayItemEntity(world, table, slot);
					continue;
				}

				// Keep the food floating at its assigned slot.
				class_2338 pos = table.pos.pos;
				double offsetX = FOOD_SLOT_OFFSET_X[slot];
				double offsetZ = FOOD_SLOT_OFFSET_Z[slot];
				itemEntity.method_23327(pos.method_10263() + 0.5 + offsetX, pos.method_10264() + 0.15, pos.method_10260() + 0.5 + offsetZ);
				itemEntity.method_18800(0, 0, 0);
				itemEntity.method_5875(true);
				itemEntity.method_6982(32767);
				// Reset the despawn counter.
				itemEntity.field_6012 = 0;
			}

			// Runs after the slots are settled, so items adopted or spawned this tick are already
			// tracked and not discarded as extras.
			discardExtraDisplayEntitiesForTable(world, table);
		}
	}

	/**
	 * Handles a player ringing a bell. Returns true only when the ring hit an active cooldown and
	 * the player was warned; returns false at night, when joining a live window, and when starting
	 * a new call.
	 */
	public boolean onBellRung(class_3218 world, class_2338 bellPos, class_1657 player) {
		// At night the ring does nothing at all, not even the luck message.
		if (isNightTime(world)) return false;

		// Roll new luck once per game day.
		long day = world.method_8532() / 24000L;
		// The day index is the full time divided by 24000, so 50000 gives day 2; the luck
		// percentage stays fixed for that day and is shared by every bell.
		if (day != luckRollDay) {
			luckRollDay = (int) day;
			luckRollPercent = 15 + random.nextInt(26); // 15% - 40%
		}
		// The luck bucket message goes to the ringing player on every non-night ring, including
		// rings that then hit the cooldown.
		player.method_7353(luckMessageFor(luckRollPercent), true);

		WorldPos bellKey = new WorldPos(world.method_27983(), bellPos.method_10062());
		Integer windowEnd = bellGatherWindowEnd.get(bellKey);

		// Joining a live window runs the gather again, giving each eligible villager not already
		// gathering another luck roll; the window end and cooldown are not extended.
		if (windowEnd != null && tickCounter < windowEnd) {
			// There is still a live window: this ring joins the existing call.
			addPlayerToBellProgressBar(bellKey, player);
			gatherVillagersNearBell(world, bellPos);
			gatherAnimalsNearBell(world, bellPos);

			// If we're inside the last 2s of the window, warn the player.
			int remaining = windowEnd - tickCounter;
			// For example, a window ending at 1100 and a ring at 1070 leaves 30 ticks, which is
			// within 40, so the warning is sent.
			if (remaining <= BELL_GATHER_WARNING_PHASE) {
				player.method_7353(class_2561.method_43471("evneza.bell.about_to_cooldown").method_27692(class_124.field_1061), false);
			}
			return false;
		}

		// No live window: start a new one, but only if cooldown is up. Otherwise warn the player.
		Integer cooldownUntil = bellGatherCooldownUntil.get(bellKey);
		if (cooldownUntil != null && tickCounter < cooldownUntil) {
			// Rounds up to whole seconds: 6001 ticks gives (6001 + 19) / 20 = 301 s, shown as 5
			// min 1 s.
			long remainingTicks = cooldownUntil - tickCounter;
			long remainingSeconds = (remainingTicks + 19) / 20;
			long minutes = remainingSeconds / 60;
			long seconds = remainingSeconds % 60;
			player.method_7353(
					class_2561.method_43469("evneza.bell.gather_cooldown", minutes, seconds).method_27692(class_124.field_1061),
					false);
			player.method_7353(class_2561.method_43471("evneza.bell.spam_warning").method_27692(class_124.field_1061), false);
			return true;
		}

		// A new call at tick 1000 opens the window until 1100 and blocks new calls until 7100, so
		// the cooldown counts from the window's end.
		bellGatherWindowEnd.put(bellKey, tickCounter + BELL_GATHER_WINDOW);
		bellGatherCooldownUntil.put(bellKey, tickCounter + BELL_GATHER_WINDOW + BELL_GATHER_COOLDOWN);

		addPlayerToBellProgressBar(bellKey, player);
		gatherVillagersNearBell(world, bellPos);
		gatherAnimalsNearBell(world, bellPos);
		return false;
	}

	/**
	 * Creates the bell's bar on first use, at 0 progress with the invite title, then adds the
	 * player; a player object that is not a class_3222 gets no bar.
	 */
	private void addPlayerToBellProgressBar(WorldPos bellKey, class_1657 player) {
		if (!(player instanceof class_3222 serverPlayer)) return;
		class_3213 bar = bellProgressBars.get(bellKey);
		if (bar == null) {
			bar = new class_3213(
					class_2561.method_43471("evneza.bell.charge_bar_invite"),
					class_1259.class_1260.field_5782,
					class_1259.class_1261.field_5795);
			bar.method_5408(0.0f);
			bellProgressBars.put(bellKey, bar);
		}
		bar.method_14088(serverPlayer);
	}

	/**
	 * Selects villagers in a 101-block box around the bell that have no cooldown, no shop
	 * assignment and no current gather.
	 */
	private void gatherVillagersNearBell(class_3218 world, class_2338 bellPos) {
		class_238 box = new class_238(bellPos).method_1009(BELL_GATHER_RANGE, BELL_GATHER_RANGE, BELL_GATHER_RANGE);
		List<class_1646> villagers = world.method_8390(
			class_1646.class,
			box,
			v -> !isOnCooldown(v.method_5667())
					&& !assignments.containsKey(v.method_5667())
					&& !bellGatherTarget.containsKey(v.method_5667())
		);
		// Each candidate answers with luckRollPercent chance: at 30, nextInt(100) passes for
		// 0..29, about 30% of candidates. Those that answer get walk state, a 400-tick deadline
		// and a fresh ShopVillagerGoal.
		for (class_1646 villager : villagers) {
			// Each villager has a luckRollPercent chance per ring to start walking.
			if (random.nextInt(100) >= luckRollPercent) continue;
			UUID uuid = villager.method_5667();
			bellGatherTarget.put(uuid, bellPos.method_10062());
			// -1 marks the walking phase; tickBellGathering replaces it with a hold-until tick
			// once the villager arrives.
			bellGatherUntil.put(uuid, -1);
			bellGatherDeadline.put(uuid, tickCounter + BELL_GATHER_TRAVEL_TIMEOUT);
			ShopVillagerGoal goal = new ShopVillagerGoal(villager);
			bellGoals.put(uuid, goal);
			((MobEntityAccessor) villager).evneza$getGoalSelector().method_6277(0, goal);
		}
	}

	/**
	 * Unlike villagers, every eligible animal in range answers, with no luck roll. Each gets the
	 * same walk-and-hold state and an AnimalCustomerGoal stored in animalGoals.
	 */
	private void gatherAnimalsNearBell(class_3218 world, class_2338 bellPos) {
		class_238 box = new class_238(bellPos).method_1009(BELL_GATHER_RANGE, BELL_GATHER_RANGE, BELL_GATHER_RANGE);
		List<class_1308> animals = world.method_8390(
			class_1308.class,
			box,
			e -> isEligibleAnimal(e)
					&& !animalAssignments.containsKey(e.method_5667())
					&& !bellAnimalGatherTarget.containsKey(e.method_5667())
					&& !isOnAnimalCooldown(e.method_5667())
		);
		for (class_1308 animal : animals) {
			UUID uuid = animal.method_5667();
			bellAnimalGatherTarget.put(uuid, bellPos.method_10062());
			bellAnimalGatherUntil.put(uuid, -1);
			bellAnimalGatherDeadline.put(uuid, tickCounter + BELL_GATHER_TRAVEL_TIMEOUT);
			AnimalCustomerGoal goal = new AnimalCustomerGoal(animal);
			animalGoals.put(uuid, goal);
			((MobEntityAccessor) animal).evneza$getGoalSelector().method_6277(0, goal);
		}
	}

	/**
	 * Buckets the 15..40 roll: 15–19 bad, 20–27 average, 28–37 good, 38–40 amazing; for example,
	 * 28 reads as good.
	 */
	private class_2561 luckMessageFor(int percent) {
		String key;
		if (percent < 20) key = "evneza.bell.luck_bad";
		else if (percent < 28) key = "evneza.bell.luck_average";
		else if (percent < 38) key = "evneza.bell.luck_good";
		else key = "evneza.bell.luck_amazing";
		return class_2561.method_43471(key);
	}

	/**
	 * Advances each gathering villager. While its until value is -1 it walks toward the bell until
	 * within squared distance 2.5, or gives up at the deadline. On arrival it stops and holds for
	 * 40 ticks, after which its gather entries and goal are removed.
	 */
	private void tickBellGathering(MinecraftServer server) {
		if (bellGatherTarget.isEmpty()) return;
		for (UUID uuid : new ArrayList<>(bellGatherTarget.keySet())) {
			class_1646 villager = findVillager(server, uuid);
			class_2338 target = bellGatherTarget.get(uuid);
			// A villager that can't be found only loses its bookkeeping, since there is no entity
			// whose goal selector could be changed.
			if (villager == null || target == null) {
				stopBellGathering(uuid, null);
				continue;
			}
			int until = bellGatherUntil.getOrDefault(uuid, -1);
			if (until == -1) {
				double distSq = villager.method_24515().method_10262(target);
				// Squared distance above 2.5 means not yet arrived; block positions sharing a face
				// (1) or a horizontal diagonal (2) count as arrived, while a full 3D diagonal (3)
				// does not.
				if (distSq > 2.5) {
					// Give up once the travel deadline has passed.
					Integer deadline = bellGatherDeadline.get(uuid);
					if (deadline != null && tickCounter >= deadline) {
						stopBellGathering(uuid, villager);
						continue;
					}
					moveTowards(villager, target, 0.4);
				} else {
					villager.method_5942().method_6340();
					bellGatherDeadline.remove(uuid);
					bellGatherUntil.put(uuid, tickCounter + BELL_GATHER_HOLD_DURATION);
				}
			} else {
				// Navigation is stopped on each tick of the hold, not just once at arrival.
				villager.method_5942().method_6340();
				if (tickCounter >= until) {
					stopBellGathering(uuid, villager);
				}
			}
		}
	}

	/**
	 * Clears all four gather maps for the UUID. The goal is taken out of the selector only when an
	 * entity is passed in, so a null villager just drops the bookkeeping.
	 */
	private void stopBellGathering(UUID uuid, class_1646 villager) {
		bellGatherTarget.remove(uuid);
		bellGatherUntil.remove(uuid);
		bellGatherDeadline.remove(uuid);
		ShopVillagerGoal goal = bellGoals.remove(uuid);
		if (goal != null && villager != null) {
			((MobEntityAccessor) villager).evneza$getGoalSelector().method_6280(goal);
		}
	}

	/**
	 * Same walk-and-hold cycle as tickBellGathering, run over the animal maps.
	 */
	private void tickBellGatheringAnimals(MinecraftServer server) {
		if (bellAnimalGatherTarget.isEmpty()) return;
		for (UUID uuid : new ArrayList<>(bellAnimalGatherTarget.keySet())) {
			class_1308 animal = findAnimalByUuid(server, uuid);
			class_2338 target = bellAnimalGatherTarget.get(uuid);
			if (animal == null || target == null) {
				stopBellGatheringAnimal(uuid, null);
				continue;
			}
			int until = bellAnimalGatherUntil.getOrDefault(uuid, -1);
			if (until == -1) {
				double distSq = animal.method_24515().method_10262(target);
				if (distSq > 2.5) {
					Integer deadline = bellAnimalGatherDeadline.get(uuid);
					if (deadline != null && tickCounter >= deadline) {
						stopBellGatheringAnimal(uuid, animal);
						continue;
					}
					moveTowards(animal, target, 0.4);
				} else {
					animal.method_5942().method_6340();
					bellAnimalGatherDeadline.remove(uuid);
					bellAnimalGatherUntil.put(uuid, tickCounter + BELL_GATHER_HOLD_DURATION);
				}
			} else {
				animal.method_5942().method_6340();
				if (tickCounter >= until) {
					stopBellGatheringAnimal(uuid, animal);
				}
			}
		}
	}

	/**
	 * Removes the goal from animalGoals, which customer goals share. Gathering and customer states
	 * stay separate because both the bell gather and the flag roll skip animals already present in
	 * the other map.
	 */
	private void stopBellGatheringAnimal(UUID uuid, class_1308 animal) {
		bellAnimalGatherTarget.remove(uuid);
		bellAnimalGatherUntil.remove(uuid);
		bellAnimalGatherDeadline.remove(uuid);
		AnimalCustomerGoal goal = animalGoals.remove(uuid);
		if (goal != null && animal != null) {
			((MobEntityAccessor) animal).evneza$getGoalSelector().method_6280(goal);
		}
	}

	public boolean isBellGathering(UUID uuid) {
		return bellGatherTarget.containsKey(uuid);
	}

	public boolean isAnimalBellGathering(UUID uuid) {
		return bellAnimalGatherTarget.containsKey(uuid);
	}

	/**
	 * Fills each bar as its window runs out: percent = 1 − remaining / 100, so 60 ticks left shows
	 * 0.4. In the last 40 ticks the title switches to the warning key.
	 */
	private void tickBellProgressBars() {
		if (bellProgressBars.isEmpty()) return;
		Iterator<Map.Entry<WorldPos, class_3213>> it = bellProgressBars.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<WorldPos, class_3213> entry = it.next();
			WorldPos key = entry.getKey();
			class_3213 bar = entry.getValue();
			Integer windowEnd = bellGatherWindowEnd.get(key);
			if (windowEnd != null && tickCounter < windowEnd) {
				int remaining = windowEnd - tickCounter;
				float percent = 1.0f - ((float) remaining / (float) BELL_GATHER_WINDOW);
				bar.method_5408(Math.max(0.0f, Math.min(1.0f, percent)));
				boolean warning = remaining <= BELL_GATHER_WARNING_PHASE;
				String titleKey = warning ? "evneza.bell.charge_bar_warning" : "evneza.bell.charge_bar_invite";
				bar.method_5413(class_2561.method_43471(titleKey));
			} else {
				// Window has ended; hide and discard the bar.
				bar.method_14094();
				// Once the window has closed, or when no window is recorded, the bar is hidden
				// from its players and removed; a later ring creates a new one.
				it.remove();
			}
		}
	}

	/**
	 * Accepts the broken block from either half of a table: first as the table key itself, then as
	 * the block one below a table. At most one table is removed, and nothing happens when neither
	 * key is known.
	 */
	public void notifyTableDestroyed(class_3218 world, class_2338 brokenPos) {
		// If the plate itself was broken above the fence, use that pos directly.
		WorldPos keyIfPlateBroken = new WorldPos(world.method_27983(), brokenPos.method_10062());
		// Otherwise assume the fence was broken below a plate at pos+1.
		WorldPos keyIfFenceBroken = new WorldPos(world.method_27983(), brokenPos.method_10084().method_10062());

		TableData table = tables.remove(keyIfPlateBroken);
		if (table == null) table = tables.remove(keyIfFenceBroken);
		if (table == null) return;

		cleanupTable(world, table);
	}

	/**
	 * Frees every food slot and sends away seated customers. Tracked food that still exists is not
	 * removed: it stays as an item with method_5875(false) and a delay of 10 instead of the
	 * display settings.
	 */
	private void cleanupTable(class_3218 world, TableData table) {
		for (int slot = 0; slot < table.displayItemUuids.length; slot++) {
			if (table.displayItemUuids[slot] != null) {
				class_1297 e = world.method_14190(table.displayItemUuids[slot]);
				if (e instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
					itemEntity.method_5875(false);
					itemEntity.method_6982(10);
				}
				table.displayItemUuids[slot] = null;
				table.displayItemStacks[slot] = null;
				table.displayItemClaimed[slot] = false;
			}
		}
		// Release villagers
		UUID[] slotsCopy = table.villagerSlots.clone();
		for (UUID uuid : slotsCopy) {
			if (uuid != null) {
				VillagerAssignment a = assignments.get(uuid);
				class_1297 e = world.method_14190(uuid);
				class_1646 villager = (e instanceof class_1646 v) ? v : null;
				if (villager != null) {
					world.method_14199(class_2398.field_11251, villager.method_23317(), villager.method_23318() + 1.5, villager.method_23321(), 6, 0.3, 0.3, 0.3, 0.02);
					if (a != null) releaseVillager(villager, a);
				} else if (a != null) {
					forceReleaseByUuid(world.method_8503(), uuid);
				}
				// Each seated villager gets the full feed cooldown, whether or not an assignment
				// entry was found for it.
				feedCooldowns.put(uuid, tickCounter + FEED_COOLDOWN);
			}
		}
		UUID animalUuid = table.animalSlot;
		if (animalUuid != null) {
			AnimalAssignment aa = animalAssignments.get(animalUuid);
			class_1297 ae = world.method_14190(animalUuid);
			class_1308 animal = (ae instanceof class_1308 m) ? m : null;
			if (animal != null) {
				world.method_14199(class_2398.field_11251, animal.method_23317(), animal.method_23318() + 1.0, animal.method_23321(), 6, 0.3, 0.3, 0.3, 0.02);
				if (aa != null) releaseAnimal(animal, aa);
			} else if (aa != null) {
				forceReleaseAnimalByUuid(world.method_8503(), animalUuid);
			}
			animalFeedCooldowns.put(animalUuid, tickCounter + ANIMAL_FEED_COOLDOWN);
		}
	}

    /**
     * Unregisters the flag and releases its customers. Unlike table teardown, no cooldown is
     * applied, so the same villagers can be picked by another flag's next scan.
     */
    public void notifyFlagDestroyed(class_3218 world, class_2338 brokenPos) {
        WorldPos key = new WorldPos(world.method_27983(), brokenPos.method_10062());
        if (flags.remove(key) != null) {
			releaseAllForFlag(world.method_8503(), key);
			releaseAllAnimalsForFlag(world.method_8503(), key);
        }
    }

    /**
     * Periodic work for one flag. It validates the flag block, releases everyone at night or when
     * closed, then registers nearby tables, assigns every eligible villager in range, and runs the
     * daily animal roll.
     */
    private void scanFlag(MinecraftServer server, WorldPos flagKey, boolean open) {
        class_3218 world = server.method_3847(flagKey.dimension);
        if (world == null) return;

        class_2338 flagPos = flagKey.pos;

        class_2680 state = world.method_8320(flagPos);
        class_1767 actualColor = state.method_26204() instanceof class_2185 b ? b.method_9303() : null;
        // A block that is not a class_2185, or whose colour is neither of the two accepted values,
        // unregisters the flag and releases its customers.
        if (actualColor != class_1767.field_7942 && actualColor != class_1767.field_7947) {
            flags.remove(flagKey);
			releaseAllForFlag(server, flagKey);
			releaseAllAnimalsForFlag(server, flagKey);
            return;
        }

        // At night the flag stays registered, so serving resumes with the first scan after night
        // ends.
        if (isNightTime(world)) {
			releaseAllForFlag(server, flagKey);
			releaseAllAnimalsForFlag(server, flagKey);
            return;
        }

        // Closed flag: keep it registered so it can be opened again, but don't serve
        if (!open) {
			releaseAllForFlag(server, flagKey);
			releaseAllAnimalsForFlag(server, flagKey);
            return;
        }

        // Scan nearby tables so we can assign villagers to a real destination.
        scanTablesNear(world, flagPos);

        class_238 box = new class_238(flagPos).method_1009(FLAG_RANGE, FLAG_VERTICAL_RANGE, FLAG_RANGE);
        List<class_1646> villagers = world.method_8390(
            class_1646.class,
            box,
			v -> !assignments.containsKey(v.method_5667()) && !isOnCooldown(v.method_5667()) && !bellGatherTarget.containsKey(v.method_5667())
        );

		// Expired cooldowns are pruned here rather than every tick. isOnCooldown compares against
		// tickCounter anyway, so pruning after the query does not change who was picked.
		feedCooldowns.values().removeIf(t -> t <= tickCounter);
		animalFeedCooldowns.values().removeIf(t -> t <= tickCounter);

        // Counted only for the log line, using the same squared radius of 225 as
        // findFreeTableNear.
        long tableCountNearby = tables.values().stream()
            .filter(t -> t.pos.dimension.equals(flagKey.dimension))
            .filter(t -> t.pos.pos.method_10262(flagPos) <= (double) FLAG_RANGE * FLAG_RANGE)
            .count();
        EvneZa.LOGGER.info("[EvneZa] Flag {} scan: {} nearby table(s), {} assignable villager(s)",
            flagPos, tableCountNearby, villagers.size());

        // Every matching villager in range is assigned regardless of how many seats are free; the
        // extras wait near the flag in WAITING_SLOT until a seat opens.
        for (class_1646 villager : villagers) {
            assignVillager(villager, flagKey);
        }

		// Periodic animal customer roll for this flag.
		rollAnimalCustomersIfDue(world, flagKey, flagPos);
    }

	/** Marks the next special order to trigger regardless of the 10% chance. */
	public void forceNextSpecialOrder() { this.forceNextSpecialOrder = true; }

	/** Makes the next animal finishing a meal produce a reward. */
	public void forceNextAnimalReward() { this.forceNextAnimalReward = true; }


	/** Immediately runs the animal customer roll for every open flag in this world. */
	public int forceAnimalRollNow(class_3218 world) {
		int count = 0;
		for (Map.Entry<WorldPos, Boolean> entry : new HashMap<>(flags).entrySet()) {
			WorldPos key = entry.getKey();
			if (!key.dimension.equals(world.method_27983()) || !Boolean.TRUE.equals(entry.getValue())) continue;
			// A due day of -1 makes the day < nextRoll test fail, so the roll runs now. The count
			// returned is the number of flags rolled, not animals assigned, and each roll can
			// still miss its 70% chance.
			nextAnimalRollDay.put(key, -1);
			rollAnimalCustomersIfDue(world, key, key.pos);
			count++;
		}
		return count;
	}

	/**
	 * Rolls at most once per due day per flag. On success it shuffles the eligible animals in the
	 * flag box and assigns up to wantCount of them.
	 */
	private void rollAnimalCustomersIfDue(class_3218 world, WorldPos flagKey, class_2338 flagPos) {
		long day = world.method_8532() / 24000L;
		Integer nextRoll = nextAnimalRollDay.get(flagKey);
		if (nextRoll == null) {
			// First time this flag is seen: the roll is due today.
			nextAnimalRollDay.put(flagKey, (int) day);
			// A flag seen for the first time is due on the current day, so it rolls on its first
			// scan.
			nextRoll = (int) day;
		}

		// Compares whole game days, so a flag due on day 13 is skipped by every scan during day
		// 12.
		if (day < nextRoll) return;

		nextAnimalRollDay.put(flagKey, (int) day + ANIMAL_ROLL_MIN_DAYS + random.nextInt(ANIMAL_ROLL_MAX_DAYS));
		// The next due day is written before the chance check, so a failed 70% roll still waits
		// for the next day.
		if (random.nextFloat() >= ANIMAL_ROLL_DAILY_CHANCE) return;

		// When fewer candidates exist than wantCount, all of them are assigned; for example,
		// wantCount 2 with one candidate assigns that one.
		int wantCount = ANIMAL_ROLL_MIN_COUNT + random.nextInt(ANIMAL_ROLL_MAX_COUNT);
		class_238 box = new class_238(flagPos).method_1009(FLAG_RANGE, FLAG_VERTICAL_RANGE, FLAG_RANGE);
		List<class_1308> candidates = world.method_8390(class_1308.class, box,
				e -> isEligibleAnimal(e)
						&& !animalAssignments.containsKey(e.method_5667())
						&& !bellAnimalGatherTarget.containsKey(e.method_5667())
						&& !isOnAnimalCooldown(e.method_5667()));
		if (candidates.isEmpty()) return;

		// Shuffling with the shared random keeps the picks from following the query's order.
		Collections.shuffle(candidates, random);
		int assigned = 0;
		for (class_1308 candidate : candidates) {
			if (assigned >= wantCount) break;
			AnimalAssignment aa = new AnimalAssignment(flagKey);
			animalAssignments.put(candidate.method_5667(), aa);
			AnimalCustomerGoal goal = new AnimalCustomerGoal(candidate);
			animalGoals.put(candidate.method_5667(), goal);
			((MobEntityAccessor) candidate).evneza$getGoalSelector().method_6277(0, goal);
			assigned++;
		}
	}

    /**
     * Removes barrel job-site POIs near every open flag so villagers do not claim them.
     */
    private void tickBarrelJobSiteSuppression(MinecraftServer server) {
        if (flags.isEmpty()) return;
        // Runs on every tick for every open flag in a loaded dimension, at 125 block reads per
        // flag.
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) continue; // closed shop
            WorldPos key = entry.getKey();
            class_3218 world = server.method_3847(key.dimension);
            if (world == null) continue;
            suppressBarrelJobSites(world, key.pos);
        }
    }

	/** True if {@code pos} lies within the barrel-suppression area of an open flag
	 * used by {@link #tickBarrelJobSiteSuppression}. */
	public boolean isNearOpenFlagForBarrelSuppression(class_2338 pos) {
		// Only the block position is compared, so an open flag in any dimension counts for a
		// position in any other dimension.
		for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
			if (!Boolean.TRUE.equals(entry.getValue())) continue;
			class_2338 flagPos = entry.getKey().pos;
			if (Math.abs(pos.method_10263() - flagPos.method_10263()) <= BARREL_NO_JOB_RANGE
					&& Math.abs(pos.method_10260() - flagPos.method_10260()) <= BARREL_NO_JOB_RANGE
					&& Math.abs(pos.method_10264() - flagPos.method_10264()) <= BARREL_NO_JOB_VERTICAL_RANGE) {
				return true;
			}
		}
		return false;
	}

    /** Scan for barrels near an open flag and remove their POI so villagers stop using them. */
    private void suppressBarrelJobSites(class_3218 world, class_2338 flagPos) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int dx = -BARREL_NO_JOB_RANGE; dx <= BARREL_NO_JOB_RANGE; dx++) {
            for (int dz = -BARREL_NO_JOB_RANGE; dz <= BARREL_NO_JOB_RANGE; dz++) {
                for (int dy = -BARREL_NO_JOB_VERTICAL_RANGE; dy <= BARREL_NO_JOB_VERTICAL_RANGE; dy++) {
                    pos.method_10103(flagPos.method_10263() + dx, flagPos.method_10264() + dy, flagPos.method_10260() + dz);
                    // Only blocks of class_3708 are touched; other blocks in the box are left
                    // alone.
                    if (!(world.method_8320(pos).method_26204() instanceof class_3708)) continue;

                    world.method_19494().method_19112(pos);
                }
            }
        }
    }

    /**
     * Registers every valid table in the box around the flag. Existing entries are kept as they
     * are, so scanning never resets a table's food or seats.
     */
    private void scanTablesNear(class_3218 world, class_2338 flagPos) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int dx = -TABLE_REACH_RANGE; dx <= TABLE_REACH_RANGE; dx++) {
            for (int dz = -TABLE_REACH_RANGE; dz <= TABLE_REACH_RANGE; dz++) {
                for (int dy = -FLAG_VERTICAL_RANGE; dy <= FLAG_VERTICAL_RANGE; dy++) {
                    pos.method_10103(flagPos.method_10263() + dx, flagPos.method_10264() + dy, flagPos.method_10260() + dz);
                    if (TableUtil.isValidTable(world, pos)) {
                        getOrCreateTable(world, pos);
                    }
                }
            }
        }
    }

    /**
     * Creates the assignment and its goal and adds the goal to the villager's selector;
     * tickVillager drives the customer from its next call.
     */
    private void assignVillager(class_1646 villager, WorldPos flagKey) {
        VillagerAssignment assignment = new VillagerAssignment(flagKey);
        assignments.put(villager.method_5667(), assignment);
        ShopVillagerGoal goal = new ShopVillagerGoal(villager);
        goals.put(villager.method_5667(), goal);
        ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6277(0, goal);
    }

    /**
     * A timer of 1000 out of 2400 gives a ratio of 0.417, which selects the middle colour (above
     * 0.33 but not above 0.66) and round(4.17) = 4 filled squares of 10.
     */
    private void updateSpecialOrderNameplate(class_1646 villager, VillagerAssignment a) {
        // Build a colored text + progress bar that shrinks as the timer decreases
        float remainingRatio = (float) a.timer / (float) SPECIAL_ORDER_TIMEOUT;
        class_124 barColor = remainingRatio > 0.66f ? class_124.field_1060 : (remainingRatio > 0.33f ? class_124.field_1054 : class_124.field_1061);
        int totalSegments = 10;
        int filledSegments = Math.max(0, Math.min(totalSegments, Math.round(remainingRatio * totalSegments)));
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < totalSegments; i++) {
            bar.append(i < filledSegments ? '\u25A0' : '\u25A1');
        }

        class_2561 foodName = new class_1799(a.requestedFood).method_7964();
        class_2561 combined = class_2561.method_43473()
            .method_10852(class_2561.method_43470("\u2605 ").method_27692(class_124.field_1065))
            .method_10852(foodName)
            .method_10852(class_2561.method_43470(" " + bar).method_27692(barColor));

        villager.method_5665(combined);
        villager.method_5880(true);
    }

    /**
     * One tick of the villager state machine: WAITING_SLOT, then MOVING, then WAITING_ITEM, then
     * EATING. Each exit path ends in releaseVillager with a cooldown stamped first.
     */
    private void tickVillager(MinecraftServer server, class_1646 villager) {
        VillagerAssignment a = assignments.get(villager.method_5667());
        if (a == null) return;

        class_3218 world = server.method_3847(a.flagPos.dimension);
        if (world == null) return;

        switch (a.state) {
            case WAITING_SLOT -> {
                // Takes the first table with a free seat within the flag radius; which one depends
                // on HashMap order, not distance.
                TableData free = findFreeTableNear(a.flagPos);
                if (free != null) {
                    free.occupy(villager.method_5667());
                    a.tablePos = free.pos;
                    // The seat is occupied before the stand point is chosen because standPointFor
                    // looks up this villager's slot index in the table.
                    a.standPoint = standPointFor(world, free, villager.method_5667());
                    a.timer = MOVING_TIMEOUT;
                    a.state = VillagerAssignment.State.MOVING;
                } else {
                    class_2338 flagPos = a.flagPos.pos;
                    double distSq = villager.method_24515().method_10262(flagPos);
                    // Without a table, the villager loiters within 2 blocks (squared distance 4)
                    // of the flag.
                    if (distSq > 4) {
                        moveTowards(villager, flagPos, 0.4);
                    } else {
                        villager.method_5942().method_6340();
                    }
                }
            }
            case MOVING -> {
                class_2338 standPoint = a.standPoint;
                double distSq = villager.method_24515().method_10262(standPoint);
                if (distSq > 1) {
                    moveTowards(villager, standPoint, 0.5);
                    a.timer--;
                    // Each walking tick uses one of 400 timer ticks. Timing out frees the seat,
                    // applies the 600-tick stuck cooldown, and releases the villager.
                    if (a.timer <= 0) {
                        TableData table = tables.get(a.tablePos);
                        if (table != null) table.release(villager.method_5667());
                        feedCooldowns.put(villager.method_5667(), tickCounter + STUCK_COOLDOWN);
                        releaseVillager(villager, a);
                    }
                } else {
                    villager.method_5942().method_6340();
                    // 10% chance (or a forced one) for a special order
                    class_1792 specialFood = null;
                    // The forced flag is consumed only when a high-tier food is actually picked,
                    // so a null pick leaves it set for the next arrival.
                    if (forceNextSpecialOrder) {
                        specialFood = TableUtil.pickHighTierFood();
                        if (specialFood != null) forceNextSpecialOrder = false;
                    }
                    if (specialFood == null && random.nextFloat() < SPECIAL_ORDER_CHANCE) {
                        specialFood = TableUtil.pickHighTierFood();
                    }
                    boolean isSpecialOrder = specialFood != null;

                    // Regular orders draw from barrels around the flag, not around the table, so
                    // the requested food follows the flag's barrel stock.
                    class_1792 food = isSpecialOrder ? specialFood : pickFoodFromNearbyBarrels(world, a.flagPos.pos);
                    a.requestedFood = food;
                    a.specialOrder = isSpecialOrder;
                    // The requested food is put in the villager's class_1304.field_6169 slot while
                    // it waits, and cleared on a match, on timeout, or on release.
                    villager.method_5673(class_1304.field_6169, new class_1799(food));
                    // Special orders skip the plain name; their nameplate comes from
                    // updateSpecialOrderNameplate during WAITING_ITEM.
                    if (isSpecialOrder) {
                        a.timer = SPECIAL_ORDER_TIMEOUT;
                    } else {
                        villager.method_5665(new class_1799(food).method_7964());
                        villager.method_5880(true);
                        a.timer = WAITING_ITEM_TIMEOUT;
                    }
                    a.state = VillagerAssignment.State.WAITING_ITEM;
                }
            }
            case WAITING_ITEM -> {
                class_2338 tablePos = a.tablePos.pos;
				// A villager that drifts beyond squared distance 1 from its stand point while
				// waiting is walked back.
				holdPosition(villager, a.standPoint, 1.0, 0.4);

                // For special orders, refresh the name-plate bar every 5 ticks
                if (a.specialOrder && a.timer % 5 == 0) updateSpecialOrderNameplate(villager, a);

                // Check the tracked display items for an unclaimed match.
                TableData table = tables.get(a.tablePos);
                // Food placed on another table never matches, because only the assigned table's
                // slots are scanned.
                boolean matched = false;
                if (table != null) {
                    for (int slot = 0; slot < table.displayItemUuids.length; slot++) {
                        if (table.displayItemUuids[slot] == null) continue;
                        if (table.displayItemClaimed[slot]) continue;
                        class_1297 e = world.method_14190(table.displayItemUuids[slot]);
                        // The match compares only the item, not count or other stack data, and
                        // takes the first unclaimed slot that holds it.
                        if (e instanceof class_1542 itemEntity
								&& itemEntity.method_6983().method_7909() == a.requestedFood) {
							// Claim this slot so parallel villagers don't both eat it
							table.displayItemClaimed[slot] = true;
							a.claimedSlot = slot;
                            matched = true;
                            break;
                        }
                    }
                }

                if (matched) {
                    // The food entity stays on the table throughout EATING and is removed only
                    // when eating ends; the claim flag keeps other customers from matching it in
                    // the meantime.
                    villager.method_5673(class_1304.field_6169, class_1799.field_8037);
                    villager.method_5665(null);
                    villager.method_5880(false);

                    world.method_14199(class_2398.field_11201,
                        tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.2, tablePos.method_10260() + 0.5,
                        6, 0.3, 0.3, 0.3, 0.1);
                    if (a.specialOrder) {
                        world.method_8396(null, tablePos, ModSounds.DING, class_3419.field_15248, 0.8f, 1.0f);
                    }

                    a.timer = EATING_DURATION;
                    a.state = VillagerAssignment.State.EATING;
                } else {
                    // On timeout the villager leaves with the full 6000-tick cooldown, the same as
                    // after a meal.
                    a.timer--;
                    if (a.timer <= 0) {
                        villager.method_5673(class_1304.field_6169, class_1799.field_8037);
                        villager.method_5665(null);
                        villager.method_5880(false);
                        world.method_14199(class_2398.field_11251,
                            tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.2, tablePos.method_10260() + 0.5,
                            6, 0.3, 0.3, 0.3, 0.02);
                        feedCooldowns.put(villager.method_5667(), tickCounter + FEED_COOLDOWN);
                        releaseVillager(villager, a);
                    }
                }
            }
            case EATING -> {
                class_2338 tablePos = a.tablePos.pos;
				holdPosition(villager, a.standPoint, 1.0, 0.4);
				forceFaceTable(villager, tablePos, true);

                if (!villager.method_6118(class_1304.field_6169).method_7960()) {
                    villager.method_5673(class_1304.field_6169, class_1799.field_8037);
                }
                if (villager.method_16914()) {
                    villager.method_5665(null);
                    villager.method_5880(false);
                }

				// On every sixth tick (tickCounter % 6 == 3), crumbs of the requested food appear
				// and one of two sounds plays, chosen by whether method_7976 equals
				// class_1839.field_8946.
				if (shouldPlayEatingBeat()) {
					class_1799 foodStack = new class_1799(a.requestedFood);
					world.method_14199(new class_2392(class_2398.field_11218, foodStack),
						villager.method_23317(), villager.method_23320() - 0.1, villager.method_23321(),
						6, 0.1, 0.1, 0.1, 0.05);
					boolean isDrink = foodStack.method_7976() == class_1839.field_8946;
					world.method_8396(null, villager.method_24515(),
						isDrink ? class_3417.field_20613 : class_3417.field_20614,
						class_3419.field_15254, 0.6f, 0.9f + random.nextFloat() * 0.2f);
				}
                a.timer--;
                if (a.timer <= 0) {
                    // Find and remove the specific tracked item entity
                    TableData table = tables.get(a.tablePos);
                    // A negative claimedSlot skips the food removal.
                    if (table != null && a.claimedSlot >= 0) {
                        java.util.UUID displayUuid = table.displayItemUuids[a.claimedSlot];
                        if (displayUuid != null) {
                            class_1297 e = world.method_14190(displayUuid);
                            if (e instanceof class_1542 itemEntity) {
                                itemEntity.method_31472();
                            }
                        }
                        // The slot is reset even if its entity already vanished, so
                        // refreshDisplayItems won't bring eaten food back.
                        table.displayItemUuids[a.claimedSlot] = null;
                        table.displayItemStacks[a.claimedSlot] = null;
                        table.displayItemClaimed[a.claimedSlot] = false;
                    }

                    // Heal the villager to full health
                    villager.method_6033(villager.method_6063());

                    // For example, a tier 2 food drops 2 emeralds at the table and a 10-point XP
                    // orb at its centre, one block up.
                    int tier = FoodTiers.getTier(a.requestedFood);
					int emeraldCount = TIER_EMERALDS[tier];
					int xpAmount = TIER_XP[tier];

					dropStack(world, tablePos, new class_1799(class_1802.field_8687, emeraldCount));
					if (xpAmount > 0) {
						class_1303.method_31493(world,
							class_243.method_24954(tablePos).method_1031(0.5, 1.0, 0.5), xpAmount);
					}
					// 5% chance of a bonus villager-trade reward
					if (random.nextFloat() < 0.05f) {
						// With 5% chance, one random offer of this villager is chosen and its sell
						// stack dropped at the table; a villager with no offers gives nothing
						// extra.
						class_1916 offers = villager.method_8264();
						if (!offers.isEmpty()) {
							class_1914 offer = offers.get(random.nextInt(offers.size()));
							class_1799 sell = offer.method_18019();
							if (!sell.method_7960()) dropStack(world, tablePos, sell);
						}
					}

                    world.method_14199(class_2398.field_11211,
                        tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.2, tablePos.method_10260() + 0.5,
                        10, 0.4, 0.4, 0.4, 0.1);

                    // A served special order adds 500 XP on top of the tier XP and grants
                    // master_chef to each player in the server's player list.
                    if (a.specialOrder) {
                        class_1303.method_31493(world,
                            class_243.method_24954(tablePos).method_1031(0.5, 1.2, 0.5), SPECIAL_ORDER_BONUS_XP);
						world.method_14199(class_2398.field_11248,
							tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.4, tablePos.method_10260() + 0.5,
							12, 0.3, 0.3, 0.3, 0.08);

						// Special order served: grant the Master Chef advancement to all players.
						grantAdvancementToAllPlayers(server, "master_chef");
					}

					feedCooldowns.put(villager.method_5667(), tickCounter + FEED_COOLDOWN);
					releaseVillager(villager, a);
                }
            }
            default -> {
            }
        }
	}

	/**
	 * Only a few entity types can become animal customers.
	 */
	private boolean isEligibleAnimal(class_1297 entity) {
		// The same three types count as small animals in forceFaceTable and have their own
		// preferred-food and reward tables.
		class_1299<?> type = entity.method_5864();
		return type == class_1299.field_16281 || type == class_1299.field_6055 || type == class_1299.field_17943;
	}

	/**
	 * With 70% chance it collects every barrel food the animal's type prefers, counting
	 * duplicates, so the number of barrel slots weights the pick; with none stocked it uses the
	 * type's fixed fallback list. The other 30% picks from any barrel food, as a villager order
	 * would.
	 */
	private class_1792 pickPreferredAnimalFood(class_3218 world, class_2338 flagPos, class_1308 animal) {
		if (random.nextFloat() < ANIMAL_PREFERRED_FOOD_CHANCE) {
			// Prefer foods currently available in nearby barrels so an exact match can be found.
			List<class_1792> candidates = new ArrayList<>();
			class_2338.class_2339 pos = new class_2338.class_2339();
			for (int dx = -BARREL_SCAN_RANGE; dx <= BARREL_SCAN_RANGE; dx++) {
				for (int dz = -BARREL_SCAN_RANGE; dz <= BARREL_SCAN_RANGE; dz++) {
					for (int dy = -BARREL_VERTICAL_RANGE; dy <= BARREL_VERTICAL_RANGE; dy++) {
						pos.method_10103(flagPos.method_10263() + dx, flagPos.method_10264() + dy, flagPos.method_10260() + dz);
						class_2586 be = world.method_8321(pos);
						if (be instanceof class_3719 barrel) {
							for (int slot = 0; slot < barrel.method_5439(); slot++) {
								class_1799 stack = barrel.method_5438(slot);
								if (TableUtil.isFood(stack) && isPreferredAnimalFood(animal.method_5864(), stack.method_7909())) {
									candidates.add(stack.method_7909());
								}
							}
						}
					}
				}
			}
			if (!candidates.isEmpty()) return candidates.get(random.nextInt(candidates.size()));
			// The fallback does not check barrels, so the requested food may not be stocked
			// anywhere near the flag.
			return fallbackPreferredAnimalFood(animal.method_5864());
		}
		return pickFoodFromNearbyBarrels(world, flagPos);
	}

	/**
	 * Per-type preference lists. A type outside the three returns false, so its preferred path
	 * falls through to TableUtil.pickRandomFood.
	 */
	private boolean isPreferredAnimalFood(class_1299<?> type, class_1792 item) {
		if (type == class_1299.field_16281) {
			return item == class_1802.field_8429
					|| item == class_1802.field_8209
					|| item == class_1802.field_8846
					|| item == class_1802.field_8323;
		}
		if (type == class_1299.field_6055) {
			return item == class_1802.field_8046
					|| item == class_1802.field_8176
					|| item == class_1802.field_8726
					|| item == class_1802.field_8544
					|| item == class_1802.field_8748
					|| item == class_1802.field_8347
					|| item == class_1802.field_8389
					|| item == class_1802.field_8261
					|| item == class_1802.field_8504
					|| item == class_1802.field_8752
					|| item == class_1802.field_8511;
		}
		if (type == class_1299.field_17943) {
			return item == class_1802.field_16998
					|| item == class_1802.field_28659
					|| item == class_1802.field_8726
					|| item == class_1802.field_8544
					|| item == class_1802.field_8504
					|| item == class_1802.field_8752;
		}
		return false;
	}

	/**
	 * The fallback lists are subsets of the preference lists; the first type chooses between two
	 * items with a coin flip.
	 */
	private class_1792 fallbackPreferredAnimalFood(class_1299<?> type) {
		if (type == class_1299.field_16281) {
			return random.nextBoolean() ? class_1802.field_8429 : class_1802.field_8209;
		}
		if (type == class_1299.field_6055) {
			class_1792[] options = new class_1792[]{
					class_1802.field_8046,
					class_1802.field_8176,
					class_1802.field_8726,
					class_1802.field_8544,
					class_1802.field_8748,
					class_1802.field_8347
			};
			return options[random.nextInt(options.length)];
		}
		if (type == class_1299.field_17943) {
			class_1792[] options = new class_1792[]{
					class_1802.field_16998,
					class_1802.field_28659,
					class_1802.field_8726,
					class_1802.field_8504
			};
			return options[random.nextInt(options.length)];
		}
		return TableUtil.pickRandomFood();
	}

	/**
	 * NONE carries the empty stack, so callers test the stack with method_7960 instead of checking
	 * for null.
	 */
	private record AnimalRewardRoll(class_1799 stack, boolean rare) {
		private static final AnimalRewardRoll NONE = new AnimalRewardRoll(class_1799.field_8037, false);
	}

	/**
	 * A single roll decides the tier for the three types: below 0.10 rare, below 0.30 common,
	 * otherwise nothing. Other types get NONE.
	 */
	private AnimalRewardRoll rollAnimalMouthReward(class_3218 world, class_1308 animal) {
		class_1299<?> type = animal.method_5864();
		float roll;
		// The force flag is consumed by the first animal to finish eating, whatever its type. The
		// scaled roll lies in 0..0.3, so for the three types it yields a reward, rare for one
		// third of that range.
		if (forceNextAnimalReward) {
			forceNextAnimalReward = false;
			roll = random.nextFloat() * 0.3f;
		} else {
			roll = random.nextFloat();
		}

		if (type == class_1299.field_16281) {
			if (roll < ANIMAL_RARE_REWARD_CHANCE) return new AnimalRewardRoll(new class_1799(class_1802.field_8634), true);
			if (roll < ANIMAL_COMMON_REWARD_CHANCE + ANIMAL_RARE_REWARD_CHANCE) {
				return new AnimalRewardRoll(new class_1799(class_1802.field_8429), false);
			}
			return AnimalRewardRoll.NONE;
		}

		if (type == class_1299.field_6055) {
			if (roll < ANIMAL_RARE_REWARD_CHANCE) return new AnimalRewardRoll(rareEnchantedBow(world), true);
			if (roll < ANIMAL_COMMON_REWARD_CHANCE + ANIMAL_RARE_REWARD_CHANCE) {
				return new AnimalRewardRoll(new class_1799(class_1802.field_8606), false);
			}
			return AnimalRewardRoll.NONE;
		}

		if (type == class_1299.field_17943) {
			if (roll < ANIMAL_RARE_REWARD_CHANCE) return new AnimalRewardRoll(new class_1799(class_1802.field_8288), true);
			if (roll < ANIMAL_COMMON_REWARD_CHANCE + ANIMAL_RARE_REWARD_CHANCE) {
				return new AnimalRewardRoll(new class_1799(class_1802.field_16998), false);
			}
			return AnimalRewardRoll.NONE;
		}

		return AnimalRewardRoll.NONE;
	}

	/**
	 * Looks the enchantment up in the world's registry and applies it at level 1; when the lookup
	 * returns null the bow comes back without it.
	 */
	private class_1799 rareEnchantedBow(class_3218 world) {
		class_1799 bow = new class_1799(class_1802.field_8102);
		class_2378<class_1887> enchantRegistry =
				world.method_30349().method_30530(class_7924.field_41265);
		class_6880<class_1887> infinityEntry = enchantRegistry.method_47983(class_1893.field_9125);
		if (infinityEntry != null) {
			bow.method_7978(infinityEntry.comp_349(), 1);
		}
		return bow;
	}

	public boolean isAnimalWaitingForRewardPickup(UUID uuid) {
		return animalMouthRewards.containsKey(uuid);
	}

	/**
	 * Hands a held reward to the claiming player. The entry is removed first, so a second claim in
	 * the same tick returns false; tame and sitting states are captured before the interaction,
	 * restored after it, and then watched for 10 more ticks.
	 */
	public boolean tryClaimAnimalReward(class_3218 world, class_1657 player, class_1308 animal) {
		class_1799 reward = animalMouthRewards.remove(animal.method_5667());
		if (reward == null || reward.method_7960()) return false;

		class_1321 tameable = (animal instanceof class_1321 t) ? t : null;
		boolean wasTamed = tameable != null && tameable.method_6181();
		boolean wasSitting = tameable != null && tameable.method_24345();
		animal.method_5673(class_1304.field_6173, class_1799.field_8037);
		UUID followerUuid = animalRewardFollowerItem.remove(animal.method_5667());
		if (followerUuid != null) {
			class_1297 e = world.method_14190(followerUuid);
			if (e instanceof class_1542 itemEntity) itemEntity.method_31472();
		}
		class_1799 given = reward.method_7972();
		// If method_7270 returns false and the stack is not empty, what remains is dropped at the
		// animal's position.
		if (!player.method_7270(given) && !given.method_7960()) {
			dropStack(world, animal.method_24515(), given);
		}
		world.method_8396(null, animal.method_24515(), class_3417.field_15197, class_3419.field_15248, 0.6f, 1.2f);
		world.method_14199(class_2398.field_11211, animal.method_23317(), animal.method_23318() + 0.5, animal.method_23321(), 5, 0.3, 0.3, 0.3, 0.1);
		if (tameable != null) {
			revertUnwantedTameChange(tameable, wasTamed, wasSitting);
			rewardClaimWatches.put(
					animal.method_5667(),
					new RewardClaimWatch(wasTamed, wasSitting, REWARD_CLAIM_WATCH_TICKS));
		}
		return true;
	}

	/**
	 * Returns true when it changes something. A tame that appeared since the snapshot is undone
	 * with four setter calls; otherwise a changed sitting state is set back. An animal that was
	 * already tame keeps its tame state.
	 */
	private boolean revertUnwantedTameChange(
			class_1321 tameable,
			boolean wasTamed,
			boolean wasSitting) {
		// Undo a tame caused by the reward interaction.
		if (!wasTamed && tameable.method_6181()) {
			tameable.method_6173(false);
			tameable.method_6174(null);
			tameable.method_6179(false);
			tameable.method_24346(false);
			return true;
		}
		// Restore the sitting pose the animal had before the interaction.
		if (tameable.method_24345() != wasSitting) {
			tameable.method_24346(wasSitting);
			return true;
		}
		return false;
	}

	/**
	 * A watch ends when a revert happens, when 10 checks have passed, or when the animal is
	 * missing or not tameable. Records are immutable, so each tick writes a new one with the
	 * counter lowered: 10, 9, … until 1 becomes 0 and the watch is removed.
	 */
	private void tickRewardClaimWatches(MinecraftServer server) {
		if (rewardClaimWatches.isEmpty()) return;
		Iterator<Map.Entry<UUID, RewardClaimWatch>> it = rewardClaimWatches.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, RewardClaimWatch> entry = it.next();
			RewardClaimWatch watch = entry.getValue();
			class_1308 animal = findAnimalByUuid(server, entry.getKey());
			if (!(animal instanceof class_1321 tameable)) {
				it.remove();
				continue;
			}
			boolean reverted = revertUnwantedTameChange(tameable, watch.wasTamed(), watch.wasSitting());
			int remaining = watch.ticksRemaining() - 1;
			if (reverted || remaining <= 0) {
				it.remove();
			} else {
				entry.setValue(new RewardClaimWatch(watch.wasTamed(), watch.wasSitting(), remaining));
			}
		}
	}

	/**
	 * Spawns a one-item copy of the reward 0.5 above the animal's method_23320 height, using the
	 * display settings, and records it so tickAnimalRewardFollowers keeps it over the animal.
	 */
	private void spawnAnimalRewardFollower(class_3218 world, class_1308 animal, class_1799 reward) {
		class_1799 displayStack = reward.method_7972();
		displayStack.method_7939(1);
		class_1542 itemEntity = new class_1542(
				world, animal.method_23317(), animal.method_23320() + 0.5, animal.method_23321(), displayStack);
		itemEntity.method_6982(32767);
		itemEntity.method_18800(0, 0, 0);
		itemEntity.method_5875(true);
		world.method_8649(itemEntity);
		animalRewardFollowerItem.put(animal.method_5667(), itemEntity.method_5667());
	}

	/**
	 * Keeps each follower item over its animal. The follower is removed once the animal is gone or
	 * the reward entry has been removed, and an entry whose item no longer exists is dropped
	 * without spawning a new one.
	 */
	private void tickAnimalRewardFollowers(MinecraftServer server) {
		if (animalRewardFollowerItem.isEmpty()) return;
		Iterator<Map.Entry<UUID, UUID>> it = animalRewardFollowerItem.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, UUID> entry = it.next();
			UUID animalUuid = entry.getKey();
			UUID itemUuid = entry.getValue();
			class_1308 animal = findAnimalByUuid(server, animalUuid);
			if (animal == null || !animalMouthRewards.containsKey(animalUuid)) {
				discardEntityByUuid(server, itemUuid);
				it.remove();
				continue;
			}
			class_3218 world = (class_3218) animal.method_37908();
			class_1297 e = world.method_14190(itemUuid);
			if (e instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
				itemEntity.method_23327(animal.method_23317(), animal.method_23320() + 0.5, animal.method_23321());
				itemEntity.method_18800(0, 0, 0);
				itemEntity.method_5875(true);
				itemEntity.method_6982(32767);
				itemEntity.field_6012 = 0;
			} else {
				it.remove();
			}
		}
	}

	/**
	 * Removes the first entity with this UUID found across the loaded worlds; a UUID found nowhere
	 * is ignored.
	 */
	private void discardEntityByUuid(MinecraftServer server, UUID uuid) {
		for (class_3218 world : server.method_3738()) {
			class_1297 e = world.method_14190(uuid);
			if (e != null) {
				e.method_31472();
				return;
			}
		}
	}


	/**
	 * Grants an advancement to every player on the server.
	 * @param advancementPath path after `evneza:` in the advancement JSON (e.g. "master_chef").
	 */
	private void grantAdvancementToAllPlayers(MinecraftServer server, String advancementPath) {
		// An unknown advancement id returns silently; otherwise the criterion named "requirement"
		// is awarded to each listed player, so the advancement JSON has to use that criterion
		// name.
		class_2989 loader = server.method_3851();
		class_161 advancement =
				loader.method_12896(new class_2960("evneza", advancementPath));
		if (advancement == null) return;
		for (class_3222 player : server.method_3760().method_14571()) {
			player.method_14236().method_12878(advancement, "requirement");
		}
	}

	/**
	 * Animal version of tickVillager with an extra REWARD_WAIT state after EATING. Posture is set
	 * at the start of each state: standing while walking, sitting or curling while waiting for
	 * food, sitting while eating, and standing during the reward wait.
	 */
	private void tickAnimal(MinecraftServer server, class_1308 animal) {
		AnimalAssignment a = animalAssignments.get(animal.method_5667());
		if (a == null) return;

		class_3218 world = server.method_3847(a.flagPos.dimension);
		if (world == null) return;

		switch (a.state) {
			case WAITING_SLOT -> {
				setAnimalWaitingPosture(animal, false);
				TableData free = findFreeAnimalTableNear(a.flagPos);
				if (free != null) {
					// occupyAnimal uses the table's single animal seat, which is separate from the
					// two villager seats.
					free.occupyAnimal(animal.method_5667());
					a.tablePos = free.pos;
					// The animal's stand point avoids both villager stand points on the same
					// table.
					a.standPoint = standPointForAnimal(world, free);
					a.timer = MOVING_TIMEOUT;
					a.state = AnimalAssignment.State.MOVING;
				} else {
					class_2338 flagPos = a.flagPos.pos;
					double distSq = animal.method_24515().method_10262(flagPos);
					if (distSq > 4) {
						moveTowards(animal, flagPos, 0.4);
					} else {
						animal.method_5942().method_6340();
					}
				}
			}
			case MOVING -> {
				setAnimalWaitingPosture(animal, false);
				class_2338 standPoint = a.standPoint;
				double distSq = animal.method_24515().method_10262(standPoint);
				if (distSq > 1) {
					moveTowards(animal, standPoint, 0.5);
					a.timer--;
					// Timing out while walking frees the seat and applies the 600-tick stuck
					// cooldown instead of the 18000-tick one.
					if (a.timer <= 0) {
						TableData table = tables.get(a.tablePos);
						if (table != null) table.releaseAnimal(animal.method_5667());
						animalFeedCooldowns.put(animal.method_5667(), tickCounter + ANIMAL_STUCK_COOLDOWN);
						releaseAnimal(animal, a);
					}
				} else {
					animal.method_5942().method_6340();
					// 70%: prefer a known good food currently present in a nearby barrel.
					class_1792 food = pickPreferredAnimalFood(world, a.flagPos.pos, animal);
					a.requestedFood = food;
					// Animals get no special orders; the requested food's name is always shown on
					// the nameplate.
					animal.method_5665(new class_1799(food).method_7964());
					animal.method_5880(true);
					a.timer = ANIMAL_WAITING_ITEM_TIMEOUT;
					a.state = AnimalAssignment.State.WAITING_ITEM;
				}
			}
			case WAITING_ITEM -> {
				class_2338 tablePos = a.tablePos.pos;
				// The assignment overload drives the fox curl from the remaining wait; other
				// animals sit.
				setAnimalWaitingPosture(animal, a);
				holdPosition(animal, a.standPoint, 1.0, 0.4);

				TableData table = tables.get(a.tablePos);
				boolean matched = false;
				if (table != null) {
					for (int slot = 0; slot < table.displayItemUuids.length; slot++) {
						if (table.displayItemUuids[slot] == null) continue;
						if (table.displayItemClaimed[slot]) continue;
						class_1297 e = world.method_14190(table.displayItemUuids[slot]);
						if (e instanceof class_1542 itemEntity
								&& itemEntity.method_6983().method_7909() == a.requestedFood) {
							table.displayItemClaimed[slot] = true;
							a.claimedSlot = slot;
							matched = true;
							break;
						}
					}
				}

				if (matched) {
					animal.method_5665(null);
					animal.method_5880(false);
					world.method_14199(class_2398.field_11201,
						tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.0, tablePos.method_10260() + 0.5,
						6, 0.3, 0.3, 0.3, 0.1);
					a.timer = EATING_DURATION;
					a.state = AnimalAssignment.State.EATING;
				} else {
					a.timer--;
					if (a.timer <= 0) {
						animal.method_5665(null);
						animal.method_5880(false);
						world.method_14199(class_2398.field_11251,
							tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.0, tablePos.method_10260() + 0.5,
							6, 0.3, 0.3, 0.3, 0.02);
						// An unserved animal leaves with the full 18000-tick cooldown.
						animalFeedCooldowns.put(animal.method_5667(), tickCounter + ANIMAL_FEED_COOLDOWN);
						releaseAnimal(animal, a);
					}
				}
			}
			case EATING -> {
				setAnimalWaitingPosture(animal, true);
				class_2338 tablePos = a.tablePos.pos;
				holdPosition(animal, a.standPoint, 1.0, 0.4);
				forceFaceTable(animal, tablePos, true);
				if (animal.method_16914()) {
					animal.method_5665(null);
					animal.method_5880(false);
				}

				if (shouldPlayEatingBeat()) {
					class_1799 foodStack = new class_1799(a.requestedFood);
					world.method_14199(new class_2392(class_2398.field_11218, foodStack),
						animal.method_23317(), animal.method_23320() - 0.1, animal.method_23321(),
						6, 0.1, 0.1, 0.1, 0.05);
					boolean isDrink = foodStack.method_7976() == class_1839.field_8946;
					world.method_8396(null, animal.method_24515(),
						isDrink ? class_3417.field_20613 : class_3417.field_20614,
						class_3419.field_15254, 0.5f, 1.0f + random.nextFloat() * 0.2f);
				}
				a.timer--;
				if (a.timer <= 0) {
					TableData table = tables.get(a.tablePos);
					if (table != null && a.claimedSlot >= 0) {
						java.util.UUID displayUuid = table.displayItemUuids[a.claimedSlot];
						if (displayUuid != null) {
							class_1297 e = world.method_14190(displayUuid);
							if (e instanceof class_1542 itemEntity) {
								itemEntity.method_31472();
							}
						}
						table.displayItemUuids[a.claimedSlot] = null;
						table.displayItemStacks[a.claimedSlot] = null;
						table.displayItemClaimed[a.claimedSlot] = false;
					}
					// Heal and grant advancement
					animal.method_6033(animal.method_6063());
					// animal_customer is granted on every meal served, before the reward roll.
					grantAdvancementToAllPlayers(server, "animal_customer");
					int tier = FoodTiers.getTier(a.requestedFood);
					// Animals yield tier XP but no emeralds; tier 3, for example, gives 15 XP.
					int xpAmount = TIER_XP[tier];
					if (xpAmount > 0) {
						class_1303.method_31493(world,
							class_243.method_24954(tablePos).method_1031(0.5, 1.0, 0.5), xpAmount);
					}
					world.method_14199(class_2398.field_11211,
						tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.0, tablePos.method_10260() + 0.5,
						10, 0.4, 0.4, 0.4, 0.1);
					// Chance-rolled reward that the animal holds until a player claims it.
					AnimalRewardRoll reward = rollAnimalMouthReward(world, animal);
					// A non-empty reward keeps the assignment alive with its seat still held; the
					// cooldown is applied only when REWARD_WAIT ends.
					if (!reward.stack().method_7960()) {
						setAnimalWaitingPosture(animal, false);
						animalMouthRewards.put(animal.method_5667(), reward.stack());
						spawnAnimalRewardFollower(world, animal, reward.stack());
						if (reward.rare()) grantAdvancementToAllPlayers(server, "animal_gratitude");

						// Wait in place for a player to claim the reward.
						a.timer = ANIMAL_REWARD_WAIT_DURATION;
						// The return skips the release below; the state machine continues in
						// REWARD_WAIT on the next tick.
						a.state = AnimalAssignment.State.REWARD_WAIT;
						return;
					}
					animalFeedCooldowns.put(animal.method_5667(), tickCounter + ANIMAL_FEED_COOLDOWN);
					setAnimalWaitingPosture(animal, false);
					releaseAnimal(animal, a);
				}
			}
			case REWARD_WAIT -> {
				// Stay at the stand point and look at the nearest player until the reward is claimed.
				setAnimalWaitingPosture(animal, false);
				animal.method_5942().method_6340();
				if (a.standPoint != null) {
					holdPosition(animal, a.standPoint, 1.0, 0.4);
				}
				class_1657 nearestPlayer =
						world.method_18460(animal, 16);
				if (nearestPlayer != null) {
					animal.method_5988().method_20248(
							nearestPlayer.method_23317(),
							nearestPlayer.method_23320(),
							nearestPlayer.method_23321());
				}
				// A particle shows every 15 timer ticks, 80 times over the 1200-tick wait.
				if (a.timer % 15 == 0) {
					world.method_14199(class_2398.field_11201,
						animal.method_23317(), animal.method_23318() + 1.0, animal.method_23321(),
						1, 0.2, 0.2, 0.2, 0.0);
				}
				// Checked before the timer counts down, so a claim through tryClaimAnimalReward
				// releases the animal on its next tick with the long cooldown.
				if (!animalMouthRewards.containsKey(animal.method_5667())) {
					// The reward has been claimed: release the animal.
					animalFeedCooldowns.put(animal.method_5667(), tickCounter + ANIMAL_FEED_COOLDOWN);
					releaseAnimal(animal, a);
					break;
				}

				a.timer--;
				// Unclaimed after 1200 ticks, the reward, held item and follower item are dropped
				// and the animal leaves.
				if (a.timer <= 0) {
					animalMouthRewards.remove(animal.method_5667());
					animal.method_5673(class_1304.field_6173, class_1799.field_8037);
					UUID followerUuid = animalRewardFollowerItem.remove(animal.method_5667());
					if (followerUuid != null) discardEntityByUuid(server, followerUuid);
					animalFeedCooldowns.put(animal.method_5667(), tickCounter + ANIMAL_FEED_COOLDOWN);
					releaseAnimal(animal, a);
				}
			}
			default -> {
			}
		}
	}

	/**
	 * The eight neighbours of the stand base, sides first and then diagonals; the stand point
	 * searches take the first free, standable entry in this order.
	 */
	private static final int[][] TABLE_RING_OFFSETS = {
		{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}
	};

	/**
	 * Picks the first ring position that is not the other villager seat's point or the animal's
	 * point and is standable, then stores it on the table for this seat. If none qualifies, the
	 * (-1, 0, 0) neighbour is used even if blocked or taken.
	 */
	private class_2338 standPointFor(class_3218 world, TableData table, java.util.UUID villagerUuid) {
		class_2338 base = table.pos.pos.method_10074();
		int slot = table.slotIndexOf(villagerUuid);
		int otherSlot = slot == 0 ? 1 : 0;
		class_2338 otherPoint = table.standPoints[otherSlot];
		for (int[] offset : TABLE_RING_OFFSETS) {
			class_2338 candidate = base.method_10069(offset[0], 0, offset[1]);
			if ((otherPoint == null || !candidate.equals(otherPoint))
					&& (table.animalStandPoint == null || !candidate.equals(table.animalStandPoint))
					&& isStandable(world, candidate)) {
				table.standPoints[slot] = candidate;
				return candidate;
			}
		}
		// Fallback when every ring position is blocked.
		class_2338 fallback = base.method_10069(-1, 0, 0);
		table.standPoints[slot] = fallback;
		return fallback;
	}

	/**
	 * Same search for the animal seat, avoiding both villager stand points; the fallback is the
	 * (0, 0, 1) neighbour.
	 */
	private class_2338 standPointForAnimal(class_3218 world, TableData table) {
		class_2338 base = table.pos.pos.method_10074();
		for (int[] offset : TABLE_RING_OFFSETS) {
			class_2338 candidate = base.method_10069(offset[0], 0, offset[1]);
			if (!candidate.equals(table.standPoints[0])
					&& !candidate.equals(table.standPoints[1])
					&& isStandable(world, candidate)) {
				table.animalStandPoint = candidate;
				return candidate;
			}
		}
		class_2338 fallback = base.method_10069(0, 0, 1);
		table.animalStandPoint = fallback;
		return fallback;
	}

	/**
	 * Applies the same shape test to the block at pos and the block above it, so both cells of the
	 * two-block column have to pass.
	 */
	private boolean isStandable(class_3218 world, class_2338 pos) {
		class_2680 state = world.method_8320(pos);
		class_2680 above = world.method_8320(pos.method_10084());
		return state.method_26220(world, pos).method_1110()
				&& above.method_26220(world, pos.method_10084()).method_1110();
	}

	/**
	 * Each barrel slot holding food adds one entry, so a food in three slots is three times as
	 * likely as a food in one; stack sizes carry no weight. With no barrel food nearby it falls
	 * back to TableUtil.pickRandomFood.
	 */
	private class_1792 pickFoodFromNearbyBarrels(class_3218 world, class_2338 flagPos) {
		List<class_1792> candidates = new ArrayList<>();
		class_2338.class_2339 pos = new class_2338.class_2339();
		for (int dx = -BARREL_SCAN_RANGE; dx <= BARREL_SCAN_RANGE; dx++) {
			for (int dz = -BARREL_SCAN_RANGE; dz <= BARREL_SCAN_RANGE; dz++) {
				for (int dy = -BARREL_VERTICAL_RANGE; dy <= BARREL_VERTICAL_RANGE; dy++) {
					pos.method_10103(flagPos.method_10263() + dx, flagPos.method_10264() + dy, flagPos.method_10260() + dz);

					class_2586 be = world.method_8321(pos);
					if (be instanceof class_3719 barrel) {
						for (int slot = 0; slot < barrel.method_5439(); slot++) {
							class_1799 stack = barrel.method_5438(slot);
							if (TableUtil.isFood(stack)) {
								candidates.add(stack.method_7909());
							}
						}
					}
				}
			}
		}
		if (candidates.isEmpty()) {
			return TableUtil.pickRandomFood();
		}
		return candidates.get(random.nextInt(candidates.size()));
	}

	private void dropStack(class_3218 world, class_2338 pos, class_1799 stack) {
		class_2248.method_9577(world, pos, stack);
	}

	/**
	 * Walks back when the squared distance to target exceeds thresholdSq and stops otherwise;
	 * called each tick, so drift is corrected on the next tick.
	 */
	private void holdPosition(class_1308 mob, class_2338 target, double thresholdSq, double speed) {
		double distSq = mob.method_24515().method_10262(target);
		if (distSq > thresholdSq) {
			moveTowards(mob, target, speed);
		} else {
			mob.method_5942().method_6340();
		}
	}

	/**
	 * Turns the mob toward the table centre by writing one yaw to the entity and several body and
	 * head fields, and pitch from the height difference. Small animals aim 0.05 above the table's
	 * y with 18° added pitch, and eating adds the nod offset.
	 */
	private void forceFaceTable(class_1308 mob, class_2338 tablePos, boolean eating) {
		double targetX = tablePos.method_10263() + 0.5;
		boolean smallAnimal = mob.method_5864() == class_1299.field_16281
				|| mob.method_5864() == class_1299.field_6055
				|| mob.method_5864() == class_1299.field_17943;
		// Small animals look just above the table top; others look higher.
		double targetY = smallAnimal ? tablePos.method_10264() + 0.05 : tablePos.method_10264() + 0.45;
		double targetZ = tablePos.method_10260() + 0.5;
		double dx = targetX - mob.method_23317();
		double dy = targetY - mob.method_23320();
		double dz = targetZ - mob.method_23321();
		// Angle from atan2 in degrees minus 90: a table due +z (dx 0, dz 1) gives 90 − 90 = 0 yaw,
		// and due +x gives −90.
		float yaw = (float) (Math.atan2(dz, dx) * 57.29577951308232) - 90.0f;
		float horizontal = (float) Math.sqrt(dx * dx + dz * dz);
		// Pitch is the negated elevation angle: a target 1 block higher at 1 block horizontal
		// distance gives −45.
		float pitch = (float) -(Math.atan2(dy, horizontal) * 57.29577951308232);
		if (smallAnimal) {
			pitch += 18.0f;
		}
		if (eating) {
			pitch += eatingNodOffset();
		}
		mob.method_5988().method_20248(targetX, targetY, targetZ);
		mob.method_36456(yaw);
		mob.field_6283 = yaw;
		mob.field_6220 = yaw;
		mob.field_6241 = yaw;
		mob.field_6259 = yaw;
		mob.method_36457(pitch);
	}

	/** Up/down pitch nod to mimic chewing while a customer eats. */
	private float eatingNodOffset() {
		// Six-tick cycle: phase 0 gives −3, phases 1–2 give 8, phases 3–4 give 14, and phase 5
		// gives 4 degrees; the eating beat falls on phase 3.
		int phase = tickCounter % 6;
		if (phase < 1) return -3.0f;
		if (phase < 3) return 8.0f;
		if (phase < 5) return 14.0f;
		return 4.0f;
	}

	private boolean shouldPlayEatingBeat() {
		return tickCounter % 6 == 3;
	}

	private void moveTowards(class_1308 mob, class_2338 target, double speed) {
		// Targets the block's x and z centre at its y; for example, (4, 70, -2) becomes (4.5, 70,
		// -1.5).
		mob.method_5942().method_6337(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5, speed);
	}

    /**
     * Normal release for a loaded villager: frees its seat, clears the held food and name, and
     * removes its assignment and goal. Cooldowns are left to the caller.
     */
    private void releaseVillager(class_1646 villager, VillagerAssignment a) {
        // Free the table slot
        if (a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) table.release(villager.method_5667());
        }
        villager.method_5673(class_1304.field_6169, class_1799.field_8037);
        villager.method_5665(null);
        villager.method_5880(false);
        assignments.remove(villager.method_5667());
        ShopVillagerGoal goal = goals.remove(villager.method_5667());
        if (goal != null) {
            ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6280(goal);
        }
    }

    /**
     * Release that works without a loaded entity. The assignment, seat and food claim are cleared
     * first; the villager and its goal are handled only if the villager can still be found.
     */
    private void forceReleaseByUuid(MinecraftServer server, java.util.UUID uuid) {
        VillagerAssignment a = assignments.remove(uuid);
        if (a != null && a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) {
                table.release(uuid);
                // Unclaiming lets the next customer match food that a released customer had
                // reserved but not finished.
                if (a.claimedSlot >= 0) table.displayItemClaimed[a.claimedSlot] = false;
            }
        }
        ShopVillagerGoal goal = goals.remove(uuid);
        class_1646 villager = findVillager(server, uuid);
        if (villager != null) {
            villager.method_5673(class_1304.field_6169, class_1799.field_8037);
            villager.method_5665(null);
            villager.method_5880(false);
            if (goal != null) {
                ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6280(goal);
            }
        }
    }

	/**
	 * Iterates over a copy because forceReleaseByUuid removes entries from assignments.
	 */
	private void releaseAllForFlag(MinecraftServer server, WorldPos flagKey) {
		for (Map.Entry<java.util.UUID, VillagerAssignment> entry : new HashMap<>(assignments).entrySet()) {
			if (entry.getValue().flagPos.equals(flagKey)) {
				forceReleaseByUuid(server, entry.getKey());
			}
		}
	}

    /**
     * Squared radius 225: a table at offset (10, 0, 11) is at 221 and qualifies, while one at (11,
     * 0, 11) is at 242 and does not.
     */
    private TableData findFreeTableNear(WorldPos flagKey) {
        class_2338 flagPos = flagKey.pos;
        int maxDistSq = FLAG_RANGE * FLAG_RANGE;
        for (TableData table : tables.values()) {
            if (!table.pos.dimension.equals(flagKey.dimension)) continue;
            if (table.pos.pos.method_10262(flagPos) > maxDistSq) continue;
            if (table.hasFreeSlot()) return table;
        }
        return null;
    }

    private TableData findFreeAnimalTableNear(WorldPos flagKey) {
        class_2338 flagPos = flagKey.pos;
        int maxDistSq = FLAG_RANGE * FLAG_RANGE;
        for (TableData table : tables.values()) {
            if (!table.pos.dimension.equals(flagKey.dimension)) continue;
            if (table.pos.pos.method_10262(flagPos) > maxDistSq) continue;
            if (table.hasFreeAnimalSlot()) return table;
        }
        return null;
    }

    /**
     * Looks the UUID up in each loaded world and returns the first hit of the villager type; an
     * entity of another type with that UUID counts as not found.
     */
    private class_1646 findVillager(MinecraftServer server, java.util.UUID uuid) {
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e instanceof class_1646 v) return v;
        }
        return null;
    }

    private class_1308 findAnimalByUuid(MinecraftServer server, java.util.UUID uuid) {
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e instanceof class_1308 m) return m;
        }
        return null;
    }

    public VillagerAssignment getAssignment(java.util.UUID uuid) {
        return assignments.get(uuid);
    }

    public AnimalAssignment getAnimalAssignment(java.util.UUID uuid) {
        return animalAssignments.get(uuid);
    }

    /**
     * The cooldown ends exactly at the stored tick: with until 7000 a villager is blocked at 6999
     * and free at 7000.
     */
    private boolean isOnCooldown(java.util.UUID uuid) {
        Integer until = feedCooldowns.get(uuid);
        return until != null && until > tickCounter;
    }

    private boolean isOnAnimalCooldown(java.util.UUID uuid) {
        Integer until = animalFeedCooldowns.get(uuid);
        return until != null && until > tickCounter;
    }

    /**
     * Stands the animal up before freeing its seat and removing its assignment and goal; the name
     * is cleared only when method_16914 is true.
     */
    private void releaseAnimal(class_1308 animal, AnimalAssignment a) {
        setAnimalWaitingPosture(animal, false);
        if (a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) table.releaseAnimal(animal.method_5667());
        }
        if (animal.method_16914()) {
            animal.method_5665(null);
            animal.method_5880(false);
        }
        animalAssignments.remove(animal.method_5667());
        AnimalCustomerGoal goal = animalGoals.remove(animal.method_5667());
        if (goal != null) {
            ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6280(goal);
        }
    }

    /**
     * Animal counterpart of forceReleaseByUuid: the seat and food claim are freed from the
     * assignment alone, and posture, name and goal are reset only if the animal is still found.
     */
    private void forceReleaseAnimalByUuid(MinecraftServer server, java.util.UUID uuid) {
        AnimalAssignment a = animalAssignments.remove(uuid);
        if (a != null && a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) {
                table.releaseAnimal(uuid);
                if (a.claimedSlot >= 0) table.displayItemClaimed[a.claimedSlot] = false;
            }
        }
        AnimalCustomerGoal goal = animalGoals.remove(uuid);
        class_1308 animal = findAnimalByUuid(server, uuid);
        if (animal != null) {
            setAnimalWaitingPosture(animal, false);
            if (animal.method_16914()) {
                animal.method_5665(null);
                animal.method_5880(false);
            }
			if (goal != null) {
				((MobEntityAccessor) animal).evneza$getGoalSelector().method_6280(goal);
			}
		}
	}

	/**
	 * A fox is woken through the invoker and its sitting flag set; a tameable animal gets both of
	 * its sitting setters. Other types are left unchanged.
	 */
	private void setAnimalWaitingPosture(class_1308 animal, boolean sitting) {
		if (animal instanceof class_4019 fox) {
			((FoxEntityInvoker) fox).evneza$setSleeping(false);
			fox.method_18294(sitting);
		} else if (animal instanceof class_1321 tameable) {
			tameable.method_6179(sitting);
			tameable.method_24346(sitting);
		}
	}

	private void setAnimalWaitingPosture(class_1308 animal, AnimalAssignment a) {
		if (animal instanceof class_4019 fox) {
			// Timer 1100 means 100 ticks waited, so the fox sits; timer 1000 means 200 waited, so
			// it curls.
			int waited = ANIMAL_WAITING_ITEM_TIMEOUT - a.timer;
			boolean curled = waited >= FOX_WAITING_CURL_DELAY;
			fox.method_18294(!curled);
			((FoxEntityInvoker) fox).evneza$setSleeping(curled);
		} else {
			setAnimalWaitingPosture(animal, true);
		}
	}

	/**
	 * Iterates over a copy because forceReleaseAnimalByUuid removes entries from
	 * animalAssignments.
	 */
	private void releaseAllAnimalsForFlag(MinecraftServer server, WorldPos flagKey) {
		for (Map.Entry<java.util.UUID, AnimalAssignment> entry : new HashMap<>(animalAssignments).entrySet()) {
			if (entry.getValue().flagPos.equals(flagKey)) {
				forceReleaseAnimalByUuid(server, entry.getKey());
			}
		}
	}

    /**
     * Time of day is the time modulo 24000, and 13000..22999 counts as night: 37000 gives 13000,
     * which is night, and 47000 gives 23000, which is not.
     */
    private boolean isNightTime(class_3218 world) {
        long t = world.method_8532() % 24000L;
        return t >= 13000L && t < 23000L;
    }
}
