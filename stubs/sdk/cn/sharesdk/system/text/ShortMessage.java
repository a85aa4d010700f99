// Stand-in for ShareSDK: the name of the SMS platform, for ShareSDK.getPlatform.
package cn.sharesdk.system.text;

public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
