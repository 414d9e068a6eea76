// Stand-in of Minecraft 1.20.1 world.EntityView (class_1924).
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public interface class_1924 {
    List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate); // getOtherEntities

    <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate); // getEntitiesByClass

    <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate); // getEntitiesByType

    /**
     * Abstract here, but in the game a default method searching from the entity's position.
     */
    class_1657 method_18460(class_1297 entity, double maxDistance); // getClosestPlayer
}
