// Stand-in of Minecraft 1.20.1 entity.effect.StatusEffectInstance (class_1293).
package net.minecraft;

public class class_1293 implements Comparable<class_1293> {
    private final class_1291 type;
    private int duration;
    private final int amplifier;

    public class_1293(class_1291 type, int duration) {
        this(type, duration, 0);
    }

    public class_1293(class_1291 type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1291 method_5579() { // getEffectType
        return type;
    }

    public int method_5578() { // getAmplifier
        return amplifier;
    }

    /** Runs the effect's update for this tick and counts its duration down; false once it has run out. */
    public boolean method_5585(class_1309 entity) { // update
        // A duration of -1, infinite in Minecraft, ends at once here.
        if (duration > 0) {
            if (type.method_5552(duration, amplifier)) {
                type.method_5572(entity, amplifier);
            }
            duration--;
        }
        return duration > 0;
    }

    @Override
    public int compareTo(class_1293 other) {
        // Orders by duration alone; Minecraft also weighs ambience and colour.
        return Integer.compare(duration, other.duration);
    }

    @Override
    public String toString() {
        return type + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
