// Stand-in of Minecraft 1.20.1 entity.boss.BossBar (class_1259).
package net.minecraft;

public abstract class class_1259 {
    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
    }

    public void method_5413(class_2561 name) { // setName
    }

    public void method_5408(float percent) { // setPercent
    }

    // BossBar$Color
    public enum class_1260 {
        field_5782; // YELLOW
    }

    // BossBar$Style
    public enum class_1261 {
        field_5795; // PROGRESS
    }
}
