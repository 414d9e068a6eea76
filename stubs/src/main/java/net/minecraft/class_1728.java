// Stand-in of Minecraft 1.20.1 screen.MerchantScreenHandler (class_1728).
package net.minecraft;

public class class_1728 extends class_1703 {
    private final class_1661 playerInventory;
    private final class_1915 merchant;

    public class_1728(int syncId, class_1661 playerInventory, class_1915 merchant) {
        super(null, syncId);
        this.playerInventory = playerInventory;
        this.merchant = merchant;
        // Only player slots exist here, while Minecraft's trade screen also has two payment slots
        // and an output slot.
        addPlayerSlots(playerInventory);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    /** Takes the offer's output as the trade screen does: the price leaves the inventory, the item enters it, the merchant records the trade. */
    public boolean trade(int index) {
        class_1914 offer = merchant.method_8264().get(index);
        if (offer.method_8248() >= offer.maxUses() || !pay(offer.method_8246(), false) || !pay(offer.secondBuyItem(), false)) {
            return false;
        }
        pay(offer.method_8246(), true);
        pay(offer.secondBuyItem(), true);
        playerInventory.method_7394(offer.method_18019());
        merchant.method_8262(offer);
        return true;
    }

    private boolean pay(class_1799 price, boolean take) {
        int left = price.method_7947();
        for (int slot = 0; slot < playerInventory.method_5439() && left > 0 && !price.method_7960(); slot++) {
            class_1799 stack = playerInventory.method_5438(slot);
            if (stack.method_31574(price.method_7909())) {
                int used = Math.min(left, stack.method_7947());
                left -= used;
                if (take) {
                    stack.method_7934(used);
                }
            }
        }
        return price.method_7960() || left <= 0;
    }
}
