package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 评论详情bean
 * */
public class UserCommentDetailsBean implements Serializable {

	/** 代取名称 */
	public String name;
	/** 代取用户 */
	public String emp_id;
	/** 手机 */
	public String mobile_phone;
	/** 座机 */
	public String telephone;
	/** 照片 */
	public String portrait;
	/** 评论等级 */
	public String average_rating;

}
