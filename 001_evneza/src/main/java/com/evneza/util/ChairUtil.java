/*
 * Detects stair seats that belong to tables. A seat is an upright stair with two collision-free
 * blocks above it and either an armrest (a class_2533 or class_2478 block) on any horizontal side,
 * or a place in a row of same-facing stairs capped by armrests at both ends. A seat links to the
 * table found one or two blocks away in the direction opposite its facing. findChairSeatsForTable
 * searches outward from the table's stand base and keeps a seat only when that link leads back to
 * the same table.
 */
package com.evneza.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2478;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2760;

public final class ChairUtil {

    /**
     * The bench scan takes at most 30 steps each way from the starting seat, since step runs from
     * 1 to 30.
     */
    private static final int MAX_BENCH_LENGTH = 31;

    private ChairUtil() {}

    public static List<class_2338> findChairSeatsForTable(class_1937 level, class_2338 tablePos) {
        List<class_2338> chairs = new ArrayList<>();
        class_2338 tableBase = TableUtil.getStandBasePos(level, tablePos);

        // Only the nearest matching seat within two blocks is taken per horizontal direction, so
        // at most four seats are returned, one per side.
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            for (int step = 1; step <= 2; step++) {
                class_2338 chairBase = tableBase.method_10079(direction, step);
                if (isChairForTable(level, chairBase, tablePos)) {
                    chairs.add(chairBase.method_10062());
                    break;
                }
            }
        }

        return chairs;
    }

    public static class_2338 findNearbyTable(class_1937 level, class_2338 chairBasePos) {
        if (!isValidChair(level, chairBasePos)) return null;

        class_2350 facing = getFacing(level, chairBasePos);
        class_2350 back = facing.method_10153();

        for (int step = 1; step <= 2; step++) {
            class_2338 candidate = chairBasePos.method_10079(back, step);
            class_2338 tableBase = findTableAtBase(level, candidate);
            if (tableBase != null) {
                return tableBase;
            }
        }

        return null;
    }

    public static boolean isChairForTable(class_1937 level, class_2338 chairBasePos, class_2338 tablePos) {
        if (!TableUtil.isValidTable(level, tablePos) || !isValidChair(level, chairBasePos)) {
            return false;
        }

        // findNearbyTable returns the table block at the pole base or directly above it, so a
        // tablePos naming any other block of the table will not match.
        class_2338 linkedTable = findNearbyTable(level, chairBasePos);
        return tablePos.equals(linkedTable);
    }

    public static boolean isValidChair(class_1937 level, class_2338 chairBasePos) {
        class_2680 baseState = level.method_8320(chairBasePos);
        if (!isUprightStair(baseState)) return false;

        class_2338 stackedBase = chairBasePos.method_10084();
        class_2338 clearPos = chairBasePos.method_10086(2);
        // Both the block above the stair and the one above that must have an empty collision
        // shape, so a full block over the seat disqualifies it.
        if (!level.method_8320(stackedBase).method_26220(level, stackedBase).method_1110()) return false;
        if (!level.method_8320(clearPos).method_26220(level, clearPos).method_1110()) return false;

        // One armrest on any horizontal side is enough for a standalone seat, and the bench check
        // runs only when none is found.
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            if (isArmrest(level.method_8320(chairBasePos.method_10093(direction)))) {
                return true;
            }
        }

        // Bench: both ends of a row of same-facing stairs must be capped by armrests
        class_2350 facing = baseState.method_11654(class_2510.field_11571);
        // A lone stair is both ends of its own row, but any armrest beside it already returned
        // true above, so it fails here.
        class_2350 side = facing.method_10170();
        class_2338 leftEnd = findBenchEnd(level, chairBasePos, side.method_10153(), facing);
        class_2338 rightEnd = findBenchEnd(level, chairBasePos, side, facing);
        return isArmrest(level.method_8320(leftEnd.method_10093(side.method_10153())))
            && isArmrest(level.method_8320(rightEnd.method_10093(side)));
    }

    public static class_2350 getFacing(class_1937 level, class_2338 chairBasePos) {
        class_2680 state = level.method_8320(chairBasePos);
        // Blocks that are not upright stairs fall back to field_11043, so callers always receive a
        // direction.
        return isUprightStair(state) ? state.method_11654(class_2510.field_11571) : class_2350.field_11043;
    }

    public static class_243 getStandingPosition(class_1937 level, class_2338 chairBasePos) {
        // Offsets a quarter block from the block centre toward the side opposite the facing. For
        // example, when that side's x step is −1, x becomes base + 0.5 − 0.25 = base + 0.25.
        class_2350 lowSide = getFacing(level, chairBasePos).method_10153();
        return new class_243(
            chairBasePos.method_10263() + 0.5D + lowSide.method_10148() * 0.25D,
            chairBasePos.method_10264() + 0.5D,
            chairBasePos.method_10260() + 0.5D + lowSide.method_10165() * 0.25D
        );
    }

    private static class_2338 findTableAtBase(class_1937 level, class_2338 poleBase) {
        // The returned position is the table block whose stand base equals poleBase, found either
        // at poleBase itself or directly above it.
        if (TableUtil.isValidTable(level, poleBase) && TableUtil.getStandBasePos(level, poleBase).equals(poleBase)) {
            return poleBase.method_10062();
        }

        class_2338 stackedBase = poleBase.method_10084();
        if (TableUtil.isValidTable(level, stackedBase) && TableUtil.getStandBasePos(level, stackedBase).equals(poleBase)) {
            return stackedBase.method_10062();
        }

        return null;
    }

    private static class_2338 findBenchEnd(class_1937 level, class_2338 start, class_2350 side, class_2350 facing) {
        class_2338 current = start;
        for (int step = 1; step < MAX_BENCH_LENGTH; step++) {
            class_2338 next = current.method_10093(side);
            class_2680 state = level.method_8320(next);
            // Stops at the first block that is not an upright stair with the same facing and
            // returns the last stair that matched.
            if (!isUprightStair(state) || state.method_11654(class_2510.field_11571) != facing) {
                break;
            }
            current = next;
        }
        return current;
    }

    private static boolean isUprightStair(class_2680 state) {
        // Each property is checked for presence before it is read, because reading a property a
        // state lacks throws.
        return state.method_26204() instanceof class_2510
            && state.method_28498(class_2510.field_11572)
            && state.method_11654(class_2510.field_11572) == class_2760.field_12617
            && state.method_28498(class_2510.field_11571);
    }

    private static boolean isArmrest(class_2680 state) {
        return state.method_26204() instanceof class_2533 || state.method_26204() instanceof class_2478;
    }
}
