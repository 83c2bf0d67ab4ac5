/*
 * Robolectric tests of the messages tab and the "me" tab of MainActivity. The messages tests cover
 * the news list paging 20 rows at a time, its local NewsBean cache, and the new-news mark. The
 * "me" tests cover the profile fields, sex and birthday changes made through popup windows, and
 * avatar upload from the gallery or the camera through a crop step. setUp calls TasksTest.login()
 * and opens the database, and the helpers idle, settle, rows, text and ME come from TasksTest
 * through a static import. tech() reads the backend's record for ME, so the assertions check what
 * the server holds as well as what the screen shows.
 */
package com.dalvetia.watercleanerservice;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalvetia.watercleanerservice.bean.NewsBean;
import com.dalvetia.watercleanerservice.db.DB_Base;
import com.dalvetia.watercleanerservice.db.DB_Inst;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.utiles.Constant;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.view.WheelView;
import com.dalvetia.watercleanerservice.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import static com.dalvetia.watercleanerservice.TasksTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndMeTest {
    /**
     * The table name is the bean's fully qualified class name with dots replaced by underscores.
     */
    static final String NEWS = "com_dalvetia_watercleanerservice_bean_NewsBean";
    DB_Base db;

    @Before
    public void setUp() throws Exception {
        login();
        db = DB_Inst.create(RuntimeEnvironment.getApplication());
    }

    MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens a new MainActivity and clicks the bottom-board child at index i; 1 is the messages tab
     * and 3 is the "me" tab.
     */
    MainActivity tab(int i) throws Exception {
        MainActivity m = main();
        ((ViewGroup) m.findViewById(R.id.linearlayout_board)).getChildAt(i).performClick();
        return m;
    }

    /**
     * The application's shadow records the most recently shown popup, so call this right after the
     * click that opens it.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(PopupWindow p, int id) {
        p.getContentView().findViewById(id).performClick();
    }

    static String tech(String k) {
        return StandIns.backend.technician(ME).getString(k);
    }

    @Test
    public void newsPagedCachedAndNewMark() throws Exception {
        MainActivity m = main();
        // The first page holds 20 rows, and all 20 are cached.
        idle(() -> rows(m, R.id.news_listview) == 20);
        List<NewsBean> cached = db.dbFindAll(NewsBean.class);
        assertEquals(20, cached.size());
        assertEquals("系统通知：今日工单已派发，请及时确认", cached.get(0).getContent());
        assertEquals(View.GONE, m.findViewById(R.id.fragment_empty_tv).getVisibility());
        // The first cached row is backdated to "2000-01-01 00:00:00"; the next MainActivity then
        // shows the new-news mark, and opening tab 1 hides it again.
        db.dbGet().execSQL("UPDATE " + NEWS + " SET time = ? WHERE _id = ?", new Object[]{"2000-01-01 00:00:00", cached.get(0).get_id()});
        MainActivity m2 = main();
        idle(() -> m2.findViewById(R.id.news_new_news).getVisibility() == View.VISIBLE);
        ((ViewGroup) m2.findViewById(R.id.linearlayout_board)).getChildAt(1).performClick();
        assertEquals(View.GONE, m2.findViewById(R.id.news_new_news).getVisibility());
        assertEquals("消息", m2.titleMiddleTextView.getText().toString());
    }

    @Test
    public void newsPagingAppendsCachesAllPagesAndRefreshResets() throws Exception {
        MainActivity m = main();
        idle(() -> rows(m, R.id.news_listview) == 20);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this is
        // the messages page, which also acts as the list's load and refresh listener.
        XListView.IXListViewListener l = (XListView.IXListViewListener) m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":1");
        l.onLoadMore();
        idle(() -> rows(m, R.id.news_listview) == 25);
        assertEquals(25, db.dbFindAll(NewsBean.class).size());
        // A second page adds 5 rows, giving 25, and a third load adds nothing, so both the list
        // and the cache stay at 25.
        l.onLoadMore();
        settle();
        assertEquals(25, rows(m, R.id.news_listview));
        l.onRefresh();
        // Refresh takes effect only after a delay, hence the 600 ms idle; it reloads the first
        // page and also cuts the cache back to 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle(() -> rows(m, R.id.news_listview) == 20);
        assertEquals(20, db.dbFindAll(NewsBean.class).size());
    }

    @Test
    public void newsReloadInRecreatedViewAndRepliesAfterCloseAreDropped() throws Exception {
        MainScreenTest.closeBeforeReplies();
        MainActivity m = main();
        idle(() -> rows(m, R.id.news_listview) == 20);
        FragmentManager fm = m.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("android:switcher:" + R.id.vPager + ":1");
        // Detaching and attaching the fragment rebuilds its view, which must load the 20 rows
        // again.
        fm.beginTransaction().detach(f).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(f).commit();
        fm.executePendingTransactions();
        idle(() -> rows(m, R.id.news_listview) == 20);
        MainScreenTest.closeBeforeReplies();
        // Two closed screens plus two live loads still leave exactly 20 cached rows, so late
        // replies are not appended.
        assertEquals(20, db.dbFindAll(NewsBean.class).size());
    }

    @Test
    public void profileSexAndBirthday() throws Exception {
        MainActivity m = tab(3);
        idle(() -> ME.equals(text(m, R.id.me_phone)));
        assertEquals(tech("nickname"), text(m, R.id.me_name));
        assertEquals(tech("store"), text(m, R.id.me_shop));
        assertEquals("我", m.titleMiddleTextView.getText().toString());
        boolean male = "1".equals(tech("sex"));
        m.findViewById(R.id.me_chenge_sex).performClick();
        // Picks the option opposite to the stored sex, so the change is visible: for example, a
        // stored "1" picks women, which becomes "0" on the server and "女" on screen.
        click(popup(), male ? R.id.tv_women : R.id.tv_man);
        String sex = male ? "0" : "1";
        idle(() -> sex.equals(tech("sex")));
        assertEquals(male ? "女" : "男", text(m, R.id.me_sex));

        String birthday = tech("birthday");
        // A year after the current one is refused with a toast and never sent, so the stored
        // birthday is unchanged after settling.
        pickYear(m, LocalDate.now().getYear() + 1);
        assertEquals("日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(birthday, tech("birthday"));
        pickYear(m, 1990);
        idle(() -> tech("birthday").startsWith("1990-"));
        // The screen shows exactly the birthday string the server stored.
        assertEquals(text(m, R.id.me_birthday), tech("birthday"));
        assertEquals(sex, tech("sex"));
        ShadowToast.reset();
        pickYear(m, 2100); // past 2038 the date's seconds exceed an int
        assertEquals("日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
        Preferences.setIstoken(m, "expired"); // the server refuses the change
        m.findViewById(R.id.me_chenge_sex).performClick();
        click(popup(), male ? R.id.tv_man : R.id.tv_women);
        idle(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        pickYear(m, 1991);
        idle(() -> "生日修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // After both refused changes, the server still holds the sex and the 1990 birthday set
        // earlier.
        assertEquals(sex, tech("sex"));
        assertTrue(tech("birthday").startsWith("1990-"));
    }

    /**
     * Opens the birthday popup, sets the first wheel in the first row of the time picker to index
     * year minus 1900 (1990 becomes index 90), and confirms.
     */
    static void pickYear(Activity m, int year) {
        m.findViewById(R.id.me_chenge_birthday).performClick();
        PopupWindow p = popup();
        ViewGroup row = (ViewGroup) ((ViewGroup) p.getContentView().findViewById(R.id.timePicker)).getChildAt(0);
        ((WheelView) row.getChildAt(0)).setCurrentItem(year - 1900);
        click(p, R.id.btn_sure);
    }

    /** The device's media scanner, which Android asks for a content Uri when a camera intent carries a file Uri. */
    public static class Media extends ContentProvider {
        /**
         * Ignores the method and extras and wraps the arg path as a file Uri under EXTRA_STREAM;
         * the other operations return null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarCameraOrGalleryCropUpload() throws Exception {
        // The directory must exist before the cropped head icon can be written to it.
        new File(Constant.USER_HEAD_ICON_TEMP_PATH).mkdirs();
        // Registers the provider under the "media" authority.
        Robolectric.buildContentProvider(Media.class).create("media");
        MainActivity m = tab(3);
        idle(() -> ME.equals(text(m, R.id.me_phone)));
        m.findViewById(R.id.me_user).performClick();
        click(popup(), R.id.tv_camera_shouji);
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The Uri chosen in the gallery becomes the data of the crop request.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        Intent cropPicked = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(chosen, cropPicked.getData());
        String before = tech("logo");
        // From here the upload fails: a failure toast is shown and the server logo is unchanged.
        JApi.setBaseUrl("http://127.0.0.1:1/v1.0/");
        shadowOf(m).receiveResult(cropPicked, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        idle(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, tech("logo"));
        // StandIns.start() is called again before the camera path, and that path's upload
        // succeeds.
        StandIns.start();

        m.findViewById(R.id.me_user).performClick();
        click(popup(), R.id.tv_camera);
        Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data Intent, yet a crop request still follows, asking for an
        // output width of 120.
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(120, crop.getIntExtra("outputX", 0));
        String logo = tech("logo");
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The server logo changes, a success toast is shown, and a non-empty head_icon.png is left
        // in the temp directory, while no file named after the token for ME is there.
        idle(() -> !logo.equals(tech("logo")));
        idle(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(Constant.USER_HEAD_ICON_TEMP_PATH + "head_icon.png").length() > 0);
        assertFalse(new File(Constant.USER_HEAD_ICON_TEMP_PATH + "tk-" + ME + ".png").exists());
    }
}
