// Stand-in of Minecraft 1.20.1 entity.passive.FoxEntity (class_4019): flees players, hunts chickens and rabbits, eats held food.
package net.minecraft;

public class class_4019 extends class_1429 {
    private int field_17964; // eatingTime
    private boolean sitting;
    private boolean sleeping;

    public class_4019(class_1299<? extends class_4019> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        super.method_5959();
        field_6201.method_6277(1, new class_1374(this, 2.2));
        field_6201.method_6277(4, new class_1338<>(this, class_1657.class, 16.0F, 1.6, 1.4));
        field_6185.method_6277(3, new class_1400<>(this, class_1428.class, false));
        field_6185.method_6277(3, new class_1400<>(this, class_1463.class, false));
    }

    /** A fox holding food it can eat chews on it and finishes it after 600 ticks. */
    @Override
    public void method_6007() {
        if (!method_37908().field_9236 && method_5805()) {
            class_1799 held = method_6118(class_1304.field_6173);
            if (method_18430(held)) {
                if (++field_17964 > 600) {
                    // Shrinks the stack by one, where Minecraft's fox finishes using the item so
                    // its food effects apply.
                    held.method_7934(1);
                    field_17964 = 0;
                }
            } else {
                field_17964 = 0;
            }
        }
        super.method_6007();
    }

    public boolean method_18430(class_1799 stack) { // canEat
        // This skips Minecraft's checks that the fox has no target and is on the ground.
        return stack.method_19267() && !method_6113() && !sleeping;
    }

    public void method_18294(boolean sitting) { // setSitting
        this.sitting = sitting;
    }

    public boolean method_6172() { // isSitting
        return sitting;
    }

    public void method_18297(boolean crouching) { // setCrouching
    }

    private void method_18302(boolean sleeping) { // setSleeping
        this.sleeping = sleeping;
    }

    @Override
    public boolean method_6113() {
        return sleeping || super.method_6113();
    }
}
