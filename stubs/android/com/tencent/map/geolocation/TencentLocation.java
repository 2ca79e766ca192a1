/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): one position as
 * TencentLocationManager reports it, taken from Android's last known fix; address and name come from
 * android.location.Geocoder when it finds them, else "".
 */
package com.tencent.map.geolocation;

public class TencentLocation {
	public static final int ERROR_OK = 0;

	private double latitude;
	private double longitude;
	private String address;
	private String name;

	TencentLocation(double latitude, double longitude, String address, String name) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}
}
