/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): a request for location
 * updates. Only the interval is used; the level and the cache choice are taken, since the stand-in
 * always reports Android's last known fix with its Geocoder address.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	long interval = 10000;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		return this;
	}

	public TencentLocationRequest setAllowCache(boolean allowCache) {
		return this;
	}
}
