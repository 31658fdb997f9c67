/*
 * Keeps the device's current location as static strings. setUserLocation replaces all six values
 * together, and setUser_city changes the city alone. Values start as empty strings, but the
 * getters return whatever was stored, null included. Address and province are stored but have no
 * getter here.
 */
package cn.LormeRia.PetHelper.utils;

/**
 * 用户当前所在位置（地址、省、市、区、经纬度）
 * 
 */
public class UserLocation {

	private static String user_address = "";
	private static String user_province = "";
	private static String user_city = "";
	private static String user_area = "";
	private static String user_longitude = "";
	private static String user_latitude = "";

	public static void setUserLocation(String address, String province,
			String city, String area, String longitude, String latitude) {
		user_address = address;
		user_province = province;
		user_city = city;
		user_area = area;
		user_longitude = longitude;
		user_latitude = latitude;
	}

	public static String getUser_city() {
		return user_city;
	}

	/**
	 * Changing only the city leaves the area and coordinates from the previous fix in place.
	 */
	public static void setUser_city(String city) {
		user_city = city;
	}

	public static String getUser_area() {
		return user_area;
	}

	public static String getUser_longitude() {
		return user_longitude;
	}

	public static String getUser_latitude() {
		return user_latitude;
	}
}
