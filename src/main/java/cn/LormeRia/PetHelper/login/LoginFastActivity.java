/*
 * Logs a user in with a phone number and a verification code instead of a password. getCode
 * requests a code and starts a 30-second countdown thread that posts the remaining seconds to
 * handler, which relabels the button and stops the loop through the shared thread field. fastLogin
 * checks the inputs locally, hands them to SysCtrlUtils.fastLogin, and closes the screen when the
 * login-success listener reports true.
 */
package cn.LormeRia.PetHelper.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.PhoneInformationUtils;
import cn.LormeRia.PetHelper.utils.RegExpUtils;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登陆
 */
public class LoginFastActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgvBack;
	private TextView txtvUserPhoneNum;// 用户手机号码
	private EditText txtvFastCode;// 快速登陆的验证码
	private Button btnvFastCode; // 获取验证码按钮
	private Button btnvFastLogin; // 快速登陆按钮

	/**
	 * Loop flag for the countdown thread; getCode sets it and handler clears it at zero.
	 */
	private boolean thread = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView; here it also runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fast_login);
		init();
	}

	/**
	 * 获取UI
	 * */
	private void init() {
		imgvBack = (ImageView) findViewById(R.id.fast_back_img);
		imgvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back image behaves like the system Back key.
				onBackPressed();
			}
		});
		txtvUserPhoneNum = (TextView) findViewById(R.id.user_fast_account_edit);
		txtvFastCode = (EditText) findViewById(R.id.user_fastcode_edit);
		btnvFastCode = (Button) findViewById(R.id.user_getfastcode_btn);
		btnvFastLogin = (Button) findViewById(R.id.user_fastlogin_button);
		btnvFastCode.setOnClickListener(this);
		btnvFastLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_getfastcode_btn:
			// Read at click time, so a code is requested for whatever number is currently entered.
			String phoneNum = txtvUserPhoneNum.getText().toString();
			if (phoneNum.equals("")) {
				ErrorTipUtils.showErrorTip(this, 22);
			} else if (!RegExpUtils.checkPhone(phoneNum)) {
				ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
			} else {
				getCode(phoneNum);
			}
			break;
		case R.id.user_fastlogin_button:
			fastLogin();
			break;
		}
	}

	
	/**
	 * 快速登陆
	 */
	private void fastLogin() {

		// SysCtrlUtils.fastLogin receives this array by position: phone, code, then the remember
		// and auto-login flags, both fixed at "y".
		String[] info = { txtvUserPhoneNum.getText().toString(),  // 用户名
						  txtvFastCode.getText().toString(),      // 验证码
						  "y",                                    // 是否保留密码
						  "y" };                                  // 是否自动登陆
		if (info[0].equals("") || info[1].equals("")) {
			ErrorTipUtils.showErrorTip(this, 22);// 判断账号或验证码是否为空
		} else if (!RegExpUtils.checkPhone(info[0])) {
			ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
		} else if (info[1].length() != 6) {
			ErrorTipUtils.ShowErrorByString(this, "验证码格式不正确");
		} else {
			SysCtrlUtils.fastLogin(this, info, PhoneInformationUtils.getPhoneInformation(this), false, false);
			SysCtrlUtils.mSetOnLoginSuccessListener(new SysCtrlUtils.mOnLoginSuccessListener() {
				@Override
				public void onLoginSuccess(boolean mLoginState) {
					HYLog.i("tagg", mLoginState + "登录状态");
					// Only a true state closes the screen; a false one leaves the user here to
					// correct the code.
					if (mLoginState) {
						finishActivity();
					}
				}
			});
			
		}
	}
	
	/**
	 * 获取验证码
	 * */
	private void getCode(String phoneNum) {
		thread = true;
		// The button stays disabled until the countdown handler receives zero, or until the
		// request fails.
		btnvFastCode.setClickable(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileemail", phoneNum);
		map.put("type", "60");
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient xHttpClient = new XHttpClient(this, true, "");
		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					HYLog.i("tagg", jsonBody.toString());
					try {
						// A result of 1 re-enables the button at once with no countdown; any other
						// value shows the sent notice and starts the countdown.
						if (1 == jsonBody.getInt("result")) {
							btnvFastCode.setClickable(true);
						} else {
							ErrorTipUtils.ShowErrorByString(LoginFastActivity.this, "验证码已发出");
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Starts at 30, so the button reads 30s, 29s and so on, and
									// becomes clickable again once handler receives 0.
									int i = 30;
									while (thread) {
										handler.sendEmptyMessage(i);
										i--;
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On a nonzero errorCode the button is re-enabled at once so the user can ask
					// again.
					btnvFastCode.setClickable(true);
				}
			}
		});
		xHttpClient.execute("/client/base/getvalidacode.do", jsonDoc);
	}

	/**
	 * Built during construction on the UI thread, so messages from the countdown thread are
	 * handled where the button may be changed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int second = msg.what;
			// Positive counts display as seconds; at zero the label returns to the get-code text,
			// the button is clickable again and the loop flag is cleared.
			if (second > 0) {
				btnvFastCode.setText(second + "s");
			} else {
				btnvFastCode.setText(getResources().getString(R.string.user_regist_get_code));
				btnvFastCode.setClickable(true);
				thread = false;
			}
			return false;
		}
	});
}
