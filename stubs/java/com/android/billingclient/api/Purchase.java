// Stand-in for the old Play Billing API, which no registry serves: a purchase with no content.
package com.android.billingclient.api;

public class Purchase {
}
