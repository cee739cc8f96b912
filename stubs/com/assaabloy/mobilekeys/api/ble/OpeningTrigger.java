// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): what makes the phone open a reader it finds (a tap, the closest lock, ...). The
// app adds its own to the scan configuration's root trigger.
package com.assaabloy.mobilekeys.api.ble;

public interface OpeningTrigger {
}
