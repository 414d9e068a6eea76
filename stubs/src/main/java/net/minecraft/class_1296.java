// Stand-in of Minecraft 1.20.1 entity.passive.PassiveEntity (class_1296): a breeding age, babies below zero.
package net.minecraft;

public abstract class class_1296 extends class_1314 {
    private int breedingAge;

    protected class_1296(class_1299<? extends class_1296> type, class_1937 world) {
        super(type, world);
    }

    public int method_5618() { // getBreedingAge
        return breedingAge;
    }

    /**
     * Calls no onGrowUp when the age crosses zero, unlike Minecraft.
     */
    public void method_5614(int age) { // setBreedingAge
        this.breedingAge = age;
    }

    @Override
    public boolean method_6109() {
        return breedingAge < 0;
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (breedingAge < 0) {
            breedingAge++;
        } else if (breedingAge > 0) {
            breedingAge--;
        }
    }
}
