package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 *索赔进度实体类
 */
public class ClaimsStatus implements Serializable {

	/** 索赔详情状态 */
	public String status;
	/** 索赔状态时间 */
	public long date;
}
