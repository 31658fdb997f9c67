/*
 * Lets the user set or change a six-digit payment password, with an SMS verification code sent to
 * the phone on file. onCreate reads the user's payment status to pick set or modify mode, which
 * fixes the title, the request type and the endpoint; getWidget then binds views and wires the
 * buttons to getCode and upload. getCode starts a background countdown that posts to the handler
 * once per second, and the handler and that thread share the thread flag to stop it. Leaving the
 * screen, by back or after success, reports result code 4 with an "opt" extra.
 */
package cn.LormeRia.PetHelper.wealth.safeSetting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.RegExpUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.SecurityPasswordEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Set or modify the payment password</h1>
 */
public class SetSecurityKeyActivity extends BaseActivity {

	private SecurityPasswordEditText edttKey, edttKeyAgain;

	private Button btnOk, btnVcode;

	private EditText edttVcode;

	private TextView edttPhone;
	private ImageView back;
	/**
	 * Shared with the countdown thread: the loop runs while this is true, and the handler clears
	 * it when the count reaches zero.
	 */
	private boolean thread = true;
	/**
	 * 43: modify payment password 53: set payment password
	 */
	private int type = 0;
	/**
	 * flag=1: return the "set" result through exit() after success
	 */
	private int flag = 0;

	private String title;
	private SecurityPasswordEditText edtt_set_security_key_old;
	private LinearLayout Linaer_set_security_key_old;
	/**
	 * The submit endpoint; onCreate sets it together with type, so the two always agree on the
	 * mode.
	 */
	private String urlString = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Absent extra gives 0, so by default a successful submit goes through finishActivity
		// instead of exit.
		flag = getIntent().getIntExtra("flag", 0);
		// Any payment status other than "0" means a password already exists, so modify mode is
		// used. This must run before getWidget, which reads type to decide whether the
		// old-password row is shown.
		if(!UserInfoModel.getB_payment().equals("0")){
			title ="修改支付密码";
			type = 43;
			urlString = "/client/my/ChangeSecondPassword.do";
		}else{
			title ="设置支付密码";
			type = 53;
			urlString = "/client/my/SetSecondPassword.do";
		}
		initActivity(title, R.color.green_blue, R.layout.common_bar_title,
				R.layout.wealth_safesetting_key_activity);

