/*
 * Collects an end user's name, phone, region and address, plus dealer and installer contacts, to
 * activate the device named by the intent extras, then posts everything through JApi.adddevice. On
 * success it opens FilterValidationActivity with the returned userId and deviceId. Province, city
 * and town lists plus device types are read from the local database in findPlace and feed both the
 * region picker and the id lookups. When the phone field loses focus with a valid number, the
 * server check stores Result. If Result is "1", the code and password rows are hidden, the form is
 * prefilled through the handler's USER_OK message, and addevice skips the code and password
 * checks. A location service started in onStart fills coordinates, region text, street, address
 * and region ids from the first usable fix.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dalvetia.watercleanerservice.bean.CitysBean;
import com.dalvetia.watercleanerservice.bean.DeviceTypes;
import com.dalvetia.watercleanerservice.bean.ProvincesBean;
import com.dalvetia.watercleanerservice.bean.TownsBean;
import com.dalvetia.watercleanerservice.bean.UserInfoBean;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.service.LocationService;
import com.dalvetia.watercleanerservice.utiles.SHA1Util;
import com.dalvetia.watercleanerservice.utiles.TimeCount;
import com.dalvetia.watercleanerservice.utiles.Utils;
import com.dalvetia.watercleanerservice.view.AddressPopuWindow;
import com.dalvetia.watercleanerservice.view.ProgDialogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活
 */
