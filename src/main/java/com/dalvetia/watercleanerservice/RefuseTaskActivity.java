package com.dalvetia.watercleanerservice;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;

import org.json.JSONObject;

public class RefuseTaskActivity extends BaseActivity{

	private EditText refuse_edit;
	private String repairId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refusetask);
		MyActivityManager.getInstance().addActivity(this);
		setTitleMiddleText("拒绝工单");
		requestTitleRightType(TITLE_TYPE_TEXT);
		setTitleRightText("提交");
		refuse_edit=(EditText) findViewById(R.id.refuse_edit);
		// repairId comes from the launching intent's "repairId" extra. It is also the key
		// refreshAdapter matches against.
		repairId=getIntent().getStringExtra("repairId");
	}
	
	@Override
	protected void onTitleRightPressed(View v) {
		super.onTitleRightPressed(v);
		refuseTask();
	}
	
	private void refuseTask() {
		
		// On any response, the refused task is removed from the main dialog and this screen closes
		// with a slide-right animation. On error a toast says so and the screen stays open. The
		// reason is sent as typed, even when empty.
		JApi.refuse(repairId, refuse_edit.getText().toString(),new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				MainActivity.mMainActivity.refreshAdapter(repairId);
				RefuseTaskActivity.this.finish();
				RefuseTaskActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RefuseTaskActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		repairId = null;
	}
}
