// Stand-in of Minecraft 1.20.1 recipe.Ingredient (class_1856): the stacks that fit one recipe slot.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1856 implements Predicate<class_1799> {
    public static final class_1856 field_9017 = new class_1856(new class_1799[0]); // EMPTY
    private final class_1799[] matchingStacks;

    private class_1856(class_1799[] matchingStacks) {
        this.matchingStacks = matchingStacks;
    }

    public static class_1856 method_8091(class_1935... items) { // ofItems
        class_1799[] stacks = new class_1799[items.length];
        for (int i = 0; i < items.length; i++) {
            stacks[i] = new class_1799(items[i]);
        }
        return new class_1856(stacks);
    }

    public class_1799[] method_8105() { // getMatchingStacks
        return matchingStacks;
    }

    public boolean method_8103() { // isEmpty
        return matchingStacks.length == 0;
    }

    /**
     * An empty ingredient rejects every stack here, whereas Minecraft's accepts empty stacks, and
     * a null stack throws here instead of giving false.
     */
    @Override
    public boolean test(class_1799 stack) {
        for (class_1799 candidate : matchingStacks) {
            if (candidate.method_31574(stack.method_7909())) {
                return true;
            }
        }
        return false;
    }
}
