/*
 * Robolectric tests of the main screen and of behaviour shared through BaseActivity: switching the
 * four tabs with their titles and title-bar actions, pressing back twice to exit, the
 * pending-orders dialog with its accept and refuse paths, push registration after an app restart,
 * and the network-status banner. Login comes from LoginTest's helpers through a static import or
 * from TasksTest.login(). Order pages live in a ViewFlow inside a shown dialog; page() finds one
 * by the end of its title text, so tests can wait for a page to appear or disappear.
 * closeBeforeReplies is shared with MessagesAndMeTest to check that replies reaching a destroyed
 * MainActivity have no visible effect.
 */
package com.dalvetia.watercleanerservice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalin.utils.PreferencesUtils;
import com.dalvetia.watercleanerservice.utiles.Preferences;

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
import org.robolectric.util.ReflectionHelpers;
import org.taptwo.android.widget.ViewFlow;

import java.time.Duration;
import java.util.List;

import static com.dalvetia.watercleanerservice.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        MainActivity.mMainActivity = null;
    }

    /**
     * Clicks the tab at the given index on the bottom board. It then checks the pager position and
     * the title, and checks that the right-hand title area is visible exactly when a right view is
     * expected; when one is, that view must itself be visible.
     */
    private static void check(MainActivity m, int tab, String title, View right) {
        ((LinearLayout) m.findViewById(R.id.linearlayout_board)).getChildAt(tab).performClick();
        assertEquals(tab, m.viewPager.getCurrentItem());
        assertEquals(title, m.titleMiddleTextView.getText().toString());
        assertEquals(right != null, m.titleRightLayout.getVisibility() == View.VISIBLE);
        if (right != null) {
            assertEquals(View.VISIBLE, right.getVisibility());
        }
    }

    private static boolean back(MainActivity m) {
        // Only ACTION_DOWN is sent; the looper is idled so any toast or finish it posts takes
        // effect before isFinishing is read.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return m.isFinishing();
    }

    @Test
    public void fourTabsWithTitlesAndActionsAndBackTwiceExits() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TasksTest.login();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("明川服务", m.titleMiddleTextView.getText().toString());
        check(m, 1, "消息", null);
        assertEquals(View.GONE, m.findViewById(R.id.news_new_news).getVisibility());
        check(m, 2, "工具", null);
        check(m, 3, "我", m.titleRightTextView);
        assertEquals("设置", m.titleRightTextView.getText().toString());
        m.titleRightTextView.performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        check(m, 0, "明川服务", m.titleRightImageView);
        m.titleRightImageView.performClick();
        Intent scan = shadowOf(m).getNextStartedActivity();
        assertEquals(ScanningHostActivity.class.getName(), scan.getComponent().getClassName());
        // The scan screen is opened with type "1", and the auth flag is also "1" at this point.
        assertEquals("1", scan.getStringExtra("type"));
        assertEquals("1", Preferences.getIsAuth(ctx));
        assertFalse(back(m));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // The first back press shows the toast and sets the private isExit flag; this poll waits
        // for the delayed reset. The next press therefore starts a new window and does not exit,
        // and the press after it, made inside that window, finishes the activity.
        assertTrue(StandIns.idleUntil(() -> !(boolean) ReflectionHelpers.getField(m, "isExit")));
        assertFalse(back(m));
        assertTrue(back(m));
    }

    /**
     * Scans the shown dialogs from newest to oldest, skipping any that is hidden or has no
     * ViewFlow. The first match decides: it returns the child page whose title ends with the text,
     * or null, and older dialogs are never searched.
     */
    private static View page(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int d = shown.size() - 1; d >= 0; d--) {
            ViewFlow f = shown.get(d).isShowing() ? (ViewFlow) shown.get(d).findViewById(R.id.viewflow) : null;
            if (f == null) {
                continue;
            }
            for (int i = 0; i < f.getChildCount(); i++) {
                View v = f.getChildAt(i);
                if (((TextView) v.findViewById(R.id.main_dialog_title)).getText().toString().endsWith(title)) {
                    return v;
                }
            }
            return null;
        }
        return null;
    }

    @Test
    public void pendingOrdersDialogAcceptRefuseAndPushRefresh() throws Exception {
        // assignNewOrder returns the new order's id; id2 is assigned later, once the dialog is
        // already showing.
        String tech = "13800000002", id1 = StandIns.backend.assignNewOrder(tech, "2", "待接受工单"), id2;
        loginAs(tech, PSW);
        assertTrue(StandIns.idleUntil(() -> StandIns.cloud.aliases().contains(1002L)));
        // Main is opened only after the push alias is registered.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIns.idleUntil(() -> page("待接受工单") != null));
        assertNull(page("推送工单"));
        id2 = StandIns.backend.assignNewOrder(tech, "4", "推送工单");
        // The order assigned while the dialog is open is added to that same dialog as a new page.
        assertTrue(StandIns.idleUntil(() -> page("推送工单") != null));
        page("待接受工单").findViewById(R.id.main_surebtn).performClick();
        assertTrue(StandIns.idleUntil(() -> page("待接受工单") == null));
        assertEquals("todo", StandIns.backend.order(id1).getString("status"));
        assertNotNull(page("推送工单"));
        View refuse = page("推送工单").findViewById(R.id.main_cancelbtn);
        refuse.performClick();
        // The refuse screen is started from the application context, so the application's shadow
        // holds the intent, which carries the order id as "repairId".
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RefuseTaskActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id2, i.getStringExtra("repairId"));
        RefuseTaskActivity r = Robolectric.buildActivity(RefuseTaskActivity.class, i).setup().get();
        assertEquals("拒绝工单", r.titleMiddleTextView.getText().toString());
        type(r, R.id.refuse_edit, "今天没空");
        r.titleRightTextView.performClick();
        // The right-hand title action sends the typed reason; the screen finishes once the backend
        // has replied.
        assertTrue(StandIns.idleUntil(() -> r.isFinishing()));
        assertEquals("refused", StandIns.backend.order(id2).getString("status"));
        assertEquals("今天没空", StandIns.backend.order(id2).getString("reason"));
        assertNull(page("推送工单"));
    }

    /** Opens Main and closes it while the backend holds its replies back. */
    static void closeBeforeReplies() throws Exception {
        // The backend's monitor is held through setup, finish and destroy, so its replies wait
        // until the activity is gone and arrive only during TasksTest.settle().
        synchronized (StandIns.backend) {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            c.get().finish();
            c.pause().stop().destroy();
        }
        TasksTest.settle();
    }

    @Test
    public void pendingOrdersArrivingAfterMainClosedShowNoDialog() throws Exception {
        TasksTest.login();
        StandIns.backend.assignNewOrder(TasksTest.ME, "2", "关闭前工单");
        closeBeforeReplies();
        // An order that arrives after Main was destroyed must not open a dialog.
        assertNull(page("关闭前工单"));
    }

    @Test
    public void restartWhileLoggedInStillReceivesPushes() throws Exception {
        JApplication app = (JApplication) RuntimeEnvironment.getApplication();
        PreferencesUtils.putLong(app, "ablecloud_private_userId", 4242L);
        Preferences.setIsLogin(app, "1");
        // onCreate is called again on the running application to imitate a restart with a stored
        // user id of 4242 and the login flag set, with no login screen involved.
        app.onCreate();
        assertTrue(StandIns.idleUntil(() -> StandIns.cloud.aliases().contains(4242L)));
        StandIns.cloud.push(4242L, "{}");
        // An empty JSON push to that alias must surface as an application broadcast with the
        // action "notify".
        assertTrue(StandIns.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "notify".equals(i.getAction()))));
    }

    /**
     * Sets WIFI and MOBILE to the same state, so no type is left connected when down, then
     * broadcasts CONNECTIVITY_ACTION and idles so receivers run before the caller checks the
     * views.
     */
    private static void network(boolean up) {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State st = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, st));
        }
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkBannerFollowsConnectionAndOpensSettings() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View banner = a.findViewById(R.id.layout_dialog_popup_network_status);
        assertEquals(View.GONE, banner.getVisibility());
        network(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        View alert = a.findViewById(R.id.appmsg_text), strip = a.findViewById(R.id.statusBarArea);
        // After 100 ms the alert must lie below the status-bar strip: its top y is at least the
        // strip's top plus its height, and the height must be positive so the check means
        // something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] alertAt = new int[2], stripAt = new int[2];
        alert.getLocationInWindow(alertAt);
        strip.getLocationInWindow(stripAt);
        assertTrue(strip.getHeight() > 0 && alertAt[1] >= stripAt[1] + strip.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later the alert has been removed from its parent.
        assertNull(alert.getParent());
        banner.performClick();
        // Clicking the banner opens the system settings screen.
        assertEquals("android.settings.SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        network(true);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * A minimal BaseActivity subclass that calls requestNoTitle after super.onCreate and reuses
     * the activity_set layout; the test checks that the title bar is gone and that the network
     * banner still works.
     */
    public static class NoTitleScreen extends BaseActivity {
        @Override
        protected void onCreate(android.os.Bundle b) {
            super.onCreate(b);
            requestNoTitle();
            setContentView(R.layout.activity_set);
        }
    }

    @Test
    public void screenWithoutTitleBarStartsAndShowsBanner() {
        NoTitleScreen a = Robolectric.buildActivity(NoTitleScreen.class).setup().get();
        assertEquals(View.GONE, a.titleBarView.getVisibility());
        network(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_dialog_popup_network_status).getVisibility());
    }
}
