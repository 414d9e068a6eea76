/*
 * Starts a game session directly, without TestShop. It checks that the mod's advancements load and
 * can be granted, then crafts the attraction banner in the player's inventory grid. The session is
 * stopped in finally, so a failed assertion still shuts it down.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.item.ModItems;
import com.evneza.util.AdvancementHelper;

import java.util.List;

import net.fabricmc.loader.impl.launch.IntegratedSession;
import net.minecraft.class_1723;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class DataTest {
    @Test
    void advancementsLoadAndUnlockAndTheAttractionBannerRecipeCrafts() {
        IntegratedSession session = TestGame.start();
        try {
            session.runCommand("/evneza advancementdebug");
            List<class_2561> chat = session.getPlayer().field_13987.getChat();
            // The debug listing is 17 chat lines: index 0 plus 16 advancement lines, each of which
            // must be loaded and locked.
            assertEquals(17, chat.size());
            for (class_2561 line : chat.subList(1, 17)) {
                assertTrue(line.getString().endsWith("-> loaded / locked"), line.getString());
            }
            // Clearing the chat makes the next output start at index 0. After the grant, index 0
            // is the advancement message, and new_shop_opens is read at index 2.
            chat.clear();
            AdvancementHelper.grant(session.getPlayer(), "new_shop_opens");
            session.runCommand("/evneza advancementdebug");
            assertTrue(chat.get(0).getString().startsWith("Player has made the advancement ["), chat.get(0).getString());
            assertEquals("- evneza:new_shop_opens -> loaded / unlocked", chat.get(2).getString());

            class_1723 inventoryScreen = session.getPlayer().field_7498;
            // Grid slot 0 is the result slot. A white banner goes in slot 1 and one field_8687 in
            // each of slots 2 to 4, and the result must be the white attraction banner.
            inventoryScreen.method_7611(1).method_7673(new class_1799(class_7923.field_41178.method_10223(new class_2960("white_banner"))));
            for (int slot = 2; slot <= 4; slot++) {
                inventoryScreen.method_7611(slot).method_7673(new class_1799(class_1802.field_8687));
            }
            class_1799 result = inventoryScreen.method_7611(0).method_7677();
            assertEquals(ModItems.getAttractionBanner(class_1767.field_7952), result.method_7909());
            assertEquals("Attraction Banner", result.method_7964().getString());
        } finally {
            session.stop();
        }
    }
}
