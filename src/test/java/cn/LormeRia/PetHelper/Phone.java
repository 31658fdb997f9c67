package cn.LormeRia.PetHelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.PetServer;

/**
 * The phone's part under Robolectric: starts the server stand-in, points the app's server_url setting at it, launches
 * the launcher activity and plays a user. It keeps the activity stack (starting what the app starts, handing results
 * back), taps, types, picks rows, goes back, lets time pass and feeds a location fix; after each step it lets the main
 * looper and the server calls settle. Used by the start command (StartApp) and by the tests.
 */
public class Phone {
	public final PetServer server;
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/** Intents sent to other apps (browser, dialer, camera, share...). */
	public final List<Intent> outside = new ArrayList<>();
	private int toastsSeen;

	public Phone() throws java.io.IOException {
		server = PetServer.start("stubs/server/seed.json");
		// Robolectric's clock starts in 1970: the phone shows today's date.
		android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", server.url()).commit();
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
		if (!stack.isEmpty()) {
			top().pause().stop();
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity activity() {
		return stack.isEmpty() ? null : top().get();
	}

	/** Runs the main looper until background work and server calls settle, following the activity stack. */
	public Phone settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 6 && System.currentTimeMillis() < end) {
			looper.idleFor(Duration.ofMillis(16));
			boolean changed = followActivities();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				break;
			}
			quiet = (changed || !looper.isIdle()) ? 0 : quiet + 1;
		}
		return this;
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
				push(intent, lastRequestCode);
			} else {
				outside.add(intent);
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

	private Intent nextStarted() {
		lastRequestCode = -1;
		if (stack.isEmpty()) {
			return shadowOf(app).getNextStartedActivity();
		}
		ShadowActivity.IntentForResult next = shadowOf(activity()).getNextStartedActivityForResult();
		if (next == null) {
			return null;
		}
		lastRequestCode = next.requestCode;
		return next.intent;
	}

	/** Lets time pass on the phone (delayed work runs). */
	public Phone waitMs(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return settle();
	}

	private View root() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			return d.getWindow().getDecorView();
		}
		return activity().getWindow().getDecorView();
	}

	/** The shown view with this id name, or with this visible text. */
	public View find(String target) {
		int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
		View v = find(root(), id, target);
		if (v == null && root() != activity().getWindow().getDecorView()) {
			v = find(activity().getWindow().getDecorView(), id, target);
		}
		if (v == null) {
			throw new AssertionError("nothing to tap: " + target + "\n" + screen());
		}
		return v;
	}

	private View find(View v, int id, String text) {
		if (!v.isShown()) {
			return null;
		}
		if ((id != 0 && v.getId() == id) || (id == 0 && v instanceof TextView && text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public Phone tap(String target) {
		View v = find(target);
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
		} else {
			(c == null ? v : c).performClick();
		}
		return settle();
	}

	public Phone type(String target, String text) {
		((EditText) find(target)).setText(text);
		return settle();
	}

	/** Picks row n of a list or grid, or page n of a pager. */
	public Phone item(String target, int n) {
		View v = find(target);
		if (v instanceof ViewPager) {
			((ViewPager) v).setCurrentItem(n, false);
		} else {
			AdapterView<?> list = (AdapterView<?>) v;
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
		}
		return settle();
	}

	public Phone back() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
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
		texts(root(), sb);
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : "-";
			sb.append(name).append(": ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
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
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** Saves a PNG of the foreground window. */
	public void screenshot(File file) throws Exception {
		View root = root();
		if (root.getWidth() == 0) {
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
		server.stop();
	}
}
