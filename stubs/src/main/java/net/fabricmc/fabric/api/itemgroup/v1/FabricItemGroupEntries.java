// Stand-in of Fabric API's FabricItemGroupEntries.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    // The group's own lists, changed in place.
    private final List<class_1799> displayStacks;
    private final List<class_1799> searchTabStacks;

    public FabricItemGroupEntries(class_1761.class_8128 context, List<class_1799> displayStacks, List<class_1799> searchTabStacks) {
        this.displayStacks = displayStacks;
        this.searchTabStacks = searchTabStacks;
    }

    // ItemGroup.Entries: add at the end, for the given tabs.
    public void method_45417(class_1799 stack, class_1761.class_7705 visibility) { // add
        insert(null, List.of(stack), visibility);
    }

    // ItemGroup.Entries: add at the end, on both tabs.
    public void method_45420(class_1799 stack) { // add
        method_45417(stack, class_1761.class_7705.field_40191);
    }

    // ItemGroup.Entries: add one of the item at the end, on both tabs.
    public void method_45421(class_1935 item) { // add
        method_45420(new class_1799(item));
    }

    public void addAfter(class_1935 afterLast, class_1799... newStacks) {
        addAfter(afterLast, List.of(newStacks), class_1761.class_7705.field_40191);
    }

    // field_40191: both tabs, field_40192: the group's tab only, field_40193: the search tab only.
    public void addAfter(class_1935 afterLast, Collection<class_1799> newStacks, class_1761.class_7705 visibility) {
        insert(afterLast == null ? null : afterLast.method_8389(), newStacks, visibility);
    }

    private void insert(class_1792 afterLast, Collection<class_1799> newStacks, class_1761.class_7705 visibility) {
        if (visibility != class_1761.class_7705.field_40193) {
            insertAfter(afterLast, newStacks, displayStacks);
        }
        if (visibility != class_1761.class_7705.field_40192) {
            insertAfter(afterLast, newStacks, searchTabStacks);
        }
    }

    // The stacks go right after the last stack of the anchor item, in the given order, or at the
    // end of the list when the anchor is null or absent.
    private static void insertAfter(class_1792 afterLast, Collection<class_1799> newStacks, List<class_1799> list) {
        if (afterLast != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).method_31574(afterLast)) {
                    list.addAll(i + 1, newStacks);
                    return;
                }
            }
        }
        list.addAll(newStacks);
    }
}
