// Stand-in of Minecraft 1.20.1 Bootstrap (class_2966): fills the vanilla registries before any mod runs.
package net.minecraft;

public final class class_2966 {
    private static boolean initialized;

    private class_2966() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Only loads these classes; Minecraft also bootstraps and freezes registries and registers
        // dispenser behaviors.
        touch(class_2246.class, class_1802.class, class_1299.class, class_2591.class, class_3417.class, class_2398.class,
            class_1294.class, class_1893.class, class_1847.class, class_7477.class, class_7706.class, class_3956.class, class_1865.class);
    }

    private static void touch(Class<?>... classes) {
        for (Class<?> type : classes) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
