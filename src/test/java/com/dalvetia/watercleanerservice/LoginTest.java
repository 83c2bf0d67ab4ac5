/*
 * Robolectric tests of the login screen: each builds a LoginActivity, types a phone and password
 * into its fields, clicks the login button, and then checks toasts, started activities, saved
 * preferences and rows written to the local database. Before each test, StandIns.start() runs and
 * the static MainActivity.mMainActivity is cleared, so no main screen from an earlier test is
 * still referenced. Replies arrive asynchronously, so tests poll StandIns.idleUntil with a
 * condition and assert that it came true. The static helpers submit, loginAs, type, started and
 * toastAfterIdle are also used by MainScreenTest through a static import.
 */
package com.dalvetia.watercleanerservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.widget.EditText;

import com.bradalin.utils.PreferencesUtils;
import com.dalvetia.watercleanerservice.bean.CitysBean;
import com.dalvetia.watercleanerservice.bean.DeviceTypes;
import com.dalvetia.watercleanerservice.bean.FilterTypesBean;
import com.dalvetia.watercleanerservice.bean.ProvincesBean;
import com.dalvetia.watercleanerservice.bean.TownsBean;
import com.dalvetia.watercleanerservice.db.DB_Inst;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.utiles.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Default credentials; PSW is also paired with other phone numbers, such as "13800000002",
     * whose backend records differ.
     */
    static final String PHONE = "13800000000", PSW = "123456";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        MainActivity.mMainActivity = null;
    }

    /**
     * The id must name an EditText in that activity, otherwise the cast throws ClassCastException.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * setup() drives the activity through create, start and resume before the fields exist to type
     * into; the method returns right after the click, so callers must idle before reading any
     * reply.
     */
    static LoginActivity submit(String phone, String psw) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.login_phone_number_et, phone);
        type(a, R.id.login_password_et, psw);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    /** Signs in through the login screen; returns it once it has opened the main screen. */
    static LoginActivity loginAs(String phone, String psw) throws Exception {
        LoginActivity a = submit(phone, psw);
        // Polls until the login has started MainActivity; a failed login makes the assertion fail
        // rather than hang.
        assertTrue(StandIns.idleUntil(() -> started(a, MainActivity.class)));
        return a;
    }

    static boolean started(android.app.Activity a, Class<?> c) {
        // peekNextStartedActivity does not consume the intent, so this can be polled repeatedly
        // and a later getNextStartedActivity still sees it.
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i != null && c.getName().equals(i.getComponent().getClassName());
    }

    static String toastAfterIdle() {
        // The toast is posted to the main looper, so it is idled first; only the latest toast is
        // read, so each check must come before the next submit.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launcherOpensLoginOrMainWhenLoggedIn() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo r = ctx.getPackageManager().resolveActivity(launch, 0);
        // The manifest's launcher entry must be LoginActivity.
        assertEquals(LoginActivity.class.getName(), r.activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        // getNextStartedActivity consumes the intent; null means a logged-out start opens nothing
        // else.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("登录", login.titleMiddleTextView.getText().toString());
        // With the login flag at "1", a new LoginActivity finishes itself and starts MainActivity
        // without any typing.
        Preferences.setIsLogin(ctx, "1");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertTrue(started(again, MainActivity.class));
    }

    @Test
    public void signInStoresTokenRegistersForPushesAndDownloadsReferenceData() throws Exception {
        String phone = "13800000002";
        LoginActivity a = loginAs(phone, PSW);
        assertTrue(a.isFinishing());
        assertEquals(StandIns.backend.technician(phone).getString("token"), Preferences.getIstoken(a));
        // Checked separately so that an empty stored token cannot pass merely because the backend
        // token is also empty.
        assertFalse(Preferences.getIstoken(a).isEmpty());
        assertEquals("1", Preferences.getIsLogin(a));
        assertEquals("1002", Preferences.getIsacuId(a));
        // The user id 1002 is stored twice, as the string "1002" and as a long under
        // "ablecloud_private_userId"; push registration then uses that id as its alias, which is
        // polled because it completes asynchronously.
        assertEquals(1002L, PreferencesUtils.getLong(a, "ablecloud_private_userId"));
        assertTrue(StandIns.idleUntil(() -> StandIns.cloud.aliases().contains(1002L)));
        DB_Inst db = DB_Inst.create(a);
        assertEquals(5, db.dbFindAll(FilterTypesBean.class).size());
        assertEquals(2, db.dbFindAll(DeviceTypes.class).size());
        // Only the towns are polled; the other reference tables are read directly, giving 5 filter
        // types, 2 device types, 2 provinces and 3 cities.
        assertTrue(StandIns.idleUntil(() -> db.dbFindAll(TownsBean.class).size() == 4));
        assertEquals(2, db.dbFindAll(ProvincesBean.class).size());
        assertEquals(3, db.dbFindAll(CitysBean.class).size());
        assertEquals("深圳市", db.dbFindAll(CitysBean.class).get(0).getTitle());
        for (String t : new String[]{"FilterTypesBean", "DeviceTypes", "CitysBean", "ProvincesBean", "TownsBean"}) {
            // the rows stand in the tables the login's own CREATE TABLE SQL made
            try (Cursor c = db.dbGet().rawQuery("SELECT count(*) FROM com_dalvetia_watercleanerservice_bean_" + t, null)) {
                // moveToFirst is false on an empty cursor; the table name is the assertion
                // message, so a failure names the empty table.
                assertTrue(t, c.moveToFirst() && c.getInt(0) > 0);
            }
        }
        // The reference-data version is stored as "1" once the config has downloaded;
        // signInWithUnchangedVersionKeepsLocalReferenceData presets this value.
        assertEquals("1", Preferences.getIsversion(a));
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        // An empty phone is rejected before the password is looked at, and neither empty-field
        // case waits for the network.
        submit("", PSW);
        assertEquals("请输入手机号", toastAfterIdle());
        submit(PHONE, "");
        assertEquals("请输入密码", toastAfterIdle());
        LoginActivity wrong = submit(PHONE, "999999");
        assertTrue(StandIns.idleUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());
        // A rejected login leaves the login flag and token as empty strings and saves no password
        // in "softinfo".
        assertEquals("", Preferences.getIsLogin(wrong));
        assertEquals("", Preferences.getIstoken(wrong));
        assertNull(wrong.getSharedPreferences("softinfo", 0).getString("psw", null));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen prefills the last phone number tried but leaves the password empty.
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.login_phone_number_et)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.login_password_et)).getText().toString());
    }

    @Test
    public void signInNetworkFailuresAreReportedAndConfigIsFetchedAgain() throws Exception {
        // Nothing is expected to listen on port 1 of localhost, so the request fails quickly.
        JApi.setBaseUrl("http://127.0.0.1:1/v1.0/");
        submit(PHONE, PSW);
        assertTrue(StandIns.idleUntil(() -> ShadowToast.shownToastCount() == 1));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // The progress dialog opened by the click is dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StandIns.start();
        LoginActivity a = submit(PHONE, PSW);
        JApi.setBaseUrl("http://127.0.0.1:1/v1.0/"); // the login is on its way; the config requests after it fail
        // The toast count is not reset by StandIns.start(), so 2 means one more failure toast,
        // this one from the config requests.
        assertTrue(StandIns.idleUntil(() -> ShadowToast.shownToastCount() == 2));
        // With no version stored, the next login must download the config again.
        assertEquals("", Preferences.getIsversion(a));
        StandIns.start();
        // The same screen is reused: after StandIns.start() the second click succeeds and the 5
        // filter types are written.
        a.findViewById(R.id.login_btn).performClick();
        assertTrue(StandIns.idleUntil(() -> started(a, MainActivity.class)));
        assertEquals(5, DB_Inst.create(a).dbFindAll(FilterTypesBean.class).size());
    }

    @Test
    public void signInWithUnchangedVersionKeepsLocalReferenceData() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Preferences.setIsversion(ctx, "1");
        FilterTypesBean kept = new FilterTypesBean();
        kept.setTypeId("9");
        kept.setTitle("kept");
        DB_Inst.create(ctx).dbSave(kept);
        loginAs(PHONE, PSW);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, DB_Inst.create(ctx).dbFindAll(FilterTypesBean.class).size());
        // The token for PHONE is "tk-13800000000"; the login itself still went through.
        assertEquals("tk-13800000000", Preferences.getIstoken(ctx));
    }
}
