/*
 * Loads two multipliers from config.json in a FoodVendor folder under the loader's config
 * directory, accepting only listed values, and writes the file back in a normalized form.
 * scaleWaitingTicks and scaleRewardAmount read the stored multipliers, so until load runs both act
 * with 1.0.
 */
package com.evneza.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evneza.EvneZa;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class FoodVendorConfig {

    private static final Path CONFIG_PATH = FabricLoader.getInstance()
        .getConfigDir()
        .resolve("FoodVendor")
        .resolve("config.json");

    /**
     * Values outside this list fall back to 1.0, not to the nearest entry.
     */
    private static final double[] ALLOWED_MULTIPLIERS = new double[]{0.5D, 1.0D, 1.5D, 2.0D, 2.5D, 3.0D};
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static double waitingTimeMultiplier = 1.0D;
    private static double rewardMultiplier = 1.0D;

    private FoodVendorConfig() {
    }

    public static void load() {
        JsonObject root = new JsonObject();

        // Any read or parse failure, including a root that is not an object, leaves root empty, so
        // both multipliers become 1.0 and the file is rewritten with those defaults.
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.exists(CONFIG_PATH)) {
                String raw = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
                root = JsonParser.parseString(raw).getAsJsonObject();
            }
        } catch (Exception exception) {
            EvneZa.LOGGER.warn("[FoodVendor] Could not read config, using defaults.", exception);
        }

        waitingTimeMultiplier = readMultiplier(root, "waiting_time_multiplier");
        rewardMultiplier = readMultiplier(root, "reward_multiplier");

        // Only the two multipliers and the allowed list are written; any other keys in the old
        // file are dropped.
        JsonObject normalized = new JsonObject();
        normalized.addProperty("waiting_time_multiplier", waitingTimeMultiplier);
        normalized.addProperty("reward_multiplier", rewardMultiplier);

        JsonArray allowedValues = new JsonArray();
        for (double allowed : ALLOWED_MULTIPLIERS) {
            allowedValues.add(allowed);
        }
        normalized.add("allowed_values", allowedValues);

        try {
            Files.writeString(CONFIG_PATH, GSON.toJson(normalized) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            EvneZa.LOGGER.warn("[FoodVendor] Could not write config file.", exception);
        }
    }

    /**
     * A value within 0.0001 of an allowed entry snaps to it, so 1.49999 becomes 1.5, while 1.7
     * becomes 1.0; a missing key or a value that getAsDouble cannot read also gives 1.0.
     */
    private static double readMultiplier(JsonObject root, String key) {
        try {
            if (!root.has(key)) {
                return 1.0D;
            }

            double value = root.get(key).getAsDouble();
            for (double allowed : ALLOWED_MULTIPLIERS) {
                if (Math.abs(value - allowed) < 0.0001D) {
                    return allowed;
                }
            }
            return 1.0D;
        } catch (RuntimeException ignored) {
            return 1.0D;
        }
    }

    /**
     * The result is never below one tick; 5 ticks at 0.5 gives 2.5, which Math.round turns into 3.
     */
    public static int scaleWaitingTicks(int baseTicks) {
        return Math.max(1, (int) Math.round(baseTicks * waitingTimeMultiplier));
    }

    public static int scaleRewardAmount(int baseAmount) {
        // A base of zero or less gives 0; any positive base gives at least 1, so 1 at 0.5 rounds
        // 0.5 up to 1.
        if (baseAmount <= 0 || rewardMultiplier <= 0.0D) {
            return 0;
        }
        return Math.max(1, (int) Math.round(baseAmount * rewardMultiplier));
    }

    public static double waitingTimeMultiplier() {
        return waitingTimeMultiplier;
    }

    public static double rewardMultiplier() {
        return rewardMultiplier;
    }
}
