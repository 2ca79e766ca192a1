/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), whose own positioning cannot
 * run here: requestLocationUpdates reports Android's LocationManager last known fix (GPS, else
 * network) to the listener on the main thread, at once and then every request interval until
 * removeUpdates; with no fix (or no location permission) it reports error 404 and no location.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
	private static final int ERROR_NO_LOCATION = 404;
	private static Handler handler = new Handler(Looper.getMainLooper());
	// 登记的监听者对所有实例共用，getInstance 每次得到的实例都能 removeUpdates
	private static Map<TencentLocationListener, Runnable> updates = new HashMap<TencentLocationListener, Runnable>();
	private Context context;

	private TencentLocationManager(Context context) {
		this.context = context;
	}

	public static TencentLocationManager getInstance(Context context) {
		return new TencentLocationManager(context.getApplicationContext());
	}

	/** 返回 0：登记成功 */
	public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		Runnable update = new Runnable() {
			@Override
			public void run() {
				// 先排好下一次，监听者在回调里 removeUpdates 时一并撤销
				handler.postDelayed(this, request.interval);
				TencentLocation location = lastKnownLocation();
				if (location != null) {
					listener.onLocationChanged(location, TencentLocation.ERROR_OK, "OK");
				} else {
					listener.onLocationChanged(null, ERROR_NO_LOCATION, "no location");
				}
			}
		};
		updates.put(listener, update);
		handler.post(update);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		Runnable update = updates.remove(listener);
		if (update != null) {
			handler.removeCallbacks(update);
		}
	}

	private TencentLocation lastKnownLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
		if (fix == null) {
			return null;
		}
		String address = "";
		String name = "";
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address a = addresses.get(0);
					if (a.getAddressLine(0) != null) {
						address = a.getAddressLine(0);
					}
					if (a.getFeatureName() != null) {
						name = a.getFeatureName();
					}
				}
			} catch (IOException e) {
				// 地址解析不可用时只报经纬度
			}
		}
		return new TencentLocation(fix.getLatitude(), fix.getLongitude(), address, name);
	}
}
