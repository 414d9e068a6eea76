/*
 * Builds the /evneza command tree and implements its handlers. Each handler reads the command
 * source, hands the real work to the ShopManager or PlayerMealRewardManager singleton or to
 * ShopAssistantHelper, and reports the outcome to the source as feedback. The handlers keep no
 * state of their own; any mode or pending request they set lives in those managers. Handlers that
 * need an inventory, a player UUID or a player position stop with feedback and 0 when no player
 * runs them. The ones that work from the source's world or position need no player.
 */
package com.evneza;

import com.mojang.brigadier.context.CommandContext;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.PlayerMealRewardManager;
import com.evneza.manager.ShopManager;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_161;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Test and debug subcommands under /evneza. Every branch requires permission level 2. Each
 * handler returns 0 when it did nothing and a positive count when it acted.
 */
public class ShopCommands {

    /**
     * Advancement paths in the "evneza" namespace that /evneza advancementdebug checks. An entry
     * with no matching advancement file is reported as "missing"; it does not cause an error.
     */
    private static final String[] DEBUG_ADVANCEMENTS = new String[] {
            "new_shop_opens",
            "new_helper",
            "fluffy_helper",
            "mini_helper",
            "animal_customer",
            "animal_gratitude",
            "fluffy_lucky_star",
            "master_chef",
            "proper_table_manners",
            "taste_bud_heaven",
            "kitchen_bomb",
            "well_received",
            "no_one_likes_this_dish",
            "what_did_you_feed_me",
            "legendary_visit",
            "wealthy_customer"
    };

