/*
 * Stand-in for ShareSDK's QQ platform (a host that is not rebuilt): its name for
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
