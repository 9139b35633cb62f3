// Stand-in for the in-app billing helper (IabHelper), under the short names the app calls.
// There is no store behind it, so it answers "unpaid": setup succeeds, an inventory query finds no purchase
// and a purchase flow ends cancelled. Answers are posted to the main thread, as the store's would arrive.
// Only a test's own call to addTestPurchase puts a purchase into the next inventory query.
// It never writes the licence.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_USER_CANCELLED = -1005;

    // Purchases a test has put in; the next inventory query returns them and empties the list.
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress = false;

    // The key is for checking the store's signatures; there is no store, so it is not kept.
    public IabHelper(Context context, String base64PublicKey) {
    }

    // For tests only (the app never calls it): the next inventory query holds this purchase.
    public static void addTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK)));
    }

    // dispose: answers not yet delivered are dropped.
    public void a() {
        handler.removeCallbacksAndMessages(null);
        asyncInProgress = false;
    }

    // launchPurchaseFlow: nothing can be bought here, so the flow ends as if the user cancelled it.
    public void a(Activity activity, String sku, int requestCode,
                  final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        handler.post(() -> {
            asyncInProgress = false;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED), null);
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("queryInventory");
        final Inventory inventory = new Inventory();
        for (Purchase purchase : testPurchases) {
            inventory.addPurchase(purchase);
        }
        testPurchases.clear();
        handler.post(() -> {
            asyncInProgress = false;
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
        });
    }

    // No store activity is ever started, so no activity result belongs to billing.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation
                    + " because another async operation is in progress.");
        }
        asyncInProgress = true;
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }
}
