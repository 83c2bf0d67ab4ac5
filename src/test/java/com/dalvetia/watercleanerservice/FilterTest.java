/*
 * Robolectric tests for scanning filter codes: checking them from the tools tab, replacing them
 * inside an order, refusing activation, a check answered after the screen is gone, and the host
 * query tool. Most tests start on a logged-in phone from setUpPhone and reuse the scan, picture,
 * dialog and next helpers from InstallTest and the idle and text helpers from TasksTest. Network
 * failures are forced by pointing the static JApi base URL at DOWN. The URL must then be set back
 * to StandIns.backend.baseUrl() before the next step that has to reach the backend, because the
 * setting outlives the call that used it.
 */
package com.dalvetia.watercleanerservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.utiles.Constant;
import com.dalvetia.watercleanerservice.utiles.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.dalvetia.watercleanerservice.InstallTest.*;
import static com.dalvetia.watercleanerservice.TasksTest.idle;
import static com.dalvetia.watercleanerservice.TasksTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /** A backend address where nothing listens, as when the network is down. */
    static final String DOWN = "http://127.0.0.1:1/v1.0/";

    /**
     * Each test starts from the same logged-in, Wi-Fi-connected phone with the local tables
     * already filled.
     */
    @Before
    public void setUp() throws Exception {
        setUpPhone();
    }

    /**
     * Pauses every camera registered in scanners and waits about 300 ms, so a late answer cannot
     * open a dialog or toast inside the next test.
     */
    @After
    public void tearDown() throws Exception {
        settle();
    }

    /** Points the camera at another code and lets the screen pause and resume, as when the phone is moved. */
    static void rescan(ActivityController<?> c, String code) throws Exception {
        // The picture is swapped before the pause/resume cycle, so the code the screen shows next
        // is the new one.
        picture(code);
        c.pause().resume();
    }

    /**
     * Uses the generic findViewById; a missing id gives null, and a view that is not a TextView
     * fails with a ClassCastException at the call site.
     */
    static TextView view(Dialog d, int id) {
        return d.findViewById(id);
    }

    static String content(Dialog d) {
        // Throws if the dialog has no dialog_content view, so call it only on the dialogs built by
        // this screen.
        return view(d, R.id.dialog_content).getText().toString();
    }

    @Test
    public void filterCheckFromToolsTab() throws Exception {
        // The stored repair, device type and filter type ids are written before MainActivity is
        // built, so every screen below reads them.
        Preferences.setIsrepairId(app(), "206");
        Preferences.setIsdeviceTypeId(app(), "2");
        Preferences.setIsfilterTypeIds(app(), "5");
        MainActivity m = build(MainActivity.class, NONE);
        // The verification entry must open the scanner with type "3", and the scanner then
        // forwards to FilterValidationActivity.
        m.findViewById(R.id.verification_layout).performClick();
        Intent i = next(m, ScanningHostActivity.class);
        assertEquals("3", i.getStringExtra("type"));
        i = next(build(ScanningHostActivity.class, i), FilterValidationActivity.class);
        ActivityController<FilterValidationActivity> c = scan(FilterValidationActivity.class, i, "F03000000001");
        assertEquals("滤芯验真", c.get().titleMiddleTextView.getText().toString());
        assertTrue(content(dialog("正品")).startsWith("该滤芯为本公司原装产品，感谢"));
        // A code the backend does not know must give the "伪品" dialog with the fixed warning text.
        rescan(c, "F09999999999");
        assertEquals("该滤芯非本公司原装产品，为了您与家人的健康，请购买正品耗材。", content(dialog("伪品")));
        // An already activated filter gets its own title, and its activation button must stay
        // unclickable.
        rescan(c, "F01000000009");
        Dialog d = dialog("正品已被激活");
        assertEquals("该滤芯为本公司原装产品，但已激活，不能继续使用，请您购买正品耗材。", content(d));
        assertFalse(view(d, R.id.filtervalidation_activation_btn).isClickable());
        view(d, R.id.filtervalidation_konw_btn).performClick();
        assertFalse(d.isShowing());
        // With the backend unreachable, the check must fail with the "请求数据失败" toast. The URL is
        // restored straight away so the same code can be checked again.
        JApi.setBaseUrl(DOWN);
        rescan(c, "F05000000002");
        idle(() -> ShadowToast.showedToast("请求数据失败"));
        JApi.setBaseUrl(StandIns.backend.baseUrl());
        // Activating from the tools tab is expected to fail with "更换失败" even when the check
        // succeeded.
        view(dialog("正品"), R.id.filtervalidation_activation_btn).performClick();
        idle(() -> "更换失败".equals(ShadowToast.getTextOfLatestToast()));
        // A code shorter than a full filter code must be rejected with a toast and no dialog.
        rescan(c, "F0300");
        idle(() -> "经过扫描认真，此滤芯非示例滤芯".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the checks nor the failed replace may change the backend state of either filter;
        // both stay at "0".
        assertEquals("0", StandIns.backend.filter("F03000000001").getString("state"));
        assertEquals("0", StandIns.backend.filter("F05000000002").getString("state"));
    }

    @Test
    public void replaceFiltersThenFinishOrder() throws Exception {
        String id = StandIns.backend.assignNewOrder("3", "换滤芯");
        JSONObject o = StandIns.backend.order(id);
        o.put("status", "todo");
        TodayTaskActivity t = TasksTest.tasks("2");
        // The row count is taken before the order is finished, so the last assertion can expect
        // exactly one row less.
        int rows = TasksTest.rows(t, R.id.unfinish_listview);
        Intent i = TasksTest.tap(t, R.id.unfinish_listview, R.id.unfinish_content_tv, "换滤芯");
        // The picture is set before the screen is built, but the camera only starts at surface(f),
        // so the submit check below runs with no code scanned yet.
        picture("F01000000001");
        ActivityController<FilterValidationActivity> c = Robolectric.buildActivity(FilterValidationActivity.class, i).setup();
        // Registered so that settle pauses this camera, just as scan() would.
        scanners.add(c);
        FilterValidationActivity f = c.get();
        // For this device type, slots 1 and 2 must wait for a scan while slot 3 already counts as
        // verified.
        assertEquals("待验证", text(f, R.id.filter_state1));
        assertEquals("待验证", text(f, R.id.filter_state2));
        assertEquals("已验证", text(f, R.id.filter_state3));
        f.findViewById(R.id.filter_btn).performClick();
        Dialog d = dialog("提交工单");
        assertEquals("工单任务没完成，请继续完成", content(d));
        assertEquals("todo", o.getString("status"));
        view(d, R.id.filtervalidation_konw_btn).performClick();
        assertTrue(f.findViewById(R.id.filter_btn).isClickable());

        surface(f);
        d = dialog("正品");
        assertEquals("更换", view(d, R.id.filtervalidation_activation_btn).getText().toString());
        // Copied into its own variable because d is reassigned below, and the lambda on the next
        // lines needs a variable that never changes.
        Dialog failed = d;
        JApi.setBaseUrl(DOWN);
        view(failed, R.id.filtervalidation_activation_btn).performClick();
        // The failed replace must show a toast and also close its dialog.
        idle(() -> ShadowToast.showedToast("更换失败") && !failed.isShowing());
        JApi.setBaseUrl(StandIns.backend.baseUrl());
        view(dialog("正品"), R.id.filtervalidation_activation_btn).performClick();
        idle(() -> "已验证".equals(text(f, R.id.filter_state1)));
        // After a successful replace, the same code comes back as already activated.
        dialog("正品已被激活");
        // The test expects the backend to store the three trailing characters as the sn of filter
        // F02000000001. Here a 15-character scan is read as the 12-character filter code followed
        // by "XYZ".
        rescan(c, "F02000000001XYZ");
        view(dialog("正品"), R.id.filtervalidation_activation_btn).performClick();
        idle(() -> "已验证".equals(text(f, R.id.filter_state2)));
        assertEquals("XYZ", StandIns.backend.filter("F02000000001").getString("sn"));
        // Both replaced filters must leave the order's pending list empty.
        assertTrue(o.getJSONArray("pending").isEmpty());
        JApi.setBaseUrl(DOWN);
        f.findViewById(R.id.filter_btn).performClick();
        idle(() -> f.findViewById(R.id.filter_btn).isClickable());
        assertEquals("todo", o.getString("status"));
        JApi.setBaseUrl(StandIns.backend.baseUrl());
        // With the backend back, submitting closes the screen, marks the order "done" and removes
        // one row from the unfinished list.
        f.findViewById(R.id.filter_btn).performClick();
        idle(f::isFinishing);
        assertEquals("done", o.getString("status"));
        assertEquals(rows - 1, TasksTest.rows(t, R.id.unfinish_listview));
    }

    @Test
    public void activationRefusedForOtherTypesAndActivatedDevicesOrFailingOnTheNetwork() throws Exception {
        // Device type "1" plus ISROBINDED "0" makes slot 5 pending. ISROBINDED is static, so every
        // value set here stays in effect until it is changed again.
        Preferences.setIsAuth(app(), "1");
        Preferences.setIsdeviceTypeId(app(), "1");
        Constant.ISROBINDED = "0";
        Intent i = new Intent().putExtra("userId", "u1").putExtra("deviceId", "2");
        ActivityController<FilterValidationActivity> c = scan(FilterValidationActivity.class, i, "F03000000001");
        FilterValidationActivity f = c.get();
        assertEquals("待验证", text(f, R.id.filter_state5));
        assertEquals("已验证", text(f, R.id.filter_state3));
        // An F03 filter is refused for this device type before any request is sent, because the
        // toast is checked without waiting.
        view(dialog("正品"), R.id.filtervalidation_activation_btn).performClick();
        assertEquals("滤芯类型不匹配", ShadowToast.getTextOfLatestToast());
        // With ISROBINDED at "1", every activation is refused, and the filter stays at state "0"
        // on the backend.
        Constant.ISROBINDED = "1";
        view(dialog("正品"), R.id.filtervalidation_activation_btn).performClick();
        assertEquals("该设备滤芯已全部激活", ShadowToast.getTextOfLatestToast());
        assertEquals("0", StandIns.backend.filter("F03000000001").getString("state"));
        // Reset so that the network failure below is the only reason activation can fail.
        Constant.ISROBINDED = "0";
        rescan(c, "F05000000002");
        Dialog d = dialog("正品");
        JApi.setBaseUrl(DOWN);
        view(d, R.id.filtervalidation_activation_btn).performClick();
        // The network failure must show "激活失败" and close the dialog. After the URL is restored, a
        // fresh "正品" dialog is expected again.
        idle(() -> ShadowToast.showedToast("激活失败") && !d.isShowing());
        JApi.setBaseUrl(StandIns.backend.baseUrl());
        dialog("正品");
    }

    @Test
    public void checkAnsweredAfterLeavingTheScreenShowsNothing() throws Exception {
        Preferences.setIsAuth(app(), "1");
        ActivityController<FilterValidationActivity> c = Robolectric.buildActivity(FilterValidationActivity.class, NONE).setup();
        // Calls handleDecode directly, with no camera and no picture. The screen is finished and
        // destroyed before the backend can answer.
        c.get().handleDecode("F03000000001");
        c.get().finish();
        c.pause().stop().destroy();
        // Lets the pending answer arrive. allMatch also passes when no dialog was ever shown, so
        // the check only fails if a result dialog appeared.
        TasksTest.settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d.findViewById(R.id.dialog_title) == null));
    }

    @Test
    public void queryToolShowsActivationState() throws Exception {
        MainActivity m = build(MainActivity.class, NONE);
        // The query tools entry must open the scanner with type "2".
        m.findViewById(R.id.query_tools_layout).performClick();
        Intent q = next(m, ScanningHostActivity.class);
        assertEquals("2", q.getStringExtra("type"));
        ActivityController<ScanningHostActivity> s = Robolectric.buildActivity(ScanningHostActivity.class, q).setup();
        scanners.add(s);
        surface(s.get());
        // The picture is placed only once no thread named zbar-decode is running.
        idle(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("zbar-decode")));
        picture("SN0003");
        // Each poll moves the main looper forward by 100 ms, so delayed posts run until the
        // scanner finishes itself.
        idle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return s.get().isFinishing();
        });
        ActivationDeviceActivity a = build(ActivationDeviceActivity.class, next(s.get(), ActivationDeviceActivity.class));
        String time = StandIns.backend.device("SN0003").getString("time");
        // The expected text is built from the time the backend holds for SN0003.
        idle(() -> ("上次激活时间 " + time).equals(text(a, R.id.activation_time_tv)));
        // A query of an activated host must also store bind state "1", device type "1" and
        // ISROBINDED "1".
        assertEquals("1", Preferences.getIsbind(a));
        assertEquals("1", Preferences.getIsdeviceTypeId(a));
        assertEquals("1", Constant.ISROBINDED);
        // A code the backend does not know must end on the activation screen with "设备不存在".
        ActivationDeviceActivity b = build(ActivationDeviceActivity.class, next(scan(ScanningHostActivity.class, q, "SN9999").get(), ActivationDeviceActivity.class));
        idle(() -> "设备不存在".equals(text(b, R.id.activation_time_tv)));
    }
}
