/*
 * String constants for result states: no network, bad information, success and failure.
 */
package cn.LormeRia.PetHelper.utils;

/**
 * 参数常量集
 * */
public class FinalString {

	public static final String NO_NETWORK = "noNetWork";
	public static final String INFO_BAD = "信息出错";
	public static final String SUCCESS = "doSuccessfully";
	public static final String FALIURE = "falied";
	
}
