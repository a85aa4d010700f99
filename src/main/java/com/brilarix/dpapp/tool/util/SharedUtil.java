/*
 * Holds the login session in a lazily created singleton whose public fields mirror the
 * Brilarix_APP preferences. The constructor loads username, token, uid, nickname and password
 * once. The save and clean methods update the fields and the preferences together, writing with
 * commit. The token is what generateAuthorizationHeader sends and what isLogin tests. The first
 * getInstance needs MyApplication.getInstance() to return a context.
 */
package com.brilarix.dpapp.tool.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brilarix.dpapp.control.MyApplication;

public class SharedUtil {
	
	private static SharedUtil sharedUtil = null;
	
	public String username;
	public String token;
	public String uid;
	public String nickname;
	public String password;
	/**
	 * Refreshed only by isLogin(), so call the method rather than reading this field.
	 */
	public boolean isLogin = false;
	
	private SharedUtil() {
		Context context = MyApplication.getInstance();
		// Missing keys load as empty strings, so a fresh install starts logged out.
		SharedPreferences preferences = context.getSharedPreferences("Brilarix_APP", Context.MODE_PRIVATE);
		username = preferences.getString("Login_Username", "");
		token = preferences.getString("Login_Token", "");
		uid = preferences.getString("Login_Uid", "");
		nickname = preferences.getString("Login_Nickname", "");
		password = preferences.getString("Login_Password", "");
	}
	
	
	public static SharedUtil getInstance() {
		if (sharedUtil == null) {
			sharedUtil = new SharedUtil();
		}
		return sharedUtil;
	}
	
	/**
	 * Updates the fields and writes them synchronously with commit; the stored password is
	 * untouched.
	 */
	public void saveLogin(String username, String token, String uid, String nickname) {
		this.username = username;
		this.token = token;
		this.uid = uid;
		this.nickname = nickname;
		Context context = MyApplication.getInstance();
		SharedPreferences preferences = context.getSharedPreferences("Brilarix_APP", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("Login_Username", username);
		edit.putString("Login_Token", token);
		edit.putString("Login_Uid", uid);
		edit.putString("Login_Nickname", nickname);
		edit.commit();
	}
	
	public String getToken() {
		// Never returns null, so callers can concatenate it directly.
		return token==null?"":token;
	}
	
	public boolean isLogin() {
		if (token!=null && token.length()>0) {
			isLogin = true;
		}else{
			isLogin = false;
		}
		return isLogin;
	}
	
	
	/**
	 * The in-memory uid, username and nickname are always blanked. The stored username and
	 * nickname are blanked only when the new token is null or empty, so with a non-empty token
	 * their stored values survive until the next load.
	 */
	public void saveToken(String token) {
		LogUtil.logMsg("aa", "aaa token="+token);
		this.token = token;
		uid = "";
		username = "";
		nickname ="";
		Context context =  MyApplication.getInstance();
		SharedPreferences preferences = context.getSharedPreferences("Brilarix_APP", Activity.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("Login_Token", token);
		edit.putString("Login_Uid", uid);
		if (token==null || token.length()<1 ||"".equals(token)) {
			edit.putString("Login_Username","");
			edit.putString("Login_Nickname", "");
		}
		edit.commit();
	}
	
	public void cleanToken() {
		LogUtil.logMsg("aa", "aaa token="+token);
		// token is set to "" before the check below, so the stored username and nickname are
		// always cleared here. The in-memory username keeps its value.
		this.token = "";
		uid = "";
		nickname ="";
		Context context =  MyApplication.getInstance();
		SharedPreferences preferences = context.getSharedPreferences("Brilarix_APP", Activity.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("Login_Token", token);
		edit.putString("Login_Uid", uid);
		if (token==null || token.length()<1 || "".equals(token)) {
			edit.putString("Login_Username","");
			edit.putString("Login_Nickname", "");
		}
		edit.commit();
	}
	
	
	/**
	 * Stored separately from saveLogin; getPasswrd returns the in-memory value, loaded as "" when
	 * nothing was stored.
	 */
	public void savePassword(String password) {
		this.password = password;
		Context context =  MyApplication.getInstance();
		SharedPreferences preferences = context.getSharedPreferences("Brilarix_APP", Activity.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("Login_Password", password);
		edit.commit();
	}
	
	public String getPasswrd() {
		return password;
	}

}
