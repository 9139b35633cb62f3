// Stand-in for the in-app billing Inventory: the purchases an inventory query found, by SKU;
// c(sku) = has purchase, b(sku) = the purchase.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.d(), purchase);
    }

    public boolean c(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase b(String sku) {
        return purchases.get(sku);
    }
}
