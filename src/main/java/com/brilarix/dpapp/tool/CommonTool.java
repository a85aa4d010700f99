/*
 * Static helpers with no fields of their own: they read the installed version, store and read
 * strings in one private SharedPreferences file, compare days, format distances and branch service
 * flags, check login and RSA-sign text. Day comparison and login checks depend on StringTool and
 * the SharedUtil singleton. Failures in version lookup, date parsing and signing are caught and
 * printed, and the method then returns a default, false or null instead of throwing.
 */
package com.brilarix.dpapp.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brilarix.dpapp.tool.util.SharedUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 公用工具类
 * 
 */
public class CommonTool
{

    // 获取APP版本名
    public static String getVersionName(Context context)
    {
        // Asks the package manager about this app's own package with no extra flags; if the lookup
        // fails the name stays at the default 1.0.0.
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        String version = "1.0.0";
        try
        {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    // 获取APP版本号
    public static int getVersionCode(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        // Default of 1 is returned when the package lookup fails.
        int version = 1;
        try
        {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    // 存储本地文件
    public static void setSharePreference(Context context, String key, String value)
    {

        // All preference methods share the file "Brilarix_APP" in private mode. Changing the name in
        // one place splits stored values from reads.
        SharedPreferences sharePreferences = context.getSharedPreferences("Brilarix_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = sharePreferences.edit();
        localEditor.putString(key, value);
        // commit writes synchronously and its boolean result is ignored, so a failed write goes
        // unnoticed by callers.
        localEditor.commit();

    }

    // 存储本地文件
    public static void setSharePreference(Context context, HashMap<String, String> param)
    {

        SharedPreferences sharePreferences = context.getSharedPreferences("Brilarix_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = sharePreferences.edit();
        // All pairs go into one editor and one commit, so they are stored together; a null map
        // throws before anything is written.
        for (String key : param.keySet())
        {
            localEditor.putString(key, param.get(key));
        }
        localEditor.commit();

    }

    // 读取本地文件
    public static String getSharePreference(Context context, String key)
    {
        SharedPreferences sharePreferences = context.getSharedPreferences("Brilarix_APP", Context.MODE_PRIVATE);
        // Returns null, not an empty string, when the key has never been stored.
        String value = sharePreferences.getString(key, null);
        return value;
    }

    /**
     * 判断2个时间戳是不是同一天
     */
    public static boolean judgeSameDay(long timeStamp1, long timeStamp2)
    {
        boolean flag = false;
        // Both stamps are reduced to a yyyyMMdd day string, then parsed back and compared as
        // start-of-day millis; e.g. 08:00 and 23:59 on the same day give the same string and so
        // true.
        String day1 = StringTool.parseDateToString(timeStamp1, "yyyyMMdd");
        String day2 = StringTool.parseDateToString(timeStamp2, "yyyyMMdd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try
        {
            if (sdf.parse(day1).getTime() == sdf.parse(day2).getTime())
            {
                flag = true;
            }
        }
        catch (ParseException e)
        {
            // A parse failure only prints the trace and leaves the result false.
            e.printStackTrace();
        }
        return flag;
    }

    public static String getSiteBussiness(String bussinessCode){
    	String[] bussiness = {"可发货","可自提","可派送","快递自提","快递派送"};
    	
    	// Expects at least five digit characters: a shorter code throws
    	// StringIndexOutOfBoundsException and a non-digit throws NumberFormatException.
    	int b0 = Integer.parseInt(String.valueOf(bussinessCode.charAt(0)));
    	int b1 = Integer.parseInt(String.valueOf(bussinessCode.charAt(1)));
    	int b2 = Integer.parseInt(String.valueOf(bussinessCode.charAt(2)));
    	int b3 = Integer.parseInt(String.valueOf(bussinessCode.charAt(3)));
    	int b4 = Integer.parseInt(String.valueOf(bussinessCode.charAt(4)));
    	
    	// 0:"不能发货",1:"可发货"
    	// 0:"不可自提",1:"可自提"
    	// 0:"不可派送",1:"可派送"
    	// 0:"无快递自提",1:"可快递自提"
    	// 0:"无快递派送",1:"可快递派送"
    	
    	int[] ibussiness = {b0,b1,b2,b3,b4};
    	StringBuilder result = new StringBuilder();
    	// Only the first three flags feed the result, and only a value of exactly 1 counts; e.g.
    	// 11010 gives 可发货 可自提, space separated.
    	for(int i=0;i<3;i++){
    		if(ibussiness[i]==1){
    			if(result.length()>0)
    				result.append(" "+bussiness[i]);
    			else
    				result.append(bussiness[i]);
    		}
    	}
    	return result.toString();
    }
    
    
    /**
	 * @description 根据距离米输出公里数 
	 */
	public static String getDistance(double distance) {
		String text = "";
		// Above 100,000,000 metres the distance is shown as unknown.
		if (distance > 100000000) {
			text = "未知";
		} else if (distance > 1000) {
			// Over 1000 metres is converted to kilometres with two decimals, e.g. 1500 gives
			// 1.50公里; exactly 1000 falls to the metre branch.
			distance /= 1000;
			text = getFormattedDouble(distance, 2) + "公里";
		} else {
			// The cast truncates, so 999.9 shows as 999米.
			text = (int) distance + "米";
		}
		return text;
	}

	/**
	 * @description 小数格式化
	 * @param d
	 *            数据
	 * @param t
	 *            几位小数
	 */
	public static String getFormattedDouble(double d, int t) {
		// Any t other than 2 yields one decimal; DecimalFormat rounds half-even and uses the
		// default locale's separator, so 1.25 with t=1 gives 1.2.
		DecimalFormat df = new DecimalFormat("0.0");
		if (t == 2) {
			df = new DecimalFormat("0.00");
		}
		return df.format(d);
	}
	
	/** 
	 * 是否已经登录
	 * @return true 是, false 不是
	 */
	public static boolean isLogin() {
		// Logged in means StringTool.isNotNull accepts the token held by the SharedUtil singleton.
		return StringTool.isNotNull(SharedUtil.getInstance().token);
	}
	
	/**
	 * RSA签名
	 * 
	 * @param content
	 *            待签名数据
	 * @param privateKey
	 *            商户私钥
	 * @return 签名值
	 */
	public static String sign(String content, String privateKey) {
		String charset = "UTF-8";
		try {
			// Base64 here is the class from this package, since none is imported; the key must be
			// Base64 text of a PKCS#8 encoded RSA private key.
			byte[] data = Base64.decode(privateKey);
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(data);
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance("SHA1WithRSA");

			signature.initSign(priKey);
			// Content is signed as its UTF-8 bytes with SHA1withRSA, and the signature is returned
			// Base64 encoded.
			signature.update(content.getBytes(charset));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		} catch (Exception e) {
			// Any failure, such as a malformed key, prints the trace and yields null, so callers
			// must check for null.
			e.printStackTrace();
		}

		return null;
	}
	
}
