// Stand-in of Minecraft 1.20.1 entity.passive.VillagerEntity (class_1646): a profession, trades and a brain of memories.
package net.minecraft;

import java.util.function.Predicate;

public class class_1646 extends class_3988 implements class_3851 {
    private class_3850 villagerData = new class_3850(class_3852.field_17051, 1);

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
    }

    /** Once a second the brain looks for a free bed, and a villager without a profession for a free job site, within 48 blocks. */
    @Override
    protected void method_5958() {
        super.method_5958();
        if (method_37908() instanceof class_3218 world && field_6012 % 20 == 0) {
            claimPointOfInterest(world, class_4140.field_18438, type -> type.method_40225(class_7477.field_39291));
            if (villagerData.method_16924() == class_3852.field_17051) {
                claimPointOfInterest(world, class_4140.field_18439,
                    type -> type.method_40225(class_7477.field_39283) || type.method_40225(class_7477.field_39285));
            }
        }
    }

    /** As FindPointOfInterestTask does: a path to the nearest candidate, whose ticket is then taken and remembered. */
    private void claimPointOfInterest(class_3218 world, class_4140<class_4208> memory, Predicate<class_6880<class_4158>> types) {
        if (method_18868().method_18904(memory).isPresent()) {
            return;
        }
        class_11 path = class_4096.method_43965(this, world.method_19494().getFree(types, method_24515(), 48.0));
        if (path != null && world.method_19494().reserveTicket(path.method_48())) {
            method_18868().method_18878(memory, class_4208.method_19443(world.method_27983(), path.method_48()));
        }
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
