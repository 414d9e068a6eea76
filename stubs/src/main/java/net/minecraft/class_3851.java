// Stand-in of Minecraft 1.20.1 village.VillagerDataContainer (class_3851).
package net.minecraft;

public interface class_3851 {
    void method_7195(class_3850 villagerData); // setVillagerData

    class_3850 method_7231(); // getVillagerData
}
