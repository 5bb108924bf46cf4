/*
 * Wraps one app-wide preferences file that is opened once and shared by all instances, and names
 * the string keys used for the user, login data, push ids and guide hints.
 */
package com.galdarix.clothes.utl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * @ClassName: SharedPreferencesUtil
 * @Description:本地存储
 */
public class SharedPreferencesUtil {
	/**
	 * Static and set by the first instance created with a non-null context; contexts given to
	 * later instances are ignored.
	 */
	private static SharedPreferences saveInfo;
	private static SharedPreferences.Editor saveEditor;
	/**
	 * The keys are instance fields, so callers read them through an instance, as PublicUtils does
	 * with sp.USER.
	 */
	public String USER = "curr_user";
	public String OTHER_APP_USER = "other_curr_user";
	public String USERNAME = "user_name";
	public String PASSWORD = "pass_word";
	public String USER_PUSH = "user_push_";  //消息推送时用户id
	public String OTHER_THRID_DATA = "other_third_data";
	public String BAIDU_USER_ID = "baiduUserId";  //百度推送登录id
	public String OTHER_THRID_LOGIN = "other_third_login";  //第三方登录
	public String WELCOME_HINT = "welcome_hint";
	public String HONE_HINT = "home_hint";
	public String WARDROBE_HINT = "wardrobe_hint";
	public String RUN_HINT = "run_hint";
	public String FAMILY_HINT = "family_hint";
	public String MY_HINT = "my_hint";

	public SharedPreferencesUtil(Context context){
		// If no earlier instance had a context and this one gets null, the store stays null and
		// saveValue and getValue throw NullPointerException.
		if (saveInfo==null&&context!=null) {
			saveInfo = context.getSharedPreferences("cmcc_omp",
					Context.MODE_PRIVATE);
			saveEditor = saveInfo.edit();
		}
	}
	public void saveValue(String name,String value){
		// Commits on every call, so each value is written to disk at once.
		saveEditor.putString(name, value);
		saveEditor.commit();
	}
	public String getValue(String name){
		// A missing key returns "", the same as a stored empty value.
		return saveInfo.getString(name, "");
	}
	public void exitUser(){
	}
}
