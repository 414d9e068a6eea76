// Stand-in of Minecraft 1.20.1 entity.boss.BossBar (class_1259).
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 field_5777; // name
    protected float field_5774; // percent
    protected class_1260 field_5778; // color
    protected class_1261 field_5779; // style

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.field_5777 = name;
        this.field_5778 = color;
        this.field_5779 = style;
        this.field_5774 = 1.0F;
    }

    public class_2561 method_5414() { // getName
        return field_5777;
    }

    public void method_5413(class_2561 name) { // setName
        this.field_5777 = name;
    }

    public float method_5412() { // getPercent
        return field_5774;
    }

    public void method_5408(float percent) { // setPercent
        this.field_5774 = percent;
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
