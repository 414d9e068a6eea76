// Stand-in of Minecraft 1.20.1 village.VillagerData (class_3850).
package net.minecraft;

public class class_3850 {
    /**
     * Keeps no villager type, unlike Minecraft's VillagerData.
     */
    private final class_3852 profession;
    private final int level;

    public class_3850(class_3852 profession, int level) {
        this.profession = profession;
        this.level = level;
    }

    public class_3852 method_16924() { // getProfession
        return profession;
    }

    public class_3850 method_16921(class_3852 profession) { // withProfession
        return new class_3850(profession, level);
    }
}
