// Stand-in of Minecraft 1.20.1 entity.passive.VillagerEntity (class_1646): a profession, trades and a brain of memories.
package net.minecraft;

public class class_1646 extends class_3988 implements class_3851 {
    private class_3850 villagerData = new class_3850(class_3852.field_17051, 1);

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5958() {
        super.method_5958();
    }

    @SuppressWarnings("unchecked")
    @Override
    public class_4095<class_1646> method_18868() {
        return (class_4095<class_1646>) super.method_18868();
    }

    @Override
    public void method_7195(class_3850 villagerData) {
        this.villagerData = villagerData;
    }

    @Override
    public class_3850 method_7231() {
        return villagerData;
    }

    @Override
    protected void method_18008(class_1914 offer) {
    }
}
