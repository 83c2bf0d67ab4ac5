/*
 * Holds the physical id of a device that answered a link request, and nothing else.
 */
package com.bradalin.service;

public class ACDeviceBind {
    private final String physicalDeviceId;

    public ACDeviceBind(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }
}
