// Stand-in of Minecraft 1.20.1 entity.decoration.DisplayEntity (class_8113): a display without gravity, set up from NBT.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
        method_5875(true);
    }

    @Override
    protected void method_5693() {
    }

    /**
     * Nothing is read or written here, and the item display keeps only its item; Minecraft also
     * saves transformation, billboard and brightness.
     */
    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }

    // DisplayEntity$ItemDisplayEntity
    public static class class_8122 extends class_8113 {
        private class_1799 stack = class_1799.field_8037;

        public class_8122(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        @Override
        public class_5630 method_32318(int mappedIndex) {
            return mappedIndex == 0 ? new class_5630() {
                @Override
                public class_1799 method_32327() {
                    return stack;
                }
            } : super.method_32318(mappedIndex);
        }

        @Override
        protected void method_5749(class_2487 nbt) {
            stack = class_1799.method_7915(nbt.method_10562("item"));
        }

        @Override
        protected void method_5652(class_2487 nbt) {
            nbt.method_10566("item", stack.method_7953(new class_2487()));
        }
    }
}
