// Stand-in of Minecraft 1.20.1 util.TypedActionResult (class_1271).
package net.minecraft;

public class class_1271<T> {
    private final class_1269 result;

    /**
     * Drops the value; Minecraft's TypedActionResult keeps it for getValue.
     */
    public class_1271(class_1269 result, T value) {
        this.result = result;
    }

    public class_1269 method_5467() { // getResult
        return result;
    }

    public static <T> class_1271<T> method_22430(T value) { // pass
        return new class_1271<>(class_1269.field_5811, value);
    }

    public static <T> class_1271<T> method_29237(T value, boolean swingHand) { // success
        return new class_1271<>(swingHand ? class_1269.field_5812 : class_1269.field_21466, value);
    }
}