public class BinDingActivity extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.binding_address)
	EditText binding_address;
	@Bind(R.id.binding_user_password)
	EditText binding_user_password;
	@Bind(R.id.binding_codes_layout)
	RelativeLayout binding_codes_layout;
	@Bind(R.id.binding_dealer_number)
	EditText binding_dealer_number;
	@Bind(R.id.binding_user_name)
	EditText binding_user_name;
	@Bind(R.id.binding_user_password_confirm_tv)
	TextView binding_user_password_confirm_tv;
	@Bind(R.id.binding_user_numbers)
	LinearLayout binding_user_numbers;
	@Bind(R.id.binding_user_password_confirm)
	EditText binding_user_password_confirm;
	@Bind(R.id.binding_user_passwords_layout)
	RelativeLayout binding_user_passwords_layout;
	@Bind(R.id.binding_sure)
	TextView binding_sure;
	@Bind(R.id.banding_back)
	ImageView banding_back;
	@Bind(R.id.binding_user_password_tv)
	TextView binding_user_password_tv;
	@Bind(R.id.binding_user_password_confirms_layout)
	RelativeLayout binding_user_password_confirms_layout;
	@Bind(R.id.binding_district)
	TextView binding_district;
	@Bind(R.id.binding_street)
	EditText binding_street;
	@Bind(R.id.binding_dealer_name)
	EditText binding_dealer_name;
	@Bind(R.id.binding_user_number)
	EditText binding_user_number;
	@Bind(R.id.binding_installers_number)
	EditText binding_installers_number;
	@Bind(R.id.binding_code_btn)
	TextView binding_code_btn;
	@Bind(R.id.binding_card)
	EditText binding_card;
	@Bind(R.id.binding_installers_name)
	EditText binding_installers_name;
	@Bind(R.id.binding_user_numberpoint)
	TextView binding_user_numberpoint;
	@Bind(R.id.binding_code)
	EditText binding_code;

	/**
	 * True while the password field shows masked text; isHind flips it on each tap of the eye
	 * toggle.
	 */
	private boolean isPassWordHind = true;
	/**
	 * Same meaning as isPassWordHind but for the confirm-password field, flipped by isHind when
	 * type is 2.
	 */
	private boolean isPassWordConfirmHind = true;

	/**
	 * Message codes for findPlaceHandler: DB_OK builds the region picker once the lists are
	 * loaded, and USER_OK copies the existing user's data into the form.
	 */
	private static final int DB_OK = 100;
	private static final int USER_OK= 101;
	/**
	 * These three lists come from the database in findPlace. They back the picker and the id/name
	 * lookups, and they are cleared in onDestroy.
	 */
	private List<ProvincesBean> provinceBeans;
	private List<CitysBean> cityBeans;
	private List<TownsBean> townBeans;
	/**
	 * Created only when DB_OK is handled; tapping binding_district shows it.
	 */
	private PopupWindow place_window;
	private List<DeviceTypes> mDeviceTypes = new ArrayList<DeviceTypes>();
	// 验证码倒计时按钮
	private TimeCount time = null;
	// 型号Id
	private String typeId;
	//用户所属省市区
	private String pids;
	/**
	 * pids, cids and tids are set by the picker, by notifyUI or by a location fix. addevice
	 * refuses to submit while any of the three is null.
	 */
	private String cids;
	private String tids;
	//设备Id
	private String physicalDeviceId;
	/**
	 * title is the matching device type's title, or "" if none matches; sn is the "device" extra.
	 * Result holds the last server answer from isMobileExists, and "1" marks an existing user.
	 */
	private String title = "", sn,Result;
	/**
	 * Stay as empty strings until a location fix arrives, and are sent to the server in that state
	 * if none does.
	 */
	private String longitude = "",latitude = "";
	
	/**
	 * Filled from the views by addevice just before submission, and only up to the first field
	 * that fails validation.
	 */
	private String userName, userMobile, password, code, userCard, serviceContact, serviceMobile, repairContact,
	repairMobile, town, address;
	
	/**
	 * Parsed from the mobile-exists reply and read by notifyUI after the USER_OK message.
	 */
	private UserInfoBean mUserInfoBean;
	
	//百度定位
	private LocationService locationService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, hence before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binding);
		titleBarView.setVisibility(View.GONE);
		
		MyActivityManager.getInstance().addActivity(this);
		// Any missing extra is null; physicalDeviceId and sn go straight into the submission, and
		// typeId selects the device title.
		physicalDeviceId = getIntent().getStringExtra("physicalDeviceId");
		sn= getIntent().getStringExtra("device");
		typeId = getIntent().getStringExtra("typeId");
		// Countdown of 60000 ms in 1000 ms ticks tied to the send-code button. It is started only
		// after a successful code request and cancelled in onDestroy.
		time = new TimeCount(60000L, 1000L, binding_code_btn);
		
		// Runs after typeId is read because the device-type search matches on it.
		findPlace();
		// Prefills the installer's own name and phone; both stay editable and are required on
		// submit.
		getUserInfo();
		binding_code_btn.setOnClickListener(this);
		binding_sure.setOnClickListener(this);
		banding_back.setOnClickListener(this);
		binding_district.setOnClickListener(this);
		binding_user_password_tv.setOnClickListener(this);
		binding_user_password_confirm_tv.setOnClickListener(this);
		// Gaining focus clears the invalid-number hint. Losing focus re-checks the number with
		// Utils.isMobileNOs, and only a number that is both 11 characters long and accepted by it
		// triggers the existence check. For example, a 10-character entry never queries the
		// server.
		binding_user_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					binding_user_numberpoint.setVisibility(View.GONE);
					binding_user_numbers.setBackgroundResource(R.drawable.cheek_white);
				}else {
					if (Utils.isMobileNOs(binding_user_number.getText().toString())) {
						binding_user_numberpoint.setVisibility(View.GONE);
						binding_user_numbers.setBackgroundResource(R.drawable.cheek_white);
					}else {
						binding_user_numberpoint.setVisibility(View.VISIBLE);
						binding_user_numbers.setBackgroundResource(R.drawable.cheek_yellow);
					}
					if (binding_user_number.getText().toString().length() == 11&&Utils.isMobileNOs(binding_user_number.getText().toString())) {
						isMobileExists(binding_user_number.getText().toString());
					}
				}
			}
		});
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banding_back:
			finish();
			// Slide animation for going back, applied after finish.
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.binding_code_btn:
			// Only emptiness is checked here, not format, so any non-empty text is sent when
			// requesting a code.
			if (binding_user_number.getText().toString() != null && !binding_user_number.getText().toString().equals("")) {
				userMobile = binding_user_number.getText().toString();
				getCode();
			} else {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.binding_user_password_tv:
			// The current flag and a type (1 for password, 2 for confirm) tell isHind which
			// field's state to flip.
			isHind(binding_user_password, binding_user_password_tv, isPassWordHind,1);
			break;
		case R.id.binding_user_password_confirm_tv:
			isHind(binding_user_password_confirm, binding_user_password_confirm_tv, isPassWordConfirmHind,2);
			break;
		case R.id.binding_district:
			// Shows the picker at the bottom of the root layout; its callback updates the region
			// ids and label.
			place_window.showAtLocation((View) findViewById(R.id.activity_bindings), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.binding_sure:
			addevice();
			break;
		default:
			break;
		}
	}
	/**
	 * Copies each non-empty value from the existing user's record into the form, leaving a field
	 * untouched when the value is null or empty. The phone and password are not copied.
	 */
	private void notifyUI(){
		if (mUserInfoBean.getUsername() != null&&!"".equals(mUserInfoBean.getUsername())) {
			binding_user_name.setText(mUserInfoBean.getUsername());
		}
		if (mUserInfoBean.getTown() != null&&!"".equals(mUserInfoBean.getTown())) {
			binding_street.setText(mUserInfoBean.getTown());
		}
		if (mUserInfoBean.getAddress() != null&&!"".equals(mUserInfoBean.getAddress())) {
			binding_address.setText(mUserInfoBean.getAddress());
		}
		if (mUserInfoBean.getServiceContact() != null&&!"".equals(mUserInfoBean.getServiceContact())) {
			binding_dealer_name.setText(mUserInfoBean.getServiceContact());
		}
		if (mUserInfoBean.getServiceMobile() != null&&!"".equals(mUserInfoBean.getServiceMobile())) {
			binding_dealer_number.setText(mUserInfoBean.getServiceMobile());
		}
		if (mUserInfoBean.getUsercard() != null&&!"".equals(mUserInfoBean.getUsercard())) {
			binding_card.setText(mUserInfoBean.getUsercard());
		}
		// Region ids are adopted only when all three are present. A name lookup that finds nothing
		// returns null, which string concatenation prints as "null" in the label.
		if (mUserInfoBean.getPid() != null&&mUserInfoBean.getCid()!=null&&mUserInfoBean.getTid()!=null) {
			pids = mUserInfoBean.getPid();
			cids = mUserInfoBean.getCid();
			tids = mUserInfoBean.getTid();
			String province = getPname(mUserInfoBean.getPid());
			String city = getCname(mUserInfoBean.getCid());
			String town = getTname(mUserInfoBean.getTid());
			binding_district.setText(province + " " + city + " " + town);
		}
	}
	
	
	//重复注册检测手机号码是否存在
	private void isMobileExists(String userMobile){
		// Sends the phone number to the server to see whether this end user already exists. A
		// network error is ignored, so Result keeps its previous value.
		JApi.mobileExists(userMobile,  
		        new Response.Listener<JSONObject>() {

					@SuppressLint("ShowToast")
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							// A JSON null comes back from getString as the text "null", hence the
							// third test. A missing key throws JSONException, which lands in the
							// catch.
							if (arg0.getString("error") != null&&!"".equals(arg0.getString("error"))&&!"null".equals(arg0.getString("error"))) {
								Toast.makeText(BinDingActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
							}else {
								if (arg0.getString("data") != null&&!"".equals(arg0.getString("data"))&&!"null".equals(arg0.getString("data"))) {
									JSONObject jb = new JSONObject(arg0.getString("data"));
									Result = jb.getString("Result");
									// Existing user: no code or password is needed, so those rows
									// are hidden and the stored profile is parsed for prefilling.
									// Any other Result shows the rows again.
									if (Result.equals("1")) {
										binding_codes_layout.setVisibility(View.GONE);
										binding_user_passwords_layout.setVisibility(View.GONE);
										binding_user_password_confirms_layout.setVisibility(View.GONE);
										mUserInfoBean = com.alibaba.fastjson.JSONObject.parseObject(jb.getString("userInfo"), UserInfoBean.class);
										if (mUserInfoBean != null) {
											// notifyUI runs later from the handler, and only when
											// parsing produced an object.
											findPlaceHandler.sendEmptyMessage(USER_OK);
										}
									}else {
										binding_codes_layout.setVisibility(View.VISIBLE);
										binding_user_passwords_layout.setVisibility(View.VISIBLE);
										binding_user_password_confirms_layout.setVisibility(View.VISIBLE);
										Toast.makeText(BinDingActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
		}
		});
	}
	
	//获取用户信息
	private void getUserInfo(){
		// Fetches the logged-in installer's profile and fills the installer name and phone from
		// nickname and mobile. Errors and failures leave both fields as they were.
		JApi.mylist(  
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							if ((arg0.getString("error") == null||"".equals(arg0.getString("error"))||"null".equals(arg0.getString("error")))) {
								if (arg0.getString("data") != null&&!"".equals(arg0.getString("data"))&&!"null".equals(arg0.getString("data"))) {
									JSONObject jb = new JSONObject(arg0.getString("data"));
									if (jb.getString("nickname") != null&&!"".equals(jb.getString("nickname"))) {
										binding_installers_name.setText(jb.getString("nickname"));
									}
									if (jb.getString("mobile") != null&&!"".equals(jb.getString("mobile"))) {
										binding_installers_number.setText(jb.getString("mobile"));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}
	
	/**
	 * getPname, getCname and getTname scan their list for the id and return the first title found,
	 * or null when nothing matches.
	 */
	private String getPname(String pid) {
		for (int i = 0; i < provinceBeans.size(); i++) {
			if (provinceBeans.get(i).getPid().equals(pid)) {
				return provinceBeans.get(i).getTitle();
			}
		}
		return null;
	}
	private String getCname(String cid) {
		for (int i = 0; i < cityBeans.size(); i++) {
			if (cityBeans.get(i).getCid().equals(cid)) {
				return cityBeans.get(i).getTitle();
			}
		}
		return null;
	}
	
	private String getTname(String tid) {
		for (int i = 0; i < townBeans.size(); i++) {
			if (townBeans.get(i).getTid().equals(tid)) {
				return townBeans.get(i).getTitle();
			}
		}
		return null;
	}
	
	/**
	 * Maps a district name from a location fix to town and city ids. Unlike the other lookups it
	 * keeps scanning, so when several towns share the name the last one wins. If nothing matches,
	 * or the list is empty, tids and cids keep their earlier values.
	 */
	private void getIds(String DiStrict) {
		if (townBeans == null||townBeans.isEmpty()) {
			return;
		}
		for (int i = 0; i < townBeans.size(); i++) {
			if (townBeans.get(i).getTitle().equals(DiStrict)) {
				tids = townBeans.get(i).getTid();
				cids = townBeans.get(i).getCid();
			}
		}
	};
	/**
	 * Reverse lookup from province title to id. A miss returns null, which blocks submission until
	 * a region is picked.
	 */
	private String getPid(String province) {
		for (int i = 0; i < provinceBeans.size(); i++) {
			if (provinceBeans.get(i).getTitle().equals(province)) {
				return provinceBeans.get(i).getPid();
			}
		}
		return null;
	};
	
	/**
	 * 发送验证码
	 */
	private void getCode(){
		// Requests a verification code for userMobile. The countdown starts only when the reply
		// has no error; a network failure shows nothing and leaves the countdown off.
		JApi.getVcodes(userMobile,  
		        new Response.Listener<JSONObject>() {

					@SuppressLint("ShowToast")
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							if (arg0.getString("error") != null&&!"".equals(arg0.getString("error"))&&!"null".equals(arg0.getString("error"))) {
								Toast.makeText(BinDingActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
							}else {
								time.start();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
		}
		});
	}
	
	/*
	 * @des 判断用户信息是否完全，并进行绑定操作
	 */
	@SuppressLint("ShowToast")
	private void addevice(){
		// Checks run in a fixed order, and the first failing field shows its message and stops.
		// userCard is optional.
		userName = binding_user_name.getText().toString();
		if (userName == null||userName.equals("")) {
			Toast.makeText(this, "请输入用户姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		userMobile = binding_user_number.getText().toString();
		if (userMobile == null||userMobile.equals("")) {
			Toast.makeText(this, "请输入用户电话", Toast.LENGTH_SHORT).show();
			return;
		}
		code = binding_code.getText().toString();
		// The code, password and confirm checks are skipped when Result is "1", that is, for an
		// existing user whose rows are hidden.
		if (!"1".equals(Result)&&(code == null||code.equals(""))) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		password = binding_user_password.getText().toString();
		if (!"1".equals(Result)&&(password == null||password.equals(""))) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!"1".equals(Result)&&(binding_user_password_confirm.getText().toString() == null||binding_user_password_confirm.getText().toString().equals(""))) {
			Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Exact string comparison, so a trailing space makes the two entries differ.
		if (!"1".equals(Result)&&!password.equals(binding_user_password_confirm.getText().toString())) {
			Toast.makeText(this, "输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		userCard = binding_card.getText().toString();
		town = binding_street.getText().toString();
		if (town == null||town.equals("")) {
			Toast.makeText(this, "请输入乡镇/街道信息", Toast.LENGTH_SHORT).show();
			return;
		}
		address = binding_address.getText().toString();
		if (address == null||address.equals("")) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
			return;
		}
		serviceContact = binding_dealer_name.getText().toString();
		if (serviceContact == null||serviceContact.equals("")) {
			Toast.makeText(this, "请输入经销商姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		serviceMobile = binding_dealer_number.getText().toString();
		if (serviceMobile == null||serviceMobile.equals("")) {
			Toast.makeText(this, "请输入经销商电话", Toast.LENGTH_SHORT).show();
			return;
		}
		repairContact = binding_installers_name.getText().toString();
		if (repairContact == null||repairContact.equals("")) {
			Toast.makeText(this, "请输入安装人员姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		repairMobile = binding_installers_number.getText().toString();
		if (repairMobile == null||repairMobile.equals("")) {
			Toast.makeText(this, "请输入安装人员电话", Toast.LENGTH_SHORT).show();
			return;
		}
		// The region check comes last, so text fields are reported missing before the region.
		if (pids == null||cids == null||tids == null) {
			Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog is dismissed first thing in both the success and the error listener.
		ProgDialogTool.showDialog(this);
		// The password is always passed through SHA1Util.encode; for an existing user this is
		// whatever the hidden field holds.
		JApi.adddevice(title, physicalDeviceId, longitude, latitude, sn, userName, userMobile,
				SHA1Util.encode(password), code, userCard, pids, cids, tids, town,
				address, serviceMobile, serviceContact, repairMobile, repairContact,
		        new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						ProgDialogTool.dismissDialog();
						try {
							if (arg0.getString("error") != null&&!"".equals(arg0.getString("error"))&&!"null".equals(arg0.getString("error"))) {
								// On failure the error field carries JSON text with a msg entry.
								// If that text does not parse, the catch swallows it and no
								// message appears.
								JSONObject jb = new JSONObject(arg0.getString("error").trim());
								Toast.makeText(BinDingActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
							}else {
								// On success the screen finishes after starting the next one, so
								// back does not return here. An empty data field leaves the user
								// on this screen with no feedback.
								if (arg0.getString("data") != null&&!"".equals(arg0.getString("data"))&&!"null".equals(arg0.getString("data"))) {
									JSONObject jb = new JSONObject(arg0.getString("data"));
									String userId = jb.getString("userId");
									String deviceId = jb.getString("deviceId");
									Intent intent = new Intent(BinDingActivity.this, FilterValidationActivity.class);
									intent.putExtra("userId", userId);
									intent.putExtra("deviceId", deviceId);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgDialogTool.dismissDialog();
				Toast.makeText(BinDingActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
		}
		});
	}

	/**
	 * When the field is masked, it shows the text in plain form and sets the chosen flag to false.
	 * When it is plain, it masks the text and sets the flag to true.
	 */
	private void isHind(EditText ed, TextView tv, boolean isHin, int type) {
		if (isHin) {
			tv.setBackgroundResource(R.drawable.useinfor_pswd_visible);
			ed.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			tv.setBackgroundResource(R.drawable.useinfor_pswd_invisible);
			ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		if (type == 1) {
			// Equivalent to storing !isHin; type 1 updates the password flag, and any other type
			// updates the confirm flag.
			isPassWordHind = !isHin ? true : false;
		}else {
			isPassWordConfirmHind = !isHin ? true : false;
		}
		ed.postInvalidate();
		// Changing the transformation can move the cursor, so the selection is put back at the end
		// of the text.
		CharSequence charSequence = ed.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}
	
	/**
	 * 查找地址信息
	 */
	private void findPlace() {
		// dbFindAll loads the four tables, and the lists are kept for the rest of the screen's
		// life.
		mDeviceTypes = dbFindAll(DeviceTypes.class);
		provinceBeans = dbFindAll(ProvincesBean.class);
		cityBeans = dbFindAll(CitysBean.class);
		townBeans = dbFindAll(TownsBean.class);
		
		// The last device type whose id equals typeId sets title; with no match, title stays "".
		for (int i = 0; i < mDeviceTypes.size(); i++) {
			if (mDeviceTypes.get(i).getTypeId().equals(typeId)) {
				if (mDeviceTypes.get(i).getTitle() != null&&!"".equals(mDeviceTypes.get(i).getTitle())) {
					title = mDeviceTypes.get(i).getTitle();
				}else {
					title = "";
				}
			}
		}
		// Building the picker is posted to the main looper rather than done inline, so it runs
		// once onCreate has returned.
		findPlaceHandler.sendEmptyMessage(DB_OK);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler findPlaceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DB_OK:
				place_window = AddressPopuWindow.createPlacePickerdialog(
						BinDingActivity.this, provinceBeans, cityBeans,
						townBeans, new AddressPopuWindow.onPlacePickerListener() {

							@Override
							public void onPlacePicker(String province,
									String city, String town, String pid,
									String cid, String tid) {
								pids = pid;
								cids = cid;
								tids = tid;
								binding_district.setText(province+ " "+ city+ " " + town);
							}

						});
				break;
			case USER_OK:
				notifyUI();
				break;
			default:
				break;
			}
		}
	};
	
	// 获取当前地理坐标
    private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				// Server-error fixes are ignored and the service keeps running until a usable fix
				// arrives.
				if (location.getLocType() != BDLocation.TypeServerError) {
					// A usable fix overwrites the region label, street and address, even if the
					// user already typed or picked them.
					longitude = location.getLongitude() + "";
					latitude = location.getLatitude() + "";
					binding_district.setText(location.getProvince() + " " + location.getCity() + " " + location.getDistrict());
					binding_street.setText(location.getStreet());
					binding_address.setText(location.getAddrStr());
					// cids and tids come from the district name and pids from the province name,
					// so a name missing from the local lists leaves a mismatched or null id.
					getIds(location.getDistrict());
					pids = getPid(location.getProvince());
					// One usable fix is enough, so updates stop here until the next onStart.
					locationService.stop();
				}
			}
		}

	};
	
	@Override
	protected void onDestroy() {
		// Empties and drops the region and device-type lists, then cancels the countdown so it no
		// longer updates the button.
		super.onDestroy();
		if (provinceBeans != null) {
			if (!provinceBeans.isEmpty()) {
				provinceBeans.clear();
			}
			provinceBeans = null;
		}
		if (cityBeans != null) {
			if (!cityBeans.isEmpty()) {
				cityBeans.clear();
			}
			cityBeans = null;
		}
		if (townBeans != null) {
			if (!townBeans.isEmpty()) {
				townBeans.clear();
			}
			townBeans = null;
		}
		if (mDeviceTypes != null) {
			if (!mDeviceTypes.isEmpty()) {
				mDeviceTypes.clear();
			}
			mDeviceTypes = null;
		}
		time.cancel();
		time = null;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
		// -----------location config ------------
        locationService = ((JApplication) getApplication()).locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // Starting on every onStart means returning to this screen triggers a new fix that refills
        // the location fields.
        locationService.start();
    }
	
	@Override
	protected void onStop() {
        // The listener is removed before the service stops, so no fix reaches this screen while it
        // is stopped.
        locationService.unregisterListener(mListener); 
        locationService.stop(); 
        super.onStop();
    }
}
