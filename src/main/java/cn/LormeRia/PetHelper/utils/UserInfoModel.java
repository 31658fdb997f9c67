/*
 * Holds the signed-in user's account and pet data in static fields, so any screen reads the same
 * values without passing objects around. setUserInfoUtils fills every field at once. Single
 * setters exist only for fields that can be edited later. Session id, member number, user name,
 * pet id, pet age and activation flag change only through the bulk setter. The fields can hold
 * null after a setter, and the String getters replace it with the empty string at read time. Int
 * fields keep their own defaults.
 */
package cn.LormeRia.PetHelper.utils;

/**
 * 当前登录用户的信息（内存中保存，退出登录时清空）
 * 
 * 所有字符串取值都不会返回 null，没有值时返回 ""
 */
public class UserInfoModel {

	private static String Shopid = "";		// 店铺id
	private static String B_sid = "";		// 登录会话id
	private static String B_userId = "";	// 会员号
	private static String B_payment = "";	// 是否设置了支付密码（"0" 未设置）
	private static String B_phone = "";		// 手机号
	private static String B_headUrl = "";	// 头像
	private static int B_certvalidate = 0;	// 实名认证状态
	private static String B_certnumber = "";	// 身份证号
	private static String B_userNick = "";	// 昵称
	private static String B_userName = "";	// 用户名（手机）
	private static String D_realName = "";	// 真实姓名
	/**
	 * Stays 1 until setUserInfoUtils or setD_sex runs. Int fields have no empty marker the way the
	 * strings do.
	 */
	private static int D_sex = 1;			// 性别
	private static String D_birthday = "";	// 生日
	private static String D_location = "";	// 所在地
	private static String B_petName = "";	// 宠物昵称
	private static String B_petId = "";		// 宠物号（会员号）
	private static String B_petCname = "";	// 宠物种类
	private static String B_petAge = "";	// 宠物年龄
	private static int C_actived = 0;		// 是否已激活（0 未激活）
	private static String ShowImagePath = "";	// 宠物图片目录
	private static String ShowHeadImage = "";	// 宠物头像图片名
	private static String ShowGifImage = "";	// 宠物动图名，以 ";" 分隔

	/**
	 * 设置用户信息（登录后由 GetAccountInfo 的结果填入，退出时全部清空）
	 */
	public static void setUserInfoUtils(String shopId, String sid,
			String userId, String payment, String phone, String headUrl,
			int certvalidate, String certnumber, String nickname,
			String refereeAccount, String mobile, String realName, int sex,
			String birthday, String location, String petName, String petId,
			String petCname, String petAge, int actived, String showImagePath,
			String showHeadImage, String showGifImage) {
		// Parameters are positional, and most share the String type, so a swapped pair still
		// compiles. Callers must keep the exact order. Every value is stored as given, null
		// included.
		Shopid = shopId;
		B_sid = sid;
		B_userId = userId;
		B_payment = payment;
		B_phone = phone;
		B_headUrl = headUrl;
		B_certvalidate = certvalidate;
		B_certnumber = certnumber;
		B_userNick = nickname;
		// refereeAccount（推荐人账号）没有地方读取
		B_userName = mobile;
		D_realName = realName;
		D_sex = sex;
		D_birthday = birthday;
		D_location = location;
		B_petName = petName;
		B_petId = petId;
		B_petCname = petCname;
		B_petAge = petAge;
		C_actived = actived;
		ShowImagePath = showImagePath;
		ShowHeadImage = showHeadImage;
		ShowGifImage = showGifImage;
	}

	/**
	 * Every String getter routes through here, so no getter returns null.
	 */
	private static String notNull(String str) {
		return str == null ? "" : str;
	}

	public static String getShopid() {
		return notNull(Shopid);
	}

	public static void setShopid(String shopid) {
		Shopid = shopid;
	}

	/**
	 * The session id changes only through setUserInfoUtils.
	 */
	public static String getB_sid() {
		return notNull(B_sid);
	}

	public static String getB_userId() {
		return notNull(B_userId);
	}

	/**
	 * Compare with the string "0", not a number, to check whether a payment password is set.
	 */
	public static String getB_payment() {
		return notNull(B_payment);
	}

	public static void setB_payment(String payment) {
		B_payment = payment;
	}

	public static String getB_phone() {
		return notNull(B_phone);
	}

	public static void setB_phone(String phone) {
		B_phone = phone;
	}

	public static String getB_headUrl() {
		return notNull(B_headUrl);
	}

	public static void setB_headUrl(String headUrl) {
		B_headUrl = headUrl;
	}

	/**
	 * Int values are returned as stored, and the value is 0 before any login data is set.
	 */
	public static int getB_certvalidate() {
		return B_certvalidate;
	}

	public static void setB_certvalidate(int certvalidate) {
		B_certvalidate = certvalidate;
	}

	public static String getB_certnumber() {
		return notNull(B_certnumber);
	}

	public static void setB_certnumber(String certnumber) {
		B_certnumber = certnumber;
	}

	public static String getB_userNick() {
		return notNull(B_userNick);
	}

	public static void setB_userNick(String userNick) {
		B_userNick = userNick;
	}

	public static String getB_userName() {
		return notNull(B_userName);
	}

	public static String getD_realName() {
		return notNull(D_realName);
	}

	public static void setD_realName(String realName) {
		D_realName = realName;
	}

	public static int getD_sex() {
		return D_sex;
	}

	public static void setD_sex(int sex) {
		D_sex = sex;
	}

	public static String getD_birthday() {
		return notNull(D_birthday);
	}

	public static void setD_birthday(String birthday) {
		D_birthday = birthday;
	}

	public static String getD_location() {
		return notNull(D_location);
	}

	public static void setD_location(String location) {
		D_location = location;
	}

	public static String getB_petName() {
		return notNull(B_petName);
	}

	public static void setB_petName(String petName) {
		B_petName = petName;
	}

	public static String getB_petId() {
		return notNull(B_petId);
	}

	public static String getB_petCname() {
		return notNull(B_petCname);
	}

	public static void setB_petCname(String petCname) {
		B_petCname = petCname;
	}

	public static String getB_petAge() {
		return notNull(B_petAge);
	}

	/**
	 * Stays 0 until setUserInfoUtils runs, since no single setter exists for it.
	 */
	public static int getC_actived() {
		return C_actived;
	}

	public static String getShowImagePath() {
		return notNull(ShowImagePath);
	}

	public static void setShowImagePath(String showImagePath) {
		ShowImagePath = showImagePath;
	}

	public static String getShowHeadImage() {
		return notNull(ShowHeadImage);
	}

	public static void setShowHeadImage(String showHeadImage) {
		ShowHeadImage = showHeadImage;
	}

	/**
	 * Callers split this value on ";". An unset value is the empty string, and splitting it gives
	 * one empty name rather than none.
	 */
	public static String getShowGifImage() {
		return notNull(ShowGifImage);
	}

	public static void setShowGifImage(String showGifImage) {
		ShowGifImage = showGifImage;
	}
}
