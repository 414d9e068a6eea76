// Stand-in of Minecraft 1.20.1 entity.passive.MerchantEntity (class_3988).
package net.minecraft;

public abstract class class_3988 extends class_1296 implements class_1915 {
    private class_1657 customer;
    private class_1916 offers;

    protected class_3988(class_1299<? extends class_3988> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void method_8259(class_1657 customer) {
        this.customer = customer;
    }

    @Override
    public class_1657 method_8257() {
        return customer;
    }

    @Override
    public class_1916 method_8264() {
        if (offers == null) {
            offers = new class_1916();
        }
        return offers;
    }

    /** A use with offers to show opens trading with the player. */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (method_37908().field_9236 || method_8264().isEmpty() || customer != null) {
            return class_1269.field_5811;
        }
        method_8259(player);
        player.field_7512 = new class_1728(1, player.method_31548(), this);
        return class_1269.field_5812;
    }

    /** Uses up one trade of the offer; the customer has already paid and taken the item. */
    @Override
    public void method_8262(class_1914 offer) {
        offer.method_8244();
        method_18008(offer);
    }

    protected abstract void method_18008(class_1914 offer); // afterUsing

    public void method_20507(int ticks) { // setHeadRollingTimeLeft
    }
}
