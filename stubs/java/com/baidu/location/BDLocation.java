/*
 * Carries only a province and a city. The Baidu class also carries coordinates such as latitude
 * and longitude.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (a location service, not rebuilt here).
 */
public class BDLocation {
	private final String province;
	private final String city;

	public BDLocation(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
