package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 消息系统bean
 * 
 *
 */
public class UserMessageSystemBean implements Serializable {
	/** 消息的id */
	public String messageId;
	/** 消息标题 */
	public String title;
	/** 推送时间 */
	public String pushDate;
	/** 物流公司离线时间 */
	public String offLineDate;
	/** 消息内容 */
	public String content;
	/** 图像地址 */
	public String imageUrl;
	/** 消息类型 */
	public String messageType;
	/** 物流公司进入物流商城的URL(此节点为空则表示不跳转) */
	public String messageUrl;

}
