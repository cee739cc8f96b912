package com.zalletra;

/**
 * Build settings of the app. Written by hand: the build has no Android Gradle plugin to generate
 * it.
 */
public final class BuildConfig {
    /**
     * Whether the user may set the customer (enter a new PIN to switch to another entity). Off in
     * a customer's own app: it shows its entity, sends the guest's location and is no demo device
     * by default.
     */
    public static final boolean allowCustomerSet = false;
}
