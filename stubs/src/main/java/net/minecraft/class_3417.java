// Stand-in of Minecraft 1.20.1 sound.SoundEvents (class_3417): the vanilla sounds the mod plays.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_17603 = register("block.barrel.close"); // BLOCK_BARREL_CLOSE
    public static final class_3414 field_17604 = register("block.barrel.open"); // BLOCK_BARREL_OPEN
    public static final class_3414 field_17265 = register("block.bell.use"); // BLOCK_BELL_USE
    public static final class_3414 field_14945 = register("block.snow.place"); // BLOCK_SNOW_PLACE
    public static final class_3414 field_14808 = register("block.wood.hit"); // BLOCK_WOOD_HIT
    public static final class_3414 field_15226 = register("block.wool.place"); // BLOCK_WOOL_PLACE
    public static final class_3414 field_14600 = register("entity.arrow.shoot"); // ENTITY_ARROW_SHOOT
    public static final class_3414 field_15051 = register("entity.cat.ambient"); // ENTITY_CAT_AMBIENT
    public static final class_3414 field_16438 = register("entity.cat.beg_for_food"); // ENTITY_CAT_BEG_FOR_FOOD
    public static final class_3414 field_14971 = register("entity.cat.death"); // ENTITY_CAT_DEATH
    public static final class_3414 field_16439 = register("entity.cat.eat"); // ENTITY_CAT_EAT
    public static final class_3414 field_14938 = register("entity.cat.hiss"); // ENTITY_CAT_HISS
    public static final class_3414 field_14867 = register("entity.cat.hurt"); // ENTITY_CAT_HURT
    public static final class_3414 field_14741 = register("entity.cat.purr"); // ENTITY_CAT_PURR
    public static final class_3414 field_14879 = register("entity.enderman.teleport"); // ENTITY_ENDERMAN_TELEPORT
    public static final class_3414 field_18056 = register("entity.fox.ambient"); // ENTITY_FOX_AMBIENT
    public static final class_3414 field_18058 = register("entity.fox.bite"); // ENTITY_FOX_BITE
    public static final class_3414 field_18060 = register("entity.fox.eat"); // ENTITY_FOX_EAT
    public static final class_3414 field_20613 = register("entity.generic.drink"); // ENTITY_GENERIC_DRINK
    public static final class_3414 field_20614 = register("entity.generic.eat"); // ENTITY_GENERIC_EAT
    public static final class_3414 field_15197 = register("entity.item.pickup"); // ENTITY_ITEM_PICKUP
    public static final class_3414 field_14840 = register("entity.player.attack.strong"); // ENTITY_PLAYER_ATTACK_STRONG
    public static final class_3414 field_19149 = register("entity.player.burp"); // ENTITY_PLAYER_BURP
    public static final class_3414 field_14709 = register("entity.player.levelup"); // ENTITY_PLAYER_LEVELUP
    public static final class_3414 field_14693 = register("entity.rabbit.ambient"); // ENTITY_RABBIT_AMBIENT
    public static final class_3414 field_15091 = register("entity.rabbit.jump"); // ENTITY_RABBIT_JUMP
    public static final class_3414 field_14563 = register("entity.salmon.flop"); // ENTITY_SALMON_FLOP
    public static final class_3414 field_19152 = register("entity.villager.celebrate"); // ENTITY_VILLAGER_CELEBRATE
    public static final class_3414 field_14815 = register("entity.villager.yes"); // ENTITY_VILLAGER_YES
    public static final class_3414 field_14724 = register("entity.wolf.ambient"); // ENTITY_WOLF_AMBIENT
    public static final class_3414 field_14575 = register("entity.wolf.growl"); // ENTITY_WOLF_GROWL
    public static final class_3414 field_14922 = register("entity.wolf.pant"); // ENTITY_WOLF_PANT
    public static final class_3414 field_14883 = register("item.armor.equip_generic"); // ITEM_ARMOR_EQUIP_GENERIC
    public static final class_3414 field_14862 = register("item.armor.equip_iron"); // ITEM_ARMOR_EQUIP_IRON
    public static final class_3414 field_15150 = register("item.shield.block"); // ITEM_SHIELD_BLOCK
    public static final class_3414 field_15239 = register("item.shield.break"); // ITEM_SHIELD_BREAK

    private class_3417() {
    }

    private static class_3414 register(String id) {
        class_2960 identifier = new class_2960(id);
        // class_3414.method_47908 ignores the identifier here and returns a bare event, unlike
        // Minecraft's SoundEvent.of, which stores the id in the event it makes.
        return class_2378.method_10230(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }
}
