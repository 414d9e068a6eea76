// Stand-in of Minecraft 1.20.1 item.Item (class_1792): stack size, food and the use of an item.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final int maxDamage;
    private final class_4174 foodComponent;
    private String translationKey;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
        this.foodComponent = settings.foodComponent;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public int method_7882() { // getMaxCount
        return maxCount;
    }

    public int method_7841() { // getMaxDamage
        return maxDamage;
    }

    public boolean method_19263() { // isFood
        return foodComponent != null;
    }

    public class_4174 method_19264() { // getFoodComponent
        return foodComponent;
    }

    public String method_7876() { // getTranslationKey
        if (translationKey == null) {
            class_2960 id = class_7923.field_41178.method_10221(this);
            translationKey = "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    public String method_7866(class_1799 stack) { // getTranslationKey
        return method_7876();
    }

    public class_2561 method_7864(class_1799 stack) { // getName
        return class_2561.method_43471(method_7866(stack));
    }

    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) { // appendTooltip
    }

    public class_1839 method_7853(class_1799 stack) { // getUseAction
        return foodComponent != null ? class_1839.field_8950 : class_1839.field_8952;
    }

    /** The user starts eating food when it can eat; other items do nothing. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) { // use
        class_1799 stack = user.method_5998(hand);
        if (foodComponent != null && user.method_7332(foodComponent.method_19233())) {
            user.method_6019(hand);
            return class_1271.method_29237(stack, false);
        }
        // A food that cannot be eaten gives a pass here, while Minecraft returns a fail result.
        return class_1271.method_22430(stack);
    }

    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) { // finishUsing
        // Only hunger and the item count change here, while Minecraft's eatFood also plays sounds
        // and applies the food's status effects.
        if (foodComponent != null) {
            if (user instanceof class_1657 player) {
                player.method_7344().method_7585(foodComponent.method_19230(), foodComponent.method_19231());
            }
            if (!(user instanceof class_1657 player) || !player.method_7337()) {
                stack.method_7934(1);
            }
        }
        return stack;
    }

    public class_1269 method_7884(class_1838 context) { // useOnBlock
        return class_1269.field_5811;
    }

    public void method_7843(class_1799 stack, class_1937 world, class_1657 player) { // onCraft
    }

    public boolean method_31567(class_1799 stack) { // isItemBarVisible
        return stack.method_7986();
    }

    public int method_31569(class_1799 stack) { // getItemBarStep
        return Math.round(13.0F - stack.method_7919() * 13.0F / maxDamage);
    }

    public int method_31571(class_1799 stack) { // getItemBarColor
        // This is always green here, while Minecraft shades the bar from green to red as damage
        // grows.
        return 0x00FF00;
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).method_12832();
    }

    // Item$Settings
    public static class class_1793 {
        private int maxCount = 64;
        private int maxDamage;
        private class_4174 foodComponent;

        public class_1793 method_7889(int maxCount) { // maxCount
            // Unlike Minecraft, no exception is thrown when a max damage is already set.
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_7895(int maxDamage) { // maxDamage
            this.maxDamage = maxDamage;
            this.maxCount = 1;
            return this;
        }

        public class_1793 method_19265(class_4174 foodComponent) { // food
            this.foodComponent = foodComponent;
            return this;
        }
    }
}
