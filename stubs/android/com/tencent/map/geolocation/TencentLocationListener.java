/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): receives the positions of
 * TencentLocationManager.requestLocationUpdates on the main thread; error is TencentLocation.ERROR_OK
 * with a position, or non-zero without one.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
