// Stand-in of Minecraft 1.20.1 enchantment.Enchantment (class_1887).
package net.minecraft;

public class class_1887 {
    private final int maxLevel;

    public class_1887(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int method_8183() { // getMaxLevel
        return maxLevel;
    }
}
