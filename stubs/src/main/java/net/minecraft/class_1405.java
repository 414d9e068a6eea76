// Stand-in of Minecraft 1.20.1 entity.ai.goal.TrackTargetGoal (class_1405).
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1405 extends class_1352 {
    protected final class_1308 field_6660; // mob
    protected final boolean field_6658; // checkVisibility
    protected class_1309 field_6664; // target

    public class_1405(class_1308 mob, boolean checkVisibility) {
        this.field_6660 = mob;
        this.field_6658 = checkVisibility;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override
    public boolean method_6266() {
        class_1309 target = field_6660.method_5968() != null ? field_6660.method_5968() : field_6664;
        // Uses a fixed 32-block limit, while Minecraft uses the follow-range attribute and
        // tolerates the target being briefly unseen.
        return target != null && target.method_5805() && field_6660.method_5858(target) < 32.0 * 32.0
            && (!field_6658 || field_6660.method_6057(target));
    }

    @Override
    public void method_6270() {
        field_6660.method_5980(null);
        field_6664 = null;
    }
}
