// Stand-in of Minecraft 1.20.1 client.gui.screen.Screen (class_437): its children get the input, in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785; // title
    public int field_22789; // width
    public int field_22790; // height
    protected class_310 field_22787; // client
    protected class_327 field_22793; // textRenderer
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Sets the size and client, clears the children and runs init, as opening a screen does. */
    public final void method_25423(class_310 client, int width, int height) { // init
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() { // init
    }

    protected <T extends class_364> T method_25429(T child) { // addSelectableChild
        children.add(child);
        return child;
    }

    public boolean method_25421() { // shouldPause
        return true;
    }

    /**
     * Draws nothing; the game's Screen renders each drawable it holds.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    /** Escape (256) closes the screen; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes without asking shouldCloseOnEsc, which the game checks first, and tab or
        // arrow keys never move focus here.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    public void method_25419() { // close
        field_22787.method_1507(null);
    }

    @Override
    public void method_25395(class_364 focused) {
        if (this.focused != null) {
            this.focused.method_25365(false);
        }
        this.focused = focused;
        if (focused != null) {
            focused.method_25365(true);
        }
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return false;
    }
}
