// Stand-in of Minecraft 1.20.1 block.TrapdoorBlock (class_2533).
package net.minecraft;

public class class_2533 extends class_2383 {
    public class_2533(class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        // Three properties are registered here, while the game's trapdoor declares five.
        builder.method_11667(field_11177, class_2741.field_12518, class_2741.field_12537);
    }
}
