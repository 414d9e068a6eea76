// Stand-in of Minecraft 1.20.1 village.TradeOffer (class_1914).
package net.minecraft;

public class class_1914 {
    private final class_1799 firstBuyItem;
    private final class_1799 secondBuyItem;
    private final class_1799 sellItem;
    private final int maxUses;
    private int uses;

    public class_1914(class_1799 buyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
        this(buyItem, class_1799.field_8037, sellItem, maxUses, merchantExperience, priceMultiplier);
    }

    public class_1914(class_1799 firstBuyItem, class_1799 secondBuyItem, class_1799 sellItem, int maxUses, int merchantExperience,
            float priceMultiplier) {
        this.firstBuyItem = firstBuyItem;
        this.secondBuyItem = secondBuyItem;
        this.sellItem = sellItem;
        // merchantExperience and priceMultiplier are dropped here, whereas Minecraft's TradeOffer
        // keeps both for experience and price changes.
        this.maxUses = maxUses;
    }

    public class_1799 method_8246() { // getOriginalFirstBuyItem
        return firstBuyItem;
    }

    public class_1799 method_8250() { // getSellItem
        return sellItem;
    }

    public class_1799 method_18019() { // copySellItem
        return sellItem.method_7972();
    }

    public class_1799 secondBuyItem() {
        return secondBuyItem;
    }

    public int maxUses() {
        return maxUses;
    }

    public int method_8248() { // getUses
        return uses;
    }

    public void method_8244() { // use
        uses++;
    }
}
