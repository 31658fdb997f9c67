/*
 * Static holder for the single desktop pet overlay window. createSmallWindow builds a DesktopView
 * and adds it with one LayoutParams object that is kept across removals and shared with the view,
 * so position and size written into it carry over when the window is created again.
 * removeSmallWindow takes the view out, stops its GIF and drops the reference, which is what
 * isWindowShowing checks.
 */
package cn.LormeRia.PetHelper.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.LormeRia.PetHelper.utils.DisplayUtils;

public class MyWindowManager {
	private static DesktopView smallWindow = null;

	private static LayoutParams smallWindowParams = null;

	private static WindowManager mWindowManager;

	public static void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = DisplayUtils.getScreenWidth(context);
		int screenHeight = DisplayUtils.getScreenHeight(context);
		// Does nothing while a window already exists.
		if (smallWindow == null) {
			smallWindow = new DesktopView(context);
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				// Overlays (TYPE_PHONE; from API 26 on, only TYPE_APPLICATION_OVERLAY is allowed) need
				// the draw-over-other-apps permission. The flags let touches outside the icon reach
				// the app below and keep key focus away from the icon.
				smallWindowParams.type = android.os.Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				// First placement: x at the screen width, y a quarter of the screen height down,
				// and the size one sixth of the width on both sides. These values are set only
				// once, because the params object is reused afterwards.
				smallWindowParams.x = screenWidth;
				smallWindowParams.y = screenHeight / 4;
				smallWindowParams.width = screenWidth / 6;
				smallWindowParams.height = screenWidth / 6;
			}
			smallWindow.setParams(smallWindowParams);
			// The params must be handed to the view before the window is shown, since
			// updateViewAfterLogin writes into them right after.
			windowManager.addView(smallWindow, smallWindowParams);

			smallWindow.updateViewAfterLogin();
		}
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallWindow);
			smallWindow.getGifView().destroyAnimation();
			smallWindow = null;

		}
	}

	public static boolean isWindowShowing() {
		return smallWindow != null;
	}

	private static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			// The WindowManager from the first context passed in is cached and used for all later
			// calls.
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
}
