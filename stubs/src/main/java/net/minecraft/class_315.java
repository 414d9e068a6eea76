// Stand-in of Minecraft 1.20.1 client.option.GameOptions (class_315).
package net.minecraft;

public class class_315 {
    public final class_304 field_1904 = new class_304("key.use"); // useKey
}
