// Stand-in of Minecraft 1.20.1 state.property.IntProperty (class_2758).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2758 extends class_2769<Integer> {
    private final List<Integer> values = new ArrayList<>();

    /**
     * Unchecked; Minecraft rejects negative min or max not above min.
     */
    private class_2758(String name, int min, int max) {
        super(name, Integer.class);
        for (int value = min; value <= max; value++) {
            values.add(value);
        }
    }

    public static class_2758 method_11867(String name, int min, int max) { // of
        return new class_2758(name, min, max);
    }

    @Override
    public List<Integer> method_11898() {
        return values;
    }

    @Override
    public String method_11901(Integer value) {
        return value.toString();
    }
}
