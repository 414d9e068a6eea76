// Stand-in of Minecraft 1.20.1 server.world.ChunkTicketType (class_3230).
package net.minecraft;

import java.util.Comparator;

public class class_3230<T> {
    private final String name;

    private class_3230(String name) {
        this.name = name;
    }

    /**
     * The comparator is dropped in this stub; the game keeps it to compare ticket arguments.
     */
    public static <T> class_3230<T> method_14291(String name, Comparator<? super T> argumentComparator) { // create
        return new class_3230<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
