// Stands in for Baidu's BDLocationListener: receives each location the LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
