// Stand-in of Minecraft 1.20.1 entity.passive.WolfEntity (class_1493).
package net.minecraft;

import java.util.UUID;

public class class_1493 extends class_1321 implements class_5354 {
    private UUID angryAt;

    public class_1493(class_1299<? extends class_1493> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        super.method_5959();
        field_6201.method_6277(6, new class_1350(this, 1.0, 10.0F, 2.0F));
    }

    @Override
    public UUID method_29508() {
        return angryAt;
    }

    @Override
    public void method_29513(UUID uuid) {
        this.angryAt = uuid;
    }
}
