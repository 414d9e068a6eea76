// Stand-in of Minecraft 1.20.1 util.math.random.Random (class_5819).
package net.minecraft;

public interface class_5819 {
    int method_43048(int bound); // nextInt

    float method_43057(); // nextFloat

    static class_5819 method_43049(long seed) { // create
        // Lacks the game's check against concurrent use by threads.
        java.util.Random random = new java.util.Random(seed);
        return new class_5819() {
            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float method_43057() {
                return random.nextFloat();
            }
        };
    }
}
