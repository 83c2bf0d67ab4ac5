// Stands in for zbar's CameraManager: a plain camera whose preview frame is the picture file the "zbar_camera" setting names.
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
	private Bitmap frame;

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
		String path = prefs(context).getString("picture", null);
		// Bytes, not decodeFile: under native graphics its stream close needs java.io opened to Robolectric.
		byte[] data = path == null ? null : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
		Bitmap b = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (b == null) {
			throw new IOException("no camera picture: " + path);
		}
		frame = b;
	}

	public void closeDriver() {
		frame = null;
	}

	/** The current preview frame, or null when the driver is closed. */
	public Bitmap getFrame() {
		return frame;
	}

	/** Sensor axes, as a phone camera reports them: x is the portrait picture's height, y its width. */
	public Point getCameraResolution() {
		return new Point(frame.getHeight(), frame.getWidth());
	}

	// The stand-in camera has no torch.
	public void openLight() {
	}

	public void offLight() {
	}
}
