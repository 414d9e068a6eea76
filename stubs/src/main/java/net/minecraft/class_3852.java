// Stand-in of Minecraft 1.20.1 village.VillagerProfession (class_3852).
package net.minecraft;

public final class class_3852 {
    public static final class_3852 field_17051 = new class_3852("none"); // NONE
    public static final class_3852 field_17062 = new class_3852("nitwit"); // NITWIT
    private final String id;

    private class_3852(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
