// Stand-in of Minecraft 1.20.1 entity.passive.WanderingTraderEntity (class_3989): leaves when its despawn delay runs out.
package net.minecraft;

public class class_3989 extends class_3988 {
    private int despawnDelay;

    public class_3989(class_1299<? extends class_3989> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Empty here; Minecraft's wandering trader spawns experience for trades that reward it.
     */
    @Override
    protected void method_18008(class_1914 offer) {
    }

    public void method_18013(int delay) { // setDespawnDelay
        this.despawnDelay = delay;
    }

    public int method_18014() { // getDespawnDelay
        return despawnDelay;
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (!method_37908().field_9236 && despawnDelay > 0 && method_8257() == null && --despawnDelay == 0) {
            method_31472();
        }
    }
}
