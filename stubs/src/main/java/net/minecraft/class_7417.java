// Stand-in of Minecraft 1.20.1 text.TextContent (class_7417).
package net.minecraft;

public interface class_7417 {
    /** The plain text of this content, translated where it is translatable. */
    String asString();
}
