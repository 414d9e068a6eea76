// Stand-in of Minecraft 1.20.1 client.option.KeyBinding (class_304).
package net.minecraft;

public class class_304 implements Comparable<class_304> {
    private final String translationKey;
    private boolean pressed;

    public class_304(String translationKey) {
        this.translationKey = translationKey;
    }

    public boolean method_1434() { // isPressed
        return pressed;
    }

    public void method_23481(boolean pressed) { // setPressed
        this.pressed = pressed;
    }

    @Override
    public int compareTo(class_304 other) {
        // Raw keys; Minecraft sorts by category, then translated name.
        return translationKey.compareTo(other.translationKey);
    }
}
