// Stand-in for Fabric (io.fabric.sdk.android, served only from Fabric's own repository, now gone):
// a component started with Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
