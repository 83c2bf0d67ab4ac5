/*
 * Drives the technician task screens under Robolectric and checks what they show against the
 * orders held by StandIns.backend: counts, list contents, routing by order type, paging, error
 * handling and view recreation. Each test starts from login(), which writes the preferences of a
 * logged-in session and clears the static MainActivity and UnFinishedTaskFragment instances so
 * that no test reuses another's. Asynchronous loads are awaited with idle, which fails the test
 * when StandIns.idleUntil returns false, or with settle, which only lets about 1.5 seconds of work
 * run. Expected values are read straight from the backend with count and order.
 */
package com.dalvetia.watercleanerservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.bradalin.utils.PreferencesUtils;
import com.dalvetia.watercleanerservice.fragment.Fragment1;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * The logged-in technician: count matches it against each order's tech field, and the session
     * token is built from it.
     */
    static final String ME = "13800000000";

    /** What LoginActivity stores after a successful login. */
    static void login() throws Exception {
        StandIns.start();
        Context c = RuntimeEnvironment.getApplication();
        Preferences.setIstoken(c, "tk-" + ME);
        Preferences.setIsLogin(c, "1");
        Preferences.setIsacuid(c, "1001");
        // The ablecloud user id and token are written through PreferencesUtils under these raw
        // keys, next to the app's own token, login flag and acuid.
        PreferencesUtils.putLong(c, "ablecloud_private_userId", 1001L);
        PreferencesUtils.putString(c, "ablecloud_private_token", "ac-1001");
        // Static instances outlive a test in the same JVM, so they are cleared to stop a later
        // test from reaching screens left by an earlier one.
        UnFinishedTaskFragment.mUnFinishedTaskFragment = null;
        MainActivity.mMainActivity = null;
    }

    @Before
    public void setUp() throws Exception {
        login();
    }

    static void idle(java.util.function.BooleanSupplier c) throws Exception {
        assertTrue(StandIns.idleUntil(c));
    }

    /**
     * Used where the expected outcome is that nothing changes, so there is no condition to wait
     * for; the result of idleUntil is ignored.
     */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        StandIns.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The backend's count of my orders in a status whose start begins with day. */
    static int count(String status, String day) {
        int n = 0;
        for (int i = 100; i < 1500; i++) {
            JSONObject o = StandIns.backend.order("" + i);
            if (o != null && ME.equals(o.getString("tech")) && status.equals(o.getString("status")) && o.getString("start").startsWith(day)) n++;
        }
        return n;
    }

    static TodayTaskActivity tasks(String type) throws Exception {
        // The type is a static field, so it is set before the activity is built for the new screen
        // to pick it up.
        Fragment1.type = type;
        TodayTaskActivity a = Robolectric.buildActivity(TodayTaskActivity.class).setup().get();
        idle(() -> rows(a, R.id.unfinish_listview) > 0);
        return a;
    }

    static int rows(Activity a, int list) {
        ListView l = a.findViewById(list);
        // The adapter holds one row before the orders and one after them, so 10 orders give a
        // count of 12; a missing list or adapter gives 0.
        return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount() - 2;
    }

    /** Taps the first row whose text view id shows the text; returns the started intent. */
    static Intent tap(Activity a, int list, int field, String want) {
        ListView l = a.findViewById(list);
        for (int i = 0; i < rows(a, list); i++) {
            // Order i sits at adapter position i + 1, past the leading row; that position and id i
            // are what performItemClick receives.
            View row = l.getAdapter().getView(i + 1, null, l);
            // A null want matches the first row without reading the field, which is why callers
            // may pass 0 as the field id.
            if (want == null || want.equals(((TextView) row.findViewById(field)).getText().toString())) {
                l.performItemClick(row, i + 1, i);
                // The intent the click started, or null if the click started nothing.
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + want);
    }

    @Test
    public void countsListsAndRouting() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        String today = LocalDate.now().toString();
        // The all-tasks count is the last value waited on; once it is filled in, the three counts
        // are compared.
        idle(() -> !text(m, R.id.all_task_tv).isEmpty());
        // LocalDate.toString gives yyyy-MM-dd, so an order counts for a day when its start text
        // begins with that date.
        assertEquals("" + count("todo", today), text(m, R.id.today_task_tv));
        assertEquals("" + count("todo", LocalDate.now().plusDays(1).toString()), text(m, R.id.tomorrow_task_tv));
        assertEquals("" + count("todo", ""), text(m, R.id.all_task_tv));
        // Drains any intent already started so that the next call returns the one fired by the
        // click below.
        shadowOf(m).getNextStartedActivity();
        m.findViewById(R.id.all_task_layout).performClick();
        assertEquals(TodayTaskActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", Fragment1.type);

        TodayTaskActivity a = tasks("3");
        assertEquals("全部任务", a.titleMiddleTextView.getText().toString());
        // The first page shows at most 10 orders.
        assertEquals(Math.min(10, count("todo", "")), rows(a, R.id.unfinish_listview));
        Intent i = tap(a, R.id.unfinish_listview, R.id.unfinish_content_tv, "故障维修");
        assertEquals(FaultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("type"));
        assertEquals("todo", StandIns.backend.order(i.getStringExtra("repairId")).getString("status"));
        // Install and filter orders hand their repair id over through Preferences instead of the
        // intent, so the backend order is looked up by Preferences.getIsrepairId.
        i = tap(a, R.id.unfinish_listview, R.id.unfinish_content_tv, "安装主机");
        assertEquals(ScanningHostActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("4", i.getStringExtra("type"));
        assertEquals("1", StandIns.backend.order(Preferences.getIsrepairId(a)).getString("typeId"));
        i = tap(a, R.id.unfinish_listview, R.id.unfinish_content_tv, "更换滤芯");
        assertEquals(FilterValidationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", Preferences.getIsAuth(a));
        assertEquals(StandIns.backend.order(Preferences.getIsrepairId(a)).getString("filterTypeIds"), Preferences.getIsfilterTypeIds(a));

        a.findViewById(R.id.finished_task_btn).performClick();
        idle(() -> rows(a, R.id.finish_listview) > 0);
        // A null want with field 0 taps the first finished row, whatever its content.
        i = tap(a, R.id.finish_listview, 0, null);
        assertEquals(TaskDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("done", StandIns.backend.order(i.getStringExtra("repairId")).getString("status"));
    }

    @Test
    public void taskDetailsShowOrderAndHistory() throws Exception {
        TodayTaskActivity t = tasks("3");
        t.findViewById(R.id.finished_task_btn).performClick();
        idle(() -> rows(t, R.id.finish_listview) > 0);
        Intent i = tap(t, R.id.finish_listview, R.id.unfinish_content_tv, "故障维修");
        TaskDetailsActivity a = Robolectric.buildActivity(TaskDetailsActivity.class, i).setup().get();
        JSONObject o = StandIns.backend.order(i.getStringExtra("repairId"));
        // "店铺:" is 3 characters long, so a length above 3 means the store value has arrived after
        // the label.
        idle(() -> text(a, R.id.details_store_tv).length() > 3);
        assertEquals("服务类型:故障报修", text(a, R.id.details_service_type_tv));
        assertEquals("联系人:" + o.getString("contact"), text(a, R.id.details_name_tv));
        assertEquals("预约开始时间:" + o.getString("start"), text(a, R.id.details_orderstart_time_tv));
        assertEquals("联系电话:" + o.getString("mobile"), text(a, R.id.details_phonenumber_tv));
        assertEquals("安装人员:" + StandIns.backend.technician(ME).getString("nickname"), text(a, R.id.details_installers_tv));
        assertEquals("店铺:" + StandIns.backend.technician(ME).getString("store"), text(a, R.id.details_store_tv));
        // One history row per entry in the order's states array.
        assertEquals(o.getJSONArray("states").size(), ((ListView) a.findViewById(R.id.details_listview)).getAdapter().getCount());
    }

    @Test
    public void faultOrderCompletedWithNote() throws Exception {
        String id = StandIns.backend.assignNewOrder("2", "故障维修");
        StandIns.backend.order(id).put("status", "todo");
        TodayTaskActivity t = tasks("2");
        int before = rows(t, R.id.unfinish_listview);
        Intent i = tap(t, R.id.unfinish_listview, R.id.unfinish_number_tv, StandIns.backend.order(id).getString("mobile"));
        assertEquals(id, i.getStringExtra("repairId"));
        FaultActivity f = Robolectric.buildActivity(FaultActivity.class, i).setup().get();
        assertEquals("故障报修", f.titleMiddleTextView.getText().toString());
        ((TextView) f.findViewById(R.id.fault_edit)).setText("更换滤网");
        // A wait status makes the submit fail; the screen must show the failure toast and stay
        // open.
        StandIns.backend.order(id).put("status", "wait");
        f.findViewById(R.id.fault_btn).performClick();
        idle(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());
        StandIns.backend.order(id).put("status", "todo");
        f.findViewById(R.id.fault_btn).performClick();
        idle(f::isFinishing);
        assertEquals("done", StandIns.backend.order(id).getString("status"));
        assertEquals("更换滤网", StandIns.backend.order(id).getString("content"));
        // The list built before the submit lost a row without being rebuilt, so completing an
        // order reloads the open list.
        assertEquals(before - 1, rows(t, R.id.unfinish_listview));
    }

    @Test
    public void listPagingAppendsRefreshesAndKeepsRowsAfterShortPage() throws Exception {
        TodayTaskActivity a = tasks("3");
        a.findViewById(R.id.finished_task_btn).performClick();
        idle(() -> rows(a, R.id.finish_listview) > 0);
        int done = count("done", "");
        assertTrue(done > 10);
        assertEquals(10, rows(a, R.id.finish_listview));
        // The fragment in the task container is the list's load listener, so paging is driven
        // through it directly.
        XListView.IXListViewListener l = (XListView.IXListViewListener) a.getSupportFragmentManager().findFragmentById(R.id.task_fragmelayout);
        l.onLoadMore();
        idle(() -> rows(a, R.id.finish_listview) > 10);
        // Pages add up to 10 rows each: with 23 finished orders the list grows 10, 20, 23.
        assertEquals(Math.min(20, done), rows(a, R.id.finish_listview));
        // Each pass must add rows or idle fails, so the loop cannot spin on a page that adds
        // nothing.
        while (rows(a, R.id.finish_listview) < done) {
            int r = rows(a, R.id.finish_listview);
            l.onLoadMore();
            idle(() -> rows(a, R.id.finish_listview) > r);
        }
        // A load past the last page returns nothing new; the rows already shown must stay and the
        // list stay visible.
        l.onLoadMore();
        settle();
        assertEquals(done, rows(a, R.id.finish_listview));
        assertEquals(View.VISIBLE, a.findViewById(R.id.finish_listview).getVisibility());
        l.onRefresh();
        // Refreshing starts again from the first page of 10.
        idle(() -> rows(a, R.id.finish_listview) == 10);
    }

    @Test
    public void errorEnvelopeAndNetworkFailureLeaveScreensEmpty() throws Exception {
        // A token the backend rejects makes it answer with an error envelope; the open list is
        // hidden and its empty text shown.
        Preferences.setIstoken(RuntimeEnvironment.getApplication(), "bad");
        Fragment1.type = "3";
        TodayTaskActivity a = Robolectric.buildActivity(TodayTaskActivity.class).setup().get();
        idle(() -> a.findViewById(R.id.unfinish_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.unfinish_listview).getVisibility());
        // The details screen fed the same bad token must leave its fields blank.
        Intent i = new Intent().putExtra("repairId", "301").putExtra("typeId", "2");
        TaskDetailsActivity d = Robolectric.buildActivity(TaskDetailsActivity.class, i).setup().get();
        settle();
        assertEquals("", text(d, R.id.details_service_type_tv));
        // Points JApi at local port 1 so the next request fails to connect; the finished tab then
        // shows its empty text.
        JApi.setBaseUrl("http://127.0.0.1:1/v1.0/");
        a.findViewById(R.id.finished_task_btn).performClick();
        idle(() -> a.findViewById(R.id.finish_textview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listsReloadInRecreatedViewsAndScreen() throws Exception {
        Fragment1.type = "3";
        ActivityController<TodayTaskActivity> c = Robolectric.buildActivity(TodayTaskActivity.class).setup();
        c.get().findViewById(R.id.finished_task_btn).performClick();
        idle(() -> rows(c.get(), R.id.finish_listview) > 0);
        FragmentManager fm = c.get().getSupportFragmentManager();
        for (String name : new String[]{"unFinishFragment", "finishFragment"}) {
            // The tab fragments are private fields of the activity, read by reflection and
            // detached and reattached to rebuild their views.
            Fragment f = ReflectionHelpers.getField(c.get(), name);
            fm.beginTransaction().detach(f).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(f).commit();
            fm.executePendingTransactions();
        }
        idle(() -> rows(c.get(), R.id.unfinish_listview) > 0 && rows(c.get(), R.id.finish_listview) > 0);
        c.recreate();
        c.get().findViewById(R.id.finished_task_btn).performClick();
        // No load is awaited here, only the pending fragment transactions, so the main looper is
        // run once.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the screen and switching tabs must leave exactly two child views in the
        // container, with no duplicate fragment views.
        assertEquals(2, ((ViewGroup) c.get().findViewById(R.id.task_fragmelayout)).getChildCount());
    }
}
