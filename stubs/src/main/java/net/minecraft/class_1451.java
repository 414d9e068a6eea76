// Stand-in of Minecraft 1.20.1 entity.passive.CatEntity (class_1451).
package net.minecraft;

public class class_1451 extends class_1321 {
    public class_1451(class_1299<? extends class_1451> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        super.method_5959();
        field_6201.method_6277(5, new class_3699(this));
        field_6201.method_6277(6, new class_1350(this, 1.0, 10.0F, 5.0F));
    }

    /**
     * The body is empty, so the cat never shows the sleeping pose; in Minecraft this sets a flag
     * that is synced to clients.
     */
    public void method_16088(boolean sleeping) { // setInSleepingPose
    }

    // CatEntity$SleepWithOwnerGoal
    public static class class_3699 extends class_1352 {
        private final class_1451 field_16297; // cat
        private class_1657 owner;

        public class_3699(class_1451 cat) {
            this.field_16297 = cat;
        }

        /** A tamed cat that is not sitting joins its owner once the owner sleeps within ten blocks. */
        @Override
        public boolean method_6264() {
            if (!field_16297.method_6181() || field_16297.method_24345()
                    || !(field_16297.method_35057() instanceof class_1657 player) || !player.method_6113()) {
                return false;
            }
            owner = player;
            return field_16297.method_5858(player) < 100.0;
        }

        @Override
        public boolean method_6266() {
            return field_16297.method_6181() && !field_16297.method_24345() && owner != null && owner.method_6113();
        }

        @Override
        public void method_6269() {
            field_16297.method_24346(false);
            field_16297.method_5942().method_6337(owner.method_23317(), owner.method_23318(), owner.method_23321(), 1.1);
        }

        @Override
        public void method_6270() {
            field_16297.method_16088(false);
            owner = null;
        }

        @Override
        public void method_6268() {
            if (owner != null && field_16297.method_5858(owner) < 4.0) {
                field_16297.method_16088(true);
            }
        }
    }
}
