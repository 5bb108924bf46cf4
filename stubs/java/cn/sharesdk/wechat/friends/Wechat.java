/*
 * Stand-in for ShareSDK's WeChat friends platform (a host that is not rebuilt): its name for
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
