/*
 * Signs a user in with a phone number and password, or skips straight to MainActivity when the
 * saved login flag is "1". A tap on the login button checks both fields, remembers the phone
 * number and sends the SHA-1 of the password through JApi. A good reply stores the tokens and ids
 * in preferences and registers a push alias. If the server's version differs from the saved one,
 * getConfin drops and recreates five local tables, downloads filter and device types plus
 * provinces, cities and towns, and passes each list to dbSaveAll. The bean lists are kept as
 * fields only until they are saved, and they are cleared on destruction.
 */
package com.dalvetia.watercleanerservice;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACNotificationMgr;
import com.bradalin.utils.PreferencesUtils;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.bean.CitysBean;
import com.dalvetia.watercleanerservice.bean.DeviceTypes;
import com.dalvetia.watercleanerservice.bean.FilterTypesBean;
import com.dalvetia.watercleanerservice.bean.ProvincesBean;
import com.dalvetia.watercleanerservice.bean.TownsBean;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.utiles.SHA1Util;
import com.dalvetia.watercleanerservice.utiles.WinToast;
import com.dalvetia.watercleanerservice.view.ProgDialogTool;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, FinalDb.DbUpdateListener {
    /** 手机号码填写框 */
    private EditText         phoneNumberEdit;
    /** 密码填写框 */
    private EditText         passwordEdit;
    /** 登录按钮 */
    private TextView         loginBtn;
    /** 忘记密码 */
    private TextView         forgotPasswordBtn;
    /** 删除填写的手机号码 */
    private ImageView   btn_delete;
    private List<FilterTypesBean> mList           = new ArrayList<FilterTypesBean>();
    private List<DeviceTypes> mDeviceTypes  = new ArrayList<DeviceTypes>();
    private List<CitysBean>   mCitysBean    = new ArrayList<CitysBean>();
    private List<ProvincesBean> mProvincesBean = new ArrayList<ProvincesBean>();
    private List<TownsBean>   mTownsBean    = new ArrayList<TownsBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved login flag of "1" opens MainActivity and finishes this screen, but the setup
        // below still runs for this instance.
        if (Preferences.getIsLogin(this).equals("1")) {
            startActivity(MainActivity.class);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        setContentView(R.layout.activity_login);
        MyActivityManager.getInstance().addActivity(this);
        setTitleMiddleText("登录");
        setTitleLeftEnable(false);
        setTitleRightEnable(true);
        inItView();
        // Missing keys default to an empty string and leave the box blank; onClick removes psw on
        // each login tap.
        SharedPreferences preferences = getSharedPreferences("softinfo", MODE_PRIVATE);
        String phone = preferences.getString("phone", "");
        String psw = preferences.getString("psw", "");
        phoneNumberEdit.setText(phone);
        passwordEdit.setText(psw);
    }

    /** 初始化控件 */
    private void inItView() {
        phoneNumberEdit = (EditText) findViewById(R.id.login_phone_number_et);
        passwordEdit = (EditText) findViewById(R.id.login_password_et);
        loginBtn = (TextView) findViewById(R.id.login_btn);
        forgotPasswordBtn = (TextView) findViewById(R.id.forgot_passwrd_btn);
        btn_delete = (ImageView) findViewById(R.id.delete_iv);
        loginBtn.setOnClickListener(this);
        forgotPasswordBtn.setOnClickListener(this);
        // Shows the delete icon only while the phone box holds text; it hides again when the
        // delete icon sets the box to "".
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    btn_delete.setVisibility(View.GONE);
                } else {
                    btn_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_delete.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getConfin may have replaced these lists with parsed results, so each one is emptied and
        // dropped to avoid keeping the beans after destruction.
        if (mList != null) {
            if (!mList.isEmpty()) {
                mList.clear();
            }
            mList = null;
        }
        if (mDeviceTypes != null) {
            if (!mDeviceTypes.isEmpty()) {
                mDeviceTypes.clear();
            }
            mDeviceTypes = null;
        }
        if (mCitysBean != null) {
            if (!mCitysBean.isEmpty()) {
                mCitysBean.clear();
            }
            mCitysBean = null;
        }
        if (mProvincesBean != null) {
            if (!mProvincesBean.isEmpty()) {
                mProvincesBean.clear();
            }
            mProvincesBean = null;
        }
        if (mTownsBean != null) {
            if (!mTownsBean.isEmpty()) {
                mTownsBean.clear();
            }
            mTownsBean = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Both values are trimmed, so a field holding only spaces counts as empty, and
                // spaces at either end of the password are never sent.
                String phone = phoneNumberEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    WinToast.toast(this, "请输入手机号");
                } else if (TextUtils.isEmpty(password)) {
                    WinToast.toast(this, "请输入密码");
                } else {
                    // Both login callbacks close the progress dialog opened here.
                    ProgDialogTool.showDialog(this);
                    login(phone, password);
                }
                // Runs after the checks whatever their result, so each login tap saves the typed
                // phone (even an empty one) and removes any saved password.
                SharedPreferences preferences = getSharedPreferences("softinfo", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("phone", phone);
                edit.remove("psw");
                edit.commit();
                break;
            case R.id.forgot_passwrd_btn:
                startActivity(ForgotPasswordActivity.class);
                break;
            case R.id.delete_iv:
                phoneNumberEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void login(final String phone, final String psw) {
        // Only the SHA1Util.encode result of the password is passed to JApi.login.
        JApi.login(phone, SHA1Util.encode(psw), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Log.i("ge>>>>", "登陆：" + jsonObject.optString("error"));
                    ProgDialogTool.dismissDialog();
                    // Any error value other than null, "" or the text "null" counts as a rejected
                    // login. getString throws JSONException when the key is missing, which reaches
                    // the catch and shows the same failure toast.
                    if (jsonObject.getString("error") != null && !"".equals(jsonObject.getString("error")) && !"null".equals(jsonObject.getString("error"))) {
                        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // data holds a JSON object encoded as a string, so it is parsed a second
                        // time; each getString below also throws if its key is absent.
                        JSONObject js = new JSONObject(jsonObject.getString("data"));
                        String uid = js.getString("uid");
                        String token = js.getString("token");
                        String version = js.getString("version");
                        String acuid = js.getString("acuid");
                        String actoken = js.getString("actoken");
                        // Only uid, token and version are checked for emptiness; acuid must still
                        // parse as a long a few lines below.
                        if (!"".equals(uid) && !"".equals(token) && !"".equals(version)) {
                            // The old token is removed before the new one is written.
                            Preferences.removeIstoken(LoginActivity.this);
                            Preferences.setIstoken(LoginActivity.this, token);
                            Preferences.setIsLogin(LoginActivity.this, "1");
                            Preferences.setIsacuid(LoginActivity.this, acuid);
                            // acuid and actoken are also stored through PreferencesUtils under the
                            // two private keys, with acuid parsed to a long.
                            PreferencesUtils.putLong(context, "ablecloud_private_userId", Long.parseLong(acuid));
                            PreferencesUtils.putString(context, "ablecloud_private_token", actoken);
                            ACNotificationMgr notificationMgr = AC.notificationMgr();
                            notificationMgr.init();
                            // Registers acuid as the notification alias; both outcomes are
                            // ignored, so login carries on whether or not this works.
                            notificationMgr.addAlias(Long.parseLong(acuid), new VoidCallback() {
                                @Override
                                public void error(ACException e) {

                                }

                                @Override
                                public void success() {

                                }
                            });
                            // A changed version runs getConfin to refresh the local tables before
                            // leaving; an unchanged one goes straight to MainActivity with the
                            // data already stored. For example, saved "3" and server "4" saves "4"
                            // and runs getConfin.
                            if (!Preferences.getIsversion(LoginActivity.this).equals(version)) {
                                Preferences.removeIsversion(LoginActivity.this);
                                Preferences.setIsversion(LoginActivity.this, version);
                                // 获取配置
                                getConfin();
                            } else {
                                startActivity(MainActivity.class);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                finish();
                            }
                        } else {
                            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ProgDialogTool.dismissDialog();
                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getConfin() {
        // Drops and recreates the five bean tables on the database from dbBase, so any rows saved
        // afterwards come only from this download.
        this.onUpgrade(dbBase.dbGet(), 0, 0);
        // config and common are sent as separate requests; only config's success opens
        // MainActivity, while common only saves the region lists or clears the saved version.
        JApi.config(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject != null && !"".equals(jsonObject)) {
                        JSONObject jb = new JSONObject(jsonObject.getString("data"));
                        // filterTypes and deviceTypes arrive as JSON text inside data and are
                        // parsed into bean lists with fastjson.
                        mList = JSONArray.parseArray(jb.getString("filterTypes").trim(), FilterTypesBean.class);
                        mDeviceTypes = JSONArray.parseArray(jb.getString("deviceTypes"), DeviceTypes.class);
                        dbSaveAll(mList);
                        dbSaveAll(mDeviceTypes);
                        startActivity(MainActivity.class);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes the version that login just saved, so a failed download is not
                    // recorded as done.
                    Preferences.removeIsversion(LoginActivity.this);
                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Preferences.removeIsversion(LoginActivity.this);
                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
        JApi.common(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Unlike config, this reply is checked for an error the same way login is:
                    // null, "null" or "" means success.
                    if (jsonObject != null && !"".equals(jsonObject) && (jsonObject.getString("error") == null || jsonObject.getString("error").equals("null") || jsonObject.getString("error").equals(""))) {
                        JSONObject jb = new JSONObject(jsonObject.getString("data"));
                        mProvincesBean = JSONArray.parseArray(jb.getString("provinces").trim(), ProvincesBean.class);
                        mCitysBean = JSONArray.parseArray(jb.getString("citys").trim(), CitysBean.class);
                        mTownsBean = JSONArray.parseArray(jb.getString("towns").trim(), TownsBean.class);
                        dbSaveAll(mProvincesBean);
                        dbSaveAll(mCitysBean);
                        dbSaveAll(mTownsBean);
                    } else {
                        // Any error value also removes the saved version.
                        Preferences.removeIsversion(LoginActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Preferences.removeIsversion(LoginActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Preferences.removeIsversion(LoginActivity.this);
            }
        });
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
        final String FILTER = "com_dalvetia_watercleanerservice_bean_FilterTypesBean";
        // Dropping first discards existing rows, so IF NOT EXISTS on the create that follows never
        // skips it.
        arg0.execSQL("DROP TABLE IF EXISTS " + FILTER);
        arg0.execSQL("CREATE TABLE IF NOT EXISTS " + FILTER + "(_id INTEGER PRIMARY KEY,typeId TEXT,title TEXT,descr TEXT)");
        final String DEVICE_TYPES = "com_dalvetia_watercleanerservice_bean_DeviceTypes";
        arg0.execSQL("DROP TABLE IF EXISTS " + DEVICE_TYPES);
        arg0.execSQL("CREATE TABLE IF NOT EXISTS " + DEVICE_TYPES
                + "(_id INTEGER PRIMARY KEY,typeId TEXT,title TEXT,filters TEXT,pic1 TEXT,pic2 TEXT,model TEXT)");
        final String CITYS = "com_dalvetia_watercleanerservice_bean_CitysBean";
        arg0.execSQL("DROP TABLE IF EXISTS " + CITYS);
        arg0.execSQL("CREATE TABLE IF NOT EXISTS " + CITYS + "(_id INTEGER PRIMARY KEY,cid TEXT,title TEXT,pid TEXT)");
        final String PROVINCES = "com_dalvetia_watercleanerservice_bean_ProvincesBean";
        arg0.execSQL("DROP TABLE IF EXISTS " + PROVINCES);
        arg0.execSQL("CREATE TABLE IF NOT EXISTS " + PROVINCES + "(_id INTEGER PRIMARY KEY,pid TEXT,title TEXT)");
        final String TOWNS = "com_dalvetia_watercleanerservice_bean_TownsBean";
        arg0.execSQL("DROP TABLE IF EXISTS " + TOWNS);
        arg0.execSQL("CREATE TABLE IF NOT EXISTS " + TOWNS + "(_id INTEGER PRIMARY KEY,tid TEXT,title TEXT,cid TEXT)");
    }
}
