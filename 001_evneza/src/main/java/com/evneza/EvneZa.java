/*
 * Bootstraps the mod on the Fabric server side by loading configuration, registering content and
 * wiring game events to a handful of singleton managers and static handlers. Most gameplay state
 * lives in ShopManager.INSTANCE, which receives block use and break, entity damage, death, load
 * and unload, chunk load and unload, player joins and a per-tick call. Lifecycle hooks clear the
 * managers when a server starts and reload saved state once it has started. Registration order
 * matters because Fabric calls listeners of one event in the order they were added.
 */
package com.evneza;

import com.evneza.block.ModBlocks;
import com.evneza.config.FoodVendorConfig;
import com.evneza.entity.ModEntities;
import com.evneza.event.AnimalRewardHandler;
import com.evneza.event.BellRingHandler;
import com.evneza.event.HotFoodInventoryTracker;
import com.evneza.event.ItemFrameFlagHandler;
import com.evneza.event.ShopAssistantSpawnHandler;
import com.evneza.event.TableInteractionHandler;
import com.evneza.item.KnowledgeRecipeHelper;
import com.evneza.item.ModItems;
import com.evneza.item.RewardBookHelper;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ChairManager;
import com.evneza.manager.CustomCombatManager;
import com.evneza.manager.PlayerMealRewardManager;
import com.evneza.manager.ShopManager;
import com.evneza.recipe.ModRecipeSerializers;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvneZa implements ModInitializer {
    public static final String MOD_ID = "evneza";
    /**
     * The logger is named after MOD_ID, so every log line from the mod shares the same name, and
     * the info messages also carry an explicit bracketed tag.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[EvneZa] Initializing...");

        // Configuration is read before anything else is registered, so any registration step below
        // that reads FoodVendorConfig sees the loaded values.
        FoodVendorConfig.load();
        ModSounds.register();
        ModEffects.register();
        ModEntities.register();
        CustomCombatManager.INSTANCE.register();
        ShopCommands.register();
        UseEntityCallback.EVENT.register(new AnimalRewardHandler());
        UseEntityCallback.EVENT.register(new ItemFrameFlagHandler());
        AttackEntityCallback.EVENT.register(ItemFrameFlagHandler::onAttack);
        TraderChatterHandler.register();
        PlayerMealRewardManager.registerPayloadTypes();
        TableInteractionHandler.registerNetworking();
        ModItems.register();
        ShopAssistantHelper.registerCreativeEgg();
        RewardBookHelper.registerCreativeBooks();
        KnowledgeRecipeHelper.registerServerUseHandler();
        ModRecipeSerializers.register();
        HotFoodInventoryTracker.register();

        // 注册事件
        TableInteractionHandler tableInteractionHandler = new TableInteractionHandler();
        UseBlockCallback.EVENT.register(new BellRingHandler());
        UseBlockCallback.EVENT.register(tableInteractionHandler); // 先处理桌子交互（接单）
        UseBlockCallback.EVENT.register(ChairManager.INSTANCE); // 然后处理椅子交互
        UseBlockCallback.EVENT.register(new ShopAssistantSpawnHandler());
        // Fabric stops calling later UseBlockCallback listeners once one returns something other
        // than pass, so this lambda only sees block clicks the four earlier handlers let through.
        // It acts only for a class_3218 world and hand field_5808, and it returns the same value
        // in every case.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world instanceof class_3218 serverWorld && hand == class_1268.field_5808) {
                ShopManager.INSTANCE.notifyAssistantForageSourceInteracted(serverWorld, hitResult.method_17777());
            }
            return class_1269.field_5811;
        });
        // The same TableInteractionHandler instance created above handles both right-click use and
        // left-click attack on blocks, so any state it holds is shared between the two.
        AttackBlockCallback.EVENT.register(tableInteractionHandler);
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(ShopManager.INSTANCE::allowLivingDamage);
        ServerLivingEntityEvents.AFTER_DEATH.register(ShopManager.INSTANCE::onLivingDeath);
        ServerEntityEvents.ENTITY_LOAD.register(ShopManager.INSTANCE::onEntityLoad);
        ServerEntityEvents.ENTITY_UNLOAD.register(ShopManager.INSTANCE::onEntityUnload);
        // Runs after every block break with no filtering by block type, except that the barrel
        // notice is limited to menu barrels. Each remaining notify method receives every broken
        // position and must itself decide whether that position matters. Breaking a block also
        // counts as a forage-source interaction, the same as right-clicking it.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world instanceof class_3218 serverWorld) {
                if (ModBlocks.isMenuBarrel(state.method_26204())) {
                    ShopManager.INSTANCE.notifyBarrelDestroyed(serverWorld, pos);
                }
                ShopManager.INSTANCE.notifyTableDestroyed(serverWorld, pos);
                ShopManager.INSTANCE.notifyFlagDestroyed(serverWorld, pos);
                ShopManager.INSTANCE.notifyAssistantForageSourceInteracted(serverWorld, pos);
                ShopManager.INSTANCE.notifyFluffyAssistantBedDestroyed(serverWorld, pos, state, player);
                ShopManager.INSTANCE.notifyProtectedBedDestroyed(serverWorld, pos, state);
            }
        });
        // These six tick listeners run in registration order at the end of each server tick.
        ServerTickEvents.END_SERVER_TICK.register(ItemFrameFlagHandler::serverTick);
        ServerTickEvents.END_SERVER_TICK.register(ShopManager.INSTANCE::serverTick);
        ServerTickEvents.END_SERVER_TICK.register(ChairManager.INSTANCE::serverTick);
        ServerTickEvents.END_SERVER_TICK.register(TableInteractionHandler::serverTick);
        ServerTickEvents.END_SERVER_TICK.register(PlayerMealRewardManager.INSTANCE::serverTick);
        ServerTickEvents.END_SERVER_TICK.register(HotFoodInventoryTracker::serverTick);
        // SERVER_STARTING fires before SERVER_STARTED, so the singletons are cleared of anything
        // left from an earlier server in the same process before saved state is read. Swapping the
        // two hooks would wipe freshly loaded state.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            ShopManager.INSTANCE.resetForServerStart();
            ChairManager.INSTANCE.reset();
            TableInteractionHandler.resetForServerStart();
            HotFoodInventoryTracker.resetForServerStart();
            ItemFrameFlagHandler.resetForServerStart();
        });
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ShopManager.INSTANCE.loadPersistentState(server);
            PlayerMealRewardManager.INSTANCE.loadPersistentState(server);
        });
        // The prepared-order food cache is dropped only when the data pack reload succeeded. After
        // a failed reload the cache built from the previous data is kept.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            if (success) {
                ShopManager.INSTANCE.invalidatePreparedOrderFoodCache();
            }
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            PlayerMealRewardManager.INSTANCE.onPlayerJoin(handler.method_32311());
            ShopManager.INSTANCE.onPlayerSpawnPointChanged(handler.method_32311());
        });
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> ShopManager.INSTANCE.onChunkLoad(world, chunk));
        // Unlike the load hook, the unload hook passes only chunk.method_12004() rather than the
        // chunk object.
        ServerChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> ShopManager.INSTANCE.onChunkUnload(world, chunk.method_12004()));

        LOGGER.info("[EvneZa] Initialization complete");
    }
}
