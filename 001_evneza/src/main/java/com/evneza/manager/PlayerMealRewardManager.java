/*
 * Rolls a random meal reward for a player, moves it up a quality ladder by a fresh bonus, and
 * applies its absorption, effects, advancement and action-bar message. applyRandomReward first
 * wipes the previous table reward so that outcomes replace each other rather than stack. It then
 * picks and boosts an outcome and queues that outcome's particle countdowns in a per-player map.
 * serverTick drains that map each tick, spawning bursts until every counter of an entry reaches
 * zero or its player is gone. Outcomes are fixed shared constants, compared by identity.
 */
package com.evneza.manager;

import com.evneza.ModEffects;
import com.evneza.TraderChatterHandler;
import com.evneza.util.AdvancementHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Used through the single INSTANCE, so the particle map and the test-mode flag are shared by every
 * caller.
 */
public class PlayerMealRewardManager {
	public static final PlayerMealRewardManager INSTANCE = new PlayerMealRewardManager();

	/**
	 * Particles spawn only on ticks where the remaining counter is a multiple of this value, so a
	 * 20-tick heart effect bursts at 20, 16, 12, 8 and 4: five times.
	 */
	private static final int HEART_PARTICLE_INTERVAL = 4;
	private static final int NEGATIVE_PARTICLE_INTERVAL = 4;
	private static final int FIREWORK_PARTICLE_INTERVAL = 4;

	/**
	 * Durations in ticks at 20 per second: 6000 ticks is five minutes, the short and long
	 * nourishment are 600 and 3600, and poison and blindness last 80.
	 */
	private static final int HEART_ARMOR_DURATION_TICKS = 20 * 60 * 5;
	private static final int NOURISHMENT_SHORT_TICKS = 20 * 30;
	private static final int NOURISHMENT_LONG_TICKS = 20 * 180;
	private static final int POISON_AND_BLINDNESS_TICKS = 20 * 4;

	/**
	 * Keyed by player UUID, with at most one entry per player; each new reward replaces the entry,
	 * and it is dropped once it runs out.
	 */
	private final Map<UUID, VisualEffectState> visualEffects = new HashMap<>();
	/**
	 * When set, pickOutcome uses a table weighted toward the rarest results.
	 */
	private boolean rareOutcomeTestMode = false;

	/**
	 * Per-player countdowns; each one is decremented once per server tick while it is positive.
	 */
	private static final class VisualEffectState {
		int heartTicksRemaining;
		int fireworkTicksRemaining;
		int negativeTicksRemaining;
	}

	public static void registerPayloadTypes() {
	}

	public void loadPersistentState(MinecraftServer server) {
	}

	public void onPlayerJoin(class_3222 player) {
		ShopManager.INSTANCE.getHotServeAbsorptionAmount(player);
	}

	public void serverTick(MinecraftServer server) {
		tickVisualEffects(server);
	}

