// Stand-in of Minecraft 1.20.1 item.ItemGroups (class_7706): the two vanilla tabs the mod adds to.
package net.minecraft;

public class class_7706 {
    /**
     * Each tab lists only the items added here, far fewer than Minecraft's tab of that id.
     */
    public static final class_5321<class_1761> COMBAT = register("combat", (context, entries) -> {
        entries.method_45421(class_1802.field_8091);
        entries.method_45421(class_1802.field_8528);
        entries.method_45421(class_1802.field_8371);
        entries.method_45421(class_1802.field_8802);
        entries.method_45421(class_1802.field_8255);
        entries.method_45421(class_1802.field_8102);
    });
    public static final class_5321<class_1761> SPAWN_EGGS = register("spawn_eggs", (context, entries) -> {
        entries.method_45421(class_1802.field_16314);
        entries.method_45421(class_1802.field_18005);
        entries.method_45421(class_1802.field_8086);
        entries.method_45421(class_1802.field_8485);
    });

    private class_7706() {
    }

    private static class_5321<class_1761> register(String id, class_1761.class_7914 entries) {
        class_5321<class_1761> key = class_5321.method_29179(class_7924.field_44688, new class_2960(id));
        class_2378.method_39197(class_7923.field_44687, key, new class_1761.class_7913().method_47317(entries).method_47324());
        return key;
    }
}
