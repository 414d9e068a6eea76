/*
 * Builds shop parts in the test world and checks how the shop manager takes them in. The parts are
 * banners in blocks and in item frames, attraction banners, tables and stairs, menu barrels, the
 * bell, job sites and beds. Each test opens a fresh TestShop with its open flag at TestShop.FLAG
 * and its table and chair, and stops it afterwards. Most checks read the manager's registries
 * through WorldPos keys built by at(), with the world's registry key and a block position.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.block.ModBlocks;
import com.evneza.item.ModItems;
import com.evneza.manager.ShopManager;
import com.evneza.manager.TableData;
import com.evneza.manager.VillagerAssignment;
import com.evneza.util.WorldPos;

import java.util.Optional;

import net.minecraft.class_1299;
import net.minecraft.class_1439;
import net.minecraft.class_1451;
import net.minecraft.class_1533;
import net.minecraft.class_1646;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2510;
import net.minecraft.class_2742;
import net.minecraft.class_2760;
import net.minecraft.class_3719;
import net.minecraft.class_4140;
import net.minecraft.class_4208;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ShopSetupTest {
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
     * Pairs a block position with this world's key, which is the form the manager's lookups take.
     */
    private WorldPos at(class_2338 pos) {
        return new WorldPos(shop.world.method_27983(), pos);
    }

    /**
     * Using the open flag swaps its block for the closed banner and ends the open range.
     */
    @Test
    void shopBannerUseOpensClosesTogglesWanderingAndBreakingUnregisters() {
        assertTrue(ShopManager.INSTANCE.isWithinOpenFlagRange(shop.world, TestShop.FLAG));
        shop.use(TestShop.FLAG, class_1799.field_8037);
        assertSame(ModBlocks.CLOSED_SHOP_BANNER, shop.world.method_8320(TestShop.FLAG).method_26204());
        assertFalse(ShopManager.INSTANCE.isWithinOpenFlagRange(shop.world, TestShop.FLAG));
        assertEquals("The shop is now closed.", shop.lastActionBar());
        // With method_5660(true) in effect, using the closed flag gives the wandering message
        // instead of toggling; the flag is then reset before the break.
        shop.player.method_5660(true);
        shop.use(TestShop.FLAG, class_1799.field_8037);
        assertEquals("Villagers may now wander through the shop.", shop.lastActionBar());
        shop.player.method_5660(false);
        // Breaking the flag block must remove its registration, not only close it.
        shop.breakBlock(TestShop.FLAG);
        assertFalse(ShopManager.INSTANCE.isFlagRegistered(at(TestShop.FLAG)));
    }

    @Test
    void shopBannerInAnItemFrameRunsTheShopWithItsGuideBanners() {
        class_1533 frame = new class_1533(shop.world, new class_2338(5, 65, 0), class_2350.field_11043);
        shop.world.method_8649(frame);
        shop.use(frame, new class_1799(ModItems.SHOP_BANNER));
        // One tick lets the frame's banner be registered as a frame flag.
        shop.session.tick();
        assertTrue(ShopManager.INSTANCE.isItemFrameFlag(at(frame.method_6896())));
        // The flag block inside the frame's range is now its guide: using it closes the frame's shop.
        shop.use(TestShop.FLAG, class_1799.field_8037);
        // The frame's item is swapped for the closed banner, and the frame's own position is no
        // longer in open range.
        assertTrue(frame.method_6940().method_31574(ModItems.CLOSED_SHOP_BANNER));
        assertFalse(ShopManager.INSTANCE.isWithinOpenFlagRange(shop.world, frame.method_6896()));
        // Four eighth turns make a half turn, which opens it again.
        for (int turn = 0; turn < 4; turn++) {
            shop.use(frame, class_1799.field_8037);
            shop.session.tick();
        }
        // After the half turn the frame holds the open banner again, and the guide flag block goes
        // back to the open banner.
        assertTrue(frame.method_6940().method_31574(ModItems.SHOP_BANNER));
        assertSame(ModBlocks.SHOP_BANNER, shop.world.method_8320(TestShop.FLAG).method_26204());
        // Attacking the frame removes the frame flag, and the guide block at TestShop.FLAG runs an
        // open shop of its own again.
        shop.player.field_13974.attackEntity(frame);
        shop.session.tick();
        assertFalse(ShopManager.INSTANCE.isItemFrameFlag(at(frame.method_6896())));
        assertTrue(ShopManager.INSTANCE.isWithinOpenFlagRange(shop.world, TestShop.FLAG));
    }

    @Test
    void attractionBannersRouteAVillagerToTheOpenShop() {
        // Two attraction banners are placed at x 18 and x 45, leading from the villager's spawn at
        // 50.5 toward the shop.
        shop.use(new class_2338(18, 63, 5), new class_1799(ModItems.getAttractionBanner(class_1767.field_7964)));
        shop.use(new class_2338(45, 63, 5), new class_1799(ModItems.getAttractionBanner(class_1767.field_7964)));
        // Banners placed on y 63 register at the block above, y 64.
        assertTrue(ShopManager.INSTANCE.isAttractionFlagRegistered(at(new class_2338(45, 64, 5))));
        class_1646 villager = shop.spawn(class_1299.field_6077, 50.5, 5.5);
        VillagerAssignment assignment = null;
        // The loop runs up to 1200 ticks while the villager is unassigned or still ROUTING_IN. At
        // tick 40 it must already be routing, so that the route is shown to come from the banners.
        for (int tick = 0; tick < 1200 && (assignment == null || assignment.state == VillagerAssignment.State.ROUTING_IN); tick++) {
            shop.session.tick();
            assignment = ShopManager.INSTANCE.getAssignment(villager.method_5667());
            if (tick == 40) {
                assertEquals(VillagerAssignment.State.ROUTING_IN, assignment.state);
            }
        }
        // Ending west of x 21 means the villager passed the nearer banner at x 18 and went on
        // toward the shop.
        assertTrue(villager.method_23317() < 21.0, "at " + villager.method_24515());
        assertNotNull(assignment);
    }

    @Test
    void boundaryWalksAGolemOutUnlessWanderingIsAllowed() {
        class_1439 golem = shop.spawn(class_1299.field_6147, 7.5, 7.5);
        shop.session.tick(300);
        // The first golem, spawned inside the shop, must end more than 15 blocks from 5.5, 5.5 on
        // x or on z after 300 ticks.
        assertTrue(Math.abs(golem.method_23317() - 5.5) > 15 || Math.abs(golem.method_23321() - 5.5) > 15, "at " + golem.method_24515());
        shop.player.method_5660(true);
        // With wandering allowed, a second golem must stay on its spawn block (7, 64, 7).
        shop.use(TestShop.FLAG, class_1799.field_8037);
        class_1439 visitor = shop.spawn(class_1299.field_6147, 7.5, 7.5);
        shop.session.tick(300);
        assertEquals(new class_2338(7, 64, 7), visitor.method_24515());
    }

    @Test
    void placedTableHasItsSlotsAndSeatsAndBreakingItReleasesTheCustomer() {
        shop.session.tick();
        TableData table = ShopManager.INSTANCE.getTable(at(TestShop.TABLE));
        // The placed test table offers 3 food slots and 2 villager seats.
        assertEquals(3, table.getFoodSlotCapacity());
        assertEquals(2, table.getVillagerSlotCapacity());
        class_1646 villager = shop.spawn(class_1299.field_6077, 8.5, 7.5);
        // The villager's order points at the chair, and the villager stands on it.
        assertEquals(TestShop.CHAIR, shop.waitForOrder(villager).standPoint);
        assertEquals(TestShop.CHAIR, villager.method_24515());
        shop.breakBlock(TestShop.TABLE);
        assertNull(ShopManager.INSTANCE.getTable(at(TestShop.TABLE)));
        VillagerAssignment left = ShopManager.INSTANCE.getAssignment(villager.method_5667());
        // After the table is broken, the customer must either be dropped or be LEAVING.
        assertTrue(left == null || left.state == VillagerAssignment.State.LEAVING);
    }

    @Test
    void upsideDownStairIsATableWithTwoSlotsAndOneSeat() {
        class_2338 stair = new class_2338(12, 64, 12);
        // The stair block state has the property field_11572 set to field_12619; the test expects
        // it to be taken for a table.
        shop.place(stair, class_2246.field_10563.method_9564().method_11657(class_2510.field_11572, class_2760.field_12619));
        // The open flag's scan, every 120 ticks, takes in the new table.
        shop.session.tick(120);
        TableData table = ShopManager.INSTANCE.getTable(at(stair));
        assertNotNull(table, "the stair was not taken for a table");
        // This stair table has fewer slots than the placed table: 2 food slots and 1 seat.
        assertEquals(2, table.getFoodSlotCapacity());
        assertEquals(1, table.getVillagerSlotCapacity());
    }

    @Test
    void menuBarrelPlacedNearAClosedFlagBecomesItsMenuAndANearerOneLaterDoesNot() {
        // A second flag is placed far from the test shop at (40, 64, 40), so its menu is not mixed
        // up with the main one.
        class_2338 flag = new class_2338(40, 64, 40);
        shop.place(flag, ModBlocks.CLOSED_SHOP_BANNER.method_9564());
        shop.use(flag, class_1799.field_8037);
        class_2338 first = new class_2338(48, 64, 40);
        // The first barrel, 8 blocks east of the flag, gets 16 of the item that is expected later
        // as the order.
        shop.place(first, ModBlocks.MENU_BARREL.method_9564());
        ((class_3719) shop.world.method_8321(first)).method_5447(0, new class_1799(class_1802.field_8512, 16));
        // One tick is allowed before the nearer barrel exists, so the first barrel can become the
        // menu.
        shop.session.tick();
        class_2338 nearer = new class_2338(42, 64, 40);
        // The nearer barrel, 2 blocks east, holds a different item; the final order shows that it
        // did not replace the first menu.
        shop.place(nearer, ModBlocks.MENU_BARREL.method_9564());
        ((class_3719) shop.world.method_8321(nearer)).method_5447(0, new class_1799(class_1802.field_8229, 16));
        // These blocks build a table and seat for this flag; menuOrder then seats a villager at
        // 44.5, 46.5 with (44, 65, 43) as its table.
        shop.place(new class_2338(44, 64, 43), class_2246.field_10620.method_9564());
        shop.place(new class_2338(44, 65, 43), class_2246.field_10484.method_9564());
        shop.place(new class_2338(44, 64, 44), class_2246.field_10563.method_9564().method_11657(class_2510.field_11571, class_2350.field_11035));
        shop.world.method_8501(new class_2338(45, 64, 44), class_2246.field_10137.method_9564());
        // The flag is used a second time before the order is placed.
        shop.use(flag, class_1799.field_8037);
        assertEquals(class_1802.field_8512, shop.menuOrder(44.5, 46.5, new class_2338(44, 65, 43)).requestedFood);
    }

    @Test
    void bellByDayGathersAnimalsWithABossBarThenRests() {
        class_2338 bell = new class_2338(3, 64, 3);
        shop.place(bell, ModBlocks.SHOP_BELL.method_9564());
        // The cat starts at x 45.5, far from the bell, so gathering can be seen as movement toward
        // it.
        class_1451 cat = shop.spawn(class_1299.field_16281, 45.5, 5.5);
        shop.use(bell, class_1799.field_8037);
        assertTrue(shop.lastActionBar().contains("the bell"), shop.lastActionBar());
        // Ringing by day must start the gathering for the cat and show the bell's progress bar to
        // the player.
        assertTrue(ShopManager.INSTANCE.isAnimalBellGathering(cat.method_5667()));
        assertTrue(ShopManager.INSTANCE.isPlayerViewingBellProgressBar(shop.player));
        shop.session.tick(100);
        // After 100 ticks the cat must have come west of x 40.
        assertTrue(cat.method_23317() < 40.0, "at " + cat.method_24515());
        shop.use(bell, class_1799.field_8037);
        // A second ring inside the rest period gives two messages. The second-to-last reports the
        // 5 minutes left, and the last reports the customers who left.
        assertEquals("The bell needs to rest: 5 min 0 s left.", shop.chat().get(shop.chat().size() - 2).getString());
        assertEquals("Too much ringing! 1 customer(s) got annoyed and left.", shop.lastChat());
    }

    @Test
    void bellAtNightDoesNothing() {
        class_2338 bell = new class_2338(3, 64, 3);
        shop.place(bell, ModBlocks.SHOP_BELL.method_9564());
        class_1451 cat = shop.spawn(class_1299.field_16281, 45.5, 5.5);
        // The world time is set to 18000 before ringing; the test expects the bell to do nothing
        // then.
        shop.world.method_29199(18000L);
        shop.use(bell, class_1799.field_8037);
        assertFalse(ShopManager.INSTANCE.isAnimalBellGathering(cat.method_5667()));
        // Nothing may be sent to the action bar either.
        assertTrue(shop.actionBar().isEmpty(), shop.actionBar().toString());
    }

    @Test
    void jobSitesNearAShopFlagAreNotClaimed() {
        class_2338 nearOpenFlag = new class_2338(9, 64, 9);
        // A barrel is set directly near the open flag, and no point of interest may be recorded at
        // its position.
        shop.world.method_8501(nearOpenFlag, class_2246.field_16328.method_9564());
        assertTrue(shop.world.method_19494().method_22874(nearOpenFlag).isEmpty());
        class_2338 cauldron = new class_2338(40, 64, 40);
        // The cauldron is set before the flag that makes it off-limits is placed next to it.
        shop.world.method_8501(cauldron, class_2246.field_10593.method_9564());
        class_2338 laterFlag = new class_2338(40, 64, 44);
        shop.place(laterFlag, ModBlocks.SHOP_BANNER.method_9564());
        // The later flag is used once after it is placed.
        shop.use(laterFlag, class_1799.field_8037);
        class_2338 farBarrel = new class_2338(58, 64, 30);
        shop.world.method_8501(farBarrel, class_2246.field_16328.method_9564());
        class_1646 villager = shop.spawn(class_1299.field_6077, 42.5, 38.5);
        shop.session.tick(40);
        // The villager, spawned close to the cauldron, must instead hold the far barrel at (58,
        // 64, 30) in its memory.
        assertEquals(Optional.of(class_4208.method_19443(shop.world.method_27983(), farBarrel)),
            villager.method_18868().method_18904(class_4140.field_18439));
    }

    @Test
    void villagersClaimNeitherThePlayersSpawnBedNorAFluffyBed() {
        // Using the spawn bed makes it the player's spawn point.
        class_2338 spawnBed = bed(new class_2338(20, 64, 20));
        shop.use(spawnBed, class_1799.field_8037);
        assertEquals(spawnBed, shop.player.method_26280());
        // The fluffy bed is placed between the spawn bed and the ordinary bed at (32, 64, 20);
        // neither of the first two may be claimed.
        shop.use(new class_2338(24, 63, 20), new class_1799(ModItems.getFluffyAssistantBed(class_1767.field_7964)));
        class_2338 ordinaryBed = bed(new class_2338(32, 64, 20));
        class_1646 villager = shop.spawn(class_1299.field_6077, 22.5, 22.5);
        shop.session.tick(40);
        // After 40 ticks the villager's bed memory must point at the head of the ordinary bed.
        assertEquals(Optional.of(class_4208.method_19443(shop.world.method_27983(), ordinaryBed)),
            villager.method_18868().method_18904(class_4140.field_18438));
    }

    /** A red bed with its foot at the position and its head one block south; the head is returned. */
    private class_2338 bed(class_2338 foot) {
        // The same facing is used for both halves; the head is told apart by the second property
        // set on it.
        net.minecraft.class_2680 state = class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, class_2350.field_11035);
        shop.world.method_8501(foot, state);
        class_2338 head = foot.method_10093(class_2350.field_11035);
        shop.world.method_8501(head, state.method_11657(class_2244.field_9967, class_2742.field_12560));
        return head;
    }
}
