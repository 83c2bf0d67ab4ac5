package com.dalvetia.watercleanerservice;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.utiles.SHA1Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.dalvetia.watercleanerservice.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The static main activity reference is cleared so that a screen from an earlier test is
        // not reused.
        MainActivity.mMainActivity = null;
    }

    @After
    public void restorePassword() {
        // Tests change the technician's stored password hash. Restoring it keeps PSW valid for the
        // next test.
        StandIns.backend.technician(PHONE).put("password", SHA1Util.encode(PSW));
    }

    /**
     * Asserts that the next started activity is of class c, then builds it from that very intent
     * so its extras are kept.
     */
    static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private String password() {
        return StandIns.backend.technician(PHONE).getString("password");
    }

    @Test
    public void forgottenPasswordSendsCodeCountsDownAndSetsNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_passwrd_btn).performClick();
        ForgotPasswordActivity f = open(login, ForgotPasswordActivity.class);
        // The last code is remembered so that the wait below can detect that a new code was sent.
        String before = StandIns.backend.lastCode();
        type(f, R.id.forget_psw_phone, PHONE);
        Button get = (Button) f.findViewById(R.id.btn_identify_code);
        get.performClick();
        assertTrue(StandIns.idleUntil(() -> StandIns.backend.lastCode() != null && !StandIns.backend.lastCode().equals(before)));
        assertTrue(StandIns.idleUntil(() -> "验证码请求成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(get.getText().toString().startsWith("验证码已发送("));
        assertFalse(get.isClickable());
        // Advancing the clock past 60 seconds runs out the countdown. The button must then be
        // clickable again with its retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新验证", get.getText().toString());
        assertTrue(get.isClickable());
        type(f, R.id.forget_text_code, StandIns.backend.lastCode());
        type(f, R.id.forget_password, "654321");
        f.findViewById(R.id.btn_reset).performClick();
        assertTrue(StandIns.idleUntil(() -> started(f, LoginActivity.class)));
        assertTrue(StandIns.idleUntil(() -> SHA1Util.encode("654321").equals(password())));
    }

    @Test
    public void forgottenPasswordRefusals() throws Exception {
        ForgotPasswordActivity f = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        String before = StandIns.backend.lastCode();
        // An 11-digit number is still refused on format, with no request sent.
        type(f, R.id.forget_psw_phone, "12345678901");
        f.findViewById(R.id.btn_identify_code).performClick();
        assertEquals("手机号格式不正确", toastAfterIdle());
        type(f, R.id.forget_psw_phone, "13811112222");
        f.findViewById(R.id.btn_identify_code).performClick();
        assertTrue(StandIns.idleUntil(() -> "手机号没有注册".equals(ShadowToast.getTextOfLatestToast())));
        // Neither refusal caused a new code to be sent.
        assertEquals(before, StandIns.backend.lastCode());
        // Each row holds phone, code, new password and expected toast. Each row blanks or spoils
        // one field, to match the check that refuses it.
        String[][] cases = {{"", "1", "x", "请输入手机号"}, {"1380000", "1", "x", "输入手机号不正确"},
                {PHONE, "", "x", "请输入验证码"}, {PHONE, "1", "", "请输入密码"}};
        for (String[] c : cases) {
            type(f, R.id.forget_psw_phone, c[0]);
            type(f, R.id.forget_text_code, c[1]);
            type(f, R.id.forget_password, c[2]);
            f.findViewById(R.id.btn_reset).performClick();
            assertEquals(c[3], toastAfterIdle());
        }
        type(f, R.id.forget_psw_phone, PHONE);
        // The wrong code 1 must make the backend refuse the reset. The password must stay
        // unchanged and no screen may open.
        type(f, R.id.forget_text_code, "1");
        type(f, R.id.forget_password, "654321");
        f.findViewById(R.id.btn_reset).performClick();
        assertTrue(StandIns.idleUntil(() -> "重置密码失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(SHA1Util.encode(PSW), password());
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void settingsChangePasswordThenLogInAgainAndLogOut() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TasksTest.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout board = (LinearLayout) main.findViewById(R.id.linearlayout_board);
        // The fourth tab is selected, then the title's right text opens settings.
        board.getChildAt(3).performClick();
        main.titleRightTextView.performClick();
        SetActivity set = open(main, SetActivity.class);
        set.findViewById(R.id.set_change_psw).performClick();
        ChangePswActivity c = open(set, ChangePswActivity.class);
        type(c, R.id.change_psw_raw, PSW);
        type(c, R.id.change_psw_new, "654321");
        type(c, R.id.change_psw_confirm, "654321");
        c.findViewById(R.id.btn_confirm_psw).performClick();
        // A successful change finishes the screen, opens the login screen and clears the stored
        // login flag and token.
        assertTrue(StandIns.idleUntil(c::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Preferences.getIsLogin(ctx));
        assertEquals("", Preferences.getIstoken(ctx));
        assertTrue(StandIns.idleUntil(() -> SHA1Util.encode("654321").equals(password())));
        assertTrue(StandIns.idleUntil(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast())));
        loginAs(PHONE, "654321");
        assertEquals("1", Preferences.getIsLogin(ctx));
        // Logout clears the app's login flags, the SDK's login state and its stored token.
        set.findViewById(R.id.set_logout).performClick();
        assertEquals("", Preferences.getIsLogin(ctx));
        assertEquals("", Preferences.getIstoken(ctx));
        assertFalse(AC.accountMgr().isLogin());
        assertNull(PreferencesUtils.getString(ctx, "ablecloud_private_token", null));
        // Counts notify broadcasts seen so far, so that only new ones are compared.
        java.util.function.LongSupplier notified = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "notify".equals(i.getAction())).count();
        long before = notified.getAsLong();
        // The push goes to the technician's cloud user id. The wait lets every zc-notify- thread
        // finish, so that a late broadcast could not be missed.
        StandIns.cloud.push(Long.parseLong(StandIns.backend.technician(PHONE).getString("acuid")), "{}");
        assertTrue(StandIns.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("zc-notify-"))));
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the push must not produce a new notify broadcast.
        assertEquals(before, notified.getAsLong());
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TasksTest.login();
        ChangePswActivity c = Robolectric.buildActivity(ChangePswActivity.class).setup().get();
        String[][] cases = {{"", "654321", "654321", "请输入原密码"}, {PSW, "", "", "请设置密码"},
                {PSW, "65432", "65432", "设置密码少于6位！"}, {PSW, "654321", "654320", "确认密码与新密码不一致"}};
        for (String[] k : cases) {
            type(c, R.id.change_psw_raw, k[0]);
            type(c, R.id.change_psw_new, k[1]);
            type(c, R.id.change_psw_confirm, k[2]);
            c.findViewById(R.id.btn_confirm_psw).performClick();
            assertEquals(k[3], toastAfterIdle());
        }
        type(c, R.id.change_psw_raw, "000000");
        type(c, R.id.change_psw_new, "654321");
        type(c, R.id.change_psw_confirm, "654321");
        c.findViewById(R.id.btn_confirm_psw).performClick();
        // A wrong original password is refused by the backend. The screen stays open and the login
        // is kept.
        assertTrue(StandIns.idleUntil(() -> "重置密码失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(c.isFinishing());
        assertNull(shadowOf(c).getNextStartedActivity());
        assertEquals("1", Preferences.getIsLogin(ctx));
        // The pause leaves time for any late request, so that the stored password is checked after
        // it would have changed.
        Thread.sleep(300);
        assertEquals(SHA1Util.encode(PSW), password());
    }
}
