// Stands in for zbar's CameraManager: a plain camera whose preview frame is the picture file the "zbar_camera" setting names
// at the time the frame is taken.
package com.zbar.lib.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	private static CameraManager cameraManager;
	private final Context context;
	private volatile boolean open;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		cameraManager = new CameraManager(context.getApplicationContext());
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("zbar_camera", Context.MODE_PRIVATE);
	}

	public static void setPictureFile(Context context, String path) {
		prefs(context).edit().putString("picture", path).commit();
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		open = true;
	}

	public void closeDriver() {
		open = false;
	}

	/** The preview frame now: the picture as it is, or null when the driver is closed or no picture can be read. */
	public Bitmap getFrame() {
		String path = prefs(context).getString("picture", null);
		if (!open || path == null) {
			return null;
		}
		try {
			// Bytes, not decodeFile: under native graphics its stream close needs java.io opened to Robolectric.
			byte[] data = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			return null;
		}
	}

	/** Sensor axes, as a phone camera reports them: x is the portrait picture's height, y its width (1280 x 720 with no picture). */
	public Point getCameraResolution() {
		Bitmap frame = getFrame();
		return frame == null ? new Point(1280, 720) : new Point(frame.getHeight(), frame.getWidth());
	}

	// The stand-in camera has no torch.
	public void openLight() {
	}

	public void offLight() {
	}
}
