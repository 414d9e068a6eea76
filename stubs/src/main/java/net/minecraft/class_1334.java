// Stand-in of Minecraft 1.20.1 entity.ai.control.JumpControl (class_1334).
package net.minecraft;

public class class_1334 {
    public class_1334(class_1308 entity) {
    }

    public void method_6233() { // setActive
    }
}
