// Stand-in of Minecraft 1.20.1 block.AbstractBannerBlock (class_2185): a banner of one colour, without collision.
package net.minecraft;

public abstract class class_2185 extends class_2248 {
    private final class_1767 color;

    protected class_2185(class_1767 color, class_2251 settings) {
        super(settings);
        this.color = color;
    }

    public class_1767 method_9303() { // getColor
        return color;
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        return class_265.EMPTY;
    }

    /**
     * Makes a plain block entity here; the game's banner entity also keeps the colour.
     */
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2586(class_2591.field_11905, pos, state);
    }
}
