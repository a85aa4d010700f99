// Stand-in for the Sina Weibo SDK: a sign-in error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
