// Stand-in of Minecraft 1.20.1 world.poi.PointOfInterestStorage (class_4153): points of interest by position, each with one ticket.
package net.minecraft;

import com.mojang.datafixers.util.Pair;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class class_4153 {
    private final Map<class_2338, PointOfInterest> points = new LinkedHashMap<>();

    public void method_19115(class_2338 pos, class_6880<class_4158> type) { // add
        points.put(pos.method_10062(), new PointOfInterest(type));
    }

    public void method_19112(class_2338 pos) { // remove
        points.remove(pos);
    }

    public Optional<class_6880<class_4158>> method_22874(class_2338 pos) { // getType
        return Optional.ofNullable(points.get(pos)).map(point -> point.type);
    }

    /** Takes the point's ticket, as a villager claiming it does; false when it is already taken. */
    public boolean reserveTicket(class_2338 pos) {
        PointOfInterest point = points.get(pos);
        if (point == null || point.reserved) {
            return false;
        }
        point.reserved = true;
        return true;
    }

    public boolean method_19129(class_2338 pos) { // releaseTicket
        PointOfInterest point = points.get(pos);
        if (point == null || !point.reserved) {
            return false;
        }
        point.reserved = false;
        return true;
    }

    /** The points of the given types with a free ticket within the radius of the center. */
    public Set<Pair<class_6880<class_4158>, class_2338>> getFree(Predicate<class_6880<class_4158>> types, class_2338 center, double radius) {
        Set<Pair<class_6880<class_4158>, class_2338>> free = new HashSet<>();
        points.forEach((pos, point) -> {
            if (!point.reserved && types.test(point.type) && pos.method_10262(center) <= radius * radius) {
                free.add(Pair.of(point.type, pos));
            }
        });
        return free;
    }

    /** Keeps the points in step with the blocks, as the world does when a block changes. */
    void onBlockChanged(class_2338 pos, class_2680 oldState, class_2680 newState) {
        Optional<class_6880<class_4158>> oldType = class_7477.method_43989(oldState);
        Optional<class_6880<class_4158>> newType = class_7477.method_43989(newState);
        if (oldType.equals(newType)) {
            return;
        }
        oldType.ifPresent(type -> method_19112(pos));
        newType.ifPresent(type -> method_19115(pos, type));
    }

    private static final class PointOfInterest {
        private final class_6880<class_4158> type;
        private boolean reserved;

        private PointOfInterest(class_6880<class_4158> type) {
            this.type = type;
        }
    }
}
