/*
 * Wires up client-side behaviour once at startup: a renderer for the chair seat entity, two
 * per-tick handlers, two HUD overlays, a receiver for assistant status messages and an item-use
 * hook that opens the recipe screen. The table-eat tick handler keeps sentTableEatHold and
 * sentTableEatPos so that a hold message goes out only when a hold starts or its target changes,
 * and a release only after a hold. The status receiver fills ASSISTANT_STATUSES on the client
 * thread, and the status HUD reads and prunes it while drawing. The swing handler keeps its own
 * countdown in animalAssistantSwingCooldown.
 */
package com.evneza.client;

import com.evneza.entity.ModEntities;
import com.evneza.item.HotFoodHelper;
import com.evneza.item.KnowledgeRecipeHelper;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.network.AssistantStatusPayload;
import com.evneza.network.TableEatInputPayload;
import com.evneza.util.AssistantProgressionUtil;
import com.evneza.util.TableUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4019;
import net.minecraft.class_6344;

@Environment(EnvType.CLIENT)
public class EvneZaClient implements ClientModInitializer {

    /**
     * Set once a hold message has been sent and cleared when the release is sent or the player or
     * world disappears; together with sentTableEatPos it turns the per-tick check into one message
     * per change.
     */
    private static boolean sentTableEatHold = false;
    private static class_2338 sentTableEatPos = null;
    /**
     * Ticks left before the next hand swing; any failed condition resets it to 0 so the first
     * qualifying tick swings at once.
     */
    private static int animalAssistantSwingCooldown = 0;

    /**
     * expiresAt is compared against field_1687.method_8510(), the same value the HUD reads as
     * gameTime.
     */
    private record AssistantStatus(int experience, long expiresAt) {}

    /**
     * Keyed by the entity id from the payload; written only inside client.execute, so the map is
     * changed on the same thread that reads it in the HUD.
     */
    private static final Map<Integer, AssistantStatus> ASSISTANT_STATUSES = new HashMap<>();
    private static final int HOTBAR_SLOT_COUNT = 9;

    @Override
    public void onInitializeClient() {
        AssistantSkinManager.initialize();

        EntityRendererRegistry.register(ModEntities.CHAIR_SEAT, class_6344::new);

        // Both handlers run at the end of every client tick and share no state with each other.
        ClientTickEvents.END_CLIENT_TICK.register(EvneZaClient::tickTableEatInput);
        ClientTickEvents.END_CLIENT_TICK.register(EvneZaClient::tickAnimalAssistantHandAnimation);

        HudRenderCallback.EVENT.register(EvneZaClient::renderAssistantStatusHud);
        HudRenderCallback.EVENT.register(EvneZaClient::renderHotFoodHeatHud);

        registerAssistantStatusReceiver();

        // Knowledge recipe books
        registerKnowledgeRecipeScreen();
    }

    /**
     * Renders a tiny durability-style heat bar over each hotbar slot holding food
     * that is still warm. Not shown in creative mode or while a screen is open.
     */
    private static void renderHotFoodHeatHud(class_332 drawContext, float tickDelta) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn without a player or world, when method_7337() is true, or while
        // field_1755 holds a screen.
        if (client.field_1724 == null || client.field_1724.method_7337()) {
            return;
        }
        if (client.field_1687 == null) {
            return;
        }
        if (client.field_1755 != null) return;

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // Hotbar starts near x = (width/2 - 91 + 3) on the default GUI.
        int baseX = screenWidth / 2 - 91;
        // Bars sit 20 pixels above the bottom edge of the scaled window.
        int barY = screenHeight - 20;

