/*
 * Client-side tests on a TestShop world, driven through the test session's client: they check that
 * assistants render with their own skin and no clothing, that a badly sized skin file is rejected,
 * that hot food shows heat in the hotbar and item bar, that the creative inventory lists and
 * merges the mod's stacks, that using an animal assistant swings the hand, and that a knowledge
 * book opens a paged screen. Rendering checks read what the test client recorded, such as drawn
 * text lines, the last texture a renderer used and the dressed entities, rather than pixels.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.client.AssistantSkinManager;
import com.evneza.client.KnowledgeRecipeScreen;
import com.evneza.item.HotFoodHelper;
import com.evneza.item.KnowledgeRecipeHelper;
import com.evneza.item.ModItems;
import com.evneza.item.RewardBookHelper;
import com.evneza.item.ShopAssistantHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1451;
import net.minecraft.class_1646;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_4019;
import net.minecraft.class_4587;
import net.minecraft.class_481;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_963;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientTest {
    private TestShop shop;
    private class_310 client;

    @BeforeEach
    void openShop() {
        shop = TestShop.open();
        // Taken from the session after each new shop, so it always belongs to the shop of the
        // running test.
        client = shop.session.getClient();
    }

    @AfterEach
    void closeShop() {
        shop.stop();
    }

    /**
     * The same egg-hatching helper as in the assistants tests: use the egg on the floor block and
     * return the mob standing on it.
     */
    private <T extends net.minecraft.class_1308> T hatch(class_1799 egg, Class<T> type, int x, int z) {
        shop.use(new class_2338(x, 63, z), egg);
        return shop.world.method_8390(type, new class_238(new class_2338(x, 64, z)).method_1014(0.5), entity -> true).get(0);
    }

    @Test
    void assistantsWearTheirSkinWithoutClothingAndFoxesTilt() {
        class_1646 assistant = hatch(ShopAssistantHelper.createSpawnEgg(), class_1646.class, 3, 3);
        class_1646 villager = shop.spawn(class_1299.field_6077, -10.5, -10.5);
        // The cast through Object gets past the compile-time type check so the renderer's
        // recording methods can be reached.
        class_963 renderer = (class_963) (Object) client.rendererFor(assistant);
        // A frame is rendered so the plain villager spawned above is drawn and recorded before the
        // assistant is rendered alone.
        client.render(0, 0);
        renderer.method_3936(assistant, 0.0F, 1.0F, new class_4587(), null, 0);
        // The assistant must draw with the regular built-in skin, getTexture(false), and not with
        // the texture the renderer picks for a plain villager.
        assertEquals(AssistantSkinManager.getTexture(false), renderer.getLastTexture());
        assertNotEquals(renderer.method_4151(villager), renderer.getLastTexture());
        // The clothing layer must have dressed the plain villager but not the assistant.
        assertTrue(renderer.getClothing().getDressed().contains(villager));
        assertFalse(renderer.getClothing().getDressed().contains(assistant));

        class_4019 fox = hatch(ShopAssistantHelper.createFoxSpawnEgg(), class_4019.class, 6, 3);
        class_4587 level = new class_4587();
        // Rendered once at the fox's starting pitch and again at pitch 40; different top matrices
        // show the pitch tilts the model.
        client.rendererFor(fox).method_3936(fox, 0.0F, 1.0F, level, null, 0);
        fox.method_36457(40.0F);
        class_4587 diving = new class_4587();
        client.rendererFor(fox).method_3936(fox, 0.0F, 1.0F, diving, null, 0);
        assertNotEquals(level.peekMatrix(), diving.peekMatrix());
    }

    @Test
    void aSkinOfTheWrongSizeIsIgnoredAndTheBuiltInTextureKept() throws java.io.IOException {
        // A 64 by 32 image is written as the mini assistant's skin; the shop is then reopened so
        // skins are loaded again and this size must be rejected.
        java.nio.file.Path skin = TestGame.GAME_DIR.resolve("config/FoodVendor/skins/mini_shop_assistant.png");
        java.awt.image.BufferedImage wide = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        javax.imageio.ImageIO.write(wide, "png", skin.toFile());
        try {
            shop.stop();
            shop = TestShop.open();
            // The mini skin falls back to the built-in texture named here and still differs from
            // the regular assistant's.
            assertEquals(new net.minecraft.class_2960("minecraft", "textures/entity/wandering_trader.png"), AssistantSkinManager.getTexture(true));
            assertNotEquals(AssistantSkinManager.getTexture(true), AssistantSkinManager.getTexture(false));
        } finally {
            // Deleted even on failure, so later tests do not load the badly sized skin.
            java.nio.file.Files.delete(skin);
        }
    }

    @Test
    void hotbarHeatAndItemBarShowWarmFood() {
        class_1799 cod = new class_1799(class_1802.field_8373, 2);
        // Marks the cod as just prepared, stamped with the world's time, before it goes into
        // hotbar slot 0.
        HotFoodHelper.markFreshlyPrepared(cod, shop.world);
        shop.player.method_31548().method_5447(0, cod);
        // One tick lets the server inventory reach the client player's copy read below.
        shop.session.tick(1);
        class_1799 seen = client.field_1724.method_31548().method_5438(0);
        assertTrue(seen.method_7909().method_31567(seen));
        // 13 is the full width of the vanilla item bar, as the food was marked only a tick
        // earlier.
        assertEquals(13, seen.method_7909().method_31569(seen));
        int fills = client.render(0, 0).getDrawn().size();
        shop.player.method_31548().method_5447(0, new class_1799(class_1802.field_8373, 2));
        shop.session.tick(1);
        // The same cod without the heat mark draws three fewer items in the frame, the ones the
        // heat display adds.
        assertEquals(fills - 3, client.render(0, 0).getDrawn().size());
        assertFalse(client.field_1724.method_31548().method_5438(0).method_7909().method_31567(client.field_1724.method_31548().method_5438(0)));
    }

    @Test
    void theCreativeInventoryListsTheModsItemsInItsTabs() {
        // Opening the creative screen fills the item groups that tab reads from.
        client.method_1507(new class_481(client.field_1724));
        assertTrue(tab(new class_2960("spawn_eggs")).stream().anyMatch(ShopAssistantHelper::isMiniShopAssistantEgg));
        assertTrue(tab(new class_2960("combat")).stream().anyMatch(RewardBookHelper::isCustomRewardBook));
        // The shop banner must be the first stack in the mod's own group.
        assertEquals(ModItems.SHOP_BANNER, tab(ModItems.FOOD_VENDOR_GROUP_KEY.method_29177()).get(0).method_7909());
    }

    private List<class_1799> tab(class_2960 id) {
        // Looks the group up by id in the item group registry and returns its displayed stacks.
        return class_7923.field_44687.method_10223(id).method_47313();
    }

    @Test
    void hotStacksOfOneFoodMergeInTheCreativeInventory() {
        // Turns on creative mode so the creative screen acts on the real inventory.
        shop.player.method_31549().field_7477 = true;
        class_1799 older = new class_1799(class_1802.field_8373, 2);
        HotFoodHelper.markFreshlyPrepared(older, shop.world);
        // One tick between the two markings gives the stacks different preparation times.
        shop.session.tick(1);
        class_1799 newer = new class_1799(class_1802.field_8373, 3);
        HotFoodHelper.markFreshlyPrepared(newer, shop.world);
        shop.player.method_31548().method_5447(0, older);
        shop.player.method_31548().method_5447(1, newer);
        shop.session.tick(1);
        class_481 screen = new class_481(client.field_1724);
        client.method_1507(screen);
        // Slots 36 and 37 are the first two hotbar slots.
        screen.clickSlot(37, 0, class_1713.field_7790);
        screen.clickSlot(36, 0, class_1713.field_7790);
        // An empty cursor and 5 in slot 0, the 2 plus 3, show the two hot stacks merged despite
        // their different times, leaving slot 1 empty.
        assertTrue(screen.method_17577().method_34255().method_7960());
        assertEquals(5, shop.player.method_31548().method_5438(0).method_7947());
        assertTrue(shop.player.method_31548().method_5438(1).method_7960());
    }

    @Test
    void holdingUseOnAnAnimalAssistantSwingsTheHand() {
        hatch(ShopAssistantHelper.createCatSpawnEgg(), class_1451.class, 3, 3);
        // The player stands two blocks from the cat; yaw 0 and pitch 30 aim the crosshair down at
        // it.
        shop.player.method_5814(3.5, 64.0, 1.5);
        class_746 player = client.field_1724;
        player.method_36456(0.0F);
        player.method_36457(30.0F);
        shop.session.tick(1);
        // The crosshair must rest on an entity before the use key is pressed.
        assertTrue(client.field_1765 instanceof class_3966, String.valueOf(client.field_1765));
        // The swing flag is cleared first, so only the held use key can set it again.
        player.field_6252 = false;
        client.field_1690.field_1904.method_23481(true);
        shop.session.tick(1);
        assertTrue(player.field_6252);
    }

    @Test
    void usingAKnowledgeBookOpensItsPagesWithNavigationAndTooltips() {
        List<class_1799> papers = new ArrayList<>();
        while (papers.size() < 3) {
            // Papers with NBT equal to one already kept are skipped, so the book gets three
            // different recipes.
            class_1799 paper = KnowledgeRecipeHelper.createRandomRecipePaper(shop.session.getServer(), new Random());
            if (papers.stream().noneMatch(other -> other.method_7969().equals(paper.method_7969()))) {
                papers.add(paper);
            }
        }
        class_1799 book = KnowledgeRecipeHelper.createKnowledgeBookFromPapers(papers);
        shop.player.method_6122(class_1268.field_5808, book);
        shop.session.tick(1);
        // Uses the book through the client's interaction manager, as a right click would.
        client.field_1761.method_2919(client.field_1724, class_1268.field_5808);
        assertTrue(client.field_1755 instanceof KnowledgeRecipeScreen);
        // Opening the book leaves the stack in hand at 1, so it is not used up.
        assertEquals(1, shop.player.method_6047().method_7947());
        String index = String.join("\n", client.render(0, 0).getDrawn());
        for (KnowledgeRecipeHelper.RecipeView recipe : KnowledgeRecipeHelper.getRecipeViews(book)) {
            assertTrue(index.contains(recipe.output().method_7964().getString()), index);
        }
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        // Mirrors the screen's layout: the panel is at most 420 by 250 and keeps 10 pixels of
        // margin on a smaller window, centred, with the navigation row 25 above its bottom; on a
        // 480 by 270 window panelX is 30, panelY 10 and navY 235.
        int panelWidth = Math.min(420, width - 20);
        int panelHeight = Math.min(250, height - 20);
        int panelX = (width - panelWidth) / 2;
        int panelY = (height - panelHeight) / 2;
        int navY = panelY + panelHeight - 25;
        // The next button turns to the second index page and the previous one back.
        client.field_1755.method_25402(panelX + panelWidth - 30, navY + 9, 0);
        assertTrue(String.join("\n", client.render(0, 0).getDrawn()).contains("2/"));
        // The previous button at 20 pixels in from the left brings back exactly the first index
        // page.
        client.field_1755.method_25402(panelX + 20, navY + 9, 0);
        assertEquals(index, String.join("\n", client.render(0, 0).getDrawn()));
        // An index entry opens its recipe; hovering an ingredient shows its tooltip.
        KnowledgeRecipeHelper.RecipeView first = KnowledgeRecipeHelper.getRecipeViews(book).get(0);
        // The first index entry sits 80 pixels below the panel top, and clicking it opens that
        // recipe's page.
        client.field_1755.method_25402(panelX + 20, panelY + 80, 0);
        String ingredient = first.ingredients().get(0).alternatives().get(0).method_7964().getString();
        // Renders with the mouse at 150 pixels below the panel top, over the recipe's first
        // ingredient.
        List<String> page = client.render(panelX + 20, panelY + 150).getDrawn();
        // Tooltips are recorded as lines starting with "tooltip ", and the line must end with the
        // first alternative of the first ingredient.
        assertTrue(page.stream().anyMatch(line -> line.startsWith("tooltip ") && line.endsWith(ingredient)), page.toString());
        // The middle button of the navigation row returns from a recipe page to the same index
        // page.
        client.field_1755.method_25402(panelX + panelWidth / 2, navY + 9, 0);
        assertEquals(index, String.join("\n", client.render(0, 0).getDrawn()));
    }
}
