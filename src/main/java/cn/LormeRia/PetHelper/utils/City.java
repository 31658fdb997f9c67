/*
 * Immutable pair of a city name and its pinyin; the first letter of the pinyin builds the city
 * chooser's letter index.
 */
package cn.LormeRia.PetHelper.utils;

/**
 * 城市：名称和拼音（城市列表按拼音排序、分组）
 * 
 */
public class City {

	private String cityName;

	private String pinYinName;

	public City(String cityName, String pinYinName) {
		this.cityName = cityName;
		this.pinYinName = pinYinName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getPinYinName() {
		return pinYinName;
	}
}
