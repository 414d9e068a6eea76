// Stand-in of Minecraft 1.20.1 entity.player.HungerManager (class_1702).
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void method_7580(int foodLevel) { // setFoodLevel
        this.foodLevel = foodLevel;
    }

    public float method_7589() { // getSaturationLevel
        return saturationLevel;
    }

    public void method_7581(float saturationLevel) { // setSaturationLevel
        this.saturationLevel = saturationLevel;
    }

    public boolean method_7587() { // isNotFull
        return foodLevel < 20;
    }

    public void method_7585(int food, float saturationModifier) { // add
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }
}
