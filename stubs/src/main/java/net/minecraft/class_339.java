// Stand-in of Minecraft 1.20.1 client.gui.widget.ClickableWidget (class_339): a rectangle on the screen.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    protected int field_22760; // x
    protected int field_22761; // y
    protected int field_22758; // width
    protected int field_22759; // height
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
    }

    /**
     * Only the bounds count here; the game also requires the widget to be active and visible.
     */
    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= field_22760 && mouseY >= field_22761 && mouseX < field_22760 + field_22758 && mouseY < field_22761 + field_22759;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }
}
