// Stand-in of Minecraft 1.20.1 screen.Property (class_3915): one int a screen shows.
package net.minecraft;

public abstract class class_3915 {
    public abstract int method_17407(); // get

    public abstract void method_17404(int value); // set

    public static class_3915 method_17403() { // create
        return new class_3915() {
            private int value;

            @Override
            public int method_17407() {
                return value;
            }

            @Override
            public void method_17404(int value) {
                this.value = value;
            }
        };
    }
}
