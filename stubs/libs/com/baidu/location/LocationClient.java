// Stands in for Baidu's LocationClient: reports the last position Android's LocationManager knows and the address its Geocoder gives.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption locOption) {
		// Only needAddress is read from the option, at start; every other setting of Baidu's
		// option has no effect in this stub.
		option = locOption;
	}

	/** Looks the location up off the main thread and reports it once to the listeners on the main thread. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		final boolean address = option.needAddress;
		new Thread(() -> {
			final BDLocation loc = locate(address);
			main.post(() -> {
				if (started) {
					for (BDLocationListener l : new ArrayList<>(listeners)) {
						l.onReceiveLocation(loc);
					}
				}
			});
		}, "location").start();
	}

	public void stop() {
		started = false;
	}

	/**
	 * Takes the newest last-known fix among enabled providers rather than locating afresh as
	 * Baidu's client does; with none, the type stays TypeServerError.
	 */
	private BDLocation locate(boolean address) {
		BDLocation loc = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String p : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException ignored) {
			}
		}
		if (best == null) {
			return loc;
		}
		loc.locType = 161; // a network fix
		loc.latitude = best.getLatitude();
		loc.longitude = best.getLongitude();
		if (address && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(loc.latitude, loc.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					loc.province = a.getAdminArea();
					loc.city = a.getLocality();
					loc.district = a.getSubLocality();
					loc.street = a.getThoroughfare();
					loc.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
				}
			} catch (IOException | IllegalArgumentException ignored) {
			}
		}
		return loc;
	}
}
