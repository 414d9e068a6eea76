// Stand-in of Minecraft 1.20.1 entity.passive.TameableEntity (class_1321).
package net.minecraft;

import java.util.UUID;

public abstract class class_1321 extends class_1429 implements class_6025 {
    /**
     * Minecraft keeps the owner id and the tamed and sitting-pose flags in tracked data synced to
     * clients, whereas this stub holds them in plain fields.
     */
    private UUID ownerUuid;
    private boolean tamed;
    private boolean sitting;
    private boolean inSittingPose;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public UUID method_6139() {
        return ownerUuid;
    }

    public void method_6174(UUID uuid) { // setOwnerUuid
        this.ownerUuid = uuid;
    }

    @Override
    public class_1309 method_35057() {
        if (ownerUuid == null || !(method_37908() instanceof class_3218 world)) {
            return null;
        }
        return world.method_14190(ownerUuid) instanceof class_1309 owner ? owner : null;
    }

    public boolean method_6181() { // isTamed
        return tamed;
    }

    public void method_6173(boolean tamed) { // setTamed
        this.tamed = tamed;
    }

    public boolean method_24345() { // isSitting
        return sitting;
    }

    public void method_24346(boolean sitting) { // setSitting
        this.sitting = sitting;
    }

    public boolean method_6172() { // isInSittingPose
        return inSittingPose;
    }

    public void method_6179(boolean inSittingPose) { // setInSittingPose
        this.inSittingPose = inSittingPose;
    }
}
