/*
 * Walks the user through a three-step password reset driven by the flag field: step 0 sends the
 * phone number and a six-character verification code to the server, step 1 sends the new password,
 * and step 2 closes the screen. Each step advances only inside an XHttpClient result callback that
 * reports errorCode 0, and that callback also swaps the visible layout and marks the progress
 * indicators. A background thread counts down the resend delay for the code button by posting
 * seconds to handler, and the two share the thread field to stop the loop. After a successful
 * reset, setUserInfo clears the locally saved login if it belongs to the phone number on screen.
 */
package cn.LormeRia.PetHelper.login;

import android.annotation.SuppressLint;
import android.content.ContentValues;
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
import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.RegExpUtils;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
@SuppressLint("ResourceAsColor")
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout identityLayout; // 身份验证布局
	private LinearLayout inputlLayout; // 输入密码布局
	private View viewOne;
	private View viewTwo;
	private ImageView imgvIdentity;
	private ImageView imgvInput;
	private ImageView imgvComplete;
	private TextView txtvOk;
	private EditText txtvPhone; // 手机号
	private EditText txtvCode;// 验证码
	private Button btnvGetCode;// 获取验证码按钮
	private EditText txtvNewPword; // 新密码
	private EditText txtvSureNewPword;// 确认新密码
	private Button btnvNext; // 下一步

	/**
	 * Loop condition for the countdown thread started in getCode; handler clears it when the count
	 * reaches zero, and getCode sets it again before each new request.
	 */
	private boolean thread = true;
	/**
	 * Only isNextStep reads it and only its success callbacks advance it, from 0 to 1 to 2, so
	 * pressing Next repeats the current step until the server accepts it.
	 */
	private int flag = 0;// 标记 设定找回密码的步骤
	/**
	 * The number checked in step 0, kept so that step 1 resets the password of that number even if
	 * the phone field is edited afterwards.
	 */
	private String phoneNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the title, bar colour, bar layout and content layout through the base class;
		// getWidget must run after this because it looks its views up in that content.
		initActivity("手机验证", R.color.green_blue, R.layout.common_bar_title,
				R.layout.common_find_pword);

		getWidget();
	}

	/**
	 * 获取控件
	 * */
	private void getWidget() {
		viewOne = (View) findViewById(R.id.view_one);
		viewTwo = (View) findViewById(R.id.view_two);
		imgvIdentity = (ImageView) findViewById(R.id.find_identity_img);
		imgvInput = (ImageView) findViewById(R.id.find_input_img);
		imgvComplete = (ImageView) findViewById(R.id.find_complete_img);
		btnvGetCode = (Button) findViewById(R.id.find_getcode_btn);
		btnvGetCode.setText(getResources().getString(R.string.user_regist_get_code));
		txtvPhone = (EditText) findViewById(R.id.find_mobil_txt);
		txtvCode = (EditText) findViewById(R.id.find_code_txt);
		btnvNext = (Button) findViewById(R.id.find_next_btn);
		txtvNewPword = (EditText) findViewById(R.id.find_newpword_txt);
		txtvNewPword.setInputType(129);
		txtvSureNewPword = (EditText) findViewById(R.id.find_surepword_txt);
		txtvSureNewPword.setInputType(129);
		identityLayout = (LinearLayout) findViewById(R.id.find_identity_layout);
		inputlLayout = (LinearLayout) findViewById(R.id.find_input_layout);
		txtvOk = (TextView) findViewById(R.id.find_complete_hint_txt);

		// Only the code button and the Next button get click handlers, and both route to onClick
		// below.
		btnvGetCode.setOnClickListener(this);
		btnvNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_getcode_btn:
			// This local value shadows the phoneNum field, so requesting a code never changes the
			// number used by the reset steps.
			String phoneNum = txtvPhone.getText().toString();
			if (phoneNum.equals("")) {
				// Empty input is reported with error-tip code 22, the same code isNextStep uses
				// for empty fields.
				ErrorTipUtils.showErrorTip(this, 22);
			} else if (!RegExpUtils.checkPhone(phoneNum)) {
				ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
			} else {
				getCode(phoneNum);
			}
			break;
		case R.id.find_next_btn:
			isNextStep();
			break;
		}

	}

	/**
	 * 获取验证码
	 * */
	private void getCode(String phoneNum) {
		// Re-arm the loop flag, because the previous countdown cleared it. The button stays
		// disabled until the handler receives zero, or until the request fails.
		thread = true;
		btnvGetCode.setClickable(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileemail", phoneNum);
		map.put("type", 40);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient xHttpClient = new XHttpClient(this, true, "");
		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				try {
					if (errorCode == 0) {
						// A result of 1 re-enables the button at once with no countdown; any other
						// value shows the sent notice and starts the countdown.
						if (1 == jsonBody.getInt("result")) {
							btnvGetCode.setClickable(true);
						} else {
							ErrorTipUtils.ShowErrorByString(FindPasswordActivity.this, "验证码已发出");
							// Posts one message per second with the remaining seconds as msg.what,
							// starting at 120, so the button reads 120s, 119s and so on until
							// handler receives 0 and clears thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									int i = 120;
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
					} else {
						// On a nonzero errorCode the button is re-enabled at once so the user can
						// ask again.
						btnvGetCode.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		xHttpClient.execute("/client/base/getvalidacode.do", jsonDoc);

	}

	/**
	 * 填写完毕后点击下一步
	 */
	private void isNextStep() {
		// Step 0 validates locally before any request: both fields filled, the phone passing
		// RegExpUtils.checkPhone, and a code of exactly 6 characters, so "12345" is rejected with
		// the code-format message.
		if (flag == 0) {
			phoneNum = txtvPhone.getText().toString();
			String vCode = txtvCode.getText().toString();
			if (phoneNum.equals("") || vCode.equals("")) {
				ErrorTipUtils.showErrorTip(this, 22);
			} else if (!RegExpUtils.checkPhone(phoneNum)) {
				ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
			} else if (vCode.length() != 6) {
				ErrorTipUtils.ShowErrorByString(this, "验证码格式不正确");
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("oldMobile", phoneNum);
				map.put("mobileVCode", vCode); // 手机验证码
				map.put("codeType", 40);
				String jsonDoc = XJson.mapToJsonObject(map);
				HYLog.i("tagg", "next"+ jsonDoc.toString());
				XHttpClient xHttpClient = new XHttpClient(this, true, "");
				xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {
						if (errorCode == 0) {
							HYLog.i("tagg", "next+"+ jsonBody.toString());
							viewOne.setBackgroundResource(R.color.rose_red);
							imgvInput.setImageResource(R.drawable.input_checked_img);
							btnvNext.setText(getResources().getString(R.string.find_ok_txt));
							identityLayout.setVisibility(View.GONE);
							inputlLayout.setVisibility(View.VISIBLE);
							// Moving to step 1 only here means a rejected check leaves the
							// identity layout showing, and the next press sends the code check
							// again.
							flag = 1;
						}
					}
				});
				xHttpClient.execute("/client/my/checkFindPWDCode.do", jsonDoc);
			}

		} else if (flag == 1) {
			String newPword = txtvNewPword.getText().toString();
			String sureNewPwordString = txtvSureNewPword.getText().toString();
			if(newPword.equals("") || sureNewPwordString.equals("")){
				ErrorTipUtils.showErrorTip(this, 22);
			} else if (!newPword.equals(sureNewPwordString)) {
				HYToast.show(this, "你所输入的密码不一致");
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				// Uses the phoneNum field saved in step 0, not the current text of the phone
				// field.
				map.put("mobile", phoneNum); // 手机
				map.put("newpassword", newPword); // 新密码
				String jsonDoc = XJson.mapToJsonObject(map);
				XHttpClient xHttpClient = new XHttpClient(this, true, "");
				xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {
						if (errorCode == 0) {
							HYLog.i("tagg", "sure+"+jsonBody.toString());
							identityLayout.setVisibility(View.GONE);
							inputlLayout.setVisibility(View.GONE);
							txtvOk.setVisibility(View.VISIBLE);
							viewTwo.setBackgroundResource(R.color.rose_red);
							imgvComplete.setImageResource(R.drawable.complete_checked_img);
							btnvNext.setText(getResources().getString(R.string.find_complete_login_txt));
							// Setting flag to 2 turns the Next button into the finish action;
							// setUserInfo then drops stored credentials for this account.
							flag = 2;
							setUserInfo();
						}
					}
				});
				xHttpClient.execute("/client/base/FindPassword.do", jsonDoc);
			}
		} else if (flag == 2) {
			// In step 2 the button shows the complete-login text and pressing it only closes this
			// screen.
			finishActivity();
		}
	}

	// 清空本地保存的密码
	protected void setUserInfo() {
		// Compares the on-screen phone text with both the stored user id and the stored phone, so
		// the local login is cleared only when the reset account is the one remembered here.
		if (UserInfoModel.getB_userId().equals(txtvPhone.getText().toString()) || UserInfoModel.getB_phone().equals(txtvPhone.getText().toString())) {
			DatabaseHelper dbHelper = new DatabaseHelper(FindPasswordActivity.this);
			ContentValues values = new ContentValues();
			// Empties the saved key and turns off remember-password and auto-login for the row
			// whose userSignId matches the current sid.
			values.put("userKey", "");
			values.put("userRemKey", "n");
			values.put("userAutoLogin", "n");
			String whereClause = "userSignId=?";
			String[] whereArgs = { UserInfoModel.getB_sid() };
			dbHelper.myUpdate(values, whereClause, whereArgs);
			SysCtrlUtils.setUserInfoNull();
		}
	}
	
	/**
	 * Built during construction on the UI thread, so the countdown thread changes the button only
	 * through messages handled there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int second = msg.what;
			// A positive count is shown as seconds; zero or below restores the button text, makes
			// it clickable and stops the countdown loop.
			if (second > 0) {
				btnvGetCode.setText(second + "s");
			} else {
				btnvGetCode.setText(getResources().getString(R.string.user_get_code));
				btnvGetCode.setClickable(true);
				thread = false;
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}
	});
}
