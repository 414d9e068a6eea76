/*
 * Drives a running test shop through a whole world lifecycle: the config file, a world restart,
 * chunk unloads and data pack reloads. The shop state is expected to come back each time. Each
 * test opens its own TestShop and stops it in a finally block, because the manager singleton and
 * the config file outlast a single test. The config test also writes "{}" back and reloads at the
 * end, so that later tests start from the default multipliers.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.config.FoodVendorConfig;
import com.evneza.item.ModItems;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ShopManager;
import com.evneza.manager.VillagerAssignment;
import com.evneza.util.WorldPos;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1451;
import net.minecraft.class_1533;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2742;

import org.junit.jupiter.api.Test;

class LifecycleTest {
    /**
     * Path of the JSON config under the test game directory. FoodVendorConfig.load() reads this
     * file and may rewrite it.
     */
    private static final Path CONFIG = TestGame.GAME_DIR.resolve("config").resolve("FoodVendor").resolve("config.json");

    /** A forced five-star meal of bread, as the review debug line reports its emeralds. */
    private static int fiveStarBreadEmeralds(TestShop shop) {
        // With review debug on, the review line reports its emeralds in chat; the command is not
        // switched off again here.
        shop.session.runCommand("/evneza villagerreviewdebug on");
        // menuOrder seats a villager at 8.5, 7.5 and waits for its order at the table; the
        // requested food is what the table is then given.
        VillagerAssignment order = shop.menuOrder(8.5, 7.5, TestShop.TABLE);
        shop.session.runCommand("/evneza forcevillagerfivestar");
        // Chat is cleared after the force command, so the only "emeralds " line found afterwards
        // comes from this meal's review.
        shop.chat().clear();
        shop.use(TestShop.TABLE, new class_1799(order.requestedFood));
        // 260 ticks give the villager time to eat and be reviewed; if no review line has appeared
        // by then, orElseThrow fails the test.
        shop.session.tick(260);
        String review = shop.chat().stream().map(class_2561::getString).filter(line -> line.contains("emeralds ")).findFirst().orElseThrow();
        // The regex keeps only the digits between "emeralds " and the next comma, so "... emeralds
        // 12, ..." gives 12.
        return Integer.parseInt(review.replaceAll(".*emeralds (\\d+),.*", "$1"));
    }

    /**
     * Config multipliers are written, snapped and reread, and they scale both the waiting time and
     * the reward.
     */
    @Test
    void configIsWrittenSnappedAndRereadAndItsMultipliersScaleWaitsAndRewards() throws IOException {
        TestShop shop = TestShop.open();
        try {
            assertTrue(Files.exists(CONFIG));
            // The baseline reward is measured first, while the config still holds its defaults, so
            // the doubled value below has something to compare with.
            int plainEmeralds = fiveStarBreadEmeralds(shop);
            // A reward multiplier a little above 2 must still double the reward: the test expects
            // it to be snapped to an allowed value, not used as is.
            Files.writeString(CONFIG, "{\"waiting_time_multiplier\": 2.0, \"reward_multiplier\": 2.0000001}");
            FoodVendorConfig.load();
            VillagerAssignment order = shop.waitForOrder(shop.spawn(class_1299.field_6077, 8.5, 7.5));
            // A special order and a plain one have different expected timers under the doubled
            // wait, and each is allowed a tolerance of 2.
            assertEquals(order.specialOrder ? 6000 : 1200, order.timer, 2);
            shop.use(TestShop.TABLE, new class_1799(order.requestedFood));
            // This order is served and left to finish, so the next forced five-star meal starts
            // with a free table.
            shop.session.tick(400);
            assertEquals(2 * plainEmeralds, fiveStarBreadEmeralds(shop));

            // 1.25 is not among the allowed values; after load() the file must hold 1.0 and list
            // its 6 allowed values.
            Files.writeString(CONFIG, "{\"waiting_time_multiplier\": 1.25}");
            FoodVendorConfig.load();
            JsonObject written = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
            assertEquals(1.0, written.get("waiting_time_multiplier").getAsDouble());
            assertEquals(6, written.getAsJsonArray("allowed_values").size());
            // Unparsable content falls back to 1.0 for the waiting multiplier. The file is
            // rewritten, so reward_multiplier can be read back as 1.0.
            Files.writeString(CONFIG, "not json at all");
            FoodVendorConfig.load();
            assertEquals(1.0, FoodVendorConfig.waitingTimeMultiplier());
            assertEquals(1.0, JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().get("reward_multiplier").getAsDouble());
        } finally {
            // An empty object is written back and reloaded, so whatever this test set does not
            // carry over into other tests.
            Files.writeString(CONFIG, "{}");
            FoodVendorConfig.load();
            shop.stop();
        }
    }

    /**
     * Flags, rewards, the protected bed, table food and the regular customer are all expected to
     * survive a world stop and restart.
     */
    @Test
    void shopStateSurvivesStoppingAndStartingTheWorldAgain() {
        TestShop shop = TestShop.open();
        // The world directory's parent is kept so TestShop.resume can open the same save after
        // stop().
        Path gameDir = shop.session.getServer().getWorldDirectory().getParent();
        // The regular waits outside the shop, so it is not a customer yet when the world stops.
        class_1646 regular = shop.spawn(class_1299.field_6077, -25.5, -25.5);
        // The player is put next to the regular because forceregularcustomer promotes the villager
        // nearest to the player; the player then goes back to the shop.
        shop.player.method_5814(-24.5, 64.0, -25.5);
        shop.session.runCommand("/evneza forceregularcustomer");
        shop.player.method_5814(0.5, 64.0, 0.5);
        class_2338 bed = new class_2338(20, 64, 21);
        // The two block states are laid out as in ShopSetupTest.bed: this one is the foot, and
        // bed, with the second property set, is the head.
        shop.world.method_8501(bed.method_10093(class_2350.field_11043), class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, class_2350.field_11035));
        shop.world.method_8501(bed, class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, class_2350.field_11035)
            .method_11657(class_2244.field_9967, class_2742.field_12560));
        // Using the bed with an empty hand is what ShopSetupTest checks as setting the player's
        // spawn there; after the restart that bed must still be protected from villagers.
        shop.use(bed, class_1799.field_8037);
        class_1451 gift = shop.catWithAGift();
        assertNotNull(gift);
        // Only the UUID is kept, because the entity object does not outlive the stopped world.
        UUID giver = gift.method_5667();
        // This item goes onto the table before the stop, and after the restart it must be the
        // first display stack.
        shop.use(TestShop.TABLE, new class_1799(class_1802.field_8229));
        // Twenty ticks let the table take the item before the world is saved on stop.
        shop.session.tick(20);
        shop.stop();

        TestShop again = TestShop.resume(gameDir);
        try {
            // The resumed world is ticked before any checks, so the shop state can be rebuilt
            // first.
            again.session.tick(25);
            assertTrue(ShopManager.INSTANCE.isWithinOpenFlagRange(again.world, TestShop.FLAG));
            assertTrue(ShopManager.INSTANCE.isAnimalWaitingForRewardPickup(giver));
            // A fresh random UUID stands for any villager, so the bed must be protected from all
            // of them, not from one particular villager.
            assertTrue(ShopManager.INSTANCE.isBedProtectedFromVillager(again.world, bed, UUID.randomUUID()));
            again.session.runCommand("/evneza persistdebug");
            List<String> lines = again.chat().stream().map(class_2561::getString).toList();
            // The pattern keeps a line's trailing digits, so "tables: 3" becomes "3". A line
            // without trailing digits is left whole, and then the whole lines are compared.
            String number = ".*?(\\d+)$";
            // The test expects the sixth- and fifth-last lines of persistdebug to give the same
            // numbers as the second- and last lines.
            assertEquals(lines.get(lines.size() - 6).replaceAll(number, "$1"), lines.get(lines.size() - 2).replaceAll(number, "$1"));
            assertEquals(lines.get(lines.size() - 5).replaceAll(number, "$1"), lines.get(lines.size() - 1).replaceAll(number, "$1"));
            assertTrue(ShopManager.INSTANCE.getTable(new WorldPos(again.world.method_27983(), TestShop.TABLE))
                .displayItemStacks[0].method_31574(class_1802.field_8229));

            // The regular, back in the world, gets a recipe paper for a five-star meal.
            class_1646 back = (class_1646) again.world.method_14190(regular.method_5667());
            // The regular is looked up by its saved UUID in the new world and moved to the same
            // seat spot used by menuOrder.
            back.method_5814(8.5, 64.0, 7.5);
            again.session.runCommand("/evneza forcevillagerfivestar");
            again.use(TestShop.TABLE, new class_1799(again.waitForOrder(back).requestedFood));
            again.session.tick(260);
            // Exactly one recipe paper item must lie within 6 blocks of the table after the
            // five-star meal.
            assertTrue(again.world.method_8390(net.minecraft.class_1542.class, new class_238(TestShop.TABLE).method_1014(6.0),
                item -> com.evneza.item.KnowledgeRecipeHelper.isRecipePaper(item.method_6983())).size() == 1);
        } finally {
            again.stop();
        }
    }

    /**
     * Assistants, customers, frame flags and table food must come back after their chunk is
     * unloaded and loaded again.
     */
    @Test
    void assistantsCustomersFrameFlagsAndTableFoodReattachAfterTheirChunkReloads() {
        TestShop shop = TestShop.open();
        try {
            shop.use(new class_2338(3, 63, 3), ShopAssistantHelper.createCatSpawnEgg());
            // The frame hangs near the flag block at (12, 65, 0) and holds the shop banner, which
            // makes it a frame flag.
            class_1533 frame = new class_1533(shop.world, new class_2338(12, 65, 0), class_2350.field_11043);
            shop.world.method_8649(frame);
            shop.use(frame, new class_1799(ModItems.SHOP_BANNER));
            class_1646 customer = shop.spawn(class_1299.field_6077, 8.5, 7.5);
            VillagerAssignment order = shop.waitForOrder(customer);
            // The extra ticks let the hatched cat move before its position is read.
            shop.session.tick(20);
            class_1451 before = shop.world.method_8390(class_1451.class, new class_238(new class_2338(3, 64, 3)).method_1014(20.0), cat -> true).get(0);
            // Shifting a block coordinate right by 4 gives its chunk coordinate and rounds toward
            // minus infinity: x 3 gives 0, and x -1 gives -1.
            int catChunkX = before.method_24515().method_10263() >> 4;
            int catChunkZ = before.method_24515().method_10260() >> 4;
            // Chunk 0, 0 holds the customer at 8.5, 7.5 and the frame at 12, 0; the cat's chunk is
            // unloaded too, in case it has wandered into another one.
            shop.world.unloadChunk(0, 0);
            shop.world.unloadChunk(catChunkX, catChunkZ);
            // All three entity objects must be removed by the unload; otherwise the reattach below
            // would have nothing to prove.
            assertTrue(before.method_31481() && customer.method_31481() && frame.method_31481());
            shop.world.method_8497(0, 0);
            shop.world.method_8497(catChunkX, catChunkZ);
            // 140 ticks give the reloaded entities time to be rebound to the shop records.
            shop.session.tick(140);
            assertTrue(ShopManager.INSTANCE.isItemFrameFlag(new WorldPos(shop.world.method_27983(), frame.method_6896())));
            VillagerAssignment restored = ShopManager.INSTANCE.getAssignment(customer.method_5667());
            assertEquals(order.requestedFood, restored.requestedFood);
            class_1451 cat = (class_1451) shop.world.method_14190(before.method_5667());
            // The cat found by the same UUID is a new object after the reload, yet it must still
            // count as a shop assistant.
            assertTrue(ShopAssistantHelper.isCatShopAssistant(cat) && cat != before);
            shop.use(TestShop.TABLE, new class_1799(order.requestedFood));
            shop.session.tick(5);
            // Serving the original order after the reload must move the restored customer to
            // EATING, which shows that the table and the assignment were relinked.
            assertEquals(VillagerAssignment.State.EATING, ShopManager.INSTANCE.getAssignment(customer.method_5667()).state);
        } finally {
            shop.stop();
        }
    }

    /**
     * Only a successful data pack reload may clear the prepared food cache.
     */
    @Test
    void aSuccessfulDataPackReloadDropsThePreparedFoodCacheAndAFailedOneKeepsIt() throws ReflectiveOperationException {
        TestShop shop = TestShop.open();
        try {
            shop.session.runCommand("/evneza forcespecialorder");
            shop.waitForOrder(shop.spawn(class_1299.field_6077, 8.5, 7.5));
            // preparedOrderFoodsReady is private, so it is read by reflection from the singleton
            // instance.
            java.lang.reflect.Field ready = ShopManager.class.getDeclaredField("preparedOrderFoodsReady");
            ready.setAccessible(true);
            // After the forced special order has been placed, the field must be true; the checks
            // below rely on that starting value.
            assertTrue(ready.getBoolean(ShopManager.INSTANCE));
            // A reload end event with success false and no resource manager must leave the flag
            // untouched.
            ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(shop.session.getServer(), null, false);
            assertTrue(ready.getBoolean(ShopManager.INSTANCE));
            // A real reload through the server must succeed and reset the flag to false.
            assertTrue(shop.session.getServer().reloadResources());
            assertFalse(ready.getBoolean(ShopManager.INSTANCE));
        } finally {
            shop.stop();
        }
    }
}
