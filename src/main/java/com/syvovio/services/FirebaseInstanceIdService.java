/*
 * Subclass of the Firebase token service whose refresh callback is empty, so new tokens are not
 * handled here.
 */
package com.syvovio.services;

public class FirebaseInstanceIdService extends com.google.firebase.iid.FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
    }

}