	/**
	 * freshBonusSteps moves the rolled outcome that many rungs up the ladder, and zero or a
	 * negative value leaves it unchanged; the roll is 0 to 99 from the player's random source.
	 */
	public void applyRandomReward(class_3222 player, int freshBonusSteps) {
		// Must run before the new outcome is applied, because it resets absorption to the
		// hot-serve base and removes the previous meal's effects, so the bonus below builds on
		// that base.
		clearPreviousTableMealReward(player);
		MealOutcome outcome = boostOutcome(pickOutcome(player.method_6051().method_43048(100)), freshBonusSteps);
		class_3218 world = player.method_51469();

		TraderChatterHandler.pauseRecipeOverlay(player, 100);
		player.method_7353(class_2561.method_43471(outcome.messageKey()).method_27692(outcome.messageColor()), true);

		if (outcome.absorptionAmount() > 0f) {
			// A negative current absorption counts as zero; e.g. a current 6 plus GREAT's 20 gives
			// 26.
			player.method_6073(Math.max(0f, player.method_6067()) + outcome.absorptionAmount());
		}

		// An amplifier of -1 means no heart armor; 0 is level I, so GOOD gives level I, GREAT
		// level II and ULTIMATE level IV.
		if (outcome.heartArmorAmplifier() >= 0) {
			player.method_6092(new class_1293(
					ModEffects.HEART_ARMOR,
					HEART_ARMOR_DURATION_TICKS,
					outcome.heartArmorAmplifier(),
					false,
					true,
					false));
		}

		if (outcome.nourishmentDurationTicks() > 0) {
			player.method_6092(new class_1293(
					ModEffects.NOURISHMENT,
					outcome.nourishmentDurationTicks(),
					0,
					false,
					true,
					false));
		}

		if (outcome.poisonPlayer()) {
			player.method_6092(new class_1293(class_1294.field_5899, POISON_AND_BLINDNESS_TICKS));
		}

		if (outcome.blindPlayer()) {
			player.method_6092(new class_1293(class_1294.field_5919, POISON_AND_BLINDNESS_TICKS));
		}

		if (outcome.advancementPath() != null) {
			AdvancementHelper.grant(player, outcome.advancementPath());
		}

		// Only ULTIMATE has firework ticks, and this single immediate burst comes before the timed
		// ones started below.
		if (outcome.fireworkParticleTicks() > 0) {
			world.method_14199(class_2398.field_17909, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
		}

		startVisualEffect(player.method_5667(), outcome);
	}

	/**
	 * Affects only later calls to pickOutcome; rewards already applied stay as they are.
	 */
	public void setRareOutcomeTestMode(boolean enabled) {
		this.rareOutcomeTestMode = enabled;
	}

	public boolean isRareOutcomeTestMode() {
		return this.rareOutcomeTestMode;
	}

	/**
	 * Uses an explicit iterator so entries can be removed mid-loop without a
	 * ConcurrentModificationException.
	 */
	private void tickVisualEffects(MinecraftServer server) {
		Iterator<Map.Entry<UUID, VisualEffectState>> iterator = visualEffects.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, VisualEffectState> entry = iterator.next();
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			// Entries for players who are offline, dead or removed are dropped, not kept until
			// they return.
			if (player == null || !player.method_5805() || player.method_31481()) {
				iterator.remove();
				continue;
			}

			VisualEffectState state = entry.getValue();
			class_3218 world = player.method_51469();
			double particleX = player.method_23317();
			double particleY = player.method_23318() + 0.9;
			double particleZ = player.method_23321();

			if (state.heartTicksRemaining > 0) {
				if (state.heartTicksRemaining % HEART_PARTICLE_INTERVAL == 0) {
					world.method_14199(class_2398.field_11201, particleX, particleY + 0.35, particleZ, 2, 0.28, 0.20, 0.28, 0.02);
				}
				state.heartTicksRemaining--;
			}

			if (state.fireworkTicksRemaining > 0) {
				if (state.fireworkTicksRemaining % FIREWORK_PARTICLE_INTERVAL == 0) {
					world.method_14199(class_2398.field_11248, particleX, particleY + 0.45, particleZ, 6, 0.35, 0.30, 0.35, 0.05);
				}
				state.fireworkTicksRemaining--;
			}

			if (state.negativeTicksRemaining > 0) {
				if (state.negativeTicksRemaining % NEGATIVE_PARTICLE_INTERVAL == 0) {
					world.method_14199(class_2398.field_11251, particleX, particleY + 0.3, particleZ, 4, 0.25, 0.20, 0.25, 0.02);
				}
				state.negativeTicksRemaining--;
			}

			// Checked after the decrements, so an entry leaves the map on the same tick its last
			// counter reaches zero.
			if (state.heartTicksRemaining <= 0 && state.fireworkTicksRemaining <= 0 && state.negativeTicksRemaining <= 0) {
				iterator.remove();
			}
		}
	}

	private void startVisualEffect(UUID playerUuid, MealOutcome outcome) {
		// An outcome with no particles clears any leftover entry instead of storing an all-zero
		// state.
		if (outcome.heartParticleTicks() <= 0 && outcome.fireworkParticleTicks() <= 0 && outcome.negativeParticleTicks() <= 0) {
			visualEffects.remove(playerUuid);
			return;
		}

		VisualEffectState state = new VisualEffectState();
		state.heartTicksRemaining = outcome.heartParticleTicks();
		state.fireworkTicksRemaining = outcome.fireworkParticleTicks();
		state.negativeTicksRemaining = outcome.negativeParticleTicks();
		visualEffects.put(playerUuid, state);
	}

	/**
	 * Ensures the vendor absorption capacity before writing the hot-serve absorption value from
	 * ShopManager, then strips the effects and particles of the earlier meal.
	 */
	private void clearPreviousTableMealReward(class_3222 player) {
		ShopManager.INSTANCE.ensureFoodVendorAbsorptionCapacity(player);
		player.method_6073(ShopManager.INSTANCE.getHotServeAbsorptionAmount(player));

		player.method_6016(ModEffects.HEART_ARMOR);
		player.method_6016(ModEffects.NOURISHMENT);
		visualEffects.remove(player.method_5667());
	}

	/**
	 * Returns the input as-is for null or non-positive steps; otherwise it climbs one rung per
	 * step, e.g. AWFUL with 2 steps becomes BAD, then AVERAGE.
	 */
	private MealOutcome boostOutcome(MealOutcome outcome, int freshBonusSteps) {
		if (outcome == null || freshBonusSteps <= 0) {
			return outcome;
		}

		MealOutcome boosted = outcome;
		for (int i = 0; i < freshBonusSteps; i++) {
			boosted = boostOutcomeOneStep(boosted);
		}
		return boosted;
	}

