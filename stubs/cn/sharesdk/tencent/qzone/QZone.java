// Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone.QZone, not on Maven Central):
// only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
