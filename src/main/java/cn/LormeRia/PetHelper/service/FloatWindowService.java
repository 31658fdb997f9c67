/*
 * Background service that keeps the desktop pet overlay in step with the launcher. A Timer checks
 * every 500 ms whether the home screen is in front and, through MyWindowManager, shows the window
 * there and removes it elsewhere. Timer-thread work is posted to a Handler made on the thread that
 * created the service, so window changes run on that thread. When destroyed, the service starts
 * itself again as long as the app's show-desktop-GIF setting is not 0.
 */
package cn.LormeRia.PetHelper.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.OtherUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
	private Handler handler = new Handler();
	private Timer timer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One timer per service instance; repeated start commands reuse it.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new RefreshTask(), 0, 500);
		}
		HYLog.i("hy", "sOnStartCommand");
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		timer = null;

		BaseApplication app = (BaseApplication) getApplication();
		if (app.getShowDesktopGif() != 0) {
			HYLog.i("myInfo", "sOnDestroy" + app.getShowDesktopGif() + "++");
			app.petIntent = new Intent(app, FloatWindowService.class);
			startService(app.petIntent);
		}
		super.onDestroy();
	}

	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			// Changes are posted only when the home state and window state differ.
			// createSmallWindow and removeSmallWindow each check smallWindow again, so a repeated
			// post does nothing.
			boolean ishome = OtherUtils.isHome(FloatWindowService.this);
			if (ishome && !MyWindowManager.isWindowShowing()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						MyWindowManager
								.createSmallWindow(FloatWindowService.this);
					}
				});
			} else if (!ishome && MyWindowManager.isWindowShowing()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						MyWindowManager
								.removeSmallWindow(FloatWindowService.this);

					}
				});
			}
		}
	}

}
