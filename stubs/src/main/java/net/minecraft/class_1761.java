// Stand-in of Minecraft 1.20.1 item.ItemGroup (class_1761): a creative tab whose entries are collected when the creative inventory opens.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;

public class class_1761 {
    private final class_7914 entryCollector;
    private List<class_1799> displayStacks = List.of();

    private class_1761(class_7914 entryCollector) {
        this.entryCollector = entryCollector;
    }

    /** Collects the tab's stacks, then lets Fabric's modifyEntriesEvent for the tab's key change them. */
    public void method_47306(class_8128 context) { // updateEntries
        List<class_1799> display = new ArrayList<>();
        // The search-tab list is thrown away here, while Minecraft keeps those stacks for the
        // search tab.
        FabricItemGroupEntries entries = new FabricItemGroupEntries(context, display, new ArrayList<>());
        entryCollector.accept(context, entries);
        class_5321<class_1761> key = class_5321.method_29179(class_7924.field_44688, class_7923.field_44687.method_10221(this));
        ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(entries);
        displayStacks = display;
    }

    public List<class_1799> method_47313() { // getDisplayStacks
        return displayStacks;
    }

    // ItemGroup$Builder
    public static class class_7913 {
        private class_7914 entryCollector = (context, entries) -> {
        };

        /**
         * The name is dropped here, while Minecraft's builder keeps it as the tab's display name.
         */
        public class_7913 method_47321(class_2561 displayName) { // displayName
            return this;
        }

        /**
         * The icon is dropped here, unlike Minecraft, which shows it on the tab.
         */
        public class_7913 method_47320(Supplier<class_1799> iconSupplier) { // icon
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) { // entries
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() { // build
            return new class_1761(entryCollector);
        }
    }

    // ItemGroup$Entries
    public interface class_7704 {
        void method_45417(class_1799 stack, class_7705 visibility); // add

        default void method_45420(class_1799 stack) { // add
            method_45417(stack, class_7705.field_40191);
        }

        default void method_45421(class_1935 item) { // add
            method_45420(new class_1799(item));
        }
    }

    // ItemGroup$StackVisibility
    public enum class_7705 {
        field_40191, // PARENT_AND_SEARCH_TABS
        field_40192, // PARENT_TAB_ONLY
        field_40193; // SEARCH_TAB_ONLY
    }

    // ItemGroup$EntryCollector
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    // ItemGroup$DisplayContext
    public static class class_8128 {
    }
}