	/**
	 * Reference comparison works because pickOutcome and this method only ever return these
	 * constants; ULTIMATE has no higher rung and comes back unchanged.
	 */
	private MealOutcome boostOutcomeOneStep(MealOutcome outcome) {
		if (outcome == OUTCOME_AWFUL) {
			return OUTCOME_BAD;
		}
		if (outcome == OUTCOME_BAD) {
			return OUTCOME_AVERAGE;
		}
		if (outcome == OUTCOME_AVERAGE) {
			return OUTCOME_OKAY;
		}
		if (outcome == OUTCOME_OKAY) {
			return OUTCOME_GOOD;
		}
		if (outcome == OUTCOME_GOOD) {
			return OUTCOME_GREAT;
		}
		if (outcome == OUTCOME_GREAT) {
			return OUTCOME_ULTIMATE;
		}
		return outcome;
	}

	/**
	 * Normal odds per 100 rolls: AVERAGE 60, OKAY 22, GOOD 11, GREAT 4, and one value each for
	 * ULTIMATE (97), BAD (98) and AWFUL (99).
	 */
	private MealOutcome pickOutcome(int roll) {
		// Test-mode odds per 100 rolls: ULTIMATE 30, GREAT 25, AWFUL 20, BAD 15, GOOD 10; AVERAGE
		// and OKAY never come up.
		if (rareOutcomeTestMode) {
			if (roll < 30) {
				return OUTCOME_ULTIMATE;
			}
			if (roll < 55) {
				return OUTCOME_GREAT;
			}
			if (roll < 75) {
				return OUTCOME_AWFUL;
			}
			if (roll < 90) {
				return OUTCOME_BAD;
			}
			return OUTCOME_GOOD;
		}

		if (roll < 60) {
			return OUTCOME_AVERAGE;
		}
		if (roll < 82) {
			return OUTCOME_OKAY;
		}
		if (roll < 93) {
			return OUTCOME_GOOD;
		}
		if (roll < 97) {
			return OUTCOME_GREAT;
		}
		if (roll == 97) {
			return OUTCOME_ULTIMATE;
		}
		if (roll == 98) {
			return OUTCOME_BAD;
		}
		if (roll == 99) {
			return OUTCOME_AWFUL;
		}
		return OUTCOME_AVERAGE;
	}

	/**
	 * A zero or negative numeric field means that part is skipped, and a null advancementPath
	 * grants nothing; when the poison and blindness flags are set, each effect lasts 80 ticks.
	 */
	private record MealOutcome(
			String messageKey,
			class_124 messageColor,
			float absorptionAmount,
			int heartArmorAmplifier,
			int nourishmentDurationTicks,
			int heartParticleTicks,
			int fireworkParticleTicks,
			int negativeParticleTicks,
			boolean poisonPlayer,
			boolean blindPlayer,
			String advancementPath
	) {
	}

	private static final MealOutcome OUTCOME_AVERAGE = new MealOutcome(
			"evneza.table_reward.average",
			class_124.field_1054,
			4.0f,
			-1,
			0,
			20,
			0,
			0,
			false,
			false,
			null
	);
	private static final MealOutcome OUTCOME_OKAY = new MealOutcome(
			"evneza.table_reward.okay",
			class_124.field_1065,
			7.0f,
			-1,
			0,
			20,
			0,
			0,
			false,
			false,
			null
	);
	private static final MealOutcome OUTCOME_GOOD = new MealOutcome(
			"evneza.table_reward.good",
			class_124.field_1065,
			10.0f,
			0,
			0,
			20,
			0,
			0,
			false,
			false,
			null
	);
	private static final MealOutcome OUTCOME_GREAT = new MealOutcome(
			"evneza.table_reward.great",
			class_124.field_1076,
			20.0f,
			1,
			NOURISHMENT_SHORT_TICKS,
			40,
			0,
			0,
			false,
			false,
			null
	);
	private static final MealOutcome OUTCOME_ULTIMATE = new MealOutcome(
			"evneza.table_reward.ultimate",
			class_124.field_1076,
			30.0f,
			3,
			NOURISHMENT_LONG_TICKS,
			60,
			20,
			0,
			false,
			false,
			"taste_bud_heaven"
	);
	private static final MealOutcome OUTCOME_BAD = new MealOutcome(
			"evneza.table_reward.bad",
			class_124.field_1061,
			0.0f,
			-1,
			0,
			0,
			0,
			20,
			false,
			false,
			null
	);
	private static final MealOutcome OUTCOME_AWFUL = new MealOutcome(
			"evneza.table_reward.awful",
			class_124.field_1079,
			0.0f,
			-1,
			0,
			0,
			0,
			20,
			true,
			true,
			"kitchen_bomb"
	);
}
