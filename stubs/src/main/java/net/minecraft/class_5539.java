// Stand-in of Minecraft 1.20.1 world.HeightLimitView (class_5539).
package net.minecraft;

public interface class_5539 {
    int method_31605(); // getHeight

    int method_31607(); // getBottomY

    default int method_31600() { // getTopY
        return method_31607() + method_31605();
    }

    default int method_32891() { // getBottomSectionCoord
        return class_4076.method_18675(method_31607());
    }

    default int method_31597() { // getTopSectionCoord
        return class_4076.method_18675(method_31600() - 1) + 1;
    }

    default int method_31603(int sectionCoord) { // sectionCoordToIndex
        return sectionCoord - method_32891();
    }
}
