package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 用户账户信息的对象
 */
@SuppressWarnings("serial")
public class UserAccountBean implements Serializable {
	/***用户账号*/
	public String uid;
	/***绑定邮箱*/
	public String email;
	/***性别*/
	public String gender;
	/***手机号码*/
	public String mobile_phone;
	/***电话号码*/
	public String telephone;
	/***绑定生日*/
	public String birthday;
	/***用户昵称*/
	public String display_name;
	/***头像（大小100 X100并采用有关B64.urlsafe_base64）*/
	public String portrait;
	/***详细地址（门牌号，小区，弄，单元等）*/
	public String poster_address;
	/***区域代码*/
	public String poster_area_code;
	/***详细区域*/
	public String poster_area_name;
	/*** 绑定真实姓名*/
	public String real_name;
	/***积分*/
	public String total_credits;
	/***优惠券*/
	public String coupon;
	/***个人资料完善度*/
	public String completion;
	/***最后一次登录时间*/
	public String last_login_date;
	/***兴趣爱好*/
	public String interest;
	//快速登录方式
	public String phoneQuickLogin;

}
