/*
 * Password change screen built on BaseActivity's title bar: onClick validates the three fields,
 * and getData sends the encoded old and new passwords through JApi.restpwe. A successful reply
 * clears the stored login flag and token, opens LoginActivity and finishes this screen, while an
 * error reply or a network failure shows a failure toast.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.utiles.SHA1Util;
import com.dalvetia.watercleanerservice.utiles.WinToast;

import org.json.JSONObject;

/**
 * 修改密码
 */
@SuppressLint("NewApi")
public class ChangePswActivity extends BaseActivity implements View.OnClickListener {

    private EditText cRawPsw;//原密码
    private EditText cNewPsw;//新密码
    private EditText cConfirmPsw;//确认密码
    private Button cBtnConfirm;//确认按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        MyActivityManager.getInstance().addActivity(this);
        setTitleMiddleText("修改密码");
        setTitleLeftEnable(true);
        cRawPsw = (EditText) findViewById(R.id.change_psw_raw);
        cNewPsw = (EditText) findViewById(R.id.change_psw_new);
        cConfirmPsw = (EditText) findViewById(R.id.change_psw_confirm);
        cBtnConfirm = (Button) findViewById(R.id.btn_confirm_psw);
        cBtnConfirm.setOnClickListener(this);
    }

    /**
     * Checks run in order and stop at the first failure: old password empty, new password empty,
     * new password under six characters after trimming (for example "  abc  " counts as 3), then
     * confirmation mismatch, compared without trimming.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_psw://确认
                if (cRawPsw.getText().toString() == null || "".equals(cRawPsw.getText().toString())) {
                    WinToast.toast(ChangePswActivity.this, "请输入原密码");
                } else if (cNewPsw.getText().toString() == null || "".equals(cNewPsw.getText().toString())) {
                    WinToast.toast(ChangePswActivity.this, "请设置密码");
                } else if (cNewPsw.getText().toString().trim().length() < 6) {
                    WinToast.toast(ChangePswActivity.this, "设置密码少于6位！");
                } else if (!cConfirmPsw.getText().toString().equals(cNewPsw.getText().toString())) {
                    WinToast.toast(ChangePswActivity.this, "确认密码与新密码不一致");
                } else {
                    getData();//发送修改密码请求
                }
                break;
            default:
                break;
        }
    }

    private void getData() {
        // Both passwords are trimmed before SHA1Util.encode, so "abcdef " and "abcdef" send the
        // same value.
        String rawpsw = SHA1Util.encode(cRawPsw.getText().toString().trim());
        String newpsw = SHA1Util.encode(cNewPsw.getText().toString().trim());
        JApi.restpwe(rawpsw, newpsw, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString returns "" when error is absent and "null" for a JSON null, so both
                // count as success; any other error text is a failure.
                if (!"".equals(response.optString("error")) && !"null".equals(response.optString("error"))) {
                    WinToast.toast(ChangePswActivity.this, "重置密码失败");
                    return;
                }
                WinToast.toast(ChangePswActivity.this, "重置密码成功");
                // Clearing the login flag and token first means LoginActivity starts with no saved
                // session.
                Preferences.removeIsLogin(ChangePswActivity.this);
                Preferences.removeIstoken(ChangePswActivity.this);
                startActivity(LoginActivity.class);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                WinToast.toast(ChangePswActivity.this, "重置密码失败");
            }
        });
    }
}
