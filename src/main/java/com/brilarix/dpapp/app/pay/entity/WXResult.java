/*
 * Holds a status, a message and a nested Result of payment request fields; JSInterface parses JSON
 * straight into Result, whose fields all start as empty strings.
 */
package com.brilarix.dpapp.app.pay.entity;

public class WXResult{
	
	public static class Result{
		public String appid="";
		public String noncestr="";
		public String packageValue="";
		public String partnerid="";
		public String prepayid="";
		public String sign="";
		public String timestamp="";
		/**
		 * Copied into JSInterface's stored order and echoed in pay callbacks.
		 */
		public String orderNo="";
	}
	
	private String status;
	private String message;
	private Result result;
	public String getMessage() {
		return message;
	}
	public Result getResult() {
		return result;
	}
	public String getStatus() {
		return status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
