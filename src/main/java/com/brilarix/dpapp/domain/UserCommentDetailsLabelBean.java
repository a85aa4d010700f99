package com.brilarix.dpapp.domain;

/**
 * 选中的标签
 * 
 * */
public class UserCommentDetailsLabelBean {
	/** 标签id */
	public String tag_id;
	/** 标签名 */
	public String tag_name;
	/** 标签数 */
	public String total_count;
	/** 是否可用*/
	public boolean is_active = true;
	/** 选中的标签*/
	public boolean isPressed;
}
