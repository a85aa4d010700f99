package com.brilarix.dpapp.domain;

/**
 * 物流详情bean
 *
 */
public class UserMessageLogisticsBean {
	/**
	 * messageId : 2
	 * pushDate : 2015-11-06 09:38:33
	 * billNumber : 1000000021
	 * orderId : 12381923
	 * orderNumber : 1000000021
	 * content : 快件XXX已成功让佛田管理人代收，请您注意查收。
	 * isRead : 否
	 */

    public String messageId;
    /**
     * Every field is a String, so dates, ids and the read flag stay unparsed, as in the sample
     * above.
     */
    public String pushDate;
    public String billNumber;
    public String orderId;
    public String content;
    /** 是否已读*/
    public String isRead;
}
