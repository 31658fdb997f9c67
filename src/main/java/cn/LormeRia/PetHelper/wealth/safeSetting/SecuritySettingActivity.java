/*
 * Security settings hub: on creation it looks up the rows, fills their tips from UserInfoModel and
 * turns the count of configured items into a level drawn on the progress wheel, icon and tip text.
 * Tapping the phone, login password or security password row starts the matching screen for a
 * result, using a request code from the constants; onActivityResult puts a non-empty "opt"
 * returned by that screen into the row's tip.
 */
package cn.LormeRia.PetHelper.wealth.safeSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.view.TtarrowView;
import cn.LormeRia.PetHelper.widget.ProgressWheel;
import cn.LormeRia.PetHelper.widget.TAToggleButton;

public class SecuritySettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TtarrowView ttaPetNum;
	private TtarrowView ttaPhone;
	private TtarrowView ttaEmail;
	private TtarrowView ttaLoginKey;
	private TtarrowView ttaSecurityKey;

	private TAToggleButton tatoggleOpen;

	private ProgressWheel pwSecurity;
	private TextView txtvSecurityTip;
	private ImageView imgvSecurityIcon;

	/**
	 * Counts configured items in setTip; it is not reset, and setTip runs once from onCreate.
	 */
	private int level = 0;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * PhoneActivity and PasswordActivity also return 1 and 3 as result codes, which this class
	 * does not check.
	 */
	public static final int PHONE = 1;
	public static final int EMAIL = 2;
	public static final int PASSWORD = 3;
	public static final int KEY = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("安全设置", R.color.green_blue, R.layout.common_bar_title,
				R.layout.wealth_safesetting_setting);
		getWidget();
		setTip();
	}

	/**
	 * 获取界面控件
	 */
	private void getWidget() {
		pwSecurity = (ProgressWheel) findViewById(R.id.pw_security_setting);
		txtvSecurityTip = (TextView) findViewById(R.id.txtv_security_settng_tip);
		imgvSecurityIcon = (ImageView) findViewById(R.id.imgv_security_settingicon);

		ttaPetNum = (TtarrowView) findViewById(R.id.tta_security_setting_petnum);
		ttaPhone = (TtarrowView) findViewById(R.id.tta_security_setting_phonenum);
		ttaEmail = (TtarrowView) findViewById(R.id.tta_security_setting_email);
		ttaLoginKey = (TtarrowView) findViewById(R.id.tta_security_setting_loginkey);
		ttaSecurityKey = (TtarrowView) findViewById(R.id.tta_security_setting_securitykey);

		tatoggleOpen = (TAToggleButton) findViewById(R.id.tatoggle_security_setting_open);
		tatoggleOpen.setOnToggleChanged(new TAToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
			}
		});

		ttaPetNum.setOnClickListener(this);
		ttaPhone.setOnClickListener(this);
		ttaEmail.setOnClickListener(this);
		ttaLoginKey.setOnClickListener(this);
		ttaSecurityKey.setOnClickListener(this);
	}

	/**
	 * degree indexes three parallel arrays, so it must be 0..2: 0 gives red, progress 120 and
	 * security_degree_3, 2 gives light green, 360 and security_degree_1. The tip text uses
	 * degree/2, so degrees 0 and 1 both show the first string and degree 2 the second.
	 */
	private void setSecurity(int degree) {
		int[] barColor = { R.color.red, R.color.orange, R.color.lightgreen };
		int[] degreeOfProgress = {120, 240, 360};
		int[] iconDegree = {R.drawable.security_degree_3,R.drawable.security_degree_2,
				R.drawable.security_degree_1};
		String[] strDegree = getResources().getStringArray(R.array.security_degree);
		
		pwSecurity.setBarColor(getResources().getColor(barColor[degree]));
		pwSecurity.setProgress(degreeOfProgress[degree]);
		imgvSecurityIcon.setImageDrawable(getResources().getDrawable(iconDegree[degree]));
		txtvSecurityTip.setText(strDegree[degree/2]);
		txtvSecurityTip.setTextColor(getResources().getColor(barColor[degree]));
	}

	/**
	 * 设置安全提示
	 */
	private void setTip() {
		// getB_petId and getB_phone must not return null here, since equals is called on their
		// results.
		if (!UserInfoModel.getB_petId().equals(""))// 设置宠物号
		{
			ttaPetNum.mSetTip("已设置");
			// The second call replaces "已设置", so the row shows the pet id.
			ttaPetNum.mSetTip(UserInfoModel.getB_petId());
			level++;
		}
		if (!UserInfoModel.getB_phone().equals(""))// 手机绑定
		{
			ttaPhone.mSetTip(UserInfoModel.getB_phone());
			level++;
		}
		// The login password always counts, so level ends at 1 to 3 and setSecurity receives 0 to
		// 2; for example a phone but no pet id gives level 2 and degree 1.
		ttaLoginKey.mSetTip("已设置");
		level++;
		setSecurity(level - 1);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Pet number and email rows reach the default branch and open nothing.
		switch (v.getId()) {
		case R.id.tta_security_setting_phonenum:
			intent = new Intent(this, PhoneActivity.class);
			startActivityForResult(intent, PHONE);
			break;
		case R.id.tta_security_setting_loginkey:// 登陆密码
			intent = new Intent(this, PasswordActivity.class);
			// type 1 opens PasswordActivity in change mode, which requires the current password.
			intent.putExtra("type", 1);
			startActivityForResult(intent, PASSWORD);
			break;
		case R.id.tta_security_setting_securitykey:// 安全密码
			intent = new Intent(this, SetSecurityKeyActivity.class);
			startActivityForResult(intent, KEY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String string_back;
		switch (requestCode) {
		case PHONE:
			if (data != null && !data.equals("null") && !data.equals("")) {
				// An empty opt means the child screen was left without a change, so the tip stays
				// as it was.
				string_back = data.getExtras().getString("opt");
				if (!string_back.equals("")) {
					ttaPhone.mSetTip(string_back);
				}
			}
			break;
		case EMAIL:
			if (data != null && !data.equals("null") && !data.equals("")) {
				string_back = data.getExtras().getString("opt");
				if (!string_back.equals("")) {
					ttaEmail.mSetTip(string_back);
				}
			}
			break;
		case PASSWORD:
			if (data != null && !data.equals("null") && !data.equals("")){
				string_back = data.getExtras().getString("opt");
				if (!string_back.equals("")) {
					ttaLoginKey.mSetTip(string_back);
				}
			}
			break;
		case KEY:
			if (data != null && !data.equals("null") && !data.equals("")) {
				string_back = data.getExtras().getString("opt");
				if (!string_back.equals("")) {
					ttaSecurityKey.mSetTip(string_back);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
