// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): a key issued to the endpoint, known by its label.
package com.assaabloy.mobilekeys.api;

public class MobileKey {

    private final String label;

    public MobileKey(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "MobileKey{" + label + "}";
    }
}
