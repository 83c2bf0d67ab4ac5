/*
 * Starts the app-wide services once per process: the HTTP client, the cloud SDK, the image loader
 * and location, then hooks push messages to a broadcast and re-registers the push alias for a
 * returning user.
 */
package com.dalvetia.watercleanerservice;

import android.app.Application;
import android.content.Intent;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.utils.PreferencesUtils;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.service.LocationService;
import com.dalvetia.watercleanerservice.utiles.Constant;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class JApplication extends Application {
    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // AC.init must precede the AC.notificationMgr calls below, which go through it.
        JApi.init(this);
        AC.init(this, Constant.MAJORDOAMIN, Constant.MAJORDOMAINID);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        locationService = new LocationService(getApplicationContext());
        // 每条推送都让主页面重新拉取待处理工单
        AC.notificationMgr().setNotificationCallback(new PayloadCallback<String>() {
            @Override
            public void success(String message) {
                // The payload is not forwarded; receivers only learn that a push arrived.
                sendBroadcast(new Intent("notify"));
            }

            // Push errors are ignored.
            @Override
            public void error(ACException e) {
            }
        });
        // 已登录时重启后重新登记推送别名，登录界面此时不再登记
        if ("1".equals(Preferences.getIsLogin(this)) && AC.accountMgr().isLogin()) {
            AC.notificationMgr().addAlias(PreferencesUtils.getLong(this, "ablecloud_private_userId"), new VoidCallback() {
                @Override
                public void success() {
                }

                // A failed alias registration is dropped without retry.
                @Override
                public void error(ACException e) {
                }
            });
        }
    }
}
