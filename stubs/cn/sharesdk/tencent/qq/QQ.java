// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ, not on Maven Central):
// only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
