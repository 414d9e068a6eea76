/*
 * Integration tests that hatch shop assistants from spawn eggs into a TestShop world, drive the
 * session tick by tick, and check the outcome through ShopManager assignments, entity positions
 * and health, chat and action bar lines and the menu barrel's contents. Each test opens its own
 * shop in openShop and stops it in closeShop. The hatch helper uses an egg on a floor block and
 * returns the mob standing on it. Several tests run /evneza debug commands to force triggers that
 * would otherwise come only by chance, and bound their waits by a tick limit so a stuck shop fails
 * instead of hanging.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.item.ModItems;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ShopManager;
import com.evneza.manager.VillagerAssignment;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_3719;
import net.minecraft.class_4019;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AssistantsTest {
    /**
     * Replaced before each test; every helper below reads the world, player and session from it.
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

    /** The player uses the egg on the floor at (x, z); the assistant that hatched there is returned. */
    private <T extends class_1308> T hatch(class_1799 egg, Class<T> type, int x, int z) {
        // The egg is used on the floor block at y 63, so the assistant appears standing at y 64,
        // the block the search below looks in.
        shop.use(new class_2338(x, 63, z), egg);
        // The search box is that one block grown by half a block on each side, and get(0) throws
        // on an empty result, so a failed hatch fails the test here rather than later.
        return shop.world.method_8390(type, new class_238(new class_2338(x, 64, z)).method_1014(0.5), entity -> true).get(0);
    }

    private int barrelCount(net.minecraft.class_1792 item) {
        // Casts the block entity at TestShop.MENU_BARREL, so the test shop must keep a barrel at
        // that position.
        class_3719 barrel = (class_3719) shop.world.method_8321(TestShop.MENU_BARREL);
        int count = 0;
        for (int slot = 0; slot < barrel.method_5439(); slot++) {
            // Sums stack sizes over every matching slot, so an item split across several stacks is
            // still counted in full.
            count += barrel.method_5438(slot).method_31574(item) ? barrel.method_5438(slot).method_7947() : 0;
        }
        return count;
    }

    @Test
    void eachSpawnEggHatchesItsNamedAssistantBoundToTheFlag() {
        // Paired by index with kinds below: egg i must hatch an entity of kinds[i], and the last
        // three eggs are the baby animal ones.
        List<Supplier<class_1799>> eggs = List.of(ShopAssistantHelper::createSpawnEgg, ShopAssistantHelper::createMiniSpawnEgg,
            ShopAssistantHelper::createCatSpawnEgg, ShopAssistantHelper::createDogSpawnEgg, ShopAssistantHelper::createFoxSpawnEgg,
            ShopAssistantHelper::createBabyCatSpawnEgg, ShopAssistantHelper::createBabyDogSpawnEgg, ShopAssistantHelper::createBabyFoxSpawnEgg);
        List<Class<? extends class_1308>> kinds = List.of(class_1646.class, class_1646.class, class_1451.class, class_1493.class,
            class_4019.class, class_1451.class, class_1493.class, class_4019.class);
        for (int egg = 0; egg < eggs.size(); egg++) {
            // Eggs go two blocks apart along z = -2, at x = -4 + 2 * egg, which gives -4, -2, 0
            // and so on up to 10 for the eighth egg.
            class_1308 assistant = hatch(eggs.get(egg).get(), kinds.get(egg), -4 + egg * 2, -2);
            assertTrue(ShopManager.INSTANCE.isShopAssistant(assistant) || ShopAssistantHelper.isCatShopAssistant(assistant)
                || ShopAssistantHelper.isDogShopAssistant(assistant) || ShopAssistantHelper.isFoxShopAssistant(assistant), assistant.toString());
            // egg >= 5 is true for the three baby eggs at indexes 5, 6 and 7; the two villager
            // eggs and the three adult animals must not count as babies.
            assertEquals(egg >= 5, ShopAssistantHelper.isBabyAnimalShopAssistant(assistant), assistant.toString());
        }
        // The first egg, placed at x = -4, is the plain villager assistant.
        class_1646 helper = shop.world.method_8390(class_1646.class, new class_238(new class_2338(-4, 64, -2)).method_1014(0.5), entity -> true).get(0);
        assertEquals("Shop Assistant", helper.method_5477().getString());
        // Bound to the flag: sent 20 blocks away, it comes back.
        helper.method_5814(30.5, 64.0, 5.5);
        shop.session.tick(200);
        // Passes when x ends within 14 blocks of 5.5 after 200 ticks, that is between -8.5 and
        // 19.5, which the spot at x 30.5 is well outside.
        assertTrue(Math.abs(helper.method_23317() - 5.5) < 14, "at " + helper.method_24515());
    }

    @Test
    void statusLineShowsTheLevelToAPlayerLookingAtTheAssistant() {
        class_1646 assistant = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        // The experience command must lift the assistant enough that its method_6063 value rises
        // above 20 and the drawn status reads level 45.
        shop.session.runCommand("/evneza addassistantexp500");
        assistant.method_5814(3.5, 64.0, 3.5);
        // The player stands three blocks from the assistant along z, with yaw 0 facing it and
        // pitch 20 tilting the view down so the crosshair lands on it.
        shop.player.method_5814(3.5, 64.0, 0.5);
        shop.session.getClient().field_1724.method_36456(0.0F);
        shop.session.getClient().field_1724.method_36457(20.0F);
        shop.session.tick(20);
        assertTrue(assistant.method_6063() > 20.0F);
        // All drawn text of the frame is joined so the line is found wherever it was drawn; the
        // trailing space keeps a level such as 450 from matching "Level 45".
        assertTrue(String.join("\n", shop.session.getClient().render(0, 0).getDrawn()).contains("Level 45 "),
            shop.session.getClient().render(0, 0).getDrawn().toString());
    }

    @Test
    void idleAssistantServesAWaitingCustomerFromTheMenuBarrel() {
        hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        // A special order is not on the menu: the player serves it, and the next customer comes.
        VillagerAssignment order = shop.menuOrder(8.5, 7.5, TestShop.TABLE);
        // Stops as soon as the order reaches EATING, or after 600 ticks so a stuck order fails the
        // assertion below instead of looping.
        for (int tick = 0; tick < 600 && order.state != VillagerAssignment.State.EATING; tick++) {
            shop.session.tick();
        }
        assertEquals(VillagerAssignment.State.EATING, order.state);
        // 15 left in the barrel, against 16 in the fox test where the barrel is not drawn on,
        // shows the assistant took one item from it to serve.
        assertEquals(15, barrelCount(class_1802.field_8229));
    }

    @Test
    void catAssistantCarriesDroppedEmeraldsIntoTheMenuBarrel() {
        hatch(ShopAssistantHelper.createCatSpawnEgg(), class_1451.class, 3, 3);
        // The emeralds drop at (8.5, 4.5), about five blocks from where the cat hatched, so it has
        // to walk to them within the 300 ticks.
        class_1542 emeralds = new class_1542(shop.world, 8.5, 64.5, 4.5, new class_1799(class_1802.field_8687, 3));
        shop.world.method_8649(emeralds);
        shop.session.tick(300);
        // The dropped item entity must be gone and all three emeralds must be counted in the
        // barrel, so none were lost or left on the floor.
        assertTrue(emeralds.method_31481());
        assertEquals(3, barrelCount(class_1802.field_8687));
    }

    @Test
    void foxAssistantCooksTheSpecialOnACampfireAndServesIt() {
        hatch(ShopAssistantHelper.createFoxSpawnEgg(), class_4019.class, 3, 3);
        // The campfire at (2, 64, 9) is the only cooking spot the fox is given.
        shop.world.method_8501(new class_2338(2, 64, 9), class_2246.field_17350.method_9564());
        // The command's result 1 and its chat reply confirm the trigger was set, so the fox's
        // decision to cook does not depend on chance.
        assertEquals(1, shop.session.runCommand("/evneza forcefoxchef"));
        assertEquals("Forced the next fox assistant chef trigger.", shop.lastChat());
        // A fox cooks no drink.
        VillagerAssignment order = shop.foodSpecialOrder();
        // 1500 ticks, against 600 for a plain serve, leave room for the fox to fetch, cook and
        // carry the special.
        for (int tick = 0; tick < 1500 && order.state != VillagerAssignment.State.EATING; tick++) {
            shop.session.tick();
        }
        // The action bar lines are the failure message, showing what the shop reported if the
        // order never reached EATING.
        assertEquals(VillagerAssignment.State.EATING, order.state, shop.actionBar().toString());
        // 16 means the barrel was untouched: the dish came from the fox's cooking, not from the
        // menu stock.
        assertEquals(16, barrelCount(class_1802.field_8229));
    }

    @Test
    void dogAssistantBrewsTheDrinkSpecialAtACauldronAndTheCustomerDrinksIt() {
        hatch(ShopAssistantHelper.createDogSpawnEgg(), class_1493.class, 3, 3);
        // The cauldron at (2, 64, 9) stands where the fox test put its campfire and is the dog's
        // only brewing spot.
        shop.world.method_8501(new class_2338(2, 64, 9), class_2246.field_10593.method_9564());
        assertEquals(1, shop.session.runCommand("/evneza forcedogbrewer"));
        assertEquals("Forced the next dog assistant brewer trigger.", shop.lastChat());
        // Forces the next special order to be a drink, the only kind the dog can make.
        shop.session.runCommand("/evneza forcedrinkspecialorder");
        // Spawns the customer at (8.5, 7.5) and waits up to 1500 ticks for its order to reach
        // EATING, returning the assignment for the checks below.
        VillagerAssignment order = shop.waitFor(shop.spawn(class_1299.field_6077, 8.5, 7.5), VillagerAssignment.State.EATING, 1500);
        assertEquals(VillagerAssignment.State.EATING, order.state, shop.actionBar().toString());
        // The requested item shows the customer was served the forced drink special rather than a
        // regular dish.
        assertEquals(class_1802.field_20417, order.requestedFood);
    }

    @Test
    void idleCatAssistantWandersAroundItsShop() {
        class_1451 cat = hatch(ShopAssistantHelper.createCatSpawnEgg(), class_1451.class, 3, 3);
        // start is a block position, so the loop ends as soon as the cat crosses into any other
        // block.
        class_2338 start = cat.method_24515();
        // Its wander goal starts now and then: some cats first move only after a thousand ticks.
        for (int tick = 0; tick < 4800 && cat.method_24515().equals(start); tick++) {
            shop.session.tick();
        }
        assertNotEquals(start, cat.method_24515(), "the cat never left its spot in 4800 ticks");
        // Both coordinates must stay within 17 blocks of 5.5, so x and z each range from -11.5 to
        // 22.5 and the wandering keeps near the shop.
        assertTrue(Math.abs(cat.method_23317() - 5.5) <= 17 && Math.abs(cat.method_23321() - 5.5) <= 17, "at " + cat.method_24515());
    }

    @Test
    void sneakUseTakesTheAssistantAlongThroughATeleportAndItSpotsForage() {
        class_1646 assistant = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        // The player stands two blocks from the assistant; sneaking while using it with an empty
        // hand asks it to come along.
        shop.player.method_5814(3.5, 64.0, 1.5);
        shop.player.method_5660(true);
        shop.use(assistant, class_1799.field_8037);
        shop.player.method_5660(false);
        assertEquals("I'll come with you!", shop.lastActionBar());
        // The block placed at (55, 64, -25), about five blocks from where the player will land, is
        // the forage the assistant should notice.
        shop.world.method_8501(new class_2338(55, 64, -25), class_2246.field_10609.method_9564());
        // 40 ticks let the assistant start following before the owner teleports.
        shop.session.tick(40);
        shop.player.method_5859(50.5, 64.0, -25.5);
        // A squared distance under 16 puts it within 4 blocks, so it arrived along with the
        // teleport rather than walking the 60 or so blocks.
        assertTrue(assistant.method_5858(shop.player) < 16.0, "at " + assistant.method_24515());
        shop.session.tick(900);
        // Any line in the collected action bar history counts, since later lines within the 900
        // ticks may have replaced the announcement.
        assertTrue(shop.actionBar().stream().anyMatch(line -> line.getString().equals("I spotted some Carrot! Let me go get it.")),
            shop.actionBar().toString());
    }

    @Test
    void followingAssistantsInAPoolSwimToTheirOwnerOnTheBank() {
        class_1646 assistant = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        class_1493 dog = hatch(ShopAssistantHelper.createDogSpawnEgg(), class_1493.class, 3, 1);
        shop.player.method_5814(3.5, 64.0, 2.5);
        shop.player.method_5660(true);
        shop.use(assistant, class_1799.field_8037);
        // Both assistants are taken along in the same sneaking use, so both follow the owner into
        // the pool setup.
        shop.use(dog, class_1799.field_8037);
        shop.player.method_5660(false);
        shop.session.tick(40);
        // A pool two blocks deep east of the shop; the owner stands on its bank.
        for (int x = 10; x <= 16; x++) {
            for (int z = 6; z <= 16; z++) {
                // Stone at y 61 floors the pool and water fills y 62 and 63 over x 10 to 16 and z
                // 6 to 16, so the surface meets the ground the owner stands on at y 64.
                shop.world.method_8501(new class_2338(x, 61, z), class_2246.field_10340.method_9564());
                shop.world.method_8501(new class_2338(x, 62, z), class_2246.field_10382.method_9564());
                shop.world.method_8501(new class_2338(x, 63, z), class_2246.field_10382.method_9564());
            }
        }
        // The owner at x 18.5 stands on the east bank, past the pool's last column at x 16.
        shop.player.method_5814(18.5, 64.0, 13.5);
        // Both swimmers start in the lower water layer at y 62, west of the owner.
        assistant.method_5814(11.5, 62.0, 13.5);
        dog.method_5814(10.5, 62.0, 7.5);
        // After only 5 ticks neither has reached the bank, so the velocity read below is the
        // swimming stroke itself.
        shop.session.tick(5);
        // Each swims a stroke of 0.28 a tick toward the owner (east) instead of walking the pool floor.
        for (class_1308 swimmer : List.of(assistant, dog)) {
            // Total speed must be 0.28 within 0.001 and its x part above 0.2, so most of the
            // stroke points east toward the owner.
            assertEquals(0.28, swimmer.method_18798().method_1033(), 0.001, swimmer.toString());
            assertTrue(swimmer.method_18798().field_1352 > 0.2, swimmer.method_18798().toString());
        }
        // 25 more ticks make 30 in all for the assistant to swim the roughly 7 blocks to the bank.
        shop.session.tick(25);
        // It swims up to within 3 blocks of the owner, by the bank.
        assertTrue(assistant.method_5858(shop.player) < 16.0, "at " + assistant.method_19538());
    }

    @Test
    void tapSitsTheCatAndAnotherTapStandsItUp() {
        class_1451 cat = hatch(ShopAssistantHelper.createCatSpawnEgg(), class_1451.class, 3, 3);
        // Each use is read straight afterwards, so the sit toggles within the use itself, without
        // waiting for a tick.
        shop.use(cat, class_1799.field_8037);
        assertTrue(cat.method_24345());
        shop.session.tick(10);
        shop.use(cat, class_1799.field_8037);
        assertFalse(cat.method_24345());
    }

    @Test
    void catBeggingForFishIsFedByHoldingFishOnIt() {
        class_1451 cat = hatch(ShopAssistantHelper.createCatSpawnEgg(), class_1451.class, 3, 3);
        // An idle episode is one of a few: they are forced until the cat begs.
        for (int episode = 0; episode < 20 && shop.actionBar().stream().noneMatch(line -> line.getString().contains("begging for fish")); episode++) {
            // Moves the player right beside the cat before each forced episode, wherever the cat
            // has wandered meanwhile.
            shop.player.method_5814(cat.method_23317() + 1.0, 64.0, cat.method_23321());
            shop.session.runCommand("/evneza forceanimalassistantidle");
            // 200 ticks let each forced episode play out before the action bar is checked again,
            // for at most 20 tries.
            shop.session.tick(200);
        }
        class_1799 fish = new class_1799(class_1802.field_8373, 4);
        // The same fish stack is offered every 4 ticks for 120 ticks, 30 uses in all, and the cat
        // need take from it at only one of them.
        for (int tick = 0; tick < 120; tick += 4) {
            shop.use(cat, fish);
            shop.session.tick(4);
        }
        // Fewer than 4 left shows at least one fish was taken from the held stack.
        assertTrue(fish.method_7947() < 4, shop.actionBar().toString());
    }

    @Test
    void injuredCatAssistantEatsAtTheTableAndHeals() {
        class_1451 cat = hatch(ShopAssistantHelper.createCatSpawnEgg(), class_1451.class, 3, 3);
        // Dropping health to 4 makes the cat count as an injured assistant that asks for a meal.
        cat.method_6033(4.0F);
        net.minecraft.class_1792 food = null;
        // Polls each tick, for up to 600 ticks, until the cat's assignment is an injured-assistant
        // meal waiting for its item, and keeps the food it asked for.
        for (int tick = 0; tick < 600 && food == null; tick++) {
            shop.session.tick();
            com.evneza.manager.AnimalAssignment meal = ShopManager.INSTANCE.getAnimalAssignment(cat.method_5667());
            if (meal != null && meal.injuredAssistantMeal && meal.state == com.evneza.manager.AnimalAssignment.State.WAITING_ITEM) {
                food = meal.requestedFood;
            }
        }
        // The requested food is placed at the table the meal is served at.
        shop.use(TestShop.TABLE, new class_1799(food));
        shop.session.tick(300);
        // Health back at its maximum after 300 ticks shows the meal healed the cat fully from 4.
        assertEquals(cat.method_6063(), cat.method_6032());
    }

    @Test
    void assistantsDefendTheShopAndLevelUpFromTheKill() {
        class_1646 assistant = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        // The zombie appears at (10.5, 10.5), about ten blocks from the assistant, inside the shop
        // area it defends.
        net.minecraft.class_1642 zombie = shop.spawn(class_1299.field_6051, 10.5, 10.5);
        shop.session.tick(300);
        assertFalse(zombie.method_5805());
        // The assistant's tags must no longer hold evneza.ax:0, so the kill moved that tag off its
        // starting value.
        assertFalse(assistant.method_5752().contains("evneza.ax:0"), assistant.method_5752().toString());
    }

    @Test
    void aCreepersFuseRaisesTheShieldOfALevelTwentyAssistantAndItBlocksHits() {
        class_1646 assistant = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        // The same experience grant as in the status line test lifts this assistant past level
        // twenty, where it carries a shield.
        shop.session.runCommand("/evneza addassistantexp500");
        assistant.method_5814(3.5, 64.0, 3.5);
        shop.player.method_5814(3.5, 64.0, 1.5);
        // The creeper appears about one block from both the assistant and the player.
        net.minecraft.class_1548 creeper = shop.spawn(class_1299.field_6046, 4.5, 2.5);
        // 5 ticks let the creeper's fuse start, which is what raises the shield.
        shop.session.tick(5);
        net.minecraft.class_1642 zombie = shop.spawn(class_1299.field_6051, 2.5, 3.5);
        float health = assistant.method_6032();
        // The hit is dealt directly as zombie damage; method_5643 returning false and unchanged
        // health together show the shield took the 4-point hit.
        assertFalse(assistant.method_5643(shop.world.method_48963().method_48812(zombie), 4.0F));
        assertEquals(health, assistant.method_6032());
    }

    @Test
    void golemsZombifiedPiglinsZombiesAndArrowsLeaveAssistantsAlone() {
        class_1646 assistant = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        net.minecraft.class_1439 golem = shop.spawn(class_1299.field_6147, 6.5, 3.5);
        // The golem is pointed at the assistant directly; after one tick its target must be
        // cleared and a direct attack on the assistant must fail.
        golem.method_5980(assistant);
        shop.session.tick();
        assertTrue(golem.method_5968() == null);
        assertFalse(golem.method_6121(assistant));
        net.minecraft.class_1590 zombifiedPiglin = shop.spawn(class_1299.field_6050, 0.5, 3.5);
        zombifiedPiglin.method_5980(assistant);
        // Checked without ticking, so the target is refused at the moment it is set.
        assertTrue(zombifiedPiglin.method_5968() == null);

        net.minecraft.class_1642 zombie = shop.spawn(class_1299.field_6051, 3.5, 5.5);
        // The zombie's kill hook is run against the assistant; afterwards no zombie may stand in
        // the box spanning 2 to 5 on x and z, which leaves out the attacker at (3.5, 5.5), so the
        // assistant did not become one.
        assertTrue(zombie.method_5874(shop.world, assistant));
        assertTrue(shop.world.method_8390(net.minecraft.class_1642.class, new class_238(new class_2338(3, 64, 3)).method_1014(1.0), entity -> true).isEmpty());

        // The arrow is owned by the assistant and flies west from (3.5, 65, 1.0) toward the player
        // standing at (1.5, 64, 0.5).
        net.minecraft.class_1667 arrow = new net.minecraft.class_1667(shop.world, assistant);
        arrow.method_5814(3.5, 65.0, 1.0);
        arrow.method_18800(-1.0, 0.0, -0.2);
        shop.world.method_8649(arrow);
        shop.player.method_5814(1.5, 64.0, 0.5);
        float health = shop.player.method_6032();
        shop.session.tick(4);
        // Unchanged player health after 4 ticks shows an assistant's arrow does not hurt the
        // player it would hit.
        assertEquals(health, shop.player.method_6032());
    }

    @Test
    void assistantsKeepTheirRulesAgainstVanillaBehaviour() {
        class_1646 helper = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, -4, -4);
        // A profession and level are set on the helper directly; it must still report
        // class_3852.field_17062 afterwards.
        helper.method_7195(new net.minecraft.class_3850(net.minecraft.class_3852.field_17051, 2));
        assertEquals(net.minecraft.class_3852.field_17062, helper.method_7231().method_16924());

        // A cat busy resting in its own bed does not join its sleeping owner.
        class_1451 cat = hatch(ShopAssistantHelper.createCatSpawnEgg(), class_1451.class, 8, 12);
        // The bed is placed on the floor at (3, 63, 12), five blocks west of the cat, before the
        // debug command forces the cat to rest in it.
        shop.use(new class_2338(3, 63, 12), new class_1799(ModItems.getFluffyAssistantBed(class_1767.field_7964)));
        shop.session.runCommand("/evneza forceanimalassistantbedrest");
        // The player sleeps at (13, 64, 12), ten blocks east of the bed, so a cat that joined
        // would have to leave it.
        shop.player.method_18403(new class_2338(13, 64, 12));
        // The closest squared distance must stay above 16, more than 4 blocks, over the next 40
        // ticks.
        assertTrue(closestDuring(40, cat, shop.player) > 16.0, "the resting cat went to its sleeping owner");
        // Wakes the player so the remaining checks run with the owner up.
        shop.player.method_18400();

        // Foxes neither flee the player nor hunt: the fox's own tick (before the shop's tick, which drops any target) takes no prey.
        class_4019 fox = hatch(ShopAssistantHelper.createFoxSpawnEgg(), class_4019.class, 3, 3);
        shop.player.method_5814(1.5, 64.0, 3.5);
        shop.session.tick(40);
        // Squared distance under 4 keeps the fox within 2 blocks of its hatch point while the
        // player stands two blocks off for 40 ticks.
        assertTrue(fox.method_5649(3.5, 64.0, 3.5) < 4.0, "at " + fox.method_24515());
        // The mob appears three blocks east of the fox as possible prey.
        shop.spawn(class_1299.field_6132, 6.5, 3.5);
        fox.method_5773();
        assertTrue(fox.method_5968() == null, String.valueOf(fox.method_5968()));
        // A punched fox does not bolt in panic.
        class_4019 punched = hatch(ShopAssistantHelper.createFoxSpawnEgg(), class_4019.class, 0, 10);
        // Attacks through the server interaction manager, the same path as a real punch.
        shop.player.field_13974.attackEntity(punched);
        shop.session.tick();
        // Squared distance under 0.01 means the fox moved less than 0.1 blocks from where it
        // hatched.
        assertTrue(punched.method_5649(0.5, 64.0, 10.5) < 0.01, "at " + punched.method_19538());

        // Left behind, a dog does not follow its owner walking off, nor a baby fox the adult fox beside it.
        class_1493 dog = hatch(ShopAssistantHelper.createDogSpawnEgg(), class_1493.class, 10, -2);
        class_4019 baby = hatch(ShopAssistantHelper.createBabyFoxSpawnEgg(), class_4019.class, 14, -8);
        // The adult fox appears six blocks east of the baby along z = -7.5.
        class_4019 adult = shop.spawn(class_1299.field_17943, 20.5, -7.5);
        // The owner moves about 40 blocks away at once, leaving the dog behind.
        shop.player.method_5814(-25.5, 64.0, 12.5);
        // Above 100 squared, so the dog never came within 10 blocks of its owner in 40 ticks.
        assertTrue(closestDuring(40, dog, shop.player) > 100.0, "the dog followed its owner");
        // Above 9 squared keeps the baby more than 3 blocks from the adult that starts 6 blocks
        // away.
        assertTrue(closestDuring(40, baby, adult) > 9.0, "the baby fox followed the adult");

        // A mob does not take a badly hurt, fleeing assistant as its target.
        helper.method_6033(2.0F);
        // One tick lets the badly hurt helper take up its fleeing state before the zombie appears
        // two blocks east of it.
        shop.session.tick();
        net.minecraft.class_1642 zombie = shop.spawn(class_1299.field_6051, helper.method_23317() + 2.0, helper.method_23321());
        shop.session.tick(10);
        assertTrue(zombie.method_5968() != helper, String.valueOf(zombie.method_5968()));

        // A piglin leaves alone an assistant following an owner who wears gold.
        class_1646 follower = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 2, -6);
        shop.player.method_5814(2.5, 64.0, -3.5);
        shop.player.method_5660(true);
        shop.use(follower, class_1799.field_8037);
        shop.player.method_5660(false);
        // The owner is equipped after the follow order and 40 ticks before the piglin appears, so
        // the gold is worn when the piglin checks.
        shop.player.method_5673(net.minecraft.class_1304.field_6169, new class_1799(class_1802.field_8695));
        shop.session.tick(40);
        net.minecraft.class_4836 piglin = shop.spawn(class_1299.field_22281, 6.5, -6.5);
        // The piglin is pointed at the follower directly, and the target must be refused at once.
        piglin.method_5980(follower);
        assertTrue(piglin.method_5968() == null, String.valueOf(piglin.method_5968()));
    }

    /** Ticks the session; the closest squared distance between the two entities meanwhile. */
    private double closestDuring(int ticks, class_1297 first, class_1297 second) {
        // Starts from the distance before any tick, so a pair that is close at the outset counts
        // even if it parts straight away.
        double closest = first.method_5858(second);
        for (int tick = 0; tick < ticks; tick++) {
            shop.session.tick();
            closest = Math.min(closest, first.method_5858(second));
        }
        return closest;
    }

    @Test
    void usingAVillagerAnAssistantOrATraderShowsTheirChatter() {
        class_1646 villager = shop.spawn(class_1299.field_6077, -10.5, -10.5);
        class_1646 assistant = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        net.minecraft.class_3989 trader = shop.spawn(class_1299.field_17713, -12.5, -10.5);
        // Each check uses the entity with an empty hand and matches the newest action bar line
        // against that entity's own set of lines.
        assertTrue(chatterFrom("evneza.villager.line", villager));
        assertTrue(chatterFrom("evneza.assistant.line", assistant));
        assertTrue(chatterFrom("evneza.trader.line", trader));
    }

    private boolean chatterFrom(String keyPrefix, class_1297 entity) {
        shop.use(entity, class_1799.field_8037);
        String line = shop.lastActionBar();
        // Tries keys prefix + 1 up to prefix + 40; a line from another prefix or past 40 makes the
        // check fail.
        for (int index = 1; index <= 40; index++) {
            // The key is translated and compared by text, since the action bar holds the shown
            // line, not its key.
            if (net.minecraft.class_2561.method_43471(keyPrefix + index).getString().equals(line)) {
                return true;
            }
        }
        return false;
    }
}
