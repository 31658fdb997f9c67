/*
 * Activates the number passed in the intent by sending a phone number, SMS code and password to
 * the server. Tapping the code button validates the phone and calls getCode, which disables the
 * button. On the reply, getCode either re-enables the button or starts a background worker that
 * posts one countdown message per second to the handler. The handler runs on the main thread,
 * relabels the button, and clears the shared thread flag at zero, which stops the worker. activate
 * checks all three fields locally before sending, and on success broadcasts the refresh action and
 * closes.
 */
package cn.LormeRia.PetHelper.mine.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.RegExpUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活靓号：储物箱里未激活（状态 0）的靓号，填手机号、短信验证码和密码后激活。
 * 传入 "petNum"（靓号）。激活成功后发 "NUMREFRESH" 广播，储物箱靓号列表重新加载。
 */
public class ActivateNumActivity extends BaseActivity implements View.OnClickListener {

	private TextView txtvNum; // 靓号
	private EditText edttPhone; // 手机号
	private EditText edttVcode; // 验证码
	private Button btnvVcode; // 获取验证码按钮
	private EditText edttPword; // 密码
	private Button btnvSure; // 激活
	/**
	 * Filled from the "petNum" extra in onCreate and sent as numberid when activating.
	 */
	private String petNum = "";
	/**
	 * Action name of the broadcast sent after a successful activation.
	 */
	private final String numRefresh = "NUMREFRESH";

	/**
	 * Keeps the countdown worker looping until the handler sees zero. getCode sets it back to true
	 * before each request.
	 */
	private boolean thread = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("激活靓号", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_activate_num);
		petNum = getIntent().getStringExtra("petNum");
		getWidget();
	}

	private void getWidget() {
		txtvNum = (TextView) findViewById(R.id.activate_num_num_txt);
		txtvNum.setText(petNum);
		edttPhone = (EditText) findViewById(R.id.activate_num_phone_edit);
		// The phone field starts with the signed-in user's number but can be edited.
		edttPhone.setText(UserInfoModel.getB_phone());
		edttVcode = (EditText) findViewById(R.id.activate_num_vcode_edit);
		btnvVcode = (Button) findViewById(R.id.activate_num_vcode_btn);
		edttPword = (EditText) findViewById(R.id.activate_num_pword_edit);
		btnvSure = (Button) findViewById(R.id.activate_num_sure);
		btnvVcode.setOnClickListener(this);
		btnvSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activate_num_vcode_btn:
			// The phone is checked for emptiness first, then for format, before any request is
			// made.
			String phoneNum = edttPhone.getText().toString();
			if (phoneNum.equals("")) {
				ErrorTipUtils.showErrorTip(this, 22);
			} else if (!RegExpUtils.checkPhone(phoneNum)) {
				ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
			} else {
				getCode(phoneNum);
			}
			break;
		case R.id.activate_num_sure:
			activate();
			break;
		}
	}

	/**
	 * 获取验证码
	 * */
	private void getCode(String phoneNum) {
		// Reset before each request so that a worker started after an earlier countdown ended will
		// loop again.
		thread = true;
		// The button stays disabled until the countdown handler receives zero, or until the
		// request fails.
		btnvVcode.setClickable(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileemail", phoneNum);
		map.put("type", 50);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient xHttpClient = new XHttpClient(this, true, "");
		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					try {
						// A result of 1 only re-enables the button; any other result starts the
						// countdown.
						if (1 == jsonBody.getInt("result")) {
							btnvVcode.setClickable(true);
						} else {
							ErrorTipUtils.ShowErrorByString(ActivateNumActivity.this, "验证码已发出");
							// Example: the worker posts 30, 29, ... 1, each shown as "Ns", then 0,
							// which restores the label. It sends each message before its
							// one-second sleep, so the label reaches zero about 30 seconds after
							// the code is sent.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 30-second countdown with one message per second.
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
						// A reply without a readable result re-enables the button at once, as a
						// request error does below.
						btnvVcode.setClickable(true);
					}
				} else {
					btnvVcode.setClickable(true);
				}
			}
		});
		xHttpClient.execute("/client/base/getvalidacode.do", jsonDoc);
	}

	/**
	 * 激活
	 */
	private void activate() {
		String phone = edttPhone.getText().toString();
		String vcode = edttVcode.getText().toString();
		String pword = edttPword.getText().toString();
		// Checks run in order and only the first failure is shown: empty fields, phone format, a
		// code of exactly 6 characters, then a password of 6 to 12 characters. So "12345" fails as
		// a password and "123456" passes.
		if (phone.equals("") || vcode.equals("") || pword.equals("")) {
			ErrorTipUtils.showErrorTip(this, 22);
		} else if (!RegExpUtils.checkPhone(phone)) {
			ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
		} else if (vcode.length() != 6) {
			ErrorTipUtils.ShowErrorByString(this, "验证码格式不正确");
		} else if (pword.length() < 6 || pword.length() > 12) {
			ErrorTipUtils.ShowErrorByString(this, "密码为6-12位");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sid", UserInfoModel.getB_sid());
			map.put("numberid", petNum);
			map.put("mobile", phone);
			map.put("vcode", vcode);
			map.put("password", pword);
			String jsonDoc = XJson.mapToJsonObject(map);
			new XHttpClient(this, true, "").mSetOnGetResultListener(
					new XHttpClient.mGetResultListener() {
						@Override
						public void mOnResult(int errorCode, JSONObject jsonBody) {
							// On a non-zero error code nothing happens here, and the screen stays
							// open with the entered values.
							if (errorCode == 0) {
								HYToast.show(getBaseContext(), "激活成功");
								// 储物箱靓号列表收到后重新加载
								Intent intent = new Intent(numRefresh);
								ActivateNumActivity.this.sendBroadcast(intent);
								finishActivity();
							}
						}
					}).execute("/client/my/ActivateNumber.do", jsonDoc);
		}
	}

	/**
	 * Runs on the UI thread. Zero restores the label, re-enables the button and ends the worker
	 * loop.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int second = msg.what;
			if (second > 0) {
				btnvVcode.setText(second + "s");
			} else {
				btnvVcode.setText(getResources().getString(R.string.user_regist_get_code));
				btnvVcode.setClickable(true);
				// Clearing the flag lets the worker leave its loop after its current sleep. If
				// another message arrives before then, zero or below takes this same branch again.
				thread = false;
			}
			return false;
		}
	});
}
