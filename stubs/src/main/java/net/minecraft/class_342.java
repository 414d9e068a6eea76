// Stand-in of Minecraft 1.20.1 client.gui.widget.TextFieldWidget (class_342): one line of editable text.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1852(String text) { // setText
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) {
            changedListener.accept(this.text);
        }
    }

    public void method_1863(Consumer<String> changedListener) { // setChangedListener
        this.changedListener = changedListener;
    }

    public void method_1880(int maxLength) { // setMaxLength
        // Unlike Minecraft's field, this does not cut text already longer than the new limit.
        this.maxLength = maxLength;
    }

    public void method_1888(boolean editable) { // setEditable
        this.editable = editable;
    }

    public void method_47404(class_2561 placeholder) { // setPlaceholder
        this.placeholder = placeholder;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!editable || !method_25370() || chr < ' ') {
            return false;
        }
        method_1852(text + chr);
        return true;
    }

    /** Backspace (259) removes the last character. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The stub keeps no cursor, so only backspace at the end works.
        if (editable && method_25370() && keyCode == 259 && !text.isEmpty()) {
            method_1852(text.substring(0, text.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean inside = method_25405(mouseX, mouseY);
        method_25365(inside);
        return inside;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        String shown = text.isEmpty() && placeholder != null && !method_25370() ? placeholder.getString() : text;
        // Draws the text in square brackets with no box, unlike Minecraft's bordered field.
        context.method_51433(textRenderer, "[" + shown + "]", field_22760, field_22761, 0xFFFFFF, false);
    }
}
