/*
 * Saves per-player bonus-food reward snapshots, keyed by UUID, as a list of compounds under
 * "rewards", and fromNbt rebuilds them. Both directions drop snapshots whose max points or
 * remaining ticks are not positive, so expired or empty rewards are never stored.
 */
package com.evneza.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

public class PlayerMealRewardPersistentState extends class_18 {
	public static final String ID = "evneza_player_meal_rewards";

	/**
	 * Public and mutable, so callers edit entries directly; saving skips null values.
	 */
	public final Map<UUID, RewardSnapshot> rewards = new HashMap<>();

	public record RewardSnapshot(int currentBonusFoodPoints, int maxBonusFoodPoints, int remainingTicks) {
	}

	@Override
	public class_2487 method_75(class_2487 nbt) {
		class_2499 rewardList = new class_2499();
		for (Map.Entry<UUID, RewardSnapshot> entry : rewards.entrySet()) {
			RewardSnapshot snapshot = entry.getValue();
			if (snapshot == null || snapshot.maxBonusFoodPoints() <= 0 || snapshot.remainingTicks() <= 0) {
				continue;
			}

			class_2487 rewardNbt = new class_2487();
			rewardNbt.method_10582("uuid", entry.getKey().toString());
			rewardNbt.method_10569("currentBonusFoodPoints", snapshot.currentBonusFoodPoints());
			rewardNbt.method_10569("maxBonusFoodPoints", snapshot.maxBonusFoodPoints());
			rewardNbt.method_10569("remainingTicks", snapshot.remainingTicks());
			rewardList.add(rewardNbt);
		}

		nbt.method_10566("rewards", rewardList);
		return nbt;
	}

	public static PlayerMealRewardPersistentState fromNbt(class_2487 nbt) {
		PlayerMealRewardPersistentState state = new PlayerMealRewardPersistentState();
		// 10 is the compound tag type
		class_2499 rewardList = nbt.method_10554("rewards", 10);

		for (int i = 0; i < rewardList.size(); i++) {
			class_2487 rewardNbt = rewardList.method_10602(i);

			try {
				UUID uuid = UUID.fromString(rewardNbt.method_10558("uuid"));
				// Negative stored values read as 0, so a corrupted negative max or tick count
				// causes the entry to be dropped below.
				int currentBonusFoodPoints = Math.max(0, rewardNbt.method_10550("currentBonusFoodPoints"));
				int maxBonusFoodPoints = Math.max(0, rewardNbt.method_10550("maxBonusFoodPoints"));
				int remainingTicks = Math.max(0, rewardNbt.method_10550("remainingTicks"));

				if (maxBonusFoodPoints <= 0 || remainingTicks <= 0) {
					continue;
				}

				// Current points are capped at the max, e.g. a current of 12 with a max of 8 loads
				// as 8.
				state.rewards.put(uuid, new RewardSnapshot(
						Math.min(currentBonusFoodPoints, maxBonusFoodPoints),
						maxBonusFoodPoints,
						remainingTicks));
			} catch (IllegalArgumentException ignored) {
				// entries with a malformed UUID are skipped
			}
		}

		return state;
	}
}
