/*
 * Keeps the signed-in member's profile, the device and location values and the poster details in
 * one lazily created shared instance. That instance is mirrored to the private SharedPreferences
 * file "Brilarix_Data". sharedInstance loads every field from that file on its first call. After
 * that, callers read and write the public fields directly, and nothing reaches storage until
 * saveToPreference runs; userLogout and getProfile both call it after changing fields. The login,
 * binding and first-load checks read the in-memory fields, so unsaved edits already affect them.
 */
package com.brilarix.dpapp.tool.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brilarix.dpapp.control.MyApplication;

import org.json.JSONObject;

/**
 * 自定义app配置信息类
 *
 */
public class AppConfig {
	
	/*当前登录用户信息*/
	
	private static AppConfig _config;
	/**
	 * Together with Token, an empty or "null" value here makes isUserLogin return false.
	 */
	public String UID;// 主键
	public String MobilePhone;// 用户手机号码
	public String Email;// 用户邮箱地址
	public String DisplayName;// 用户名称
	public String RealName;// 真实姓名
	public int Gender;// 性别
	/**
	 * Stored and restored as a SharedPreferences float, so the value read back carries only float
	 * precision. Completion, Latitude and Longitude are handled the same way.
	 */
	public double Birthday;// 生日
	public String Interest;// 兴趣爱好
	public String Telephone;// 联系电话
	public double Completion;// 完整度
	public int TotalCredits;// 总积分
	public String Portrait;// 头像
	public String LoginName;// 登录名
	public String LoginPwd;// 登录密码
	
	/*设备的设置信息*/
	
	public String deviceRegID;// 设备的RegID
	public String Token;// 设备的Access_Token
	public double Latitude;// 纬度
	public double Longitude;// 经度
	public String Address;// 定位的地址
	/**
	 * Defaults to "0.0" when never stored. isFirstLoad keeps reporting a first load until this
	 * holds the installed version name and has been saved.
	 */
	public String version;// 当前版本
	
	/*Poster信息*/
	
	public String PosterName;// 名称
	public String PosterAddress;// 地址
	public String PosterPhone;// 电话
	public String PosterAreaName;// 地区
	
	/**
	 * 单例对象
	 * @return
	 */
	public static AppConfig sharedInstance() {
		// Only the first call reads storage; later calls return the same object without rereading
		// the file.
		if (_config == null) {
			_config = new AppConfig();
			SharedPreferences sharedPreferences = MyApplication
					.getInstance().getSharedPreferences("Brilarix_Data",
							Context.MODE_PRIVATE);
			// Every key read here must match the key written in saveToPreference, or that field
			// falls back to its default after a restart. Missing strings default to "" and missing
			// numbers to 0.
			_config.UID = sharedPreferences.getString(
					"CurrentMember_UID", "");
			_config.MobilePhone = sharedPreferences.getString(
					"CurrentMember_Phone", "");
			_config.Email = sharedPreferences.getString(
					"CurrentMember_Email", "");
			_config.DisplayName = sharedPreferences.getString(
					"CurrentMember_DisplayName", "");
			_config.RealName = sharedPreferences.getString(
					"CurrentMember_RealName", "");
			_config.Gender = sharedPreferences.getInt(
					"CurrentMember_Gender", 0);
			_config.Birthday = sharedPreferences.getFloat(
					"CurrentMember_Birthday", 0);
			_config.Interest = sharedPreferences.getString(
					"CurrentMember_Interest", "");
			_config.Telephone = sharedPreferences.getString(
					"CurrentMember_Telephone", "");
			_config.Completion = sharedPreferences.getFloat(
					"CurrentMember_Completion", 0);
			_config.TotalCredits = sharedPreferences.getInt(
					"CurrentMember_TotalCredits", 0);
			_config.Portrait = sharedPreferences.getString(
					"CurrentMember_Portrait", "");
			_config.LoginName = sharedPreferences.getString(
					"CurrentMember_LoginName", "");
			_config.LoginPwd = sharedPreferences.getString(
					"CurrentMember_LoginPwd", "");
			_config.deviceRegID = sharedPreferences.getString("Device_RegID",
					"");
			_config.Token = sharedPreferences.getString("Access_Token",
					"");
			_config.Latitude = sharedPreferences.getFloat(
					"Location_Latitude", 0);
			_config.Longitude = sharedPreferences.getFloat(
					"Location_Longitude", 0);
			_config.Address = sharedPreferences.getString(
					"Location_Address", "");
			_config.PosterName =sharedPreferences.getString("Poster_Name", "");
			_config.PosterAddress =sharedPreferences.getString("Poster_Address", "");
			_config.PosterPhone = sharedPreferences.getString("Poster_Phone", "");
			_config.PosterAreaName = sharedPreferences.getString("Poster_Area_Name", "");
			_config.version = sharedPreferences.getString("Version", "0.0");
		}
		return _config;
	}

