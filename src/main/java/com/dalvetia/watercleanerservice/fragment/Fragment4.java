/*
 * Shows the signed-in user's profile (avatar, name, sex, birthday, phone, store, position) loaded
 * through JApi.mylist, and lets the user change sex, birthday and avatar. Sex and birthday edits
 * both call JApi.usernews, which always takes both values, so each edit also resends the other
 * field's current on-screen value. An avatar change runs from camera or gallery through
 * onActivityResult to a crop request, and the cropped bitmap is written to headIconFilePath.
 * UploadHeadIconHttpTask then posts that file as multipart, and its UploadHeadIconResult status
 * picks which UploadHeadIconListener callback runs. initView must run first, since it binds the
 * views and completes headIconFilePath.
 */
package com.dalvetia.watercleanerservice.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.BaseActivity;
import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.model.CustomDatePicker;
import com.dalvetia.watercleanerservice.model.OperationModel;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Constant;
import com.dalvetia.watercleanerservice.utiles.MyImageUtil;
import com.dalvetia.watercleanerservice.utiles.NetUtil;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.utiles.StringUtil;
import com.dalvetia.watercleanerservice.utiles.WidgetUtil;
import com.dalvetia.watercleanerservice.utiles.WinToast;
import com.dalvetia.watercleanerservice.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment4 extends FragmentBase {
	/**
	 * Shared by the avatar and sex menus; each click replaces it, so every dismiss() acts on the
	 * most recently opened popup.
	 */
	private PopupWindow popupWindow;
	/**
	 * Holds "1" for 男, "0" for 女, and otherwise the raw label text, as passed to usernews.
	 */
	String cHange_sex;
	/**
	 * Last birthday loaded from the server or sent by this screen, kept so a rejected date can be
	 * put back on the label.
	 */
	String cHange_Birthday;
	protected TextView tv_camera_shouji;// 本地选取
	protected TextView tv_camera;// 拍摄
	protected TextView tv_cannel1;
	/**
	 * Request codes for startActivityForResult; NONE is instead compared against resultCode, where
	 * 0 means the other activity was cancelled.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2;// 缩放
	public static final int PHOTORESOULT = 3;// 结果
	private String[] userHeadIconSourceArray;
	/**
	 * Starts as the temp directory; initView appends the file name and onDestroyView clears it.
	 */
	private String headIconFilePath = Constant.USER_HEAD_ICON_TEMP_PATH;
	private RoundImageView mUser;// 头像
	private TextView mName;// 姓名
	private TextView mSex;// 性别
	private TextView mBirthday;// 生日
	private TextView mPhone;// 手机号
	private TextView mShop;// 所属企业
	private TextView mPost;// 职务
	private RelativeLayout mSexChange;// 性别修改
	private RelativeLayout mBirthdayChange;// 生日修改
	private LinearLayout ll_sex;
	private TextView tv_cannel;
	private TextView tv_man;
	private TextView tv_women;
	private DisplayImageOptions options;
	/**
	 * Passed to every CustomDatePicker as its starting value; nothing here reassigns it, so it
	 * stays empty.
	 */
	private String initGetBirthday = "";
	private CustomDatePicker timePickerPopupWindow;
	private CustomDatePicker.OnSureBtnClickLisener onTimePickerPopupWindowSureBtnClickLisener = new CustomDatePicker.OnSureBtnClickLisener() {
		@SuppressLint({ "ShowToast", "SimpleDateFormat" })
		@Override
		public void onSure(String dateStr) {
			mBirthday.setText(dateStr);
			// Both dates become seconds at local midnight, so the check is by whole day: picking
			// today gives equal values and is accepted, while picking tomorrow gives a value about
			// 86400 larger and is rejected.
			String timeString = date2TimeStamp(mBirthday.getText().toString(),
					"yyyy-MM-dd");// 当前时期转换时间戳
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = date2TimeStamp(sdf.format(date), "yyyy-MM-dd");// 系统当前时间戳
			if (Long.valueOf(timeString) > Long.valueOf(currentDate)) {
				// Restores the loaded birthday or the last value sent by this screen.
				mBirthday.setText(cHange_Birthday);
				Toast.makeText(getActivity(), "日期不能大于当前日期", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Converts the label into the server code, e.g. "男" becomes "1"; any other text
				// such as "未设置" is sent unchanged.
				cHange_sex = mSex.getText().toString().trim();
				cHange_sex = "男".equals(cHange_sex) ? "1" : "女".equals(cHange_sex) ? "0" : cHange_sex;
				cHange_Birthday = mBirthday.getText().toString().trim();
				JApi.usernews(cHange_sex, cHange_Birthday,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject arg0) {
								// optString yields "" when the key is absent, and the literal text
								// "null" also counts as no error; any other error value means
								// failure.
								if (!"".equals(arg0.optString("error")) && !"null".equals(arg0.optString("error"))) {
									WinToast.toast(getActivity(), "生日修改失败");
									return;
								}
								WinToast.toast(getActivity(), "生日修改成功");
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								WinToast.toast(getActivity(), "生日修改失败");
							}
						});
				if (mSex.getText().equals("男") || !mSex.getText().equals("女")) {

				}
			}
		}
	};

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.fragment4);
		// Binds the profile views; the three clickable ones route to onClick below.
		mUser = (RoundImageView) contentView.findViewById(R.id.me_user);
		mName = (TextView) contentView.findViewById(R.id.me_name);
		mSex = (TextView) contentView.findViewById(R.id.me_sex);
		mBirthday = (TextView) contentView.findViewById(R.id.me_birthday);
		mPhone = (TextView) contentView.findViewById(R.id.me_phone);
		mShop = (TextView) contentView.findViewById(R.id.me_shop);
		mPost = (TextView) contentView.findViewById(R.id.me_post);
		mSexChange = (RelativeLayout) contentView
				.findViewById(R.id.me_chenge_sex);
		mBirthdayChange = (RelativeLayout) contentView
				.findViewById(R.id.me_chenge_birthday);
		mUser.setOnClickListener(this);
		mBirthdayChange.setOnClickListener(this);
		mSexChange.setOnClickListener(this);
		userHeadIconSourceArray = new String[] { "拍照", "选择本地图片" };
		headIconFilePath = Constant.USER_HEAD_ICON_TEMP_PATH
				+ "head_icon.png";// 存储拍照图片路径
		initData();
		MyActivityManager.getInstance().addActivity(getActivity());
	}

	/**
	 * Uses the female avatar drawable while loading, for an empty URI and on failure, and decodes
	 * with RGB_565 at two bytes per pixel.
	 */
	public void initImageLoader() {// 图片加载
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ops_female_avatar)
				.showImageForEmptyUri(R.drawable.ops_female_avatar)
				.showImageOnFail(R.drawable.ops_female_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initData() {// 获取用户信息
		JApi.mylist(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {

				try {
					// The "data" field carries the profile as JSON text, so it is parsed a second
					// time. getString throws on any missing key before any view is touched, which
					// leaves the whole screen unchanged.
					JSONObject js = new JSONObject(arg0.getString("data"));
					String logo = js.getString("logo");// 头像
					String nickname = js.getString("nickname");// 姓名
					String sex = js.getString("sex");// 性别
					String birthday = js.getString("birthday");// 生日
					String mobile = js.getString("mobile");// 手机
					String store = js.getString("store");// 地点
					String position = js.getString("position");// 职务
					// A missing or empty logo shows the male avatar as the view background instead
					// of loading an image.
					if(logo != null && !"".equals(logo)){
						BaseActivity.imageLoad(mUser, logo);
					}else {
						mUser.setBackgroundResource(R.drawable.ops_male_avatar);
					}
					// 根据返回的性别信息判定
					if (sex.equals("1")) {
						mSex.setText("男");
					} else if (sex.equals("0")) {
						mSex.setText("女");
					} else if (sex.equals("2")) {
						mSex.setText("未设置");
					}
					// A JSON null arrives from getString as the text "null", which is why it is
					// compared as a string.
					if ("null".equals(nickname) || "".equals(nickname)
							|| nickname == null) {// 昵称为空时显示为空
						mName.setText("");
					} else {
						mName.setText(nickname);
					}
					mBirthday.setText(birthday);
					// Seeds the restore value used when the date picker rejects a future date.
					cHange_Birthday = birthday;
					mPhone.setText(mobile);
					mShop.setText(store);
					mPost.setText(position);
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

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		// This fragment is the click listener for the avatar, sex row and birthday row set in
		// initView.
		switch (v.getId()) {
		case R.id.me_user:// 头像
			View view1 = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_camera_bottom, null);
			tv_camera_shouji = (TextView) view1
					.findViewById(R.id.tv_camera_shouji);
			tv_camera = (TextView) view1.findViewById(R.id.tv_camera);
			tv_cannel1 = (TextView) view1.findViewById(R.id.tv_cannel);
			// A focusable popup with a background set, so touches outside it dismiss it.
			popupWindow = new PopupWindow(view1,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(tv_camera_shouji, Gravity.CENTER, 0,
					WidgetUtil.getWindowsHeight(getActivity()) + 20);
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			popupWindow.update();
			tv_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {// 拍摄
					// With EXTRA_OUTPUT the camera writes the full image to headIconFilePath, and
					// the result intent may carry no data. That is why onActivityResult reads the
					// file for PHOTOHRAPH outside the data check.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 根据文件地址创建文件
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(headIconFilePath)));
					startActivityForResult(intent, PHOTOHRAPH);
					popupWindow.dismiss();
				}
			});
			tv_camera_shouji.setOnClickListener(new OnClickListener() {// 本地图片

						@Override
						public void onClick(View v) {
							// The picker returns the chosen image's content URI in the result
							// data, handled as PHOTOZOOM.
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									//外部资源的URI
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, PHOTOZOOM);
							popupWindow.dismiss();
						}
					});
			tv_cannel1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();// 取消弹窗
				}
			});
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			break;
		case R.id.me_chenge_sex:// 性别修改
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_sexselect, null);
			ll_sex = (LinearLayout) view.findViewById(R.id.ll_sex);
			tv_cannel = (TextView) view.findViewById(R.id.tv_cannel);
			tv_man = (TextView) view.findViewById(R.id.tv_man);
			tv_women = (TextView) view.findViewById(R.id.tv_women);
			popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popupWindow.setOutsideTouchable(true);
			popupWindow
					.showAtLocation(ll_sex, Gravity.CENTER, 0, WidgetUtil
							.getWindowsHeight(getActivity()));
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			popupWindow.update();

			tv_man.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSex.setText("男");
					// editSex reads mSex, so the label must be set before the call for the new
					// choice to be sent.
					editSex();
					popupWindow.dismiss();
				}
			});
			tv_women.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSex.setText("女");
					editSex();
					popupWindow.dismiss();
				}
			});
			tv_cannel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();// 取消弹窗
				}
			});
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			break;
		case R.id.me_chenge_birthday:// 生日修改
			// A new picker is built on each click, all sharing the one sure-button callback above.
			timePickerPopupWindow = new CustomDatePicker(getActivity(),
					initGetBirthday, onTimePickerPopupWindowSureBtnClickLisener);
			timePickerPopupWindow.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			timePickerPopupWindow.setBackgroundDrawable(dw);
			timePickerPopupWindow.setOutsideTouchable(true);
			timePickerPopupWindow.show();
			break;
		}
	}

	/**
	 * The birthday is read from its label, so the server receives the displayed birthday along
	 * with the new sex.
	 */
	protected void editSex() {// 修改

		cHange_sex = mSex.getText().toString().trim();
		cHange_Birthday = mBirthday.getText().toString().trim();
		if ("男".equals(cHange_sex)) {
			cHange_sex = "1";
		}
		if ("女".equals(cHange_sex)) {
			cHange_sex = "0";
		}

		JApi.usernews(cHange_sex, cHange_Birthday,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						if (!"".equals(arg0.optString("error")) && !"null".equals(arg0.optString("error"))) {
							WinToast.toast(getActivity(), "修改失败");
							return;
						}
						WinToast.toast(getActivity(), "修改成功");
						Log.i("ge>>>>>>>>>>>", arg0 + "arg0");

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						WinToast.toast(getActivity(), "修改失败");

					}
				});

	}

	/**
	 * Parses with the given pattern in the default time zone and returns whole seconds as decimal
	 * text; e.g. "1970-01-02" in a UTC zone gives "86400". On a parse failure it prints the trace
	 * and returns "", which Long.valueOf rejects with NumberFormatException.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String date2TimeStamp(String date_str, String format) {
		String timeStamp = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			timeStamp = String.valueOf(sdf.parse(date_str).getTime() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		userHeadIconSourceArray = null;
		headIconFilePath = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 进行判定返回图片来源，是拍摄还是图片选。根据requestCode来
		// A result code of 0 is Activity.RESULT_CANCELED, so a cancelled camera, picker or crop
		// stops here.
		if (resultCode == NONE)
			return;
		// 拍摄图片
		switch (requestCode) {// 根据requestCode来转换成PHOTO照片类
		case PHOTOHRAPH:
			// 根据文件地址创建文件
			File picture = new File(headIconFilePath);

			// The camera image was saved to the temp file, so the crop starts from that file URI.
			startPhotoZoom(Uri.fromFile(picture));
		}
		// Gallery results go to the crop; crop results carry the bitmap in the "data" extra
		// because startPhotoZoom asks for return-data.
		if (data != null) {
			// 图片选择
			if (requestCode == PHOTOZOOM)
				startPhotoZoom(data.getData());
			if (requestCode == PHOTORESOULT) {
				// 返回的结果
				Bundle extras = data.getExtras();
				if (extras != null) {
					try {
						Bitmap photo = extras.getParcelable("data");
						// Rescales to the same 120x120 the crop requested. For PNG the quality 75
						// is ignored, since PNG is lossless.
						photo = Bitmap.createScaledBitmap(photo, 120, 120,
								true);
						// Overwrites the temp file the camera wrote, so the upload sends the
						// cropped image.
						File file = new File(headIconFilePath);
						if (!file.exists())
							file.createNewFile();
						FileOutputStream fOut = new FileOutputStream(file);
						photo.compress(Bitmap.CompressFormat.PNG, 75, fOut);
						fOut.flush();
						fOut.close();
						// The circular preview is shown at once, before the upload result is
						// known.
						mUser.setImageBitmap(MyImageUtil.getCircleMarkedBitmap(
								photo));

						// doInBackground reads the URL at index 0 and the file path at index 1.
						String[] params = {JApi.getBaseUrl() + "repairuser/uploadlogo", headIconFilePath };
						UploadHeadIconHttpTask uploadHeadIconHttpTask = new UploadHeadIconHttpTask(
								getActivity(), uploadHeadIconListener);
						uploadHeadIconHttpTask.execute(params);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only when the result carries data.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void startPhotoZoom(Uri uri) {// 剪切
		// Requests a 1:1 crop scaled to 120x120. return-data puts the bitmap into the result
		// extras, and the result comes back as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@SuppressLint("ShowToast")
	private UploadHeadIconListener uploadHeadIconListener = new UploadHeadIconListener() {

		@Override
		public void onLoadFailed(UploadHeadIconHttpTask task,
				UploadHeadIconResult result) {
			WinToast.toast(getActivity(), "头像上传失败");
		}

		@Override
		public void onLoadFinish(UploadHeadIconHttpTask task,
				UploadHeadIconResult result) {
			try {
				// A null result or null data shows no toast at all.
				if (result != null && result.getData() != null) {

					// A parse failure falls into the catch below and shows the failure toast.
					OperationModel operationModel = JSON.parseObject(
							result.getData(), OperationModel.class);

					// A result of 1 is success; any other result code is a failure.
					if (operationModel.getResult() == 1) {
						Toast.makeText(getActivity(), "头像上传成功！",
								Toast.LENGTH_SHORT).show();
					} else {
						WinToast.toast(getActivity(), "头像上传失败");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				WinToast.toast(getActivity(), "头像上传失败");
			}
		}

		@Override
		public void noNet(UploadHeadIconHttpTask task) {
			WinToast.toast(getActivity(), "头像上传失败");
		}

		@Override
		public void noData(UploadHeadIconHttpTask task,
				UploadHeadIconResult result) {
			WinToast.toast(getActivity(), "头像上传失败");
		}
	};

	/**
	 * onPreExecute checks the network, doInBackground posts the file, and onPostExecute runs on
	 * the main thread and dispatches on the result status.
	 */
	private class UploadHeadIconHttpTask extends
			AsyncTask<String, Integer, UploadHeadIconResult> {
		private Context context;
		private UploadHeadIconListener listener;

		public UploadHeadIconHttpTask(Context context,
				UploadHeadIconListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			// Reports noNet and cancels before the background step; a task cancelled this way gets
			// onCancelled instead of onPostExecute, so no second callback fires.
			if (NetUtil.noNet(context)) {
				if (listener != null) {
					listener.noNet(this);
				}
				this.cancel(true);
			}
			super.onPreExecute();
		}

		@Override
		protected UploadHeadIconResult doInBackground(String... params) {
			// The result starts as STATUS_FAILED, so a null URL or any path that sets nothing ends
			// as a failure.
			UploadHeadIconResult result = new UploadHeadIconResult(this);
			try {
				if (params[0] != null) {
					String url = params[0];
					String picFilePath = params[1];
					MultipartEntity mpEntity = new MultipartEntity();
					// An empty path sends the multipart request without a "photo" part.
					if (!picFilePath.equals("")) {
						FileBody file = new FileBody(new File(picFilePath));
						mpEntity.addPart("photo", file);
					}
					HttpPost post = new HttpPost(url);
					String token = Preferences
							.getIstoken(getActivity());
					post.addHeader("token", token);
					post.addHeader("appkey", "YOUR_APP_KEY");
					post.setEntity(mpEntity);
					DefaultHttpClient dhc = new DefaultHttpClient();

					HttpResponse response = dhc.execute(post);
					// A 200 response with a non-empty body becomes success carrying the body; a
					// 200 with an empty body becomes no data; any other status, or an exception,
					// becomes failed.
					if (response != null) {
						if (HttpStatus.SC_OK == response.getStatusLine()
								.getStatusCode()) {
							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();
							String returnData = StringUtil
									.getStringFromStream(is);
							if (StringUtil.isEmpty(returnData)) {
								result.setNoData();
							} else {
								result.setData(returnData);
							}
						} else {
							result.setError();
						}
					} else {
						result.setError();
					}
					// Closes the client's connections; an exception skips this and goes straight
					// to the catch.
					dhc.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				result.setError();
			}

			return result;
		}

		@Override
		protected void onPostExecute(UploadHeadIconResult result) {
			super.onPostExecute(result);
			if (listener != null) {
				// Covers each of the three statuses UploadHeadIconResult can hold.
				switch (result.getStatus()) {
				case UploadHeadIconResult.STATUS_SUCCESS:
					listener.onLoadFinish(this, result);
					break;
				case UploadHeadIconResult.STATUS_FAILED:
					listener.onLoadFailed(this, result);
					break;
				case UploadHeadIconResult.STATUS_NO_DATA:
					listener.noData(this, result);
					break;
				}
			}
		}
	}

	/**
	 * Holds the upload outcome. The status starts as failed, and setData both stores the body and
	 * switches the status to success.
	 */
	class UploadHeadIconResult {
		public static final int STATUS_SUCCESS = 0;
		public static final int STATUS_NO_DATA = 1;
		public static final int STATUS_FAILED = -1;

		/**
		 * Back-reference to the creating task, stored and returned but not used for the upload
		 * itself.
		 */
		private UploadHeadIconHttpTask ower;
		private int status;
		private String data;

		public UploadHeadIconResult(UploadHeadIconHttpTask ower) {
			this.ower = ower;
			status = STATUS_FAILED;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
			status = STATUS_SUCCESS;
		}

		public void setNoData() {
			status = STATUS_NO_DATA;
		}

		public void setError() {
			status = STATUS_FAILED;
		}

		public UploadHeadIconHttpTask getOwer() {
			return ower;
		}
	}

	/**
	 * One callback per outcome. noNet comes from onPreExecute and the others from onPostExecute,
	 * all on the main thread.
	 */
	interface UploadHeadIconListener {
		public void noNet(UploadHeadIconHttpTask task);

		public void noData(UploadHeadIconHttpTask task,
				UploadHeadIconResult result);

		public void onLoadFailed(UploadHeadIconHttpTask task,
				UploadHeadIconResult result);

		public void onLoadFinish(UploadHeadIconHttpTask task,
				UploadHeadIconResult result);
	}
}
