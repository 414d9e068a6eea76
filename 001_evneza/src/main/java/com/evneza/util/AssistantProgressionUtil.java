/*
 * Maps an assistant's total experience to a level and the progress within that level.
 * getExperienceForLevel gives the cumulative experience needed to reach a level,
 * getLevelForExperience searches upward through those thresholds, and buildStatusText combines
 * both into a formatted translated line carrying level, progress and requirement.
 */
package com.evneza.util;

import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * Progression uses Minecraft's vanilla player XP curve, scaled by 0.12.
 */
public final class AssistantProgressionUtil {

    public static final String EXPERIENCE_TAG_PREFIX = "evneza.assistant_xp:";

    private AssistantProgressionUtil() {}

    /**
     * Example with 25 experience: the thresholds are level 11 at 23 and level 12 at 26, so the
     * level is 11, the progress is 25 − 23 = 2 and the requirement is 26 − 23 = 3.
     */
    public static class_2561 buildStatusText(int experience) {
        int level = getLevelForExperience(experience);
        int levelStart = levelExperienceFloor(level);
        int nextLevel = getExperienceForLevel(level + 1);
        int currentProgress = Math.max(0, experience - levelStart);
        // Clamped to at least 1, so the displayed requirement is never zero.
        int requiredProgress = Math.max(1, nextLevel - levelStart);

        return class_2561.method_43469("entity.evneza.shop_assistant.status_line", level, currentProgress, requiredProgress)
            .method_27692(class_124.field_1054);
    }

    public static int levelExperienceFloor(int level) {
        return level <= 0 ? 0 : getExperienceForLevel(level);
    }

    public static int getLevelForExperience(int experience) {
        int level = 0;
        // This is a linear search capped at 10,000 iterations, so huge experience values return at
        // most 10000 and the loop stays bounded.
        while (level < 10_000 && experience >= getExperienceForLevel(level + 1)) {
            level++;
        }
        return level;
    }

    /**
     * Same piecewise quadratic shape as the vanilla XP-bar system, then scaled
     * by 0.12 while preserving a minimum of one XP per level.
     */
    public static int getExperienceForLevel(int level) {
        if (level <= 0) {
            return 0;
        }

        double vanillaTotal;
        if (level <= 16) {
            vanillaTotal = level * level + 6D * level;
        } else if (level <= 31) {
            vanillaTotal = 2.5D * level * level - 40.5D * level + 360D;
        } else {
            vanillaTotal = 4.5D * level * level - 162.5D * level + 2220D;
        }
        // Level 1 gives 7 × 0.12 = 0.84, which rounds up to 1. Level 17 uses the middle band:
        // 2.5·289 − 40.5·17 + 360 = 394, and 394 × 0.12 = 47.28, which rounds up to 48.
        return Math.max(1, (int) Math.ceil(vanillaTotal * 0.12D));
    }
}
