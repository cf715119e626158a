// Stand-in for Fabric (not served here): base of the kits passed to Fabric.with; does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
