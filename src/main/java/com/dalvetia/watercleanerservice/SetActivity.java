/*
 * Settings screen with two actions: open password change, or log out by clearing both the app's
 * and the SDK's stored session before returning to login.
 */
package com.dalvetia.watercleanerservice;

import android.os.Bundle;
import android.view.View;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Preferences;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        MyActivityManager.getInstance().addActivity(this);
        setTitleMiddleText("设置");
        setTitleLeftEnable(true);
        setTitleRightEnable(false);
        findViewById(R.id.set_change_psw).setOnClickListener(this);
        findViewById(R.id.set_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click that is not the password row is treated as logout; only two views register
        // this listener.
        if (v.getId() == R.id.set_change_psw) {
            startActivity(ChangePswActivity.class);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {//退出登录
            // JApplication re-registers the push alias on startup only while this flag reads "1".
            Preferences.removeIsLogin(this);
            Preferences.removeIstoken(this);
            // -1 is the value PreferencesUtils.getLong reports when no user is logged in.
            PreferencesUtils.putLong(this, "ablecloud_private_userId", -1L);
            // A null string removes the token key.
            PreferencesUtils.putString(this, "ablecloud_private_token", null);
            AC.notificationMgr().init();
            MyActivityManager.getInstance().exit();
            startActivity(LoginActivity.class);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
