/*
 * Immutable event: the flag is fixed at construction and only read back.
 */
package com.dalvetia.watercleanerservice.bean;

/** EventBus event: network connectivity changed. */
public class MegNet {
    private final boolean connected;

    public MegNet(boolean connected) { this.connected = connected; }

    public boolean isConnected() { return connected; }
}
