/*
 * Wraps SharedPrefsUtil with named get, set and remove methods for session and selection values.
 * These include login state, nickname, user id, two tokens, repair id, filter and device type ids,
 * and bind state. Every value is stored as a String under a literal key. Every getter passes an
 * empty string as the default, so callers cannot tell an absent value from a stored empty one. The
 * getter, setter and remover for a value must share one key string; renaming it in one method
 * leaves the others reading or deleting a different entry.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.content.Context;

public class Preferences extends SharedPrefsUtil {
	
	/********************************** 是否登录 *********************************/
	public static String getIsLogin(Context mContext) {
		// Login state is kept as a string, so callers compare text rather than test a boolean.
		return SharedPrefsUtil.getValue(mContext, "isLogin", "");
	}
	
	public static void setIsLogin(Context mContext, String isLogin) {
		SharedPrefsUtil.putValue(mContext, "isLogin", isLogin);
	}
	
	public static void removeIsLogin(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "isLogin");
	}
	
	/********************************** 昵称 *********************************/
	public static String getIstitle(Context mContext) {
		// The nickname is kept under the key title in all three methods.
		return SharedPrefsUtil.getValue(mContext, "title", "");
	}
	
	public static void setIstitle(Context mContext, String title) {
		SharedPrefsUtil.putValue(mContext, "title", title);
	}
	
	public static void removeIstitle(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "title");
	}
	
	/********************************** userId *********************************/
	public static String getIsuserId(Context mContext) {
		// Removing the user id leaves the other entries in place, so a full sign-out has to call
		// each remover it needs.
		return SharedPrefsUtil.getValue(mContext, "userId", "");
	}
	
	public static void setIsuserId(Context mContext, String userId) {
		SharedPrefsUtil.putValue(mContext, "userId", userId);
	}
	
	public static void removeIsuserId(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "userId");
	}
	
	/********************************** 版本 *********************************/
	public static String getIsversion(Context mContext) {
		// The version string is stored exactly as given; nothing here parses or compares it.
		return SharedPrefsUtil.getValue(mContext, "version", "");
	}
	
	public static void setIsversion(Context mContext, String version) {
		SharedPrefsUtil.putValue(mContext, "version", version);
	}
	
	public static void removeIsversion(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "version");
	}
	
	/********************************** token *********************************/
	public static String getIstoken(Context mContext) {
		// token and actoken are separate entries; setting or removing one leaves the other
		// untouched.
		return SharedPrefsUtil.getValue(mContext, "token", "");
	}
	
	public static void setIstoken(Context mContext, String token) {
		SharedPrefsUtil.putValue(mContext, "token", token);
	}
	
	public static void removeIstoken(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "token");
	}
	
	/********************************** acuid *********************************/
	public static String getIsacuId(Context mContext) {
		return SharedPrefsUtil.getValue(mContext, "acuid", "");
	}
	
	/**
	 * All three methods use the lowercase key acuid, whatever the casing of the method names.
	 */
	public static void setIsacuid(Context mContext, String acuid) {
		SharedPrefsUtil.putValue(mContext, "acuid", acuid);
	}
	
	public static void removeIsacuid(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "acuid");
	}
	
	/********************************** actoken *********************************/
	public static String getIsactoken(Context mContext) {
		return SharedPrefsUtil.getValue(mContext, "actoken", "");
	}
	
	public static void setIsactoken(Context mContext, String actoken) {
		SharedPrefsUtil.putValue(mContext, "actoken", actoken);
	}
	
	public static void removeIsactoken(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "actoken");
	}
	
	/********************************** repairId *********************************/
	public static String getIsrepairId(Context mContext) {
		return SharedPrefsUtil.getValue(mContext, "repairId", "");
	}
	
	public static void setIsrepairId(Context mContext, String repairId) {
		SharedPrefsUtil.putValue(mContext, "repairId", repairId);
	}
	
	public static void removeIsrepairId(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "repairId");
	}
	
	/********************************** filterTypeIds *********************************/
	public static String getIsfilterTypeIds(Context mContext) {
		// Several filter type ids share one string value, so its separator format is set by
		// whoever writes it.
		return SharedPrefsUtil.getValue(mContext, "filterTypeIds", "");
	}
	
	public static void setIsfilterTypeIds(Context mContext, String filterTypeIds) {
		SharedPrefsUtil.putValue(mContext, "filterTypeIds", filterTypeIds);
	}
	
	public static void removeIsfilterTypeIds(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "filterTypeIds");
	}
	
	/********************************** Auth *********************************/
	public static String getIsAuth(Context mContext) {
		// The key is the capitalised Auth, spelled the same way in the getter, setter and remover.
		return SharedPrefsUtil.getValue(mContext, "Auth", "");
	}
	
	public static void setIsAuth(Context mContext, String Auth) {
		SharedPrefsUtil.putValue(mContext, "Auth", Auth);
	}
	
	public static void removeIsAuth(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "Auth");
	}
	
	/********************************** deviceTypeId *********************************/
	public static String getIsdeviceTypeId(Context mContext) {
		return SharedPrefsUtil.getValue(mContext, "deviceTypeId", "");
	}
	
	public static void setIsdeviceTypeId(Context mContext, String deviceTypeId) {
		SharedPrefsUtil.putValue(mContext, "deviceTypeId", deviceTypeId);
	}
	
	public static void removeIsdeviceTypeId(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "deviceTypeId");
	}
	
	/********************************** bind *********************************/
	public static String getIsbind(Context mContext) {
		// Independent of the static flags in Constant; changing this entry does not update
		// ISROBINDED or ISBIN, nor the reverse.
		return SharedPrefsUtil.getValue(mContext, "bind", "");
	}
	
	public static void setIsbind(Context mContext, String bind) {
		SharedPrefsUtil.putValue(mContext, "bind", bind);
	}
	
	public static void removeIsbind(Context mContext) {
		SharedPrefsUtil.removeValue(mContext, "bind");
	}
	
}
