/*
 * End-to-end Robolectric tests of installing a water-cleaner host. The flow goes from a scan, to
 * the activation screen, to the Wi-Fi steps and pairing, to binding a customer, and ends with
 * activating a filter. Other tests cover pairing failure, an empty password, the back key, how the
 * scan type picks the next screen, replacing a main board from an order, and the binding form's
 * checks. The class also holds static helpers that FilterTest reuses. setUpPhone prepares a
 * logged-in phone, build and next create activities and wait for the intent they start, picture,
 * scan and surface feed a QR code to the camera, and dialog waits for a titled dialog. scanners is
 * shared by every test and is emptied by settle after each one.
 */
package com.dalvetia.watercleanerservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bradalin.common.ACConfiguration;
import com.dalvetia.watercleanerservice.bean.FilterTypesBean;
import com.dalvetia.watercleanerservice.bean.TownsBean;
import com.dalvetia.watercleanerservice.db.DB_Inst;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.utiles.SHA1Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

import static com.dalvetia.watercleanerservice.TasksTest.idle;
import static com.dalvetia.watercleanerservice.TasksTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    /**
     * A null Intent with a declared type, so buildActivity(c, NONE) can pick the overload that
     * takes an Intent.
     */
    static final Intent NONE = null;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logged in, phone on silent, on a Wi-Fi named HomeNet, with a GPS fix the Geocoder has no address for. */
    static void setUpPhone() throws Exception {
        // The database is only usable once the towns and filter types tables have rows, so the
        // wait comes before anything reads them.
        StandIns.start();
        LoginTest.loginAs(LoginTest.PHONE, LoginTest.PSW);
        DB_Inst db = DB_Inst.create(app());
        idle(() -> db.dbFindAll(TownsBean.class).size() > 0 && db.dbFindAll(FilterTypesBean.class).size() > 0);
        // These static instances are cleared so screens from an earlier test are not reused.
        UnFinishedTaskFragment.mUnFinishedTaskFragment = null;
        MainActivity.mMainActivity = null;
        WifiInfo w = ShadowWifiInfo.newInstance();
        shadowOf(w).setSSID("HomeNet");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(w);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates are later expected on the backend device as its latitude and
        // longitude.
        l.setLatitude(22.5);
        l.setLongitude(113.9);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Before
    public void setUp() throws Exception {
        setUpPhone();
    }

    /**
     * Every controller whose camera was started; scan() adds to it and settle() pauses and clears
     * it.
     */
    static final List<ActivityController<?>> scanners = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        settle();
    }

    /** Stops the cameras and lets answers still on the way land before the next test. */
    static void settle() throws Exception {
        for (ActivityController<?> c : scanners) c.pause();
        scanners.clear();
        // The 300 ms is measured on the wall clock while StandIns keeps idling, so answers already
        // on the way can still arrive.
        long end = System.currentTimeMillis() + 300;
        StandIns.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static <T extends Activity> T build(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Waits until the activity has started one of class c and returns that intent. */
    static Intent next(Activity a, Class<?> c) throws Exception {
        // An array, so the lambda can store the match. Started intents of other classes are taken
        // off the queue and dropped. The loop stops at the first match because r[0] is tested
        // first.
        Intent[] r = {null};
        idle(() -> {
            for (Intent i; r[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) if (c.getName().equals(i.getComponent().getClassName())) r[0] = i;
            return r[0] != null;
        });
        return r[0];
    }

    /** Points the camera stand-in at a picture of a QR code holding text. */
    static void picture(String text) throws Exception {
        // The code is drawn on 300×300 pixels with a margin of 20 modules; set modules are black
        // and all others are white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Collections.singletonMap(EncodeHintType.MARGIN, 20));
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        // The temporary file is deleted when the JVM exits, and only its path is given to
        // CameraManager.
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        CameraManager.setPictureFile(app(), f.getPath());
    }

    /**
     * The activity must also be a SurfaceHolder.Callback, because surface() calls it. The picture
     * is set before setup, and the controller is registered before the camera starts.
     */
    static <T extends Activity & SurfaceHolder.Callback> ActivityController<T> scan(Class<T> c, Intent i, String code) throws Exception {
        picture(code);
        ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
        scanners.add(ctl);
        surface(ctl.get());
        return ctl;
    }

    static void surface(SurfaceHolder.Callback a) {
        // Calls surfaceCreated directly with the preview's holder. The activity must have a
        // SurfaceView with id capture_preview.
        a.surfaceCreated(((SurfaceView) ((Activity) a).findViewById(R.id.capture_preview)).getHolder());
    }

    /** Waits for the latest dialog to show this title. */
    static Dialog dialog(String title) throws Exception {
        idle(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the newest dialog is checked, and it must still be showing; a dismissed dialog
            // with the same title does not count.
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_title);
            return t != null && title.equals(t.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Scan, activation state, Wi-Fi steps, network and password; returns the pairing screen. */
    static LinkOkActivity pair(Intent scan, String code, String state) throws Exception {
        ScanningHostActivity s = scan(ScanningHostActivity.class, scan, code).get();
        Intent i = next(s, ActivationDeviceActivity.class);
        // The activation screen must get type "1" and the scanned code. state is the exact status
        // text expected there, for example "首次激活" for a new host.
        assertEquals("1", i.getStringExtra("type"));
        assertEquals(code, i.getStringExtra("device"));
        ActivationDeviceActivity a = build(ActivationDeviceActivity.class, i);
        idle(() -> state.equals(text(a, R.id.activation_time_tv)));
        a.findViewById(R.id.activation_btn).performClick();
        LinkWiFiActivity w = build(LinkWiFiActivity.class, next(a, LinkWiFiActivity.class));
        w.findViewById(R.id.tv_link_next).performClick();
        LinkAbleCloudActivity c = build(LinkAbleCloudActivity.class, next(w, LinkAbleCloudActivity.class));
        // The SSID comes from the Wi-Fi set by setUpPhone. The password is built from the code so
        // each pairing can be told apart.
        assertEquals("HomeNet", c.etName.getText().toString());
        c.etPassword.setText("pw-" + code);
        click(c.btnNextStep);
        i = next(c, LinkOkActivity.class);
        // The pairing screen must get the typeId the backend holds for this code.
        assertEquals(StandIns.backend.device(code).getString("typeId"), i.getStringExtra("typeId"));
        return build(LinkOkActivity.class, i);
    }

    /** Taps and lets the main looper run (ButterKnife ignores a second tap in the same frame). */
    static void click(View v) {
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void blur(TextView v) {
        // Calls the focus listener directly with hasFocus false, which works even when the view
        // never had focus. It fails if no listener is set.
        v.getOnFocusChangeListener().onFocusChange(v, false);
    }

    @Test
    public void installHostFromScanToFilterActivation() throws Exception {
        MainActivity m = build(MainActivity.class, NONE);
        // The title bar's right icon must open the scanner with type "1".
        m.titleRightImageView.performClick();
        Intent i = next(m, ScanningHostActivity.class);
        assertEquals("1", i.getStringExtra("type"));
        i = next(pair(i, "SN0001", "首次激活"), BinDingActivity.class);
        // The network name and password typed during pairing must reach StandIns.device.
        assertEquals("HomeNet", StandIns.device.getLastSsid());
        assertEquals("pw-SN0001", StandIns.device.getLastPassword());
        assertEquals("PHY0001", i.getStringExtra("physicalDeviceId"));
        assertEquals("SN0001", i.getStringExtra("device"));

        BinDingActivity b = build(BinDingActivity.class, i);
        // The form is ready once the district and the installer's number have loaded.
        idle(() -> b.binding_district.length() > 0 && "13800000000".equals(b.binding_installers_number.getText().toString()));
        assertEquals("张师傅", b.binding_installers_name.getText().toString());
        // The last code is saved before asking for a new one, so the wait below can see a
        // different one arrive.
        String mob = "13912345678", code = StandIns.backend.lastCode();
        b.binding_user_number.setText(mob);
        // Leaving the number field looks the customer up. An unknown customer shows the code
        // fields.
        blur(b.binding_user_number);
        idle(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, b.binding_codes_layout.getVisibility());
        b.binding_code_btn.performClick();
        idle(() -> !Objects.equals(code, StandIns.backend.lastCode()));
        b.binding_code.setText(StandIns.backend.lastCode());
        b.binding_user_name.setText("刘女士");
        b.binding_user_password.setText("abc123");
        b.binding_user_password_confirm.setText("abc123");
        b.binding_street.setText("建国路");
        b.binding_address.setText("2号楼");
        b.binding_dealer_name.setText("朝阳经销商");
        b.binding_dealer_number.setText("13700000009");
        b.binding_district.performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheel = p.getContentView().findViewById(R.id.province);
        // h is 40 dp in pixels. Dragging the province wheel from 2h up to h moves it one row, for
        // example from 80 to 40 px at density 1.
        float h = 40 * b.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 2 * h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 20, h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 20, h, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        p.getContentView().findViewById(R.id.mypopwindow_sure_btn).performClick();
        assertEquals("北京市 北京市 朝阳区", b.binding_district.getText().toString());
        b.binding_sure.performClick();
        i = next(b, FilterValidationActivity.class);

        JSONObject d = StandIns.backend.device("SN0001"), u = StandIns.backend.customer(mob);
        assertEquals(u.getString("userId"), i.getStringExtra("userId"));
        assertEquals(d.getString("deviceId"), i.getStringExtra("deviceId"));
        assertEquals("1", d.getString("binded"));
        assertEquals(u.getString("userId"), d.getString("userId"));
        assertEquals("PHY0001", d.getString("physicalDeviceId"));
        // The longitude must be the GPS fix from setUpPhone.
        assertEquals(113.9, d.getDoubleValue("longitude"), 1e-6);
        // The backend must store the lowercase SHA-1 of the password, not the password itself.
        assertEquals(SHA1Util.encode("abc123").toLowerCase(), u.getString("password"));
        assertEquals("11", u.getString("pid"));
        assertEquals("110105", u.getString("tid"));
        assertEquals("刘女士", u.getString("username"));

        // The intent from the binding screen carries the new userId and deviceId into the filter
        // screen.
        FilterValidationActivity f = scan(FilterValidationActivity.class, i, "F05000000001").get();
        assertEquals("待验证", text(f, R.id.filter_state5));
        Dialog g = dialog("正品");
        TextView act = g.findViewById(R.id.filtervalidation_activation_btn);
        assertEquals("激活", act.getText().toString());
        act.performClick();
        idle(() -> "已验证".equals(text(f, R.id.filter_state5)));
        JSONObject fl = StandIns.backend.filter("F05000000001");
        // Activation must set the filter to state "2", link it to the device and mark the device
        // with roBinded "1".
        assertEquals("2", fl.getString("state"));
        assertEquals(d.getString("deviceId"), fl.getString("deviceId"));
        assertEquals("1", d.getString("roBinded"));
    }

    @Test
    public void pairingFailureAndRetry() throws Exception {
        // Port 0 is set as the device address, and the test expects the pairing to fail.
        ACConfiguration.setDeviceAddr("127.0.0.1:0");
        Intent i = new Intent().putExtra("ssid", "HomeNet").putExtra("password", "x").putExtra("device", "SN0001").putExtra("typeId", "1");
        LinkOkActivity ok = build(LinkOkActivity.class, i);
        i = next(ok, LinkFailedActivity.class);
        assertEquals("联网失败", ShadowToast.getTextOfLatestToast());
        // On failure the pairing screen finishes itself. Retrying must go back to the Wi-Fi step
        // with the same device and typeId.
        assertTrue(ok.isFinishing());
        LinkFailedActivity f = build(LinkFailedActivity.class, i);
        f.findViewById(R.id.tv_link_next).performClick();
        i = next(f, LinkAbleCloudActivity.class);
        assertTrue(f.isFinishing());
        assertEquals("SN0001", i.getStringExtra("device"));
        assertEquals("1", i.getStringExtra("typeId"));
    }

    @Test
    public void wifiStepNeedsNetworkAndConfirmsEmptyPassword() throws Exception {
        Intent i = new Intent().putExtra("device", "SN0004").putExtra("typeId", "2");
        LinkAbleCloudActivity c = build(LinkAbleCloudActivity.class, i);
        // An empty network name is rejected with a toast and no dialog.
        c.etName.setText("");
        click(c.btnNextStep);
        assertEquals("请先连接WiFi!", ShadowToast.getTextOfLatestToast());
        c.etName.setText("HomeNet");
        click(c.btnNextStep);
        // An empty password asks for confirmation. Cancel closes the dialog and keeps the screen.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.cancelbtn).performClick();
        assertFalse(d.isShowing());
        assertFalse(c.isFinishing());
        click(c.btnNextStep);
        ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick();
        i = next(c, LinkOkActivity.class);
        // Confirming passes the empty password on as "".
        assertEquals("", i.getStringExtra("password"));
        assertEquals("SN0004", i.getStringExtra("device"));
        assertEquals("2", i.getStringExtra("typeId"));
        LinkAbleCloudActivity back = build(LinkAbleCloudActivity.class, new Intent().putExtra("device", "SN0004").putExtra("typeId", "2"));
        // The left title icon goes back to LinkWiFiActivity, keeps the device and finishes this
        // screen.
        click(back.findViewById(R.id.imageview_left));
        assertEquals("SN0004", next(back, LinkWiFiActivity.class).getStringExtra("device"));
        assertTrue(back.isFinishing());
    }

    @Test
    public void backKeyDuringPairingStopsIt() throws Exception {
        ActivityController<LinkOkActivity> c = Robolectric.buildActivity(LinkOkActivity.class, new Intent().putExtra("ssid", "HomeNet")
                .putExtra("password", "p").putExtra("device", "SN0004").putExtra("typeId", "2")).setup();
        // After back is pressed and the screen is destroyed, no BinDingActivity may be started,
        // even after the late answers are let through.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        TasksTest.settle();
        for (Intent i; (i = shadowOf(c.get()).getNextStartedActivity()) != null; ) assertNotEquals(BinDingActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void scanTypeDecidesWhereLinkOkGoes() throws Exception {
        // The LinkOkActivity intent carries no type, so where it goes depends on the scan before
        // it. The order 4, 2, 4, 1 checks that each scan replaces the type set by the one before.
        for (String type : new String[]{"4", "2", "4", "1"}) {
            next(scan(ScanningHostActivity.class, new Intent().putExtra("type", type), "SN0004").get(), ActivationDeviceActivity.class);
            LinkOkActivity ok = build(LinkOkActivity.class, new Intent().putExtra("ssid", "HomeNet").putExtra("password", "p")
                    .putExtra("device", "SN0004").putExtra("typeId", "2"));
            Intent i = next(ok, "4".equals(type) ? ActivationDeviceActivity.class : BinDingActivity.class);
            // Type "4" must lead to the activation screen with type "2"; any other type leads to
            // binding with no type.
            assertEquals("4".equals(type) ? "2" : null, i.getStringExtra("type"));
            assertEquals("PHY0001", i.getStringExtra("physicalDeviceId"));
            assertEquals("SN0004", i.getStringExtra("device"));
        }
    }

    @Test
    public void replaceMainBoardFromInstallOrder() throws Exception {
        String id = StandIns.backend.assignNewOrder("1", "换主板");
        JSONObject o = StandIns.backend.order(id);
        o.put("status", "todo");
        TodayTaskActivity t = TasksTest.tasks("2");
        int rows = TasksTest.rows(t, R.id.unfinish_listview);
        Intent i = TasksTest.tap(t, R.id.unfinish_listview, R.id.unfinish_content_tv, "换主板");
        // Tapping a main-board order must open the scanner with type "4".
        assertEquals("4", i.getStringExtra("type"));
        String sn = o.getString("sn");
        // A known host shows its last activation time during pairing. It must then lead back to
        // the activation screen with type "2" to replace the board.
        i = next(pair(i, sn, "上次激活时间 " + StandIns.backend.device(sn).getString("time")), ActivationDeviceActivity.class);
        assertEquals("2", i.getStringExtra("type"));
        assertEquals("PHY0001", i.getStringExtra("physicalDeviceId"));
        ActivationDeviceActivity a = build(ActivationDeviceActivity.class, i);
        // With type "2", the button is labelled "更换主板".
        assertEquals("更换主板", text(a, R.id.activation_btn));
        idle(() -> text(a, R.id.activation_time_tv).startsWith("上次激活时间"));
        a.findViewById(R.id.activation_btn).performClick();
        idle(a::isFinishing);
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        JSONObject d = StandIns.backend.device(sn);
        assertEquals("PHY0001", d.getString("physicalDeviceId"));
        // The replace must send the latitude from setUpPhone and mark the order "done".
        assertEquals(22.5, d.getDoubleValue("latitude"), 1e-6);
        assertEquals("done", o.getString("status"));
        assertEquals(rows - 1, TasksTest.rows(t, R.id.unfinish_listview));
    }

    @Test
    public void untypedActivationGoesOnAndFailedReplaceClosesProgress() throws Exception {
        ActivationDeviceActivity a = build(ActivationDeviceActivity.class, new Intent().putExtra("device", "SN0004"));
        // With no type, the activation button goes on to the Wi-Fi step.
        a.findViewById(R.id.activation_btn).performClick();
        assertEquals("SN0004", next(a, LinkWiFiActivity.class).getStringExtra("device"));
        ActivationDeviceActivity r = build(ActivationDeviceActivity.class, new Intent().putExtra("type", "2").putExtra("device", "SN0004")
                .putExtra("physicalDeviceId", "PHY0001"));
        idle(() -> text(r, R.id.activation_time_tv).length() > 0);
        // With the backend unreachable, the replace must fail with a toast and close its progress
        // dialog.
        JApi.setBaseUrl("http://127.0.0.1:1/v1.0/");
        r.findViewById(R.id.activation_btn).performClick();
        idle(() -> "更换失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindingChecksMobileThenBranchesOnExistingCustomer() throws Exception {
        Intent i = new Intent().putExtra("physicalDeviceId", "PHY7001").putExtra("device", "SN7001").putExtra("typeId", "2");
        BinDingActivity b = build(BinDingActivity.class, i);
        idle(() -> b.binding_district.length() > 0 && b.binding_installers_number.length() > 0);
        // Each number must show the error hint: one starts with "12", one has 10 digits and one
        // has 12.
        for (String bad : new String[]{"12345678901", "1391234567", "139123456789"}) {
            b.binding_user_number.setText(bad);
            blur(b.binding_user_number);
            assertEquals(bad, View.VISIBLE, b.binding_user_numberpoint.getVisibility());
        }
        b.binding_user_number.setText("13912340000");
        blur(b.binding_user_number);
        // A valid number hides the hint. Because the customer is unknown, the password fields are
        // shown.
        assertEquals(View.GONE, b.binding_user_numberpoint.getVisibility());
        idle(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, b.binding_user_passwords_layout.getVisibility());
        b.binding_user_name.setText("某人");
        // Submitting without a code is refused first. After that, two passwords that differ are
        // refused.
        b.binding_sure.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        b.binding_code.setText("000000");
        b.binding_user_password.setText("a1");
        b.binding_user_password_confirm.setText("a2");
        b.binding_sure.performClick();
        assertEquals("输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());

        // A known customer fills in the name, district, street and dealer, and hides the code and
        // password fields.
        b.binding_user_number.setText("13900000001");
        blur(b.binding_user_number);
        idle(() -> "王先生".equals(b.binding_user_name.getText().toString()));
        assertEquals(View.GONE, b.binding_codes_layout.getVisibility());
        assertEquals(View.GONE, b.binding_user_passwords_layout.getVisibility());
        assertEquals("广东省 深圳市 南山区", b.binding_district.getText().toString());
        assertEquals("科技园路", b.binding_street.getText().toString());
        assertEquals("南山经销商", b.binding_dealer_name.getText().toString());
        // A submit that fails on the network must show "提交失败" and close the progress dialog.
        JApi.setBaseUrl("http://127.0.0.1:1/v1.0/");
        b.binding_sure.performClick();
        idle(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JApi.setBaseUrl(StandIns.backend.baseUrl());
        // Once the backend is back, the device is bound to the existing customer "u1" with typeId
        // "2", and the filter screen opens with its deviceId.
        b.binding_sure.performClick();
        i = next(b, FilterValidationActivity.class);
        assertEquals("u1", i.getStringExtra("userId"));
        JSONObject d = StandIns.backend.device("SN7001");
        assertEquals("u1", d.getString("userId"));
        assertEquals("2", d.getString("typeId"));
        assertEquals(d.getString("deviceId"), i.getStringExtra("deviceId"));
    }
}
