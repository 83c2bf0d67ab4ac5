/*
 * Wraps one Baidu LocationClient built from the given context: listeners and options are passed
 * straight to it, and start and stop begin and end its location updates.
 */
package com.dalvetia.watercleanerservice.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：一个 LocationClient，由 JApplication 创建，各页面注册监听后 start/stop。
 */
public class LocationService {
	private final LocationClient client;

	public LocationService(Context context) {
		// The client is made once and kept, so every listener and option set later applies to this
		// same client.
		client = new LocationClient(context);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	/** 默认选项：带地址（省、市、区、街道） */
	public LocationClientOption getDefaultLocationClientOption() {
		// A new option each call, so it affects the client only once given to setLocationOption.
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		return option;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
