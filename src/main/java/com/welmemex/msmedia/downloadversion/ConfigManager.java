/*
 * Persists a handful of app settings in the app's default shared preferences: the name and
 * directory of a downloaded update APK, a grid width, a voice flag, a splash logo URL, and the
 * weather province, city and city number. Each value has a setter that writes it under a fixed key
 * and commits at once, and a getter that reads it back with a default when nothing is stored. All
 * instances read and write the same preferences file, so a value set through one instance is
 * visible through any other and to other code that uses the same keys.
 */
package com.welmemex.msmedia.downloadversion;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Desc:app配置存放管理类
 *
 */

public class ConfigManager extends ContextWrapper {

    /**
     * Default preferences of the base context, used by each setter and getter below.
     */
    private final SharedPreferences mPreferences;

    public static final String KEY_UPDATE_APKNAME = "apk_name"; // app下载更新安装之前
    public static final String KEY_UPDATE_APK_FILE_DIR = "apk_file_dir"; // app下载更新安装之前

    public static final String KEY_GRIFVIEW_WIDTH = "key_gridview_width_height";//gridview的宽和高
    public static final String KEY_VOICE_SETTING = "key_voice_setting";//声音设置
    public static final String KEY_SPLASLOGO_URL = "key_splashlogo_utl"; // 开机启动的logo图片地址

    //天气的省和市名字和城市编号
    public static final String KEY_WEATHER_PRO = "KEY_WEATHER_PRO";
    public static final String KEY_WEATHER_CITY = "KEY_WEATHER_CITY";
    public static final String KEY_CITY_NUMBER = "KEY_CITY_NUMBER";
    private Context mContext;

    public ConfigManager(Context base) {
        super(base);
        mContext = base;
        // getDefaultSharedPreferences returns the package-wide default file, so these keys live
        // alongside any other default preferences of the app.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    }
    public void setUpdateApkName(String name){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_UPDATE_APKNAME, name);
        // commit writes synchronously before returning, so a getter called right after sees the
        // new value, even through another instance.
        editor.commit();
    }
    public String getUpdateApkName(){
        // Defaults to null, unlike the other string getters, which default to an empty string, so
        // callers must check for null.
        return mPreferences.getString(KEY_UPDATE_APKNAME, null);
    }

    public void setApkFileDir(String apk_dir){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_UPDATE_APK_FILE_DIR, apk_dir);
        editor.commit();
    }
    public String getApkFileDir(){
        return mPreferences.getString(KEY_UPDATE_APK_FILE_DIR, "");
    }

    public void setGridviewWidth(int width){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY_GRIFVIEW_WIDTH,width);
        editor.commit();
    }

    public int  getGridviewWidth(){
        // Returns 0 until a width has been stored.
        return mPreferences.getInt(KEY_GRIFVIEW_WIDTH,0);
    }

    public void setVoice(boolean mIsgone){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_VOICE_SETTING,mIsgone);
        editor.commit();
    }
    public boolean  getVoice(){
        // Returns false until a value has been stored.
        return mPreferences.getBoolean(KEY_VOICE_SETTING,false);
    }

    public void setSplashLogoUrl(String url){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_SPLASLOGO_URL,url);
        editor.commit();
    }
    public String getSplashLogoUrl(){
        return mPreferences.getString(KEY_SPLASLOGO_URL,"");
    }

    public void setWeatherProvince(String province){

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_WEATHER_PRO,province);
        editor.commit();
    }
    public String getWeatherProvince(){
        return mPreferences.getString(KEY_WEATHER_PRO,"");
    }
    public void setWeatherCity(String  city){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_WEATHER_CITY,city);
        editor.commit();
    }
    public String  getWeatherCity(){
        return mPreferences.getString(KEY_WEATHER_CITY,"");
    }

    public void setCityNumber(String citynum){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_CITY_NUMBER,citynum);
        editor.commit();
    }
    public String  getCityNumber(){
        return mPreferences.getString(KEY_CITY_NUMBER,"");
    }


}
