// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// which default a file is made for.
package com.legic.mobile.sdk.api.types;

public enum LegicNeonFileDefaultMode {
    LC_PROJECT_DEFAULT
}