    /**
     * Only attaches a callback to Fabric's command registration event. The callback, not this
     * method, builds the tree whenever the event fires, so none of these subcommands exist until
     * register() has been called.
     */
    public static void register() {
        // The lambda also receives registry access and the environment, but the tree ignores both,
        // so the same commands are registered in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Each subcommand is a literal child of the evneza root with its own handler. The root
            // itself has no requirement, so a new branch needs its own level-2 requires. For
            // villagerreviewdebug and raretest the check sits on the parent literal, so on and off
            // can only be reached through it.
            dispatcher.register(class_2170.method_9247("evneza")
                    .then(class_2170.method_9247("rollanimals")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeRollAnimals))
                    .then(class_2170.method_9247("forceanimalassistantidle")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceAnimalAssistantIdle))
                    .then(class_2170.method_9247("forceanimalassistantbedrest")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceAnimalAssistantBedRest))
                    .then(class_2170.method_9247("forcespecialorder")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceSpecialOrder))
                    .then(class_2170.method_9247("forcedrinkspecialorder")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceDrinkSpecialOrder))
                    .then(class_2170.method_9247("forceanimalreward")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceAnimalReward))
                    .then(class_2170.method_9247("forcelegendarygourmet")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceLegendaryGourmet))
                    .then(class_2170.method_9247("forcelegendarygourmetfivestar")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceLegendaryGourmetFiveStar))
                    .then(class_2170.method_9247("forcevillagerfivestar")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceVillagerFiveStar))
                    .then(class_2170.method_9247("forcefoxchef")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceFoxChef))
                    .then(class_2170.method_9247("forcedogbrewer")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceDogBrewer))
                    .then(class_2170.method_9247("forceregularcustomer")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeForceRegularCustomer))
                    .then(class_2170.method_9247("giveassistantegg")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeGiveAssistantEgg))
                    .then(class_2170.method_9247("giveminiassistantegg")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeGiveMiniAssistantEgg))
                    .then(class_2170.method_9247("givecatassistantegg")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeGiveCatAssistantEgg))
                    .then(class_2170.method_9247("givedogassistantegg")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeGiveDogAssistantEgg))
                    .then(class_2170.method_9247("givefoxassistantegg")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeGiveFoxAssistantEgg))
                    .then(class_2170.method_9247("addassistantexp500")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeAddAssistantExperience500))
                    .then(class_2170.method_9247("villagerreviewdebug")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9247("on")
                                    .executes(ShopCommands::executeVillagerReviewDebugOn))
                            .then(class_2170.method_9247("off")
                                    .executes(ShopCommands::executeVillagerReviewDebugOff)))
                    .then(class_2170.method_9247("raretest")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9247("on")
                                    .executes(ShopCommands::executeRareTestOn))
                            .then(class_2170.method_9247("off")
                                    .executes(ShopCommands::executeRareTestOff)))
                    .then(class_2170.method_9247("advancementdebug")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executeAdvancementDebug))
                    .then(class_2170.method_9247("persistdebug")
                            .requires(source -> source.method_9259(2))
                            .executes(ShopCommands::executePersistDebug)));
        });
    }

    /**
     * Rolls in the source's dimension and passes ShopManager's count of open flags through as the
     * command result, so 0 means nothing was rolled. It needs no player.
     */
    private static int executeRollAnimals(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3218 world = source.method_9225();
        int rolledFlags = ShopManager.INSTANCE.forceAnimalRollNow(world);
        if (rolledFlags == 0) {
            // The false argument keeps the feedback with this source and does not broadcast it to
            // other operators; every reply in this class passes false.
            source.method_9226(() -> class_2561.method_43470("No open shop flags in this dimension."), false);
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("Forced animal customer roll on " + rolledFlags + " open shop flag(s)."), false);
        return rolledFlags;
    }

    /**
     * Player-only because the search centers on the player's block position. The count is the
     * result even when it is 0, and the message still prints.
     */
    private static int executeForceAnimalAssistantIdle(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        // method_44023 yields null when the source is not a player, for example the server console
        // or a command block.
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9226(() -> class_2561.method_43470("This test command must be run by a player."), false);
            return 0;
        }

        class_3218 world = source.method_9225();
        int count = ShopManager.INSTANCE.forceNearbyAnimalAssistantIdleBehavior(world, player.method_24515());
        source.method_9226(() -> class_2561.method_43470("Forced random idle behavior for " + count + " nearby animal assistant(s)."), false);
        return count;
    }

    private static int executeForceAnimalAssistantBedRest(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9226(() -> class_2561.method_43470("This test command must be run by a player."), false);
            return 0;
        }
        // ShopManager's boolean maps straight to a result of 1 or 0.
        boolean started = ShopManager.INSTANCE.forceNearestAnimalAssistantBedRest(source.method_9225(), player.method_24515());
        if (started) {
            source.method_9226(() -> class_2561.method_43470("Forced the nearest animal assistant to rest in its bed."), false);
            return 1;
        }
        // The 16-block radius is literal text here and is not read from ShopManager, so it has to
        // be kept in step with the real search range by hand.
        source.method_9226(() -> class_2561.method_43470("No available animal assistant with a valid fluffy bed was found within 16 blocks."), false);
        return 0;
    }

    /**
     * The forceNext handlers only call ShopManager and always return 1. Their feedback reports the
     * request, not its outcome, since nothing here checks what ShopManager did.
     */
    private static int executeForceSpecialOrder(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.forceNextSpecialOrder();
        source.method_9226(() -> class_2561.method_43470("Forced the next villager special order."), false);
        return 1;
    }

    /**
     * The drink variant is a separate ShopManager call from the plain special order, so forcing
     * one leaves the other untouched.
     */
    private static int executeForceDrinkSpecialOrder(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.forceNextDrinkSpecialOrder();
        source.method_9226(() -> class_2561.method_43470("Forced the next villager drink special order."), false);
        return 1;
    }

    /**
     * Takes no arguments, so it needs neither a world nor a player.
     */
    private static int executeForceAnimalReward(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.forceNextAnimalReward();
        source.method_9226(() -> class_2561.method_43470("Forced the next animal customer reward."), false);
        return 1;
    }

    /**
     * Uses the source's position rather than a player, so it also runs from the console and looks
     * for the flag closest to wherever the source is.
     */
    private static int executeForceLegendaryGourmet(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3218 world = source.method_9225();
        // method_49638 floors each coordinate, so a source at x = -0.5 lands on block -1, not 0.
        class_2338 sourcePos = class_2338.method_49638(source.method_9222());
        ShopManager.ForceLegendaryGourmetResult result = ShopManager.INSTANCE.forceLegendaryGourmetNear(world, sourcePos);
        // Only SPAWNED counts as success. The two known refusals explain themselves, and any other
        // enum constant falls to default and returns 0 with no message.
        return switch (result) {
            case SPAWNED -> {
                source.method_9226(() -> class_2561.method_43470("Spawned a Legendary Gourmet Merchant near the closest registered flag."), false);
                yield 1;
            }
            case ALREADY_ACTIVE_FOR_FLAG -> {
                source.method_9226(() -> class_2561.method_43470("A Legendary Gourmet Merchant is already active for the closest flag."), false);
                yield 0;
            }
            case NO_FLAG -> {
                source.method_9226(() -> class_2561.method_43470("No registered green or yellow flag found in this dimension."), false);
                yield 0;
            }
            default -> 0;
        };
    }

    /**
     * Like the other forceNext handlers it needs no player and no position.
     */
    private static int executeForceLegendaryGourmetFiveStar(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.forceNextLegendaryGourmetFiveStar();
        source.method_9226(() -> class_2561.method_43470("Forced the next Legendary Gourmet Merchant five-star result."), false);
        return 1;
    }

    /**
     * This targets villager customers and is separate from the merchant five-star request above.
     */
    private static int executeForceVillagerFiveStar(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.forceNextVillagerFiveStar();
        source.method_9226(() -> class_2561.method_43470("Forced the next villager customer five-star result."), false);
        return 1;
    }

    /**
     * The fox chef and dog brewer triggers are forced independently, each through its own
     * ShopManager call.
     */
    private static int executeForceFoxChef(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.forceNextFoxChef();
        source.method_9226(() -> class_2561.method_43470("Forced the next fox assistant chef trigger."), false);
        return 1;
    }

    private static int executeForceDogBrewer(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.forceNextDogBrewer();
        source.method_9226(() -> class_2561.method_43470("Forced the next dog assistant brewer trigger."), false);
        return 1;
    }

    /**
     * Searches around the source's floored position. Which villagers count as available is decided
     * inside ShopManager, and the 16 blocks in the failure text are again fixed wording.
     */
    private static int executeForceRegularCustomer(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3218 world = source.method_9225();
        class_2338 sourcePos = class_2338.method_49638(source.method_9222());
        boolean selected = ShopManager.INSTANCE.forceRegularCustomerNear(world, sourcePos);
        if (selected) {
            source.method_9226(() -> class_2561.method_43470("The nearest available villager has been promoted to regular customer."), false);
            return 1;
        }
        source.method_9226(() -> class_2561.method_43470("No available villager found within 16 blocks."), false);
        return 0;
    }

    /**
     * Gives one assistant spawn egg to the running player. The mini, cat, dog and fox handlers
     * repeat the same steps with a different ShopAssistantHelper factory and success key.
     */
    private static int executeGiveAssistantEgg(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();

        if (player == null) {
            // Reuses the recipe_book.not_player translation key for the non-player case, as the
            // other player-only handlers here that use translation keys also do.
            source.method_9226(() -> class_2561.method_43471("commands.evneza.recipe_book.not_player"), false);
            return 0;
        }

        class_1799 eggStack = ShopAssistantHelper.createSpawnEgg();
        // The inventory gets a copy, so eggStack stays whole. If insertion reports failure, the
        // original is dropped at the player instead, so a full inventory still yields an egg, and
        // the result is 1 either way.
        if (!player.method_31548().method_7394(eggStack.method_7972())) {
            player.method_7328(eggStack, false);
        }

        source.method_9226(() -> class_2561.method_43471("commands.evneza.give_assistant_egg.success"), false);
        return 1;
    }

    /**
     * Mini variant: only the egg factory and the success key differ.
     */
    private static int executeGiveMiniAssistantEgg(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();

        if (player == null) {
            source.method_9226(() -> class_2561.method_43471("commands.evneza.recipe_book.not_player"), false);
            return 0;
        }

        class_1799 eggStack = ShopAssistantHelper.createMiniSpawnEgg();
        if (!player.method_31548().method_7394(eggStack.method_7972())) {
            player.method_7328(eggStack, false);
        }

        source.method_9226(() -> class_2561.method_43471("commands.evneza.give_mini_assistant_egg.success"), false);
        return 1;
    }

    /**
     * Adds experience to the nearest assistant around the source's floored position and needs no
     * player. The amount appears twice, in the call and as the message argument, so both have to
     * change together.
     */
    private static int executeAddAssistantExperience500(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3218 world = source.method_9225();
        class_2338 sourcePos = class_2338.method_49638(source.method_9222());
        boolean added = ShopManager.INSTANCE.addExperienceToNearestAssistant(world, sourcePos, 500);

        if (added) {
            // method_43469 fills the key's placeholder with 500, so the message shows the amount
            // actually added.
            source.method_9226(() -> class_2561.method_43469("commands.evneza.add_assistant_xp.success", 500), false);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43471("commands.evneza.add_assistant_xp.not_found"), false);
        return 0;
    }

    /**
     * Cat variant of the egg giver, with the same inventory-or-drop fallback.
     */
    private static int executeGiveCatAssistantEgg(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();

        if (player == null) {
            source.method_9226(() -> class_2561.method_43471("commands.evneza.recipe_book.not_player"), false);
            return 0;
        }

        class_1799 eggStack = ShopAssistantHelper.createCatSpawnEgg();
        if (!player.method_31548().method_7394(eggStack.method_7972())) {
            player.method_7328(eggStack, false);
        }

        source.method_9226(() -> class_2561.method_43471("commands.evneza.give_cat_assistant_egg.success"), false);
        return 1;
    }

    /**
     * Dog variant of the egg giver, with the same inventory-or-drop fallback.
     */
    private static int executeGiveDogAssistantEgg(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();

        if (player == null) {
            source.method_9226(() -> class_2561.method_43471("commands.evneza.recipe_book.not_player"), false);
            return 0;
        }

        class_1799 eggStack = ShopAssistantHelper.createDogSpawnEgg();
        if (!player.method_31548().method_7394(eggStack.method_7972())) {
            player.method_7328(eggStack, false);
        }

        source.method_9226(() -> class_2561.method_43471("commands.evneza.give_dog_assistant_egg.success"), false);
        return 1;
    }

    /**
     * Fox variant of the egg giver, with the same inventory-or-drop fallback.
     */
    private static int executeGiveFoxAssistantEgg(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();

        if (player == null) {
            source.method_9226(() -> class_2561.method_43471("commands.evneza.recipe_book.not_player"), false);
            return 0;
        }

        class_1799 eggStack = ShopAssistantHelper.createFoxSpawnEgg();
        if (!player.method_31548().method_7394(eggStack.method_7972())) {
            player.method_7328(eggStack, false);
        }

        source.method_9226(() -> class_2561.method_43471("commands.evneza.give_fox_assistant_egg.success"), false);
        return 1;
    }

    /**
     * The debug flag is stored per player by UUID, so each player toggles it only for themselves,
     * and the console is refused.
     */
    private static int executeVillagerReviewDebugOn(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        if (source.method_44023() == null) {
            source.method_9226(() -> class_2561.method_43471("commands.evneza.recipe_book.not_player"), false);
            return 0;
        }

        // method_44023 is called again rather than cached. The null check above already guarantees
        // a player here because the source is the same object.
        ShopManager.INSTANCE.setVillagerReviewDebug(source.method_44023().method_5667(), true);
        source.method_9226(() -> class_2561.method_43470("Villager review debug enabled."), false);
        return 1;
    }

    /**
     * Mirror of the on handler: it stores false for the same UUID.
     */
    private static int executeVillagerReviewDebugOff(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        if (source.method_44023() == null) {
            source.method_9226(() -> class_2561.method_43471("commands.evneza.recipe_book.not_player"), false);
            return 0;
        }

        ShopManager.INSTANCE.setVillagerReviewDebug(source.method_44023().method_5667(), false);
        source.method_9226(() -> class_2561.method_43470("Villager review debug disabled."), false);
        return 1;
    }

    /**
     * Turns on rare-review mode in ShopManager and rare-outcome mode in PlayerMealRewardManager
     * together, so both managers stay in the same mode. The mode is global, not per player, and
     * needs no player.
     */
    private static int executeRareTestOn(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.setRareReviewTestMode(true);
        PlayerMealRewardManager.INSTANCE.setRareOutcomeTestMode(true);
        source.method_9226(() -> class_2561.method_43470("Rare review test mode enabled."), false);
        return 1;
    }

    /**
     * Clears both modes in the same order, keeping the pair consistent.
     */
    private static int executeRareTestOff(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        ShopManager.INSTANCE.setRareReviewTestMode(false);
        PlayerMealRewardManager.INSTANCE.setRareOutcomeTestMode(false);
        source.method_9226(() -> class_2561.method_43470("Rare review test mode disabled."), false);
        return 1;
    }

    /**
     * Prints ShopManager's persistence report as one feedback message per newline-separated part
     * and always returns 1. An empty report still prints one blank line, because splitting an
     * empty string yields a single empty element.
     */
    private static int executePersistDebug(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        String status = ShopManager.INSTANCE.debugPersistenceStatus();
        // The loop variable is a fresh, effectively final value on each pass, which is what lets
        // the feedback lambda capture it.
        for (String line : status.split("\n")) {
            source.method_9226(() -> class_2561.method_43470(line), false);
        }
        return 1;
    }

    /**
     * Lists every DEBUG_ADVANCEMENTS entry with whether the server's advancement loader has it
     * and, when a player runs the command, whether that player has completed it. Console runs get
     * the load state only. It returns 1 even if every entry is missing.
     */
    private static int executeAdvancementDebug(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();

        source.method_9226(() -> class_2561.method_43470("[Food Vendor] Advancement load status:"), false);
        for (String advancementPath : DEBUG_ADVANCEMENTS) {
            class_2960 advancementId = new class_2960("evneza", advancementPath);
            // A null lookup marks the entry as missing and does not cause an error.
            class_161 advancement = source.method_9211().method_3851().method_12896(advancementId);
            String loadState = advancement == null ? "missing" : "loaded";
            String unlockState = "";
            if (player != null && advancement != null) {
                // Completion is read from the player's advancement progress and needs both a
                // player and a loaded advancement; otherwise the suffix stays empty.
                unlockState = player.method_14236().method_12882(advancement).method_740() ? " / unlocked" : " / locked";
            }
            // For example, a loaded and completed new_shop_opens prints "- evneza:new_shop_opens
            // -> loaded / unlocked", and from the console the same entry prints "-
            // evneza:new_shop_opens -> loaded".
            String line = "- " + advancementId + " -> " + loadState + unlockState;
            source.method_9226(() -> class_2561.method_43470(line), false);
        }
        return 1;
    }
}
