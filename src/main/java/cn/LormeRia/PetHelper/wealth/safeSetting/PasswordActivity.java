/*
 * Lets the user set a first password or change an existing one, chosen by the "type" extra, which
 * fixes the title, the request path and whether the current password is asked for. Pressing
 * confirm runs upload, which checks the inputs locally, posts a JSON body through XHttpClient and,
 * on result code 0, saves the new password locally and closes. Each exit returns result code 3
 * with an "opt" extra: "已设置" after success, empty after back, so the caller knows whether to
 * update its label.
 */
package cn.LormeRia.PetHelper.wealth.safeSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.RegExpUtils;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {

	private ImageView back;
	private LinearLayout security_now_password_linear;
	private EditText security_password_now;
	private EditText security_password_new;
	private EditText security_password_new_again;
	private Button security_password_sure;
	private String urlString;
	private int type;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 1, so a caller that sends no extra gets the change flow that requires the
		// old password.
		type = getIntent().getIntExtra("type", 1);
		//type 0设置新密码，1修改密码
		if (type == 1) {
			title="修改密码";
			urlString="/client/my/ChangeLoginPassword.do";
		}else {
			title="设置密码";
			urlString="/client/my/setNoNumberPwd.do";
		}
		initActivity(title, R.color.green_blue, R.layout.common_bar_title,
				R.layout.wealth_safesetting_password);
		init();
	}

	/**
	 * Views are looked up only after initActivity has inflated the layout, which is why onCreate
	 * calls this last.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.bar_left_img);
		security_password_now = (EditText) findViewById(R.id.security_password_now);
		security_password_new = (EditText) findViewById(R.id.security_password_new);
		security_password_new_again = (EditText) findViewById(R.id.security_password_new_again);
		security_password_sure = (Button) findViewById(R.id.security_password_sure);
		security_now_password_linear =(LinearLayout) findViewById(R.id.security_now_password_linear);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty opt tells the caller that nothing changed, so it keeps its current tip.
				intent.putExtra("opt", "");
				PasswordActivity.this.setResult(3, intent);
				PasswordActivity.this.finish();
			}
		});
		security_password_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upload();
			}
		});
	}

	/**
	 * Checks run in a fixed order: the two new entries must match, then no required field may be
	 * empty, then each field goes to RegExpUtils.checkPassword and a true result for any of them
	 * stops the request with a format message.
	 */
	private void upload() {
		if (!security_password_new.getText().toString()
				.equals(security_password_new_again.getText().toString())) {
			HYToast.show(getBaseContext(), "两次输入密码不一致");
		} else {
			if (type == 1) {
				if (security_password_new.getText().toString().equals("")
						|| security_password_now.getText().toString()
								.equals("")
						|| security_password_new_again.getText().toString()
								.equals("")) {
					HYToast.show(getBaseContext(), "请补全信息");
					return;
				} else if (RegExpUtils.checkPassword(security_password_new.getText().toString())
						|| RegExpUtils.checkPassword(security_password_now.getText().toString())
						|| RegExpUtils.checkPassword(security_password_new_again.getText().toString())) {
					HYToast.show(getBaseContext(), "密码格式不正确");
					return;
				} 
			} else {
				// In set mode the current-password field is ignored, so only the two new entries
				// are checked.
				if (security_password_new.getText().toString().equals("")
						|| security_password_new_again.getText().toString()
								.equals("")) {
					HYToast.show(getBaseContext(), "请补全信息");
					return;
				} else if ( RegExpUtils.checkPassword(security_password_new.getText().toString())
						|| RegExpUtils.checkPassword(security_password_new_again.getText().toString())) {
					HYToast.show(getBaseContext(), "密码格式不正确");
					return;
				}
			} 
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sid", UserInfoModel.getB_sid());
			// The set path receives only sid and newpassword; oldpassword is added just for the
			// change path.
			if (type == 1) {
				map.put("oldpassword", security_password_now.getText()
						.toString());
			}
			map.put("newpassword", security_password_new.getText().toString());
			String jsonDoc = XJson.mapToJsonObject(map);
			XHttpClient client = new XHttpClient(getBaseContext(), false, "");
			client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

				@Override
				public void mOnResult(int ResultCode, JSONObject JSONBody) {
					// Only a zero result code is handled; any other code leaves the screen open
					// with the inputs intact.
					if (ResultCode == 0) {
						// 只更新本机保存的密码，不再触发登录页、启动页的登录回调
						SysCtrlUtils.mSetOnLoginSuccessListener(null);
						// Array order: user id, phone, session id, new password, two "y" flags and
						// head image URL, all but the password read from UserInfoModel.
						SysCtrlUtils.saveToDB(
								PasswordActivity.this,
								new String[] {UserInfoModel.getB_userId(), UserInfoModel.getB_phone(), UserInfoModel.getB_sid(), security_password_new.getText().toString(), "y", "y", UserInfoModel.getB_headUrl()});
						Intent intent = new Intent();
						intent.putExtra("opt", "已设置");
						PasswordActivity.this.setResult(3, intent);
						PasswordActivity.this.finish();
						HYToast.show(getBaseContext(), "操作成功");
					}
				}
			}).execute(urlString, jsonDoc);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("opt", "");
		PasswordActivity.this.setResult(3, intent);
		PasswordActivity.this.finish();
		super.onBackPressed();
	}
}
