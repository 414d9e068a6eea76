// Stand-in of Minecraft 1.20.1 client.gui.DrawContext (class_332): records the text, items and rectangles drawn, so a screen can be printed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final List<String> drawn = new ArrayList<>();

    public class_4587 method_51448() { // getMatrices
        return matrices;
    }

    /** What was drawn, one line per call, in order. */
    public List<String> getDrawn() {
        return drawn;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { // fill
        drawn.add("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " #" + Integer.toHexString(color));
    }

    /**
     * The z layer is ignored here; the game draws the rectangle at that depth.
     */
    public void method_51737(int x1, int y1, int x2, int y2, int z, int color) { // fill
        method_25294(x1, y1, x2, y2, color);
    }

    public void method_25292(int x1, int x2, int y, int color) { // drawHorizontalLine
        method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    /**
     * Recorded here as one entry; the game draws the border as four one-pixel fills.
     */
    public void method_49601(int x, int y, int width, int height, int color) { // drawBorder
        drawn.add("border " + x + "," + y + " " + width + "x" + height + " #" + Integer.toHexString(color));
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) { // drawText
        drawn.add("text " + x + "," + y + " " + text);
        return x + textRenderer.method_1727(text);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) { // drawTextWithShadow
        return method_51433(textRenderer, text.getString(), x, y, color, true);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) { // drawCenteredTextWithShadow
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) { // drawCenteredTextWithShadow
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    public void method_51427(class_1799 stack, int x, int y) { // drawItem
        if (!stack.method_7960()) {
            drawn.add("item " + x + "," + y + " " + stack.method_7964().getString());
        }
    }

    /**
     * Only the count is recorded here; the game also draws the durability bar and the cooldown
     * overlay.
     */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) { // drawItemInSlot
        if (stack.method_7947() > 1) {
            drawn.add("count " + x + "," + y + " " + stack.method_7947());
        }
    }

    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) { // drawItemTooltip
        drawn.add("tooltip " + x + "," + y + " " + stack.method_7964().getString());
        List<class_2561> lines = new ArrayList<>();
        stack.method_7909().method_7851(stack, null, lines, class_1836.field_41070);
        for (class_2561 line : lines) {
            drawn.add("tooltip " + x + "," + y + " " + line.getString());
        }
    }
}