		this.getWidget();

	}

	/**
	 * <h1>Bind the views and their listeners</h1>
	 */
	private void getWidget() {
		this.back = (ImageView) findViewById(R.id.bar_left_img);
		this.edttKey = (SecurityPasswordEditText) findViewById(R.id.edtt_set_security_key);
		this.edttKeyAgain = (SecurityPasswordEditText) findViewById(R.id.edtt_set_security_key_again);
		this.edtt_set_security_key_old = (SecurityPasswordEditText) findViewById(R.id.edtt_set_security_key_old);
		Linaer_set_security_key_old = (LinearLayout) findViewById(R.id.Linaer_set_security_key_old);

		// Only modify mode makes the old-password row visible; in set mode it keeps whatever
		// visibility the layout gives it.
		if(type==43){
			Linaer_set_security_key_old.setVisibility(View.VISIBLE);
		}
		btnVcode = (Button) findViewById(R.id.btn_set_security_vcode);
		btnOk = (Button) findViewById(R.id.btn_set_security_ok);
		this.edttPhone = (TextView) findViewById(R.id.edtt_set_security_phone);
		// The phone field is prefilled only when a phone is stored; getCode refuses to send until
		// it matches the phone pattern.
		if(!UserInfoModel.getB_phone().equals(""))
		this.edttPhone.setText(UserInfoModel.getB_phone());
		this.edttVcode = (EditText) findViewById(R.id.edtt_set_security_vcode);

		this.btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});

		this.btnVcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same result as the back key: code 4 with an empty "opt", which the caller can
				// tell apart from the value that exit sends.
				Intent intent = new Intent();
				intent.putExtra("opt", "");
				setResult(4, intent);
				finish();
			}
		});
	}

	/**
	 * <h1>Request a verification code</h1>
	 */
	private void getCode() {
		/** If cellphone is inconsistent with format */
		if (!RegExpUtils.checkPhone(edttPhone.getText().toString())) {
			ErrorTipUtils.ShowErrorByString(SetSecurityKeyActivity.this,
					"手机号码格式不正确");
		} else {
			// Disabled before the request is sent. The handler receiving a count of zero, or a
			// failed request, makes the button clickable again.
			btnVcode.setClickable(false);
			// The code request carries the phone and the mode number, so the server can tell set
			// requests from modify requests.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobileemail", edttPhone.getText().toString());
			map.put("type", type);

			String jsonDoc = XJson.mapToJsonObject(map);
			new XHttpClient(this, false, "")
					.mSetOnGetResultListener(
							new XHttpClient.mGetResultListener() {

								public void mOnResult(int code,
										JSONObject result) {
									try {
										// A send counts as successful only when the transport code
										// is 0 and the body's "result" is not 1. Any other
										// outcome, including a body without "result"
										// (JSONException), makes the button clickable again so the
										// user can retry.
										if (code == 0
												&& result.getInt("result") != 1) {
											ErrorTipUtils.ShowErrorByString(
													SetSecurityKeyActivity.this,
													"验证码已发出");
											thread = true;
											// The thread posts 30, 29, … one second apart. The
											// handler shows "30s" down to "1s", and on 0 restores
											// the label, re-enables the button and clears thread,
											// so the loop ends about thirty seconds after the
											// send.
											new Thread(new Runnable() {
												// 发送信息
												@Override
												public void run() {
													int i = 30;
													while (thread) {
														// send Message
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
										} else {
											btnVcode.setClickable(true);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										btnVcode.setClickable(true);
									}
								}
							})
					.execute(
							new String[] { "/client/base/getvalidacode.do",
									jsonDoc });
		}
	}

	/**
	 * <h1>Verification code countdown update in the main thread Handler</h1>
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what > 0) {
				btnVcode.setText(msg.what + "s");
			} else {
				btnVcode.setText(getResources().getString(
						R.string.user_regist_get_code));
				btnVcode.setClickable(true);
				thread = false;
			}
			return false;
		}
	});

	/**
	 * <h1>Validate the input and submit the payment password</h1>
	 */
	private void upload() {
		// In both modes the phone, the code and both new-password entries are required; only
		// modify mode also requires the old password.
		if (type == 43) {
			if (edttPhone.getText().toString().equals("")
					|| edttVcode.getText().toString().equals("")
					|| edttKey.getEditNumber().equals("")
					|| edttKeyAgain.getEditNumber().equals("")
					|| edtt_set_security_key_old.getEditNumber().equals("")) {
				ErrorTipUtils.ShowErrorByString(SetSecurityKeyActivity.this,
						"所填信息不完整");
				return;
			}
		} else {
			if (edttPhone.getText().toString().equals("")
					|| edttVcode.getText().toString().equals("")
					|| edttKey.getEditNumber().equals("")
					|| edttKeyAgain.getEditNumber().equals("")) {
				ErrorTipUtils.ShowErrorByString(SetSecurityKeyActivity.this,
						"所填信息不完整");
				return;
			}
		}

		// Both entries are parsed as integers before comparing, so the password boxes must hold
		// digits.
		if (Integer.parseInt(edttKey.getEditNumber()) != Integer
				.parseInt(edttKeyAgain.getEditNumber())) {
			HYToast.show(getBaseContext(), "两次输入的秘钥不一致");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			// The session id comes from the stored user info. The old password is added only in
			// modify mode, matching the ChangeSecondPassword endpoint chosen in onCreate.
			map.put("sid", UserInfoModel.getB_sid());
			map.put("password", edttKey.getEditNumber());
			map.put("vcode", edttVcode.getText().toString());
			if(type == 43){
			map.put("oldpassword", edtt_set_security_key_old.getEditNumber());
			}
			String jsonDoc = XJson.mapToJsonObject(map);
			new XHttpClient(getBaseContext(), false, "")
					.mSetOnGetResultListener(
							new XHttpClient.mGetResultListener() {
								
								public void mOnResult(int code, JSONObject result) {
									// Only a transport code of 0 is handled; any other code leaves
									// the screen open without a message from this listener.
									if (code == 0) {
										HYToast.show(getBaseContext(),
												"设置成功");
										// Marking the payment password as set means the next time
										// this screen opens, onCreate picks modify mode.
										UserInfoModel.setB_payment("1");
										if (flag == 1) {
											exit();
										} else {
											finishActivity();
										}
									}
								}
							}).execute(new String[] { urlString, jsonDoc });

		}
	}

	/**
	 * <h1>Return the "set" result and close</h1>
	 */
	private void exit() {
		Intent intent = new Intent();
		// A non-empty "opt" under result code 4 tells the caller the password is now set.
		intent.putExtra("opt", "已设置");
		setResult(4, intent);
		finish();
	}


	/**
	 * <h1>Back key exit this activity</h1>
	 */
	@Override
	public void onBackPressed() {
		// Sends the same empty-"opt" result as the title bar's back image.
		Intent intent = new Intent();
		intent.putExtra("opt", "");
		setResult(4, intent);
		finish();
		super.onBackPressed();
	}

}
