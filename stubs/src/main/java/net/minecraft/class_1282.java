// Stand-in of Minecraft 1.20.1 entity.damage.DamageSource (class_1282): a damage type id with its source and attacker.
package net.minecraft;

public class class_1282 {
    private final class_2960 type;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(class_2960 type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    public class_1297 method_5526() { // getSource
        return source;
    }

    public class_1297 method_5529() { // getAttacker
        return attacker;
    }

    /** Damage type tags are read from data/<namespace>/tags/damage_type/ on the classpath. */
    public boolean method_48789(class_6862<?> tag) { // isIn
        return class_8109.isIn(type, tag);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
