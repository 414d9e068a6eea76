// Stand-in of Minecraft 1.20.1 world.poi.PointOfInterestType (class_4158): the block states that are this point of interest.
package net.minecraft;

import java.util.function.Predicate;

public final class class_4158 {
    private final Predicate<class_2680> states;

    public class_4158(Predicate<class_2680> states) {
        this.states = states;
    }

    public boolean contains(class_2680 state) {
        return states.test(state);
    }
}
