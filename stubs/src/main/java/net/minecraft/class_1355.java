// Stand-in of Minecraft 1.20.1 entity.ai.goal.GoalSelector (class_1355): runs its goals by priority each tick.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class class_1355 {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<class_1352.class_4134, Entry> goalsByControl = new EnumMap<>(class_1352.class_4134.class);
    private final EnumSet<class_1352.class_4134> disabledControls = EnumSet.noneOf(class_1352.class_4134.class);

    /**
     * Keeps goals sorted by priority, with ties in insertion order, while Minecraft keeps them in
     * insertion order only, so goals can be tried in a different order.
     */
    public void method_6277(int priority, class_1352 goal) { // add
        int index = 0;
        while (index < goals.size() && goals.get(index).priority <= priority) {
            index++;
        }
        goals.add(index, new Entry(priority, goal));
    }

    public void method_6280(class_1352 goal) { // remove
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.goal == goal) {
                if (entry.running) {
                    stop(entry);
                }
                goals.remove(entry);
            }
        }
    }

    public void method_6276(class_1352.class_4134 control, boolean enabled) { // setControlEnabled
        if (enabled) {
            disabledControls.remove(control);
        } else {
            disabledControls.add(control);
        }
    }

    private void stop(Entry entry) {
        entry.running = false;
        entry.goal.method_6270();
        goalsByControl.values().removeIf(owner -> owner == entry);
    }

    private boolean usesDisabledControl(Entry entry) {
        for (class_1352.class_4134 control : entry.goal.method_6271()) {
            if (disabledControls.contains(control)) {
                return true;
            }
        }
        return false;
    }

    private boolean canReplaceAll(Entry entry) {
        for (class_1352.class_4134 control : entry.goal.method_6271()) {
            Entry owner = goalsByControl.get(control);
            if (owner != null && (owner.priority <= entry.priority || !owner.goal.method_6267())) {
                return false;
            }
        }
        return true;
    }

    /** Stops goals that should not continue, starts the best goals that can, then ticks the running ones. */
    public void method_6275() { // tick
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.running && (usesDisabledControl(entry) || !entry.goal.method_6266())) {
                stop(entry);
            }
        }
        for (Entry entry : new ArrayList<>(goals)) {
            if (!entry.running && goals.contains(entry) && !usesDisabledControl(entry) && canReplaceAll(entry)
                    && entry.goal.method_6264()) {
                for (class_1352.class_4134 control : entry.goal.method_6271()) {
                    Entry owner = goalsByControl.get(control);
                    if (owner != null) {
                        stop(owner);
                    }
                    goalsByControl.put(control, entry);
                }
                entry.running = true;
                entry.goal.method_6269();
            }
        }
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.running) {
                entry.goal.method_6268();
            }
        }
    }

    private static final class Entry {
        private final int priority;
        private final class_1352 goal;
        private boolean running;

        private Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
