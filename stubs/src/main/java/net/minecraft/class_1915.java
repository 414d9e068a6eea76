// Stand-in of Minecraft 1.20.1 village.Merchant (class_1915).
package net.minecraft;

public interface class_1915 {
    void method_8259(class_1657 customer); // setCustomer

    class_1657 method_8257(); // getCustomer

    class_1916 method_8264(); // getOffers

    void method_8262(class_1914 offer); // trade
}
