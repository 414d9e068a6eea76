package com.evneza;

import com.evneza.block.ModBlocks;
import com.evneza.manager.AnimalAssignment;
import com.evneza.manager.ShopManager;
import com.evneza.manager.VillagerAssignment;
import com.evneza.util.TableUtil;

import java.util.List;

import net.fabricmc.loader.impl.launch.IntegratedSession;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1451;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2510;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3719;
import net.minecraft.class_3965;

/**
 * A session on a stone floor in daylight with an open shop flag, set up by the player's own
 * clicks: a table (a pressure plate on a fence) with one chair, and a menu barrel stocked with
 * bread.
 */
final class TestShop {
    static final class_2338 FLAG = new class_2338(5, 64, 5);
    static final class_2338 TABLE = new class_2338(8, 65, 5);
    static final class_2338 CHAIR = new class_2338(8, 64, 6);
    static final class_2338 MENU_BARREL = new class_2338(4, 64, 8);

    final IntegratedSession session;
    final class_3218 world;
    final class_3222 player;

    private TestShop(IntegratedSession session) {
        this.session = session;
        this.world = session.getOverworld();
        this.player = session.getPlayer();
    }

    static TestShop open() {
        TestShop shop = new TestShop(TestGame.start());
        for (int x = -30; x <= 60; x++) {
            for (int z = -30; z <= 60; z++) {
                shop.world.method_8501(new class_2338(x, 63, z), class_2246.field_10340.method_9564());
            }
        }
        // The flag's first scan schedules the day's animal roll: set up at night, the roll falls on the
        // next day, so no roll calls animals or idle assistants to the table while a test runs.
        shop.world.method_29199(23000L);
        shop.world.method_8501(FLAG, ModBlocks.SHOP_BANNER.method_9564());
        shop.use(FLAG, class_1799.field_8037);
        shop.place(TABLE.method_10074(), class_2246.field_10620.method_9564());
        shop.place(TABLE, class_2246.field_10484.method_9564());
        shop.place(CHAIR, class_2246.field_10563.method_9564().method_11657(class_2510.field_11571, class_2350.field_11035));
        shop.world.method_8501(CHAIR.method_10069(1, 0, 0), class_2246.field_10137.method_9564());
        shop.place(MENU_BARREL, ModBlocks.MENU_BARREL.method_9564());
        ((class_3719) shop.world.method_8321(MENU_BARREL)).method_5447(0, new class_1799(class_1802.field_8229, 16));
        shop.session.tick(120);
        shop.world.method_29199(1000L);
        shop.chat().clear();
        shop.actionBar().clear();
        return shop;
    }

    /** The session of a world saved before, started again in its game directory. */
    static TestShop resume(java.nio.file.Path gameDir) {
        return new TestShop(IntegratedSession.start(gameDir));
    }

    /** The player uses the stack (put in the main hand) on the block's top face, as a right click does. */
    class_1269 use(class_2338 pos, class_1799 stack) {
        player.method_6122(class_1268.field_5808, stack);
        return player.field_13974.method_14262(player, world, stack, class_1268.field_5808,
            new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
    }

    /** The player places the block with its item, against the block below; the state is then set as given. */
    void place(class_2338 pos, net.minecraft.class_2680 state) {
        use(pos.method_10074(), new class_1799(state.method_26204().method_8389()));
        world.method_8501(pos, state);
    }

    /** The player uses the stack (put in the main hand) on the entity, as a right click does. */
    class_1269 use(class_1297 entity, class_1799 stack) {
        player.method_6122(class_1268.field_5808, stack);
        return player.field_13974.interactEntity(entity, class_1268.field_5808);
    }

    void breakBlock(class_2338 pos) {
        player.field_13974.breakBlock(pos);
    }

    <T extends class_1297> T spawn(class_1299<T> type, double x, double z) {
        T entity = type.method_5883(world);
        entity.method_5808(x, 64.0, z, 0.0F, 0.0F);
        world.method_8649(entity);
        return entity;
    }

    /** Ticks until the villager's visit is in the state, for at most the given ticks; its assignment then, or null. */
    VillagerAssignment waitFor(class_1646 villager, VillagerAssignment.State state, int ticks) {
        VillagerAssignment assignment = null;
        for (int tick = 0; tick < ticks && (assignment == null || assignment.state != state); tick++) {
            session.tick();
            assignment = ShopManager.INSTANCE.getAssignment(villager.method_5667());
        }
        return assignment;
    }

    VillagerAssignment waitForOrder(class_1646 villager) {
        VillagerAssignment order = waitFor(villager, VillagerAssignment.State.WAITING_ITEM, 600);
        if (order == null || order.state != VillagerAssignment.State.WAITING_ITEM) {
            throw new AssertionError("The villager never ordered");
        }
        return order;
    }

    /** One order in ten is a special of any food: such a villager is served, and the next one comes until one orders from the menu. */
    VillagerAssignment menuOrder(double x, double z, class_2338 table) {
        VillagerAssignment order = waitForOrder(spawn(class_1299.field_6077, x, z));
        for (int visitor = 0; visitor < 4 && order.specialOrder; visitor++) {
            use(table, new class_1799(order.requestedFood));
            session.tick(220);
            order = waitForOrder(spawn(class_1299.field_6077, x, z));
        }
        return order;
    }

    /** A forced special order asking for food: a drink special is served, and the next villager comes. */
    VillagerAssignment foodSpecialOrder() {
        for (int visitor = 0; ; visitor++) {
            session.runCommand("/evneza forcespecialorder");
            VillagerAssignment order = waitForOrder(spawn(class_1299.field_6077, 8.5, 7.5));
            if (visitor == 3 || !TableUtil.isSellableDrink(TableUtil.createOrderStack(order.requestedFood))) {
                return order;
            }
            use(TABLE, new class_1799(order.requestedFood));
            session.tick(220);
        }
    }

    /** A cat comes with the animal roll and is served what it orders; it is returned once its meal is over. */
    class_1451 serveCat() {
        class_1451 cat = spawn(class_1299.field_16281, 6.5, 3.5);
        session.runCommand("/evneza rollanimals");
        for (int tick = 0; tick < 1600 && ShopManager.INSTANCE.getAnimalAssignment(cat.method_5667()) != null
                && ShopManager.INSTANCE.getAnimalAssignment(cat.method_5667()).state.compareTo(AnimalAssignment.State.EATING) <= 0; tick++) {
            AnimalAssignment order = ShopManager.INSTANCE.getAnimalAssignment(cat.method_5667());
            if (order.state == AnimalAssignment.State.WAITING_ITEM) {
                use(TABLE, new class_1799(order.requestedFood));
            }
            session.tick();
        }
        return cat;
    }

    /** Under raretest, cats are served until one holds a gift in its mouth; that cat, or null. */
    class_1451 catWithAGift() {
        session.runCommand("/evneza raretest on");
        for (int cat = 0; cat < 40; cat++) {
            class_1451 customer = serveCat();
            if (ShopManager.INSTANCE.isAnimalWaitingForRewardPickup(customer.method_5667())) {
                return customer;
            }
        }
        return null;
    }

    boolean advancementDone(String path) {
        return player.method_14236().method_12882(session.getServer().method_3851().method_12896(new class_2960("evneza", path))).method_740();
    }

    List<class_2561> chat() {
        return player.field_13987.getChat();
    }

    List<class_2561> actionBar() {
        return player.field_13987.getActionBar();
    }

    String lastChat() {
        return chat().get(chat().size() - 1).getString();
    }

    String lastActionBar() {
        return actionBar().get(actionBar().size() - 1).getString();
    }

    void stop() {
        session.stop();
    }
}
