// Stand-in of Minecraft 1.20.1 entity.ai.brain.WalkTarget (class_4142).
package net.minecraft;

public class class_4142 {
    private final class_4115 lookTarget;

    public class_4142(class_2338 pos, float speed, int completionRange) {
        // Speed and completion range are dropped here; the game's WalkTarget keeps both.
        this.lookTarget = () -> pos;
    }

    public class_4115 method_19094() { // getLookTarget
        return lookTarget;
    }
}
