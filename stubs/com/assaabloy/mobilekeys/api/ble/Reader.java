// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): a reader (lock) met while scanning.
package com.assaabloy.mobilekeys.api.ble;

public class Reader {

    private final String name;

    public Reader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Reader{" + name + "}";
    }
}
