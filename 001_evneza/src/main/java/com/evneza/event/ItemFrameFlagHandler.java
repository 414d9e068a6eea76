/*
 * Turns shop banners held in item frames into open or closed shop flags for ShopManager. A
 * sneaking use on a framed banner toggles boundary wandering right away. Other uses that involve a
 * banner, and main-hand attacks on a framed banner, are only recorded, and the following
 * serverTick looks at the frame after the normal interaction has changed it. A banner that was
 * already framed and is found at rotation 0 or 4 is swapped between the open and closed banner
 * items, which flips the shop state.
 */
package com.evneza.event;

import com.evneza.item.ModItems;
import com.evneza.manager.ShopManager;
import com.evneza.util.AdvancementHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class ItemFrameFlagHandler implements UseEntityCallback {
    /**
     * Keyed by frame UUID, so several uses of one frame before the next serverTick leave only the
     * latest entry.
     */
    private static final Map<UUID, PendingUse> PENDING_USES = new HashMap<>();
    private static final Map<UUID, class_5321<class_1937>> PENDING_ATTACKS = new HashMap<>();

    @Override
    public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult) {
        if (hand != class_1268.field_5808 || !(entity instanceof class_1533 frame)) {
            return class_1269.field_5811;
        }

        // Read before the normal interaction changes the frame, which is why PendingUse carries
        // this value to the later check.
        boolean hadFlag = isFlagBanner(frame.method_6940());
        // Returning success stops the click here, so the frame is not rotated. The flag is
        // re-registered with its current open state, then wandering is toggled, with pitch 1.1 for
        // allowed and 0.9 for denied.
        if (player.method_5715() && hadFlag) {
            if (world instanceof class_3218 serverWorld) {
                ShopManager.INSTANCE.registerItemFrameFlag(serverWorld, frame, ModItems.isOpenShopBanner(frame.method_6940()));
                boolean wanderingAllowed = ShopManager.INSTANCE.toggleBoundaryWandering(serverWorld, frame.method_6896());
                player.method_7353(class_2561.method_43471(wanderingAllowed
                        ? "evneza.flag.wandering_allowed"
                        : "evneza.flag.wandering_denied"), true);
                serverWorld.method_8396(
                        null,
                        frame.method_6896(),
                        class_3417.field_14808,
                        class_3419.field_15245,
                        1.0F,
                        wanderingAllowed ? 1.1F : 0.9F
                );
            }

            return class_1269.field_5812;
        }

        // Inserting counts only when the frame is empty and the used hand holds a banner.
        boolean insertingFlag = frame.method_6940().method_7960()
                && isFlagBanner(player.method_5998(hand));
        if (!hadFlag && !insertingFlag) {
            return class_1269.field_5811;
        }

        // Only the server records the use; the client reaches this point too, but just returns
        // pass.
        if (world instanceof class_3218 serverWorld) {
            PENDING_USES.put(frame.method_5667(), new PendingUse(serverWorld.method_27983(), player.method_5667(), hadFlag));
        }

        return class_1269.field_5811;
    }

    /**
     * Records a main-hand attack on a framed banner. The flag is unregistered on the next
     * serverTick only if the banner is gone by then.
     */
    public static class_1269 onAttack(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult) {
        if (world instanceof class_3218 serverWorld
                && hand == class_1268.field_5808
                && entity instanceof class_1533 frame
                && isFlagBanner(frame.method_6940())) {
            PENDING_ATTACKS.put(frame.method_5667(), serverWorld.method_27983());
        }

        return class_1269.field_5811;
    }

    public static void serverTick(MinecraftServer server) {
        if (!PENDING_USES.isEmpty()) {
            // Copying and clearing first lets the loop run over a fixed set while the live map
            // starts empty for the next round.
            Map<UUID, PendingUse> pending = new HashMap<>(PENDING_USES);
            PENDING_USES.clear();

            for (Map.Entry<UUID, PendingUse> entry : pending.entrySet()) {
                class_3218 world = server.method_3847(entry.getValue().dimension());
                if (world != null) {
                    handleAfterVanillaInteraction(world, entry.getKey(), entry.getValue().playerUuid(), entry.getValue().hadFlagBeforeInteraction());
                }
            }
        }

        if (!PENDING_ATTACKS.isEmpty()) {
            Map<UUID, class_5321<class_1937>> pending = new HashMap<>(PENDING_ATTACKS);
            PENDING_ATTACKS.clear();

            for (Map.Entry<UUID, class_5321<class_1937>> entry : pending.entrySet()) {
                class_3218 world = server.method_3847(entry.getValue());
                if (world == null) {
                    continue;
                }

                class_1297 current = world.method_14190(entry.getKey());
                if (current instanceof class_1533 currentFrame
                        && isFlagBanner(currentFrame.method_6940())) {
                    // The banner is still in the frame, so the attack changed nothing and the flag
                    // stays registered.
                    continue;
                }

                ShopManager.INSTANCE.unregisterItemFrameFlag(world, entry.getKey());
            }
        }
    }

    public static void resetForServerStart() {
        PENDING_USES.clear();
        PENDING_ATTACKS.clear();
    }

    /**
     * A frame that is gone or no longer shows a banner is unregistered. A banner that was present
     * before the click and now sits at rotation 0 or 4 is swapped to the opposite banner. Every
     * other case just re-registers the flag with its current state.
     */
    private static void handleAfterVanillaInteraction(class_3218 world, UUID frameUuid, UUID playerUuid,
                                                      boolean hadFlagBeforeInteraction) {
        class_1297 current = world.method_14190(frameUuid);
        if (!(current instanceof class_1533 frame)) {
            ShopManager.INSTANCE.unregisterItemFrameFlag(world, frameUuid);
            return;
        }

        class_1799 displayed = frame.method_6940();
        if (!isFlagBanner(displayed)) {
            ShopManager.INSTANCE.unregisterItemFrameFlag(world, frameUuid);
            return;
        }

        boolean currentlyGreen = ModItems.isOpenShopBanner(displayed);
        // floorMod keeps the value in 0 to 7 even for negative or large rotations; for example, 12
        // gives 4 and -4 gives 4.
        int rotation = Math.floorMod(frame.method_6934(), 8);
        // A newly inserted banner never flips, because hadFlagBeforeInteraction is false for an
        // insertion.
        boolean reachedHalfTurn = hadFlagBeforeInteraction && (rotation == 0 || rotation == 4);

        if (!reachedHalfTurn) {
            ShopManager.INSTANCE.registerItemFrameFlag(world, frame, currentlyGreen);
            return;
        }

        boolean newOpen = !currentlyGreen;
        class_1799 swapped = new class_1799(
                newOpen ? ModItems.SHOP_BANNER : ModItems.CLOSED_SHOP_BANNER,
                displayed.method_7947()
        );
        // The item's tag data is copied so it carries over to the swapped banner.
        if (displayed.method_7985()) {
            swapped.method_7980(displayed.method_7969().method_10553());
        }

        frame.method_6933(swapped, true);
        ShopManager.INSTANCE.registerItemFrameFlag(world, frame, newOpen);

        // The player is looked up again by UUID. If they are no longer online, the message and
        // advancement are skipped, but the swap and the sound still happen.
        class_3222 player = world.method_8503().method_3760().method_14602(playerUuid);
        if (player != null) {
            player.method_7353(class_2561.method_43471(newOpen
                    ? "evneza.flag.open"
                    : "evneza.flag.closed"), true);

            if (newOpen) {
                AdvancementHelper.grant(player, "new_shop_opens");
            }
        }

        world.method_8396(null, frame.method_6896(), class_3417.field_14808, class_3419.field_15245,
                1.0F, newOpen ? 1.2F : 0.8F);
    }

    private static boolean isFlagBanner(class_1799 stack) {
        return ModItems.isShopBanner(stack);
    }

    private record PendingUse(
            class_5321<class_1937> dimension,
            UUID playerUuid,
            boolean hadFlagBeforeInteraction
    ) {
    }
}
