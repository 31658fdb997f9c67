/*
 * Watches the accelerometer for shakes and the proximity sensor for cover, and answers a shake
 * with sound or vibration as the application settings choose. start, run from the constructor,
 * registers both sensors and prepares the sound pool and vibrator; stop unregisters them and
 * releases those resources. Proximity readings write an actShake flag into the application, and
 * accelerometer events are examined only while app.actShake() is true. An accepted shake triggers
 * feedback, calls the shake listener, then blocks further shakes for about one second.
 */
package cn.LormeRia.PetHelper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 监听手机是否被摇动类
 */
public class SensorListenerUtil implements SensorEventListener {

	/**
	 * Accelerometer events less than this many milliseconds after the last handled one are
	 * ignored.
	 */
	private static final int UPTATE_INTERVAL_TIME = 100;// 两次检测的最小时间间隔
	/**
	 * Base speed scaled by the shake level: the threshold is (100 - level) * 4000 / 50, so level
	 * 50 needs 4000 and the cap of 95 needs 400.
	 */
	private static int SPEED_SHRESHOLD = 4000;
	private static SensorListenerUtil instance = null;
	private Context mContext = null;
	private SensorManager sensorManager = null;// 获得振动感应器、距离感应器
	private Sensor shakeSensor = null, distanceSensor = null;
	/**
	 * These start at zero, so the first handled event measures its change from zero.
	 */
	private float lastX, lastY, lastZ;// 上次振动点
	/**
	 * This starts at zero, so the first interval is the whole current time and yields a tiny
	 * speed.
	 */
	private long lastUpdateTime;// 上次更新振动点时间

	private boolean SOUND_ON = true;// 是否开启声音
	private SoundPool soundPool = null;// 操作播放声音
	private Map<Integer, Integer> soundPoolMap = null;
	/**
	 * Set by the SoundPool callback; no sound is played before the shake sample has loaded.
	 */
	private boolean loadComplete = false;
	private boolean VIBRATOR_ON = true;// 是否开启手机震动
	private Vibrator vibrator = null;// 操作震动
	/**
	 * Passed to vibrate with repeat -1, so the pattern plays once.
	 */
	private long[] pattern = { 100, 300, 100, 300 }; // 自定义震动模式 停100ms 震动300ms
														// 停100ms 震动300ms

	private AudioManager mAudioManager = null;// 管理音量
	private int max;// 最大音量
	/**
	 * Cleared when a shake fires and set again by a helper thread after one second, so bursts
	 * count as one shake.
	 */
	private boolean shake = true;
	
	private BaseApplication app;

	public SensorListenerUtil(Context context) {
		mContext = context;
		app = (BaseApplication) mContext.getApplicationContext();
		// 注册传感器
		start();
	}

	/**
	 * Only the context from the first call is kept; later calls get the same object whatever they
	 * pass.
	 */
	public synchronized static SensorListenerUtil getInstance(Context context) {
		if (instance == null)
			instance = new SensorListenerUtil(context);
		return instance;
	}

