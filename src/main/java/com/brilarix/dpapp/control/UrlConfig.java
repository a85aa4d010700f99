/*
 * Central table of server endpoint paths used for the app's network calls, plus the base server
 * address they are relative to. Every entry except ApiServer is a final String; ApiServer is a
 * plain static field, so other code can point all requests at another server at runtime. Most
 * paths name a .jspa server action; a few point into an HTML page with a hash route instead.
 * Several constants share one path under different names.
 */
package com.brilarix.dpapp.control;

public class UrlConfig {
	/**
	 * Has no trailing slash, while every path below starts with one, so plain concatenation of
	 * base and path gives exactly one separator, for example base plus LOGIN_LOGIN ends in
	 * /app2/sso/login.jspa.
	 */
	public static String ApiServer = "https://api.example/app2";

	
	public static final String LOGIN_TOKEN = "/sso/token_refresh.jspa";										//登录：刷新TOKEN

	public static final String GET_ADVERTISE_URL = "/tools/advertisement_list.jspa"; 						//获取广告列表
	public static final String GET_PROVINCES_URL = "/system/district_lists.jspa"; 							//获取省市列表
	public static final String GET_SITELIST_LOGIN_URL = "/system/branch_lists.jspa"; 						//登录：获取网点列表
	public static final String GET_VERSION_UPDATE = "/tools/checkToUpdate.jspa";							//版本：更新
	/**
	 * Same path as LOGIN_SEND; both names reach one endpoint, so editing only one of them would
	 * split callers between two paths.
	 */
	public static final String USER_SEND_CODE = "/system/mobilephone_vcode.jspa" ; 							//登录都需要用：获取短信验证码
	/**
	 * Same path as USER_COMMENT_DETAILS, whose comment describes it as the short employee profile
	 * lookup.
	 */
	public static final String GET_EMPLOYEE_URL = "/tools/employee_profile_detail.jspa";
	/**
	 * Pairs with WEB_MATH_LOGIN at the end of the class, which targets a separate autologin_match
	 * action.
	 */
	public static final String WEB_LOGIN = "/tools/autologin.jspa";											//h5：登录认证
	
	public static final String MAKE_ORDER_URL = "/order/submits.jspa"; 									//下单
	public static final String CANCLE_ORDER = "/order/cancel.jspa"; 										//取消订单
	public static final String GET_ORDERDETAIL_URL = "/order/waybill_locus.jspa"; 							//获取订单运送商品轨迹信息
	/**
	 * Counterpart of GET_SITELIST_LOGIN_URL under a different path, so the caller has to choose by
	 * whether the user is logged in.
	 */
	public static final String GET_SITELIST_UNLOGIN_URL = "/system/branch_list_noauth.jspa"; 				//下单：获取附近网点信息列表（未登录）
	
	public static final String LOGIN_LOGIN = "/sso/login.jspa"; 											//登录：输入框登录
	public static final String LOGIN_PHONE = "/member/quickLogin.jspa"; 									//登录：手机号快捷登录
	public static final String LOGIN_SEND = "/system/mobilephone_vcode.jspa"; 								//登录：获取短信验证码
	public static final String LOGIN_WEIBO = "/sso/weibo_binding.jspa"; 									//登录：微博绑定
	
	public static final String LOGIN_REGISTER = "/member/register.jspa"; 									//注册
	public static final String LOGIN_PASSWORD = "/member/mobilephone_password.jspa"; 						//登录：密码重新设置
	public static final String USER_MESSAGE_LOGISTICS_DELETE = "/tools/delLogisticsMessage.jspa"; 			//消息：删除物流消息列表
	public static final String USER_MESSAGE_LOGISTICS_LIST = "/tools/getLogisticsMessage.jspa"; 			//消息：获取物流消息列表
	public static final String USER_MESSAGE_LOGISTICS_READ = "/tools/updateLogisticsMessage.jspa"; 			//消息：读取物流消息列表
	public static final String USER_MESSAGE_NUMBER = "/tools/getIsReadMessage.jspa"; 						//消息：获取未读消息数量
	
	public static final String USER_MESSAGE_SYSTEM_LIST = "/tools/getSystemMessage.jspa"; 					//消息：获取系统消息列表
	public static final String USER_ACCOUNT = "/member/profile_detail.jspa";								//获取用户基本信息
	public static final String USER_ACCOUNT_IMG = "/member/profile_portrait_edit.jspa"; 					//头像：编辑
	public static final String USER_ACCOUNT_NAME = "/member/profile_edits.jspa"; 							//资料：编辑
	public static final String USER_ACCOUNT_PASSWORD = "/member/change_password.jspa";						//个人信息：修改密码
	public static final String USER_ADDRESS_RECEIPT_DETELE = "/member/receiver_delete.jspa"; 				//收货人：删除地址信息
	public static final String USER_ADDRESS_RECEIPT_EDIT = "/member/receiver_edit.jspa"; 					//收货人：编辑地址信息
	/**
	 * The receiver and poster address groups mirror each other, each with list, add, edit and
	 * delete under /member/receiver_ and /member/poster_ prefixes.
	 */
	public static final String USER_ADDRESS_RECEIPT_LIST = "/member/receiver_list.jspa"; 					//收货人：获取地址信息列表
	public static final String USER_ADDRESS_RECEIPT_NEW = "/member/receiver_add.jspa"; 						//收货人：新增地址信息
	public static final String USER_ADDRESS_SEND_DETELE = "/member/poster_delete.jspa"; 					//发货人：删除地址信息
	public static final String USER_ADDRESS_SEND_EDIT = "/member/poster_edit.jspa"; 						//发货人：编辑地址信息
	public static final String USER_ADDRESS_SEND_LIST = "/member/poster_list.jspa"; 						//发货人：获取地址信息列表
	public static final String USER_ADDRESS_SEND_NEW = "/member/poster_add.jspa"; 							//发货人：新增地址信息
	
