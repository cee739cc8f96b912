// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): the set of opening triggers in force during a scan.
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootOpeningTrigger {

    private final List<OpeningTrigger> triggers = new ArrayList<>();

    RootOpeningTrigger(OpeningTrigger[] triggers) {
        this.triggers.addAll(Arrays.asList(triggers));
    }

    public synchronized void add(OpeningTrigger trigger) {
        triggers.add(trigger);
    }

    public synchronized void remove(OpeningTrigger trigger) {
        triggers.remove(trigger);
    }

    public synchronized List<OpeningTrigger> getTriggers() {
        return new ArrayList<>(triggers);
    }
}
