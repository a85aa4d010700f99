/*
 * Holds one advertisement's image URL, target, title, item id and position as strings.
 */
package com.brilarix.dpapp.domain;

public class AdvertismentBean {
	public String image_url;
	public String target;
	public String title;
	public String item_id;
	public String position;
}
