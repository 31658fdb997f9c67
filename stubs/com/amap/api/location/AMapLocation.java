// Stand-in for AMap's location fix (com.amap.api.location.AMapLocation, not on Maven Central): an
// android.location.Location with the address fields the app reads. utils.XLocation builds it from
// a LocationManager fix and fills the address with the setters.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String address = "";
	private String province = "";
	private String city = "";
	private String district = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
