/*
 * Shows a device's activation status or a board-replacement prompt, depending on the "type" extra.
 * onCreate fills the labels, then asks the server about the device through JApi.checkdevice. The
 * reply sets typeId and the bind state, which are also stored in Preferences. The main button
 * either forwards typeId and device to LinkWiFiActivity or calls JApi.replace. That call sends the
 * coordinates collected by the location listener, which is registered in onStart and unregistered
 * in onStop.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.service.LocationService;
import com.dalvetia.watercleanerservice.utiles.Constant;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.view.ProgDialogTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备激活
 */
public class ActivationDeviceActivity extends BaseActivity implements View.OnClickListener {
    private TextView activation_btn;
    private ImageView activation_back;
    private TextView activation_time_tv;
    private TextView activation_title;
    /**
     * Device code taken from the intent; it is sent to the device check and passed on to the Wi-Fi
     * step.
     */
    private String device;
    private String type;
    /**
     * Read from the intent only on the replacement path, and sent by replace().
     */
    private String physicalDeviceId;
    /**
     * Filled only by a successful device check, so it stays null if the button is pressed before
     * the reply arrives.
     */
    private String typeId;
    private String binded;
    /**
     * Starts as an empty string, so replace() sends "" for both coordinates if no location fix has
     * arrived yet.
     */
    private String longitude = "";
    private String latitude = "";
    private LocationService locationService;
    /**
     * Copied into the static Constant.ISROBINDED, so other screens see the value of the latest
     * check.
     */
    private String roBinded;

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activationdevice);
        //把当前的Acticivity压栈
        MyActivityManager.getInstance().addActivity(this);
        requestTitleMiddleType(TITLE_TYPE_CUSTOM);
        //右侧按钮不可用
        setTitleRightEnable(false);
        // The shared title bar is hidden; going back is handled by activation_back in onClick.
        titleBarView.setVisibility(android.view.View.GONE);

        activation_btn = (TextView) findViewById(R.id.activation_btn);
        activation_time_tv = (TextView) findViewById(R.id.activation_time_tv);
        activation_title = (TextView) findViewById(R.id.activation_title);
        activation_back = (ImageView) findViewById(R.id.activation_back);
        activation_btn.setOnClickListener(this);
        activation_back.setOnClickListener(this);

        // Type "1" is the activation flow; any other non-null value is treated as a board
        // replacement.
        type = getIntent().getStringExtra("type");
        device = getIntent().getStringExtra("device");

        // Without a "type" extra the labels keep their layout defaults ("下一步"), no device check is
        // requested and the button goes on to the Wi-Fi step as for type "1".
        if (type != null) {
            if (type.equals("1")) {
                activation_btn.setText("下一步");
                activation_title.setText("设备激活成功");
                activation_time_tv.setVisibility(View.VISIBLE);
            } else {//更换设备
                physicalDeviceId = getIntent().getStringExtra("physicalDeviceId");
                activation_btn.setText("更换主板");
                activation_title.setText("更换主板后，设备绑定不可再绑定，请检查是否更换主板成功？");
                activation_time_tv.setVisibility(View.GONE);
            }
            // The device check runs for both non-null types, after the labels for that type are
            // set.
            getCheckDeviceInfo();
        }

    }

    /**
     * 函数名：getCheckDeviceInfo
     * 功能：激活设备信息
     */
    private void getCheckDeviceInfo() {
        JApi.checkdevice(device, new Response.Listener<JSONObject>() {

            @SuppressLint({"SimpleDateFormat", "ShowToast"})
            @Override
            public void onResponse(JSONObject response) {
                Log.i("HJSD", "设备信息：" + response);
                if (response != null && !"".equals(response)) {
                    try {
                        // The error field counts as an error only when it is neither empty nor the
                        // text "null"; it is then parsed as a JSON object holding "msg". A missing
                        // key throws JSONException, which is only printed.
                        if (response.getString("error") != null && !"".equals(response.getString("error")) && !"null".equals(response.getString("error"))) {
                            JSONObject errorJsObject = new JSONObject(response.getString("error"));
                            Toast.makeText(ActivationDeviceActivity.this, errorJsObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The "data" field is a JSON object stored as a string, so it is
                            // trimmed and parsed a second time.
                            JSONObject jb = new JSONObject(response.getString("data").trim());
                            typeId = jb.getString("typeId");
                            binded = jb.getString("binded");
                            roBinded = jb.getString("roBinded");
                            Constant.ISROBINDED = roBinded;
                            // A typeId of "0" marks an unknown device; the bind flag is then left
                            // as it was in Preferences.
                            if (typeId.equals("0")) {
                                activation_time_tv.setText("设备不存在");
                            } else {
                                // A binded value of "0" stores isbind "0" and shows first
                                // activation. Any other value stores "1" and shows the last
                                // activation time from "time".
                                if (binded.equals("0")) {
                                    Preferences.removeIsbind(ActivationDeviceActivity.this);
                                    Preferences.setIsbind(ActivationDeviceActivity.this, "0");
                                    activation_time_tv.setText("首次激活");
                                } else {
                                    Preferences.removeIsbind(ActivationDeviceActivity.this);
                                    Preferences.setIsbind(ActivationDeviceActivity.this, "1");
                                    activation_time_tv.setText("上次激活时间 " + jb.getString("time"));
                                }
                            }

                        }
                        // This runs after the error branch too, where typeId keeps its previous
                        // value (null on a first call).
                        Preferences.removeIsdeviceTypeId(ActivationDeviceActivity.this);
                        Preferences.setIsdeviceTypeId(ActivationDeviceActivity.this, typeId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show Volley's message, which may be null.
                Toast.makeText(ActivationDeviceActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are cleared when the screen is destroyed; callbacks that arrive later would read
        // these nulls.
        device = null;
        longitude = null;
        latitude = null;
        physicalDeviceId = null;
        typeId = null;
        binded = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activation_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.activation_btn:
                // A null type takes the activation path, matching the default labels set in
                // onCreate.
                if (type == null || type.equals("1")) {
                    Intent mIntent = new Intent(ActivationDeviceActivity.this, LinkWiFiActivity.class);
                    // typeId is whatever the device check has set so far.
                    mIntent.putExtra("typeId", typeId);
                    mIntent.putExtra("device", device);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // finish() follows startActivity, so going back from the Wi-Fi screen skips
                    // this screen.
                    finish();
                } else {
                    // The progress dialog is dismissed in both replace() callbacks.
                    ProgDialogTool.showDialog(this);
                    replace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 函数名：replace
     * 功能：更换主板
     */
    private void replace() {
        // The repair id comes from Preferences, and longitude and latitude are whatever values the
        // location listener last stored.
        JApi.replace(Preferences.getIsrepairId(this), physicalDeviceId,
                longitude, latitude, new Response.Listener<JSONObject>() {

                    @SuppressLint("ShowToast")
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgDialogTool.dismissDialog();
                        Log.i("HJSD", "更换主板：" + response);
                        try {
                            // This uses the same error test as the device check, but shows a fixed
                            // failure message instead of the server's message.
                            if (response.getString("error") != null && !"".equals(response.getString("error")) && !"null".equals(response.getString("error"))) {
                                Toast.makeText(ActivationDeviceActivity.this, "更换失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActivationDeviceActivity.this, "更换成功", Toast.LENGTH_SHORT).show();
                                // On success, the unfinished-task list is refreshed through the
                                // fragment's static instance with the stored user id, then this
                                // screen closes.
                                UnFinishedTaskFragment.mUnFinishedTaskFragment.onResultRefresh(Preferences.getIsuserId(ActivationDeviceActivity.this));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @SuppressLint("ShowToast")
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures close the dialog so the button can be pressed again.
                        ProgDialogTool.dismissDialog();
                        Toast.makeText(ActivationDeviceActivity.this, "更换失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 函数名：mListener
     * 功能：获取当前经纬度
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Null results and server-error fixes are ignored, so the coordinates keep their
            // previous values.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                longitude = location.getLongitude() + "";
                latitude = location.getLatitude() + "";
                // Location stops after the first accepted fix, so one reading is kept until
                // onStart starts the service again.
                locationService.stop();
            }
        }
    };

    @Override
    protected void onStart() {
        // The location service belongs to the application and is shared, so this screen registers
        // its own listener on each start.
        super.onStart();
        // -----------location config ------------
        locationService = ((JApplication) getApplication()).locationService;
        // 注册监听
        locationService.registerListener(mListener);
        // The default client options are applied again before each start.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // 启动定位
        locationService.start();
    }

    /**
     * Unregistering here pairs with the registration in onStart, so a stopped screen gets no
     * location updates.
     */
    @Override
    protected void onStop() {
        // 取消监听 SDK
        locationService.unregisterListener(mListener);
        // 停止定位服务
        locationService.stop();
        super.onStop();
    }

}
