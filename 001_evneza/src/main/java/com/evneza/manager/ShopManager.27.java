package com.evneza.manager;

import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_4019;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Holds the shop tables keyed by position plus, per animal UUID, the UUIDs of the floating display
 * entities that belong to it. Each display carries a tag ending in its owner's UUID, so these maps
 * can be rebuilt from loaded entities by the registerLoaded methods.
 */
public class ShopManager {
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, UUID> animalOrderDisplayUuids = new HashMap<>();
    private final Map<UUID, List<UUID>> catAssistantDisplayUuids = new HashMap<>();
    private final Map<UUID, List<UUID>> dogAssistantDisplayUuids = new HashMap<>();
    private final Map<UUID, List<UUID>> foxAssistantDisplayUuids = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();

    /**
     * While the cat has an animal assignment or review effect, only movement control is reset and
     * its displays stay as they are. The wanted list holds at most one item: the combat item, or
     * one copy of the carried stack.
     */
    private void updateCatAssistantDisplays(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        if (animalAssignments.containsKey(cat.method_5667()) || animalReviewEffects.containsKey(cat.method_5667())) {
            setAnimalAssistantServingMovementControl(cat, false);
            return;
        }
        List<class_1799> wanted = new ArrayList<>();
        if (assignment.isInCombat()) {
            wanted.add(new class_1799(class_1802.field_8209));
        } else if (!assignment.carriedStack.method_7960()) {
            class_1799 food = assignment.carriedStack.method_7972();
            food.method_7939(1);
            wanted.add(food);
        }
        if (wanted.isEmpty()) {
            clearCatAssistantDisplays(world.method_8503(), cat.method_5667());
            return;
        }
        List<UUID> current = catAssistantDisplayUuids.get(cat.method_5667());
        // Recreate when the count differs or any display is missing or shows another item. This
        // check compares only the item type, while the dog and fox checks compare whole stacks.
        boolean recreate = current == null || current.size() != wanted.size();
        if (!recreate) {
            for (int i = 0; i < current.size(); i++) {
                class_1297 entity = world.method_14190(current.get(i));
                if (!(entity instanceof class_8113.class_8122 display)
                        || !display.method_32318(0).method_32327().method_31574(wanted.get(i).method_7909())) {
                    recreate = true;
                    break;
                }
            }
        }
        double y = cat.method_23320() + 0.42;
        if (recreate) {
            clearCatAssistantDisplays(world.method_8503(), cat.method_5667());
            current = new ArrayList<>();
            float scale = 0.36F;
            // Only wanted.get(0) is spawned, which is enough because wanted never holds more than
            // one entry.
            class_1799 stack = wanted.get(0);
            class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
            configureAssistantItemDisplay(display, stack, scale);
            display.method_5875(true);
            display.method_5684(true);
            // This tag lets registerLoadedCatAssistantDisplay reattach the display to its cat
            // after the entity is loaded again.
            display.method_5780("evneza.cat_display:" + cat.method_5667());
            display.method_5808(cat.method_23317(), y, cat.method_23321(), cat.method_36454(), 0.0F);
            world.method_8649(display);
            current.add(display.method_5667());
            catAssistantDisplayUuids.put(cat.method_5667(), current);
        }
        for (int i = 0; i < current.size(); i++) {
            class_1297 entity = world.method_14190(current.get(i));
            if (entity instanceof class_8113.class_8122 display) {
                setDisplayPositionIfChanged(display, cat.method_23317(), y, cat.method_23321());
            } else {
                // Dropping the mapping makes the next call see current == null and recreate the
                // display.
                catAssistantDisplayUuids.remove(cat.method_5667());
            }
        }
    }

