// Stand-in of Minecraft 1.20.1 util.TypeFilter (class_5575).
package net.minecraft;

public interface class_5575<B, T extends B> {
    T method_31796(B object); // downcast
}
