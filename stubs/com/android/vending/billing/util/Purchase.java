// Stand-in for the in-app billing Purchase: a bought SKU with its developer payload;
// d() = SKU, g() = payload.
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String d() {
        return sku;
    }

    public String g() {
        return developerPayload;
    }
}
