/*
 * Builds a popup for picking a province, city and town: it inflates a layout holding a
 * PlacePicker, fills it with the three lists and wraps it in a MyPopWindow with confirm and cancel
 * buttons. Confirm hands the picker's current names and codes to the listener, then dismisses;
 * cancel only dismisses.
 */
package com.dalvetia.watercleanerservice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.bean.CitysBean;
import com.dalvetia.watercleanerservice.bean.ProvincesBean;
import com.dalvetia.watercleanerservice.bean.TownsBean;

import java.util.List;

public class AddressPopuWindow {

	@SuppressLint("InflateParams")
	public static PopupWindow createPlacePickerdialog(Context context,
			List<ProvincesBean> provincesBeans, List<CitysBean> citysBeans,
			List<TownsBean> townsBeans, final onPlacePickerListener listener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_citypicker, null);
		MyPopWindow.Builder builder = new MyPopWindow.Builder(context);
		final PlacePicker placePicker = (PlacePicker) view
				.findViewById(R.id.citypicker);

		placePicker.setList(provincesBeans, citysBeans, townsBeans);

		builder.setTitle("选择城市列表");
		builder.setContentView(view);
		// The click listeners need a final reference to a window that is created later, so it goes
		// in an array slot filled below; only slot 0 is used.
		final MyPopWindow[] pWindow = new MyPopWindow[2];
		builder.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPlacePicker(placePicker.getProvince(),
						placePicker.getCity(), placePicker.getTown(),
						placePicker.getProvinceCode(),
						placePicker.getCityCode(),
						placePicker.getTownCode());

				pWindow[0].dismiss();
			}
		});

		builder.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pWindow[0].dismiss();
			}
		});

		pWindow[0] = builder.create();
		return pWindow[0];

	}

	/**
	 * Gets the three names first, then their codes in the same province, city, area order.
	 */
	public interface onPlacePickerListener {
		public void onPlacePicker(String province, String city, String area,
				String provinceCode, String cityCode, String areaCode);
	}
}
