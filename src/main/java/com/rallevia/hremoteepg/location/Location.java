/*
 * Plain holder for a place given as province, city and a detail address, with a getter and setter
 * for each.
 */
package com.rallevia.hremoteepg.location;

public class Location {
	private String mProvince;
	private String mCity;
	private String mDetailAddr;

	public Location() {
		mProvince = "";
		mCity = "";
		mDetailAddr = "";
	}

	public Location(String province, String city, String operator) {
		this.mProvince = province;
		this.mCity = city;
		this.mDetailAddr = "";
	}

	public String getmProvince() {
		return mProvince;
	}

	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public String getmDetailAddr() {
		return mDetailAddr;
	}

	public void setmDetailAddr(String mDetailAddr) {
		this.mDetailAddr = mDetailAddr;
	}

	/**
	 * Joins province and city with no separator and leaves the detail address out, so "A" and "B"
	 * give "AB". Both fields start empty, so a default instance prints "".
	 */
	public String toString() {
		StringBuilder buider = new StringBuilder();
		buider.append(mProvince).append(mCity);
		return buider.toString();
	}

}
