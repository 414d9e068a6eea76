// Stand-in of Minecraft 1.20.1 sound.SoundEvent (class_3414).
package net.minecraft;

public class class_3414 {
    private class_3414() {
    }

    public static class_3414 method_47908(class_2960 id) { // of
        return new class_3414();
    }
}
