// Stand-in of Minecraft 1.20.1 entity.mob.Angerable (class_5354).
package net.minecraft;

import java.util.UUID;

public interface class_5354 {
    // The stand-in keeps no anger time.
    default void method_29514(int ticks) { // setAngerTime
    }

    UUID method_29508(); // getAngryAt

    void method_29513(UUID uuid); // setAngryAt

    class_1309 method_5968(); // getTarget

    void method_5980(class_1309 target); // setTarget

    void method_6015(class_1309 attacker); // setAttacker

    void method_29505(class_1657 player); // setAttacking

    default void method_29922() { // stopAnger
        method_6015(null);
        method_29513(null);
        method_5980(null);
        method_29514(0);
    }
}
