// Stand-in of Minecraft 1.20.1 block.CampfireBlock (class_3922): lit when placed, cooks what is put on it.
package net.minecraft;

public class class_3922 extends class_2248 {
    public class_3922(class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12548, true).method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690 builder) {
        builder.method_11667(class_2741.field_12548, class_2741.field_12481);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_3924(pos, state);
    }
}
