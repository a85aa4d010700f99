/*
 * Mirrors the login response: code, message, count and a nested Detail with name, token, expiry
 * and uid, all as strings.
 */
package com.brilarix.dpapp.domain;

/**
 * 登录的json对象
 */
public class LoginBean {
		public String code;
		public String message;
		public String count;
		public Detail detail;
		public static class Detail{
			public String name;
			public String token;
			public String expire_date;
			public String uid;
		}
}
