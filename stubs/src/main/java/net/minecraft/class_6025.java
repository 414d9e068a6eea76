// Stand-in of Minecraft 1.20.1 entity.Tameable (class_6025).
package net.minecraft;

import java.util.UUID;

public interface class_6025 {
    UUID method_6139(); // getOwnerUuid

    class_1309 method_35057(); // getOwner
}
