/*
 * Grants evneza advancements to server players by awarding every criterion reported by the
 * player's progress. grantToAll repeats the same grant for each player in the server's player
 * list.
 */
package com.evneza.util;

import com.evneza.EvneZa;

import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Small server-side helper for granting EvneZa progression advancements.
 */
public final class AdvancementHelper {

    private AdvancementHelper() {}

    /**
     * Null or blank input returns quietly, and the path is always resolved under the evneza
     * namespace.
     */
    public static void grant(class_3222 player, String advancementPath) {
        if (player == null || advancementPath == null || advancementPath.isBlank()) return;
        // Without a server there is nowhere to look up the advancement id, so the call stops here.
        if (player.method_5682() == null) return;

        class_2960 id = new class_2960("evneza", advancementPath);
        class_161 holder = player.method_5682().method_3851().method_12896(id);
        // An unknown id is logged as a warning instead of thrown, so callers carry on normally.
        if (holder == null) {
            EvneZa.LOGGER.warn("[EvneZa] Tried to grant missing advancement {}", id);
            return;
        }

        class_167 progress = player.method_14236().method_12882(holder);
        // An advancement that is already complete is skipped, so no criteria are awarded again.
        if (progress.method_740()) return;

        for (String criterion : progress.method_731()) {
            player.method_14236().method_12878(holder, criterion);
        }
    }

    public static void grantToAll(MinecraftServer server, String advancementPath) {
        // A null server or blank path returns before the player list is read.
        if (server == null || advancementPath == null || advancementPath.isBlank()) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            grant(player, advancementPath);
        }
    }
}
