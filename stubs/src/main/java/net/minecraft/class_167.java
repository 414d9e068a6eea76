// Stand-in of Minecraft 1.20.1 advancement.AdvancementProgress (class_167): which criteria of one advancement are obtained.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_167 implements Comparable<class_167> {
    private final List<String> criteria;
    private final Set<String> obtained = new LinkedHashSet<>();

    public class_167(List<String> criteria) {
        this.criteria = criteria;
    }

    public boolean method_740() { // isDone
        return !criteria.isEmpty() && obtained.containsAll(criteria);
    }

    public Iterable<String> method_731() { // getUnobtainedCriteria
        List<String> unobtained = new ArrayList<>(criteria);
        unobtained.removeAll(obtained);
        return unobtained;
    }

    Set<String> getObtained() {
        return obtained;
    }

    boolean obtain(String criterion) {
        return criteria.contains(criterion) && obtained.add(criterion);
    }

    /**
     * Orders by how many criteria are obtained; Minecraft orders by the earliest date a criterion
     * was obtained.
     */
    @Override
    public int compareTo(class_167 other) {
        return Integer.compare(obtained.size(), other.obtained.size());
    }
}
