package cn.LormeRia.PetHelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.PetServer;

/**
 * The phone's part under Robolectric: starts the server stand-in, points the app's server_url setting at it, launches
 * the launcher activity and plays a user. It keeps the activity stack (starting what the app starts, handing results
 * back), runs the services the app starts, reports what is in front (the app, the launcher, another app), taps, types,
 * picks rows, pulls, presses long, goes back and home, lets time pass, and stands in for the phone's devices (location,
 * sensors, camera, network) and for the other apps that hand something back (a picture, a contact); after each step it
 * lets the main looper and the app's background work settle, moving the phone's clock by the same amount every time.
 * Used by the start command (StartApp) and by the tests.
 */
public class Phone {
	public final PetServer server;
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/** Intents sent to other apps (browser, dialer, camera, share...). */
	public final List<Intent> outside = new ArrayList<>();
	private int toastsSeen;
	/** The phone's launcher, and the app that is in front when the app's own screens are not (null: the app). */
	public static final ComponentName LAUNCHER = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
	private ComponentName front;
	/** The app's services that run, by class name. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;
	private boolean wasAway = true;
	/** The app's tasks (AsyncTask) run one after another on a thread of the phone's: how many are not done yet. */
	private final java.util.concurrent.atomic.AtomicInteger tasks = new java.util.concurrent.atomic.AtomicInteger();
	private final java.util.concurrent.ExecutorService taskThread = java.util.concurrent.Executors.newSingleThreadExecutor();
	private long lastShake;
	private final Map<Integer, NetworkInfo> networks = new HashMap<>();

	public Phone() throws java.io.IOException {
		server = PetServer.start("stubs/server/seed.json");
		// Robolectric's clock starts in 1970: the phone shows today's date.
		android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		// the app's own data directory (Environment.getDataDirectory()), new for each run as for each install
		ReflectionHelpers.setStaticField(android.os.Environment.class, "DIR_ANDROID_DATA",
				java.nio.file.Files.createTempDirectory(RuntimeEnvironment.getTempDirectory().getBasePath(), "data").toFile());
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", server.url()).commit();
		resetApp();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			taskThread.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = LAUNCHER.getPackageName();
		home.activityInfo.name = LAUNCHER.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// the phone's sensors and back camera, there before the app looks for them
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		((cn.LormeRia.PetHelper.common.BaseApplication) app).startShake();
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		Contacts.numbers.clear();
	}

