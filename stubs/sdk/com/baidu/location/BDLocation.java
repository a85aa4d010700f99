// Stand-in for the Baidu location SDK's position fix. The position comes from the System property
// "stub.location" = "latitude,longitude,address" (default: central Shanghai); province, city,
// district, street and street number are read from the address. "stub.location" = "none" gives no fix
// (type TypeCriteriaException).
package com.baidu.location;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	private static final String DEFAULT = "31.2304,121.4737,上海市黄浦区人民路1号";
	private static final Pattern ADDRESS = Pattern.compile("(.+?(?:省|自治区))?(.+?市)?(.+?[区县旗])?(.+?[路街道巷弄])?(.*)");

	private int locType;
	private double latitude;
	private double longitude;
	private String addrStr;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;

	static BDLocation fromSetting(boolean needAddress) {
		String setting = System.getProperty("stub.location", DEFAULT);
		BDLocation location = new BDLocation();
		if (setting.equals("none")) {
			location.locType = TypeCriteriaException;
			return location;
		}
		location.locType = TypeGpsLocation;
		String[] parts = setting.split(",", 3);
		location.latitude = Double.parseDouble(parts[0].trim());
		location.longitude = Double.parseDouble(parts[1].trim());
		if (needAddress && parts.length > 2) {
			location.addrStr = parts[2].trim();
			Matcher m = ADDRESS.matcher(location.addrStr);
			m.matches();
			location.city = m.group(2);
			// A city directly under the state (上海市, 北京市…) is its own province.
			location.province = m.group(1) != null ? m.group(1) : m.group(2);
			location.district = m.group(3);
			location.street = m.group(4);
			location.streetNumber = m.group(5);
		}
		return location;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 30f;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
