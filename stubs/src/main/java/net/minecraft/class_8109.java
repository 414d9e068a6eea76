// Stand-in of Minecraft 1.20.1 entity.damage.DamageSources (class_8109): damage types by id, in a registry for their tags.
package net.minecraft;

public class class_8109 {
    static final class_2370<class_2960> DAMAGE_TYPES = new class_2370<>(class_5321.method_29180(new class_2960("damage_type")), null);

    static boolean isIn(class_2960 type, class_6862<?> tag) {
        return DAMAGE_TYPES.isIn(type, (class_6862<class_2960>) tag);
    }

    private static class_1282 create(String type, class_1297 source, class_1297 attacker) {
        class_2960 id = new class_2960(type);
        // Registers a type on first request; Minecraft loads all damage types with the world's
        // dynamic registries.
        if (!DAMAGE_TYPES.method_10250(id)) {
            class_2378.method_10230(DAMAGE_TYPES, id, id);
        }
        return new class_1282(id, source, attacker);
    }

    public class_1282 method_48830() { // generic
        return create("generic", null, null);
    }

    public class_1282 method_48831() { // magic
        return create("magic", null, null);
    }

    public class_1282 method_48820() { // hotFloor
        return create("hot_floor", null, null);
    }

    public class_1282 method_48802(class_1657 attacker) { // playerAttack
        return create("player_attack", attacker, attacker);
    }

    public class_1282 method_48812(class_1309 attacker) { // mobAttack
        return create("mob_attack", attacker, attacker);
    }

    public class_1282 method_48811(class_1665 arrow, class_1297 attacker) { // arrow
        return create("arrow", arrow, attacker);
    }

    public class_1282 method_48817(class_1676 projectile, class_1297 attacker) { // thrown
        return create("thrown", projectile, attacker);
    }
}
