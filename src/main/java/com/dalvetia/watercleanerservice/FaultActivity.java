/*
 * Lets a worker enter a fault or other note for a repair order and submit it with JApi.finish. The
 * title comes from the "type" extra: "2" selects the fault-repair title and any other value
 * selects the other title. A click sends the text only when a non-empty repairId arrived. On
 * success the unfinished-task list is refreshed and the screen closes; a reply with an error field
 * or a network error shows a failure toast.
 */
package com.dalvetia.watercleanerservice;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Preferences;

import org.json.JSONObject;

/**
 * 报修提交
 */
public class FaultActivity extends BaseActivity implements View.OnClickListener {

	private EditText fault_edit;
	private TextView fault_btn;

	private String repairId;
	private String type;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault);

		MyActivityManager.getInstance().addActivity(this);

		setTitleLeftEnable(true);
		setTitleRightEnable(false);

		fault_edit = (EditText) findViewById(R.id.fault_edit);
		fault_btn = (TextView) findViewById(R.id.fault_btn);
		fault_btn.setOnClickListener(this);

		// The caller must supply the "type" extra. If it is missing, getStringExtra returns null
		// and type.equals throws.
		type = getIntent().getStringExtra("type");
		repairId = getIntent().getStringExtra("repairId");
		if (type.equals("2")) {
			setTitleMiddleText("故障报修");
		} else {
			setTitleMiddleText("其它");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		type = null;
		repairId = null;
		content = null;
	}

	@Override
	public void onClick(View v) {
		// With a missing or empty repairId, a click does nothing at all, with no request and no
		// toast.
		if (repairId != null && !"".equals(repairId)) {
			content = fault_edit.getText().toString();
			JApi.finish(repairId, content,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// A reply that reports an error is a failed submit, as below.
							String error = response.optString("error");
							// optString yields "" for an absent key and "null" for a JSON null, so
							// both of these count as success.
							if (!"".equals(error) && !"null".equals(error)) {
								Toast.makeText(FaultActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
								return;
							}
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							// On success, the unfinished list is reloaded through its static
							// instance, using Preferences.getIsuserId, before this screen closes.
							UnFinishedTaskFragment.mUnFinishedTaskFragment
									.onResultRefresh(Preferences
											.getIsuserId(FaultActivity.this));
							finish();
						}
					}, new Response.ErrorListener() {
						// On failure a toast says so, the screen stays open and the typed text is kept.
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(FaultActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
