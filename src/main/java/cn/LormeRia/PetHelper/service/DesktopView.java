/*
 * Floating desktop pet shown in an overlay window: an ArcMenu whose centre is an animated GIF of
 * the user's pet, or a bundled GIF when no pet name is stored. Touches drag the window by writing
 * into the WindowManager.LayoutParams passed in through setParams, which MyWindowManager creates
 * and keeps, so setParams must be called before any drag, tap or updateViewAfterLogin. A tap
 * reaches onSingleTapUp through the GestureDetector, which either opens the main screen or grows
 * the window to hold the opened menu. closeView shrinks it again after a menu choice, a second tap
 * or a three-second timer.
 */
package cn.LormeRia.PetHelper.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.found.activity.CaptureActivity;
import cn.LormeRia.PetHelper.mine.activity.setting.SettingActivity;
import cn.LormeRia.PetHelper.utils.BitmapUtils;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;

import com.ant.liao.GifView;
import com.capricorn.ArcMenu;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DesktopView extends LinearLayout {
	private final int XI_TONG_SHE_ZHI = 20;

	private final int SHANG_DIAN = 1;

	private final int RANK = -1;

	private final int FAVOR = -1;

	private final int SEARCH = -1;

	private final int DESKTOP_SCAN = 50;

	private static final int[] ITEM_DRAWABLES = {
			R.drawable.deskmeun_periphery, R.drawable.deskmeun_found,
			R.drawable.deskmeun_mine, R.drawable.deskmeun_wealth,
			R.drawable.deskmeun_setting, R.drawable.deskmeun_scan };

	Context context;
	private WindowManager windowManager;
	private GifView gifView;
	private BaseApplication app;
	private ArcMenu arcMenu; // 菜单按钮

	/**
	 * Index into bytePic of the GIF shown; only slot 0 is ever filled.
	 */
	private int preSection = 0;
	private int screenWidth = 0;

	/**
	 * GIF bytes for the pet; the three slots are created only when a pet name is set, and only
	 * slot 0 is loaded.
	 */
	private byte[][] bytePic = null;

	private float xInView; // iView 触控点x坐标
	private float yInView; // iView 触控点y坐标

	private float xInScreen; // iView 移动到x坐标位置

	private float yInScreen; // iView 移动到y坐标位置

	private float xDownInScreen; // 按下触控点在屏幕上的x坐标

	private float yDownInScreen; // 按下触控点在屏幕上的y坐标

	private boolean isBigView = false; // 界面是否处于大屏幕

	/**
	 * True while the three-second auto collapse started by opening the big view is still pending.
	 */
	private boolean autoClose = false;
	private GestureDetector mGesture;
	/**
	 * Layout of this overlay window, shared with MyWindowManager; every move and resize writes its
	 * x, y, width and height and then pushes them to windowManager.
	 */
	private WindowManager.LayoutParams mParams;

	// 宽度
	public static int viewWidth;

	// 高度
	public static int viewHeight;

	public GifView getGifView() {
		return gifView;
	}

	public void setGifView(GifView gifView) {
		this.gifView = gifView;
	}

	public DesktopView(Context context) {
		super(context);

		this.context = context;
		app = (BaseApplication) context.getApplicationContext();
		screenWidth = DisplayUtils.getScreenWidth(context);

		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		setGravity(Gravity.CENTER);

		mGesture = new GestureDetector(context, new GestureListener());
		LayoutInflater.from(context).inflate(R.layout.desktop_menu, this, true);

		arcMenu = (ArcMenu) findViewById(R.id.arc_menu);
		initArcMenu(arcMenu, ITEM_DRAWABLES);

		gifView = new GifView(context);
		// Icon side is one sixth of the screen width, e.g. 180 px on a 1080 px screen, the same
		// size as the window MyWindowManager creates.
		LinearLayout.LayoutParams layGif = new LinearLayout.LayoutParams(
				screenWidth / 6, screenWidth / 6);
		layGif.gravity = Gravity.CENTER;
		gifView.setLayoutParams(layGif);
		arcMenu.addImage(gifView);

		// An empty pet name means no pet, so the bundled GIF is shown. Otherwise the first
		// ';'-separated entry of the show-GIF string names a local .gif file whose bytes are
		// loaded. If loading fails, the exception is printed, slot 0 stays null and the bundled
		// GIF is used.
		if (UserInfoModel.getB_petCname().equals("")) {
			gifView.setGifImage(R.drawable.desktop);
		} else {
			String headGifLeft = UserInfoModel.getShowGifImage().split(";")[0];

			bytePic = new byte[3][];
			try {
				bytePic[0] = BitmapUtils
						.getDesktopGif(BitmapUtils
								.getBitmapFromLocal(headGifLeft + ".gif"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bytePic[preSection] != null)
				gifView.setGifImage(bytePic[preSection]);
			else
				gifView.setGifImage(R.drawable.desktop);
		}
		gifView.setShowDimension(screenWidth / 6, screenWidth / 6);
		gifView.showAnimation();
	}

	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		final int itemCount = itemDrawables.length;
		// Items are added in ITEM_DRAWABLES order, and the captured position picks the target: 0
		// to 3 open MainActivity with BaseApplication.TO_ACTIVITY set to 1 to 4, 4 opens
		// SettingActivity and 5 opens CaptureActivity.
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(context);
			item.setImageResource(itemDrawables[i]);

			final int position = i;
			menu.addItem(item, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Choosing an item folds the menu back to the small icon; closeView also stops the
					// pending three-second auto collapse.
					closeView();
					isBigView = false;
					Intent intent = null;
					switch (position) {
					case 0:
						intent = new Intent(context, MainActivity.class);
						BaseApplication.TO_ACTIVITY = 1;
						break;
					case 1:
						intent = new Intent(context, MainActivity.class);
						BaseApplication.TO_ACTIVITY = 2;
						break;
					case 2:
						intent = new Intent(context, MainActivity.class);
						BaseApplication.TO_ACTIVITY = 3;
						break;
					case 3:
						intent = new Intent(context, MainActivity.class);
						BaseApplication.TO_ACTIVITY = 4;
						break;

					case 4:
						intent = new Intent(context, SettingActivity.class);

						break;
					case 5:
						intent = new Intent(context, CaptureActivity.class);

						break;
					}

					if (intent != null) {
						// NEW_TASK is required because context need not be an Activity;
						// MyWindowManager builds this view with the service as context.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						context.startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// The pressed background shows while the finger is down. Raw y has the status bar height
		// taken off here and on every move before it is stored.
		case MotionEvent.ACTION_DOWN:
			gifView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.desktop_gif_press));
			// xInView/yInView are the finger's offset inside the view, so the window's top-left is
			// the finger's screen point minus this offset.
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - DisplayUtils.getStatusBarHeight(context);
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - DisplayUtils.getStatusBarHeight(context);

			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - DisplayUtils.getStatusBarHeight(context);
			// The window's left edge is xInScreen - xInView: section 0 when it is at or left of 0,
			// 2 when it plus 160 reaches screenWidth, and 1 otherwise. For example, with a 1080 px
			// screen, a finger at 1000 and xInView 30 give a left edge of 970, and 970 + 160 >=
			// 1080 picks 2.
			if (xInScreen - xInView <= 0)
				changeViewPicAndPosition(0);
			else if (xInScreen - xInView + 160 >= screenWidth)
				changeViewPicAndPosition(2);
			else
				changeViewPicAndPosition(1);
			break;
		case MotionEvent.ACTION_UP:
			gifView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.nullpic));
			// A release within 5 px of the press on both axes counts as a tap and is left to the
			// GestureDetector. Any larger move stores the window's top-left as "x-y" with float
			// values under userPetPosTemp.
			if (Math.abs(xDownInScreen - xInScreen) < 5
					&& Math.abs(yDownInScreen - yInScreen) < 5) {

			} else {
				((BaseApplication) context.getApplicationContext())
						.update(
								"userPetPosTemp",
								(xInScreen - xInView) + "-" + (yInScreen - yInView));

			}
			break;
		default:
			break;
		}
		// Every event, including those handled above, also goes to the GestureDetector so that
		// onSingleTapUp can fire.
		mGesture.onTouchEvent(event);
		return false;
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	private void updateViewPosition() {
		// Top-left follows the finger minus its offset inside the view, e.g. a finger at (500,
		// 800) with offset (40, 60) puts the window at (460, 740).
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);

		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 登陆本地宠物加载完成后，自动转移到相应的位置
	 */
	public void updateViewAfterLogin() {
		// The saved position is "x-y" with float parts, e.g. "-12.5-300.0". Searching for '-' from
		// index 1 skips a leading minus on x, giving sep 5, xStr "-12.5" and yStr "300.0". Cutting
		// each at its last '.' gives x -12 and y 300, so each part must contain a '.'. The saved
		// value is then cleared, so this move happens only once.
		String posStr = ((BaseApplication) context.getApplicationContext())
				.getUserPetPos();
		if (!posStr.equals("")) {
			int sep = posStr.indexOf("-", 1);
			String xStr = posStr.substring(0, sep);
			String yStr = posStr.substring(sep + 1);

			int posX = Integer.valueOf(xStr.substring(0, xStr.lastIndexOf(".")));
			int posY = Integer.valueOf(yStr.substring(0, yStr.lastIndexOf(".")));

			mParams.x = posX;
			mParams.y = posY;
			windowManager.updateViewLayout(this, mParams);

			((BaseApplication) context.getApplicationContext()).update(
					"userPetPos", "");

		}
	}

	/**
	 * Moves the window to the current touch point; the value of section does not change what
	 * happens.
	 */
	private void changeViewPicAndPosition(int section) {
		updateViewPosition();
	}

	/**
	 * Last touch point on screen as "x-y", with the status bar height already taken off y; this is
	 * the finger position, not the window corner.
	 */
	public String getNowPosition() {
		return xInScreen + "-" + yInScreen;
	}

	// 收起大界面，恢复为小图标
	private void closeView() {
		// Reverses the big-view geometry set in onSingleTapUp: the size goes back to screenWidth/6
		// and the top-left moves down-right by screenWidth/6. The arc layout state is switched on
		// the next message-loop pass, and the background is cleared 300 ms later.
		autoClose = false;
		mParams.width = screenWidth / 6;
		mParams.height = screenWidth / 6;
		mParams.x = (mParams.x + screenWidth / 6);
		mParams.y = (mParams.y + screenWidth / 6);
		windowManager.updateViewLayout(this, mParams);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				arcMenu.getmArcLayout().switchState(true);
			}
		}, 0);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nullpic));
			}
		}, 300);
	}

	/**
	 * 自定义手势监听类
	 *
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		// 双击的 第二下 Touch down时触发
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		// 手指轻触屏幕时由一个1个ACTION_DOWN触发
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		// Touch了滑动时触发
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		// Touch了不移动一直按着时触发
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);

		}

		// Touch了滑动时触发
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		// 点击一下屏幕（抬起时）触发的事件
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// When the desktop menu setting is 0, a tap sets checkUpdate to 1 and opens
			// MainActivity directly with toActivity -1 and toPisition 1. Otherwise the tap toggles
			// between the small icon and the big menu view.
			if (app.getShowDesktopGifMenu() == 0) {
				String MAIN_ACTIVITY = "main_activity";
				final Intent intent;
				app.update("checkUpdate", 1);

				intent = new Intent(context, MainActivity.class);
				intent.putExtra("toActivity", -1);
				intent.putExtra("toPisition", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setAction(MAIN_ACTIVITY);
				context.startActivity(intent);
			} else {
				if (!isBigView) {

					// The window grows to half the screen width and shifts up-left by
					// screenWidth/6, so its centre stays put. For example, on a 1080 px screen a
					// 180 px window at (900, 480) becomes 540 px at (720, 300), both centred on
					// (990, 570).
					mParams.width = screenWidth / 2;
					mParams.height = screenWidth / 2;
					mParams.x = (mParams.x - screenWidth / 6);
					mParams.y = (mParams.y - screenWidth / 6);

					// The window is removed and added again with the new params rather than
					// updated. The menu opens at 200 ms and the background appears at 300 ms,
					// after the window has its new size.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							windowManager.removeViewImmediate(DesktopView.this);
							windowManager.addView(DesktopView.this, mParams);
							Log.e("deskpet", "switchState");
						}
					}, 0);

					postDelayed(new Runnable() {
						@Override
						public void run() {
							arcMenu.getmArcLayout().switchState(true);
							Log.e("deskpet", "switchState");
						}
					}, 200);

					postDelayed(new Runnable() {
						@Override
						public void run() {
							setBackgroundDrawable(getResources().getDrawable(
									R.drawable.desktop_bg));
							Log.e("deskpet", "switchState");
						}
					}, 300);

					// After 3 s the view collapses unless closeView has already run and cleared
					// autoClose. The toggle there returns isBigView to false, since the flip below
					// has already set it to true.
					autoClose = true;
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (autoClose) {
								closeView();
								isBigView = !isBigView;
							}
						}
					}, 3000);
				} else { // 如果当前界面已经是大界面了
					closeView();
				}
				// Flips the state in both branches: small becomes big, and after a second tap,
				// once closeView has run, big becomes small.
				isBigView = !isBigView;
			}
			return true;
		}

	}
}
