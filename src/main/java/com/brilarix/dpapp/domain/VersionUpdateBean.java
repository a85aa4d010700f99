package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 版本更新bean
 * 
 * 
 */
public class VersionUpdateBean implements Serializable {

	/** 版本信息的唯一主键编号。 */
	public String version;
	/** 版本类型:本期有三个值: 1-新版本功能提示，点确认，提示信息消除,以后每登陆五次 客户端再次提醒 2-必须进行升级。 二期无此新功能 3-应用商店强制更新 */
	public String updateType;
	/** 版本升级提示信息 */
	public String content;
	/** 是否新版本 */
	public String isNewestVersion;
	/** 标题(只在二期及以后使用) */
	public String title;
	/** 设备类型,从来访客户端中的设备类型取 1 快递员端 2 手机下单 3 PC端 */
	public String equipmentType;

}
