// Stands in for Baidu's BDLocation: a position and its address as the LocationClient reports it.
package com.baidu.location;

public class BDLocation {
	/** No position could be had. */
	public static final int TypeServerError = 167;

	int locType = TypeServerError;
	double latitude, longitude;
	String province, city, district, street, addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
