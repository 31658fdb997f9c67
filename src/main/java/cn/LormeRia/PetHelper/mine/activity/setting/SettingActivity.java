/*
 * Drives the main settings screen, whose rows open the safety, desktop-pet, introduction and about
 * screens, run an update check, or log out. The desktop-pet toggle only records a pending choice
 * in show_gif and show_desktop_gif. That choice is applied in submit, which runs only from
 * onBackPressed, where the stored value is saved and the pet service and shake detector are
 * started or stopped.
 */
package cn.LormeRia.PetHelper.mine.activity.setting;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.utils.CheckUpdate;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.view.TtarrowView;
import cn.LormeRia.PetHelper.widget.TAToggleButton;

/**
 * 设置页面
 * 
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TAToggleButton tatogglePet, tatoggleTrend;
	private TtarrowView ttaSafe;
	private TtarrowView ttaShake;
	private TtarrowView ttaCheckUpdate;
	private TtarrowView ttaAbout;
	private TtarrowView introduce;
	private Button btn_setting_quit;

	/**
	 * Pending showDesktopGif value taken from the toggle's last reported state.
	 */
	private int show_gif = 0;
	/**
	 * Flips on every toggle event, so after an even number of taps it is false and submit leaves
	 * the stored value alone. For example, on then off returns to the start and saves nothing.
	 */
	private boolean show_desktop_gif = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("设置", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_setting_activity);
		getWidget();
	}


	private void getWidget() {
		btn_setting_quit = (Button) findViewById(R.id.btn_setting_quit);
		// With no session id there is no logged-in user, so the quit button is hidden.
		if (TextUtils.isEmpty(UserInfoModel.getB_sid())) {
			btn_setting_quit.setVisibility(View.GONE);
		}
		tatogglePet = (TAToggleButton) findViewById(R.id.tatoggle_setting_colsepet);
		tatoggleTrend = (TAToggleButton) findViewById(R.id.tatoggle_setting_shieldtrend);
		
	    introduce = (TtarrowView) findViewById(R.id.tta_setting_introduce);
		ttaSafe = (TtarrowView) findViewById(R.id.tta_setting_safe);
		ttaShake = (TtarrowView) findViewById(R.id.tta_setting_shake);
		ttaCheckUpdate = (TtarrowView) findViewById(R.id.tta_setting_update);
		ttaAbout = (TtarrowView) findViewById(R.id.tta_setting_about);
		
		// The toggle starts from the stored preference, where only the value 1 counts as on.
		if(app.getShowDesktopGif() == 1)
		{
			tatogglePet.setToggleOn();
		}
		else
		{
			tatogglePet.setToggleOff();
		}
		HYLog.i("hy", app.getShowDesktopGif()+"+++");
		tatogglePet.setOnToggleChanged(new TAToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				show_desktop_gif = !show_desktop_gif;
				if (on) {
					show_gif = 1;
				} else {
					show_gif = 0;
				}
			}
		});
		introduce.setOnClickListener(this);
		ttaSafe.setOnClickListener(this);
		ttaCheckUpdate.setOnClickListener(this);
		ttaShake.setOnClickListener(this);
		ttaAbout.setOnClickListener(this);
		btn_setting_quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the update row and unknown ids, so no screen is started for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tta_setting_safe:
			intent = new Intent(SettingActivity.this, SafeSettingActivity.class);
			break;
		case R.id.tta_setting_shake:
			intent = new Intent(SettingActivity.this, ShakeSetting.class);
			break;
		case R.id.tta_setting_introduce:
			intent = new Intent(SettingActivity.this,Introduction.class);
			break;
		case R.id.tta_setting_update:
			checkUpdate();
			break;
		case R.id.tta_setting_about:
			intent = new Intent(SettingActivity.this, About1158.class);
			break;
		// Turns off auto-login for this account, clears user data and the ifRecord flag, then
		// opens login. This screen stays on the stack, and the pet toggle is not saved on this path.
		case R.id.btn_setting_quit:
			ContentValues values = new ContentValues();
			values.put("userAutoLogin", "n");
			DatabaseHelper helper = new DatabaseHelper(this);
			helper.myUpdate(values, "userSignId=?", new String[] { UserInfoModel.getB_sid() });
			helper.close();
			SysCtrlUtils.setUserInfoNull();
			app.update("ifRecord", false);
			intent = new Intent(SettingActivity.this, LoginActivity.class);
		  break;
		default:
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	
	private void checkUpdate()
	{
		// Update codes 1 and 2 open the update dialog, and code 0 tells the user the app is
		// current. In that dialog, position 1 combined with code 2 closes this settings screen.
		final CheckUpdate checkUp= new CheckUpdate(SettingActivity.this);
		checkUp.checkUpdate(true, false);
		
		checkUp.mSetOnUpdateFinishListener(new CheckUpdate.mOnUpdateFinishListener() {
			
			@Override
			public void mOnFinish(int code) {
				if (code == 1 || code == 2) {
					checkUp.creatDialog();
				} else if (code == 0) {
					HYToast.show(getApplicationContext(),"当前已是最新版本");
				}
					
			}
		});
		checkUp.mSetOnClickDialogListener(new CheckUpdate.mOnClickDialogListener() {
			
			@Override
			public void onClick(int code, int position) {
				if(position==1 && code==2)
				{
					finish();
				}
				
			}
		});
	}

	/**
	 * Opens MainActivity before finishing, applies any pending pet-toggle change through submit,
	 * and only then calls finish and the default back handling.
	 */
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(getApplicationContext(), MainActivity.class); 
		startActivity(intent);
		submit();
		finish();
		super.onBackPressed();
	}
	
	private void  submit()
	{

		if (show_desktop_gif) {
			app.update("showDesktopGif", show_gif);
			// The same app.petIntent is used to both start and stop the pet service, so one stored
			// intent controls it. The shake detector is started or stopped along with it.
			Intent intent = app.petIntent;
			if (show_gif == 1) {
				startService(intent);
				BaseApplication.shakeUtil.start();
			} else {
				stopService(intent);
				BaseApplication.shakeUtil.stop();
			}
		}

	}
}
