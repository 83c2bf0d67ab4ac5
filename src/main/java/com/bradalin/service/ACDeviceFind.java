/*
 * Records a device found by local discovery: its physical id and the IP address its reply came
 * from.
 */
package com.bradalin.service;

public class ACDeviceFind {
    private final String physicalDeviceId;
    private final String ip;

    public ACDeviceFind(String physicalDeviceId, String ip) {
        this.physicalDeviceId = physicalDeviceId;
        this.ip = ip;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getIp() {
        return ip;
    }
}
