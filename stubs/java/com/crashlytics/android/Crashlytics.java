// Stand-in for the Crashlytics kit, which no registry serves: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
