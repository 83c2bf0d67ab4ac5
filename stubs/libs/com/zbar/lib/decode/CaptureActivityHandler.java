// Stands in for zbar's CaptureActivityHandler: decodes the camera frame with zxing off the main thread and hands the text to the activity.
package com.zbar.lib.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalvetia.watercleanerservice.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zbar.lib.camera.CameraManager;

import java.util.Collections;

public final class CaptureActivityHandler extends Handler {
	private final BaseActivity activity;
	private Thread decoder;
	private boolean quit;

	public CaptureActivityHandler(BaseActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		restartPreviewAndDecode();
	}

	/** Decodes the current frame once: the text goes to handleDecode, a miss to drawViewfinder. */
	public void restartPreviewAndDecode() {
		if (quit || decoder != null && decoder.isAlive()) {
			return;
		}
		final Bitmap b = CameraManager.get().getFrame();
		int x = activity.getX(), y = activity.getY(), w = activity.getCropWidth(), h = activity.getCropHeight();
		if (b != null && (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > b.getWidth() || y + h > b.getHeight())) {
			x = y = 0;
			w = b.getWidth();
			h = b.getHeight();
		}
		final int[] r = {x, y, w, h};
		decoder = new Thread(() -> {
			final String text = b == null ? null : decode(b, r[0], r[1], r[2], r[3]);
			post(() -> {
				if (quit) {
					return;
				}
				if (text != null) {
					activity.handleDecode(text);
				} else {
					activity.drawViewfinder();
				}
			});
		}, "zbar-decode");
		decoder.start();
	}

	private static String decode(Bitmap b, int x, int y, int w, int h) {
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, x, y, w, h);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
					Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	public void quitSynchronously() {
		quit = true;
		try {
			if (decoder != null) {
				decoder.join(500);
			}
		} catch (InterruptedException ignored) {
		}
		removeCallbacksAndMessages(null);
	}
}