	/** Robolectric keeps the app's static state between tests in one JVM: a new phone starts from the app's first values. */
	private static void resetApp() {
		Class<?> base = cn.LormeRia.PetHelper.common.BaseApplication.class;
		ReflectionHelpers.setStaticField(base, "TO_ACTIVITY", 1);
		ReflectionHelpers.setStaticField(base, "isShake", 1);
		ReflectionHelpers.setStaticField(base, "isNetworkDialog", 0);
		ReflectionHelpers.setStaticField(base, "shop_tag", 0);
		ReflectionHelpers.setStaticField(base, "searchWord", null);
		for (String f : new String[] { "generalScore", "pubScore", "petScore", "numScore" }) {
			ReflectionHelpers.setStaticField(base, f, "");
		}
		cn.LormeRia.PetHelper.utils.SysCtrlUtils.setUserInfoNull();
		ReflectionHelpers.setStaticField(cn.LormeRia.PetHelper.utils.SysCtrlUtils.class, "mListener", null);
		cn.LormeRia.PetHelper.utils.UserLocation.setUserLocation("", "", "", "", "", "");
		for (Class<?> c : new Class<?>[] { cn.LormeRia.PetHelper.utils.XLocation.class, cn.LormeRia.PetHelper.utils.HeadImage.class,
				cn.LormeRia.PetHelper.utils.SelectImage.class, cn.LormeRia.PetHelper.utils.SensorListenerUtil.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		for (String f : new String[] { "smallWindow", "smallWindowParams", "mWindowManager" }) {
			ReflectionHelpers.setStaticField(cn.LormeRia.PetHelper.service.MyWindowManager.class, f, null);
		}
		ReflectionHelpers.setStaticField(cn.LormeRia.PetHelper.mine.activity.publish.PublishActivity.class, "num", 0);
		ReflectionHelpers.setStaticField(cn.LormeRia.PetHelper.mine.activity.publish.ChangeActivity.class, "num", 0);
		ReflectionHelpers.setStaticField(cn.LormeRia.PetHelper.mine.activity.shop.ShopActivity.class, "type", 1);
		ReflectionHelpers.setStaticField(cn.LormeRia.PetHelper.mine.activity.shop.ShopActivity.class, "shopid_type", 0);
		ReflectionHelpers.setStaticField(cn.LormeRia.PetHelper.login.PerfectActivity.class, "tag", 0);
		ReflectionHelpers.setStaticField(cn.LormeRia.PetHelper.found.activity.StoreSpecialActivity.class, "specialNum", "");
	}

	/** Launches the manifest's launcher activity. */
	public Phone launch() {
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(i);
	}

	/** Opens one screen of the app as if another screen had started it. */
	public Phone open(Intent intent) {
		push(intent, -1);
		settle();
		return this;
	}

	public Phone open(Class<? extends Activity> cls) {
		return open(new Intent(app, cls));
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		if (takenByTop(intent)) {
			toTop(intent);
			return;
		}
		leaveTop();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A singleTop activity on top takes an intent for itself through onNewIntent instead of a new instance. */
	private boolean takenByTop(Intent intent) {
		if (stack.isEmpty() || !activity().getClass().getName().equals(intent.getComponent().getClassName())) {
			return false;
		}
		try {
			return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || app.getPackageManager()
					.getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity activity() {
		return stack.isEmpty() ? null : top().get();
	}

	/** Frames of 16 ms that one step moves the phone's clock by: the same amount on every machine. */
	private static final int FRAMES = 20;

	/**
	 * Runs the main looper until background work and server calls settle, following the activity stack. The phone's
	 * clock moves by FRAMES * 16 ms, whatever the machine's speed: in each frame the phone waits, in real time, for the
	 * app's background threads (server calls, pictures) and runs what they hand to the main looper.
	 */
	public Phone settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		reportFront();
		for (int frame = 0;; frame++) {
			if (frame == FRAMES && !services.isEmpty() && wasAway != away()) {
				// the app's services look at what is in front every 500 ms of the wall clock
				sleep(600);
			}
			boolean work = frame == 0;
			int quiet = 0;
			while (quiet < (work ? 3 : 1) && System.currentTimeMillis() < end) {
				boolean busy = backgroundBusy();
				boolean due = !looper.isIdle();
				looper.idle();
				boolean changed = followActivities() | followServices();
				if (changed) {
					reportFront();
				}
				if (changed || busy || due) {
					work = true;
					quiet = 0;
				} else {
					quiet++;
				}
				if (work && quiet < 3) {
					sleep(busy ? 10 : 4);
				}
			}
			if (frame == FRAMES) {
				wasAway = away();
				return this;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
	}

	/** Whether one of the app's tasks is not done, or one of its background threads (threads, picture loaders) runs. */
	private boolean backgroundBusy() {
		if (tasks.get() > 0) {
			return true;
		}
		Thread[] all = new Thread[Thread.activeCount() + 64];
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) {
			root = root.getParent();
		}
		int n = root.enumerate(all, true);
		for (int i = 0; i < n; i++) {
			String name = all[i].getName();
			if (all[i] != Thread.currentThread() && all[i].getState() == Thread.State.RUNNABLE && (name.startsWith("Thread-")
					|| name.startsWith("pool-") || name.startsWith("uil-") || name.startsWith("Picasso-") || name.startsWith("Timer-")
					|| name.equals("decode"))) {
				return true;
			}
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private boolean followActivities() {
		boolean changed = false;
		Intent intent;
		while ((intent = nextStarted()) != null) {
			changed = true;
			ComponentName c = intent.getComponent();
			if (c == null) {
				c = intent.resolveActivity(app.getPackageManager());
				if (c != null && c.getPackageName().equals(app.getPackageName())) {
					intent.setComponent(c);
				}
			}
			if (c != null && c.getPackageName().equals(app.getPackageName())) {
				if (!toSingleTask(intent)) {
					push(intent, lastRequestCode);
				}
			} else {
				outside.add(intent);
				outsideRequestCode = lastRequestCode;
			}
		}
		while (!stack.isEmpty() && activity().isFinishing()) {
			changed = true;
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			int requestCode = requestCodes.remove(requestCodes.size() - 1);
			int resultCode = shadowOf(done.get()).getResultCode();
			Intent data = shadowOf(done.get()).getResultIntent();
			done.pause().stop().destroy();
			if (!stack.isEmpty()) {
				if (requestCode >= 0) {
					ReflectionHelpers.callInstanceMethod(Activity.class, activity(), "onActivityResult",
							ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
							ClassParameter.from(Intent.class, data));
				}
				top().restart().start().resume();
			}
		}
		// Activities below the top that finished themselves (closeActivities, finish after start...).
		for (int i = stack.size() - 2; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				stack.remove(i).destroy();
				requestCodes.remove(i);
				changed = true;
			}
		}
		return changed;
	}

	private int lastRequestCode;

	/** A singleTask activity already in the stack: the ones above it close and it gets the intent. */
	private boolean toSingleTask(Intent intent) {
		int at = -1;
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
				at = i;
			}
		}
		try {
			if (at < 0 || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
				return false;
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
		if (at == stack.size() - 1) {
			toTop(intent);
			return true;
		}
		leaveTop();
		while (stack.size() > at + 1) {
			stack.remove(stack.size() - 1).destroy();
			requestCodes.remove(requestCodes.size() - 1);
		}
		top().newIntent(intent).restart().start().resume();
		return true;
	}
	private int outsideRequestCode = -1;

	/** Another screen of the app comes on top: the top one stops (it has already if the app was away); the app is in front. */
	private void leaveTop() {
		if (!stack.isEmpty() && front == null) {
			top().pause().stop();
		}
		front = null;
	}

	/** The activity on top takes a new intent; from the home screen (or another app) it comes back to the front. */
	private void toTop(Intent intent) {
		if (front == null) {
			top().pause().newIntent(intent).resume();
		} else {
			front = null;
			top().newIntent(intent).restart().start().resume();
		}
	}

	/** Whether the home screen or another app is in front of the app's screens. */
	public boolean away() {
		return front != null || stack.isEmpty();
	}

	/** The Home key: the app goes to the background and the launcher comes to the front. */
	public Phone home() {
		return toFront(LAUNCHER);
	}

	/** The user switches to another app (the launcher, another app's screen; null: back to this app's screen). */
	public Phone toFront(ComponentName other) {
		if (!stack.isEmpty() && front == null && other != null) {
			top().pause().stop();
		} else if (!stack.isEmpty() && front != null && other == null) {
			top().restart().start().resume();
		}
		front = other;
		return settle();
	}

	/** What ActivityManager reports in front: the launcher (also when the app is closed), another app, or the app. */
	private void reportFront() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front != null ? front : stack.isEmpty() ? LAUNCHER : new ComponentName(app, activity().getClass());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Runs the services the app starts, as the phone does, and ends those it stops. */
	@SuppressWarnings("unchecked")
	private boolean followServices() {
		boolean changed = false;
		Intent i;
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
			if (s != null) {
				s.destroy();
				changed = true;
			}
		}
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			changed = true;
			String name = i.getComponent().getClassName();
			try {
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
				}
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			services.get(name).withIntent(i).startCommand(0, ++startId);
		}
		return changed;
	}

	/** Pulls the view (a pull-to-refresh layout) with one finger by dy pixels: dy > 0 down (refresh), dy < 0 up (more). */
	public Phone pull(String target, int dy) {
		View v = find(target);
		if (dy < 0) {
			// pulling up for more: the user has scrolled the content to its end first
			View content = ((ViewGroup) v).getChildAt(0);
			if (content instanceof AbsListView) {
				((AbsListView) content).setSelection(((AbsListView) content).getCount() - 1);
			} else {
				content.scrollTo(0, 1 << 20);
			}
			settle();
		}
		long t = android.os.SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
		return settle();
	}

	/** A small picture (6x4, orange), as a PNG file's bytes. */
	public static final byte[] PNG = java.util.Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAYAAAAECAIAAAAiZtkUAAAAEUlEQVR4nGP4tUADDTGQKwQAV3YqMXlfswYAAAAASUVORK5CYII=");

	/**
	 * The camera, gallery or crop app answers the app's last request with a small picture: the gallery hands back one
	 * of its pictures, the camera and the crop write it where the app asked (EXTRA_OUTPUT), a crop asked to return its
	 * data hands back the bitmap.
	 */
	public Phone picture() throws java.io.IOException {
		Intent asked = outside.get(outside.size() - 1);
		if (Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction())) {
			return answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		}
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			File f = new File(output.getPath());
			f.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(f)) {
				o.write(PNG);
			}
		}
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			return answer(Activity.RESULT_OK, null);
		}
		Intent data = new Intent();
		if (asked.getBooleanExtra("return-data", false)) {
			Bitmap b = Bitmap.createBitmap(asked.getIntExtra("outputX", 200), asked.getIntExtra("outputY", 200), Bitmap.Config.ARGB_8888);
			b.eraseColor(android.graphics.Color.rgb(255, 140, 0));
			data.putExtra("data", b);
		}
		return answer(Activity.RESULT_OK, data);
	}

