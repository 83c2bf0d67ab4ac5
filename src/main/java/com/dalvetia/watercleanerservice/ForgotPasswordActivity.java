/*
 * Resets a forgotten password in two steps. The code button validates the phone, starts a
 * 60-second countdown that locks the button, and asks JApi.getVcode (with 2) to send a
 * verification code. The reset button checks that phone, code and new password are filled in, then
 * sends them to JApi.forgetpsw with the password run through SHA1Util.encode. Both replies treat
 * an error field that is neither empty nor "null" as failure. TimeCode drives the code button's
 * text and clickability and is cancelled in onDestroy.
 */
package com.dalvetia.watercleanerservice;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.utiles.SHA1Util;
import com.dalvetia.watercleanerservice.utiles.Utils;
import com.dalvetia.watercleanerservice.utiles.WinToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/** 手机号 */
	private EditText forget_psw_phone;
	/** 新密码、验证码 */
	private EditText forget_password, forget_text_code;
	/** 获取验证码 */
	private Button btn_identify_code;
	/** 完成 */
	private Button btn_reset;
	/** 登录用户密码 */
	private String password;
	/** 登录用户手机号 */
	private String account;
	/** 验证码 */
	private String code;
	/** 验证码计时器 */
	private TimeCode fTime;
	/** 是否发送手机验证码 */
	private boolean sendedAuthCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		MyActivityManager.getInstance().addActivity(this);

		setTitleMiddleText("忘记密码");
		setTitleLeftEnable(true);
		setTitleRightEnable(false);

		forget_psw_phone = (EditText) findViewById(R.id.forget_psw_phone);
		forget_password = (EditText) findViewById(R.id.forget_password);
		forget_text_code = (EditText) findViewById(R.id.forget_text_code);
		btn_identify_code = (Button) findViewById(R.id.btn_identify_code);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		// Creating the timer here keeps fTime non-null, so onDestroy can cancel it even when no
		// code was requested. This 120-second timer is never started, because a valid code request
		// replaces it.
		fTime = new TimeCode(1000 * 120, 1000);
		// 获取验证码点击事件
		btn_identify_code.setOnClickListener(this);
		// 修改密码点击事件
		btn_reset.setOnClickListener(this);
		// 手机号点击事件
		forget_psw_phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_identify_code:
			String phone = forget_psw_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				btn_identify_code.setBackgroundResource(R.drawable.forget_btn_true);
			} else {
				btn_identify_code
						.setBackgroundResource(R.drawable.forget_btn_false);
			}

			// Only a phone that Utils.isMobileNOs accepts starts the countdown and the request.
			// Otherwise checkPhoneNumPattern shows its own toast.
			if (checkPhoneNumPattern()) {
				// Each valid tap builds a new timer of 60 000 ms that ticks every 1000 ms. onTick
				// makes the button unclickable, so repeat taps are blocked until onFinish.
				fTime = new TimeCode(1000 * 60, 1000);
				fTime.start();
				if (phone.length() < 11) {
					WinToast.toast(ForgotPasswordActivity.this, "手机号不合法");
				}
				if (sendedAuthCode == false) {
					phoneCode();
				}
			}
			break;
		case R.id.btn_reset: {
			// The checks run in the order phone, code, password. The first failing check shows its
			// toast and returns before any request.
			String phoneNumber = forget_psw_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				WinToast.toast(this, "请输入手机号");
				return;
			} else if (phoneNumber.length() < 11) {
				WinToast.toast(this, "输入手机号不正确");
				return;
			}
			String code = forget_text_code.getText().toString();
			if (TextUtils.isEmpty(code)) {
				WinToast.toast(this, "请输入验证码");
				return;
			}
			String passWord = forget_password.getText().toString();
			if (TextUtils.isEmpty(passWord)) {
				WinToast.toast(this, "请输入密码");
				return;
			}
			// resetpwd only queues the request. The login flag and token are removed, and the
			// login screen opens, when the reply reports success.
			resetpwd();
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so the timer no longer updates the button after the
		// activity is destroyed.
		fTime.cancel();
	}

	/**
	 * A countdown that owns the code button's state: every tick locks it and shows the remaining
	 * seconds, and onFinish unlocks it for a retry.
	 */
	class TimeCode extends CountDownTimer {
		public TimeCode(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_identify_code.setText("重新验证");
			btn_identify_code.setClickable(true);
			btn_identify_code.setBackgroundResource(R.drawable.forget_btn_true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_identify_code.setClickable(false);
			// Integer division truncates, so 59 400 ms remaining shows as 59.
			btn_identify_code.setText("验证码已发送(" + millisUntilFinished / 1000
					+ ")");
			btn_identify_code.setBackgroundResource(R.drawable.forget_btn_false);
		}
	}

	/**
	 * 校验手机号格式
	 */
	private boolean checkPhoneNumPattern() {
		String phone = forget_psw_phone.getText().toString().trim();
		// The toast uses the application context, not this activity.
		if (!Utils.isMobileNOs(phone)) {
			WinToast.toast(getApplicationContext(), "手机号格式不正确");
			return false;
		}
		return true;
	}

	// 获取验证码
	private void phoneCode() {
		account = forget_psw_phone.getText().toString().trim();
		JApi.getVcode(account, 2, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The "error" field is empty on success, else JSON text whose "msg" is parsed a
					// second time. A missing key or malformed text lands in the catch and reports the
					// failure.
					String error = response.getString("error");
					String msg = "".equals(error) || "null".equals(error) ? null : new JSONObject(error).getString("msg");
					if (msg == null) {
						WinToast.toast(ForgotPasswordActivity.this, "验证码请求成功");
					} else {
						// On an error reply the countdown keeps running, and the button becomes
						// clickable again only when onFinish runs.
						btn_identify_code.setEnabled(true);
						btn_identify_code.setClickable(false);
						WinToast.toast(ForgotPasswordActivity.this, "手机号没有注册");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					WinToast.toast(ForgotPasswordActivity.this, "验证码请求失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				WinToast.toast(ForgotPasswordActivity.this, "验证码请求失败");
			}
		});
	}

	// 修改密码
	private void resetpwd() {
		// The new password is encoded with SHA1Util.encode before sending, so only the encoded
		// form leaves this method.
		password = SHA1Util.encode(forget_password.getText().toString());
		account = forget_psw_phone.getText().toString();
		code = forget_text_code.getText().toString();
		JApi.forgetpsw(account, code, password,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Uses the same rule as the code reply: an error field that is neither
						// empty nor "null" means failure, and the stored login state is left
						// untouched.
						if (!"".equals(response.optString("error")) && !"null".equals(response.optString("error"))) {
							WinToast.toast(ForgotPasswordActivity.this, "重置密码失败");
							return;
						}
						Preferences.removeIsLogin(ForgotPasswordActivity.this);
						Preferences.removeIstoken(ForgotPasswordActivity.this);
						startActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						WinToast.toast(ForgotPasswordActivity.this, "重置密码失败");
					}
				});
	}
}
