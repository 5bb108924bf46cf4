/*
 * Stand-in for ShareSDK's QQ Zone platform (a host that is not rebuilt): its name for
 * ShareSDK.getPlatform and its ShareParams.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {

	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
	}
}