	/** The contacts app hands back a contact with this phone number, picked by the user. */
	public Phone contact(String number) {
		Contacts.numbers.add(number);
		return answer(Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				Contacts.numbers.size())));
	}

	/**
	 * The phone's media provider: Android turns the camera's file:// output into a media item by asking it to scan the
	 * file (apps below target 30); here the item is the file itself.
	 */
	public static class Media extends Provider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** The phone's contacts: contact n (from 1) is 联系人n with the n-th number the contact step gave. */
	public static class Contacts extends Provider {
		static final List<String> numbers = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				int n = Integer.parseInt(args[0]);
				if (n >= 1 && n <= numbers.size()) {
					c.addRow(new Object[] { numbers.get(n - 1) });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			long id = ContentUris.parseId(uri);
			c.addRow(new Object[] { id, "联系人" + id });
			return c;
		}
	}

	/** A content provider of the phone's other apps: answers nothing unless it says otherwise. */
	static class Provider extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The other app answers the last intent sent to it: the result comes back as Android delivers it. */
	public Phone answer(int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, activity(), "onActivityResult",
				ClassParameter.from(int.class, outsideRequestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data));
		return settle();
	}

	private Intent nextStarted() {
		lastRequestCode = -1;
		// Robolectric lists each start twice (with and without its request code): take it off both lists,
		// or a start already followed comes back once the stack is empty.
		Object instrumentation = Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
		ShadowActivity.IntentForResult next = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
		if (next == null) {
			return null;
		}
		ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
		lastRequestCode = next.requestCode;
		return next.intent;
	}

	/** Lets time pass on the phone (delayed work runs): the looper's clock and the wall clock move together. */
	public Phone waitMs(long ms) {
		long start = System.currentTimeMillis();
		for (long done = 0; done < ms; done += 16) {
			sleep(Math.max(0, start + Math.min(done + 16, ms) - System.currentTimeMillis()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - done)));
		}
		return settle();
	}

	private View root() {
		if (away()) {
			// over the home screen: the app's own windows on top of it (the desktop pet)
			List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
			return front == LAUNCHER && !windows.isEmpty() ? windows.get(windows.size() - 1) : null;
		}
		android.widget.PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (p != null && p.isShowing() && p.getContentView().getContext() == activity()) {
			return p.getContentView().getRootView();
		}
		Dialog d = topDialog();
		if (d != null) {
			return d.getWindow().getDecorView();
		}
		return activity().getWindow().getDecorView();
	}

	/** The last shown dialog that still shows, made on the foreground activity (its context, unwrapped). */
	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == activity()) {
				return d;
			}
		}
		return null;
	}

	/** The shown view with this id name, or with this visible text; NAME#n is the n-th shown view of that id name. */
	public View find(String target) {
		int[] nth = { 1 };
		String name = target;
		if (target.matches(".+#\\d+")) {
			nth[0] = Integer.parseInt(target.substring(target.lastIndexOf('#') + 1));
			name = target.substring(0, target.lastIndexOf('#'));
		}
		// getIdentifier reads a number as a resource id: a number is visible text (e.g. a pretty number).
		int id = name.matches("\\d+") ? 0 : app.getResources().getIdentifier(name, "id", app.getPackageName());
		View v = root() == null ? null : find(root(), id, name, nth);
		if (v == null && !away() && root() != activity().getWindow().getDecorView()) {
			v = find(activity().getWindow().getDecorView(), id, name, nth);
		}
		if (v == null) {
			throw new AssertionError("nothing to tap: " + target + "\n" + screen());
		}
		return v;
	}

	private View find(View v, int id, String text, int[] nth) {
		if (!v.isShown()) {
			return null;
		}
		if (((id != 0 && v.getId() == id) || (id == 0 && v instanceof TextView && text.equals(((TextView) v).getText().toString())))
				&& --nth[0] == 0) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, text, nth);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public Phone tap(String target) {
		View v = find(target);
		if (away()) {
			// a window over the home screen: the finger touches it where the view is
			int[] at = new int[2];
			v.getLocationInWindow(at);
			float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
			long t = android.os.SystemClock.uptimeMillis();
			root().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
			root().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
			return settle();
		}
		if (v instanceof ViewPager) {
			ViewPager p = (ViewPager) v;
			for (int i = 0; i < p.getChildCount(); i++) {
				if (p.getChildAt(i).getLeft() == p.getScrollX()) {
					v = p.getChildAt(i);
				}
			}
		}
		View c = v;
		while (c != null && !c.isClickable() && !(c.getParent() instanceof AdapterView)) {
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		}
		if (c != null && c.getParent() instanceof AdapterView && !c.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) c.getParent();
			int pos = list.getPositionForView(c);
			list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
		} else if ((c == null ? v : c).isEnabled()) {
			// a disabled view takes the touch and does nothing
			(c == null ? v : c).performClick();
		}
		return settle();
	}

	public Phone type(String target, String text) {
		((EditText) find(target)).setText(text);
		return settle();
	}

	/** Presses and holds the view (or the list row it stands in). */
	public Phone longPress(String target) {
		View v = find(target);
		while (!v.isLongClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView && !v.isLongClickable()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performLongClick();
		}
		return settle();
	}

	/** Drags a seek bar's thumb to n and lets it go. */
	public Phone seek(String target, int n) {
		SeekBar bar = (SeekBar) find(target);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(n);
		l.onProgressChanged(bar, bar.getProgress(), true);
		l.onStopTrackingTouch(bar);
		return settle();
	}

	/** The app closes (every screen goes, its process ends) and the user launches it again: its data stays. */
	public Phone restart() {
		if (!stack.isEmpty()) {
			top().pause().stop();
		}
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).destroy();
			requestCodes.remove(requestCodes.size() - 1);
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		resetApp();
		app.onCreate();
		return launch();
	}

	/** Picks row n of a list or grid, or page n of a pager. */
	public Phone item(String target, int n) {
		View v = find(target);
		if (v instanceof ViewPager) {
			((ViewPager) v).setCurrentItem(n, false);
		} else if (!(v instanceof AdapterView)) {
			// a menu of its own (e.g. the desktop pet's arc): its n-th item that takes taps
			List<View> items = new ArrayList<>();
			clickable(v, items);
			items.get(n).performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v;
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
		}
		return settle();
	}

	private static void clickable(View v, List<View> out) {
		if (v.isShown() && v.isClickable()) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickable(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * Shakes the phone: the accelerometer reads the phone at rest, then a swing 150 ms later. The app reads the wall
	 * clock, drops readings closer than 100 ms and takes one shake a second.
	 */
	public Phone shake() {
		return shake(200);
	}

	/** A shake whose swing moves the accelerometer's x and y readings by this much. */
	public Phone shake(float swing) {
		sleep(Math.max(150, lastShake + 1100 - System.currentTimeMillis()));
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
		sleep(150);
		sense(Sensor.TYPE_ACCELEROMETER, swing, swing, 9.8f);
		lastShake = System.currentTimeMillis();
		return settle();
	}

	/** A reading of one of the phone's sensors (accelerometer, proximity) reaches the listeners. */
	public void sense(int type, float... values) {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(type)).setValues(values).build());
	}

	/** The camera sees a QR code of this text: the phone makes the surface, the frame goes to the preview callback. */
	public Phone scan(String text) throws Exception {
		SurfaceView preview = activity().findViewById(cn.LormeRia.PetHelper.R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		settle();
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity(), "cameraManager"), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// an NV21 frame: the code in the middle of the luminance plane, grey colour planes
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		int side = Math.min(size.width, size.height) / 2;
		com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, side, side, Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				int cx = x - (size.width - side) / 2, cy = y - (size.height - side) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		return settle();
	}

	/** Turns the phone's network off (every network disconnected) or back on. */
	public Phone network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on && networks.isEmpty()) {
			for (NetworkInfo n : cm.getAllNetworkInfo()) {
				networks.put(n.getType(), n);
				shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						n.getType(), n.getSubtype(), false, NetworkInfo.State.DISCONNECTED));
			}
			shadowOf(cm).setActiveNetworkInfo(null);
		} else if (on) {
			for (Map.Entry<Integer, NetworkInfo> n : networks.entrySet()) {
				shadowOf(cm).setNetworkInfo(n.getKey(), n.getValue());
			}
			if (networks.containsKey(ConnectivityManager.TYPE_WIFI)) {
				shadowOf(cm).setActiveNetworkInfo(networks.get(ConnectivityManager.TYPE_WIFI));
			}
			networks.clear();
		}
		return settle();
	}

	public Phone back() {
		Dialog d = topDialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			activity().onBackPressed();
		}
		return settle();
	}

	/** A location fix from the device; the address words (province city district) feed the Geocoder. */
	public Phone location(double lat, double lng, String... address) {
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lng);
		if (address.length == 3) {
			a.setAdminArea(address[0]);
			a.setLocality(address[1]);
			a.setSubLocality(address[2]);
			a.setAddressLine(0, address[0] + address[1] + address[2]);
		}
		Object geocoder = ReflectionHelpers.getField(cn.LormeRia.PetHelper.utils.XLocation.getInstance(), "geocoder");
		if (geocoder != null) {
			shadowOf((android.location.Geocoder) geocoder).setFromLocation(Arrays.asList(a));
		}
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
		return settle();
	}

	/** Texts on screen (id name: text), in the top dialog if one shows, else in the activity. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		if (root() != null) {
			if (away()) {
				sb.append("window over the home screen: ").append(root().getClass().getName()).append('\n');
			}
			texts(root(), sb);
		}
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(idName(v)).append(": ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		} else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
			sb.append(idName(v)).append(": page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The view's id name from the app's resources, "-" for none or a generated id. */
	private String idName(View v) {
		return v.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : "-";
	}

	/** Toasts shown since the last call. */
	public List<String> toasts() {
		List<Toast> all = shadowOf(app).getShownToasts();
		List<String> out = new ArrayList<>();
		for (int i = toastsSeen; i < all.size(); i++) {
			out.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(all.get(i)), "text")));
		}
		toastsSeen = all.size();
		return out;
	}

	public boolean dialogShowing() {
		return topDialog() != null;
	}

	/** Saves a PNG of the foreground window. */
	public void screenshot(File file) throws Exception {
		View root = root();
		if (root == null || root.getWidth() == 0) {
			return;
		}
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	public void close() {
		for (ServiceController<? extends Service> s : services.values()) {
			s.destroy();
		}
		services.clear();
		taskThread.shutdownNow();
		server.stop();
	}
}
