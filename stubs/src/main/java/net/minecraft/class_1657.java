// Stand-in of Minecraft 1.20.1 entity.player.PlayerEntity (class_1657): inventory, abilities, hunger and experience levels.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();
    public final class_1723 field_7498; // playerScreenHandler
    public class_1703 field_7512; // currentScreenHandler
    public int field_7520; // experienceLevel
    public int field_7495; // totalExperience
    private final String name;

    protected class_1657(class_1937 world, String name) {
        super(class_1299.field_6097, world);
        this.name = name;
        this.field_7498 = new class_1723(inventory, !world.field_9236, this);
        this.field_7512 = field_7498;
    }

    /** A sneaking rider gets off. */
    @Override
    public void method_5773() {
        if (!method_37908().field_9236 && method_5715() && method_5765()) {
            method_5848();
            method_5660(false);
        }
        super.method_5773();
    }

    /** Items and orbs the player touches are picked up. */
    @Override
    public void method_6007() {
        super.method_6007();
        if (!method_37908().field_9236) {
            for (class_1297 entity : method_37908().method_8333(this, method_5829().method_1009(1.0, 0.5, 1.0), entity -> !entity.method_31481())) {
                entity.method_5694(this);
            }
        }
    }

    public class_1661 method_31548() { // getInventory
        return inventory;
    }

    public class_1656 method_31549() { // getAbilities
        return abilities;
    }

    public class_1702 method_7344() { // getHungerManager
        return hungerManager;
    }

    public boolean method_7337() { // isCreative
        return abilities.field_7477;
    }

    /**
     * Minecraft also lets a player with invulnerable abilities eat at any time.
     */
    public boolean method_7332(boolean ignoreHunger) { // canConsume
        return ignoreHunger || hungerManager.method_7587();
    }

    public void method_7316(int levels) { // addExperienceLevels
        field_7520 = Math.max(0, field_7520 + levels);
    }

    /**
     * Only the total grows here; in Minecraft the points also fill the level bar and raise the
     * level.
     */
    public void method_7255(int experience) { // addExperience
        field_7495 += experience;
    }

    public boolean method_7270(class_1799 stack) { // giveItemStack
        return inventory.method_7394(stack);
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { // dropItem
        if (stack.method_7960()) {
            return null;
        }
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        method_37908().method_8649(item);
        return item;
    }

    /**
     * The body is empty, so messages are lost; in Minecraft the player receives them as chat, or
     * above the hotbar when overlay is set.
     */
    public void method_7353(class_2561 message, boolean overlay) { // sendMessage
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.method_5438(class_1661.OFF_HAND_SLOT);
            case field_6166 -> inventory.method_5438(36);
            case field_6172 -> inventory.method_5438(37);
            case field_6174 -> inventory.method_5438(38);
            case field_6169 -> inventory.method_5438(39);
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.method_5447(switch (slot) {
            case field_6173 -> inventory.field_7545;
            case field_6171 -> class_1661.OFF_HAND_SLOT;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
        }, stack);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    @Override
    public boolean method_5863() {
        return !method_7325();
    }
}
