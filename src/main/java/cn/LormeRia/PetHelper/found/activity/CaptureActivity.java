/*
 * Runs a QR scan loop. initCamera opens the camera once the preview surface exists, starts a
 * decode HandlerThread, and passes its DecodeHandler and the decode id to requestPreviewFrame.
 * Results come back to resultHandler on the main thread: a failure requests the next frame, and a
 * success goes to handleDecode. onPause stops the preview, quits the thread, drops pending
 * results, resets the torch indicator and closes the camera, so each resume starts again from
 * scratch.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.qrcode.camera.CameraManager;
import cn.LormeRia.PetHelper.utils.qrcode.decode.DecodeHandler;
import cn.LormeRia.PetHelper.utils.qrcode.view.ViewfinderView;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;
import cn.LormeRia.PetHelper.widget.myDialogTips;

/**
 * 扫一扫：相机预览，逐帧识别二维码。
 * 网址用网页打开，其他内容在对话框里显示；不向调用方返回结果。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private ImageView btnLight;
	private TextView txtvLightTips;
	/**
	 * 解码线程及其Handler，相机打开时建立，暂停时结束
	 */
	private HandlerThread decodeThread;
	private DecodeHandler decodeHandler;
	/**
	 * True only while the preview surface exists. surfaceCreated sets it and surfaceDestroyed
	 * clears it; onResume reads it to choose between opening the camera now and waiting for the
	 * callback.
	 */
	private boolean hasSurface = false;
	/**
	 * Mirrors the torch state shown on the button; only showLight changes it.
	 */
	private boolean isLightOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);

		cameraManager = new CameraManager(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		btnLight = (ImageView) findViewById(R.id.btn_light_switch);
		txtvLightTips = (TextView) findViewById(R.id.txtv_light_switch_tips);
		btnLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchLight(!isLightOn);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// 预览画面已在时直接打开相机，否则等surfaceCreated
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Scanning stops and the decode thread quits before closeDriver releases the camera.
		stopScan();
		// Resets isLightOn and the button, so the next resume shows the light as off.
		showLight(false);
		cameraManager.closeDriver();
		// If the surface never appeared, the callback added in onResume is still registered;
		// removing it keeps a late surfaceCreated from opening the camera while the activity is
		// paused.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	/**
	 * 打开相机，开始预览和识别；没有可用的相机时提示并关闭
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Returns early when the camera is already open, so a repeated call neither opens it again
		// nor starts a second decode thread.
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (Exception e) {
			// 没有摄像头、被占用或没有相机权限
			cameraManager.closeDriver();
			HYToast.show(this, "无法打开摄像头");
			finishActivity();
			return;
		}
		// The thread must be started before getLooper is called, and decodeHandler must exist
		// before restartScan hands it to the camera.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), cameraManager, resultHandler);
		cameraManager.startPreview();
		restartScan();
		// 相机打开后取景框开始画扫描线
		viewfinderView.invalidate();
	}

	/**
	 * 取下一帧交给解码线程
	 */
	private void restartScan() {
		cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
	}

	/**
	 * 停止预览，结束解码线程
	 */
	private void stopScan() {
		cameraManager.stopPreview();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		// Results already posted by the old thread are dropped so they cannot reach handleDecode
		// or request a frame after pausing.
		resultHandler.removeMessages(R.id.decode_succeeded);
		resultHandler.removeMessages(R.id.decode_failed);
	}

	/**
	 * 接收解码线程的结果：成功则处理文本，失败则取下一帧再试
	 */
	private final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after stopScan finds decodeHandler null and is ignored.
			if (decodeHandler == null) {
				return;
			}
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				restartScan();
			}
		}
	};

	/**
	 * 处理扫描结果：网址用网页打开并关闭本页；其他文本在对话框里显示，可继续扫描
	 */
	private void handleDecode(String text) {
		String lower = text.trim().toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, UseRuleWebViewActivity.class);
			intent.putExtra("urlLoad", text.trim());
			intent.putExtra("titleName", "扫描结果");
			startActivity(intent);
			finishActivity();
		} else {
			// No frame is requested after a success, so scanning stays paused while the dialog is
			// up. Button 1 finishes the page, and any other button calls restartScan.
			final myDialogTips dialog = new myDialogTips(this, "继续扫描", "确定");
			dialog.setContent(text);
			dialog.myShow();
			dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
				@Override
				public void onClicked(int which) {
					dialog.myDismiss();
					if (which == 1) {
						finishActivity();
					} else {
						restartScan();
					}
				}
			});
		}
	}

	/**
	 * 开关闪光灯；相机不支持时提示
	 */
	private void switchLight(boolean on) {
		// showLight runs only when setTorch reports success. A failed switch-off leaves the
		// indicator unchanged, and only a failed switch-on shows the toast.
		if (cameraManager.setTorch(on)) {
			showLight(on);
		} else if (on) {
			HYToast.show(this, "闪光灯不可用");
		}
	}

	private void showLight(boolean on) {
		isLightOn = on;
		if (on) {
			btnLight.setImageResource(R.drawable.light_open);
			txtvLightTips.setText("轻触关闭");
		} else {
			btnLight.setImageResource(R.drawable.light_close);
			txtvLightTips.setText("轻触照亮");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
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
		// The camera is not closed here; onPause does that.
		hasSurface = false;
	}
}
