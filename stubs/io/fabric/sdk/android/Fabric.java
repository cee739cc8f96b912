// Stand-in for Fabric (io.fabric.sdk.android, served only from Fabric's own repository, now gone):
// with() starts the kits given (here: remembers them); isInitialized tells whether it ran.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();
    private static boolean initialized;

    public static synchronized void with(Context context, Kit... newKits) {
        kits.addAll(Arrays.asList(newKits));
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized List<Kit> getKits() {
        return new ArrayList<>(kits);
    }
}
