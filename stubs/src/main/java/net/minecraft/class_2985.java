// Stand-in of Minecraft 1.20.1 advancement.PlayerAdvancementTracker (class_2985): one player's progress on each advancement.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2985 {
    private final class_3222 owner;
    private final Map<class_161, class_167> progress = new HashMap<>();

    public class_2985(class_3222 owner) {
        this.owner = owner;
    }

    public class_167 method_12882(class_161 advancement) { // getProgress
        return progress.computeIfAbsent(advancement, key -> new class_167(key.getCriteria()));
    }

    /** Obtains the criterion; when that completes the advancement, the player is told in chat. */
    public boolean method_12878(class_161 advancement, String criterion) { // grantCriterion
        class_167 advancementProgress = method_12882(advancement);
        boolean wasDone = advancementProgress.method_740();
        if (!advancementProgress.obtain(criterion)) {
            return false;
        }
        if (!wasDone && advancementProgress.method_740() && advancement.getTitle() != null) {
            owner.method_7353(class_2561.method_43469("chat.type.advancement.task", owner.method_5477(), advancement.getTitle()), false);
        }
        return true;
    }
}
