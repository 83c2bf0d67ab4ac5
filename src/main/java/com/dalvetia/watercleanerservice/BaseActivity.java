/*
 * Wraps each subclass screen in a shared frame that holds a title bar, a status-bar spacer and a
 * network-status banner, and forwards every DB_Base call to a delegate. onCreate registers the
 * activity with MyActivityManager and EventBus and creates dbBase. A subclass then calls
 * setContentView, which inflates its layout into the frame, wires the title bar and runs init,
 * initData, initView, initAction and initBarView in that order. Between onStart and onStop a
 * connectivity receiver posts MegNet events on the default EventBus, and onEventMainThread turns
 * them into isNetworkConnected and banner visibility. A static helper loads images with one lazily
 * built set of options shared by all instances.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvetia.watercleanerservice.bean.MegNet;
import com.dalvetia.watercleanerservice.db.DB_Base;
import com.dalvetia.watercleanerservice.db.DB_Inst;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.AppMsg;
import com.dalvetia.watercleanerservice.utiles.SystemBarTintManager;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 基础Activity,封装一些常用方法，继承此Activity
 */
public abstract class BaseActivity extends FragmentActivity implements DB_Base {

    /**
     * Delegate created in setDB_Modle during onCreate; every db* method below forwards to it, so
     * calling any of them before onCreate fails on a null reference.
     */
    protected DB_Base dbBase;

    protected View titleBarView;/**标题栏*/
    /**左侧标题栏*/
    protected View titleLeftLayout;
    protected View titleLeftImageView;
    /**中间标题栏*/
    protected View titleMiddleLayout;
    protected ImageView titleMiddleImageView;
    protected TextView titleMiddleTextView;
    /**右侧标题栏*/
    protected View titleRightLayout;
    protected TextView titleRightTextView;
    protected ImageView titleRightImageView;
    /**右侧竖着的分割线视图*/
    protected View titleViewRightDivider;

    /**
     * Spacer sized to the status bar height in initBarView on KitKat and later, and hidden on
     * older versions.
     */
    private View statusBarArea;

    /**
     * Read inside setContentView, so requestNoTitle must be called before it; when true the title
     * view fields stay null and every title setter returns without doing anything.
     */
    private boolean isNoTitle = false;//默认是要显示标题栏，true不显示

    /**
     * Created and registered anew in each onStart and unregistered in onStop, so connectivity
     * updates arrive only while the activity is started.
     */
    protected ConnectionReceiver connectionReceiver;//网络状态广播
    /**
     * Stays false until the first MegNet event reaches onEventMainThread, even if the device is
     * online.
     */
    public boolean isNetworkConnected = false;//网络连接状态设置默认没有网络连接


    /**
     * Static, so the listener and options are built once and shared by every activity that calls
     * imageLoad.
     */
    private static AnimateFirstDisplayListener animateFirstListener;
    private static DisplayImageOptions options;
    /**
     * Replaced with a new transparent ColorDrawable on each onCreate; the shared image options
     * keep whichever instance existed on the first imageLoad call.
     */
    static Drawable drawalbe;

    /**
     * The position, crop size and capture flag are only stored here and exposed through these
     * accessors; they default to 0 and false.
     */
    public boolean isNeedCapture() {
        return isNeedCapture;
    }

    public void setNeedCapture(boolean needCapture) {
        isNeedCapture = needCapture;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    private int x = 0;

    private int y = 0;

    private int cropWidth = 0;

    private int cropHeight = 0;

    private boolean isNeedCapture = false;

    /**
     * Filled once by init during setContentView; it is null before that and is not recomputed
     * afterwards.
     */
    public int[] screenSize; // 屏幕的边界 [0]是宽 [1]是高

    public Context context;

    /**
     * These values equal View.VISIBLE, View.INVISIBLE and View.GONE, so either set can be passed
     * to setVisibility.
     */
    public final static int VISIBLE = 0;
    public final static int INVISIBLE = 4;
    public final static int GONE = 8;

    /**
     * requestTitleMiddleType and requestTitleRightType act only on TEXT, IMAGE and CUSTOM; BOTTON
     * or NO_LEFT is stored but leaves visibility unchanged.
     */
    public final static int TITLE_TYPE_TEXT = 1;
    public final static int TITLE_TYPE_IMAGE = 2;
    public final static int TITLE_TYPE_CUSTOM = 3;
    public final static int TITLE_TYPE_BOTTON = 4;
    public final static int TITLE_TYPE_NO_LEFT = 5;

    public int titleMiddleType = TITLE_TYPE_TEXT;
    public int titleRightType = TITLE_TYPE_TEXT;
    public int titleLeftType = TITLE_TYPE_TEXT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with MyActivityManager before any content is set, so it is listed
        // even if setContentView is never called.
        MyActivityManager.getInstance().addActivity(this);
        context = this;
        // EventBus finds onEventMainThread(MegNet) on this class; the registration is removed in
        // onDestroy.
        EventBus.getDefault().register(this);
        drawalbe = new ColorDrawable(Color.TRANSPARENT);
        setDB_Modle();
    }

