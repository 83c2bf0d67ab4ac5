/*
 * Runs a scan screen that checks filter cartridges and shows which of up to eight filter slots of
 * the current device are verified. CaptureActivityHandler decodes camera frames and hands the text
 * to handleDecode, and verificationFilters splits that text into a 12-character code and a serial.
 * JApi.checkfilter then returns the cartridge state, and showDialogs shows it. The dialog's action
 * button activates the cartridge (activeFilters) or records it as a replacement (changeFilter),
 * depending on Preferences.getIsAuth. A successful request posts the matching slot index to
 * mHandler, which repaints that slot. The slots are drawn by setView from filterss, the device
 * type's filter ids, checked against filters and tempList through containFilter. Camera, beep and
 * vibration are set up in onResume and the surface callbacks, and released in onPause and
 * onDestroy.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.bean.DeviceTypes;
import com.dalvetia.watercleanerservice.bean.FilterTypesBean;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Constant;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.view.ProgDialogTool;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler;
import com.zbar.lib.decode.InactivityTimer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为滤芯验真扫码界面
 */
@SuppressLint("HandlerLeak")
public class FilterValidationActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * Hidden until inIntView first runs, which makes it visible.
	 */
	private LinearLayout filtervalidation_boot_layout;
	/**
	 * Decoder bridge with the camera. It is created in initCamera only when null and cleared in
	 * onPause, so every restartPreviewAndDecode call is guarded by a null check.
	 */
	private CaptureActivityHandler handler;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. onResume reads it to decide between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to true on each onResume, then set to false when the ringer is not in normal mode.
	 */
	private boolean playBeep;
	/**
	 * Applied to both the left and right channel of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.50f;
	/**
	 * Set to true in onResume and never switched off in this class, so each decode vibrates.
	 */
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Resources used for colours and strings in the slot views and dialogs. It is nulled in
	 * onDestroy, so any callback that paints after that would fail.
	 */
	private Resources re;
	/**
	 * Each of the eight slots has a circle (filterN), a title label (filter_textN) and a state
	 * label (filter_stateN), plus six connector lines. mHandler colours filter1_line to
	 * filter3_line for slots 2 to 4 and filter4_line to filter6_line for slots 6 to 8. setView
	 * colours them from the slot before each line.
	 */
	private TextView filter_btn, filter1, filter2, filter3, filter4, filter5,
			filter6, filter7, filter8, filter_text1, filter_text2,
			filter_text3, filter_text4, filter_text5, filter_text6,
			filter_text7, filter_text8, filter_state1, filter_state2,
			filter_state3, filter_state4, filter_state5, filter_state6,
			filter_state7, filter_state8, filter1_line, filter2_line,
			filter3_line, filter4_line, filter5_line, filter6_line;
	/**
	 * Filter type ids compared against each slot by containFilter. A slot whose id is in this list
	 * is drawn as not yet verified. A first element of "false" makes every slot count as verified.
	 */
	private String[] filters;
	private Bitmap scanBitmap;
	
	//扫二维码扫描界面
	private RelativeLayout mContainer = null;
	private RelativeLayout mCropLayout = null;
	/**
	 * Holds whichever dialog is currently open, either the scan result or the work-order refusal.
	 * closeDialog dismisses it and nulls it, so null means no dialog is open.
	 */
	private Dialog processDialog = null;
	
	/**
	 * Notified on every decode and shut down in onDestroy.
	 */
	private InactivityTimer inactivityTimer;
	/**
	 * Built once by initBeepSound and released in onDestroy. It is null when the beep is off or
	 * its data failed to load.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Fixed-size list view over filters from Arrays.asList. It is only assigned when filters holds
	 * real ids, and containFilter reads it only in that case.
	 */
	private List<String> tempList;
	/**
	 * Filter type ids of the current device type, in slot order. It stays null when no DeviceTypes
	 * row matches, in which case setView's length read throws inside its try and the slots keep
	 * their layout defaults.
	 */
	private String[] filterss;
	private List<FilterTypesBean> filtersList = new ArrayList<FilterTypesBean>();
	private List<DeviceTypes> mDeviceTypesList = new ArrayList<DeviceTypes>();
	/**
	 * Buttons of the current dialog. closeDialog nulls them together with sureView.
	 */
	private Button sureBtn,filtervalidation_activation_btn;
	private TextView dialog_title, dialog_content;
	private View sureView;
	/**
	 * Both come from the launching intent and are sent by activeFilters.
	 */
	private String userId, deviceId;

	/**
	 * 根据消息序号将对应滤芯标记为已验证，8 时重新加载界面
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// msg.what is the 0-based index into filterss, so 0 paints slot 1 and 7 paints
				// slot 8. Case 4 (slot 5) colours no connector line.
				switch (msg.what) {
				case 0:
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setTextColor(re.getColor(R.color.blue));
					filter_state1.setText(re.getString(R.string.verification_yes));
					break;
				case 1:
					filter2.setBackgroundResource(R.drawable.filter_yes);
					filter_state2.setTextColor(re.getColor(R.color.blue));
					filter_state2.setText(re.getString(R.string.verification_yes));
					filter1_line.setBackgroundResource(R.drawable.horizontal_blue_line);
					break;
				case 2:
					filter3.setBackgroundResource(R.drawable.filter_yes);
					filter_state3.setTextColor(re.getColor(R.color.blue));
					filter_state3.setText(re.getString(R.string.verification_yes));
					filter2_line.setBackgroundResource(R.drawable.horizontal_blue_line);
					break;
				case 3:
					filter4.setBackgroundResource(R.drawable.filter_yes);
					filter_state4.setTextColor(re.getColor(R.color.blue));
					filter_state4.setText(re.getString(R.string.verification_yes));
					filter3_line.setBackgroundResource(R.drawable.horizontal_blue_line);
					break;
				case 4:
					filter5.setBackgroundResource(R.drawable.filter_yes);
					filter_state5.setTextColor(re.getColor(R.color.blue));
					filter_state5.setText(re.getString(R.string.verification_yes));
					break;
				case 5:
					filter6.setBackgroundResource(R.drawable.filter_yes);
					filter_state6.setTextColor(re.getColor(R.color.blue));
					filter_state6.setText(re.getString(R.string.verification_yes));
					filter4_line.setBackgroundResource(R.drawable.horizontal_blue_line);
					break;
				case 6:
					filter7.setBackgroundResource(R.drawable.filter_yes);
					filter_state7.setTextColor(re.getColor(R.color.blue));
					filter_state7.setText(re.getString(R.string.verification_yes));
					filter5_line.setBackgroundResource(R.drawable.horizontal_blue_line);
					break;
				case 7:
					filter8.setBackgroundResource(R.drawable.filter_yes);
					filter_state8.setTextColor(re.getColor(R.color.blue));
					filter_state8.setText(re.getString(R.string.verification_yes));
					filter6_line.setBackgroundResource(R.drawable.horizontal_blue_line);
					break;
				// Rebinds every view and redraws all slots from filters and filterss.
				case 8:
					inIntView();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtervalidation);
		// Registers the activity with the app's activity stack manager before any view work.
		MyActivityManager.getInstance().addActivity(this);
		setTitleMiddleText("滤芯验真");
		setTitleRightEnable(false);
		
		//启动摄像头
		CameraManager.init(getApplication());
		
		// Stays false until surfaceCreated, so onResume waits for the callback instead of opening
		// the camera on a surface that does not exist yet.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		//获取扫描容器,二维码容器，二维码动画
		mContainer = (RelativeLayout)findViewById(R.id.capture_containter);
		// Its left, top, width and height are read in initCamera, so it must be laid out by the
		// time the surface exists.
		mCropLayout = (RelativeLayout)findViewById(R.id.capture_crop_layout);
		ImageView mQrLineView = (ImageView)findViewById(R.id.capture_scan_line);
		// The scan line moves from the top of its parent to 90% of the parent's height in 1.5 s,
		// then back because of REVERSE, forever.
		TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, 
        		TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0, 
        		TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);//纵向第一个float是开始位置，第二个是结束位置
        
		mAnimation.setDuration(1500);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		mQrLineView.setAnimation(mAnimation);
		
		filtervalidation_boot_layout = (LinearLayout) findViewById(R.id.filtervalidation_boot_layout);

		// Must be set before inIntView below, because setView reads colours and strings through
		// it.
		re = getBaseContext().getResources();
		// 获得用户ID
		userId = getIntent().getStringExtra("userId");
		// 获得deviceId
		deviceId = getIntent().getStringExtra("deviceId");

		// Both lists must be loaded before getFiltersAll, which scans mDeviceTypesList. title()
		// later searches filtersList for slot captions.
		filtersList = dbFindAll(FilterTypesBean.class);
		mDeviceTypesList = dbFindAll(DeviceTypes.class);
		getFiltersAll();

		// With auth "2", the pending filter type ids come from preferences. For example, "1,3,5"
		// gives filters ["1","3","5"], and only slots with those ids are drawn as unverified.
		if (Preferences.getIsAuth(FilterValidationActivity.this).equals("2")) {

			filters = convertStrToArray(Preferences
					.getIsfilterTypeIds(FilterValidationActivity.this));
			tempList = Arrays.asList(filters);
			inIntView();
		} else {
			// Otherwise filters holds a single element. It is "5" when Constant.ISROBINDED is "0",
			// so only type id 5 counts as pending. It is "false" otherwise, so every slot counts
			// as verified and tempList stays unset.
			filters = new String[1];
			if (Constant.ISROBINDED.equals("0")) {
				filters[0] = "5";
				tempList = Arrays.asList(filters);
			} else {
				filters[0] = "false";
			}
			inIntView();
		}
	}
	
	/**
	 * 闪光灯开关
	 */
	boolean flag = true;
	/**
	 * Toggles the torch. flag true means it is off, so the first call turns the light on and sets
	 * flag to false. The next call turns it off again.
	 */
	protected void light() {
		if (flag == true) {  
			flag = false;
			CameraManager.get().openLight();  
        } else {  
        	flag = true;
        	CameraManager.get().offLight();  
        }  
	}
	
	/**
	 * 获得对应的滤芯
	 */
	private void getFiltersAll() {
		// Compares each device type's typeId with the stored device type id. There is no break, so
		// if two rows share an id, the last one's filter list is used.
		for (int i = 0; i < mDeviceTypesList.size(); i++) {
			if (Preferences.getIsdeviceTypeId(FilterValidationActivity.this)
					.equals(mDeviceTypesList.get(i).getTypeId())) {
				filterss = convertStrToArray(mDeviceTypesList.get(i).getFilters());
			}
		}

	}

	/**
	 * 判断传递的滤芯类型id的滤芯是否存在
	 */
	private boolean containFilter(String filter) {
		// This local flag shadows the torch field of the same name. Returns false when filters[0]
		// is "false". Otherwise it returns whether tempList contains the id, except that a first
		// element of "" returns true for every id. For example, with tempList ["5"], "5" gives
		// true and "3" gives false.
		boolean flag = true;
		if (!"".equals(filters[0])) {
			if ("false".equals(filters[0])) {
				flag = false;
			} else {
				if (tempList.contains(filter)) {
					return flag;
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * 字符串转数组
	 * 
	 * @param str
	 * @return
	 */
	public static String[] convertStrToArray(String str) {
		// String.split drops trailing empty pieces, so "1,2," gives ["1","2"]. A string with no
		// comma gives one element. A null argument throws NullPointerException.
		return str.split(","); // 拆分字符为","
	}

	@SuppressLint("ShowToast")
	private void verificationFilters(String resultString) {
		// Results shorter than 12 characters are rejected with a toast, and decoding restarts so
		// the user can scan again.
		if (resultString.length() < 12) {
			Toast.makeText(FilterValidationActivity.this,
					"经过扫描认真，此滤芯非示例滤芯", Toast.LENGTH_SHORT)
					.show();
			if (handler != null) {
				handler.restartPreviewAndDecode();
			}
		} else {
			// A result of exactly 12 characters is used as both code and serial. A longer one is
			// split: a 20-character result gives a 12-character code and an 8-character serial.
			if (resultString.length() == 12) {
				String code = resultString;
				String filtersn = resultString;
				verifications(code, filtersn);
			} else {
				String code = resultString.substring(0, 12);
				String filtersn = resultString.substring(12);
				verifications(code, filtersn);
			}
		}
	}

	/**
	 * Rebinds every slot view and then redraws. This runs from onCreate and again from mHandler
	 * message 8. findViewById returns the same views each time, so repeating it is harmless.
	 */
	private void inIntView() {
		filtervalidation_boot_layout.setVisibility(View.VISIBLE);
		filter_btn = (TextView) findViewById(R.id.filter_btn);
		filter_btn.setOnClickListener(this);
		filter1 = (TextView) findViewById(R.id.filter1);
		filter2 = (TextView) findViewById(R.id.filter2);
		filter3 = (TextView) findViewById(R.id.filter3);
		filter4 = (TextView) findViewById(R.id.filter4);
		filter5 = (TextView) findViewById(R.id.filter5);
		filter6 = (TextView) findViewById(R.id.filter6);
		filter7 = (TextView) findViewById(R.id.filter7);
		filter8 = (TextView) findViewById(R.id.filter8);
		filter_text1 = (TextView) findViewById(R.id.filter_text1);
		filter_text2 = (TextView) findViewById(R.id.filter_text2);
		filter_text3 = (TextView) findViewById(R.id.filter_text3);
		filter_text4 = (TextView) findViewById(R.id.filter_text4);
		filter_text5 = (TextView) findViewById(R.id.filter_text5);
		filter_text6 = (TextView) findViewById(R.id.filter_text6);
		filter_text7 = (TextView) findViewById(R.id.filter_text7);
		filter_text8 = (TextView) findViewById(R.id.filter_text8);
		filter_state1 = (TextView) findViewById(R.id.filter_state1);
		filter_state2 = (TextView) findViewById(R.id.filter_state2);
		filter_state3 = (TextView) findViewById(R.id.filter_state3);
		filter_state4 = (TextView) findViewById(R.id.filter_state4);
		filter_state5 = (TextView) findViewById(R.id.filter_state5);
		filter_state6 = (TextView) findViewById(R.id.filter_state6);
		filter_state7 = (TextView) findViewById(R.id.filter_state7);
		filter_state8 = (TextView) findViewById(R.id.filter_state8);
		filter1_line = (TextView) findViewById(R.id.filter1_line);
		filter2_line = (TextView) findViewById(R.id.filter2_line);
		filter3_line = (TextView) findViewById(R.id.filter3_line);
		filter4_line = (TextView) findViewById(R.id.filter4_line);
		filter5_line = (TextView) findViewById(R.id.filter5_line);
		filter6_line = (TextView) findViewById(R.id.filter6_line);
		setView();
	}

	/**
	 * Draws as many slots as filterss has entries, from 1 to 8. Any other length matches no case
	 * and leaves the views as they are. Each used slot shows its type id in the circle and the
	 * matching title, and is drawn verified when containFilter returns false. Unused slots and
	 * lines beyond the last used slot are reset to the default look.
	 */
	private void setView() {
		try {
			switch (filterss.length) {
			case 1:
				// Slot 1 is the only used slot here. A verified slot gets the blue text colour,
				// and the unverified branch only sets its text.
				filter1.setText(filterss[0]);
				if (!containFilter(filterss[0])) {
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setText(re.getString(R.string.verification_yes));
					filter_state1.setTextColor(re.getColor(R.color.blue));
				} else {
					filter1.setBackgroundResource(R.drawable.filter_no);
					filter_state1.setText(re.getString(R.string.verification_no));
				}
				// Slots 2 to 8 are blanked so nothing from an earlier draw remains after a redraw.
				filter2.setBackgroundResource(R.drawable.filter_defult);
				filter2.setText("");
				filter3.setBackgroundResource(R.drawable.filter_defult);
				filter3.setText("");
				filter4.setBackgroundResource(R.drawable.filter_defult);
				filter4.setText("");
				filter5.setBackgroundResource(R.drawable.filter_defult);
				filter5.setText("");
				filter6.setBackgroundResource(R.drawable.filter_defult);
				filter6.setText("");
				filter7.setBackgroundResource(R.drawable.filter_defult);
				filter7.setText("");
				filter8.setBackgroundResource(R.drawable.filter_defult);
				filter8.setText("");
				filter_text1.setText(title(filterss[0]));
				filter_text2.setText("");
				filter_text3.setText("");
				filter_text4.setText("");
				filter_text5.setText("");
				filter_text6.setText("");
				filter_text7.setText("");
				filter_text8.setText("");
				filter_state2.setText("");
				filter_state3.setText("");
				filter_state4.setText("");
				filter_state5.setText("");
				filter_state6.setText("");
				filter_state7.setText("");
				filter_state8.setText("");
				// With one slot there is nothing to connect, so all six lines get the default
				// line.
				filter1_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter2_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter3_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter4_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter5_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter6_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				break;
			case 2:
				if (!containFilter(filterss[0])) {
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setText(re.getString(R.string.verification_yes));
					filter_state1.setTextColor(re.getColor(R.color.blue));
					filter1_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter1.setBackgroundResource(R.drawable.filter_no);
					filter_state1.setText(re.getString(R.string.verification_no));
					filter1_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[1])) {
					filter2.setBackgroundResource(R.drawable.filter_yes);
					filter_state2.setText(re.getString(R.string.verification_yes));
					filter_state2.setTextColor(re.getColor(R.color.blue));
				} else {
					filter2.setBackgroundResource(R.drawable.filter_no);
					filter_state2.setText(re.getString(R.string.verification_no));
				}
				filter1.setText(filterss[0]);
				filter2.setText(filterss[1]);
				filter3.setBackgroundResource(R.drawable.filter_defult);
				filter3.setText("");
				filter4.setBackgroundResource(R.drawable.filter_defult);
				filter4.setText("");
				filter5.setBackgroundResource(R.drawable.filter_defult);
				filter5.setText("");
				filter6.setBackgroundResource(R.drawable.filter_defult);
				filter6.setText("");
				filter7.setBackgroundResource(R.drawable.filter_defult);
				filter7.setText("");
				filter8.setBackgroundResource(R.drawable.filter_defult);
				filter8.setText("");
				filter_text1.setText(title(filterss[0]));
				filter_text2.setText(title(filterss[1]));
				filter_text3.setText("");
				filter_text4.setText("");
				filter_text5.setText("");
				filter_text6.setText("");
				filter_text7.setText("");
				filter_text8.setText("");
				filter_state3.setText("");
				filter_state4.setText("");
				filter_state5.setText("");
				filter_state6.setText("");
				filter_state7.setText("");
				filter_state8.setText("");
				filter2_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter3_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter4_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter5_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter6_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				break;
			case 3:
				if (!containFilter(filterss[0])) {
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setText(re.getString(R.string.verification_yes));
					filter_state1.setTextColor(re.getColor(R.color.blue));
					filter1_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter1.setBackgroundResource(R.drawable.filter_no);
					filter_state1.setText(re.getString(R.string.verification_no));
					filter1_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[1])) {
					filter2.setBackgroundResource(R.drawable.filter_yes);
					filter_state2.setText(re.getString(R.string.verification_yes));
					filter_state2.setTextColor(re.getColor(R.color.blue));
					filter2_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter2.setBackgroundResource(R.drawable.filter_no);
					filter_state2.setText(re.getString(R.string.verification_no));
					filter2_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[2])) {
					filter3.setBackgroundResource(R.drawable.filter_yes);
					filter_state3.setText(re.getString(R.string.verification_yes));
					filter_state3.setTextColor(re.getColor(R.color.blue));
				} else {
					filter3.setBackgroundResource(R.drawable.filter_no);
					filter_state3.setText(re.getString(R.string.verification_no));
				}
				filter1.setText(filterss[0]);
				filter2.setText(filterss[1]);
				filter3.setText(filterss[2]);
				filter4.setBackgroundResource(R.drawable.filter_defult);
				filter4.setText("");
				filter5.setBackgroundResource(R.drawable.filter_defult);
				filter5.setText("");
				filter6.setBackgroundResource(R.drawable.filter_defult);
				filter6.setText("");
				filter7.setBackgroundResource(R.drawable.filter_defult);
				filter7.setText("");
				filter8.setBackgroundResource(R.drawable.filter_defult);
				filter8.setText("");
				filter_text1.setText(title(filterss[0]));
				filter_text2.setText(title(filterss[1]));
				filter_text3.setText(title(filterss[2]));
				filter_text4.setText("");
				filter_text5.setText("");
				filter_text6.setText("");
				filter_text7.setText("");
				filter_text8.setText("");
				filter_state4.setText("");
				filter_state5.setText("");
				filter_state6.setText("");
				filter_state7.setText("");
				filter_state8.setText("");
				filter3_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter4_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter5_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter6_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				break;
			case 4:
				if (!containFilter(filterss[0])) {
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setText(re.getString(R.string.verification_yes));
					filter_state1.setTextColor(re.getColor(R.color.blue));
					filter1_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter1.setBackgroundResource(R.drawable.filter_no);
					filter_state1.setText(re.getString(R.string.verification_no));
					filter1_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[1])) {
					filter2.setBackgroundResource(R.drawable.filter_yes);
					filter_state2.setText(re.getString(R.string.verification_yes));
					filter_state2.setTextColor(re.getColor(R.color.blue));
					filter2_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter2.setBackgroundResource(R.drawable.filter_no);
					filter_state2.setText(re.getString(R.string.verification_no));
					filter2_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[2])) {
					filter3.setBackgroundResource(R.drawable.filter_yes);
					filter_state3.setText(re.getString(R.string.verification_yes));
					filter_state3.setTextColor(re.getColor(R.color.blue));
					filter3_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter3.setBackgroundResource(R.drawable.filter_no);
					filter_state3.setText(re.getString(R.string.verification_no));
					filter3_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				// Slot 4's result colours no connector line in this case.
				if (!containFilter(filterss[3])) {
					filter4.setBackgroundResource(R.drawable.filter_yes);
					filter_state4.setText(re.getString(R.string.verification_yes));
					filter_state4.setTextColor(re.getColor(R.color.blue));
				} else {
					filter4.setBackgroundResource(R.drawable.filter_no);
					filter_state4.setText(re.getString(R.string.verification_no));
				}
				filter1.setText(filterss[0]);
				filter2.setText(filterss[1]);
				filter3.setText(filterss[2]);
				filter4.setText(filterss[3]);
				filter5.setBackgroundResource(R.drawable.filter_defult);
				filter5.setText("");
				filter6.setBackgroundResource(R.drawable.filter_defult);
				filter6.setText("");
				filter7.setBackgroundResource(R.drawable.filter_defult);
				filter7.setText("");
				filter8.setBackgroundResource(R.drawable.filter_defult);
				filter8.setText("");
				filter_text1.setText(title(filterss[0]));
				filter_text2.setText(title(filterss[1]));
				filter_text3.setText(title(filterss[2]));
				filter_text4.setText(title(filterss[3]));
				filter_text5.setText("");
				filter_text6.setText("");
				filter_text7.setText("");
				filter_text8.setText("");
				filter_state5.setText("");
				filter_state6.setText("");
				filter_state7.setText("");
				filter_state8.setText("");
				filter4_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter5_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter6_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				break;
			case 5:
				if (!containFilter(filterss[0])) {
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setText(re.getString(R.string.verification_yes));
					filter_state1.setTextColor(re.getColor(R.color.blue));
					filter1_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter1.setBackgroundResource(R.drawable.filter_no);
					filter_state1.setText(re.getString(R.string.verification_no));
					filter1_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[1])) {
					filter2.setBackgroundResource(R.drawable.filter_yes);
					filter_state2.setText(re.getString(R.string.verification_yes));
					filter_state2.setTextColor(re.getColor(R.color.blue));
					filter2_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter2.setBackgroundResource(R.drawable.filter_no);
					filter_state2.setText(re.getString(R.string.verification_no));
					filter2_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[2])) {
					filter3.setBackgroundResource(R.drawable.filter_yes);
					filter_state3.setText(re.getString(R.string.verification_yes));
					filter_state3.setTextColor(re.getColor(R.color.blue));
					filter3_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter3.setBackgroundResource(R.drawable.filter_no);
					filter_state3.setText(re.getString(R.string.verification_no));
					filter3_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[3])) {
					filter4.setBackgroundResource(R.drawable.filter_yes);
					filter_state4.setText(re.getString(R.string.verification_yes));
					filter_state4.setTextColor(re.getColor(R.color.blue));
				} else {
					filter4.setBackgroundResource(R.drawable.filter_no);
					filter_state4.setText(re.getString(R.string.verification_no));
				}
				// Slot 5 is the last one used in this case and colours no line.
				if (!containFilter(filterss[4])) {
					filter5.setBackgroundResource(R.drawable.filter_yes);
					filter_state5.setText(re.getString(R.string.verification_yes));
					filter_state5.setTextColor(re.getColor(R.color.blue));
				} else {
					filter5.setBackgroundResource(R.drawable.filter_no);
					filter_state5.setText(re.getString(R.string.verification_no));
				}
				filter1.setText(filterss[0]);
				filter2.setText(filterss[1]);
				filter3.setText(filterss[2]);
				filter4.setText(filterss[3]);
				filter5.setText(filterss[4]);
				filter6.setBackgroundResource(R.drawable.filter_defult);
				filter6.setText("");
				filter7.setBackgroundResource(R.drawable.filter_defult);
				filter7.setText("");
				filter8.setBackgroundResource(R.drawable.filter_defult);
				filter8.setText("");
				filter_text1.setText(title(filterss[0]));
				filter_text2.setText(title(filterss[1]));
				filter_text3.setText(title(filterss[2]));
				filter_text4.setText(title(filterss[3]));
				filter_text5.setText(title(filterss[4]));
				filter_text6.setText("");
				filter_text7.setText("");
				filter_text8.setText("");
				filter_state6.setText("");
				filter_state7.setText("");
				filter_state8.setText("");
				filter4_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter5_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter6_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				break;
			case 6:
				if (!containFilter(filterss[0])) {
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setText(re.getString(R.string.verification_yes));
					filter_state1.setTextColor(re.getColor(R.color.blue));
					filter1_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter1.setBackgroundResource(R.drawable.filter_no);
					filter_state1.setText(re.getString(R.string.verification_no));
					filter1_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[1])) {
					filter2.setBackgroundResource(R.drawable.filter_yes);
					filter_state2.setText(re.getString(R.string.verification_yes));
					filter_state2.setTextColor(re.getColor(R.color.blue));
					filter2_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter2.setBackgroundResource(R.drawable.filter_no);
					filter_state2.setText(re.getString(R.string.verification_no));
					filter2_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[2])) {
					filter3.setBackgroundResource(R.drawable.filter_yes);
					filter_state3.setText(re.getString(R.string.verification_yes));
					filter_state3.setTextColor(re.getColor(R.color.blue));
					filter3_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter3.setBackgroundResource(R.drawable.filter_no);
					filter_state3.setText(re.getString(R.string.verification_no));
					filter3_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[3])) {
					filter4.setBackgroundResource(R.drawable.filter_yes);
					filter_state4.setText(re.getString(R.string.verification_yes));
					filter_state4.setTextColor(re.getColor(R.color.blue));
				} else {
					filter4.setBackgroundResource(R.drawable.filter_no);
					filter_state4.setText(re.getString(R.string.verification_no));
				}
				if (!containFilter(filterss[4])) {
					filter5.setBackgroundResource(R.drawable.filter_yes);
					filter_state5.setText(re.getString(R.string.verification_yes));
					filter_state5.setTextColor(re.getColor(R.color.blue));
					filter4_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter5.setBackgroundResource(R.drawable.filter_no);
					filter_state5.setText(re.getString(R.string.verification_no));
					filter4_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[5])) {
					filter6.setBackgroundResource(R.drawable.filter_yes);
					filter_state6.setText(re.getString(R.string.verification_yes));
					filter_state6.setTextColor(re.getColor(R.color.blue));
				} else {
					filter6.setBackgroundResource(R.drawable.filter_no);
					filter_state6.setText(re.getString(R.string.verification_no));
				}
				filter1.setText(filterss[0]);
				filter2.setText(filterss[1]);
				filter3.setText(filterss[2]);
				filter4.setText(filterss[3]);
				filter5.setText(filterss[4]);
				filter6.setText(filterss[5]);
				filter7.setBackgroundResource(R.drawable.filter_defult);
				filter7.setText("");
				filter8.setBackgroundResource(R.drawable.filter_defult);
				filter8.setText("");
				filter_text1.setText(title(filterss[0]));
				filter_text2.setText(title(filterss[1]));
				filter_text3.setText(title(filterss[2]));
				filter_text4.setText(title(filterss[3]));
				filter_text5.setText(title(filterss[4]));
				filter_text6.setText(title(filterss[5]));
				filter_text7.setText("");
				filter_text8.setText("");
				filter_state7.setText("");
				filter_state8.setText("");
				filter5_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				filter6_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				break;
			case 7:
				if (!containFilter(filterss[0])) {
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setText(re.getString(R.string.verification_yes));
					filter_state1.setTextColor(re.getColor(R.color.blue));
					filter1_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter1.setBackgroundResource(R.drawable.filter_no);
					filter_state1.setText(re.getString(R.string.verification_no));
					filter1_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[1])) {
					filter2.setBackgroundResource(R.drawable.filter_yes);
					filter_state2.setText(re.getString(R.string.verification_yes));
					filter_state2.setTextColor(re.getColor(R.color.blue));
					filter2_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter2.setBackgroundResource(R.drawable.filter_no);
					filter_state2.setText(re.getString(R.string.verification_no));
					filter2_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[2])) {
					filter3.setBackgroundResource(R.drawable.filter_yes);
					filter_state3.setText(re.getString(R.string.verification_yes));
					filter_state3.setTextColor(re.getColor(R.color.blue));
					filter3_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter3.setBackgroundResource(R.drawable.filter_no);
					filter_state3.setText(re.getString(R.string.verification_no));
					filter3_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[3])) {
					filter4.setBackgroundResource(R.drawable.filter_yes);
					filter_state4.setText(re.getString(R.string.verification_yes));
					filter_state4.setTextColor(re.getColor(R.color.blue));
				} else {
					filter4.setBackgroundResource(R.drawable.filter_no);
					filter_state4.setText(re.getString(R.string.verification_no));
				}
				if (!containFilter(filterss[4])) {
					filter5.setBackgroundResource(R.drawable.filter_yes);
					filter_state5.setText(re.getString(R.string.verification_yes));
					filter_state5.setTextColor(re.getColor(R.color.blue));
					filter4_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter5.setBackgroundResource(R.drawable.filter_no);
					filter_state5.setText(re.getString(R.string.verification_no));
					filter4_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[5])) {
					filter6.setBackgroundResource(R.drawable.filter_yes);
					filter_state6.setText(re.getString(R.string.verification_yes));
					filter_state6.setTextColor(re.getColor(R.color.blue));
					filter5_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter6.setBackgroundResource(R.drawable.filter_no);
					filter_state6.setText(re.getString(R.string.verification_no));
					filter5_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[6])) {
					filter7.setBackgroundResource(R.drawable.filter_yes);
					filter_state7.setText(re.getString(R.string.verification_yes));
					filter_state7.setTextColor(re.getColor(R.color.blue));
				} else {
					filter7.setBackgroundResource(R.drawable.filter_no);
					filter_state7.setText(re.getString(R.string.verification_no));
				}
				filter1.setText(filterss[0]);
				filter2.setText(filterss[1]);
				filter3.setText(filterss[2]);
				filter4.setText(filterss[3]);
				filter5.setText(filterss[4]);
				filter6.setText(filterss[5]);
				filter7.setText(filterss[6]);
				filter8.setBackgroundResource(R.drawable.filter_defult);
				filter8.setText("");
				filter_text1.setText(title(filterss[0]));
				filter_text2.setText(title(filterss[1]));
				filter_text3.setText(title(filterss[2]));
				filter_text4.setText(title(filterss[3]));
				filter_text5.setText(title(filterss[4]));
				filter_text6.setText(title(filterss[5]));
				filter_text7.setText(title(filterss[6]));
				filter_text8.setText("");
				filter_state8.setText("");
				filter6_line.setBackgroundResource(R.drawable.horizontal_wilt_line);
				break;
			case 8:
				if (!containFilter(filterss[0])) {
					filter1.setBackgroundResource(R.drawable.filter_yes);
					filter_state1.setText(re.getString(R.string.verification_yes));
					filter_state1.setTextColor(re.getColor(R.color.blue));
					filter1_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter1.setBackgroundResource(R.drawable.filter_no);
					filter_state1.setText(re.getString(R.string.verification_no));
					filter1_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[1])) {
					filter2.setBackgroundResource(R.drawable.filter_yes);
					filter_state2.setText(re.getString(R.string.verification_yes));
					filter_state2.setTextColor(re.getColor(R.color.blue));
					filter2_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter2.setBackgroundResource(R.drawable.filter_no);
					filter_state2.setText(re.getString(R.string.verification_no));
					filter2_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[2])) {
					filter3.setBackgroundResource(R.drawable.filter_yes);
					filter_state3.setText(re.getString(R.string.verification_yes));
					filter_state3.setTextColor(re.getColor(R.color.blue));
					filter3_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter3.setBackgroundResource(R.drawable.filter_no);
					filter_state3.setText(re.getString(R.string.verification_no));
					filter3_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[3])) {
					filter4.setBackgroundResource(R.drawable.filter_yes);
					filter_state4.setText(re.getString(R.string.verification_yes));
					filter_state4.setTextColor(re.getColor(R.color.blue));
				} else {
					filter4.setBackgroundResource(R.drawable.filter_no);
					filter_state4.setText(re.getString(R.string.verification_no));
				}
				if (!containFilter(filterss[4])) {
					filter5.setBackgroundResource(R.drawable.filter_yes);
					filter_state5.setText(re.getString(R.string.verification_yes));
					filter_state5.setTextColor(re.getColor(R.color.blue));
					filter4_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter5.setBackgroundResource(R.drawable.filter_no);
					filter_state5.setText(re.getString(R.string.verification_no));
					filter4_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[5])) {
					filter6.setBackgroundResource(R.drawable.filter_yes);
					filter_state6.setText(re.getString(R.string.verification_yes));
					filter_state6.setTextColor(re.getColor(R.color.blue));
					filter5_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter6.setBackgroundResource(R.drawable.filter_no);
					filter_state6.setText(re.getString(R.string.verification_no));
					filter5_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[6])) {
					filter7.setBackgroundResource(R.drawable.filter_yes);
					filter_state7.setText(re.getString(R.string.verification_yes));
					filter_state7.setTextColor(re.getColor(R.color.blue));
					filter6_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter7.setBackgroundResource(R.drawable.filter_no);
					filter_state7.setText(re.getString(R.string.verification_no));
					filter6_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				if (!containFilter(filterss[7])) {
					filter8.setBackgroundResource(R.drawable.filter_yes);
					filter_state8.setText(re.getString(R.string.verification_yes));
					filter_state8.setTextColor(re.getColor(R.color.blue));
					filter6_line.setBackgroundResource(R.drawable.horizontal_blue_line);
				} else {
					filter8.setBackgroundResource(R.drawable.filter_no);
					filter_state8.setText(re.getString(R.string.verification_no));
					filter6_line.setBackgroundResource(R.drawable.horizontal_wait_line);
				}
				filter1.setText(filterss[0]);
				filter2.setText(filterss[1]);
				filter3.setText(filterss[2]);
				filter4.setText(filterss[3]);
				filter5.setText(filterss[4]);
				filter6.setText(filterss[5]);
				filter7.setText(filterss[6]);
				filter8.setText(filterss[7]);
				filter_text1.setText(title(filterss[0]));
				filter_text2.setText(title(filterss[1]));
				filter_text3.setText(title(filterss[2]));
				filter_text4.setText(title(filterss[3]));
				filter_text5.setText(title(filterss[4]));
				filter_text6.setText(title(filterss[5]));
				filter_text7.setText(title(filterss[6]));
				filter_text8.setText(title(filterss[7]));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String title(String filter) {
		// Searches filtersList for the caption of a filter type id.
		String title = null;
		for (int i = 0; i < filtersList.size(); i++) {
			// The first typeId equal to filter wins, and null is returned when nothing matches.
			if (filtersList.get(i).getTypeId().equals(filter)) {
				title = filtersList.get(i).getTitle();
				return title;
			}
		}
		return title;
	}

	@SuppressLint("InflateParams")
	private void showDialogs(String type, final String code, final String sn,
			final String typeId) {
		// A check answered after the screen was left shows nothing.
		if (isFinishing()) {
			return;
		}
		// A new view and dialog are built for each result. Their references replace the shared
		// fields, so closeDialog always acts on the latest dialog.
		sureView = LayoutInflater.from(FilterValidationActivity.this).inflate(
				R.layout.filtervalidation_know_layout, null);
		sureBtn = (Button) sureView.findViewById(R.id.filtervalidation_konw_btn);
		filtervalidation_activation_btn = (Button) sureView.findViewById(R.id.filtervalidation_activation_btn);
		dialog_title = (TextView) sureView.findViewById(R.id.dialog_title);
		dialog_content = (TextView) sureView.findViewById(R.id.dialog_content);
		// The type is the server's state as a string. 0 means genuine and allows the action
		// button. 1 and 3 mean not genuine, and 2 means genuine but already activated, so all
		// three disable it. verifications sends 3 when the server reports an error. An empty or
		// null type leaves the title, text and button as the layout defines them.
		if (type != null && !"".equals(type)) {
			switch (Integer.valueOf(type)) {
			case 0:
				// 正品
				dialog_title.setText("正品");
				dialog_content
						.setText("该滤芯为本公司原装产品，感谢您对我们的支持，为了您与家人的健康我们会提供更好的服务。");
				filtervalidation_activation_btn.setTextColor(re.getColor(R.color.blue));
				filtervalidation_activation_btn.setClickable(true);
				break;
			case 1:
				// 伪品
				dialog_title.setText("伪品");
				dialog_content.setText("该滤芯非本公司原装产品，为了您与家人的健康，请购买正品耗材。");
				filtervalidation_activation_btn.setTextColor(re.getColor(R.color.text_color));
				filtervalidation_activation_btn.setClickable(false);
				break;
			case 2:
				// 正品已激活
				dialog_title.setText("正品已被激活");
				dialog_content
						.setText("该滤芯为本公司原装产品，但已激活，不能继续使用，请您购买正品耗材。");
				filtervalidation_activation_btn.setTextColor(re.getColor(R.color.text_color));
				filtervalidation_activation_btn.setClickable(false);
				break;
			case 3:
				dialog_title.setText("伪品");
				dialog_content
						.setText("该滤芯非本公司原装产品，为了您与家人的健康，请购买正品耗材。");
				filtervalidation_activation_btn.setTextColor(re.getColor(R.color.text_color));
				filtervalidation_activation_btn.setClickable(false);
				break;
			default:
				break;
			}
		}
		// Auth "1" labels the action as activation. Any other value labels it as replacement,
		// which matches the branch taken in the click handler below.
		if(Preferences.getIsAuth(FilterValidationActivity.this).equals("1")){
			filtervalidation_activation_btn.setText("激活");
		}
		else{
			filtervalidation_activation_btn.setText("更换");
		}
		processDialog = new Dialog(FilterValidationActivity.this,R.style.mystyle);
		processDialog.setCancelable(true);
		processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		processDialog.setContentView(sureView);
		Window dialogWindow = processDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// The dialog takes 80% of the display width, so a 1080-pixel-wide display gives an
		// 864-pixel dialog.
		p.width = (int) (d.getWidth() * 0.8);
		dialogWindow.setAttributes(p);
		processDialog.show();
		// Dismisses the result and resumes scanning. closeDialog also restarts decoding when a
		// handler exists, so restart is requested twice here.
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeDialog();
				if (handler != null) {
					handler.restartPreviewAndDecode();
				}
			}
		});
		// setOnClickListener makes the button clickable again, so the state set above is restored
		// after it.
		boolean activatable = filtervalidation_activation_btn.isClickable();
		filtervalidation_activation_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View arg0) {
				// Both buttons are greyed and disabled before the request, so one dialog cannot
				// send two requests.
				filtervalidation_activation_btn.setClickable(false);
				sureBtn.setClickable(false);
				sureBtn.setTextColor(re.getColor(R.color.text_color));
				filtervalidation_activation_btn.setTextColor(re.getColor(R.color.text_color));
				ProgDialogTool.showDialog(FilterValidationActivity.this);
				// Activation is refused at once when ISROBINDED is "1". Otherwise it needs the
				// scanned type id to be in the pending list, checked with containFilter. Each
				// refusal closes the dialog and the progress indicator itself, because no request
				// is made.
				if(Preferences.getIsAuth(FilterValidationActivity.this).equals("1")){
					if(Constant.ISROBINDED.equals("1")){
						Toast.makeText(FilterValidationActivity.this, "该设备滤芯已全部激活", Toast.LENGTH_SHORT).show();
						closeDialog();
						ProgDialogTool.dismissDialog();
					}else{
						
						if(!containFilter(typeId)){
							Toast.makeText(FilterValidationActivity.this, "滤芯类型不匹配", Toast.LENGTH_SHORT).show();
							closeDialog();
							ProgDialogTool.dismissDialog();
						} else{
							activeFilters(code,sn);
						}
					}
				}else{
					// Replacement uses the type id reported by checkfilter. A JSONException from
					// building that request is only printed, which leaves the progress dialog
					// showing.
					try {
						changeFilter(code,sn,typeId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		filtervalidation_activation_btn.setClickable(activatable);
	}
	/**
	 * 激活
	 * @param code
	 * @param sn
	 */
	
	private void activeFilters(final String code, final String sn) {
		// Volley delivers both listeners on the main thread, so they can update views and post to
		// mHandler directly.
		JApi.activefilter2(userId, deviceId, sn, code, new Response.Listener<JSONObject>() {
			@SuppressLint("ShowToast")
			@Override
			public void onResponse(JSONObject arg0) {
				Log.i("HJSD", "激活--->"+arg0);
				// The progress indicator is dismissed first, whatever the response holds.
				ProgDialogTool.dismissDialog();
			try {
						// The response counts as failed when its error field is anything other
						// than empty or the text "null". A missing error or data key makes
						// getString throw JSONException, which is caught below.
						if(arg0.getString("error") != null && !"".equals(arg0.getString("error"))&&!"null".equals(arg0.getString("error") )) {
							Toast.makeText(FilterValidationActivity.this, "激活失败", Toast.LENGTH_SHORT).show();
							closeDialog();
						}else{
							if (arg0.getString("data") != null&&!"".equals( arg0.getString("data"))&&!"null".equals(arg0.getString("data"))) {
								
								// The data field holds JSON text, so it is parsed a second time to
								// read content, the activated filter type id.
								JSONObject jbJsonObject = new JSONObject(arg0.getString("data"));
								// Every slot whose type id equals the returned content is marked,
								// so a type id repeated in filterss marks each of its slots and
								// closes the dialog. When none matched it is closed below.
								for (int i = 0; i < filterss.length; i++) {
									if(filterss[i].equals(jbJsonObject.getString("content"))){
										Message msg = new Message();
										msg.what = i;
										mHandler.sendMessage(msg);
										closeDialog();
									}
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				// closeDialog nulls processDialog, so this only runs when no slot matched or
				// parsing failed. The dialog is then still open and is closed here.
				if (processDialog != null) {
					closeDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A transport failure closes the dialog, and with it restarts decoding.
				ProgDialogTool.dismissDialog();
				Toast.makeText(FilterValidationActivity.this, "激活失败", Toast.LENGTH_SHORT).show();
				closeDialog();
			}
		});
	}

	/**
	 * 更换滤芯
	 * 
	 * @param typeId
	 * @param sn
	 * @param code
	 * @throws JSONException
	 */
	private void changeFilter(final String code, final String sn,
			final String typeId) throws JSONException {
		// Sends the stored repair order id together with the scanned type id, serial and code.
		JApi.changefilter2(Preferences.getIsrepairId(FilterValidationActivity.this),typeId, sn, code,
				new Response.Listener<JSONObject>() {
			@SuppressLint("ShowToast")
			@Override
					public void onResponse(JSONObject arg0) {
				try {
					ProgDialogTool.dismissDialog();
					// The error field is read the same way as in activeFilters. Any other
					// response, even one without data, marks success.
					if(arg0.getString("error") != null && !"".equals(arg0.getString("error"))&&!"null".equals(arg0.getString("error") )) {
						Toast.makeText(FilterValidationActivity.this, "更换失败", Toast.LENGTH_SHORT).show();
					}else{
						// Slots are matched on the scanned typeId, not on anything in the
						// response. Each slot whose id equals it is repainted through mHandler.
						for (int i = 0; i < filterss.length; i++) {
								if(filterss[i].equals(typeId)){
									Message msg = new Message();
									msg.what = i;
									mHandler.sendMessage(msg);
								}
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// Runs for success, reported error and parse failure alike, so the dialog never
			// outlives the response.
			closeDialog();
				if (handler != null) {
					handler.restartPreviewAndDecode();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgDialogTool.dismissDialog();
				Toast.makeText(FilterValidationActivity.this, "更换失败", Toast.LENGTH_SHORT).show();
				closeDialog();
			}
		});
	}

	/**
	 * Safe to call more than once. Fields are nulled only when a dialog exists, so later callers
	 * see processDialog as null and skip it.
	 */
	public void closeDialog() {
		if(processDialog != null){
			if(processDialog.isShowing()){
				processDialog.dismiss();
			}
			processDialog = null;
			sureView = null;
			sureBtn = null;
			// The action button is nulled with the rest, so a later dialog rebuilds it.
			if(filtervalidation_activation_btn != null){
				filtervalidation_activation_btn = null;
			}
		}
		// Runs even when no dialog was open, so every close also resumes scanning while the camera
		// handler exists.
		if(handler != null){
			handler.restartPreviewAndDecode();
		}
	}

	/**
	 * 滤芯认证
	 */
	private void verifications(final String code, final String filtersn) {
		// Only the 12-character code is sent. The serial is passed through to the dialog for a
		// later activation or replacement.
		JApi.checkfilter(code, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							// A reported error is shown as not genuine (type 3) with an empty type
							// id. Such a dialog's action button is disabled anyway.
							if(arg0.getString("error") != null && !"".equals(arg0.getString("error"))&&!"null".equals(arg0.getString("error") )) {
								String type="3";
								showDialogs(type, code, filtersn,"");
							}else{
								// The data field is JSON text carrying the state and the filter
								// type id. When it is empty or "null", no dialog is shown.
								if (arg0.getString("data") != null&&!"".equals( arg0.getString("data"))&&!"null".equals(arg0.getString("data"))) {
								JSONObject jbJsonObject = new JSONObject(arg0.getString("data"));
								showDialogs(jbJsonObject.getString("state"), code, filtersn,jbJsonObject.getString("typeId"));
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@SuppressLint("ShowToast")
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A transport failure resumes scanning so the user can try again.
						Toast.makeText(FilterValidationActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
						if (handler != null) {
							handler.restartPreviewAndDecode();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preview surface may survive a pause. If it still exists, the camera opens now.
		// Otherwise this class registers as its callback and waits for surfaceCreated.
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off for this session. Vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Builds the player only on the first resume with sound allowed. Later resumes reuse it.
		initBeepSound();
		vibrate = true;

	}

	/**
	 * 摄像头
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Any IOException or RuntimeException while opening the camera or computing the crop
		// returns early with handler still null. Decoding then does not start, and every guarded
		// restart call is skipped.
		try {
			CameraManager.get().openDriver(surfaceHolder);
			Point point = CameraManager.get().getCameraResolution();
			// The camera resolution's x and y are swapped before scaling, so width takes point.y
			// and height takes point.x.
			int width = point.y;
			int height =point.x;
			
			
			// Screen coordinates are scaled into camera pixels, multiplying before dividing to
			// keep integer precision. Example: container width 1080, crop left 270, crop width 540
			// and width 720 give x = 270*720/1080 = 180 and cropWidth = 540*720/1080 = 360. A
			// container not yet laid out has width 0, and the division throws ArithmeticException,
			// caught below.
			int x = mCropLayout.getLeft() * width / mContainer.getWidth(); 
            int y = mCropLayout.getTop() * height / mContainer.getHeight(); 
			int cropWidth = mCropLayout.getWidth() * width / mContainer.getWidth(); 
            int cropHeight = mCropLayout.getHeight() * height / mContainer.getHeight(); 
					
            // The crop rectangle and capture flag are stored through BaseActivity setters for the
            // decoder to use.
            setX(x);
            setY(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
                // 设置是否需要截图
            setNeedCapture(true);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Created once per resume. onPause nulls it, so each resume after the camera opens builds
		// a new one.
		if (handler == null) {
			handler = new CaptureActivityHandler(FilterValidationActivity.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The decoder is stopped and dropped before the camera driver is closed, so it does
			// not keep working on a closed camera.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shuts down the inactivity timer and then releases the beep player, the dialog and the
		// cached lists.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		sureView = null;
		re = null;
		if (filtersList != null) {
			if (!filtersList.isEmpty()) {
				filtersList.clear();
			}
			filtersList = null;
		}
		if (scanBitmap != null) {
			if (!scanBitmap.isRecycled()) {
				scanBitmap.isRecycled();
			}
			scanBitmap = null;
		}
		if (tempList != null) {
			tempList = null;
		}
		if (mDeviceTypesList != null) {
			if (!mDeviceTypesList.isEmpty()) {
				mDeviceTypesList.clear();
			}
			mDeviceTypesList = null;
		}
		filters = null;
		
		// handler is already null after onPause, so this only dismisses a dialog that is still
		// open.
		closeDialog();
	}

	@SuppressLint("ShowToast")
	@Override
	public void handleDecode(String result) {
		// Each decode resets the inactivity timer and gives the beep and vibration feedback before
		// the result is checked.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		// An empty result is reported with a toast and is not sent to the server.
		if (result.equals("")) {
			Toast.makeText(FilterValidationActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		} else {
			verificationFilters(result);
		}
	}

	private void initBeepSound() {
		// Only builds the player when sound is allowed and none exists. setVolumeControlStream
		// makes the hardware volume keys adjust the music stream the beep plays on.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				// The raw resource is opened as a descriptor with offset and length, because it
				// lives inside the package. The descriptor is closed once the player has its data
				// source.
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On failure the player is dropped, and playBeepSoundAndVibrate then skips the
				// sound.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// The sound plays only when the player exists and beeping is allowed. The vibration below
		// does not depend on either.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinds after each play so the next start() plays the beep from the beginning without
	 * preparing it again.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Forces the next onResume to wait for a new surface before opening the camera.
		hasSurface = false;

	}

	/**
	 * Returns null while paused, or when the camera failed to open in initCamera.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onClick(View arg0) {
		// Disabled at once so the work order cannot be submitted twice. The button in showDialog
		// re-enables it after a refused submit, and a failed request re-enables it at once.
		filter_btn.setClickable(false);
		// Auth "2" submits the work order and leaves only when the server accepts it. Any other
		// auth value leaves at once with a slide animation.
		if(Preferences.getIsAuth(FilterValidationActivity.this).equals("2")){
			
			finishs();
		}else{
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			finish();
		}
	}

	/**
	 * 完成工单
	 */
	private void finishs() {
		// Shows the progress indicator, which both listeners dismiss.
		ProgDialogTool.showDialog(FilterValidationActivity.this);
		// Sends the stored repair order id with an empty second argument.
		JApi.finish(Preferences.getIsrepairId(FilterValidationActivity.this),"",new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							ProgDialogTool.dismissDialog();
							// A reported error keeps the user on this screen and opens the refusal
							// dialog.
							if(arg0.getString("error") != null && !"".equals(arg0.getString("error"))&&!"null".equals(arg0.getString("error") )) {
								showDialog();
							} else{
								// On success, refreshes the unfinished-task list through its
								// static fragment instance, using the stored user id, and then
								// leaves the screen.
								UnFinishedTaskFragment.mUnFinishedTaskFragment.onResultRefresh(Preferences.getIsuserId(FilterValidationActivity.this));
								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								finish();
							}
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			// A transport failure shows nothing and only makes the submit button usable again.
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgDialogTool.dismissDialog();
				filter_btn.setClickable(true);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showDialog() {
		// A refusal answered after the screen was left shows nothing.
		if (isFinishing()) {
			return;
		}
		// Uses a one-button layout and shares processDialog, sureView and sureBtn with
		// showDialogs, so closeDialog clears whichever dialog is open.
		sureView = LayoutInflater.from(FilterValidationActivity.this).inflate(R.layout.filtervalidation_knows_layout, null);
		sureBtn = (Button) sureView.findViewById(R.id.filtervalidation_konw_btn);
		dialog_title = (TextView) sureView.findViewById(R.id.dialog_title);
		dialog_content = (TextView) sureView.findViewById(R.id.dialog_content);
		dialog_title.setText("提交工单");
		dialog_content.setText("工单任务没完成，请继续完成");
		sureBtn.setText("确定");
		processDialog = new Dialog(FilterValidationActivity.this,R.style.mystyle);
		processDialog.setCancelable(true);
		processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		processDialog.setContentView(sureView);
		Window dialogWindow = processDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Same 80% width rule as the result dialog.
		p.width = (int) (d.getWidth() * 0.8);
		dialogWindow.setAttributes(p);

		processDialog.show();
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The submit button becomes usable again before the dialog closes. closeDialog
				// also resumes scanning.
				filter_btn.setClickable(true);
				closeDialog();
			}
		});
	}
}
