/*
 * Robolectric unit tests for small helpers: DateUtil text and parsing, typed PrfUtils preferences,
 * the slide switch, the pop-up and wheel pickers, the TimeCount button countdown and WinToast.
 * JUnit builds a new instance for each test, so each test gets its own plain Activity a as its
 * Context and an empty list got. Callbacks append to got, so one equality check covers both which
 * callbacks fired and in what order. touch() turns a list of x positions into a down/move/up
 * gesture, and idle() runs the main-looper tasks that are due now, leaving delayed ones queued.
 */
package com.dalvetia.watercleanerservice;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalvetia.watercleanerservice.bean.CitysBean;
import com.dalvetia.watercleanerservice.bean.ProvincesBean;
import com.dalvetia.watercleanerservice.bean.TownsBean;
import com.dalvetia.watercleanerservice.model.CustomDatePicker;
import com.dalvetia.watercleanerservice.utiles.DateUtil;
import com.dalvetia.watercleanerservice.utiles.PrfUtils;
import com.dalvetia.watercleanerservice.utiles.TimeCount;
import com.dalvetia.watercleanerservice.utiles.WinToast;
import com.dalvetia.watercleanerservice.view.AddressPopuWindow;
import com.dalvetia.watercleanerservice.view.CustonView;
import com.dalvetia.watercleanerservice.view.MyPopWindow;
import com.dalvetia.watercleanerservice.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    static final String FULL = DateUtil.FORMAT_FULL_DATE;
    final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> got = new ArrayList<>();

    /**
     * Runs only the tasks that are already due. Tests that need time to pass use idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateUtilDistancesAndParsing() {
        // now is rounded down to a whole second, for example 1234567 ms becomes 1234000, and the
        // units are built from a minute of 60000 ms.
        long now = System.currentTimeMillis() / 1000 * 1000, min = 60000, hour = 60 * min, day = 24 * hour;
        SimpleDateFormat f = new SimpleDateFormat(FULL);
        assertEquals("30秒前", DateUtil.twoDateDistance(f.format(now - 30000), now));
        assertEquals("5分钟前", DateUtil.twoDateDistance(f.format(now - 5 * min), now));
        assertEquals("3小时前", DateUtil.twoDateDistance(f.format(now - 3 * hour), now));
        assertEquals("2天前", DateUtil.twoDateDistance(f.format(now - 2 * day), now));
        // 15 days is counted in whole weeks: 15 / 7 gives "2周前".
        assertEquals("2周前", DateUtil.twoDateDistance(f.format(now - 15 * day), now));
        String old = f.format(now - 40 * day);
        // Past the week range, the result is only the date part of the input, its first 10
        // characters.
        assertEquals(old.substring(0, 10), DateUtil.twoDateDistance(old, now));
        // A time in the future gives "<1秒前". A gap of 2 h 5 s still gives "2小时前", but at 2 days
        // getBeforePresentTime returns the input string unchanged.
        assertEquals("<1秒前", DateUtil.getBeforePresentTime(now, f.format(now + min)));
        assertEquals("2小时前", DateUtil.getBeforePresentTime(now, f.format(now - 2 * hour - 5000)));
        assertEquals(f.format(now - 2 * day), DateUtil.getBeforePresentTime(now, f.format(now - 2 * day)));
        // Text that does not parse gives 0, not an exception.
        assertEquals(0, DateUtil.getDateLong("bad", FULL));
        assertArrayEquals(new int[]{2016, 5, 7}, DateUtil.splitDateStr("2016-05-07"));
        // Each malformed date (leading sign, missing day, non-digit month, no separators) must
        // give null.
        for (String bad : new String[]{"-2016-05-07", "2016-05", "2016-x-07", "20160507"}) assertNull(bad, DateUtil.splitDateStr(bad));
        String nowStr = f.format(now);
        // For today, isToday returns only HH:mm, characters 11 to 16. Another day gives its date,
        // and input with no time part gives null.
        assertEquals(nowStr.substring(11, 16), DateUtil.isToday(nowStr));
        assertEquals("2001-02-03", DateUtil.isToday("2001-02-03 04:05:06"));
        assertNull(DateUtil.isToday("2001-02-03"));
        // subHHmm keeps the space before the hour.
        assertEquals(" 04:05", DateUtil.subHHmm("2001-02-03 04:05:06"));
        assertTrue(DateUtil.nowBeforeDeadline(DateUtil.getDeadline(hour, FULL), FULL));
        assertFalse(DateUtil.nowBeforeDeadline(DateUtil.getDeadline(-hour, FULL), FULL));
        // Yesterday at noon must come out as "昨天12:00", and a date a year back as its ISO date
        // followed by "日".
        long yesterdayNoon = LocalDate.now().minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("昨天12:00", DateUtil.DisposeDate("" + yesterdayNoon, FULL));
        long lastYear = LocalDate.now().minusYears(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(LocalDate.now().minusYears(1) + "日", DateUtil.DisposeDate("" + lastYear, FULL));
    }

    @Test
    public void prfUtilsTypedKeysRoundTrip() {
        // The defaults are read before anything is written: no serial number, and alarm 1.
        assertNull(PrfUtils.getDeviceSn(a));
        assertEquals(1, PrfUtils.getUserAlarm(a));
        // 5,000,000,000 is larger than any int, so reading it back unchanged shows the id is kept
        // as a long.
        PrfUtils.saveUserId(a, 5000000000L);
        PrfUtils.setConfigVersion(a, 7);
        PrfUtils.saveDeviceInfo(a, "SN9", 9L);
        PrfUtils.saveSyncDataTime(a, 123L);
        PrfUtils.setTheme(a, 2);
        PrfUtils.saveUserToken(a, "t");
        assertEquals(5000000000L, PrfUtils.getUserId(a));
        assertEquals(7, PrfUtils.getConfigVersion(a));
        assertEquals("SN9", PrfUtils.getDeviceSn(a));
        assertEquals(9L, PrfUtils.getDeviceId(a));
        assertEquals(123L, PrfUtils.getSyncDataTime(a));
        assertEquals(2, PrfUtils.getTheme(a));
        assertEquals("t", PrfUtils.getUserToken(a));
    }

    static void touch(View v, float... xs) {
        int[] act = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The last point is always ACTION_UP, the first is ACTION_DOWN, and the ones in between
        // are ACTION_MOVE. For example, (100, 60, 60) gives DOWN at 100, MOVE at 60 and UP at 60.
        // A single point sends only UP. y is always 10.
        for (int i = 0; i < xs.length; i++) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act[i == xs.length - 1 ? 2 : Math.min(i, 1)], xs[i], 10, 0));
    }

    @Test
    public void slideSwitchTogglesOnTapAndSnapsOnDrag() {
        CustonView v = new CustonView(a, null);
        touch(v, 10, 10);
        // mChildleft is private and is read by reflection. Two taps move it from 0 to 32.
        assertEquals(0, (int) ReflectionHelpers.getField(v, "mChildleft"));
        touch(v, 10, 10);
        assertEquals(32, (int) ReflectionHelpers.getField(v, "mChildleft"));
        // A drag from 100 to 60, or from 60 to 40, leaves the knob at 0. A short drag from 10 to
        // 20 keeps it at 32.
        touch(v, 100, 60, 60);
        assertEquals(0, (int) ReflectionHelpers.getField(v, "mChildleft"));
        touch(v, 60, 40, 40);
        assertEquals(0, (int) ReflectionHelpers.getField(v, "mChildleft"));
        touch(v, 10, 10);
        assertEquals(32, (int) ReflectionHelpers.getField(v, "mChildleft"));
        touch(v, 10, 20, 20);
        assertEquals(32, (int) ReflectionHelpers.getField(v, "mChildleft"));
    }

    @Test
    public void popupButtonsCallTheirListeners() {
        // Both buttons take a listener, and clicking sure and then cancel must call them in that
        // order.
        MyPopWindow p = new MyPopWindow.Builder(a).setTitle("选择").setContentView(new TextView(a))
                .setPositiveButton("好", x -> got.add("sure")).setNegativeButton("不", x -> got.add("cancel")).create();
        View c = p.getContentView();
        assertEquals("选择", ((TextView) c.findViewById(R.id.mypopwindow_title_tv)).getText().toString());
        assertEquals("好", ((TextView) c.findViewById(R.id.mypopwindow_sure_btn)).getText().toString());
        c.findViewById(R.id.mypopwindow_sure_btn).performClick();
        c.findViewById(R.id.mypopwindow_cancel_btn).performClick();
        assertEquals(List.of("sure", "cancel"), got);
    }

    void select(PopupWindow p, int picker, int item) {
        WheelView w = p.getContentView().findViewById(picker);
        // The item is set, then a tap and a direct run() call follow, so the selection reaches the
        // linked wheels.
        w.setCurrentItem(item);
        touch(w, 10, 10);
        w.run();
    }

    @Test
    public void placePickerLinksProvinceCityTown() {
        // Cities point to provinces through pid and towns to cities through cid. The callback
        // joins names and codes into one string per confirm.
        PopupWindow p = AddressPopuWindow.createPlacePickerdialog(a,
                JSON.parseArray("[{pid:'44',title:'广东省'},{pid:'11',title:'北京市'}]", ProvincesBean.class),
                JSON.parseArray("[{cid:'4403',title:'深圳市',pid:'44'},{cid:'4401',title:'广州市',pid:'44'},{cid:'1101',title:'北京市',pid:'11'}]", CitysBean.class),
                JSON.parseArray("[{tid:'440305',title:'南山区',cid:'4403'},{tid:'440106',title:'天河区',cid:'4401'},{tid:'110105',title:'朝阳区',cid:'1101'}]", TownsBean.class),
                (pr, ci, to, pc, cc, tc) -> got.add(String.join(",", pr, ci, to, pc, cc, tc)));
        View sure = p.getContentView().findViewById(R.id.mypopwindow_sure_btn);
        // The first confirm, with nothing moved, gives the first province with its first city and
        // town. Province 1 gives the 11/1101/110105 chain.
        sure.performClick();
        select(p, R.id.province, 1);
        sure.performClick();
        select(p, R.id.province, 0);
        // Going back to province 0 and choosing city 1 must give the town that matches that city.
        select(p, R.id.city, 1);
        sure.performClick();
        assertEquals(List.of("广东省,深圳市,南山区,44,4403,440305", "北京市,北京市,朝阳区,11,1101,110105",
                "广东省,广州市,天河区,44,4401,440106"), got);
    }

    @Test
    public void datePickerSureGivesPickedDateCancelGivesNothing() {
        // The sure button with nothing changed returns the start date.
        CustomDatePicker p = new CustomDatePicker(a, "2021-01-31", got::add);
        View c = p.getContentView();
        c.findViewById(R.id.btn_sure).performClick();
        ViewGroup row = (ViewGroup) ((ViewGroup) c.findViewById(R.id.timePicker)).getChildAt(0);
        ((WheelView) row.getChildAt(1)).setCurrentItem(1);
        c.findViewById(R.id.btn_sure).performClick();
        // Cancel must add nothing to got.
        c.findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of("2021-01-31", "2021-02-28"), got);
    }

    @Test
    public void countdownDisablesThenRestoresButton() {
        TextView tv = new TextView(a);
        // The countdown is 60 s with ticks every 1 s. The button shows the seconds left and stays
        // unclickable until the time runs out.
        new TimeCount(60000, 1000, tv).start();
        idle();
        assertEquals("60秒后重新获取", tv.getText().toString());
        assertFalse(tv.isClickable());
        // 61 s is one second past the end, so the finish callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", tv.getText().toString());
        assertTrue(tv.isClickable());
    }

    @Test
    public void winToastReplacesTheShowingToast() {
        WinToast.toast(a, "一");
        idle();
        Toast first = ShadowToast.getLatestToast();
        WinToast.toast(a, "二");
        idle();
        // Showing a second text must cancel the toast that is still on screen.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("二", ShadowToast.getTextOfLatestToast());
    }
}
