// Stand-in for the in-app billing IabResult: a response code; a() = response, c() = success (response 0),
// d() = failure.
package com.android.vending.billing.util;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public int a() {
        return response;
    }

    public boolean c() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean d() {
        return !c();
    }
}
