/*
 * Scans a host QR code with the zbar camera and opens device activation with the decoded text,
 * except for type "3", which skips scanning and opens filter validation straight away. The camera
 * opens in onResume when the preview surface already exists, otherwise in surfaceCreated, and
 * closes in onPause after the decode handler is stopped. A beep and vibration confirm each decode;
 * an empty result restarts decoding instead of leaving.
 */
package com.dalvetia.watercleanerservice;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Constant;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler;
import com.zbar.lib.decode.InactivityTimer;

/**
 * 扫描主机二维码，按 type 分发：1 首页"+"、2 查询工具、4 安装主机工单 去激活设备；3 验真 去滤芯验真
 */
public class ScanningHostActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Created after the camera opens and nulled in onPause, so the next initCamera builds a fresh
     * one.
     */
    private CaptureActivityHandler handler;
    /**
     * Tells onResume whether to open the camera now or wait for surfaceCreated.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    /**
     * Stays null when the ringer is not in normal mode or loading fails, and every use checks for
     * that.
     */
    private MediaPlayer mediaPlayer;
    private View mContainer, mCropLayout;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_host);
        MyActivityManager.getInstance().addActivity(this);
        setTitleMiddleText("扫一扫");
        setTitleLeftEnable(true);
        setTitleRightEnable(false);
        type = getIntent().getStringExtra("type");
        CameraManager.init(getApplication());
        // Created ahead of the type "3" branch because onDestroy shuts it down unconditionally.
        inactivityTimer = new InactivityTimer(this);
        if ("3".equals(type)) {
            // 验真：滤芯验真界面自己扫滤芯，权限既不是"1"(新装)也不是"2"(工单)，也不带上一个工单
            Preferences.removeIsAuth(this);
            Preferences.setIsAuth(this, "3");
            Preferences.removeIsrepairId(this);
            Preferences.removeIsdeviceTypeId(this);
            Preferences.removeIsfilterTypeIds(this);
            open(new Intent(this, FilterValidationActivity.class));
            // Calling finish in onCreate makes Android go straight to onDestroy, so onResume never
            // touches the views left unset here.
            return;
        }
        mContainer = findViewById(R.id.capture_containter);
        mCropLayout = findViewById(R.id.capture_crop_layout);
        // The line slides from the top to 0.9 of the parent's height; in a 1000 px parent it
        // travels 0 to 900 px over 1500 ms, then back.
        TranslateAnimation a = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        a.setDuration(1500);
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.REVERSE);
        a.setInterpolator(new LinearInterpolator());
        findViewById(R.id.capture_scan_line).setAnimation(a);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // 仅普通铃声模式下响铃，资源读不出时不响
        if (mediaPlayer == null && ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
                MediaPlayer mp = new MediaPlayer();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor may be closed as soon as setDataSource returns, per the platform
                // contract.
                file.close();
                mp.setVolume(0.5f, 0.5f);
                // Prepared synchronously so start in handleDecode can play at once.
                mp.prepare();
                mediaPlayer = mp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            // 摄像头分辨率的宽高与屏幕相反，把取景框换算成摄像头像素
            Point point = CameraManager.get().getCameraResolution();
            // With a 1920x1080 camera and a 720x1280 container, a crop left of 120 px gives
            // 120*1080/720 = 180 and a crop top of 300 gives 300*1920/1280 = 450; multiplying
            // before dividing keeps integer precision.
            setX(mCropLayout.getLeft() * point.y / mContainer.getWidth());
            setY(mCropLayout.getTop() * point.x / mContainer.getHeight());
            setCropWidth(mCropLayout.getWidth() * point.y / mContainer.getWidth());
            setCropHeight(mCropLayout.getHeight() * point.x / mContainer.getHeight());
            setNeedCapture(true);
        } catch (Exception e) {
            // A zero container size makes the division throw too; either way no handler is created
            // and no decoding starts.
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            // Cleared so the next initCamera creates a new handler.
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void handleDecode(String result) {
        inactivityTimer.onActivity();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
        // Beep and vibration run before this check, so an empty scan still gives that feedback.
        if (result == null || "".equals(result)) {
            Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
            if (handler != null) {
                handler.restartPreviewAndDecode();
            }
            return;
        }
        // "4" 为安装主机工单，联网成功后更换主板；"1"、"2" 绑定用户
        Constant.ISBIN = !"4".equals(type);
        Intent intent = new Intent(this, ActivationDeviceActivity.class);
        // The activation screen always receives type "1", whatever type this screen got.
        intent.putExtra("type", "1");
        intent.putExtra("device", result);
        open(intent);
    }

    /**
     * Slides left and finishes, so Back from the next screen skips the scanner.
     */
    private void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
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
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Reset so the next onResume registers for surfaceCreated instead of opening the camera on
        // a surface that is gone.
        hasSurface = false;
    }
}
