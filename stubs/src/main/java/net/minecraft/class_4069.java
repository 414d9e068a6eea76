// Stand-in of Minecraft 1.20.1 client.gui.ParentElement (class_4069): hands input to its focused child.
package net.minecraft;

public interface class_4069 extends class_364 {
    void method_25395(class_364 focused); // setFocused
}
