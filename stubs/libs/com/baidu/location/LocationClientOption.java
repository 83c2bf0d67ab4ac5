// Stands in for Baidu's LocationClientOption: what a LocationClient request asks for.
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;

	/** Whether the reported location carries the address Geocoder gives. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		needAddress = isNeedAddress;
	}
}
