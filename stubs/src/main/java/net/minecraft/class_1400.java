// Stand-in of Minecraft 1.20.1 entity.ai.goal.ActiveTargetGoal (class_1400): targets the nearest entity of a class.
package net.minecraft;

import java.util.function.Predicate;

public class class_1400<T extends class_1309> extends class_1405 {
    protected final Class<T> field_6643; // targetClass
    private final Predicate<class_1309> predicate;

    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {
        this(mob, targetClass, checkVisibility, entity -> true);
    }

    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility, Predicate<class_1309> predicate) {
        super(mob, checkVisibility);
        this.field_6643 = targetClass;
        this.predicate = predicate;
    }

    /**
     * Unlike Minecraft, no one-in-ten random chance gates the search, and the range is a fixed 16
     * blocks, not the follow-range attribute.
     */
    @Override
    public boolean method_6264() {
        class_1309 nearest = null;
        for (T candidate : field_6660.method_37908().method_8390(field_6643, field_6660.method_5829().method_1009(16.0, 4.0, 16.0),
                entity -> entity != field_6660 && entity.method_5805() && predicate.test(entity))) {
            if (nearest == null || field_6660.method_5858(candidate) < field_6660.method_5858(nearest)) {
                nearest = candidate;
            }
        }
        field_6664 = nearest;
        return nearest != null;
    }

    @Override
    public void method_6269() {
        field_6660.method_5980(field_6664);
    }
}
