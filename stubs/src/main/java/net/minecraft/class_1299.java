// Stand-in of Minecraft 1.20.1 entity.EntityType (class_1299): a factory, a size and default attributes per type.
package net.minecraft;

/**
 * Registers fixed entity types through the builder; each type keeps its own size and default max
 * health, speed and attack damage, unlike Minecraft, where default attributes live in a separate
 * registry.
 */
public class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    public static final class_1299<class_3222> field_6097 = register("player", mob(null, 0.6F, 1.8F, 20.0, 0.1, 1.0)); // PLAYER
    public static final class_1299<class_1542> field_6052 = register("item", class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F)); // ITEM
    public static final class_1299<class_1303> field_6044 = register("experience_orb", class_1300.<class_1303>method_5903(class_1303::new, class_1311.field_17715).method_17687(0.5F, 0.5F)); // EXPERIENCE_ORB
    public static final class_1299<class_1533> field_6043 = register("item_frame", class_1300.<class_1533>method_5903(class_1533::new, class_1311.field_17715).method_17687(0.5F, 0.5F)); // ITEM_FRAME
    public static final class_1299<class_1667> field_6122 = register("arrow", class_1300.<class_1667>method_5903(class_1667::new, class_1311.field_17715).method_17687(0.5F, 0.5F)); // ARROW
    public static final class_1299<class_8113.class_8122> field_42456 = register("item_display", class_1300.<class_8113.class_8122>method_5903(class_8113.class_8122::new, class_1311.field_17715).method_17687(0.0F, 0.0F)); // ITEM_DISPLAY
    public static final class_1299<class_1646> field_6077 = register("villager", mob(class_1646::new, 0.6F, 1.95F, 20.0, 0.5, 1.0)); // VILLAGER
    public static final class_1299<class_3989> field_17713 = register("wandering_trader", mob(class_3989::new, 0.6F, 1.95F, 20.0, 0.5, 1.0)); // WANDERING_TRADER
    public static final class_1299<class_1451> field_16281 = register("cat", mob(class_1451::new, 0.6F, 0.7F, 10.0, 0.3, 3.0)); // CAT
    public static final class_1299<class_1493> field_6055 = register("wolf", mob(class_1493::new, 0.6F, 0.85F, 8.0, 0.3, 2.0)); // WOLF
    public static final class_1299<class_4019> field_17943 = register("fox", mob(class_4019::new, 0.6F, 0.7F, 10.0, 0.3, 2.0)); // FOX
    public static final class_1299<class_1428> field_6132 = register("chicken", mob(class_1428::new, 0.4F, 0.7F, 4.0, 0.25, 1.0)); // CHICKEN
    public static final class_1299<class_1439> field_6147 = register("iron_golem", mob(class_1439::new, 1.4F, 2.7F, 100.0, 0.25, 15.0)); // IRON_GOLEM
    public static final class_1299<class_1642> field_6051 = register("zombie", mob(class_1642::new, 0.6F, 1.95F, 20.0, 0.23, 3.0)); // ZOMBIE
    public static final class_1299<class_1590> field_6050 = register("zombified_piglin", mob(class_1590::new, 0.6F, 1.95F, 20.0, 0.23, 5.0)); // ZOMBIFIED_PIGLIN
    public static final class_1299<class_1548> field_6046 = register("creeper", mob(class_1548::new, 0.6F, 1.7F, 20.0, 0.25, 2.0)); // CREEPER
    public static final class_1299<class_4836> field_22281 = register("piglin", mob(class_4836::new, 0.6F, 1.95F, 16.0, 0.35, 5.0)); // PIGLIN
    /**
     * Enderman, cod and salmon are built as anonymous subclasses here, unlike Minecraft, which
     * gives each its own entity class.
     */
    public static final class_1299<class_1588> field_6091 = register("enderman", mob((type, world) -> new class_1588(type, world) { }, 0.6F, 2.9F, 40.0, 0.3, 7.0)); // ENDERMAN
    public static final class_1299<class_1422> field_6070 = register("cod", mob((type, world) -> new class_1422(type, world) { }, 0.5F, 0.3F, 3.0, 0.7, 1.0)); // COD
    public static final class_1299<class_1422> field_6073 = register("salmon", mob((type, world) -> new class_1422(type, world) { }, 0.7F, 0.4F, 3.0, 0.7, 1.0)); // SALMON

    private final class_4049<T> factory;
    private final float width;
    private final float height;
    private final double maxHealth;
    private final double movementSpeed;
    private final double attackDamage;
    private final String translationKey;

    private class_1299(class_4049<T> factory, float width, float height, double maxHealth,
            double movementSpeed, double attackDamage, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.movementSpeed = movementSpeed;
        this.attackDamage = attackDamage;
        this.translationKey = "entity." + new class_2960(id).method_12836() + "." + new class_2960(id).method_12832();
    }

    private static <T extends class_1297> class_1300<T> mob(class_4049<T> factory, float width, float height,
            double maxHealth, double movementSpeed, double attackDamage) {
        class_1300<T> builder = class_1300.method_5903(factory, class_1311.field_6294).method_17687(width, height);
        builder.maxHealth = maxHealth;
        builder.movementSpeed = movementSpeed;
        builder.attackDamage = attackDamage;
        return builder;
    }

    private static <T extends class_1297> class_1299<T> register(String id, class_1300<T> builder) {
        return class_2378.method_10230(class_7923.field_41177, new class_2960(id), builder.method_5905(id));
    }

    public T method_5883(class_1937 world) { // create
        return factory == null ? null : factory.create(this, world);
    }

    public class_2561 method_5897() { // getName
        return class_2561.method_43471(translationKey);
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }

    double getMaxHealth() {
        return maxHealth;
    }

    double getMovementSpeed() {
        return movementSpeed;
    }

    double getAttackDamage() {
        return attackDamage;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T method_31796(class_1297 entity) {
        return entity.method_5864() == this ? (T) entity : null;
    }

    @Override
    public String toString() {
        return translationKey;
    }

    // EntityType$Builder
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private double maxHealth = 20.0;
        private double movementSpeed = 0.7;
        private double attackDamage = 2.0;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        /**
         * The spawn group is ignored in this stub, unlike Minecraft, whose builder keeps it for
         * the built type.
         */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) { // create
            return new class_1300<>(factory);
        }

        public class_1300<T> method_17687(float width, float height) { // setDimensions
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Both tracking settings are ignored here, unlike Minecraft, where they set how far and
         * how often clients get updates.
         */
        public class_1300<T> method_27299(int range) { // maxTrackingRange
            return this;
        }

        public class_1300<T> method_27300(int interval) { // trackingTickInterval
            return this;
        }

        /**
         * Saving and summoning stay enabled in this stub, unlike Minecraft, where these calls turn
         * them off.
         */
        public class_1300<T> method_5904() { // disableSaving
            return this;
        }

        public class_1300<T> method_5901() { // disableSummon
            return this;
        }

        public class_1299<T> method_5905(String id) { // build
            return new class_1299<>(factory, width, height, maxHealth, movementSpeed, attackDamage, id);
        }
    }

    // EntityType$EntityFactory
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