	public static final String USER_COMMENT_LIST = "/tools/emplyee_rate_list.jspa"; 						//获取员工评论列表
	public static final String USER_COMMENT_DETAILS = "/tools/employee_profile_detail.jspa"; 						//获取员工简略信息
	/**
	 * Both score paths share the employee_profile prefix with USER_COMMENT_DETAILS, differing only
	 * in the action name.
	 */
	public static final String USER_COMMENT_DETAILS_OK = "/tools/employee_profile_rates.jspa"; 		     	//获取员工的分数结果
	public static final String USER_COMMENT_DETAILS_TRUE = "/tools/employee_profile_rate_details.jspa";     //获取员工的分数结果详情
	public static final String USER_LOGOUT = "/sso/logout.jspa"; 											//登出
	public static final String USER_PHONE = "/member/mobilephone_change.jspa"; 								//修改手机号
	public static final String SEND_FEEDBACK_URL = "/system/user_feedback.jspa"; 							//意见反馈
	

	public static final String GET_RECEIVE_RECORD_LIST = "/order/record_receive_list.jspa"; 				//收货：获取成功收件且签收列表
	public static final String GET_SEND_RECORD_ORDER_LIST = "/order/poster_list_order.jspa"; 				//寄件：获取手机号下单
	public static final String USER_DRAFT_LIST = "/order/draft_list.jspa";    								//草稿：获取草稿列表
	public static final String SAVE_TO_DRAFT = "/order/draft_add.jspa";										//草稿：保存草稿
	
	public static final String GET_SEND_RECORD_WAYBILL_LIST = "/order/record_post_list.jspa"; 				//寄件：获取成功输入运单号寄件。
	public static final String GET_ZIMU_URL = "/order/record_waybill_detail.jspa"; 							//获取字幕信息

	/**** 字母加点活动专用 ****/
	public static final String FIND_SIGN = "/system/action_logs.jspa"; 										//签到
	public static final String FIND_SIGN_IS = "/system/isSigned.jspa";										//判断今天是否已经签到
	public static final String FIND_FIND = "/member/credit_Coupon.jspa"; 									//抢优惠券

	/**
	 * Identical path to FIND_FIND, so any difference between counting available coupons and
	 * grabbing one has to come from what the caller sends, not from the path.
	 */
	public static final String GET_YOUHUIQUAN_ABLE_COUNT = "/member/credit_Coupon.jspa";					//获取可领取优惠券数

	/**
	 * The payment entries cover channel listing, preparation, status check and two
	 * channel-specific success notices, each at its own path under /order.
	 */
	public static final String PAY_CHANNAL = "/order/payment_channel_list.jspa"; 							//订单：支付渠道
	public static final String PAY_CHECK = "/order/payment_check.jspa";						    //订单：支付受否
	public static final String PAY_PREPARE = "/order/payment_prepare.jspa";										//订单：支付预处理
	public static final String PAY_SUC_ALIPAY = "/order/payment_inform.jspa";									//支付成功(alipay)：通知服务器
	public static final String PAY_SUC_WX = "/order/wxpay_status.jspa";									//支付成功(webechat)：通知服务器
	
	/**
	 * Paths containing index.html# are web page routes: the part after # stays in the browser and
	 * is not sent to the server, so these page entries reach the same file and differ only in what
	 * the page's script shows.
	 */
	public static final String HOME_TOOL_TRANSPORT = "/h5/index.html#/requirement";						//首页工具：用车需求
	public static final String HOME_TOOL_SERVICE = "/h5/index.html#/addservices";							//首页工具：增值服务
	public static final String HOME_TOOL_PRODUCT = "/h5/index.html#/product";								//首页工具：产品介绍
	/**
	 * Sits among the home tools but is a server action, not a web page route like its neighbours.
	 */
	public static final String HOME_TOOL_PRICE = "/tools/price_computes.jspa";							//首页工具：运费计算
	public static final String USER_FRACTION_LIST = "/coupon/summary_lists.jspa";							//个人中心：我的积分
	public static final String USER_FRACTION_CHANGE = "/coupon/exchanges.jspa";								//个人中心：积分兑换
	public static final String USER_FRACTION_CHANGE_LIST = "/coupon/message_list.jspa";						//个人中心：全部消息
	/**
	 * Also a web page route, unlike its .jspa neighbours in the points group.
	 */
	public static final String USER_FRACTION_QUIT = "/h5/index.html#/credits";								//个人中心：积分退出
	public static final String USER_COUPON_LIST = "/coupon/owned_lists.jspa";								//个人中心：优惠券列表
	
	public static final String USER_COMMENT_DETAILS_TAG = "/tools/rate_tag_list.jspa";						//个人中心：获取不满意、满意标签列表

	/**
	 * Kept apart from WEB_LOGIN; the two differ in action name, so a caller must pick the one
	 * matching how the user signed in.
	 */
	public static final String WEB_MATH_LOGIN = "/tools/autologin_match.jspa";					//h5：登录认证(找回密码后)
}
