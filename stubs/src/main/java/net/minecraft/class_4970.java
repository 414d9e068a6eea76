// Stand-in of Minecraft 1.20.1 block.AbstractBlock (class_4970): settings and the state behaviour.
package net.minecraft;

import java.util.Map;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public abstract class_1792 method_8389(); // asItem

    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) { // getCollisionShape
        // A collidable block is always a full cube here; the game returns the state's outline
        // shape.
        return settings.collidable ? class_265.FULL_CUBE : class_265.EMPTY;
    }

    // AbstractBlock$Settings
    public static class class_2251 {
        private boolean collidable = true;

        private class_2251() {
        }

        public static class_2251 method_9637() { // create
            return new class_2251();
        }

        public static class_2251 method_9630(class_4970 block) { // copy
            class_2251 copy = new class_2251();
            copy.collidable = block.settings.collidable;
            return copy;
        }

        public class_2251 method_9634() { // noCollision
            collidable = false;
            return this;
        }
    }

    // AbstractBlock$AbstractBlockState
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        public class_2248 method_26204() { // getBlock
            return field_24739;
        }

        public boolean method_27852(class_2248 block) { // isOf
            return field_24739 == block;
        }

        public boolean method_26215() { // isAir
            // Only one block counts as air here; the game reads a per-state flag that also holds
            // for cave and void air.
            return field_24739 == class_2246.field_10124;
        }

        public boolean method_26164(class_6862<class_2248> tag) { // isIn
            return ((class_2370<class_2248>) class_7923.field_41175).isIn(field_24739, tag);
        }

        public class_265 method_26220(class_1922 world, class_2338 pos) { // getCollisionShape
            return field_24739.method_9549((class_2680) this, world, pos);
        }
    }
}
