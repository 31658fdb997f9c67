// Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends.Wechat, not on Maven Central):
// only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
