/*
 * Shows the security settings screen, which grades the account by how many items are set and gives
 * each item a row. setTip reads UserInfoModel once in onCreate, counts the set items in level, and
 * passes level-1 to setSecurity. setSecurity then colors the progress wheel, icon and tip text to
 * match. Tapping a row opens the matching edit screen, some of them for a result, and
 * onActivityResult writes the returned text into that row's tip.
 */
package cn.LormeRia.PetHelper.mine.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.view.TtarrowView;
import cn.LormeRia.PetHelper.wealth.safeSetting.PasswordActivity;
import cn.LormeRia.PetHelper.wealth.safeSetting.PhoneActivity;
import cn.LormeRia.PetHelper.wealth.safeSetting.SetSecurityKeyActivity;
import cn.LormeRia.PetHelper.widget.ProgressWheel;
import cn.LormeRia.PetHelper.widget.TAToggleButton;

/***
 * 安全设置
 * 
 *
 */
public class SafeSettingActivity extends BaseActivity implements View.OnClickListener {

	private TtarrowView ttaPhone, ttaEmail, devices, ttaPetNum, ttaLoginKey,
			ttaSecurityKey;
	private ProgressWheel pwSecurity;
	private ImageView imgvSecurityIcon;
	private TextView txtvSecurityTip;
	private TAToggleButton tatoggleOpen;
    private int level=0;//设置个level值，在setTip（）中去查看安全设置的等级。
	/**
	 * return tag
	 */
	public static final int PHONE = 1;
	public static final int EMAIL = 2;
	public static final int PASSWORD = 3;
	public static final int KEY = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("安全设置", R.color.green_blue, R.layout.common_bar_title, 
				R.layout.setting_safesetting);
		getWidget();
		setTip();
	}
	
	private void getWidget(){
		pwSecurity=(ProgressWheel) findViewById(R.id.pw_security_setting);
		txtvSecurityTip=(TextView) findViewById(R.id.txtv_security_settng_tip);
		imgvSecurityIcon=(ImageView) findViewById(R.id.imgv_security_settingicon);
		
		ttaPhone=(TtarrowView) findViewById(R.id.tta_security_setting_phonenum);
		ttaEmail=(TtarrowView) findViewById(R.id.tta_security_setting_email);
		ttaLoginKey=(TtarrowView) findViewById(R.id.tta_security_setting_loginkey);
		ttaSecurityKey=(TtarrowView) findViewById(R.id.tta_security_setting_ttaSecurityKey);
		
		tatoggleOpen=(TAToggleButton) findViewById(R.id.tatoggle_security_setting_open);
		tatoggleOpen.setOnToggleChanged(new TAToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				
			}
		});
		
		ttaPhone.setOnClickListener(this);
		ttaEmail.setOnClickListener(this);
		ttaLoginKey.setOnClickListener(this);
		ttaSecurityKey.setOnClickListener(this);
	}
	
	/**
	 * level must be 0, 1 or 2, since it indexes the three-element arrays directly. The degree text
	 * uses level/2, so levels 0 and 1 share the first string and level 2 takes the second.
	 */
	private void setSecurity(int level)
	{
		int[] barColor={R.color.red,R.color.orange,R.color.lightgreen};
		int[] imgDraw={R.drawable.security_degree_3,R.drawable.security_degree_2,R.drawable.security_degree_1};
		// The progress rises in equal steps of 120, one step for each security level.
		int[] pwLevel={120,240,360};
		String[] strDegree=getResources().getStringArray(R.array.security_degree);
		
		pwSecurity.setBarColor(getResources().getColor(barColor[level]));
		pwSecurity.setProgress(pwLevel[level]);
		imgvSecurityIcon.setImageDrawable(getResources().getDrawable(imgDraw[level]));
		txtvSecurityTip.setText(strDegree[level/2]); 
		txtvSecurityTip.setTextColor(getResources().getColor(barColor[level]));
	}
	
	/**
	 * The login key is always counted, so level ends between 1 and 3 and level-1 is a valid index
	 * from 0 to 2. With a phone bound and payment "0", level becomes 2 and setSecurity(1) applies
	 * the middle color and icon. level is a field that starts at 0 and is only incremented here,
	 * so the count depends on this method running once.
	 */
	private void setTip()
	{
	
	   if(!UserInfoModel.getB_petId().equals(""))
	   {	  
	   }
	   if(!UserInfoModel.getB_phone().equals(""))
	   {
		  String phoneString=UserInfoModel.getB_phone();
	      // Keeps the first three and the last four of eleven characters, so "12345678901" shows
	      // as "123****8901". substring(7,11) throws if the number has fewer than 11 characters.
	      ttaPhone.mSetTip(new StringBuilder(phoneString.substring(0,3)).append("****")
				  .append(phoneString.substring(7,11)).toString());
		  level++;
	   }
	   
	   // A payment value of "0" counts as no security key, and any other non-empty value counts as
	   // set.
	   if(!UserInfoModel.getB_payment().equals("0"))
	   {
		   ttaSecurityKey.mSetTip("已设置");
		   level++;
	   }
	   ttaLoginKey.mSetTip("已设置");
	   level++;
		setSecurity(level-1);
		
			
	}
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tta_security_setting_phonenum:
			 // Started without a request code, so nothing comes back to onActivityResult from this
			 // screen.
			 intent= new Intent(SafeSettingActivity.this, PhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.tta_security_setting_loginkey:
			 intent = new Intent(SafeSettingActivity.this, PasswordActivity.class);
			// The target screens read the "type" and "flag" extras; both are sent as 1 from here.
			intent.putExtra("type", 1);
			startActivityForResult(intent, PASSWORD);
			break;
		case R.id.tta_security_setting_ttaSecurityKey:
			intent=new Intent(SafeSettingActivity.this,SetSecurityKeyActivity.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent,KEY);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  String opt = "";
	  // Only PASSWORD and KEY are requested from this screen. The result code is not checked:
	  // any returned Intent with a non-empty opt extra replaces that row's tip.
	  switch (requestCode) {
	case PHONE:
		if( data == null || data.equals("null") || data.equals(""))
				break;
		opt = data.getExtras().getString("opt");
		if(!opt.equals("")){
			ttaPhone.mSetTip(opt);
		}
		break;
	case EMAIL:
		if( data == null || data.equals("null") || data.equals(""))
			break;
		opt = data.getExtras().getString("opt");
		if(!opt.equals("")){
			ttaEmail.mSetTip(opt);
		}
		break;		
	case PASSWORD:
		if( data == null || data.equals("null") || data.equals(""))
			break;
		opt = data.getExtras().getString("opt");
		if(!opt.equals("")){
			ttaLoginKey.mSetTip(opt);
		}
	    break;
	case KEY:
		if( data == null || data.equals("null") || data.equals(""))
			break;
		opt = data.getExtras().getString("opt");
		if(!opt.equals("")){
			ttaSecurityKey.mSetTip(opt);
		}
		break;
	default:
		break;
	}
	super.onActivityResult(requestCode, resultCode, data);
	}

}
