// Stand-in of Minecraft 1.20.1 entity.ai.brain.Activity (class_4168).
package net.minecraft;

public class class_4168 {
    public static final class_4168 field_18594 = new class_4168("core"); // CORE
    public static final class_4168 field_18595 = new class_4168("idle"); // IDLE
    public static final class_4168 field_18596 = new class_4168("work"); // WORK
    public static final class_4168 field_18597 = new class_4168("rest"); // REST
    public static final class_4168 field_18598 = new class_4168("meet"); // MEET
    private final String id;

    private class_4168(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
