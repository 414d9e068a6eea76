// Stand-in of Minecraft 1.20.1 client.gui.Element (class_364).
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) { // mouseClicked
        return false;
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) { // keyPressed
        return false;
    }

    default boolean method_25400(char chr, int modifiers) { // charTyped
        return false;
    }

    default boolean method_25405(double mouseX, double mouseY) { // isMouseOver
        return false;
    }

    void method_25365(boolean focused); // setFocused

    boolean method_25370(); // isFocused
}
