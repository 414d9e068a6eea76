package com.evneza.util;

import java.util.Objects;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

/**
 * A block position in one dimension. It keys maps and sets, so two positions are equal only when
 * both the dimension and the coordinates match.
 */
public final class WorldPos {
    public final class_5321<class_1937> dimension;
    public final class_2338 pos;

    public WorldPos(class_5321<class_1937> dimension, class_2338 pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WorldPos other && dimension.equals(other.dimension) && pos.equals(other.pos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimension, pos);
    }

    @Override
    public String toString() {
        return dimension.method_29177() + "@" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
    }
}
