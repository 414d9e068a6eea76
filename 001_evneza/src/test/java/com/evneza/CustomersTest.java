/*
 * Drives a running test shop through customer scenarios and checks what each one leaves behind:
 * items shown on the table, villager and animal visits, rewards, the legendary gourmet's trades,
 * eating at the table and sitting on a chair. Each test opens its own TestShop before it runs and
 * stops it afterwards. Time moves only through shop.session.tick, so every wait is either a fixed
 * tick count or a loop with a tick cap. After those ticks the tests read the ShopManager and
 * ChairManager singletons to see the resulting state, and the private helpers read table data,
 * find nearby entities and count the player's inventory.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.item.KnowledgeRecipeHelper;
import com.evneza.manager.AnimalAssignment;
import com.evneza.manager.ChairManager;
import com.evneza.manager.ShopManager;
import com.evneza.manager.TableData;
import com.evneza.manager.VillagerAssignment;
import com.evneza.util.WorldPos;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1308;
import net.minecraft.class_1451;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3989;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomersTest {
    /**
     * Assigned in openShop and stopped in closeShop, so it is only valid while a single test is
     * running.
     */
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
     * Asks ShopManager for the TableData at TestShop.TABLE, keyed with the world's method_27983
     * value. Tests call this again after each step instead of keeping the result, so every
     * assertion reads the manager's current entry.
     */
    private TableData table() {
        return ShopManager.INSTANCE.getTable(new WorldPos(shop.world.method_27983(), TestShop.TABLE));
    }

    /**
     * Returns the entities of the given type inside the box built from pos and widened by
     * method_1014(2.0), leaving out any for which method_31481 returns true.
     */
    private <T extends class_1297> List<T> near(Class<T> type, class_2338 pos) {
        return shop.world.method_8390(type, new class_238(pos).method_1014(2.0), entity -> !entity.method_31481());
    }

    @Test
    void foodAndADrinkFloatOnTheTableAndComeBackWhenHitAndCreativeKeepsTheStack() {
        // Using a stack of two shows that an ordinary use takes exactly one item from the held
        // stack: the count goes from 2 to 1.
        class_1799 bread = new class_1799(class_1802.field_8229, 2);
        shop.use(TestShop.TABLE, bread);
        shop.use(TestShop.TABLE, new class_1799(class_1802.field_20417));
        assertEquals(1, bread.method_7947());
        // Slot 0 holds the first item placed, the bread, and its display entity must be higher
        // than the table block's y.
        class_1542 shown = (class_1542) shop.world.method_14190(table().displayItemUuids[0]);
        assertTrue(shown.method_6983().method_31574(class_1802.field_8229) && shown.method_23318() > TestShop.TABLE.method_10264());
        assertTrue(table().displayItemStacks[1].method_31574(class_1802.field_20417));

        // The main hand is emptied first, so the table is hit bare-handed on its top face.
        shop.player.method_6122(net.minecraft.class_1268.field_5808, class_1799.field_8037);
        shop.player.field_13974.attackBlock(TestShop.TABLE, class_2350.field_11036);
        shop.player.method_5814(8.5, 64.0, 4.5);
        shop.session.tick(20);
        // One hit gives back only one of the two items: the inventory gains one of them, and
        // exactly one display slot stays filled.
        assertEquals(1, count(class_1802.field_8229) + count(class_1802.field_20417));
        assertEquals(1, (table().displayItemUuids[0] == null ? 0 : 1) + (table().displayItemUuids[1] == null ? 0 : 1));

        // Setting field_7477 gives the creative case from the test name, in which the same
        // two-item stack must keep its count of 2.
        shop.player.method_31549().field_7477 = true;
        class_1799 creativeBread = new class_1799(class_1802.field_8229, 2);
        shop.use(TestShop.TABLE, creativeBread);
        assertEquals(2, creativeBread.method_7947());
    }

    @Test
    void foodLeftBehindByABrokenTableReturnsToTheRebuiltTableAfterAChunkReload() {
        shop.use(TestShop.TABLE, new class_1799(class_1802.field_8229));
        // The bread is placed, the table is broken and rebuilt in the same spot, and chunk 0,0 is
        // unloaded and loaded again. After 140 ticks the bread must be back in slot 0, with one
        // item entity near the table rather than two.
        shop.breakBlock(TestShop.TABLE);
        shop.place(TestShop.TABLE, net.minecraft.class_2246.field_10484.method_9564());
        shop.world.unloadChunk(0, 0);
        shop.world.method_8497(0, 0);
        shop.session.tick(140);
        assertTrue(table().displayItemStacks[0].method_31574(class_1802.field_8229));
        assertEquals(1, near(class_1542.class, TestShop.TABLE).size());
    }

    @Test
    void villagerVisitRunsFromTheQueueThroughTheReviewToLeaving() {
        // Turns on the review debug chat line, which is matched further down with the pattern
        // "emeralds N, xp M".
        shop.session.runCommand("/evneza villagerreviewdebug on");
        class_1646 villager = shop.spawn(class_1299.field_6077, 14.5, 14.5);
        VillagerAssignment order = shop.waitForOrder(villager);
        // By the time waitForOrder returns, the villager must be standing on the chair block.
        assertEquals(TestShop.CHAIR, villager.method_24515());
        // One order in ten is a special; the others come from the menu barrel's bread.
        assertTrue(order.specialOrder || order.requestedFood == class_1802.field_8229, order.requestedFood.toString());
        shop.session.tick();
        // One tick later, at least one order preview UUID must resolve to an entity that exists in
        // the world.
        assertTrue(java.util.Arrays.stream(table().orderPreviewUuids).anyMatch(uuid -> uuid != null && shop.world.method_14190(uuid) != null));
        shop.use(TestShop.TABLE, new class_1799(order.requestedFood));
        // Waits at most 400 ticks for the order to reach LEAVING and stops as soon as it does.
        for (int tick = 0; tick < 400 && order.state != VillagerAssignment.State.LEAVING; tick++) {
            shop.session.tick();
        }
        Matcher review = Pattern.compile("emeralds (\\d+), xp (\\d+)").matcher(shop.chat().toString());
        assertTrue(review.find(), shop.chat().toString());
        // Adds up emerald counts over every item entity near the table, so a reward that lands as
        // several drops still matches the reviewed number.
        int emeralds = near(class_1542.class, TestShop.TABLE).stream()
            .filter(item -> item.method_6983().method_31574(class_1802.field_8687)).mapToInt(item -> item.method_6983().method_7947()).sum();
        int xp = near(class_1303.class, TestShop.TABLE).size();
        assertEquals(Integer.parseInt(review.group(1)), emeralds);
        // A review of 0 xp needs no orbs; otherwise at least one orb must be near the table. Only
        // whether orbs are present is checked, not how many.
        assertTrue(Integer.parseInt(review.group(2)) == 0 || xp > 0);
        // Gives ShopManager up to 1200 ticks to drop the assignment after the villager has left.
        for (int tick = 0; tick < 1200 && ShopManager.INSTANCE.getAssignment(villager.method_5667()) != null; tick++) {
            shop.session.tick();
        }
        assertNull(ShopManager.INSTANCE.getAssignment(villager.method_5667()));
    }

    @Test
    void villagerNotServedInTimeGivesUpAndLeavesForItsCooldown() {
        class_1646 villager = shop.spawn(class_1299.field_6077, 8.5, 7.5);
        VillagerAssignment order = shop.waitForOrder(villager);
        // No food is served. After 3000 ticks the order must be LEAVING, and 600 ticks after that
        // the assignment must be gone.
        shop.session.tick(3000);
        assertEquals(VillagerAssignment.State.LEAVING, order.state);
        shop.session.tick(600);
        assertNull(ShopManager.INSTANCE.getAssignment(villager.method_5667()));
    }

    @Test
    void regularCustomerGivenAGoodMealDropsARecipePaper() {
        class_1646 villager = shop.spawn(class_1299.field_6077, 3.5, 3.5);
        // Both commands run after the spawn but before waitForOrder, so they are already in force
        // when this visit is ordered and scored.
        shop.session.runCommand("/evneza forceregularcustomer");
        shop.session.runCommand("/evneza forcevillagerfivestar");
        VillagerAssignment order = shop.waitForOrder(villager);
        shop.use(TestShop.TABLE, new class_1799(order.requestedFood));
        shop.session.tick(260);
        // The paper is tossed from the chair it ate on; the villager has walked off since.
        assertTrue(shop.world.method_8390(class_1542.class, new class_238(TestShop.CHAIR).method_1014(4.0),
            item -> KnowledgeRecipeHelper.isRecipePaper(item.method_6983())).size() == 1);
    }

    @Test
    void dailyRollBringsACatAWolfAndAFoxAndTheServedOneReviews() {
        // Foxes shy away from a player close by.
        shop.player.method_5814(-28.5, 64.0, -28.5);
        // The three animals are spawned side by side at x 3.5, 4.5 and 5.5, all at z 9.5.
        List<class_1308> animals = List.of(shop.spawn(class_1299.field_16281, 3.5, 9.5),
            shop.spawn(class_1299.field_6055, 4.5, 9.5), shop.spawn(class_1299.field_17943, 5.5, 9.5));
        shop.session.tick(200);
        // 2 * 24000 + 1000 = 49000, which is 1000 ticks into the third 24000-tick day counted from
        // zero. It is set only after 200 ticks have passed.
        shop.world.method_29199(2 * 24000L + 1000L);
        shop.session.tick(200);
        for (class_1308 animal : animals) {
            assertNotNull(ShopManager.INSTANCE.getAnimalAssignment(animal.method_5667()), animal.toString());
        }
        class_1308 served = null;
        // On each tick, every animal whose assignment is WAITING_ITEM gets its requested food at
        // the table, and the loop ends after the first tick that served one. The cap is 600 ticks.
        for (int tick = 0; tick < 600 && served == null; tick++) {
            shop.session.tick();
            for (class_1308 animal : animals) {
                AnimalAssignment assignment = ShopManager.INSTANCE.getAnimalAssignment(animal.method_5667());
                if (assignment != null && assignment.state == AnimalAssignment.State.WAITING_ITEM) {
                    shop.use(TestShop.TABLE, new class_1799(assignment.requestedFood));
                    served = animal;
                }
            }
        }
        shop.session.tick(210);
        // Once 210 more ticks have passed, the served animal's custom name must start with a star,
        // and the animal_customer advancement must be done.
        assertTrue(served.method_5797().getString().startsWith("★"), String.valueOf(served.method_5797()));
        assertTrue(shop.advancementDone("animal_customer"));
    }

    @Test
    void giftInAFourOrFiveStarCatsMouthGoesToThePlayerWhoUsesIt() {
        class_1451 giver = shop.catWithAGift();
        // Counts filled slots as inventory size minus empty slots, so taking the gift must raise
        // the count by exactly one.
        int before = shop.player.method_31548().method_5439() - emptySlots();
        shop.use(giver, class_1799.field_8037);
        assertEquals(before + 1, shop.player.method_31548().method_5439() - emptySlots());
        assertFalse(ShopManager.INSTANCE.isAnimalWaitingForRewardPickup(giver.method_5667()));

        // With no room left, the gift drops by the cat instead of being lost.
        class_1451 second = shop.catWithAGift();
        // Slots 0 to 35 each get 64 emeralds. That leaves no free slot, so the check below looks
        // only for a non-emerald item near the second cat.
        for (int slot = 0; slot < 36; slot++) {
            shop.player.method_31548().method_5447(slot, new class_1799(class_1802.field_8687, 64));
        }
        shop.use(second, shop.player.method_6047());
        assertFalse(shop.world.method_8390(class_1542.class, new class_238(second.method_24515()).method_1014(2.0),
            item -> !item.method_31481() && !item.method_6983().method_31574(class_1802.field_8687)).isEmpty());
    }

    @Test
    void legendaryGourmetVisitsOnItsDayTradesAndSaysFarewellOverAHelperEgg() {
        shop.session.tick(130);
        // 5 * 24000 + 1000 = 121000, which is 1000 ticks into the sixth day. The 400 ticks that
        // follow give the gourmet time to arrive.
        shop.world.method_29199(5 * 24000L + 1000L);
        shop.session.tick(400);
        class_3989 gourmet = legendaryGourmet();
        // About one gourmet in eleven sells the mini helper egg: the others are sent off and another is called.
        for (int visit = 0; visit < 150 && miniEggOffer(gourmet) < 0; visit++) {
            gourmet.method_31472();
            shop.session.tick();
            shop.session.runCommand("/evneza forcelegendarygourmet");
            gourmet = legendaryGourmet();
        }
        // A value of -1 means none of the 150 visits offered the egg.
        int egg = miniEggOffer(gourmet);
        assertTrue(egg >= 0, "no gourmet sold the mini helper egg");
        // The gourmet is used before the payment is added, so that field_7512 holds the trading
        // handler that is cast below.
        shop.use(gourmet, class_1799.field_8037);
        // The payment is two stacks of 64 emeralds and 30 of field_8733, enough for both trades
        // made below.
        shop.player.method_31548().method_7394(new class_1799(class_1802.field_8687, 64));
        shop.player.method_31548().method_7394(new class_1799(class_1802.field_8687, 64));
        shop.player.method_31548().method_7394(new class_1799(class_1802.field_8733, 30));
        class_1728 trading = (class_1728) shop.player.field_7512;
        int food = 0;
        // Scans the offers from index 0 for the first one whose result stack passes method_7938,
        // and uses that index as the food trade.
        while (!gourmet.method_8264().get(food).method_8250().method_7938()) {
            food++;
        }
        assertTrue(trading.trade(food));
        assertTrue(count(gourmet.method_8264().get(food).method_8250().method_7909()) > 0);
        assertTrue(trading.trade(egg));
        assertTrue(shop.advancementDone("mini_helper"));
        assertEquals("Take good care of your new helper!", shop.lastActionBar());
    }

    @Test
    void holdingUseAtATableEatsItsFoodForAMealOutcome() {
        // Places the drink, then moves the player to 8.5, 64, 3.5 with yaw 0 and pitch 16, and
        // holds field_1904 down for 60 ticks.
        shop.use(TestShop.TABLE, new class_1799(class_1802.field_20417));
        shop.player.method_5814(8.5, 64.0, 3.5);
        class_746 clientPlayer = shop.session.getClient().field_1724;
        clientPlayer.method_36456(0.0F);
        clientPlayer.method_36457(16.0F);
        shop.session.getClient().field_1690.field_1904.method_23481(true);
        shop.session.tick(60);
        assertNull(table().displayItemUuids[0]);
        // Any action bar line that starts with "A", "That" or "Ugh" and contains "meal" counts as
        // a meal outcome.
        assertTrue(shop.actionBar().stream().anyMatch(line -> line.getString().matches("(A|That|Ugh).* meal.*")), shop.actionBar().toString());
        // Passes if method_6067 is above zero or the effect field_5899 is active, so either result
        // of the meal is accepted.
        assertTrue(shop.player.method_6067() > 0.0F || shop.player.method_6059(net.minecraft.class_1294.field_5899));
    }

    @Test
    void playerSitsOnAChairAndStandsUpBySneaking() {
        shop.use(TestShop.CHAIR, class_1799.field_8037);
        assertTrue(ChairManager.INSTANCE.isSeated(shop.player));
        // Sneaking is set on the client player. After 30 ticks the player must not be seated, and
        // no seat entity may remain near the chair.
        shop.session.getClient().field_1724.method_5660(true);
        shop.session.tick(30);
        assertFalse(ChairManager.INSTANCE.isSeated(shop.player));
        assertTrue(near(com.evneza.entity.ChairSeatEntity.class, TestShop.CHAIR).isEmpty());
    }

    /**
     * Returns the first live trader within 16 of the flag that ShopManager marks as legendary;
     * get(0) throws if there is none.
     */
    private class_3989 legendaryGourmet() {
        return shop.world.method_8390(class_3989.class, new class_238(TestShop.FLAG).method_1014(16.0),
            trader -> ShopManager.INSTANCE.isLegendaryGourmet(trader) && !trader.method_31481()).get(0);
    }

    /**
     * Returns the index of the first offer whose result is the mini helper egg, or -1 if no offer
     * is.
     */
    private int miniEggOffer(class_3989 gourmet) {
        for (int offer = 0; offer < gourmet.method_8264().size(); offer++) {
            if (com.evneza.item.ShopAssistantHelper.isMiniShopAssistantEgg(gourmet.method_8264().get(offer).method_8250())) {
                return offer;
            }
        }
        return -1;
    }

    /**
     * Adds up the counts of every inventory slot holding the item, over the whole inventory size.
     */
    private int count(net.minecraft.class_1792 item) {
        int count = 0;
        for (int slot = 0; slot < shop.player.method_31548().method_5439(); slot++) {
            if (shop.player.method_31548().method_5438(slot).method_31574(item)) {
                count += shop.player.method_31548().method_5438(slot).method_7947();
            }
        }
        return count;
    }

    private int emptySlots() {
        int empty = 0;
        for (int slot = 0; slot < shop.player.method_31548().method_5439(); slot++) {
            empty += shop.player.method_31548().method_5438(slot).method_7960() ? 1 : 0;
        }
        return empty;
    }
}
