package com.dalvetia.watercleanerservice.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's one progress dialog. Showing it again replaces the one on screen; dismissing it when
 * none shows does nothing. Back closes it, outside touches do not.
 */
public class ProgDialogTool {

	private static ProgressDialog dialog;

	public static void showDialog(Context context) {
		dismissDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
