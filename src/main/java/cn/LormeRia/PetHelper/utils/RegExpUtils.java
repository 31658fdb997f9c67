package cn.LormeRia.PetHelper.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式判断工具类
 *
 */
public class RegExpUtils {
	/**
	 * 判断参数是否是一个合法的手机号码
	 * @param phoneNum  电话号码
	 * @return 如果是符合格式的字符串,返回<b>true </b>,否则为
	 *         <b>false </b>
	 */
	public static boolean checkPhone(String phoneNum)
	{
		boolean flag = false;
		try
		{
			// Exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. A null
			// input lands in the catch and gives false.
			String check = "^[1][34578][0-9]{9}$";
			Pattern p = Pattern.compile(check);
			Matcher m = p.matcher(phoneNum);
			flag = m.matches();
		}
		catch (Exception e)
		{
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 验证电子邮件地址是否合法
	 * @param email 邮箱地址
	 * @return 如果是符合格式的字符串,返回<b>true </b>,否则为
	 *         <b>false </b>
	 */
	public static boolean checkEmail(String email)
	{
		boolean flag = false;
		try
		{
			// An address containing "1158" is checked against the first pattern, and all others
			// against the second.
			if(email.contains("1158")){
				Pattern p = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+[a-zA-Z]{2,}$");
				Matcher m = p.matcher(email);
				flag = m.matches();
				
			}else{
				String check = "^[a-z0-9A-Z]([_`{|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern e = Pattern.compile(check);
				Matcher n = e.matcher(email);
				flag = n.matches();
			}
		}
		catch (Exception e)
		{
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 验证验证码是否合法
	 * @param number 验证码
	 * @return 如果是符合格式的字符串,返回<b>true </b>,否则为
	 *         <b>false </b>
	 */
	public static boolean checkCode(String number)
	{
		boolean flag = false;
		try
		{
			// Requires exactly six digits and nothing else.
			String check = "^[0-9]{6}$";
			Pattern p = Pattern.compile(check);
			Matcher m = p.matcher(number);
			flag = m.matches();
		}
		catch (Exception e)
		{
			flag = false;
		}
		return flag;
	}

	/**
	 * 验证字符串是否是数字 * @param str 检验的字符串 * 返回true 为数字
	 */
	public static boolean checkNumeric(String str)
	{
		boolean flag = false;
		try
		{
			// With matches(), the whole string must be digits, and the empty string also returns
			// true.
			String check = "^[0-9]*";
			Pattern p = Pattern.compile(check);
			Matcher m = p.matcher(str);
			flag = m.matches();
		}
		catch (Exception e)
		{
			flag = false;
		} 
		return flag; 
	}
	
	/**
	 * 验证字符串是否用户名 * @param str 检验的字符串 * 返回true 用户名合法
	 */
	public static boolean checkUserName(String str)
	{
		boolean flag = false;
		try
		{
			// Must start with a letter or underscore, use only letters, digits and underscore, and
			// be 6 to 30 characters long.
			String check = "^[a-zA-Z_][0-9a-zA-Z_]{5,29}$";  //6~30位<用户名>
			Pattern p = Pattern.compile(check);
			Matcher m = p.matcher(str);
			flag = m.matches();
		}
		catch (Exception e)
		{
			flag = false;
		} 
		return flag; 
	}
	
	/**
	 * 验证密码长度 * @param str 检验的字符串 * 返回true 密码长度不在6~12位之间
	 */
	
	public static boolean checkPassword(String str){
		boolean flag = false;
		// A true result means the length is outside 6 to 12, so true means the password length is
		// rejected.
		if(str.length()<6||str.length()>12){
			flag =true;
		}
		return flag;
	}
	
}
