// Stands in for zbar's CaptureActivityHandler: decodes the camera frame with zxing off the main thread and hands the text to the
// activity; a frame with no code is followed by the next one half a second later.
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
	private final Runnable next = this::restartPreviewAndDecode;

	public CaptureActivityHandler(BaseActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		restartPreviewAndDecode();
	}

	/** Decodes the frame in view: the text goes to handleDecode; a miss goes to drawViewfinder and to the next frame. */
	public void restartPreviewAndDecode() {
		removeCallbacks(next);
		if (quit || decoder != null && decoder.isAlive()) {
			return;
		}
		final int[] r = {activity.getX(), activity.getY(), activity.getCropWidth(), activity.getCropHeight()};
		decoder = new Thread(() -> {
			Bitmap b = CameraManager.get().getFrame();
			if (b != null && (r[0] < 0 || r[1] < 0 || r[2] <= 0 || r[3] <= 0 || r[0] + r[2] > b.getWidth() || r[1] + r[3] > b.getHeight())) {
				r[0] = r[1] = 0;
				r[2] = b.getWidth();
				r[3] = b.getHeight();
			}
			final String text = b == null ? null : decode(b, r[0], r[1], r[2], r[3]);
			post(() -> {
				if (quit) {
					return;
				}
				if (text != null) {
					activity.handleDecode(text);
				} else {
					activity.drawViewfinder();
					postDelayed(next, 500);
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
