/*
 * Base activity for in-app purchases built on IabHelper. onCreate creates the helper from a string
 * joined out of LicenseManager key parts and starts setup; onIabSetupFinished records the outcome
 * and, when the app is unlicensed, registers a purchase broadcast receiver and queries the
 * inventory. Inventory and purchase results are checked against a per-SKU token by verifyPurchase
 * and switch the license on or off in LicenseManager. Subclasses start a purchase with
 * purchaseItem, using an index from PurchaseCodes, and react through overridable hooks such as
 * onPurchaseFlowDone, onInventoryDone and onQueryFailed.
 */
package com.cyvenia.DentalRecord.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.cyvenia.DentalRecord.R;
import com.cyvenia.DentalRecord.database.DebugHelper;
import com.cyvenia.DentalRecord.database.DesCipher;

abstract public class BillingActivity extends BaseActivity
        implements IabBroadcastReceiver.IabBroadcastListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener {
    static final String TAG3 = "IAPActivity";

    /**
     * Static, so it reflects the most recent setup of any billing activity; purchaseItem refuses
     * to start while it is false.
     */
    public static boolean setupSuccess = false;

    Context context = null;

    private IabHelper billingHelper;
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Runs after an inventory query started by setup or by a purchase broadcast, and returns early
     * once disposeBilling has cleared the helper.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (billingHelper == null) return;
            // When result.d() is true, only onQueryFailed runs and onInventoryDone is skipped.
            if (result.d()) {
                onQueryFailed(result);
            } else {
                // An owned pro SKU that passes verifyPurchase activates the license; an owned one
                // that fails leaves the license unchanged, while a missing one resets it.
                if (inventory.c(Skus.SKUS[Skus.PRO_INDEX])) {
                    Purchase proPurchase = inventory.b(Skus.SKUS[Skus.PRO_INDEX]);
                    if (proPurchase != null && verifyPurchase(proPurchase, Skus.PRO_INDEX)) {
                        LicenseManager.getInstance().activate(getContext(), 39);
                        DebugHelper.logMessage("Inventory: PRO");
                        onPurchaseFlowDone();
                    }
                } else {
                    LicenseManager.getInstance().resetLicense(getContext());
                    DebugHelper.logMessage("Inventory: LITE");
                }

                onInventoryDone();
            }
        }
    };

    /**
     * A disposal error is only logged and the field is nulled anyway, which makes the callbacks
     * that check billingHelper return early.
     */
    private void disposeBilling() {
        if (billingHelper != null) {
            try {
                billingHelper.a();
            } catch (Exception e) {
                DebugHelper.logTagged("TAG", "BillingHelper dispose error");
            }
        }
        billingHelper = null;
    }


    protected void purchaseItem(int skuIndex) {
        if (!setupSuccess) {
            Toast.makeText(getContext(),
                    R.string.action_iap_cant_setup,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (billingHelper != null) {
            // extraData is the SKU's token encrypted with PRODUCT_PACKAGE, or the plain token if
            // encryption throws; verifyPurchase accepts either form. An out-of-range skuIndex
            // throws here.
            String extraData = "";

            try {
                DesCipher desCipher = new DesCipher();
                extraData = desCipher.encrypt(Skus.PRODUCT_PACKAGE, Skus.TOKEN_KEYS[skuIndex]);
            } catch (Exception e) {
                extraData = Skus.TOKEN_KEYS[skuIndex];
            }

            try {
                // Only IabAsyncInProgressException is caught, and it is shown as a failed
                // purchase; this activity is passed as the listener whose onIabPurchaseFinished
                // receives the outcome.
                billingHelper.a(this, Skus.SKUS[skuIndex],
                        Skus.REQUEST_CODE, BillingActivity.this, extraData);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Toast.makeText(getContext(),
                        R.string.action_iap_purchase_failed,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setContext(Context con) {
        this.context = con;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Success needs both a live helper and result.c() being true; otherwise setupSuccess is
        // cleared and onSetupFailed runs.
        if (billingHelper != null && result.c()) {
            DebugHelper.logTagged(TAG3, "In-App Purchase Setup Success!");
            setupSuccess = true;

            // Only an unlicensed app gets the receiver and the inventory query, so an already
            // licensed app never re-checks or resets its license here.
            if (!LicenseManager.getInstance().isLicensed(this)) {
                try {
                    broadcastReceiver = new IabBroadcastReceiver(this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(broadcastReceiver, broadcastFilter);
                    billingHelper.queryInventoryAsync(inventoryListener);
                    DebugHelper.logTagged(TAG3, "Started query in Inventory!");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    DebugHelper.logTagged(TAG3, "Error querying inventory. Another async operation in progress.");

                }
            } else {
                DebugHelper.logTagged(TAG3, "PRO");
            }

            // Runs right after the query is started, not after it completes; inventory results
            // arrive later in inventoryListener.
            onSetupSucceeded();

        } else {
            DebugHelper.logTagged(TAG3, "In-App Purchase Setup Fail!");
            setupSuccess = false;
            onSetupFailed();
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (billingHelper == null) {
            return;
        }
        // -1005: purchase cancelled by the user
        if (result.a() == -1005) {
            return;
        } else if (result.d()) {
            Toast.makeText(getContext(),
                    R.string.action_iap_purchase_failed,
                    Toast.LENGTH_LONG).show();

            onQueryFailed(result);
        } else {
            // The purchased SKU is matched by info.d(); a SKU that is not in SKUS gets no toast
            // and no callback.
            for (int i = 0; i < Skus.getCount(); i++) {
                if (Skus.SKUS[i].equals(info.d())) {
                    // A failed check shows the invalid-code toast and breaks before
                    // onPurchaseSucceeded, so no license is granted.
                    if (!verifyPurchase(info, i)) {
                        Toast.makeText(getContext(),
                                R.string.action_iap_invalid_code,
                                Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        Toast.makeText(getContext(),
                                R.string.action_iap_purchase_succeed,
                                Toast.LENGTH_LONG).show();
                    }

                    onPurchaseSucceeded(result, info);
                    break;
                }
            }
        }
    }

    /**
     * A payload is accepted when either its decryption with PRODUCT_PACKAGE or the payload itself
     * equals the token at purchaseCode; for example, the pro token matches whether it was sent
     * encrypted or plain.
     */
    boolean verifyPurchase(Purchase purchase, int purchaseCode) {
        String payload = purchase.g();
        try {
            DesCipher desCipher = new DesCipher();
            if (Skus.TOKEN_KEYS[purchaseCode].equals(
                    desCipher.decrypt(Skus.PRODUCT_PACKAGE, payload))) {
                return true;
            } else if (Skus.TOKEN_KEYS[purchaseCode].equals(payload)) {
                return true;
            } else {
                // A payload that matches neither form is rejected
                return false;
            }
        } catch (Exception e) {

            // If decryption or the comparison throws, only LITE_INDEX is accepted and every other
            // index is rejected.
            e.printStackTrace();
            return (purchaseCode == Skus.LITE_INDEX);
        }
    }

    @Override
    public void receivedBroadcast() {
        // Called through the receiver registered in onIabSetupFinished; it re-runs the same
        // inventory query.
        if (billingHelper == null) return;
        DebugHelper.logTagged(TAG3, "Received broadcast notification. Querying inventory.");
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            DebugHelper.logTagged(TAG3, "Error querying inventory. Another async operation in progress.");
        }
    }

    @SuppressWarnings("unused")
    protected void onQueryFailed(IabResult result) {

    }

    @SuppressWarnings("unused")
    protected void onPurchaseSucceeded(IabResult result, Purchase purchase) {
        // Only the pro SKU activates the license; other SKUs just end the flow through
        // onPurchaseFlowDone.
        if (purchase.d().equals(Skus.SKUS[Skus.PRO_INDEX])) {
            LicenseManager.getInstance().activate(this, 39);
            Toast.makeText(this, R.string.action_iap_valid_pro,
                    Toast.LENGTH_SHORT).show();
        }
        onPurchaseFlowDone();
    }

    protected void onPurchaseFlowDone() {

    }

    @SuppressWarnings("unused")
    protected void onSetupFailed() {
        DebugHelper.logTagged(TAG3, "In-App Purchases - Setup Fail");
        onPurchaseFlowDone();
    }

    @SuppressWarnings("unused")
    protected void onSetupSucceeded() {
        DebugHelper.logTagged(TAG3, "In-App Purchase Setup Success!");
        onPurchaseFlowDone();
    }

    protected void onInventoryDone() {

    }

    /**
     * Results the helper handles are consumed and the rest go to the normal activity handling;
     * once the helper is disposed, this returns before the super call.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) {
            return;
        }
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity reports RESULT_CANCELED unless a subclass later sets another result.
        setResult(RESULT_CANCELED);

        // Setup completes asynchronously and reports to onIabSetupFinished, which is why this
        // activity is passed to startSetup.
        billingHelper = new IabHelper(getContext(),
                Skus.joinExcluding(LicenseManager.getCheckValues()));

        billingHelper.enableDebugLogging(false, Skus.PRODUCT_PACKAGE);

        billingHelper.startSetup(BillingActivity.this);

        LicenseManager.getInstance().logSideLoadStatus(this);
    }

    protected void onDestroy() {
        disposeBilling();
        super.onDestroy();
    }

    /**
     * Public aliases for the package-private index constants in Skus.
     */
    static public class PurchaseCodes {
        static public final int INDEX_LITE = Skus.LITE_INDEX;
        static public final int INDEX_PRO = Skus.PRO_INDEX;
    }

    static public class Skus {
        static final String PRODUCT_PACKAGE = "com.cyvenia.dental_record";
        static final int LITE_INDEX = 0;
        static final int PRO_INDEX = 1;
        static final int REQUEST_CODE = 10001;

        /**
         * getCount is this array's length, and the purchase loop indexes SKUS with it, so SKUS and
         * TOKEN_KEYS must have at least this many entries, paired by index.
         */
        static public final int[] billingIndexes = new int[]{
                LITE_INDEX, PRO_INDEX};


        static public final String[] SKUS = new String[]{
                // for testing only
                "android.test.purchased",
                "com.cyvenia.dental_record.pro_upgrade"
        };

        /**
         * Each token is its SKU string followed by ".token", matched to SKUS by index.
         */
        static public final String[] TOKEN_KEYS = new String[]{
                "android.test.purchased" + ".token",
                "com.cyvenia.dental_record.pro_upgrade" + ".token"
        };

        public static int getCount() {
            return billingIndexes.length;
        }

        static final String EMPTY = "";

        // Joins the key parts, blanking out the parts at the given indexes
        static public String joinExcluding(int[] excludes) {
            // The array returned by getKeyParts is written to directly. For parts {"A","B","C"}
            // and excludes {1} the result is "AC"; duplicate indexes change nothing, while an
            // index outside the array throws ArrayIndexOutOfBoundsException.
            String[] keyParts = LicenseManager.getKeyParts();
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < excludes.length; ++i) {
                keyParts[excludes[i]] = EMPTY;
            }
            for (String currentPart : keyParts) {
                builder.append(currentPart);
            }
            return builder.toString();
        }
    }
}
