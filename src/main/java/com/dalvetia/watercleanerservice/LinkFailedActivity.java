package com.dalvetia.watercleanerservice;

/**
 * 联网失败: its retry opens LinkAbleCloudActivity with device and typeId, as LinkWiFiActivity's next step does.
 */
public class LinkFailedActivity extends LinkWiFiActivity {
    @Override
    protected int layout() {
        return R.layout.activity_link_failed;
    }
}