	/**
	 * 注册各个监听事件
	 */
	@SuppressLint("UseSparseArrays")
	public void start() {
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			distanceSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			shakeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		// Either sensor may be absent; each is registered only if the device has it.
		if (distanceSensor != null)// 距离sensor
			sensorManager.registerListener(this, distanceSensor,
					SensorManager.SENSOR_DELAY_GAME);

		if (shakeSensor != null)// 振动
			sensorManager.registerListener(this, shakeSensor,
					SensorManager.SENSOR_DELAY_GAME);

		if (SOUND_ON) {
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			// Ring stream maximum, used as the divisor for both playback volumes.
			max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			// 初始化声音池 最多同时1个声音
			soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			soundPoolMap = new HashMap<Integer, Integer>();
			// The loaded sample id is stored under key 0, which both play calls look up.
			soundPoolMap.put(0, soundPool.load(mContext, R.raw.shake, 1));
			soundPool
					.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							loadComplete = true;
						}
					});
		}

		if (VIBRATOR_ON)
			vibrator = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void stop() {
		sensorManager.unregisterListener(this, shakeSensor);
		sensorManager.unregisterListener(this, distanceSensor);
		if (soundPoolMap != null)
			soundPoolMap = null;
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;// 关闭震动
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if(app.actShake()){
				long currentUpdateTime = System.currentTimeMillis();
				long timeInterval = currentUpdateTime - lastUpdateTime;
				// Events under 100 ms after the last one are dropped without updating the stored
				// axes.
				if (timeInterval < UPTATE_INTERVAL_TIME) // 两次检测的时间间隔
					return;
				lastUpdateTime = currentUpdateTime;
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				float deltaX = x - lastX;
				float deltaY = y - lastY;
				float deltaZ = z - lastZ;
				lastX = x;
				lastY = y;
				lastZ = z;
				// Change magnitude per millisecond times 10000: a change of (3, 4, 0) over 100 ms
				// gives 5 / 100 * 10000 = 500.
				double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
						+ deltaZ * deltaZ) / timeInterval * 10000;
				int shakeLevel = app.getShakeLevel();
				// Levels above 95 act as 95, keeping the threshold positive; level 5 or less turns
				// detection off.
				if(shakeLevel>=95)
					shakeLevel = 95;
				else if(shakeLevel<=5)
					return;
				// Integer arithmetic: level 30 gives 70 * 4000 / 50 = 5600; OtherUtils.isHome or
				// isInPet must hold, the screen must be unlocked, and no shake may be pending.
				if (speed >= (100 - shakeLevel) * SPEED_SHRESHOLD / 50
						&& (OtherUtils.isHome(mContext) || OtherUtils.isInPet(mContext))
						&& !OtherUtils.isScreenLocked(mContext) && shake) {
					shake = false;
					// 如果喵喵展开或者用户正在使用其他应用程序,就不播放声音
					if (app.getShakeWay() == 0) {// 响应系统
						fellowSys();
					} else if (app.getShakeWay() == 1) {// 震动
						vibrator();
					} else if (app.getShakeWay() == 2) {// 响铃
						ring();
					}
					if (onShakeListener != null) {
						onShakeListener.onShake();
					}

					// Re-arms shake detection after one second; an interrupt re-arms it at once.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								shake = true;
							}
							shake = true;
						}
					}).start();
				}
			}
		} else if(event.sensor.getType()==Sensor.TYPE_PROXIMITY){
			HYLog.i("myInfo", "距离"+event.values[0]);
			// A reading under 1.0 counts as covered and turns shake detection off until an
			// uncovered reading turns it back on.
			if(event.values[0]<1.0){//有遮挡
				app.update("actShake", false);
				HYLog.i("myInfo", "shakefalse");
			}else{//无遮挡
				app.update("actShake", true);
				HYLog.i("myInfo", "shaketrue");
			}
		}

	}

	private void fellowSys() {
		// 如果当前音量为0,手机震动一下,否则播放声音
		int current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_RING);
		// Current ring volume as a fraction of the maximum, e.g. 4 of 7 plays at about 0.57.
		float vol = (float) current / max;
		// A silent ring stream vibrates instead of playing sound.
		if (current == 0)
			vibrator();
		else {
			if (soundPool != null && loadComplete)
				soundPool.play(soundPoolMap.get(0), vol, vol, 1, 0, 1);
		}
	}

	private void ring() {
		if (soundPool != null && loadComplete) {
			int volTemp = app.getShakeVol();
			// A setting of 5 or less plays nothing.
			if (volTemp > 5) {
				// Setting / 10 divided by the ring maximum: 50 with max 7 gives 5.0 / 7 ≈ 0.71,
				// while 80 gives 8.0 / 7 and is clamped to 1.
				float userSet = (float) (volTemp / 10.0);
				// 判断是不是最大音量
				float tmp = userSet / max;
				// 防止用户强制修改了系统音量
				if (tmp > 1)
					tmp = 1;
				soundPool.play(soundPoolMap.get(0), tmp, tmp, 1, 0, 1);
			}
		}
	}

	private void vibrator() {
		if (vibrator != null)
			vibrator.vibrate(pattern, -1);// 振动
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 喵喵被摇动监听事件
	 */
	private OnShakeListener onShakeListener = null;

	/**
	 * Called on each accepted shake, after the feedback call.
	 */
	public interface OnShakeListener {
		void onShake();
	}

	/**
	 * Replaces any earlier listener; passing null means no callback.
	 */
	public void mySetOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

}
