// Stand-in of Minecraft 1.20.1 block.CocoaBlock (class_2282).
package net.minecraft;

public class class_2282 extends class_2383 {
    public class_2282(class_2251 settings) {
        super(settings);
    }

    /**
     * Only facing is added here; Minecraft's cocoa also has age.
     */
    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        builder.method_11667(field_11177);
    }
}
