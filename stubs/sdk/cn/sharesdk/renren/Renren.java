// Stand-in for ShareSDK: the name of the Renren platform, for ShareSDK.getPlatform.
package cn.sharesdk.renren;

public class Renren {
	public static final String NAME = "Renren";
}
