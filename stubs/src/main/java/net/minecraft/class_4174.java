// Stand-in of Minecraft 1.20.1 item.FoodComponent (class_4174).
package net.minecraft;

/**
 * Holds only hunger, saturation and always-edible; the game's FoodComponent also keeps meat, snack
 * and status effects.
 */
public class class_4174 {
    private final int hunger;
    private final float saturationModifier;
    private final boolean alwaysEdible;

    public class_4174(int hunger, float saturationModifier, boolean alwaysEdible) {
        this.hunger = hunger;
        this.saturationModifier = saturationModifier;
        this.alwaysEdible = alwaysEdible;
    }

    public int method_19230() { // getHunger
        return hunger;
    }

    public float method_19231() { // getSaturationModifier
        return saturationModifier;
    }

    public boolean method_19233() { // isAlwaysEdible
        return alwaysEdible;
    }
}
