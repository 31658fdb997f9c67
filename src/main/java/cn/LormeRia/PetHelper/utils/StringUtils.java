/*
 * Splits a string into two comma-separated leading fields and the brace-enclosed JSON that
 * follows.
 */
package cn.LormeRia.PetHelper.utils;

public class StringUtils {
	public static String[] spiltString(String mString) {
		String[] des = new String[3];
		// Drops the character just before the first brace, e.g. "a,b,{x}" gives "a", "b", "{x}".
		String[] tmpArray = mString.substring(0, mString.indexOf("{") - 1)
				.split(",");
		String json = mString.substring(mString.indexOf("{"),
				mString.lastIndexOf("}") + 1);
		des[0] = tmpArray[0];
		des[1] = tmpArray[1];
		des[2] = json;
		return des;
	}
}
