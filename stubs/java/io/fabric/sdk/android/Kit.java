// Stand-in for Fabric's Kit: a crash-reporting component handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
