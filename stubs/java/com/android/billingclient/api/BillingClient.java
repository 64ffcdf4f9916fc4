// Stand-in for the old Play Billing API, which no registry serves: only the response codes the app reads.
package com.android.billingclient.api;

public abstract class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }
}
