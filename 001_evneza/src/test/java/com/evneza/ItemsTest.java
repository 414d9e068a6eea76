/*
 * Tests the mod's item mechanics, each in a fresh TestShop: recipe papers merged into a knowledge
 * book, reward books applied at an anvil, the effects of those books in combat, and the heat
 * carried by cooked food from a campfire, from water and from a furnace screen. The crafting,
 * anvil and furnace checks fill slots directly and then read or click the output slot, which is 0
 * in the crafting grid and 2 in the anvil and furnace screens. The HotFoodHelper readings take
 * shop.world and change as ticks pass, so each one is made after the ticks it depends on.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.item.HotFoodHelper;
import com.evneza.item.KnowledgeRecipeHelper;
import com.evneza.item.RewardBookHelper;

import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1642;
import net.minecraft.class_1706;
import net.minecraft.class_1720;
import net.minecraft.class_1723;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3914;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItemsTest {
    private TestShop shop;

    @BeforeEach
    void openShop() {
        shop = TestShop.open();
    }

    @AfterEach
    void closeShop() {
        shop.stop();
    }

    /** A recipe paper, as a regular customer gives one, for another recipe than the papers given. */
    private class_1799 paper(class_1799... others) {
        // If the new paper's tag equals that of any paper to avoid, a new one is drawn by
        // recursion, so the returned recipe differs from all of them.
        class_1799 paper = KnowledgeRecipeHelper.createRandomRecipePaper(shop.session.getServer(), new Random());
        for (class_1799 other : others) {
            if (paper.method_7969().equals(other.method_7969())) {
                return paper(others);
            }
        }
        return paper;
    }

    /** Puts the stacks in the player's 2x2 crafting grid and takes the result, as a shift-click does. */
    private class_1799 craft(class_1799... stacks) {
        class_1723 grid = shop.player.field_7498;
        for (int slot = 0; slot < stacks.length; slot++) {
            // Ingredients go in from slot 1 onwards, because slot 0 is the result.
            grid.method_7611(slot + 1).method_7673(stacks[slot]);
        }
        // The result is copied before the click, which takes the inputs and replaces what slot 0
        // holds.
        class_1799 result = grid.method_7611(0).method_7677().method_7972();
        grid.method_7593(0, 0, net.minecraft.class_1713.field_7794, shop.player);
        return result;
    }

    @Test
    void recipePapersMergeIntoAKnowledgeBookThatGrowsAndIsNotUsedUp() {
        class_1799 first = paper();
        // The same recipe twice refuses the whole batch.
        assertTrue(craft(new class_1799(class_1802.field_8529), first, first.method_7972()).method_7960());
        shop.player.field_7498.method_7611(1).method_7673(class_1799.field_8037);
        class_1799 second = paper(first);
        class_1799 book = craft(new class_1799(class_1802.field_8529), first, second);
        assertTrue(KnowledgeRecipeHelper.isKnowledgeRecipeBook(book));
        int recipes = KnowledgeRecipeHelper.getRecipeViews(book).size();
        assertTrue(recipes >= 1);
        // After the merge, the plain book in slot 1 is used up along with the papers.
        assertTrue(shop.player.field_7498.method_7611(1).method_7677().method_7960());
        class_1799 grown = craft(book, paper(first, second));
        // Merging one more unseen paper into the book adds exactly one recipe view.
        assertEquals(recipes + 1, KnowledgeRecipeHelper.getRecipeViews(grown).size());

        shop.player.method_6122(class_1268.field_5808, grown);
        // Using the grown book must leave exactly one copy in the main hand, and it must still be
        // a knowledge book.
        shop.player.field_13974.method_14256(shop.player, shop.world, grown, class_1268.field_5808);
        assertEquals(1, shop.player.method_6047().method_7947());
        assertTrue(KnowledgeRecipeHelper.isKnowledgeRecipeBook(shop.player.method_6047()));
    }

    @Test
    void rewardBookAtTheAnvilGoesOntoTheWeaponForFiveLevels() {
        // Builds an anvil screen at 2, 64, 2 for the player and opens it. With 7 levels to start,
        // the 5-level cost leaves 2.
        class_1706 anvil = new class_1706(1, shop.player.method_31548(), class_3914.method_17392(shop.world, new class_2338(2, 64, 2)));
        shop.player.field_7512 = anvil;
        shop.player.field_7520 = 7;
        anvil.method_7611(0).method_7673(new class_1799(class_1802.field_8528));
        anvil.method_7611(1).method_7673(RewardBookHelper.createScratchBook());
        assertEquals(5, anvil.method_17402());
        // A click with field_7794 on result slot 2 moves the combined sword into the inventory.
        anvil.method_7593(2, 0, net.minecraft.class_1713.field_7794, shop.player);
        class_1799 sword = class_1799.field_8037;
        // Keeps the last of slots 0 to 35 that holds a sword, or the empty stack if none does.
        for (int slot = 0; slot < 36; slot++) {
            sword = shop.player.method_31548().method_5438(slot).method_31574(class_1802.field_8528) ? shop.player.method_31548().method_5438(slot) : sword;
        }
        assertTrue(RewardBookHelper.hasScratch(sword), sword.toString());
        assertEquals(2, shop.player.field_7520);
        assertTrue(anvil.method_7611(1).method_7677().method_7960());

        // Refused: the same book again, a shield book on a sword, and a player short of levels.
        anvil.method_7611(0).method_7673(sword.method_7972());
        anvil.method_7611(1).method_7673(RewardBookHelper.createScratchBook());
        assertTrue(anvil.method_7611(2).method_7677().method_7960());
        anvil.method_7611(1).method_7673(RewardBookHelper.createWatchfulShieldBook());
        assertTrue(anvil.method_7611(2).method_7677().method_7960());
        // With a shield in slot 0 and the shield book still in slot 1, a result does appear, but
        // method_7674 refuses to let the player, now at 2 levels, take it.
        anvil.method_7611(0).method_7673(new class_1799(class_1802.field_8255));
        assertFalse(anvil.method_7611(2).method_7677().method_7960());
        assertFalse(anvil.method_7611(2).method_7674(shop.player));
        // A weapon that carries a book's lore line is no book itself.
        anvil.method_7611(0).method_7673(new class_1799(class_1802.field_8528));
        // A copy of the book-bearing sword in the book slot must give no result.
        anvil.method_7611(1).method_7673(sword.method_7972());
        assertTrue(anvil.method_7611(2).method_7677().method_7960());
    }

    @Test
    void scratchEchoesTheHitAndWolfBiteBleeds() {
        class_1799 sword = RewardBookHelper.applyBook(new class_1799(class_1802.field_8528), RewardBookHelper.createScratchBook(),
            shop.world.method_30349());
        sword = RewardBookHelper.applyBook(sword, RewardBookHelper.createBleedingBook(), shop.world.method_30349());
        shop.player.method_6122(class_1268.field_5808, sword);
        class_1642 zombie = shop.spawn(class_1299.field_6051, 2.5, 0.5);
        shop.player.field_13974.attackEntity(zombie);
        // The direct hit leaves the zombie at 19.
        assertEquals(19.0F, zombie.method_6032(), 0.001F);
        shop.session.tick(21);
        // Two echoes of half the hit, and the first bleeding tick of 2% of the zombie's health.
        assertEquals(19.0F - 1.0F - 0.4F, zombie.method_6032(), 0.001F);
    }

    @Test
    void watchfulShieldMarksTheBlockedAttackerAndHealsWhenItIsHurt() {
        class_1799 shield = RewardBookHelper.applyBook(new class_1799(class_1802.field_8255), RewardBookHelper.createWatchfulShieldBook(),
            shop.world.method_30349());
        // The shield goes in the off hand and is raised with method_6019, and health is set to 10
        // before the zombie appears at 0.5, 2.5.
        shop.player.method_6122(class_1268.field_5810, shield);
        shop.player.method_6019(class_1268.field_5810);
        shop.player.method_36456(0.0F);
        shop.player.method_6033(10.0F);
        class_1642 zombie = shop.spawn(class_1299.field_6051, 0.5, 2.5);
        // A 3.0 attack from the zombie is blocked, so the call returns false and health stays at
        // 10.
        assertFalse(shop.player.method_5643(shop.world.method_48963().method_48812(zombie), 3.0F));
        assertEquals(10.0F, shop.player.method_6032());
        // Hurting the marked zombie by 1.0 heals the player by 0.5, from 10 to 10.5.
        zombie.method_5643(shop.world.method_48963().method_48830(), 1.0F);
        assertEquals(10.5F, shop.player.method_6032(), 0.001F);
    }

    @Test
    void campfireCookedFoodIsHotUntilItsSixHundredTicksRunOut() {
        class_2338 campfire = new class_2338(12, 64, 12);
        shop.place(campfire, class_2246.field_17350.method_9564());
        // Using the campfire with field_8429 and waiting 600 ticks leaves cooked food as an item
        // entity within 1 of the campfire.
        shop.use(campfire, new class_1799(class_1802.field_8429));
        shop.session.tick(600);
        class_1799 cooked = shop.world.method_8390(class_1542.class, new class_238(campfire).method_1014(1.0), item -> true).get(0).method_6983();
        assertTrue(cooked.method_31574(class_1802.field_8373));
        // Checks for more than 590 rather than exactly 600, allowing for the ticks between cooking
        // and this reading. Another 600 ticks bring it to 0.
        assertTrue(HotFoodHelper.getRemainingHeatTicks(cooked, shop.world) > 590);
        shop.session.tick(600);
        assertEquals(0, HotFoodHelper.getRemainingHeatTicks(cooked, shop.world));
    }

    @Test
    void foodPickedUpFromWaterIsHotForASurvivalPlayerAndLosesItsHeatToACreativeOne() {
        // A cooked cod floats in a pool one block deep, and the player steps into it.
        class_2338 pool = new class_2338(12, 63, 12);
        // The pool block is set to field_10382 over a field_10340 floor, and the cod is spawned at
        // y 63.2 inside it.
        shop.world.method_8501(pool, class_2246.field_10382.method_9564());
        shop.world.method_8501(pool.method_10074(), class_2246.field_10340.method_9564());
        shop.world.method_8649(new class_1542(shop.world, 12.5, 63.2, 12.5, new class_1799(class_1802.field_8373)));
        shop.player.method_5814(12.5, 64.0, 12.5);
        shop.session.tick(5);
        // After 5 ticks the cod must be in slot 0 and carry more than 590 heat ticks.
        class_1799 picked = shop.player.method_31548().method_5438(0);
        assertTrue(picked.method_31574(class_1802.field_8373), picked.toString());
        assertTrue(HotFoodHelper.getRemainingHeatTicks(picked, shop.world) > 590);

        // Slot 0 is cleared and field_7477 is set, so the same stack dropped again returns to slot
        // 0 without active heat.
        shop.player.method_31548().method_5447(0, class_1799.field_8037);
        shop.player.method_31549().field_7477 = true;
        shop.world.method_8649(new class_1542(shop.world, 12.5, 63.2, 12.5, picked));
        shop.session.tick(5);
        assertTrue(shop.player.method_31548().method_5438(0).method_31574(class_1802.field_8373));
        assertFalse(HotFoodHelper.hasActiveHeat(shop.player.method_31548().method_5438(0), shop.world));
    }

    @Test
    void furnaceOutputIsHotMergesWithHotFoodCarriedAndKeepsHeatWhenSplit() {
        // A 3-slot class_1277 backs the class_1720 screen, and slot 2 is the output in both.
        class_1277 furnace = new class_1277(3);
        class_1720 screen = new class_1720(1, shop.player.method_31548(), furnace);
        shop.player.field_7512 = screen;
        furnace.method_5447(2, new class_1799(class_1802.field_8373, 2));
        // A field_7790 click on the output puts both cod on the cursor (method_34255), and all of
        // them must be hot. The click on slot 30 then puts them down.
        screen.method_7593(2, 0, net.minecraft.class_1713.field_7790, shop.player);
        assertTrue(HotFoodHelper.isEntireStackHot(screen.method_34255(), shop.world));
        screen.method_7593(30, 0, net.minecraft.class_1713.field_7790, shop.player);
        shop.session.tick(20);
        furnace.method_5447(2, new class_1799(class_1802.field_8373, 3));
        // Three more cod are quick-moved into the stack that is already carried, so it holds 2 + 3
        // = 5, all of them hot.
        screen.method_7593(2, 0, net.minecraft.class_1713.field_7794, shop.player);
        class_1799 carried = class_1799.field_8037;
        for (int slot = 0; slot < 36; slot++) {
            if (shop.player.method_31548().method_5438(slot).method_31574(class_1802.field_8373)) {
                assertTrue(carried.method_7960(), "the cod is in one stack");
                carried = shop.player.method_31548().method_5438(slot);
            }
        }
        assertEquals(5, carried.method_7947());
        assertEquals(5, HotFoodHelper.getActiveHotFoodCount(carried, shop.world));
        // Three hot among six: a split shares out those three, it does not copy them.
        carried.method_7933(1);
        HotFoodHelper.clearHeatData(carried);
        HotFoodHelper.markFreshlyPrepared(carried, shop.world, 3);
        class_1799 half = carried.method_7971(3);
        assertEquals(3, HotFoodHelper.getActiveHotFoodCount(half, shop.world) + HotFoodHelper.getActiveHotFoodCount(carried, shop.world));
        // A hot cod clicked onto five cod of which three are hot makes four hot, not six.
        carried.method_7933(2);
        furnace.method_5447(2, new class_1799(class_1802.field_8373, 1));
        screen.method_7593(2, 0, net.minecraft.class_1713.field_7790, shop.player);
        screen.method_7593(30, 0, net.minecraft.class_1713.field_7790, shop.player);
        assertEquals(6, carried.method_7947());
        assertEquals(4, HotFoodHelper.getActiveHotFoodCount(carried, shop.world));

        // Cooked food leaves the output only for a free slot or a hot stack of its kind: with only cold
        // cod to join, a quick move leaves it in the output.
        for (int slot = 0; slot < 36; slot++) {
            shop.player.method_31548().method_5447(slot, new class_1799(class_1802.field_8687, 64));
        }
        shop.player.method_31548().method_5447(0, new class_1799(class_1802.field_8373, 10));
        furnace.method_5447(2, new class_1799(class_1802.field_8373, 2));
        // The quick move from output slot 2 has no free slot and no hot cod stack to join, so both
        // cod stay in the output.
        screen.method_7601(shop.player, 2);
        assertEquals(2, furnace.method_5438(2).method_7947());
    }
}
