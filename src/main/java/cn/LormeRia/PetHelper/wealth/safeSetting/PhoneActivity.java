/*
 * Changes the bound mobile number in two rounds on one screen, tracked by the type flag. In the
 * first round the edit box is prefilled with the stored number, the code button requests a type-45
 * code for it, and confirm posts that number and code to checkCode.do; success calls changeView
 * and flips type. In the second round the code button requests a type-56 code for the newly
 * entered number, and confirm posts it to ChangeBindingMobileByMobile.do, stores it and returns it
 * as "opt" with result code 1. Each code request starts a 30-second countdown on the code button.
 */
package cn.LormeRia.PetHelper.wealth.safeSetting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.RegExpUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class PhoneActivity extends BaseActivity {

	private ImageView back;
	private TextView title;

	private TextView security_now_phone; // 原号码
	private TextView security_now_phone_86; // 新号码

	private TextView security_phone_hint;

	private Button security_phone_vcode; // 获取验证码
	private Button security_phone_sure; // 确定按钮

	private EditText security_phone_edit; // 手机号码

	private EditText security_vcode_edit; // 验证码

	/**
	 * Loop flag for the first countdown thread: set true before each request and set false by
	 * handler_45 when the count reaches zero, which ends the worker's while loop. It is read on
	 * the worker thread and written on the main thread.
	 */
	private boolean thread_45 = true;
	/**
	 * Same role as thread_45 for the second-round countdown driven by handler_56.
	 */
	private boolean thread_56 = true;
	private boolean type = false; // false验证，true发送号码

	/**
	 * Runs on the main thread, so the worker thread only posts counts here and never touches
	 * views; msg.what carries the remaining seconds. Counts above zero show as "Ns"; zero restores
	 * the label, re-enables the button and stops the loop.
	 */
	private Handler handler_45 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int second = msg.what;
			if (second > 0) {
				security_phone_vcode.setText(new StringBuilder()
						.append(second).append("s").toString());
			} else {
				security_phone_vcode.setText(getResources().getString(
						R.string.user_regist_get_code));
				security_phone_vcode.setClickable(true);
				thread_45 = false;
			}
			return false;
		}
	});

	/**
	 * Same as handler_45 for the same button, but clears thread_56, so each round stops only its
	 * own loop.
	 */
	private Handler handler_56 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int second = msg.what;
			if (second > 0) {
				security_phone_vcode.setText(new StringBuilder()
						.append(second).append("s").toString());
			} else {
				security_phone_vcode.setText(getResources().getString(
						R.string.user_regist_get_code));
				security_phone_vcode.setClickable(true);
				thread_56 = false;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("变更手机号码", R.color.green_blue, R.layout.common_bar_title,
				R.layout.wealth_safesetting_phone);
		init();
	}

	/*
	 * 初始化变量
	 */
	private void init() {
		title = (TextView) findViewById(R.id.bar_title);
		back = (ImageView) findViewById(R.id.bar_left_img);
		security_phone_vcode = (Button) findViewById(R.id.security_phone_vcode);
		security_phone_sure = (Button) findViewById(R.id.security_phone_sure);
		security_phone_edit = (EditText) findViewById(R.id.security_phone_edit);
		security_vcode_edit = (EditText) findViewById(R.id.security_vcode_edit);

		security_phone_hint = (TextView) findViewById(R.id.security_phone_hint);

		security_now_phone = (TextView) findViewById(R.id.security_now_phone);
		security_now_phone_86 = (TextView) findViewById(R.id.security_now_phone_86);

		String phoneNum = UserInfoModel.getB_phone();
		// Prefilling means the first code request and checkCode.do use the number on record unless
		// the user edits it.
		security_phone_edit.setText(phoneNum);

		// 获取验证码
		security_phone_vcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// false验证，true发送
				if (type) {
					getCode_56();
				} else {
					getCode_45();
				}
			}
		});

		// 确定按钮
		security_phone_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		// 左上角返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("opt", "");
				PhoneActivity.this.setResult(1, intent);
				PhoneActivity.this.finish();
			}
		});
	}
	
	// 改变输入界面的视图
	private void changeView() {
		// Clearing both boxes keeps the verified old number and its code from being resubmitted as
		// the new number in the second round.
		title.setText("修改绑定手机号码");
		security_vcode_edit.getText().clear();
		security_phone_edit.getText().clear();
		// 修改验证手机号码布局视图——显示新号码输入框
		security_now_phone_86.setVisibility(View.VISIBLE);
		security_now_phone.setVisibility(View.GONE);
		// 修改文字提示
		security_phone_hint.setText("绑定你的手机号码，1158会向你发送一条验证短信，请您耐心等待。1158保证不会公开你的手机号给其他用户或用于其它用途。");
	}

	/**
	 * 发送新号码和验证码：签名 signId，新手机号码 newMobile，新号码验证码 newMobileVCode；
	 * 尚未验证原号码时，先校验原号码和验证码
	 */
	private void upload() {
		if (type) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("signId", UserInfoModel.getB_sid());
			map.put("newMobile", security_phone_edit.getText().toString());
			map.put("newMobileVCode", security_vcode_edit.getText().toString());
			String jsonDoc = XJson.mapToJsonObject(map);
			XHttpClient client = new XHttpClient(getBaseContext(), false, "");
			client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

				@Override
				public void mOnResult(int ResultCode, JSONObject JSONBody) {
					if (ResultCode == 0) {
						// The new number is written to UserInfoModel and passed to app.phone, and
						// also returned as opt so SecuritySettingActivity can show it in the phone
						// row.
						UserInfoModel.setB_phone(security_phone_edit.getText()
								.toString());
						app.phone("phone", security_phone_edit.getText()
								.toString());
						Intent intent = new Intent();
						intent.putExtra("opt", security_phone_edit.getText()
								.toString());
						PhoneActivity.this.setResult(1, intent);
						PhoneActivity.this.finish();
					}
				}
			}).execute("/client/my/ChangeBindingMobileByMobile.do", jsonDoc);
		} else {
			// 校验原号码和验证码
			// 请求url；/client/my/checkCode.do
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("signId", UserInfoModel.getB_sid());
			map.put("oldMobile", security_phone_edit.getText().toString());
			map.put("mobileVCode", security_vcode_edit.getText().toString());
			// codeType 45 matches the type used when this code was requested in getCode_45.
			map.put("codeType", 45);
			String jsonDoc = XJson.mapToJsonObject(map);
			XHttpClient client = new XHttpClient(getBaseContext(), false, "");
			client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

				@Override
				public void mOnResult(int ResultCode, JSONObject JSONBody) {
					if (ResultCode == 0) {
						// 改变页面视图，进入新号码输入
						changeView();
						// This branch only runs while type is false, so the toggle always leaves
						// it true.
						type = !type;
					}
				}
			}).execute("/client/my/checkCode.do", jsonDoc);
		}
	}

	/**
	 * 获取第一个验证码
	 */
	private void getCode_45() {
		// An invalid number returns before the button is disabled, so the user can retry at once.
		if (!RegExpUtils.checkPhone(security_phone_edit.getText().toString())) {
			ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
			return;
		}
		thread_45 = true;
		// Disabled for the whole request; it is re-enabled below on failure or by handler_45 when
		// the countdown ends.
		security_phone_vcode.setClickable(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileemail", security_phone_edit.getText().toString());
		map.put("type", 45);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int ResultCode, JSONObject JSONBody) {
				try {
					if (ResultCode == 0) {
						// The countdown starts when the code is 0 and the body's result field is
						// anything but 1; a result of 1, another code or a missing field falls
						// through to re-enable the button.
						if (JSONBody.getInt("result") != 1) {
							ErrorTipUtils.ShowErrorByString(PhoneActivity.this,
									"验证码已发出");
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Sends 30, 29, ... down to 0, one per second; the zero
									// message is what makes the handler clear thread_45 and end
									// this loop.
									int i = 30;
									// 每秒刷新一次倒计时
									while (thread_45) {
										handler_45.sendEmptyMessage(i--);
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				security_phone_vcode.setClickable(true);

			}
		}).execute("/client/base/getvalidacode.do", jsonDoc);
	}

	/**
	 * 获取新号码的验证码
	 */
	private void getCode_56() {
		if (!RegExpUtils.checkPhone(security_phone_edit.getText().toString())) {
			ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
			return;
		}
		thread_56 = true;
		security_phone_vcode.setClickable(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileemail", security_phone_edit.getText().toString());
		// Unlike the first request, the stored old number is sent as mobile alongside the new
		// number in mobileemail.
		map.put("mobile", UserInfoModel.getB_phone());
		map.put("type", 56);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int ResultCode, JSONObject JSONBody) {
				try {
					if (ResultCode == 0) {
						if (JSONBody.getInt("result") != 1) {
							ErrorTipUtils.ShowErrorByString(PhoneActivity.this,
									"验证码已发出");
							new Thread(new Runnable() {
								@Override
								public void run() {
									int i = 30;
									while (thread_56) { 
										handler_56.sendEmptyMessage(i--);
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				security_phone_vcode.setClickable(true);
			}
		}).execute("/client/base/getvalidacode.do", jsonDoc);
	}

	@Override
	public void onBackPressed() {
		// Empty opt with result code 1 tells SecuritySettingActivity to keep the current phone
		// tip.
		Intent intent = new Intent();
		intent.putExtra("opt", "");
		PhoneActivity.this.setResult(1, intent);
		PhoneActivity.this.finish();
		super.onBackPressed();
	}
}
