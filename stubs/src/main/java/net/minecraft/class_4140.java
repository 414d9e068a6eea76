// Stand-in of Minecraft 1.20.1 entity.ai.brain.MemoryModuleType (class_4140).
package net.minecraft;

/**
 * Names print as the bare id, such as home; the game's MemoryModuleType prints its registry id
 * with the namespace.
 */
public class class_4140<U> {
    public static final class_4140<class_4208> field_18438 = new class_4140<>("home"); // HOME
    public static final class_4140<class_4208> field_18439 = new class_4140<>("job_site"); // JOB_SITE
    public static final class_4140<class_4208> field_25160 = new class_4140<>("potential_job_site"); // POTENTIAL_JOB_SITE
    public static final class_4140<class_4208> field_18440 = new class_4140<>("meeting_point"); // MEETING_POINT
    public static final class_4140<class_4208> field_18873 = new class_4140<>("secondary_job_site"); // SECONDARY_JOB_SITE
    public static final class_4140<class_4142> field_18445 = new class_4140<>("walk_target"); // WALK_TARGET
    public static final class_4140<class_4115> field_18446 = new class_4140<>("look_target"); // LOOK_TARGET
    public static final class_4140<class_4208> field_19008 = new class_4140<>("hiding_place"); // HIDING_PLACE
    public static final class_4140<Long> field_19009 = new class_4140<>("heard_bell_time"); // HEARD_BELL_TIME
    private final String id;

    private class_4140(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