    /**
     * Returns true only when a cat display tag is found and its suffix parses as a UUID. The
     * transformation is reapplied before parsing, so a display with a malformed tag is still
     * reconfigured but left unregistered. The contains check keeps a display from being listed
     * twice.
     */
    private boolean registerLoadedCatAssistantDisplay(class_8113.class_8122 display) {
        for (String tag : display.method_5752()) {
            if (!tag.startsWith("evneza.cat_display:")) {
                continue;
            }
            try {
                configureAssistantItemDisplay(display,
                        display.method_32318(0).method_32327(),
                        0.36F);
                UUID catUuid = UUID.fromString(tag.substring("evneza.cat_display:".length()));
                List<UUID> displays = catAssistantDisplayUuids.computeIfAbsent(catUuid, uuid -> new ArrayList<>());
                if (!displays.contains(display.method_5667())) {
                    displays.add(display.method_5667());
                }
                return true;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * The mapping is removed first, so it is gone even when server is null. Every world is
     * searched because the display need not be in the world the caller holds, and the search stops
     * at the first match.
     */
    private void clearCatAssistantDisplays(MinecraftServer server, UUID catUuid) {
        List<UUID> displays = catAssistantDisplayUuids.remove(catUuid);
        if (displays == null || server == null) {
            return;
        }
        for (UUID displayUuid : displays) {
            for (class_3218 world : server.method_3738()) {
                class_1297 display = world.method_14190(displayUuid);
                if (display != null) {
                    display.method_31472();
                    break;
                }
            }
        }
    }

    /**
     * Dog priority is brewer task, then combat, then the carried stack. The combat item depends on
     * level: 35 and above, 10 to 34, and below 10 each get their own item.
     */
    private void updateDogAssistantDisplays(class_3218 world, class_1493 dog, ShopAssistantAssignment assignment) {
        if (animalAssignments.containsKey(dog.method_5667()) || animalReviewEffects.containsKey(dog.method_5667())) {
            setAnimalAssistantServingMovementControl(dog, false);
            return;
        }
        class_1799 wanted = class_1799.field_8037;
        if (assignment.hasDogBrewerTask()) {
            wanted = new class_1799(class_1802.field_8638);
        } else if (assignment.isInCombat()) {
            wanted = new class_1799(assignment.level >= 35
                    ? class_1802.field_8802
                    : (assignment.level >= 10 ? class_1802.field_8371 : class_1802.field_8606));
        } else if (!assignment.carriedStack.method_7960()) {
            wanted = assignment.carriedStack.method_7972();
            wanted.method_7939(1);
        }
        if (wanted.method_7960()) {
            clearDogAssistantDisplays(world.method_8503(), dog.method_5667());
            return;
        }
        List<UUID> current = dogAssistantDisplayUuids.get(dog.method_5667());
        class_8113.class_8122 display = null;
        // A display is reused only when exactly one is listed, it is loaded, and its stack equals
        // the wanted stack. Anything else is cleared and spawned fresh.
        if (current != null && current.size() == 1) {
            class_1297 entity = world.method_14190(current.get(0));
            if (entity instanceof class_8113.class_8122 loaded
                    && class_1799.method_31577(loaded.method_32318(0).method_32327(), wanted)) {
                display = loaded;
            }
        }
        if (display == null) {
            clearDogAssistantDisplays(world.method_8503(), dog.method_5667());
            display = new class_8113.class_8122(class_1299.field_42456, world);
            configureAssistantItemDisplay(display, wanted, 0.36F);
            display.method_5780("evneza.dog_display:" + dog.method_5667());
            world.method_8649(display);
            dogAssistantDisplayUuids.put(dog.method_5667(), new ArrayList<>(List.of(display.method_5667())));
        }
        setDisplayPositionIfChanged(display,
                dog.method_23317(),
                dog.method_23320() + 0.42,
                dog.method_23321());
    }

    private boolean registerLoadedDogAssistantDisplay(class_8113.class_8122 display) {
        for (String tag : display.method_5752()) {
            if (!tag.startsWith("evneza.dog_display:")) {
                continue;
            }
            try {
                configureAssistantItemDisplay(display,
                        display.method_32318(0).method_32327(),
                        0.36F);
                UUID dogUuid = UUID.fromString(tag.substring("evneza.dog_display:".length()));
                List<UUID> displays = dogAssistantDisplayUuids.computeIfAbsent(dogUuid, uuid -> new ArrayList<>());
                if (!displays.contains(display.method_5667())) {
                    displays.add(display.method_5667());
                }
                return true;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
        return false;
    }

    private void clearDogAssistantDisplays(MinecraftServer server, UUID dogUuid) {
        List<UUID> displays = dogAssistantDisplayUuids.remove(dogUuid);
        if (displays == null || server == null) {
            return;
        }
        for (UUID displayUuid : displays) {
            for (class_3218 world : server.method_3738()) {
                class_1297 display = world.method_14190(displayUuid);
                if (display != null) {
                    display.method_31472();
                    break;
                }
            }
        }
    }

    /**
     * The cooking check comes before the assignment/review exit, so the cooking item still shows
     * on a fox that is assigned or under a review effect.
     */
    private void updateFoxAssistantDisplays(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        class_1799 wanted = class_1799.field_8037;
        boolean foxChefCooking = assignment.foxChefStage == ShopAssistantAssignment.FoxChefStage.COOKING;
        if (foxChefCooking) {
            wanted = new class_1799(class_1802.field_17346);
        } else {
            if (animalAssignments.containsKey(fox.method_5667()) || animalReviewEffects.containsKey(fox.method_5667())) {
                setAnimalAssistantServingMovementControl(fox, false);
                return;
            }
            if (assignment.isInCombat()) {
                wanted = new class_1799(class_1802.field_8255);
            }
        }
        if (wanted.method_7960()) {
            clearFoxAssistantDisplays(world.method_8503(), fox.method_5667());
            return;
        }

        List<UUID> current = foxAssistantDisplayUuids.get(fox.method_5667());
        class_8113.class_8122 display = null;
        if (current != null && current.size() == 1) {
            class_1297 entity = world.method_14190(current.get(0));
            if (entity instanceof class_8113.class_8122 loaded
                    && class_1799.method_31577(loaded.method_32318(0).method_32327(), wanted)) {
                display = loaded;
            }
        }
        if (display == null) {
            clearFoxAssistantDisplays(world.method_8503(), fox.method_5667());
            display = new class_8113.class_8122(class_1299.field_42456, world);
            configureAssistantItemDisplay(display, wanted, 0.36F);
            display.method_5780("evneza.fox_display:" + fox.method_5667());
            world.method_8649(display);
            foxAssistantDisplayUuids.put(fox.method_5667(), new ArrayList<>(List.of(display.method_5667())));
        }
        // While cooking, the item sits at the higher of method_23320() + 0.62 and method_23318() +
        // 1.15. Otherwise it is 0.38 above method_23320(), slightly lower than the 0.42 used for
        // cats and dogs.
        double displayY = foxChefCooking
                ? Math.max(fox.method_23320() + 0.62, fox.method_23318() + 1.15)
                : fox.method_23320() + 0.38;
        setDisplayPositionIfChanged(display,
                fox.method_23317(),
                displayY,
                fox.method_23321());
    }

    /**
     * Moves only when the squared distance exceeds 0.0001, i.e. more than 0.01 blocks, so a
     * display that hasn't moved is not repositioned every tick.
     */
    private void setDisplayPositionIfChanged(class_8113.class_8122 display, double x, double y, double z) {
        if (display.method_5649(x, y, z) > 0.0001) {
            display.method_5814(x, y, z);
        }
    }

    /**
     * A null or empty request removes the order display. An existing display is kept only if it is
     * loaded, not removed, and shows the same single-item stack; otherwise it is discarded and its
     * mapping dropped.
     */
    private void updateAnimalOrderDisplay(class_3218 world, class_1308 animal, class_1799 requestedStack) {
        if (requestedStack == null || requestedStack.method_7960()) {
            clearAnimalOrderDisplay(world.method_8503(), animal.method_5667());
            return;
        }
        class_1799 wanted = requestedStack.method_7972();
        wanted.method_7939(1);
        class_8113.class_8122 display = null;
        UUID displayUuid = animalOrderDisplayUuids.get(animal.method_5667());
        if (displayUuid != null) {
            class_1297 existing = world.method_14190(displayUuid);
            if (existing instanceof class_8113.class_8122 loaded
                    && !loaded.method_31481()
                    && class_1799.method_31577(loaded.method_32318(0).method_32327(), wanted)) {
                display = loaded;
            } else {
                if (existing != null) {
                    existing.method_31472();
                }
                animalOrderDisplayUuids.remove(animal.method_5667());
            }
        }
        // Placed 0.70 above the top of the animal's bounding box, so it floats above the head
        // whatever the animal's size.
        double y = animal.method_5829().field_1325 + 0.70;
        if (display == null) {
            display = new class_8113.class_8122(class_1299.field_42456, world);
            configureItemDisplay(display, wanted, 0.36F, 0.0F);
            display.method_5875(true);
            display.method_5684(true);
            display.method_5780("evneza.animal_order_display:" + animal.method_5667());
            display.method_5808(animal.method_23317(), y, animal.method_23321(), animal.method_36454(), 0.0F);
            world.method_8649(display);
            animalOrderDisplayUuids.put(animal.method_5667(), display.method_5667());
        }
        setDisplayPositionIfChanged(display, animal.method_23317(), y, animal.method_23321());
    }

    private void configureAssistantItemDisplay(class_8113.class_8122 display, class_1799 stack, float scale) {
        configureItemDisplay(display, stack, scale, 0.0F);
    }

    /**
     * Writes the display's current NBT, replaces item, mode, billboard and transformation, then
     * reads it back. The item is a copy, so later changes to the caller's stack don't reach the
     * display.
     */
    private void configureItemDisplay(class_8113.class_8122 display, class_1799 stack, float scale, float xOffset) {
        class_2487 nbt = display.method_5647(new class_2487());
        nbt.method_10566("item", stack.method_7972().method_7953(new class_2487()));
        nbt.method_10582("item_display", "gui");
        nbt.method_10582("billboard", "center");
        // Row-major 4x4 matrix: scale on the diagonal, xOffset as the x translation. For example,
        // scale 0.36 and xOffset 0 draw the item at 36% size, centred on the entity.
        float[] matrix = {
                scale, 0.0F, 0.0F, xOffset,
                0.0F, scale, 0.0F, 0.0F,
                0.0F, 0.0F, scale, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F
        };
        class_2499 transformation = new class_2499();
        for (float value : matrix) {
            transformation.add(class_2494.method_23244(value));
        }
        nbt.method_10566("transformation", transformation);
        display.method_5651(nbt);
    }

    /**
     * Reapplies the standard transformation using the item the display already holds.
     */
    private void setAnimalOrderDisplayTransformation(class_8113.class_8122 display) {
        class_1799 stack = display.method_32318(0).method_32327();
        configureItemDisplay(display, stack, 0.36F, 0.0F);
    }

    /**
     * Unlike the assistant variants, a malformed tag discards the display and still returns true.
     * A second display for an animal that already has one is discarded as well, so each animal
     * keeps a single order display.
     */
    private boolean registerLoadedAnimalOrderDisplay(class_8113.class_8122 display) {
        for (String tag : display.method_5752()) {
            if (!tag.startsWith("evneza.animal_order_display:")) {
                continue;
            }
            try {
                setAnimalOrderDisplayTransformation(display);
                UUID animalUuid = UUID.fromString(tag.substring("evneza.animal_order_display:".length()));
                UUID current = animalOrderDisplayUuids.putIfAbsent(animalUuid, display.method_5667());
                if (current != null && !current.equals(display.method_5667())) {
                    display.method_31472();
                }
                return true;
            } catch (IllegalArgumentException ignored) {
                display.method_31472();
                return true;
            }
        }
        return false;
    }

    private void clearAnimalOrderDisplay(MinecraftServer server, UUID animalUuid) {
        UUID displayUuid = animalOrderDisplayUuids.remove(animalUuid);
        if (displayUuid == null || server == null) {
            return;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 display = world.method_14190(displayUuid);
            if (display != null) {
                display.method_31472();
                return;
            }
        }
    }

    private void ensureOrderPreview(class_3218 world, WorldPos tablePos, UUID customerUuid, class_1799 stack) {
        if (world == null || tablePos == null || customerUuid == null || stack == null || stack.method_7960()) {
            return;
        }
        TableData table = tables.get(tablePos);
        if (table == null) {
            return;
        }
        // slotIndexOf may return a negative index. ensureOrderPreviewForSlot ignores any slot
        // outside the preview array.
        ensureOrderPreviewForSlot(world, table, table.slotIndexOf(customerUuid), stack);
    }

    private void ensureAnimalOrderPreview(class_3218 world, WorldPos tablePos, UUID animalUuid, class_1799 stack) {
        if (world == null || tablePos == null || animalUuid == null || stack == null || stack.method_7960()) {
            return;
        }
        TableData table = tables.get(tablePos);
        if (table == null || !animalUuid.equals(table.animalSlot)) {
            return;
        }
        // The animal's preview uses the slot right after the villager slots. For example, a
        // villager capacity of 4 gives slot 4, which works only if the preview arrays have more
        // than 4 entries.
        ensureOrderPreviewForSlot(world, table, table.getVillagerSlotCapacity(), stack);
    }

    private void ensureOrderPreviewForSlot(class_3218 world, TableData table, int slot, class_1799 stack) {
        if (world == null || table == null || stack == null || stack.method_7960()) {
            return;
        }
        if (slot < 0 || slot >= table.orderPreviewUuids.length) {
            return;
        }
        if (!table.isFoodSlotEnabled(slot)) {
            return;
        }
        // Real food already shown on the slot takes precedence, so the preview is removed instead
        // of drawn over it.
        if (table.displayItemStacks[slot] != null && !table.displayItemStacks[slot].method_7960()) {
            clearOrderPreviewForSlot(world, table, slot);
            return;
        }
        class_1799 previewStack = stack.method_7972();
        previewStack.method_7939(1);
        class_1542 preview = null;
        UUID previewUuid = table.orderPreviewUuids[slot];
        if (previewUuid != null) {
            class_1297 existing = world.method_14190(previewUuid);
            // An existing preview is reused without checking its item, because the stack is
            // replaced further down on every call.
            if (existing instanceof class_1542 loaded && !loaded.method_31481()) {
                preview = loaded;
            } else {
                if (existing != null) {
                    existing.method_31472();
                }
                table.orderPreviewUuids[slot] = null;
                table.orderPreviewStacks[slot] = null;
            }
        }
        if (preview == null) {
            double previewOffsetX = TableUtil.getFoodSlotOffsetX(world, table.pos.pos, slot);
            double previewOffsetZ = TableUtil.getFoodSlotOffsetZ(world, table.pos.pos, slot);
            double previewY = TableUtil.getFoodDisplayY(world, table.pos.pos);

            preview = new class_1542(world,
                    table.pos.pos.method_10263() + 0.5 + previewOffsetX,
                    previewY,
                    table.pos.pos.method_10260() + 0.5 + previewOffsetZ,
                    previewStack.method_7972());
            preview.method_6982(Short.MAX_VALUE);
            preview.method_18800(0.0, 0.0, 0.0);
            preview.method_5875(true);
            preview.method_5684(true);
            preview.method_5803(true);
            preview.method_5665(class_2561.method_43473()
                    .method_10862(class_2583.field_24360.method_10975("evneza_order_preview")));
            preview.method_5880(false);
            world.method_8649(preview);
            // The tag is added after spawning. It records table x,y,z and slot, e.g.
            // "evneza_order_preview:10,64,-3:2", which isOrderPreviewItem matches by prefix.
            preview.method_5780("evneza_order_preview:"
                    + table.pos.pos.method_10263() + "," + table.pos.pos.method_10264()
                    + "," + table.pos.pos.method_10260() + ":" + slot);
            table.orderPreviewUuids[slot] = preview.method_5667();
        }
        // These settings are reapplied on every call, so a reused or reloaded preview ends up with
        // the same state as a freshly spawned one.
        preview.method_6982(Short.MAX_VALUE);
        preview.method_18800(0.0, 0.0, 0.0);
        preview.method_5875(true);
        preview.field_6012 = 0;
        preview.method_5665(class_2561.method_43473()
                .method_10862(class_2583.field_24360.method_10975("evneza_order_preview")));
        preview.method_5880(false);
        preview.method_6979(previewStack);
        table.orderPreviewStacks[slot] = previewStack.method_7972();
        // The position is recomputed each call from TableUtil, so the preview follows any change
        // in slot offsets or display height.
        double offsetX = TableUtil.getFoodSlotOffsetX(world, table.pos.pos, slot);
        double offsetZ = TableUtil.getFoodSlotOffsetZ(world, table.pos.pos, slot);
        double y = TableUtil.getFoodDisplayY(world, table.pos.pos);
        double x = table.pos.pos.method_10263() + 0.5 + offsetX;
        double z = table.pos.pos.method_10260() + 0.5 + offsetZ;
        if (preview.method_5649(x, y, z) > 0.0001) {
            preview.method_5814(x, y, z);
        }
    }

    /**
     * The slot's UUID and stack are cleared even when world is null or the entity is not loaded.
     */
    public void clearOrderPreviewForSlot(class_3218 world, TableData table, int slot) {
        if (table == null || slot < 0 || slot >= table.orderPreviewUuids.length) {
            return;
        }
        UUID previewUuid = table.orderPreviewUuids[slot];
        if (previewUuid != null && world != null) {
            class_1297 existing = world.method_14190(previewUuid);
            if (existing != null) {
                existing.method_31472();
            }
        }
        table.orderPreviewUuids[slot] = null;
        table.orderPreviewStacks[slot] = null;
    }

    private void clearOrderPreviewForCustomer(class_3218 world, TableData table, UUID customerUuid) {
        if (table == null || customerUuid == null) {
            return;
        }
        int slot = table.slotIndexOf(customerUuid);
        if (slot >= 0) {
            clearOrderPreviewForSlot(world, table, slot);
        }
    }

    private void clearAnimalOrderPreview(class_3218 world, TableData table, UUID animalUuid) {
        // Acts only when this animal occupies the table's animal slot.
        if (table == null || animalUuid == null || !animalUuid.equals(table.animalSlot)) {
            return;
        }
        clearOrderPreviewForSlot(world, table, table.getVillagerSlotCapacity());
    }

    private void clearAllOrderPreviews(class_3218 world, TableData table) {
        if (table == null) {
            return;
        }
        for (int slot = 0; slot < table.orderPreviewUuids.length; slot++) {
            clearOrderPreviewForSlot(world, table, slot);
        }
    }

    private boolean isOrderPreviewItem(class_1542 item) {
        for (String tag : item.method_5752()) {
            if (tag.startsWith("evneza_order_preview:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tagged items whose UUID no table lists are stale previews. This check tells them apart from
     * those isOrderPreviewItem accepts.
     */
    private boolean isActiveOrderPreviewItem(class_1542 item) {
        UUID itemUuid = item.method_5667();
        for (TableData table : tables.values()) {
            for (UUID previewUuid : table.orderPreviewUuids) {
                if (itemUuid.equals(previewUuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rules as the cat and dog variants: true only for a fox tag with a parsable UUID, and no
     * duplicate entries.
     */
    private boolean registerLoadedFoxAssistantDisplay(class_8113.class_8122 display) {
        for (String tag : display.method_5752()) {
            if (!tag.startsWith("evneza.fox_display:")) {
                continue;
            }
            try {
                configureAssistantItemDisplay(display,
                        display.method_32318(0).method_32327(),
                        0.36F);
                UUID foxUuid = UUID.fromString(tag.substring("evneza.fox_display:".length()));
                List<UUID> displays = foxAssistantDisplayUuids.computeIfAbsent(foxUuid, uuid -> new ArrayList<>());
                if (!displays.contains(display.method_5667())) {
                    displays.add(display.method_5667());
                }
                return true;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
        return false;
    }

    private void clearFoxAssistantDisplays(MinecraftServer server, UUID foxUuid) {
        List<UUID> displays = foxAssistantDisplayUuids.remove(foxUuid);
        if (displays == null || server == null) {
            return;
        }
        for (UUID displayUuid : displays) {
            for (class_3218 world : server.method_3738()) {
                class_1297 display = world.method_14190(displayUuid);
                if (display != null) {
                    display.method_31472();
                    break;
                }
            }
        }
    }
}
