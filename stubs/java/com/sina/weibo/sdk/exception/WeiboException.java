// Stand-in for the Sina Weibo SDK, which no registry serves: a failed sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
