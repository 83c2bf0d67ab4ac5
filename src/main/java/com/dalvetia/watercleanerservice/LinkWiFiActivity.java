/*
 * Shows the Wi-Fi pairing instructions and passes the device and typeId extras unchanged to
 * LinkAbleCloudActivity, finishing itself so Back does not return here.
 */
package com.dalvetia.watercleanerservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalvetia.watercleanerservice.scan.MyActivityManager;

/**
 * 连接WiFi，进入配网模式
 */
public class LinkWiFiActivity extends BaseActivity implements View.OnClickListener {
    private String device;
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout());
        MyActivityManager.getInstance().addActivity(this);
        setTitleMiddleText("");
        setTitleLeftEnable(true);
        device = getIntent().getStringExtra("device");
        typeId = getIntent().getStringExtra("typeId");
        // Any layout() a subclass returns must contain tv_link_next, or findViewById returns null
        // and this line throws.
        findViewById(R.id.tv_link_next).setOnClickListener(this);
    }

    /**
     * Subclasses override this to reuse the same flow with another screen, as LinkFailedActivity
     * does.
     */
    protected int layout() {
        return R.layout.activity_link_wifi;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, LinkAbleCloudActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("typeId", typeId);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    protected void onTitleLiftPressed() {
        // The transition is set before finish, sliding right as the reverse of the forward step.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }
}
