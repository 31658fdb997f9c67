/*
 * String constants for building picture addresses: two base image URLs, a head-image base, and
 * size and format suffixes such as _m.png or _b.gif.
 */
package cn.LormeRia.PetHelper.utils;

public class ConstantDataUtils {

	public static final String picWebUrl0 = "http://images.petsite.example";
	public static final String picWebUrl1 = "http://images.petsite.example/images/web";
	public static final String picWebUrl2 = "_m.png";
	public static final String picWebUrl3 = "_s.gif";
	public static final String picWebUrl4 = "_s.png";
	public static final String picWebUrl5 = "_b.png";
	public static final String picWebUrl6 = "_b.gif";
	public static final String picWebUrl_headurl="http://images.petsite.example/images";

}
