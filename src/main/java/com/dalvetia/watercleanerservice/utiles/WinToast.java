/*
 * Shows short toasts one at a time from any thread: each request cancels the toast held in the
 * static field and posts creation and display to the main looper. There makeText cancels any toast
 * shown meanwhile and stores the new one.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class WinToast {
	private static Toast toast = null;
	static Handler handler = new Handler(Looper.getMainLooper());

	public static void toast(Context context, int messageId) {
		
		// A null context is ignored without showing anything.
		if (context != null) {
			CharSequence msg = context.getResources().getText(messageId);
			toast(context, msg);
		}
	}

	public static void toast(final Context context, final CharSequence msg) {

		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				makeText(context, msg).show();
			}
		});
	}
  
	@SuppressLint("ShowToast")
	private static Toast makeText(Context context, CharSequence msg) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		return toast;
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
