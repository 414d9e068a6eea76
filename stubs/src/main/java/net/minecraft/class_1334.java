// Stand-in of Minecraft 1.20.1 entity.ai.control.JumpControl (class_1334).
package net.minecraft;

public class class_1334 {
    protected final class_1308 entity;
    private boolean active;

    public class_1334(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6233() { // setActive
        active = true;
    }

    /** A jump is one upward push; the stand-in world has no gravity to bring the mob back, so only the request is kept. */
    public void method_6234() { // tick
        active = false;
    }
}
