/*
 * Serializable holder of shipping price fields, all kept as strings, so callers parse any numbers
 * themselves.
 */
package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 首页运费价格对象
 */
public class HomeToolPriceBean implements Serializable {
	public String shippingMode;
	public String transCost;
	public String modeCode;
	public String priceList;
	public String shippingPrice;
	public String countMoney;
	public String daysCost;
}
