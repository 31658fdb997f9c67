/*
 * Splash screen that decides where the app goes after launch. When the app reports basedata 3,
 * onCreate copies the bundled database on a worker thread, and a runnable posted 1.2 s later waits
 * for that copy before doing anything else. On first launch the runnable marks the app as opened,
 * writes a default location into the "settings" preferences, loads it into UserLocation and opens
 * IntroductionActivity. Otherwise checkAutoLogin reads saved credentials from the database, logs
 * in with them when they decrypt, and then opens MainActivity.
 */
package cn.LormeRia.PetHelper.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;
import cn.LormeRia.PetHelper.utils.AesUtil;
import cn.LormeRia.PetHelper.utils.PhoneInformationUtils;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.UserLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用启动页
 * */
public class MainSkipActivity extends BaseActivity
{
	private LinearLayout					 frame_mainskip;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Thread copyThread;

	// ============================================================================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState )
	{
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_1_splash);
		sharedPreferences= getSharedPreferences("settings",Context.MODE_PRIVATE);
		// The editor is kept so that setLocation can write the default location keys on first
		// launch.
		editor=sharedPreferences.edit();
		// 获取当前的视图名称
		frame_mainskip = (LinearLayout) findViewById(R.id.frame_mainskip);

		
		//得到XML文件
		sharedPreferences= getSharedPreferences("settings",Context.MODE_PRIVATE);
		//调用判断创建sqlite数据库
		if(app.getbasedata()==3)
		{
			// A basedata value of 3 starts copying the bundled database from raw resources on a
			// worker thread. The copy runs alongside the 1.2 s delay below, which waits for it to
			// end before the next screen opens the database.
			copyThread = new Thread(new Runnable() {
				public void run() {
					copyDatebase();
					//更改basedata为1（存在）
					app.update("basedata", 1);
				}
			});
			copyThread.start();
		}
		// 1.2秒后执行，跳转Activity
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				// copyThread is non-null only when a copy was started. join runs on the main
				// thread and blocks it until copyDatebase and the basedata update have finished,
				// so neither branch below opens a half-written database.
				if (copyThread != null) {
					try {
						copyThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 判断是否是首次开启APP
				if ( app.getIsFirst() ==1 )
				{
					// 首次开启APP
					app.firstOpen();
					app.update("ifRecord", false);
					// setLocation commits before getLocation reads the same keys, so UserLocation
					// receives the defaults just written.
					setLocation();
					getLocation();
					Intent intent = new Intent( MainSkipActivity.this , IntroductionActivity.class );
					MainSkipActivity.this.startActivity( intent );
					MainSkipActivity.this.finishActivity();
				}else {
					checkAutoLogin();
				}
			}
		},1200 );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from any activity started here runs the auto-login check again, which ends in
		// MainActivity or a new login attempt.
		checkAutoLogin();
		super.onActivityResult(requestCode, resultCode, data);
	}
	//从raw资源复制数据库
	private void copyDatebase(){
		File file = getDatabasePath(DatabaseHelper.DATABASE_NAME);
		File parentFile = file.getParentFile();
		if(!parentFile.exists()){
			parentFile.mkdirs();
		}
		// Any existing file is deleted first, so the copy always writes a fresh file at the path
		// DatabaseHelper opens.
		if(file.exists()){
			file.delete();
		}
		//开始读取
		InputStream stream = getResources().openRawResource(R.raw.pethelper);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
		    int len = 0;
			// Copies in 1024-byte chunks until read returns 0 or -1; a 2500-byte resource is
			// written as 1024, 1024 and 452 bytes.
			while((len=stream.read(buffer))>0){
				fos.write(buffer,0,len);
				
			}
			fos.flush();
			fos.close();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 调用自动登录的方法，对保存的密码进行AES解密
	 */
	private void checkAutoLogin() {

		boolean isAutoLogin = false;
		String userName="";
		String password="";
		DatabaseHelper dbHelper = new DatabaseHelper(MainSkipActivity.this);
		String[] userInfo = dbHelper.myQueryAutoLogin();
		dbHelper.close();
		// From myQueryAutoLogin, index 2 holds the AES-encrypted password. Index 1 is preferred as
		// the user name and index 0 is the fallback, and each needs a non-empty password.
		if (!userInfo[1].equals("") && !userInfo[2].equals("")) {
			userName =userInfo[1];
			String a_keyAES = userInfo[2];
			try {
				// If decryption throws, isAutoLogin stays false and the user goes straight to
				// MainActivity without logging in.
				password = AesUtil.Decrypt(a_keyAES);
				isAutoLogin = true;
			} catch (Exception e) {
			}
		} else if (!userInfo[0].equals("") && !userInfo[2].equals("")) {
			userName =userInfo[0];
			String a_keyAES = userInfo[2];
			try {
				password = AesUtil.Decrypt(a_keyAES);
				isAutoLogin = true;
			} catch (Exception e) {
			}
		}

		if (isAutoLogin) {
			// The arguments are the user name, the decrypted password and two "y" flags. On this
			// path MainActivity is opened only by the success listener registered just below.
			SysCtrlUtils.login(MainSkipActivity.this, new String[] { userName, password, "y", "y" },
					PhoneInformationUtils
							.getPhoneInformation(MainSkipActivity.this), false, true);
			SysCtrlUtils.mSetOnLoginSuccessListener(new SysCtrlUtils.mOnLoginSuccessListener() {

				@Override
				public void onLoginSuccess(boolean IsBreak) {
					app.phone("phone",UserInfoModel.getB_phone()+"");
					startMain();
				}
			});

		}else {
			startMain();
		}
		// On every launch after the first, this refreshes UserLocation from preferences right
		// after startMain or the login request.
		getLocation();
	}
	public void getLocation() {
		// Missing keys read as empty strings and are passed to UserLocation unchanged.
		String street=sharedPreferences.getString("address", "");
		String province=sharedPreferences.getString("province", "");
		String city=sharedPreferences.getString("city", "");
		String district=sharedPreferences.getString("area", "");
		String longitude=sharedPreferences.getString("longitude", "");
		String latitude=sharedPreferences.getString("latitude", "");
		UserLocation.setUserLocation(street, province, city, district, longitude, latitude);
	}
	private void setLocation() {
		// Writes a fixed default region and its coordinates as strings. commit writes
		// synchronously, so getLocation sees them immediately.
		editor.putString("province", "河南省");
		editor.putString("city", "郑州市");
		editor.putString("area", "中原区");
		editor.putString("address", "河南省郑州市中原区");
		editor.putString("longitude", "113.571093");
		editor.putString("latitude", "34.832024");
		editor.commit();
	}
	/**
	 * 跳转到主界面
	 */
	private void startMain() {
		Intent intent =new Intent(MainSkipActivity.this,MainActivity.class);
		startActivity(intent);
		
		// 1.结束自己
		finishActivity();
		// 2.Activity的切换动画
		MainSkipActivity.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
	}

	

}
