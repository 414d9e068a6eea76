// Stand-in of Minecraft 1.20.1 registry.tag.DamageTypeTags (class_8103).
package net.minecraft;

public interface class_8103 {
    class_6862<class_2960> field_43116 = class_6862.method_40092(class_5321.method_29180(new class_2960("damage_type")), // BYPASSES_SHIELD
        new class_2960("bypasses_shield"));
}
