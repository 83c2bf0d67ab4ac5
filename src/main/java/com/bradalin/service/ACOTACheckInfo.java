/*
 * Holds the values that identify a device for a firmware check; all are set once through the
 * constructor, with regional as an int and the rest as strings. ACOTAMgr.checkBluetoothUpdate
 * takes one of these instead of the numeric device id that checkUpdate uses.
 */
package com.bradalin.service;

/** What a device reports when it asks for firmware: its physical id, version, channel, batch and region. */
public class ACOTACheckInfo {
    private final String physicalDeviceId;
    private final String version;
    private final String channel;
    private final String batch;
    private final int regional;

    public ACOTACheckInfo(String physicalDeviceId, String version, String channel, String batch, int regional) {
        this.physicalDeviceId = physicalDeviceId;
        this.version = version;
        this.channel = channel;
        this.batch = batch;
        this.regional = regional;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getVersion() {
        return version;
    }

    public String getChannel() {
        return channel;
    }

    public String getBatch() {
        return batch;
    }

    public int getRegional() {
        return regional;
    }
}
