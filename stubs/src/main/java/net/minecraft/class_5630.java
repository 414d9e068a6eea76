// Stand-in of Minecraft 1.20.1 inventory.StackReference (class_5630).
package net.minecraft;

public interface class_5630 {
    class_5630 field_27860 = new class_5630() { // EMPTY
        @Override
        public class_1799 method_32327() {
            return class_1799.field_8037;
        }
    };

    class_1799 method_32327(); // get
}
