/*
 * Edits one profile text field (user nick, real name or pet nickname), chosen by the launching
 * intent, sends it to the server and hands the new value back to the caller. onCreate reads the
 * title, current value, hint, optype and opt_string extras, and init then fills the views and
 * wires the save and back buttons. On save, the edited text is posted under the key named by
 * opt_string. On error code 0 the matching UserInfoModel field is updated and the activity
 * finishes with a result code picked from optype. Leaving without saving returns an empty
 * opt_string extra.
 */
package cn.LormeRia.PetHelper.mine.activity.persionalInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此Activity实现的功能：昵称、真实姓名、宠物昵称的修改
 */
public class PersionalModifyActivity extends BaseActivity {
	/**
	 * Result codes returned to the caller; on exit, NICK is also the fallback code for every field
	 * except the pet nickname.
	 */
	public final static int NICK = 4;// 修改个人主页的消息标记
	public final static int REALNAME = 5;
	public final static int PETNICK = 6;// 修改我的宠物的消息标记
	private String title = "";// 标题头
	private String recommend;// 提示语句
	private String name;// 要修改的姓名或昵称
	/**
	 * Defaults to 1 when the intent carries no optype; the value 6 is also handled and maps to
	 * PETNICK.
	 */
	private int optype = 1;// 标记为1表示修改昵称，为2表示修改真实姓名
	/**
	 * Serves both as the request map key for the new value and as the selector for which cached
	 * UserInfoModel field to update.
	 */
	private String opt_string;// 修改字段，即nick(个人主页),realname(真实姓名/个人主页),
	                           // petNickName(宠物档案)
	/******************************** 控件 **************************/
	private TextView tv;// 修改提示语句
	private ImageView bar_left_img;// 左边返回的图片
	private TextView bar_title;// 标题字段
	private TextView save;// 保存文字
	private EditText persional_modify_edit;// 修改编辑的文本框
	private View persional_modify_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All extras are read before init, which copies them into the views.
		title = getIntent().getStringExtra("title");
		name = getIntent().getStringExtra("name");
		recommend = getIntent().getStringExtra("recommend");
		optype = getIntent().getIntExtra("optype", 1);
		opt_string = getIntent().getStringExtra("opt_string");
		// Must come before setContentView, since Android does not allow window features to be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_persional_modify);
		init();
	}

	private void init() {
		persional_modify_title = findViewById(R.id.persional_modify_title);
		persional_modify_title.setBackgroundResource(R.color.green_blue);
		bar_left_img = (ImageView) findViewById(R.id.bar_left_img);
		persional_modify_edit = (EditText) findViewById(R.id.persional_modify_edit);
		tv = (TextView) findViewById(R.id.persional_modify_text);
		bar_title = (TextView) findViewById(R.id.bar_title);
		save = (TextView) findViewById(R.id.bar_right_txt);
		save.setText("保存");
		bar_title.setText(title);
		// A null or empty current value leaves the edit box blank.
		if (!TextUtils.isEmpty(name)) {
			persional_modify_edit.setText(name);
		}
		save.setVisibility(View.VISIBLE);
		tv.setText(recommend);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Only an exactly empty string is rejected; whitespace-only text is sent as
				// entered.
				if (persional_modify_edit.getText().toString().equals("")) {
					HYToast.show(getBaseContext(), "昵称不能为空");
				} else {
					// Request body example from the pet screen: sid, petNickName set to the new
					// text, and optype 6, serialised to JSON by XJson.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("sid", UserInfoModel.getB_sid());
					map.put(opt_string, persional_modify_edit.getText().toString());
					map.put("optype", optype);
					String jsonDoc = XJson.mapToJsonObject(map);
					new XHttpClient(getBaseContext(), false, "")
							.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
								@Override
								public void mOnResult(int errorCode, JSONObject jsonBody) {
									// Cached user data changes only on error code 0; on any other
									// code nothing is updated and the screen stays open.
									if (errorCode == 0) {
										if (opt_string.equals("nick")) {
											UserInfoModel.setB_userNick(persional_modify_edit.getText().toString());
										} else if (opt_string.equals("realname")) {
											UserInfoModel
													.setD_realName(persional_modify_edit.getText().toString());
										} else if (opt_string.equals("petNickName")) {
											UserInfoModel.setB_petName(persional_modify_edit.getText().toString());
										}
										// The new text is returned under the extra key opt_string,
										// which the caller reads in onActivityResult.
										Intent intent = new Intent();
										intent.putExtra("opt_string", persional_modify_edit.getText().toString());
										HYToast.show(getBaseContext(), "修改成功！");
										// If optype is not 1, 2 or 6, the toast still shows but no
										// result is set and the activity does not finish.
										if (optype == 1) {// 修改昵称的结果处理
											setResult(NICK, intent);// 返回个人主页的界面
											finish();
										} else if (optype == 2) {// 修改真实姓名的结果处理
											setResult(REALNAME, intent);
											finish();
										} else if (optype == 6) {// 修改宠物昵称的结果处理
											setResult(PETNICK, intent);
											finish();
										}
									}
								}
							}).execute(new String[] { "/client/my/changeDetailInfo.do", jsonDoc });
				}
			}
		});
		bar_left_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				exit();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// exit sets the no-change result and finishes before the default back handling runs.
		exit();
		super.onBackPressed();
	}
	
	/**
	 * 返回键的处理
	 */
	private void exit() {
		// An empty extra tells the caller nothing changed; MyPetActivity, for one, ignores an
		// empty value.
		Intent intent = new Intent();
		intent.putExtra("opt_string", "");
		if(opt_string.equals("petNickName"))
			setResult(PETNICK, intent);// 返回宠物档案的界面
		else
			setResult(NICK, intent);// 返回个人主页的界面
		finish();
	}

}
