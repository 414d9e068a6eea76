/*
 * Starts one session and checks that the mod's registrations took effect: the id
 * evneza:shop_banner resolves to ModBlocks.SHOP_BANNER, the persistdebug command answers 1 and
 * chats a line starting with persistentState, and the use-block callback gives the expected result
 * for a shop bell.
 */
package com.evneza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evneza.block.ModBlocks;

import java.util.List;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.impl.launch.IntegratedSession;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void sessionStartsWithTheModsBlocksCommandsAndCallbacksRegistered() {
        IntegratedSession session = TestGame.start();
        try {
            assertEquals(ModBlocks.SHOP_BANNER, class_7923.field_41175.method_10223(new class_2960("evneza", "shop_banner")));

            assertEquals(1, session.runCommand("/evneza persistdebug"));
            List<class_2561> chat = session.getPlayer().field_13987.getChat();
            assertTrue(chat.get(0).getString().startsWith("persistentState"), chat.toString());

            class_2338 bell = new class_2338(2, 64, 0);
            session.getOverworld().method_8501(bell, ModBlocks.SHOP_BELL.method_9564());
            // The callback's invoker is called directly with a hit on the bell's top face, so only
            // the registered listeners decide the result, not a real click.
            class_1269 result = UseBlockCallback.EVENT.invoker().interact(session.getPlayer(), session.getOverworld(), class_1268.field_5808,
                new class_3965(class_243.method_24953(bell), class_2350.field_11036, bell, false));
            assertEquals(class_1269.field_5812, result);
        } finally {
            // Stopped in finally so that a failed assertion still ends the session.
            session.stop();
        }
    }
}
