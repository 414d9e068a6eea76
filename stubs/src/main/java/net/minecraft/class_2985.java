// Stand-in of Minecraft 1.20.1 advancement.PlayerAdvancementTracker (class_2985): one player's progress on each advancement, by its id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2985 {
    private final class_3222 owner;
    private final Map<class_2960, class_167> progress = new HashMap<>();

    public class_2985(class_3222 owner) {
        this.owner = owner;
    }

    public class_167 method_12882(class_161 advancement) { // getProgress
        return progress.computeIfAbsent(advancement.method_688(), id -> new class_167(advancement.getCriteria()));
    }

    /** The obtained criteria of each advancement, by its id, as the player's saved data keeps them. */
    public class_2487 writeNbt() {
        class_2487 nbt = new class_2487();
        progress.forEach((id, advancementProgress) -> {
            class_2499 obtained = new class_2499();
            advancementProgress.getObtained().forEach(criterion -> obtained.add(class_2519.method_23256(criterion)));
            nbt.method_10566(id.toString(), obtained);
        });
        return nbt;
    }

    /** Obtains the saved criteria again; advancements the server no longer has are left out. */
    public void readNbt(class_2487 nbt) {
        for (String id : nbt.method_10541()) {
            class_161 advancement = owner.method_5682().method_3851().method_12896(new class_2960(id));
            if (advancement == null) {
                continue;
            }
            class_2499 obtained = nbt.method_10554(id, class_2520.TYPE_STRING);
            for (int i = 0; i < obtained.size(); i++) {
                method_12882(advancement).obtain(obtained.method_10608(i));
            }
        }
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
