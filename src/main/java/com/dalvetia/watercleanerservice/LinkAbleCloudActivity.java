/*
 * Collects a Wi-Fi name and password and passes them to LinkOkActivity, together with the "device"
 * and "typeId" extras this screen received. The name field is prefilled with the SSID that AC's
 * activator reports for AC.DEVICE_WM. ButterKnife binds the views and the click handler in
 * onCreate and unbinds them in onDestroy. Next step requires a non-empty name. An empty password
 * opens a confirmation dialog whose confirm button continues anyway, while a filled password
 * continues directly. Back returns to LinkWiFiActivity with the same extras and finishes this
 * screen.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradalin.cloudservice.AC;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;

/**
 * 连接AbleCloud云端
 */
public class LinkAbleCloudActivity extends BaseActivity {

	/**
	 * This is null whenever no dialog has been built, and closeDialog resets it along with the
	 * dialog's view references.
	 */
	private Dialog processDialog = null;

	private View sureView;
	private TextView sureBtn, cancleBtn;

	private String device;
	private String typeId;

	@Bind(R.id.et_link_ableclund)
	EditText etName;
	@Bind(R.id.et_link_ableclund2)
	EditText etPassword;
	@Bind(R.id.tv_linkother_next_step)
	TextView btnNextStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call has
		// to precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_link_ableclund);

		MyActivityManager.getInstance().addActivity(this);

		// Binding must happen after setContentView and before etName is used just below.
		ButterKnife.bind(this);
		setTitleMiddleText("");
		setTitleLeftEnable(true);

		// When the activator reports no SSID, the name stays empty and next step is blocked with a
		// toast.
		etName.setText(AC.deviceActivator(AC.DEVICE_WM).getSSID());

		device = getIntent().getStringExtra("device");
		typeId = getIntent().getStringExtra("typeId");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
		closeDialog();
	}

	@SuppressLint("ShowToast")
	@OnClick({ R.id.tv_linkother_next_step, R.id.imageview_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_linkother_next_step:
			if (etName.getText().toString() == null
					|| "".equals(etName.getText().toString())) {
				Toast.makeText(this, "请先连接WiFi!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// An empty password does not block progress; it only asks for confirmation through the
			// dialog.
			if (etPassword.getText().toString() == null
					|| "".equals(etPassword.getText().toString())) {
				showDialog();
				break;
			}

			// device and typeId are forwarded here and from the dialog's confirm button.
			Intent mIntent = new Intent(this, LinkOkActivity.class);
			mIntent.putExtra("ssid", etName.getText().toString());
			mIntent.putExtra("password", etPassword.getText().toString());
			mIntent.putExtra("device", device);
			mIntent.putExtra("typeId", typeId);
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.imageview_left:
			// The title image takes the same route as the title back action.
			onTitleLiftPressed();
			break;
		}
	}

	@Override
	protected void onTitleLiftPressed() {
		// Back does not simply finish. It reopens LinkWiFiActivity and hands device and typeId
		// back so that screen keeps its context.
		Intent mIntent = new Intent(this, LinkWiFiActivity.class);
		mIntent.putExtra("device", device);
		mIntent.putExtra("typeId", typeId);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}

	@SuppressLint("InflateParams")
	private void showDialog() {
		// Each call inflates a new view and builds a new Dialog; closeDialog releases the previous
		// ones.
		sureView = LayoutInflater.from(this).inflate(
				R.layout.linkablecloud_dialog_layout, null);
		sureBtn = (TextView) sureView.findViewById(R.id.surebtn);
		cancleBtn = (TextView) sureView.findViewById(R.id.cancelbtn);

		processDialog = new Dialog(this, R.style.mystyle);
		// Because the dialog is cancelable, back or an outside tap hides it without calling
		// closeDialog, so processDialog stays set until closeDialog runs.
		processDialog.setCancelable(true);
		processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		processDialog.setContentView(sureView);
		Window dialogWindow = processDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog width is 80% of the display width, for example 1080 px becomes 864 px.
		p.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕80%
		dialogWindow.setAttributes(p);

		processDialog.show();
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the next activity starts and this one finishes.
				closeDialog();
				Intent mIntent = new Intent(LinkAbleCloudActivity.this,
						LinkOkActivity.class);
				mIntent.putExtra("ssid", etName.getText().toString());
				mIntent.putExtra("password", etPassword.getText().toString());
				mIntent.putExtra("device", device);
				mIntent.putExtra("typeId", typeId);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	/**
	 * 关闭Dialog
	 */
	public void closeDialog() {
		// This guard makes repeated calls harmless, for example cancel followed by onDestroy.
		if (processDialog != null) {
			if (processDialog.isShowing())
				processDialog.dismiss();
			processDialog = null;
			sureView = null;
			sureBtn = null;
			cancleBtn = null;
		}
	}
}
