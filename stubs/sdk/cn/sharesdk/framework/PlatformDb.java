// Stand-in for ShareSDK: the account a platform signed in with. The id and token come from the System
// properties "stub.social.uid" and "stub.social.token" (defaults "wb-uid-1" and "wb-token-1").
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return System.getProperty("stub.social.uid", "wb-uid-1");
	}

	public String getToken() {
		return System.getProperty("stub.social.token", "wb-token-1");
	}
}
