/*
 * Holds app-wide constants: service endpoints and a key, a namespace value and id, a log tag, an
 * external-storage path, and paired SQL statements that create and drop the local lookup tables.
 * Two fields, ISROBINDED and ISBIN, are non-final statics. They act as mutable global flags shared
 * by any code that reads or writes them.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.os.Environment;

public class Constant {

    public static String ISROBINDED = "";// isbind
    public static final String MAJORDOAMIN = "hjsd";//命名空间
    /**
     * Evaluated once when the class loads; the trailing slash lets callers append a file name
     * directly.
     */
    public static final String USER_HEAD_ICON_TEMP_PATH = Environment.getExternalStorageDirectory() + "/";
    //官方地址
    public static final String OFFICIAI_URI = "http://api.example";
    //阿里云
    public static final String OFFICIAI_ALI_URI = "http://aliapi.example/";
    public static final String TEXT_URI = "http://203.0.113.10:8000";
    public static final String apiKey = "YOUR_API_KEY";
    public static final long MAJORDOMAINID = 547;
    public static final String TAG = "HJSD";

    /**
     * Each CREATE uses IF NOT EXISTS and each matching DROP uses IF EXISTS, so either can run
     * again without error. Table names are the bean's qualified class name with dots turned into
     * underscores.
     */
    public static final String CREAT_PROVINCES = "CREATE TABLE IF NOT EXISTS com_dalvetia_watercleanerservice_bean_ProvincesBean(_id INTEGER PRIMARY KEY,pid TEXT,title TEXT)";
    /**
     * City rows carry a pid column matching the provinces' pid, and town rows below carry a cid
     * matching the cities' cid, so rows can be linked up the hierarchy.
     */
    public static final String CREAT_CITYS = "CREATE TABLE IF NOT EXISTS com_dalvetia_watercleanerservice_bean_CitysBean(_id INTEGER PRIMARY KEY,cid TEXT,title TEXT,pid TEXT)";
    public static final String CREAT_TOWNS = "CREATE TABLE IF NOT EXISTS com_dalvetia_watercleanerservice_bean_TownsBean(_id INTEGER PRIMARY KEY,tid TEXT,title TEXT,cid TEXT)";

    public static final String DELETE_PROVINCES = "DROP TABLE IF EXISTS com_dalvetia_watercleanerservice_bean_ProvincesBean";
    public static final String DELETE_CITYS = "DROP TABLE IF EXISTS com_dalvetia_watercleanerservice_bean_CitysBean";
    public static final String DELETE_TOWNS = "DROP TABLE IF EXISTS com_dalvetia_watercleanerservice_bean_TownsBean";

    /**
     * The filters column is a single TEXT field, so a list of filters has to be stored as one
     * encoded string.
     */
    public static final String CREAT_DEVICETYPES = "CREATE TABLE IF NOT EXISTS com_dalvetia_watercleanerservice_bean_DeviceTypes(_id INTEGER PRIMARY KEY,typeId TEXT,title TEXT,filters TEXT,pic1 TEXT,pic2 TEXT,model TEXT)";
    public static final String DELETE_DEVICETYPES = "DROP TABLE IF EXISTS com_dalvetia_watercleanerservice_bean_DeviceTypes";

    public static final String CREAT_FILTERTYPESBEAN = "CREATE TABLE IF NOT EXISTS com_dalvetia_watercleanerservice_bean_FilterTypesBean(_id INTEGER PRIMARY KEY,typeId TEXT,title TEXT,descr TEXT)";
    public static final String DELETE_FILTERTYPESBEAN = "DROP TABLE IF EXISTS com_dalvetia_watercleanerservice_bean_FilterTypesBean";

    public static final String CREAT_MESSAGE = "CREATE TABLE IF NOT EXISTS com_dalvetia_watercleanerservice_bean_NewsBean(_id INTEGER PRIMARY KEY,time TEXT,content TEXT)";
    public static final String DELETE_MESSAGE = "DROP TABLE IF EXISTS com_dalvetia_watercleanerservice_bean_NewsBean";
    /**
     * Mutable static like ISROBINDED, so its value is shared process-wide and returns to true
     * whenever the class is loaded again in a new process.
     */
    public static boolean ISBIN = true;
}
