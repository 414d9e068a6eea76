// Stand-in of Minecraft 1.20.1 advancement.Advancement (class_161): an id and its criteria.
package net.minecraft;

import java.util.List;

public class class_161 {
    private final class_2960 id;
    private final List<String> criteria;
    private final class_2561 title;

    public class_161(class_2960 id, List<String> criteria, class_2561 title) {
        this.id = id;
        this.criteria = criteria;
        this.title = title;
    }

    public class_2960 method_688() { // getId
        return id;
    }

    public List<String> getCriteria() {
        return criteria;
    }

    /** The title shown when the advancement is made, or null for one without a display. */
    public class_2561 getTitle() {
        return title;
    }
}
