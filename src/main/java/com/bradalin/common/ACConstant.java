package com.bradalin.common;

import com.bradalin.service.ACDeviceFind;

import java.util.ArrayList;
import java.util.List;

public class ACConstant {
    /** Devices the last local discovery found. */
    public static List<ACDeviceFind> deviceFinds = new ArrayList<>();
    /** UDP port of the devices' Wi-Fi module. */
    public static final int DEVICE_PORT = 8889;
}
