// Stand-in for ShareSDK's Tencent Weibo platform (cn.sharesdk.tencent.weibo.TencentWeibo, not on Maven Central):
// only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";
}
