// Stand-in of Minecraft 1.20.1 client.item.TooltipContext (class_1836).
package net.minecraft;

public interface class_1836 {
    class_1836 field_41070 = () -> false; // BASIC

    boolean method_8035(); // isAdvanced
}
