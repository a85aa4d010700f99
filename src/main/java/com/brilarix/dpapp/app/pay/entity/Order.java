/*
 * Holds one order identifier string through a getter and setter.
 */
package com.brilarix.dpapp.app.pay.entity;

public class Order {
	private String OrderID;

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		this.OrderID = orderID;
	}
}