	/**
	 * 保存到本地配置
	 */
	public void saveToPreference() {
		SharedPreferences sharedPreferences = MyApplication.getInstance()
				.getSharedPreferences("Brilarix_Data", Context.MODE_PRIVATE);
		// All fields go into one edit, and commit() writes them synchronously before returning.
		Editor editor = sharedPreferences.edit();
		editor.putString("CurrentMember_UID", UID);
		editor.putString("CurrentMember_Phone", MobilePhone);
		editor.putString("CurrentMember_Email", Email);
		editor.putString("CurrentMember_DisplayName", DisplayName);
		editor.putString("CurrentMember_RealName", RealName);
		editor.putInt("CurrentMember_Gender", Gender);
		editor.putFloat("CurrentMember_Birthday", (float) Birthday);
		editor.putString("CurrentMember_Interest", Interest);
		editor.putString("CurrentMember_Telephone", Telephone);
		editor.putFloat("CurrentMember_Completion",(float)Completion);
		editor.putInt("CurrentMember_TotalCredits",
				TotalCredits);
		editor.putString("CurrentMember_Portrait", Portrait);
		editor.putString("CurrentMember_LoginName", LoginName);
		editor.putString("CurrentMember_LoginPwd", LoginPwd);
		editor.putString("Device_RegID", deviceRegID);
		editor.putString("Access_Token", Token);
		editor.putFloat("Location_Latitude", (float) Latitude);
		editor.putFloat("Location_Longitude", (float) Longitude);
		editor.putString("Location_Address", Address);
		editor.putString("Poster_Name", PosterName);
		editor.putString("Poster_Address", PosterAddress);
		editor.putString("Poster_Phone", PosterPhone);
		editor.putString("Poster_Area_Name", PosterAreaName);
		editor.putString("Version", version);
		editor.commit();
	}
	/**
	 * 用户登出，清空UID、邮箱、手机、密码和TOKEN，并保存至本地
	 */
	public void userLogout(){
		// Only the identity, contact, password and token fields are cleared; names, location,
		// poster data and version stay. Saving at once keeps a later fresh load from restoring the
		// old login.
		UID="";
		LoginPwd="";
		Email="";
		MobilePhone="";
		Token="";
		saveToPreference();
	}

	/**
	 * 保存用户资料，并更新至本地
	 * @param json
	 */
	public void getProfile(JSONObject json){
		// optString gives "" for an absent key, and computeString turns blank or "null" text into
		// "", so each string field set here ends up non-null.
		MobilePhone = AppHelper.computeString(json
				.optString("mobile_phone"));
		Email = AppHelper.computeString(json
				.optString("email"));
		RealName = AppHelper.computeString(json
				.optString("real_name"));
		Telephone = AppHelper.computeString(json
				.optString("telephone"));
		Gender = json.optInt("gender");
		UID = AppHelper.computeString(json
				.optString("uid"));
		// optDouble returns NaN when the key is absent, whereas optInt above returns 0.
		Birthday = json.optDouble("birthday");
		DisplayName = AppHelper.computeString(json
				.optString("display_name"));
		TotalCredits = json.optInt("total_credits");
		Completion = json.optDouble("completion");
		Interest = AppHelper.computeString(json
				.optString("interest"));
		this.saveToPreference();
	}
	/**
	 * 是否已绑定手机
	 * @return
	 */
	public boolean isBindedPhone(){
		// Needs 1 followed by ten digits, so a non-empty but malformed number still counts as
		// unbound.
		return AppHelper.isMobileNO(MobilePhone);
	}
	/**
	 * 是否已绑定邮箱
	 * @return
	 */
	public boolean isBindedEmail(){
		return !(AppHelper.isNullOrEmpty(Email));
	}
	/**
	 * 是否同时未绑定邮箱和手机
	 * @return
	 */
	public boolean isUnbinded(){
		return !isBindedPhone()&&!isBindedEmail();
	}
	/**
	 * 判断用户是否已登录
	 * @return
	 */
	public boolean isUserLogin() {
		return !AppHelper.isNullOrEmpty(Token)
				&& !AppHelper.isNullOrEmpty(UID);
	}
	/**
	 * 是否首次载入app
	 * @return
	 */
	public boolean isFirstLoad(){
		return !AppHelper.getVersionName().equals(version);
	}
}
