/*
 * Exercises each /evneza debug command through a running test shop and checks its return code, its
 * chat reply and its effect on the shop manager, the inventory or the saved state. The return code
 * of runCommand is asserted as 1 on success and 0 when the command refuses. A fresh shop is opened
 * before each test and stopped after it, so forced flags do not leak from one test into the next.
 * The helpers hatch and serve cover the common steps of spawning an assistant from a command egg
 * and walking a villager from order to leaving.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.item.ShopAssistantHelper;
import com.evneza.item.ModItems;
import com.evneza.manager.EvneZaPersistentState;
import com.evneza.manager.LegendaryGourmetAssignment;
import com.evneza.manager.PlayerMealRewardManager;
import com.evneza.manager.ShopManager;
import com.evneza.manager.VillagerAssignment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1451;
import net.minecraft.class_1767;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3989;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test holds one shop, which openShop and closeShop create and stop.
 */
class ShopCommandsTest {
    private TestShop shop;

    @BeforeEach
    void openShop() {
        shop = TestShop.open();
    }

    @AfterEach
    void closeShop() {
        shop.stop();
    }

    /**
     * Scans player inventory slots 0 to 35 for the first stack that matches the test; it is false
     * when none does.
     */
    private boolean inventoryHolds(Predicate<class_1799> egg) {
        for (int slot = 0; slot < 36; slot++) {
            if (egg.test(shop.player.method_31548().method_5438(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each of the five egg commands must return 1 and leave its own kind of egg in the inventory;
     * the last command's chat reply names the fox egg.
     */
    @Test
    void giveEggCommandsPutEachEggInTheInventory() {
        assertEquals(1, shop.session.runCommand("/evneza giveassistantegg"));
        assertEquals(1, shop.session.runCommand("/evneza giveminiassistantegg"));
        assertEquals(1, shop.session.runCommand("/evneza givecatassistantegg"));
        assertEquals(1, shop.session.runCommand("/evneza givedogassistantegg"));
        assertEquals(1, shop.session.runCommand("/evneza givefoxassistantegg"));
        assertTrue(inventoryHolds(ShopAssistantHelper::isShopAssistantEgg));
        assertTrue(inventoryHolds(ShopAssistantHelper::isMiniShopAssistantEgg));
        assertTrue(inventoryHolds(ShopAssistantHelper::isCatShopAssistantEgg));
        assertTrue(inventoryHolds(ShopAssistantHelper::isDogShopAssistantEgg));
        assertTrue(inventoryHolds(ShopAssistantHelper::isFoxShopAssistantEgg));
        assertEquals("Gave you a Fox Assistant Spawn Egg.", shop.lastChat());
    }

    /**
     * The villager spawned at 3.5, 3.5 is the nearest one, so the command promotes it.
     */
    @Test
    void forceRegularCustomerPromotesTheNearestVillager() {
        class_1646 villager = shop.spawn(class_1299.field_6077, 3.5, 3.5);
        assertEquals(1, shop.session.runCommand("/evneza forceregularcustomer"));
        assertEquals("The nearest available villager has been promoted to regular customer.", shop.lastChat());
        // The persistent state is read through the world's state manager under
        // EvneZaPersistentState.ID, which shows that the promotion was stored and not only kept in
        // memory.
        EvneZaPersistentState saved = shop.world.method_17983().method_17924(EvneZaPersistentState::fromNbt, EvneZaPersistentState::new,
            EvneZaPersistentState.ID);
        // The stored snapshot for this villager must equal (5, true).
        assertEquals(new EvneZaPersistentState.RegularCustomerSnapshot(5, true), saved.regularCustomers.get(villager.method_5667()));
    }

    /**
     * raretest is switched on first, then forceanimalreward; the reward is expected only once a
     * cat has given five stars.
     */
    @Test
    void forceAnimalRewardMakesTheNextFiveStarCatBringTheRareBook() {
        shop.session.runCommand("/evneza raretest on");
        assertEquals(1, shop.session.runCommand("/evneza forceanimalreward"));
        // Cats are served until one gives five stars on its nameplate: only then is the forced reward rolled.
        boolean fiveStars = false;
        class_1451 customer = null;
        // Up to 40 cats are served; the loop stops at the first one whose name reads five stars.
        // If none does, customer holds the last cat and the assert fails.
        for (int cat = 0; cat < 40 && !fiveStars; cat++) {
            customer = shop.serveCat();
            fiveStars = customer.method_5797() != null && customer.method_5797().getString().equals("★ ★ ★ ★ ★");
        }
        // The five-star cat must be waiting for reward pickup, and the lucky star advancement must
        // be done.
        assertTrue(fiveStars && ShopManager.INSTANCE.isAnimalWaitingForRewardPickup(customer.method_5667()) && shop.advancementDone("fluffy_lucky_star"));
    }

    @Test
    void forceLegendaryGourmetSpawnsTheMerchantAtTheFlag() {
        assertEquals(1, shop.session.runCommand("/evneza forcelegendarygourmet"));
        // The gourmet is looked for within 8 blocks of the flag, using the manager's own test for
        // legendary gourmets; get(0) fails if none is found.
        class_3989 gourmet = shop.world.method_8390(class_3989.class, new class_238(TestShop.FLAG).method_1014(8.0),
            ShopManager.INSTANCE::isLegendaryGourmet).get(0);
        assertNotNull(ShopManager.INSTANCE.getLegendaryGourmetAssignment(gourmet.method_5667()));
        // A second force at the same flag must return 0 and report that a gourmet is already
        // active there.
        assertEquals(0, shop.session.runCommand("/evneza forcelegendarygourmet"));
        assertEquals("A Legendary Gourmet Merchant is already active for the closest flag.", shop.lastChat());
    }

    @Test
    void rollAnimalsTurnsAWildCatNearTheOpenFlagIntoACustomer() {
        // The cat spawned at 6.5, 3.5 is close to the test shop's open flag, so the forced roll
        // takes it in.
        class_1451 cat = shop.spawn(class_1299.field_16281, 6.5, 3.5);
        assertEquals(1, shop.session.runCommand("/evneza rollanimals"));
        // The reply counts the open flags rolled on; the test shop has exactly 1.
        assertEquals("Forced animal customer roll on 1 open shop flag(s).", shop.lastChat());
        assertNotNull(ShopManager.INSTANCE.getAnimalAssignment(cat.method_5667()));
    }

    @Test
    void forceSpecialOrderMakesTheNextVillagerOrderSpecial() {
        assertEquals(1, shop.session.runCommand("/evneza forcespecialorder"));
        class_1646 villager = shop.spawn(class_1299.field_6077, 8.5, 7.5);
        VillagerAssignment order = shop.waitForOrder(villager);
        assertTrue(order.specialOrder);
    }

    @Test
    void forceDrinkSpecialOrderMakesTheNextOrderASpecialDrink() {
        assertEquals(1, shop.session.runCommand("/evneza forcedrinkspecialorder"));
        VillagerAssignment order = shop.waitForOrder(shop.spawn(class_1299.field_6077, 8.5, 7.5));
        assertTrue(order.specialOrder);
        // A forced drink special must both be marked special and ask for this one item.
        assertEquals(class_1802.field_20417, order.requestedFood);
    }

    @Test
    void forceVillagerFiveStarGivesTheNextServedVillagerAFiveStarReview() {
        assertEquals(1, shop.session.runCommand("/evneza forcevillagerfivestar"));
        // Advancement well_received is the visible proof that the forced five-star review was
        // given.
        serve(shop.spawn(class_1299.field_6077, 8.5, 7.5));
        assertTrue(shop.advancementDone("well_received"));
    }

    @Test
    void villagerReviewDebugReportsReviewsOnlyWhileOn() {
        assertEquals(1, shop.session.runCommand("/evneza villagerreviewdebug on"));
        serve(shop.spawn(class_1299.field_6077, 8.5, 7.5));
        // With debug on, at least one "[Food Vendor]" line containing " review: " must appear; on
        // failure the chat is printed.
        assertTrue(shop.chat().stream().anyMatch(line -> line.getString().startsWith("[Food Vendor]") && line.getString().contains(" review: ")), shop.chat().toString());
        assertEquals(1, shop.session.runCommand("/evneza villagerreviewdebug off"));
        // Chat is cleared after switching debug off, so that the earlier review lines cannot
        // satisfy the noneMatch.
        shop.chat().clear();
        serve(shop.spawn(class_1299.field_6077, 8.5, 7.5));
        assertTrue(shop.chat().stream().noneMatch(line -> line.getString().startsWith("[Food Vendor]")), shop.chat().toString());
    }

    @Test
    void rareTestSwitchesBothRareModes() {
        assertEquals(1, shop.session.runCommand("/evneza raretest on"));
        // One command switches both the shop's rare review mode and the meal reward manager's rare
        // outcome mode, and off clears both.
        assertTrue(ShopManager.INSTANCE.isRareReviewTestMode() && PlayerMealRewardManager.INSTANCE.isRareOutcomeTestMode());
        assertEquals(1, shop.session.runCommand("/evneza raretest off"));
        assertFalse(ShopManager.INSTANCE.isRareReviewTestMode() || PlayerMealRewardManager.INSTANCE.isRareOutcomeTestMode());
        assertEquals("Rare review test mode disabled.", shop.lastChat());
    }

    @Test
    void addAssistantExp500LevelsUpTheNearestAssistant() {
        // hatch spawns the assistant from its egg, so the nearest assistant is this one.
        class_1646 assistant = hatch("giveassistantegg", class_1646.class);
        assertEquals(1, shop.session.runCommand("/evneza addassistantexp500"));
        assertEquals("Added 500 XP to the nearest shop assistant.", shop.lastChat());
        // The added experience must show as the tag evneza.ax:500 on the assistant; on failure the
        // tags are printed.
        assertTrue(assistant.method_5752().contains("evneza.ax:500"), assistant.method_5752().toString());
    }

    @Test
    void forceAnimalAssistantIdleStartsAnIdleEpisode() {
        // The idle command counts animal assistants near the player; the single hatched cat gives
        // 1.
        hatch("givecatassistantegg", class_1451.class);
        assertEquals(1, shop.session.runCommand("/evneza forceanimalassistantidle"));
        assertEquals("Forced random idle behavior for 1 nearby animal assistant(s).", shop.lastChat());
    }

    @Test
    void forceAnimalAssistantBedRestSendsTheCatToItsFluffyBed() {
        class_1451 cat = hatch("givecatassistantegg", class_1451.class);
        // The fluffy bed is placed on the block at (-2, 63, 2), close to where hatch puts the cat
        // at (2, 63, 2).
        shop.use(new class_2338(-2, 63, 2), new class_1799(ModItems.getFluffyAssistantBed(class_1767.field_7964)));
        assertEquals(1, shop.session.runCommand("/evneza forceanimalassistantbedrest"));
        assertEquals("Forced the nearest animal assistant to rest in its bed.", shop.lastChat());
        // The day's animal roll may later call an idle assistant to a table, so the walk to the bed is what is checked.
        double closest = Double.MAX_VALUE;
        // The smallest method_5649 value to the point -1.5, 64.5, 2.5 over 200 ticks is kept, so a
        // later walk away does not fail the check.
        for (int tick = 0; tick < 200; tick++) {
            shop.session.tick();
            closest = Math.min(closest, cat.method_5649(-1.5, 64.5, 2.5));
        }
        assertTrue(closest <= 4.0, "at " + cat.method_19538());
    }

    @Test
    void forceLegendaryGourmetFiveStarGivesTheGourmetAFiveStarReview() {
        // The five-star force is given before the gourmet exists, so it must still apply to the
        // gourmet that comes next.
        assertEquals(1, shop.session.runCommand("/evneza forcelegendarygourmetfivestar"));
        shop.session.runCommand("/evneza forcelegendarygourmet");
        class_3989 gourmet = shop.world.method_8390(class_3989.class, new class_238(TestShop.FLAG).method_1014(8.0),
            ShopManager.INSTANCE::isLegendaryGourmet).get(0);
        LegendaryGourmetAssignment order = null;
        // The loop ticks for up to 2400 ticks and rereads the assignment each tick until it
        // reaches WAITING_ITEM.
        for (int tick = 0; tick < 2400 && (order == null || order.state != LegendaryGourmetAssignment.State.WAITING_ITEM); tick++) {
            shop.session.tick();
            order = ShopManager.INSTANCE.getLegendaryGourmetAssignment(gourmet.method_5667());
        }
        assertTrue(order != null && order.state == LegendaryGourmetAssignment.State.WAITING_ITEM, "the gourmet never ordered");
        shop.use(TestShop.TABLE, new class_1799(order.requestedFood));
        // After the requested food is served, 400 ticks are given for the review; wealthy_customer
        // shows that it was five stars.
        shop.session.tick(400);
        assertTrue(shop.advancementDone("wealthy_customer"));
    }

    /**
     * Player-only commands, permission checks and the no-villager case must each fail with 0 and
     * the expected message.
     */
    @Test
    void checkedMistakesAnswerAsTheCodeSays() {
        List<class_2561> console = new ArrayList<>();
        // The source has no entity and permission level 4, and its output goes into the console
        // list, so both refusals below can be read in order.
        class_2168 serverSource = new class_2168(shop.session.getServer(), shop.world, class_243.field_1353, null, 4, console::add);
        assertEquals(0, shop.session.getServer().method_3734().method_44252(serverSource, "/evneza forceanimalassistantidle"));
        assertEquals(0, shop.session.getServer().method_3734().method_44252(serverSource, "/evneza givecatassistantegg"));
        // The test-only command and the egg command each refuse a non-player, with different
        // messages.
        assertEquals("This test command must be run by a player.", console.get(0).getString());
        assertEquals("This command must be run by a player.", console.get(1).getString());

        // The guest is the player itself with permission level 0 and chat as output. A 0 result
        // together with an empty egg check shows that the command never ran.
        class_2168 guest = new class_2168(shop.session.getServer(), shop.world, shop.player.method_19538(), shop.player, 0, shop.chat()::add);
        assertEquals(0, shop.session.getServer().method_3734().method_44252(guest, "/evneza giveassistantegg"));
        assertFalse(inventoryHolds(ShopAssistantHelper::isShopAssistantEgg));

        // No villager has been spawned in this test, so the command finds none within its 16-block
        // range.
        assertEquals(0, shop.session.runCommand("/evneza forceregularcustomer"));
        assertEquals("No available villager found within 16 blocks.", shop.lastChat());
    }

    /**
     * Gives the egg named by the command, uses inventory slot 0 on the block at (2, 63, 2), ticks
     * once, and returns the first shop assistant of the given type within 1 block of (2, 64, 2).
     */
    private <T extends class_1297> T hatch(String eggCommand, Class<T> type) {
        shop.session.runCommand("/evneza " + eggCommand);
        // Slot 0 is used as the egg's slot; it relies on the inventory holding nothing else before
        // the command.
        class_1799 egg = shop.player.method_31548().method_5438(0);
        shop.use(new class_2338(2, 63, 2), egg);
        shop.session.tick();
        return shop.world.method_8390(type, new class_238(new class_2338(2, 64, 2)).method_1014(1.0), ShopManager.INSTANCE::isShopAssistant).get(0);
    }

    /** The villager sits, orders, is served what it asked for and eats; it is then gone from the queue. */
    private void serve(class_1646 villager) {
        // waitForOrder returns once the villager has ordered, and the table is then given exactly
        // the requested food.
        VillagerAssignment order = shop.waitForOrder(villager);
        shop.use(TestShop.TABLE, new class_1799(order.requestedFood));
        // Ticking stops when the assignment is gone or LEAVING, with a limit of 1200 ticks, so a
        // stuck customer ends the loop without failing here.
        for (int tick = 0; tick < 1200 && ShopManager.INSTANCE.getAssignment(villager.method_5667()) != null
                && ShopManager.INSTANCE.getAssignment(villager.method_5667()).state != VillagerAssignment.State.LEAVING; tick++) {
            shop.session.tick();
        }
    }
}
