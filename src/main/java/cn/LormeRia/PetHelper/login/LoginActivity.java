/*
 * Signs a user in with an account and password, pre-filling the fields from accounts stored on the
 * device. onCreate wires the views and reads the stored account list once; the arrow opens that
 * list in a drop-down, and picking an entry fills both fields and the two checkboxes. The login
 * button passes the four inputs to SysCtrlUtils and waits for its success callback, while the
 * quick-login screen is checked in onActivityResult. Both success paths end in loginDone, which
 * records the phone number, may open a follow-up screen, and closes this one.
 */
package cn.LormeRia.PetHelper.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;
import cn.LormeRia.PetHelper.utils.AesUtil;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.PhoneInformationUtils;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.view.ChoseAccountView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账号登录：账号（会员号或手机号）+ 密码，可从本机保存的账号中选择
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the quick-login screen; onActivityResult reacts only to this code.
	 */
	private static final int FAST_LOGIN = 1;
	private LinearLayout llayAccount; // 账号行，下拉列表显示在它下面
	private EditText edtvAccount; // 账号
	private EditText edtvPassword; // 密码
	private ImageView imgvMore; // 展开已保存的账号
	private CheckBox cboxRemember; // 记住密码
	private CheckBox cboxAuto; // 自动登录

	/**
	 * 本机保存过的账号，每行的键见 DatabaseHelper.getAccountData
	 */
	private List<Map<String, String>> accountList;
	/**
	 * Built the first time the drop-down opens and reused afterwards, so it stays null until then.
	 */
	private PopupWindow accountWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_login);
		getWidget();
	}

	/**
	 * 获取控件，并填入上次登录的账号
	 */
	private void getWidget() {
		llayAccount = (LinearLayout) findViewById(R.id.login_account_layout);
		edtvAccount = (EditText) findViewById(R.id.login_account_edit);
		edtvPassword = (EditText) findViewById(R.id.login_password_edit);
		imgvMore = (ImageView) findViewById(R.id.login_account_more_img);
		cboxRemember = (CheckBox) findViewById(R.id.login_remember_box);
		cboxAuto = (CheckBox) findViewById(R.id.login_auto_box);
		Button btnvLogin = (Button) findViewById(R.id.login_button);
		TextView txtvFast = (TextView) findViewById(R.id.login_fast_txt);
		TextView txtvForget = (TextView) findViewById(R.id.login_forget_txt);

		findViewById(R.id.login_back_img).setOnClickListener(this);
		imgvMore.setOnClickListener(this);
		btnvLogin.setOnClickListener(this);
		txtvFast.setOnClickListener(this);
		txtvForget.setOnClickListener(this);

		DatabaseHelper helper = new DatabaseHelper(this);
		// The account list is read once here and is not reloaded while the screen stays open.
		accountList = helper.getAccountData(new ArrayList<Map<String, String>>());
		// 上次登录的账号；记住了密码的一并填入
		String lastUser = app.getLastLoginUser();
		// With no last user nothing is filled in. A saved key is decrypted into the password field
		// only when it is non-empty, and a decryption failure leaves the field blank.
		if (!lastUser.equals("")) {
			edtvAccount.setText(lastUser);
			String userKey = helper.getUserKey(lastUser);
			if (!TextUtils.isEmpty(userKey)) {
				try {
					edtvPassword.setText(AesUtil.Decrypt(userKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The helper is needed only for these two reads and is closed before the method returns.
		helper.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back_img:
			finishActivity();
			break;
		case R.id.login_account_more_img:
			showAccounts();
			break;
		case R.id.login_button:
			login();
			break;
		case R.id.login_fast_txt:
			startActivityForResult(new Intent(this, LoginFastActivity.class), FAST_LOGIN);
			break;
		case R.id.login_forget_txt:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		}
	}

	/**
	 * 登录：SysCtrlUtils 依次请求 checkLogin 与 GetAccountInfo，成功后保存到本机并广播 REFRESH_USER
	 */
	private void login() {
		// 参数数组：0账号 1密码 2是否记住密码 3是否自动登录
		String[] info = { edtvAccount.getText().toString().trim(),
						  edtvPassword.getText().toString(),
						  cboxRemember.isChecked() ? "y" : "n",
						  cboxAuto.isChecked() ? "y" : "n" };
		// Both account and password must be non-empty. The account is trimmed but the password is
		// sent as typed, so spaces count as characters.
		if (info[0].equals("") || info[1].equals("")) {
			ErrorTipUtils.showErrorTip(this, 22);
		} else {
			SysCtrlUtils.login(this, info, PhoneInformationUtils.getPhoneInformation(this), true, true);
			// 失败时留在本页（服务器的提示已由 XHttpClient 显示）
			SysCtrlUtils.mSetOnLoginSuccessListener(new SysCtrlUtils.mOnLoginSuccessListener() {
				@Override
				public void onLoginSuccess(boolean isSuccess) {
					if (isSuccess) {
						loginDone();
					}
				}
			});
		}
	}

	/**
	 * 快速登录页关闭时已登录（它自己关闭，不回传结果），同样走登录成功后的流程
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored. A non-empty session id after the quick-login screen closes
		// is what counts as being signed in.
		if (requestCode == FAST_LOGIN && !UserInfoModel.getB_sid().equals("")) {
			loginDone();
		}
	}

	/**
	 * 登录成功：记下手机号，关闭本页。未激活的账号（新开的）先去领养宠物，没有昵称的先去完善信息
	 */
	private void loginDone() {
		// The phone number is stored before any follow-up screen starts.
		app.phone("phone", UserInfoModel.getB_phone());
		// At most one follow-up screen opens, and the activation check takes precedence over the
		// nickname check. This page closes in every case.
		if (UserInfoModel.getC_actived() == 0) {
			startActivity(new Intent(this, ChoicePetActivity.class));
		} else if (UserInfoModel.getB_userNick().equals("")) {
			startActivity(new Intent(this, PerfectActivity.class));
		}
		finishActivity();
	}

	/**
	 * 在账号行下方显示/收起本机保存的账号
	 */
	private void showAccounts() {
		// Tapping the arrow while the list is showing closes the list instead of reopening it.
		if (accountWindow != null && accountWindow.isShowing()) {
			accountWindow.dismiss();
			return;
		}
		// With no stored accounts the arrow does nothing.
		if (accountList.size() == 0) {
			return;
		}
		if (accountWindow == null) {
			// 当前账号所在的行打勾
			int selected = -1;
			// The tick is worked out only when the window is first built, so later openings keep
			// the row chosen at that time. If several rows match, the last one wins, and -1 means
			// no row is ticked. Example: with "12345" typed and row 2 having userVip "12345",
			// selected becomes 2.
			String account = edtvAccount.getText().toString().trim();
			for (int i = 0; i < accountList.size(); i++) {
				if (account.equals(accountList.get(i).get("userVip"))
						|| account.equals(accountList.get(i).get("userAccount"))) {
					selected = i;
				}
			}
			// The list is as wide as the account row, so it lines up under it.
			ChoseAccountView choseAccountView = new ChoseAccountView(this,
					llayAccount.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
			choseAccountView.mSetOnClickListener(new ChoseAccountView.mOnClickListener() {
				@Override
				public void onClick(int position) {
					setAccount(accountList.get(position));
				}
			});
			accountWindow = choseAccountView.build(accountList, selected);
		}
		accountWindow.showAsDropDown(llayAccount);
	}

	/**
	 * 填入选中的账号：有会员号用会员号（与列表中显示的一致），密码保存过则解密填入
	 */
	private void setAccount(Map<String, String> map) {
		String vip = map.get("userVip");
		if (!TextUtils.isEmpty(vip)) {
			edtvAccount.setText(vip);
		} else {
			edtvAccount.setText(map.get("userAccount"));
		}
		// The old password is cleared first. Otherwise an account without a saved key, or one
		// whose key fails to decrypt, would keep the previous account's password.
		edtvPassword.setText("");
		String userKey = map.get("userKey");
		if (!TextUtils.isEmpty(userKey)) {
			try {
				edtvPassword.setText(AesUtil.Decrypt(userKey));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 该账号上次的记住密码/自动登录设置
		DatabaseHelper helper = new DatabaseHelper(this);
		// Settings are looked up by the stored userId. An empty first entry means nothing was
		// saved for this account, and the checkboxes then keep their current state.
		String[] setting = helper.myQueryUserSystemSetting(map.get("userId"));
		helper.close();
		if (!setting[0].equals("")) {
			cboxRemember.setChecked(setting[0].equals("y"));
			cboxAuto.setChecked(setting[1].equals("y"));
		}
	}
}
