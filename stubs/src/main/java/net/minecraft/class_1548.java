// Stand-in of Minecraft 1.20.1 entity.mob.CreeperEntity (class_1548): lights its fuse near its target and explodes after 30 ticks.
package net.minecraft;

public class class_1548 extends class_1588 {
    private int fuseSpeed = -1;
    private int currentFuseTime;
    private boolean ignited;

    public class_1548(class_1299<? extends class_1548> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        field_6185.method_6277(1, new class_1400<>(this, class_1657.class, true));
    }

    public int method_7007() { // getFuseSpeed
        return fuseSpeed;
    }

    public void method_7005(int fuseSpeed) { // setFuseSpeed
        this.fuseSpeed = fuseSpeed;
    }

    public boolean method_7000() { // isIgnited
        return ignited;
    }

    public void method_7004() { // ignite
        ignited = true;
    }

    @Override
    protected void method_5958() {
        class_1309 target = method_5968();
        // The fuse always burns 30 ticks here; Minecraft can set a different fuse length.
        method_7005(ignited || (target != null && method_5858(target) < 9.0) ? 1 : -1);
        currentFuseTime = Math.max(0, currentFuseTime + fuseSpeed);
        if (currentFuseTime >= 30) {
            explode();
        } else if (target != null && fuseSpeed < 0 && method_5942().method_6357()) {
            method_5942().method_6337(target.method_23317(), target.method_23318(), target.method_23321(), 1.0);
        }
    }

    private void explode() {
        // Each living entity within three blocks takes a flat 12 damage and no block breaks;
        // Minecraft makes a world explosion.
        for (class_1309 victim : method_37908().method_8390(class_1309.class, method_5829().method_1014(3.0), entity -> entity != this)) {
            victim.method_5643(method_37908().method_48963().method_48812(this), 12.0F);
        }
        method_31472();
    }
}