    public void setDB_Modle() {
        dbBase = DB_Inst.create(BaseActivity.this);
    }

    /**
     * 设置主layout，是必须的
     */
    @Override
    public void setContentView(int layoutResID) {
        // Must come before super.setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_base_layout);
        ViewGroup linearlayoutBase = (ViewGroup) findViewById(R.id.linearlayout_base);
        // The subclass layout becomes a child of linearlayout_base, so all title bar, spacer and
        // banner views come from activity_base_layout and not from the subclass layout.
        getLayoutInflater().inflate(layoutResID, linearlayoutBase);
        titleBarView = findViewById(R.id.layout_widget_title_bar);
        titleBarView.setVisibility(isNoTitle ? View.GONE : View.VISIBLE);
        statusBarArea = findViewById(R.id.statusBarArea);

        if (!isNoTitle) {
            titleLeftLayout = findViewById(R.id.linearlayout_left);
            titleLeftImageView = titleLeftLayout.findViewById(R.id.imageview_left);
            titleMiddleLayout = findViewById(R.id.linearlayout_middle);
            titleMiddleTextView = (TextView) titleMiddleLayout.findViewById(R.id.textview_title);
            titleMiddleImageView = (ImageView) titleMiddleLayout.findViewById(R.id.imageview_title);
            titleRightLayout = findViewById(R.id.linearlayout_right);
            titleViewRightDivider = titleRightLayout.findViewById(R.id.imageview_right_divider);
            titleRightTextView = (TextView) titleRightLayout.findViewById(R.id.textview_title_right);
            titleRightImageView = (ImageView) titleRightLayout.findViewById(R.id.imageview_title_right);
            // One listener serves both right-side views and passes the clicked view on, so an
            // override can tell the text from the image by checking v.
            View.OnClickListener rightClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleRightPressed(v);
                }
            };
            titleRightTextView.setOnClickListener(rightClickListener);
            titleRightImageView.setOnClickListener(rightClickListener);

            titleLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleLiftPressed();
                }
            });
            titleLeftLayout.setVisibility(View.VISIBLE);
            // Starts with the activity label from getTitle; subclasses overwrite it after
            // setContentView returns.
            setTitleMiddleText(getTitle());
        } else {
            titleBarView.setVisibility(View.GONE);
        }

        // Tapping the network banner opens wireless settings below Ice Cream Sandwich and the
        // general settings screen on later versions.
        findViewById(R.id.layout_dialog_popup_network_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    intent.setAction("android.settings.WIRELESS_SETTINGS");
                } else {
                    intent.setAction("android.settings.SETTINGS");
                }
                // Any failure to start the settings screen, such as no activity handling the
                // action, is swallowed so the tap does nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
				/*ignore*/
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.meng_chong_dialog_bg);//通知栏所需颜色
        tintManager.setStatusBarDarkMode(true, this);
        // Bound after the subclass layout is inflated, so annotated fields can resolve views from
        // it.
        ButterKnife.bind(this);
        // Hooks run inside setContentView, so subclass fields assigned after setContentView
        // returns are still unset while initData, initView and initAction run.
        init();
        initData();
        initView();
        initAction();
        initBarView();
    }

    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
    }

    private void initBarView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBarArea.setVisibility(View.GONE);
        } else {
            // 获取statusBar的高度
            LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) statusBarArea.getLayoutParams();
            // The reflective lookup runs first; if it yields 0, for example when it falls back to
            // a visible frame whose top is 0, the public dimen lookup in getStatusBarHeight2
            // supplies the height.
            l.height = getStatusBarHeight() == 0 ? getStatusBarHeight2() : getStatusBarHeight();
            statusBarArea.setLayoutParams(l);
        }
    }

    /**
     * Looks up the framework dimen status_bar_height by name; an identifier of 0 means it was not
     * found, and the method then returns 0.
     */
    private int getStatusBarHeight2() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads the framework's internal dimen id through reflection and converts it to pixels; any
     * reflection failure falls through to the catch block.
     */
    private int getStatusBarHeight() {

        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(o);
            statusBarHeight = getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }

        return statusBarHeight;
    }

    /**
     * Only has an effect if called before setContentView, where the flag is read.
     */
    public void requestNoTitle() {
        this.isNoTitle = true;
    }

    /**
     * Unlike requestNoTitle this works after setup, and the setters keep updating the hidden
     * views.
     */
    public void hideTitleBar() {
        if (!isNoTitle) {
            titleBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Default left-button action is the same as the back key; subclasses may override it.
     */
    protected void onTitleLiftPressed() {
        onBackPressed();
    }

    /**
     * Empty by default; subclasses override it to react to taps on the right text or image.
     */
    protected void onTitleRightPressed(View view) {
    }

    /**
     * True only when the release is 4.4.4 and INCREMENTAL contains Flyme_OS_4, or, when
     * INCREMENTAL is empty, when DISPLAY contains Flyme OS 4.
     */
    private boolean isFlymeOs4x() {
        String sysVersion = android.os.Build.VERSION.RELEASE;
        if ("4.4.4".equals(sysVersion)) {
            String sysIncrement = android.os.Build.VERSION.INCREMENTAL;
            String displayId = android.os.Build.DISPLAY;
            // 魅族4.4系统
            if (!TextUtils.isEmpty(sysIncrement)) {
                return sysIncrement.contains("Flyme_OS_4");
            } else {
                return displayId.contains("Flyme OS 4");
            }
        }
        return false;
    }

    /**
     * The title bar background must be a ColorDrawable or the cast throws. ArgbEvaluator blends
     * each channel separately over 300 ms, so 0xFF000000 to 0xFFFFFFFF passes through grey instead
     * of stepping through raw integer values.
     */
    @SuppressLint("NewApi")
    public void setTitleBackgroundColor(int color) {
        if (!isNoTitle) {
            ColorDrawable colorDrawable = (ColorDrawable) titleBarView.getBackground();
            int colorSrc = colorDrawable.getColor();

            ValueAnimator colorAnim = ObjectAnimator.ofInt(titleBarView, "backgroundColor", colorSrc, color);
            colorAnim.setDuration(300);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
        }
    }

    /**
     * INVISIBLE keeps the left area's layout space, and clickability is switched together with
     * visibility.
     */
    public void setTitleLeftEnable(boolean enable) {
        if (!isNoTitle) {
            titleLeftLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            titleLeftLayout.setClickable(enable);
        }
    }

    public void setTitleMiddleText(CharSequence title) {
        if (!isNoTitle) {
            titleMiddleTextView.setText(title);
        }
    }

    public void setTitleMiddleImage(Bitmap bm) {
        if (!isNoTitle) {
            titleMiddleImageView.setImageBitmap(bm);
        }
    }

    public void setTitleMiddleImage(int resId) {
        if (!isNoTitle) {
            titleMiddleImageView.setImageResource(resId);
        }
    }

    /**
     * The type is stored even when there is no title bar; setTitleMiddleView later checks it for
     * CUSTOM.
     */
    public void requestTitleMiddleType(int type) {
        titleMiddleType = type;
        if (!isNoTitle) {
            if (titleMiddleType == TITLE_TYPE_TEXT) {
                titleMiddleImageView.setVisibility(View.GONE);
                titleMiddleTextView.setVisibility(View.VISIBLE);
            } else if (titleMiddleType == TITLE_TYPE_IMAGE) {
                titleMiddleImageView.setVisibility(View.VISIBLE);
                titleMiddleTextView.setVisibility(View.GONE);
            } else if (titleMiddleType == TITLE_TYPE_CUSTOM) {
                titleMiddleImageView.setVisibility(View.GONE);
                titleMiddleTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only visibility changes here; unlike the left side, clickability is left as it is.
     */
    public void setTitleRightEnable(boolean enable) {
        if (!isNoTitle) {
            titleRightLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void requestTitleRightType(int type) {
        titleRightType = type;
        if (!isNoTitle) {
            if (titleRightType == TITLE_TYPE_TEXT) {
                titleRightImageView.setVisibility(View.GONE);
                titleRightTextView.setVisibility(View.VISIBLE);
            } else if (titleRightType == TITLE_TYPE_IMAGE) {
                titleRightImageView.setVisibility(View.VISIBLE);
                titleRightTextView.setVisibility(View.GONE);
            } else if (titleRightType == TITLE_TYPE_CUSTOM) {
                titleRightImageView.setVisibility(View.GONE);
                titleRightTextView.setVisibility(View.GONE);
            }
        }
    }

    public void setTitleRightImage(Bitmap bm) {
        if (!isNoTitle) {
            titleRightImageView.setImageBitmap(bm);
        }
    }

    public void setTitleRightImage(int resId) {
        if (!isNoTitle) {
            titleRightImageView.setImageResource(resId);
        }
    }

    public void setTitleRightText(CharSequence text) {
        if (!isNoTitle) {
            titleRightTextView.setText(text);
        }
    }

    public void setTitleRightColor(int color) {
        if (!isNoTitle) {
            titleRightTextView.setTextColor(color);
        }
    }

    /**
     * Acts only after requestTitleMiddleType(TITLE_TYPE_CUSTOM) and with a non-null view. Removing
     * all children also detaches titleMiddleTextView and titleMiddleImageView, so their setters
     * then have no visible effect.
     */
    protected void setTitleMiddleView(View view) {
        if (!isNoTitle) {
            if (titleMiddleType == TITLE_TYPE_CUSTOM) {
                if (view != null) {
                    LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_middle);
                    layout.removeAllViews();
                    layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }
    }

    /**
     * Same rules as setTitleMiddleView: it needs the CUSTOM right type first, and the right text,
     * image and divider views are removed from the layout.
     */
    protected void setTitleRightView(View view) {
        if (!isNoTitle) {
            if (titleRightType == TITLE_TYPE_CUSTOM) {
                if (view != null) {
                    LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_right);
                    layout.removeAllViews();
                    layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is made on each start and paired with the unregister in onStop.
        connectionReceiver = new ConnectionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver registered in the matching onStart.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends EventBus delivery registered in onCreate; until then MegNet events still arrive
        // while the activity is stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取数据,子类按需重写
     */
    protected void initData() {

    }

    /**
     * 初始化View,子类按需重写
     */
    protected void initView() {

    }

    /**
     * 初始化View事件响应,子类按需重写
     */
    protected void initAction() {

    }

    private void init() {
        screenSize = getScreenSize();
    }

    /**
     * On API 13 and later Display.getSize fills a Point; older versions use the older getWidth and
     * getHeight. Index 0 is width and index 1 is height.
     */
    @SuppressLint("NewApi")
    private int[] getScreenSize() {
        int[] res = new int[2];
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            res[0] = size.x;
            res[1] = size.y;
        } else {
            res[0] = display.getWidth();
            res[1] = display.getHeight();
        }
        return res;
    }

    /**
     * 启动一个Activity
     */
    protected void startActivity(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 启动一个Activity
     */
    protected void startActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * 启动一个Activity
     */
    public void startActivityForResult(Class<?> clazz, int code) {
        startActivityForResult(new Intent(this, clazz), code);
    }

    /**
     * 启动一个后台服务
     */
    protected void startService(Class<?> activityClass) {
        startService(new Intent(this, activityClass));
    }

    /**
     * 启动一个后台服务
     */
    protected void startService(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(extras);
        startService(intent);
    }

    public boolean isNetworkConnected() {
        return isNetworkConnected;
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onNetworkReconnected() {
    }

    /**
     * Runs on the main thread for every MegNet event. A lost connection shows an alert and the
     * settings banner each time one arrives, and a restored connection hides the banner.
     */
    public void onEventMainThread(MegNet netEvent) {
        isNetworkConnected = netEvent.isConnected();
        if (netEvent.isConnected()) {
            findViewById(R.id.layout_dialog_popup_network_status).setVisibility(View.GONE);
        } else {
            AppMsg.makeText(this, "网络连接已断开", AppMsg.STYLE_ALERT).show();
            findViewById(R.id.layout_dialog_popup_network_status).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes overall connectivity on each connectivity broadcast and reports it through EventBus
     * instead of touching views directly.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        private Context context;

        public ConnectionReceiver(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connManager.getAllNetworkInfo();
            boolean isConnected = false;
            // A null or empty network array counts as disconnected; otherwise any single network
            // in the CONNECTED state makes the result true.
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
            // Posted on the default bus, so every registered BaseActivity receives it, not only
            // the one that owns this receiver.
            EventBus.getDefault().post(new MegNet(isConnected));
        }
    }


    public Handler getHandler() {
        return null;
    }

    public void drawViewfinder() {

    }

    public void handleDecode(String s) {

    }

    /**
     * Static and callable from anywhere; a null or blank URL returns without touching the view,
     * and loader exceptions are printed and swallowed.
     */
    public static void imageLoad(ImageView iv_icon, String url) {
        try {
            if (url == null || url.trim().length() == 0) {
                return;
            }
            setOptions();
            ImageLoader.getInstance().displayImage(url, iv_icon, options, animateFirstListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the listener and options only while options is null, using memory and disc caching,
     * EXIF orientation and drawalbe as the loading placeholder.
     */
    private static void setOptions() {
        if (options == null) {
            animateFirstListener = new AnimateFirstDisplayListener();
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    // true cash to sdcard
                    .cacheOnDisc(true)
                    .showImageOnLoading(drawalbe)
                    .considerExifParams(true).build();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (animateFirstListener != null) {
            // Clears the listener's displayedImages collection on each back press; the listener is
            // null until the first imageLoad call.
            animateFirstListener.displayedImages.clear();
        }
    }

    /**
     * Each DB_Base method from here on forwards its arguments and result to dbBase unchanged.
     */
    @Override
    public void dbSave(Object entity) {
        dbBase.dbSave(entity);
    }

    @Override
    public void dbSaveAll(List<?> entitys) {
        dbBase.dbSaveAll(entitys);
    }

    @Override
    public void dbDelete(Object entity) {
        dbBase.dbDelete(entity);
    }

    @Override
    public void dbDelete(List<?> entitys) {
        dbBase.dbDelete(entitys);
    }

    @Override
    public void dbDeleteById(Class<?> clazz, Object id) {
        dbBase.dbDeleteById(clazz, id);
    }

    @Override
    public void dbDeletePosition(Class<?> clazz, int position) {
        dbBase.dbDeletePosition(clazz, position);
    }

    @Override
    public void dbDeleteRanges(Class<?> clazz, int offset, int length) {
        dbBase.dbDeleteRanges(clazz, offset, length);
    }

    @Override
    public void dbDeleteAll(Class<?> clazz) {
        dbBase.dbDeleteAll(clazz);
    }

    @Override
    public void dbDeleteByWhere(Class<?> clazz, String strWhere) {
        dbBase.dbDeleteByWhere(clazz, strWhere);
    }

    @Override
    public <T> T dbFindById(Object id, Class<T> clazz) {
        return dbBase.dbFindById(id, clazz);
    }

    @Override
    public <T> List<T> dbFindAll(Class<T> clazz) {
        return dbBase.dbFindAll(clazz);
    }

    @Override
    public <T> List<T> dbFindAll(Class<T> clazz, String orderBy, boolean ASC) {
        return dbBase.dbFindAll(clazz, orderBy, ASC);
    }

    @Override
    public <T> List<T> dbFindRanges(Class<T> clazz, int offset, int length) {
        return dbBase.dbFindRanges(clazz, offset, length);
    }

    @Override
    public <T> T dbFindPosition(Class<T> clazz, int position) {
        return dbBase.dbFindPosition(clazz, position);
    }

    @Override
    public <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere) {
        return dbBase.dbFindAllByWhere(clazz, strWhere);
    }

    @Override
    public <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere, String orderBy, boolean ASC) {
        return dbBase.dbFindAllByWhere(clazz, strWhere, orderBy, ASC);
    }

    @Override
    public <T> List<T> dbFindAllBySql(Class<T> clazz, String strSQL) {
        return dbBase.dbFindAllBySql(clazz, strSQL);
    }

    @Override
    public void dbUpdate(Object entity) {
        dbBase.dbUpdate(entity);
    }

    @Override
    public void dbUpdate(List<?> entitys) {
        dbBase.dbUpdate(entitys);
    }

    @Override
    public void dbUpdate(Object entity, String strWhere) {
        dbBase.dbUpdate(entity, strWhere);
    }

    @Override
    public <T> long dbCount(Class<T> clazz) {
        return dbBase.dbCount(clazz);
    }

    /**
     * Begin and end are forwarded separately, so callers must pair them on the same activity's
     * dbBase.
     */
    @Override
    public void dbBeginTransaction() {
        dbBase.dbBeginTransaction();
    }

    @Override
    public void dbEndTransaction() {
        dbBase.dbEndTransaction();
    }

    @Override
    public SQLiteDatabase dbGet() {
        return dbBase.dbGet();
    }
}
