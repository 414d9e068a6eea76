// Stand-in of Minecraft 1.20.1 client.font.TextRenderer (class_327): every character is six pixels wide.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) { // getWidth
        return text.length() * 6;
    }

    public int method_27525(class_5348 text) { // getWidth
        return method_1727(text.getString());
    }

    public String method_27523(String text, int maxWidth) { // trimToWidth
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
    }
}
