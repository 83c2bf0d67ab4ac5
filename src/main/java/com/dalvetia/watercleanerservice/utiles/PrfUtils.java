/*
 * Reads and writes the app's small persistent settings as key-value pairs in the default
 * SharedPreferences of the given Context, such as ids, login token, account, theme, alarm type and
 * sync time. Each method fetches the preferences again and touches one key, except saveDeviceInfo,
 * which writes two. A getter and its setter are linked only by matching key strings, so renaming a
 * key in one of them strands values already stored under the old name. Writes go through commit(),
 * which finishes the disk write before returning, so each setter briefly blocks the calling
 * thread; its boolean result is ignored.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrfUtils {

	/**
	 * Returns null, not an empty string, when no device is stored; the value is written by
	 * saveDeviceInfo together with device_id.
	 */
	public static String getDeviceSn(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getString("device_sn", null);
	}

	public static void setTheme(Context mContext, int id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("theme", id);
		ed.commit();
	}

	public static void saveUserId(Context mContext, long id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("userId", id);
		ed.commit();
	}

	/**
	 * Returns 0 when no user id has been saved, so a stored 0 and no value look the same to
	 * callers.
	 */
	public static long getUserId(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getLong("userId", 0);
	}

	public static int getTheme(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Defaults to 0 until setTheme has stored an id under the same theme key.
		return prefs.getInt("theme", 0);
	}

	public static void setAccount(Context mContext, String id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("account", id);
		ed.commit();
	}

	/**
	 * Stored under the plain key version, which getConfigVersion reads back with a default of 0.
	 */
	public static void setConfigVersion(Context mContext, int id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("version", id);
		ed.commit();
	}

	public static void setWdConfig(Context mContext, String id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("wdConfig", id);
		ed.commit();
	}

	public static void setSdConfig(Context mContext, String id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("sdConfig", id);
		ed.commit();
	}

	/**
	 * Returns an empty string rather than null when nothing is stored, unlike getDeviceSn.
	 */
	public static String getAccount(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getString("account", "");
	}

	public static int getConfigVersion(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getInt("version", 0);
	}

	public static void setPwd(Context mContext, String id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		// The password is not kept on the device; this clears one saved earlier.
		ed.remove("password");
		ed.commit();
	}

	/**
	 * With the key absent this returns an empty string, which is what it returns after setPwd has
	 * run, since setPwd only removes the key.
	 */
	public static String getPwd(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getString("password", "");
	}

	/**
	 * Kept under the key imgUrl; getUserHeaderIcon returns an empty string until this has been
	 * called.
	 */
	public static void saveUserHeaderIcon(Context mContext, String id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("imgUrl", id);
		ed.commit();
	}

	public static String getUserHeaderIcon(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getString("imgUrl", "");
	}

	public static void saveUserToken(Context mContext, String id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("token", id);
		ed.commit();
	}

	/**
	 * Empty string until saveUserToken has stored a token, so callers can test for emptiness
	 * rather than null.
	 */
	public static String getUserToken(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getString("token", "");
	}

	/**
	 * Both values go through one editor and a single commit, so they are written together;
	 * getDeviceId and getDeviceSn read them back separately.
	 */
	public static void saveDeviceInfo(Context mContext, String sn, long deviceid) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("device_id", deviceid);
		ed.putString("device_sn", sn);
		ed.commit();
	}

	public static void saveSyncDataTime(Context mContext, long time) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("sync_time", time);
		ed.commit();
	}

	/**
	 * Returns 0 until saveSyncDataTime has been called once; the value comes back exactly as it
	 * was stored.
	 */
	public static long getSyncDataTime(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getLong("sync_time", 0);
	}

	public static long getDeviceId(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getLong("device_id", 0);
	}

	public static void saveUserAlarm(Context mContext, int id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("alarmType", id);
		ed.commit();
	}

	/**
	 * Unlike the other int getters, this falls back to 1, not 0, when no alarm type has been
	 * saved.
	 */
	public static int getUserAlarm(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs.getInt("alarmType", 1);
	}

	public static void saveMsgStatus(Context mContext, int id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("msg_status", id);
		ed.commit();
	}

	public static int getMsgStatus(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Defaults to 0 when saveMsgStatus has never run.
		return prefs.getInt("msg_status", 0);
	}
	
	
	public static void saveUType(Context mContext, int id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("utype", id);
		ed.commit();
	}

	public static int getUType(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Defaults to 0 when saveUType has never run.
		return prefs.getInt("utype", 0);
	}
}
