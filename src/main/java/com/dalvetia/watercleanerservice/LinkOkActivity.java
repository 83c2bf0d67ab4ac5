/*
 * Shows a running animation while it sends the Wi-Fi ssid and password from the Intent to a device
 * through the activator, then moves the user on by outcome. onCreate reads the extras and starts
 * the link. The callback opens a binding or activation screen with the first found device's
 * physical id, or it opens the failure screen. Both click handlers, both callbacks and onDestroy
 * call stopAbleLink, and each navigation passes device and typeId on unchanged.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Constant;

import java.util.List;

public class LinkOkActivity extends BaseActivity {
    @Bind( R.id.iv_link_ok )
    ImageView      ivLinkOk;
    @Bind( R.id.tv_linkok2 )
    TextView       tv_linkok2;
    private String ssid;
    private String password;
    private String device;
    private String typeId;
    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_link_ok);
        MyActivityManager.getInstance().addActivity(this);
        ButterKnife.bind(this);
        setTitleMiddleText("");
        setTitleLeftEnable(true);
        // The layout has to give iv_link_ok an AnimationDrawable background or this cast throws;
        // the same drawable is stopped on each navigation path below.
        animationDrawable = (AnimationDrawable) ivLinkOk.getBackground();
        animationDrawable.start();
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("password");
        device = getIntent().getStringExtra("device");
        typeId = getIntent().getStringExtra("typeId");
        // Assigned before netWork and the click listener run, because both dereference
        // deviceActivator; onDestroy also relies on it being set.
        deviceActivator = AC.deviceActivator(AC.DEVICE_WM);
        netWork(ssid, password, 30000);
        // Lets the user leave the automatic link for LinkAbleCloudActivity, passing only device
        // and typeId; ssid and password are not forwarded.
        tv_linkok2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deviceActivator.stopAbleLink();
                animationDrawable.stop();
                Intent intent = new Intent(LinkOkActivity.this, LinkAbleCloudActivity.class);
                intent.putExtra("device", device);
                intent.putExtra("typeId", typeId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the link again even if a click or callback already did, so the attempt also ends
        // when the activity is destroyed some other way.
        deviceActivator.stopAbleLink();
        ButterKnife.unbind(this);
        ssid = null;
        password = null;
        device = null;
        typeId = null;
    }

    /**
     * Created in onCreate and used by the start call, both click handlers, both callbacks and
     * onDestroy.
     */
    private ACDeviceActivator deviceActivator;

    @OnClick( R.id.imageview_left )
    public void onClick() {
        deviceActivator.stopAbleLink();
        animationDrawable.stop();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    @SuppressLint( "ShowToast" )
    private void netWork(String ssid, String password, int time) {
        deviceActivator.startAbleLink(ssid, password, time, new PayloadCallback<List<ACDeviceBind>>() {
            @Override
            public void success(List<ACDeviceBind> devices) {
                deviceActivator.stopAbleLink();
                // A null or empty list is ignored, so the screen stays open with the animation
                // still running.
                if (devices != null && devices.size() > 0) {
                    // Only the first device is used; with two returned, the second one's id is
                    // never passed on.
                    ACDeviceBind deviceBind = devices.get(0);
                    String physicalDeviceId = deviceBind.getPhysicalDeviceId();
                    animationDrawable.stop();
                    ivLinkOk.setImageResource(R.drawable.icon_linkok);
                    // Constant.ISBIN picks the next screen: BinDingActivity when true, otherwise
                    // ActivationDeviceActivity, which also receives type "2".
                    if (Constant.ISBIN) {
                        Intent intent = new Intent(LinkOkActivity.this, BinDingActivity.class);
                        intent.putExtra("physicalDeviceId", physicalDeviceId);
                        intent.putExtra("device", device);
                        intent.putExtra("typeId", typeId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LinkOkActivity.this, ActivationDeviceActivity.class);
                        intent.putExtra("physicalDeviceId", physicalDeviceId);
                        intent.putExtra("type", "2");
                        intent.putExtra("device", device);
                        intent.putExtra("typeId", typeId);
                        startActivity(intent);
                    }
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                    // finish only schedules destruction, so this activity still works as the
                    // toast's context.
                    Toast.makeText(LinkOkActivity.this, "联网成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(ACException e) {
                deviceActivator.stopAbleLink();
                animationDrawable.stop();
                Intent intent = new Intent(LinkOkActivity.this, LinkFailedActivity.class);
                intent.putExtra("device", device);
                intent.putExtra("typeId", typeId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
                Toast.makeText(LinkOkActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
