// Stand-in of Minecraft 1.20.1 entity.passive.AnimalEntity (class_1429).
package net.minecraft;

public abstract class class_1429 extends class_1296 {
    private int loveTicks;

    protected class_1429(class_1299<? extends class_1429> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        // Minecraft's animal base adds no goals; each species adds its own parent-following goal.
        field_6201.method_6277(5, new class_1353(this, 1.1));
    }

    public boolean method_6479() { // isInLove
        return loveTicks > 0;
    }

    public void method_6477() { // resetLoveTicks
        loveTicks = 0;
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (loveTicks > 0) {
            loveTicks--;
        }
    }
}
