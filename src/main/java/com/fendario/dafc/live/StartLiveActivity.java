/*
 * Shows a camera preview in a SurfaceView and, while the RTMP session is started, encodes each
 * preview frame to H.264 and hands it to the session. The camera opens when the surface is
 * created, reopens on a facing switch and is released when the surface or activity is destroyed.
 */
package com.fendario.dafc.live;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.alex.livertmppushsdk.RtmpSessionManager;
import com.alex.livertmppushsdk.SWVideoEncoder;
import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.R;

import java.io.IOException;

/**
 * 直播推流界面：surfaceViewEx 中显示摄像头预览，开始按钮向 LiveFragment 传来的地址
 * （RTMPURL_MESSAGE）推流，停止按钮停止推流，切换按钮换前/后摄像头。没有摄像头时只是没有预览。
 */
public class StartLiveActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private String rtmpUrl;
	private SurfaceView surfaceView;
	private boolean surfaceCreated;
	private Camera camera;
	/**
	 * This is the facing that openCamera looks for; the switch button flips it between back and
	 * front.
	 */
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private RtmpSessionManager rtmpSession = new RtmpSessionManager();
	private SWVideoEncoder encoder = new SWVideoEncoder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rtmpUrl = getIntent().getStringExtra(LiveFragment.RTMPURL_MESSAGE);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceViewEx);
		surfaceView.getHolder().addCallback(this);
		final Button startButton = (Button) findViewById(R.id.Startbutton);
		final Button stopButton = (Button) findViewById(R.id.Stopbutton);
		// Only Start is usable at first, and each button disables itself and enables the other, so
		// Start and Stop alternate.
		stopButton.setEnabled(false);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rtmpSession.Start(rtmpUrl);
				startButton.setEnabled(false);
				stopButton.setEnabled(true);
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rtmpSession.Stop();
				startButton.setEnabled(true);
				stopButton.setEnabled(false);
			}
		});
		findViewById(R.id.SwitchCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
						? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
				// Without a surface there is nothing to preview on, so the camera is not opened
				// here; surfaceCreated opens the newly chosen facing later.
				if (surfaceCreated) {
					openCamera();
				}
			}
		});
	}

	/** 打开 cameraFacing 朝向的摄像头并在 surfaceViewEx 中预览；没有或打不开时不预览 */
	private void openCamera() {
		// Any open camera is released first, because a switch calls this while the previous camera
		// is still held.
		releaseCamera();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			// The first camera with the wanted facing is used, and the loop returns after trying
			// it even if opening fails. With no such camera, camera stays null and nothing is
			// previewed.
			if (info.facing == cameraFacing) {
				try {
					camera = Camera.open(i);
					camera.setPreviewDisplay(surfaceView.getHolder());
					camera.setPreviewCallback(this);
					camera.startPreview();
				} catch (IOException | RuntimeException e) {
					releaseCamera();
				}
				return;
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// Clearing the callback before release stops further onPreviewFrame calls coming from
			// this camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames arrive whenever the preview runs, but they are encoded only while a session is
		// started.
		if (rtmpSession.isStarted()) {
			rtmpSession.InsertVideoData(encoder.EncoderH264(data));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceCreated = false;
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		// Ends the session as well as the camera, since the Stop button may never have been
		// pressed.
		rtmpSession.Stop();
		releaseCamera();
		super.onDestroy();
	}
}