        for (int i = 0; i < HOTBAR_SLOT_COUNT; i++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(i);
            int remaining = HotFoodHelper.getRemainingHeatTicks(stack, client.field_1687);
            if (remaining <= 0) continue;
            // Slots are 20 pixels apart, plus a 3-pixel inset; with a width of 320, baseX is 69,
            // so slot 0 is drawn at x 72 and slot 8 at x 232.
            int slotX = baseX + i * 20 + 3;
            renderHeatBar(drawContext, slotX, barY, remaining);
        }
    }

    private static void renderHeatBar(class_332 ctx, int x, int y, int remainingTicks) {
        // The ratio is clamped to 0..1, so a remaining value above the full duration still draws a
        // full bar; half the duration gives 0.5, a 7-pixel fill and the orange colour.
        float ratio = Math.max(0.0f, Math.min(1.0f, remainingTicks / (float) HotFoodHelper.HOT_FOOD_DURATION_TICKS));
        int barWidth = 14;
        // At least one pixel is filled so an item that is barely warm still shows; a ratio of 0.02
        // rounds 0.28 to 0 and is raised to 1.
        int fillWidth = Math.max(1, Math.round(barWidth * ratio));

        // Color shifts yellow -> orange -> red as heat runs out.
        int color;
        if (ratio > 0.66f) {
            color = 0xFFFFD166; // warm cream
        } else if (ratio > 0.33f) {
            color = 0xFFFF8C2A; // orange
        } else {
            color = 0xFFE0522D; // reddish
        }
        int barZ = 500; // draw on top of vanilla hotbar
        // Three layers at rising z: a dark frame one pixel larger on every side, a dark brown
        // track, then the coloured fill drawn over the track.
        ctx.method_51737(x - 1, y - 1, x + barWidth + 1, y + 3, barZ, 0xCC000000);
        ctx.method_51737(x, y, x + barWidth, y + 2, barZ + 1, 0xCC2B1605);
        ctx.method_51737(x, y, x + fillWidth, y + 2, barZ + 2, color);
    }

    private static void registerAssistantStatusReceiver() {
        ClientPlayNetworking.registerGlobalReceiver(AssistantStatusPayload.ID, (client, handler, buf, responseSender) -> {
            // The entity id must be read before the experience, matching the order the payload was
            // written.
            int entityId = buf.readInt();
            int experience = buf.readInt();
            client.execute(() -> {
                // A status stays visible for 60 ticks after it arrives; with no world, expiresAt
                // is 0 and the entry is pruned on the next HUD pass.
                long expiresAt = client.field_1687 == null ? 0L : client.field_1687.method_8510() + 60L;
                ASSISTANT_STATUSES.put(entityId, new AssistantStatus(experience, expiresAt));
            });
        });
    }

    private static void renderAssistantStatusHud(class_332 drawContext, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            return;
        }

        // The overlay only appears while field_1765 is an entity hit.
        if (!(client.field_1765 instanceof class_3966 entityHitResult)) {
            return;
        }

        long gameTime = client.field_1687.method_8510();
        // Expired entries are removed only on frames that pass the checks above, so stale entries
        // can linger while nothing is targeted.
        ASSISTANT_STATUSES.entrySet().removeIf(entry -> entry.getValue().expiresAt < gameTime);

        class_1297 entity = entityHitResult.method_17782();
        AssistantStatus status = ASSISTANT_STATUSES.get(entity.method_5628());
        if (status == null || status.expiresAt < gameTime) {
            return;
        }

        class_2561 statusText = AssistantProgressionUtil.buildStatusText(status.experience);
        int textWidth = client.field_1772.method_27525(statusText);
        // The text is centred horizontally 64 pixels above the bottom, on a translucent box padded
        // 5 pixels at the sides, 4 above and 11 below the text origin.
        int screenX = (client.method_22683().method_4486() - textWidth) / 2;
        int screenY = client.method_22683().method_4502() - 64;

        drawContext.method_25294(
            screenX - 5,
            screenY - 4,
            screenX + textWidth + 5,
            screenY + 11,
            0x66000000
        );
        drawContext.method_27535(client.field_1772, statusText, screenX, screenY, 0xFFFFFF);
    }

    private static void registerKnowledgeRecipeScreen() {
        // Only a client world (method_8608) holding a knowledge recipe book is handled; anything
        // else gets method_22430(stack). A book with no recipes opens no screen but still returns
        // method_29237(stack, true).
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            if (!world.method_8608() || !KnowledgeRecipeHelper.isKnowledgeRecipeBook(stack)) {
                return class_1271.method_22430(stack);
            }

            List<KnowledgeRecipeHelper.RecipeView> recipes = KnowledgeRecipeHelper.getRecipeViews(stack);
            if (!recipes.isEmpty()) {
                class_310.method_1551().method_1507(new KnowledgeRecipeScreen(recipes));
            }

            return class_1271.method_29237(stack, true);
        });
    }

    private static void tickTableEatInput(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            // When the player or world is gone, a pending hold is dropped locally so it does not
            // stay active. There is no connection to send a release on.
            sentTableEatHold = false;
            sentTableEatPos = null;
            return;
        }

        // A hold needs no open screen, field_1904 pressed and an empty stack from method_6047;
        // even then, it only stands if a table position is found.
        boolean shouldHold = client.field_1755 == null
            && client.field_1690.field_1904.method_1434()
            && client.field_1724.method_6047().method_7960();

        class_2338 targetPos = shouldHold ? resolveTableEatTarget(client) : null;
        shouldHold = targetPos != null;

        if (shouldHold && targetPos != null) {
            // A hold is sent on a fresh hold or when the target changes; switching between two
            // tables sends a new hold for the second with no release for the first.
            if (!sentTableEatHold || sentTableEatPos == null || !sentTableEatPos.equals(targetPos)) {
                ClientPlayNetworking.send(TableEatInputPayload.ID, TableEatInputPayload.create(true, targetPos));
                sentTableEatHold = true;
                sentTableEatPos = targetPos;
            }
        } else {
            stopSendingTableEatHold();
        }
    }

    /**
     * Tries the existing crosshair hit first, then a separate method_5745 trace at distance 4.5,
     * so a table missed by the first result can still be found.
     */
    private static class_2338 resolveTableEatTarget(class_310 client) {
        net.minecraft.class_239 hit = client.field_1765;
        class_2338 tablePos = resolveTableFromHit(client, hit);
        if (tablePos != null) {
            return tablePos.method_10062();
        }

        net.minecraft.class_239 blockHit = client.field_1724.method_5745(4.5D, 0.0F, false);
        tablePos = resolveTableFromHit(client, blockHit);
        return tablePos == null ? null : tablePos.method_10062();
    }

    private static class_2338 resolveTableFromHit(class_310 client, net.minecraft.class_239 hit) {
        // Only block hits of type field_1332 count; the position stored and compared is whatever
        // getCanonicalTablePos returns, which may be null.
        if (hit instanceof class_3965 blockHit && hit.method_17783() == net.minecraft.class_239.class_240.field_1332) {
            return TableUtil.getCanonicalTablePos(client.field_1687, blockHit.method_17777());
        }
        return null;
    }

    /**
     * Does nothing unless a hold is outstanding, so each hold gets at most one release; if no
     * position was kept, field_10980 is sent in its place.
     */
    private static void stopSendingTableEatHold() {
        if (!sentTableEatHold) {
            return;
        }

        ClientPlayNetworking.send(
            TableEatInputPayload.ID,
            TableEatInputPayload.create(false, sentTableEatPos != null ? sentTableEatPos : class_2338.field_10980)
        );
        sentTableEatHold = false;
        sentTableEatPos = null;
    }

    /**
     * Every guard resets the countdown, so a swing starts as soon as all conditions hold again: no
     * screen, field_1904 pressed, method_5715 false, an empty stack from method_6047 and an animal
     * assistant under the crosshair.
     */
    private static void tickAnimalAssistantHandAnimation(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            animalAssistantSwingCooldown = 0;
            return;
        }

        if (!client.field_1690.field_1904.method_1434()) {
            animalAssistantSwingCooldown = 0;
            return;
        }

        if (client.field_1724.method_5715() || !client.field_1724.method_6047().method_7960()) {
            animalAssistantSwingCooldown = 0;
            return;
        }

        if (!(client.field_1765 instanceof class_3966 entityHitResult)) {
            animalAssistantSwingCooldown = 0;
            return;
        }

        class_1297 targetEntity = entityHitResult.method_17782();
        if (!isAnimalAssistant(targetEntity)) {
            animalAssistantSwingCooldown = 0;
            return;
        }

        // After a swing the counter goes 6, 5, … 0 over the next six ticks, so a steady hold
        // swings once every 7 ticks.
        if (animalAssistantSwingCooldown <= 0) {
            client.field_1724.method_6104(net.minecraft.class_1268.field_5808);
            animalAssistantSwingCooldown = 6;
        } else {
            animalAssistantSwingCooldown--;
        }
    }

    private static boolean isAnimalAssistant(class_1297 entity) {
        if (ShopAssistantHelper.isCatShopAssistant(entity)
            || ShopAssistantHelper.isDogShopAssistant(entity)
            || ShopAssistantHelper.isFoxShopAssistant(entity)) {
            return true;
        }

        // As a fallback, the custom name from method_5797 must be a class_2588 whose key matches,
        // and each key only counts for its own entity class.
        if (entity.method_5797() == null) {
            return false;
        }

        if (!(entity.method_5797().method_10851() instanceof class_2588 textComponent)) {
            return false;
        }

        return (entity instanceof class_1451
                && textComponent.method_11022().equals("entity.evneza.cat_shop_assistant"))
            || (entity instanceof class_1493
                && textComponent.method_11022().equals("entity.evneza.dog_shop_assistant"))
            || (entity instanceof class_4019
                && textComponent.method_11022().equals("entity.evneza.fox_shop_assistant"));
    }

}
