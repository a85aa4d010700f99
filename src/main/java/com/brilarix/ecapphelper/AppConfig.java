/*
 * Holds one process-wide copy of the signed-in member's profile, access token, login name and
 * password, location, and poster details, backed by the private SharedPreferences file
 * "Brilarix_Data". sharedInstance loads the stored keys on its first call. After that, changes
 * live only in memory until saveToPreference writes them back. getProfile copies a server JSON
 * profile into the fields and saves, and userLogout blanks the identity fields and saves. The
 * boolean helpers derive login and binding state from the current field values.
 */
package com.brilarix.ecapphelper;

import android.content.SharedPreferences;

import org.json.JSONObject;

public class AppConfig {

    public String UID;
    public String MobilePhone;
    public String Email;
    public String DisplayName;
    public String RealName;
    public int Gender;
    /**
     * Held as a double but saved as a float, so a save-and-load cycle can change low-order digits.
     */
    public double Birthday;
    public String Interest;
    public String Telephone;
    public double Completion;
    public int TotalCredits;
    public String Portrait;
    public String Token;
    public String LoginName;
    public String LoginPwd;
    public String deviceRegID;
    public double Latitude;
    public double Longitude;
    /**
     * AreaName and Area are neither loaded nor saved, so their values last only as long as the
     * instance.
     */
    public String AreaName;
    public String Area;
    public String Address;
    public String PosterName;
    public String PosterPhone;
    public String PosterAreaName;
    public String PosterAddress;
    public String version;

    /**
     * Created lazily without locking; the first call needs App.appContext to be set already.
     */
    private static AppConfig _config;

    public static AppConfig sharedInstance(){
        if(_config == null){
            _config = new AppConfig();
            SharedPreferences sp = App.appContext.getSharedPreferences("Brilarix_Data", App.appContext.MODE_PRIVATE);
            _config.UID = sp.getString("CurrentMember_UID", "");
            _config.MobilePhone = sp.getString("CurrentMember_Phone", "");
            _config.Email = sp.getString("CurrentMember_Email", "");
            _config.DisplayName = sp.getString("CurrentMember_DisplayName", "");
            _config.RealName = sp.getString("CurrentMember_RealName", "");
            _config.Gender = sp.getInt("CurrentMember_Gender", 0);
            _config.Birthday = sp.getFloat("CurrentMember_Birthday", 0);
            _config.Interest = sp.getString("CurrentMember_Interest", "");
            _config.Telephone = sp.getString("CurrentMember_Telephone", "");
            _config.Completion = sp.getFloat("CurrentMember_Completion", 0);
            _config.TotalCredits = sp.getInt("CurrentMember_TotalCredits", 0);
            _config.Portrait = sp.getString("CurrentMember_Portrait", "");
            _config.LoginName = sp.getString("CurrentMember_LoginName", "");
            _config.LoginPwd = sp.getString("CurrentMember_LoginPwd", "");
            _config.deviceRegID = sp.getString("Device_RegID", "");
            _config.Token = sp.getString("Access_Token", "");
            // Coordinates are read from float entries, so they carry only float precision.
            _config.Latitude = sp.getFloat("Location_Latitude", 0);
            _config.Longitude = sp.getFloat("Location_Longitude", 0);
            _config.Address = sp.getString("Location_Address", "");
            _config.PosterName = sp.getString("Poster_Name", "");
            _config.PosterAddress = sp.getString("Poster_Address", "");
            _config.PosterPhone = sp.getString("Poster_Phone", "");
            _config.PosterAreaName = sp.getString("Poster_Area_Name", "");
            // The default "0.0" makes isFirstLoad true on a fresh install unless the app's version
            // name is also "0.0".
            _config.version = sp.getString("Version", "0.0");
        }
        return _config;
    }

    public void saveToPreference(){
        SharedPreferences sp = App.appContext.getSharedPreferences("Brilarix_Data", App.appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CurrentMember_UID", UID);
        editor.putString("CurrentMember_Phone", MobilePhone);
        editor.putString("CurrentMember_Email", Email);
        editor.putString("CurrentMember_DisplayName", DisplayName);
        editor.putString("CurrentMember_RealName", RealName);
        editor.putInt("CurrentMember_Gender", Gender);
        editor.putFloat("CurrentMember_Birthday", (float) Birthday);
        editor.putString("CurrentMember_Interest", Interest);
        editor.putString("CurrentMember_Telephone", Telephone);
        editor.putFloat("CurrentMember_Completion", (float) Completion);
        editor.putInt("CurrentMember_TotalCredits", TotalCredits);
        editor.putString("CurrentMember_Portrait", Portrait);
        editor.putString("CurrentMember_LoginName", LoginName);
        editor.putString("CurrentMember_LoginPwd", LoginPwd);
        editor.putString("Device_RegID", deviceRegID);
        editor.putString("Access_Token", Token);
        editor.putFloat("Location_Latitude", (float) Latitude);
        editor.putFloat("Location_Longitude", (float) Longitude);
        editor.putString("Location_Address", Address);
        editor.putString("Poster_Name", PosterName);
        editor.putString("Poster_Address", PosterAddress);
        editor.putString("Poster_Phone", PosterPhone);
        editor.putString("Poster_Area_Name", PosterAreaName);
        editor.putString("Version", version);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Only UID, Email, MobilePhone and Token are blanked, so isUserLogin turns false, while
     * LoginName, LoginPwd and the other fields are kept and saved.
     */
    public void userLogout(){
        UID = "";
        Email = "";
        MobilePhone = "";
        Token = "";
        saveToPreference();
    }

    /**
     * An instance built here is separate from the shared one and starts with null strings and zero
     * numbers.
     */
    public AppConfig() {

    }

    /**
     * org.json's optString gives "" for a missing key and optInt gives 0, while optDouble gives
     * NaN, so a missing "birthday" is stored as NaN.
     */
    public void getProfile(JSONObject item){
        MobilePhone = AppHelper.computeString(item.optString("mobile_phone"));
        Email = AppHelper.computeString(item.optString("email"));
        RealName = AppHelper.computeString(item.optString("real_name"));
        Telephone = AppHelper.computeString(item.optString("telephone"));
        Gender = item.optInt("gender");
        UID = AppHelper.computeString(item.optString("uid"));
        Birthday = item.optDouble("birthday");
        DisplayName = AppHelper.computeString(item.optString("display_name"));
        TotalCredits = item.optInt("total_credits");
        Completion = item.optDouble("completion");
        Interest = AppHelper.computeString(item.optString("interest"));
        saveToPreference();
    }

    public boolean isBindedPhone(){
        return AppHelper.isMobileNO(MobilePhone);
    }

    public boolean isBindedEmail(){
        return !AppHelper.isNullOrEmpty(Email);
    }

    public boolean isUnbinded(){
        return !isBindedPhone() && !isBindedEmail();
    }

    public boolean isUserLogin(){
        // Both values must be non-empty; for example, a saved Token with UID "" counts as logged
        // out.
        return !(AppHelper.isNullOrEmpty(Token) || AppHelper.isNullOrEmpty(UID));
    }

    public boolean isFirstLoad(){
        // This method does not update version, so it keeps returning true until other code sets
        // version and saves it.
        return !AppHelper.getVersionName().equals(version);
    }
}
