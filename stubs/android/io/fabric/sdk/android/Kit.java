// Stand-in for Fabric's Kit (crash reporting service, not served by the registry).
package io.fabric.sdk.android;

public abstract class Kit {
}
